/*
 * Stand-in for com.baoyz.swipemenulistview.DefaultSwipeMenuCreator, which the app's fork added to
 * baoyz's SwipeMenuListView (not served): a menu of one "删除" item, made the way
 * CollectShopsActivity.create() makes its own.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.jallenex.R;

/**
 * Adds one delete item per create call, 65 dp wide rounded to pixels: 130 at density 2.0.
 */
public class DefaultSwipeMenuCreator implements SwipeMenuCreator {

	private final Context mContext;

	public DefaultSwipeMenuCreator(Context context) {
		mContext = context;
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
		deleteItem.setBackground(new ColorDrawable(Color.parseColor("#e4007f")));
		deleteItem.setWidth((int) (65 * mContext.getResources().getDisplayMetrics().density + 0.5f));
		deleteItem.setIcon(R.drawable.xiugou_delete);
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(13);
		deleteItem.setTitleColor(Color.parseColor("#ffffff"));
		menu.addMenuItem(deleteItem);
	}
}
