package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.galdazo.flyingfeet.model.OperariDAO;

import org.junit.Test;

/**
 * Sync.autoConfig against the till's stand-in, stubs/autoconfig/start.sh (run by .ci/run as root): it answers
 * from 10.77.0.2 in a network namespace joined to this machine only by a veth pair on 10.77.0.0/24.
 */
public class AutoConfigTest extends ProvaBase {

	@Test
	public void initialSyncWithNoServerHostTakesTheSettingsOfTheTillsAnswer() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty host makes start-up search for the till. The port and user set here are wrong
		// on purpose, so the assertions show they were replaced.
		prefs.edit().putString("pref_servidor_host", "").putString("pref_db_port", "1")
				.putString("pref_db_user", "ningu").commit();
		// The Wi-Fi is the private test subnet: 10.77.0.1/24, so the broadcast goes to 10.77.0.255 only.
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the first octet in the low byte: 10, 77, 0 and 1 from low to high give
		// 10.77.0.1.
		dhcp.ipAddress = 10 | 77 << 8 | 1 << 24;
		// In the same byte order, 0x00FFFFFF is 255.255.255.0.
		dhcp.netmask = 0x00FFFFFF;
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

		arrencar(false);

		assertEquals("10.77.0.2", prefs.getString("pref_servidor_host", null));
		assertEquals("4407", prefs.getString("pref_servidor_port", null));
		assertEquals("127.0.0.1", prefs.getString("pref_db_host", null));
		assertEquals("7707", prefs.getString("pref_db_port", null));
		assertEquals("PRIGEST", prefs.getString("pref_db", null));
		assertEquals("root", prefs.getString("pref_db_user", null));
		assertEquals("", prefs.getString("pref_db_password", null));
		// Operators loaded show the sync then used the settings it received.
		assertFalse(new OperariDAO().list().isEmpty());
	}
}
