/*
 * Robolectric tests that drive the waiter's path through SwipeActivity: log in, pick a table from
 * the list or the map, add articles through the button grids and their dialogs, change lines from
 * the ticket page, and go back to the tables page. Each test reads the outcome back from the local
 * database through TiquetDAO, and reads the queued exchange orders through IntercanviDAO, whose
 * action names ordres collects. The one test that renumbers shared seed rows maps them back in a
 * finally block so that later tests see the original data. The helpers tocar and text build finger
 * gestures and find dialog buttons by their label.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galdazo.flyingfeet.etc.ComplementsDialog;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.Intercanvi;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 6 to 10: the tables page, opening a table, taking and changing the order, parking the ticket. */
public class ComandaTest extends ProvaBase {

	/**
	 * Keeps the queue's order and its duplicates, so a test can assert on the exact sequence of
	 * actions, as the ModificarActivity test does with three CANVIARTIQUET in a row.
	 */
	private static List<String> ordres() {
		List<String> r = new ArrayList<String>();
		for (Intercanvi i : new IntercanviDAO().list()) {
			r.add(i.getAccio());
		}
		return r;
	}

	@Test
	public void tablesPageShowsTheRoomsTheirTablesAndTheMap() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		ListView taules = (ListView) s.findViewById(R.id.taules_lvTaules);
		// The list opens with four tables. A click on the second child of the rooms bar swaps it
		// for that room's three.
		assertEquals(4, taules.getCount());
		android.widget.LinearLayout menjadors = (android.widget.LinearLayout) s.findViewById(R.id.taules_llMenjadors);
		menjadors.getChildAt(1).performClick();
		assertEquals(3, taules.getCount());
		// The map button swaps the list for the map: the list goes to GONE and the map view to
		// VISIBLE.
		s.findViewById(R.id.taules_btMapa).performClick();
		assertEquals(View.GONE, taules.getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.taules_tiMapa).getVisibility());
	}

	/** A touch on the view from one point to another, moving 40 px at a time, as a finger does. */
	private static void tocar(View v, int x0, int y0, int x1, int y1) {
		// Every event carries the same time t as both down and event time. Moves run along row y1
		// from x0+40 up to x1 at most. For example, 100 to 500 sends moves at 140, 180 … 500,
		// which is ten moves. A tap with x0 equal to x1 sends no move at all, because x0+40 is
		// already past x1. The final idle lets posted callbacks and timeouts run before the caller
		// checks anything.
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int x = x0 + 40; x <= x1; x += 40) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y1, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi") // a tablet's screen, where the drag stays on the map
	public void aDragOnTheMapOpensNoTableWhereATapDoes() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		s.findViewById(R.id.taules_btMapa).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // its layout
		View mapa = s.findViewById(R.id.taules_tiMapa);
		// The dialog shown before the gestures is kept, so assertSame proves the drag opened none
		// and assertNotSame proves the tap did.
		AlertDialog abans = ShadowAlertDialog.getLatestAlertDialog();
		// S1 is drawn at 50-170 on both axes of the map
		tocar(mapa, 100, 100, 500, 100);
		assertSame(abans, ShadowAlertDialog.getLatestAlertDialog());
		tocar(mapa, 100, 100, 100, 100);
		assertNotSame(abans, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void aLongPressOnATableOfTheMapOpensItsActionsAndNotTheTable() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		// The table gets a ticket with a line, and the view goes back to page 0 before the map is
		// opened.
		Tiquet tiquet = obrirTaula(s, 0, "2");
		article(s, "Begudes", "Aigua");
		pagina(s, 0);
		s.findViewById(R.id.taules_btMapa).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View mapa = s.findViewById(R.id.taules_tiMapa);
		long t = android.os.SystemClock.uptimeMillis();
		// A long press is a DOWN, then a second of main-looper time so the long-press timeout can
		// fire, then an UP at the same point stamped one second later.
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
		idle();

		Intent accions = shadowOf(s).getNextStartedActivity();
		assertEquals(AccionsTaulaActivity.class.getName(), accions.getComponent().getClassName());
		assertEquals(tiquet.getId(), accions.getExtras().get("idTiquet"));
		// The pager staying on page 0 shows the long press did not open the table, as a tap does.
		assertEquals(0, ((ViewPager) s.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void tapOnATableOpensANewTicketAskingTheDiners() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet tiquet = obrirTaula(s, 0, "3");
		// Opening a table moves the pager to page 1.
		assertEquals(1, ((ViewPager) s.findViewById(R.id.pager)).getCurrentItem());
		// The ticket is reloaded from the database so the asserts check the stored table id and
		// diner count rather than the in-memory object.
		tiquet = new TiquetDAO().find(tiquet.getId());
		assertEquals(Integer.valueOf(1), tiquet.getIdTaula());
		assertEquals(Integer.valueOf(3), tiquet.getComensals());
	}

	@Test
	public void waiterTakesAnOrderWithAMandatoryComplement() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet tiquet = obrirTaula(s, 0, "2");
		pagina(s, 1);
		boto(s, R.id.productes_gvBotoneraNivell0, "Begudes");
		boto(s, R.id.productes_gvBotonera, "Aigua");
		// A second tap on the same article raises the quantity of the existing line instead of
		// adding a new line, as the size-2 list below shows.
		boto(s, R.id.productes_gvBotonera, "Aigua");
		boto(s, R.id.productes_gvBotoneraNivell0, "Cuina");
		boto(s, R.id.productes_gvBotonera, "Entrecot");

		Dialog complements = ShadowDialog.getLatestDialog();
		assertTrue(complements instanceof ComplementsDialog);
		// Accepting before the mandatory choice is made gives a toast and leaves the dialog open.
		complements.findViewById(R.id.dialog_complements_btAcceptar).performClick();
		assertEquals(s.getString(R.string.hi_ha_complements_obligats), ShadowToast.getTextOfLatestToast());
		assertTrue(complements.isShowing());
		// the first list is the mandatory doneness: "Al punt"
		android.view.ViewGroup llista = (android.view.ViewGroup) ((android.view.ViewGroup) complements
				.findViewById(R.id.dialog_complements_llComplements)).getChildAt(0);
		llista.getChildAt(1).performClick();
		complements.findViewById(R.id.dialog_complements_btAcceptar).performClick();
		idle();

		List<DetallTiquet> linies = new TiquetDAO().find(tiquet.getId()).getDetallsTiquet(false);
		assertEquals(2, linies.size());
		assertEquals("AIGUA", linies.get(0).getIdArticle());
		// The difference is compared so that a quantity held with decimals still compares as an
		// int: 2 minus 2 gives 0.
		assertEquals(0, linies.get(0).getQuantitat().intValue() - 2);
		// Moving the point two places turns 1.80 into 180, so the check does not depend on the
		// BigDecimal's scale.
		assertEquals(180, linies.get(0).getPreu().movePointRight(2).intValue());
		assertEquals("ENTRECOT", linies.get(1).getIdArticle());
		List<String> triats = new ArrayList<String>();
		for (com.galdazo.flyingfeet.model.ComplementTiquet ct : linies.get(1).getComplementsDetallTiquet(0)) {
			// Only the complements whose state is chosen are collected. The list's text is the
			// failure message if "Al punt" is missing.
			if (ct.isEstat()) {
				triats.add(ct.getTextComplement());
			}
		}
		assertTrue(triats.toString(), triats.contains("Al punt"));
		assertTrue(ordres().contains("CANVIARTIQUET"));
	}

	@Test
	public void theChoicesOfAMultipleListNumbered200GoToTheTillAsOneGroup() throws Exception {
		// Each template renumbers the complement list detail in one of three tables.
		String[] canvis = { "DETALLCOMPLEMENTSARTICLES SET DCAR_DETALL = %s WHERE DCAR_DETALL = %s",
				"SUBDETALLCOMPLEMENTSARTICLES SET SDCA_DETALLCOMPLEMENTARTICLE = %s WHERE SDCA_DETALLCOMPLEMENTARTICLE = %s",
				"ARTICLESCAMPSCOMPLEMENTS SET ARCC_DETALLCOMPLEMENTARTICLE = %s WHERE ARCC_DETALLCOMPLEMENTARTICLE = %s" };
		for (String canvi : canvis) {
			// Called with (200, 2), this gives, for example, "UPDATE DETALLCOMPLEMENTSARTICLES SET
			// DCAR_DETALL = 200 WHERE DCAR_DETALL = 2". The finally block swaps the arguments to
			// map 200 back to 2.
			executar("UPDATE " + String.format(canvi, 200, 2));
		}
		try {
			SwipeActivity s = iniciarSessio(1, "1111");
			obrirTaula(s, 0, "2");
			pagina(s, 1);
			boto(s, R.id.productes_gvBotoneraNivell0, "Cuina");
			boto(s, R.id.productes_gvBotonera, "Entrecot");
			android.view.ViewGroup llistes = (android.view.ViewGroup) ShadowDialog.getLatestDialog()
					.findViewById(R.id.dialog_complements_llComplements);
			((android.view.ViewGroup) llistes.getChildAt(0)).getChildAt(1).performClick();
			// chips are chosen already; mushrooms too
			((android.view.ViewGroup) llistes.getChildAt(2)).getChildAt(2).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_complements_btAcceptar).performClick();
			idle();

			// The last order in the queue is the one written for the Entrecot.
			Intercanvi ordre = new IntercanviDAO().list().get(new IntercanviDAO().list().size() - 1);
			// The choices of list 200 must appear in the order's complements as one bracketed
			// group that starts with 200.
			assertTrue(ordre.getComplements(), ordre.getComplements().contains("[200,4,6]"));
		} finally {
			for (String canvi : canvis) {
				executar("UPDATE " + String.format(canvi, 2, 200));
			}
		}
	}

	@Test
	public void backToTheTablesParksTheTicketAndQueuesItsOrders() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet tiquet = obrirTaula(s, 0, "2");
		pagina(s, 1);
		boto(s, R.id.productes_gvBotoneraNivell0, "Begudes");
		boto(s, R.id.productes_gvBotonera, "Canya");
		// Going back to page 0 parks the ticket. The waits let the work it started settle before
		// the queue and the ticket are read.
		pagina(s, 0);
		esperarFils();
		idle();

		List<String> ordres = ordres();
		assertTrue(ordres.toString(), ordres.contains("COMENSALS"));
		assertTrue(ordres.toString(), ordres.contains("APARCARTIQUET"));
		// The ticket's first line is stored as parked.
		assertTrue(new TiquetDAO().find(tiquet.getId()).getDetallsTiquet(false).get(0).isAparcat());
	}

	@Test
	public void anEmptyTicketIsDeletedWhenParked() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet tiquet = obrirTaula(s, 0, "2");
		pagina(s, 0);
		esperarFils();
		idle();
		// A ticket with no lines is removed from the database when parked, and the current ticket
		// is cleared.
		assertNull(new TiquetDAO().find(tiquet.getId()));
		assertNull(Params.getInstance().getTiquetActual());
	}

	/** The button under the view whose text is the one given. */
	private static View text(View v, String text) {
		// This is a depth-first search that returns the first Button whose text equals the label
		// exactly, and null when none matches. Callers click the result directly, so a missing
		// label ends the test with a NullPointerException.
		if (v instanceof android.widget.Button && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View r = text(((android.view.ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	@Test
	public void aComboTakesThePriceVariationOfItsChoices() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet tiquet = obrirTaula(s, 0, "2");
		pagina(s, 1);
		boto(s, R.id.productes_gvBotoneraNivell0, "Begudes");
		boto(s, R.id.productes_gvBotonera, "Gin");
		Dialog combinats = ShadowDialog.getLatestDialog();
		// The search starts from the decor view so it covers the whole dialog window.
		View arrel = combinats.getWindow().getDecorView();
		text(arrel, "Ginebra prèmium").performClick();
		text(arrel, "Tònica").performClick();
		combinats.findViewById(R.id.dialog_combinats_btAcceptar).performClick();
		idle();
		DetallTiquet linia = new TiquetDAO().find(tiquet.getId()).getDetallsTiquet(false).get(0);
		assertEquals("GINTONIC", linia.getIdArticle());
		// 10.00 moved two places gives 1000.
		assertEquals(1000, linia.getPreu().movePointRight(2).intValue());
		// Both chosen parts are stored as combo details of the line.
		assertEquals(2, linia.getCombinatsDetallTiquet().size());
	}

	@Test
	public void theTicketPageChangesALineThroughModificarActivity() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet tiquet = obrirTaula(s, 0, "2");
		pagina(s, 1);
		boto(s, R.id.productes_gvBotoneraNivell0, "Begudes");
		boto(s, R.id.productes_gvBotonera, "Aigua");
		boto(s, R.id.productes_gvBotonera, "Cafè");
		pagina(s, 2);
		ListView linies = (ListView) s.findViewById(R.id.tiquet_lvTiquet);
		assertEquals(2, linies.getCount());

		// The click only records the start of ModificarActivity. The activity is then built from
		// that intent by hand, and row 0 is the Aigua line.
		shadowOf(linies).performItemClick(0);
		ModificarActivity m = Robolectric.buildActivity(ModificarActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// Plus raises Aigua to 2 before Accept. Row 1, the Cafè line, is then deleted.
		m.findViewById(R.id.modificar_btMes).performClick();
		m.findViewById(R.id.modificar_btAcceptar).performClick();
		shadowOf(linies).performItemClick(1);
		m = Robolectric.buildActivity(ModificarActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		m.findViewById(R.id.modificar_btEsborrar).performClick();
		idle();

		List<DetallTiquet> queden = new TiquetDAO().find(tiquet.getId()).getDetallsTiquet(false);
		assertEquals(1, queden.size());
		assertEquals(2, queden.get(0).getQuantitat().intValue());
		// The expected sequence is the login, the two additions and the quantity change, each a
		// CANVIARTIQUET, and then the deletion.
		assertEquals("[LOGINTABLET, CANVIARTIQUET, CANVIARTIQUET, CANVIARTIQUET, ELIMINARARTICLE]", ordres().toString());
	}

	@Test
	public void theTableOrTheTicketRefusedByPermissionsStayClosed() throws Exception {
		// Jordi has tables S1 to S3 only: S4 stays closed
		SwipeActivity s = iniciarSessio(2, "2222");
		// Operator 2 taps row 3, which is S4.
		shadowOf((ListView) s.findViewById(R.id.taules_lvTaules)).performItemClick(3);
		idle();
		assertEquals(s.getString(R.string.no_tens_assignada_aquesta_taula), ShadowToast.getTextOfLatestToast());
		assertNull(Params.getInstance().getTiquetActual());

		// without permission 235 a waiter cannot open Jordi's ticket on S2
		s = iniciarSessio(1, "1111");
		// A NOPERMISOS row takes permission 235 away from operator 1, so the tap on row 1 (S2,
		// which holds operator 2's ticket) is refused with the other toast.
		com.galdazo.flyingfeet.etc.DbHelper.getInstance().getWritableDatabase()
				.execSQL("INSERT INTO NOPERMISOS (IDOPERARI, IDPERMIS) VALUES (1, 235)");
		shadowOf((ListView) s.findViewById(R.id.taules_lvTaules)).performItemClick(1);
		idle();
		assertEquals(s.getString(R.string.no_tens_perm_s_per_accedir_a_aquest_tiquet), ShadowToast.getTextOfLatestToast());
		assertNull(Params.getInstance().getTiquetActual());
	}

	@Test
	public void theRoomsTariffAndItsTimeBandPriceTheArticle() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		((android.widget.LinearLayout) s.findViewById(R.id.taules_llMenjadors)).getChildAt(1).performClick();
		// Row 1 of the second room is opened with null as the diners argument.
		Tiquet tiquet = obrirTaula(s, 1, null);
		pagina(s, 1);
		boto(s, R.id.productes_gvBotoneraNivell0, "Begudes");
		boto(s, R.id.productes_gvBotonera, "Aigua");
		DetallTiquet linia = new TiquetDAO().find(tiquet.getId()).getDetallsTiquet(false).get(0);
		// Terrassa: tariff 3 (2.20), tariff 2 (1.80) in the HAPPY band from 18:00 to 20:00
		int hora = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
		// The expected price follows the current hour: 18 or 19 gives 180, and 17 or 20 gives 220.
		assertEquals(hora >= 18 && hora < 20 ? 180 : 220, linia.getPreu().movePointRight(2).intValue());
	}
}
