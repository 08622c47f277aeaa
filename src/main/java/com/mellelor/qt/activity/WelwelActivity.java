/*
 * A launch screen that reads a first-run flag from the "isFirst" preferences on a background
 * thread. The first launch opens GuideActivity and later launches open MainActivity, and the flag
 * is then stored as false so the guide appears only once.
 */
package com.mellelor.qt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mellelor.qt.R;

public class WelwelActivity extends Activity implements Runnable{

    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welwel);
        new Thread(WelwelActivity.this).start();
    }

    @Override
    public void run() {
        //实现页面跳转之前要阻塞当前线程
        try {
            Thread.sleep(0);
            //读取是否首次启动
            SharedPreferences sharedPreferences = getSharedPreferences("isFirst",Context.MODE_PRIVATE);
            // Defaults to true when nothing has been stored yet, and that default is what marks
            // the first launch.
            isFirst = sharedPreferences.getBoolean("isFirst", true);
            if (isFirst) {
                //启动引导页面
                startActivity(new Intent(WelwelActivity.this, GuideActivity.class));
            }else {
                //启动首页页面
                startActivity(new Intent(WelwelActivity.this,MainActivity.class));
            }
            this.finish();
            //存进去
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirst", false);
            // commit writes synchronously, which keeps the blocking write on this background
            // thread rather than the main thread.
            editor.commit();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
