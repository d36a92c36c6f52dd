/*
 * Keeps the app's settings and session state behind one lazily created singleton. Device settings
 * such as timeouts, tablet id, and server and database connection values are read from and written
 * to the Android default SharedPreferences. Session values such as current operator, ticket,
 * screen and sync timestamps go through KV keys instead. getInstance must run before any instance
 * method, because it is what assigns the static preferences field; the static reset() touches only
 * KV keys. Numbers are stored as strings and parsed with a fallback default, and the ticket,
 * operator and ParamsPrigest objects are cached in fields after their first DAO lookup.
 */
package com.galdazo.flyingfeet.etc;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdazo.flyingfeet.MyApplication;
import com.galdazo.flyingfeet.model.Operari;
import com.galdazo.flyingfeet.model.OperariDAO;
import com.galdazo.flyingfeet.model.ParamsPrigest;
import com.galdazo.flyingfeet.model.ParamsPrigestDAO;
import com.galdazo.flyingfeet.model.Terminal;
import com.galdazo.flyingfeet.model.TerminalDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class Params {
	// Variables globals
	public final static boolean DEMO	= false ;
	public final static int REVISIO	= 0;
	
	/**
	 * The single shared instance, created on the first getInstance call and never replaced.
	 */
	private static Params parametres = null;
	/**
	 * Static and assigned only inside getInstance, so every instance method that reads preferences
	 * depends on getInstance having run first.
	 */
	private static SharedPreferences preferences = null;

	// Variables carregades de la DB
	private ParamsPrigest paramsPrigest = null;
	
	// Variables per persistir (KV)
	private Tiquet tiquetActual ;
	private Operari operariActual;

	
	/**
	 * Synchronized so that two threads calling it for the first time still create a single
	 * instance; it uses the application context, not an activity, to open the preferences.
	 */
	public synchronized static Params getInstance(){
		if (parametres == null) {
			parametres = new Params();
			preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
		}
		return parametres;
	}
	
	/**
	 * Writes default values to the session keys only; the cached tiquetActual and operariActual
	 * fields of an existing instance are not cleared, so their getters keep returning the old
	 * objects until set again.
	 */
	public static void reset(){
		KV.putInt("p_idOperari", 0);
		KV.putBoolean("p_operariCanviat", false);
		KV.putInt("p_tiquetActual", 0);
		KV.putInt("p_pantallaActual", 0);
		KV.putBoolean("p_llicencia", false);
		KV.putInt("p_idBotoneraActual", 0);
		KV.putString("p_mySQLUltimError", "");
			
	}


	/**
	 * The value is kept as text, so it is parsed here; a missing or non-numeric value leaves the
	 * default 120.
	 */
	public Integer getTimeoutAutoLogin(){
		int t = 120;
		try {
			t = Integer.valueOf(preferences.getString("pref_timeout_autologin", "120"));
		} catch (Exception e) { }
		return t;
	}
	
	public Integer getTimeoutLogin(){
		int t = 240;
		try {
			t = Integer.valueOf(preferences.getString("pref_timeout_login", "240"));
		} catch (Exception e) { }
		return t;
	}
	
	public Boolean getImpressioCuinaAuto(){
		return preferences.getBoolean("pref_aplicacio_impressio_cuina_auto", true);
	}
	
	public Boolean getAvisosTablet(){
		return preferences.getBoolean("pref_aplicacio_avisos_tablets", false);
	}
	
	/**
	 * Read by Scaler as a factor on every scaled size; for example "1.5" makes a 20 px text 30 px,
	 * and an unparseable value falls back to 1.
	 */
	public double getMultiplicadorMidaText(){
		double t = 1;
		try {
			t = Double.valueOf(preferences.getString("pref_multiplicador_mida_font", "1.0"));
		} catch (Exception e) { }
		return t;
	}
	
	public Integer getMidaFontBotonera(){
		int t = 12;
		try {
			t = Integer.valueOf(preferences.getString("pref_font_botonera", "12"));
		} catch (Exception e) { }
		return t;
	}
	
	public Integer getHoresMaximIntercanvi(){
		int t = 4;
		try {
			t = Integer.valueOf(preferences.getString("pref_hores_max_intercanvi", "4"));
		} catch (Exception e) { }
		return t;
	}

	/**
	 * 9999 marks "not yet assigned": on the first call, or when the stored text is unparseable, a
	 * random id is drawn and saved with commit(), so later calls return the same value.
	 */
	public Integer getIdTablet(){
		Integer id = 9999;
		
		try {
			id = Integer.valueOf(preferences.getString("pref_aplicacio_id_tablet", "9999"));
		} catch (Exception e) { }
		
		if (id.equals(9999)){
			// Creem un nou codi, ja que es el primer cop que es llença.
			id = (new Random().nextInt(998)) + 1;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pref_aplicacio_id_tablet", id.toString());
			editor.commit();
		}

		return id;
	}
	
	/**
	 * Returns -1 both when no terminal is stored and when the stored text is not a number.
	 */
	public Integer getIdTerminalActual(){
		Integer integer = -1;
		try {
			integer = Integer.valueOf(preferences.getString("pref_codi_terminal_actual", "-1"));
		} catch (Exception e) {}
		return integer;
	}

	public void setIdTerminalActual(Integer idTerminal){
		try {
			SharedPreferences.Editor editor = preferences.edit();
			// A null terminal is saved as "-1", the same value getIdTerminalActual returns when
			// the key is unset.
			if (idTerminal == null)	editor.putString("pref_codi_terminal_actual", "-1");
			else					editor.putString("pref_codi_terminal_actual", idTerminal.toString());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Terminal getTerminalActual(){
		// Not cached: every call performs a new lookup with the current stored id.
		return (new TerminalDAO().find(getIdTerminalActual()));
	}
	
	
	/**
	 * The empty default makes Integer.valueOf throw, so an unset key yields null rather than a
	 * number.
	 */
	public Integer getIdTerminal1(){
		Integer integer = null;
		try {
			integer = Integer.valueOf(preferences.getString("pref_aplicacio_id_terminal1", ""));
		} catch (Exception e) {}
		return integer;
	}

	public Integer getIdTerminal2(){
		Integer integer = null;
		try {
			integer = Integer.valueOf(preferences.getString("pref_aplicacio_id_terminal2", ""));
		} catch (Exception e) {}
		return integer;
	}
	
	/**
	 * Three outcomes: a blank or empty value gives null, a non-numeric value gives 0, and anything
	 * else gives the parsed number; for example "abc" gives 0.
	 */
	public Integer getIdPuntVenda(){
		Integer integer;
		String val = preferences.getString("pref_aplicacio_id_puntvenda", "");
		if (val.trim().length() == 0)	integer = null;
		else{
			try{
				integer = Integer.valueOf(val);
			} catch (Exception e) {
				integer = 0;
			}
		}
		
		return integer;
	}
	
	public Boolean getUtilitzarMyBridge(){
		return preferences.getBoolean("pref_db_mybridge", false);
	}

	// Configuració de SharedPreferences, segons el MySQL o el MyBridge
	public String getServidorHost(){
		return preferences.getString("pref_servidor_host", "");
	}
	
	public void setServidorHost(String servidorHost){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_servidor_host", servidorHost);
		editor.commit();
	}

	/**
	 * Falls back to 4407 both when the key is absent and when the stored text is not a number.
	 */
	public Integer getServidorPort(){
		Integer integer; 
		try{
			integer = Integer.valueOf(preferences.getString("pref_servidor_port", "4407"));
		} catch (Exception e) {
			integer = 4407;
		}
		return integer;
	}
	
	/**
	 * Saved exactly as given; a non-numeric text only shows up later, when getServidorPort returns
	 * 4407.
	 */
	public void setServidorPort(String servidorPort){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_servidor_port", servidorPort);
		editor.commit();
	}

	public String getDb(){
		return preferences.getString("pref_db", "PRIGEST");
	}
	
	public void setDb(String db){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_db", db);
		editor.commit();
	}
	
	public String getDbHost(){
		return preferences.getString("pref_db_host", "localhost");
	}
	
	public void setDbHost(String dbHost){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_db_host", dbHost);
		editor.commit();
	}
	
	/**
	 * Same pattern as the server port, with 7707 as the fallback.
	 */
	public Integer getDbPort(){
		Integer integer;
		try{
			integer = Integer.valueOf(preferences.getString("pref_db_port", "7707"));
		} catch (Exception e) {
			integer = 7707;
		}
		return integer;
	}
	
	public void setDbPort(String dbPort){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_db_port", dbPort);
		editor.commit();
	}
	
	public String getDbUser(){
		return preferences.getString("pref_db_user", "root");
	}
	
	public void setDbUser(String dbUser){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_db_user", dbUser);
		editor.commit();
	}
	
	public String getDbPassword(){
		return preferences.getString("pref_db_password", "");
	}
	
	public void setDbPassword(String dbPassword){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_db_password", dbPassword);
		editor.commit();
	}

	
	// Recuperar i gestionar els camps de les estrucutres
	public ParamsPrigest getParamsPrigest() {
		// Loaded once and then kept for the life of the singleton; later database changes are not
		// seen through this getter.
		if (paramsPrigest == null)	paramsPrigest = (new ParamsPrigestDAO()).find();
		return paramsPrigest;
	}
	
	/**
	 * The ticket is loaded from the id stored under p_tiquetActual only on the first call; after
	 * that the cached object is returned even if the key changes.
	 */
	public Tiquet getTiquetActual(){
		if (tiquetActual == null){
			int id = KV.getInt("p_tiquetActual", 0);
			tiquetActual = (new TiquetDAO()).find(id);
		}
		
		return tiquetActual;
	}
	
	/**
	 * Stores the ticket id, or 0 when the ticket or its id is null; passing null also clears the
	 * cache, so the next get reloads using id 0.
	 */
	public void setTiquetActual(Tiquet tiquetActual){
		if (tiquetActual != null && tiquetActual.getId() != null)
			KV.putInt("p_tiquetActual", tiquetActual.getId());
		else
			KV.putInt("p_tiquetActual", 0);
		this.tiquetActual = tiquetActual;
	}
	
	/**
	 * Same lazy pattern as getTiquetActual, keyed by p_idOperari; it is not the key used by
	 * getIdOperariActual.
	 */
	public Operari getOperariActual(){
		if (operariActual == null){
			int idOperari = KV.getInt("p_idOperari", 0);
			operariActual = (new OperariDAO()).find(idOperari);
		}
		return operariActual;
	}
	
	/**
	 * Writes 0 when the operator or its id is null, then replaces the cached object with the
	 * argument.
	 */
	public void setOperariActual(Operari operariActual){
		if (operariActual != null 
				&& operariActual.getIdOperari() != null)
			KV.putInt("p_idOperari", operariActual.getIdOperari());
		else
			KV.putInt("p_idOperari", 0);
		this.operariActual = operariActual;
	}
	
	public boolean isOperariCanviat() {
		return KV.getBoolean("p_operariCanviat", false);
	}

	public void setOperariCanviat(boolean operariCanviat) {
		KV.putBoolean("p_operariCanviat", operariCanviat);
	}
	
	
	/**
	 * Returns the stored last-update timestamp, but never earlier than 24 hours before
	 * timestampActual. An empty stored value is also replaced by that bound. With a null
	 * timestampActual, or a parse failure, the stored value is returned unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getUltimaActualitzacio(String timestampActual){
		String ultima = KV.getString("pref_ultima_actualitzacio", "");
		
		// Comprovem si la diferencia és inferior a 24h
		if (timestampActual != null)
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				cal.setTime(sdf.parse(timestampActual));
				cal.add(Calendar.HOUR, -24);
				String ultimes24 = sdf.format(cal.getTime());
				
				// Plain string comparison works here because the yyyy-MM-dd HH:mm:ss format sorts
				// in the same order as time.
				if ((ultima.length() == 0) || (ultima.compareTo(ultimes24) < 0 )) {
					// L'última actualització és més antiga que 24h
					ultima = ultimes24;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return ultima;
	}

	public void setUltimaActualitzacio(String timestamp){
		KV.putString("pref_ultima_actualitzacio", timestamp);
	}

	
	public String getUltimaActualitzacioTotal(){
		return KV.getString("pref_ultima_act_total", "");
	}

	public void setUltimaActualitzacioTotal(String timestamp){
		KV.putString("pref_ultima_act_total", timestamp);
	}
	
	public String getForcarReinici(){
		return KV.getString("pref_forcar_reinici", "");
	}

	public void setForcarReinici(String estat){
		KV.putString("pref_forcar_reinici", estat);
	}

	public String getUltimCanviPerFlyingFeet(){
		return KV.getString("pref_ultim_canvi_flyingfeet", "");
	}

	public void setUltimCanviPerFlyingFeet(String timestamp){
		KV.putString("pref_ultim_canvi_flyingfeet", timestamp);
	}
	
	/**
	 * Returns -1 when nothing is stored or the stored text is not a number.
	 */
	public Integer getUltimIntercanvi(){
		String pUltim = KV.getString("pref_ultim_intercanvi", "");
		Integer ultim;
		try {
			ultim = Integer.valueOf(pUltim);
		} catch (Exception e) {
			ultim = new Integer(-1);
		}
		
		return ultim;
	}

	public void setUltimIntercanvi(Integer ultim){
		KV.putString("pref_ultim_intercanvi", ultim.toString());
	}

	public Integer getUltimIntercanviInicial(){
		String pUltim = KV.getString("pref_ultim_intercanvi_inicial", "");
		Integer ultim;
		try {
			ultim = Integer.valueOf(pUltim);
		} catch (Exception e) {
			ultim = new Integer(-1);
		}
		
		return ultim;
	}

	public void setUltimIntercanviInicial(Integer ultim){
		KV.putString("pref_ultim_intercanvi_inicial", ultim.toString());
	}

	
	
	/**
	 * Draws a new id in 1..99998 on every call and overwrites the stored one, so a later getIdSync
	 * returns this value.
	 */
	public Integer getNewIdSync(){
		Integer id = new Random().nextInt(99998) + 1;
		KV.putString("pref_aplicacio_id_sync", id.toString());
		return id;
	}
	
	/**
	 * Returns 0 if no id was ever generated, because of the "0" default.
	 */
	public Integer getIdSync(){
		Integer integer = null;
		try {
			integer = Integer.valueOf(KV.getString("pref_aplicacio_id_sync", "0"));
		} catch (Exception e) { }
		return integer;
	}

	public String getAutologin(){
		return KV.getString("pref_autologin", "N");
	}
	
	public void setAutologin(String autoLogin){
		KV.putString("pref_autologin", autoLogin);
	}

	/**
	 * Reads pref_codi_usuari_actual, which is a separate key from p_idOperari used by
	 * getOperariActual.
	 */
	public Integer getIdOperariActual(){
		return Integer.valueOf(KV.getString("pref_codi_usuari_actual", "-1"));
	}

	/**
	 * The changed flag is set only when the code differs from the stored one. Example: stored -1
	 * and call with 5 stores "5" and sets the flag true; calling again with 5 sets it false.
	 */
	public void setCodiOperariActual(Integer codiOperari){
		if (!getIdOperariActual().equals(codiOperari)){
			KV.putString("pref_codi_usuari_actual", codiOperari.toString());
			setOperariCanviat(true);
		} else {
			setOperariCanviat(false);
		}
	}
	
	public boolean getEstatPanellInfo(){
		return KV.getBoolean("pref_estat_panell_info", false);
	}

	/**
	 * Only writes when the value actually changes.
	 */
	public void setEstatPanellInfo(boolean estat){
		if (getEstatPanellInfo() != estat)
			KV.putBoolean("pref_estat_panell_info", estat);
	}
	

	public int getPantallaActual() {
		return KV.getInt("p_pantallaActual", 0);
	}

	public void setPantallaActual(int pantallaActual) {
		KV.putInt("p_pantallaActual", pantallaActual);
	}

	
	public boolean isLlicencia() {
		return KV.getBoolean("p_llicencia", false);
	}

	public void setLlicencia(boolean llicencia) {
		KV.putBoolean("p_llicencia", llicencia);
	}

	public Integer getIdBotoneraActual() {
		return KV.getInt("p_idBotoneraActual", 0);
	}

	public void setIdBotoneraActual(int idBotoneraActual) {
		KV.putInt("p_idBotoneraActual", idBotoneraActual);
	}
	
	public String getMySQLUltimError(){
		return KV.getString("p_mySQLUltimError", "");
	}

	/**
	 * A null message is stored as an empty string, the same value the getter returns when unset.
	 */
	public void setMySQLUltimError(String mySQLUltimError){
		KV.putString("p_mySQLUltimError", mySQLUltimError == null ? "" : mySQLUltimError);
	}	
}
