/*
 * Robolectric tests of the products page. Each test logs in, opens a table and drives the page's
 * buttons, keypads and dialogs as a waiter would, then reads back what was stored. Where it
 * matters, results are checked twice: on the ticket's lines reloaded through TiquetDAO and on the
 * orders queued through IntercanviDAO. The helpers productes, linies, menu and ordre do this setup
 * and reading, and horari rewrites one timetable row. Tests that change shared fixture rows
 * through executar restore them in a finally block, so the change is undone even when an assert
 * fails.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galdazo.flyingfeet.etc.ComplementsMenuDialog;
import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.MenuDialog;
import com.galdazo.flyingfeet.etc.ModificarMenuDialog;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.TexteDialog;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.Intercanvi;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Job 8 on the products page: weighed, free-text and menu articles, the quantity keypad, course and seat. */
public class ProductesTest extends ProvaBase {

	/** Logs Anna in, opens table S1 for two diners and goes to the products page. */
	private Tiquet productes(SwipeActivity[] s) throws Exception {
		// The one-element array lets the helper hand back the activity as well as the opened
		// ticket. The table is the first one, for "2" diners, and page 1 is the products page.
		s[0] = iniciarSessio(1, "1111");
		Tiquet tiquet = obrirTaula(s[0], 0, "2");
		pagina(s[0], 1);
		return tiquet;
	}

	private static List<DetallTiquet> linies(Tiquet tiquet) {
		// The ticket is reloaded from the database, so the lines are those actually stored and not
		// an object the page keeps in memory.
		return new TiquetDAO().find(tiquet.getId()).getDetallsTiquet(false);
	}

	/** The last order queued for the article. */
	private static Intercanvi ordre(String idArticle) {
		// Each match overwrites r, so the result is the last match in the order the DAO lists
		// them, or null when no order has that article.
		Intercanvi r = null;
		for (Intercanvi i : new IntercanviDAO().list()) {
			if (idArticle.equals(i.getIdArticle())) {
				r = i;
			}
		}
		return r;
	}

	private static int centims(java.math.BigDecimal b) {
		// Two decimal places become whole cents: 12.50 moves to 1250.0, and intValue gives 1250.
		return b.movePointRight(2).intValue();
	}

	@Test
	public void aWeighedArticleTakesTheWeightTypedOnPesActivity() throws Exception {
		SwipeActivity[] s = new SwipeActivity[1];
		Tiquet tiquet = productes(s);
		article(s[0], "Cuina", "Peix");
		// getNextStartedActivity removes the intent from the queue, and the same intent is
		// replayed into PesActivity below.
		Intent intent = shadowOf(s[0]).getNextStartedActivity();
		assertEquals(PesActivity.class.getName(), intent.getComponent().getClassName());
		// PesActivity is built with the page's own intent so it gets the extras the page put
		// there.
		PesActivity pes = Robolectric.buildActivity(PesActivity.class, intent).setup().get();
		// The keys 1, comma, 2, 5 type 1,25, and the quantity key confirms it and finishes
		// PesActivity.
		for (int id : new int[] { R.id.dialog_teclat_boto1, R.id.dialog_teclat_botoComa, R.id.dialog_teclat_boto2,
				R.id.dialog_teclat_boto5, R.id.dialog_teclat_botoQuantitat }) {
			pes.findViewById(id).performClick();
		}
		assertTrue(pes.isFinishing());
		// Robolectric does not pass the result back by itself, so PesActivity's result code and
		// intent are delivered to the page by hand.
		shadowOf(s[0]).receiveResult(intent, shadowOf(pes).getResultCode(), shadowOf(pes).getResultIntent());
		idle();
		DetallTiquet linia = linies(tiquet).get(0);
		assertEquals("PEIX", linia.getIdArticle());
		// The weight keeps three decimals: 1.250 moves to 1250.
		assertEquals(1250, linia.getQuantitat().movePointRight(3).intValue());
		assertEquals(4500, centims(linia.getPreu()));
		// The kitchen order carries the same 1.250 as the line.
		assertEquals(1250, ordre("PEIX").getQuantitat().movePointRight(3).intValue());
	}

