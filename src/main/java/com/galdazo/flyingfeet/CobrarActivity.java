/*
 * Takes payment for one ticket whose id arrives as the "idTiquet" intent extra. It builds one row
 * per payment button from BotoCobramentDAO, each row with its own amount field, and any edit to
 * any field reruns the totals and change calculation. The fields total, totalEfectiu and canvi
 * hold the latest figures, which are read when Cobrar is pressed. That press accepts the payment
 * only if the amounts, less the change, match the ticket total within 0.001. On acceptance it
 * sends the payment string built from the rows through IntercanviDAO, deletes the ticket through
 * TiquetDAO and closes.
 */
package com.galdazo.flyingfeet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.BotoCobrament;
import com.galdazo.flyingfeet.model.BotoCobramentDAO;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Menjador;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Terminal;
import com.galdazo.flyingfeet.model.TerminalDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class CobrarActivity extends Activity {

	private Button btCancelar, btCobrar;
	private TextView tvNomTaula, tvNomMenjador, tvIdComanda, tvTotal, tvCanvi;
	private CheckBox cbImprimir;
	private LinearLayout llBotons;
	/**
	 * Set in onCreate when the Prigest parameter is "S"; while it is set, the first row whose type
	 * is "E" starts prefilled with the full ticket total.
	 */
	private boolean cobroObligat = false;
	/**
	 * Starts from the current terminal's setting and then follows the checkbox; it becomes the
	 * first character of the payment string.
	 */
	private boolean imprimirTiquet = false;

	private Tiquet tiquet;
	private Integer idTiquet;
	private Taula taula;
	DecimalFormat fmt;

	List<BotoCobrament> botonsCobrament;

	/**
	 * Sum of all row amounts, sum of the rows of type "E" only, and the change given back, as last
	 * computed by actualitzaTotals.
	 */
	double total = 0, totalEfectiu = 0, canvi = 0;

	/**
	 * Shared by every amount field, so any keystroke recomputes the totals over all rows, not just
	 * the edited one.
	 */
	TextWatcher tw = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			actualitzaTotals();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cobrar);

		Params p = Params.getInstance();

		if (p.getParamsPrigest().getCobroObligat() != null && p.getParamsPrigest().getCobroObligat().equals("S")) {
			cobroObligat = true;
		}

		Terminal terminal = new TerminalDAO().find(p.getIdTerminalActual());
		if (terminal.getImprimirTpv() != null && terminal.getImprimirTpv().equals("S")) {
			imprimirTiquet = true;
		}

		// The ticket and its table are loaded before any view is wired, because the listeners and
		// the prefill in ferBotonera read tiquet.
		idTiquet = (Integer) getIntent().getSerializableExtra("idTiquet");
		tiquet = new TiquetDAO().find(idTiquet);

		taula = new TaulaDAO().find(tiquet.getIdTaula());

		tvNomTaula = (TextView) findViewById(R.id.cobrar_tvNomTaula);
		tvNomMenjador = (TextView) findViewById(R.id.cobrar_tvNomMenjador);
		tvIdComanda = (TextView) findViewById(R.id.cobrar_tvIdComanda);
		tvTotal = (TextView) findViewById(R.id.cobrar_tvTotal);
		tvCanvi = (TextView) findViewById(R.id.cobrar_tvCanvi);
		cbImprimir = (CheckBox) findViewById(R.id.cobrar_cbImprimir);
		llBotons = (LinearLayout) findViewById(R.id.cobrar_llBotons);
		btCancelar = (Button) findViewById(R.id.cobrar_btCancelar);
		btCobrar = (Button) findViewById(R.id.cobrar_btCobrar);

		fmt = new DecimalFormat("#,##0.00");
		tvTotal.setText(tiquet.getFmtTotal(true));
		tvCanvi.setText("");

		cbImprimir.setChecked(imprimirTiquet);
		cbImprimir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				imprimirTiquet = cbImprimir.isChecked();
			}
		});

		btCancelar.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btCobrar.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				double importTiquet = tiquet.getTotal(true);
				// Accepted only when total minus change equals the ticket total within 0.001.
				// Example: a 23.40 ticket paid with 30 on an "E" row gives change 6.60, and 30 -
				// 6.60 - 23.40 = 0. The same 30 on a row of another type gives change 0, so it is
				// 6.60 over and the excess message shows.
				if (total - canvi - importTiquet < -0.001) {
					Utils.missatge(CobrarActivity.this, "Import inferior al valor de la comada");
				} else if (total - canvi - importTiquet > 0.001) {
					Utils.missatge(CobrarActivity.this, "Import superior al valor de la comanda");
				} else {

					// The kitchen print order, when the terminal asks for it, goes out before the
					// payment order; the ticket is deleted only after both have been sent.
					if (Params.getInstance().getTerminalActual().getImprimirCuinaAlCobrar().equals("S")) {
						new IntercanviDAO().ordreImpressioCuina(tiquet);
					}

					new IntercanviDAO().ordreCobrar(tiquet, tramaCobrament());
					new TiquetDAO().delete(tiquet, false, false, true);

					Utils.missatge(CobrarActivity.this, "Cobrament efectuat");

					finish();
				}
			}
		});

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

		// Rows are built last, so any prefill they do finds the text views and the ticket ready.
		ferBotonera();
		Scaler.scaleLayout(getApplicationContext(), findViewById(R.id.cobrar_llMain), false);

	}

	/**
	 * Inflates one row per payment button in list order and tags each row with its BotoCobrament,
	 * which actualitzaTotals and tramaCobrament read back through getTag.
	 */
	private void ferBotonera() {

		botonsCobrament = new BotoCobramentDAO().list();

		// Keeps the prefill to at most one row even when several buttons have type "E".
		boolean assignarImport = true;

		for (final BotoCobrament bc : botonsCobrament) {
			LinearLayout llBotoCobrar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_boto_cobrar, null);

			Button b = (Button) llBotoCobrar.findViewById(R.id.item_boto_cobrar_btCobrar);
			b.setText(bc.getDescripcio());

			EditText e = (EditText) llBotoCobrar.findViewById(R.id.item_boto_cobrar_etImport);

			if (bc.getImatge() != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(bc.getImatge(), 0, bc.getImatge().length);
				Drawable drw = new BitmapDrawable(getResources(), bmp);
				int size = Scaler.scalePx(this, 30);
				drw.setBounds(0, 0, size, size);
				b.setCompoundDrawables(drw, null, null, null);
			}

			b.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the amount field by walking up to the row that holds the clicked
					// button, so each button acts on its own field.
					EditText et = (EditText) ((LinearLayout) v.getParent()).findViewById(R.id.item_boto_cobrar_etImport);
					et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
							return false;
						}
					});

					// Remaining amount rounded to cents: with a 23.40 ticket and 10.00 entered
					// elsewhere, floor((13.40 + 0.005) * 100) / 100 gives 13.40. An empty field
					// counts as 0 in total, so its own value never reduces this.
					double dif = Math.floor((tiquet.getTotal(true) - total + 0.005) * 100.0) / 100.0;

					// Toggles the field: an empty one is filled with the remainder and a filled
					// one is cleared. Both changes also fire the watcher.
					if (et.getText().length() == 0) {
						et.setText(String.valueOf(dif));
					} else {
						et.setText("");
					}
					actualitzaTotals();
				}
			});

			llBotoCobrar.setTag(bc);

			llBotons.addView(llBotoCobrar);

			// The row is tagged and added and the watcher attached before the prefill, so setting
			// that text already recalculates the totals and change.
			e.addTextChangedListener(tw);

			if (bc.getTipus().equals("E") && cobroObligat && assignarImport) {
				e.setText(String.valueOf(tiquet.getTotal(true)));
				assignarImport = false;
			}
		}

	}

	/**
	 * Re-reads every row on each call instead of keeping running sums, so edits, clears and
	 * prefills all give the same result.
	 */
	private void actualitzaTotals() {
		double t = 0;
		double e = 0;

		for (int n = 0; n < llBotons.getChildCount(); n++) {
			LinearLayout ll = (LinearLayout) llBotons.getChildAt(n);
			EditText et = (EditText) ll.findViewById(R.id.item_boto_cobrar_etImport);
			BotoCobrament bc = (BotoCobrament) ll.getTag();
			double v = 0;

			// Empty or unparseable text counts as 0.
			try {
				v = Double.parseDouble(et.getText().toString());
			} catch (Exception ex) {
			}

			t += v;
			if (bc != null && bc.getTipus().equals("E")) {
				e += v;
			}
		}

		total = t;
		totalEfectiu = e;

		// Change is clamped between 0 and the "E" total. Example: 5.00 on an "E" row and 25.00 on
		// another toward 23.40 is 6.60 over, which is capped to 5.00.
		canvi = total - tiquet.getTotal(true);
		if (canvi < 0) {
			canvi = 0;
		} else if (canvi > totalEfectiu) {
			canvi = totalEfectiu;
		}

		tvCanvi.setText(fmt.format(canvi));

	}

	/**
	 * Builds the string sent with the payment order: "S" or "N" for printing, then "[id,cents]"
	 * for each row whose amount rounds to non-zero cents, in row order. Example: printing on,
	 * button 3 with 12.50 and button 5 empty gives "S[3,1250]".
	 */
	private String tramaCobrament() {
		String trama = "";

		if (imprimirTiquet) {
			trama += "S";
		} else {
			trama += "N";
		}

		for (int n = 0; n < llBotons.getChildCount(); n++) {
			LinearLayout ll = (LinearLayout) llBotons.getChildAt(n);
			EditText et = (EditText) ll.findViewById(R.id.item_boto_cobrar_etImport);
			BotoCobrament bc = (BotoCobrament) ll.getTag();
			BigDecimal v;

			try {
				v = new BigDecimal(et.getText().toString());
			} catch (Exception e) {
				// Unparseable text is treated as 0, so the non-zero check below drops that row.
				v = new BigDecimal("0.0");
			}

			// Rounded half up to whole cents, so fractions of a cent beyond two decimals are
			// rounded: 1.239 becomes 124.
			Integer t = (v.multiply(new BigDecimal("100"))).setScale(0, RoundingMode.HALF_UP).intValue();

			if (t.intValue() != 0)
				trama += "[" + bc.getId().toString() + "," + t.toString() + "]";
		}
		return trama;
	}

}
