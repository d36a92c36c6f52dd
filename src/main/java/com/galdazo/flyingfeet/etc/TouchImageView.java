package com.galdazo.flyingfeet.etc;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView amb zoom de pinça i desplaçament, tot a través de la matriu de la imatge
 * (getImageMatrix() dona la posicio i l'escala actuals).
 */
public class TouchImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private float zoom = 1f;
	private float maxZoom = 3f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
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
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			last.set(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && zoom > 1f) {
			matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			setImageMatrix(matrix);
			last.set(event.getX(), event.getY());
		}
		super.onTouchEvent(event);
		return true;
	}
}
