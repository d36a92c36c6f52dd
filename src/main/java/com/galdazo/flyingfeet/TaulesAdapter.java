/*
 * Turns a list of tables into grid cells, one per ticket, or one per table that has no tickets,
 * and binds each cell to the table image, name, state colour, total and last-kitchen-dish icon.
 * The constructor and setTaules both rebuild the flattened TaulaTiquet list from taules before
 * getCount, getItem and getView read it, and setTaules then notifies the attached view. getView
 * inflates or recycles a view and passes it to omplir, which may load merged tables through
 * TaulaDAO and read and write tickets through TiquetDAO while binding. Tapping a cell's image
 * hands its ticket to the registered OnTiquetListener, but only when the cell holds one.
 */
package com.galdazo.flyingfeet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.Menjador;
import com.galdazo.flyingfeet.model.Taula;
import com.galdazo.flyingfeet.model.TaulaDAO;
import com.galdazo.flyingfeet.model.Tiquet;
import com.galdazo.flyingfeet.model.TiquetDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TaulesAdapter extends BaseAdapter {

    private Context                  context;
    private List<Taula>              taules;
    /**
     * Flattened rows built from taules; positions given to getItem and getItemId index into this
     * list, not into taules.
     */
    private List<TaulaTiquet>        taulesTiquets;
    private OnTiquetListener         onTiquetListener;

    /**
     * The rows are built at once, so taules must be non-null and each table's getTiquetsTaula must
     * return a list.
     */
    public TaulesAdapter(Context context, List<Taula> taules) {
        this.context = context;
        this.taules = taules;
        omplirLlistaTaulesTiquets();
    }

    @Override
    public int getCount() {
        return taulesTiquets.size();
    }

    @Override
    public TaulaTiquet getItem(int position) {
        return taulesTiquets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setTaules rebuilds the rows.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View llTiquetItem;

        // A new view is inflated without a parent and scaled once; a recycled view keeps that
        // scaling and is rebound entirely by omplir.
        if (convertView == null) {
            llTiquetItem = LayoutInflater.from(context).inflate(R.layout.item_taula, null);
            Scaler.scaleLayout(context, llTiquetItem, false);
        } else {
            llTiquetItem = convertView;
        }

        TaulaTiquet tt = getItem(position);
        omplir(llTiquetItem, tt);

        return llTiquetItem;
    }

    /**
     * Every widget gets a value on each path (image, name, state colour, amount, tag, icon,
     * background), so a recycled view keeps nothing from the row it showed before.
     */
    public void omplir(View v, final TaulaTiquet tt) {
        ImageView      ivImatge;
        TextView       tvEstat;
        TextView       tvNom;
        TextView       tvImport;
        ImageView      ivOrdrePlat;

        ivImatge    = v.findViewById(R.id.item_taula_ivImatge);
        tvEstat     = v.findViewById(R.id.item_taula_estat);
        tvNom       = v.findViewById(R.id.item_taula_nomMenjador);
        tvImport    = v.findViewById(R.id.item_taula_import);
        ivOrdrePlat = v.findViewById(R.id.item_taula_ivOrdrePlat);

        Taula    taula     = tt.getTaula();
        Integer  numTiquet = tt.getNumTiquet();
        Tiquet   tiquet    = tt.getTiquet();
        Menjador menjador  = tt.getMenjador();

        // numTiquet is 0 for a table with no tickets and 1 for its first ticket, and both show the
        // table itself. For a table with three tickets the rows are numbered 1, 2 and 3, and only
        // row 1 shows the table picture; rows 2 and 3 get the dots icon and, further down, the
        // ticket id text.
        if (numTiquet <= 1) {       // taula sense tiquets o primer tiquet de la taula
            if (taula.getImatge() != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(taula.getImatge(), 0, taula.getImatge().length);
                ivImatge.setImageBitmap(bmp);
            } else {
                ivImatge.setImageBitmap(null);
            }

            // A table merged into another shows the other table's description, looked up through
            // TaulaDAO on every bind.
            if (taula.getIdTaulaAjuntada() != null && taula.getIdTaulaAjuntada() > 0) {
                Taula taulaAjuntada = new TaulaDAO().find(taula.getIdTaulaAjuntada());
                tvNom.setText(taulaAjuntada.getDescripcio());
            } else if (taula.getDescripcio() != null) {
                tvNom.setText(taula.getDescripcio());
            } else {
                tvNom.setText("");
            }

        } else {        // taules amb 2 o més tiquets
            ivImatge.setImageResource(R.drawable.icona_tres_punts);
            tvNom.setText("");
        }

        if (tiquet != null) {
            tvEstat.getBackground().setColorFilter(Utils.getColorEstat(menjador, tiquet), PorterDuff.Mode.MULTIPLY);
            if (numTiquet > 1) {        // en aquest cas posem el num de tiquet
                tvNom.setText(tiquet.getIdText());
            }
            tvImport.setText(tiquet.getFmtTotal(true));
            // The tag marks the image as holding a ticket; the click listener checks it so taps on
            // free tables do nothing.
            ivImatge.setTag(tiquet.getId());        // deixem i saber que hi ha un tiquet a la taula

        } else {
            // A table without a ticket that is merged into another gets a fixed grey filter; any
            // other gets the dining room's free-state colour.
            if (taula.getIdTaulaAjuntada() != null && taula.getIdTaulaAjuntada() > 0) {
                tvEstat.getBackground().setColorFilter(Utils.color(0xD2D2D2), PorterDuff.Mode.MULTIPLY);
            } else {
                tvEstat.getBackground().setColorFilter(Utils.color(menjador.getColorEstatLliure()), PorterDuff.Mode.MULTIPLY);
            }
            tvImport.setText("");
            ivImatge.setTag(null);
        }

        if (tiquet != null) {
            Integer ultimPlatCuina = tiquet.getUltimPlatCuina();
            List<DetallTiquet> detallsTiquet = tiquet.getDetallsTiquet(false);
            // Keyed on dish order, so firstKey and lastKey give the lowest and highest orders in
            // the ticket; the values are unused, and details sharing an order collapse into one
            // key.
            TreeMap<Integer, Integer> plats = new TreeMap<>();
            for (DetallTiquet detall : detallsTiquet) {
                plats.put(detall.getOrdrePlat(), 0);
            }
            // A ticket with no details skips the correction, and the icon uses the stored value as
            // it is.
            if (plats.size() > 0) {
                // A last-kitchen-dish value below 1 is moved to the lowest dish order present, and
                // one above the highest order is clamped to it. For orders {2, 4}: 0 becomes 2 and
                // 7 becomes 4. The local value is only updated in the first case, so the icon
                // below can still use the out-of-range value after a clamp down. The database
                // copy is read fresh and gets the corrected value.
                if (ultimPlatCuina < 1) {
                    ultimPlatCuina = plats.firstKey();
                    tiquet.setUltimPlatCuina(ultimPlatCuina);
                    Tiquet tiquetBd = new TiquetDAO().find(tiquet.getId());
                    tiquetBd.setUltimPlatCuina(ultimPlatCuina);
                    new TiquetDAO().update(tiquetBd);
                } else
                if (ultimPlatCuina > plats.lastKey()) {
                    tiquet.setUltimPlatCuina(plats.lastKey());
                    Tiquet tiquetBd = new TiquetDAO().find(tiquet.getId());
                    tiquetBd.setUltimPlatCuina(plats.lastKey());
                    new TiquetDAO().update(tiquetBd);
                }
            }

            // Values 1 to 9 select a numbered icon. Any other value, such as 0 on a ticket with no
            // details or 10, gets the generic icon.
            switch (ultimPlatCuina) {
                case 1  : ivOrdrePlat.setImageResource(R.drawable.icona_plat1p); break;
                case 2  : ivOrdrePlat.setImageResource(R.drawable.icona_plat2p); break;
                case 3  : ivOrdrePlat.setImageResource(R.drawable.icona_plat3p); break;
                case 4  : ivOrdrePlat.setImageResource(R.drawable.icona_plat4p); break;
                case 5  : ivOrdrePlat.setImageResource(R.drawable.icona_plat5p); break;
                case 6  : ivOrdrePlat.setImageResource(R.drawable.icona_plat6p); break;
                case 7  : ivOrdrePlat.setImageResource(R.drawable.icona_plat7p); break;
                case 8  : ivOrdrePlat.setImageResource(R.drawable.icona_plat8p); break;
                case 9  : ivOrdrePlat.setImageResource(R.drawable.icona_plat9p); break;
                default : ivOrdrePlat.setImageResource(R.drawable.icona_platp);  break;
            }
            // Pre-orders get a flat grey background, while other tickets and free tables share the
            // gradient.
            if (tiquet.isPrecomanda()) {
                v.setBackgroundColor(Color.GRAY);
            } else {
                v.setBackgroundResource(R.drawable.fons_degradat_gris);
            }
        } else {
            ivOrdrePlat.setImageBitmap(null);
            v.setBackgroundResource(R.drawable.fons_degradat_gris);
        }

        // A new listener replaces the one left from the view's previous row on every bind, so the
        // captured tiquet matches the row now shown.
        ivImatge.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A null tag means the row has no ticket, so the method returns before reaching
                // the listener; nothing happens either when no listener is set.
                if (v.getTag() == null) {
                    return;
                }
                if (onTiquetListener != null) {
                    onTiquetListener.onTiquet(tiquet);
                }
            }
        });
    }

    /**
     * The rows are rebuilt before the notification, so the view's next getCount and getView
     * already see the new tables.
     */
    public void setTaules(List<Taula> taules) {
        this.taules = taules;
        omplirLlistaTaulesTiquets();
        notifyDataSetChanged();     // avisem al ListView
    }

    /**
     * One grid row: a table, its ticket (null if it has none), the ticket's 1-based position
     * within the table (0 when there is none) and the table's dining room.
     */
    public class TaulaTiquet {
        private Taula    taula;
        private Integer  numTiquet;
        private Tiquet   tiquet;
        private Menjador menjador;

        public Taula getTaula() {
            return taula;
        }

        public void setTaula(Taula taula) {
            this.taula = taula;
        }

        public Integer getNumTiquet() {
            return numTiquet;
        }

        public void setNumTiquet(Integer numTiquet) {
            this.numTiquet = numTiquet;
        }

        public Tiquet getTiquet() {
            return tiquet;
        }

        public void setTiquet(Tiquet tiquet) {
            this.tiquet = tiquet;
        }

        public Menjador getMenjador() {
            return menjador;
        }

        public void setMenjador(Menjador menjador) {
            this.menjador = menjador;
        }
    }

    /**
     * Walks the tables in order and appends each table's rows together, so its tickets sit next to
     * each other. Tables A with no tickets and B with two give the rows A/0, B/1, B/2.
     */
    private void omplirLlistaTaulesTiquets() {
        taulesTiquets = new ArrayList<>();
        for (Taula taula : taules) {
            // Tables numbered 0 or below get no row at all.
            if (taula.getNumTaula() > 0) {      // només taules amb número positiu
                List<Tiquet> tiquets = taula.getTiquetsTaula();
                if (tiquets.size() == 0) {
                    TaulaTiquet tt = new TaulaTiquet();
                    tt.setTaula(taula);
                    tt.setNumTiquet(0);
                    tt.setTiquet(null);
                    tt.setMenjador(taula.getMenjador());
                    taulesTiquets.add(tt);
                } else {
                    int n = 1;
                    for (Tiquet tiquet : tiquets) {
                        TaulaTiquet tt = new TaulaTiquet();
                        tt.setTaula(taula);
                        tt.setNumTiquet(n);
                        tt.setTiquet(tiquet);
                        tt.setMenjador(taula.getMenjador());
                        taulesTiquets.add(tt);
                        n++;
                    }
                }
            }
        }
    }

    public interface OnTiquetListener {
        void onTiquet(Tiquet tiquet);
    }

    /**
     * Returns the same listener that setOnTiquetListener stores.
     */
    public OnTiquetListener getOnTaulaListener() {
        return onTiquetListener;
    }

    public void setOnTiquetListener(OnTiquetListener onTiquetListener) {
        this.onTiquetListener = onTiquetListener;
    }
}
