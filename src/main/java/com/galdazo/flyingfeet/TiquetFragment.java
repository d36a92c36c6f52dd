/*
 * Shows the ticket currently held in Params: a header with order id, table and dining room, the
 * lines through TiquetAdapter, a discount row, the total, and options and print buttons.
 * onCreateView binds the views, installs the handlers and calls actualitzarTiquet(true). A tapped
 * line is checked against NoPermisDAO. It then opens a MenuDialog for menu articles or
 * ModificarActivity for the rest. Both paths end by flagging ProductesFragment as edited,
 * notifying the OnTiquetListener and reloading. online and offline restyle the header.
 */
package com.galdazo.flyingfeet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.MenuDialog;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.Descompte;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.DetallTiquetDAO;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.NoPermisDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TiquetFragment extends Fragment {
    /**
     * Request codes that onActivityResult switches on to tell the two launched activities apart.
     */
    private static final int MODIFICAR_ACTIVITY = 0;
    private static final int OPCIONS_ACTIVITY = 1;
    private TiquetAdapter tiquetAdapter;
    /**
     * The same list object is handed to the adapter, and the click handlers index it by row
     * position; actualitzarTiquet replaces both together.
     */
    private List<DetallTiquet> detallsTiquet;
    private LinearLayout llTitol;
    private TextView tvText1;
    private TextView tvText2;
    private TextView tvText3;
    private TextView tvIdComanda;
    private TextView tvNomTaula;
    private TextView tvNomMenjador;
    private ListView lvTiquet;
    private LinearLayout llDte;
    private TextView tvDescripcioDte;
    private TextView tvTotalDte;
    private TextView tvTotal;
    private Button btOpcionsTiquet;
    private Button btImprimirTiquet;
    /**
     * Reloaded from Params by each actualitzarTiquet; null when no ticket is open.
     */
    private Tiquet tiquetActual;
    private OnTiquetListener onTiquetListener;

    /**
     * Read once in onCreateView; every later permission check uses this captured value.
     */
    private int idOperariActual;
    private NoPermisDAO noPermisDAO;
    private View view = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for layout params without attaching; the fragment
        // machinery attaches the returned view.
        view = inflater.inflate(R.layout.fragment_tiquet, container, false);
        idOperariActual = Params.getInstance().getIdOperariActual();
        noPermisDAO = new NoPermisDAO();

        llTitol = (LinearLayout) view.findViewById(R.id.tiquet_llTitol);
        tvText1 = (TextView) view.findViewById(R.id.tiquet_tvText1);
        tvText2 = (TextView) view.findViewById(R.id.tiquet_tvText2);
        tvText3 = (TextView) view.findViewById(R.id.tiquet_tvText3);
        tvIdComanda = (TextView) view.findViewById(R.id.tiquet_tvIdComanda);
        tvNomTaula = (TextView) view.findViewById(R.id.tiquet_tvNomTaula);
        tvNomMenjador = (TextView) view.findViewById(R.id.tiquet_tvNomMenjador);
        lvTiquet = (ListView) view.findViewById(R.id.tiquet_lvTiquet);
        llDte = (LinearLayout) view.findViewById(R.id.tiquet_llDte);
        tvDescripcioDte = (TextView) view.findViewById(R.id.tiquet_tvDescripcioDte);
        tvTotalDte = (TextView) view.findViewById(R.id.tiquet_tvTotalDte);
        tvTotal = (TextView) view.findViewById(R.id.tiquet_tvTotal);
        btOpcionsTiquet = (Button) view.findViewById(R.id.tiquet_btOpcions);
        btImprimirTiquet = (Button) view.findViewById(R.id.tiquet_btImprimir);
        // Both button icons are scaled to 40 by 40 through Scaler before being placed on the left.
        btOpcionsTiquet.setCompoundDrawablesWithIntrinsicBounds(
                Scaler.scaleImage(getActivity(), R.drawable.icona_menu, 40, 40), null, null, null);
        btImprimirTiquet.setCompoundDrawablesWithIntrinsicBounds(Scaler.scaleImage(getActivity(), R.drawable.icona_impressora1, 40, 40), null, null, null);

        lvTiquet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Si la línia seleccionada no és de l'operari actual, està aparcada o ha estat impresa
                // i l'operari no en té permís, mostra un missatge d'error i no la deixa modificar
                if ((getDetallsTiquet().get(position).isAparcat() && noPermisDAO.find(idOperariActual, 325) != null) ||
                        (getDetallsTiquet().get(position).getIdOperari() != idOperariActual && noPermisDAO.find(idOperariActual, 238) != null) ||
                        (getDetallsTiquet().get(position).isComprovantImpres() && noPermisDAO.find(idOperariActual, 316) != null)) {
                    // A line is blocked when any of the three conditions holds. A non-null
                    // NoPermisDAO.find for the operator and code counts as a denial, the same
                    // reading the print handler uses.
                    Utils.missatge(getActivity(), R.string.no_tens_perm_s_per_modificar_aquesta_l_nia);
                } else if (getDetallsTiquet().get(position).getArticle().getTipus().equals("A11")) {
                    // Obrir menú
                    final MenuDialog td = new MenuDialog(getActivity(), getDetallsTiquet().get(position).getArticle(), getDetallsTiquet().get(position).getQuantitat().intValue(), false, 0);
                    // The dialog receives the quantity as an int, so intValue drops any fraction.
                    // It is shown first and then loaded with the line's current choices.
                    td.show();
                    td.carregarMenu(getDetallsTiquet().get(position));
                    // Deleting takes precedence over saving. Dismissing through a plain cancel,
                    // with nothing deleted, leaves the ticket untouched.
                    td.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!td.isCanceled() || td.isEsborrat()) {
                                if (td.isEsborrat()) {
                                    // The final position is read again at dismiss time, against
                                    // whatever list getDetallsTiquet returns then.
                                    new DetallTiquetDAO().delete(tiquetActual, getDetallsTiquet().get(position), true, true, "", "", null);
                                } else {
                                    // Guardem el menú de la línia
                                    td.guardarMenu(tiquetActual, getDetallsTiquet().get(position));
                                }

                                // Notifiquem que s'ha modificat
                                ProductesFragment.setEditat(2);

                                if (onTiquetListener != null) {
                                    onTiquetListener.OnTiquetCanviat();
                                    onTiquetListener.OnModeEdicio(false);
                                }
                                // Reloads without scrolling so the edited line stays in view.
                                actualitzarTiquet(false);
                            }
                        }
                    });
                } else {
                    // Modificar la línia del tiquet
                    Intent intent = new Intent(getActivity(), ModificarActivity.class);
                    // Only the line id is passed, and the result comes back as MODIFICAR_ACTIVITY.
                    intent.putExtra("idDetallTiquet", getDetallsTiquet().get(position).getId());
                    startActivityForResult(intent, MODIFICAR_ACTIVITY);
                }
            }
        });
        btOpcionsTiquet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no open ticket there is nothing to act on, so the tap is ignored.
                if (tiquetActual == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), AccionsTaulaActivity.class);
                intent.putExtra("idTiquet", tiquetActual.getId());
                startActivityForResult(intent, OPCIONS_ACTIVITY);
            }
        });

        btImprimirTiquet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing is allowed only when NoPermisDAO finds no entry for this operator and
                // code 384.
                boolean permes;
                // Comprova el permís d'impressió del tiquet
                if (noPermisDAO.find(idOperariActual, 384) == null) {
                    permes = true;
                } else {
                    permes = false;
                }
                if (permes) {
                    // Imprimir el tiquet
                    new IntercanviDAO().ordreImpressioTiquet(tiquetActual);

                    // Marquem que el comprovant s'ha imprès
                    new TiquetDAO().comprovantImpres(tiquetActual);
                    // The stored ticket is marked first. Then the in-memory lines are flagged too,
                    // so the printed-receipt check on later taps applies without a reload.
                    for (DetallTiquet dt : getDetallsTiquet()) {
                        dt.setComprovantImpres(true);
                    }
                    if (onTiquetListener != null) {
                        onTiquetListener.OnTiquetCanviat();
                    }

                    Utils.missatge(getActivity(), R.string.ordre_d_impressi_enviada);
                } else {
                    Utils.missatge(getActivity(), R.string.no_tens_perm_s_per_realitzar_aquesta_operaci_);
                }
            }
        });
        // The first fill scrolls to the newest line; the whole view is scaled after the list and
        // texts are set.
        actualitzarTiquet(true);
        Scaler.scaleLayout(getActivity(), view, false);
        return view;
    }

    /**
     * Does nothing until onCreateView has bound tvIdComanda, so calls made before the view exists
     * are ignored. Otherwise it re-reads the ticket from Params and builds a new adapter each
     * time, which also resets veureComplements to true.
     */
    public void actualitzarTiquet(boolean scrollToEnd) {
        if (tvIdComanda != null) {
            tiquetActual = Params.getInstance().getTiquetActual();
            if (tiquetActual != null) {
                tvIdComanda.setText(tiquetActual.getIdTiquet().toString());
                // The table and dining room names are written only when the ticket has them.
                if (tiquetActual.getTaula() != null) {
                    tvNomTaula.setText(tiquetActual.getTaula().getDescripcio());

                    // Afegim el nom del menjador
                    if (tiquetActual.getTaula().getMenjador() != null) {
                        tvNomMenjador.setText(tiquetActual.getTaula().getMenjador().getNom());
                    }
                }

                setDetallsTiquet(tiquetActual.getDetallsTiquet(false));
            } else {
                tvIdComanda.setText("-");
                tvNomTaula.setText("-");
                tvNomMenjador.setText("-");

                // Esborrem tots els camps del tiquet
                setDetallsTiquet(new ArrayList<DetallTiquet>());
                // With no ticket, the header shows "-", the list is emptied, and the listener,
                // when set, is told the ticket is gone.
                if (getOnTiquetListener() != null) {
                    getOnTiquetListener().OnTiquetEsborrat();
                }
            }
            setTiquetAdapter(new TiquetAdapter(getActivity(), getDetallsTiquet()));
            lvTiquet.setAdapter(getTiquetAdapter());
            if (scrollToEnd) {
                Utils.scrollToEnd(lvTiquet);
            }
            if (tiquetActual != null) {
                Descompte descompte = tiquetActual.getDescompte();

                // Actualitzem la línia del descompte
                String descripcioDte;
                if (tiquetActual.getIdDte() != null && descompte != null) {
                    // A discount described as "Soci" with value "10" gives "Soci 10% " followed by
                    // the discount label.
                    descripcioDte = descompte.getDescripcio() + " " + descompte.getFmtValor() + "% " + getString1(R.string.dte_);
                } else {
                    descripcioDte = getString1(R.string.dte_);
                }
                // The discount row shows only when the total discount is non-zero, compared with
                // compareTo so any scale of zero hides it.
                if (tiquetActual.getTotalDte(true).compareTo(new BigDecimal("0.0")) != 0) {
                    llDte.setVisibility(View.VISIBLE);
                    tvDescripcioDte.setText(descripcioDte);
                    tvTotalDte.setText(tiquetActual.getFmtTotalDte(true));
                } else {
                    llDte.setVisibility(View.GONE);
                }

                tvTotal.setText(tiquetActual.getFmtTotal(true));

                // Si és una precomanda no permet imprimir el tiquet
                if (tiquetActual != null && tiquetActual.isPrecomanda()) {
                    // Pre-orders cannot be printed; the other branch re-enables the button, since
                    // the same button serves every ticket loaded.
                    btImprimirTiquet.setEnabled(false);
                } else {
                    btImprimirTiquet.setEnabled(true);
                }
            }

        }
    }

    public OnTiquetListener getOnTiquetListener() {
        return onTiquetListener;
    }

    public void setOnTiquetListener(OnTiquetListener onTiquetListener) {
        this.onTiquetListener = onTiquetListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // The result code is not checked, so any return from the edit screen is handled as a
        // change and triggers a reload.
        case MODIFICAR_ACTIVITY: // 0
            // Algun canvi en el tiquet
            // Notifiquem que s'ha modificat
            ProductesFragment.setEditat(2);

            if (onTiquetListener != null) {
                onTiquetListener.OnTiquetCanviat();
                onTiquetListener.OnModeEdicio(false);
            }
            actualitzarTiquet(false);
            break;
        case OPCIONS_ACTIVITY: // 1

            // Notifiquem que s'ha modificat
            ProductesFragment.setEditat(2);

            // The options screen reloads nothing here; the listener's OnOperacioTiquet handles
            // what follows.
            getOnTiquetListener().OnOperacioTiquet();
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected String getString1(int res) {
        // Fragment.getString needs an attached fragment; when it is detached this returns an empty
        // string instead.
        return isAdded() ? getString(res) : "";
    }

    public TiquetAdapter getTiquetAdapter() {
        return tiquetAdapter;
    }

    public void setTiquetAdapter(TiquetAdapter tiquetAdapter) {
        this.tiquetAdapter = tiquetAdapter;
    }

    public List<DetallTiquet> getDetallsTiquet() {
        return detallsTiquet;
    }

    public void setDetallsTiquet(List<DetallTiquet> detallsTiquet) {
        this.detallsTiquet = detallsTiquet;
    }

    /**
     * Connected styling: the normal title background with black header text.
     */
    public void online() {
        llTitol.setBackgroundResource(R.drawable.fons_titol);
        tvIdComanda.setTextColor(Color.BLACK);
        tvNomMenjador.setTextColor(Color.BLACK);
        tvNomTaula.setTextColor(Color.BLACK);
        tvText1.setTextColor(Color.BLACK);
        tvText2.setTextColor(Color.BLACK);
        tvText3.setTextColor(Color.BLACK);
    }

    /**
     * Disconnected styling: the offline title background with white header text, both relying on
     * the views bound in onCreateView.
     */
    public void offline() {
        llTitol.setBackgroundResource(R.drawable.fons_titol_offline);
        tvIdComanda.setTextColor(Color.WHITE);
        tvNomTaula.setTextColor(Color.WHITE);
        tvNomMenjador.setTextColor(Color.WHITE);
        tvText1.setTextColor(Color.WHITE);
        tvText2.setTextColor(Color.WHITE);
        tvText3.setTextColor(Color.WHITE);
    }
}
