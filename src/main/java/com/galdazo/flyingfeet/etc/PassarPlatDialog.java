/*
 * A dialog showing one row per distinct ordrePlat value found in a ticket's detail lines. Each row
 * has a button labelled with that number and a green tick. The detail lines are read in the
 * constructor, the rows are built in onCreate, and the whole layout is then scaled with Scaler.
 * Tapping a button calls IntercanviDAO.ordrePassarPlat with the ticket and that number, then
 * closes the dialog.
 */
package com.galdazo.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Tiquet;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PassarPlatDialog extends Dialog{

	DetallTiquetDAO dtDAO = new DetallTiquetDAO();
	Context context;
	
	Tiquet tiquet;
	
	List<DetallTiquet> detallsTiquet;
	
	LinearLayout llPlats;
	
	Drawable ok;
	
	public PassarPlatDialog(Context context, Tiquet tiquet) {
		super(context);
		this.context = context;
		this.tiquet = tiquet;
		
		// Read once here, so the rows reflect the ticket's lines at construction time, not when
		// the dialog is shown.
		detallsTiquet = dtDAO.list(tiquet.getId());
		
		ok = getContext().getResources().getDrawable(R.drawable.icona_ok_verd);
		
	}
	

	/**
	 * findViewById needs setContentView to have run first. The width is set as 300 reference
	 * pixels through Scaler.scalePx.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_passar_plat);
		setTitle(R.string.passar_plat);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		llPlats = (LinearLayout) findViewById(R.id.dialog_passar_plat_llPlats);
		
		// Posar l'amplada de la finestra
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = Scaler.scalePx(context, 300);
		getWindow().setAttributes(lp);
		
		composarPantalla();
		
		// Runs after composarPantalla so the generated rows, including their 20 px button text and
		// margins, are scaled too.
		Scaler.scaleLayout(context, llPlats, false);
	}
	
	
	private void composarPantalla(){
		// Used as an ordered set: repeated ordrePlat values collapse and keys come out ascending,
		// while the 0 values are never read. For example, lines with 2, 1, 2 produce buttons 1 and
		// 2.
		Map<Integer, Integer> plats = new TreeMap<Integer, Integer>();
		for(DetallTiquet detallTiquet : detallsTiquet){
			plats.put(detallTiquet.getOrdrePlat(), 0);
		}
		
		for (final Integer plat : plats.keySet()){
			LinearLayout.LayoutParams pl;
			LinearLayout.LayoutParams pb;
			LinearLayout.LayoutParams pi;

			pl = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pl.setMargins(0, 5, 0, 5);

			pb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pb.weight = 1.0f;

			pi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pi.setMargins(5,0,0,0);
			pi.gravity = Gravity.CENTER_VERTICAL;


			LinearLayout l = new LinearLayout(getContext());
			l.setOrientation(LinearLayout.HORIZONTAL);
			
			Button b = new Button(getContext());
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
			b.setTypeface(null, Typeface.BOLD);
			b.setText(plat.toString() + " " + getContext().getString(R.string.plat));
			// The tag carries the number back into onClick, where it is read from the clicked
			// view.
			b.setTag(plat);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer plat =(Integer) v.getTag();
					if (v.getTag() != null){
						IntercanviDAO dao = new IntercanviDAO();
						dao.ordrePassarPlat(tiquet, plat);
						cancel();
					}
				}
			});
			
			ImageView i = new ImageView(getContext());
			i.setImageDrawable(Scaler.scaleImage(getContext(), R.drawable.icona_ok_verd, 30, 30));
			// A tick appears for every number up to the ticket's getUltimPlatCuina; with 2, rows 1
			// and 2 are ticked and 3 is not. INVISIBLE rather than GONE keeps the space, so
			// buttons stay aligned.
			if (plat <= tiquet.getUltimPlatCuina())	i.setVisibility(View.VISIBLE);
			else 																i.setVisibility(View.INVISIBLE);
			
			
			l.addView(b, pb);
			l.addView(i , pi);
			
			llPlats.addView(l, pl);
		}		
	}
}
