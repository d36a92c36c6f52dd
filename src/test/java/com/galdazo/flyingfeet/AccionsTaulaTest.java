/*
 * Robolectric tests that drive the table actions screen and the screens it opens, then check the
 * outcome in SQLite, in the queue of exchange orders for the till, and in the toasts shown. Each
 * test logs in through iniciarSessio, builds its tickets directly through the DAOs with tiquet,
 * and opens AccionsTaulaActivity on one ticket with accions. Buttons and dialogs are clicked in
 * the order a waiter would use them. Because login itself queues LOGINTABLET, the first order
 * caused by a test sits at index 1 of IntercanviDAO().list(). Screens started from the actions
 * screen are built by hand from the intent that shadowOf(a).getNextStartedActivity() captured.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.Intercanvi;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The helpers below share the database that ProvaBase prepares, so a test's assertions see every
 * row that earlier steps of the same test wrote.
 */
public class AccionsTaulaTest extends ProvaBase {

	/** A ticket on the table with lines given as article, quantity, course, seat; kept in SQLite as an order leaves it. */
	private Tiquet tiquet(int idTaula, Object... linies) {
		// The varargs come in groups of four, so "CAFE", 2, 1, 1, "ENTRECOT", 1, 2, 1 gives two
		// lines: CAFE ×2 in course 1 at seat 1, and ENTRECOT ×1 in course 2 at seat 1. A length
		// that is not a multiple of four fails with an index error.
		Tiquet t = new Tiquet();
		t.setIdTaula(idTaula);
		t.setIdTablet(ID_TABLET);
		t.setIdOperari(1);
		// The header is persisted first, so t.getId() is set before any line refers to it.
		new TiquetDAO().persist(t);
		for (int i = 0; i < linies.length; i += 4) {
			DetallTiquet dt = new DetallTiquet();
			dt.setIdTiquet(t.getId());
			dt.setIdArticle((String) linies[i]);
			// Going through toString lets Integer arguments like 2 become BigDecimal quantities.
			dt.setQuantitat(new BigDecimal(linies[i + 1].toString()));
			dt.setPreu(new BigDecimal(valorSqlite(dt)));
			dt.setNTarifa("1");
			dt.setOrdrePlat((Integer) linies[i + 2]);
			dt.setOrdreCadira((Integer) linies[i + 3]);
			dt.setIdOperari(1);
			new DetallTiquetDAO().persist(t, dt, false, false, "NL", "", null);
		}
		// The ticket is reloaded, so the caller gets it as stored after its lines were added.
		return new TiquetDAO().find(t.getId());
	}

	private static String valorSqlite(DetallTiquet dt) {
		// Each line's price is its article's first price from SQLite, turned into text for the
		// BigDecimal constructor.
		return dt.getArticle().getPreu1().toString();
	}

	private AccionsTaulaActivity accions(Tiquet t) {
		// setup() runs the activity through create, start and resume, so its buttons can be
		// clicked straight away.
		Intent intent = new Intent(context, AccionsTaulaActivity.class).putExtra("idTiquet", t.getId());
		return Robolectric.buildActivity(AccionsTaulaActivity.class, intent).setup().get();
	}

	private List<String> ordres() {
		List<String> l = new ArrayList<>();
		// The actions come back in queue order, and tests compare the whole list, starting with
		// LOGINTABLET from the login.
		for (Intercanvi i : new IntercanviDAO().list()) {
			l.add(i.getAccio());
		}
		return l;
	}

	/** The button of row i of a dialog's list of rows (PassarPlatDialog, DescomptesDialog). */
	private static View boto(Dialog d, int idLlista, int i) {
		// Child 0 of a row is its button; child 1 is the row's marker, which the course test
		// checks for visibility.
		return ((ViewGroup) ((ViewGroup) d.findViewById(idLlista)).getChildAt(i)).getChildAt(0);
	}

	private static DetallTiquet linia(Tiquet t, String article) {
		// Only the first line with that article is returned; null means the article is no longer
		// on the ticket, which some tests assert.
		for (DetallTiquet dt : new DetallTiquetDAO().list(t.getId(), false)) {
			if (dt.getIdArticle().equals(article)) {
				return dt;
			}
		}
		return null;
	}

