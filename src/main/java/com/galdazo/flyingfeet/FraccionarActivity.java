/*
 * Splits an open ticket into two. The screen loads the existing ticket and immediately stores a
 * new, empty, open multi-ticket for the same table. Tapping a line in either list moves some or
 * all of its quantity to the other list, and only memory changes. Cancel or Back deletes the new
 * ticket. The print, charge and accept buttons first call guardar, which writes both tickets to
 * storage, and then send the matching print or payment order.
 */
package com.galdazo.flyingfeet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FraccionarActivity extends Activity {

    /**
     * Table of the original ticket, used only to fill the table and dining room labels.
     */
    private Taula taula;
    private Integer idTiquet;
    /**
     * tiquet is the ticket being split; tiquetNou receives the moved lines and is stored as soon
     * as the screen opens.
     */
    private Tiquet tiquet, tiquetNou;
    private TextView tvNomTaula; // = mesa
    private TextView tvNomMenjador;
    private ListView lvTiquet;
    private ListView lvTiquetNou;
    private EditText etReferencia;
    private TextView tvIdComanda;
    private TextView tvTotalTiquetNou;
    private LinearLayout llT9;
    private Teclat9 t9;
    private Button btCancelar;
    private Button btImprimirComanda;
    private Button btCobrar;
    private Button btAcceptar;

    private TiquetAdapter tiquetAdapter, tiquetNouAdapter;
    /**
     * These two lists back the two ListViews and are edited in place by mou; guardar later
     * compares detallsTiquet against stored data.
     */
    private List<DetallTiquet> detallsTiquet;
    private List<DetallTiquet> detallsTiquetNou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fraccionar);

        Scaler.scaleLayout(getApplicationContext(), findViewById(R.id.fraccionar_llMain), false);

        // The caller must pass the original ticket id under "idTiquet"; tiquet is read without a
        // null check further down, so a missing ticket fails in onCreate.
        idTiquet = (Integer) getIntent().getSerializableExtra("idTiquet");

        tiquet = new TiquetDAO().find(idTiquet);
        taula = new TaulaDAO().find(tiquet.getIdTaula());

        tvNomTaula = (TextView) findViewById(R.id.fraccionar_tvNomTaula);
        tvNomMenjador = (TextView) findViewById(R.id.fraccionar_tvNomMenjador);
        tvIdComanda = (TextView) findViewById(R.id.fraccionar_tvIdComanda);
        lvTiquet = (ListView) findViewById(R.id.fraccionar_lvTiquet);
        lvTiquetNou = (ListView) findViewById(R.id.fraccionar_lvTiquet1);
        etReferencia = (EditText) findViewById(R.id.fraccionar_etReferencia);
        tvTotalTiquetNou = (TextView) findViewById(R.id.fraccionar_tvTotal1);
        llT9 = (LinearLayout) findViewById(R.id.fraccionar_llT9);
        btCancelar = (Button) findViewById(R.id.fraccionar_btCancelar);
        btImprimirComanda = (Button) findViewById(R.id.fraccionar_btImprimirComanda);
        btCobrar = (Button) findViewById(R.id.fraccionar_btCobrar);
        btAcceptar = (Button) findViewById(R.id.fraccionar_btAcceptar);

        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tiquetNou was persisted in onCreate, so leaving without saving has to delete it
                // to avoid an empty ticket staying behind.
                new TiquetDAO().delete(tiquetNou, false, false, true);

                finish();
            }
        });

        btImprimirComanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Each action button disables itself first so a second tap cannot run guardar
				// twice, and it is re-enabled only when nothing was moved.
				btImprimirComanda.setEnabled(false);
                if (detallsTiquetNou.size() != 0) {
					guardar();

	                new IntercanviDAO().ordreImpressioTiquet(tiquetNou);

	                finish();
				} else {
					btImprimirComanda.setEnabled(true);
				}
            }
        });

        btCobrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				btCobrar.setEnabled(false);
                if (detallsTiquetNou.size() != 0) {
					guardar();

	                Intent fIntencio = new Intent(FraccionarActivity.this, CobrarActivity.class);
	                // The payment screen receives the new ticket's id, so only the moved lines are
	                // charged.
	                fIntencio.putExtra("idTiquet", tiquetNou.getId());

	                startActivityForResult(fIntencio, 0);

	                finish();
				} else {
					btCobrar.setEnabled(true);
				}
            }
        });

        btAcceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				btAcceptar.setEnabled(false);

                if (detallsTiquetNou.size() != 0) {
					guardar();

	                // Both tickets changed, so kitchen reprint orders are sent for each one.
	                new IntercanviDAO().ordreReimpressioCuina(tiquet);
	                new IntercanviDAO().ordreReimpressioCuina(tiquetNou);

	                finish();
				} else {
					btAcceptar.setEnabled(true);
				}
            }
        });

        if (taula != null) {
            tvNomTaula.setText(taula.getDescripcio());

            Menjador menjador = taula.getMenjador();
            if (menjador != null) tvNomMenjador.setText(menjador.getNom());
        }

        if (tiquet != null) {
            tvIdComanda.setText(tiquet.getId().toString());
        }

        detallsTiquet = tiquet.getDetallsTiquet(false);
        tiquetAdapter = new TiquetAdapter(this, detallsTiquet);
        tiquetAdapter.setVeureComplements(true);
        lvTiquet.setAdapter(tiquetAdapter);

        // Built and persisted before any line moves so it already has an id; guardar uses that id
        // to attach the copied lines and their combinations and complements.
        tiquetNou = new Tiquet();
        tiquetNou.setMultitiquet(true);
        tiquetNou.setIdTaula(tiquet.getIdTaula());
        tiquetNou.setEstat("O");
        tiquetNou.setIdTablet(Params.getInstance().getIdTablet());

        TiquetDAO tiquetDAO = new TiquetDAO();
        tiquetDAO.persist(tiquetNou);

        detallsTiquetNou = new ArrayList<>();

        tiquetNouAdapter = new TiquetAdapter(this, detallsTiquetNou);
        tiquetNouAdapter.setVeureComplements(true);
        lvTiquetNou.setAdapter(tiquetNouAdapter);

        if (tiquetNou != null) {
            tvTotalTiquetNou.setText(tiquetNou.getFmtTotal(detallsTiquetNou, false));
        }

        t9 = new Teclat9(this);
        llT9.addView(t9.getView());

        // A tap on the original list moves to the new one with controlOrigen true, so the original
        // can never be emptied; the reverse direction has no such limit.
        lvTiquet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int p = mou(detallsTiquet, detallsTiquetNou, position, true);
                if (p >= 0) {
                    Utils.scrollTo(lvTiquetNou, p);
                }
            }
        });

        lvTiquetNou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int p = mou(detallsTiquetNou, detallsTiquet, position, false);
                if (p >= 0) {
                    Utils.scrollTo(lvTiquet, p);
                }
            }
        });
    }

    /**
     * Moves quantity from origen[posOrigen] to desti, merging with a destination line that has the
     * same id or appending a clone, refreshes both lists and the new total, and returns the
     * destination index to scroll to or -1 if the move was refused.
     */
    private int mou(List<DetallTiquet> origen, List<DetallTiquet> desti, int posOrigen, boolean controlOrigen) {
        DetallTiquet dtOrigen = origen.get(posOrigen);
        int pos = 0;

        BigDecimal quantitat;
        // The keypad value is used only if it is nonzero and below the line quantity. Example:
        // line quantity 3 and typed 2 moves 2 and leaves 1; typed 0 or 5 moves all 3.
        if (t9.getVal().compareTo(new BigDecimal("0.0")) != 0
                && t9.getVal().compareTo(dtOrigen.getQuantitat()) < 0)
            quantitat = t9.getVal();
        else
            quantitat = dtOrigen.getQuantitat();

        // When the whole quantity is taken, quantitat is the same object as the line's quantity,
        // so this reference test matches. The last line of the original ticket therefore cannot be
        // moved whole.
        if (controlOrigen && origen.size() == 1 && quantitat == dtOrigen.getQuantitat()) return -1;

        boolean trobat = false;
        for (DetallTiquet dtDesti : desti) {
            // Lines are matched by id, so moving part of a line back and forth adds to a single
            // entry instead of creating duplicates.
            if (dtDesti.getId().equals(dtOrigen.getId())) {
                trobat = true;

                dtDesti.setQuantitat(dtDesti.getQuantitat().add(quantitat));

                pos = desti.indexOf(dtDesti);
                break;
            }
        }

        if (!trobat) {
            // A clone is added so the source and destination entries can keep separate quantities.
            DetallTiquet dt = dtOrigen.clone();
            dt.setQuantitat(quantitat);
            desti.add(dt);

            pos = desti.size()-1;
        }

        // The same reference test as above: a whole-quantity move removes the source line, and a
        // partial move subtracts from it.
        if (quantitat == dtOrigen.getQuantitat())
            origen.remove(posOrigen);
        else
            dtOrigen.setQuantitat(dtOrigen.getQuantitat().subtract(quantitat));

        tiquetAdapter.notifyDataSetChanged();
        tiquetNouAdapter.notifyDataSetChanged();
        tvTotalTiquetNou.setText(tiquetNou.getFmtTotal(detallsTiquetNou, false));

        // Resets the keypad so the next tap moves a whole line unless a new number is typed.
        t9.setVal(0);

        return pos;
    }

    /**
     * Writes the split: copies each new-ticket line as a new record under tiquetNou with its
     * combinations and complements, rebuilds menu lines, updates or deletes the original's stored
     * lines to match detallsTiquet, unlinks orphaned menu children and saves the reference text.
     */
    private void guardar() {
        List<DetallTiquet> original = tiquet.getDetallsTiquet(true);
        List<DetallTiquet> origen = detallsTiquet;
        List<DetallTiquet> desti = detallsTiquetNou;

        DetallTiquetDAO dtDAO = new DetallTiquetDAO();
        ComplementTiquetDAO cpltDAO = new ComplementTiquetDAO();
        CombinatTiquetDAO cbntDAO = new CombinatTiquetDAO();
        IntercanviDAO iDAO = new IntercanviDAO();

        for (DetallTiquet dt : desti) {
            // Ids and parent links are cleared so the copy is stored as a new line of tiquetNou
            // and not as an update of the original line.
            DetallTiquet dtc = dt.clone();
            dtc.setId(null);
            dtc.setIdGestio(0);
            dtc.setIdDetallTiquet(null);
            dtc.setIdTiquet(tiquetNou.getId());
            dtc.setIdLiniaMenuPare(null);
            dtc.setIdMenuPareTablet(null);
            // The copy is persisted before its id is read for the child combination and complement
            // records below.
            dtDAO.persist(tiquetNou, dtc, false, false, "FT", "", tiquet);

            if (!dtc.getArticle().getTipus().equals("A11")) {
                List<CombinatTiquet> cbst = cbntDAO.list(dt.getId());
                for (CombinatTiquet ct : cbst) {
                    // The old combination id is kept before it is cleared because complements are
                    // looked up by the source line and that old id.
                    Integer idCombinatAntic = ct.getId();
                    ct.setId(null);
                    ct.setIdTiquet(tiquetNou.getId());
                    ct.setIdDetallTiquet(dtc.getId());
                    cbntDAO.persist(ct);

                    List<ComplementTiquet> cpst = cpltDAO.list(dt.getId(), idCombinatAntic);
                    for (ComplementTiquet comple : cpst) {
                        comple.setId(null);
                        comple.setIdTiquet(tiquetNou.getId());
                        comple.setIdDetallTiquet(dtc.getId());
                        comple.setIdCombinatTiquet(ct.getId());
                        cpltDAO.persist(comple);
                    }
                }
            } else {
                // For lines of type "A11", combinations are copied without their complements, and
                // the list3 complement copy below is skipped.
                List<CombinatTiquet> cbst = cbntDAO.list(dt.getId());
                for (CombinatTiquet ct : cbst) {
                    ct.setId(null);
                    ct.setIdTiquet(tiquetNou.getId());
                    ct.setIdDetallTiquet(dtc.getId());
                    cbntDAO.persist(ct);
                }
            }

            if (!dtc.getArticle().getTipus().equals("A11")) {
                List<ComplementTiquet> cpst = cpltDAO.list3(dt.getId());
                for (ComplementTiquet comple : cpst) {
                    comple.setId(null);
                    comple.setIdTiquet(tiquetNou.getId());
                    comple.setIdDetallTiquet(dtc.getId());
                    cpltDAO.persist(comple);
                }
            }

            iDAO.ordreCanviarTiquet(tiquetNou, dtc, false, "FT", "", tiquet);

            if (dtc.getArticle().getTipus().equals("A11")) UtilsMenu.fesLinies(tiquetNou, dtc, true);
        }

        // Menu lines of type "A11" left on the original ticket are rebuilt as well, since their
        // quantities may have dropped.
        for (DetallTiquet dt : origen)
            if (dt.getArticle().getTipus().equals("A11")) UtilsMenu.fesLinies(tiquet, dt, true);

        // Reconciles stored lines with the edited list: a line no longer in origen was moved whole
        // and is deleted, and a line with a different quantity is saved with the reduced amount.
        for (DetallTiquet dt : original) {
            DetallTiquet dtOrigen = buscar(dt, origen);

            if (dtOrigen == null) {
                dtDAO.delete(tiquet, dt, true, false, "FT", "", tiquetNou);
            } else {
                if (!dt.getQuantitat().equals(dtOrigen.getQuantitat())) {
                    dt.setQuantitat(dtOrigen.getQuantitat());
                    dtDAO.persist(tiquet, dt, true, false, "FT", "", tiquetNou);

                    if (dt.getIdCombinatTiquet() != null && dt.getIdCombinatTiquet() != 0) {
                        CombinatTiquet ct = cbntDAO.find(dt.getIdCombinatTiquet());
                        // The combination's menu quantity takes the integer part of the new line
                        // quantity, for example 2.5 becomes 2.
                        ct.setQuantitatMenu(dtOrigen.getQuantitat().intValue());
                        cbntDAO.persist(ct);
                    }
                }
            }
        }

        // Desvinculació d'articles prèviament vinculats
        for (DetallTiquet dt : origen) {
            // Only priced lines still linked to a parent menu line are checked, and the link is
            // cleared when that parent line no longer exists because it was moved or deleted.
            if (dt.getIdLiniaMenuPare() != null && dt.getIdLiniaMenuPare() != 0 && dt.getPreu().compareTo(BigDecimal.ZERO) != 0) {
                if (dtDAO.find(dt.getIdLiniaMenuPare()) == null) {
                    dt.setIdLiniaMenuPare(null);
                    dt.setIdMenuPareTablet(null);

                    dtDAO.persist(tiquet, dt, true, false, "FT", "", tiquetNou);
                }
            }
        }

        // Stores the typed reference on the new ticket, which is persisted again to save it.
        if (etReferencia.getText() != null) {
            tiquetNou.setIdText(etReferencia.getText().toString());
            new TiquetDAO().persist(tiquetNou);
        }
    }

    /**
     * Linear search by id that returns the first match in the list, or null when the line is
     * absent.
     */
    private DetallTiquet buscar(DetallTiquet detallTiquet, List<DetallTiquet> detallsTiquet) {
        DetallTiquet trobat = null;

        for (DetallTiquet dt : detallsTiquet) {
            if (dt.getId().equals(detallTiquet.getId())) {
                trobat = dt;
                break;
            }
        }

        return trobat;
    }

    @Override
    public void onBackPressed() {
        // Back discards the new ticket in the same way as Cancel before closing the screen.
        new TiquetDAO().delete(tiquetNou, false, false, true);

        super.onBackPressed();
    }
}
