/*
 * Builds the grid buttons for the GrupTPV rows that GrupTPVDAO returns for one botonera and parent
 * id, loaded once in the constructor. getView inflates or reuses a button and hides placeholder
 * entries. For the rest it picks background and text colours from the item, then from its parent,
 * then from fixed defaults, and sizes the text by whether an image is shown. Taps go to the
 * registered OnClickListener, and tapping a level-0 folder marks it as selected. setClickDisabled
 * and seleccionaPrimer change shared state and then invalidate the data so every button is
 * rebuilt.
 */
package com.galdazo.flyingfeet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Scaler;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.GrupTPV;
import com.galdazo.flyingfeet.model.GrupTPVDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductesAdapter extends BaseAdapter {

	private Context context;

	private List<GrupTPV> grupTPV;

	private OnClickListener onClickListener;

	private Boolean clickDisabled = false;

	/**
	 * Id of the level-0 folder drawn as selected; it starts at 0 and is changed by a folder click
	 * or by seleccionaPrimer.
	 */
	private long grupSeleccionat = 0;

	public interface OnClickListener {
        public void onClickGrup(GrupTPV grup);
        public void onClickArticle(GrupTPV article);
        public void onLongClickArticle(GrupTPV article);
    }

	/**
	 * Button views keyed by item id, filled as getView runs; a recycled view can end up stored
	 * under more than one id.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long, View> mapaBotons = new HashMap<Long, View>();

	public ProductesAdapter(Context c, int idBotonera, int idPare) {
		this.context = c;
		grupTPV = new GrupTPVDAO().list(idBotonera, idPare);
	}

	@Override
	public int getCount() {
		return grupTPV.size();
	}

	@Override
	public GrupTPV getItem(int position) {
		return grupTPV.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The Long id is narrowed to int and widened back, so ids outside the int range wrap
		// around.
		return grupTPV.get(position).getId().intValue();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View llBoto;

        if (convertView == null) {
            llBoto = LayoutInflater.from(context).inflate(R.layout.item_article, null);
    		Scaler.scaleLayout(context, llBoto, false);
        } else {
        	llBoto = convertView;
        }

        mapaBotons.put(getItemId(position), llBoto);

        final GrupTPV grupTPV = getItem(position);
        // A non-folder with an empty article id is a placeholder: it still fills its grid cell but
        // is invisible.
        if (grupTPV.getCarpeta().equals("N") && grupTPV.getIdArticle().equals("")) {
        	llBoto.setVisibility(View.INVISIBLE);
        } else {

            ImageView ivImatge = llBoto.findViewById(R.id.item_article_imatge);
            TextView tvText1 = llBoto.findViewById(R.id.item_article_text1);
            TextView tvText2 = llBoto.findViewById(R.id.item_article_text2);
            TextView tvText3 = llBoto.findViewById(R.id.item_article_text3);

            // Only level-0 items can show as selected, and only when their id matches
            // grupSeleccionat.
            if (grupTPV.getNivell() != null && grupTPV.getNivell() == 0 && getItemId(position) == grupSeleccionat) {
                llBoto.setSelected(true);
            } else {
                llBoto.setSelected(false);
            }

            // The parent row is looked up each time a button is drawn, because it supplies
            // fallback colours.
            GrupTPV grupTPVPare = new GrupTPVDAO().find(grupTPV.getPare(), grupTPV.getIdBotonera());

            int colorFons;
            // A stored value of 0xff00000f counts as unset, like null. For example, if the item's
            // colour is null and the parent has one, the parent's colour is used; if neither has
            // one, the background is light grey 0xffcccccc.
            if (grupTPV.getColor() != null && grupTPV.getColor() != 0xff00000f)
                colorFons = Utils.color(grupTPV.getColor());
            else if (
                grupTPVPare != null && grupTPVPare.getColor() != null && grupTPVPare.getColor() != 0xff00000f
            )
                colorFons = Utils.color(grupTPVPare.getColor());
            else
                colorFons = 0xffcccccc;
            llBoto.setBackgroundColor(colorFons);

            int colorText;
            // Text colour also treats 0 as unset, and it falls back to black.
            if (grupTPV.getColorText() != null && grupTPV.getColorText() != 0xff00000f
                && grupTPV.getColorText() != 0)
                colorText = Utils.color(grupTPV.getColorText());
            else if (
                grupTPVPare != null && grupTPVPare.getColorText() != null && grupTPVPare.getColorText() != 0xff00000f && grupTPVPare.getColorText() != 0
            )
                colorText = Utils.color(grupTPVPare.getColorText());
            else
                colorText = Color.BLACK;
            tvText1.setTextColor(colorText);
            tvText2.setTextColor(colorText);
            tvText3.setTextColor(colorText);

            // Null descriptions are cleared explicitly so that text left over from a recycled view
            // does not stay on screen.
            if (grupTPV.getDescripcioCurta1() != null)
        		tvText1.setText(grupTPV.getDescripcioCurta1());
        	else
        		tvText1.setText("");
            if (grupTPV.getDescripcioCurta2() != null)
        		tvText2.setText(grupTPV.getDescripcioCurta2());
        	else
        		tvText2.setText("");
            if (grupTPV.getDescripcioCurta3() != null)
        		tvText3.setText(grupTPV.getDescripcioCurta3());
        	else
        		tvText3.setText("");
            if (grupTPV.getImatge() != null) {
            	Bitmap bmp = BitmapFactory.decodeByteArray(grupTPV.getImatge(), 0, grupTPV.getImatge().length);
            	ivImatge.setImageBitmap(bmp);
        		ivImatge.setVisibility(View.VISIBLE);

        		// With an image, the first two lines use 5/6 of the configured font size and the
        		// third line is hidden. For example, a size of 24 gives 20 before scaling.
        		int mida = (int)(Params.getInstance().getMidaFontBotonera() * (5f / 6f));
        		int size = Scaler.scalePx(context, mida);
        		tvText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		tvText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        		tvText1.setVisibility(View.VISIBLE);
                tvText2.setVisibility(View.VISIBLE);
        		tvText3.setVisibility(View.GONE);
            } else {
            	ivImatge.setVisibility(View.GONE);

            	int mida = Params.getInstance().getMidaFontBotonera();
        		int size = Scaler.scalePx(context, mida);
        		tvText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		tvText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		tvText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        		tvText1.setVisibility(View.VISIBLE);
                tvText2.setVisibility(View.VISIBLE);
        		tvText3.setVisibility(View.VISIBLE);
            }

            // Resets visibility, because a recycled view may last have been used for a hidden
            // placeholder.
            llBoto.setVisibility(View.VISIBLE);
        }

        // The item is kept as the tag so that the listeners read the row bound at click time.
        llBoto.setTag(grupTPV);
        if (clickDisabled) {
        	llBoto.setOnClickListener(null);
        } else {
        	llBoto.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
                    // clickDisabled is checked again because it can change after the listener was
                    // attached.
                    if (onClickListener != null && !clickDisabled) {
    					GrupTPV grupTPV = (GrupTPV)v.getTag();
    					if (grupTPV.getCarpeta().equals("S")) {
    						if (grupTPV.getNivell() == 0) {
    							grupSeleccionat = getItemId(position);
    							notifyDataSetChanged();
    						}
    						onClickListener.onClickGrup(grupTPV);
    					} else {
    						onClickListener.onClickArticle(grupTPV);
    					}
                    }
    			}
    		});

        	llBoto.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (onClickListener != null && !clickDisabled) {
                        GrupTPV grupTPV = (GrupTPV)v.getTag();
                        if (grupTPV.getCarpeta().equals("S"))
                            onClickListener.onClickGrup(grupTPV);
                        else
                            onClickListener.onLongClickArticle(grupTPV);
                    }
                    // Returning true consumes the long press, so no ordinary click follows. A long
                    // press on a folder opens it without changing the selection.
                    return true;
                }
            });
        }

		return llBoto;
	}

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setClickDisabled(Boolean clickDisabled) {
		this.clickDisabled = clickDisabled;
		// Invalidating forces getView to run again, so listeners are attached or removed to match
		// the new flag.
		notifyDataSetInvalidated();
	}

	public void seleccionaPrimer() {
		// Needs at least one item, because getItemId(0) fails on an empty list.
		grupSeleccionat = getItemId(0);
		notifyDataSetInvalidated();
	}
}
