/*
 * Shows a two-level grid of product buttons next to the lines of the current ticket, and turns
 * button taps into ticket lines that are saved and shown at once. onCreateView binds the views and
 * builds one click listener that both grid adapters share, then fills the grids, wires the ticket
 * list, the number keypad and the course, seat and diner buttons, and loads the ticket from
 * Params. Article taps choose a path by the article's flags and type: weighed, menu, free text,
 * combined, or plain with grouping into an existing line. Each path fills the detallTiquet field,
 * adds it to detallsTiquet, refreshes tiquetAdapter and calls gravar, which saves whatever
 * detallTiquet holds at that moment. The keypad value, the course and the seat are shared fields
 * that every path reads, so tiquetActual must be loaded before any article tap.
 */
package com.galdazo.flyingfeet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.CombinatsDialog;
import com.galdazo.flyingfeet.etc.ComplementsDialog;
import com.galdazo.flyingfeet.etc.MenuDialog;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.etc.TexteDialog;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.Article;
import com.galdazo.flyingfeet.model.ArticleDAO;
import com.galdazo.flyingfeet.model.ComplementDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.GrupTPV;
import com.galdazo.flyingfeet.model.GrupTPVDAO;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.Terminal;
import com.galdazo.flyingfeet.model.TerminalDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment keeps its state in fields that the anonymous listeners read and change. The static
 * editat is shared by every instance: with value 1 the next actualitzarTiquet call that asks for a
 * reset puts course and seat back to 1, and with value 2 that one call keeps them and sets editat
 * back to 1.
 */
