/*
 * Listens for connectivity broadcasts and shows a short toast, from a string resource, only when a
 * broadcast says no network is left.
 */
package com.qualeto.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.qualeto.android.commons.R;
import com.qualeto.android.util.ToastUtil;

/**
 * Tells the reader when the connection drops.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra is absent, and so read as false, when some network remains, as in a switch
		// between networks or a reconnect, so those broadcasts show nothing.
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			ToastUtil.show(context, R.string.network_unavailable, Toast.LENGTH_SHORT);
		}
	}
}
