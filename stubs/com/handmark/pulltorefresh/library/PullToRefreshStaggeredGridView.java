/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView, an addition of the
 * app's PullToRefresh fork (not served): a PullToRefreshBase around the app's own
 * com.jallenex.ui.StaggeredGridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.jallenex.ui.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context) {
		super(context);
	}

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new StaggeredGridView(context, attrs);
	}
}
