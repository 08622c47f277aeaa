package com.mellelor.qt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.service.DownLoadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Shared steps of the tests: the system's part, played through Robolectric. */
public final class TestSupport {
    public static final String PAGE = "http://m.gamebox.example/h5/index.html";

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper task by task until {@code done} holds, for at most five seconds, and
     * gives every address that the WebView loaded meanwhile: the app's calls to the page.
     */
    public static List<String> awaitPageCalls(WebView webView, Predicate<List<String>> done) {
        List<String> calls = new ArrayList<>();
        ShadowWebView shadow = shadowOf(webView);
        String last = shadow.getLastLoadedUrl();
        long end = System.currentTimeMillis() + 5000;
        while (!done.test(calls)) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            while (!looper.isIdle()) {
                looper.runOneTask();
                String url = shadow.getLastLoadedUrl();
                if (url != null && url != last) {
                    calls.add(url);
                    last = url;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; the page got " + calls);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return calls;
    }

    /** Copies a test APK (made by aapt, see src/test/resources/apks) to the given file. */
    public static File copyApk(String packageName, File target) throws IOException {
        target.getParentFile().mkdirs();
        try (InputStream in = TestSupport.class.getResourceAsStream("/apks/" + packageName + ".apk")) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }

    /** Waits for the next of the app's own screens to start, passing over system intents. */
    public static Intent nextStartedScreen() {
        Intent[] started = new Intent[1];
        await("a screen to start", () -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Installs a package as the system would have it. */
    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Media players fail on calls in a wrong state as a device's do (the screens prepare one with no source). */
    public static void emulateMediaPlayer() {
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** Pauses the screen while its media player throws on a call in a wrong state, as a device's stop() does. */
    public static <T extends Activity> ActivityController<T> pauseWithStrictPlayer(ActivityController<T> screen) {
        MediaPlayer player = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        screen.pause();
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        return screen;
    }

    /** Lets bindService hand over the real DownLoadService binder, as Android does. */
    public static DownLoadService bindDownloadService() {
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownLoadService.class), service.onBind(new Intent()));
        return service;
    }

    /** Opens the main screen (external storage mounted) and waits for the page address from the server. */
    public static ActivityController<MainActivity> startMain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bindDownloadService();
        emulateMediaPlayer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await("the page to load", () -> PAGE.equals(shadowOf(controller.get().mWebView).getLastLoadedUrl()));
        return controller;
    }
}