@SuppressLint("ValidFragment") public class ProductesFragment extends Fragment {
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell the edit
	 * screen's result apart from the weighing screen's result.
	 */
	private static final int MODIFICAR_ACTIVITY = 0;
	private static final int PES_ACTIVITY = 1;
	private LinearLayout llTitol1, llTitol2, llTitol3;
	private View view = null;
	private TextView tvTitol2, tvTitol3, tvText1, tvText2, tvText3;
	private TextView tvIdComanda, tvNomTaula, tvNomMenjador;
	private GridView gvBotoneraNivell0;
	private ProductesAdapter paBotoneraNivell0;
	private GridView gvBotonera;
	private ProductesAdapter paBotonera;
	private ProductesAdapter.OnClickListener onClickListener;
	private int idOperariActual;
	private NoPermisDAO noPermisDAO;
	private Activity activity;
	private Button btPlat, btComensals, btCadira;
	private ListView lvTiquet;
	private Tiquet tiquetActual;
	private Terminal terminal;
	/**
	 * Backing list of tiquetAdapter. New lines are appended here and the adapter is then notified,
	 * so actualitzarTiquet always replaces the list and the adapter together.
	 */
	private List<DetallTiquet> detallsTiquet;
	private TiquetAdapter tiquetAdapter;
	GrupTPV grupTPVActual;
	/**
	 * The line being built or grouped. gravar saves this field, not a parameter, so it has to be
	 * assigned just before each gravar call.
	 */
	private DetallTiquet detallTiquet;
	/**
	 * Rate taken from the ticket in onClickArticle and kept here, because the text dialog's
	 * dismiss handler and the weighing result both read it later.
	 */
	private String tarifa;
	static private Integer editat = 1;
	private OnTiquetListener onTiquetListener;
	Integer idBotonera;
	private Integer familiaActual = null;
	/**
	 * Number picked on the bottom keypad, where 0 means none picked. Article and course handlers
	 * use it as a quantity or number, and rTimerBotonera puts it back to 0.
	 */
	private Integer valorTeclatInferior = 0;
	/**
	 * Course and seat for new lines both start at 1, diners at 0. The keypad, the dialogs and the
	 * buttons change them.
	 */
	private Integer plat = 1, cadira = 1, comensals = 0;
	/**
	 * Created in teclatInferior. Posting rTimerBotonera right away clears the keypad as soon as
	 * its value has been used, and a delayed post clears it when the user does nothing.
	 */
	Handler hTimerBotonera;
	Runnable rTimerBotonera;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams") @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so no parent layout params are applied. Scaler.scaleLayout
		// adjusts sizes at the end of this method.
		view = inflater.inflate(R.layout.fragment_productes, null);
		idOperariActual = Params.getInstance().getIdOperariActual();
		noPermisDAO = new NoPermisDAO();
		activity = getActivity();
		// When no terminal has been chosen, 0 is used as the id for the terminal lookup.
		// articleAutomatic later reads that terminal.
		Integer idTerminal = Params.getInstance().getIdTerminalActual();;
		if (idTerminal == null) idTerminal = 0;
		terminal = new TerminalDAO().find(idTerminal);
		/*
		 * view setup here
		 */
		llTitol1 = (LinearLayout) view.findViewById(R.id.productes_llTitol1);
		llTitol2 = (LinearLayout) view.findViewById(R.id.productes_llTitol2);
		llTitol3 = (LinearLayout) view.findViewById(R.id.productes_llTitol3);
		tvTitol2 = (TextView) view.findViewById(R.id.productes_tvTitol2);
		tvTitol3 = (TextView) view.findViewById(R.id.productes_tvTitol3);
		tvText1 = (TextView) view.findViewById(R.id.productes_tvText1);
		tvText2 = (TextView) view.findViewById(R.id.productes_tvText2);
		tvText3 = (TextView) view.findViewById(R.id.productes_tvText3);
		tvIdComanda = (TextView) view.findViewById(R.id.productes_tvIdComanda);
		tvNomTaula = (TextView) view.findViewById(R.id.productes_tvNomTaula);
		tvNomMenjador = (TextView) view.findViewById(R.id.productes_tvNomMenjador);
		lvTiquet = (ListView) view.findViewById(R.id.productes_lvTiquet);
		gvBotoneraNivell0 = (GridView) view.findViewById(R.id.productes_gvBotoneraNivell0);
		gvBotonera = (GridView) view.findViewById(R.id.productes_gvBotonera);
		/*
		 * behavior setup here
		 */
		onClickListener = new ProductesAdapter.OnClickListener() {
			@Override public void onClickGrup(GrupTPV grupTPV) {
				paBotonera = new ProductesAdapter(getActivity(), idBotonera, grupTPV.getId());
				paBotonera.setOnClickListener(onClickListener);
				gvBotonera.setAdapter(paBotonera);
				familiaActual = grupTPV.getId();
			}

			// The order of checks decides the path. No article gives a message. A ticket missing
			// from storage gives OnTiquetEsborrat. A weighed flag opens PesActivity. After that
			// the type is checked: "A11" goes to the menu dialog, "A09" to the text dialog, "A12"
			// to the combined dialog, and anything else to the grouping logic.
			@Override public void onClickArticle(final GrupTPV grupTPV) {
				if (grupTPV.getArticle() == null) Utils.missatge(getActivity(), R.string.article_inexistent_);
				else {
					grupTPVActual = grupTPV;
					// The ticket is looked up in storage rather than trusted from memory, so a
					// ticket removed since it was loaded is reported and gets no lines.
					if (new TiquetDAO().find(tiquetActual.getId()) == null) {
						// Tiquet ja no existeix
						if (getOnTiquetListener() != null) getOnTiquetListener().OnTiquetEsborrat();
					} else {
						tarifa = Article.getTarifa(tiquetActual);
						// For weighed articles the quantity comes from PesActivity. grupTPVActual
						// and tarifa stay in fields because onActivityResult builds the line once
						// the weight returns.
						if (grupTPV.getArticle().getArticlePes().equals("S")) {
							Intent intent = new Intent(getActivity(), PesActivity.class);
							intent.putExtra("tiquet", tiquetActual);
							startActivityForResult(intent, PES_ACTIVITY);
						} else if (grupTPV.getArticle().getTipus().equals("A11")) {
							Integer quantitat = 1;
							// Quantitat per teclat
							if (valorTeclatInferior > 0) {
								quantitat = valorTeclatInferior;
								hTimerBotonera.post(rTimerBotonera);
							}
							// Instanciem menú
							final MenuDialog md = new MenuDialog(getActivity(), grupTPV.getArticle(), quantitat, true, cadira);
							// A menu that needs no choices is saved straight away and the dialog
							// is never shown. Otherwise it is saved on dismiss unless it was
							// cancelled.
							if (md.isTotAutomatic()) gravarMenu(grupTPV, md);
							else {
								md.show();
								md.setOnDismissListener(new OnDismissListener() {
									@Override public void onDismiss(DialogInterface dialog) {
										if (!md.isCanceled()) gravarMenu(grupTPV, md);
									}
								});
							}
						} else if (grupTPV.getArticle().getTipus().equals("A09")) {
							// Demanem text
							TexteDialog td;
							// The price is only asked for when the article's demanarPreu is "S",
							// with the group's price for the current rate as the starting value.
							// Otherwise null is passed.
							if (grupTPV.getArticle().getDemanarPreu().equals("S")) td = new TexteDialog(getActivity(), grupTPV.getPreu(tarifa));
							else td =  new TexteDialog(getActivity(), null);
							td.show();
							final TexteDialog dialog1 = td;
							td.setOnDismissListener(new OnDismissListener() {
								@Override public void onDismiss(DialogInterface dialog) {
									if (!dialog1.isCanceled()) {
										detallTiquet = new DetallTiquet();
										detallTiquet.setIdTiquet(tiquetActual.getId());
										detallTiquet.setIdArticle(grupTPV.getIdArticle());
										detallTiquet.setIdGrupTPV(grupTPV.getId());
										detallTiquet.setDescripcio(dialog1.getDescripcio());
										if (valorTeclatInferior > 0) {
											detallTiquet.setQuantitat(new BigDecimal(valorTeclatInferior));
											hTimerBotonera.post(rTimerBotonera);
										} else detallTiquet.setQuantitat(new BigDecimal(1));
										// The price comes from the dialog, not from the button, so
										// it can differ from the group's price.
										detallTiquet.setPreu(dialog1.getPreu());
										detallTiquet.setNTarifa(tarifa);
										// Deixem com a referencia la familia actual
										detallTiquet.setIdFamilia(familiaActual);
										//Comprovem si el plat és etern
										if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix() > 0) detallTiquet.setOrdrePlat(grupTPV.getPlatFix());
										else //Si no ho és, posem com a plat el que hi ha definit actualment
										detallTiquet.setOrdrePlat(plat);
										detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
										detallTiquet.setAparcat(false);
										getDetallsTiquet().add(detallTiquet);
										getTiquetAdapter().notifyDataSetChanged();
										Utils.scrollToEnd(lvTiquet);
										gravar(true,"NL");
										if (onTiquetListener != null) onTiquetListener.OnTiquetCanviat();
									}
								}
							});
						} else if (grupTPV.getArticle().getTipus().equals("A12")) {
							// The combined line is added and saved with notificar false before
							// CombinatsDialog opens, so the dialog works on a stored line. It is
							// saved again with true when the dialog is dismissed, however it was
							// closed.
							detallTiquet = new DetallTiquet();
							detallTiquet.setIdTiquet(tiquetActual.getId());
							detallTiquet.setIdArticle(grupTPV.getIdArticle());
							detallTiquet.setIdGrupTPV(grupTPV.getId());
							if (valorTeclatInferior > 0) {
								detallTiquet.setQuantitat(new BigDecimal(valorTeclatInferior));
								hTimerBotonera.post(rTimerBotonera);
							} else detallTiquet.setQuantitat(new BigDecimal(1));
							detallTiquet.setPreu(grupTPV.getPreu(tarifa));
							detallTiquet.setNTarifa(tarifa);
							// Deixem com a referencia la familia actual
							detallTiquet.setIdFamilia(familiaActual);
							// Comprovem si el plat és etern
							if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix() > 0) detallTiquet.setOrdrePlat(grupTPV.getPlatFix());
							else //Si no ho és, posem com a plat el que hi ha definit actualment
								detallTiquet.setOrdrePlat(plat);
							detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
							detallTiquet.setAparcat(false);
							getDetallsTiquet().add(detallTiquet);
							getTiquetAdapter().notifyDataSetChanged();
							Utils.scrollToEnd(lvTiquet);
							gravar(false, "NL");
							CombinatsDialog cd = new CombinatsDialog(getActivity(), detallTiquet);
							cd.show();
							cd.setOnDismissListener(new OnDismissListener() {
								@Override public void onDismiss(DialogInterface dialog) {
									getTiquetAdapter().notifyDataSetChanged();
									Utils.scrollToEnd(lvTiquet);
									gravar(true,"NL");
									if (onTiquetListener != null) onTiquetListener.OnTiquetCanviat();
								}
							});
						} else {
							// obligatOMostrar decides two things: whether the new line may be
							// grouped into an existing one, and whether the complements dialog
							// follows.
							ComplementDAO complDAO = new ComplementDAO();
							boolean complObligats = complDAO.obligatOMostrar(grupTPV.getArticle().getIdComplement());
							boolean trobat = false;
							// Si no hi ha complements, agrupem
							if (!complObligats) {
								// Scans from the newest line backwards and stops at the first full
								// match. Example: the ticket holds 2 of article X on course 1,
								// seat 1, same price, no discount, and the keypad shows 3. Tapping
								// X sets that line to 5 and saves it with "ML" instead of adding a
								// line.
								for (int n = getDetallsTiquet().size() - 1; n >= 0; n--) {
									detallTiquet = getDetallsTiquet().get(n);
									// Si l'article és el mateix, no ha estat aparcat, no és invitació, no hi ha complements, té el mateix plat etc., l'agrupem
									if (!detallTiquet.isAparcat() && detallTiquet.getIdArticle().equals(grupTPV.getIdArticle())
											&& !detallTiquet.isInvitacio() && detallTiquet.getOrdrePlat().equals(plat)
											&& detallTiquet.getOrdreCadira().equals(cadira)
											&& detallTiquet.getComplementsDetallTiquet(0).size() == 0 && detallTiquet.getPreu().equals(grupTPV.getPreu(tarifa))
											&& detallTiquet.getDescompte().compareTo(BigDecimal.ZERO) == 0
											&& (detallTiquet.getGrupTPV().getImpressoraCuina() == null || detallTiquet.getGrupTPV().getImpressoraCuina().equals(
													grupTPV.getImpressoraCuina()))) {
										//Si és aparcat però no tenim permís, no ho agrupem
										if (detallTiquet.isAparcat() && noPermisDAO.find(idOperariActual, 325) != null) {
											trobat = false;
											break;
										}
										//Si no és del nostre usuari i no tenim permís, no ho agrupem
										else if (detallTiquet.getIdOperari().intValue() != idOperariActual && noPermisDAO.find(idOperariActual, 238) != null) {
											trobat = false;
											break;
										} else if (detallTiquet.isComprovantImpres() && noPermisDAO.find(idOperariActual, 316) != null) {
											trobat = false;
											break;
										}
										else {
											// Merge: the keypad value, or 1, is added to the
											// existing quantity. The list scrolls to the merged
											// row n rather than to the end.
											trobat = true;
											if (valorTeclatInferior > 0) {
												detallTiquet.setQuantitat(detallTiquet.getQuantitat().add(new BigDecimal(valorTeclatInferior)));
												hTimerBotonera.post(rTimerBotonera);
											} else detallTiquet.setQuantitat(detallTiquet.getQuantitat().add(new BigDecimal(1)));
											gravar(true,"ML");
											getTiquetAdapter().notifyDataSetChanged();
											Utils.scrollTo(lvTiquet, n);
											break;
										}
									}
								}
							}
							// Reached when grouping is not allowed or found no match. A new line
							// is built with the current course, seat and family.
							if (!trobat) {
								detallTiquet = new DetallTiquet();
								detallTiquet.setIdTiquet(tiquetActual.getId());
								detallTiquet.setIdArticle(grupTPV.getIdArticle());
								detallTiquet.setIdGrupTPV(grupTPV.getId());
								if (valorTeclatInferior > 0) {
									detallTiquet.setQuantitat(new BigDecimal(valorTeclatInferior));
									hTimerBotonera.post(rTimerBotonera);
								} else detallTiquet.setQuantitat(new BigDecimal(1));
								detallTiquet.setPreu(grupTPV.getPreu(tarifa));
								detallTiquet.setNTarifa(tarifa);
								// Deixem com a referencia la familia actual
								detallTiquet.setIdFamilia(familiaActual);
								// Comprovem si el plat és etern
								if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix() > 0) detallTiquet.setOrdrePlat(grupTPV.getPlatFix());
								else // Si no ho és, posem com a plat el que hi ha definit actualment
								detallTiquet.setOrdrePlat(plat);
								detallTiquet.setOrdreCadira(cadira);
								detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
								detallTiquet.setAparcat(false);
								getDetallsTiquet().add(detallTiquet);
								getTiquetAdapter().notifyDataSetChanged();
								Utils.scrollToEnd(lvTiquet);
								// When complements are required, the line is saved without
								// notifying, the dialog edits it, and it is saved with notificar
								// true on dismiss.
								if (complObligats) {
									// Si té complements obligatoris, els entrem
									gravar(false,"NL");
									ComplementsDialog complementsDialog = new ComplementsDialog(getActivity(), detallTiquet);
									complementsDialog.show();
									complementsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override public void onDismiss(DialogInterface dialog) {
											getTiquetAdapter().notifyDataSetChanged();
											Utils.scrollToEnd(lvTiquet);
											gravar(true,"NL");
											if (onTiquetListener != null) onTiquetListener.OnTiquetCanviat();
										}
									});
								} else gravar(true,"NL");
							}
							// Runs as soon as the tap is handled, even while a complements dialog
							// is still open. That dialog's dismiss handler notifies again.
							if (onTiquetListener != null) onTiquetListener.OnTiquetCanviat();
						}
					}
				}
			}

			// A long press on an article with a complement id other than 0 and a type that is
			// neither "A11" nor "A12" always adds a new line and opens the complements dialog,
			// even when complements are not required. It never groups, and it reads the rate into
			// a local variable instead of the field.
			@Override public void onLongClickArticle(final GrupTPV grupTPV) {
				String tarifa = Article.getTarifa(tiquetActual);
				if (grupTPV.getArticle() != null && !grupTPV.getArticle().getIdComplement().equals(0) && !grupTPV.getArticle().getTipus().equals("A12") && !grupTPV.getArticle().getTipus().equals("A11")) {
					detallTiquet = new DetallTiquet();
					detallTiquet.setIdTiquet(tiquetActual.getId());
					detallTiquet.setIdArticle(grupTPV.getIdArticle());
					detallTiquet.setIdGrupTPV(grupTPV.getId());
					if (valorTeclatInferior > 0) {
						detallTiquet.setQuantitat(new BigDecimal(valorTeclatInferior));
						hTimerBotonera.post(rTimerBotonera);
					} else detallTiquet.setQuantitat(new BigDecimal(1));
					detallTiquet.setPreu(grupTPV.getPreu(tarifa));
					detallTiquet.setNTarifa(tarifa);
					// Deixem com a referencia la familia actual
					detallTiquet.setIdFamilia(familiaActual);
					// Comprovem si el plat és etern
					if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix() > 0) detallTiquet.setOrdrePlat(grupTPV.getPlatFix());
					else // Si no ho és, posem com a plat el que hi ha definit actualment
					detallTiquet.setOrdrePlat(plat);
					detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
					detallTiquet.setAparcat(false);
					getDetallsTiquet().add(detallTiquet);
					getTiquetAdapter().notifyDataSetChanged();
					Utils.scrollToEnd(lvTiquet);
					gravar(false,"NL");
					final ComplementsDialog complementsDialog = new ComplementsDialog(getActivity(), detallTiquet);
					complementsDialog.show();
					complementsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override public void onDismiss(DialogInterface dialog) {
							getTiquetAdapter().notifyDataSetChanged();
							Utils.scrollToEnd(lvTiquet);
							if (onTiquetListener != null) onTiquetListener.OnTiquetCanviat();
							gravar(true,"NL");
						}
					});
				}
			};
		};

		// Has to come after onClickListener is assigned, because the adapters made here receive
		// the listener when they are created.
		actualitzarBotonera(true);

		// A tap on a ticket row opens an editor. "A11" menu rows skip the permission checks. Any
		// other row is blocked with a message when one of the three noPermisDAO checks finds a
		// record for its case.
		lvTiquet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				String tipus = getDetallsTiquet().get(position).getArticle().getTipus();
				boolean aparcat = getDetallsTiquet().get(position).isAparcat();
				if (tipus.equals("A11") || !(aparcat && noPermisDAO.find(idOperariActual, 325) != null || getDetallsTiquet().get(position).getIdOperari() != idOperariActual && noPermisDAO.find(idOperariActual, 238) != null || getDetallsTiquet().get(position).isComprovantImpres() && noPermisDAO.find(idOperariActual, 316) != null)) {
					TiquetDAO tiquetDAO = new TiquetDAO();
					if (tiquetDAO.find(tiquetActual.getId()) != null) {
						if (tipus.equals("A11")) {
							// The menu dialog opens with the row's quantity as an int, flag false
							// and seat 0. carregarMenu is called after show to fill it from the
							// row.
							final MenuDialog md = new MenuDialog(getActivity(), getDetallsTiquet().get(position).getArticle(), getDetallsTiquet().get(position).getQuantitat().intValue(), false, 0);
							md.show();
							md.carregarMenu(getDetallsTiquet().get(position));
							md.setOnDismissListener(new OnDismissListener() {
								@Override public void onDismiss(DialogInterface arg0) {
									// On deletion the line is removed through DetallTiquetDAO,
									// otherwise the menu contents are saved. editat 2 plus a
									// refresh without reset keeps course and seat as they were.
									if (!md.isCanceled() || md.isEsborrat()) {
										if (md.isEsborrat()) {
											try {
												new DetallTiquetDAO().delete(tiquetActual, getDetallsTiquet().get(position), true, true,"","",null);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else md.guardarMenu(tiquetActual, getDetallsTiquet().get(position));
										if (onTiquetListener != null) {
											onTiquetListener.OnTiquetCanviat();
											onTiquetListener.OnModeEdicio(false);
										}
										editat = 2;
										actualitzarTiquet(false, false);
									}
								}
							});
						} else {
							// Other rows open ModificarActivity by line id. onActivityResult
							// refreshes the ticket when it returns, whatever the result code.
							Intent intent = new Intent(getActivity(), ModificarActivity.class);
							intent.putExtra("idDetallTiquet", getDetallsTiquet().get(position).getId());
							startActivityForResult(intent, MODIFICAR_ACTIVITY);
						}
					} else {
						// Tiquet ja no existeix
						if (getOnTiquetListener() != null) getOnTiquetListener().OnTiquetEsborrat();
					}
				} else Utils.missatge(getActivity(), R.string.no_tens_perm_s_per_modificar_aquesta_l_nia);
			}
		});

		// Creates hTimerBotonera and rTimerBotonera, which the course, seat and diner handlers
		// below post to.
		teclatInferior(view);

		btPlat = (Button) view.findViewById(R.id.productes_btPlat);
		// With a keypad value the course is set from it and the keypad is cleared at once.
		// Otherwise a number dialog asks for the course.
		btPlat.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if (valorTeclatInferior != 0) {
					plat = valorTeclatInferior;
					btPlat.setText(getString1(R.string.plat) + " " + plat.toString());
					// Post al timer
					hTimerBotonera.post(rTimerBotonera);
				} else entrarPlat();
			}
		});
		btCadira = (Button) view.findViewById(R.id.productes_btCadira);
		btCadira.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if (valorTeclatInferior != 0) {
					cadira = valorTeclatInferior;
					btCadira.setText(getString1(R.string.cadira) + " " + cadira.toString());
					// Post al timer
					hTimerBotonera.post(rTimerBotonera);
				} else entrarCadira();
			}
		});
		btComensals = (Button) view.findViewById(R.id.productes_btComensals);
		// A keypad value becomes the diner count. It is written to the ticket with its change flag
		// set, saved, copied into Params, and passed to articleAutomatic.
		btComensals.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if (valorTeclatInferior != 0) {
					comensals = valorTeclatInferior;
					if (comensals == 0 || comensals == null) btComensals.setText(getString1(R.string.comensals));
					else btComensals.setText(comensals.toString() + " " + getString1(R.string.comensals));
					tiquetActual.setComensals(comensals);
					tiquetActual.setCanviComensals(true);
					new TiquetDAO().update(tiquetActual);
					Params.getInstance().setTiquetActual(tiquetActual);
					articleAutomatic(comensals);
					hTimerBotonera.post(rTimerBotonera);
				} else entrarComensals(tiquetActual);
			}
		});

		// Scales the inflated layout. It runs after all views are bound and before the ticket text
		// is filled in.
		Scaler.scaleLayout(getActivity(), view, false);

		// With no current ticket in Params, detallsTiquet and tiquetAdapter stay unset until
		// actualitzarTiquet runs.
		if (Params.getInstance().getTiquetActual() != null) actualitzarTiquet(true, true);

		return view;
	}


	/**
	 * Rebuilds the top-level grid when forced, or when the id from Utils.buscarIdBotonera differs
	 * from the one stored in Params. The new id is stored and the first group is opened. Returns
	 * whether a rebuild happened.
	 */
	public boolean actualitzarBotonera(boolean forcar) {
		boolean actualitzat = false;
		idBotonera = Utils.buscarIdBotonera();
		if (forcar || !idBotonera.equals(Params.getInstance().getIdBotoneraActual())) {
			actualitzat = true;
			Params.getInstance().setIdBotoneraActual(idBotonera);
			paBotoneraNivell0 = new ProductesAdapter(getActivity(), idBotonera, 0);
			paBotoneraNivell0.setOnClickListener(onClickListener);
			gvBotoneraNivell0.setAdapter(paBotoneraNivell0);
			paBotoneraNivell0.notifyDataSetInvalidated();
			anarAlPrimerBoto();
		}
		return (actualitzat);
	}

	/**
	 * Reloads the ticket from Params and fills the header and diner button. It swaps in a new list
	 * and adapter, or an empty list plus OnTiquetEsborrat when there is no ticket. Last it updates
	 * the course and seat buttons.
	 */
	public void actualitzarTiquet(boolean scrollToEnd, boolean resetPlatIAgrupacio) {
		tiquetActual = Params.getInstance().getTiquetActual();
		if (tiquetActual != null) {
			tvIdComanda.setText(tiquetActual.getIdTiquet().toString());
			if (tiquetActual.getTaula() != null) {
				tvNomTaula.setText(tiquetActual.getTaula().getDescripcio());
				if (tiquetActual.getTaula().getMenjador() != null) tvNomMenjador.setText(tiquetActual.getTaula().getMenjador().getNom());
			}
			comensals = tiquetActual.getComensals();
			if (comensals == null || comensals == 0) btComensals.setText(getString1(R.string.comensals));
			else btComensals.setText(comensals.toString() + " " + getString1(R.string.comensals));
			// Agafem els detalls del tiquet
			setDetallsTiquet(tiquetActual.getDetallsTiquet(false));
		} else {
			tvIdComanda.setText("-");
			tvNomTaula.setText("-");
			tvNomMenjador.setText("-");
			// Inicialitzem els detalls del tiquet
			setDetallsTiquet(new ArrayList<DetallTiquet>());
			// Confirmem que el tiquet actual ja no existeix
			if (getOnTiquetListener() != null) getOnTiquetListener().OnTiquetEsborrat();
		}
		// Li matxaquem els detalls al adapter
		setTiquetAdapter(new TiquetAdapter(getActivity(), getDetallsTiquet()));
		// Assignem el adapter al listview
		lvTiquet.setAdapter(getTiquetAdapter());
		// Si ho demanem expressament, movem el llistat a la part final
		if (scrollToEnd) Utils.scrollToEnd(lvTiquet);
		// Si estem en mode edició no cal reiniciar el plat i la cadira, només l'editat
		if (resetPlatIAgrupacio) if (getEditat() == 1) {
			plat = 1;
			cadira = 1;
		} else setEditat(1);
		btPlat.setText(getString1(R.string.plat) + " " + plat.toString());
		// The course and seat buttons are shown only when the matching Params setting is exactly
		// "S". Any other value, including null, hides them.
		if ("S".equals(Params.getInstance().getParamsPrigest().getUtilitzarPlats())) btPlat.setVisibility(Button.VISIBLE);
		else btPlat.setVisibility(Button.GONE);
		btCadira.setText(getString1(R.string.cadira) + " " + cadira.toString());
		if ("S".equals(Params.getInstance().getParamsPrigest().getUtilitzarCadires())) btCadira.setVisibility(Button.VISIBLE);
		else btCadira.setVisibility(Button.GONE);
	}

	public OnTiquetListener getOnTiquetListener() {
		return onTiquetListener;
	}

	public void setOnTiquetListener(OnTiquetListener onTiquetListener) {
		this.onTiquetListener = onTiquetListener;
	}

	/**
	 * paBotonera exists only once a group or the first button has been opened, so both adapters
	 * are checked for null.
	 */
	public void botoneraHabilitada(boolean estat) {
		if (paBotoneraNivell0 != null) paBotoneraNivell0.setClickDisabled(!estat);
		if (paBotonera != null) paBotonera.setClickDisabled(!estat);
	}

	/**
	 * Binds digit buttons 1 to 9 and the "more" button. A tap picks a quantity that stays live for
	 * 5 seconds. A long press sets the course directly.
	 */
	private void teclatInferior(View v) {
		final Button bt1 = (Button) v.findViewById(R.id.productes_btTeclat_inferior_num1);
		final Button bt2 = (Button) v.findViewById(R.id.productes_btTeclat_inferior_num2);
		final Button bt3 = (Button) v.findViewById(R.id.productes_btTeclat_inferior_num3);
		final Button bt4 = (Button) v.findViewById(R.id.productes_btTeclat_inferior_num4);
		final Button bt5 = (Button) v.findViewById(R.id.productes_btTeclat_inferior_num5);
		final Button bt6 = (Button) v.findViewById(R.id.productes_btTeclat_inferior_num6);
		final Button bt7 = (Button) v.findViewById(R.id.productes_btTeclat_inferior_num7);
		final Button bt8 = (Button) v.findViewById(R.id.productes_btTeclat_inferior_num8);
		final Button bt9 = (Button) v.findViewById(R.id.productes_btTeclat_inferior_num9);
		Button btMes = (Button) v.findViewById(R.id.productes_btTeclat_inferior_mes);
		hTimerBotonera = new Handler();
		// Turns all digits back to white and clears the picked value. The click handler posts it
		// with a 5 second delay, and consumers post it at once.
		rTimerBotonera = new Runnable() {
			@Override public void run() {
				bt5.setTextColor(Color.WHITE);
				bt6.setTextColor(Color.WHITE);
				bt7.setTextColor(Color.WHITE);
				bt8.setTextColor(Color.WHITE);
				bt9.setTextColor(Color.WHITE);
				bt1.setTextColor(Color.WHITE);
				bt2.setTextColor(Color.WHITE);
				bt3.setTextColor(Color.WHITE);
				bt4.setTextColor(Color.WHITE);
				valorTeclatInferior = 0;
			}
		};
		View.OnClickListener onClick = new View.OnClickListener() {
			@SuppressLint({ "InlinedApi", "RtlHardcoded"
			}) @Override public void onClick(View v) {
				// Removing the pending reset first restarts the 5 second window for each new
				// press.
				hTimerBotonera.removeCallbacks(rTimerBotonera);
				bt1.setTextColor(Color.WHITE);
				bt2.setTextColor(Color.WHITE);
				bt3.setTextColor(Color.WHITE);
				bt4.setTextColor(Color.WHITE);
				bt5.setTextColor(Color.WHITE);
				bt6.setTextColor(Color.WHITE);
				bt7.setTextColor(Color.WHITE);
				bt8.setTextColor(Color.WHITE);
				bt9.setTextColor(Color.WHITE);
				switch(v.getId()) {
				case R.id.productes_btTeclat_inferior_num1:
					valorTeclatInferior = 1;
					bt1.setTextColor(Color.RED);
					break;
				case R.id.productes_btTeclat_inferior_num2:
					valorTeclatInferior = 2;
					bt2.setTextColor(Color.RED);
					break;
				case R.id.productes_btTeclat_inferior_num3:
					valorTeclatInferior = 3;
					bt3.setTextColor(Color.RED);
					break;
				case R.id.productes_btTeclat_inferior_num4:
					valorTeclatInferior = 4;
					bt4.setTextColor(Color.RED);
					break;
				case R.id.productes_btTeclat_inferior_num5:
					valorTeclatInferior = 5;
					bt5.setTextColor(Color.RED);
					break;
				case R.id.productes_btTeclat_inferior_num6:
					valorTeclatInferior = 6;
					bt6.setTextColor(Color.RED);
					break;
				case R.id.productes_btTeclat_inferior_num7:
					valorTeclatInferior = 7;
					bt7.setTextColor(Color.RED);
					break;
				case R.id.productes_btTeclat_inferior_num8:
					valorTeclatInferior = 8;
					bt8.setTextColor(Color.RED);
					break;
				case R.id.productes_btTeclat_inferior_num9:
					valorTeclatInferior = 9;
					bt9.setTextColor(Color.RED);
					break;
				}
				// Shows the picked digit in a small untitled dialog near the pressed button, using
				// window coordinates. For a button at (400, 900) with height 80, the popup goes to
				// x = 380, y = 740. It is closed after 300 ms.
				int[] location = new int[2];
				// Get the x, y location and store it in the location[] array
				// location[0] = x, location[1] = y.
				v.getLocationInWindow(location);
				// Initialize the Toast
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.toast_boto);
				Button boto = (Button) dialog.findViewById(R.id.toast_productes_btTeclat_inferior_num);
				boto.setText(valorTeclatInferior.toString());
				Window window = dialog.getWindow();
				// The mask is FLAG_DIM_BEHIND, so only that bit changes: it is cleared and the
				// screen behind the popup is not dimmed.
				window.setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_DIM_BEHIND);
				window.setGravity(Gravity.LEFT | Gravity.TOP);
				WindowManager.LayoutParams wlp = window.getAttributes();
				wlp.x = location[0] - v.getHeight() / 4;
				wlp.y = location[1] - v.getHeight() * 2;
				dialog.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override public void run() {
						dialog.cancel();
						dialog.dismiss();
					}
				}, 300);
				// The picked value expires 5 seconds after the last press unless something uses it
				// first.
				hTimerBotonera.postDelayed(rTimerBotonera, 5000L);
			}
		};
		// Returning true consumes the long press, so the click handler does not also run. The
		// keypad value and its timer are not touched, only the course.
		View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				switch(v.getId()) {
				case R.id.productes_btTeclat_inferior_num1:
					plat = 1;
					break;
				case R.id.productes_btTeclat_inferior_num2:
					plat = 2;
					break;
				case R.id.productes_btTeclat_inferior_num3:
					plat = 3;
					break;
				case R.id.productes_btTeclat_inferior_num4:
					plat = 4;
					break;
				case R.id.productes_btTeclat_inferior_num5:
					plat = 5;
					break;
				case R.id.productes_btTeclat_inferior_num6:
					plat = 6;
					break;
				case R.id.productes_btTeclat_inferior_num7:
					plat = 7;
					break;
				case R.id.productes_btTeclat_inferior_num8:
					plat = 8;
					break;
				case R.id.productes_btTeclat_inferior_num9:
					plat = 9;
					break;
				}
				btPlat.setText(getString1(R.string.plat) + " " + plat.toString());
				return true;
			}
		};
		// A number dialog for values above 9. Empty or non-numeric input gives 0. No reset is
		// posted afterwards, so the value stays until an article or button uses it.
		View.OnClickListener onClickMes = new View.OnClickListener() {
			@Override public void onClick(View v) {
				hTimerBotonera.removeCallbacks(rTimerBotonera);
				bt1.setTextColor(Color.WHITE);
				bt2.setTextColor(Color.WHITE);
				bt3.setTextColor(Color.WHITE);
				bt4.setTextColor(Color.WHITE);
				bt5.setTextColor(Color.WHITE);
				bt6.setTextColor(Color.WHITE);
				bt7.setTextColor(Color.WHITE);
				bt8.setTextColor(Color.WHITE);
				bt9.setTextColor(Color.WHITE);
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				final EditText input = new EditText(activity);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				alert.setView(input);
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int whichButton) {
						try {
							valorTeclatInferior = Integer.valueOf(input.getText().toString());
						} catch (Exception e) {
							valorTeclatInferior = 0;
						}
					}
				});
				alert.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled
					}
				});

				alert.show();
			}
		};
		bt1.setOnClickListener(onClick);
		bt2.setOnClickListener(onClick);
		bt3.setOnClickListener(onClick);
		bt4.setOnClickListener(onClick);
		bt5.setOnClickListener(onClick);
		bt6.setOnClickListener(onClick);
		bt7.setOnClickListener(onClick);
		bt8.setOnClickListener(onClick);
		bt9.setOnClickListener(onClick);
		btMes.setOnClickListener(onClickMes);
		bt1.setOnLongClickListener(onLongClick);
		bt2.setOnLongClickListener(onLongClick);
		bt3.setOnLongClickListener(onLongClick);
		bt4.setOnLongClickListener(onLongClick);
		bt5.setOnLongClickListener(onLongClick);
		bt6.setOnLongClickListener(onLongClick);
		bt7.setOnLongClickListener(onLongClick);
		bt8.setOnLongClickListener(onLongClick);
		bt9.setOnLongClickListener(onLongClick);
	}

	/**
	 * A blank or invalid entry saves 0 diners. articleAutomatic runs only for a non-zero count,
	 * and then the ticket is reloaded with a reset.
	 */
	public void entrarComensals(final Tiquet tiquetActual) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.comensals);
		alert.setMessage(R.string.entri_el_n_mero_de_comensals);
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int whichButton) {
				int comensals = 0;
				try {
					comensals = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
				}
				tiquetActual.setComensals(comensals);
				tiquetActual.setCanviComensals(true);
				new TiquetDAO().update(tiquetActual);
				Params.getInstance().setTiquetActual(tiquetActual);
				if (comensals != 0) articleAutomatic(comensals);
				actualitzarTiquet(true, true);
			}
		});
		alert.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled
			}
		});
		alert.show();
	}

	/**
	 * A blank or invalid entry sets the seat to 0. The value is used only for lines added after
	 * this.
	 */
	public void entrarCadira() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.cadira);
		alert.setMessage(R.string.entri_la_cadira);
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int whichButton) {
				try {
					cadira = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
					cadira = 0;
				}
				btCadira.setText(getString1(R.string.cadira) + " " + cadira.toString());
			}
		});
		alert.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled
			}
		});

		alert.show();
	}

	/**
	 * A blank or invalid entry sets the course to 0. Lines whose group has a platFix above 0 still
	 * ignore it.
	 */
	public void entrarPlat() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.plat);
		alert.setMessage(R.string.entri_el_plat);
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int whichButton) {
				try {
					plat = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
					plat = 0;
				}
				btPlat.setText(getString1(R.string.plat) + " " + plat.toString());
			}
		});
		alert.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled
			}
		});

		alert.show();
	}

	/**
	 * Returns an empty string when the fragment is not attached, where getString would throw. This
	 * lets button labels be set from late callbacks.
	 */
	protected String getString1(int res) {
		String s = "";
		if (isAdded()) s = getString(res);
		return s;
	}

	/**
	 * Resposta del OnActivityResult
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so any return from the edit screen reloads the ticket.
		// The reload keeps the current course and seat.
		switch(requestCode) {
		case MODIFICAR_ACTIVITY:
			if (onTiquetListener != null) {
				onTiquetListener.OnTiquetCanviat();
				onTiquetListener.OnModeEdicio(false);
			}
			editat = 2;
			actualitzarTiquet(false, false);
			break;
		// The weight comes back as a string extra and becomes the line's quantity. The line is
		// built from grupTPVActual and tarifa, which onClickArticle stored, and is never grouped.
		case PES_ACTIVITY:
			if (data != null && data.getStringExtra("pes") != null) {
				BigDecimal pes = new BigDecimal(data.getStringExtra("pes"));
				detallTiquet = new DetallTiquet();
				detallTiquet.setIdTiquet(tiquetActual.getId());
				detallTiquet.setIdArticle(grupTPVActual.getIdArticle());
				detallTiquet.setIdGrupTPV(grupTPVActual.getId());
				detallTiquet.setQuantitat(pes);
				detallTiquet.setPreu(grupTPVActual.getPreu(tarifa));
				detallTiquet.setNTarifa(tarifa);
				// Deixem com a referencia la familia actual
				detallTiquet.setIdFamilia(familiaActual);
				// Comprovem si el plat és etern
				if (grupTPVActual.getPlatFix() != null && grupTPVActual.getPlatFix() > 0) detallTiquet.setOrdrePlat(grupTPVActual.getPlatFix());
				else // Si no ho és, posem com a plat el que hi ha definit actualment
				detallTiquet.setOrdrePlat(plat);
				detallTiquet.setOrdreCadira(cadira);
				detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
				detallTiquet.setAparcat(false);
				getDetallsTiquet().add(detallTiquet);
				getTiquetAdapter().notifyDataSetChanged();
				Utils.scrollToEnd(lvTiquet);
				// Mostrem els complements, si en té
				boolean complObligats = (new ComplementDAO().obligatOMostrar(grupTPVActual.getArticle().getIdComplement()));
				if (complObligats) {
					gravar(false,"NL");
					ComplementsDialog complementsDialog = new ComplementsDialog(getActivity(), detallTiquet);
					complementsDialog.show();
					complementsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override public void onDismiss(DialogInterface dialog) {
							getTiquetAdapter().notifyDataSetChanged();
							Utils.scrollToEnd(lvTiquet);
							gravar(true,"NL");
							if (onTiquetListener != null) onTiquetListener.OnTiquetCanviat();
						}
					});
				} else gravar(true,"NL");
				if (onTiquetListener != null) onTiquetListener.OnTiquetCanviat();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves detallTiquet only when the ticket still exists in storage, passing notificar and the
	 * action code through. Otherwise nothing is saved and OnTiquetEsborrat is raised.
	 */
	private void gravar(boolean notificar,String tipusAccio) {
		TiquetDAO tiquetDAO = new TiquetDAO();
		if (tiquetDAO.find(tiquetActual.getId()) != null) new DetallTiquetDAO().persist(tiquetActual, detallTiquet, notificar, true,tipusAccio,"",null);
		else {// Tiquet ja no existeix
			if (getOnTiquetListener() != null) getOnTiquetListener().OnTiquetEsborrat();
		}
	}

	public List<DetallTiquet> getDetallsTiquet() {
		return detallsTiquet;
	}

	public void setDetallsTiquet(List<DetallTiquet> detallsTiquet) {
		this.detallsTiquet = detallsTiquet;
	}

	public TiquetAdapter getTiquetAdapter() {
		return tiquetAdapter;
	}

	public void setTiquetAdapter(TiquetAdapter tiquetAdapter) {
		this.tiquetAdapter = tiquetAdapter;
	}

	/**
	 * Static, so a value set by one instance affects the next reset done by any instance.
	 */
	public static Integer getEditat() {
		return editat;
	}

	public static void setEditat(Integer editat) {
		ProductesFragment.editat = editat;
	}

	/**
	 * Opens the first top-level button (parent 0) in the second grid and marks it selected. With
	 * no top-level buttons, the second grid and familiaActual keep their values.
	 */
	public void anarAlPrimerBoto() {
		List<GrupTPV> botons = new GrupTPVDAO().list(idBotonera, 0);
		if (botons != null && botons.size() > 0) {
			GrupTPV grupTPV = botons.get(0);
			paBotonera = new ProductesAdapter(getActivity(), idBotonera, grupTPV.getId());
			paBotonera.setOnClickListener(onClickListener);
			gvBotonera.setAdapter(paBotonera);
			familiaActual = grupTPV.getId();
			if (paBotoneraNivell0 != null) {
				paBotoneraNivell0.seleccionaPrimer();
			}
		}
	}

	/**
	 * Runs only when the terminal has a non-empty automatic article id, the ticket has a table
	 * whose flag is "S", and the article is found. The quantity is set, not added: 4 diners give
	 * 4, and changing to 6 gives 6.
	 */
	public void articleAutomatic(int quantitat) {
		if (terminal.getIdArticleAuto() != null && terminal.getIdArticleAuto().length() > 0 && tiquetActual.getTaula() != null && "S".equals(tiquetActual.getTaula().getArticleAutomatic())) {
			String idArticle = terminal.getIdArticleAuto();
			Article article = new ArticleDAO().find(idArticle);
			if (article != null) {
				String tarifa = Article.getTarifa(tiquetActual);
				boolean trobat = false;
				// The loop does not stop at the first hit, so every line of that article gets the
				// new quantity and is saved with "ML".
				for (int n = getDetallsTiquet().size() - 1; n >= 0; n--) {
					detallTiquet = getDetallsTiquet().get(n);
					if (detallTiquet.getIdArticle().equals(idArticle)) {
						trobat = true;
						detallTiquet.setQuantitat(new BigDecimal(quantitat));
						getTiquetAdapter().notifyDataSetChanged();
						Utils.scrollTo(lvTiquet, n);
						gravar(true,"ML");
					}
				}
				// The new automatic line uses group 0 and family 0 and always takes the current
				// course. It ignores platFix.
				if (!trobat) {
					detallTiquet = new DetallTiquet();
					detallTiquet.setIdTiquet(tiquetActual.getId());
					detallTiquet.setIdArticle(idArticle);
					detallTiquet.setIdGrupTPV(0);
					detallTiquet.setQuantitat(new BigDecimal(quantitat));
					detallTiquet.setPreu(article.getPreu(tarifa));
					detallTiquet.setNTarifa(tarifa);
					detallTiquet.setIdFamilia(0);
					// Fiquem el número de plat
					detallTiquet.setOrdrePlat(plat);
					detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
					detallTiquet.setAparcat(false);
					getDetallsTiquet().add(detallTiquet);
					getTiquetAdapter().notifyDataSetChanged();
					Utils.scrollToEnd(lvTiquet);
					gravar(true,"NL");
				}
			}
		}
	}

	/**
	 * Builds the menu line from the dialog's quantity and recomputes the rate from the ticket,
	 * ignoring the field.
	 */
	private void gravarMenu(GrupTPV grupTPV, MenuDialog md) {
		detallTiquet = new DetallTiquet();
		detallTiquet.setIdTiquet(tiquetActual.getId());
		detallTiquet.setIdArticle(grupTPV.getIdArticle());
		detallTiquet.setIdGrupTPV(grupTPV.getId());
		detallTiquet.setDescripcio(grupTPV.getArticle().getDescripcio());
		detallTiquet.setQuantitat(new BigDecimal(md.getQuantitat()));
		String tarifa = Article.getTarifa(tiquetActual);
		detallTiquet.setPreu(grupTPV.getPreu(tarifa));
		detallTiquet.setNTarifa(tarifa);
		// Deixem com a referencia la familia actual
		detallTiquet.setIdFamilia(familiaActual);
		//Comprovem si el plat és etern
		if (grupTPV.getPlatFix() != null && grupTPV.getPlatFix() > 0) detallTiquet.setOrdrePlat(grupTPV.getPlatFix());
		else //Si no ho és, posem com a plat el que hi ha definit actualment
		detallTiquet.setOrdrePlat(plat);
		detallTiquet.setIdOperari(Params.getInstance().getIdOperariActual());
		detallTiquet.setAparcat(false);
		getDetallsTiquet().add(detallTiquet);
		getTiquetAdapter().notifyDataSetChanged();
		Utils.scrollToEnd(lvTiquet);
		// The line is saved before guardarMenu so the menu contents can be tied to the stored
		// line, with its seat, which the menu's lines take.
		detallTiquet.setOrdreCadira(cadira);
		gravar(true,"NL");
		md.guardarMenu(tiquetActual, detallTiquet);
		if (onTiquetListener != null) onTiquetListener.OnTiquetCanviat();
		// After guardarMenu, the same line is saved again with action "ML".
		new DetallTiquetDAO().persist(tiquetActual, detallTiquet, true, true,"ML","",null);
	}

	/**
	 * Restores the normal title backgrounds, texts and black text. The empty listeners replace the
	 * offline ones so tapping a title does nothing.
	 */
	public void online() {
		llTitol1.setBackgroundResource(R.drawable.fons_titol);
		llTitol2.setBackgroundResource(R.drawable.fons_titol);
		llTitol3.setBackgroundResource(R.drawable.fons_titol);
		tvTitol2.setText(R.string.families_articles);
		tvTitol2.setTextColor(Color.BLACK);
		tvTitol3.setText(R.string.articles);
		tvTitol3.setTextColor(Color.BLACK);
		tvText1.setTextColor(Color.BLACK);
		tvText2.setTextColor(Color.BLACK);
		tvText3.setTextColor(Color.BLACK);
		tvIdComanda.setTextColor(Color.BLACK);
		tvNomTaula.setTextColor(Color.BLACK);
		tvNomMenjador.setTextColor(Color.BLACK);
		tvTitol2.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
			}
		});
		tvTitol3.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
			}
		});
	}

	/**
	 * Marks the titles as offline. Tapping either title shows the last MySQL error kept in Params.
	 */
	public void offline() {
		llTitol1.setBackgroundResource(R.drawable.fons_titol_offline);
		llTitol2.setBackgroundResource(R.drawable.fons_titol_offline);
		llTitol3.setBackgroundResource(R.drawable.fons_titol_offline);
		tvTitol2.setText("****** OFFLINE ******");
		tvTitol2.setTextColor(Color.WHITE);
		tvTitol3.setText("****** OFFLINE ******");
		tvTitol3.setTextColor(Color.WHITE);
		tvText1.setTextColor(Color.WHITE);
		tvText2.setTextColor(Color.WHITE);
		tvText3.setTextColor(Color.WHITE);
		tvIdComanda.setTextColor(Color.WHITE);
		tvNomMenjador.setTextColor(Color.WHITE);
		tvNomTaula.setTextColor(Color.WHITE);
		tvTitol2.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				new AlertDialog.Builder(getActivity()).setTitle("OFFLINE").setMessage(Params.getInstance().getMySQLUltimError()).setPositiveButton(android.R.string.yes, null).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});
		tvTitol3.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				new AlertDialog.Builder(getActivity()).setTitle("OFFLINE").setMessage(Params.getInstance().getMySQLUltimError()).setPositiveButton(android.R.string.yes, null).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});
	}

}
