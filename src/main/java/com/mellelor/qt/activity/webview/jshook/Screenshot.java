/*
 * Exposes a JavaScript hook that shows ScreenDialog filled with an account id and password. When
 * the dialog's save button is pressed, it captures the dialog window as a bitmap and writes it
 * into the MediaStore image collection. Control runs screen, then save, then the button click,
 * then saveDialogImage and ScreenDialog.disDialog. The only shared state is the static
 * ScreenDialog.dialog, which showDialog must set before save looks up its views.
 */
package com.mellelor.qt.activity.webview.jshook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelor.qt.R;
import com.mellelor.qt.dialog.ScreenDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Screenshot {

    private Activity contextActivity;

    public Screenshot(Activity activity) {
        this.contextActivity = activity;
    }

    private boolean mIsShow = true;

    /**
     * Called from page JavaScript; logs the id, then opens the dialog only while mIsShow is true.
     * The flag is cleared before save runs and nothing in this class sets it back, so a second
     * call on the same instance does nothing.
     */
    @JavascriptInterface
    @SuppressLint({"JavascriptInterface"})
    public void screen(final String id, final String password) {
        Log.e("save_save", id);
        if (mIsShow) {
            mIsShow = false;
            save(id, password);
        }
    }

    /**
     * Shows the dialog first, because the three views are looked up inside ScreenDialog.dialog's
     * window; the labels get the prefixes "Account:" and "Password:". The click handler saves and
     * then dismisses, so the dialog closes even when saving fails.
     */
    private void save(final String id, final String password) {
        ScreenDialog.showDialog(contextActivity);
        TextView tv_Id = ScreenDialog.dialog.getWindow().findViewById(R.id.tv_ID);
        TextView tv_password = ScreenDialog.dialog.getWindow().findViewById(R.id.tv_password);
        Button btn_save = ScreenDialog.dialog.getWindow().findViewById(R.id.btn_save);
        tv_Id.setText("账号：" + id);
        tv_password.setText("密码：" + password);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialogImage(ScreenDialog.dialog, contextActivity);
                ScreenDialog.disDialog();
            }
        });

    }

    public void saveDialogImage(final Dialog dialog, final Activity activity) {
        Log.e("demotest2", "dao");
        try {
            String mPath = getSDCardPath() + "/lediGame/ScreenImages";
            View view = dialog.getWindow().getDecorView().getRootView();
            //启用DrawingCache并创建位图
            view.setDrawingCacheEnabled(true);
            // createBitmap copies the cached bitmap, so the copy stays valid after the drawing
            // cache is disabled below.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            Log.e("demotest2", mPath);
            //禁用DrawingCahce并否则还获取旧值
            view.setDrawingCacheEnabled(false);

            //输出到sd卡
            File path = new File(mPath);
            // hh is the 12-hour field, so 01:05:09 and 13:05:09 both give 01_05_09.png and share
            // one path; createNewFile only runs when the name is new.
            SimpleDateFormat df = new SimpleDateFormat("hh_mm_ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = df.format(curDate);
            Log.i("LOG", str);
            final String file = mPath + "/" + str + ".png";
            File f = new File(file);
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            fos.flush();
            fos.close();

            ContentValues newValues = new ContentValues();
            newValues.put(MediaStore.Images.Media.TITLE, "title");
            newValues.put(MediaStore.Images.Media.DISPLAY_NAME, "filename.png");
            newValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            newValues.put(MediaStore.Images.Media.ORIENTATION, 0);
            newValues.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
            newValues.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
            // The PNG bytes go to the MediaStore entry this insert creates.
            Uri newUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
            Log.e("demotest2", "" + newUri);
            try (OutputStream os = activity.getContentResolver().openOutputStream(newUri)) {
                Log.e("demotest2", "dao1");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
            }

            // The values object is cleared and reused so the follow-up update changes only SIZE,
            // after the PNG stream has been closed.
            newValues.clear();
            newValues.put(MediaStore.Images.Media.SIZE, new File(file).length());

            activity.getContentResolver().update(newUri, newValues, null, null);

            Toast.makeText(activity, "截屏已保存到相册", Toast.LENGTH_LONG).show();
            ScreenDialog.disDialog();
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(activity, "截屏保存失败", Toast.LENGTH_LONG).show();
        }
    }

    //获取SDCard的目录路径功能
    private String getSDCardPath() {
        // When external storage is not mounted, sdcardDir stays null, so toString throws and
        // saveDialogImage reports failure.
        File sdcardDir = null;
        //判断SDCard是否存在
        boolean sdcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            sdcardDir = Environment.getExternalStorageDirectory();
        }
        return sdcardDir.toString();
    }

}
