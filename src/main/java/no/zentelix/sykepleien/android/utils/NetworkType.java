package no.zentelix.sykepleien.android.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkType {
	WIFI,
	MOBILE,
	ETHERNET,
	UNKNOWN;

	/**
	 * The kind of the network; a null info, or a kind not listed, gives UNKNOWN.
	 */
	public static NetworkType getNetworkType(NetworkInfo info) {
		if (info == null) {
			return UNKNOWN;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return MOBILE;
			case ConnectivityManager.TYPE_ETHERNET:
				return ETHERNET;
			default:
				return UNKNOWN;
		}
	}
}
