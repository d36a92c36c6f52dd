/*
 * Adapts pixel sizes to the actual screen against a 600 x 1024 px reference. The factor per axis
 * is actual pixels divided by the reference, and the smaller of the two is used when one uniform
 * factor is needed. It handles single images, single px values, window attributes and whole view
 * trees. scalePx and text sizing also multiply by Params' text multiplier; for example a 1200 x
 * 2048 screen gives a factor of 2.0 on both axes.
 */
package com.galdazo.flyingfeet.etc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Scaler {
	/**
	 * Reference size in pixels; the short scaleLayout overload passes these on.
	 */
	private static int xPxRef = 600;
	private static int yPxRef = 1024;

	/**
	 * Each axis is scaled on its own, so the aspect ratio can change. On an 800 x 1024 screen a 30
	 * x 30 request gives xScale 1.333 and yScale 1, producing a 40 x 30 bitmap; the resource is
	 * decoded again on every call.
	 */
	public static Drawable scaleImage(Context context, int resource, int xSize, int ySize){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		float xScale  = (float) metrics.widthPixels  / xPxRef;
		float yScale  = (float) metrics.heightPixels / yPxRef;
		
		Bitmap original = BitmapFactory.decodeResource(context.getResources(), resource);
		Bitmap b = Bitmap.createScaledBitmap(original, (int) (xSize * xScale), (int) (ySize * yScale), false);
		Drawable d = new BitmapDrawable(context.getResources(), b);
	    return d;
	}
	
	/**
	 * Uses the smaller axis factor and the text multiplier, then truncates. On a 1200 x 1024
	 * screen the factors are 2 and 1, so 300 stays 300, or becomes 450 with a multiplier of 1.5.
	 */
	public static int scalePx(Context context, int px){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		float xScale  = (float) metrics.widthPixels  / xPxRef;
		float yScale  = (float) metrics.heightPixels / yPxRef;
		float scale = Math.min(xScale, yScale);
		
		return (int) (px * scale * Params.getInstance().getMultiplicadorMidaText());
	}
	
	/**
	 * MATCH_PARENT and WRAP_CONTENT are negative constants and are skipped, so they are not
	 * multiplied. Here proporcional true scales each axis separately, while false uses the smaller
	 * factor for both.
	 */
	public static void scaleWindow(Context context, Window window, boolean proporcional) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		float xScale  = (float) metrics.widthPixels  / xPxRef;
		float yScale  = (float) metrics.heightPixels / yPxRef;
		float scale   = Math.min(xScale, yScale);
		WindowManager.LayoutParams lp = window.getAttributes();
		
		if (proporcional){		// Fer servir els valors independents.
			if (lp.width  != WindowManager.LayoutParams.MATCH_PARENT && lp.width  != WindowManager.LayoutParams.WRAP_CONTENT)
				lp.width *= xScale;
			if (lp.height != WindowManager.LayoutParams.MATCH_PARENT && lp.height != WindowManager.LayoutParams.WRAP_CONTENT)
				lp.height *= yScale;
			
			lp.horizontalMargin = (int) (lp.horizontalMargin * xScale);
			lp.verticalMargin = (int) (lp.verticalMargin * yScale);
		} else {						// Fer servir el mínim dels dos
			if (lp.width  != WindowManager.LayoutParams.MATCH_PARENT && lp.width  != WindowManager.LayoutParams.WRAP_CONTENT)
				lp.width *= scale;
			if (lp.height != WindowManager.LayoutParams.MATCH_PARENT && lp.height != WindowManager.LayoutParams.WRAP_CONTENT)
				lp.height *= scale;
			
			lp.horizontalMargin = (int) (lp.horizontalMargin * scale);
			lp.verticalMargin = (int) (lp.verticalMargin * scale);
			
		}
		window.setAttributes(lp);
	}
	
	/**
	 * Uses the default reference size and an adjustment of 1.
	 */
	public static void scaleLayout(Context context, View rootView, boolean proporcional){
		Scaler.scaleLayout(context, xPxRef, yPxRef, rootView, proporcional, 1);
	}
	

	/**
	 * The xPxRef and yPxRef parameters shadow the static fields, and ajust multiplies both
	 * factors. Unlike scaleWindow, proporcional true here applies the smaller factor to both axes.
	 */
	public static void scaleLayout(Context context, int xPxRef, int yPxRef, View rootView, boolean proporcional, float ajust) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		float xScale  = (float) metrics.widthPixels  / xPxRef * ajust;
		float yScale  = (float) metrics.heightPixels / yPxRef * ajust;
		float scale = Math.min(xScale, yScale);
		
		if (proporcional)		scaleViewAndChildren(rootView, scale, scale);
		else								scaleViewAndChildren(rootView, xScale, yScale);
    }

    /**
     * Walks the tree depth-first and multiplies the existing layout params, padding and text size
     * in place. Running it twice on the same views scales them twice. Padding is scaled only for
     * views tagged "scalePadding", compared ignoring case.
     */
    private static void scaleViewAndChildren(View root, float xScale, float yScale) {
        // Scale the view itself
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();

        if (layoutParams != null) {
            // Skips MATCH_PARENT and WRAP_CONTENT, whose negative values would be corrupted by
            // multiplication.
            if ((layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) 
            		&& (layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)) {
                layoutParams.width *= xScale;
            }

            if ((layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) 
            		&& (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)) {
                layoutParams.height *= yScale;
            }

            // Margins exist only on MarginLayoutParams; other params types keep just their width
            // and height scaling.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginParams.leftMargin *= xScale;
                marginParams.rightMargin *= xScale;;
                marginParams.topMargin *= yScale;;
                marginParams.bottomMargin *= yScale;;
            }

            // Sets the params again so the view picks up the changed values.
            root.setLayoutParams(layoutParams);
        }
        
        // Escalamos el padding
        if (root.getTag() != null 
        		&& root.getTag().toString().equalsIgnoreCase("scalePadding"))
            root.setPadding(
            		(int) (root.getPaddingLeft()   * xScale), 
            		(int) (root.getPaddingTop()    * yScale), 
            		(int) (root.getPaddingRight()  * xScale), 
            		(int) (root.getPaddingBottom() * yScale)); 

        // Escalamos els Text
        if (root instanceof TextView) {
            // getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX with the
            // smaller factor and the multiplier; for example 20 px at factor 1.5 gives 30 px.
            TextView textView = (TextView) root;
            textView.setTextSize(
            		TypedValue.COMPLEX_UNIT_PX, 
            		(int) (textView.getTextSize() * Math.min(xScale, yScale) * Params.getInstance().getMultiplicadorMidaText()));
        }

        // Recorremos los fills
        if (root instanceof ViewGroup) {
            ViewGroup groupView = (ViewGroup) root;

            // Recurses into each child with the same factors, so nested groups are scaled at every
            // depth.
            for (int cnt = 0; cnt < groupView.getChildCount(); ++cnt) {
                scaleViewAndChildren(groupView.getChildAt(cnt), xScale, yScale);
            }
        }
    }
}
