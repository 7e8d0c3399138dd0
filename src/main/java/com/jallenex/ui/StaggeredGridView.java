/*
 * Only passes attrs to the library's StaggeredGridView, so the grid can be inflated from XML; it
 * adds no behaviour of its own.
 */
package com.jallenex.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The staggered grid of the shop screens (XiuGouHomeActivity, XiuGouShaiActivity, inside
 * PullToRefreshStaggeredGridView). It hands the work on to Etsy's StaggeredGridView, whose layout
 * attributes (column_count_portrait, item_margin, grid_padding...) the app's R lists.
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
