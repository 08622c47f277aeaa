/*
 * Runs an Android service, both started and bound, that queues APK downloads in a shared download
 * manager, shows one progress notification and reports per-task progress to registered listeners
 * as JSON. It installs each finished file through an activity. Callers use the static bindService,
 * which starts and binds the service and registers a listener. The DownloadBinder it hands back
 * takes start(activity) to set the install activity and run queued tasks, downloadApk(url) to
 * queue one file, and stop(text) to end the service. Download events reach
 * DownloadManagerListener, which updates the cached task list it shares with the binder and passes
 * progress on to listeners.
 */
package com.mellelor.qt.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.mellelor.library.downloader.DownLoadListener;
import com.mellelor.library.downloader.DownLoadManager;
import com.mellelor.library.downloader.DownloadTaskItemBean;
import com.mellelor.library.downloader.TaskInfo;
import com.mellelor.library.downloader.dbcontrol.FileHelper;
import com.mellelor.library.downloader.dbcontrol.bean.SQLDownLoadInfo;
import com.mellelor.library.downloader.installapk.AppUpdateUtils;
import com.mellelor.library.downloader.installapk.InstallUtils;
import com.mellelor.library.dw.util.JsonUtils;
import com.mellelor.qt.R;
import com.mellelor.qt.receiver.JsHookInstallReceiver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DownLoadService extends Service {
    private DownloadBinder binder = new DownloadBinder();
    /**
     * 下载管理
     */
    private static DownLoadManager downLoadManager;
    /**
     * 下载任务列表
     */
    private ArrayList<TaskInfo> downloadTaskList = new ArrayList<TaskInfo>();

    /**
     * Reused buffer that notifyDataSetChanged clears and refills, so it only holds the snapshot
     * from the last report.
     */
    private final List<DownloadTaskItemBean> downloadTaskItemBeans = new ArrayList<>();


    /**
     * 完成下载后，去安装apk的activity
     */
    private Activity targetActivity;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * One id is shared by setUpNotification, cancelNotification and stop, so each call replaces
     * the same notification entry instead of adding another.
     */
    private static final int NOTIFY_ID = 0;
    private static final String CHANNEL_ID = "app_update_id";
    private static final CharSequence CHANNEL_NAME = "app_update_channel";

    private static final String TAG = DownLoadService.class.getSimpleName();
    /**
     * Static flag set in bindService and cleared in onUnbind and close; no other code updates it.
     */
    public static boolean isRunning = false;

    public interface OnDownloadNotifyListener {
        void onProgressChanged(String json);
    }

    /**
     * Static so listeners added before the service exists are kept; onDestroy empties it. Binding
     * twice with the same listener adds it twice, and one unbindService removes only one of the
     * two entries.
     */
    private static final List<OnDownloadNotifyListener> onDownloadNotifyListenerList = new ArrayList<>();

    /**
     * startService comes before bindService so the service stays alive as a started service after
     * clients unbind; a null listener is not registered.
     */
    public static void bindService(Context context,
                                   ServiceConnection serviceConnection
            , OnDownloadNotifyListener onDownloadNotifyListener) {
        Intent intent = new Intent(context, DownLoadService.class);
        context.startService(intent);
        context.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        isRunning = true;
        if (onDownloadNotifyListener != null) {
            onDownloadNotifyListenerList.add(onDownloadNotifyListener);
        }
    }

    /**
     * The listener is removed before unbinding so it gets no more callbacks; removing a null or
     * unregistered listener changes nothing.
     */
    public static void unbindService(Context context,
                                     ServiceConnection serviceConnection
            , OnDownloadNotifyListener onDownloadNotifyListener) {
        onDownloadNotifyListenerList.remove(onDownloadNotifyListener);
        context.unbindService(serviceConnection);
    }

    public class DownloadBinder extends Binder {
        public void start(Activity targetActivity) {
            DownLoadService.this.targetActivity = targetActivity;
            DownLoadService.this.startDownload();
        }

        public void stop(String contentText) {
            DownLoadService.this.stop(contentText);
        }

        /**
         * Derives the file name in two cuts: for ".../dl/My%20Game.apk" the text after the last
         * '/' is "My%20Game.apk", which decodes to "My Game.apk". A second cut drops any separator
         * that decoding produced, so "a%2Fb.apk" becomes "a/b.apk" and then "b.apk". Empty, "."
         * and ".." names return false without adding a task.
         */
        public boolean downloadApk(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            fileName = URLDecoder.decode(fileName);
            fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
            if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
                return false;
            }
            // When the flag is -1 the file is installed from the same base path that onSuccess
            // uses and no notification is shown; any other flag leaves the task in the manager and
            // shows the download notification.
            int flag = downLoadManager.addTask(fileName, url, fileName);
            if (-1 == flag) {
                //立即安装，
                installApk(FileHelper.getBaseFilePath() + "/" + fileName, targetActivity);
            }
            // Refreshes the cached list so listener callbacks can find the new task by its ID.
            downloadTaskList = downLoadManager.getAllTask();
            //显示通知（文件已下载、直接安装时没有下载可示）
            if (-1 != flag) {
                setUpNotification();
            }
            return true;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isRunning = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification manager is fetched here because every notification method uses it
        // without a null check.
        mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        initDownloadManager();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNotificationManager = null;
        // Stops every task before the static manager is nulled, so a later onStart or onCreate
        // builds a fresh one.
        downLoadManager.stopAllTask();
        onDownloadNotifyListenerList.clear();
        downLoadManager = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Rebuilds the manager only when onDestroy has nulled the static field and a new start
        // request arrives.
        if (downLoadManager == null) {
            initDownloadManager();
        }
    }

    private void initDownloadManager() {
        // Every task is kept under the single user "AllUsers", with breakpoint support turned on
        // and one listener for all tasks.
        downLoadManager = new DownLoadManager(DownLoadService.this);
        downLoadManager.changeUser("AllUsers");
        downLoadManager.setSupportBreakpoint(true);
        downLoadManager.setAllTaskListener(new DownloadManagerListener());
    }

    /**
     * 取消通知栏
     */
    private void cancelNotification() {
        // Does nothing if no notification was ever built; otherwise it replaces the notification
        // with a finished text and leaves it showing.
        if (mBuilder != null) {
            mBuilder.setContentTitle(AppUpdateUtils.getAppName(DownLoadService.this)).
                    setContentText("下载完成");
            Notification notification = mBuilder.build();
            // Assigning flags replaces the ongoing flag that setUpNotification set, so the
            // finished notification can be dismissed.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFY_ID, notification);
        }
    }

    /**
     * 通知栏
     */
    private void setUpNotification() {
        // On Android O and later a notification has to name a channel; creating the same channel
        // id again on each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        Drawable appIcon = AppUpdateUtils.getAppIcon(DownLoadService.this);
        Bitmap bitmap;
        // Falls back to the bundled update icon when the app's own icon can't be read.
        if (appIcon == null) {
            bitmap = AppUpdateUtils.drawableToBitmap(getResources().getDrawable(R.mipmap.lib_update_app_update_icon));
        } else {
            bitmap = AppUpdateUtils.drawableToBitmap(appIcon);
        }
        // Ongoing keeps the user from swiping it away while the download runs; stop and
        // cancelNotification later clear that.
        mBuilder.setContentTitle("44577游戏盒")
                .setContentText("正在下载")
                .setSmallIcon(R.mipmap.lib_update_app_update_icon)
                .setLargeIcon(bitmap)
                .setOngoing(true)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }


    /**
     * 开始下载
     */
    private void startDownload() {
        // Returns quietly when there is no manager or no queued task, so no empty download
        // notification appears.
        if (downLoadManager == null) {
            return;
        }
        if (downLoadManager.getAllTask().isEmpty()) {
            return;
        }
        setUpNotification();
        downLoadManager.startAllTask();
        downloadTaskList = downLoadManager.getAllTask();
    }

    private void stop(String contentText) {
        if (mBuilder != null) {
            mBuilder.setContentTitle("44755游戏盒").
                    setContentText(contentText);
            Notification notification = mBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFY_ID, notification);
        }
        close();
    }

    private void close() {
        // stopSelf ends the started state; Android destroys the service only once no client is
        // still bound.
        stopSelf();
        isRunning = false;
    }

    private void notifyDataSetChanged() {
        // Skipped when there are no listeners or no tasks, so removing the last task sends no
        // report with an empty list. Otherwise one JSON string of progress and file name per task
        // goes to every listener.
        if (onDownloadNotifyListenerList.size() > 0
                && !downloadTaskList.isEmpty()) {
            downloadTaskItemBeans.clear();
            for (TaskInfo info : downloadTaskList) {
                DownloadTaskItemBean bean = new DownloadTaskItemBean();
                bean.progress = info.getProgress();
                bean.fileName = info.getFileName();
                downloadTaskItemBeans.add(bean);
            }
            String json = JsonUtils.toJson(downloadTaskItemBeans);
            for (OnDownloadNotifyListener listener : onDownloadNotifyListenerList) {
                listener.onProgressChanged(json);
            }
        }
    }

    private void check2CancelNotification() {
        // Only runs when onSuccess has removed the last cached task.
        if (downloadTaskList == null || downloadTaskList.size() <= 0) {
            cancelNotification();
        }
    }

    private class DownloadManagerListener implements DownLoadListener {

        @Override
        public void onStart(SQLDownLoadInfo taskInfo) {

        }

        @Override
        public void onProgress(SQLDownLoadInfo taskInfo, boolean isRefreshUI) {
            // Updates sizes on the first task whose ID matches; events for tasks missing from the
            // cached list are ignored.
            for (TaskInfo info : downloadTaskList) {
                if (info.getTaskID().equals(taskInfo.getTaskID())) {
                    info.setDownFileSize(taskInfo.getDownloadSize());
                    info.setFileSize(taskInfo.getFileSize());
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onStop(SQLDownLoadInfo taskInfo, boolean isRefreshUI) {

        }

        @Override
        public void onSuccess(SQLDownLoadInfo taskInfo) {
            // Installs before the task is removed from the list; the path is built the same way as
            // in downloadApk's immediate install.
            installApk(FileHelper.getBaseFilePath() + "/" + taskInfo.getFileName(), targetActivity);
            for (TaskInfo info : downloadTaskList) {
                if (info.getTaskID().equals(taskInfo.getTaskID())) {
                    // The break right after remove keeps the for-each loop from going on over the
                    // changed list, which would throw ConcurrentModificationException.
                    downloadTaskList.remove(info);
                    notifyDataSetChanged();
                    break;
                }
            }
            check2CancelNotification();
        }

        @Override
        public void onError(SQLDownLoadInfo taskInfo) {
            for (TaskInfo info : downloadTaskList) {
                if (info.getTaskID().equals(taskInfo.getTaskID())) {
                    // A failed task stays in the list, marked as not downloading, so listeners
                    // still see its last progress.
                    info.setOnDownloading(false);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 安装本地apk
     */
    private void installApk(String path, final Activity targetActivity) {
        // The result of the install is sent as a broadcast, built for JsHookInstallReceiver and
        // sent through targetActivity, carrying the success flag and the APK path.
        InstallUtils.installAPK(targetActivity, path, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                sendNotify(true);
            }

            @Override
            public void onFail(Exception e) {
                sendNotify(false);
            }

            private void sendNotify(boolean isSuccess) {

                JsHookInstallReceiver.InstallInfo installInfo = new JsHookInstallReceiver.InstallInfo();
                installInfo.isInstall2BackSuccess = isSuccess;
                installInfo.apkPath = path;
                targetActivity.sendBroadcast(JsHookInstallReceiver.getInstallIntent(targetActivity, installInfo));
            }
        });
    }

}
