/*
 * Exchanges saved user accounts and share data between this app and other packages listed in
 * SPEntity, by broadcasting to a receiver at TARGET_RECEIVER_PATH in each package. onReceive
 * dispatches five actions: store a share bean and open MainActivity, insert or delete an account
 * through UserAccountDao, answer a sync request by sending stored accounts out, and save one
 * synced account. The static build*Intent methods create the matching intents, and the
 * send*2AllCpAndBox methods broadcast them to each target package. A sync round trip starts with
 * sendSyncInfo2AllCpAndBox sending ACTION_SYNC with the sender's package; each receiver answers
 * with ACTION_SYNC_SAVE per account.
 */
package com.mellelor.qt.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.mellelor.library.dw.util.JsonUtils;
import com.mellelor.library.dw.util.SystemInfoUtils;
import com.mellelor.library.easy.EasySharedPreferences;
import com.mellelor.qt.activity.MainActivity;
import com.mellelor.qt.bean.MessageShare2BoxInfoBean;
import com.mellelor.qt.bean.SPEntity;
import com.mellelor.qt.db.UserAccountDao;
import com.mellelor.qt.db.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class UserAccountReceiver extends BroadcastReceiver {


    /**
     * Intents built here are handled by this same class in other packages, so action and key
     * strings must match on both sides.
     */
    private static final String ACTION_SAVE = "com.mellelor.qt.user.account.save";
    private static final String ACTION_DELETE = "com.mellelor.qt.user.account.delete";
    private static final String ACTION_OPEN_BOX2SHARE = "com.mellelor.qt.share.box2share";

    private static final String ACTION_SYNC = "com.mellelor.qt.user.account.sync";
    private static final String ACTION_SYNC_SAVE = "com.mellelor.qt.user.account.sync.save";

    /**
     * Paired with a target package to address the receiver explicitly; it must equal this class's
     * fully qualified name or explicit intents find no receiver.
     */
    private static final String TARGET_RECEIVER_PATH = "com.mellelor.qt.receiver.UserAccountReceiver";

    private static final String KEY_SHARE2BOX_BEAN_JSON = "key_share2box_bean_json";
    private static final String KEY_USER_ENTITY_JSON = "key_user_entity_json";

    private static final String KEY_PACKAGE_NAME_FROM = "key_package_name_from";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every branch ignores intents without extras, and an unlisted action does nothing.
        if (ACTION_OPEN_BOX2SHARE.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String json = bundle.getString(KEY_SHARE2BOX_BEAN_JSON);
                MessageShare2BoxInfoBean messageShare2BoxInfoBean = JsonUtils.object(json, MessageShare2BoxInfoBean.class);

                // The bean is committed to preferences before MainActivity is started, so it is
                // persisted by the time the activity launches.
                SPEntity spEntity = EasySharedPreferences.load(SPEntity.class);
                spEntity.messageShare2BoxInfoBean = messageShare2BoxInfoBean;
                spEntity.commit();

                Intent playIntent = new Intent(context, MainActivity.class);
                // A receiver's Context is not an Activity, and Android requires NEW_TASK to start
                // an activity from a non-activity context.
                playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playIntent);
            }
        } else if (ACTION_SAVE.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String name = bundle.getString("user_name");
                String password = bundle.getString("user_password");
                // A missing user_flag is stored as 0.
                int flag = bundle.getInt("user_flag", 0);
                UserAccountDao.insert(context, name, password, flag);
            }
        } else if (ACTION_DELETE.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String name = bundle.getString("user_name");
                UserAccountDao.deleteByName(context, name);
            }
        } else if (ACTION_SYNC.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // 请求同步的来源包名
                String packageName = bundle.getString(KEY_PACKAGE_NAME_FROM);

                // The reply goes to every target package, not only the requester; the called
                // method sends nothing when the requester is null or this same package.
                sendSyncSaveInfo2AllCpAndBox(context, packageName);
            }
        } else if (ACTION_SYNC_SAVE.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String json = bundle.getString(KEY_USER_ENTITY_JSON);

                UserAccountDao.saveSyncAccount(context, JsonUtils.object(json, UserEntity.class));
            }
        }
    }

    /**
     * Below Android O no component is set, so the intent is implicit and reaches any receiver for
     * the action (callers pass null there); from O on it is made explicit to packageName, since
     * manifest receivers stop getting most implicit broadcasts. FLAG_INCLUDE_STOPPED_PACKAGES lets
     * packages in the stopped state receive it.
     */
    public static Intent buildSyncIntent(Context context, String packageName) {
        Intent intent = new Intent(ACTION_SYNC);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Records this app's package so the receiving side can skip answering its own request.
        intent.putExtra(KEY_PACKAGE_NAME_FROM, SystemInfoUtils.getPackageName(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setComponent(new ComponentName(packageName, TARGET_RECEIVER_PATH));
        }

        return intent;
    }

    /**
     * Always explicit whatever the SDK level, so the serialized account goes only to the named
     * package.
     */
    public static Intent buildSyncSaveIntent(Context context, String packageName, UserEntity userEntity) {
        Intent intent = new Intent(ACTION_SYNC_SAVE);
        intent.putExtra(KEY_USER_ENTITY_JSON, JsonUtils.toJson(userEntity));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_PACKAGE_NAME_FROM, SystemInfoUtils.getPackageName(context));
        intent.setComponent(new ComponentName(packageName, TARGET_RECEIVER_PATH));

        return intent;
    }

    /**
     * Always explicit, like the sync-save intent, because the extras carry the user name and
     * password.
     */
    public static Intent buildSaveIntent(String packageName,
                                         String userName, String userPassword, int userFlag) {
        Intent intent = new Intent(ACTION_SAVE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("user_name", userName);
        intent.putExtra("user_password", userPassword);
        intent.putExtra("user_flag", userFlag);
        intent.setComponent(new ComponentName(packageName, TARGET_RECEIVER_PATH));
        return intent;
    }

    /**
     * Follows the same SDK rule as buildSyncIntent: implicit below O, addressed to packageName
     * from O on.
     */
    public static Intent buildDeleteIntent(String packageName, String userName) {
        Intent intent = new Intent(ACTION_DELETE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("user_name", userName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setComponent(new ComponentName(packageName, TARGET_RECEIVER_PATH));
        }

        return intent;
    }

    public static void sendSyncInfo2AllCpAndBox(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // One implicit broadcast covers every package below O; the explicit path needs one
            // send per package.
            context.sendBroadcast(buildSyncIntent(context, null));
        } else {
            // 逐个包名定向发送
            List<String> packageNameList = getTargetPackageNameList(context);

            for (String pName : packageNameList) {
                context.sendBroadcast(buildSyncIntent(context, pName));
            }
        }
    }

    public static void sendSyncSaveInfo2AllCpAndBox(Context context, String fromPackageName) {
        List<UserEntity> userList = UserAccountDao.queryAll(context);
        String currentPackageName = SystemInfoUtils.getPackageName(context);
        // Returning when fromPackageName equals this package stops an app from answering its own
        // ACTION_SYNC, which an implicit pre-O broadcast also delivers back to the sender.
        if (userList.isEmpty() || fromPackageName == null || fromPackageName.equals(currentPackageName)) {
            return;
        }

        // Every stored account is sent to every package in the target list, one explicit broadcast
        // per pair.
        for (UserEntity userEntity : userList) {
            // 逐个包名定向发送，账号密码不走隐式广播
            List<String> packageNameList = getTargetPackageNameList(context);

            for (String pName : packageNameList) {
                context.sendBroadcast(buildSyncSaveIntent(context, pName, userEntity));
            }
        }
    }

    public static void sendSaveInfo2AllCpAndBox(Context context,
                                                String userName, String userPassword, int userFlag) {
        // 逐个包名定向发送，账号密码不走隐式广播
        List<String> packageNameList = getTargetPackageNameList(context);

        for (String pName : packageNameList) {
            context.sendBroadcast(buildSaveIntent(pName, userName, userPassword, userFlag));
        }
    }

    public static void sendDeleteInfo2AllCpAndBox(Context context,
                                                  String userName) {
        // Same split as sendSyncInfo2AllCpAndBox: a single implicit broadcast below O, otherwise
        // one explicit broadcast per target package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.sendBroadcast(buildDeleteIntent(null, userName));
        } else {
            // 逐个包名定向发送
            List<String> packageNameList = getTargetPackageNameList(context);

            for (String pName : packageNameList) {
                context.sendBroadcast(buildDeleteIntent(pName, userName));
            }
        }
    }

    /**
     * Uses the list saved in SPEntity, or an empty list when none is saved, then appends
     * "com.mellelor.qt", so the result is never empty. Duplicates are not removed: if that package
     * is already listed it appears twice and gets each broadcast twice. The appended entry is not
     * committed here.
     */
    private static List<String> getTargetPackageNameList(Context context) {
        SPEntity spEntity = EasySharedPreferences.load(SPEntity.class);
        List<String> packageNameList = spEntity.packageNameList;
        if (packageNameList == null) {
            packageNameList = new ArrayList<String>();
        }

        packageNameList.add("com.mellelor.qt");

        return packageNameList;
    }
}
