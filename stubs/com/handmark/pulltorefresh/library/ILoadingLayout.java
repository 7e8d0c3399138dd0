/*
 * Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout of the PullToRefresh library (the
 * app's fork of it is not served). Only the member the app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Sets the "last updated" text that the loading views show under their own text. */
	void setLastUpdatedLabel(CharSequence label);
}
