/*
 * Starts a download through DownloadDataTask, but only when the device reports an active,
 * connected network; otherwise get does nothing.
 */
package com.dalvevan.stromtanken.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Synchro {

	public static final String STATION = "http://www.station-feed.example/app/station.php?version=1.3";
	public static final String PARTNER = "http://www.station-feed.example/app/partner.php?version=1.3";

	private static Synchro sInstance = null;
	private Context mContext;

	private Synchro(Context context) {
		mContext = context;
	}

	/**
	 * Creates the shared instance on first use; the context from that first call is kept and later
	 * ones are ignored.
	 */
	public static Synchro instance(Context context) {
		if(sInstance == null) {
			sInstance = new Synchro(context);
		}
		return sInstance;
	}

	/**
	 * No active network, reported as null, counts as not connected.
	 */
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null && ni.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public void get(String url, Activity activity) {
		if(isConnected()) {
			(new DownloadDataTask(activity)).execute(url);		
		}
	}
}
