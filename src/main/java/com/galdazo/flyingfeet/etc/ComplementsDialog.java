package com.galdazo.flyingfeet.etc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.Article;
import com.galdazo.flyingfeet.model.Complement;
import com.galdazo.flyingfeet.model.ComplementDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallComplement;
import com.galdazo.flyingfeet.model.DetallComplementDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;

import java.math.BigDecimal;
import java.util.List;

public class ComplementsDialog extends Dialog {

	private LinearLayout llMain;
	private LinearLayout llComplements;
	private Button btAcceptar;
	private Button btCancelar;

	private Article article;
	private Context context;
	private DetallTiquet detallTiquet;
	private ComplementTiquetDAO ctDAO;
	private List<ComplementTiquet> complementsTiquet;
	
	// True si es valorsPerDefecte que s'han de carregar, false si són els valores del tiquet.
	private boolean valorsPerDefecte;

	public ComplementsDialog(Context context, DetallTiquet detallTiquet) {
		super(context);

		this.context = context;
		this.detallTiquet = detallTiquet;
		this.article = detallTiquet.getArticle();
		ctDAO = new ComplementTiquetDAO();
		// The stored rows are loaded once here, and buscarComplement searches only this snapshot.
		complementsTiquet = ctDAO.list(detallTiquet.getId(), 0);
		// With no stored rows for this line, the dialog shows each complement's defaults.
		// Otherwise it shows what was saved on the ticket.
		if ( complementsTiquet.size()>0 ) {
			valorsPerDefecte = false;
		} else {
			valorsPerDefecte = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_complements);
		setCanceledOnTouchOutside(false);
		// The keyboard stays hidden on open even though a text field may take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		llMain = (LinearLayout) findViewById(R.id.dialog_complements_llMain);
		llComplements = (LinearLayout) findViewById(R.id.dialog_complements_llComplements);
		composarPantalla();

		btCancelar = (Button) findViewById(R.id.dialog_complements_btCancelar);
		btCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel also requires the required complements to be filled. This stops the
				// dialog from closing while a required choice is missing, even though nothing is
				// saved.
				if (validar()) {
					cancel();
				}
			}
		});

		btAcceptar = (Button) findViewById(R.id.dialog_complements_btAcceptar);
		btAcceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes only after a successful validation and save.
				if (validar()) {
					guardar();
					dismiss();
				}
			}
		});

		// Scaling runs after composarPantalla so the views created in code are scaled too.
		Scaler.scaleLayout(context, llMain, false);
	}

	/**
	 * Construeix el layout de la pantalla amb els components.
	 */
	private void composarPantalla() {
		ComplementDAO complementDAO = new ComplementDAO();
		// Es busquen els complements de l'article
		List<Complement> complements = complementDAO.list(article.getIdComplement());
		// Types other than T, B, L and M create no input but still get a separator.
		for (Complement complement : complements) {
			if ("T".equals(complement.getTipus())) {
				complementText(complement);
			}
			else if ("B".equals(complement.getTipus())) {
				complementSiNo(complement);
			}
			else if ("L".equals(complement.getTipus())) {
				complementLlistaSimple(complement);
			}
			else if ("M".equals(complement.getTipus())) {
				complementLlistaMultiple(complement);
			}

			// Es crea un separador a cada complement per a distingir els diferents apartats.
			LinearLayout llSeparador = new LinearLayout(getContext());
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			llParams.setMargins(0, 20, 0, 20);
			llSeparador.setLayoutParams(llParams);

			View vSeparador = new View(getContext());
			vSeparador.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
			vSeparador.setBackgroundColor(Color.LTGRAY);
			llSeparador.addView(vSeparador);

			llComplements.addView(llSeparador);
		}
	}

	/**
	 * Un textView amb camp de text associat amb les característiques del complement de tipus TEXT. (T)
	 * 
	 * @param complement
	 */
	private void complementText(Complement complement) {
		tagComplement tag = new tagComplement(complement, null);

		TextView label = new TextView(getContext());
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
		label.setTypeface(null, Typeface.BOLD);
		label.setText(complement.getNom());
		label.setTextColor(Color.BLACK);
		llComplements.addView(label);

		EditText text = new EditText(getContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
		text.setTypeface(null, Typeface.BOLD);
		text.setTextColor(Color.BLACK);
		if (valorsPerDefecte) {
			text.setText(complement.getValorDefecteText());
		} else {
			// Text and yes/no complements are stored with idDetallComplement 0, so they are looked
			// up with 0.
			ComplementTiquet ct = buscarComplement(complement.getId(), 0);
			if (ct != null) {
				text.setText(ct.getTextComplement());
			} else {
				text.setText("");
			}			
		}
		// A null or 0 size means the text length is not limited.
		if (complement.getMida() != null && !complement.getMida().equals(0)) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(complement.getMida());
			text.setFilters(FilterArray);
		}
		text.setTag(tag);
		llComplements.addView(text);
	}

	/**
	 * Un checkbox associat amb les característiques del complement de tipus SI/NO. (B)
	 * 
	 * @param complement
	 */
	private void complementSiNo(final Complement complement) {
		tagComplement tag = new tagComplement(complement, null);

		CheckBox b = new CheckBox(getContext());
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
		b.setTypeface(null, Typeface.BOLD);
		b.setText(complement.getNom());
		b.setTextColor(Color.BLACK);
		if (valorsPerDefecte) {
			if ("S".equals(complement.getValorDefecteBoolea())) {
				b.setChecked(true);
			} else {
				b.setChecked(false);
			}
		} else {
			ComplementTiquet ct = buscarComplement(complement.getId(), 0);
			if (ct !=null ) {
				if (ct.isEstat()!=null) {
					b.setChecked(ct.isEstat());
				} else {
					b.setChecked(false);
				}
			}else {
				b.setChecked(false);
			}
		}
		b.setTag(tag);
		llComplements.addView(b);
	}

	/**
	 * Una llista de botons amb una única selecció. (L)
	 * 
	 * Només permet tenir un dels valors de la llista seleccionat.
	 * 
	 * @param complement
	 */
	private void complementLlistaSimple(Complement complement) {
		DetallComplementDAO detallComplementDAO = new DetallComplementDAO();
		// Es busquen els detalls del complements de l'article
		List<DetallComplement> detallComplements = detallComplementDAO.list(complement.getId());

		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		// This tag marks the layout as a list complement so that guardar and validar walk its
		// child buttons.
		ll.setTag(new tagComplement(complement, null));

		for (DetallComplement detallComplement : detallComplements) {
			tagComplement tag = new tagComplement(complement, detallComplement);

			Button b = new Button(getContext());
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
			b.setTypeface(null, Typeface.BOLD);
			b.setText(detallComplement.getDescripcio());
			if (valorsPerDefecte) {
				// Es revisa si el detall és el valor per defecte
				if ("S".equals(detallComplement.getDefecte())) {
					b.getBackground().setColorFilter(Color.rgb(255, 128, 0), android.graphics.PorterDuff.Mode.MULTIPLY);
					tag.setEstatBoto(true);
				} else {
					// A white multiply filter leaves the button's background looking unselected.
					// An orange filter marks it selected.
					b.getBackground().setColorFilter(Color.rgb(255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
					tag.setEstatBoto(false);
				}
			} else {
				// Es revisen els valors del tiquet
				ComplementTiquet ct = buscarComplement(complement.getId(), detallComplement.getId());
				if (ct != null) {
					if (ct.isEstat()) {
						b.getBackground().setColorFilter(Color.rgb(255, 128, 0), android.graphics.PorterDuff.Mode.MULTIPLY);
						tag.setEstatBoto(true);
					} else {
						b.getBackground().setColorFilter(Color.rgb(255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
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
						// The state is read before the sibling loop, which clears this button's
						// tag as well.
						Boolean estat = ((tagComplement) v.getTag()).isEstatBoto();
						// Des-selecciona tots els botons de la llista.
						View parent = (View) v.getParent();
						for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
							View child = ((ViewGroup) parent).getChildAt(i);
							((tagComplement) child.getTag()).setEstatBoto(false);
							child.getBackground().setColorFilter(Color.rgb(255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
						}
						
						// Si el complement és obligat, el botó premut queda sempre seleccionat.
						if ("S".equals(((tagComplement) v.getTag()).getComplement().getObligat())) {
							((tagComplement) v.getTag()).setEstatBoto(true);
							v.getBackground().setColorFilter(Color.rgb(255, 128, 0), android.graphics.PorterDuff.Mode.MULTIPLY);
						} 
						// En qualsevol altre cas, es canvia el valor de l'opció que s'ha preméut.
						else {
							// estat was read before the siblings were cleared, so this inverts the
							// button's previous state, not the cleared one.
							estat = !estat;
							((tagComplement) v.getTag()).setEstatBoto(estat);
							if (estat) {
								v.getBackground().setColorFilter(Color.rgb(255, 128, 0), android.graphics.PorterDuff.Mode.MULTIPLY);
							} else {
								v.getBackground().setColorFilter(Color.rgb(255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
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
	 * Una llista de botons amb la possibilitat de tenir diferents seleccions. (M)
	 * 
	 * Segons el número màxim de seleccionats s'ha de controlar durant la selecció.
	 * 
	 * @param complement
	 */
	private void complementLlistaMultiple(Complement complement) {
		DetallComplementDAO detallComplementDAO = new DetallComplementDAO();
		// Es busquen els detalls del complements de l'article
		List<DetallComplement> detallComplements = detallComplementDAO.list(complement.getId());

		complement.getMaxSeleccionatsLlista();

		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setTag(new tagComplement(complement, null));

		for (DetallComplement detallComplement : detallComplements) {
			tagComplement tag = new tagComplement(complement, detallComplement);

			Button b = new Button(getContext());
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
			b.setTypeface(null, Typeface.BOLD);
			b.setText(detallComplement.getDescripcio());
			if (valorsPerDefecte) {
				// Es revisa si el detall és el valor per defecte
				if ("S".equals(detallComplement.getDefecte())) {
					b.getBackground().setColorFilter(Color.rgb(255, 128, 0), android.graphics.PorterDuff.Mode.MULTIPLY);
					tag.setEstatBoto(true);
				} else {
					b.getBackground().setColorFilter(Color.rgb(255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
					tag.setEstatBoto(false);
				}
			} else {
				// Es revisen els valors del tiquet
				ComplementTiquet ct = buscarComplement(complement.getId(), detallComplement.getId());
				if (ct != null) {
					if (ct.isEstat()) {
						b.getBackground().setColorFilter(Color.rgb(255, 128, 0), android.graphics.PorterDuff.Mode.MULTIPLY);
						tag.setEstatBoto(true);
					} else {
						b.getBackground().setColorFilter(Color.rgb(255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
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
						// Es compten els elements seleccionats dins el complement.
						int seleccionats = 0;
						// The count covers every option of this list, including the pressed one.
						LinearLayout pare = (LinearLayout) v.getParent();
						for (int n = 0; n < pare.getChildCount(); n++) {
							if (((tagComplement) pare.getChildAt(n).getTag()).isEstatBoto()) {
								seleccionats++;
							}
						}
						// Es recupera el complement a partir del tag del pare.
						Integer max = ((tagComplement) pare.getTag()).complement.getMaxSeleccionatsLlista();
						Boolean estat = ((tagComplement) v.getTag()).isEstatBoto();
						// The limit applies only when an unselected button is being turned on, so
						// deselecting is always allowed. A null or 0 maximum means no limit. For
						// example, with max 2 and two options already on, pressing a third shows
						// the message and changes nothing.
						if (!estat && max != null && max != 0 && seleccionats == max) {
							Utils.missatge(context, R.string.no_es_poden_seleccionat_m_s_articles_en_aquest_apartat);
						} else {
							estat = !estat;
							((tagComplement) v.getTag()).setEstatBoto(estat);
							if (estat) {
								v.getBackground().setColorFilter(Color.rgb(255, 128, 0), android.graphics.PorterDuff.Mode.MULTIPLY);
							} else {
								v.getBackground().setColorFilter(Color.rgb(255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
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
	 * Guarda el valor dels complements i el de la seva variació de preu. Posteriorment torna a recalcular el preu total.
	 * 
	 * Reb el preu original del TPV i al valor li suma la variació de tots els complements seleccionats.
	 * 
	 */
	private void guardar() {
		BigDecimal variacioPreuTotal = new BigDecimal(0);

		// All saved rows for this ticket line are removed first and rebuilt from the dialog's
		// current state, so options that were unselected do not leave old rows behind.
		ctDAO.delete(detallTiquet.getId());
		// Es recorren tots els complements que conté el dialeg.
		for (int i = 0; i < llComplements.getChildCount(); i++) {
			View child = llComplements.getChildAt(i);
			// Separator layouts carry no tag and are skipped here. List layouts carry a tag whose
			// detallComplement is null, and their child buttons carry the per-option tags.
			tagComplement tag = (tagComplement) child.getTag();
			if (tag != null) {
				Complement c = tag.getComplement();
				ComplementTiquet ct = new ComplementTiquet();
				ct.setIdTiquet(detallTiquet.getIdTiquet());
				ct.setIdDetallTiquet(detallTiquet.getId());
				ct.setIdComplement(c.getId());

				if ("T".equals(c.getTipus())) {
					ct.setIdDetallComplement(0);

					ct.setTextComplement(((TextView) child).getText().toString());
					ct.setVariacioPreu(new BigDecimal(0));

					// A text complement counts as active only when it has non-blank text.
					if (ct.getTextComplement().trim().length() > 0) {
						ct.setEstat(true);
					} else {
						ct.setEstat(false);
					}
					ctDAO.persist(ct);
				} else if ("B".equals(c.getTipus())) {
					ct.setIdDetallComplement(0);

					// A yes/no complement stores its own name as text, and its state comes from
					// the checkbox.
					ct.setTextComplement(c.getNom());
					ct.setVariacioPreu(new BigDecimal(0));

					ct.setEstat(((CheckBox) child).isChecked());
					ctDAO.persist(ct);
				}else if ("L".equals(c.getTipus()) || "M".equals(c.getTipus()) ) {
					// Es recorren tots els DetallComplement de l'opció seleccionada
					for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
						View subChild = ((ViewGroup) child).getChildAt(j);
						tagComplement subTag = (tagComplement) subChild.getTag();

						ct.setIdDetallComplement(subTag.getDetallComplement().getId());
						ct.setTextComplement(subTag.getDetallComplement().getDescripcio());

						// Es realitza la suma de valor del preu del complement y el preu del detall.
						ct.setVariacioPreu(c.getVariacioPreu().add(subTag.getDetallComplement().getVariacioPreu()));

						ct.setEstat(subTag.isEstatBoto());
						// The same ComplementTiquet object is reused for every option of the list,
						// so its id is cleared before each persist to store a separate row per
						// option.
						ct.setId(null);
						ctDAO.persist(ct);

						// Es calcula la variació del preu total
						if (ct.isEstat()) {
							variacioPreuTotal = variacioPreuTotal.add(ct.getVariacioPreu());
						}
					}
				}
			}
		}
		
		// Actualitza el preu del detall
		String tarifa = Article.getTarifa(Params.getInstance().getTiquetActual());
		// The price is always rebuilt from the TPV group price for the current tarifa, not from
		// the stored line price. Saving again therefore does not add the variations twice. For
		// example, a base of 5.00, variations of 3.00 and combinats of 1.00 give 9.00.
		BigDecimal preuFinal = detallTiquet.getGrupTPV().getPreu(tarifa).add(variacioPreuTotal);
		preuFinal = preuFinal.add(detallTiquet.getPreuCombinats());
		detallTiquet.setPreu(preuFinal);
		detallTiquet.setNTarifa(tarifa);
		
		// Es desa el nou preu a la BD
		new DetallTiquetDAO().actualitzarPreu(preuFinal, detallTiquet.getId());
	}

	/**
	 * Valida els diferents valors dels complements actius. Només es comprova en el cas dels complements marcats com a
	 * obligatoris.
	 * 
	 * @return
	 */
	private boolean validar() {
		boolean resultat = true;

		// Es recorren tots els complements que conté el dialeg.
		for (int i = 0; i < llComplements.getChildCount(); i++) {
			View child = llComplements.getChildAt(i);
			tagComplement tag = (tagComplement) child.getTag();
			if (tag != null) {
				Complement c = tag.getComplement();
				if ("T".equals(c.getTipus())) {
					String text = ((TextView) child).getText().toString();
					// A required text complement fails when its text is blank or only spaces.
					if ("S".equals(c.getObligat()) && text.trim().length()==0) {
						resultat = false;
					}
				} else if ("L".equals(c.getTipus()) || "M".equals(c.getTipus()) ) {
					int seleccionat = 0;
					// Es recorren tots els DetallComplement de l'opció seleccionada
					for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
						View subChild = ((ViewGroup) child).getChildAt(j);
						tagComplement subTag = (tagComplement) subChild.getTag();
						if (subTag.isEstatBoto()) {
							seleccionat++;
						}
					}
					// A required list fails when no option is selected. Yes/no complements are
					// never checked.
					if ("S".equals(c.getObligat()) && seleccionat==0) {
						resultat = false;
					}
				}
			}
		}
		// A single message is shown no matter how many complements failed.
		if (!resultat) {
			Utils.missatge(getContext(), R.string.hi_ha_complements_obligats);
		}
		return resultat;
	}

	/**
	 * Busca dins la llista de complements registrats al diàleg per quan es va carregar.
	 * 
	 * @param idComplement
	 * @param idDetallComplement
	 * @return
	 */
	private ComplementTiquet buscarComplement(Integer idComplement, Integer idDetallComplement) {
		// The first stored row that matches both ids is returned, or null if none matches.
		ComplementTiquet ct = null;
		for (ComplementTiquet complementTiquet : complementsTiquet) {
			if (complementTiquet.getIdComplement().equals(idComplement)
					&& complementTiquet.getIdDetallComplement().equals(idDetallComplement)) {
				ct = complementTiquet;
				break;
			}
		}
		return ct;
	}

	/**
	 * Dades associades com a tag a cada vista: el complement, el detall i l'estat del botó.
	 * 
	 */
	protected class tagComplement {
		private Complement complement;
		private DetallComplement detallComplement;
		private boolean estatBoto;

		public tagComplement(Complement complement, DetallComplement detallComplement) {
			super();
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
}
