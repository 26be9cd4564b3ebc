package com.obvania.stayintouch4;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class CheckWifi {

	final String TAG = "CheckWifi";

	private void Logd(String toLog) {
	}

	/**
	 * Returns true when Wi-Fi is already connected. Otherwise it asks WifiManager to reconnect and
	 * returns whether that request was accepted, not whether a connection was made. Builds
	 * reporting manufacturer "unknown", and devices without Wi-Fi, skip the request and return true.
	 */
	public boolean checkWifiSilent( ) {

		boolean res = true;

		ConnectivityManager connManager = (ConnectivityManager) StayInTouch.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean test = mWifi == null || mWifi.isConnected();

		if (!test) {
			Logd(String.format("Build.MANUFACTURER = %s", Build.MANUFACTURER));
			if (!Build.MANUFACTURER.equals("unknown")) {
				WifiManager wifiManager = (WifiManager) StayInTouch.getContext().getSystemService(Context.WIFI_SERVICE);
				res = wifiManager.reconnect();
			}
		}
		return res;
	}

	/**
	 * Like checkWifiSilent, but a false result also shows an alert.
	 */
	public boolean checkWiFi() {
		boolean res = true;
	
		boolean test = checkWifiSilent();

		if (!test) {
			ErrorAlertBox eab = new ErrorAlertBox();
			eab.alert("No Wifi available here", StayInTouch.context);
			res = false;
		}

		return res;
	}
}
