/*
 * Edits one ticket line, chosen by the "idDetallTiquet" intent extra, on a screen with an
 * on-screen keypad and a preview of the line. onCreate loads the line, its ticket and its table,
 * builds the keypad through botonera and wires the action buttons. Keypad keys build a number in
 * the calculator EditText. The Plat, Cadira, Quantitat, Preu and Dte keys apply that number to the
 * in-memory line, omplirTiquet redraws the preview and clear resets the keypad. Edits reach
 * storage only through Accept, Delete or a partial invitation, and each of these sets a result and
 * finishes. The keypad state in multiplicador, multi and numPrimer is shared between the keypad
 * listener and clear.
 */
package com.galdazo.flyingfeet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.ComplementsDialog;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.model.Article;
import com.galdazo.flyingfeet.model.CombinatTiquet;
import com.galdazo.flyingfeet.model.CombinatTiquetDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.GrupTPV;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Menjador;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class ModificarActivity extends Activity {

	private Taula taula;
	private Tiquet tiquet;
	/**
	 * idDetallTiquet comes from the intent extra. detallTiquet is the line every control edits in
	 * place; those edits stay in memory until a DAO call stores them.
	 */
	private Integer idDetallTiquet;
	private DetallTiquet detallTiquet;
	/**
	 * plat and cadira hold the last dish order and chair number parsed from the display, after
	 * clamping. They are kept as fields because the keypad listener is an anonymous class.
	 */
	Integer plat, cadira;
	/**
	 * Holds the digits before the comma when Plat or Cadira parses a decimal display such as
	 * "3,5".
	 */
	String articleString;
	private Button btAcceptar;
	private Button btMenys;
	private Button btMes;
	private Button btEsborrar;
	private ImageButton btInvitacio;
	private ImageButton btComplements;

	private TextView tvNomTaula;
	private TextView tvNomMenjador;
	private TextView tvIdComanda;

	/**
	 * Returned by Delete. Android's RESULT_OK is -1 and RESULT_CANCELED is 0, so the caller can
	 * tell this result apart from both.
	 */
	public static final int RESULT_ESBORRAT = -2;

	// Botonera
	String numPrimerString, preuString, quantitatString, dteString;
	/**
	 * Integer part of the display when X is pressed. It becomes the quantity when "=" (the Plat
	 * key) applies a multiplied price. clear resets it to 0.
	 */
	Integer numPrimer;
	BigDecimal preu, quantitat, dte;
	/**
	 * multiplicador stays true from X until clear; during that time the display reads "AxB" and
	 * the Plat key acts as "=". multi is true only between X and the next digit, so that first
	 * digit is placed after the "x".
	 */
	boolean multiplicador = false, multi = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modificar);

		// Permisos de l'operari per al canvi de preu, el descompte i els articles negatius
		final int idOperariActual = Params.getInstance().getIdOperariActual();

		// Per defecte té permís
		boolean botoResta = true;
		boolean botoPreu = true;
		boolean botoDte = true;

		// Comprovem els permisos. Si en troba, no hi haurà més que la ID i no
		// serà null
		final NoPermisDAO noPermisDAO = new NoPermisDAO();
		if (noPermisDAO.find(idOperariActual, 335) != null) {
			botoResta = false;
		}
		if (noPermisDAO.find(idOperariActual, 221) != null) {
			botoPreu = false;
		}
		if (noPermisDAO.find(idOperariActual, 386) != null) {
			botoDte = false;
		}
		// i el boto invitacio
		boolean botoInvitacio = true;
		// Comprovem els pèrmisos
		if (noPermisDAO.find(idOperariActual, 222) != null) {
			botoInvitacio = false;
		}

		// Chairs are used only when the Prigest parameter is exactly "S". Any other value hides
		// chair controls both here and in omplirTiquet.
		final boolean botoCadira = Params.getInstance().getParamsPrigest().getUtilitzarCadires().equals("S");

		// Builds the keypad with its keys greyed out. Each flag decides which action keys a digit
		// press may enable later.
		botonera(botoResta, botoPreu, botoDte, botoCadira);

		Scaler.scaleLayout(getApplicationContext(), findViewById(R.id.modificar_llMain), false);

		idDetallTiquet = (Integer) getIntent().getSerializableExtra("idDetallTiquet");
		detallTiquet = new DetallTiquetDAO().find(idDetallTiquet);
		tiquet = new TiquetDAO().find(detallTiquet.getIdTiquet());
		taula = new TaulaDAO().find(tiquet.getIdTaula());

		tvNomTaula = (TextView) findViewById(R.id.modificar_tvNomTaula);
		tvNomMenjador = (TextView) findViewById(R.id.modificar_tvNomMenjador);
		tvIdComanda = (TextView) findViewById(R.id.modificar_tvIdComanda);
		btAcceptar = (Button) findViewById(R.id.modificar_btAcceptar);
		btInvitacio = (ImageButton) findViewById(R.id.modificar_btInvitacio);
		btComplements = (ImageButton) findViewById(R.id.modificar_btComplements);
		btMes = (Button) findViewById(R.id.modificar_btMes);
		btMenys = (Button) findViewById(R.id.modificar_btMenys);
		btEsborrar = (Button) findViewById(R.id.modificar_btEsborrar);

		// Icons are scaled through Scaler to fixed sizes: 30x30 for the text buttons and 40x40 for
		// the image buttons.
		btEsborrar.setCompoundDrawablesWithIntrinsicBounds(
				Scaler.scaleImage(this.getApplication(), R.drawable.icona_paperera1, 30, 30), null, null, null);
		btInvitacio.setImageDrawable(Scaler.scaleImage(this.getApplication(), R.drawable.icona_sol, 40, 40));
		btComplements.setImageDrawable(Scaler.scaleImage(this.getApplication(), R.drawable.icona_clip_verd, 40, 40));
		btAcceptar.setCompoundDrawablesWithIntrinsicBounds(
				Scaler.scaleImage(this.getApplication(), R.drawable.icona_ok_verd, 30, 30), null, null, null);

		// Accept stores the edited line with the same "ML" call used for the kept part of a split.
		// It then returns RESULT_OK.
		btAcceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DetallTiquetDAO().persist(tiquet, detallTiquet, true, true, "ML", "", null);

				setResult(RESULT_OK);
				finish();
			}
		});

		// INVISIBLE keeps the button's space in the layout. When the permission is missing, no
		// listener is attached at all.
		if (!botoInvitacio) {
			btInvitacio.setVisibility(View.INVISIBLE);
		} else {
			btInvitacio.setVisibility(View.VISIBLE);

			btInvitacio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The calculator display decides how many units a new invitation covers.
					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					// Taking back an invitation restores the price from the group for the ticket's
					// current tariff (the article's for a line of no button, as the table's automatic
					// article), with its complements and combinations as ComplementsDialog prices
					// them, and stores that tariff on the line too.
					if (detallTiquet.isInvitacio()) {
						detallTiquet.setInvitacio(false);
						String tarifa = Article.getTarifa(tiquet);
						GrupTPV grup = detallTiquet.getGrupTPV();
						BigDecimal preu = (grup != null ? grup.getPreu(tarifa) : detallTiquet.getArticle().getPreu(tarifa))
								.add(detallTiquet.getPreuCombinats());
						for (ComplementTiquet ct : detallTiquet.getComplementsDetallTiquet(0)) {
							if (ct.isEstat()) preu = preu.add(ct.getVariacioPreu());
						}
						detallTiquet.setPreu(preu);
						detallTiquet.setNTarifa(tarifa);
						omplirTiquet(detallTiquet, true, botoCadira);
					} else {
						// The comma is turned into a dot before parsing. Any parse failure,
						// including an empty display, leaves val null, and a null val invites the
						// whole line.
						BigDecimal val = null;
						try {
							val = new BigDecimal(calculadoraEditText.getText().toString().replace(",", "."));
						} catch (Exception e) {
						}
						// Only a value strictly between 0 and the line's quantity splits the line.
						// Example: quantity 5 and display "2" gives a split of 3 paid and 2
						// invited. A display of "0", "5", "7" or text instead invites all 5 units.
						if (val == null || val.compareTo(new BigDecimal("0.0")) <= 0
								|| val.compareTo(detallTiquet.getQuantitat()) >= 0) {
							detallTiquet.setInvitacio(true);
							omplirTiquet(detallTiquet, true, botoCadira);
						} else {
							// Separa les unitats convidades en una línia nova
							DetallTiquet dtNou = detallTiquet.clone();
							dtNou.setId(null);
							dtNou.setQuantitat(val);
							dtNou.setIdDetallTiquet(null);
							dtNou.setInvitacio(true);
							// The original line is reduced and stored first, then the new line.
							// The invited line's id is read after its persist call to relink the
							// copies below.
							detallTiquet.setQuantitat(detallTiquet.getQuantitat().subtract(val));
							new DetallTiquetDAO().persist(tiquet, detallTiquet, true, true, "ML", "", null);
							new DetallTiquetDAO().persist(tiquet, dtNou, false, false, "NL", "", null);
							// The invited part takes the line's combinations and complements, as a
							// split line does, before its order is queued.
							CombinatTiquetDAO cbntDAO = new CombinatTiquetDAO();
							ComplementTiquetDAO cpltDAO = new ComplementTiquetDAO();
							// Each combination's complements are fetched with the original ids
							// before the combination is re-pointed at the new line and stored
							// again. The id read after that persist links the copied complements
							// to the stored combination.
							for (CombinatTiquet ct : cbntDAO.list(detallTiquet.getId())) {
								List<ComplementTiquet> complementsCombinat = cpltDAO.list(detallTiquet.getId(), ct.getId());
								ct.setId(null);
								ct.setIdDetallTiquet(dtNou.getId());
								cbntDAO.persist(ct);
								for (ComplementTiquet comple : complementsCombinat) {
									comple.setIdCombinatTiquet(ct.getId());
								}
								cpltDAO.copiar(complementsCombinat, dtNou);
							}
							// After the combinations, the complements that list3 returns for the
							// original line are copied onto the invited line.
							cpltDAO.copiar(cpltDAO.list3(detallTiquet.getId()), dtNou);
							// The order for the invited line is queued only after the line and its
							// copies are stored. The screen then closes with RESULT_OK, because
							// both lines are already persisted.
							new IntercanviDAO().ordreCanviarTiquet(tiquet, dtNou, true, "NL", "", null);
							setResult(RESULT_OK);
							finish();
						}
					}
				}
			});
		}

		// The dialog edits detallTiquet directly, and the preview is redrawn when it closes.
		// Setting the dismiss listener after show still catches the dismissal, since that happens
		// on a later user action.
		btComplements.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComplementsDialog dialog = new ComplementsDialog(ModificarActivity.this, detallTiquet);
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						omplirTiquet(detallTiquet, true, botoCadira);
					}
				});
			}
		});
		// si te complements el mostramos
		if (detallTiquet.getArticle() != null && detallTiquet.getArticle().getIdComplement() != null
				&& !detallTiquet.getArticle().getIdComplement().equals(0)) {
			btComplements.setVisibility(View.VISIBLE);
		} else {
			btComplements.setVisibility(View.GONE);
		}

		btMes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping up skips zero. Example: -1 goes to 1 rather than 0, and 2.5 goes to
				// 3.5.
				if (detallTiquet.getQuantitat().doubleValue() + 1d == 0d) {
					detallTiquet.setQuantitat(new BigDecimal(1));
				} else {
					detallTiquet.setQuantitat(new BigDecimal(detallTiquet.getQuantitat().doubleValue() + 1d));
				}
				omplirTiquet(detallTiquet, true, botoCadira);
			}
		});

		// Copied into a final local so the anonymous listener can read it. Without the permission,
		// only quantities above 1 go down, so the result stays above 0: 2 becomes 1, 1.5 becomes
		// 0.5, and 1 stays 1. With the permission, 1 jumps to -1 instead of 0.
		final boolean permisResta = botoResta;
		btMenys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (permisResta || detallTiquet.getQuantitat().doubleValue() > 1d) {
					if (detallTiquet.getQuantitat().doubleValue() - 1d == 0d) {
						detallTiquet.setQuantitat(new BigDecimal(-1));
					} else {
						detallTiquet.setQuantitat(new BigDecimal(detallTiquet.getQuantitat().doubleValue() - 1d));
					}
				}
				omplirTiquet(detallTiquet, true, botoCadira);
			}
		});

		// Removes the line through the DAO and returns RESULT_ESBORRAT, so the caller can tell a
		// deletion from an accepted edit.
		btEsborrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DetallTiquetDAO().delete(tiquet, detallTiquet, true, true, "", "", null);

				setResult(RESULT_ESBORRAT);
				finish();
			}
		});

		// The table name and dining-room name are filled only when the table and its dining room
		// were found; otherwise the labels keep their layout text.
		if (taula != null) {
			tvNomTaula.setText(taula.getDescripcio());
			Menjador menjador = taula.getMenjador();
			if (menjador != null) {
				tvNomMenjador.setText(menjador.getNom());
			}
		}

		if (tiquet != null) {
			tvIdComanda.setText(tiquet.getId().toString());
		}

		// First draw of the line preview, which every later edit redraws through the same method.
		omplirTiquet(detallTiquet, true, botoCadira);
	}

	@SuppressLint("InflateParams")
	private void omplirTiquet(DetallTiquet detall, boolean llComplements, boolean botoCadira) {
		final Article article = detall.getArticle();

		ImageView ivImatge = (ImageView) findViewById(R.id.item_tiquet_ivImatge);
		TextView tvUnitats = (TextView) findViewById(R.id.item_tiquet_tvUnitats);
		TextView tvPreu = (TextView) findViewById(R.id.item_tiquet_tvPreu);
		TextView tvDte = (TextView) findViewById(R.id.item_tiquet_tvDte);
		TextView tvText = (TextView) findViewById(R.id.item_tiquet_tvText);
		TextView tvTotal = (TextView) findViewById(R.id.item_tiquet_tvTotal);
		ImageView ivPlat = (ImageView) findViewById(R.id.item_tiquet_ivOrdrePlat);
		TextView tvCadira = (TextView) findViewById(R.id.item_tiquet_tvCadira);
		LinearLayout llComplements2 = (LinearLayout) findViewById(R.id.item_tiquet_llComplements);

		if (!botoCadira)
			tvCadira.setVisibility(View.GONE);

		if (detall != null) {
			GrupTPV grup = detall.getGrupTPV();
			if (grup != null && grup.getImatge() != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(grup.getImatge(), 0, grup.getImatge().length);
				ivImatge.setImageBitmap(bmp);
			} else {
				ivImatge.setImageBitmap(null);
			}
			// Quantity and unit price use the line's own formatting. The total uses the pattern
			// below; for example, 1234.5 shows as "1,234.50" in a locale that uses a comma as the
			// grouping separator.
			tvUnitats.setText(detall.getFmtQuantitat() + " x ");
			tvPreu.setText(detall.getFmtPreu());
			if (detall.isInvitacio()) {
				tvTotal.setText(R.string.invitaci_);
			} else {
				DecimalFormat formatPreu = new DecimalFormat("#,##0.00");
				tvTotal.setText(formatPreu.format(detall.getTotal()));
			}
			// For an invited line, tvDte keeps whatever text it had. Otherwise a non-zero discount
			// shows as " - 10.00%", and zero clears the label.
			if (detall.isInvitacio()) {
			} else if (detall.getDescompte().doubleValue() != 0d) {
				DecimalFormat formatDesc = new DecimalFormat("##0.00");
				tvDte.setText(" - " + formatDesc.format(detall.getDescompte()) + "%");
			} else {
				tvDte.setText("");
			}

		}
		// The line's own description is shown first. The article's description is used only when
		// the line's is empty.
		if (detall.getDescripcio().length() != 0) {
			tvText.setText(detall.getDescripcio());
		} else {
			// S'ha d'informar el camp article abans mostrar les dades d'aquest.
			if (article != null && article.getDescripcio() != null) {
				tvText.setText(article.getDescripcio());
			} else {
				tvText.setText("");
			}
		}

		if (article.getTipus().equals("A11")) {
			// No volem mostrar info de plat per als articles de tipus A11.
			ivPlat.setImageBitmap(null);
		} else {

			// Orders 1 to 9 have their own icons, the same range the Plat key clamps to. Any other
			// value, including 0, gets the generic icon.
			switch (detall.getOrdrePlat()) {
			case 1:
				ivPlat.setImageResource(R.drawable.icona_plat1p);
				break;
			case 2:
				ivPlat.setImageResource(R.drawable.icona_plat2p);
				break;
			case 3:
				ivPlat.setImageResource(R.drawable.icona_plat3p);
				break;
			case 4:
				ivPlat.setImageResource(R.drawable.icona_plat4p);
				break;
			case 5:
				ivPlat.setImageResource(R.drawable.icona_plat5p);
				break;
			case 6:
				ivPlat.setImageResource(R.drawable.icona_plat6p);
				break;
			case 7:
				ivPlat.setImageResource(R.drawable.icona_plat7p);
				break;
			case 8:
				ivPlat.setImageResource(R.drawable.icona_plat8p);
				break;
			case 9:
				ivPlat.setImageResource(R.drawable.icona_plat9p);
				break;

			default:
				// desconegut o 0
				ivPlat.setImageResource(R.drawable.icona_platp);
				break;
			}
		}

		// The chair number is shown only when chairs are enabled.
		if (!"S".equals(Params.getInstance().getParamsPrigest().getUtilitzarCadires())) {
			tvCadira.setVisibility(View.GONE);
		} else {
			tvCadira.setText(detall.getOrdreCadira().toString());
		}

		// The old rows are removed first so repeated redraws do not stack duplicate complement
		// rows.
		llComplements2.removeAllViews();
		if (!llComplements) {
			return;
		}

		// Only complements whose isEstat is true get a row. A zero price variation is shown in
		// blue with no amount. Any other variation is shown in red with the amount formatted for
		// the line's quantity.
		List<ComplementTiquet> cst = new ComplementTiquetDAO().list(detall.getId(), 0);
		for (ComplementTiquet complement : cst) {
			if (complement.isEstat()) {
				LinearLayout llItemComplement = (LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.item_tiquet_complement, null);
				Scaler.scaleLayout(getApplicationContext(), llItemComplement, false);
				TextView tvTextComplement = (TextView) llItemComplement.findViewById(R.id.item_tiquet_complement_tvText);
				TextView tvIncrementComplement = (TextView) llItemComplement
						.findViewById(R.id.item_tiquet_complement_tvIncrement);
				tvTextComplement.setText(complement.getTextComplement());
				if (complement.getVariacioPreu().compareTo(new BigDecimal("0")) == 0) {
					tvIncrementComplement.setText("");
					tvTextComplement.setTextColor(Color.rgb(0, 0, 255));
				} else {
					tvTextComplement.setTextColor(Color.rgb(255, 0, 0));
					tvIncrementComplement.setTextColor(Color.rgb(255, 0, 0));
					tvIncrementComplement.setText(complement.getFmtVariacioPreu(detall.getQuantitat()));
				}
				llComplements2.addView(llItemComplement);
			}
		}
	}

	/**
	 * Builds the keypad. One listener serves every key: digits, comma, C, "-" and X are told apart
	 * by their label text, and the action keys by their view id. All action keys start greyed out,
	 * and a digit press enables only those the permission flags allow.
	 */
	protected void botonera(final boolean botoResta, final boolean botoPreu, final boolean botoDte,
			final boolean botoCadira) {

		// Accedim als controls.
		// Caracters de 0 a 9, "coma", "C", "Menys".
		Button button0 = (Button) findViewById(R.id.dialog_teclat_boto0);
		Button button1 = (Button) findViewById(R.id.dialog_teclat_boto1);
		Button button2 = (Button) findViewById(R.id.dialog_teclat_boto2);
		Button button3 = (Button) findViewById(R.id.dialog_teclat_boto3);
		Button button4 = (Button) findViewById(R.id.dialog_teclat_boto4);
		Button button5 = (Button) findViewById(R.id.dialog_teclat_boto5);
		Button button6 = (Button) findViewById(R.id.dialog_teclat_boto6);
		Button button7 = (Button) findViewById(R.id.dialog_teclat_boto7);
		Button button8 = (Button) findViewById(R.id.dialog_teclat_boto8);
		Button button9 = (Button) findViewById(R.id.dialog_teclat_boto9);
		Button buttonComa = (Button) findViewById(R.id.dialog_teclat_botoComa);
		final Button buttonC = (Button) findViewById(R.id.dialog_teclat_botoBorrar);
		final Button buttonResta = (Button) findViewById(R.id.dialog_teclat_botoRestar);
		// Nous.
		final Button buttonMulti = (Button) findViewById(R.id.dialog_teclat_botoMultiplicar);
		final Button buttonDte = (Button) findViewById(R.id.dialog_teclat_boto_dte);
		final Button buttonPlat = (Button) findViewById(R.id.dialog_teclat_botoPlat);
		final Button buttonQuantitat = (Button) findViewById(R.id.dialog_teclat_botoQuantitat);
		final Button buttonPreu = (Button) findViewById(R.id.dialog_teclat_botoPreu);
		final Button buttonCadira = (Button) findViewById(R.id.dialog_teclat_botoCadira);
		// B1, B2 and B3 are greyed out here and get no listener below.
		Button buttonB1 = (Button) findViewById(R.id.dialog_teclat_B1);
		Button buttonB2 = (Button) findViewById(R.id.dialog_teclat_B2);
		Button buttonB3 = (Button) findViewById(R.id.dialog_teclat_B4);

		// Deshabilitem els botons que han d'estar en desús.
		buttonDte.setEnabled(false);
		// The grey colour marks a disabled key. The same shade is used in clear and the X branch,
		// and white marks an enabled key.
		buttonDte.setTextColor(Color.rgb(196, 196, 196));
		buttonPlat.setEnabled(false);
		buttonPlat.setTextColor(Color.rgb(196, 196, 196));
		buttonMulti.setEnabled(false);
		buttonMulti.setTextColor(Color.rgb(196, 196, 196));
		buttonQuantitat.setEnabled(false);
		buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));
		buttonPreu.setEnabled(false);
		buttonPreu.setTextColor(Color.rgb(196, 196, 196));

		buttonResta.setEnabled(false);
		buttonResta.setTextColor(Color.rgb(196, 196, 196));
		// Without chairs, the chair key is left blank but is still disabled like the others.
		if (!botoCadira) {
			buttonCadira.setText("");
		}
		buttonCadira.setEnabled(false);
		buttonCadira.setTextColor(Color.rgb(196, 196, 196));

		buttonB1.setEnabled(false);
		buttonB1.setTextColor(Color.rgb(196, 196, 196));
		buttonB2.setEnabled(false);
		buttonB2.setTextColor(Color.rgb(196, 196, 196));
		buttonB3.setEnabled(false);
		buttonB3.setTextColor(Color.rgb(196, 196, 196));

		View.OnClickListener ocl = new View.OnClickListener() {
			// Metodo del Click.
			public void onClick(View v) {
				// Declaramos el elemento y obtenemos su ID.
				TextView n = (TextView) v;
				String num = n.getText().toString();
				int id = n.getId();

				/* El 0 habilita el descompte. */
				if (num.equals("0") && botoDte) {
					buttonDte.setEnabled(true);
					buttonDte.setTextColor(Color.WHITE);
				}

				/* 1...9 */
				if (num.compareTo("1") >= 0 && num.compareTo("9") <= 0) {
					if (botoDte) {
						buttonDte.setEnabled(true);
						buttonDte.setTextColor(Color.WHITE);
					}
					buttonPlat.setEnabled(true);
					buttonPlat.setTextColor(Color.WHITE);
					// The multiply key is offered only with the price permission, and only while
					// no X is already in the display.
					if (botoPreu && !multiplicador) {
						buttonMulti.setEnabled(true);
						buttonMulti.setTextColor(Color.WHITE);
					}
					if (botoCadira) {
						buttonCadira.setEnabled(true);
						buttonCadira.setTextColor(Color.WHITE);
					}
					buttonQuantitat.setEnabled(true);
					buttonQuantitat.setTextColor(Color.WHITE);

					if (botoPreu) {
						buttonPreu.setEnabled(true);
						buttonPreu.setTextColor(Color.WHITE);
					}
					if (botoResta) {
						buttonResta.setEnabled(true);
						buttonResta.setTextColor(Color.WHITE);
					}

					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString;
					// Outside multiplication a lone "0" is replaced rather than extended. Example:
					// "0" then 5 gives "5", and "12" then 3 gives "123".
					if (!multiplicador) {
						calculadoraEditTextString = calculadoraEditText.getText().toString();
						if (calculadoraEditTextString.equalsIgnoreCase("0")) {
							calculadoraEditTextString = num;
						} else {
							calculadoraEditTextString = calculadoraEditTextString + num;
						}
						calculadoraEditText.setText(calculadoraEditTextString);
						calculadoraEditText.invalidate();
					} else {
						calculadoraEditTextString = calculadoraEditText.getText().toString();
						// While multiplying, the text before the "x" is kept as the first operand.
						// Dte, Quantitat and Preu are greyed out again, which leaves "=" (and the
						// chair key) usable.
						if (calculadoraEditTextString.indexOf("x") > 0) {
							String[] trosos = calculadoraEditTextString.split("x");
							calculadoraEditTextString = trosos[0];
							buttonDte.setEnabled(false);
							buttonDte.setTextColor(Color.rgb(196, 196, 196));
							buttonQuantitat.setEnabled(false);
							buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));
							buttonPreu.setEnabled(false);
							buttonPreu.setTextColor(Color.rgb(196, 196, 196));
						}
						// First digit after X. Example: "3x" becomes "3", and then "3x5" with the
						// digit 5.
						if (multi) {
							buttonPlat.setEnabled(true);
							if (botoCadira) {
								buttonCadira.setEnabled(true);
							}
							if (calculadoraEditTextString.equalsIgnoreCase("0")) {
								calculadoraEditTextString = num;

								multi = false;
							} else {
								calculadoraEditTextString = calculadoraEditTextString + "x" + num;
								multi = false;
							}
							calculadoraEditText.setText(calculadoraEditTextString);
							calculadoraEditText.invalidate();
						} else {
							// Later digits are added to the full text. Example: "3x5" then 7 gives
							// "3x57".
							calculadoraEditTextString = calculadoraEditText.getText().toString();
							if (calculadoraEditTextString.equalsIgnoreCase("0")) {
								calculadoraEditTextString = num;
							} else {
								calculadoraEditTextString = calculadoraEditTextString + num;
							}
							calculadoraEditText.setText(calculadoraEditTextString);
							calculadoraEditText.invalidate();
						}
					}
				} else if (num.equals("0")) {
					/* 0 */
					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					if (!calculadoraEditTextString.equalsIgnoreCase("0")) {
						calculadoraEditTextString = calculadoraEditTextString + num;
					}
					// A zero right after X starts the second operand, as any other digit does.
					multi = false;
					calculadoraEditText.setText(calculadoraEditTextString);
					calculadoraEditText.invalidate();
				} else if (num.equals(",")) {
					/* "," */
					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					if (calculadoraEditTextString.equalsIgnoreCase("0")) {
						calculadoraEditTextString = calculadoraEditTextString + ",";
					} else {
						if (calculadoraEditTextString.equalsIgnoreCase("")) {
							calculadoraEditTextString = "";
						} else {
							int pos = calculadoraEditTextString.indexOf(",");
							if (pos == -1) {
								calculadoraEditTextString = calculadoraEditTextString + ",";
							}
						}
					}
					calculadoraEditText.setText(calculadoraEditTextString);
					calculadoraEditText.invalidate();
				} else if (num.equals("C")) {
					/* Clear. */
					clear(botoCadira);
				} else if (num.equals("-")) {
					/* Canvi de signe. */
					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					int pos = calculadoraEditTextString.indexOf("-");
					if (pos == -1) {
						calculadoraEditTextString = "-" + calculadoraEditTextString;
					} else {
						String noNegatiu = calculadoraEditTextString.replace("-", "");
						calculadoraEditTextString = noNegatiu;
					}
					calculadoraEditText.setText(calculadoraEditTextString);
					calculadoraEditText.invalidate();
				} else if (num.equals("X")) {
					/* Multiplicador */
					// afegeix una x a la pantalla i guarda la part entera a numPrimer
					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					buttonDte.setEnabled(false);
					buttonDte.setTextColor(Color.rgb(196, 196, 196));
					buttonPlat.setText("=");
					buttonPlat.setEnabled(false);
					buttonPlat.setTextColor(Color.rgb(196, 196, 196));
					buttonCadira.setEnabled(false);
					buttonCadira.setTextColor(Color.rgb(196, 196, 196));
					buttonQuantitat.setEnabled(false);
					buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));
					buttonPreu.setEnabled(false);
					buttonPreu.setTextColor(Color.rgb(196, 196, 196));
					buttonMulti.setEnabled(false);
					buttonMulti.setTextColor(Color.rgb(196, 196, 196));
					int pos = calculadoraEditTextString.indexOf(",");
					if (pos > 0) {
						String[] trosos = calculadoraEditTextString.split(",");
						numPrimerString = trosos[0];
						try {
							numPrimer = Integer.parseInt(numPrimerString);
						} catch (Exception e) {
							numPrimer = 0;
						}
					} else {
						try {
							numPrimer = Integer.parseInt(calculadoraEditTextString);
						} catch (Exception e) {
							numPrimer = 0;
						}
					}
					// The "x" is added only once; pressing X again leaves the text and flags
					// unchanged.
					pos = calculadoraEditTextString.indexOf("x");
					if (pos == -1) {

						calculadoraEditTextString = calculadoraEditTextString + "x";
						multi = true;
						multiplicador = true;
					}
					calculadoraEditText.setText(calculadoraEditTextString);
					calculadoraEditText.invalidate();

				} else if (id == R.id.dialog_teclat_botoPlat) {
					/* Ordre del plat. */
					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					if (calculadoraEditTextString.length() != 0) {
						if (!multiplicador) {
							int pos = calculadoraEditTextString.indexOf(",");
							if (pos > 0) {

								String[] trosos = calculadoraEditTextString.split(",");
								articleString = trosos[0];
								try {
									plat = Integer.parseInt(articleString);
								} catch (Exception e) {
									plat = 1;
								}

								if (plat > 9) {
									plat = 9;
								} // No acceptem ordres de plat superior a 9.
								if (plat <= 0) {
									plat = 1;
								} // No acceptem ordres de plat inferior (o
									// igual) a 0.

								detallTiquet.setOrdrePlat(plat);
								omplirTiquet(detallTiquet, true, botoCadira);
								clear(botoCadira);
							} else {
								try {
									plat = Integer.parseInt(calculadoraEditTextString);
								} catch (Exception e) {
									plat = 1;
								}

								if (plat > 9) {
									plat = 9;
								} // No acceptem ordres de plat superior a 9.
								if (plat <= 0) {
									plat = 1;
								} // No acceptem ordres de plat inferior (o
									// igual) a 0.

								detallTiquet.setOrdrePlat(plat);
								omplirTiquet(detallTiquet, true, botoCadira);
								clear(botoCadira);
							}
						} // acaba el if multiplicador==false
						else if (multiplicador) {
							// els preus multiplicats per x es posen directament
							// no ponem el plat
							int pos = calculadoraEditTextString.indexOf("x");
							if (pos > 0) {

								String[] trosos = calculadoraEditTextString.split("x");
								calculadoraEditTextString = trosos[1];
							}
							preuString = calculadoraEditTextString.replace(",", ".");
							preu = new BigDecimal(preuString);

							detallTiquet.setQuantitat(new BigDecimal(numPrimer.intValue()));
							detallTiquet.setPreu(preu);
							detallTiquet.setInvitacio(false);
							omplirTiquet(detallTiquet, true, botoCadira);
							clear(botoCadira);
						}
					}
				} /* cadires */else if (id == R.id.dialog_teclat_botoCadira) {
					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					if (calculadoraEditTextString.length() != 0) {

						int pos = calculadoraEditTextString.indexOf(",");
						if (pos > 0) {

							String[] trosos = calculadoraEditTextString.split(",");
							articleString = trosos[0];
							try {
								cadira = Integer.parseInt(articleString);
							} catch (Exception e) {
								cadira = 1;
							}

							if (cadira > 99) {
								cadira = 99;
							}
							if (cadira <= 0) {
								cadira = 1;
							}

							detallTiquet.setOrdreCadira(cadira);
							omplirTiquet(detallTiquet, true, botoCadira);
							clear(botoCadira);
						} else {
							try {
								cadira = Integer.parseInt(calculadoraEditTextString);
							} catch (Exception e) {
								cadira = 1;
							}

							if (cadira > 99) {
								cadira = 99;
							}
							if (cadira <= 0) {
								cadira = 1;
							}

							detallTiquet.setOrdreCadira(cadira);
							omplirTiquet(detallTiquet, true, botoCadira);
							clear(botoCadira);
						}
					}
				} /* Quantitat. */else if (id == R.id.dialog_teclat_botoQuantitat) {

					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					if (calculadoraEditTextString.length() != 0) {

						int pos = calculadoraEditTextString.indexOf("x");
						if (pos > 0) {

							String[] trosos = calculadoraEditTextString.split("x");
							calculadoraEditTextString = trosos[1];
						}
						quantitatString = calculadoraEditTextString.replace(",", ".");
						quantitat = new BigDecimal(quantitatString);
						quantitat = quantitat.setScale(3, BigDecimal.ROUND_HALF_UP);
						detallTiquet.setQuantitat(quantitat);
						omplirTiquet(detallTiquet, true, botoCadira);
						clear(botoCadira);
					}
				} /* Preu. */else if (id == R.id.dialog_teclat_botoPreu) {
					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					if (calculadoraEditTextString.length() != 0) {
						int pos = calculadoraEditTextString.indexOf("x");
						if (pos > 0) {

							String[] trosos = calculadoraEditTextString.split("x");
							calculadoraEditTextString = trosos[1];
						}
						preuString = calculadoraEditTextString.replace(",", ".");
						preu = new BigDecimal(preuString);
						detallTiquet.setPreu(preu);
						detallTiquet.setInvitacio(false);
						omplirTiquet(detallTiquet, true, botoCadira);
						clear(botoCadira);
					}
				} /* Dte. */else if (id == R.id.dialog_teclat_boto_dte) {

					EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
					String calculadoraEditTextString = calculadoraEditText.getText().toString();
					if (calculadoraEditTextString.length() != 0) {

						int pos = calculadoraEditTextString.indexOf("x");
						if (pos > 0) {

							String[] trosos = calculadoraEditTextString.split("x");
							calculadoraEditTextString = trosos[1];
						}
						dteString = calculadoraEditTextString.replace(",", ".");
						dte = new BigDecimal(dteString);
						detallTiquet.setDescompte(dte);
						detallTiquet.setInvitacio(false);
						omplirTiquet(detallTiquet, true, botoCadira);
						clear(botoCadira);
					}
				}
			}
		};

		// Indiquem que el metodo ocl sera invocado cuando hagan click en un
		// elemento.
		button0.setOnClickListener(ocl);
		button1.setOnClickListener(ocl);
		button2.setOnClickListener(ocl);
		button3.setOnClickListener(ocl);
		button4.setOnClickListener(ocl);
		button5.setOnClickListener(ocl);
		button6.setOnClickListener(ocl);
		button7.setOnClickListener(ocl);
		button8.setOnClickListener(ocl);
		button9.setOnClickListener(ocl);
		buttonComa.setOnClickListener(ocl);
		buttonC.setOnClickListener(ocl);
		buttonResta.setOnClickListener(ocl);
		// Nous.
		buttonMulti.setOnClickListener(ocl);
		buttonPlat.setOnClickListener(ocl);
		buttonCadira.setOnClickListener(ocl);
		buttonQuantitat.setOnClickListener(ocl);
		buttonPreu.setOnClickListener(ocl);
		buttonDte.setOnClickListener(ocl);
	}

	/**
	 * Returns the keypad to its start: the display reads "0", numPrimer is 0 and multiplication is
	 * off. The Plat and chair labels are restored, and every action key is greyed until the next
	 * digit. Each action branch calls this after applying a value.
	 */
	private void clear(boolean botoCadira) {
		// Accedim als controls.
		Button buttonResta = (Button) findViewById(R.id.dialog_teclat_botoRestar);
		Button buttonMulti = (Button) findViewById(R.id.dialog_teclat_botoMultiplicar);
		Button buttonDte = (Button) findViewById(R.id.dialog_teclat_boto_dte);
		Button buttonPlat = (Button) findViewById(R.id.dialog_teclat_botoPlat);
		Button buttonCadira = (Button) findViewById(R.id.dialog_teclat_botoCadira);
		Button buttonQuantitat = (Button) findViewById(R.id.dialog_teclat_botoQuantitat);
		Button buttonPreu = (Button) findViewById(R.id.dialog_teclat_botoPreu);
		EditText calculadoraEditText = (EditText) findViewById(R.id.dialog_teclat_etPantallaCalc);
		String calculadoraEditTextString = calculadoraEditText.getText().toString();
		calculadoraEditTextString = "0";
		numPrimerString = null;
		numPrimer = 0;
		multiplicador = false;
		calculadoraEditText.setText(calculadoraEditTextString);
		calculadoraEditText.invalidate();
		buttonDte.setEnabled(false);
		buttonDte.setTextColor(Color.rgb(196, 196, 196));
		buttonPlat.setText(R.string.plat);
		buttonPlat.setEnabled(false);
		buttonPlat.setTextColor(Color.rgb(196, 196, 196));
		if (!botoCadira) {
			buttonCadira.setText("");
		} else {
			buttonCadira.setText(R.string.cadira);
		}
		buttonCadira.setEnabled(false);
		buttonCadira.setTextColor(Color.rgb(196, 196, 196));
		buttonMulti.setEnabled(false);
		buttonMulti.setTextColor(Color.rgb(196, 196, 196));
		buttonQuantitat.setEnabled(false);
		buttonQuantitat.setTextColor(Color.rgb(196, 196, 196));
		buttonPreu.setEnabled(false);
		buttonPreu.setTextColor(Color.rgb(196, 196, 196));
		buttonResta.setEnabled(false);
		buttonResta.setTextColor(Color.rgb(196, 196, 196));

	}
}
