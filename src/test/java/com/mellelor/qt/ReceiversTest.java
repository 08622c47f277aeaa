/*
 * Drives the app's broadcast receivers through Robolectric and checks their effects: the account
 * receiver saves, deletes and syncs accounts in the database, the connectivity receiver toasts
 * only when no network is active, and the push receiver toasts the registration id when a
 * notification carrying extras is opened. Every broadcast goes through send(), which also runs the
 * main looper so delivery finishes before the asserts. The account checks read the database
 * through password() and UserAccountDao, and the outgoing sync saves are picked out of the app's
 * recorded broadcasts by syncSaves().
 */
package com.mellelor.qt;

import static com.mellelor.qt.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.belvotia.push.MyReceiver;
import com.belvotia.push.PushService;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.bean.SPEntity;
import com.mellelor.qt.db.UserAccountDao;
import com.mellelor.qt.db.UserEntity;
import com.mellelor.qt.receiver.UserAccountReceiver;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The account receiver, the network receiver and push. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static final String OWN = "com.mellelor.qt";

    /**
     * Robolectric only queues a broadcast on the main looper, so idling the looper makes the
     * receivers run before the caller asserts.
     */
    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the password of the first account stored under the name, or null when there is none.
     */
    private static String password(String name) {
        List<UserEntity> users = UserAccountDao.queryByName(app(), name);
        return users.isEmpty() ? null : users.get(0).getUserPassword();
    }

    /**
     * Names the app's own receiver as the component, so the request reaches UserAccountReceiver.
     * The extra carries the package that asks for the sync.
     */
    private static Intent syncFrom(String packageName) {
        return new Intent("com.mellelor.qt.user.account.sync").setComponent(new ComponentName(OWN, UserAccountReceiver.class.getName()))
                .putExtra("key_package_name_from", packageName);
    }

    /**
     * The recorded broadcasts pile up from the start of the test, so a later call also counts the
     * saves of earlier sends.
     */
    private static List<Intent> syncSaves() {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.mellelor.qt.user.account.sync.save".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void gamesSaveAndDeleteAccounts() {
        send(UserAccountReceiver.buildSaveIntent(OWN, "g-1", "one", 1));
        assertEquals("one", password("g-1"));
        // A second save under the same name replaces the password, and the count of one shows that
        // no second row was added.
        send(UserAccountReceiver.buildSaveIntent(OWN, "g-1", "two", 1));
        assertEquals("two", password("g-1"));
        assertEquals(1, UserAccountDao.queryAll(app()).size());
        send(UserAccountReceiver.buildDeleteIntent(OWN, "g-1"));
        assertNull(password("g-1"));
    }

    @Test
    public void accountsGoOnlyToTheListedGamesAlsoBeforeAndroidO() {
        // Sets SDK_INT to 25 (N_MR1), one below Android O. This checks that the sends stay
        // explicit even before O.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        UserAccountReceiver.sendSaveInfo2AllCpAndBox(app(), "g-1", "one", 0);
        shadowOf(Looper.getMainLooper()).idle();
        UserAccountReceiver.sendSyncSaveInfo2AllCpAndBox(app(), "com.game.x");
        List<String> targets = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            targets.add(intent.getAction() + ":" + intent.getComponent());
        }
        ComponentName own = new ComponentName(OWN, UserAccountReceiver.class.getName());
        // No package list is stored, so exactly two broadcasts come out, one per call, and both
        // name the app's own receiver.
        assertEquals(List.of("com.mellelor.qt.user.account.save:" + own, "com.mellelor.qt.user.account.sync.save:" + own), targets);
    }

    @Test
    public void syncSendsEveryAccountToEveryGameButNotToItsOwnRequest() {
        // With no accounts stored yet, a request gives no saves.
        send(syncFrom("com.game.x"));
        assertTrue(syncSaves().isEmpty());

        SPEntity entity = EasySharedPreferences.load(SPEntity.class);
        entity.packageNameList = new ArrayList<>(Collections.singletonList("com.game.a"));
        entity.commit();
        UserAccountDao.insert(app(), "g-1", "one", 0);
        UserAccountDao.insert(app(), "g-2", "two", 0);
        // A request from the app's own package gives no saves, even with two accounts stored.
        send(syncFrom(OWN));
        assertTrue(syncSaves().isEmpty());

        // Two accounts sent to com.game.a and to the app itself make four saves. Each save holds
        // one account as JSON in the extra.
        send(syncFrom("com.game.x"));
        List<String> targets = new ArrayList<>();
        for (Intent intent : syncSaves()) {
            targets.add(intent.getComponent().getPackageName() + ":" + intent.getStringExtra("key_user_entity_json").contains("\"userName\":\"g-"));
        }
        // Sorting makes the check independent of the order in which the broadcasts were sent.
        Collections.sort(targets);
        assertEquals(List.of("com.game.a:true", "com.game.a:true", OWN + ":true", OWN + ":true"), targets);
    }

    @Test
    public void syncSaveStoresNewAccountsUpdatesChangedOnesAndIgnoresEmptyOnes() {
        send(UserAccountReceiver.buildSyncSaveIntent(app(), OWN, user("s-1", "a")));
        assertEquals("a", password("s-1"));
        send(UserAccountReceiver.buildSyncSaveIntent(app(), OWN, user("s-1", "b")));
        assertEquals("b", password("s-1"));
        // The save with an empty password and the save with an empty name are both dropped, so
        // only s-1 stays.
        send(UserAccountReceiver.buildSyncSaveIntent(app(), OWN, user("s-2", "")));
        send(UserAccountReceiver.buildSyncSaveIntent(app(), OWN, user("", "c")));
        assertEquals(1, UserAccountDao.queryAll(app()).size());
    }

    private static UserEntity user(String name, String password) {
        UserEntity user = new UserEntity();
        user.setUserName(name);
        user.setUserPassword(password);
        return user;
    }

    @Test
    public void openBoxToShareStoresTheShareInfoAndOpensTheMainScreen() {
        // The share bean arrives as JSON in the extra. The receiver stores it in SPEntity and
        // starts the main screen.
        send(new Intent("com.mellelor.qt.share.box2share").setComponent(new ComponentName(OWN, UserAccountReceiver.class.getName()))
                .putExtra("key_share2box_bean_json", "{\"javascriptInterfaceName\":\"hello\",\"shareMethodName\":\"shareTo\"}"));
        assertEquals("shareTo", EasySharedPreferences.load(SPEntity.class).messageShare2BoxInfoBean.shareMethodName);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void connectivityChangeShowsTheNoNetworkToastOnlyWithoutANetwork() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is active, so no toast is expected.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no active network the receiver shows the no-network toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("当前网络连接不可用,请切换到正常的网络后重新进入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedPushShowsTheRegistrationIdAndOthersShowNothing() {
        // Neither a received notification nor an opened one without the extra gives a toast.
        send(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3));
        send(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Calls the receiver directly instead of broadcasting.
        new MyReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_REGISTRATION_ID));

        send(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        // In the stub the id is kept in preferences, so every call returns the same id. The count
        // of one shows that the earlier intents showed nothing.
        assertEquals(JPushInterface.getRegistrationID(app()), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pushServiceIsDeclaredAndStarts() throws Exception {
        // getServiceInfo throws when the manifest doesn't declare the service, which fails the
        // test.
        assertNotNull(app().getPackageManager().getServiceInfo(new ComponentName(app(), PushService.class), 0));
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
    }
}
