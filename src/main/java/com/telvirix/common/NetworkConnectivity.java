package com.telvirix.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.tga.VelvoBexApplication;

/**
 * Asks the platform whether a network connection is up, using the application's static context.
 */
public class NetworkConnectivity {

	/**
	 * True while the active network is connected or connecting.
	 */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) VelvoBexApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
