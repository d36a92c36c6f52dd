/*
 * Tests of Sync and Llicencies against the server and the local database. Each test runs a sync
 * through acabar and checks three things: the codes posted to a Handler, the rows copied into
 * local tables and the values left in Params. The handler stores each message's what in codis on
 * the main looper, so the last entry is the sync's final code: END, ERROR or ERRORTPV. Some tests
 * first change server rows through executar or change the port preference, and they delete the
 * server rows they added in finally. Where both syncs run, initialSync comes first and the current
 * terminal is set before totalSync.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.Llicencies;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Sync;
import com.galdazo.flyingfeet.model.FlyLogDAO;
import com.galdazo.flyingfeet.model.TiquetDAO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SyncTest extends ProvaBase {

	/**
	 * JUnit makes a new instance for each test, so codis starts empty in every test.
	 */
	private final List<Integer> codis = new ArrayList<Integer>();

	/**
	 * The handler runs on the main looper, so a code is recorded only when that looper processes
	 * the message.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			codis.add(msg.what);
		}
	};

	private static long files(String taula) {
		// Counts every row of the given local table.
		return DatabaseUtils.queryNumEntries(DbHelper.getInstance().getReadableDatabase(), taula);
	}

	@Test
	public void initialSyncCopiesTheServerDataAndKeepsTheRefusedLicence() throws Exception {
		acabar(Sync.initialSync(handler));

		assertTrue(codis.contains(Sync.PROGRESS));
		// END must be the last code; a PROGRESS code after it would fail this check.
		assertEquals(Integer.valueOf(Sync.END), codis.get(codis.size() - 1));
		assertEquals(2, files("PUNTSDEVENDA"));
		assertEquals(3, files("OPERARIS"));
		for (String taula : new String[] { "OPERARISTAULES", "TERMINALS", "PARAMETRES", "NOPERMISOS", "COMPTADORS",
				"TABLETS", "TEXTAVISOS", "BOTONSAVISOS", "DETALLBOTONSAVISOS", "TIQUETS", "DETALLTIQUETS" }) {
			assertTrue(taula, files(taula) > 0);
		}
		// The initial sync stores the server's refusal of the licence in Params.
		assertFalse(Params.getInstance().isLlicencia());
		// The last initial exchange saved is the highest INTM_DETALL in the server's exchange
		// table.
		assertEquals(Integer.valueOf(valor("SELECT MAX(INTM_DETALL) FROM INTERCANVITPVMOBIL")),
				Params.getInstance().getUltimIntercanviInicial());
	}

	@Test
	public void totalSyncCopiesTheCatalogue() throws Exception {
		// No handler is passed to the initial sync, so codis holds only the total sync's codes.
		acabar(Sync.initialSync(null));
		Params.getInstance().setIdTerminalActual(1); // as the login does before it
		acabar(Sync.totalSync(handler));

		assertEquals(Integer.valueOf(Sync.END), codis.get(codis.size() - 1));
		for (String taula : new String[] { "BOTONSCOBRAMENT", "GRUPSTPV", "DESCOMPTES", "DETALLEXCEPCIONSTARIFAFRANJAHORARIA",
				"COMBINATS", "ARTICLES", "BOTONERES", "HORARIBOTONERES", "MENJADORS", "TAULES", "COMPLEMENTS",
				"DETALLSCOMPLEMENTS" }) {
			assertTrue(taula, files(taula) > 0);
		}
		// After a total sync, the time of the last total update equals the last change stamp for
		// FlyingFeet.
		assertEquals(Params.getInstance().getUltimCanviPerFlyingFeet(), Params.getInstance().getUltimaActualitzacioTotal());
	}

	@Test
	public void theFirstTotalSyncCopiesTheButtonsOfTheTimetablesBar() throws Exception {
		acabar(Sync.initialSync(null));
		Params.getInstance().setIdTerminalActual(2);
		acabar(Sync.totalSync(handler));

		// Terminal 2's first total sync brings three GRUPSTPV rows for bar 3.
		assertEquals(3, DatabaseUtils.queryNumEntries(DbHelper.getInstance().getReadableDatabase(), "GRUPSTPV", "IDBOTONERA=3"));
	}

	@Test
	public void twoOpenTicketsWithoutLinesReachTheTabletAsTwo() throws Exception {
		try {
			executar("INSERT INTO ALBARANS (ALBA_CANAL, ALBA_ALBARA, ALBA_DIARI, ALBA_ANY, ALBA_DTEC, ALBA_DTECCODI,"
					+ " ALBA_OPERARI, ALBA_FACTURA, ALBA_PRECOMANDA) VALUES (1, 1003, 1, 2025, 0, 0, 2, NULL, 'N'), (1, 1004, 1, 2025, 0, 0, 2, NULL, 'N')");
			executar("INSERT INTO DESGLOSTAULESTPV (DTAT_CANAL, DTAT_TIQUET, DTAT_DIARI, DTAT_ANY, DTAT_TAULA, DTAT_MENJADOR,"
					+ " DTAT_ULTIMPLATCUINA, DTAT_ESTAT, DTAT_COMENSALS, DTAT_TAULAJUNTADA) VALUES"
					+ " (1, 1003, 1, 2025, 3, 1, 0, 'O', 2, 0), (1, 1004, 1, 2025, 4, 1, 0, 'O', 2, 0)");
			executar("INSERT INTO INTERCANVITPVMOBILTIQUETS (INTQ_CANAL, INTQ_ALBARA, INTQ_DIARI, INTQ_ANY,"
					+ " INTQ_IDTABLETALTATIQUET, INTQ_IDTIQUETTABLET) VALUES (1, 1003, 1, 2025, 2, 2), (1, 1004, 1, 2025, 2, 3)");
			acabar(Sync.initialSync(null));
			// Each pair matches the INTQ_IDTABLETALTATIQUET and INTQ_IDTIQUETTABLET values
			// inserted above: tablet 2 with tickets 2 and 3.
			assertTrue(new TiquetDAO().find(2, 2) != null);
			assertTrue(new TiquetDAO().find(2, 3) != null);
		} finally {
			for (String taula : new String[] { "INTERCANVITPVMOBILTIQUETS WHERE INTQ_ALBARA", "DESGLOSTAULESTPV WHERE DTAT_TIQUET",
					"ALBARANS WHERE ALBA_ALBARA" }) {
				// Each string ends in its table's key column, so the statement reads, for example,
				// DELETE FROM ALBARANS WHERE ALBA_ALBARA IN (1003, 1004).
				executar("DELETE FROM " + taula + " IN (1003, 1004)");
			}
		}
	}

	/** A write of the program on another thread, as the next screen or sync makes; true when it got through. */
	private static boolean escriu() throws Exception {
		// The write runs on its own thread so that a write blocked on the database cannot hang the
		// test.
		Thread fil = new Thread(() -> new FlyLogDAO().log("PROVA", ""));
		fil.start();
		// The thread gets at most 10 s. If it is still alive after that, the write did not finish
		// and false is returned.
		fil.join(10000);
		return !fil.isAlive();
	}

	@Test
	public void aSyncWhoseLocalTableIsMissingFailsAndLeavesTheDatabaseFree() throws Exception {
		acabar(Sync.initialSync(null));
		// With a local table dropped, the total sync must end in ERROR and still leave a later
		// write able to finish.
		DbHelper.getInstance().getWritableDatabase().execSQL("DROP TABLE DETALLSCOMPLEMENTS");
		Params.getInstance().setIdTerminalActual(1);
		acabar(Sync.totalSync(handler));
		assertEquals(Integer.valueOf(Sync.ERROR), codis.get(codis.size() - 1));
		assertTrue(escriu());

		// The same check for the initial sync, this time with another table dropped.
		DbHelper.getInstance().getWritableDatabase().execSQL("DROP TABLE OPERARISTAULES");
		acabar(Sync.initialSync(handler));
		assertEquals(Integer.valueOf(Sync.ERROR), codis.get(codis.size() - 1));
		assertTrue(escriu());
	}

	@Test
	public void syncsReportAnUnreachableServerAndATillBehindItsOrders() throws Exception {
		// The port preference is set to 1, so the sync cannot reach the database and must end in
		// ERROR.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_db_port", "1").commit();
		acabar(Sync.initialSync(handler));
		assertEquals(Integer.valueOf(Sync.ERROR), codis.get(codis.size() - 1));

		// The port is set back to 7707 before the second sync.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_db_port", "7707").commit();
		// 52 orders of another tablet that the till has not processed yet
		try {
			for (int i = 0; i < 52; i++) {
				executar("INSERT INTO INTERCANVITPVMOBIL (INTM_DATAHORA, INTM_IDTABLET, INTM_ACCIO, INTM_ESTAT)"
						+ " VALUES (NOW(), 77, 'TESTTABLET', 'INICIAT')");
			}
			acabar(Sync.initialSync(handler));
			// With the server's orders not yet processed by the till, the sync ends in ERRORTPV
			// instead of END.
			assertEquals(Integer.valueOf(Sync.ERRORTPV), codis.get(codis.size() - 1));
		} finally {
			// The rows of tablet 77 are deleted even if an assert fails.
			executar("DELETE FROM INTERCANVITPVMOBIL WHERE INTM_IDTABLET=77");
		}
	}

	@Test
	public void licenceRefusedByTheServerAndWhenItIsUnreachable() throws Exception {
		// The licence check gives NOOK both when the server refuses it and when the server cannot
		// be reached on port 1.
		assertEquals(Llicencies.NOOK, Llicencies.test());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_db_port", "1").commit();
		assertEquals(Llicencies.NOOK, Llicencies.test());
	}
}
