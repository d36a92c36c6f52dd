/*
 * Drives the ticket through the screens after waiter 1 logs in: opening tables, adding articles
 * from the products page, editing lines in ModificarActivity, parking the ticket by going back to
 * the tables page, and reading back both the SQLite ticket tables and the queue of exchange orders
 * left for the till. The private helpers at the top wrap these gestures and reads, and each test
 * combines them. Several tests change PRIGEST rows before logging in, so that the sync brings them
 * to the tablet, and put the rows back in a finally block. The last test pushes the queue to
 * PRIGEST and checks the rows it wrote there.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.AvisosDialog;
import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.MySQLAccess;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.SyncPeriodica;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.Intercanvi;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import org.junit.Test;
import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The ticket: a second ticket on a table, ModificarActivity, the ticket page, parking, kitchen prints, the exchange. */
public class TiquetTest extends ProvaBase {

	/** Back to the tables page, and the parking thread run to its end. */
	private static void aparcar(SwipeActivity s) throws Exception {
		// Leaving for page 0 is what starts the parking; it runs on a program thread, so
		// esperarFils waits for that thread before idle handles what it posted to the main thread.
		pagina(s, 0);
		esperarFils();
		idle();
	}

	/** An entrecot with the doneness chosen (the option's position in the mandatory list), and side dishes so. */
	private static void entrecot(SwipeActivity s, int coccio, int... guarnicions) {
		article(s, "Cuina", "Entrecot");
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's container holds one child list per complement; the code treats child 0 as
		// the list of the required choice and child 2 as the side dishes, and clicks the option at
		// each given position.
		ViewGroup llistes = (ViewGroup) d.findViewById(R.id.dialog_complements_llComplements);
		((ViewGroup) llistes.getChildAt(0)).getChildAt(coccio).performClick();
		// Each position given is clicked once; with none given, no side dish is chosen.
		for (int guarnicio : guarnicions) {
			((ViewGroup) llistes.getChildAt(2)).getChildAt(guarnicio).performClick();
		}
		// Accepting closes the dialog and adds the line; idle runs the work it posted.
		d.findViewById(R.id.dialog_complements_btAcceptar).performClick();
		idle();
	}

	/**
	 * Keeps the queued orders whose action equals the one given exactly, in the DAO's list order;
	 * accio must not be null.
	 */
	private static List<Intercanvi> ordres(String accio) {
		List<Intercanvi> r = new ArrayList<Intercanvi>();
		for (Intercanvi i : new IntercanviDAO().list()) {
			if (accio.equals(i.getAccio())) {
				r.add(i);
			}
		}
		return r;
	}

