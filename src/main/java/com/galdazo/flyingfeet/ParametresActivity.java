/*
 * Settings screen built from the preferences XML. Each stored value is shown as its preference's
 * summary, and the terminal and point-of-sale choices are filled from the database. onCreate
 * refreshes the summary of every stored key, then loads TerminalDAO and PuntVendaDAO rows into the
 * three ListPreference choice arrays. While the screen is in the foreground, a shared-preference
 * listener refreshes the summary of each key that changes. Pressing Back clears the last
 * full-update time in Params and restarts the application when the tablet id is nonzero.
 */
package com.galdazo.flyingfeet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.PuntVenda;
import com.galdazo.flyingfeet.model.PuntVendaDAO;
import com.galdazo.flyingfeet.model.Terminal;
import com.galdazo.flyingfeet.model.TerminalDAO;

import java.util.List;
import java.util.Map;

public class ParametresActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private CharSequence[] entriesPVE;
	private CharSequence[] entriesTer1;
	private CharSequence[] entriesTer2;
	private CharSequence[] entryValuesPVE;
	private CharSequence[] entryValuesTer1;
	private CharSequence[] entryValuesTer2;
	
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   
		addPreferencesFromResource(R.xml.preferences);
		
		setTitle(R.string.par_metros);
		
		// Emplenem els valors guardats als camps de la pantalla
		Map<String, ?> preferences = getPreferenceScreen().getSharedPreferences().getAll();		
		// Only keys already present in storage get a summary here; preferences that were never
		// saved keep whatever summary they start with.
		for (String key : preferences.keySet()) {
			updateSummary(key);
		}
		
		// Recuperem la llista de terminals
		List<Terminal> terminals = new TerminalDAO().list();
		// Terminal 1 gets exactly one entry per terminal. Terminal 2 gets one extra slot for a "-"
		// choice with an empty value, so with 3 terminals entriesTer2 has 4 slots and index 3
		// holds "-".
		entriesTer1 = new String[terminals.size()];
		entryValuesTer1 = new String[terminals.size()];
        entriesTer2 = new String[terminals.size() + 1];
		entryValuesTer2 = new String[terminals.size() + 1];
		int n = 0;
		for (Terminal terminal : terminals){
	        entriesTer1[n] = terminal.getNom();
	        entryValuesTer1[n] = terminal.getId().toString();
	        entriesTer2[n] = terminal.getNom();
	        entryValuesTer2[n] = terminal.getId().toString();
	        n++;
		}
        // After the loop n equals terminals.size(), so these lines fill the reserved last slot.
        entriesTer2[n] = "-";
        entryValuesTer2[n] = "";
		
		// Associem la llista de terminals als camps corresponents
		ListPreference lpTer1 = (ListPreference)findPreference("pref_aplicacio_id_terminal1");
		lpTer1.setEntries(entriesTer1);
		lpTer1.setEntryValues(entryValuesTer1);

		ListPreference lpTer2 = (ListPreference)findPreference("pref_aplicacio_id_terminal2");
		lpTer2.setEntries(entriesTer2);
        lpTer2.setEntryValues(entryValuesTer2);
        
        // Recuperem la llista de punts de venda
		List<PuntVenda> puntsVenda = new PuntVendaDAO().list();
		// Same scheme as terminal 2, but here the "-" choice stores "0", which updateSummary shows
		// as "-".
		entriesPVE = new String[puntsVenda.size() + 1];
		entryValuesPVE = new String[puntsVenda.size() + 1];
		n = 0;
		for (PuntVenda puntVenda : puntsVenda){
	        entriesPVE[n] = puntVenda.getNom();
	        entryValuesPVE[n] = puntVenda.getId().toString();
	        n++;
		}
		entriesPVE[n] = "-";
		entryValuesPVE[n] = "0";

		ListPreference lpPVE = (ListPreference)findPreference("pref_aplicacio_id_puntvenda");
		lpPVE.setEntries(entriesPVE);
		lpPVE.setEntryValues(entryValuesPVE);
	}

   @Override protected void onResume() {
      super.onResume();
      // The listener is registered in onResume and removed in onPause, so summaries refresh on
      // change only while this screen is in the foreground.
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   }

   @SuppressWarnings("deprecation")
	@Override protected void onPause() {
      super.onPause();
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
   }

   @Override public void onBackPressed() {
	   // Runs on every Back press, whether or not anything was changed; a tablet id of 0 skips the
	   // restart.
	   Params.getInstance().setUltimaActualitzacioTotal(null);
	   if (Params.getInstance().getIdTablet() != 0) {
		   Utils.resetApplication(getBaseContext());
	   }
	   super.onBackPressed();
	}

   @SuppressWarnings("deprecation")
	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      updateSummary(key);
   }

   @SuppressWarnings("deprecation")
	private void updateSummary(String key) {
      Preference pref = findPreference(key);
       
      if (pref instanceof ListPreference) {
    	  ListPreference listPref = (ListPreference)pref;
    	  
    	  // Terminal values are parsed as integers. The "" stored by terminal 2's "-" choice makes
    	  // Integer.valueOf throw, so the catch shows "-". The same happens for an unset value,
    	  // where getValue returns null; an id with no matching terminal also shows "-".
    	  if (listPref.getKey().equals("pref_aplicacio_id_terminal1") || listPref.getKey().equals("pref_aplicacio_id_terminal2")){
    		  try{
    			  Terminal terminal = new TerminalDAO().find(Integer.valueOf(listPref.getValue().toString()));
	    		  if (terminal != null){
	    			  pref.setSummary(terminal.getNom());
	    		  }else{
	    			  pref.setSummary("-");
	    		  }
    		  }catch(Exception ex){
    			  pref.setSummary("-");
    		  }
    	  } else if (listPref.getKey().equals("pref_aplicacio_id_puntvenda")){
    		  try{
    			  String idPV = listPref.getValue().toString();
    			  // For point-of-sale ids, "0" shows "-", while an unknown id or any exception
    			  // leaves an empty summary.
    			  if (idPV.equals("0")){
    				  pref.setSummary("-");
    			  }else{
	    			  PuntVenda puntVenda = new PuntVendaDAO().find(Integer.valueOf(idPV));
	    			  if (puntVenda != null){
	    				  pref.setSummary(puntVenda.getNom());
	    			  }else{
	    				  pref.setSummary("");
	    			  }
    			  }
    		  }catch(Exception ex){
    			  pref.setSummary("");
    		  }
    	  }
      }
      
      // Text preferences show their current text. Preferences of other types, and keys with no
      // Preference on this screen, are left unchanged.
      if (pref instanceof EditTextPreference) {
          EditTextPreference editTextPreference = (EditTextPreference)pref;
          pref.setSummary(editTextPreference.getText());
       }
   }
}
