/*
 * Robolectric tests for DeviceInfo that drive its answers through shadowed TelephonyManager and
 * WifiManager services. The device-ID test starts with every source present and removes them one
 * at a time. This walks the fallback chain down to a generated ID kept in shared preferences. The
 * other tests compare plain facts with Build, and read MAC, BSSID and screen size from the
 * shadowed connection and the display qualifiers.
 */
package com.lorvilix.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/**
	 * Each call replaces the reported connection, so it overrides any earlier MAC and BSSID; null
	 * values simulate an absent address.
	 */
	private void connectWifi(String mac, String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf(info).setBSSID(bssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void deviceIdFallsBackFromTelephonyToMacToStoredUdid() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		connectWifi("aa:bb:cc:dd:ee:ff", null);
		assertEquals("356938035643809", DeviceInfo.getDeviceId2(app));

		shadowOf(tm).setDeviceId(null);
		assertEquals("aa:bb:cc:dd:ee:ff", DeviceInfo.getDeviceId2(app));

		connectWifi(null, null);
		String udid = DeviceInfo.getDeviceId2(app);
		// Expects 13 digits followed by three lowercase letters or digits; the value is passed as
		// the message so a failure shows it.
		assertTrue(udid, udid.matches("\\d{13}[a-z0-9]{3}"));
		assertEquals(udid, app.getSharedPreferences("SAVE_IMEI", 0).getString("UDID", null));
		// A later call with no other source must return the persisted value, not generate a new
		// one.
		assertEquals(udid, DeviceInfo.getDeviceId2(app));
	}

	@Test
	public void deviceFactsComeFromTheDevice() {
		assertEquals(Build.MANUFACTURER, DeviceInfo.getManufacturer());
		assertEquals(Build.MODEL, DeviceInfo.getModel());
		// Expects the SDK level this test runs at, returned as a string.
		assertEquals("35", DeviceInfo.getSdkVersion());
		assertEquals(Build.VERSION.RELEASE, DeviceInfo.getReleaseVersion());
	}

	@Test
	public void wifiIdentityComesFromTheConnection() {
		connectWifi("12:34:56:78:9a:bc", "00:11:22:33:44:55");
		assertEquals("12:34:56:78:9a:bc", DeviceInfo.getMacAddress2(app));
		assertEquals("00:11:22:33:44:55", DeviceInfo.getBssid(app));

		connectWifi(null, null);
		assertNull(DeviceInfo.getMacAddress2(app));
		assertNull(DeviceInfo.getBssid(app));
	}

	@Test
	@Config(qualifiers = "w400dp-h600dp-xhdpi")
	public void screenSizeIsTheDisplaysPixels() {
		ScreenSize size = DeviceInfo.getScreenSize(app);
		// 400 dp by 600 dp at xhdpi (density 2) gives 800 by 1200 pixels.
		assertEquals(800, size.width);
		assertEquals(1200, size.height);
	}
}
