/*
 * Reacts to package install and removal broadcasts. On install it compares the installed package
 * with a package name stored under "pk_name" and, on a match or when the stored value is the
 * literal "package:c1wan", posts the stored uid, game_id and game_name to url_first on a new
 * thread. On removal it only prints the package. The four stored values are read on the receiving
 * thread and captured as finals for the worker thread.
 */
package com.mellelor.qt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellelor.qt.util.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The two action checks are separate ifs rather than else-if, but an intent carries one
        // action, so at most one branch runs.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
             // Package broadcasts carry a package: URI, so the scheme-specific part is the bare
             // name, e.g. "package:com.foo" gives "com.foo".
             String packageName = intent.getData().getSchemeSpecificPart();
            System.out.println("anzhuangle:::::"+packageName);

            // Each value defaults to "" through Utils.sp_get, so an unset pk_name cannot equal a
            // real package name and falls through to the log branch.
            final String pk_name=(String) Utils.sp_get("pk_name","");
            final String uid=(String) Utils.sp_get("uid","");
            final String game_id=(String) Utils.sp_get("game_id","");
            final String game_name=(String) Utils.sp_get("game_name","");
            Log.i("pk_name:::::",pk_name);
            Log.i("uid:::::",uid);
            Log.i("game_id:::::",game_id);
            Log.i("game_name:::::",game_name);
            // The second condition matches on the stored value alone, whatever package was
            // installed.
            if(pk_name.equals( packageName)||pk_name.equals("package:c1wan"))
            {
                //上报游戏首次下载
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //包名一致
                        RequestParams params = new RequestParams(url_first);
                        params.addBodyParameter("uid", uid);
                        params.addBodyParameter("game_id", game_id);
                        params.addBodyParameter("game_name", game_name);

                        // Only success and completion print anything; errors and cancellation are
                        // ignored and the report is not retried.
                        x.http().post(params, new Callback.CacheCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                //下载上报成功
                                System.out.println("url_first"+result);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                                System.out.println("完成3: ");
                            }

                            @Override
                            public boolean onCache(String result) {
                                return false;
                            }
                        });
                    }
                }).start();

            }else {
                //包名不一致
                Log.i("baoming:::::","包名未匹配");
            }

        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Unlike the install branch, getDataString keeps the scheme, so the printed text still
            // has the "package:" prefix.
            String packageName = intent.getDataString();
            System.out.println("卸载了:" + packageName + "包名的程序");

        }
    }



    /**
     * Read from the worker thread through the enclosing receiver instance.
     */
    private String url_first ="http://m.gamebox.example/h5game/first_download_game";

}
