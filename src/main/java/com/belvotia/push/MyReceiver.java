/*
 * Handles JPush broadcasts by comparing the intent action with the library's action constants and
 * reading the matching extra from the bundle. Only the notification-opened branch shows anything:
 * a long toast of the device's registration ID. The rich-push callback branch logs its extra
 * payload. Any exception raised in the branches is swallowed.
 */
package com.belvotia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The empty catch below ends any exception from these branches, such as an intent with no
		// extras, so onReceive never throws back to the system.
		try {
			Bundle bundle = intent.getExtras();
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent
					.getAction())) {
				bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
					.getAction())) {
				bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				bundle.getString(JPushInterface.EXTRA_EXTRA);
				String rid = JPushInterface.getRegistrationID(context);
				Toast.makeText(context, rid, Toast.LENGTH_LONG).show();
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
					.getAction())) {

				Log.d(TAG, "[MyReceiver] \u7528\u6237\u6536\u5230\u5230RICH PUSH CALLBACK: "
						+ bundle.getString(JPushInterface.EXTRA_EXTRA));
			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
					.getAction())) {
				intent.getBooleanExtra(
						JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			}
		} catch (Exception e) {
		}
	}
}
