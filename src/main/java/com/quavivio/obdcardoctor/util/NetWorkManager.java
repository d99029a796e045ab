/*
 * Tells whether the device has an active network that is connected, using the context given at
 * construction; having no active network counts as not connected.
 */
package com.quavivio.obdcardoctor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkManager {
	private Context context;

	public NetWorkManager(Context context) {
		this.context = context;
	}

	public boolean isNetWorkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
