/*
 * Covers the screens other than the main one: NewWebPageActivity, opened through the "hello"
 * JSHook; StActivity, the game page; and SqlTestActivity, the account test screen. A server
 * listing one package is started before each test and stopped after. A started screen is taken
 * from nextStartedScreen and rebuilt with Robolectric from that intent. It is then paused through
 * pauseWithStrictPlayer and resumed before checks, so the page-facing interfaces of each WebView
 * can be called directly.
 */
package com.mellelor.qt;

import static com.mellelor.qt.TestSupport.PAGE;
import static com.mellelor.qt.TestSupport.app;
import static com.mellelor.qt.TestSupport.nextStartedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.activity.NewWebPageActivity;
import com.mellelor.qt.activity.SqlTestActivity;
import com.mellelor.qt.activity.StActivity;
import com.mellelor.qt.activity.webview.jshook.JSHook;

import boxserver.BoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The new page, the game page and the account test screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private static final String GAME = "http://m.gamebox.example/h5/game.html";
    /**
     * The root "." is unused, since these tests serve no files.
     */
    private final BoxServer server = new BoxServer(PAGE, Arrays.asList("com.game.a"), "1.0.0", new File("."));

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Works on any WebView that registers a JSHook as "hello", here the main one and the new
     * page's.
     */
    private static JSHook hello(WebView webView) {
        return (JSHook) shadowOf(webView).getJavascriptInterface("hello");
    }

    @Test
    public void newPageOpensWithTheInterfacesAndClosesOnCommand() {
        MainActivity main = TestSupport.startMain().get();
        hello(main.mWebView).jsCallAndroid("", GAME);
        // An empty command starts no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // "cmd_new_page" starts NewWebPageActivity, which loads the URL passed with the command.
        hello(main.mWebView).jsCallAndroid("cmd_new_page", GAME);
        Intent intent = nextStartedScreen();
        assertEquals(NewWebPageActivity.class.getName(), intent.getComponent().getClassName());
        NewWebPageActivity page = TestSupport.pauseWithStrictPlayer(Robolectric.buildActivity(NewWebPageActivity.class, intent).setup()).resume().get();
        assertEquals(GAME, shadowOf(page.mWebView).getLastLoadedUrl());
        // Besides "hello", the new page registers the same nine interfaces that the main screen
        // does.
        for (String name : new String[]{"Version", "share", "wbShare", "qqShare", "pkName", "savePhoto", "screenshot", "login", "install"}) {
            assertNotNull(name, shadowOf(page.mWebView).getJavascriptInterface(name));
        }
        // "cmd_close_page" finishes the page it is called on.
        hello(page.mWebView).jsCallAndroid("cmd_close_page", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void gamePageLoadsItsUrlAndSignsInWithWeChat() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        // newUrl opens the game page in StActivity with the given URL.
        hello(main.mWebView).newUrl(GAME);
        Intent intent = nextStartedScreen();
        assertEquals(StActivity.class.getName(), intent.getComponent().getClassName());
        StActivity game = TestSupport.pauseWithStrictPlayer(Robolectric.buildActivity(StActivity.class, intent).setup()).resume().get();
        WebView webView = game.findViewById(R.id.webView_st);
        assertEquals(GAME, shadowOf(webView).getLastLoadedUrl());

        // StActivity registers its own nested JSHook under the name "hello".
        StActivity.JSHook stHook = (StActivity.JSHook) shadowOf(webView).getJavascriptInterface("hello");
        stHook.showAndroid("https://pay.example/order?id=7");
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // An https URL is opened with ACTION_VIEW on that exact URL.
        assertEquals("https://pay.example/order?id=7", view.getDataString());

        stHook.vxloginAndroid("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        // Without com.tencent.mm installed, login shows the toast and starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());

        TestSupport.installPackage("com.tencent.mm");
        stHook.vxloginAndroid("");
        shadowOf(Looper.getMainLooper()).idle();
        Intent auth = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", auth.getPackage());
        // With the app installed, an auth request with the snsapi_userinfo scope is sent to that
        // package.
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));

        shadowOf(app()).checkActivities(true);
        stHook.showAndroid("weixin://wap/pay?id=7");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void accountScreenInsertsUpdatesDeletesAndSyncs() {
        SqlTestActivity screen = Robolectric.buildActivity(SqlTestActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.mNameEditText)).setText("player-1");
        click(screen, R.id.mInsertButton);
        // Insert stores the typed name with the password "1223".
        assertTrue(queryLog(screen).contains("\"userName\":\"player-1\",\"userPassword\":\"1223\""));

        click(screen, R.id.mUpdateButton);
        // Update changes the password to one that starts with "P".
        assertTrue(queryLog(screen).contains("\"userName\":\"player-1\",\"userPassword\":\"P"));

        click(screen, R.id.mDeleteButton);
        // Deleting leaves an empty array.
        assertEquals("[]", queryLog(screen));

        click(screen, R.id.mSyncButton);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Sync sends a broadcast with this action, and it is the latest one sent.
        assertEquals("com.mellelor.qt.user.account.sync", sent.get(sent.size() - 1).getAction());
    }

    /**
     * Idles after the click so that work posted to the main looper has run before the caller
     * checks.
     */
    private static void click(SqlTestActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Query writes its result under the EasyLog tag, so the latest message there is what the
     * screen found.
     */
    private static String queryLog(SqlTestActivity screen) {
        click(screen, R.id.mQueryButton);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EasyLog");
        return logs.get(logs.size() - 1).msg;
    }
}
