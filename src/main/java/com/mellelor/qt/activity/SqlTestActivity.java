/*
 * A test screen that turns button clicks into user-account actions: one button logs every stored
 * account as JSON, and the others pass the name typed in the text field to UserAccountReceiver as
 * save, delete or sync broadcasts.
 */
package com.mellelor.qt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.mellelor.library.dw.util.JsonUtils;
import com.mellelor.library.easy.EasyLog;
import com.mellelor.qt.R;
import com.mellelor.qt.db.UserAccountDao;
import com.mellelor.qt.receiver.UserAccountReceiver;

public class SqlTestActivity extends AppCompatActivity {

    EditText mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sql_test);

        mUserName = findViewById(R.id.mNameEditText);
    }

    /**
     * Click handler chosen by view id. Insert and Update both send a save for the typed name and
     * differ only in the second value: Insert always sends the same fixed string, while Update
     * sends "P" followed by the current time in milliseconds, so each Update press carries a new
     * value.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mQueryButton:
                EasyLog.Companion.getDEFAULT().d(JsonUtils.toJson(UserAccountDao.queryAll(getApplicationContext())));
                break;
            case R.id.mInsertButton:

                UserAccountReceiver.sendSaveInfo2AllCpAndBox(SqlTestActivity.this, mUserName.getText().toString(), "1223", 0);
                break;
            case R.id.mUpdateButton:
                UserAccountReceiver.sendSaveInfo2AllCpAndBox(SqlTestActivity.this, mUserName.getText().toString(), "P" + System.currentTimeMillis(), 0);
                break;
            case R.id.mDeleteButton:
                UserAccountReceiver.sendDeleteInfo2AllCpAndBox(SqlTestActivity.this, mUserName.getText().toString());
                break;
            case R.id.mSyncButton:
                // Sync needs no name from the field, only the application context.
                UserAccountReceiver.sendSyncInfo2AllCpAndBox(getApplicationContext());
                break;
            default:
                break;
        }
    }
}
