package com.galdazo.flyingfeet.etc;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView amb zoom de pinça i desplaçament, tot a través de la matriu de la imatge
 * (getImageMatrix() dona la posicio i l'escala actuals). Un desplaçament o una pinça no arriben
 * com a clic ni com a clic llarg; un toc sí.
 */
public class TouchImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private float zoom = 1f;
	private float maxZoom = 3f;
	private PointF last = new PointF();
	private PointF inici = new PointF();
	private boolean gest, cancelat;
	private int slop;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is clamped so zoom stays between 1 and maxZoom. For example, at zoom
				// 2.5 with maxZoom 3, a pinch factor of 1.5 is cut to 1.2, giving zoom 3.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// The tolerance absorbs float drift from repeated multiply steps. Without the
				// reset, the image could stay slightly shifted at scale 1.
				if (zoom <= 1.001f) {
					// de nou a la mida original: el mapa sencer, a lloc
					zoom = 1f;
					matrix.reset();
				}
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			inici.set(event.getX(), event.getY());
			gest = false;
			cancelat = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			gest = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one finger lifts, panning goes on from a finger still down, so the image does
			// not jump. Only pointer indexes 0 and 1 are considered.
			int resta = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(resta), event.getY(resta));
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement farther than the system touch slop from the down point turns the touch into
			// a gesture.
			if (Math.hypot(event.getX() - inici.x, event.getY() - inici.y) > slop) {
				gest = true;
			}
			// Panning happens only when zoomed in and not during a pinch, so at scale 1 the image
			// never moves.
			if (!scaleDetector.isInProgress() && zoom > 1f) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		}
		// The cancel is sent once per touch, then the rest of the gesture is kept from ImageView.
		if (!gest) {
			super.onTouchEvent(event);
		} else if (!cancelat) {
			// el gest deixa sense efecte el toc començat: ni clic ni clic llarg
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			cancelat = true;
		}
		// Always consumes the event, so this view keeps the whole touch sequence.
		return true;
	}
}
