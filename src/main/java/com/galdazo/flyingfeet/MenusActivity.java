/*
 * Shows the items of one menu in an expandable list, grouped by level. onCreate reads the menu
 * code from the launching intent and loads its Combinat rows through CombinatDAO. It folds runs of
 * consecutive rows that share a level into MenuNivell groups. The inner adapter then serves those
 * groups as headers and their rows as children, indexing the same list that onCreate built.
 */
package com.galdazo.flyingfeet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.CombinatDAO;

import java.util.ArrayList;
import java.util.List;

public class MenusActivity extends Activity{

	private String codiMenu;
	private ExpadableAdapter ea;
	private ExpandableListView elvMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menus);
		
		// The extra is read as a Serializable and cast, so a non-String value stored under
		// "codiMenu" throws a ClassCastException here.
		codiMenu = (String)getIntent().getSerializableExtra("codiMenu");
		
		List<Combinat> lm = new CombinatDAO().list(codiMenu);
		List<MenuNivell> menu = new ArrayList<MenuNivell>();
		// Starting at -1 makes the first row open a group unless its level is -1. A new group
		// starts only when the level differs from the previous row's, so rows must arrive ordered
		// by level: levels 1,1,2 give two groups of 2 and 1 rows, while 1,2,1 gives three groups.
		int nivell = -1;
		MenuNivell mn = null;
		for (Combinat m : lm){
			if (nivell != m.getNivell()){
				nivell = m.getNivell();
				mn = new MenuNivell();
				mn.setId(m.getNivell());
				mn.setNom(m.getDescripcioNivell());
				mn.setCombinats(new ArrayList<Combinat>());
				menu.add(mn);
			}
			// mn is the group opened most recently, so each row joins the group of its own run of
			// equal levels.
			mn.getCombinats().add(m);
		}
		
		// Desplegable
		ea = new ExpadableAdapter(getApplicationContext(), menu);
		elvMenu = (ExpandableListView)findViewById(R.id.menus_elvMenu);
		elvMenu.setAdapter(ea);
		
		// The listener only returns true, marking child clicks as handled with no further action.
		elvMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return true;
			}
		});			
	    
	}

	/**
	 * Maps group positions to MenuNivell entries and child positions to the Combinat rows inside
	 * them, reading the list passed in by onCreate on every lookup.
	 */
	private class ExpadableAdapter extends BaseExpandableListAdapter{
		
		private Context context;
		private List<MenuNivell> menu;

		public ExpadableAdapter(Context context, List<MenuNivell> menu) {
			this.context = context;
			this.menu = menu;
		}

		@Override public Combinat getChild(int groupPosition, int childPosition) {
			return menu.get(groupPosition).getCombinats().get(childPosition);
		}

		/**
		 * Child ids come from each row's own id rather than its position, which is what
		 * hasStableIds returning true relies on.
		 */
		@Override public long getChildId(int groupPosition, int childPosition) {
			return (long)menu.get(groupPosition).getCombinats().get(childPosition).getId();
		}
		
		@Override 
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            
            View v = convertView;            

            // A recycled row is reused when the list supplies one, and the item layout is inflated
            // only otherwise. The description is set in both cases, so a recycled row never keeps
            // its old text.
            if (v == null) {
                  LayoutInflater inflater = LayoutInflater.from(context);
                  v = inflater.inflate(R.layout.menus_item_llista, null);
            }

            TextView tvDescripcio = (TextView)v.findViewById(R.id.menus_item_tvDescripcio);
           
            tvDescripcio.setText(getChild(groupPosition, childPosition).getDescripcioArticle());

            return v;
		}

		@Override public int getChildrenCount(int groupPosition) {
			return menu.get(groupPosition).getCombinats().size();
		}

		@Override public MenuNivell getGroup(int groupPosition) {
			return menu.get(groupPosition);
		}

		@Override public int getGroupCount() {
			return menu.size();
		}

		/**
		 * The group id is the level number, unboxed from Integer and widened to long.
		 */
		@Override public long getGroupId(int groupPosition) {
			return menu.get(groupPosition).getId();
		}

		@Override 
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
            View v = convertView;            

            if (v == null) {
                  LayoutInflater inflater = LayoutInflater.from(context);
                  v = inflater.inflate(R.layout.menus_grup, null);
            }
           
            TextView tvNom = (TextView)v.findViewById(R.id.menus_grup_tvNom);
            ImageView ivIndicador = (ImageView)v.findViewById(R.id.menus_grup_ivIndicador);
           
            // The indicator is set on every call because a recycled header may come from a group
            // in the opposite state.
            if (isExpanded){
                  ivIndicador.setImageResource(R.drawable.icona_expansor_max);
            }else{
                  ivIndicador.setImageResource(R.drawable.icona_expansor_min);
            }
            
            tvNom.setText(getGroup(groupPosition).getNom());

            return v;			
		}

		@Override public boolean hasStableIds() {
			return true;
		}

		@Override public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Classes auxiliars
	 */
	public class MenuNivell{
		Integer id;
		String nom;
		/**
		 * Holds the rows of one level. It stays null until setCombinats is called, which onCreate
		 * does before adding the first row.
		 */
		private List<Combinat> combinat;
		
		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		public String getNom() {
			return nom;
		}
		public void setNom(String nom) {
			this.nom = nom;
		}
		public List<Combinat> getCombinats() {
			return combinat;
		}
		public void setCombinats(List<Combinat> combinat) {
			this.combinat = combinat;
		}
	}
}
