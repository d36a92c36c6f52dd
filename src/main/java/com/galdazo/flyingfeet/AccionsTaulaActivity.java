/*
 * Shows the action menu for one ticket and its table, and runs each action from a button. onCreate
 * loads the ticket from the "idTiquet" extra and then the table from that ticket, wires every
 * button and fills the labels. Most actions first check the current operator's permission through
 * NoPermisDAO, then open a dialog or a child activity, or call the DAOs directly. The screen
 * closes when one of those dialogs is cancelled, when a child activity returns, or right after a
 * direct action. fraccionarPerAgrupacions splits the ticket into one new ticket per chair group
 * and then trims the original.
 */
package com.galdazo.flyingfeet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.AjuntarTaulesDialog;
import com.galdazo.flyingfeet.etc.DescomptesDialog;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.PassarPlatDialog;
import com.galdazo.flyingfeet.etc.Scaler;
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
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.util.ArrayList;
import java.util.List;

public class AccionsTaulaActivity extends Activity {

	/**
	 * Loaded once in onCreate and shared by every click handler below, so all actions work on the
	 * same ticket and table objects.
	 */
	private Tiquet tiquet;
	private Integer idTiquet;
	private Taula taula;
	private TextView tvNomTaula, tvNomMenjador, tvIdComanda;
	private Button btTornar, btPassarPlat, btImprimirTiquet,
			btFraccionarComanda, btFraccionarComandaAgrupacions, btCanviarTaula, btCobrar, btDte,
			btEsborrar, btAjuntarTaula, btReimprimir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accions_taula);
		Scaler.scaleLayout(getApplicationContext(),
				findViewById(R.id.accions_taula_llMain), false);

		// The extra is cast straight to Integer, so the calling screen must put an Integer under
		// "idTiquet".
		idTiquet = (Integer) getIntent().getSerializableExtra("idTiquet");
		tiquet = new TiquetDAO().find(idTiquet);
		// The table is looked up through the ticket's table id, so the ticket must already be
		// loaded at this point.
		taula = new TaulaDAO().find(tiquet.getIdTaula());

		tvNomTaula = (TextView) findViewById(R.id.accions_taula_tvNomTaula);
		tvNomMenjador = (TextView) findViewById(R.id.accions_taula_tvNomMenjador);
		tvIdComanda = (TextView) findViewById(R.id.accions_taula_tvIdComanda);

		btTornar = (Button) findViewById(R.id.accions_taula_btTornar);
		btPassarPlat = (Button) findViewById(R.id.accions_taula_btPassarPlat);
		btImprimirTiquet = (Button) findViewById(R.id.accions_taula_btImprimirTiquet);
		btFraccionarComanda = (Button) findViewById(R.id.accions_taula_btFraccionarComanda);
		btFraccionarComandaAgrupacions = (Button) findViewById(R.id.accions_taula_btFraccionarComandaAgrupacions);
		btCanviarTaula = (Button) findViewById(R.id.accions_taula_btCanviarTaula);
		btCobrar = (Button) findViewById(R.id.accions_taula_btCobrar);
		btDte = (Button) findViewById(R.id.accions_taula_btDte);
		btEsborrar = (Button) findViewById(R.id.accions_taula_btEsborrarTiquet);
		btAjuntarTaula = (Button) findViewById(R.id.accions_taula_btAjuntarTaula);
		btReimprimir = (Button) findViewById(R.id.accions_taula_btReimprimir);


		btTornar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		btPassarPlat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The cancel listener closes this menu as well, so cancelling the dialog returns
				// past this screen.
				PassarPlatDialog ppd = new PassarPlatDialog(
						AccionsTaulaActivity.this, tiquet);
				ppd.show();
				ppd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						finish();
					}
				});
			}
		});
		// A pre-order ticket cannot pass dishes; the same rule disables printing, charging and
		// kitchen reprint further down.
		if (tiquet != null && tiquet.isPrecomanda())
			btPassarPlat.setEnabled(false);
		else
			btPassarPlat.setEnabled(true);

		btImprimirTiquet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A null result means the operator has no denial record for that code, so the
				// action is allowed; every permission check in this class follows this rule with
				// its own code.
				boolean permis = new NoPermisDAO().find(
						Params.getInstance().getIdOperariActual(), 384) == null;
				if (permis) {
					new IntercanviDAO().ordreImpressioTiquet(tiquet);
					// Marquem que el comprovant s'ha imprès, com el botó de la pàgina del tiquet
					new TiquetDAO().comprovantImpres(tiquet);
					finish();
				} else {
					Utils.missatge(
							AccionsTaulaActivity.this,
							R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
				}
			}
		});
		if (tiquet != null && tiquet.isPrecomanda())
			btImprimirTiquet.setEnabled(false);
		else
			btImprimirTiquet.setEnabled(true);

		btFraccionarComanda.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(AccionsTaulaActivity.this,
						FraccionarActivity.class);
				intent.putExtra("idTiquet", tiquet.getId());
				// Every child activity uses request code 0; onActivityResult ignores the code and
				// closes this screen on any return.
				startActivityForResult(intent, 0);
			}
		});
		btFraccionarComandaAgrupacions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The whole split runs on the click's thread and finishes before the screen
                // closes.
                fraccionarPerAgrupacions();
                finish();
            }
        });

		btCanviarTaula.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				boolean permis;
				// Joined tables are checked before the permission, so this message shows even to
				// an operator who lacks permission 356.
				boolean teTaulesAjuntades = new TaulaDAO()
						.teTaulesAjuntades(tiquet.getTaula());
				if (teTaulesAjuntades) {
					Utils.missatge(
							AccionsTaulaActivity.this,
							R.string.no_es_pot_traspassar_una_taula_amb_altres_taules_ajuntades);
				} else {
					permis = new NoPermisDAO().find(
							Params.getInstance().getIdOperariActual(), 356) == null;
					if (permis) {
						Intent intent = new Intent(AccionsTaulaActivity.this,
								CanviarTaulaActivity.class);
						intent.putExtra("idTiquet", tiquet.getId());
						startActivityForResult(intent, 0);
					} else {
						Utils.missatge(
								AccionsTaulaActivity.this,
								R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
					}
				}
			}
		});

		btEsborrar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				NoPermisDAO noPermisDAO = new NoPermisDAO();
				Integer idOperariActual = Params.getInstance()
						.getIdOperariActual();
				List<DetallTiquet> detallsTiquet = tiquet.getDetallsTiquet(false);
				boolean permis325 = noPermisDAO.find(idOperariActual, 325) == null;
				boolean permis316 = noPermisDAO.find(idOperariActual, 316) == null;
				boolean teLinies = detallsTiquet.size() > 0;
				// Denied when the ticket has lines and the operator lacks both 325 and 316, or has
				// lines, lacks 316 and the state is "C". Example: an operator with 325 but not 316
				// may delete an "O" ticket with two lines but not a "C" one; a ticket with no
				// lines is always allowed.
				if ((teLinies && !permis325 && !permis316)
						|| (teLinies && !permis316 && tiquet.getEstat()
								.equals("C"))) {
					Utils.missatge(
							AccionsTaulaActivity.this,
							R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AccionsTaulaActivity.this);
					builder.setMessage(R.string.vol_esborrar_aquesta_comanda_);
					builder.setPositiveButton(R.string.s_,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int id) {
									new TiquetDAO().delete(tiquet, true, true, true);
									// Clears the in-memory lines so this ticket object no longer
									// holds the lines just deleted.
									tiquet.setDetallsTiquet(null);
									finish();
								}
							});
					builder.setNegativeButton(R.string.cancel_lar, null);
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		btCobrar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				boolean permis = new NoPermisDAO().find(
						Params.getInstance().getIdOperariActual(), 394) == null;
				if (permis) {
					Intent intent = new Intent(AccionsTaulaActivity.this,
							CobrarActivity.class);
					intent.putExtra("idTiquet", tiquet.getId());
					startActivityForResult(intent, 0);
				} else {
					Utils.missatge(
							AccionsTaulaActivity.this,
							R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
				}
			}
		});
		if (tiquet != null && tiquet.isPrecomanda())
			btCobrar.setEnabled(false);
		else
			btCobrar.setEnabled(true);

		btDte.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				NoPermisDAO noPermisDAO = new NoPermisDAO();
				Integer idOperariActual = Params.getInstance()
						.getIdOperariActual();
				List<DetallTiquet> detallsTiquet = tiquet.getDetallsTiquet(false);
				boolean permis325 = noPermisDAO.find(idOperariActual, 325) == null;
				boolean permis316 = noPermisDAO.find(idOperariActual, 316) == null;
				boolean teLinies = detallsTiquet.size() > 0;
				// Same permission rule as deletion: lines plus missing permissions, or a "C"
				// ticket without 316, block discounts.
				if ((teLinies && !permis325 && !permis316)
						|| (teLinies && !permis316 && tiquet.getEstat()
								.equals("C"))) {
					Utils.missatge(
							AccionsTaulaActivity.this,
							R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
				} else {
					DescomptesDialog dd = new DescomptesDialog(
							AccionsTaulaActivity.this, tiquet);
					dd.show();
					dd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface dialog) {
							finish();
						}
					});
				}
			}
		});

		btAjuntarTaula.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Taula taula = tiquet.getTaula();
				// Joining is refused while the table holds more than one ticket.
				if (taula.getTiquetsTaula().size() > 1) {
					Utils.missatge(AccionsTaulaActivity.this,
							R.string.no_es_pot_realitzar_per_tenir_varis_tiquets);
				} else {
					AjuntarTaulesDialog ppd = new AjuntarTaulesDialog(
							AccionsTaulaActivity.this, tiquet);
					ppd.show();
					ppd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface dialog) {
							finish();
						}
					});
				}
			}
		});

		btReimprimir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Reprinting the kitchen order has no permission check and is only disabled for
				// pre-orders.
				new IntercanviDAO().ordreReimpressioCuina(tiquet);
				finish();
			}
		});
		if (tiquet != null && tiquet.isPrecomanda())
			btReimprimir.setEnabled(false);
		else
			btReimprimir.setEnabled(true);

		// Labels are filled only for the parts that were found, so a missing table or dining room
		// leaves its label as laid out.
		if (taula != null) {
			tvNomTaula.setText(taula.getDescripcio());
			Menjador menjador = taula.getMenjador();
			if (menjador != null)
				tvNomMenjador.setText(menjador.getNom());
		}
		if (tiquet != null)
			tvIdComanda.setText(tiquet.getId().toString());
	}

	/**
	 * Walks chair groups 1 to the highest chair order; on each pass lines of the current group are
	 * moved to a new ticket and the original keeps the rest. The first group met that has lines
	 * stays on the original ticket, and nothing happens unless numAgrupacions is above one.
	 */
	private void fraccionarPerAgrupacions() {
		if (this.tiquet != null) {
            // This snapshot of the lines is what the original ticket is compared against later, to
            // delete or adjust lines that moved. It is taken again on each pass, so the lines an
            // earlier pass moved are not deleted twice.
            List<DetallTiquet> original = this.tiquet.getDetallsTiquet(true);
            List<DetallTiquet> primerorigen = null;

            // Counts how often the running maximum rises, in line order. Example: chair orders 1,
            // 1, 2, 3 give numAgrupacions 3 and maxNumAgrupacio 3.
            int numAgrupacions = 0;
	        int maxNumAgrupacio = 0;
            for(DetallTiquet dt:this.tiquet.getDetallsTiquet()){
                if(dt.getOrdreCadira()>maxNumAgrupacio){
                    maxNumAgrupacio = dt.getOrdreCadira();
                    numAgrupacions++;
                }
            }

            if(numAgrupacions>1) {
                int numAgrupacioPassades=0;
                // A group number with no lines leaves desti empty, so that pass creates nothing.
                for (int agrup = 1; agrup <= maxNumAgrupacio; agrup++) {
                    original = this.tiquet.getDetallsTiquet(true);
                    boolean trobaAgrupacio = false;
                    List<DetallTiquet> origen = new ArrayList<DetallTiquet>();
                    List<DetallTiquet> desti = new ArrayList<DetallTiquet>();

                    final DetallTiquetDAO dtDAO = new DetallTiquetDAO();
                    final ComplementTiquetDAO cpltDAO = new ComplementTiquetDAO();
                    final CombinatTiquetDAO cbntDAO = new CombinatTiquetDAO();
                    final IntercanviDAO iDAO = new IntercanviDAO();

                    //Obtenir les línies corresponents a cada agrupació
                    for (DetallTiquet dt : this.tiquet.getDetallsTiquet()) {
                        if(BuildConfig.DEBUG) Log.d("Agrupacions", dt.getArticle().getDescripcio() + " - " + dt.getOrdreCadira());
                        // Lines of other groups go to origen, meaning they stay on the original
                        // ticket.
                        if(dt.getOrdreCadira()!=agrup) origen.add(dt);
                        else if(numAgrupacioPassades>0) {
                            desti.add(dt);
                            trobaAgrupacio = true;
                        }
                        else {
							// First time a line of the current group is met: the counter rises and
							// the loop stops, so this group stays on the original ticket and
							// trobaAgrupacio stays false for this pass.
							numAgrupacioPassades++;
							break;

                        }
                    }

                    if(trobaAgrupacio){
                        //Crear nou tiquet
                        final Tiquet tiquetNou = new Tiquet();
                        tiquetNou.setMultitiquet(true);
                        tiquetNou.setIdTaula(this.tiquet.getIdTaula());
                        tiquetNou.setEstat("O");
                        tiquetNou.setIdTablet(Params.getInstance().getIdTablet());
                        tiquetNou.setIdText(this.getString(R.string.cadira) + " " + agrup);
                        tiquetNou.setUltimPlatCuina(this.tiquet.getUltimPlatCuina());

                        // The new ticket is saved before its lines so that tiquetNou.getId() can
                        // be written into each copied line, combinat and complement.
                        new TiquetDAO().persist(tiquetNou);

                        //Grabar línies de detall al nou tiquet
                        for(final DetallTiquet dt:desti){
                            // The clone has its ids and menu parent links cleared so persisting it
                            // stores a new line on the new ticket instead of overwriting the
                            // source line.
                            DetallTiquet dtc = dt.clone();
                            dtc.setId(null);
                            dtc.setIdGestio(0);
                            dtc.setIdDetallTiquet(null);
                            dtc.setIdTiquet(tiquetNou.getId());
                            dtc.setIdLiniaMenuPare(null);
                            dtc.setIdMenuPareTablet(null);

                            // Combinats and complements are read below with dt.getId(), the source
                            // line's id, and linked to dtc.getId() as it stands after this
                            // persist.
                            dtDAO.persist(tiquetNou, dtc, false, false, "FT", "", tiquet);

                            //Copiar els combinats i els seus complements al nou tiquet
                            if (!dtc.getArticle().getTipus()
                                    .equals("A11")) {
                                List<CombinatTiquet> cbst = cbntDAO.list(dt.getId());
                                for (CombinatTiquet ct : cbst) {
                                    // The old combinat id is kept before it is cleared because the
                                    // complements under it are listed by the source line id and
                                    // this old id.
                                    Integer idCombinatAntic = ct.getId();

                                    //Com que és un altre tiquet, inicialitzem l'ID
                                    ct.setId(null);
                                    //Setejem els camps específics des combinat pel nou tiquet
                                    ct.setIdTiquet(tiquetNou.getId());
                                    ct.setIdDetallTiquet(dtc.getId());

                                    cbntDAO.persist(ct);

                                    //Dins sota el combinat tenim que tornar a recollir el COMPLEMENT_TIQUET
                                    List<ComplementTiquet> cpst = cpltDAO.list(
                                            dt.getId(), idCombinatAntic);
                                    for (ComplementTiquet comple : cpst) {
                                        //Com que és un altre tiquet, inicialitzem l'ID
                                        comple.setId(null);
                                        //Setejem els camps específics des complement pel nou tiquet
                                        comple.setIdTiquet(tiquetNou.getId());
                                        comple.setIdDetallTiquet(dtc.getId());
                                        // Links the complement to the combinat's id as read after
                                        // cbntDAO.persist(ct), so it hangs from the copy.
                                        comple.setIdCombinatTiquet(ct.getId());

                                        cpltDAO.persist(comple);
                                    }
                                }
                            } else {
                                // En el cas d'oferta de menú ens recorrem només els combinats
                                List<CombinatTiquet> cbst = cbntDAO.list(dt.getId());
                                for (CombinatTiquet ct : cbst) {
                                    //Com que és un altre tiquet, inicialitzem l'ID
                                    ct.setId(null);
                                    //Setejem els camps específics des combinat pel nou tiquet
                                    ct.setIdTiquet(tiquetNou.getId());
                                    ct.setIdDetallTiquet(dtc.getId());

                                    cbntDAO.persist(ct);
                                }
                            }

                            //Després de grabar la nova línia, recollim els possibles COMPLEMENTS_TIQUET
                            //de l'article que acaba de modificar
                            if (!dtc.getArticle().getTipus().equals("A11")) {
                                // Complements fetched through list3 for the source line are copied
                                // to the new line as well.
                                List<ComplementTiquet> cpst = cpltDAO.list3(dt.getId());
                                for (ComplementTiquet comple : cpst) {
                                    //Com que és un altre tiquet, inicialitzem l'ID
                                    comple.setId(null);
                                    //Setejem els camps específics des complement pel nou tiquet
                                    comple.setIdTiquet(tiquetNou.getId());
                                    comple.setIdDetallTiquet(dtc.getId());
                                    cpltDAO.persist(comple);
                                }
                            }

                            // Issues the ticket-change order for each copied line, with the same
                            // "FT" marker as the persist and the delete below.
                            iDAO.ordreCanviarTiquet(tiquetNou, dtc, false, "FT", "", this.tiquet);


                            if (dtc.getArticle().getTipus()
                                    .equals("A11")) {
                                // For "A11" articles the menu lines are rebuilt on the new ticket
                                // after the line and its combinats are saved.
                                UtilsMenu.fesLinies(tiquetNou, dtc, true);
                            }
                        }

                        //Actualitzar la comanda d'origen
                        for (DetallTiquet dt : original) {
                            // Lines of the snapshot not found in origen are the moved ones and are
                            // deleted from the original ticket.
                            final DetallTiquet dtOrigen = this.buscar(dt, origen);
                            if (dtOrigen == null) {
                                dtDAO.delete(this.tiquet, dt, true, false,
                                        "FT", "", tiquetNou);
                            } else if (!dt.getQuantitat().equals(dtOrigen.getQuantitat())) {
                                dt.setQuantitat(dtOrigen.getQuantitat());
                                dtDAO.persist(this.tiquet, dt, true, false,
                                        "FT", "", tiquetNou);

                                //Actualitzar també la quantitat del menú al combinat
                                if (dt.getIdCombinatTiquet()!=null && dt.getIdCombinatTiquet()!=0) {
                                    CombinatTiquet ct = cbntDAO.find(dt.getIdCombinatTiquet());
                                    // The quantity is cut to an int with intValue(), so any
                                    // fractional part is dropped in the menu count.
                                    ct.setQuantitatMenu(dtOrigen.getQuantitat().intValue());
                                    cbntDAO.persist(ct);
                                }
                            }
                        }
                        if (primerorigen == null) primerorigen = origen;
                    }
                }
            }
        }
	}

	/**
	 * Linear search that compares by id rather than by object, so a line in the snapshot matches
	 * the line with the same id in origen; returns the first match, or null when none exists.
	 */
	private DetallTiquet buscar(final DetallTiquet detallTiquet,
			final List<DetallTiquet> detallsTiquet) {
		DetallTiquet trobat = null;
		for (final DetallTiquet dt : detallsTiquet) {
			if (dt.getId().equals(detallTiquet.getId())) {
				trobat = dt;
				break;
			}
		}
		return trobat;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Any return from a child activity closes this menu, whatever the result code, so the
		// caller sees the ticket after the action.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