	@Test
	public void aFreeTextArticleTakesTheTypedDescriptionAndPrice() throws Exception {
		SwipeActivity[] s = new SwipeActivity[1];
		Tiquet tiquet = productes(s);
		article(s[0], "Cuina", "Text");
		Dialog d = ShadowDialog.getLatestDialog();
		// The free-text article opens a TexteDialog instead of adding a line straight away.
		assertTrue(d instanceof TexteDialog);
		((EditText) d.findViewById(R.id.dialog_texte_etDescripcio)).setText("Pastís d'aniversari");
		((EditText) d.findViewById(R.id.dialog_texte_etPreu)).setText("12.50");
		d.findViewById(R.id.dialog_texte_btAcceptar).performClick();
		idle();
		DetallTiquet linia = linies(tiquet).get(0);
		// The typed text and price go on a line of article VARIS.
		assertEquals("VARIS", linia.getIdArticle());
		assertEquals("Pastís d'aniversari", linia.getDescripcio());
		assertEquals(1250, centims(linia.getPreu()));
		assertEquals("Pastís d'aniversari", ordre("VARIS").getTextArticle());
		assertEquals(1250, centims(ordre("VARIS").getPreu()));
	}

	@Test
	public void aMenuTakesAnArticlePerLevelAndItsChanges() throws Exception {
		SwipeActivity[] s = new SwipeActivity[1];
		Tiquet tiquet = productes(s);
		MenuDialog md = menuDelDia(s[0]);
		ExpandableListView menu = (ExpandableListView) md.findViewById(R.id.dialog_menus_elvMenu);
		// two menus on the dialog's keypad, then two soups: the first level is full and the dialog closes
		md.findViewById(R.id.teclat9_num2).performClick();
		md.findViewById(R.id.dialog_menus_btMenus).performClick();
		md.findViewById(R.id.teclat9_num2).performClick();
		menu.performItemClick(null, 1, 0);
		idle();
		assertFalse(md.isShowing());
		java.util.Map<String, DetallTiquet> linies = menu(tiquet);
		assertEquals("[MENU, PA, SOPA]", linies.keySet().toString());
		assertEquals(2, linies.get("MENU").getQuantitat().intValue());
		assertEquals(1500, centims(linies.get("MENU").getPreu()));
		assertEquals(2, linies.get("SOPA").getQuantitat().intValue());
		// Each item of a menu points to its menu's line through IdLiniaMenuPare.
		assertEquals(linies.get("MENU").getIdDetallTiquet(), linies.get("SOPA").getIdLiniaMenuPare());

		// the menu line opens the menu again: one soup less, and an entrecot with its doneness
		shadowOf((ListView) s[0].findViewById(R.id.productes_lvTiquet)).performItemClick(0);
		idle();
		md = (MenuDialog) ShadowDialog.getLatestDialog();
		((ExpandableListView) md.findViewById(R.id.dialog_menus_elvMenuTriat)).performItemClick(null, 1, 0);
		Dialog mmd = ShadowDialog.getLatestDialog();
		assertTrue(mmd instanceof ModificarMenuDialog);
		mmd.findViewById(R.id.menu_modificar_btMenys).performClick();
		mmd.findViewById(R.id.menu_modificar_btAcceptar).performClick();
		idle();
		((ExpandableListView) md.findViewById(R.id.dialog_menus_elvMenu)).performItemClick(null, 5, 0);
		idle();
		Dialog cmd = ShadowDialog.getLatestDialog();
		assertTrue(cmd instanceof ComplementsMenuDialog);
		// The first child of the complements layout holds the options, and its second option is
		// clicked; the test expects it to be "Al punt".
		android.view.ViewGroup llista = (android.view.ViewGroup) ((android.view.ViewGroup) cmd
				.findViewById(R.id.dialog_complements_llComplements)).getChildAt(0);
		llista.getChildAt(1).performClick();
		cmd.findViewById(R.id.dialog_complements_btAcceptar).performClick();
		idle();
		// two menus: the second level is not full yet, the waiter accepts
		md.findViewById(R.id.dialog_menus_btAcceptar).performClick();
		idle();
		linies = menu(tiquet);
		assertEquals("[ENTRECOT, MENU, PA, SOPA]", linies.keySet().toString());
		assertEquals(1, linies.get("SOPA").getQuantitat().intValue());
		// The entrecot line is priced at 3.00, which is 300 cents.
		assertEquals(300, centims(linies.get("ENTRECOT").getPreu()));
		List<String> triats = new java.util.ArrayList<String>();
		for (com.galdazo.flyingfeet.model.ComplementTiquet ct : linies.get("ENTRECOT").getComplementsDetallTiquet(0)) {
			// Only the complements marked as chosen are collected. The list is also passed as the
			// assert's message, so a failure shows what was chosen.
			if (ct.isEstat()) {
				triats.add(ct.getTextComplement());
			}
		}
		assertTrue(triats.toString(), triats.contains("Al punt"));
	}

