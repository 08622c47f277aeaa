/*
 * Robolectric tests of the app's start. They cover the application's onCreate moving values from
 * the "config" preferences into SPEntity and installing a crash handler, and the WelwelActivity
 * splash opening GuideActivity on the first run and MainActivity after that. They also cover how
 * GuideActivity reacts to granted and refused permissions. Started screens are read from the
 * shadow application through TestSupport helpers.
 */
package com.mellelor.qt;

import static com.mellelor.qt.TestSupport.app;
import static com.mellelor.qt.TestSupport.nextStartedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.activity.GuideActivity;
import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.activity.WelwelActivity;
import com.mellelor.qt.bean.SPEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The app's start, the splash screen and the guide. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void startMovesTheOldCacheIntoSpEntityUnlessItHasABoxId() {
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("boxid", "b-17").putString("invite_code", "inv-9").commit();
        // The first onCreate copies boxid and invite_code into the stored SPEntity.
        app().onCreate();
        SPEntity entity = EasySharedPreferences.load(SPEntity.class);
        assertEquals("b-17", entity.boxid);
        assertEquals("inv-9", entity.invite_code);

        // The second onCreate sees a changed boxid, but the entity already has one, so the earlier
        // value stays.
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("boxid", "other").commit();
        app().onCreate();
        assertEquals("b-17", EasySharedPreferences.load(SPEntity.class).boxid);
    }

    @Test
    public void crashHandlerWritesTheTraceThenHandsOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // A recording handler is installed as the previous default, so the test can see whether
        // the app's handler passes the crash on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            app().onCreate();
            IllegalStateException crash = new IllegalStateException("boom-42");
            // Calls whichever handler onCreate installed, as the runtime would for an uncaught
            // throw.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            File[] logs = new File(app().getFilesDir(), "crash").listFiles();
            // Exactly one trace file is expected under files/crash, and it must hold the
            // exception's class and message.
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: boom-42"));
        } finally {
            // Restored so that later tests run with the handler they started with.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void splashOpensTheGuideFirstThenTheMainScreen() {
        Robolectric.buildActivity(WelwelActivity.class).setup();
        assertEquals(GuideActivity.class.getName(), nextStartedScreen().getComponent().getClassName());
        // The flag may be stored after the first screen has started, so the test polls until it
        // reads false before it opens the splash again.
        TestSupport.await("isFirst stored", () -> !app().getSharedPreferences("isFirst", Context.MODE_PRIVATE).getBoolean("isFirst", true));

        // Second launch: with the stored flag now false, the splash goes to the main screen.
        Robolectric.buildActivity(WelwelActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStartedScreen().getComponent().getClassName());
    }

    @Test
    public void guideOpensTheMainScreenWhenGrantedAndClosesWhenRefused() {
        GuideActivity granted = Robolectric.buildActivity(GuideActivity.class).setup().get();
        answer(granted, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), nextStartedScreen().getComponent().getClassName());
        assertTrue(granted.isFinishing());

        GuideActivity refused = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // A refusal must show the toast, finish the guide and start no screen.
        answer(refused, PackageManager.PERMISSION_DENIED);
        assertEquals("必须所有权限授权成功方可使用本应用！", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertFalse(hasScreenStarted());
    }

    private static void answer(GuideActivity guide, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        // The guide must ask for exactly its public mPermissions, in order; every entry is then
        // answered with the same result.
        assertEquals(Arrays.asList(GuideActivity.mPermissions), Arrays.asList(request.requestedPermissions));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static boolean hasScreenStarted() {
        try {
            // Waits so that any delayed start is queued before the started intents are drained.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, do not count as a started
            // screen.
            if (intent.getComponent() != null) {
                return true;
            }
        }
        return false;
    }
}
