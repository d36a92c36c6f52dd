/*
 * Dialog for editing one menu line: its quantity, whether to delete it, and its complements. The
 * quantity, description and complement list are taken from the MenuDialog.MenuArticle given to the
 * constructor. The buttons change this dialog's own quantity and delete flag, and the results are
 * exposed through isEsborrar and getQuantitat. Both the delete and accept buttons close the dialog
 * with cancel(), so the delete flag is what tells the two outcomes apart. The complements button
 * opens ComplementsMenuDialog on the same list, and the rows here are rebuilt when that dialog is
 * dismissed.
 */
package com.galdazo.flyingfeet.etc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.ComplementTiquet;

import java.math.BigDecimal;
import java.util.List;

@SuppressLint("InflateParams")
public class ModificarMenuDialog extends Dialog {

	private Context context;
	/**
	 * Working copy of the quantity, changed by the minus and plus buttons and read back through
	 * getQuantitat.
	 */
	private Integer quantitat;
	private Combinat combinat;
	private List<ComplementTiquet> complementsTiquet;

	/**
	 * Set to true only by the delete button just before the dialog closes; otherwise it stays
	 * false.
	 */
	private boolean esborrar = false;

	private LinearLayout llMain;
	private TextView tvDescripcio;
	private LinearLayout llComplements;
	private Button btEsborrar;
	private Button btMenys;
	private Button btMes;
	private ImageButton btComplements;
	private Button btAcceptar;

	public ModificarMenuDialog(Context context, MenuDialog.MenuArticle menuArticle) {
		super(context);
		this.context = context;
		
		this.quantitat = menuArticle.getQuantitat();
		this.combinat = menuArticle.getCombinat();
		this.complementsTiquet = menuArticle.getComplementsTiquet();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_menu_modificar);
		setCanceledOnTouchOutside(true);

		llMain = (LinearLayout) findViewById(R.id.menu_modificar_llMain);
		tvDescripcio = (TextView) findViewById(R.id.menu_modificar_tvDescripcio);

		llComplements = (LinearLayout) findViewById(R.id.menu_modificar_llComplements);

		btEsborrar = (Button) findViewById(R.id.menu_modificar_btEsborrar);
		btMenys = (Button) findViewById(R.id.menu_modificar_btMenys);
		btMes = (Button) findViewById(R.id.menu_modificar_btMes);
		btComplements = (ImageButton) findViewById(R.id.menu_modificar_btComplements);
		btAcceptar = (Button) findViewById(R.id.menu_modificar_btAcceptar);

		// Shows the quantity and the article; for example, a quantity of 2 shows "2 x " followed
		// by the article description.
		tvDescripcio.setText(String.format("%d x %s", quantitat, combinat.getDescripcioArticle()));
		omplirComplements();

		// Listeners
		btEsborrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setEsborrar(true);
				cancel();
			}
		});

		btMenys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The quantity never goes below 1 through this button, so deleting is only
				// possible through the delete button.
				if (quantitat > 1) {
					quantitat--;
					tvDescripcio.setText(String.format("%d x %s", quantitat, combinat.getDescripcioArticle()));
				}
			}
		});

		btMes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// There is no upper limit on the quantity here.
				quantitat++;
				tvDescripcio.setText(String.format("%d x %s", quantitat, combinat.getDescripcioArticle()));
			}
		});

		btComplements.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final ComplementsMenuDialog complementsMenuDialog = new ComplementsMenuDialog(context, combinat, complementsTiquet);
				complementsMenuDialog.show();
				complementsMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Rebuilds the rows so that changes made in the complements dialog show up
						// here.
						omplirComplements();
					}
				});
			}
		});

		btAcceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the same way as delete, but with esborrar still false, so the line is
				// kept with the current quantity.
				cancel();
			}
		});

		Scaler.scaleLayout(context, 600, 1024, llMain, false, 0.97f);
		
		btEsborrar.setCompoundDrawablesWithIntrinsicBounds(Scaler.scaleImage(getContext(), R.drawable.icona_paperera1, 30, 30), null, null, null);
		btComplements.setImageDrawable(Scaler.scaleImage(getContext(), R.drawable.icona_clip_verd, 40, 40));
		btAcceptar.setCompoundDrawablesWithIntrinsicBounds(Scaler.scaleImage(getContext(), R.drawable.icona_ok_verd, 30, 30), null, null, null);
	}

	/**
	 * Clears the container and adds one row per complement whose isEstat is true, so calling it
	 * again never duplicates rows.
	 */
	private void omplirComplements() {
		llComplements.removeAllViews();
		for (ComplementTiquet ct : complementsTiquet) {
			if (ct.isEstat()) {
				LinearLayout llItemComplement = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_tiquet_complement, null);
				TextView tvTextComplement = (TextView) llItemComplement.findViewById(R.id.item_tiquet_complement_tvText);
				TextView tvIncrementComplement = (TextView) llItemComplement.findViewById(R.id.item_tiquet_complement_tvIncrement);
				tvTextComplement.setText(ct.getTextComplement());
				// The price increment is filled in only when the variation is positive. It is
				// computed from quantitat at fill time, and the plus and minus buttons refresh
				// only the description, not these rows.
				if (ct.getVariacioPreu().doubleValue() > 0) {
					tvIncrementComplement.setText(ct.getFmtVariacioPreu(new BigDecimal(quantitat)));
				}
				llComplements.addView(llItemComplement);
			}
		}
	}

	public boolean isEsborrar() {
		return esborrar;
	}

	public void setEsborrar(boolean esborrar) {
		this.esborrar = esborrar;
	}

	public Integer getQuantitat() {
		return quantitat;
	}

	public void setQuantitat(Integer quantitat) {
		this.quantitat = quantitat;
	}

}