	/** Joins the ticket's table to the one named, from the actions screen. */
	private void ajuntar(Tiquet t, String taula) {
		accions(t).findViewById(R.id.accions_taula_btAjuntarTaula).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		android.widget.Spinner taules = (android.widget.Spinner) d.findViewById(R.id.ajuntarTaula_spTaula);
		// The loop does not stop at a match, so the last entry equal to the name stays selected;
		// when no entry matches, the assertion below fails.
		for (int i = 0; i < taules.getCount(); i++) {
			if (taules.getItemAtPosition(i).toString().equals(taula)) {
				taules.setSelection(i);
			}
		}
		assertEquals(taula, taules.getSelectedItem().toString());
		d.findViewById(R.id.ajuntarTaula_btAcceptar).performClick();
	}

	/** CanviarTaulaActivity opened from the ticket's actions, with S3 chosen as the other table. */
	private Activity canviarTaulaAS3(Tiquet t) {
		AccionsTaulaActivity a = accions(t);
		a.findViewById(R.id.accions_taula_btCanviarTaula).performClick();
		// The click only records the intent, so the activity is built from that intent to run the
		// screen with the same ticket extras.
		Activity c = Robolectric.buildActivity(CanviarTaulaActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		android.widget.Spinner taules = (android.widget.Spinner) c.findViewById(R.id.canviarTaula_spTaula);
		// Entry 1 of the table spinner is taken to be S3, and the assertion below checks this
		// before any test relies on it.
		taules.setSelection(1);
		// Idling the main looper runs the work posted by the selection, such as loading that
		// table's tickets, before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("S3", taules.getSelectedItem().toString());
		return c;
	}

	/** The article's line moved on CanviarTaulaActivity, and the move confirmed. */
	private static void moure(Activity c, String article) {
		android.widget.ListView lv = (android.widget.ListView) c.findViewById(R.id.canviarTaula_lvTiquet);
		// posicio gives -1 when the article is not in the list.
		shadowOf(lv).performItemClick(posicio(lv, article));
		c.findViewById(R.id.canviarTaula_btAcceptar).performClick();
		// Confirming the move goes through an alert, and idling afterwards lets the move's posted
		// work finish before the caller checks the database.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void passCourseQueuesTheKitchenNotice() throws Exception {
		iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "CAFE", 2, 1, 1, "ENTRECOT", 1, 2, 1);
		AccionsTaulaActivity a = accions(t);
		a.findViewById(R.id.accions_taula_btPassarPlat).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Row 1 of the dialog is course 2, the course of the ENTRECOT line, so the queued notice
		// and the ticket's last kitchen course both carry 2.
		boto(d, R.id.dialog_passar_plat_llPlats, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intercanvi ordre = new IntercanviDAO().list().get(1);
		assertEquals("AVISPLATCUINA", ordre.getAccio());
		assertEquals(Integer.valueOf(2), ordre.getNPlat());
		assertEquals(Integer.valueOf(2), new TiquetDAO().find(t.getId()).getUltimPlatCuina());
		// Passing a course closes the actions screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void theTablesPageStoresTheFirstCourseOfATicketWithNoneSent() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "CAFE", 1, 1, 1, "ENTRECOT", 1, 2, 1);
		// the room shown again, as a waiter does: the list shows S1 with its ticket
		ViewGroup menjadors = (ViewGroup) s.findViewById(R.id.taules_llMenjadors);
		// Switching to room 1 and back to room 0 redraws the tables list with the ticket already
		// on S1.
		menjadors.getChildAt(1).performClick();
		menjadors.getChildAt(0).performClick();
		android.widget.ListView lv = (android.widget.ListView) s.findViewById(R.id.taules_lvTaules);
		// Asking the adapter for row 0's view binds S1's row, which is where the test expects the
		// first course to be stored for a ticket with no course sent.
		lv.getAdapter().getView(0, null, lv);

		accions(t).findViewById(R.id.accions_taula_btPassarPlat).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Only course 1's marker is visible, while course 2's stays invisible.
		assertEquals(View.VISIBLE, ((ViewGroup) ((ViewGroup) d.findViewById(R.id.dialog_passar_plat_llPlats)).getChildAt(0)).getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, ((ViewGroup) ((ViewGroup) d.findViewById(R.id.dialog_passar_plat_llPlats)).getChildAt(1)).getChildAt(1).getVisibility());
	}

	@Test
	public void printTicketAndReprintKitchenQueueTheirOrders() throws Exception {
		iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "CAFE", 2, 1, 1);
		accions(t).findViewById(R.id.accions_taula_btImprimirTiquet).performClick();
		// Printing the receipt leaves the ticket in state "C".
		assertEquals("C", new TiquetDAO().find(t.getId()).getEstat());
		accions(t).findViewById(R.id.accions_taula_btReimprimir).performClick();
		assertEquals(List.of("LOGINTABLET", "IMPRIMIRTIQUET", "REIMPRIMIRCUINA"), ordres());
	}