	@Test
	public void theNumberOfMenusTypedInItsDialogResizesTheBread() throws Exception {
		SwipeActivity[] s = new SwipeActivity[1];
		Tiquet tiquet = productes(s);
		MenuDialog md = menuDelDia(s[0]);
		((ExpandableListView) md.findViewById(R.id.dialog_menus_elvMenu)).performItemClick(null, 1, 0);
		idle();
		shadowOf((ListView) s[0].findViewById(R.id.productes_lvTiquet)).performItemClick(0);
		idle();
		md = (MenuDialog) ShadowDialog.getLatestDialog();
		// no number on the keypad: the dialog asks for it
		md.findViewById(R.id.dialog_menus_btMenus).performClick();
		// With no number typed, btMenus asks for it in an AlertDialog whose view is an EditText.
		AlertDialog quants = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(quants).getView()).setText("3");
		quants.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(3, menu(tiquet).get("MENU").getQuantitat().intValue());
		// The bread follows the number of menus: 3 menus give 3 PA.
		assertEquals(3, menu(tiquet).get("PA").getQuantitat().intValue());
	}

	@Test
	public void aWaiterBarredFromOthersLinesChangesTheMenuItemJustPicked() throws Exception {
		SwipeActivity[] s = new SwipeActivity[1];
		productes(s);
		// This row in NOPERMISOS for operator 1 is added after the login, so it applies only from
		// the menu dialog on.
		DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO NOPERMISOS (IDOPERARI, IDPERMIS) VALUES (1, 238)");
		MenuDialog md = menuDelDia(s[0]);
		md.findViewById(R.id.teclat9_num2).performClick();
		md.findViewById(R.id.dialog_menus_btMenus).performClick();
		// a flan for one of the two menus, then the flan on the chosen list
		((ExpandableListView) md.findViewById(R.id.dialog_menus_elvMenu)).performItemClick(null, 7, 0);
		idle();
		((ExpandableListView) md.findViewById(R.id.dialog_menus_elvMenuTriat)).performItemClick(null, 3, 0);

		// Even with that permission row, the flan picked in this dialog can still be changed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ModificarMenuDialog);
	}

	@Test
	public void aFreeTextArticlePricedAt180OpensAtThatPrice() throws Exception {
		// %1$s reuses the single argument, so all five VARIS prices get the same value.
		String preus = "UPDATE ARTICLES SET ARTI_PREUIVA1 = %1$s, ARTI_PREUIVA2 = %1$s, ARTI_PREUIVA3 = %1$s, ARTI_PREUIVA4 = %1$s,"
				+ " ARTI_PREUIVA5 = %1$s WHERE ARTI_ARTICLE = 'VARIS'";
		executar(String.format(preus, "1.80"));
		try {
			SwipeActivity[] s = new SwipeActivity[1];
			Tiquet tiquet = productes(s);
			article(s[0], "Cuina", "Text");
			Dialog d = ShadowDialog.getLatestDialog();
			// The dialog opens with the article's price already filled in, as "1.80".
			assertEquals("1.80", ((EditText) d.findViewById(R.id.dialog_texte_etPreu)).getText().toString());
			((EditText) d.findViewById(R.id.dialog_texte_etDescripcio)).setText("Orxata");
			d.findViewById(R.id.dialog_texte_btAcceptar).performClick();
			idle();
			assertEquals(180, centims(linies(tiquet).get(0).getPreu()));
		} finally {
			// All five prices are set back to 0.00 even if an assert fails.
			executar(String.format(preus, "0.00"));
		}
	}

	@Test
	public void aFreeTextDialogLeftWithBackAddsNoLine() throws Exception {
		SwipeActivity[] s = new SwipeActivity[1];
		Tiquet tiquet = productes(s);
		article(s[0], "Cuina", "Text");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_texte_etDescripcio)).setText("Orxata");
		// Android's Dialog acts on Back at the key-up that follows a key-down, so both events are
		// sent.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(d.isShowing());
		// Leaving with Back closes the dialog and stores nothing, even with a description typed.
		assertTrue(linies(tiquet).isEmpty());
	}

	/** The menu's button on the products page, and the dialog it opens. */
	private static MenuDialog menuDelDia(SwipeActivity s) {
		// The menu is reached through the Cuina button labelled Menú, and the dialog it opens is
		// the latest one.
		article(s, "Cuina", "Menú");
		return (MenuDialog) ShadowDialog.getLatestDialog();
	}

	/** The ticket's lines, those inside menus too, by article. */
	private static java.util.Map<String, DetallTiquet> menu(Tiquet tiquet) {
		// A TreeMap sorts the keys, so keySet prints in alphabetical order, such as [MENU, PA,
		// SOPA]. Two lines of the same article keep only the last one read.
		java.util.Map<String, DetallTiquet> r = new java.util.TreeMap<String, DetallTiquet>();
		for (DetallTiquet d : new TiquetDAO().find(tiquet.getId()).getDetallsTiquet()) {
			r.put(d.getIdArticle(), d);
		}
		return r;
	}

	@Test
	public void theBottomKeypadGivesTheNextArticlesQuantityOnly() throws Exception {
		SwipeActivity[] s = new SwipeActivity[1];
		Tiquet tiquet = productes(s);
		// The 3 applies to the first Aigua only; the second Aigua adds 1 to the same line, giving
		// 4.
		s[0].findViewById(R.id.productes_btTeclat_inferior_num3).performClick();
		article(s[0], "Begudes", "Aigua");
		article(s[0], "Begudes", "Aigua");
		// a key left untouched for 5 s is forgotten
		s[0].findViewById(R.id.productes_btTeclat_inferior_num5).performClick();
		// Idling 6 s, beyond the 5 s limit, drops the 5, so the Canya gets 1 and is stored as
		// article CERVESA.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		article(s[0], "Begudes", "Canya");
		// "Més" asks for a quantity above 9
		s[0].findViewById(R.id.productes_btTeclat_inferior_mes).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("12");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The 12 typed on the Més question goes to the Cafè, the next article.
		article(s[0], "Begudes", "Cafè");
		java.util.Map<String, DetallTiquet> linies = menu(tiquet);
		// The two Aigua taps make one line, so there are three lines for three articles.
		assertEquals(3, linies.size());
		assertEquals(4, linies.get("AIGUA").getQuantitat().intValue());
		assertEquals(1, linies.get("CERVESA").getQuantitat().intValue());
		assertEquals(12, linies.get("CAFE").getQuantitat().intValue());
	}

	@Test
	public void courseAndSeatAreStoredOnTheLine() throws Exception {
		SwipeActivity[] s = new SwipeActivity[1];
		Tiquet tiquet = productes(s);
		// the course typed on its question, the seat from the bottom keypad
		s[0].findViewById(R.id.productes_btPlat).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("2");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The 3 from the keypad is used by btCadira as the seat, so it does not reach the Canya,
		// whose quantity stays 1.
		s[0].findViewById(R.id.productes_btTeclat_inferior_num3).performClick();
		s[0].findViewById(R.id.productes_btCadira).performClick();
		idle();
		article(s[0], "Begudes", "Canya");
		DetallTiquet linia = linies(tiquet).get(0);
		assertEquals(Integer.valueOf(2), linia.getOrdrePlat());
		assertEquals(Integer.valueOf(3), linia.getOrdreCadira());
		assertEquals(1, linia.getQuantitat().intValue());
		// The queued order carries the course as NPlat.
		assertEquals(Integer.valueOf(2), ordre("CERVESA").getNPlat());
	}

	@Test
	public void aMenuOrderedForASeatHasItsCoursesOnThatSeat() throws Exception {
		SwipeActivity[] s = new SwipeActivity[1];
		Tiquet tiquet = productes(s);
		// Seat 3 is set before the menu is opened, so both the menu line and its soup get that
		// seat, and so does the soup's order.
		s[0].findViewById(R.id.productes_btTeclat_inferior_num3).performClick();
		s[0].findViewById(R.id.productes_btCadira).performClick();
		idle();
		MenuDialog md = menuDelDia(s[0]);
		((ExpandableListView) md.findViewById(R.id.dialog_menus_elvMenu)).performItemClick(null, 1, 0);
		idle();

		java.util.Map<String, DetallTiquet> linies = menu(tiquet);
		assertEquals(Integer.valueOf(3), linies.get("MENU").getOrdreCadira());
		assertEquals(Integer.valueOf(3), linies.get("SOPA").getOrdreCadira());
		assertEquals(Integer.valueOf(3), ordre("SOPA").getNCadira());
	}

	@Test
	public void theButtonBarInForceFollowsTheTerminalsTimetable() throws Exception {
		iniciarSessio(1, "1111");
		Params p = Params.getInstance();
		p.setIdTerminalActual(1);
		// Terminal 1 is expected to use button bar 1.
		assertEquals(Integer.valueOf(1), Utils.buscarIdBotonera());
		// terminal 2's timetable CAPDESETMANA: its days and hours chosen around now, so the real date does not matter
		p.setIdTerminalActual(2);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 1 and mapping 0 to 7 gives
		// Monday = 1 to Sunday = 7.
		int avui = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		avui = avui == 0 ? 7 : avui;
		// Tomorrow wraps at the week's end: Sunday 7 gives 7 % 7 + 1 = 1, and Wednesday 3 gives 4.
		int dema = avui % 7 + 1;
		// With only tomorrow's day in the timetable, it is not in force and bar 2 is expected.
		horari("" + dema, "00:00:00", "23:59:59");
		assertEquals(Integer.valueOf(2), Utils.buscarIdBotonera());
		// Adding today, for example "43" on a Wednesday, brings the timetable into force, and bar
		// 3 is expected.
		horari(dema + "" + avui, "00:00:00", "23:59:59");
		assertEquals(Integer.valueOf(3), Utils.buscarIdBotonera());
		// Day "0" and hours after 23:59:59 match no moment, so bar 2 is expected again.
		horari("0", "24:00:00", "24:00:01");
		assertEquals(Integer.valueOf(2), Utils.buscarIdBotonera());
	}

	@Test
	public void aSecondTapOnAButtonOfTheTimetablesBarAddsToItsLine() throws Exception {
		// Every row gets all seven days and the whole day, so the timetable's bar is in force
		// whatever the test's date and time.
		executar("UPDATE DETALLHORARIBOTONERES SET DEHB_DIASETMANA = '1234567', DEHB_HORAINICI = '00:00:00', DEHB_HORAFI = '23:59:59'");
		try {
			Params.getInstance().setIdTerminalActual(2);
			SwipeActivity s = iniciarSessio(1, "1111");
			Tiquet tiquet = obrirTaula(s, 0, null); // T1, which asks no diners
			article(s, "Brunch", "Cafè");
			// The second tap is on the button in the bar's grid, after the first went through
			// article.
			boto(s, R.id.productes_gvBotonera, "Cafè");

			// the parked Canya that opening T1 adds, and the two Cafès on one line
			List<DetallTiquet> linies = linies(tiquet);
			assertEquals(2, linies.size());
			assertEquals("CAFE", linies.get(1).getIdArticle());
			assertEquals(2, linies.get(1).getQuantitat().intValue());
		} finally {
			// The rows are set back to days 6 and 7, 12:00 to 16:00, even if an assert fails.
			executar("UPDATE DETALLHORARIBOTONERES SET DEHB_DIASETMANA = '67', DEHB_HORAINICI = '12:00:00', DEHB_HORAFI = '16:00:00'");
		}
	}

	private static void horari(String dies, String inici, String fi) {
		// Values are bound as arguments, and only the row of timetable CAPDESETMANA changes.
		DbHelper.getInstance().getWritableDatabase().execSQL(
				"UPDATE HORARIBOTONERES SET DIASETMANA=?, HORAINICI=?, HORAFI=? WHERE HORARIBOTONERA='CAPDESETMANA'",
				new Object[] { dies, inici, fi });
	}
}
