/*
 * Returns the Wi-Fi MAC address as lowercase hex bytes joined by colons. It reads the wlan0
 * interface first and falls back to WifiManager's connection info, or returns an empty string when
 * neither gives an address.
 */
package com.valdarix.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

public class MacAddress {

	/**
	 * 获取wifi的Mac地址，取不到返回""
	 */
	public static String getMac(Context ctx) {
		String mac = null;
		try {
			NetworkInterface nif = NetworkInterface.getByName("wlan0");
			byte[] addr = nif == null ? null : nif.getHardwareAddress();
			if (addr != null && addr.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (byte b : addr) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Masking keeps the value in 0 to 255, so byte -1 prints as ff and not as a
					// negative number.
					sb.append(String.format("%02x", b & 0xff));
				}
				mac = sb.toString();
			}
		} catch (Exception e) {
		}
		// The fallback runs only when wlan0 gave no address or threw.
		if (mac == null) {
			try {
				WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo();
				mac = info == null ? null : info.getMacAddress();
			} catch (Exception e) {
			}
		}
		return mac == null ? "" : mac;
	}
}
