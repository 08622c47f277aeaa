/*
 * Full-screen splash screen that asks for phone-state and storage permissions through
 * DynamicPermissions and then opens MainActivity after a one-second delay. Three of the four
 * callbacks (already authorized, not authorized at init, and authorized after the request) lead to
 * the same timer. Only a failed authorization shows a toast and closes the screen.
 * onRequestPermissionsResult hands the system's answer to the helper so that it can pick which
 * callback to run.
 */
package com.mellelor.qt.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mellelor.qt.R;
import com.mellelor.qt.util.DynamicPermissions;

import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends Activity {

    DynamicPermissions mPer = new DynamicPermissions();
    public static String[] mPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_guide);

        // GuideActivity.this is passed to setTimer rather than the callback's context, so the
        // timer always starts MainActivity from this activity.
        mPer.setInitData(this, mPermissions, new DynamicPermissions.PermissionsTo() {
            @Override
            public void hasAuthorizeinit(Context context) {
                setTimer(GuideActivity.this);
            }

            @Override
            public void noAuthorizeinit(Context context) {
                setTimer(GuideActivity.this);
            }

            @Override
            public void authorizeinitSuccess(Context context) {
                setTimer(GuideActivity.this);
            }

            @Override
            public void authorizeinitFail(Context context) {
                Toast.makeText(context, "必须所有权限授权成功方可使用本应用！", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        mPer.destroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required here, because the helper only learns the user's choice through
        // this call.
        mPer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setTimer(final Context context) {
        Timer timer = new Timer();
        // The task runs once, 1000 ms later, on the Timer's own background thread. It starts
        // MainActivity and finishes this screen so that Back does not return to the splash.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                context.startActivity(new Intent(context, MainActivity.class));
                finish();
            }
        }, 1000);
    }
}
