/*
 * Exercises the image loader and the download manager against a local BoxServer that serves
 * whatever files the test writes into a temporary folder. Each test gets a fresh server from
 * startServer, and stopServer stops it afterwards. The server's requestedPaths list is how the
 * tests count real network fetches. The download tests share one manager() factory whose listener
 * appends "stop", "success" and "error" lines to the events list. The tests poll that list with
 * await and then compare it exactly.
 */
package com.mellelor.qt;

import static com.mellelor.qt.TestSupport.PAGE;
import static com.mellelor.qt.TestSupport.app;
import static com.mellelor.qt.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belvotia.util.GameQuiteImage;
import com.mellelor.library.downloader.DownLoadListener;
import com.mellelor.library.downloader.DownLoadManager;
import com.mellelor.library.downloader.dbcontrol.FileHelper;
import com.mellelor.library.downloader.dbcontrol.bean.SQLDownLoadInfo;

import boxserver.BoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Image loading and the download rules that the APK download rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {
    /**
     * Base URL that the tests put before a file name; the server logs a request for HOST + "r.apk"
     * as "/r.apk".
     */
    private static final String HOST = "http://m.gamebox.example/";
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private BoxServer server;
    /**
     * Synchronized because the listener adds to it while the test thread polls it through await.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        // An empty package list and version "1.0.0" are enough here: these tests only fetch files.
        server = new BoxServer(PAGE, List.of(), "1.0.0", served.getRoot());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns null when nothing is shown; otherwise it casts, because the loader shows its result
     * as a BitmapDrawable.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void imageIsLoadedOnceAndCachedByUrlButFailuresAreNot() throws Exception {
        // Writes a 24×16 PNG, so the width check below can tell this picture apart from any other.
        try (FileOutputStream out = new FileOutputStream(served.newFile("icon.png"))) {
            Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GameQuiteImage images = new GameQuiteImage();
        ImageView first = new ImageView(app());
        images.showImageByAsyncTask(first, HOST + "icon.png");
        await("the picture", () -> shown(first) != null);
        assertEquals(24, shown(first).getWidth());

        ImageView second = new ImageView(app());
        // The second view gets the same Bitmap instance without any await, and the server still
        // counts one request, so the cached result is found by its URL alone.
        images.showImageByAsyncTask(second, HOST + "icon.png");
        assertSame(shown(first), shown(second));
        assertEquals(1, server.requestedPaths().size());

        // Starts the second view off showing a picture, so the failed load is seen to clear it to
        // null.
        second.setImageBitmap(shown(first));
        images.showImageByAsyncTask(second, HOST + "missing.png");
        await("the failure", () -> shown(second) == null);
        images.showImageByAsyncTask(second, HOST + "missing.png");
        // Three requests are the icon plus two fetches of missing.png, so a failed URL is
        // requested again and not cached.
        await("a second request", () -> server.requestedPaths().size() == 3);
    }

    private DownLoadManager manager() {
        DownLoadManager manager = new DownLoadManager(app());
        // Breakpoint support lets the manager continue from an existing ".part" file rather than
        // start over.
        manager.setSupportBreakpoint(true);
        manager.setAllTaskListener(new DownLoadListener() {
            public void onStart(SQLDownLoadInfo info) {
            }

            public void onProgress(SQLDownLoadInfo info, boolean refresh) {
            }

            public void onStop(SQLDownLoadInfo info, boolean refresh) {
                events.add("stop " + info.getFileName());
            }

            public void onSuccess(SQLDownLoadInfo info) {
                events.add("success " + info.getFileName() + " " + info.getFileSize());
            }

            public void onError(SQLDownLoadInfo info) {
                events.add("error " + info.getFileName());
            }
        });
        return manager;
    }

    @Test
    public void partFileIsResumedWithARangeAndAFinishedFileIsNotFetchedAgain() throws Exception {
        // Bytes run 0,1,…,255,0,… so a resume at the wrong offset would leave different content in
        // the file.
        byte[] whole = new byte[50_000];
        for (int i = 0; i < whole.length; i++) {
            whole[i] = (byte) i;
        }
        Files.write(new File(served.getRoot(), "r.apk").toPath(), whole);
        File folder = new File(FileHelper.getBaseFilePath());
        folder.mkdirs();
        // Seeds the download folder with the first 20,000 bytes as r.apk.part, as if an earlier
        // transfer had stopped there.
        Files.write(new File(folder, "r.apk.part").toPath(), Arrays.copyOf(whole, 20_000));

        DownLoadManager manager = manager();
        // A return of 1 means the task was accepted and started.
        assertEquals(1, manager.addTask("r", HOST + "r.apk", "r.apk"));
        await("the download", () -> events.contains("success r.apk 50000"));
        // The only request asks for bytes=20000- and nothing more: 20,000 kept bytes plus 30,000
        // fetched give the 50,000 that the success event reports.
        assertEquals(List.of("/r.apk bytes=20000-"), server.requestedPaths());
        assertArrayEquals(whole, Files.readAllBytes(new File(folder, "r.apk").toPath()));
        // A finished task is dropped from the task list.
        assertTrue(manager.getAllTask().isEmpty());

        // With r.apk already complete the manager returns -1 and makes no request, so the count
        // stays at 1.
        assertEquals(-1, manager.addTask("r", HOST + "r.apk", "r.apk"));
        assertEquals(1, server.requestedPaths().size());
    }

    @Test
    public void stopAllTaskStopsARunningDownload() throws Exception {
        // 16 << 20 is 16,777,216 bytes, large enough that the stop arrives before the transfer can
        // finish.
        Files.write(new File(served.getRoot(), "big.apk").toPath(), new byte[16 << 20]);
        DownLoadManager manager = manager();
        manager.addTask("big", HOST + "big.apk", "big.apk");
        manager.stopAllTask();
        await("the stop", () -> events.contains("stop big.apk"));
        // Exactly one event: a stopped download reports neither success nor error.
        assertEquals(List.of("stop big.apk"), events);
        assertTrue(new File(FileHelper.getBaseFilePath(), "big.apk.part").length() < (16 << 20));
        // Unlike a finished one, the stopped task stays in the list so that it can be resumed.
        assertEquals(1, manager.getAllTask().size());
    }
}
