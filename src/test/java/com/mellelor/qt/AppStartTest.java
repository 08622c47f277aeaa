/*
 * End-to-end launch test. With a BoxServer serving PAGE, it starts whichever activity the manifest
 * marks as the launcher. It then grants every permission the guide asks for, as a user would, and
 * checks that the main screen's WebView loads PAGE. The printed lines trace the screens the start
 * passes through.
 */
package com.mellelor.qt;

import static com.mellelor.qt.TestSupport.PAGE;
import static com.mellelor.qt.TestSupport.app;
import static com.mellelor.qt.TestSupport.nextStartedScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mellelor.qt.activity.GuideActivity;
import com.mellelor.qt.activity.MainActivity;

import boxserver.BoxServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The app's start, as the README runs it: the launcher activity that the manifest names, through
 * the guide (permissions granted as a user would) to the main screen and its page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Given two package names, a version and the working folder; it is started inside the test and
     * stopped after it.
     */
    private final BoxServer server = new BoxServer(PAGE, Arrays.asList("com.game.a", "com.game.b"), "1.0.0", new File("."));

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherOpensGuideThenMainScreenWithTheServersPage() throws Exception {
        server.start();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher class comes from the resolved launch intent rather than being named, so the
        // test follows whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("screen: " + launcher.getSimpleName());

        Intent guide = nextStartedScreen();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        System.out.println("screen: GuideActivity");
        ShadowActivity.PermissionsRequest request = shadowOf(guideActivity).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The permissions are granted in the shadow application as well as reported in the result,
        // so later permission checks also see them as granted.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        guideActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent main = nextStartedScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is built through TestSupport.startMain, and only the captured intent's
        // target is checked.
        MainActivity mainActivity = TestSupport.startMain().get();
        System.out.println("screen: MainActivity");
        String loaded = shadowOf(mainActivity.mWebView).getLastLoadedUrl();
        System.out.println("main WebView loaded: " + loaded);
        assertEquals(PAGE, loaded);
    }
}
