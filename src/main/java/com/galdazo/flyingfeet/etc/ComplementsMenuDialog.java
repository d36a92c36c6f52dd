/*
 * Shows the complements of the secondary article of a combination as one widget per complement (a
 * text field, a checkbox, or a column of single-choice or multi-choice buttons) and writes the
 * user's choices back into the list passed to the constructor. Each input widget, or the layout
 * holding a button list, carries a tagComplement tag, and validar and actualitzarLlista walk the
 * direct children of llComplements reading those tags. Labels and separators have no tag, so both
 * walks skip them. The same list is read to seed the widgets and then cleared and refilled in
 * place on accept, so the caller sees the result through its own reference.
 */
package com.galdazo.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.Article;
import com.galdazo.flyingfeet.model.ArticleDAO;
import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.Complement;
import com.galdazo.flyingfeet.model.ComplementDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.DetallComplement;
import com.galdazo.flyingfeet.model.DetallComplementDAO;

import java.math.BigDecimal;
import java.util.List;

public class ComplementsMenuDialog extends Dialog {

	private Context context;
	private LinearLayout llMain;
	private LinearLayout llComplements;
	private Article article;
	private Button btAcceptar;
	private Button btCancelar;
	/**
	 * True when the incoming list was empty; every widget then starts from the complement's own
	 * defaults instead of from matching list entries.
	 */
	private boolean valorsPerDefecte;
	/**
	 * Shared with the caller: read while building widgets, overwritten by actualitzarLlista.
	 */
	private List<ComplementTiquet> complementsTiquet;

//	@param combinat en aquest dialeg fem servir únicament aquell plat que sigui secundàri (o no-primari)
//	@param llistaComplementsTiquet, si no hi ha res informat a la llista, s'agafen els valors per defecte del complement
	public ComplementsMenuDialog(Context context, Combinat combinat, List<ComplementTiquet> complementsTiquet) {
		super(context);
		this.context = context;
		
		// Only this article's complements are shown, so the primary dish of the combination never
		// appears here.
		this.article = new ArticleDAO().find(combinat.getIdArticleSecundari());
		
		// The list must not be null, since size() is called on it right away.
		this.setComplementsTiquet(complementsTiquet);
		if (this.getComplementsTiquet().size() > 0) {
			valorsPerDefecte = false;
		} else {
			valorsPerDefecte = true;
		}
	}
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	    setContentView(R.layout.dialog_complements);    
	    setCanceledOnTouchOutside (false);  

	    getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	    llMain = (LinearLayout) this.findViewById(R.id.dialog_complements_llMain);
	    llComplements = (LinearLayout) this.findViewById(R.id.dialog_complements_llComplements);

	    // Needs llComplements found first, because every widget is added to it.
	    composarPantalla();

