package com.mellelor.qt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetWorkReceiver extends BroadcastReceiver{
	
	private boolean isNetWork;

	/**
	 * Shows the no-network warning when no network is connected.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		isNetWork = info != null && info.isConnected();
		if (!isNetWork)
			Toast.makeText(context, "当前网络连接不可用,请切换到正常的网络后重新进入", Toast.LENGTH_LONG).show();
	}
}
