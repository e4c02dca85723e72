/*
 * Reads device identifiers, build properties and screen size. Most getters turn failures into null
 * or an empty string instead of an exception; getScreenSize is the exception and lets errors
 * propagate. getDeviceId2 falls back in order: the telephony id, then the Wi-Fi MAC address, then
 * a value kept in private preferences. If all are empty it creates and stores a new id, so later
 * calls return the same value. ImageLoader uses getScreenSize to pick a sample size when decoding.
 */
package com.lorvilix.appwall;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DeviceInfo {
	public static String getDeviceId2(Context context) {
		String s = null;

		// Any failure, such as a missing permission or no telephony service, leaves s null so the
		// fallbacks below run.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			s = telephonyManager.getDeviceId();
		} catch (Exception e) {
		}

		// The MAC address is tried only when the telephony id is null or empty.
		if (StringUtil.isEmpty(s)) {
			s = getMacAddress2(context);
		}
		if (StringUtil.isEmpty(s)) {
			s = context.getSharedPreferences("SAVE_IMEI", Context.MODE_PRIVATE).getString("UDID",
					null);
			if (StringUtil.isEmpty(s)) {
				// The generated id is the current time in milliseconds followed by three random
				// characters; commit() writes it synchronously so the next call finds it under
				// UDID.
				s = System.currentTimeMillis() + StringUtil.randomString(3);

				context.getSharedPreferences("SAVE_IMEI", Context.MODE_PRIVATE).edit()
						.putString("UDID", s).commit();
			}
		}
		return s;
	}

	public static String getManufacturer() {
		try {
			return Build.MANUFACTURER;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getModel() {
		try {
			return Build.MODEL;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns null when the Wi-Fi service or its connection info cannot be read.
	 */
	public static String getMacAddress2(Context context) {
		String s = null;

		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			s = wifiInfo.getMacAddress();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Like getMacAddress2, yields null on any failure rather than throwing.
	 */
	public static String getBssid(Context context) {
		String s = null;
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			s = wifiInfo.getBSSID();
		} catch (Exception e) {
		}
		return s;
	}

	public static String getSdkVersion() {
		try {
			return Build.VERSION.SDK;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getReleaseVersion() {
		try {
			return Build.VERSION.RELEASE;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Unlike the other getters this has no try block, so a failing service lookup throws to the
	 * caller.
	 */
	public static ScreenSize getScreenSize(Context context) {
		ScreenSize ss = new ScreenSize();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		ss.width = dm.widthPixels;
		ss.height = dm.heightPixels;
		return ss;
	}
}
