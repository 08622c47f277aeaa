/*
 * Drives MainActivity under Robolectric against a BoxServer that advertises two package names and
 * a chosen latest version. Most tests call start(), which builds and starts that server and then
 * launches the activity through TestSupport.startMain. stopServer stops whatever server the test
 * built, so every test has to assign one before it ends. Results are read from the SPEntity stored
 * by EasySharedPreferences, the shadow WebView, toasts, dialogs and started intents. The main
 * looper is advanced with idle and idleFor to run delayed work, such as the two-second cover image
 * and the update check.
 */
package com.mellelor.qt;

import static com.mellelor.qt.TestSupport.PAGE;
import static com.mellelor.qt.TestSupport.app;
import static com.mellelor.qt.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.mellelor.library.downloader.dbcontrol.FileHelper;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.bean.MessageShare2BoxInfoBean;
import com.mellelor.qt.bean.SPEntity;

import boxserver.BoxServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The main screen and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private BoxServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * latestVersion is what the server reports as newest: "2.0.0" makes the app offer an update,
     * while "1.0.0", the manifest version, leads to no dialog.
     */
    private MainActivity start(String latestVersion) throws Exception {
        server = new BoxServer(PAGE, Arrays.asList("com.game.a", "com.game.b"), latestVersion, served.getRoot());
        server.start();
        return TestSupport.startMain().get();
    }

    @Test
    public void mainScreenLoadsTheServersPageWithItsInterfaces() throws Exception {
        // The ID is set before the activity starts because startup copies it into SPEntity.oaid.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "oaid-5f3");
        MainActivity main = start("1.0.0");
        ShadowWebView webView = shadowOf(main.mWebView);
        // The server's package list and the page URL are stored in SPEntity during startup.
        assertEquals(Arrays.asList("com.game.a", "com.game.b"), EasySharedPreferences.load(SPEntity.class).packageNameList);
        assertEquals(PAGE, EasySharedPreferences.load(SPEntity.class).webView_url);
        assertEquals("oaid-5f3", EasySharedPreferences.load(SPEntity.class).oaid);
        // Every one of these ten names has to be registered as a JavaScript interface on the main
        // WebView.
        for (String name : new String[]{"hello", "Version", "share", "wbShare", "qqShare", "pkName", "savePhoto", "screenshot", "login", "install"}) {
            assertNotNull(name, webView.getJavascriptInterface(name));
        }
        assertEquals(View.VISIBLE, main.mImageView.getVisibility());
        // The cover image is visible at first and hidden once the main looper has run two seconds
        // of delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, main.mImageView.getVisibility());
    }

    @Test
    public void pauseAndResumeWithNothingToPlayKeepTheScreen() throws Exception {
        start("1.0.0");
        // A second activity from startMain is paused through pauseWithStrictPlayer and then
        // resumed; with nothing to play, it must not start finishing.
        assertFalse(TestSupport.pauseWithStrictPlayer(TestSupport.startMain()).resume().get().isFinishing());
    }

    @Test
    public void backTwiceMovesToTheBackAndClearsTheShareInfo() throws Exception {
        MainActivity main = start("1.0.0");
        SPEntity entity = EasySharedPreferences.load(SPEntity.class);
        // A non-null share bean is stored first, so that its clearing on exit can be observed.
        entity.messageShare2BoxInfoBean = new MessageShare2BoxInfoBean();
        entity.commit();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast and keeps the task in front.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // A second press made right away moves the task to the back and clears the stored share
        // bean.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertNull(EasySharedPreferences.load(SPEntity.class).messageShare2BoxInfoBean);
    }

    @Test
    public void networkComingBackReloadsThePage() throws Exception {
        MainActivity main = start("1.0.0");
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline and then online again produces one reload; the reload happens on the
        // return of the network.
        setNetwork(manager, NetworkInfo.State.DISCONNECTED);
        setNetwork(manager, NetworkInfo.State.CONNECTED);
        assertEquals(1, shadowOf(main.mWebView).getReloadInvocations());
    }

    private static void setNetwork(ConnectivityManager manager, NetworkInfo.State state) {
        // A Wi-Fi NetworkInfo that is available, in the given state, is installed; the
        // connectivity broadcast is sent, and idling the looper lets the receiver run.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatLoginCodeReachesThePageOnlyWithWeChatInstalled() throws Exception {
        server = new BoxServer(PAGE, Arrays.asList("com.game.a"), "1.0.0", served.getRoot());
        server.start();
        ActivityController<MainActivity> controller = TestSupport.startMain();
        // The code has a double quote in it; with com.tencent.mm not installed, the intent is
        // ignored and the page URL stays loaded.
        controller.newIntent(new Intent().putExtra("name", "c0de\"x"));
        assertEquals(PAGE, shadowOf(controller.get().mWebView).getLastLoadedUrl());

        TestSupport.installPackage("com.tencent.mm");
        controller.newIntent(new Intent().putExtra("name", "c0de\"x"));
        // Once the package is installed, the code reaches the page as a quoted string argument,
        // with its quote escaped by a backslash.
        assertEquals("javascript:getCode(\"c0de\\\"x\")", shadowOf(controller.get().mWebView).getLastLoadedUrl());
    }

    @Test
    public void serverDownLoadsNoPage() throws Exception {
        server = new BoxServer(PAGE, Arrays.asList("com.game.a"), "1.0.0", served.getRoot());
        server.start();
        // The server is stopped before the activity exists, so every startup request fails.
        server.stop();
        TestSupport.bindDownloadService();
        TestSupport.emulateMediaPlayer();
        // Built directly with Robolectric, after the two TestSupport setup calls, rather than
        // through startMain.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(main.mWebView).getLastLoadedUrl());
        // Three seconds later nothing is loaded and the package list was never stored.
        assertNull(EasySharedPreferences.load(SPEntity.class).packageNameList);
    }

    @Test
    public void newerVersionIsOfferedAndItsApkDownloadedAndInstalled() throws Exception {
        byte[] apk = "new version's apk".getBytes();
        // The served file is named after the newer version, qt-2.0.0.apk.
        Files.write(new File(served.getRoot(), "qt-2.0.0.apk").toPath(), apk);
        start("2.0.0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The dialog appears only after the server's answer arrives, so the test polls for it
        // after advancing the looper.
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog starts the APK download.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File downloaded = new File(FileHelper.getBaseFilePath(), "qt-2.0.0.apk");
        // Waits for the finished file and for the installer activity, which starts after the
        // download.
        await("the installer", () -> downloaded.isFile() && shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views the downloaded file itself, and its bytes match what the server
        // served.
        assertEquals(downloaded.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        start("1.0.0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Confirms that the check request was sent; the sleep and idle then give any answer time
        // to post a dialog before the test asserts that none appeared.
        await("the update check", () -> server.requestedPaths().contains("/app_version/check_upgrade"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
