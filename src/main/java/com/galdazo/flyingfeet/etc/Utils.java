package com.galdazo.flyingfeet.etc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.galdazo.flyingfeet.MainActivity;
import com.galdazo.flyingfeet.MyApplication;
import com.galdazo.flyingfeet.model.HorariBotonera;
import com.galdazo.flyingfeet.model.HorariBotoneraDAO;
import com.galdazo.flyingfeet.model.Menjador;
import com.galdazo.flyingfeet.model.Terminal;
import com.galdazo.flyingfeet.model.Tiquet;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Utilitats comunes: missatges entre fils, avisos, dates, colors de PRIGEST, SQL i connexió.
 */
public class Utils {

	/**
	 * The instance exists only so callers can write new FnSQL(...) and call isOnline().
	 */
	private static Utils instancia = null;

	private static final BigDecimal CENT = new BigDecimal(100);

	private Utils() {
	}

	public static synchronized Utils getInstance() {
		if (instancia == null)
			instancia = new Utils();
		return instancia;
	}

	/**
	 * Funció SQL (per exemple NOW()) que buildSqlSimpleInsert escriu tal qual, sense cometes.
	 * És una classe interna no estàtica perquè els cridants la creen amb Utils.getInstance().new FnSQL(...).
	 */
	public class FnSQL {
		private final String funcio;

		public FnSQL(String funcio) {
			this.funcio = funcio;
		}

		@Override
		public String toString() {
			return funcio;
		}
	}

	// ---------------------------------------------------------
	// Missatges als handlers

	/**
	 * Envia un missatge amb el codi what i el text a obj. Un handler null no fa res, perquè
	 * alguns sync es criden sense handler.
	 */
	public static void sendMessage(Handler handler, int what, String text) {
		if (handler == null)
			return;
		Message msg = handler.obtainMessage(what, text);
		handler.sendMessage(msg);
	}

	/**
	 * Envia un missatge amb el codi what i el valor (el percentatge de progrés) a arg1; el mateix
	 * valor també va a obj com a Integer.
	 */
	public static void sendMessage(Handler handler, int what, int valor) {
		if (handler == null)
			return;
		// obj carries the value too, because MainActivity's handler reads the progress from obj,
		// not arg1.
		Message msg = handler.obtainMessage(what, valor, 0, Integer.valueOf(valor));
		handler.sendMessage(msg);
	}

	// ---------------------------------------------------------
	// Avisos a l'usuari

	public static void missatge(Context context, int resId) {
		if (context == null)
			return;
		missatge(context, context.getString(resId));
	}

