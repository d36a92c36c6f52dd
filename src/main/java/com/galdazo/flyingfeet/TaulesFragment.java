package com.galdazo.flyingfeet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.AvisosDialog;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.etc.TouchImageView;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Menjador;
import com.galdazo.flyingfeet.model.MenjadorDAO;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.Operari;
import com.galdazo.flyingfeet.model.OperariTaula;
import com.galdazo.flyingfeet.model.OperariTaulaDAO;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment amb la pantalla principal, amb el llistat de taules i els botons dels menjadors.
 * Tambe hi ha disponible el mapa de taules.
 */
@SuppressLint("ValidFragment")
public class TaulesFragment extends Fragment {

    private LinearLayout llTitol;
    private TextView tvTitol;
    private TouchImageView tiMapa;

	private Integer idMenjadorDefecte; // id del menjador on mostrar les taules quan encara no se n'ha seleccionat cap
	private Menjador menjadorDefecte; // menjador on mostrar les taules quan encara no se n'ha seleccionat cap
	private Menjador menjadorActual = null; // menjador mostrat actualment
	private Button btMenjadorActual = null; // boto que mostra el menjador actual
	private Button btImprimirCuina = null; // boto d'impressio de comandes de cuina pendents
	private Button btLlista = null; // mostrar en llista
	private Button btMapa = null; // mostrar en forma de mapa
	private Button btAvisos = null; // avisos per enviar a la resta de tablets
	
	private List<Menjador> menjadors; // llista de menjadors
	private List<Taula> taules; // llista de taules
	
	private TaulesAdapter taulesAdapter; // adaptador
	private LinearLayout llMenjadors; // botons dels menjadors
	private ListView lvTaules; // llista de taules
	private View view = null; // vista mostrada
	
	private OnTaulaListener onTaulaListener;
	
	/**
	 * Procediment per avisar el consumidor quan obre o edita una taula, quan esborra
	 * un tiquet actual (perque ja s'ha cobrat) i quan s'actualitza la llista de taules.
	 */
	public interface OnTaulaListener {
		public void onTaula(Taula taula, Tiquet tiquet);
		public void onTaulaLongClick(Taula taula, Tiquet tiquet);
		public void onTiquetActualCobrat();
        public void onTiquetCanviat();
	}

	// declaracio de variables per als events de toc al mapa
	int relX = 0;
	int relY = 0;
	int offX = 0;
	int offY = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MenjadorDAO menjadorDAO;
		TaulaDAO taulaDAO;
		
		view = inflater.inflate(R.layout.fragment_taules, container, false);

        llTitol = (LinearLayout) view.findViewById(R.id.taules_llTitol);
        tvTitol = (TextView) view.findViewById(R.id.taules_tvTitol);
		
		// cargar el menjador que ha de mostrar el terminal al iniciar l'aplicacio
		idMenjadorDefecte = Params.getInstance().getTerminalActual().getMenjadorDefecte();
		if (idMenjadorDefecte != null && idMenjadorDefecte > 0) {
			menjadorDefecte = new MenjadorDAO().find(idMenjadorDefecte);
		}
		
