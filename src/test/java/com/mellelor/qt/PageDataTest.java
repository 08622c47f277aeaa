/*
 * Tests three things the page relies on in MainActivity: the Login account store, the IsAvilible
 * package status lists and the WebChromeClient file chooser. One BoxServer listing three package
 * names is started before each test, and startMain then launches the activity. The server is
 * stopped after each test. Interfaces are fetched from the shadow WebView by the names the page
 * uses. Several steps idle the main looper before reading results, because the work runs on it.
 */
package com.mellelor.qt;

import static com.mellelor.qt.TestSupport.PAGE;
import static com.mellelor.qt.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.mellelor.library.downloader.dbcontrol.FileHelper;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.activity.webview.jshook.IsAvilible;
import com.mellelor.qt.activity.webview.jshook.Login;
import com.mellelor.qt.bean.SPEntity;

import boxserver.BoxServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Accounts, package status lists and the page's file input. */
@RunWith(RobolectricTestRunner.class)
public class PageDataTest {
    /**
     * The three names are the list that the status calls report on; the root "." is unused, since
     * these tests fetch no files.
     */
    private final BoxServer server = new BoxServer(PAGE, Arrays.asList("com.game.a", "com.game.b", "com.game.c"), "1.0.0", new File("."));
    private MainActivity main;

    @Before
    public void startMain() throws Exception {
        server.start();
        main = TestSupport.startMain().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginSavesUpdatesListsAndDeletesAccounts() {
        Login login = (Login) shadowOf(main.mWebView).getJavascriptInterface("login");
        // The looper is idled before the list is read, because the save is only seen after the
        // main looper runs.
        login.saveOrUpdateUser("p-1", "pw", 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Each user is JSON with its fields in the order userFlag, userName, userPassword.
        assertTrue(login.getUserList().contains("\"userFlag\":1,\"userName\":\"p-1\",\"userPassword\":\"pw\""));
        login.saveOrUpdateUser("p-1", "pw2", 1);
        shadowOf(Looper.getMainLooper()).idle();
        String users = login.getUserList();
        assertTrue(users.contains("\"userName\":\"p-1\",\"userPassword\":\"pw2\""));
        // Counting "userName" occurrences gives 1, so saving an existing name replaces its
        // password instead of adding a second entry.
        assertEquals(1, users.split("userName").length - 1);
        login.deleteUserByName("p-1");
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the only account leaves an empty JSON array.
        assertEquals("[]", login.getUserList());
    }

    @Test
    public void packageStatusesAreInstalledDownloadedOrNot() throws Exception {
        TestSupport.installPackage("com.game.a");
        // Game a is installed, game b only has an APK in the download folder and game c has
        // neither, so each of the three states appears once.
        TestSupport.copyApk("com.game.b", new File(FileHelper.getBaseFilePath(), "b.apk"));
        IsAvilible install = (IsAvilible) shadowOf(main.mWebView).getJavascriptInterface("install");
        String json = install.getAllPackageStatusList();
        assertEquals(Arrays.asList("com.game.a=installed", "com.game.b=downloaded_not_install", "com.game.c=not_download"), statuses(json));

        // The async call answers by loading javascript:onAllPackageStatusListFind('…') with the
        // same JSON that the sync call returns.
        install.getAllPackageStatusListAsync();
        String call = "javascript:onAllPackageStatusListFind('" + json + "')";
        TestSupport.await("the async list", () -> call.equals(shadowOf(main.mWebView).getLastLoadedUrl()));
        // The names are joined with "+"; c, which has nothing local, is left out.
        assertEquals("com.game.a+com.game.b", install.isAvilivle());

        SPEntity entity = EasySharedPreferences.load(SPEntity.class);
        // With no stored package list the status list is an empty array, not an error.
        entity.packageNameList = null;
        entity.commit();
        assertEquals("[]", install.getAllPackageStatusList());
    }

    /**
     * Turns the JSON array into "packageName=localStatus" strings so the comparison also checks
     * order.
     */
    private static List<String> statuses(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        List<String> statuses = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            statuses.add(array.getJSONObject(i).getString("packageName") + "=" + array.getJSONObject(i).getString("localStatus"));
        }
        return statuses;
    }

    @Test
    public void fileInputGivesThePickedPictureOrNull() {
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        // Parameters are null, so the chooser has to work without them.
        shadowOf(main.mWebView).getWebChromeClient().onShowFileChooser(main.mWebView, callback, null);
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        // Item 1 is the gallery choice, which starts an ACTION_PICK activity for a result.
        shadowOf(choice).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/9");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The callback gets an array that holds the single picked URI.
        assertArrayEquals(new Uri[]{picture}, answers.get(0));

        shadowOf(main.mWebView).getWebChromeClient().onShowFileChooser(main.mWebView, callback, null);
        // Cancelling the choice dialog still answers the callback, with null, so that the page's
        // input is released.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }
}
