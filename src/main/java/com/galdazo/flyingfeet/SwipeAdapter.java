/*
 * Serves the fragments in the order addFragment received them, so page i is the i-th fragment
 * added and the page count is the list size.
 */
package com.galdazo.flyingfeet;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Adaptador de les pagines de SwipeActivity (taules, productes, tiquet).
 */
public class SwipeAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();

	public SwipeAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		fragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0..getCount()-1 throws IndexOutOfBoundsException from the list.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