	/**
	 * Toast curt. Si es crida des d'un fil que no és el principal, es mostra a través del fil
	 * principal.
	 */
	public static void missatge(final Context context, final String text) {
		if (context == null)
			return;
		// Toast.show() needs a looper thread; from any other thread the toast is posted to the
		// main one.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// ---------------------------------------------------------
	// Dates i esperes

	/**
	 * Data i hora actuals com "yyyy-MM-dd HH:mm:ss", el format que es desa a DATAHORA i que
	 * SyncPeriodica i FlyLogDAO tornen a llegir.
	 */
	public static String dataHora() {
		// A new formatter is made on every call because SimpleDateFormat cannot be shared between
		// threads. Locale.US keeps the digits ASCII.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return sdf.format(new Date());
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller's thread can still see it.
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------
	// Llistes

	/**
	 * Porta la línia posicio a la vista. Es fa amb post perquè els cridants acaben de canviar
	 * l'adapter i la llista encara no té les files noves.
	 */
	public static void scrollTo(final ListView llista, final int posicio) {
		if (llista == null)
			return;
		llista.post(new Runnable() {
			@Override
			public void run() {
				int n = llista.getCount();
				if (n == 0)
					return;
				// The position is clamped to the rows there are, so scrollToEnd's MAX_VALUE lands
				// on the last row.
				llista.setSelection(Math.max(0, Math.min(posicio, n - 1)));
			}
		});
	}

	public static void scrollToEnd(ListView llista) {
		scrollTo(llista, Integer.MAX_VALUE);
	}

	// ---------------------------------------------------------
	// Números

	/**
	 * total × percentatge / 100, sense arrodonir (la divisió per 100 sempre és exacta); els
	 * cridants arrodoneixen el total final. Un valor null dona zero.
	 */
	public static BigDecimal percentage(BigDecimal total, BigDecimal percentatge) {
		if (total == null || percentatge == null)
			return BigDecimal.ZERO;
		// Dividing by 100 always ends in a finite decimal, so divide() without a scale never
		// throws. For example, 12.50 × 21 = 262.50, and dividing by 100 gives 2.625.
		return total.multiply(percentatge).divide(CENT);
	}

	/**
	 * Enter del text (amb espais al voltant permesos); 0 si és null o no és un enter.
	 */
	public static int toInt(String text) {
		if (text == null)
			return 0;
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------
	// Colors

	/**
	 * Converteix un color de PRIGEST (TColor, 0x00BBGGRR) a un color Android opac (0xFFRRGGBB);
	 * null dona blanc.
	 */
	public static int color(Integer tColor) {
		if (tColor == null)
			return Color.WHITE;
		int c = tColor.intValue();
		// Only the low three bytes are read, and alpha is always opaque. For example, 0x000080FF
		// gives red FF, green 80 and blue 00, which is 0xFFFF8000.
		return Color.rgb(c & 0xFF, (c >> 8) & 0xFF, (c >> 16) & 0xFF);
	}

	/**
	 * Color de la taula segons l'estat del tiquet i els colors del menjador: sense tiquet o "L"
	 * lliure, "O" ocupat, "C" comprovant (tiquet imprès), "T" compte. Qualsevol altre estat
	 * d'un tiquet existent es pinta com a ocupat.
	 */
	public static int getColorEstat(Menjador menjador, Tiquet tiquet) {
		if (menjador == null)
			return color((Integer) null);
		if (tiquet == null)
			return color(menjador.getColorEstatLliure());
		// A null or blank state reads as "", which is painted as occupied.
		String estat = tiquet.getEstat() == null ? "" : tiquet.getEstat().trim();
		if ("L".equals(estat))
			return color(menjador.getColorEstatLliure());
		if ("C".equals(estat))
			return color(menjador.getColorEstatComprovant());
		if ("T".equals(estat))
			return color(menjador.getColorEstatCompte());
		return color(menjador.getColorEstatOcupat());
	}

	// ---------------------------------------------------------
	// Aplicació

	/**
	 * Torna a començar el programa a MainActivity, esborrant la pila d'activitats. El context pot
	 * no ser una activitat, per això cal FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void resetApplication(Context context) {
		if (context == null)
			context = MyApplication.getContext();
		if (context == null)
			return;
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TASK with NEW_TASK leaves MainActivity as the only activity, so the app starts
		// over from login.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Si hi ha xarxa activa i connectada. Si no es pot saber (sense context o sense permís), es
	 * retorna true i és l'intent de connexió a la BD qui decideix.
	 */
	@SuppressWarnings("deprecation")
	public boolean isOnline() {
		Context context = MyApplication.getContext();
		if (context == null)
			return true;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No service means the network state cannot be read, and this returns true as for no
			// context.
			if (cm == null)
				return true;
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isConnected();
		} catch (SecurityException e) {
			return true;
		}
	}

	// ---------------------------------------------------------
	// SQL

	/**
	 * INSERT INTO taula (camp1, ...) VALUES (valor1, ...). Els valors s'escriuen segons el tipus:
	 * null com NULL, FnSQL tal qual, números sense cometes i la resta com a text entre cometes
	 * simples escapat per a MySQL.
	 */
	public static String buildSqlSimpleInsert(String taula, List<Object> camps, List<Object> valors) {
		// Empty lists are rejected as well as lists of different sizes.
		if (camps == null || valors == null || camps.size() != valors.size() || camps.isEmpty())
			throw new IllegalArgumentException("Camps i valors han de tenir la mateixa mida");

		StringBuilder sbCamps = new StringBuilder();
		StringBuilder sbValors = new StringBuilder();
		for (int i = 0; i < camps.size(); i++) {
			if (i > 0) {
				sbCamps.append(", ");
				sbValors.append(", ");
			}
			// Field and table names go in as given, without quoting or escaping; only values are
			// escaped.
			sbCamps.append(String.valueOf(camps.get(i)));
			sbValors.append(valorSql(valors.get(i)));
		}

		return "INSERT INTO " + taula + " (" + sbCamps + ") VALUES (" + sbValors + ")";
	}

	private static String valorSql(Object valor) {
		if (valor == null)
			return "NULL";
		if (valor instanceof FnSQL)
			return valor.toString();
		// toPlainString keeps exponents out of the SQL: 1E+3 is written as 1000.
		if (valor instanceof BigDecimal)
			return ((BigDecimal) valor).toPlainString();
		if (valor instanceof Number)
			return valor.toString();
		// Anything that is not a Number, such as a Boolean or a Date, is written as quoted text
		// from toString().
		return "'" + escapar(valor.toString()) + "'";
	}

	/**
	 * Escapa un text per posar-lo entre cometes simples a MySQL (com mysql_real_escape_string).
	 */
	private static String escapar(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\':	sb.append("\\\\"); break;
				case '\'':	sb.append("\\'"); break;
				case '"':	sb.append("\\\""); break;
				case '\0':	sb.append("\\0"); break;
				case '\n':	sb.append("\\n"); break;
				case '\r':	sb.append("\\r"); break;
				case '\u001A':	sb.append("\\Z"); break;
				default:	sb.append(c); break;
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------
	// Botonera

	/**
	 * Botonera vigent ara per al terminal actual: la del primer horari del terminal (per ID) que
	 * cobreix el dia i l'hora actuals; si no n'hi ha cap, la botonera del terminal; 0 si no hi ha
	 * terminal. Mai retorna null.
	 */
	public static Integer buscarIdBotonera() {
		Terminal terminal = Params.getInstance().getTerminalActual();
		if (terminal == null)
			return 0;

		String horari = terminal.getHorariBotoneres();
		// A blank schedule skips the lookup and falls through to the terminal's own button panel.
		if (horari != null && horari.trim().length() != 0) {
			Calendar cal = Calendar.getInstance();
			String hora = new SimpleDateFormat("HH:mm:ss", Locale.US).format(cal.getTime());
			// Dilluns = 1 ... diumenge = 7
			int diaSetmana = cal.get(Calendar.DAY_OF_WEEK) - 1;
			if (diaSetmana == 0)
				diaSetmana = 7;

			// Dia 0 = cada dia, si no la llista dels dies ('67' = dissabte i diumenge); hores com a text, extrems inclosos
			for (HorariBotonera hb : new HorariBotoneraDAO().list(terminal)) {
				// Days match by digit inside the text. Hours compare as zero-padded text, so a
				// range that crosses midnight, such as 22:00:00 to 02:00:00, never matches.
				if (("0".equals(hb.getDiaSetmana().trim()) || hb.getDiaSetmana().contains(String.valueOf(diaSetmana)))
						&& hb.getHoraInici().compareTo(hora) <= 0 && hb.getHoraFi().compareTo(hora) >= 0)
					return hb.getIdBotonera();
			}
		}

		Integer idBotonera = terminal.getIdBotonera();
		// A terminal with no button panel gives 0, so callers never get null.
		return idBotonera == null ? 0 : idBotonera;
	}
}
