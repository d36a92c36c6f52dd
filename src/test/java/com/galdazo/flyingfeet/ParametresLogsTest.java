/*
 * Opens the settings screen and the log screen from the launcher's menu after the initial sync and
 * checks what they show. The settings test reads the terminal and point-of-sale lists filled from
 * synced data, then types a login timeout and reads it back both through Params and as the
 * preference's summary. The log test writes an entry through FlyLogDAO before the log screen opens
 * and looks for it among the listed rows.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.model.FlyLogDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ParametresLogsTest extends ProvaBase {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsListTheSyncedTerminalsAndPointsOfSaleAndSaveWhatParamsReads() throws Exception {
		MainActivity main = arrencar(false);
		// Menu item 1 starts ParametresActivity; the started intent is taken from the shadow's
		// queue and the activity is built from it.
		shadowOf(main).clickMenuItem(1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ParametresActivity parametres = Robolectric.buildActivity(ParametresActivity.class, intent).setup().get();

		ListPreference terminal1 = (ListPreference) parametres.findPreference("pref_aplicacio_id_terminal1");
		// The values are the terminal ids and the summary is the name of the terminal chosen in
		// ProvaBase (id 1).
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(terminal1.getEntryValues()));
		assertEquals("TPV Sala", terminal1.getSummary());
		ListPreference puntVenda = (ListPreference) parametres.findPreference("pref_aplicacio_id_puntvenda");
		assertEquals(Arrays.asList("Restaurant", "Terrassa", "-"), Arrays.asList(puntVenda.getEntries()));

		((EditTextPreference) parametres.findPreference("pref_timeout_login")).setText("30");
		assertEquals(Integer.valueOf(30), Params.getInstance().getTimeoutLogin());
		assertEquals("30", parametres.findPreference("pref_timeout_login").getSummary());
	}

	@Test
	public void logsListTheStoredEntries() throws Exception {
		MainActivity main = arrencar(false);
		// Written before the screen opens, so the list it loads on setup already holds the entry.
		new FlyLogDAO().log("PROVA!", "missatge de prova");
		shadowOf(main).clickMenuItem(2);
		FlyLogsActivity logs = Robolectric.buildActivity(FlyLogsActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();

		ListView llista = (ListView) logs.findViewById(R.id.despeses_lvDespeses);
		boolean trobat = false;
		// Every row is scanned, since entries of earlier runs can sit anywhere in the list; the
		// match is on the tag view's text.
		for (int i = 0; i < llista.getAdapter().getCount(); i++) {
			TextView tag = (TextView) llista.getAdapter().getView(i, null, llista).findViewById(R.id.flylog_item_tvTag);
			trobat |= "PROVA!".equals(tag.getText().toString());
		}
		assertTrue(trobat);
	}
}
