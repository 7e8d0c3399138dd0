/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView, an addition of the
 * app's PullToRefresh fork (not served): a PullToRefreshBase around a
 * com.baoyz.swipemenulistview.SwipeMenuListView, handing the menu calls on to it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

public class PullToRefreshSwipeMenuListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		return new SwipeMenuListView(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		getRefreshableView().setMenuCreator(menuCreator);
	}

	public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
		getRefreshableView().setOnMenuItemClickListener(listener);
	}
}