	@Test
	public void aReceiptPrintedFromTheActionsMarksItsLinesPrinted() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		// a waiter who may not change the lines of a printed receipt
		com.galdazo.flyingfeet.etc.DbHelper.getInstance().getWritableDatabase()
				.execSQL("INSERT INTO NOPERMISOS (IDOPERARI, IDPERMIS) VALUES (1, 316)");
		Tiquet t = obrirTaula(s, 0, "2");
		// A Canya is added on the ticket screen, and the assertion below finds its line under the
		// article code CERVESA.
		article(s, "Begudes", "Canya");
		accions(t).findViewById(R.id.accions_taula_btImprimirTiquet).performClick();

		assertTrue(linia(t, "CERVESA").isComprovantImpres());
		// On page 2, the ticket page, clicking the printed line is refused with a toast, since
		// operator 1 lacks permission 316.
		pagina(s, 2);
		shadowOf((android.widget.ListView) s.findViewById(R.id.tiquet_lvTiquet)).performItemClick(0);
		idle();
		assertEquals(context.getString(R.string.no_tens_perm_s_per_modificar_aquesta_l_nia), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discountAppliesToTheTicketAndNoDiscountRemovesIt() throws Exception {
		iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "CAFE", 2, 1, 1);
		accions(t).findViewById(R.id.accions_taula_btDte).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The discount dialog offers three rows; row 1 sets discount id 2 at 20, and row 2 sets id
		// 0, which clears it.
		assertEquals(3, ((ViewGroup) d.findViewById(R.id.dialog_descomptes_llDtes)).getChildCount());
		boto(d, R.id.dialog_descomptes_llDtes, 1).performClick();
		Tiquet desat = new TiquetDAO().find(t.getId());
		assertEquals(Integer.valueOf(2), desat.getIdDte());
		// compareTo is used so that 20 and 20.00 count as equal despite their different scales.
		assertEquals(0, new BigDecimal(20).compareTo(desat.getDte()));
		Intercanvi ordre = new IntercanviDAO().list().get(1);
		assertEquals("DESCOMPTETIQUET", ordre.getAccio());
		assertEquals(0, new BigDecimal("20").compareTo(ordre.getDescompte()));

		accions(desat).findViewById(R.id.accions_taula_btDte).performClick();
		boto(ShadowDialog.getLatestDialog(), R.id.dialog_descomptes_llDtes, 2).performClick();
		assertEquals(Integer.valueOf(0), new TiquetDAO().find(t.getId()).getIdDte());
		// Removing the discount queues a second DESCOMPTETIQUET, at index 2.
		assertEquals("DESCOMPTETIQUET", new IntercanviDAO().list().get(2).getAccio());
	}

