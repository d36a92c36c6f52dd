/*
 * Robolectric tests for the exchange between the tablet's local order queue and the server table
 * INTERCANVITPVMOBIL, and for the app's reaction to the screen turning off and on. Orders are
 * taken through the screens, and one SyncService cycle is run by starting the service and handing
 * its worker thread to acabar. The results are then checked in the server rows, the local queue
 * (IntercanviDAO) and the log (FlyLogDAO). abans holds the highest server row id before each test,
 * so every query and the cleanup look only at rows written since. Two tablets are simulated by
 * closing the local stores, moving their files aside, and reopening under another tablet id.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.KV;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.SyncService;
import com.galdazo.flyingfeet.model.FlyLog;
import com.galdazo.flyingfeet.model.FlyLogDAO;
import com.galdazo.flyingfeet.model.GrupTPV;
import com.galdazo.flyingfeet.model.Intercanvi;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Operari;
import com.galdazo.flyingfeet.model.TiquetDAO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Job 12 (SyncService, SyncPeriodica) and job 16 (MyApplication's screen receiver). */
public class IntercanviPeriodicTest extends ProvaBase {

	/**
	 * This is the highest INTM_DETALL before the test, or 0 on an empty table through IFNULL.
	 */
	private int abans;
	/**
	 * It is kept so that aturar can pause, stop and destroy the running activity.
	 */
	private ActivityController<SwipeActivity> swipe;

	@Override
	public void preparar() throws Exception {
		super.preparar();
		// It is read after super.preparar, so it sees the data that preparar leaves.
		abans = Integer.parseInt(valor("SELECT IFNULL(MAX(INTM_DETALL),0) FROM INTERCANVITPVMOBIL"));
	}

	/**
	 * The rows written here by hand (the till's, and another tablet's charge) are taken away; the orders the program
	 * sent stay, as every test's do, and ProvaBase marks them processed.
	 */
	@After
	public void desfer() throws Exception {
		// AND binds tighter than OR, so two kinds of row are deleted, both newer than abans: the
		// COBRAR charge rows with 'N[1,140]', and the ACTUALITZARARTICLE rows from tablet 0.
		executar("DELETE FROM INTERCANVITPVMOBIL WHERE INTM_DETALL > " + abans + " AND INTM_COBRAMENT = 'N[1,140]'"
				+ " AND INTM_ACCIO = 'COBRAR' OR INTM_DETALL > " + abans + " AND INTM_IDTABLET = 0 AND INTM_ACCIO = 'ACTUALITZARARTICLE'");
	}

	private SwipeActivity entrar(int idOperari, String contrasenya) throws Exception {
		swipe = sessio(idOperari, contrasenya);
		return swipe.get();
	}

	/** Runs once the periodic exchange that the screens start (SyncService), and delivers its broadcasts. */
	private void intercanvi() throws Exception {
		SyncService servei = Robolectric.buildService(SyncService.class, new Intent(context, SyncService.class))
				.create().startCommand(0, 1).get();
		// The worker thread is private, so it is read through reflection once startCommand has
		// launched the cycle.
		Field fil = SyncService.class.getDeclaredField("workingThread");
		fil.setAccessible(true);
		acabar((Thread) fil.get(servei));
	}

	/** Taps the table at this position of the tables list, then the button of this article. */
	private void demanar(SwipeActivity swipe, int taula, String article) {
		((ListView) swipe.findViewById(R.id.taules_lvTaules)).performItemClick(null, taula, 0);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) swipe.findViewById(R.id.productes_gvBotonera);
		// The adapter's item at each position is a GrupTPV. The view built for the match holds the
		// clickable button, tagged with that same GrupTPV. An article with no button fails the
		// test with an AssertionError.
		ListAdapter botons = grid.getAdapter();
		for (int i = 0; i < botons.getCount(); i++) {
			GrupTPV boto = (GrupTPV) botons.getItem(i);
			if (article.equals(boto.getIdArticle())) {
				botons.getView(i, null, grid).findViewWithTag(boto).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + article);
	}

	/** Back to the tables page, which parks the ticket; the park ends by asking for an exchange. */
	private void aparcar(SwipeActivity pantalla) throws Exception {
		// The empty loop drains the queue of started services, so the wait below only sees the
		// start requested by this park.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		pantalla.onBackPressed();
		esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
	}

	private static String servidor(String camp, String condicio) throws Exception {
		// It returns the chosen field of the newest matching row, and tests assert null when no
		// row matches.
		return valor("SELECT " + camp + " FROM INTERCANVITPVMOBIL WHERE " + condicio + " ORDER BY INTM_DETALL DESC LIMIT 1");
	}

