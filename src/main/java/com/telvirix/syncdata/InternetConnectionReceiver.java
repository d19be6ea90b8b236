/*
 * Reacts to connectivity-change broadcasts. When the intent does not report a loss of
 * connectivity, it starts the shared sync run; otherwise it logs the current and other network
 * info.
 */
package com.telvirix.syncdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvirix.common.Utils;

public class InternetConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra defaults to false, so a broadcast that lacks it counts as connected and starts
		// a sync.
		boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
		String reason = intent.getStringExtra("reason");
		boolean isFailover = intent.getBooleanExtra("isFailover", false);
		NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO); // CURRENT DATA CONNECTION.
		NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
		
		Utils.LogInfo("CONNECTIVITY CHANGED - " + String.valueOf(noConnectivity)); 
		if (!noConnectivity) {
			
			SyncProcess.Instance().startSyncProcess();
			
		}
		else{	
			
			Utils.LogInfo("InternetConnectionReceiver : onReceive() -->: mNetworkInfo=" + currentNetworkInfo + " mOtherNetworkInfo = " + ((otherNetworkInfo == null) ? "[none]" :  otherNetworkInfo + " noConn=" + noConnectivity));
		}
	}		

}
