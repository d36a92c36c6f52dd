/*
 * Lets the user pick the dishes of a set menu for one ticket line and writes the picks to the
 * database. The constructor reads the article's Combinat rows and groups them by level into two
 * parallel lists: menu holds every choice and menuTriat starts empty and collects the picks. Two
 * ExpadableAdapter instances show these lists side by side. A click on a choice adds or updates a
 * pick, limited per level to quantitat times maximArticles. Lines loaded by carregarMenu are
 * written back at once through modificarLinia, while new picks wait for guardarMenu. carregarMenu
 * must run after onCreate, since it uses eat, elvMenuTriat and btCadira; guardarMenu and the
 * canceled and esborrat flags are read once the dialog closes.
 */
package com.galdazo.flyingfeet.etc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.flyingfeet.R;
import com.galdazo.flyingfeet.model.Article;
import com.galdazo.flyingfeet.model.ArticleDAO;
import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.CombinatDAO;
import com.galdazo.flyingfeet.model.CombinatTiquet;
import com.galdazo.flyingfeet.model.CombinatTiquetDAO;
import com.galdazo.flyingfeet.model.ComplementDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.GrupTPVDAO;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.ParamsPrigest;
import com.galdazo.flyingfeet.model.ParamsPrigestDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MenuDialog extends Dialog {

	private TextView tvForcatNom;
	/**
	 * ea shows the choices (menu) and eat shows the picks (menuTriat); both are created in
	 * onCreate.
	 */
	private ExpadableAdapter ea, eat;
	private ExpandableListView elvMenu, elvMenuTriat;
	private LinearLayout llT9, llMain, llForcar;
	private Button btAcceptar, btEsborrar, btMenus, btCadira;
	private Teclat9 t9;
	private Context context;
	/**
	 * esborrat and canceled are set just before the dialog closes so the caller can tell a delete,
	 * a cancel and an accept apart; nou makes guardarMenu also store the automatic combinations.
	 */
	private boolean esborrat, canceled, nou;
	private Integer quantitat;
	private List<MenuNivell> menu, menuTriat;
	/**
	 * Level id picked by tapping a group header in the choices list; null when no level is forced,
	 * and cleared after each choice click.
	 */
	private Integer forcarPlat = null;
	/**
	 * Stays null until carregarMenu sets it; the quantity handlers only persist when it is set,
	 * and modificarLinia, actualitzarAutomatics and the chair handlers rely on it.
	 */
	private DetallTiquet detallTiquetPare = null;
	private Tiquet tiquet = null;
	/**
	 * True once carregarMenu has loaded a stored menu; acceptar then reports an emptied menu as
	 * deleted.
	 */
	private boolean edicio = false;
	private String titol;
	/**
	 * True when every Combinat of the article is automatic, which lets acceptar accept with no
	 * picked units.
	 */
	private boolean totAutomatic = false;
	private ImageView ivForcatPlat;
	/**
	 * All Combinat rows of the article in DAO order, kept so guardarMenu can persist the automatic
	 * ones.
	 */
	List<Combinat> lm;
	private ParamsPrigest paramsPrigest;

	/**
	 * A new group starts each time the level differs from the previous row, so rows for one level
	 * must be adjacent; rows with levels 1, 1, 2 give two groups in each list, and level 1 in menu
	 * holds two articles. Only menu receives MenuArticle entries, while each menuTriat group
	 * starts with an empty list. The automatic, maximArticles and sortidaAutomatica settings of a
	 * group come from its first row. With zero rows, automatics and elements are both 0, so
	 * totAutomatic becomes true.
	 */
	public MenuDialog(Context context, Article article, Integer quantitat, boolean nou, int numCadiraHeretat) {
		super(context);
		this.context = context;
		this.quantitat = quantitat;
		this.nou = nou;
		lm = new CombinatDAO().list(article.getIdArticle());
		int nivell = -1;
		MenuNivell mn = null;
		menu = new ArrayList<MenuNivell>();
		menuTriat = new ArrayList<MenuNivell>();
		int automatics = 0;
		int elements = 0;
		for (Combinat m : lm) {
			elements++;
			if ("S".equals(m.getAutomatic()))
				automatics++;
			if (nivell != m.getNivell()) {
				nivell = m.getNivell();
				mn = new MenuNivell();
				mn.setId(m.getNivell());
				mn.setNom(m.getDescripcioNivell());
				mn.setMenuArticles(new ArrayList<MenuArticle>());
				mn.setNivell(m.getNivell());
				mn.setAutomatic("S".equals(m.getAutomatic()));
				mn.setMaximArticles(m.getMaximArticles());
				mn.setSortidaAutomatica("D".equals(m.getSortidaAutomatica()));
				menu.add(mn);

				MenuNivell mnt = new MenuNivell();
				mnt.setId(m.getNivell());
				mnt.setNom(m.getDescripcioNivell());
				mnt.setMenuArticles(new ArrayList<MenuArticle>());
				mnt.setAutomatic("S".equals(m.getAutomatic()));
				mnt.setNivell(m.getNivell());
				mnt.setMaximArticles(m.getMaximArticles());
				mnt.setSortidaAutomatica("D".equals(m.getSortidaAutomatica()));
				menuTriat.add(mnt);

			}
			MenuArticle ma = new MenuArticle();
			ma.setCombinat(m);
			ma.setComplementsTiquet(new ArrayList<ComplementTiquet>());
			mn.getMenuArticles().add(ma);
		}
		paramsPrigest = new ParamsPrigestDAO().find();
		if (automatics == elements)
			setTotAutomatic(true);
		else
			setTotAutomatic(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only counts above 1 use the plural string, so both 0 and 1 use the singular one.
		if (quantitat > 1)
			titol = String.format("%d %s", quantitat, context.getString(R.string.menus));
		else
			titol = String.format("%d %s", quantitat, context.getString(R.string.menu));
		setTitle(titol);
		setContentView(R.layout.dialog_menus);

		setCanceledOnTouchOutside(false);

		llMain = (LinearLayout) findViewById(R.id.dialog_menus_llMain);

		llForcar = (LinearLayout) findViewById(R.id.dialog_menus_llForcar);
		llForcar.setVisibility(View.INVISIBLE);

		ivForcatPlat = (ImageView) findViewById(R.id.dialog_menus_ivForcarPlat);

		tvForcatNom = (TextView) findViewById(R.id.dialog_menus_tvForcarNom);

		btMenus = (Button) findViewById(R.id.dialog_menus_btMenus);
		btMenus.setText(titol);
		btMenus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A nonzero value held in t9 sets the menu count directly (intValue drops any
				// fraction, so 2.7 gives 2) and is reset to 0 so it is not reused by the next
				// click; a zero value opens the entrarQuantitat prompt instead.
				if (!t9.getVal().equals(BigDecimal.ZERO)) {
					quantitat = t9.getVal().intValue();
					t9.setVal(0);
					if (quantitat > 1)
						titol = String.format("%d %s", quantitat, context.getString(R.string.menus));
					else
						titol = String.format("%d %s", quantitat, context.getString(R.string.menu));
					setTitle(titol);
					btMenus.setText(titol);
					// For a loaded line, the parent line's quantity and the automatic lines are
					// updated at once so the stored ticket follows the new count.
					if (detallTiquetPare != null) {
						detallTiquetPare.setQuantitat(new BigDecimal(quantitat));
						new DetallTiquetDAO().persist(tiquet, detallTiquetPare, true, true, "ML", "", null);
						actualitzarAutomatics();
					}
				} else
					entrarQuantitat();
			}
		});

		btEsborrar = (Button) findViewById(R.id.dialog_menus_btEsborrar);
		btEsborrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both flags are set before cancel() so listeners already see a delete request.
				setCanceled(true);
				setEsborrat(true);
				cancel();
			}
		});

		btCadira = (Button) findViewById(R.id.dialog_menus_btCadira);
		btCadira.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button is only made visible by carregarMenu, so detallTiquetPare is set
				// whenever this handler runs.
				if (!t9.getVal().equals(BigDecimal.ZERO)) {
					detallTiquetPare.setOrdreCadira(t9.getVal().intValue());
					t9.setVal(0);
					btCadira.setText(context.getString(R.string.cadira) + " " + detallTiquetPare.getOrdreCadira());
					new DetallTiquetDAO().persist(tiquet, detallTiquetPare, true, true, "ML", "", null);
				} else
					entrarCadira();
			}
		});
		btCadira.setVisibility(View.GONE);

		btAcceptar = (Button) findViewById(R.id.dialog_menus_btAcceptar);
		btAcceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptar();
			}
		});

		ea = new ExpadableAdapter(context, menu, false);
		elvMenu = (ExpandableListView) findViewById(R.id.dialog_menus_elvMenu);
		elvMenu.setAdapter(ea);
		// Groups are expanded up front because group clicks are consumed below and can no longer
		// expand them.
		for (int n = 0; n < ea.getGroupCount(); n++)
			elvMenu.expandGroup(n);
		elvMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Combinat cb = ea.getChild(groupPosition, childPosition).getCombinat();
				MenuArticle maNou = null;
				boolean incrementa;
				// A value of 0 in t9 means one more unit of the dish; any other value replaces the
				// dish's quantity with that value.
				int q = t9.getVal().intValue();
				t9.setVal(0);
				if (q == 0) {
					q = 1;
					incrementa = true;
				} else
					incrementa = false;
				// A forced level sends the dish to the level picked by its header instead of its
				// own level, and it is cleared right away so it only affects this click.
				int nivell;
				if (forcarPlat != null)
					nivell = forcarPlat;
				else
					nivell = cb.getNivell();
				forcarPlat(-1);
				for (MenuNivell mn : menuTriat) {
					if (mn.getId().equals(nivell)) {
						List<MenuArticle> mas = mn.getMenuArticles();
						boolean trobat = false;
						boolean modificat;
						int unitatsNivell;
						modificat = false;
						// Units already in the level before this click, used by the limit checks
						// below.
						unitatsNivell = unitatsNivell(mas);
						for (MenuArticle ma : mas) {
							if (ma.getCombinat().getId().equals(cb.getId())) {
								// Picks that carry complements are never merged, so the same dish
								// then gets a new line. Limit example: with 2 menus and
								// maximArticles 1, a level holding 1 unit accepts one more tap (1
								// + 1 <= 2) and rejects the next (3 > 2). In set mode the current
								// quantity of the line is subtracted first. A maximum of 0 or a
								// BloqueigNivells value of "S" skips the check.
								if (ma.getComplementsTiquet().size() == 0) {
									// Afegeix ítem
									if (incrementa) {
										if (mn.getMaximArticles() == 0 || paramsPrigest.getBloqueigNivells().equals("S")
												|| (unitatsNivell + q) <= (quantitat * mn.getMaximArticles())) {
											ma.setQuantitat(ma.getQuantitat() + q);
											modificat = true;
										}
									} else {
										if (mn.getMaximArticles() == 0
												|| paramsPrigest.getBloqueigNivells().equals("S")
												|| (unitatsNivell - ma.getQuantitat() + q) <= (quantitat * mn
														.getMaximArticles())) {
											ma.setQuantitat(q);
											modificat = true;
										}
									}
									trobat = true;
								}
								// Lines loaded from the ticket are written back immediately, since
								// guardarMenu only stores new lines.
								if (!ma.isNou() && modificat) {
									modificarLinia(ma.getQuantitat(), ma);
								}
							}
						}
						// A dish that is not found, or found only with complements, becomes a new
						// line if the limit allows; if the limit check fails for a matching line,
						// nothing is added.
						if (!trobat)
							// Afegeix nou
							if (mn.getMaximArticles() == 0 || paramsPrigest.getBloqueigNivells().equals("S")
									|| (unitatsNivell + q) <= (quantitat * mn.getMaximArticles())) {
								maNou = new MenuArticle();
								maNou.setIdOperari(Params.getInstance().getIdOperariActual());
								maNou.setCombinat(cb);
								maNou.setQuantitat(q);
								maNou.setComplementsTiquet(new ArrayList<ComplementTiquet>());
								mn.getMenuArticles().add(maNou);
							}
						// mas is the same list as mn.getMenuArticles(), so a new line is counted;
						// when the level is exactly full and marked for automatic exit, the dialog
						// is accepted.
						if (mn.isSortidaAutomatica() && unitatsNivell(mas) == (quantitat * mn.getMaximArticles()))
							acceptar();
						break;
					}
				}
				// A new pick whose secondary article has a complement to force or show opens
				// ComplementsMenuDialog on the pick's own complement list, and the picks list is
				// refreshed when it closes.
				if (maNou != null) {
					Article article = new ArticleDAO().find(maNou.getCombinat().getIdArticleSecundari());
					if (new ComplementDAO().obligatOMostrar(article.getIdComplement())) {
						ComplementsMenuDialog cmd = new ComplementsMenuDialog(context, maNou.getCombinat(), maNou.getComplementsTiquet());
						cmd.show();
						cmd.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								eat.notifyDataSetChanged();
							}
						});
					}
				}
				eat.notifyDataSetChanged();
				return true;
			}
		});
		elvMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Tapping a level header forces the next dish into that level; returning true
				// keeps the group from collapsing.
				forcarPlat(groupPosition);
				return true;
			}
		});

		eat = new ExpadableAdapter(context, menuTriat, true);
		elvMenuTriat = (ExpandableListView) findViewById(R.id.dialog_menus_elvMenuTriat);
		elvMenuTriat.setAdapter(eat);
		for (int n = 0; n < eat.getGroupCount(); n++)
			if (!eat.getGroup(n).automatic)
				elvMenuTriat.expandGroup(n);
		elvMenuTriat.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				final MenuArticle ma = eat.getChild(groupPosition, childPosition);
				int idOperariActual = Params.getInstance().getIdOperariActual();
				NoPermisDAO noPermisDAO = new NoPermisDAO();
				// Since && binds tighter than ||, editing is refused if any of three cases holds:
				// the line is parked and a NoPermis row 325 exists for the current operator, the
				// line belongs to another operator and row 238 exists, or its receipt is printed
				// and row 316 exists.
				if (ma.isAparcat() && noPermisDAO.find(idOperariActual, 325) != null
						|| ma.getIdOperari().intValue() != idOperariActual
						&& noPermisDAO.find(idOperariActual, 238) != null
						|| ma.isComprovantImpres() && noPermisDAO.find(idOperariActual, 316) != null)
					Utils.missatge(context, R.string.no_tens_perm_s_per_modificar_aquesta_l_nia);
				else {
					final ModificarMenuDialog mmd = new ModificarMenuDialog(context, ma);
					mmd.show();
					mmd.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// The line is read again by position once ModificarMenuDialog closes.
							final MenuArticle ma = eat.getGroup(groupPosition).getMenuArticles().get(childPosition);
							if (mmd.isEsborrar()) {
								// For a stored line, deleteLiniaMenu runs first because the detail
								// line it returns gives the id needed to delete that line's
								// complement rows.
								if (!ma.isNou()) {
									CombinatTiquetDAO cbtDAO = new CombinatTiquetDAO();
									ComplementTiquetDAO cptDAO = new ComplementTiquetDAO();
									DetallTiquet dt = new DetallTiquetDAO().deleteLiniaMenu(ma.getIdCombinatTiquet(), true, true, null);
									cbtDAO.delete(ma.getIdCombinatTiquet());
									cptDAO.delete(dt.getId(), ma.getIdCombinatTiquet());
								}
								eat.getGroup(groupPosition).getMenuArticles().remove(childPosition);
							} else {
								// Quantities changed here are not checked against the level limit.
								if (!ma.isNou())
									modificarLinia(mmd.getQuantitat(), ma);
								eat.getGroup(groupPosition).getMenuArticles().get(childPosition).setQuantitat(mmd.getQuantitat());
							}
							eat.notifyDataSetChanged();
						}
					});
				}
				return true;
			}
		});
		// Consuming group clicks keeps the picks groups in their expanded state.
		elvMenuTriat.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		Scaler.scaleLayout(context, 600, 1024, llMain, false, 0.97f);
		llT9 = (LinearLayout) findViewById(R.id.dialog_menus_llT9);
		t9 = new Teclat9(context);
		// The view from t9 is placed in the llT9 container; the t9 value is read by the quantity,
		// chair and choice handlers.
		llT9.addView(t9.getView());
		btEsborrar.setCompoundDrawablesWithIntrinsicBounds(Scaler.scaleImage(getContext(), R.drawable.icona_paperera1, 30, 30), null, null, null);
	}

	public boolean isTotAutomatic() {
		return totAutomatic;
	}

	public void setTotAutomatic(boolean totAutomatic) {
		this.totAutomatic = totAutomatic;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isEsborrat() {
		return esborrat;
	}

	public void setEsborrat(boolean esborrat) {
		this.esborrat = esborrat;
	}

	public Integer getQuantitat() {
		return quantitat;
	}

	/**
	 * Shows a list of levels with their dishes; complet false is the choices list with price
	 * increments, and complet true is the picks list with quantities, complements and a fill-state
	 * icon.
	 */
	protected class ExpadableAdapter extends BaseExpandableListAdapter {

		private Context context;
		private List<MenuNivell> menu;
		private boolean complet;

		/**
		 * Automatic levels are removed from the given list itself, and since the dialog passes its
		 * menu and menuTriat fields, those lists lose them too. The n-- keeps the next item from
		 * being skipped: for [automatic A, B], A is removed at index 0, n goes back to -1 and then
		 * 0, so B is checked. Automatic combinations are stored by guardarMenu straight from lm.
		 */
		public ExpadableAdapter(Context context, List<MenuNivell> menu, boolean complet) {
			this.context = context;
			this.menu = menu;
			this.complet = complet;
			for (int n = 0; n < menu.size(); n++)
				if (menu.get(n).isAutomatic())
					menu.remove(n--);

		}

		@Override
		public MenuArticle getChild(int groupPosition, int childPosition) {
			return menu.get(groupPosition).getMenuArticles().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id comes from the dish's Combinat, which hasStableIds reports as stable.
			return menu.get(groupPosition).getMenuArticles().get(childPosition).getCombinat().getId();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled views are reused as they are, so scaling runs only on a freshly inflated
			// view.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.menus_item_llista, null);
				Scaler.scaleLayout(context, 600, 1024, v, false, 0.97f);
			}

			Combinat cb = getChild(groupPosition, childPosition).getCombinat();
			TextView tvNom = (TextView) v.findViewById(R.id.menus_item_tvDescripcio);
			TextView tvIncrement = (TextView) v.findViewById(R.id.menus_item_tvIncrement);
			LinearLayout llComplements = (LinearLayout) v.findViewById(R.id.menus_item_llComplements);

			String descripcio = cb.getDescripcioArticle();
			Integer quantitat = getChild(groupPosition, childPosition).getQuantitat();
			if (!complet) {
				tvNom.setText(descripcio);
				// The choices list shows a price increment only for dishes that cost more than the
				// base menu.
				if (cb.getVariacioPreu().compareTo(new BigDecimal("0.0")) > 0)
					tvIncrement.setText(cb.getFmtVariacioPreu());
				else
					tvIncrement.setText("");
			} else {
				tvNom.setText(String.format("%d x %s", quantitat, descripcio));
				tvIncrement.setText("");
				// A recycled row may still hold the complements of another line, so the container
				// is cleared before it is filled.
				llComplements.removeAllViews();
				for (ComplementTiquet ct : getChild(groupPosition, childPosition).getComplementsTiquet())
					if (ct.isEstat()) {
						LinearLayout llItemComplement = (LinearLayout) LayoutInflater.from(context).inflate(
								R.layout.item_tiquet_complement, null);
						Scaler.scaleLayout(context, 600, 1024, llItemComplement, false, 0.97f);

						TextView tvTextComplement = (TextView) llItemComplement.findViewById(R.id.item_tiquet_complement_tvText);
						TextView tvIncrementComplement = (TextView) llItemComplement
								.findViewById(R.id.item_tiquet_complement_tvIncrement);

						tvTextComplement.setText(ct.getTextComplement());
						// Complement price is formatted with the line quantity; only complements
						// whose isEstat is true are shown.
						if (ct.getVariacioPreu().doubleValue() > 0.0)
							tvIncrementComplement.setText(ct.getFmtVariacioPreu(new BigDecimal(quantitat)));

						llComplements.addView(llItemComplement);
					}
			}
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return menu.get(groupPosition).getMenuArticles().size();
		}

		@Override
		public MenuNivell getGroup(int groupPosition) {
			return menu.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return menu.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return menu.get(groupPosition).getId();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.menus_grup, null);
				Scaler.scaleLayout(context, 600, 1024, v, false, 0.97f);
			}

			ImageView ivIndicador = (ImageView) v.findViewById(R.id.menus_grup_ivIndicador);
			TextView tvNom = (TextView) v.findViewById(R.id.menus_grup_tvNom);
			ImageView ivOK = (ImageView) v.findViewById(R.id.menus_grup_ivOK);

			// Level numbers start at 1 while triarImatgePlat starts at 0, so level 1 gets the
			// first plate icon.
			ivIndicador.setImageResource(triarImatgePlat(getGroup(groupPosition).getNivell() - 1));
			tvNom.setText(getGroup(groupPosition).getNom());
			if (complet) {
				ivOK.setVisibility(View.VISIBLE);
				int linies, total;
				linies = getChildrenCount(groupPosition);
				total = 0;
				for (int n = 0; n < linies; n++)
					total += getChild(groupPosition, n).getQuantitat();
				// quantitat here is the dialog's menu count. With 2 menus and maximArticles 1, a
				// total of 2 shows the green OK icon, 3 shows icona_mes and 1 shows icona_menys; a
				// level with maximum 0 and any units shows icona_mes.
				if (total == (quantitat * getGroup(groupPosition).getMaximArticles()))
					ivOK.setImageResource(R.drawable.icona_ok_verd);
				else if (total > (quantitat * getGroup(groupPosition).getMaximArticles()))
					ivOK.setImageResource(R.drawable.icona_mes);
				else
					ivOK.setImageResource(R.drawable.icona_menys);
			} else
				ivOK.setVisibility(View.INVISIBLE);

			return v;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public List<MenuNivell> getMenu() {
			return menu;
		}

		public void setMenu(List<MenuNivell> menu) {
			this.menu = menu;
		}
	}

	/**
	 * One level of the menu; the constructor sets both id and nivell from the Combinat level, and
	 * forcarPlat and carregarMenu match levels by id.
	 */
	public class MenuNivell {

		private Integer id, nivell;
		private String nom;
		private List<MenuArticle> menuArticles;
		private boolean automatic;
		/**
		 * Units allowed per menu; the level limit is this value times the menu count, and 0 turns
		 * the limit off.
		 */
		private Integer maximArticles;
		private boolean sortidaAutomatica;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public Integer getNivell() {
			return nivell;
		}

		public void setNivell(Integer nivell) {
			this.nivell = nivell;
		}

		public String getNom() {
			return nom;
		}

		public void setNom(String nom) {
			this.nom = nom;
		}

		public List<MenuArticle> getMenuArticles() {
			return menuArticles;
		}

		public void setMenuArticles(List<MenuArticle> menuArticles) {
			this.menuArticles = menuArticles;
		}

		public boolean isAutomatic() {
			return automatic;
		}

		public void setAutomatic(boolean automatic) {
			this.automatic = automatic;
		}

		public Integer getMaximArticles() {
			return maximArticles;
		}

		public void setMaximArticles(Integer maximArticles) {
			this.maximArticles = maximArticles;
		}

		public boolean isSortidaAutomatica() {
			return sortidaAutomatica;
		}

		public void setSortidaAutomatica(boolean sortidaAutomatica) {
			this.sortidaAutomatica = sortidaAutomatica;
		}
	}

	/**
	 * One picked dish line; nou is true for picks made in this dialog and false for lines loaded
	 * by carregarMenu, which also fill idCombinatTiquet.
	 */
	public class MenuArticle {

		private Integer quantitat;
		private Combinat combinat;
		private List<ComplementTiquet> complementsTiquet;
		private Integer idCombinatTiquet;
		private Integer idOperari;
		private boolean aparcat;
		private boolean comprovantImpres;
		private boolean nou;

		/**
		 * Starts as one unit with no complement list; every caller in this class sets a list
		 * before use.
		 */
		public MenuArticle() {
			setQuantitat(1);
			setCombinat(null);
			setComplementsTiquet(null);
			setIdCombinatTiquet(null);
			setIdOperari(0);
			setAparcat(false);
			setComprovantImpres(false);
			setNou(true);
		}

		public Integer getQuantitat() {
			return quantitat;
		}

		public void setQuantitat(Integer quantitat) {
			this.quantitat = quantitat;
		}

		public Combinat getCombinat() {
			return combinat;
		}

		public void setCombinat(Combinat combinat) {
			this.combinat = combinat;
		}

		public List<ComplementTiquet> getComplementsTiquet() {
			return complementsTiquet;
		}

		public void setComplementsTiquet(List<ComplementTiquet> complementsTiquet) {
			this.complementsTiquet = complementsTiquet;
		}

		public Integer getIdCombinatTiquet() {
			return idCombinatTiquet;
		}

		public void setIdCombinatTiquet(Integer idCombinatTiquet) {
			this.idCombinatTiquet = idCombinatTiquet;
		}

		public Integer getIdOperari() {
			return idOperari;
		}

		public void setIdOperari(Integer idOperari) {
			this.idOperari = idOperari;
		}

		public boolean isAparcat() {
			return aparcat;
		}

		public void setAparcat(boolean aparcat) {
			this.aparcat = aparcat;
		}

		public boolean isComprovantImpres() {
			return comprovantImpres;
		}

		public void setComprovantImpres(boolean comprovantImpres) {
			this.comprovantImpres = comprovantImpres;
		}

		public boolean isNou() {
			return nou;
		}

		public void setNou(boolean nou) {
			this.nou = nou;
		}
	}

	/**
	 * Indexes 0 to 8 map to the numbered plate icons; any other index gets the generic icon.
	 */
	private int triarImatgePlat(int nivell) {
		int img;
		switch (nivell) {
		case 0:
			img = R.drawable.icona_plat1p;
			break;
		case 1:
			img = R.drawable.icona_plat2p;
			break;
		case 2:
			img = R.drawable.icona_plat3p;
			break;
		case 3:
			img = R.drawable.icona_plat4p;
			break;
		case 4:
			img = R.drawable.icona_plat5p;
			break;
		case 5:
			img = R.drawable.icona_plat6p;
			break;
		case 6:
			img = R.drawable.icona_plat7p;
			break;
		case 7:
			img = R.drawable.icona_plat8p;
			break;
		case 8:
			img = R.drawable.icona_plat9p;
			break;
		default:
			img = R.drawable.icona_platp;
		}
		return img;
	}

	/**
	 * Passing -1 clears the forced level and hides its banner; otherwise the level of that group
	 * in the choices adapter is shown in the banner.
	 */
	private void forcarPlat(int groupPosition) {
		if (groupPosition == -1) {
			forcarPlat = null;
			llForcar.setVisibility(View.INVISIBLE);
		} else {
			forcarPlat = ea.getGroup(groupPosition).getId();
			ivForcatPlat.setImageResource(triarImatgePlat(ea.getGroup(groupPosition).getNivell() - 1));
			tvForcatNom.setText(ea.getGroup(groupPosition).getNom());
			llForcar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The parent line quantity is only written when it differs; BigDecimal.equals also compares
	 * scale, so a stored 2.00 does not equal new BigDecimal(2) and is rewritten.
	 */
	public void guardarMenu(Tiquet tiquet, DetallTiquet detallTiquet) {
		CombinatTiquetDAO cbtd = new CombinatTiquetDAO();
		ComplementTiquetDAO cptd = new ComplementTiquetDAO();
		if (!detallTiquet.getQuantitat().equals(new BigDecimal(quantitat))) {
			detallTiquet.setQuantitat(new BigDecimal(quantitat));
			new DetallTiquetDAO().persist(tiquet, detallTiquet, true, true, "ML", "", null);
		}
		// Automatic dishes are stored only for a new menu, each with the full menu count as its
		// quantity.
		if (nou) {
			// Desa els menús automàtics
			for (Combinat c : lm)
				if ("S".equals(c.getAutomatic())) {
					CombinatTiquet cbt = new CombinatTiquet();
					cbt.setIdTiquet(detallTiquet.getIdTiquet());
					cbt.setIdDetallTiquet(detallTiquet.getId());
					cbt.setIdCombinat(c.getId());
					cbt.setSeleccionat(true);
					cbt.setVariacioPreu(c.getVariacioPreu());
					cbt.setQuantitatMenu(quantitat);
					cbt.setNivellMenu(c.getNivell());
					cbtd.persist(cbt);

					fesLiniaMenuTiquet(tiquet, detallTiquet, cbt, null, "NL");
				}
		}
		// Desa els menús manuals
		if (eat != null)
			for (MenuNivell mn : eat.getMenu())
				for (MenuArticle ma : mn.getMenuArticles())
					if (ma.isNou()) {
						int q = ma.getQuantitat();
						Combinat c = ma.getCombinat();
						CombinatTiquet cbt = new CombinatTiquet();
						cbt.setIdTiquet(detallTiquet.getIdTiquet());
						cbt.setIdDetallTiquet(detallTiquet.getId());
						cbt.setIdCombinat(c.getId());
						cbt.setSeleccionat(true);
						cbt.setVariacioPreu(c.getVariacioPreu());
						cbt.setQuantitatMenu(q);
						cbt.setNivellMenu(mn.getId());
						// The row is persisted before its id is read as the key for its complement
						// rows.
						cbtd.persist(cbt);

						cptd.delete(detallTiquet.getId(), cbt.getId());
						BigDecimal suplementComplements = new BigDecimal("0.0");
						for (ComplementTiquet cpt : ma.getComplementsTiquet()) {
							cpt.setIdTiquet(detallTiquet.getIdTiquet());
							cpt.setIdDetallTiquet(detallTiquet.getId());
							cpt.setIdCombinatTiquet(cbt.getId());
							if (cpt.isEstat())
								suplementComplements = suplementComplements.add(cpt.getVariacioPreu());
							cptd.persist(cpt);
						}
						// The stored price is the dish increment plus the active complements; a
						// 1.50 dish with active 0.50 and inactive 0.30 complements stores 2.00.
						cbt.setVariacioPreu(cbt.getVariacioPreu().add(suplementComplements));
						cbtd.persist(cbt);

						fesLiniaMenuTiquet(tiquet, detallTiquet, cbt, null, "NL");
					}
	}

	public void carregarMenu(DetallTiquet detallTiquet) {
		CombinatTiquetDAO cbtd = new CombinatTiquetDAO();
		ComplementTiquetDAO cptd = new ComplementTiquetDAO();
		CombinatDAO cd = new CombinatDAO();

		detallTiquetPare = detallTiquet;
		tiquet = new TiquetDAO().find(detallTiquet.getIdTiquet());

		// Each stored row is placed in the picks group whose id equals its level; rows whose level
		// has no group, such as automatic levels the adapter removed, are not shown.
		List<CombinatTiquet> cts = cbtd.list(detallTiquet.getId());
		edicio = true;
		for (CombinatTiquet m : cts)
			for (MenuNivell mn : menuTriat)
				if (mn.getId().equals(m.getNivellMenu())) {
					MenuArticle ma = new MenuArticle();
					ma.setCombinat(cd.find(m.getIdCombinat()));
					ma.setQuantitat(m.getQuantitatMenu());
					ma.setComplementsTiquet(cptd.list(detallTiquet.getId(), m.getId()));
					ma.setIdCombinatTiquet(m.getId());
					ma.setNou(false);
					// Operator and printed state come from the parent line, while the parked flag
					// comes from the row itself.
					ma.setIdOperari(detallTiquet.getIdOperari());
					ma.setAparcat(m.isAparcat());
					ma.setComprovantImpres(detallTiquet.isComprovantImpres());
					mn.getMenuArticles().add(ma);
					break;
				}
		eat.notifyDataSetChanged();
		for (int n = 0; n < eat.getGroupCount(); n++)
			if (!eat.getGroup(n).automatic)
				elvMenuTriat.expandGroup(n);
		// The chair button is only shown when the UtilitzarCadires parameter is "S".
		if ("S".equals(Params.getInstance().getParamsPrigest().getUtilitzarCadires())) {
			btCadira.setVisibility(View.VISIBLE);
			btCadira.setText(context.getString(R.string.cadira) + " " + detallTiquetPare.getOrdreCadira());
		} else
			btCadira.setVisibility(View.GONE);
	}

	/**
	 * Builds, or rebuilds when dt is given, the ticket detail line of one picked dish under the
	 * parent line. Nothing happens when the Combinat is no longer found.
	 */
	public void fesLiniaMenuTiquet(Tiquet tiquet, DetallTiquet pare, CombinatTiquet cbt, DetallTiquet dt,
			String tipusAccio) {
		CombinatDAO cbDAO = new CombinatDAO();
		GrupTPVDAO gtDAO = new GrupTPVDAO();
		TiquetDAO tDAO = new TiquetDAO();
		DetallTiquetDAO dtDAO = new DetallTiquetDAO();
		ComplementTiquetDAO cptDAO = new ComplementTiquetDAO();
		Combinat cb = cbDAO.find(cbt.getIdCombinat());
		if (cb != null) {
			// A new line is linked to its parent through the parent's detail and tablet ids.
			if (dt == null) {
				dt = new DetallTiquet();
				dt.setIdTiquet(tiquet.getId());
				dt.setIdLiniaMenuPare(pare.getIdDetallTiquet());
				dt.setIdMenuPareTablet(pare.getIdTablet());
			}
			dt.setIdArticle(cb.getIdArticleSecundari());
			dt.setIdGrupTPV(gtDAO.findIDGrupTPV(cb.getIdArticleSecundari(),
					Params.getInstance().getTerminalActual().getIdBotonera()));
			// Quantity and price come from the stored row's quantity and the dish's base
			// increment; plate order is the level and the chair is copied from the parent.
			dt.setQuantitat(new BigDecimal(cbt.getQuantitatMenu()));
			dt.setPreu(cb.getVariacioPreu());
			dt.setIdFamilia(pare.getIdFamilia());
			dt.setOrdrePlat(cbt.getNivellMenu());
			dt.setOrdreCadira(pare.getOrdreCadira());
			dt.setIdOperari(Params.getInstance().getIdOperariActual());
			dt.setAparcat(false);
			dt.setIdCombinatTiquet(cbt.getId());

			// The line is written only while the ticket still exists, and this first write comes
			// before the complements are copied to it.
			if (tDAO.find(tiquet.getId()) != null)
				dtDAO.persist(tiquet, dt, false, false, "", "", null);
			List<ComplementTiquet> cpst = cptDAO.list(pare.getId(), cbt.getId());
			// The combinat's complements are copied onto the detail line as new rows: clearing the
			// id keeps the originals, and idCombinatTiquet is set to 0.
			for (ComplementTiquet cpt : cpst) {
				cpt.setId(null);
				cpt.setIdCombinatTiquet(0);
				cpt.setIdDetallTiquet(dt.getId());
				cptDAO.persist(cpt);
			}
			// The second write repeats the check and passes the caller's action code.
			if (tDAO.find(tiquet.getId()) != null)
				dtDAO.persist(tiquet, dt, true, true, tipusAccio, "", null);
		}
	}

	/**
	 * Writes a changed loaded line back; it needs detallTiquetPare and tiquet, which are set for
	 * every line whose nou is false, since only carregarMenu creates those.
	 */
	private void modificarLinia(Integer quantitat, MenuArticle ma) {
		CombinatTiquetDAO cbtDAO = new CombinatTiquetDAO();
		CombinatDAO cDAO = new CombinatDAO();
		ComplementTiquetDAO cptDAO = new ComplementTiquetDAO();
		CombinatTiquet ct = cbtDAO.find(ma.getIdCombinatTiquet());
		Combinat c = cDAO.find(ct.getIdCombinat());
		ct.setQuantitatMenu(quantitat);
		// The price is reset to the dish increment before complements are added, so repeated edits
		// do not stack supplements.
		ct.setVariacioPreu(c.getVariacioPreu());
		cbtDAO.persist(ct);

		// Stored complements are deleted and the in-memory list is written again, so removed
		// complements disappear.
		cptDAO.delete(detallTiquetPare.getId(), ct.getId());

		BigDecimal suplementComplements = new BigDecimal("0.0");
		List<ComplementTiquet> complementsTiquet = ma.getComplementsTiquet();
		for (ComplementTiquet cpt : complementsTiquet) {
			cpt.setIdTiquet(detallTiquetPare.getIdTiquet());
			cpt.setIdDetallTiquet(detallTiquetPare.getId());
			cpt.setIdCombinatTiquet(ct.getId());
			if (cpt.isEstat())
				suplementComplements = suplementComplements.add(cpt.getVariacioPreu());
			cptDAO.persist(cpt);
		}
		ct.setVariacioPreu(ct.getVariacioPreu().add(suplementComplements));
		cbtDAO.persist(ct);

		// The old detail line is removed and its returned object reused to build the new one with
		// the new quantity.
		DetallTiquet dtEsborrat = new DetallTiquetDAO()
				.deleteLiniaMenu(ma.getIdCombinatTiquet(), false, false, null);
		fesLiniaMenuTiquet(tiquet, detallTiquetPare, ct, dtEsborrat, "ML");
	}

	/**
	 * Only rows whose Combinat is automatic take the new menu count and get their detail line
	 * rebuilt; picked dishes keep their quantities.
	 */
	private void actualitzarAutomatics() {
		CombinatTiquetDAO cbtDAO = new CombinatTiquetDAO();
		for (CombinatTiquet ct : cbtDAO.list(detallTiquetPare.getId())) {
			Combinat c = new CombinatDAO().find(ct.getIdCombinat());
			if (c != null) {
				if ("S".equals(c.getAutomatic())) {
					ct.setQuantitatMenu(quantitat);
					cbtDAO.persist(ct);
					DetallTiquet dtEsborrat = new DetallTiquetDAO().deleteLiniaMenu(ct.getId(), false, false,
							null);
					fesLiniaMenuTiquet(tiquet, detallTiquetPare, ct, dtEsborrat,
							"ML");
				}
			}
		}
	}

	/**
	 * Input that is empty or not a number gives chair 0; the new chair is written to the parent
	 * line at once.
	 */
	public void entrarCadira() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.cadira);
		alert.setMessage(R.string.entri_la_cadira);
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int cadira = 0;
				try {
					cadira = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
				}
				detallTiquetPare.setOrdreCadira(cadira);
				btCadira.setText(context.getString(R.string.cadira) + " " + detallTiquetPare.getOrdreCadira());
				new DetallTiquetDAO().persist(tiquet, detallTiquetPare, true, true, "ML", "", null);
			}
		});
		alert.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	public void entrarQuantitat() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.menu);
		alert.setMessage(R.string.entri_la_quantitat_de_menus);
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					quantitat = Integer.valueOf(input.getText().toString());
				} catch (Exception e) {
					// Input that is empty or not a number gives 0 menus.
					quantitat = 0;
				}
				// Same title rule as onCreate; the stored line and its automatic lines follow only
				// when a menu was loaded.
				if (quantitat > 1)
					titol = String.format("%d %s", quantitat, context.getString(R.string.menus));
				else
					titol = String.format("%d %s", quantitat, context.getString(R.string.menu));
				setTitle(titol);
				btMenus.setText(titol);
				if (detallTiquetPare != null) {
					detallTiquetPare.setQuantitat(new BigDecimal(quantitat));
					new DetallTiquetDAO().persist(tiquet, detallTiquetPare, true, true, "ML", "", null);
					actualitzarAutomatics();
				}
			}
		});
		alert.setNegativeButton(R.string.cancel_lar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	/**
	 * When no units are picked and some dishes are not automatic, the dialog is canceled; in edit
	 * mode that also marks the menu deleted. For example, removing every pick from a loaded menu
	 * and accepting reports esborrat true. Otherwise it closes as accepted.
	 */
	private void acceptar() {
		int unitats = 0;
		for (MenuNivell mn : menuTriat)
			for (MenuArticle ma : mn.getMenuArticles())
				unitats += ma.getQuantitat();
		if (unitats <= 0 && !totAutomatic) {
			if (edicio)
				setEsborrat(true);
			setCanceled(true);
			cancel();
		} else {

			setCanceled(false);
			dismiss();
		}
	}

	/**
	 * Sums the quantities of the lines in one level; an empty list gives 0.
	 */
	private int unitatsNivell(List<MenuArticle> mas) {
		int unitatsNivell = 0;
		for (MenuArticle ma : mas)
			unitatsNivell += ma.getQuantitat();
		return unitatsNivell;
	}
}
