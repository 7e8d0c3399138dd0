/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of baoyz's SwipeMenuListView (not
 * served): fills the menu a row offers.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