	    btCancelar = (Button) this.findViewById(R.id.dialog_complements_btCancelar);
	    btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validar()) {
					cancel();
				}
			}
	    });
	    
	    btAcceptar = (Button) this.findViewById(R.id.dialog_complements_btAcceptar);
	    btAcceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validar()) {
					// The list is rebuilt before dismiss so any dismiss listener already sees the
					// user's choices.
					actualitzarLlista();
					dismiss();
				}
			}
	    });

	    Scaler.scaleLayout(context, llMain, false);

	}

	/**
	 * Complement types are T (text), B (checkbox), L (single-choice list) and M (multi-choice
	 * list); any other code adds only a separator, which validar and actualitzarLlista ignore
	 * because it has no tag.
	 */
	private void composarPantalla() {
		List<Complement> complements;
		
		complements = new ComplementDAO().list(article.getIdComplement());
		for (Complement c : complements) {
			if ("T".equals(c.getTipus())) {
				complementText(c);
			} else if ("B".equals(c.getTipus())) {
				complementSiNo(c);
			} else if ("L".equals(c.getTipus())) {
				complementLlistaSimple(c);
			} else if ("M".equals(c.getTipus())) {
				complementLlistaMultiple(c);
			}
			
			//Per separar cada complement
			LinearLayout llSeparador = new LinearLayout(getContext());
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llParams.setMargins(0, 20, 0, 20);
			llSeparador.setLayoutParams(llParams);
			View vSeparador = new View(getContext());
			vSeparador.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
			vSeparador.setBackgroundColor(Color.LTGRAY);
			llSeparador.addView(vSeparador);

			llComplements.addView(llSeparador);
		}
		
	}

	/**
	 * Adds an untagged bold label, then an EditText tagged with the complement, which is the child
	 * that validar and actualitzarLlista read.
	 */
	private void complementText(Complement complement) {
		TextView tv;
		EditText et;
		tagComplement tag;
		
		tag = new tagComplement(complement, null);
		
		tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setText(complement.getNom());
		tv.setTextColor(Color.BLACK);
		
		llComplements.addView(tv);
		
		et = new EditText(getContext());
		et.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);
		et.setTypeface(null, Typeface.BOLD);
		et.setTextColor(Color.BLACK);
		//Als complements de text, no fem que pilli el valor per defecte si no hi ha res informat
		if (valorsPerDefecte) {
			et.setText(complement.getValorDefecteText());
		} else {
			// Detail id 0 matches how actualitzarLlista stores text and checkbox entries, which
			// have no detail row.
			ComplementTiquet ct = buscarComplement(complement.getId(), 0);
			if (ct != null) {
				et.setText(ct.getTextComplement());
			} else {
				et.setText("");
			}
		}
		// A null or zero size means no limit; a size of 30 caps the typed text at 30 characters.
		if (complement.getMida() != null && !complement.getMida().equals(0)) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(complement.getMida());
			et.setFilters(FilterArray);			
		}

		et.setTag(tag);
		llComplements.addView(et);

		
	}
	
	/**
	 * The checkbox starts checked only for a default of "S", or for a stored entry whose state is
	 * true; a missing entry or a null state leaves it unchecked.
	 */
	private void complementSiNo(Complement complement) {
		CheckBox cb;
		tagComplement tag;
		
		tag = new tagComplement(complement, null);
		
		cb = new CheckBox(getContext());
		cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);
		cb.setTypeface(null, Typeface.BOLD);
		cb.setText(complement.getNom());
		cb.setTextColor(Color.BLACK);
		
		if (valorsPerDefecte) {
			if ("S".equals(complement.getValorDefecteBoolea())) {
				cb.setChecked(true);				
			} else {
				cb.setChecked(false);
			}
		} else {
			ComplementTiquet ct = buscarComplement(complement.getId(), 0);
			if (ct != null) {
				if (ct.isEstat() != null) {
					cb.setChecked(ct.isEstat());					
				} else {
					cb.setChecked(false);
				}
			} else {
				cb.setChecked(false);
			}
		}
		
		cb.setTag(tag);

		llComplements.addView(cb);
	}
	
	/**
	 * The vertical container is tagged with the complement and no detail, so the top-level walks
	 * recognise it as a list; each button carries its own tag, whose estatBoto holds the selection
	 * that the orange tint mirrors.
	 */
	private void complementLlistaSimple(Complement complement) {
		List<DetallComplement> detallComplements;

		detallComplements = new DetallComplementDAO().list(complement.getId());

		LinearLayout ll;
		ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		// Every child of this layout is a tagged button, which the click handler and the walks
		// over it rely on when they cast each child's tag.
		ll.setTag(new tagComplement(complement, null));

		for (DetallComplement detallComplement : detallComplements) {

			tagComplement tag;
			tag = new tagComplement(complement, detallComplement);

			Button b;
	
			b = new Button(getContext());
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);
			b.setTypeface(null, Typeface.BOLD);
			b.setText(detallComplement.getDescripcio());

			if (valorsPerDefecte) {
				if ("S".equals(detallComplement.getDefecte())) {
					b.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
					tag.setEstatBoto(true);
				} else {
					tag.setEstatBoto(false);
				}
			} else {
				ComplementTiquet ct = buscarComplement(complement.getId(), detallComplement.getId());
				if (ct != null) {
					if (ct.isEstat() == true) {
						b.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
						tag.setEstatBoto(true);
					} else {
						tag.setEstatBoto(false);
					}
				} else {
					tag.setEstatBoto(false);
				}
			}

			b.setTag(tag);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View child;

					if (v.getTag() != null) {

						// Read before the loop below resets every sibling, this one included, so
						// the toggle in the optional branch uses the state from before the click.
						Boolean estat = ((tagComplement) v.getTag()).isEstatBoto();

						//true -> estat; false -> no estat

						View parent = (View) v.getParent();

						//Desmarquem tots els hermans dels botons
						for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
							child = ((ViewGroup) parent).getChildAt(i);
							((tagComplement) child.getTag()).setEstatBoto(false);

							//Canviem el color de fons del botó
							child.getBackground().setColorFilter(null);
						}

						//Si tota l'etiqueta és obligatòria, només podrem tenir un botó selecconat a cada moment
						//Si els botons són opcionals, es podrà desseleccionar cada opció clicant el botó apretat
						if ("S".equals(((tagComplement) v.getTag()).getComplement().getObligat())) {
							//Marquem el botó clicat
							((tagComplement) v.getTag()).setEstatBoto(true);
							// For an obligatory complement a click always selects, so once
							// something is chosen the selection can move but never become empty.
							v.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
						} else {
							//Desmarquem o marquem el botó actual
							estat = !estat;
							((tagComplement) v.getTag()).setEstatBoto(estat);

							if (estat) {
								//Marquem el botó clicat
								v.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
							} else {
								v.getBackground().setColorFilter(null);
							}
						}
					}
				}
			});
			
			ll.addView(b);
			
		}
		llComplements.addView(ll);
		
	}

	/**
	 * Same layout and tagging as the single-choice list, but each button toggles on its own and
	 * several may be selected.
	 */
	private void complementLlistaMultiple(Complement complement) {
		List<DetallComplement> detallComplements;

		detallComplements = new DetallComplementDAO().list(complement.getId());

		LinearLayout ll;
		ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);		     
		ll.setTag(new tagComplement(complement, null));

		for (DetallComplement detallComplement : detallComplements) {
	
			tagComplement tag;
			tag = new tagComplement(complement, detallComplement);
			
			Button b;
	
			b = new Button(getContext());
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);
			b.setTypeface(null, Typeface.BOLD);
			b.setText(detallComplement.getDescripcio());
			
			if (valorsPerDefecte) {
				if ("S".equals(detallComplement.getDefecte())) {
					b.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
					tag.setEstatBoto(true);
				} else {
					tag.setEstatBoto(false);
				}
			} else {
				ComplementTiquet ct = buscarComplement(complement.getId(), detallComplement.getId());
				if (ct != null) {
					if (ct.isEstat() == true) {
						b.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
						tag.setEstatBoto(true);
					} else {
						tag.setEstatBoto(false);
					}
				} else {
					tag.setEstatBoto(false);
				}
			}

			b.setTag(tag);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
					if (v.getTag() != null) {
						
						Boolean estat = ((tagComplement) v.getTag()).isEstatBoto();
						
						//Canviem el color el botó
						//Es poden triar varies opcions, no cal desseleccionar la resta com en el cas de la llista simple
						estat = !estat;
						((tagComplement) v.getTag()).setEstatBoto(estat);

						if (estat) {
							//Marquem el botó clicat
							v.getBackground().setColorFilter(Color.rgb(255, 128, 0), PorterDuff.Mode.MULTIPLY);
						} else {
							//Desmarquem
							v.getBackground().setColorFilter(null);
						}
					}
				}
			});

			ll.addView(b);
			
		}
		llComplements.addView(ll);
	}

	/**
	 * Rebuilds the shared list from the widgets: one entry per text field and per checkbox, and
	 * one per button of every list, selected or not, with estat telling which.
	 */
	public void actualitzarLlista() {
		View child;
		tagComplement tag;
		Complement c;
		ComplementTiquet ct;

		// Clearing first means entries loaded at construction are replaced, not merged.
		this.getComplementsTiquet().clear();

		for (int i = 0; i < llComplements.getChildCount(); i++) {
			child = llComplements.getChildAt(i);
			
			tag = (tagComplement) child.getTag();
			if (tag != null) {
				c = tag.getComplement();
				
				ct = new ComplementTiquet();
				ct.setIdComplement(c.getId());
				
				if ("T".equals(c.getTipus())) {
					ct.setIdDetallComplement(0);
					ct.setTextComplement(((TextView) child).getText().toString());
					ct.setVariacioPreu(new BigDecimal(0));
					// A text entry counts as set only when it has non-blank text; "  " is saved
					// but with estat false.
					if (ct.getTextComplement().trim().length() > 0) {
						ct.setEstat(true);						
					} else {
						ct.setEstat(false);						
					}
					this.getComplementsTiquet().add(ct);
				} else if ("B".equals(c.getTipus())) {
					ct.setIdDetallComplement(0);
					// A checkbox entry stores the complement name as its text and its checked
					// state as estat.
					ct.setTextComplement(c.getNom());
					ct.setVariacioPreu(new BigDecimal(0));
					boolean b = ((CheckBox) child).isChecked();
					ct.setEstat(b);
					this.getComplementsTiquet().add(ct);
				} else if ("L".equals(c.getTipus()) || "M".equals(c.getTipus())) {
					for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
						
						View v = ((ViewGroup) child).getChildAt(j);
						
						tagComplement t = (tagComplement) v.getTag();
						ComplementTiquet ctl = new ComplementTiquet();
						
						ctl.setIdComplement(c.getId());
						ctl.setIdDetallComplement(t.getDetallComplement().getId());
						ctl.setTextComplement(t.getDetallComplement().getDescripcio());
						// The button's price is the complement variation plus the detail
						// variation, e.g. 0.50 and 1.00 give 1.50.
						ctl.setVariacioPreu(c.getVariacioPreu().add(t.getDetallComplement().getVariacioPreu()));
						ctl.setEstat(t.isEstatBoto());
						ctl.setId(null);


						this.getComplementsTiquet().add(ctl);
					}
				}
			}
		}
	}

	/**
	 * Fails when an obligatory text field is blank or an obligatory button list has no selected
	 * button; checkboxes never fail. Every child is checked, but the message is shown once however
	 * many complements fail.
	 */
	private boolean validar() {
		View child;
		tagComplement tag;
		Complement c;
		boolean resultat;
		
		resultat = true;
		
		for (int i = 0; i < llComplements.getChildCount(); i++) {
			child = llComplements.getChildAt(i);
			
			tag = (tagComplement) child.getTag();
			if (tag != null) {
				c = tag.getComplement();
				
				if ("T".equals(c.getTipus())) {
					String text = ((TextView) child).getText().toString();
					
					if ("S".equals(c.getObligat())) {
						if (text.trim().length() == 0) {
							resultat = false;
						}
					}
				} else if ("L".equals(c.getTipus()) || "M".equals(c.getTipus())) {
					int seleccionat = 0;
					for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
						
						View v = ((ViewGroup) child).getChildAt(j);
						
						tagComplement t = (tagComplement) v.getTag();
						
						if (t.isEstatBoto()) {
							seleccionat++;
						}
					}
					
					if ("S".equals(c.getObligat()) && seleccionat == 0) {
						resultat = false;
					}
				}
			}
		}
		
		if (!resultat) {
			Utils.missatge(getContext(), R.string.hi_ha_complements_obligats);
		}
		return resultat;
	}

	/**
	 * Returns the first entry matching both ids, or null when none does; text and checkbox lookups
	 * pass 0 as the detail id.
	 */
	private ComplementTiquet buscarComplement(Integer idComplement, Integer idDetallComplement) {
		ComplementTiquet resultat = null;

		for (ComplementTiquet complementTiquet : this.getComplementsTiquet()) {
			if (complementTiquet.getIdComplement().equals(idComplement) && complementTiquet.getIdDetallComplement().equals(idDetallComplement)) {
				resultat = complementTiquet;
				break;
			}
		}

		return resultat;
	}
	
	/**
	 * Attached as a view tag to link each widget to its complement, and for list buttons to its
	 * detail row and current selection; estatBoto starts false.
	 */
	protected class tagComplement {
		private Complement complement;
		private DetallComplement detallComplement;
		private boolean estatBoto;

		public tagComplement(Complement complement, DetallComplement detallComplement) {
			this.complement = complement;
			this.detallComplement = detallComplement;
			this.estatBoto = false;
		}
		
		public Complement getComplement() {
			return complement;
		}

		public void setComplement(Complement complement) {
			this.complement = complement;
		}

		public DetallComplement getDetallComplement() {
			return detallComplement;
		}

		public void setDetallComplement(DetallComplement detallComplement) {
			this.detallComplement = detallComplement;
		}

		public boolean isEstatBoto() {
			return estatBoto;
		}

		public void setEstatBoto(boolean estatBoto) {
			this.estatBoto = estatBoto;
		}
		
	}

	public List<ComplementTiquet> getComplementsTiquet() {
		return complementsTiquet;
	}

	public void setComplementsTiquet(List<ComplementTiquet> complementsTiquet) {
		this.complementsTiquet = complementsTiquet;
	}
	
}
