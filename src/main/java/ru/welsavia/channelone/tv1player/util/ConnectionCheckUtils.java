/*
 * Reports the device's network type as a lowercase label by asking the Android ConnectivityManager
 * about its mobile and Wi-Fi networks. A network counts when it is connected or still connecting.
 * A missing manager or a failed lookup gives "unknown".
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

public class ConnectionCheckUtils {

	/**
	 * toString returns the lowercase label rather than the constant name, and checkConnection
	 * hands that label to callers.
	 */
	public enum Connections {
		WIFI("wifi"),
		CELL("cell"),
		UNKNOWN("unknown");

		private final String name;

		Connections(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * check application's network connectivity
	 *
	 * @return value of app's connection wifi, cellular or unknown
	 */
	public static String checkConnection() {
		boolean wifiConnected = false, cellConnected = false;
		final ConnectivityManager manager = (ConnectivityManager) ValvoroSDK.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != manager) {
			try {
				final NetworkInfo cellInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				cellConnected = null != cellInfo && cellInfo.isConnectedOrConnecting();
				final NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				wifiConnected = null != wifiInfo && wifiInfo.isConnectedOrConnecting();
			} catch (Exception e) {
				Loggi.e("Check connection error: ", e);
			}
		}
		// Wi-Fi is tested first, so a device with both networks up reports "wifi". An exception
		// leaves both flags false, which falls through to "unknown".
		if (wifiConnected)
			return Connections.WIFI.toString();
		else if (cellConnected)
			return Connections.CELL.toString();
		return Connections.UNKNOWN.toString();
	}
}
