/*
 * Robolectric test of a plain ListFragment-style usage of PullToRefreshListFragment: an activity
 * sets a three-row adapter and adds the fragment. The test then checks that the list, the adapter
 * and the rows are reached through the pull-to-refresh view.
 */
package com.handmark.pulltorefresh.library.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListFragmentTest {

	/** The README's example. */
	public static class ListScreen extends FragmentActivity {
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			PullToRefreshListFragment fragment = new PullToRefreshListFragment();
			fragment.setListAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, new String[] { "一", "二", "三" }));
			// Adding the fragment into android.R.id.content is what lets the test find it with
			// findFragmentById on that id.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Test
	public void readmeExampleShowsTheRowsInAPullToRefreshList() {
		ListScreen screen = Robolectric.setupActivity(ListScreen.class);
		PullToRefreshListFragment fragment = (PullToRefreshListFragment) screen.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		ListView list = fragment.getPullToRefreshListView().getRefreshableView();
		// The ListFragment's list must be the list inside the pull-to-refresh view, not another
		// one.
		assertSame(list, fragment.getListView());
		assertEquals(3, fragment.getListAdapter().getCount());
		// Positions count header rows, so the second row, "二", sits at the header count plus 1.
		assertEquals("二", list.getItemAtPosition(list.getHeaderViewsCount() + 1));
	}
}
