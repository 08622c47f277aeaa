package com.mellelor.qt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NetWorkReceiver extends BroadcastReceiver{
	
	private boolean isNetWork;

	/**
	 * Shows the no-network warning on every broadcast received; the intent is never inspected.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "当前网络连接不可用,请切换到正常的网络后重新进入", Toast.LENGTH_LONG).show();
	}
}
