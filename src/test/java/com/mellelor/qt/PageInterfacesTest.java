/*
 * Checks the interfaces MainActivity registers for the page: the version, shares to other apps,
 * the first-download report, photo saving and the account screenshot dialog. Before each test a
 * 300×200 PNG is written as pic.png into the served folder and the server is started on that
 * folder, so PICTURE resolves to the picture. Share images are checked by decoding the byte arrays
 * in the intents that were sent. Native graphics mode makes Bitmap compress and decode produce
 * real pixels. galleryPicture has to be called before a save, so that the write is captured.
 */
package com.mellelor.qt;

import static com.mellelor.qt.TestSupport.PAGE;
import static com.mellelor.qt.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.activity.webview.jshook.GetVersion;
import com.mellelor.qt.activity.webview.jshook.PKName;
import com.mellelor.qt.activity.webview.jshook.QShare;
import com.mellelor.qt.activity.webview.jshook.SavePhoto;
import com.mellelor.qt.activity.webview.jshook.Screenshot;
import com.mellelor.qt.activity.webview.jshook.Share;
import com.mellelor.qt.activity.webview.jshook.WbShare;
import com.mellelor.qt.dialog.ScreenDialog;

import boxserver.BoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Version, shares, first-download report, saved photo and account screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageInterfacesTest {
    /**
     * Resolves to the 300×200 pic.png that startMain writes for each test.
     */
    private static final String PICTURE = "http://m.gamebox.example/pic.png";
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private BoxServer server;
    private MainActivity main;

    @Before
    public void startMain() throws Exception {
        try (FileOutputStream out = new FileOutputStream(served.newFile("pic.png"))) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server = new BoxServer(PAGE, Arrays.asList("com.game.a"), "1.0.0", served.getRoot());
        server.start();
        main = TestSupport.startMain().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> T page(String name) {
        return (T) shadowOf(main.mWebView).getJavascriptInterface(name);
    }

    @Test
    public void versionIsTheManifestsVersionName() {
        assertEquals("1.0.0", this.<GetVersion>page("Version").getVersion());
    }

    @Test
    public void weChatSharesNeedWeChatAndCarryThePageOrPicture() {
        Share share = page("share");
        share.to_Share("http://m.gamebox.example/g", "Title", "Desc", PICTURE, "wechatFriend");
        // Without com.tencent.mm installed, the share shows the toast and starts nothing.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        TestSupport.installPackage("com.tencent.mm");
        share.to_Share("http://m.gamebox.example/g", "Title", "Desc", PICTURE, "wechatFriend");
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", web.getPackage());
        assertEquals("Title", web.getStringExtra("_wxobject_title"));
        assertEquals("Desc", web.getStringExtra("_wxobject_description"));
        assertEquals("http://m.gamebox.example/g", web.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The web page share keeps the full 300-pixel width in its thumbnail.
        assertEquals(300, decode(web.getByteArrayExtra("_wxobject_thumbdata")).getWidth());
        // Scene 0 goes with "wechatFriend"; the "wechatTimeline" share below gives scene 1.
        assertEquals(0, web.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        share.to_ShareP(PICTURE, "wechatTimeline");
        Intent picture = shadowOf(app()).getNextStartedActivity();
        assertEquals(1, picture.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        Bitmap thumb = decode(picture.getByteArrayExtra("_wxobject_thumbdata"));
        // The picture share scales its thumbnail to 120×120 and sends the full image as well, with
        // its height of 200 kept.
        assertEquals(120, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
        assertEquals(200, decode(picture.getByteArrayExtra("_wximageobject_imageData")).getHeight());

        CookieManager.getInstance().setCookie("http://m.gamebox.example", "sid=42");
        // clearcookie removes the cookie that was set for the host.
        share.clearcookie();
        assertNull(CookieManager.getInstance().getCookie("http://m.gamebox.example"));
    }

    private static Bitmap decode(byte[] png) {
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void weiboAndQqSharesCarryWhatThePageGave() {
        WbShare weibo = page("wbShare");
        weibo.wb_share("http://g.example", "T", "C ", PICTURE);
        // With no com.sina.weibo installed, the failure is only logged under the MainActivity tag.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> "分享失败".equals(l.msg)));

        TestSupport.installPackage("com.sina.weibo");
        weibo.wb_share("http://g.example", "T", "C ", PICTURE);
        Intent post = shadowOf(app()).getNextStartedActivity();
        // The message text is the content followed directly by the URL, so the trailing space in
        // "C " separates them.
        assertEquals("C http://g.example", post.getStringExtra("_weibo_message_text"));
        assertEquals("T", post.getStringExtra("_weibo_message_title"));
        assertEquals(300, decode(post.getByteArrayExtra("_weibo_message_image")).getWidth());

        TestSupport.installPackage("com.tencent.mobileqq");
        this.<QShare>page("qqShare").qq_share("http://g.example", "T", "C", PICTURE);
        Intent qq = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("http://g.example", qq.getStringExtra("targetUrl"));
        assertEquals("T", qq.getStringExtra("title"));
        assertEquals("C", qq.getStringExtra("summary"));
        // This share passes the picture's URL and not its bytes.
        assertEquals(PICTURE, qq.getStringExtra("imageUrl"));
    }

    @Test
    public void installedGameIsReportedAsFirstDownloadOnlyForItsPackage() throws Exception {
        // Registers com.game.c with a user ID, game ID and name; only an added-package broadcast
        // for that package leads to a report.
        this.<PKName>page("pkName").status("com.game.c", "u-1", "g-9", "捕鱼");
        packageAdded("com.other");
        packageAdded("com.game.c");
        TestSupport.await("the report", () -> !server.reports().isEmpty());
        // After the first report arrives, the short sleep lets any late second one show up before
        // the count is checked.
        Thread.sleep(200);
        assertEquals(1, server.reports().size());
        Map<String, String> report = server.reports().get(0);
        // The report carries the three values given to status.
        assertEquals("u-1", report.get("uid"));
        assertEquals("g-9", report.get("game_id"));
        assertEquals("捕鱼", report.get("game_name"));
    }

    /** The system's broadcast to the receivers the manifest declares (Robolectric's sendBroadcast drops its data scheme). */
    private static void packageAdded(String packageName) {
        // The package name travels in a "package:" URI; the test expects exactly one declared
        // receiver for it and calls that receiver directly.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<BroadcastReceiver> receivers = shadowOf(app()).getReceiversForIntent(added);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(app(), added);
    }

    @Test
    public void savedPhotoLandsInTheGallery() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream gallery = galleryPicture();
        // The page passes a base64 data URL; SavePhoto decodes it and writes the picture into the
        // gallery.
        this.<SavePhoto>page("savePhoto").savep("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        Bitmap saved = decode(gallery.toByteArray());
        // The stored picture keeps the 7×5 size of the encoded one.
        assertEquals(7, saved.getWidth());
        assertEquals(5, saved.getHeight());
    }

    @Test
    public void screenshotDialogShowsTheAccountAndSavesItOnce() {
        Screenshot screenshot = page("screenshot");
        ByteArrayOutputStream gallery = galleryPicture();
        screenshot.screen("acc-1", "pw-1");
        // Idling is needed because the dialog is shown through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ScreenDialog.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("账号：acc-1", ((TextView) dialog.findViewById(R.id.tv_ID)).getText().toString());
        assertEquals("密码：pw-1", ((TextView) dialog.findViewById(R.id.tv_password)).getText().toString());
        // Saving shows the toast, dismisses the dialog and writes the screenshot to the gallery.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("截屏已保存到相册", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(decode(gallery.toByteArray()).getWidth() > 0);

        screenshot.screen("acc-2", "pw-2");
        // A second call reuses the same static dialog and does not show it again, so the account
        // is offered for saving once.
        assertSame(dialog, ScreenDialog.dialog);
        assertFalse(dialog.isShowing());
    }

    /** The gallery's first picture (Robolectric numbers inserts from 1), as the media provider would store it. */
    private static ByteArrayOutputStream galleryPicture() {
        // Writes to image ID 1 go into this stream instead of a file.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(app().getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
        return stored;
    }
}
