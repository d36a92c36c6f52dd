package com.galdazo.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.Article;
import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.CombinatDAO;
import com.galdazo.flyingfeet.model.CombinatTiquet;
import com.galdazo.flyingfeet.model.CombinatTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;

import java.math.BigDecimal;
import java.util.List;

public class CombinatsDialog extends Dialog {
    
	private Context context;
	private Article article;
	private DetallTiquet detallTiquet;
	private CombinatTiquetDAO ctDAO = new CombinatTiquetDAO();
	
    private LinearLayout llMain;
    private LinearLayout llCombinats;
    private Button btAcceptar;
    
	public CombinatsDialog(Context context, DetallTiquet detallTiquet) {
		super(context);
		this.context = context;
		this.detallTiquet = detallTiquet;
		this.article = detallTiquet.getArticle();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		//Definim que la finestra no ha de tenir barra de títol
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_combinats);
        
        //Evitem que es pugui "sortir" de la pantalla prement fora d'aquesta (situant-se a una altra finestra)
        setCanceledOnTouchOutside(false);
        
        //Evita que el teclat es mostri de forma automàtica
        getWindow().setSoftInputMode(
        	      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        llMain = (LinearLayout)findViewById(R.id.dialog_combinats_llMain);
        llCombinats = (LinearLayout)findViewById(R.id.dialog_combinats_llCombinats);
        
       	composarPantalla();
   
        btAcceptar = (Button)findViewById(R.id.dialog_combinats_btAcceptar);
        btAcceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   //Valida que estiguin les selecticions obligatòries realizades
		           if (validar()) {
		        	   guardar();	
		        	   dismiss();		        	   
		           }
			}
		});
        
        // Scaling runs after composarPantalla() so that the buttons and titles added at runtime
        // are scaled too.
        Scaler.scaleLayout(context, llMain, false);	
	}
	
	/**
	 * 	Composem la pantalla a partir dels registres contenguts a la taula COMBINATS per l'article actual seleccionat
	 */
	private void composarPantalla() {
		// -1 is a sentinel that matches no level, so the first entry always adds a title.
		Integer nivell = -1;
		
		List<Combinat> combinats = (new CombinatDAO()).list(article.getIdArticle());
		
		for (Combinat combinat: combinats) {
			if (!nivell.equals(combinat.getNivell())) {
				//Mostrem un títol per cada nou nivell de l'article
				TextView t = new TextView(getContext());
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
		        t.setTypeface(null, Typeface.BOLD);
				t.setText(combinat.getDescripcioNivell());
				t.setTextColor(Color.BLACK);
				
				if ("S".equals(combinat.getAutomatic())||"S".equals(combinat.getArticleAutomatic())){
					t.setVisibility(View.GONE);
				}
				
				llCombinats.addView(t);
				
				// The level only counts as "shown" when its title is visible. If the first entry
				// of a level is automatic, its title stays hidden and the next non-automatic entry
				// of the same level adds a visible title.
				if (t.getVisibility()!=View.GONE) {
					nivell = combinat.getNivell();
				}
				
				
			}
			
			Button b = new Button(getContext());
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
	        b.setTypeface(null, Typeface.BOLD);
			b.setText(combinat.getDescripcioArticle());
			
			//Afegim les dades propies del registre COMBINAT com a tag del botó
			tagCombinat tag = new tagCombinat(combinat);
			b.setTag(tag);
				
			if ("S".equals(combinat.getAutomatic())||"S".equals(combinat.getArticleAutomatic())) {
				//Si l'element és automàtic llavors no el mostrem directament (es seleccionarà de forma automàtica)
				b.setVisibility(View.GONE);
			}
				
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				   tagCombinat tag = (tagCombinat) v.getTag();
				   
				   if (v.getTag() != null) {
					   boolean estat = ((tagCombinat)v.getTag()).isEstatBoto();
				       
					   //Si només es pot seleccionar una opció o és el primer nivell
					   if (tag.getCombinat().getMaximArticles() < 2 || tag.getCombinat().getNivell() == 1) {
				          //Primer hem de deseleccionar el que podien estar seleccionat, si es que hi havia algo seleccionat dins del mateix nivell        
				          View parent = (View) v.getParent();
				       
				          for(int i=0; i< ((ViewGroup)parent).getChildCount(); i++) {
				               View child = ((ViewGroup)parent).getChildAt(i);
				        	   //Busquem els botons que haguessin pogut ser seleccionats i els deseleccionem
				               tagCombinat childTag = (tagCombinat)child.getTag();
				               
				               if (childTag!=null) {
				        	      if (childTag.getCombinat().getNivell().equals(tag.getCombinat().getNivell())) {
				                       ((tagCombinat)child.getTag()).setEstatBoto(false);
				                       child.getBackground().setColorFilter(null);
				        	      }
				               }
				          }    
					   }
				   
				       //En primer lloc comprovem que no s'hagin arribat a seleccionar el màxim de productes possibles en l'apartat al que es vol accedir
				       Integer max = tag.getCombinat().getMaximArticles();
				   
				       // This count leaves out ArticleAutomatic entries, so they never use up the
				       // level maximum. The limit is only checked when turning a button on, and
				       // turning one off is always allowed.
				       if (productesSeleccionatsNivell(tag.getCombinat().getNivell()) >= max && ! estat) {
				    	   Utils.missatge(context, R.string.no_es_poden_seleccionat_m_s_articles_en_aquest_apartat);
				    	   
				       } else {
				    	   estat = !estat;
				    	   
				           ((tagCombinat)v.getTag()).setEstatBoto(estat);
				    	   
						   if (estat) {
							   v.getBackground().setColorFilter(Color.rgb(255, 128, 0),PorterDuff.Mode.MULTIPLY);
						   } else {
							   v.getBackground().setColorFilter(null);
						   }
				       }
				   }
				   
				   //Seleccionem (o deseleccionem si no hi ha cap selecció manual) els articles automàtics d'aquest nivell que tinguin el camp ArticleAutomatic = "S"
				   seleccionarArticlesAutomaticsNivell(tag.getCombinat().getNivell());
				   
				   // An entry whose SortidaAutomatica is "D" saves and closes at once without
				   // calling validar(), so required levels are not checked on this path.
				   if (tag.getCombinat().getSortidaAutomatica().equals("D")) {
					   guardar();	
					   dismiss();
				   }
				}
			});
			
			llCombinats.addView(b);
		}	
	}
	
	/**
	 * Counts the manually selected buttons in one level. Title TextViews have no tag, so they are
	 * skipped.
	 */
	private Integer productesSeleccionatsNivell(int nivell) {
		int seleccionats = 0;
		
		ViewGroup vg = this.llCombinats;
		   
		for(int i=0; i< vg.getChildCount(); i++) {
		   View child = vg.getChildAt(i);
		   
	       tagCombinat tag = (tagCombinat)child.getTag();

	       if (tag != null) {
	    	   if (tag.getCombinat().getNivell().equals(nivell)) {
	    		   if (tag.isEstatBoto() && ! tag.getCombinat().getArticleAutomatic().equals("S")) {
	    			   seleccionats++;
	    		   }
	    	   }
	       }
	   }
		
	   return seleccionats;
	}
	
	/**
	 * Only marks the tag state. The button colour is not changed, and these buttons are hidden
	 * anyway.
	 */
	private void seleccionarArticlesAutomaticsNivell(int nivell) {
		ViewGroup vg = this.llCombinats;
		boolean seleccionar = productesSeleccionatsNivell(nivell) > 0;
		   
		for(int i=0; i< vg.getChildCount(); i++) {
		   View child = vg.getChildAt(i);
		   
	       tagCombinat tag = (tagCombinat)child.getTag();

	       if (tag != null) {
	    	   if (tag.getCombinat().getNivell().equals(nivell)) {
	    		   if (tag.getCombinat().getArticleAutomatic().equals("S")) {
	    			   tag.setEstatBoto(seleccionar);
	    		   }
	    	   }
	       }
	   }
	}
	
	private void guardar () {
		//Posem la variació del preu a 0
		BigDecimal variacioPreuTotal = new BigDecimal(0);
		//Composició de la descripció del detallTiquet
		String text = "";
		
		// Existing rows for this ticket line are deleted first, so saving again replaces the
		// earlier combination instead of adding to it.
		ctDAO.deleteIdDetallTiquet(detallTiquet.getId());
		
		for(int i=0; i< llCombinats.getChildCount(); i++) {
		   //Obtenim la informació del tag associat al botó
	       View child = llCombinats.getChildAt(i);
	       tagCombinat tag = (tagCombinat)child.getTag();
	       
	       if (tag != null) {
	    	   Combinat c = tag.getCombinat();
	    	   CombinatTiquet ct = new CombinatTiquet();
	    	   
	    	   //Es insereixen els processats automatics o els que estiguin seleccionats
	    	   if (("S".equals(c.getAutomatic())||tag.isEstatBoto())) {
	    	      ct.setIdTiquet(detallTiquet.getIdTiquet());
	    	      ct.setIdDetallTiquet(detallTiquet.getId());
	    	      ct.setIdCombinat(c.getId());
	    	   
	    	      if ("S".equals(c.getAutomatic())) {
	    	    	  ct.setVariacioPreu(c.getVariacioPreu());
	    	    	  
	    	    	  //Sumem el preu dels elements automàtics
	    	    	  variacioPreuTotal = variacioPreuTotal.add(c.getVariacioPreu());
	    	      } else if (tag.isEstatBoto()) {
	    	    	  //En aquest cas es tracta d'un article que només s'inclourà per l'usuari si realitza la selecció
	    	    	  ct.setVariacioPreu(c.getVariacioPreu());
	    	    	  //Sumem el preu dels elements seleccionats
	    	    	  variacioPreuTotal = variacioPreuTotal.add(c.getVariacioPreu());
	    	    	  
	    	    	  //Actualitzem la descripció de l'article (sense els articles automàtics)
	    	    	  if (! "S".equals(c.getArticleAutomatic())) {
	    	    	      // Each chosen item adds ", name", so with two items the text becomes
	    	    	      // "Article, A, B". ArticleAutomatic items are left out of the text but
	    	    	      // are still priced.
	    	    	      text = text + ", " + tag.getCombinat().getDescripcioArticle() ;
	    	    	  }
	    	      }
	    	      
	    	      // Records whether the user actually picked the entry, which tells picked entries
	    	      // apart from automatic ones.
	    	      ct.setSeleccionat(tag.isEstatBoto());
	    		      
	    	      this.ctDAO.persist(ct);
	    	   }
	       }
		}
		
		//Actualitzem l'article del ticket amb el preu i descripció realitzant el combinat
		String tarifa = Article.getTarifa(Params.getInstance().getTiquetActual()); 
		// The final price is the group price for the current tariff plus the summed changes. For
		// example, 5.00 plus 0.50 and 1.20 gives 6.70.
		BigDecimal preuFinal = detallTiquet.getGrupTPV().getPreu(tarifa).add(variacioPreuTotal);
			
		detallTiquet.setPreu(preuFinal);
		detallTiquet.setNTarifa(tarifa);
		detallTiquet.setDescripcio(detallTiquet.getArticle().getDescripcio() + text);
    	
		(new DetallTiquetDAO()).actualitzarPreu(preuFinal, detallTiquet.getId());
	}
	
	private boolean validar() {
		ViewGroup vg = this.llCombinats;
	    int nivell = -1;
	    String nomNivell="";
	    boolean obligatori = false;
	    int seleccionats = 0;
		   
		// Levels are found by watching for a change of level while walking the children, so
		// entries of one level must be next to each other, in the order CombinatDAO.list returned
		// them. A level that comes back later is checked as a new level.
		for (int i=0; i < vg.getChildCount(); i++) {
		   View child = vg.getChildAt(i);
		   
	       tagCombinat tag = (tagCombinat)child.getTag();
	       
	       if (tag!=null) {
	          Combinat c = tag.getCombinat();
	          	       
		      if (nivell != c.getNivell()) {
		         //Ja tenim un altre nivell
		         //Comprovem si és obligatori i no s'ha seleccionat res de l'anterior nivell
		         if (nivell != -1) {
		            if (obligatori && seleccionats == 0) {
		            	   String miss = context.getString(R.string.cal_seleccionar_algun_producte_de_l_apartat_);
		            	   Utils.missatge(context, miss + nomNivell);
		            	   
		            	   //Sortim de la funció  i retornem false (resposta no valida)
		            	   return false;
		            }
		         }
		         
		         seleccionats = 0;
		         nivell = c.getNivell();	         
		         obligatori = c.getObligatori().equals("S");
		         nomNivell = c.getDescripcioNivell();
		      }	
		         
		      // Automatic entries count as a selection, so a required level with an automatic
		      // entry always passes.
		      if (tag.isEstatBoto() || tag.getCombinat().getAutomatic().equals("S")) {
		         seleccionats++;
		      }
	      	}
		}
		   
		//Comprobació del darrer nivell (en el bucle no es pot comprovar ja que només es realitza quan canvia el nivell)
		if (nivell != -1) {
		   if (obligatori && seleccionats == 0) {
        	   String miss = context.getString(R.string.cal_seleccionar_algun_producte_de_l_apartat_);
        	   Utils.missatge(context, miss + nomNivell);
        	   
        	   //Sortim de la funció  i retornem false (resposta no valida)
        	   return false;  
           }
		}
		
		return true;
	}
	
	/**
	 * Tag stored on each option button. It holds the source Combinat and whether the button is on.
	 * The helper methods that find buttons rely on this tag being present.
	 */
	protected class tagCombinat {
		private Combinat combinat;
		private boolean estatBoto;
		
		public tagCombinat(Combinat combinat) {
			this.combinat = combinat;
			this.estatBoto = false;
		}

		public Combinat getCombinat() {
			return combinat;
		}

		public void setCombinat(Combinat combinat) {
			this.combinat = combinat;
		}

		public boolean isEstatBoto() {
			return estatBoto;
		}

		public void setEstatBoto(boolean estatBoto) {
			this.estatBoto = estatBoto;
		}
	}
}
