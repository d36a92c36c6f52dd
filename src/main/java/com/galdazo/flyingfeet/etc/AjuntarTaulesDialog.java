/*
 * Lets the user pick another table in the same dining room and join it to the current ticket's
 * table. The constructor stores the ticket and loads its detail lines and an icon. onCreate loads
 * the room's tables through TaulaDAO, drops joined tables and the ticket's own table, and shows
 * the rest in a spinner through ItemAdapter. Accept refuses a table that has more than one ticket;
 * otherwise it calls TaulaDAO.ajuntarTaula and closes the dialog. Cancel only closes it, and the
 * window width and layout are then scaled with Scaler.
 */
package com.galdazo.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Tiquet;

import java.util.ArrayList;
import java.util.List;

public class AjuntarTaulesDialog extends Dialog
{	
	DetallTiquetDAO dtDAO = new DetallTiquetDAO();
	Context context;
	Spinner spTaula;
	Button btAcceptar;
	Button btCancelar;
	
	Drawable ok;
	List<DetallTiquet> detallsTiquet;		
	Tiquet tiquet;
	List<Taula> taules;
	List<Taula> taulesTmp;
	
	public AjuntarTaulesDialog(Context context, Tiquet tiquet) {
		super(context);
		this.context = context;
		this.tiquet = tiquet;
		// The ticket's detail lines are loaded once, when the dialog object is built, not each
		// time it is shown.
		detallsTiquet = dtDAO.list(tiquet.getId());
		ok = this.getContext().getResources().getDrawable(R.drawable.icona_ok_verd);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.dialog_ajuntar_taules);
		setTitle(R.string.ajuntar_taules);
		
		// Keeps the soft keyboard hidden when the dialog opens, because the dialog holds only a
		// spinner and buttons.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		spTaula = (Spinner) findViewById(R.id.ajuntarTaula_spTaula);
		btAcceptar = (Button) findViewById(R.id.ajuntarTaula_btAcceptar);
		btCancelar = (Button) findViewById(R.id.ajuntarTaula_btCancelar);
		
		// Lists every table in the dining room of the ticket's table; the loop below copies the
		// eligible ones into taules.
		taulesTmp = new TaulaDAO().list(tiquet.getTaula().getIdMenjador());
		taules = new ArrayList<Taula>();
		
		// A table is kept only when its joined-table id is null or 0 and its id differs from the
		// ticket's table id. For example, with table 3 (current), table 5 (joined to 3) and table
		// 7 (free), only 7 is offered.
		for (Taula taula : taulesTmp) 
		{
			// Ens interessen només les taules que no estan ajuntades a cap altre taula I no és la taula actual
			if (!(taula.getIdTaulaAjuntada() != null && taula.getIdTaulaAjuntada() != 0) && !taula.getId().equals(tiquet.getIdTaula())) // Les taules ajuntades tenen assignat el codi de la taula a la qual estan ajuntades
				taules.add(taula);
		}				
		
		ItemAdapter<Taula> adapter = new ItemAdapter<Taula>(context, R.layout.item_spinner, taules);
		spTaula.setAdapter(adapter);
		
		btAcceptar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// getSelectedItem returns null when the spinner is empty, for example when every
				// other table is joined, so Accept then does nothing.
				Taula taulaSeleccionada = (Taula) spTaula.getSelectedItem();
				if (taulaSeleccionada == null)
					return;
				// Only a table with zero or one ticket can be joined; with two or more a message
				// is shown and the dialog stays open.
				if (taulaSeleccionada.getTiquetsTaula().size() > 1)
					// Si la taula seleccionada té varis tiquets 
					Utils.missatge(context, R.string.no_es_pot_realitzar_per_tenir_varis_tiquets);
				else							
				{
					// Joins the selected table into the ticket's table. cancel() then closes the
					// dialog, so any cancel or dismiss listener the caller set also runs.
					new TaulaDAO().ajuntarTaula(tiquet.getTaula(), taulaSeleccionada, true);
					cancel();
				}
			}
		});
		
		btCancelar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{								
				cancel();
			}
		});		

	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    // The width is set from 300 passed through Scaler.scalePx, so the dialog keeps its
	    // proportion on different screens.
	    lp.width = Scaler.scalePx(context, 300);
	    getWindow().setAttributes(lp);
	    
	    Scaler.scaleLayout(context, findViewById(R.id.ajuntarTaula_llMain), false);
	}
		
	/**
	 * ArrayAdapter that inflates the given row layout and shows each item's toString in the
	 * item_spinner_text view.
	 */
	public class ItemAdapter<T> extends ArrayAdapter<T> 
	{
		private Integer resId;
		private List<T> objects;
		
		@SuppressWarnings("unchecked")
		public ItemAdapter(Context context, int textViewResourceId, List<T> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			this.resId = textViewResourceId;
		}
				
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Dropdown rows reuse getView, so the open list and the closed spinner share one
			// layout and the same scaling.
			return this.getView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{			
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A row is inflated and scaled only when no recycled view is passed in; a recycled
				// view was already scaled when it was first created.
				v = vi.inflate(this.resId, null);
				Scaler.scaleLayout(context, v, false);
			}

			T o = objects.get(position);
			// For a null item, or a layout without the text view, the row keeps whatever text the
			// recycled view already held.
			if (o != null) {
				TextView t = (TextView) v.findViewById(R.id.item_spinner_text);

				if (t != null) 
					t.setText(o.toString());	            
				
			}

			return v;
		}
	}
}
