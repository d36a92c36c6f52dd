/*
 * Hosts a three-page swipe screen: TaulesFragment at page 0, ProductesFragment at page 1 and
 * TiquetFragment at page 2. The pages are wired through listeners that move the pager, lock or
 * unlock swiping and refresh one another. The shared state is the Params singleton, mainly its
 * current Tiquet and current page, which the listeners reload, set and clear. Selecting page 0
 * calls aparcar, which runs aparcar1 on a worker thread; that method writes through the DAOs and
 * posts numbered messages to SyncHandlerAparcar, which applies the UI refreshes and restarts
 * SyncService. A receiver registered in onResume and unregistered in onStop turns SyncService
 * broadcasts into refreshes, dialogs and online or offline switches for all three fragments.
 */
package com.galdazo.flyingfeet;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.galdazo.flyingfeet.etc.ExViewPager;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.SyncService;
import com.galdazo.flyingfeet.etc.SyncServiceAvisos;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.Article;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.FlyLogDAO;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.ParamsPrigest;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.Terminal;
import com.galdazo.flyingfeet.model.TerminalDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SwipeActivity extends FragmentActivity {
    private ExViewPager pager;
    private SwipeAdapter adapter;
    /**
     * Set when ProductesFragment reports a changed tiquet; it is cleared and acted on only when
     * page 2 is next selected, so TiquetFragment reloads lazily, once.
     */
    private boolean actualitzarComandaFragment = false;
    /**
     * Set by onStop, by deleting an empty tiquet, by confirming a precomanda and by the products
     * listener; aparcar1 clears it and posts message 2 to refresh the dining room.
     */
    private boolean actualitzarTaulesFragment = false;
    private ProductesFragment productesFragment;
    private TaulesFragment taulesFragment;
    private TiquetFragment comandaFragment;
    /**
     * Wait dialog shown by onResume and cancelled, then nulled, by broadcast 101; the null check
     * in onResume stops a second one from stacking.
     */
    private AlertDialog avisSync;
	/**
	 * Boxed so it stays null until the first 104 or 105 broadcast, which makes that first
	 * broadcast always write a log entry.
	 */
	private Boolean offline;
	/**
	 * Built in onCreate on the main thread, so its handleMessage runs there even though aparcar1
	 * posts from a worker thread.
	 */
	SyncHandlerAparcar syncHandlerAparcar;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // With a saved state the screen is not rebuilt from it: autologin is set to "S" and the
        // app is reset, although onCreate still continues below.
        if (savedInstanceState != null) {
			Params.getInstance().setAutologin("S");
			Utils.resetApplication(getBaseContext());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);
		syncHandlerAparcar = new SyncHandlerAparcar(this);
        pager = (ExViewPager) findViewById(R.id.pager);
        // A limit of 3 with three pages keeps every fragment alive, so the listeners can call any
        // of them at any time.
        pager.setOffscreenPageLimit(3);
        adapter = new SwipeAdapter(getSupportFragmentManager());
        
        taulesFragment = new TaulesFragment();
        productesFragment = new ProductesFragment();
        comandaFragment = new TiquetFragment();

        // The order of addFragment fixes the page indexes 0, 1 and 2 used by onPageSelected,
        // setCurrentItem and onBackPressed.
        adapter.addFragment(taulesFragment);
        adapter.addFragment(productesFragment);
        adapter.addFragment(comandaFragment);

    	pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int page) {
				// On every page change the current tiquet is reloaded by id, so Params holds what
				// the other pages have written to the store rather than a stale object.
				Tiquet tiquetActual = Params.getInstance().getTiquetActual();
				TiquetDAO tiquetDAO = new TiquetDAO();
				Params.getInstance().setPantallaActual(page);
				if (tiquetActual != null)
				{
					tiquetActual = tiquetDAO.find(tiquetActual.getId());
					Params.getInstance().setTiquetActual(tiquetActual);
				}

                // Restarts the products button-bar timer only when both its handler and runnable
                // already exist.
                if (productesFragment.hTimerBotonera != null && productesFragment.rTimerBotonera != null) {
                    productesFragment.hTimerBotonera.post(productesFragment.rTimerBotonera);
                }

				// On page 0, swiping is locked if no tiquet is open. A precomanda asks for
				// confirmation first, and Cancel leaves it unparked; otherwise aparcar runs at
				// once, even with no tiquet, in which case it only refreshes and syncs.
				if (page == 0) {
					if (Params.getInstance().getTiquetActual() == null) {
						pager.setBlockSwipe(true);
					}
					if (tiquetActual != null && tiquetActual.isPrecomanda()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SwipeActivity.this);
						builder.setMessage(R.string.vol_validar_aquesta_pre_comanda_);
						builder.setPositiveButton(R.string.s_, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
								aparcar();
						    }
						});
						builder.setNegativeButton(R.string.cancel_lar, null);
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						aparcar();
					}
					taulesFragment.actualitzarBotoImprimirCuina();
					comprovarSiSyncTotal();
				} else if (page == 1) {
					productesFragment.actualitzarBotonera(false);
					productesFragment.actualitzarTiquet(true, true);
				} else if (page == 2) {
					// Page 2 reloads only if the products page changed the tiquet since it was
					// last shown.
					if (actualitzarComandaFragment) {
						actualitzarComandaFragment = false;
						comandaFragment.actualitzarTiquet(true);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		taulesFragment.setOnTaulaListener(new TaulesFragment.OnTaulaListener() {
			
			@Override
			public void onTaula(Taula taula, Tiquet tiquet) {
				Integer idOperari = Params.getInstance().getIdOperariActual();
				// Opening someone else's tiquet is refused only when this operari has a
				// NoPermisDAO entry for code 235; tiquets of the same operari and new tables
				// always open.
				if (tiquet != null && !idOperari.equals(tiquet.getIdOperari()) && (new NoPermisDAO()).find(idOperari, 235) != null) {
					Utils.missatge(getApplicationContext(), R.string.no_tens_perm_s_per_accedir_a_aquest_tiquet);
				} else {
					// carregarTiquet persists any new tiquet before the page moves to 1, so the
					// reload by id in onPageSelected finds it.
					carregarTiquet(taula, tiquet, false);
					pager.setBlockSwipe(false);
					pager.setCurrentItem(1, true);
					productesFragment.actualitzarTiquet(true, true);
					productesFragment.anarAlPrimerBoto();
					taulesFragment.actualitzarMenjador();
					comandaFragment.actualitzarTiquet(false);
				}
			}
			
			@Override
			public void onTaulaLongClick(final Taula taula, final Tiquet tiquet) {
				// The long click does nothing unless the MultiTiquet parameter is "S" in any case;
				// after confirmation it always creates a new tiquet even if the table already has
				// one.
				if (Params.getInstance().getParamsPrigest().getMultiTiquet().equalsIgnoreCase("S")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SwipeActivity.this);
					builder.setMessage(R.string.crear_un_nou_tiquet_);
					builder.setPositiveButton(R.string.s_, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
							carregarTiquet(taula, tiquet, true);
							pager.setBlockSwipe(false);
							pager.setCurrentItem(1, true);
							productesFragment.actualitzarTiquet(true, true);
							productesFragment.anarAlPrimerBoto();
							taulesFragment.actualitzarMenjador();
							comandaFragment.actualitzarTiquet(false);
					    }
					});
					builder.setNegativeButton(R.string.cancel_lar, null);
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			}

			// Locking the swipe keeps the user on the tables page until another tiquet is opened.
			@Override
			public void onTiquetActualCobrat() {
				pager.setBlockSwipe(true);
			}

			@Override
			public void onTiquetCanviat() {
				pager.setBlockSwipe(true);
			}
		});

		productesFragment.setOnTiquetListener(new OnTiquetListener() {

			@Override
			public void OnTiquetEsborrat() {
				// A deleted tiquet sends the pager back to the tables, locks swiping and clears
				// the current tiquet so the page-0 reload does not look it up.
				pager.setCurrentItem(0, true);
				pager.setBlockSwipe(true);
				Params.getInstance().setTiquetActual(null);
			}

			@Override
			public void OnTiquetCanviat() {
				// Only flags the refresh; the other pages update later, on page 2 selection or in
				// aparcar1.
				actualitzarComandaFragment = true;
				actualitzarTaulesFragment = true;
			}

			@Override
			public void OnModeEdicio(boolean estat) {
				// While editing, the button bar is disabled and swiping locked; leaving edit mode
				// reverses both.
				productesFragment.botoneraHabilitada(!estat);
				pager.setBlockSwipe(estat);
			}

			@Override
			public void OnOperacioTiquet() {
			}
		});

		comandaFragment.setOnTiquetListener(new OnTiquetListener() {

			@Override
			public void OnTiquetEsborrat() {
				pager.setCurrentItem(0, true);
				pager.setBlockSwipe(true);
				Params.getInstance().setTiquetActual(null);
				taulesFragment.actualitzarMenjador();
			}

			@Override
			public void OnTiquetCanviat() {
				taulesFragment.actualitzarMenjador();
				productesFragment.actualitzarTiquet(true, true);
				comandaFragment.actualitzarTiquet(true);
			}

			@Override
			public void OnModeEdicio(boolean estat) {
				pager.setBlockSwipe(estat);
			}

			@Override
			public void OnOperacioTiquet() {
				// After an operation the tiquet is left like a deletion: back to tables, swipe
				// locked, current tiquet cleared, dining room redrawn.
				pager.setCurrentItem(0, true);
				pager.setBlockSwipe(true);
				Params.getInstance().setTiquetActual(null);
				taulesFragment.actualitzarMenjador();
			}
		});
        
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
		pager.setBlockSwipe(true);
	}

	private BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				// getInt yields 0 when MSG is absent, which matches no case, so such broadcasts
				// are ignored.
				int MSG = bundle.getInt("MSG");

				switch (MSG) {

				case 100:
					productesFragment.actualitzarTiquet(false, false);
					comandaFragment.actualitzarTiquet(true);
					taulesFragment.actualitzarMenjador();
					// The forced-restart check runs only while page 0 is showing, as it also does
					// when page 0 is selected.
					if (pager.getCurrentItem() == 0) {
						comprovarSiSyncTotal();
					}
					break;

				case 101:
					// Closes the wait dialog opened in onResume, then schedules the next sync with
					// the 2.5 second delay.
					if (avisSync != null) {
						avisSync.cancel();
						avisSync = null;
					}
					taulesFragment.actualitzarBotoImprimirCuina();
					startPeriodicSync(false);
					break;

				case 103:
					AlertDialog.Builder ad = new AlertDialog.Builder(SwipeActivity.this);
					ad.setTitle(R.string.error);
					ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							Utils.resetApplication(getBaseContext());
						}
					});
					ad.setMessage(R.string.s_ha_produ_t_un_error_en_la_sincronitzaci_de_dades_l_aplicaci_es_reiniciar_);
					ad.show();
					break;

				case 104:
					// Logs ONLINE only on a change from offline or on the first report; case 105
					// does the same for OFFLINE!.
					if (offline == null || offline) {
						(new FlyLogDAO()).log("ONLINE", "");
					}
					offline = false;
					productesFragment.online();
					taulesFragment.online();
					comandaFragment.online();
					break;

				case 105:
					if (offline == null || !offline) {
						(new FlyLogDAO()).log("OFFLINE!", Params.getInstance().getMySQLUltimError());
					}
					offline = true;
					productesFragment.offline();
					taulesFragment.offline();
					comandaFragment.offline();
					break;
				}
			}
		}
	};


	/**
	 * Picks or creates the tiquet for a table and stores it in Params. Example: crear false,
	 * tiquet null, MultiTiquet not "S", table has tiquets [T5, T8] gives T5; with none a new
	 * tiquet is made. With crear true a new tiquet flagged multitiquet is always made, even if one
	 * was passed in.
	 */
	private void carregarTiquet(Taula taula, Tiquet tiquet, boolean crear) {        
        TiquetDAO tiquetDAO = new TiquetDAO();
        boolean MultiTiquet = Params.getInstance().getParamsPrigest().getMultiTiquet().equals("S");
        if (!crear && tiquet == null && !MultiTiquet) {
        	List<Tiquet> tts = taula.getTiquetsTaula();
        	if (tts.size() > 0) {
        		tiquet = tts.get(0);
        	}
        }

        Tiquet tiquetActual;
        if (tiquet != null && !crear) {
			tiquetActual = tiquet;
		} else {
			// The new tiquet takes the table, tablet and current operari, and is persisted before
			// the comensals prompt so it already has an id.
			tiquetActual = new Tiquet();
			tiquetActual.setIdTaula(taula.getId());
			tiquetActual.setIdTablet(Params.getInstance().getIdTablet());	
			tiquetActual.setIdOperari(Params.getInstance().getIdOperariActual());
			if (crear) {
				tiquetActual.setMultitiquet(true);
			}
			tiquetDAO.persist(tiquetActual);

			ParamsPrigest pp = Params.getInstance().getParamsPrigest();
			Integer idTerminal = Params.getInstance().getIdTerminalActual();
			Terminal terminal = (new TerminalDAO()).find(idTerminal);
			// Comensals are asked when both the global setting and the table request it, or when
			// the terminal has an automatic article id and the table is marked for the automatic
			// article.
			if ((pp.getDemanarComensals().equalsIgnoreCase("S") && taula.getDemanarComensals().equalsIgnoreCase("S"))
					|| (terminal.getIdArticleAuto().length() > 0 && taula.getArticleAutomatic().equals("S"))) {
				productesFragment.entrarComensals(tiquetActual);
			}
		}
        
        Params.getInstance().setTiquetActual(tiquetActual);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registration here pairs with unregisterReceiver in onStop, so broadcasts reach the
		// fragments only while the screen is active.
		registerReceiver(syncBroadcastReceiver, new IntentFilter(SyncService.TAG));
		startPeriodicSync(true);
		
		// The wait dialog appears only while MyApplication reports a pending sync and kitchen
		// printing is automatic.
		if (MyApplication.isEsperaSync() && avisSync == null && Params.getInstance().getImpressioCuinaAuto()) {
			AlertDialog.Builder ad = new AlertDialog.Builder(SwipeActivity.this);
			avisSync = ad.create();
			avisSync.setTitle(getString(R.string.esperi_si_us_plau_));
			avisSync.show();
		}

		// Returns to the page saved in Params by onPageSelected.
		pager.setCurrentItem(Params.getInstance().getPantallaActual());
	}

	@Override
	protected void onStop() {
		Log.e("debug", "aparcar");
		unregisterReceiver(syncBroadcastReceiver);
		// Forces a dining-room refresh on the next aparcar1 after the screen comes back.
		actualitzarTaulesFragment = true;
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		int pagina = pager.getCurrentItem();
		// Back moves one page left; only from page 0 does it log LOGOUT and take the default back
		// action.
		if (pagina > 0) {
			pager.setCurrentItem(pagina - 1);			
		} else {
			new FlyLogDAO().log("LOGOUT", "");
			super.onBackPressed();
		}
	}

	/**
	 * Runs on a worker thread and reaches the fragments' views only through handler messages 1 to
	 * 5. An empty tiquet is deleted instead of parked; otherwise new lines are merged, lines
	 * marked parked, kitchen order set, changes logged and printing ordered or left pending.
	 */
	private void aparcar1(Handler handler) {       
		Tiquet tiquetActual = Params.getInstance().getTiquetActual();
		TiquetDAO tiquetDAO = new TiquetDAO();
		boolean canvi;

		if (tiquetActual != null) {
			List<DetallTiquet> detallsTiquet = tiquetActual.getDetallsTiquet(false);

			if (detallsTiquet.size() == 0) {
				tiquetDAO.delete(tiquetActual, true, true, true);
				pager.setBlockSwipe(true);
				Params.getInstance().setTiquetActual(null);
				tiquetActual = null;
				actualitzarTaulesFragment = true;
			}

			if (tiquetActual != null) {
				// agrupar merges new lines into matching parked ones before parking; message 1
				// then reloads both ticket lists.
				boolean agrupat = SwipeActivity.agrupar(tiquetActual, detallsTiquet);
				if (agrupat) {
					Utils.sendMessage(handler, 1, null);
				}

				tiquetDAO.aparcar(tiquetActual);

				canvi = false;
				// Marks the lines already held by the fragments as parked, so their adapters
				// change without a reload; messages 3 and 4 go out only if something changed or
				// was merged.
				for (DetallTiquet dt : productesFragment.getDetallsTiquet()) {
					if (!dt.isAparcat()) {
						dt.setAparcat(true);
						canvi = true;
					}
				}
				if (canvi || agrupat) {
					Utils.sendMessage(handler, 3, null);
				}

				canvi = false;
				for (DetallTiquet dt : comandaFragment.getDetallsTiquet()) {
					if (!dt.isAparcat()) {
						dt.setAparcat(true);
						canvi = true;
					}
				}
				if (canvi || agrupat) {
					Utils.sendMessage(handler, 4, null);
				}

				// When UltimPlatCuina is 0 it takes the smallest ordrePlat, via TreeMap's sorted
				// keys: plates 2, 1, 3 give 1. Lines deleted by agrupar share ordrePlat with their
				// merge target, so they do not change the minimum.
				if (tiquetActual.getUltimPlatCuina().equals(0)) {
					TreeMap<Integer, Integer> plats = new TreeMap<Integer, Integer>();

					for (DetallTiquet detallTiquet : detallsTiquet) {
						plats.put(detallTiquet.getOrdrePlat(), 0);
					}

					if (plats.size() > 0) {
						tiquetActual.setUltimPlatCuina(plats.firstKey());
						tiquetDAO.update(tiquetActual);
					}
				}
	
				// The comensals change is sent once, then the flag is cleared and saved so the
				// next parking does not resend it.
				if (tiquetActual.isCanviComensals()) {
					IntercanviDAO logOrdreDAO = new IntercanviDAO();
					logOrdreDAO.ordreComensals(tiquetActual);
					tiquetActual.setCanviComensals(false);
					(new TiquetDAO()).persist(tiquetActual);
				}

				// Confirming a precomanda clears its flag, records the confirmation and flags the
				// dining room for refresh.
				if (tiquetActual.isPrecomanda()) {
					tiquetActual.setPrecomanda(false);
					tiquetDAO.update(tiquetActual);
					IntercanviDAO logOrdreDAO = new IntercanviDAO();
					logOrdreDAO.ordreConfirmarPre(tiquetActual);
					actualitzarTaulesFragment = true;
				}

				IntercanviDAO logOrdreDAO = new IntercanviDAO();
				logOrdreDAO.ordreAparcarTiquet(tiquetActual);
	    		// With automatic kitchen printing the print is ordered now; otherwise the tiquet
	    		// is marked as having a print pending.
	    		if (Params.getInstance().getImpressioCuinaAuto()) {
					(new IntercanviDAO()).ordreImpressioCuina(tiquetActual);
	    		} else {
	    			tiquetActual.setImpressioPendent(true);
	    			(new TiquetDAO()).update(tiquetActual);
	    		}
			}
		}

		if (actualitzarTaulesFragment) {
			actualitzarTaulesFragment = false;
			Utils.sendMessage(handler, 2, null);
		}

		// Message 5 is sent on every call, even with no tiquet, so each aparcar ends with an
		// immediate SyncService start.
		Utils.sendMessage(handler, 5, null);

	}

    private void startPeriodicSync(boolean immediat) {
    	// Nothing starts while the tablet id is 0; otherwise SyncServiceAvisos always starts and
    	// SyncService starts at once or after a 2.5 second sleep on a plain thread.
    	if (Params.getInstance().getIdTablet() != 0) {
			startService(new Intent(this, SyncServiceAvisos.class));
			if (immediat) {
				startService(new Intent(this, SyncService.class));				
			} else {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Utils.sleep(2500);
						startService(new Intent(SwipeActivity.this, SyncService.class));				
					}
				});
				t.start();
			}
    	}
    }
    
	private void comprovarSiSyncTotal() {
		// The dialog cannot be dismissed; ForcarReinici is reset to "N" before restarting so the
		// restart is not asked for again.
		if ("S".equals(Params.getInstance().getForcarReinici())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SwipeActivity.this);
			builder.setTitle(R.string.canvis_en_les_dades_del_tpv)
					.setMessage(R.string.s_ha_detectat_canvis_en_les_dades_del_tpv_s_hauria_de_reiniciar_l_aplicaci_)
					.setCancelable(false)
					.setPositiveButton(R.string.reiniciar, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							Params.getInstance().setForcarReinici("N");
							Utils.resetApplication(getBaseContext());
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Merges each unparked line into the first parked line with the same article, plate, chair,
	 * price and discount, no complements and no invitation, neither article of type A09, A11 or
	 * A12, and a matching kitchen printer unless the parked line's group has none. Example: parked
	 * 2 of article 7 plus a new 1 of article 7 gives 3 and the new line is deleted. The break
	 * merges each line at most once; returns true if any merge happened.
	 */
	public static boolean agrupar(Tiquet tiquet, List<DetallTiquet> detallsTiquet) {
		boolean r = false;
		if (detallsTiquet.size() > 0) {
			List<DetallTiquet> agrupats = new ArrayList<DetallTiquet>();
			List<DetallTiquet> senseAgrupar = new ArrayList<DetallTiquet>();
			DetallTiquetDAO dtDAO = new DetallTiquetDAO();
	
			for (DetallTiquet dt : detallsTiquet) {
				if (dt.isAparcat()) {
					agrupats.add(dt);
				} else {
					senseAgrupar.add(dt);
				}
			}
			for (DetallTiquet dtsa : senseAgrupar) {
				for (DetallTiquet dtag : agrupats) {
					Article aag = dtag.getArticle();
					Article asa = dtsa.getArticle();
					if (dtag.getIdArticle().equals(dtsa.getIdArticle())
							&& !aag.getTipus().equals("A09")
							&& !aag.getTipus().equals("A11")
							&& !aag.getTipus().equals("A12")
							&& !asa.getTipus().equals("A09")
							&& !asa.getTipus().equals("A11")
							&& !asa.getTipus().equals("A12")
							&& !dtag.isInvitacio()
							&& !dtsa.isInvitacio()
							&& dtag.getOrdrePlat().equals(dtsa.getOrdrePlat())
							&& dtag.getOrdreCadira().equals(dtsa.getOrdreCadira())
							&& dtag.getComplementsDetallTiquet(Integer.valueOf(0)).size() == 0
							&& dtsa.getComplementsDetallTiquet(Integer.valueOf(0)).size() == 0
							&& dtag.getPreu().equals(dtsa.getPreu())
							&& dtag.getDescompte().equals(dtsa.getDescompte())
							&& (dtag.getGrupTPV().getImpressoraCuina() == null || dtag.getGrupTPV().getImpressoraCuina().equals(dtsa.getGrupTPV().getImpressoraCuina()))
					) {
						dtag.setQuantitat(dtag.getQuantitat().add(dtsa.getQuantitat()));
						dtDAO.persist(tiquet, dtag, true, true, "AG", "", null);
						dtDAO.delete(tiquet, dtsa, true, false, "AG", "", null);
						r = true;
						break;
					}
				}
			}
		}
		return r;
	}

	/**
	 * Each call starts a new thread, so the database work in aparcar1 stays off the main thread.
	 */
	public void aparcar() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				aparcar1(syncHandlerAparcar);
			}
		});
		t.start();
	}

	/**
	 * Maps each code from aparcar1 to one UI update: 1 reloads both ticket lists, 2 redraws the
	 * dining room, 3 and 4 refresh the products and comanda adapters, 5 starts an immediate sync.
	 */
	static class SyncHandlerAparcar extends Handler {
		private final WeakReference<SwipeActivity> mTarget;
		private final SwipeActivity swipeActivity;

		SyncHandlerAparcar(SwipeActivity target) {
			mTarget = new WeakReference<SwipeActivity>(target);
			swipeActivity = mTarget.get();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					swipeActivity.productesFragment.actualitzarTiquet(true, true);
					swipeActivity.comandaFragment.actualitzarTiquet(true);
					break;
				case 2:
					swipeActivity.taulesFragment.actualitzarMenjador();
					break;
				case 3:
					swipeActivity.productesFragment.getTiquetAdapter().notifyDataSetChanged();
					break;
				case 4:
					swipeActivity.comandaFragment.getTiquetAdapter().notifyDataSetChanged();
					break;
				case 5:
					swipeActivity.startPeriodicSync(true);
					break;
			}
			super.handleMessage(msg);
		}
	}
}
