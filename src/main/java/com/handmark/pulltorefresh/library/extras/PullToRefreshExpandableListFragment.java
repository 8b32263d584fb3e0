/*
 * Gives the list fragment base a PullToRefreshExpandableListView built on the host activity; the
 * inflater and saved state go unused.
 */
package com.handmark.pulltorefresh.library.extras;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

/**
 * Example implementation of {@link android.support.v4.app.Fragment Fragment} using ListFragment
 */
public class PullToRefreshExpandableListFragment extends
		PullToRefreshBaseListFragment<PullToRefreshExpandableListView> {

	@Override
	protected PullToRefreshExpandableListView onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshExpandableListView(getActivity());
	}

}
