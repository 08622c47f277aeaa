package com.mellelor.qt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.service.DownLoadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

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

    /** Waits for the next activity started, as the system would open it. */
    public static Intent nextStartedActivity() {
        Intent[] started = new Intent[1];
        await("an activity to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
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

    /** Lets bindService hand over the real DownLoadService binder, as Android does. */
    public static DownLoadService bindDownloadService() {
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownLoadService.class), service.onBind(new Intent()));
        return service;
    }

    /** Opens the main screen and waits for the page address from the server. */
    public static ActivityController<MainActivity> startMain() {
        bindDownloadService();
        emulateMediaPlayer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await("the page to load", () -> PAGE.equals(shadowOf(controller.get().mWebView).getLastLoadedUrl()));
        return controller;
    }
}