		// = = = = = = = = = = = = = Menjadors = = = = = = = = = = = = = =
		// crear els botons per cada menjador
		llMenjadors = (LinearLayout) view.findViewById(R.id.taules_llMenjadors);
		menjadorDAO = new MenjadorDAO();
		menjadors = menjadorDAO.list();
		for (int n = 0; n < menjadors.size(); n++) {
			final Menjador menjador = menjadors.get(n);
			Button btMenjador = new Button(getActivity());
			btMenjador.setBackgroundResource(R.drawable.sel_button);
			btMenjador.setText(menjador.getNom());
			
			// decidir quin menjador es mostra (i pintar el text del boto en verd per indicar-ho)
			if ((menjadorDefecte == null && n == 0) || (menjadorDefecte != null && menjadorDefecte.getId().equals(menjador.getId()))) {
				btMenjador.setTextColor(Color.rgb(114, 240, 55));
				btMenjadorActual = btMenjador;
			} else {
				btMenjador.setTextColor(Color.WHITE);
			}
			btMenjador.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
			
			// activar event onClick que canvia el menjador actual
			btMenjador.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting the room that is already shown does nothing. This relies on
					// menjadorActual having been set below before any click can occur.
					if (!menjadorActual.getId().equals(menjador.getId())) {
						menjadorActual = menjador;
						tvTitol.setText(menjador.getNom());
						taules = new TaulaDAO().list(menjadorActual.getId());
						taulesAdapter.setTaules(taules);
						fesMapa();
						btMenjadorActual.setTextColor(Color.WHITE);
						((Button) v).setTextColor(Color.rgb(114, 240, 55));
						btMenjadorActual = (Button) v;
					}
				}
			});
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
			if (n == 0)
				layoutParams.setMargins(0, 0, 0, 0);
			else
				layoutParams.setMargins(5, 0, 0, 0);
			
			llMenjadors.addView(btMenjador, layoutParams);
		}
		// = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
		
		
		// = = = = = = = = = = = = =  Llista de taules = = = = = = = = = = = = = = = = 
		lvTaules = (ListView) view.findViewById(R.id.taules_lvTaules);
		
		if (menjadors.size() > 0) { // tenim menjadors => seleccionar menjador

			// s'ha d'indicar el menjador actual per llegir el color de les taules segons el menjador
			if (menjadorActual == null) {
                if (menjadorDefecte != null) {
                    menjadorActual = menjadorDefecte;
                } else {
                    menjadorActual = menjadors.get(0);
                }
            }
			
			taulaDAO = new TaulaDAO();
			taules = taulaDAO.list(menjadorActual.getId());
			tvTitol.setText(menjadorActual.getNom());
		} else {
			taules = new ArrayList<Taula>();
			tvTitol.setText("");
		}
		
		taulesAdapter = new TaulesAdapter(getActivity(), taules);
		taulesAdapter.setOnTiquetListener(new TaulesAdapter.OnTiquetListener() {
            @Override
            public void onTiquet(Tiquet tiquet) {
                if (permisTaula(tiquet.getTaula())) {
                    // obrir AccionsTaulaActivity
                    Intent intent = new Intent(getActivity(), AccionsTaulaActivity.class);
                    intent.putExtra("idTiquet", tiquet.getId());
                    startActivityForResult(intent, 0);
                }
            }
        });
		
		lvTaules.setAdapter(taulesAdapter);
		
		lvTaules.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaulesAdapter.TaulaTiquet tt = taulesAdapter.getItem(position);
				
				// Tables joined to another cannot be opened on their own, and the permission check
				// runs only after this filter.
				if (onTaulaListener != null && (tt.getTaula().getIdTaulaAjuntada() == null || tt.getTaula().getIdTaulaAjuntada() == 0)) { // no mostrar si la taula esta ajuntada a una altra
					if (permisTaula(tt.getTaula())) {
						onTaulaListener.onTaula(tt.getTaula(), tt.getTiquet());
					}
				}
			}
		});

		lvTaules.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				TaulesAdapter.TaulaTiquet tt = taulesAdapter.getItem(position);
				
				if (onTaulaListener != null && (tt.getTaula().getIdTaulaAjuntada() == null || tt.getTaula().getIdTaulaAjuntada() == 0)) { // no mostrar si la taula esta ajuntada a una altra
					if (permisTaula(tt.getTaula())) {
						onTaulaListener.onTaulaLongClick(tt.getTaula(), tt.getTiquet());
					}
				}
				
				// Returning true consumes the long click.
				return true;
			}
		});

		
		// = = = = = = = = = = = = = = = = = = = = = = = = = = = = =  = = =
		
		// = = = = = = = = = = = = =  Vista Mapa = = = = = = = = = = = = = = = = 
		tiMapa = (TouchImageView) view.findViewById(R.id.taules_tiMapa);
		
		// cargar el boto d'imprimir comandes de cuina pendents
		btImprimirCuina = (Button) view.findViewById(R.id.taules_btImprimirCuina);
		// When kitchen printing is automatic the button is hidden and never recoloured.
		if (Params.getInstance().getImpressioCuinaAuto()) {
			btImprimirCuina.setVisibility(View.GONE);
		} else {
			btImprimirCuina.setVisibility(View.VISIBLE);
			actualitzarBotoImprimirCuina();
		}
		btImprimirCuina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtenir tots els tiquets pendents d'imprimir
				TiquetDAO tiquetDAO = new TiquetDAO();
				List<Tiquet> tiquets = tiquetDAO.listPendentsImpressio();
				// Each pending ticket is sent to the kitchen and then marked as printed, one by
				// one. If a print order fails partway, the remaining tickets stay pending.
				for (Tiquet tiquet : tiquets) {
					new IntercanviDAO().ordreImpressioCuina(tiquet);
					tiquet.setImpressioPendent(false);
					tiquetDAO.update(tiquet);
				}
			}
		});

		// = = = = = = = = = = = = =  Botons llista/mapa = = = = = = = = = = = = = = = = 
		btLlista = (Button) view.findViewById(R.id.taules_btLlista);
		btLlista.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode("llista");
			}
		});	
		btMapa = (Button) view.findViewById(R.id.taules_btMapa);
		btMapa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode("mapa");
			}
		});	
		
		// cargar boto d'avisos
		btAvisos = (Button) view.findViewById(R.id.taules_btAvisos);
		btAvisos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// obrir el dialog d'avisos
				AvisosDialog avisosDialog = new AvisosDialog(getActivity());
				avisosDialog.show();
			}
		});	

		// The alerts button appears only if alerts are enabled and the current operator has no
		// denial record for permission 403.
		if (Params.getInstance().getAvisosTablet() && new NoPermisDAO().find(Params.getInstance().getIdOperariActual(),
				403) == null) {
			btAvisos.setVisibility(View.VISIBLE);
		} else {
			btAvisos.setVisibility(View.GONE);
		}
		
		// crear el mapa de taules
		fesMapa();
		
		// = = = = = = = = = = = = = = = = = = = = = = = = = = = = =  = = =
 		
		setMode("llista"); // nomes es visualitza la llista (el mapa es amaga)
		// Scaling runs last so that it covers the buttons added dynamically above.
		Scaler.scaleLayout(getActivity(), view, false);
		
		return view;
	}

	// procediment que refresca la llista de taules i els acumulats
	public void actualitzarTotals() {
		taulesAdapter.notifyDataSetChanged();
	}
	
	// procediment que refresca la llista de taules mostrant les del menjador seleccionat
	public void actualitzarMenjador() {
		// Does nothing when there are no rooms, because menjadorActual stays null.
		if (menjadorActual != null) {
			taules = new TaulaDAO().list(menjadorActual.getId());
			taulesAdapter.setTaules(taules);
			fesMapa();
		}
	}

	// setters i getters
	public OnTaulaListener getOnTaulaListener() {
		return onTaulaListener;
	}
	
	public void setOnTaulaListener(OnTaulaListener onTaulaListener) {
		this.onTaulaListener = onTaulaListener;
	}
	
	/**
	 * Event llençat quan torna una activitat oberta amb startActivityForResult.
	 * Actualitza la llista i el mapa de taules (i tiquets).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tiquet tiquetActual;
		
		// A current ticket that no longer exists in the database is treated as paid and cleared
		// before listeners are notified and the tables are reloaded.
		tiquetActual = Params.getInstance().getTiquetActual(); 
		if (tiquetActual != null) {
			// es comprova si s'ha cobrat el tiquet (considerant que si s'ha esborrat
			// no s'ha cobrat)
			TiquetDAO tiquetDAO = new TiquetDAO();
			if (tiquetDAO.find(tiquetActual.getId()) == null) {
				Params.getInstance().setTiquetActual(null);
				if (onTaulaListener != null)
					onTaulaListener.onTiquetActualCobrat();
			}
		}
		
		if (onTaulaListener != null)
			onTaulaListener.onTiquetCanviat();
		
		// actualitzarMenjador reloads the tables and rebuilds the map, so the adapter and the map
		// never keep stale tickets.
		actualitzarMenjador();
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * El boto d'imprimir comandes de cuina es posa verd quan hi ha comandes pendents d'imprimir.
	 * Quan el tablet esta configurat per imprimir comandes de cuina automaticament, aquest boto
	 * no apareix mai.
	 */
	public void actualitzarBotoImprimirCuina() {
		if (btImprimirCuina != null && ! Params.getInstance().getImpressioCuinaAuto()) {
			List<Tiquet> tiquets;
			
			tiquets = new TiquetDAO().listPendentsImpressio();
			if (tiquets.size() > 0) {
				btImprimirCuina.setTextColor(Color.rgb(114, 240, 55));
			} else {
				btImprimirCuina.setTextColor(Color.GRAY);
			}
		}
	}
	
	/**
	 * Commuta entre les vistes de llista i de mapa  
	 * @param mode = [ llista, mapa ]
	 */
	public void setMode(String mode) {
		// Any value other than "llista" shows the map.
		if ("llista".equals(mode)) {
			lvTaules.setVisibility(View.VISIBLE);
			tiMapa.setVisibility(View.GONE);
		} else {
			lvTaules.setVisibility(View.GONE);
			tiMapa.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Crea la imatge del mapa de taules a partir de la imatge de cada taula 
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void fesMapa() {
		// The bounds start at 0 rather than null, so the null checks below never fire. The origin
		// is always included in the extent, and a table at a negative position still lowers the
		// minimum.
		Integer minX = 0;
		Integer minY = 0;
		Integer maxX = 0;
		Integer maxY = 0;
		Integer marge = 10;
		int width;
		int height;
		Bitmap bitmap = null;
		Canvas canvas;
		Paint paint;
		Bitmap bmp;
		Bitmap bmpEscalat;
		List<TaulesAdapter.TaulaTiquet> tts = null;

		for (Taula taula : taules) {
			if (taula.getImatge() != null && taula.getAmplada() != null
					&& taula.getAmplada() > 0 && taula.getAlcada() != null
					&& taula.getAlcada() > 0) {
				bmp = BitmapFactory.decodeByteArray(taula.getImatge(), 0,
						taula.getImatge().length);
				bmpEscalat = Bitmap.createScaledBitmap(bmp, taula.getAmplada(),
						taula.getAlcada(), true);
				if (maxX == null
						|| maxX < taula.getX() + bmpEscalat.getWidth())
					maxX = taula.getX() + bmpEscalat.getWidth();
				if (maxY == null
						|| maxY < taula.getY() + bmpEscalat.getHeight())
					maxY = taula.getY() + bmpEscalat.getHeight();
				if (minX == null || minX > taula.getX())
					minX = taula.getX();
				if (minY == null || minY > taula.getY())
					minY = taula.getY();
			}
		}

		// The map bitmap spans only the tables that have an image and positive size, plus a margin
		// of 10 on each side. Example: tables spanning x from 40 to 300 give a width of 300 - 40 +
		// 20 = 280. With no drawable table all bounds stay 0, so the bitmap is 20 by 20.
		width = maxX - minX + marge * 2;
		height = maxY - minY + marge * 2;
		// offX and offY shift table coordinates so that the leftmost and topmost table starts at
		// the margin. buscarTaula applies the same offsets, so both must stay in step. Example:
		// minX = 40 gives offX = 10 - 40 = -30, and a table at x = 40 is drawn at 10.
		offX = marge - minX;
		offY = marge - minY;

		// An ARGB_8888 bitmap is created again on every rebuild of the map, which happens on each
		// room change and each return from an activity.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setColor(Color.WHITE); //el fons es sempre es blanc
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPaint(paint);
		
		for (Taula taula : taules) {
			if (taula.getImatge() != null && taula.getAmplada() != null && taula.getAmplada() > 0 && taula.getAlcada() != null && taula.getAlcada() > 0) {
				String text;
				TaulaDAO taulaDAO;
				Taula taulaAjuntada;
                BitmapFactory.Options options;
				
 				// The bitmap is decoded as mutable, unlike the sizing pass above. Every table
 				// image is decoded and scaled twice per rebuild.
 				options = new BitmapFactory.Options();
                options.inMutable = true;
 				bmp = BitmapFactory.decodeByteArray(taula.getImatge(), 0, taula.getImatge().length, options);
 				bmpEscalat = Bitmap.createScaledBitmap(bmp, taula.getAmplada(),taula.getAlcada(), true);
				canvas.drawBitmap(bmpEscalat, taula.getX() + offX, taula.getY() + offY, paint);
				
				if (taula.getNumTaula() > 0) {
					paint.setTextSize(12);
					Rect bounds = new Rect();
					// A table joined to another shows the description of the table it is joined
					// to. The lookup must return a table, because getDescripcio is called on the
					// result without a check.
					if (taula.getIdTaulaAjuntada() != null && taula.getIdTaulaAjuntada() > 0) {
						taulaDAO = new TaulaDAO();
						taulaAjuntada = taulaDAO.find(taula.getIdTaulaAjuntada());
						text = taulaAjuntada.getDescripcio();
					} else if (taula.getDescripcio() != null) { 
						text = taula.getDescripcio(); 
					} else { 
						text = ""; 
					}
					
					paint.getTextBounds(text, 0, text.length(), bounds);
					// The label is centred in the table rectangle. y is the text baseline, so half
					// the text height is added.
					int x = taula.getX() + offX + (taula.getAmplada() - bounds.width()) / 2;
					int y = taula.getY() + offY + (taula.getAlcada() + bounds.height()) / 2;

					int padding = 2;
					
					// tts is the list returned by the previous iteration, which is a new list each
					// time, so clearing it has no effect on the adapter.
					if (tts != null)
						tts.clear();
					tts = buscarTiquetsTaula(taula);
					// With exactly one row, the colour depends on the state of that ticket. With
					// zero or several rows, it is the free or occupied colour of the room. Joined
					// tables are drawn grey to override this.
					if (tts.size() == 1) {
						paint.setColor(Utils.getColorEstat(menjadorActual, tts.get(0).getTiquet()));
					} else {
						if (tts.size() == 0 || tts.get(0).getTiquet() == null) {
							paint.setColor(Utils.color(menjadorActual.getColorEstatLliure()));
						} else {
							paint.setColor(Utils.color(menjadorActual.getColorEstatOcupat()));
						}
					}
					if (tts.size() > 0 && tts.get(0).getTaula().getIdTaulaAjuntada() != null && tts.get(0).getTaula().getIdTaulaAjuntada() != 0) {
						paint.setColor(Utils.color(0xD2D2D2));
					}

					canvas.drawRect(x - padding, y - bounds.height() - padding, x + bounds.width() + padding * 2, y + padding * 2, paint);
					paint.setColor(Color.BLACK);
					canvas.drawText(text, x, y, paint);
				}
			}
		}
		tiMapa.setImageBitmap(bitmap);
		tiMapa.setBackgroundColor(Color.WHITE);
		tiMapa.setMaxZoom(3.5f);

		// = = = = = = = = = = = = = = = = = = = = = = = =
		// events
		// guardar la posicio tocada, relativa a la imatge del mapa
		tiMapa.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float[] values = new float[9];
					tiMapa.getImageMatrix().getValues(values);
					// The touch is converted into bitmap coordinates by undoing the image matrix
					// translation (indices 2 and 5) and scale (indices 0 and 4). Example: a touch
					// at x = 250 with a translation of 50 and a scale of 2 gives relX = 100. It
					// only records the point and returns false, so the click listeners that read
					// relX and relY still fire.
					relX = (int) ((event.getX() - values[2]) / values[0]);
					relY = (int) ((event.getY() - values[5]) / values[4]);
				}
				return false ;
			}
		});

		// (simple) si es toca sobre una taula
		tiMapa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<TaulesAdapter.TaulaTiquet> tts;
				Taula taula;
				
				taula = buscarTaula();
				if (taula != null && permisTaula(taula)) {
					tts = buscarTiquetsTaula(taula);
					if (tts.size() != 0 && onTaulaListener != null && (tts.get(0).getTaula().getIdTaulaAjuntada() == null || tts.get(0).getTaula().getIdTaulaAjuntada() == 0)) { // no mostrar si la taula esta ajuntada a una altra
						onTaulaListener.onTaula(tts.get(0).getTaula(), tts.get(0).getTiquet());						
					}
				}
			}
		});
		
		// (llarg) si es toca sobre una taula i es manté
		tiMapa.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                List<TaulesAdapter.TaulaTiquet> tts;
				Taula taula;
				
				taula = buscarTaula();
				if (taula != null && permisTaula(taula)) {
					tts = buscarTiquetsTaula(taula);
					// A long press opens the actions screen only for a table that has a ticket.
					if (tts.size() != 0 && tts.get(0).getTiquet() != null) {
						// obrir AccionsTaulaActivity
						Intent intent = new Intent(getActivity(), AccionsTaulaActivity.class);
						intent.putExtra("idTiquet", tts.get(0).getTiquet().getId());
						startActivityForResult(intent, 0);
					}
				}

				return true;
			}
		});
		// = = = = = = = = = = = = = = = = = = = = = = = =
	}

	/**
	 * The result is hit-tested in bitmap coordinates against the rectangle that fesMapa drew, with
	 * inclusive edges. The first matching table in list order wins when tables overlap. Tables
	 * with no image still count here if they have a positive size.
	 */
	private Taula buscarTaula() {
		for (Taula taula : taules) {
			if (taula.getAmplada() != null
					&& taula.getAmplada() > 0
					&& taula.getAlcada() != null
					&& taula.getAlcada() > 0) {
				int minX = taula.getX() + offX;
				int minY = taula.getY() + offY;
				int maxX = minX + taula.getAmplada();
				int maxY = minY + taula.getAlcada();
				
				if (relX >= minX && relX <= maxX && relY >= minY && relY <= maxY) {
					return taula;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Matches the table by id against the rows currently in the adapter, not against the database.
	 * The result is empty if the adapter holds no row for that table.
	 */
	private List<TaulesAdapter.TaulaTiquet> buscarTiquetsTaula(Taula taula) {
        TaulesAdapter.TaulaTiquet tt;
        List<TaulesAdapter.TaulaTiquet> tts = new ArrayList<TaulesAdapter.TaulaTiquet>();

		for (int x = 0; x < taulesAdapter.getCount(); x++) {
			tt = taulesAdapter.getItem(x);
			if (tt.getTaula().getId().equals(taula.getId())) {
				tts.add(tt);
			}
		}
    	
        return tts;
    }
	
	// retorna si l'operari actual te permis per veure/treballar sobre la taula indicada
	private boolean permisTaula(Taula taula) {
        Operari operari = Params.getInstance().getOperariActual();
        // Only operators with the value "S" are restricted to their assigned tables. A denial
        // shows a message and returns false, so callers must not show a message of their own.
        if (operari != null && "S".equals(operari.getPermisTaules())) { // nomes mostrar taules assignades
            List<OperariTaula> ots;
            boolean trobat = false;
            ots = new OperariTaulaDAO().list(operari.getIdOperari());
            for (OperariTaula operariTaula : ots) {
                if (taula.getId().equals(operariTaula.getIdTaula())) {
                    trobat = true;
                    break;
                }
            }
            if (! trobat) {
                Utils.missatge(getActivity(), R.string.no_tens_assignada_aquesta_taula);
                return false;
            }
        }
		return true;
	}

	public void online() {
		llTitol.setBackgroundResource(R.drawable.fons_titol);
		tvTitol.setTextColor(Color.BLACK);
	}

	public void offline() {
        llTitol.setBackgroundResource(R.drawable.fons_titol_offline);
        tvTitol.setTextColor(Color.WHITE);
	}

}