	private static void si() {
		// Accepts the latest alert dialog; if none was shown, d is null and the test fails with a
		// NullPointerException.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static ModificarActivity modificar(SwipeActivity s, int linia) {
		pagina(s, 2);
		// Tapping a line on the ticket page starts ModificarActivity, built here from the started
		// intent; its result reaches SwipeActivity only when a test hands it over with
		// receiveResult.
		shadowOf((ListView) s.findViewById(R.id.tiquet_lvTiquet)).performItemClick(linia);
		return Robolectric.buildActivity(ModificarActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
	}

	private static List<DetallTiquet> linies(Tiquet t) {
		// The ticket is read again from SQLite by id, so the lines are what was saved rather than
		// what the Tiquet in memory holds.
		return new TiquetDAO().find(t.getId()).getDetallsTiquet(false);
	}

	@Test
	public void aLongTapWithMultiTicketOnCreatesASecondTicketOnTheTable() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		// Multi-ticket must be on in PRIGEST's parameters for the long tap to offer a second
		// ticket.
		assertEquals("S", Params.getInstance().getParamsPrigest().getMultiTiquet());
		Tiquet primer = obrirTaula(s, 0, "2");
		article(s, "Begudes", "Canya");
		aparcar(s);

		ListView taules = (ListView) s.findViewById(R.id.taules_lvTaules);
		// The long-tap listener is called directly with no row view, on position 0, the table
		// whose ticket was just parked.
		taules.getOnItemLongClickListener().onItemLongClick(taules, null, 0, 0);
		idle();
		assertEquals(s.getString(R.string.crear_un_nou_tiquet_),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		si();
		Tiquet segon = Params.getInstance().getTiquetActual();
		// The second ticket is a new one on the same table, flagged as multi-ticket, so the table
		// then lists two tickets.
		assertNotEquals(primer.getId(), segon.getId());
		assertEquals(Integer.valueOf(1), segon.getIdTaula());
		assertTrue(new TiquetDAO().find(segon.getId()).isMultitiquet());
		assertEquals(2, new TiquetDAO().list(1).size());
	}

	@Test
	public void modificarMarksAnInvitationAndChangesTheComplements() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = obrirTaula(s, 0, "2");
		article(s, "Begudes", "Aigua");
		entrecot(s, 1);
		// The queue is emptied after the articles are added, so only orders made by the
		// modifications are counted below.
		new IntercanviDAO().list().forEach(i -> new IntercanviDAO().delete(i));

		ModificarActivity m = modificar(s, 0);
		m.findViewById(R.id.modificar_btInvitacio).performClick();
		m.findViewById(R.id.modificar_btAcceptar).performClick();
		m = modificar(s, 1);
		m.findViewById(R.id.modificar_btComplements).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) d.findViewById(R.id.dialog_complements_llComplements)).getChildAt(0))
				.getChildAt(2).performClick();
		d.findViewById(R.id.dialog_complements_btAcceptar).performClick();
		idle();
		m.findViewById(R.id.modificar_btAcceptar).performClick();

		assertTrue(linies(t).get(0).isInvitacio());
		List<Intercanvi> canvis = ordres("CANVIARTIQUET");
		// One CANVIARTIQUET order for each modified line, in the order of the changes; the invited
		// water goes out with invitation "S" and a zero price.
		assertEquals(2, canvis.size());
		assertEquals("AIGUA", canvis.get(0).getIdArticle());
		assertEquals("S", canvis.get(0).getInvitacio());
		assertEquals(0, canvis.get(0).getPreu().signum());
		assertEquals("ENTRECOT", canvis.get(1).getIdArticle());
		// complement 1 (doneness) now option 3, "Molt fet"
		assertTrue(canvis.get(1).getComplements(), canvis.get(1).getComplements().contains("[1,3]"));
	}

	@Test
	public void takingBackAnInvitationKeepsThePriceOfTheSideDish() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = obrirTaula(s, 0, "2");
		// Doneness position 1 with side dish position 2, the priced Bolets; the invitation is then
		// set and taken back on the same line.
		entrecot(s, 1, 2);
		ModificarActivity m = modificar(s, 0);
		m.findViewById(R.id.modificar_btInvitacio).performClick();
		m.findViewById(R.id.modificar_btAcceptar).performClick();
		m = modificar(s, 0);
		m.findViewById(R.id.modificar_btInvitacio).performClick();
		m.findViewById(R.id.modificar_btAcceptar).performClick();

		assertFalse(linies(t).get(0).isInvitacio());
		// 22.00 for the entrecot plus 1.50 for Bolets: after the invitation is taken back, the
		// side dish still adds its price.
		assertEquals(23.50, new TiquetDAO().find(t.getId()).getTotal(true), 0.001);
	}

	@Test
	public void invitingPartOfALineKeepsItsComplementsOnTheInvitedPart() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = obrirTaula(s, 0, "2");
		pagina(s, 1);
		// The products page's keypad key 3 sets the quantity, so the entrecot goes in as one line
		// of 3.
		s.findViewById(R.id.productes_btTeclat_inferior_num3).performClick();
		entrecot(s, 1);
		ModificarActivity m = modificar(s, 0);
		// Typing 1 before pressing invitation invites a part of the line: it is split into an
		// invited line of 1 and a charged line of 2.
		m.findViewById(R.id.dialog_teclat_boto1).performClick();
		m.findViewById(R.id.modificar_btInvitacio).performClick();

		List<DetallTiquet> linies = linies(t);
		assertEquals(2, linies.size());
		for (DetallTiquet linia : linies) {
			// Each part keeps the doneness chosen, "Al punt", among its selected complements.
			assertEquals(linia.isInvitacio() ? 1 : 2, linia.getQuantitat().intValue());
			List<String> triats = new ArrayList<String>();
			for (com.galdazo.flyingfeet.model.ComplementTiquet ct : new com.galdazo.flyingfeet.model.ComplementTiquetDAO().list3(linia.getId())) {
				if (ct.isEstat()) {
					triats.add(ct.getTextComplement());
				}
			}
			assertTrue(triats.toString(), triats.contains("Al punt"));
		}
		// The last CANVIARTIQUET order is the invited part, and it carries the doneness as
		// complement 1, option 2.
		Intercanvi invitada = ordres("CANVIARTIQUET").get(ordres("CANVIARTIQUET").size() - 1);
		assertEquals("S", invitada.getInvitacio());
		assertTrue(invitada.getComplements(), invitada.getComplements().contains("[1,2]"));
	}

	@Test
	public void anInvitedLineShowsNoDiscountOnTheRowItReuses() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		obrirTaula(s, 0, "2");
		article(s, "Begudes", "Aigua");
		article(s, "Begudes", "Canya");
		ModificarActivity m = modificar(s, 0);
		m.findViewById(R.id.dialog_teclat_boto1).performClick();
		m.findViewById(R.id.dialog_teclat_boto0).performClick();
		m.findViewById(R.id.dialog_teclat_boto_dte).performClick();
		m.findViewById(R.id.modificar_btAcceptar).performClick();
		shadowOf(s).receiveResult(m.getIntent(), android.app.Activity.RESULT_OK, null);
		m = modificar(s, 1);
		m.findViewById(R.id.modificar_btInvitacio).performClick();
		m.findViewById(R.id.modificar_btAcceptar).performClick();
		shadowOf(s).receiveResult(m.getIntent(), android.app.Activity.RESULT_OK, null);
		idle();

		ListView lv = (ListView) s.findViewById(R.id.tiquet_lvTiquet);
		// Row 0 is built fresh and must show the 10 discount.
		View fila = lv.getAdapter().getView(0, null, lv);
		assertTrue(((TextView) fila.findViewById(R.id.item_tiquet_tvDte)).getText().toString().contains("10"));
		// the same row shows the invited line, as when the list scrolls
		fila = lv.getAdapter().getView(1, fila, lv);
		assertEquals("", ((TextView) fila.findViewById(R.id.item_tiquet_tvDte)).getText().toString());
	}

	@Test
	public void aSecondOperandStartingWithZeroIsTakenAfterTheXOnModificar() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = obrirTaula(s, 0, "2");
		article(s, "Begudes", "Aigua");
		ModificarActivity m = modificar(s, 0);
		// 3 x 0 and then the discount key, which the zero enables
		for (int id : new int[] { R.id.dialog_teclat_boto3, R.id.dialog_teclat_botoMultiplicar, R.id.dialog_teclat_boto0,
				R.id.dialog_teclat_boto_dte, R.id.dialog_teclat_boto3, R.id.dialog_teclat_botoMultiplicar,
				R.id.dialog_teclat_boto0, R.id.dialog_teclat_botoComa, R.id.dialog_teclat_boto5, R.id.dialog_teclat_botoPlat }) {
			// Each key must be enabled when it is pressed, so a disabled key fails here instead of
			// being skipped silently.
			assertTrue(m.findViewById(id).isEnabled());
			m.findViewById(id).performClick();
		}
		m.findViewById(R.id.modificar_btAcceptar).performClick();

		DetallTiquet linia = linies(t).get(0);
		// Quantity 3 and price 0.5 read back show that the operand after the second x, typed as
		// 0,5, was taken even though it starts with zero.
		assertEquals(3, linia.getQuantitat().intValue());
		assertEquals(0, new java.math.BigDecimal("0.5").compareTo(linia.getPreu()));
	}

	@Test
	public void aSyncedLineWithItsNotesLeftBlankShowsOnTheTicketPage() throws Exception {
		// the till stores the entrecot of S2 with its notes field empty
		executar("INSERT INTO ARTICLESCAMPSCOMPLEMENTS (ARCC_DETALLALBARA, ARCC_DETALLCOMPLEMENTARTICLE, ARCC_VALORCAMPTEXTE,"
				+ " ARCC_VALORCAMPLLISTA, ARCC_VALORCAMPLLISTA2) VALUES (5002, 4, '', 0, 0)");
		try {
			SwipeActivity s = iniciarSessio(1, "1111");
			// Position 1 of the tables list has a ticket from the sync; with null diners no diners
			// question is answered.
			obrirTaula(s, 1, null);
			pagina(s, 2);
			ListView lv = (ListView) s.findViewById(R.id.tiquet_lvTiquet);
			// The line with blank notes is still listed: two lines, with the entrecot's row
			// showing three complements.
			assertEquals(2, lv.getCount());
			View entrecot = lv.getAdapter().getView(1, null, lv);
			assertEquals(3, ((ViewGroup) entrecot.findViewById(R.id.item_tiquet_llComplements)).getChildCount());
		} finally {
			// The inserted row is removed even when an assertion fails, so other tests and later
			// runs see the original data.
			executar("DELETE FROM ARTICLESCAMPSCOMPLEMENTS WHERE ARCC_DETALLALBARA = 5002 AND ARCC_DETALLCOMPLEMENTARTICLE = 4");
		}
	}

	@Test
	public void theTablesAutomaticArticleCanBeInvitedAndChargedAgain() throws Exception {
		// terminal 1 adds bread for each diner at S1
		executar("UPDATE TERMINALS SET TERM_ARTICLETPV = 'PA' WHERE TERM_TERMINAL = 1");
		executar("UPDATE DETALLTAULESTPV SET DETT_ARTICLEAUTOMATIC = 'S' WHERE DETT_DETALL = 1");
		try {
			SwipeActivity s = iniciarSessio(1, "1111");
			Tiquet t = obrirTaula(s, 0, "2");
			pagina(s, 1);
			// Key 2 and then the diners button set two diners, which adds the automatic article PA
			// as the first line.
			s.findViewById(R.id.productes_btTeclat_inferior_num2).performClick();
			s.findViewById(R.id.productes_btComensals).performClick();
			assertEquals("PA", linies(t).get(0).getIdArticle());
			// the line on the products page, invited, then charged again
			for (int i = 0; i < 2; i++) {
				shadowOf((ListView) s.findViewById(R.id.productes_lvTiquet)).performItemClick(0);
				ModificarActivity m = Robolectric.buildActivity(ModificarActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
				m.findViewById(R.id.modificar_btInvitacio).performClick();
				m.findViewById(R.id.modificar_btAcceptar).performClick();
			}
			assertFalse(linies(t).get(0).isInvitacio());
			// The total of 2.00 is the bread charged again once the invitation is taken back.
			assertEquals(2.00, new TiquetDAO().find(t.getId()).getTotal(true), 0.001);
		} finally {
			// Both settings go back to their earlier values in PRIGEST even when the test fails.
			executar("UPDATE TERMINALS SET TERM_ARTICLETPV = '' WHERE TERM_TERMINAL = 1");
			executar("UPDATE DETALLTAULESTPV SET DETT_ARTICLEAUTOMATIC = 'N' WHERE DETT_DETALL = 1");
		}
	}

	@Test
	public void theTicketPageListsTheLinesTheirComplementsAndTheTotal() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = obrirTaula(s, 0, "2");
		article(s, "Begudes", "Aigua");
		// The products page is already showing the drinks, so a second tap on water adds to the
		// same line: two lines, the water at 2 x 1.80.
		boto(s, R.id.productes_gvBotonera, "Aigua");
		entrecot(s, 1);
		pagina(s, 2);

		ListView lv = (ListView) s.findViewById(R.id.tiquet_lvTiquet);
		assertEquals(2, lv.getCount());
		View entrecot = lv.getAdapter().getView(1, null, lv);
		ViewGroup complements = (ViewGroup) entrecot.findViewById(R.id.item_tiquet_llComplements);
		List<String> textos = new ArrayList<String>();
		for (int i = 0; i < complements.getChildCount(); i++) {
			textos.add(((TextView) complements.getChildAt(i).findViewById(R.id.item_tiquet_complement_tvText)).getText().toString());
		}
		assertTrue(textos.toString(), textos.contains("Al punt"));
		// 2 x 1.80 + 22.00
		assertEquals("25,60", ((TextView) s.findViewById(R.id.tiquet_tvTotal)).getText().toString().replace('.', ','));
		assertEquals(25.60, new TiquetDAO().find(t.getId()).getTotal(true), 0.001);
	}

	@Test
	public void aPricedSideDishShowsItsAmountInRedOnTheTicketPage() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		obrirTaula(s, 0, "2");
		entrecot(s, 1, 2);
		pagina(s, 2);

		ListView lv = (ListView) s.findViewById(R.id.tiquet_lvTiquet);
		ViewGroup complements = (ViewGroup) lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_tiquet_llComplements);
		for (int i = 0; i < complements.getChildCount(); i++) {
			TextView text = (TextView) complements.getChildAt(i).findViewById(R.id.item_tiquet_complement_tvText);
			TextView increment = (TextView) complements.getChildAt(i).findViewById(R.id.item_tiquet_complement_tvIncrement);
			if (text.getText().toString().equals("Bolets")) {
				// The priced side dish's name is drawn in pure red and its increment shows 1,50.
				assertEquals(android.graphics.Color.rgb(255, 0, 0), text.getCurrentTextColor());
				assertEquals("1,50", increment.getText().toString().replace('.', ',').trim());
				return;
			}
		}
		// Reached only when no complement row reads Bolets.
		throw new AssertionError("no Bolets on the ticket page");
	}

	@Test
	public void parkingMergesLikeLinesAndQueuesTheKitchenPrint() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = obrirTaula(s, 0, "2");
		article(s, "Begudes", "Canya");
		aparcar(s);
		// The first parking queues one kitchen print.
		assertEquals(1, ordres("IMPRIMIRCUINA").size());

		// Tapping the table again reopens its ticket without the diners dialog; the current ticket
		// must be the same one.
		shadowOf((ListView) s.findViewById(R.id.taules_lvTaules)).performItemClick(0);
		idle();
		assertEquals(t.getId(), Params.getInstance().getTiquetActual().getId());
		article(s, "Begudes", "Canya");
		// Until parking, the second beer is a line of its own.
		assertEquals(2, linies(t).size());
		aparcar(s);

		List<DetallTiquet> linies = linies(t);
		// Parking merges the two like lines into one of quantity 2, queues a second kitchen print
		// and one ELIMINARARTICLE order.
		assertEquals(1, linies.size());
		assertEquals(2, linies.get(0).getQuantitat().intValue());
		assertEquals(2, ordres("IMPRIMIRCUINA").size());
		assertEquals(1, ordres("ELIMINARARTICLE").size());
	}

	@Test
	public void parkingMergesTheLinesOfAFolderWithNoKitchenPrinter() throws Exception {
		// Folder 101 is left without a kitchen printer before the login, so the sync brings that
		// to the tablet; parking must still merge the lines.
		executar("UPDATE GRUPSTPV SET GTPV_IMPRESSORACUINA = '' WHERE GTPV_DETALL = 101");
		try {
			SwipeActivity s = iniciarSessio(1, "1111");
			Tiquet t = obrirTaula(s, 0, "2");
			article(s, "Begudes", "Canya");
			aparcar(s);
			// With null diners the table is reopened without answering any question.
			obrirTaula(s, 0, null);
			article(s, "Begudes", "Canya");
			aparcar(s);

			List<DetallTiquet> linies = linies(t);
			assertEquals(1, linies.size());
			assertEquals(2, linies.get(0).getQuantitat().intValue());
		} finally {
			// The folder's printer is put back even when the test fails.
			executar("UPDATE GRUPSTPV SET GTPV_IMPRESSORACUINA = 'BARRA' WHERE GTPV_DETALL = 101");
		}
	}

	@Test
	public void deletingAMenuLeavesTheMenuOfAnotherTabletsTicket() throws Exception {
		// a menu with its soup on S2's ticket (tablet 2) and on T1's (tablet 1), both at line 3 of their tablet
		executar("INSERT INTO DETALLALBARANS (DEAL_DETALL, DEAL_CANAL, DEAL_ALBARA, DEAL_DIARI, DEAL_ANY, DEAL_ORDENACIO,"
				+ " DEAL_ARTICLE, DEAL_DESCRIPCIO, DEAL_QUANTITAT, DEAL_PREUIVAINCLOS, DEAL_DTEC, DEAL_ORDREPLAT, DEAL_ORDRECADIRA,"
				+ " DEAL_OPERARI, DEAL_IMPRESCOMPROVANT, DEAL_INVITACIO, DEAL_PARE, DEAL_GRUPTPV, DEAL_BOTOTPV) VALUES"
				+ " (5004, 1, 1001, 1, 2025, 3, 'MENU', '', 1, 15.00, 0, 1, 0, 2, 'N', 'N', 0, 102, 124),"
				+ " (5005, 1, 1001, 1, 2025, 4, 'SOPA', '', 1, 0.00, 0, 1, 0, 2, 'N', 'N', 5004, 102, 0),"
				+ " (5006, 1, 1002, 1, 2025, 2, 'MENU', '', 1, 15.00, 0, 1, 0, 1, 'N', 'N', 0, 102, 124),"
				+ " (5007, 1, 1002, 1, 2025, 3, 'SOPA', '', 1, 0.00, 0, 1, 0, 1, 'N', 'N', 5006, 102, 0)");
		// The exchange rows tie each PRIGEST line to a tablet and a line number on it, so the sync
		// maps the four lines onto the two tablets' tickets.
		executar("INSERT INTO INTERCANVITPVMOBILTIQUETSDETALL (INTD_IDDETALLPRIGEST, INTD_IDTABLET, INTD_IDTABLETLINIA) VALUES"
				+ " (5004, 2, 3), (5005, 2, 4), (5006, 1, 3), (5007, 1, 4)");
		try {
			SwipeActivity s = iniciarSessio(1, "1111");
			// the tickets taken again once the menus' combinations are on the tablet, as the next start does
			acabar(com.galdazo.flyingfeet.etc.Sync.initialSync(null));
			((ViewGroup) s.findViewById(R.id.taules_llMenjadors)).getChildAt(1).performClick();
			obrirTaula(s, 0, null);
			pagina(s, 2);
			ListView lv = (ListView) s.findViewById(R.id.tiquet_lvTiquet);
			shadowOf(lv).performItemClick("MENU".equals(((DetallTiquet) lv.getAdapter().getItem(0)).getIdArticle()) ? 0 : 1);
			idle();
			// The delete button of the menus dialog that the tap on the menu line opened.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menus_btEsborrar).performClick();
			idle();

			// The ticket found by (1, 8) is left with a single line, while the one found by (2, 1)
			// keeps all four.
			assertEquals(1, new TiquetDAO().find(1, 8).getDetallsTiquet().size());
			assertEquals(4, new TiquetDAO().find(2, 1).getDetallsTiquet().size());
		} finally {
			// The mapping rows are deleted before the detail rows, whatever the outcome.
			executar("DELETE FROM INTERCANVITPVMOBILTIQUETSDETALL WHERE INTD_IDDETALLPRIGEST IN (5004, 5005, 5006, 5007)");
			executar("DELETE FROM DETALLALBARANS WHERE DEAL_DETALL IN (5004, 5005, 5006, 5007)");
		}
	}

	@Test
	public void aTapAfterModificarAddsToTheLineReadBack() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = obrirTaula(s, 0, "2");
		article(s, "Begudes", "Canya");
		// ModificarActivity is accepted with no change; the next tap on the same beer must add to
		// the line read back instead of making a new one.
		modificar(s, 0).findViewById(R.id.modificar_btAcceptar).performClick();
		idle();
		article(s, "Begudes", "Canya");

		assertEquals(1, linies(t).size());
		assertEquals(2, linies(t).get(0).getQuantitat().intValue());
	}

	@Test
	public void withoutAutomaticKitchenPrintingTheButtonQueuesThePendingPrints() throws Exception {
		// With automatic kitchen printing off, the tables page shows the print button, parking
		// only marks the ticket pending, and the button queues the print and clears the mark.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("pref_aplicacio_impressio_cuina_auto", false).commit();
		SwipeActivity s = iniciarSessio(1, "1111");
		View imprimir = s.findViewById(R.id.taules_btImprimirCuina);
		assertEquals(View.VISIBLE, imprimir.getVisibility());
		Tiquet t = obrirTaula(s, 0, "2");
		article(s, "Begudes", "Canya");
		aparcar(s);
		assertTrue(new TiquetDAO().find(t.getId()).isImpressioPendent());
		assertTrue(ordres("IMPRIMIRCUINA").isEmpty());

		imprimir.performClick();
		assertEquals(1, ordres("IMPRIMIRCUINA").size());
		assertFalse(new TiquetDAO().find(t.getId()).isImpressioPendent());
	}

	@Test
	public void theAlertsButtonOpensTheAlertsOnlyWhenOnAndAllowed() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("pref_aplicacio_avisos_tablets", true).commit();
		// the login starts the alerts' MQTT client, whose service Robolectric binds only when told
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, MqttService.class),
				Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
		SwipeActivity s = iniciarSessio(1, "1111");
		View avisos = s.findViewById(R.id.taules_btAvisos);
		assertEquals(View.VISIBLE, avisos.getVisibility());
		avisos.performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AvisosDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// A NOPERMISOS row for waiter 1 with permission 403 hides the button once the activity is
		// rebuilt from the same intent.
		DbHelper.getInstance().getWritableDatabase().execSQL("INSERT INTO NOPERMISOS (IDOPERARI, IDPERMIS) VALUES (1, 403)");
		s = Robolectric.buildActivity(SwipeActivity.class, s.getIntent()).setup().get();
		assertEquals(View.GONE, s.findViewById(R.id.taules_btAvisos).getVisibility());

		// With the setting off and the permission given back the button stays hidden, so it shows
		// only when both hold.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("pref_aplicacio_avisos_tablets", false).commit();
		DbHelper.getInstance().getWritableDatabase().execSQL("DELETE FROM NOPERMISOS WHERE IDPERMIS=403");
		s = Robolectric.buildActivity(SwipeActivity.class, s.getIntent()).setup().get();
		assertEquals(View.GONE, s.findViewById(R.id.taules_btAvisos).getVisibility());
	}

	@Test
	public void aPreOrderIsParkedOnlyOnceConfirmed() throws Exception {
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = obrirTaula(s, 0, "2");
		article(s, "Begudes", "Canya");
		// the till's pre-order, as the exchange marks it
		Tiquet pre = new TiquetDAO().find(t.getId());
		pre.setPrecomanda(true);
		new TiquetDAO().update(pre);

		pagina(s, 0);
		// Leaving for the tables page asks for the pre-order to be confirmed; the negative answer
		// must park nothing.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s.getString(R.string.vol_validar_aquesta_pre_comanda_), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		esperarFils();
		idle();
		assertTrue(ordres("APARCARTIQUET").isEmpty());
		assertFalse(linies(t).get(0).isAparcat());

		// Going to the products page and back asks again; yes queues CONFIRMARPRE and
		// APARCARTIQUET and clears the flag.
		pagina(s, 1);
		pagina(s, 0);
		si();
		esperarFils();
		idle();
		assertEquals(1, ordres("CONFIRMARPRE").size());
		assertEquals(1, ordres("APARCARTIQUET").size());
		assertFalse(new TiquetDAO().find(t.getId()).isPrecomanda());
	}

	@Test
	public void theQueuedOrdersReachTheTillWithTheNextExchange() throws Exception {
		// Start of the run in seconds, 5 s earlier as a margin, used to tell this run's rows on
		// PRIGEST.
		long inici = System.currentTimeMillis() / 1000 - 5;
		// as tablet 2, so that the rows on the shared server are told from the other tests' ones
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_aplicacio_id_tablet", "2").commit();
		SwipeActivity s = iniciarSessio(1, "1111");
		Tiquet t = obrirTaula(s, 0, "2");
		entrecot(s, 1);
		aparcar(s);
		t = new TiquetDAO().find(t.getId());

		MySQLAccess m = new MySQLAccess();
		assertTrue(m.connect());
		// Pushing the queue to PRIGEST must answer true and leave the tablet's queue empty.
		assertTrue(SyncPeriodica.tabletAPrigest(m, false));
		assertTrue(new IntercanviDAO().list().isEmpty());
		// Picks the rows of this tablet, this table's ticket and this run, for the checks and the
		// cleanup below.
		String on = " FROM INTERCANVITPVMOBIL WHERE INTM_IDTABLET=2 AND INTM_IDTABLETALTATIQUET=2"
				+ " AND INTM_IDTIQUETTABLET=" + t.getIdTiquet() + " AND INTM_DATAHORA >= FROM_UNIXTIME(" + inici + ")";
		try {
			String linia = on + " AND INTM_ACCIO='CANVIARTIQUET'";
			assertEquals("ENTRECOT", valor("SELECT INTM_ARTICLE" + linia));
			assertEquals("1", valor("SELECT INTM_IDTAULA" + linia));
			assertEquals("1", valor("SELECT INTM_OPERARI" + linia));
			assertEquals("1", valor("SELECT INTM_PUNTDEVENDA" + linia));
			assertEquals(0, new java.math.BigDecimal(valor("SELECT INTM_PREU" + linia)).compareTo(new java.math.BigDecimal("22")));
			assertEquals(0, new java.math.BigDecimal(valor("SELECT INTM_QUANTITAT" + linia)).compareTo(java.math.BigDecimal.ONE));
			assertTrue(valor("SELECT INTM_COMPLEMENTS" + linia).contains("[1,2]"));
			assertEquals("121", valor("SELECT INTM_BOTOTPV" + linia));
			// The diners quantity comes back as a decimal text, so it is parsed as a double and
			// truncated: 2.
			assertEquals(2, (int) Double.parseDouble(valor("SELECT INTM_QUANTITAT" + on + " AND INTM_ACCIO='COMENSALS'")));
			assertEquals("1", valor("SELECT COUNT(*)" + on + " AND INTM_ACCIO='APARCARTIQUET'"));
			assertEquals("1", valor("SELECT COUNT(*)" + on + " AND INTM_ACCIO='IMPRIMIRCUINA'"));
		} finally {
			// Also removes the LOGINTABLET row the login wrote as tablet 2 during this run.
			executar("DELETE" + on + " OR (INTM_IDTABLET=2 AND INTM_ACCIO='LOGINTABLET' AND INTM_DATAHORA >= FROM_UNIXTIME(" + inici + "))");
		}
	}
}
