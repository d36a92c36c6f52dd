/*
 * Turns a list of ticket lines into ListView rows, reusing recycled row views. getView inflates
 * `item_tiquet` or takes a recycled row, then omplirTiquet rewrites every field from the line.
 * Those fields are the parked tint, the group image, the quantity, price, discount and total, the
 * description, the course icon and the seat number. Beneath the row a sub-list is rebuilt each
 * time: the selected menu choices for menu articles (type "A11") or the active complements
 * otherwise. Both are read through DAOs on every bind. The veureComplements flag, switched on by
 * the constructor, decides whether that sub-list is filled.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.model.Article;
import com.galdazo.flyingfeet.model.Combinat;
import com.galdazo.flyingfeet.model.CombinatDAO;
import com.galdazo.flyingfeet.model.CombinatTiquet;
import com.galdazo.flyingfeet.model.CombinatTiquetDAO;
import com.galdazo.flyingfeet.model.ComplementTiquet;
import com.galdazo.flyingfeet.model.ComplementTiquetDAO;
import com.galdazo.flyingfeet.model.DetallTiquet;
import com.galdazo.flyingfeet.model.GrupTPV;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class TiquetAdapter extends BaseAdapter {
    /**
     * When false, rows are bound with an empty complements area; the flag is read on each getView,
     * so it affects rows bound after it changes.
     */
    private boolean veureComplements;
    private Context context;
    /**
     * The very list the caller passed in, not a copy; getCount, getItem and getItemId read it
     * directly, so row positions follow whatever the caller's list holds.
     */
    private List<DetallTiquet> LiniesTiquet;

    public TiquetAdapter(Context c, List<DetallTiquet> LiniesTiquet) {
        context = c;
        this.LiniesTiquet = LiniesTiquet;
        setVeureComplements(true);
    }

    @Override
    public int getCount() {
        return LiniesTiquet.size();
    }

    @Override
    public DetallTiquet getItem(int position) {
        return LiniesTiquet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return LiniesTiquet.get(position).getId().intValue();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View llTiquetItem;
        // Scaling runs only on a freshly inflated row, so each row view is scaled once; a recycled
        // convertView already went through it when it was first created.
        if (convertView == null) {
            llTiquetItem = LayoutInflater.from(context).inflate(R.layout.item_tiquet, null);
            Scaler.scaleLayout(context, llTiquetItem, false);
        } else {
            llTiquetItem = convertView;
        }

        DetallTiquet tiquet = getItem(position);
        // A recycled row may still show another line, so omplirTiquet must set every field on each
        // call rather than only the ones that changed.
        omplirTiquet(llTiquetItem, tiquet, veureComplements);
        return llTiquetItem;
    }

    /**
     * Looks up all child views on every bind, with no holder, then fills them in a fixed order:
     * the main line, then the description, course icon and seat, then the complements container.
     */
    private void omplirTiquet(View v, DetallTiquet detallTiquet, boolean complements) {
        // Linia tiquet
        Article article = detallTiquet.getArticle();
        LinearLayout llMain = (LinearLayout) v.findViewById(R.id.item_tiquet_llMain);
        ImageView ivImatge = (ImageView) v.findViewById(R.id.item_tiquet_ivImatge);
        TextView tvUnitats = (TextView) v.findViewById(R.id.item_tiquet_tvUnitats);
        TextView tvPreu = (TextView) v.findViewById(R.id.item_tiquet_tvPreu);
        TextView tvDte = (TextView) v.findViewById(R.id.item_tiquet_tvDte);
        TextView tvText = (TextView) v.findViewById(R.id.item_tiquet_tvText);
        TextView tvTotal = (TextView) v.findViewById(R.id.item_tiquet_tvTotal);
        ImageView ivPlat = (ImageView) v.findViewById(R.id.item_tiquet_ivOrdrePlat);
        TextView tvCadira = (TextView) v.findViewById(R.id.item_tiquet_tvCadira);
        LinearLayout llComplements = (LinearLayout) v.findViewById(R.id.item_tiquet_llComplements);

        if (detallTiquet != null) {
            // Parked lines show the plain background and all others get a grey multiply tint;
            // passing null clears a tint left by the row's previous line.
            if (detallTiquet.isAparcat()) {
                llMain.getBackground().setColorFilter(null);
            } else {
                llMain.getBackground().setColorFilter(Color.rgb(191, 191, 191), PorterDuff.Mode.MULTIPLY);
            }
            GrupTPV grupTPV = detallTiquet.getGrupTPV();
            // Image bytes are decoded on every bind; with no image the view is made INVISIBLE,
            // which keeps its space in the layout, instead of GONE.
            if (grupTPV != null && grupTPV.getImatge() != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(grupTPV.getImatge(), 0, grupTPV.getImatge().length);
                ivImatge.setImageBitmap(bmp);
                ivImatge.setVisibility(View.VISIBLE);
            } else {
                ivImatge.setVisibility(View.INVISIBLE);
            }
            // A quantity formatted as "2" gives "2 x " in front of the unit price.
            tvUnitats.setText(detallTiquet.getFmtQuantitat() + " x ");
            tvPreu.setText(detallTiquet.getFmtPreu());
            // Gifted lines show the gift text instead of a total, and no discount, so that a
            // recycled row does not keep the discount of its previous line.
            if (detallTiquet.isInvitacio()) {
                tvTotal.setText(R.string.invitaci_);
                tvDte.setText("");
            } else {
                // The "#,##0.00" pattern turns 1234.5 into "1,234.50" under English locale
                // symbols.
                tvTotal.setText(new DecimalFormat("#,##0.00").format(detallTiquet.getTotal()));
                // Mostra descompte a la línia de tiquet
                if (detallTiquet.getDescompte().doubleValue() != 0.0) {
                    tvDte.setText(" - " + new DecimalFormat("##0.00").format(detallTiquet.getDescompte()) + "%");
                } else {
                    tvDte.setText("");
                }
            }
        }
        // The line's own description wins when non-empty, otherwise the article's, otherwise
        // blank; every branch sets the text, so no stale text survives recycling.
        if(detallTiquet.getDescripcio().length()!=0){
            tvText.setText(detallTiquet.getDescripcio());
        }else {
            if(article!=null) {
                if (article.getDescripcio() != null) {
                    tvText.setText(article.getDescripcio());
                } else {
                    tvText.setText("");
                }
            }else{
                tvText.setText("");
            }
        }

        if (article != null && article.getTipus().equals("A11")) {
            // Els menús no mostren el plat
            ivPlat.setImageBitmap(null);
        } else {
            // Agafem l'ordre del plat directament de la línia
            setImatgePlat(detallTiquet.getOrdrePlat(), ivPlat);
        }
        // The seat column shows only when the `utilitzarCadires` parameter is "S"; writing
        // "S".equals keeps a null parameter value on the hidden branch.
        if (!"S".equals(Params.getInstance().getParamsPrigest().getUtilitzarCadires())) {
            tvCadira.setVisibility(View.GONE);
        } else {
            tvCadira.setText(detallTiquet.getOrdreCadira().toString());
            tvCadira.setVisibility(View.VISIBLE);
        }

        // Complements
        llComplements.removeAllViews();
        // The container was emptied just above, so with complements off a recycled row still loses
        // its previous entries.
        if (complements) {
            if (article != null && article.getTipus().equals("A11")) {
                ompleMenu(detallTiquet, llComplements);
            } else {
                ompleComplements(detallTiquet, llComplements);
            }
        }
    }

    /**
     * Course orders 1 to 9 map to their own icon, and any other value (0, negative or above 9)
     * gets the generic one; ompleMenu reuses this with the menu level.
     */
    private void setImatgePlat(int ordrePlat, ImageView ivPlat) {
        switch (ordrePlat) {
        case 1:
            ivPlat.setImageResource(R.drawable.icona_plat1p);
            break;
        case 2:
            ivPlat.setImageResource(R.drawable.icona_plat2p);
            break;
        case 3:
            ivPlat.setImageResource(R.drawable.icona_plat3p);
            break;
        case 4:
            ivPlat.setImageResource(R.drawable.icona_plat4p);
            break;
        case 5:
            ivPlat.setImageResource(R.drawable.icona_plat5p);
            break;
        case 6:
            ivPlat.setImageResource(R.drawable.icona_plat6p);
            break;
        case 7:
            ivPlat.setImageResource(R.drawable.icona_plat7p);
            break;
        case 8:
            ivPlat.setImageResource(R.drawable.icona_plat8p);
            break;
        case 9:
            ivPlat.setImageResource(R.drawable.icona_plat9p);
            break;
        default:
            ivPlat.setImageResource(R.drawable.icona_platp);
            break;
        }
    }

    @SuppressLint("InflateParams")
    private void ompleComplements(DetallTiquet detallTiquet, LinearLayout llComplements) {
        // Complements are queried for this line on each bind, and only those with isEstat true get
        // a freshly inflated and scaled row.
        List<ComplementTiquet> cst = new ComplementTiquetDAO().list(detallTiquet.getId(), 0);
        for (ComplementTiquet ct : cst) {
            if (ct.isEstat()) {
                LinearLayout llItemComplement = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_tiquet_complement, null);
                Scaler.scaleLayout(context, llItemComplement, false);

                TextView tvTextComplement = (TextView) llItemComplement.findViewById(R.id.item_tiquet_complement_tvText);
                TextView tvIncrementComplement = (TextView) llItemComplement.findViewById(R.id.item_tiquet_complement_tvIncrement);
                tvTextComplement.setText(ct.getTextComplement());
                // Red with the amount when the price variation is non-zero and the line has no
                // parent menu line (idLiniaMenuPare null or 0), otherwise blue with no amount;
                // compareTo ignores scale, so "0.00" counts as zero.
                if (ct.getVariacioPreu().compareTo(new BigDecimal("0")) != 0 && (detallTiquet.getIdLiniaMenuPare() == null || detallTiquet.getIdLiniaMenuPare() == 0)) {
                    tvTextComplement.setTextColor(Color.rgb(255, 0, 0));
                    tvIncrementComplement.setTextColor(Color.rgb(255, 0, 0));
                    tvIncrementComplement.setText(ct.getFmtVariacioPreu(detallTiquet.getQuantitat()));
                } else {
                    tvIncrementComplement.setText("");
                    tvTextComplement.setTextColor(Color.rgb(0, 0, 255));
                }
                llComplements.addView(llItemComplement);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void ompleMenu(DetallTiquet detallTiquet, LinearLayout llComplements) {
        // Only selected choices whose Combinat is found and whose `automatic` is not "S" get a
        // row.
        List<CombinatTiquet> cst = new CombinatTiquetDAO().list3(detallTiquet.getId());
        CombinatDAO cd = new CombinatDAO();
        // The level last shown starts at -1, so the first row always gets an icon; levels 1, 1, 2
        // give icon, blank, icon.
        int nivell = -1;
        for (CombinatTiquet ct : cst) {
            if (ct.isSeleccionat()) {
                Combinat c = cd.find(ct.getIdCombinat());
                if (c != null && !"S".equals(c.getAutomatic())) {
                    LinearLayout llItemComplement = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_tiquet_menu, null);
                    Scaler.scaleLayout(context, llItemComplement, false);

                    ImageView ivPlat = (ImageView) llItemComplement.findViewById(R.id.item_tiquet_menu_ivPlat);
                    TextView tvTextComplement = (TextView) llItemComplement.findViewById(R.id.item_tiquet_menu_tvText);
                    TextView tvIncrement = (TextView) llItemComplement.findViewById(R.id.item_tiquet_menu_tvIncrement);
                    if (nivell != ct.getNivellMenu()) {
                        nivell = ct.getNivellMenu();
                        setImatgePlat(ct.getNivellMenu(), ivPlat);
                    } else {
                        ivPlat.setImageBitmap(null);
                    }
                    // A choice with quantity 2 gives "2 x " followed by the article description.
                    tvTextComplement.setText(String.format("%d x %s", ct.getQuantitatMenu(), c.getDescripcioArticle()));

                    // Only a positive variation is printed; zero or negative leaves the amount
                    // blank.
                    if (ct.getVariacioPreu().compareTo(new BigDecimal("0.0")) > 0) {
                        tvIncrement.setText(ct.getFmtVariacioPreu());
                    } else {
                        tvIncrement.setText("");
                    }
                    llComplements.addView(llItemComplement);
                }
            }
        }
    }

    public boolean isVeureComplements() {
        return veureComplements;
    }

    /**
     * Takes effect only on rows bound after the call, through getView.
     */
    public void setVeureComplements(boolean veureComplements) {
        this.veureComplements = veureComplements;
    }
}
