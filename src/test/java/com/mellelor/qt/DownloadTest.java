/*
 * Robolectric tests of the JavaScript bridge that MainActivity registers on its WebView under the
 * name "hello". Each test starts a BoxServer over a temporary folder, opens the main screen and
 * calls JSHook methods as the page would. It then checks the files written under
 * FileHelper.getBaseFilePath, the javascript: URLs the WebView loaded, the installer intents, the
 * notifications and the toasts. Downloads finish away from the test thread, so results are awaited
 * by polling through TestSupport.
 */
package com.mellelor.qt;

import static com.mellelor.qt.TestSupport.PAGE;
import static com.mellelor.qt.TestSupport.app;
import static com.mellelor.qt.TestSupport.awaitPageCalls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.mellelor.library.downloader.dbcontrol.FileHelper;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.activity.webview.jshook.JSHook;
import com.mellelor.qt.bean.MessageShare2BoxInfoBean;
import com.mellelor.qt.bean.SPEntity;

import boxserver.BoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The APK download and the page's hello commands. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private BoxServer server;
    private MainActivity main;
    private JSHook hello;

    @Before
    public void startMain() throws Exception {
        // The server knows one game package and a version, and it uses the temporary folder as its
        // file root.
        server = new BoxServer(PAGE, Arrays.asList("com.game.a"), "1.0.0", served.getRoot());
        server.start();
        main = TestSupport.startMain().get();
        // The bridge object is taken from the WebView shadow under the name the page uses.
        hello = (JSHook) shadowOf(main.mWebView).getJavascriptInterface("hello");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadedApkIsInstalledAndThePageTold() throws Exception {
        // Every byte is 7, so the copied file must match the served one in length and content.
        byte[] apk = new byte[100_000];
        Arrays.fill(apk, (byte) 7);
        Files.write(new File(served.getRoot(), "game.apk").toPath(), apk);
        hello.jsCallAndroid("cmd_download", "http://m.gamebox.example/game.apk");
        // Waits until the last page call is the onAndroidCallJs install report that follows the
        // download.
        List<String> calls = awaitPageCalls(main.mWebView, c -> !c.isEmpty() && c.get(c.size() - 1).startsWith("javascript:onAndroidCallJs"));

        File file = new File(FileHelper.getBaseFilePath(), "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The progress report at 100 must appear among the page calls before the install report.
        assertTrue(calls.toString(), calls.contains("javascript:downloadProgressChanged('[{\"fileName\":\"game.apk\",\"progress\":100}]')"));
        // The install report comes last and says fail, since nothing in this test installs the
        // package.
        assertEquals("javascript:onAndroidCallJs('cmd_install','{\"apkName\":\"game.apk\",\"installStatus\":\"fail\"}')", calls.get(calls.size() - 1));
        assertEquals(file.getPath(), installerIntent().getData().getPath());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("下载完成", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // Asking again for a file that is already downloaded still opens the installer on the same
        // path.
        hello.jsCallAndroid("cmd_download", "http://m.gamebox.example/game.apk");
        assertEquals(file.getPath(), installerIntent().getData().getPath());
    }

    @Test
    public void pageDownloadLinkTakesTheSamePathAndNeedsStorage() throws Exception {
        Files.write(new File(served.getRoot(), "link.apk").toPath(), new byte[]{1, 2, 3});
        // The WebView's own download listener, given an APK MIME type and length 3, must produce
        // the same file and installer as the bridge command.
        shadowOf(main.mWebView).getDownloadListener().onDownloadStart("http://m.gamebox.example/link.apk", "", "", "application/vnd.android.package-archive", 3);
        TestSupport.await("the download", () -> new File(FileHelper.getBaseFilePath(), "link.apk").isFile());
        assertEquals("link.apk", installerIntent().getData().getLastPathSegment());

        // With external storage reported as removed, the listener shows the storage toast instead
        // of downloading.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(main.mWebView).getDownloadListener().onDownloadStart("http://m.gamebox.example/link.apk", "", "", "", 3);
        assertEquals("需要SD卡。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedScreenTakesNoMoreDownloadProgress() throws Exception {
        // A second MainActivity is opened and fully destroyed, so that its WebView can be checked
        // for calls arriving after destruction.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView closedPage = closed.get().mWebView;
        closed.pause().stop().destroy();
        String before = shadowOf(closedPage).getLastLoadedUrl();
        Files.write(new File(served.getRoot(), "c.apk").toPath(), new byte[]{1, 2, 3});
        hello.jsCallAndroid("cmd_download", "http://m.gamebox.example/c.apk");
        awaitPageCalls(main.mWebView, c -> c.contains("javascript:downloadProgressChanged('[{\"fileName\":\"c.apk\",\"progress\":100}]')"));
        // The closed page's last URL must be unchanged even though the live page got the 100
        // progress report.
        assertEquals(before, shadowOf(closedPage).getLastLoadedUrl());
    }

    @Test
    public void missingApkOrEmptyUrlDownloadsNothing() {
        // A path the server has no file for reports progress 0 and leaves no file behind.
        hello.jsCallAndroid("cmd_download", "http://m.gamebox.example/missing.apk");
        List<String> calls = awaitPageCalls(main.mWebView, c -> !c.isEmpty());
        assertEquals("javascript:downloadProgressChanged('[{\"fileName\":\"missing.apk\",\"progress\":0}]')", calls.get(0));
        assertFalse(new File(FileHelper.getBaseFilePath(), "missing.apk").exists());

        // An empty URL must make no server request and start no activity.
        int requests = server.requestedPaths().size();
        hello.jsCallAndroid("cmd_download", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, server.requestedPaths().size());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void installCommandStartsTheInstallerInsideTheDownloadFolderOnly() throws Exception {
        // A real APK for com.game.b is placed in the download folder, so the install command finds
        // a package it can parse.
        TestSupport.copyApk("com.game.b", new File(FileHelper.getBaseFilePath(), "b.apk"));
        hello.jsCallAndroid("cmd_install", "b.apk");
        assertEquals("b.apk", installerIntent().getData().getLastPathSegment());
        awaitLastPageCall("javascript:onAndroidCallJs('cmd_install','{\"apkName\":\"b.apk\",\"installStatus\":\"fail\"}')");

        // Once the package counts as installed, the same command reports success.
        TestSupport.installPackage("com.game.b");
        hello.jsCallAndroid("cmd_install", "b.apk");
        awaitLastPageCall("javascript:onAndroidCallJs('cmd_install','{\"apkName\":\"b.apk\",\"installStatus\":\"success\"}')");

        shadowOf(app()).clearNextStartedActivities();
        // A name with a parent-folder step is cut to its last segment, reported as failed, and
        // starts no installer.
        hello.jsCallAndroid("cmd_install", "../x.apk");
        assertEquals("javascript:onAndroidCallJs('cmd_install','{\"apkName\":\"x.apk\",\"installStatus\":\"fail\"}')", shadowOf(main.mWebView).getLastLoadedUrl());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void helloOpensGamesGivesShareInfoAndChannel() {
        // Before the package is installed, opening it starts nothing; afterwards the launcher
        // entry registered below is resolved and started.
        hello.jsCallAndroid("cmd_open_apk", "com.game.a");
        assertNull(shadowOf(app()).getNextStartedActivity());
        TestSupport.installPackage("com.game.a");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.game.a");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.game.a";
        info.activityInfo.name = "com.game.a.Start";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, info);
        hello.jsCallAndroid("cmd_open_apk", "com.game.a");
        assertEquals("com.game.a.Start", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        String before = shadowOf(main.mWebView).getLastLoadedUrl();
        // With no stored share info the query loads nothing; once SPEntity holds a
        // MessageShare2BoxInfoBean, its fields come back as JSON in one onAndroidCallJs call.
        hello.jsCallAndroid("cmd_query_share_from_sdk", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, shadowOf(main.mWebView).getLastLoadedUrl());
        SPEntity entity = EasySharedPreferences.load(SPEntity.class);
        entity.messageShare2BoxInfoBean = new MessageShare2BoxInfoBean();
        entity.messageShare2BoxInfoBean.shareMethodName = "shareTo";
        entity.commit();
        hello.jsCallAndroid("cmd_query_share_from_sdk", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onAndroidCallJs('cmd_query_share_from_sdk','{\"shareMethodName\":\"shareTo\"}')", shadowOf(main.mWebView).getLastLoadedUrl());

        // qid gives box_default here, reload reloads the WebView once, showAndroid opens an
        // http(s) address through a started activity, and vxloginAndroid shows the not-installed
        // toast.
        assertEquals("box_default", hello.qid());
        hello.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(main.mWebView).getReloadInvocations());
        hello.showAndroid("https://pay.example/p");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://pay.example/p", shadowOf(app()).getNextStartedActivity().getDataString());
        hello.vxloginAndroid("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());

        // With activity checks on, starting an intent that nothing resolves fails, so the
        // custom-scheme pay link must leave no started activity.
        shadowOf(app()).checkActivities(true);
        hello.showAndroid("weixin://wap/pay?id=7");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private void awaitLastPageCall(String call) {
        TestSupport.await(call, () -> call.equals(shadowOf(main.mWebView).getLastLoadedUrl()));
    }

    /**
     * Waits until some activity has been started, then requires it to be a VIEW intent with the
     * APK MIME type.
     */
    private static Intent installerIntent() {
        TestSupport.await("the installer", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }
}
