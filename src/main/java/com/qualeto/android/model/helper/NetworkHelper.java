/*
 * Each answer reads the system's active network at the moment of the call; nothing is cached.
 */
package com.qualeto.android.model.helper;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class NetworkHelper {
	private Application application;

	@Inject
	public NetworkHelper(Application application) {
		this.application = application;
	}

	public boolean isConnected() {
		NetworkInfo info = activeNetwork();
		// getActiveNetworkInfo returns null when there is no active network, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected() {
		NetworkInfo info = activeNetwork();
		// A connected mobile network returns false here; only Wi-Fi counts.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private NetworkInfo activeNetwork() {
		return ((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}
}
