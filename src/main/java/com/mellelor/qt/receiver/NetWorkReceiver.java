/*
 * Handles broadcasts by asking BaseActivity.isNetworkConnected whether a network is available, and
 * shows a long toast when it is not; the intent's action is never checked.
 */
package com.mellelor.qt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mellelor.qt.activity.BaseActivity;

public class NetWorkReceiver extends BroadcastReceiver{
	
	/**
	 * Holds only the result of the latest check and is overwritten on each broadcast.
	 */
	private boolean isNetWork;

	/**
	 * Shows the no-network warning when no network is connected.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		isNetWork = BaseActivity.isNetworkConnected(context);
		if (!isNetWork)
			Toast.makeText(context, "当前网络连接不可用,请切换到正常的网络后重新进入", Toast.LENGTH_LONG).show();
	}
}
