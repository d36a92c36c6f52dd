package com.galdazo.flyingfeet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.KV;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.model.GrupTPV;
import com.galdazo.flyingfeet.model.Operari;
import com.galdazo.flyingfeet.model.Tiquet;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the tests: a fresh application under Robolectric whose settings point at the stand-in
 * PRIGEST database on this machine (stubs/start.sh), as a tablet configured on its settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaBase {

	/**
	 * The tablet id written into the settings, and used as INAT_CODI for alerts meant for this
	 * tablet.
	 */
	public static final int ID_TABLET = 1;

	protected Context context;

	@Before
	public void preparar() throws Exception {
		// The program keeps its singletons in statics, which outlive Robolectric's application between tests.
		KV.close();
		// Clearing the static by reflection needs the exact field name; a rename fails every test
		// with NoSuchFieldException.
		buidar(Params.class, "parametres");
		buidar(DbHelper.class, "instance");
		context = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so DbHelper.init and the activities read these settings.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pref_servidor_host", "127.0.0.1")
				.putString("pref_db_host", "127.0.0.1")
				.putString("pref_aplicacio_id_tablet", String.valueOf(ID_TABLET))
				.putString("pref_aplicacio_id_terminal1", "1")
				.putString("pref_aplicacio_id_terminal2", "2")
				.putString("pref_aplicacio_id_puntvenda", "1")
				.commit();
		DbHelper.init();
		// The till processes the orders that tablets send; the stand-in database has no till, so earlier runs'
		// orders are marked processed here, as the till would have done.
		executar("UPDATE INTERCANVITPVMOBIL SET INTM_ESTAT='PROCESSAT' WHERE INTM_ESTAT='INICIAT'");
	}

	/**
	 * Sets a static field to null; the null receiver works only because the field is static.
	 */
	private static void buidar(Class<?> classe, String camp) throws Exception {
		Field field = classe.getDeclaredField(camp);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Starts the program (the launcher activity) and lets its initial sync run; behind the licence when the test says so. */
	protected MainActivity arrencar(boolean llicencia) throws Exception {
		// create() leaves the main looper alone, so the sync's end is handled after the test's own call
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// Waits for the sync threads without running the looper, so their end message is still
		// queued.
		esperarFils();
		if (llicencia) {
			// Set after the sync's threads and before the looper runs, so the handling of the
			// sync's end sees the licence.
			Params.getInstance().setLlicencia(true);
		}
		controller.start().postCreate(null).resume().visible();
		// Runs the sync's end message and whatever the lifecycle calls posted.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Logs the waiter in as a user does (behind the licence, which the test sets): the start screen, the waiter
	 * chosen, the password typed, OK; then opens the SwipeActivity that the start asked for, on the tables page.
	 */
	protected SwipeActivity iniciarSessio(int idOperari, String contrasenya) throws Exception {
		return sessio(idOperari, contrasenya).get();
	}

	/** iniciarSessio, giving the SwipeActivity's controller to take it through its lifecycle. */
	protected ActivityController<SwipeActivity> sessio(int idOperari, String contrasenya) throws Exception {
		MainActivity main = arrencar(true);
		Spinner operaris = (Spinner) main.findViewById(R.id.login_spOperari);
		// There is no break, so the last match is selected. With no match the spinner keeps its
		// default waiter.
		for (int i = 0; i < operaris.getCount(); i++) {
			if (((Operari) operaris.getItemAtPosition(i)).getIdOperari() == idOperari) {
				operaris.setSelection(i);
			}
		}
		((EditText) main.findViewById(R.id.login_etContrasenya)).setText(contrasenya);
		main.findViewById(R.id.login_btOK).performClick();
		// The password check ends on the program's own threads, so the looper is run until
		// SwipeActivity is queued.
		esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SwipeActivity.class, intent).setup();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void pagina(SwipeActivity s, int pagina) {
		((ViewPager) s.findViewById(R.id.pager)).setCurrentItem(pagina, false);
		idle();
	}

	/** Taps the table on the list of the tables page and answers the diners' question when it is asked. */
	protected static Tiquet obrirTaula(SwipeActivity s, int posicio, String comensals) {
		shadowOf((ListView) s.findViewById(R.id.taules_lvTaules)).performItemClick(posicio);
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A table that asks no diners shows no dialog. The latest AlertDialog may be an older one,
		// hence the isShowing check.
		if (comensals != null && d != null && d.isShowing()) {
			((EditText) shadowOf(d).getView()).setText(comensals);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		// The ticket is the one Params holds after the table was opened, not one read from the
		// list.
		return Params.getInstance().getTiquetActual();
	}

	/** Taps the button of the products page whose first text is the one given. */
	protected static void boto(Activity a, int grid, String text) {
		GridView g = (GridView) a.findViewById(grid);
		// The first button whose short text matches is clicked through a fresh adapter view, so
		// its listener runs.
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			if (text.equals(((GrupTPV) g.getAdapter().getItem(i)).getDescripcioCurta1())) {
				g.getAdapter().getView(i, null, g).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The family, then the article, on the products page. */
	protected static void article(SwipeActivity s, String familia, String article) {
		pagina(s, 1);
		boto(s, R.id.productes_gvBotoneraNivell0, familia);
		boto(s, R.id.productes_gvBotonera, article);
	}

	/** Runs the main looper until the condition holds (work of the program's own threads), or fails after 60 s. */
	protected static void esperar(Callable<Boolean> condicio) throws Exception {
		// The looper is run before each check so posted work can make the condition true. Polls
		// every 50 ms for up to 60 s.
		long fi = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicio.call()) {
				return;
			}
			if (System.currentTimeMillis() > fi) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	/** Waits, without running the main looper, until no thread of the program's own is running (a sync). */
	protected static void esperarFils() throws Exception {
		long fi = System.currentTimeMillis() + 60000;
		// Ends only when two samples about 20 ms apart both find no program thread, so a thread
		// caught between tasks does not end the wait early.
		while (propi() || propi()) {
			if (System.currentTimeMillis() > fi) {
				throw new AssertionError("timed out waiting for the program's threads");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * The calling thread is skipped, since test classes share the program's package prefix.
	 */
	private static boolean propi() throws InterruptedException {
		Thread.sleep(20);
		for (java.util.Map.Entry<Thread, StackTraceElement[]> fil : Thread.getAllStackTraces().entrySet()) {
			if (fil.getKey() != Thread.currentThread() && fil.getKey().isAlive()) {
				for (StackTraceElement pas : fil.getValue()) {
					if (pas.getClassName().startsWith("com.galdazo.flyingfeet.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Runs the program's own thread to its end, then the messages it left for the main thread. */
	protected static void acabar(Thread fil) throws Exception {
		// join does not fail after 60 s; the looper runs anyway and the caller's assertions
		// decide.
		fil.join(60000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A statement on the stand-in PRIGEST database, to set up or read what the tablet sent. */
	protected static Connection prigest() throws Exception {
		// A new connection is opened on each call, and the callers close it with
		// try-with-resources.
		Class.forName("com.mysql.jdbc.Driver");
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:7707/PRIGEST?useSSL=false", "root", "");
	}

	protected static String valor(String sql) throws Exception {
		try (Connection con = prigest(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// The first column of the first row, or null when there is no row or the value is SQL
			// NULL.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	protected static void executar(String sql) throws Exception {
		try (Connection con = prigest(); Statement st = con.createStatement()) {
			// The result is not checked; only an SQL error fails the caller.
			st.execute(sql);
		}
	}
}
