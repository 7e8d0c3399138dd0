/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of baoyz's SwipeMenuListView (not served):
 * how one menu item looks.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private Drawable mBackground;
	private int mWidth;
	private int mIcon;
	private String mTitle;
	private int mTitleSize = 14;
	private int mTitleColor = Color.WHITE;

	/**
	 * The context is ignored in this stub, unlike the library's item, which keeps it for its
	 * resource-id setters.
	 */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	Drawable getBackground() {
		return mBackground;
	}

	int getWidth() {
		return mWidth;
	}

	int getIcon() {
		return mIcon;
	}

	String getTitle() {
		return mTitle;
	}

	int getTitleSize() {
		return mTitleSize;
	}

	int getTitleColor() {
		return mTitleColor;
	}
}
