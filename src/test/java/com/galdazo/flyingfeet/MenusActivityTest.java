/*
 * Checks that the combo screen, opened for the combo code GINTONIC after waiter 1 logs in, lists
 * each level of the combo as a group of an expandable list and each article of that level as one
 * of its children. The test reads the list's adapter directly instead of expanding groups on
 * screen, building every group and child view with no view to reuse and reading one text view out
 * of it.
 */
package com.galdazo.flyingfeet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenusActivityTest extends ProvaBase {

	@Test
	public void listsTheLevelsAndArticlesOfTheCombo() throws Exception {
		iniciarSessio(1, "1111");
		// The combo screen is started on its own, with the combo code in the "codiMenu" extra, and
		// taken through its whole lifecycle by setup().
		Intent intent = new Intent(context, MenusActivity.class).putExtra("codiMenu", "GINTONIC");
		MenusActivity activity = Robolectric.buildActivity(MenusActivity.class, intent).setup().get();

		ExpandableListView llista = (ExpandableListView) activity.findViewById(R.id.menus_elvMenu);
		ExpandableListAdapter adapter = llista.getExpandableListAdapter();
		// Two levels with two articles each; group views are read by the level's name view and
		// child views by the article's description view, which are separate layouts.
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Ginebra", text(adapter.getGroupView(0, true, null, llista), R.id.menus_grup_tvNom));
		assertEquals("Tònica", text(adapter.getGroupView(1, true, null, llista), R.id.menus_grup_tvNom));
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(2, adapter.getChildrenCount(1));
		assertEquals("Ginebra de la casa", text(adapter.getChildView(0, 0, false, null, llista), R.id.menus_item_tvDescripcio));
		assertEquals("Ginebra prèmium", text(adapter.getChildView(0, 1, true, null, llista), R.id.menus_item_tvDescripcio));
		assertEquals("Tònica", text(adapter.getChildView(1, 0, false, null, llista), R.id.menus_item_tvDescripcio));
		assertEquals("Tònica prèmium", text(adapter.getChildView(1, 1, true, null, llista), R.id.menus_item_tvDescripcio));
	}

	/**
	 * Finds the view by id inside a built row and returns its text; an id missing from that row
	 * gives a NullPointerException and a view that is not a TextView gives a ClassCastException.
	 */
	private static String text(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}
}
