/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of the PullToRefresh library (the
 * app uses a fork that no registry serves). A small replacement: a vertical LinearLayout that holds
 * the refreshable view and two loading views (above and below it; a ListView gets them as its own
 * header and footer rows, as the library does, so list positions keep their header offset of one).
 * There is no drag gesture: code or a test starts a refresh with pullDownToRefresh() or
 * pullUpToRefresh(), which do what releasing a pull does: when the mode allows that end, the
 * loading view there is shown and the refresh listener is called. onRefreshComplete() hides it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/**
		 * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeaderText;
	private final TextView mFooterText;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private CharSequence mLastUpdatedLabel;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			updateLoadingTexts();
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		// The library's ptr layout attributes such as ptrMode are not read here, so the mode
		// starts as PULL_FROM_START until setMode is called.
		super(context, attrs);
		setOrientation(VERTICAL);
		// The layout's attributes (divider, numColumns, column counts ...) are meant for the inner view.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		mRefreshableView.setVisibility(VISIBLE);
		mHeaderText = createLoadingText(context);
		mFooterText = createLoadingText(context);
		updateLoadingTexts();

		if (mRefreshableView instanceof ListView) {
			ListView list = (ListView) mRefreshableView;
			list.addHeaderView(wrap(context, mHeaderText), null, false);
			list.addFooterView(wrap(context, mFooterText), null, false);
			addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		} else {
			addView(mHeaderText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
			addView(mFooterText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView createLoadingText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setVisibility(GONE);
		return text;
	}

	// A list row keeps its place even when its view is GONE; a wrapping FrameLayout folds to nothing.
	private static View wrap(Context context, View child) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}

	private void updateLoadingTexts() {
		String label = mLastUpdatedLabel == null || mLastUpdatedLabel.length() == 0 ? ""
				: "\n最后更新：" + mLastUpdatedLabel;
		// Fixed texts in this stub; the library's loading layouts take theirs from resources and
		// change them as a pull goes on.
		mHeaderText.setText("正在刷新..." + label);
		mFooterText.setText("正在加载..." + label);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// Setting one kind of listener leaves the other in place here, and refresh prefers this
		// one; the library clears the other kind on each set.
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	/** True while the loading view at the start (the pull-down one) is shown. */
	public final boolean isHeaderShown() {
		return mHeaderText.getVisibility() == VISIBLE;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Does what releasing a pull-down does: refreshes from the start if the mode allows it and no refresh runs. */
	public final boolean pullDownToRefresh() {
		if (mRefreshing || !mMode.permitsPullFromStart())
			return false;
		refresh(true);
		return true;
	}

	/** Does what releasing a pull-up does: refreshes from the end if the mode allows it and no refresh runs. */
	public final boolean pullUpToRefresh() {
		if (mRefreshing || !mMode.permitsPullFromEnd())
			return false;
		refresh(false);
		return true;
	}

	/** Starts a refresh from code, from the start unless the mode allows only the end. */
	public final void setRefreshing() {
		if (!mRefreshing)
			refresh(mMode != Mode.PULL_FROM_END);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderText.setVisibility(GONE);
		mFooterText.setVisibility(GONE);
	}

	private void refresh(boolean fromStart) {
		mRefreshing = true;
		mHeaderText.setVisibility(fromStart ? VISIBLE : GONE);
		mFooterText.setVisibility(fromStart ? GONE : VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}
}
