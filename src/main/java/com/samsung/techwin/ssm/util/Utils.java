package com.samsung.techwin.ssm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

	/** Parses a trimmed int, giving defaultValue for null or non-numeric text. */
	public static int parseInt(String string, int defaultValue) {
		try {
			return Integer.parseInt(string.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** Dotted IPv4 address of this device (Wi-Fi first, then any non-loopback interface), else "127.0.0.1". */
	public static String getLocalIp(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wm.getConnectionInfo().getIpAddress();
			if (ip != 0) {
				return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
			}
		} catch (Exception e) {
			// fall through to the interfaces
		}
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no interface
		}
		return "127.0.0.1";
	}

	/** Whether a Wi-Fi network is connected. */
	public static boolean isWiFi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}
}
