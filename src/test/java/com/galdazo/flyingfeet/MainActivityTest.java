/*
 * Robolectric tests of the start screen. Each test starts MainActivity through arrencar, inherited
 * from ProvaBase, then checks what the start leaves behind: dialogs, the login button, the local
 * tables and Params. One test first rewrites the local schema to an older shape. Another tries a
 * wrong password and then a right one, and a third presets Params for autologin. Params and
 * DbHelper are used as shared singletons, so values written to them before arrencar are the ones
 * the start finds.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Operari;
import com.galdazo.flyingfeet.model.OperariDAO;
import com.galdazo.flyingfeet.model.PuntVendaDAO;
import com.galdazo.flyingfeet.model.TerminalDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ProvaBase {

	@Test
	public void startSyncsAndStopsAtTheLicenceMessage() throws Exception {
		// With false, the start is expected to end at the licence alert, with the operator,
		// point-of-sale and terminal lists already filled by the sync.
		MainActivity activity = arrencar(false);

		AlertDialog dialeg = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialeg);
		assertEquals(activity.getString(R.string.aquest_dispositiu_no_t_llicencia_no_es_sincronitzar_amb_el_tpv),
				shadowOf(dialeg).getMessage().toString());
		// The login stays disabled while the licence message is up, unlike after arrencar(true) in
		// the login test.
		assertFalse(activity.findViewById(R.id.login_btOK).isEnabled());
		assertFalse(new OperariDAO().list().isEmpty());
		assertFalse(new PuntVendaDAO().list().isEmpty());
		assertFalse(new TerminalDAO().list().isEmpty());
	}

	@Test
	public void anUpgradeFromAVersionWithoutATableRebuildsTheTablesAfterIt() throws Exception {
		// The tablet's database of the version before: no HORARIBOTONERES yet, and AVISOSPENDENTS without MSDATA
		SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
		db.execSQL("DROP TABLE HORARIBOTONERES");
		db.execSQL("DROP TABLE AVISOSPENDENTS");
		db.execSQL("CREATE TABLE AVISOSPENDENTS(ID INTEGER PRIMARY KEY AUTOINCREMENT, CODIBOTO INTEGER)");
		// Lowering the stored version by one makes the database look like the version before, so
		// the next start has to upgrade it.
		db.setVersion(db.getVersion() - 1);
		// Closing the helper lets the start reopen the database and read the lowered version.
		DbHelper.getInstance().close();

		arrencar(false);
		db = DbHelper.getInstance().getWritableDatabase();
		// queryNumEntries fails on a table that does not exist, so a count of zero proves
		// HORARIBOTONERES was created again.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "HORARIBOTONERES"));
		// The MSDATA<0 filter fails on a table without that column, so this zero also proves
		// AVISOSPENDENTS was rebuilt with MSDATA.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "AVISOSPENDENTS", "MSDATA<0"));
	}

	@Test
	public void loginWithTheRightPasswordOpensTheTablesAndQueuesTheLogin() throws Exception {
		MainActivity activity = arrencar(true);
		assertTrue(activity.findViewById(R.id.login_btOK).isEnabled());

		((EditText) activity.findViewById(R.id.login_etContrasenya)).setText("x");
		activity.findViewById(R.id.login_btOK).performClick();
		// A wrong password only shows a toast and starts nothing.
		assertEquals(activity.getString(R.string.contrasenya_incorrecta_), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		Operari operari = (Operari) ((Spinner) activity.findViewById(R.id.login_spOperari)).getSelectedItem();
		((EditText) activity.findViewById(R.id.login_etContrasenya)).setText(operari.getContrasenya());
		activity.findViewById(R.id.login_btOK).performClick();
		// peek leaves the started intent queued, so getNextStartedActivity below still returns it.
		esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The first exchange queued after the login is LOGINTABLET.
		assertEquals("LOGINTABLET", new IntercanviDAO().list().get(0).getAccio());

		Intent seguent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SwipeActivity.class.getName(), seguent.getComponent().getClassName());
		assertEquals(operari.getIdOperari(), Params.getInstance().getIdOperariActual());
		// The login stores terminal 1 as the current terminal here.
		assertEquals(Integer.valueOf(1), Params.getInstance().getIdTerminalActual());
	}

	@Test
	public void autologinTakesTheSameWaiterStraightIn() throws Exception {
		Params.getInstance().setCodiOperariActual(2);
		Params.getInstance().setIdTerminalActual(2);
		Params.getInstance().setAutologin("S"); // as MyApplication leaves it after a short screen-off
		MainActivity activity = arrencar(true);
		// Autologin needs no click; the test only waits for the next activity to be started.
		esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(SwipeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Integer.valueOf(2), Params.getInstance().getOperariActual().getIdOperari());
		assertEquals(Integer.valueOf(2), Params.getInstance().getIdTerminalActual());
		// Autologin is reset to "N", so it takes effect on a single start.
		assertEquals("N", Params.getInstance().getAutologin());
	}
}
