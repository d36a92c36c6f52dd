package com.galdazo.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.Descompte;
import com.galdazo.flyingfeet.model.DescompteDAO;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.Tiquet;

import java.util.List;

/**
 * Lists every configured discount plus a "no discount" entry; tapping one queues a global discount
 * order for the ticket and closes the dialog.
 */
public class DescomptesDialog extends Dialog {
	Context context;
	Tiquet tiquet;
	LinearLayout llDtes;
	boolean permisBotonsDescompte;

	public DescomptesDialog(Context context, Tiquet tiquet) {
		super(context);
		this.context = context;
		this.tiquet = tiquet;

		NoPermisDAO noPermisDAO = new NoPermisDAO();
		int idOperariActual = Params.getInstance().getIdOperariActual();

		// 326: permís dels botons de descompte
		this.permisBotonsDescompte = noPermisDAO.find(idOperariActual, 326) == null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_descomptes);

		setTitle(R.string.descomptes);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		llDtes = (LinearLayout) findViewById(R.id.dialog_descomptes_llDtes);


		// Indiquem l’amplada que ha de tenir el diàleg (container)
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is set in scaled pixels so the dialog keeps its proportions across screen
		// densities.
		lp.width = Scaler.scalePx(context, 400);
		getWindow().setAttributes(lp);

		// Compossem la pantalla
		composarPantalla();

		// Apliquem les escales de la llibreria a la pantalla
		Scaler.scaleLayout(context, llDtes, false);

	}

	/**
	 * Compossem la pantalla anant creant els elements i afegint-los in la seva
	 * posició corresponent.
	 */
	private void composarPantalla() {
		DescompteDAO descompteDAO = new DescompteDAO();

		List<Descompte> descomptes = descompteDAO.list();

		// Afegim l'opció de sense descompte
		Descompte dte0 = new Descompte();
		dte0.setDescripcio(getContext().getString(R.string.sense_descompte));
		// The extra entry has a null id and null value, which the click handler and the tick mark
		// both treat as "no discount".
		descomptes.add(dte0);

		for (Descompte dte : descomptes) {
			LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pl.setMargins(0, 5, 0, 5);

			LinearLayout.LayoutParams pb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pb.weight = 1;

			LinearLayout.LayoutParams pi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pi.setMargins(5, 0, 0, 0);
			pi.gravity = Gravity.CENTER_VERTICAL;

			LinearLayout l = new LinearLayout(getContext());
			l.setOrientation(LinearLayout.HORIZONTAL);

			Button b = new Button(getContext());
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
			b.setTypeface(null, Typeface.BOLD);

			if (dte.getValor() == null) {
				b.setText(dte.getDescripcio());
			} else {
				b.setText("(" + dte.getDescripcio() + ") " + dte.getFmtValor() + " %");
			}

			b.setTag(dte);

			// Without permission the buttons are still shown but have no listener, so tapping them
			// does nothing.
			if (this.permisBotonsDescompte) {
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Descompte dte = (Descompte) v.getTag();

						// The tag is never null here because it is set from the loop item; the
						// no-discount entry is also sent as an order, with null id.
						if (dte != null) {
							IntercanviDAO intercanviDAO = new IntercanviDAO();
							intercanviDAO.ordreDescompteGlobal(tiquet, dte);
							cancel();
						}
					}
				});
			}

			ImageView i = new ImageView(getContext());
			i.setImageDrawable(Scaler.scaleImage(getContext(), R.drawable.icona_ok_verd, 30, 30));

			// Tick marks the ticket's current discount: matching ids, or the no-discount entry
			// when the ticket's id is null or 0. getIdDte() is unboxed when compared with 0, which
			// is only reached for the no-discount entry once the first test has ruled out null.
			if ((dte.getId() == null ? tiquet.getIdDte() == null : dte.getId().equals(tiquet.getIdDte()))
					|| (dte.getId() == null && tiquet.getIdDte() == 0)) {
				i.setVisibility(View.VISIBLE);
			} else {
				i.setVisibility(View.INVISIBLE);
			}

			l.addView(b, pb);
			l.addView(i, pi);

			llDtes.addView(l, pl);
		}
	}
}