	private static boolean logat(String tag, String text) {
		for (FlyLog log : new FlyLogDAO().list()) {
			// The tag must match exactly and the message only contain the text, so an empty text
			// accepts any message with that tag.
			if (log.getTag().equals(tag) && log.getMsg().contains(text)) {
				return true;
			}
		}
		return false;
	}

	private void pantalla(String accio) {
		context.sendBroadcast(new Intent(accio));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void preferencia(String clau, String valor) {
		// commit writes synchronously, so the setting is in place before the next step reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(clau, valor).commit();
	}

	/** Closes the program on this tablet and puts its local data (settings store and SQLite) aside. */
	private File[] aturar() throws Exception {
		// The order matters: the activity is destroyed and both stores are closed before the
		// static singletons Params.parametres and DbHelper.instance are nulled. This makes the
		// next DbHelper.init build fresh ones. The files are only moved after they are closed.
		swipe.pause().stop().destroy();
		KV.close();
		DbHelper.getInstance().close();
		for (String camp : new String[] { "parametres", "instance" }) {
			Field f = (camp.equals("instance") ? DbHelper.class : Params.class).getDeclaredField(camp);
			f.setAccessible(true);
			f.set(null, null);
		}
		// The returned array keeps this order, settings store first and then database, which
		// engegar relies on.
		File[] dades = { new File(context.getFilesDir(), "snappydb.properties"), context.getDatabasePath("flyingfeet.db") };
		File[] desat = new File[2];
		for (int i = 0; i < 2; i++) {
			desat[i] = new File(dades[i].getPath() + ".desat");
			Files.move(dades[i].toPath(), desat[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		context.deleteDatabase("flyingfeet.db");
		return desat;
	}

	/** The same program on the tablet with this id, with the local data put aside before, or new. */
	private void engegar(int idTablet, File[] desat) throws Exception {
		for (int i = 0; desat != null && i < 2; i++) {
			// Each file gets its name back by dropping ".desat". A null array starts the tablet
			// with no local data.
			Files.move(desat[i].toPath(), new File(desat[i].getPath().replace(".desat", "")).toPath());
		}
		preferencia("pref_aplicacio_id_tablet", String.valueOf(idTablet));
		// The tablet id is set before DbHelper.init, so the reopened program runs under that id.
		DbHelper.init();
	}

	@Test
	public void twoTabletsSeeEachOthersOrderAndCharge() throws Exception {
		entrar(1, "1111");
		File[] primera = aturar();

		engegar(2, null);
		SwipeActivity segona = entrar(1, "1111");
		// On a fresh tablet 2, the CAFE order is taken, parked and sent, and the server row then
		// gives its ticket id.
		demanar(segona, 0, "CAFE");
		aparcar(segona);
		intercanvi();
		int idTiquet = Integer.parseInt(servidor("INTM_IDTIQUETTABLET", "INTM_DETALL > " + abans
				+ " AND INTM_IDTABLET = 2 AND INTM_ACCIO = 'CANVIARTIQUET' AND INTM_ARTICLE = 'CAFE'"));
		aturar();

		engegar(1, primera);
		// Tablet 1 comes back with its own data and opens SwipeActivity directly. One cycle then
		// brings in tablet 2's ticket, which shows on the first table.
		swipe = Robolectric.buildActivity(SwipeActivity.class).setup();
		intercanvi();
		assertEquals("CAFE", new TiquetDAO().find(2, idTiquet).getDetallsTiquet(false).get(0).getIdArticle());
		TaulesAdapter taules = (TaulesAdapter) ((ListView) swipe.get().findViewById(R.id.taules_lvTaules)).getAdapter();
		assertEquals(Integer.valueOf(idTiquet), taules.getItem(0).getTiquet().getIdTiquet());

		// Playing the till, this inserts a COBRAR for tablet 2's ticket. The next cycle removes
		// that ticket from tablet 1.
		executar("INSERT INTO INTERCANVITPVMOBIL (INTM_DATAHORA, INTM_IDTABLET, INTM_IDTABLETALTATIQUET, INTM_IDTIQUETTABLET,"
				+ " INTM_ACCIO, INTM_ESTAT, INTM_IDTAULA, INTM_OPERARI, INTM_COBRAMENT, INTM_PUNTDEVENDA) VALUES (NOW(), 2, 2, "
				+ idTiquet + ", 'COBRAR', 'INICIAT', 1, 1, 'N[1,140]', 1)");
		intercanvi();
		assertNull(new TiquetDAO().find(2, idTiquet));
	}

	@Test
	public void anOrderTakenOnTheTabletReachesTheTillThroughSyncService() throws Exception {
		SwipeActivity swipe = entrar(1, "1111");
		demanar(swipe, 0, "CAFE");
		aparcar(swipe);
		intercanvi();

		// An empty queue after the cycle means every order was sent.
		assertTrue(new IntercanviDAO().list().isEmpty());
		String meva = "INTM_DETALL > " + abans + " AND INTM_IDTABLET = 1 AND INTM_ACCIO = 'CANVIARTIQUET' AND INTM_ARTICLE = 'CAFE'";
		// The fields are joined with '|' so the whole row is compared in one assert.
		assertEquals("1|1|1.0000|1.4000|1|1|1|113|NL|INICIAT|1", servidor("CONCAT_WS('|', INTM_IDTABLETALTATIQUET, INTM_IDTAULA,"
				+ " INTM_QUANTITAT, INTM_PREU, INTM_OPERARI, INTM_TERMINAL, INTM_NPLAT, INTM_BOTOTPV, INTM_TIPUSACCIO, INTM_ESTAT,"
				+ " INTM_PUNTDEVENDA)", meva));
		assertNotNull(servidor("INTM_DETALL", "INTM_DETALL > " + abans + " AND INTM_IDTABLET = 1 AND INTM_ACCIO = 'APARCARTIQUET'"));
	}

	@Test
	public void offlineShownWhileTheDatabaseIsDown() throws Exception {
		SwipeActivity pantalla = entrar(1, "1111");
		// Port 1 makes the connection fail, which logs OFFLINE! and changes the title. Port 7707
		// brings back the normal title.
		preferencia("pref_db_port", "1");
		intercanvi();
		assertTrue(logat("OFFLINE!", ""));
		TextView titol = (TextView) pantalla.findViewById(R.id.productes_tvTitol2);
		assertEquals("****** OFFLINE ******", titol.getText().toString());

		preferencia("pref_db_port", "7707");
		intercanvi();
		assertTrue(logat("ONLINE", ""));
		assertEquals(pantalla.getString(R.string.families_articles), titol.getText().toString());
	}

	@Test
	public void screenOffParksTheTicketAndScreenOnRestarts() throws Exception {
		SwipeActivity pantalla = entrar(1, "1111");
		demanar(pantalla, 0, "CAFE");
		Integer idTiquet = Params.getInstance().getTiquetActual().getIdTiquet();
		// With a login timeout of 0, turning the screen off parks the ticket, clears the current
		// ticket, returns to page 0 and queues APARCARTIQUET for that ticket. Turning it on
		// restarts MainActivity with autologin off.
		preferencia("pref_timeout_login", "0");

		pantalla(Intent.ACTION_SCREEN_OFF);
		assertNull(Params.getInstance().getTiquetActual());
		assertEquals(0, Params.getInstance().getPantallaActual());
		assertTrue(new TiquetDAO().find(1, idTiquet).getDetallsTiquet(false).get(0).isAparcat());
		boolean aparcat = false;
		for (Intercanvi ordre : new IntercanviDAO().list()) {
			aparcat |= "APARCARTIQUET".equals(ordre.getAccio()) && idTiquet.equals(ordre.getIdTiquetTablet());
		}
		assertTrue(aparcat);

		pantalla(Intent.ACTION_SCREEN_ON);
		Intent reinici = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), reinici.getComponent().getClassName());
		assertEquals("N", Params.getInstance().getAutologin());
	}

	@Test
	public void screenOnRestartsWithAutologinOnlyBetweenTheTwoTimeouts() throws Exception {
		preferencia("pref_timeout_login", "5");
		preferencia("pref_timeout_autologin", "5");
		// With both timeouts at 5, an immediate off and on starts nothing. With the autologin
		// timeout at 0, the elapsed time is at least 0 and under 5, so the restart uses autologin.
		pantalla(Intent.ACTION_SCREEN_OFF);
		pantalla(Intent.ACTION_SCREEN_ON);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		preferencia("pref_timeout_autologin", "0");
		pantalla(Intent.ACTION_SCREEN_OFF);
		pantalla(Intent.ACTION_SCREEN_ON);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("S", Params.getInstance().getAutologin());
	}

	@Test
	public void ordersOlderThanTheConfiguredHoursAreLoggedAndDropped() throws Exception {
		SwipeActivity pantalla = entrar(1, "1111");
		// This first cycle sends the login order, so the CAFE order is the only one queued, at
		// index 0.
		intercanvi();
		demanar(pantalla, 0, "CAFE");
		Intercanvi ordre = new IntercanviDAO().list().get(0);
		assertEquals("CANVIARTIQUET", ordre.getAccio());
		// Every queued order is dated five hours back. The next cycle logs it and drops it without
		// sending it to the server.
		DbHelper.getInstance().getWritableDatabase().execSQL("UPDATE INTERCANVI SET DATAHORA = datetime('now', 'localtime', '-5 hours')");
		intercanvi();

		assertTrue(new IntercanviDAO().list().isEmpty());
		assertTrue(logat("DELETING OLD DATA!", "'CANVIARTIQUET' CAFE-"));
		assertNull(servidor("INTM_DETALL", "INTM_DETALL > " + abans + " AND INTM_IDTABLET = 1 AND INTM_ACCIO = 'CANVIARTIQUET'"
				+ " AND INTM_IDTIQUETTABLET = " + ordre.getIdTiquetTablet() + " AND INTM_IDTABLETLINIA = " + ordre.getIdTabletLinia()));
	}

	@Test
	public void anOldLoginOrderIsDroppedAndTheOrderBehindItSent() throws Exception {
		SwipeActivity pantalla = entrar(1, "1111");
		// Only the login order is aged here, because the CAFE order is queued afterwards. The old
		// login is dropped, and the order behind it still reaches the server.
		DbHelper.getInstance().getWritableDatabase().execSQL("UPDATE INTERCANVI SET DATAHORA = datetime('now', 'localtime', '-5 hours')");
		demanar(pantalla, 0, "CAFE");
		intercanvi();

		assertTrue(new IntercanviDAO().list().isEmpty());
		assertTrue(logat("DELETING OLD DATA!", "'LOGINTABLET'"));
		assertNotNull(servidor("INTM_DETALL", "INTM_DETALL > " + abans + " AND INTM_IDTABLET = 1 AND INTM_ACCIO = 'CANVIARTIQUET'"));
	}

	@Test
	public void anOldOrderOfAnArticleNoLongerOnTheTabletIsDroppedAndTheOrderBehindItSent() throws Exception {
		SwipeActivity pantalla = entrar(1, "1111");
		demanar(pantalla, 0, "CAFE");
		DbHelper.getInstance().getWritableDatabase().execSQL("UPDATE INTERCANVI SET DATAHORA = datetime('now', 'localtime', '-5 hours')");
		// The aged CAFE order loses its article locally. It is dropped, and the newer AIGUA order
		// is still sent.
		DbHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM ARTICLES WHERE IDARTICLE = 'CAFE'");
		demanar(pantalla, 0, "AIGUA");
		intercanvi();

		assertTrue(new IntercanviDAO().list().isEmpty());
		assertTrue(logat("DELETING OLD DATA!", "'CANVIARTIQUET'"));
		assertNotNull(servidor("INTM_DETALL", "INTM_DETALL > " + abans + " AND INTM_IDTABLET = 1 AND INTM_ARTICLE = 'AIGUA'"));
	}

	@Test
	public void aMaintenanceTabletRunsTheTestExchangeAndTakesNothingBack() throws Exception {
		entrar(1, "1111");
		// With -1 as last exchange, the cycle writes a TESTTABLET row whose text starts with that
		// value, and the value stays -1.
		Params.getInstance().setUltimIntercanvi(-1);
		intercanvi();
		assertTrue(servidor("INTM_TEXT", "INTM_DETALL > " + abans + " AND INTM_IDTABLET = 1 AND INTM_ACCIO = 'TESTTABLET'")
				.startsWith("UltimIntercanvi: -1"));
		assertEquals(Integer.valueOf(-1), Params.getInstance().getUltimIntercanvi());
	}

	@Test
	public void theTillsArticleChangeAndAFailedExchangeOfferARestart() throws Exception {
		SwipeActivity pantalla = entrar(1, "1111");
		// Playing the till, this adds an article change from tablet 0. The cycle sets the
		// forced-restart flag and shows its dialog. Accepting clears the flag to N and starts an
		// activity.
		executar("INSERT INTO INTERCANVITPVMOBIL (INTM_DATAHORA, INTM_IDTABLET, INTM_ACCIO, INTM_ESTAT)"
				+ " VALUES (NOW(), 0, 'ACTUALITZARARTICLE', 'INICIAT')");
		intercanvi();
		assertEquals("S", Params.getInstance().getForcarReinici());
		AlertDialog dialeg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pantalla.getString(R.string.s_ha_detectat_canvis_en_les_dades_del_tpv_s_hauria_de_reiniciar_l_aplicaci_),
				shadowOf(dialeg).getMessage().toString());
		dialeg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("N", Params.getInstance().getForcarReinici());
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// 103: what SyncPeriodica sends when the maintenance test exchange fails five times.
		context.sendBroadcast(new Intent(SyncService.TAG).putExtra("MSG", 103));
		shadowOf(Looper.getMainLooper()).idle();
		dialeg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pantalla.getString(R.string.s_ha_produ_t_un_error_en_la_sincronitzaci_de_dades_l_aplicaci_es_reiniciar_),
				shadowOf(dialeg).getMessage().toString());
		// Accepting the sync-error dialog also starts an activity.
		dialeg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
