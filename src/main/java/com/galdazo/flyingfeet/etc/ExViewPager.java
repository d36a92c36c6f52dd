/*
 * A ViewPager whose finger paging can be switched off with setBlockSwipe, while page changes made
 * in code still go through.
 */
package com.galdazo.flyingfeet.etc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager que permet bloquejar el canvi de pagina amb el dit (setBlockSwipe).
 */
public class ExViewPager extends ViewPager {

	private boolean blockSwipe = false;

	public ExViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlockSwipe(boolean blockSwipe) {
		this.blockSwipe = blockSwipe;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While blocked, declining to intercept leaves touches to the child views, and returning
		// false from onTouchEvent stops the pager from dragging; setCurrentItem is not affected.
		return !blockSwipe && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !blockSwipe && super.onTouchEvent(event);
	}
}
