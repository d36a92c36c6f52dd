/*
 * Lets the user move the lines of one ticket, whole or in part, onto a ticket at another table.
 * onCreate loads the ticket named by the "idTiquet" extra and persists an empty open ticket at
 * once as a provisional destination. Taps on either list call mou, which shifts quantities between
 * two in-memory lists without touching storage. Accept runs guardar, which writes copies of the
 * moved lines to the chosen ticket, rewrites or deletes the origin lines, and ends with a transfer
 * print order. Cancel and back delete the provisional ticket.
 */
package com.galdazo.flyingfeet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.etc.Teclat9;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.etc.UtilsMenu;
import com.galdazo.flyingfeet.model.CombinatTiquet;
import com.galdazo.flyingfeet.model.CombinatTiquetDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Menjador;
import com.galdazo.flyingfeet.model.MenjadorDAO;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CanviarTaulaActivity extends Activity 
{
	private Spinner spMenjador;
	private Spinner spTaula;
	private Spinner spTiquet;
	private CheckBox cbNouTiquet;
	private ListView lvTiquet;
	private ListView lvTiquetNou;
	private LinearLayout llT9;
	private Button btCancelar;
	private Button btAcceptar;
	private Button btTraspasTotal;
	private Teclat9 t9;
	private Taula taula;
	private Integer idTiquet;
	private Tiquet tiquet;
	/**
	 * Starts as the provisional ticket persisted in onCreate; guardar either moves it to the
	 * target table or deletes it and replaces it with the ticket picked in spTiquet.
	 */
	private Tiquet tiquetNou;
	/**
	 * Set only by comprovarTiquet, to test whether the selected target table has any ticket at
	 * all.
	 */
	private Tiquet tiquetNou2;
	private List<Tiquet> tiquets;
	private List<Menjador> menjadors;
	private List<Taula> taules;
	private TextView tvNomTaula;
	private TextView tvNomMenjador;
	private TextView tvIdComanda;
	private TiquetAdapter tiquetAdapter;
	private TiquetAdapter tiquetNouAdapter;
	/**
	 * Editable copy of the origin ticket's lines. guardar compares it by id against a new
	 * getDetallsTiquet(false) read of the same ticket.
	 */
	private List<DetallTiquet> detallsTiquet;
	/**
	 * Lines taken so far for the destination; clones keep the origin line id.
	 */
	private List<DetallTiquet> detallsTiquetNou;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canviar_taula);
		Scaler.scaleLayout(getApplicationContext(), findViewById(R.id.canviarTaula_llMain), false);
		// Inicialitza variables
		idTiquet = (Integer) getIntent().getSerializableExtra("idTiquet");
		// The ticket is dereferenced below without a null check, so the extra must name an
		// existing ticket.
		tiquet = new TiquetDAO().find(idTiquet);
		taula = new TaulaDAO().find(tiquet.getIdTaula());
		tvNomTaula = (TextView) findViewById(R.id.canviarTaula_tvNomTaula);
		tvNomMenjador = (TextView) findViewById(R.id.canviarTaula_tvNomMenjador);
		tvIdComanda = (TextView) findViewById(R.id.canviarTaula_tvIdComanda);
		lvTiquet = (ListView) findViewById(R.id.canviarTaula_lvTiquet);
		lvTiquetNou = (ListView) findViewById(R.id.canviarTaula_lvTiquet1);
		spMenjador = (Spinner) findViewById(R.id.canviarTaula_spMenjador);
		spTiquet = (Spinner) findViewById(R.id.canviarTaula_spTiquet);
		spTaula = (Spinner) findViewById(R.id.canviarTaula_spTaula);
		cbNouTiquet = (CheckBox) findViewById(R.id.canviarTaula_cbNouTiquet);
		llT9 = (LinearLayout) findViewById(R.id.canviarTaula_llT9); 
		// Botó cancelar
		btCancelar = (Button) findViewById(R.id.canviarTaula_btCancelar);
		btCancelar.setOnClickListener(new View.OnClickListener() 
		{					
			@Override
			public void onClick(View v) 
			{
				// Nothing but the provisional ticket from onCreate has been written before guardar
				// runs, so deleting it undoes the screen.
				new TiquetDAO().delete(tiquetNou, false, false, true);
				CanviarTaulaActivity.this.finish();
			}
		});
		// Botó acceptar
		btAcceptar = (Button) findViewById(R.id.canviarTaula_btAcceptar);
		btAcceptar.setOnClickListener(new View.OnClickListener() 
		{					
			@Override
			public void onClick(View v) 
			{
				btAcceptar.setEnabled(false);
				// The button is disabled first so a second tap cannot save twice. It is enabled
				// again only when nothing has been moved or no target table is chosen, so a
				// successful save leaves it disabled.
				if (detallsTiquetNou.size() != 0 && spTaula.getSelectedItem() != null)
				{
					guardar();
				}
				else
				{
					btAcceptar.setEnabled(true);
				}
			}
		});
		if (taula != null) 
		{
			tvNomTaula.setText(taula.getDescripcio());
			Menjador menjador = taula.getMenjador();
			if (menjador != null) 
			{
				tvNomMenjador.setText(menjador.getNom());
			}
		}
		if (tiquet != null) 
		{
			tvIdComanda.setText(tiquet.getId().toString());
		}
		// Detalls tiquet
		detallsTiquet = tiquet.getDetallsTiquet(false);
		tiquetAdapter = new TiquetAdapter(this, detallsTiquet);
		tiquetAdapter.setVeureComplements(false);
		lvTiquet.setAdapter(tiquetAdapter);
		// Menjadors
		menjadors = new MenjadorDAO().list();
		ItemAdapter<Menjador> adapter = new ItemAdapter<Menjador>(this, R.layout.item_spinner, menjadors);
		spMenjador.setAdapter(adapter);
		spMenjador.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    @Override
		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	    	{
		    	// Llegeix el menjador triat
		    	Menjador menjador = (Menjador) spMenjador.getSelectedItem();		    	
		    	spMenjador.getSelectedItemPosition();
		    	// Taules
	    		taules = new TaulaDAO().list(menjador.getId());
	    		for (Taula t : taules)
	    		{
	    			if (t.getId().equals(tiquet.getIdTaula()))
	    			{
	    				taules.remove(t);
	    				break;
	    			}
	    		}
	    		ItemAdapter<Taula> adapter2 = new ItemAdapter<Taula>(getApplication(), R.layout.item_spinner, taules);
	    		spTaula.setAdapter(adapter2);
	    		// A new table listener is set each time the dining room changes. Picking a table
	    		// reloads its tickets and re-runs comprovarTiquet to set the checkbox state.
	    		spTaula.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	    		{
	    		    @Override
	    		    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	    	    	{
	    		    	// Llegeix la taula triada
	    		    	Taula taula = (Taula) spTaula.getSelectedItem();		    	
	    		    	// Tiquets
	    		    	tiquets = new TiquetDAO().list(taula.getId());
	    		    	ItemAdapter<Tiquet> adapter = new ItemAdapter<Tiquet>(getApplication(), R.layout.item_spinner, tiquets);
	    		    	spTiquet.setAdapter(adapter);
	    		    	comprovarTiquet();
	    		    }

		    	    public void onNothingSelected(AdapterView<?> arg0) 
		    	    {
		    	    }
	    	    });
	    	}
	
	    	public void onNothingSelected(AdapterView<?> arg0) 
	    	{
	    	}
		});
		// Crea nou tiquet
		tiquetNou = new Tiquet();
		tiquetNou.setIdTaula(tiquet.getIdTaula());
		tiquetNou.setComensals(tiquet.getComensals());
		tiquetNou.setUltimPlatCuina(tiquet.getUltimPlatCuina());
		tiquetNou.setDte(tiquet.getDte());
		tiquetNou.setEstat("O");
		tiquetNou.setIdTablet(Params.getInstance().getIdTablet());
		new TiquetDAO().persist(tiquetNou);		
		detallsTiquetNou = new ArrayList<DetallTiquet>();
		tiquetNouAdapter = new TiquetAdapter(this, detallsTiquetNou);
		tiquetNouAdapter.setVeureComplements(false);
		lvTiquetNou.setAdapter(tiquetNouAdapter);
		t9 = new Teclat9(this);
		llT9.addView(t9.getView());
		// Events
		lvTiquet.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) 
	    	{
    	    	// Moves from the origin list to the new list, then scrolls the new list to the
    	    	// index mou returns, which is the merged or appended line.
    	    	int p = mou(detallsTiquet, detallsTiquetNou, pos, true);
    	    	if (p >= 0)
    	    	{
    	    		Utils.scrollTo(lvTiquetNou, p);
    	    	}
	    	}	
	    });			
		lvTiquetNou.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) 
	    	{
    	    	int p = mou(detallsTiquetNou, detallsTiquet, pos, false);
    	    	if (p >= 0)
    	    	{
    	    		Utils.scrollTo(lvTiquet, p);
    	    	}
	    	}	
	    });
		cbNouTiquet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Botó per crear o no un tiquet nou
				if (isChecked)
				{
					spTiquet.setEnabled(false);
				}
				else
				{
					spTiquet.setEnabled(true);
				}
			}
		});
		// Habilita el botó de nou tiquet en funció del multitiquet del prigest
		if (Params.getInstance().getParamsPrigest().getMultiTiquet().equals("S"))
		{
			cbNouTiquet.setVisibility(View.VISIBLE);
			cbNouTiquet.setChecked(false);
		}
		else
		{
			cbNouTiquet.setVisibility(View.INVISIBLE);
			cbNouTiquet.setChecked(false);
		}
		// Botó de traspas total dels articles
		btTraspasTotal = (Button) findViewById(R.id.canviarTaula_btTraspas);
		btTraspasTotal.setOnClickListener(new View.OnClickListener() 
		{					
			@Override
			public void onClick(View v) 
			{
				// Toggles the whole content. If the origin is empty, every taken line goes back;
				// otherwise every origin line is appended to the destination. Example: origin 4
				// lines and destination 1 gives origin 0 and destination 5; a second press returns
				// all 5.
				List<DetallTiquet> origen = detallsTiquet;
				List<DetallTiquet> desti = detallsTiquetNou;
				if(detallsTiquet.size() < 1) // passa els items
				{
					for(DetallTiquet dtdesti : desti)
						detallsTiquet.add(dtdesti);
					detallsTiquetNou.clear();
				}
				else if (detallsTiquet.size()>0)
				{
					for(DetallTiquet dtOrigen : origen)
						detallsTiquetNou.add(dtOrigen);
					detallsTiquet.clear();
				}
				tiquetAdapter.notifyDataSetChanged();
				tiquetNouAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Moves a quantity of line posOrigen from origen to desti and returns that line's index in
	 * desti. Both lists are in memory only; guardar persists the outcome.
	 */
	private int mou(List<DetallTiquet> origen, List<DetallTiquet> desti, int posOrigen, boolean controlOrigen) 
	{
		DetallTiquet dtOrigen = origen.get(posOrigen);
		// Quantitat a canviar
		BigDecimal quantitat;
		int pos = 0;
		// Menu lines (type "A11") always move whole, whatever the keypad shows.
		if (dtOrigen.getArticle().getTipus().equals("A11"))
		{
			quantitat = dtOrigen.getQuantitat();
		}
		else if (t9.getVal().compareTo(new BigDecimal("0.0")) != 0)
		{
			if (t9.getVal().compareTo(dtOrigen.getQuantitat()) < 0)
			{
				quantitat = t9.getVal();
			}
			else
			{
				quantitat = dtOrigen.getQuantitat();
			}
		}
		else
		{
			quantitat = dtOrigen.getQuantitat();
		}
		// Mou
		boolean trobat = false;
		for (DetallTiquet dtDesti : desti) 
		{
			// A clone keeps the original's id, and that id is how a moved line is found again in
			// the destination list.
			if (dtDesti.getId().equals(dtOrigen.getId()))
			{
				trobat = true;
				dtDesti.setQuantitat(dtDesti.getQuantitat().add(quantitat));
				pos = desti.indexOf(dtDesti);
				break;
			}
		}
		// No destination line has this id, so a clone carrying only the moved quantity is
		// appended.
		if (!trobat)
		{
			DetallTiquet dt = dtOrigen.clone();
			dt.setQuantitat(quantitat);
			desti.add(dt);
			pos = desti.size() - 1;
		}
		// Ajusta origen
		if (quantitat == dtOrigen.getQuantitat()) 
		{
			origen.remove(posOrigen);
		}
		else
		{
			dtOrigen.setQuantitat(dtOrigen.getQuantitat().subtract(quantitat));
		}
		tiquetAdapter.notifyDataSetChanged();
		tiquetNouAdapter.notifyDataSetChanged();
		// Resets the keypad so the next tap moves the full quantity unless a new value is typed.
		t9.setVal(0);
		return pos;
	}

	/**
	 * Persists the edit. Moved lines become new rows on the destination ticket, origin lines are
	 * deleted or reduced to match detallsTiquet, and the origin ticket is deleted if emptied. Only
	 * the print branches call finish.
	 */
	private void guardar() 
	{
		// Els arrays per fer comparacions
		List<DetallTiquet> original = tiquet.getDetallsTiquet(false);
		List<DetallTiquet> origen = detallsTiquet;
		List<DetallTiquet> desti = detallsTiquetNou;
		// Generem els daos
		DetallTiquetDAO dtDAO = new DetallTiquetDAO();
		ComplementTiquetDAO cpltDAO = new ComplementTiquetDAO();
		CombinatTiquetDAO cbntDAO = new CombinatTiquetDAO();
		IntercanviDAO iDAO = new IntercanviDAO();

		
		// Controlem taula destí
		Taula taulaOrigen = new TaulaDAO().find(tiquet.getIdTaula());
		Taula taulaDesti = (Taula) spTaula.getSelectedItem();
		String observacionsPersist = taulaDesti.getDescripcio() + " < " + taulaOrigen.getDescripcio();
		String ObservacionsDelete = taulaOrigen.getDescripcio() + " > " + taulaDesti.getDescripcio();
		
		// Si hem de crear un tiquet nou creem el d'STR i posem el TaulaID desti
		if(cbNouTiquet.isChecked() )
		{
			tiquetNou.setIdTaula(taulaDesti.getId());
			if(tiquets.size()>0) // ja en tenia un
				tiquetNou.setMultitiquet(true);
			new TiquetDAO().persist(tiquetNou);
		}
		// Si el tiquet ja existeix esborrem l'anterior i agafem l'existent, el posicionat a la llista
		else if (!cbNouTiquet.isChecked() ) // si no es marca el nou, user l'existent
		{
			// Using an existing ticket makes the provisional one redundant, so it is deleted
			// before tiquetNou is switched to the selected ticket.
			new TiquetDAO().delete(tiquetNou, false, false, true);
			tiquetNou = (Tiquet) spTiquet.getSelectedItem();
		}
		// Afegeix els articles a desar (tots són nous)
		for (DetallTiquet dt: desti) 
		{
			// Evita desar els extres d'un menú i l'article
			if (dt.getIdLiniaMenuPare() != null && dt.getIdLiniaMenuPare() != 0)
			{
				continue;
			}
			// Clonem l'article i el desem al tiquet nou
			DetallTiquet dtc = dt.clone();
			dtc.setId(null);
			dtc.setIdGestio(0);
			dtc.setIdDetallTiquet(null);
			dtc.setIdTiquet(tiquetNou.getId());
			
			dtDAO.persist(tiquetNou, dtc, false, false,"TT",observacionsPersist,tiquet);
			// Combinats
			List<CombinatTiquet> combinats = cbntDAO.list(dt.getId());
			for (CombinatTiquet ct : combinats) 
			{
				Integer idCombinatAntic = ct.getId();
				ct.setId(null);
				ct.setIdTiquet(tiquetNou.getId());
				ct.setIdDetallTiquet(dtc.getId());
				cbntDAO.persist(ct);				
				// Complements
				List<ComplementTiquet> comples = cpltDAO.list(dt.getId(), idCombinatAntic);
				for (ComplementTiquet comple: comples) 
				{
					comple.setId(null);
					comple.setIdTiquet(tiquetNou.getId());
					comple.setIdDetallTiquet(dtc.getId());
					comple.setIdCombinatTiquet(ct.getId());
					cpltDAO.persist(comple);
				}
			}
			// Complements de la línia
			if (!dtc.getArticle().getTipus().equals("A11"))
			{
				cpltDAO.copiar(cpltDAO.list3(dt.getId()), dtc);
			}
			// Records the line change in the interchange log with the same "TT" code and
			// observation as the save.
			iDAO.ordreCanviarTiquet(tiquetNou, dtc,false,"TT",observacionsPersist,tiquet); 
			// Si es menú fes també les línies noves
			if (dtc.getArticle().getTipus().equals("A11"))
			{
				UtilsMenu.fesLinies(tiquetNou, dtc, false);
			}				
		}
		// Elimina de l'original els articles que no hem agafat 
		for (DetallTiquet dt: original) 
		{
			// An original line missing from the edited list was moved whole and is deleted. One
			// whose quantity differs is saved with the remainder. Example: original 5, edited 3,
			// so it is saved as 3.
			DetallTiquet dtOrigen = buscar(dt, origen); 
			if (dtOrigen == null)
			{
				dtDAO.delete(tiquet, dt,true,false,"TT",ObservacionsDelete,tiquetNou);
			}
			else if (!dt.getQuantitat().equals(dtOrigen.getQuantitat()))
			{
				dt.setQuantitat(dtOrigen.getQuantitat());
				dtDAO.persist(tiquet,dt,true,false,"TT",observacionsPersist,tiquetNou);
			}
		}		
		// Elimina el tiquet si s'han passat tots els articles
		if (detallsTiquet.size() < 1)
		{
			new TiquetDAO().delete(tiquet, true, false, true);			
		}
		
		// Crea l'intercanvi de taula i probablement la impressió d'aquesta
		if(!tiquet.getIdTaula().equals(tiquetNou.getIdTaula()))
		{
			if (Params.getInstance().getParamsPrigest().getImpresCuinaTraspas().equals("S"))
			{					
				// S'ha desat tot, busquem si hem de mostrar el dialeg per imprimir la comanda a cuina
				int maxPlat = 0;
				for (DetallTiquet dt: desti) 
				{
					if (maxPlat < dt.getOrdrePlat()) 
					{				
						maxPlat =  dt.getOrdrePlat();
					}
				}		
				if(tiquetNou.getUltimPlatCuina() <= maxPlat)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(CanviarTaulaActivity.this);
					builder.setTitle(R.string.impressi_a_cuina);
					builder.setMessage(R.string.vols_imprimir_el_pendent_de_la_comanda_a_producci_);
					builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							iDAO.ordreImprimirTraspasTaula(tiquet,tiquetNou,"T");	
							dialog.dismiss();
							finish();
						};
					});
					builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							iDAO.ordreImprimirTraspasTaula(tiquet,tiquetNou,"S");	
							dialog.dismiss();
							finish();
						};
					});
					builder.create().show();
				}
				else // no new dialog
				{
					iDAO.ordreImprimirTraspasTaula(tiquet,tiquetNou,"S");	
					finish();
				}
			}
			else
			{
				// Kitchen printing on transfer is off, so the order goes with "N" and no dialog.
				iDAO.ordreImprimirTraspasTaula(tiquet,tiquetNou,"N");	
				finish();
			}	
		}
}

	/**
	 * Linear search by line id; returns null when no line in the list matches.
	 */
	private DetallTiquet buscar(DetallTiquet detallTiquet, List<DetallTiquet> detallsTiquet) 
	{
		DetallTiquet trobat = null;
		for (DetallTiquet dt: detallsTiquet)
		{
			if (dt.getId().equals(detallTiquet.getId()))
			{
				trobat = dt;
				break;
			}
		}		
		return trobat;
	}
	
	/**
	 * Spinner adapter that shows each item's toString() in item_spinner_text, using the same
	 * layout for the closed spinner and its dropdown. It reuses convertView when one is given.
	 */
	public class ItemAdapter<T> extends ArrayAdapter<T> 
	{
        private List<T> objects; 
        private Integer resId; 
        
		public ItemAdapter(Context context, int textViewResourceId, List<T> objects) 
		{
			super(context, textViewResourceId, objects);
			this.objects = objects;
			resId = textViewResourceId;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
			return getView(position, convertView, parent);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) 
		{
            View v = convertView; 
            // First let's verify the convertView is not null 
            if (v == null) 
            {
                // This a new view we inflate the new layout 
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
                v = inflater.inflate(resId, null);
				// Only freshly inflated views are scaled; a recycled view was scaled when it was
				// first inflated.
				Scaler.scaleLayout(getApplicationContext(), v, false);
            } 
            // Now we can fill the layout with the right values 
            T o = objects.get(position);
            if (o != null) 
            { 
                TextView text = (TextView) v.findViewById(R.id.item_spinner_text); 
                if (text != null)
                {
                    text.setText(o.toString()); 
                }
            } 
            return v; 
        } 
    }	
	
	/**
	 * A target table with no ticket forces "new ticket": the checkbox is checked and locked and
	 * the ticket spinner is disabled. Otherwise the checkbox is unchecked and editable. This runs
	 * even when the checkbox is hidden.
	 */
	private void comprovarTiquet()
	{
		tiquetNou2 = (Tiquet) spTiquet.getSelectedItem();
		if(tiquetNou2 == null)
		{
			cbNouTiquet.setEnabled(false);
			cbNouTiquet.setChecked(true);
			spTiquet.setEnabled(false);
		}
		else 
		{
			cbNouTiquet.setEnabled(true);
			cbNouTiquet.setChecked(false);
			spTiquet.setEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Like cancel, leaving by back deletes the provisional ticket so it is not left behind
		// empty.
		new TiquetDAO().delete(tiquetNou, false, false, true);
		super.onBackPressed();
	}	
}