	@Test
	public void deleteTicketAsksThenDeletesAndQueuesIt() throws Exception {
		iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "CAFE", 2, 1, 1);
		AccionsTaulaActivity a = accions(t);
		a.findViewById(R.id.accions_taula_btEsborrarTiquet).performClick();
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Deleting asks first; nothing is removed until the positive button is pressed.
		assertEquals(a.getString(R.string.vol_esborrar_aquesta_comanda_), shadowOf(d).getMessage().toString());
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(new TiquetDAO().find(t.getId()));
		// The lines go with the ticket, so the line list is empty even with its flag set to true.
		assertTrue(new DetallTiquetDAO().list(t.getId(), true).isEmpty());
		assertEquals("ELIMINARTIQUET", new IntercanviDAO().list().get(1).getAccio());
		assertTrue(a.isFinishing());
	}

	@Test
	public void joinTablesJoinsAnotherAndRefusesATableWithSeveralTickets() throws Exception {
		iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "CAFE", 2, 1, 1);
		ajuntar(t, "S3");
		// the current table joins the chosen one, where its ticket goes
		assertEquals(Integer.valueOf(3), new com.galdazo.flyingfeet.model.TaulaDAO().find(1).getIdTaulaAjuntada());
		assertEquals(Integer.valueOf(3), new TiquetDAO().find(t.getId()).getIdTaula());
		assertEquals("AJUNTARTAULES", new IntercanviDAO().list().get(1).getAccio());
		// a joined table cannot then be moved
		accions(t).findViewById(R.id.accions_taula_btCanviarTaula).performClick();
		assertEquals(context.getString(R.string.no_es_pot_traspassar_una_taula_amb_altres_taules_ajuntades),
				ShadowToast.getTextOfLatestToast());

		// Table 3, where the joined ticket now sits, gets a second ticket, so joining from t is
		// refused with a toast.
		tiquet(3, "AIGUA", 1, 1, 1);
		accions(t).findViewById(R.id.accions_taula_btAjuntarTaula).performClick();
		assertEquals(context.getString(R.string.no_es_pot_realitzar_per_tenir_varis_tiquets),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aJoinOutlivesAFullSync() throws Exception {
		iniciarSessio(1, "1111");
		ajuntar(tiquet(1, "CAFE", 2, 1, 1), "S3");
		// acabar waits for the full sync to end; the join must still be recorded on table 1
		// afterwards.
		acabar(com.galdazo.flyingfeet.etc.Sync.totalSync(null));
		assertEquals(Integer.valueOf(3), new com.galdazo.flyingfeet.model.TaulaDAO().find(1).getIdTaulaAjuntada());
	}

	@Test
	public void changeTableAndJoinTakeTheLinesComplements() throws Exception {
		iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "ENTRECOT", 1, 1, 1);
		ComplementTiquet alPunt = new ComplementTiquet();
		alPunt.setIdTiquet(t.getId());
		// The complement is tied to the line's id, so it has to follow the line when the line gets
		// a new id on another ticket.
		alPunt.setIdDetallTiquet(linia(t, "ENTRECOT").getId());
		alPunt.setIdComplement(1);
		alPunt.setIdDetallComplement(2);
		alPunt.setTextComplement("Al punt");
		alPunt.setEstat(true);
		alPunt.setVariacioPreu(BigDecimal.ZERO);
		new ComplementTiquetDAO().persist(alPunt);
		moure(canviarTaulaAS3(t), "ENTRECOT");
		Tiquet s3 = new TiquetDAO().list(3).get(0);
		assertEquals("Al punt", new ComplementTiquetDAO().list3(linia(s3, "ENTRECOT").getId()).get(0).getTextComplement());

		Tiquet s4 = tiquet(4, "CAFE", 1, 1, 1);
		// Joining S3 to S4 carries S3's lines, with their complements, into S4's existing ticket.
		ajuntar(s3, "S4");
		assertEquals("Al punt", new ComplementTiquetDAO().list3(linia(s4, "ENTRECOT").getId()).get(0).getTextComplement());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aJoinedTableIsGreyOnTheMap() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		ajuntar(tiquet(1, "CAFE", 2, 1, 1), "S3");
		// the room shown again draws the map anew
		ViewGroup menjadors = (ViewGroup) s.findViewById(R.id.taules_llMenjadors);
		menjadors.getChildAt(1).performClick();
		menjadors.getChildAt(0).performClick();

		android.graphics.Bitmap mapa = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) s
				.findViewById(R.id.taules_tiMapa)).getDrawable()).getBitmap();
		boolean gris = false;
		// S1 is drawn at 50-170 on both axes, its label in the middle
		for (int x = 80; x < 140; x++) {
			for (int y = 90; y < 130; y++) {
				gris |= mapa.getPixel(x, y) == 0xFFD2D2D2;
			}
		}
		assertTrue(gris);
	}

	@Test
	public void changeTableMovesPartOfALineToANewTicketOnTheOtherTable() throws Exception {
		iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "CAFE", 3, 1, 1, "AIGUA", 1, 1, 1);
		Activity c = canviarTaulaAS3(t);
		// Keying 2 before choosing the CAFE line moves 2 of its 3 units, leaving 1 on the original
		// ticket.
		c.findViewById(R.id.teclat9_num2).performClick();
		moure(c, "CAFE");

		assertEquals(0, BigDecimal.ONE.compareTo(linia(t, "CAFE").getQuantitat()));
		Tiquet nou = new TiquetDAO().list(3).get(0);
		assertEquals(0, new BigDecimal(2).compareTo(linia(nou, "CAFE").getQuantitat()));
		// The move queues one CANVIARTIQUET for each ticket touched, then a transfer print whose
		// kitchen-printed flag is "T".
		assertEquals(List.of("LOGINTABLET", "CANVIARTIQUET", "CANVIARTIQUET", "IMPRIMIRTRASPASTAULA"), ordres());
		assertEquals("T", new IntercanviDAO().list().get(3).getImpresCuina());
		assertTrue(c.isFinishing());
	}

	@Test
	public void changeTableTakesTheLinesToTheTicketChosenOnTheOtherTable() throws Exception {
		iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "CAFE", 1, 1, 1);
		tiquet(3, "AIGUA", 1, 1, 1);
		Tiquet segon = tiquet(3, "CERVESA", 1, 1, 1);
		Activity c = canviarTaulaAS3(t);
		android.widget.Spinner tiquets = (android.widget.Spinner) c.findViewById(R.id.canviarTaula_spTiquet);
		// Entry 1 of the ticket spinner is the second ticket on S3, and the assertion confirms it
		// is segon.
		tiquets.setSelection(1);
		assertEquals(segon.getId(), ((Tiquet) tiquets.getSelectedItem()).getId());
		moure(c, "CAFE");

		// The moved line is added after the lines segon already had.
		assertEquals(List.of("CERVESA", "CAFE"), articles(segon));
	}

	@Test
	public void splitByLinesThenChargeThePartWithChange() throws Exception {
		iniciarSessio(1, "1111");
		Tiquet t = tiquet(1, "CAFE", 2, 1, 1, "ENTRECOT", 1, 2, 1);
		AccionsTaulaActivity a = accions(t);
		a.findViewById(R.id.accions_taula_btFraccionarComanda).performClick();
		Activity f = Robolectric.buildActivity(FraccionarActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		android.widget.ListView lv = (android.widget.ListView) f.findViewById(R.id.fraccionar_lvTiquet);
		// Keying 1 before the clicks moves one CAFE; the ENTRECOT has quantity 1 and goes whole,
		// so the part totals 23.40.
		f.findViewById(R.id.teclat9_num1).performClick();
		shadowOf(lv).performItemClick(posicio(lv, "CAFE"));
		shadowOf(lv).performItemClick(posicio(lv, "ENTRECOT"));
		assertEquals("23.40", ((android.widget.TextView) f.findViewById(R.id.fraccionar_tvTotal1)).getText().toString());
		f.findViewById(R.id.fraccionar_btCobrar).performClick();
		Intent cobrar = shadowOf(f).getNextStartedActivity();

		assertEquals(0, BigDecimal.ONE.compareTo(linia(t, "CAFE").getQuantitat()));
		assertNull(linia(t, "ENTRECOT"));
		Tiquet part = new TiquetDAO().find((Integer) cobrar.getSerializableExtra("idTiquet"));
		assertEquals(23.4, part.getTotal(true), 0.001);

		Activity c = Robolectric.buildActivity(CobrarActivity.class, cobrar).setup().get();
		ViewGroup botons = (ViewGroup) c.findViewById(R.id.cobrar_llBotons);
		// There are two payment rows: row 0 is cash and row 1 is card.
		assertEquals(2, botons.getChildCount());
		android.widget.EditText efectiu = (android.widget.EditText) botons.getChildAt(0).findViewById(R.id.item_boto_cobrar_etImport);
		efectiu.setText("20");
		c.findViewById(R.id.cobrar_btCobrar).performClick();
		// Cash 20 alone is below 23.40, so the charge is refused.
		assertEquals("Import inferior al valor de la comada", ShadowToast.getTextOfLatestToast());
		android.widget.EditText targeta = (android.widget.EditText) botons.getChildAt(1).findViewById(R.id.item_boto_cobrar_etImport);
		targeta.setText("10");
		// Cash 20 plus card 10 make 30, so the change is 30 − 23.40 = 6.60.
		assertEquals("6.60", ((android.widget.TextView) c.findViewById(R.id.cobrar_tvCanvi)).getText().toString());
		efectiu.setText("");
		targeta.setText("30");
		c.findViewById(R.id.cobrar_btCobrar).performClick();
		// Card 30 alone is over the total, so this charge is refused too.
		assertEquals("Import superior al valor de la comanda", ShadowToast.getTextOfLatestToast());
		efectiu.setText("20");
		targeta.setText("");
		// The card row's own button fills in what is left after the cash: 23.40 − 20 = 3.4.
		botons.getChildAt(1).findViewById(R.id.item_boto_cobrar_btCobrar).performClick();
		assertEquals("3.4", targeta.getText().toString());
		c.findViewById(R.id.cobrar_btCobrar).performClick();

		assertTrue(c.isFinishing());
		Intercanvi ordre = new IntercanviDAO().list().get(new IntercanviDAO().list().size() - 1);
		assertEquals("COBRAR", ordre.getAccio());
		// Amounts are kept in hundredths per payment type: 20.00 as 2000 for type 1 and 3.40 as
		// 340 for type 2.
		assertEquals("S[1,2000][2,340]", ordre.getCobrament());
		assertNull(new TiquetDAO().find(part.getId()));
		// The paid part is deleted, and table 1 keeps only the original ticket.
		assertEquals(1, new TiquetDAO().list(1).size());

		// the next periodic exchange takes the orders to the till
		long inici = System.currentTimeMillis() / 1000 - 5;
		com.galdazo.flyingfeet.etc.MySQLAccess m = new com.galdazo.flyingfeet.etc.MySQLAccess();
		assertTrue(m.connect());
		com.galdazo.flyingfeet.etc.SyncPeriodica.tabletAPrigest(m, false);
		String on = " FROM INTERCANVITPVMOBIL WHERE INTM_IDTABLET=1 AND INTM_IDTIQUETTABLET=" + part.getIdTiquet()
				+ " AND INTM_DATAHORA >= FROM_UNIXTIME(" + inici + ")";
		try {
			assertEquals("S[1,2000][2,340]", valor("SELECT INTM_COBRAMENT" + on + " AND INTM_ACCIO='COBRAR'"));
		} finally {
			// The till rows are deleted even when the check fails, so later runs start clean.
			executar("DELETE" + on);
		}
		// Once the periodic exchange has sent them, the local order queue is empty.
		assertTrue(new IntercanviDAO().list().isEmpty());
	}

	@Test
	public void forcedPaymentChargesTheCashPrefilledWithTheTotal() throws Exception {
		iniciarSessio(1, "1111");
		// With forced payment on, the cash amount is prefilled with the total, so pressing charge
		// with nothing typed completes the payment.
		com.galdazo.flyingfeet.etc.Params.getInstance().getParamsPrigest().setCobroObligat("S");
		Tiquet t = tiquet(1, "AIGUA", 1, 1, 1);
		AccionsTaulaActivity a = accions(t);
		a.findViewById(R.id.accions_taula_btCobrar).performClick();
		Activity c = Robolectric.buildActivity(CobrarActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		c.findViewById(R.id.cobrar_btCobrar).performClick();

		assertTrue(c.isFinishing());
		assertEquals("COBRAR", new IntercanviDAO().list().get(new IntercanviDAO().list().size() - 1).getAccio());
	}

	@Test
	public void splitBySeatGroupsMovesEachLaterSeatToItsOwnTicket() throws Exception {
		iniciarSessio(1, "1111");
		// The seats are 1, 2 and 3: CAFE stays on the original ticket, while ENTRECOT and AIGUA
		// each move to a new ticket.
		Tiquet t = tiquet(1, "CAFE", 2, 1, 1, "ENTRECOT", 1, 2, 2, "AIGUA", 1, 1, 3);
		AccionsTaulaActivity a = accions(t);
		a.findViewById(R.id.accions_taula_btFraccionarComandaAgrupacions).performClick();

		List<Tiquet> tiquets = new TiquetDAO().list(1);
		assertEquals(3, tiquets.size());
		assertEquals(List.of("CAFE"), articles(t));
		assertEquals(List.of("ENTRECOT"), articles(tiquets.get(1)));
		// A ticket made for a later seat is named with the seat word and the seat's number.
		assertEquals(context.getString(R.string.cadira) + " 3", tiquets.get(2).getIdText());
		assertEquals(List.of("AIGUA"), articles(tiquets.get(2)));
		// each moved line is taken off the first ticket once
		assertEquals(List.of("LOGINTABLET", "CANVIARTIQUET", "ELIMINARARTICLE", "CANVIARTIQUET", "ELIMINARARTICLE"), ordres());
		assertTrue(a.isFinishing());
	}

	private static int posicio(android.widget.ListView lv, String article) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((DetallTiquet) lv.getAdapter().getItem(i)).getIdArticle().equals(article)) {
				return i;
			}
		}
		// The result -1 means the article is not in the list, and the caller passes it on as is.
		return -1;
	}

	private static List<String> articles(Tiquet t) {
		List<String> l = new ArrayList<>();
		// Articles come back in the DAO's line order, which the tests compare against expected
		// lists.
		for (DetallTiquet dt : new DetallTiquetDAO().list(t.getId(), false)) {
			l.add(dt.getIdArticle());
		}
		return l;
	}
}
