/*
 * Lays out adapter rows side by side in a horizontally scrolling strip and creates only the rows
 * that cover the visible width. Touches go to a GestureDetector: drag and fling callbacks move
 * mNextX and request a layout, and a tap clicks an item. onLayout then clamps mNextX to 0..mMaxX,
 * drops children that moved out of view and fills the gaps at both ends. It then shifts every
 * child by dx = mCurrentX - mNextX. Removed children wait in mRemovedViewQueue and go back to the
 * adapter as convertViews. While the Scroller is still running, a posted requestLayout repeats the
 * pass on each frame.
 */
package com.jallenex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表：按 Adapter 生成的行从左到右排列，手指左右拖动或甩动滚动，
 * 单击某一项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 当前显示的第一个子控件左边那一项的位置 */
	private int mLeftViewIndex = -1;
	/** 当前显示的最后一个子控件右边那一项的位置 */
	private int mRightViewIndex = 0;
	/**
	 * Scroll offset the children were last laid out for; mNextX is the offset the next onLayout
	 * moves to.
	 */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Integer.MAX_VALUE until the last row has been added once, so scrolling to the right is
	 * unbounded until the content width is known.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left x of the first child; it goes negative once that child is partly off the left edge.
	 */
	private int mDisplayOffset = 0;
	/**
	 * Set by the observer's onChanged and consumed by the next onLayout, which rebuilds the
	 * children.
	 */
	private boolean mDataChanged = false;
	/**
	 * Views taken out of the layout, handed back to the adapter as convertViews by the fill
	 * methods and by onMeasure.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGesture;

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
		resetState();
	}

	/**
	 * Puts the indexes and offsets back to an empty strip at scroll 0. Callers also remove the
	 * children, because the indexes assume that no child is shown. It leaves mDataChanged alone.
	 */
	private void resetState() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
	}

	/**
	 * onChanged defers the rebuild to onLayout and keeps the scroll offset; onInvalidated drops
	 * every child at once and scrolls back to 0.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			resetState();
			removeAllViewsInLayout();
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first so that its later changes no longer trigger
		// layouts here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		resetState();
		removeAllViewsInLayout();
		// Queued views came from the previous adapter, so they are not offered to the new one.
		mRemovedViewQueue.clear();
		requestLayout();
	}

	/**
	 * Selection is not supported: there is never a selected view, and setSelection does nothing.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不是固定值时，用第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Row 0 is measured without limits only to learn a height; the view then goes into the
			// queue, so the first fill reuses it instead of inflating it again.
			View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRemovedViewQueue.offer(child);
			// With AT_MOST, the row height is capped by the spec size; with UNSPECIFIED it is used
			// as it is.
			int height = resolveSize(child.getMeasuredHeight(), heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	/**
	 * viewPos -1 appends at the right end and 0 inserts at the left. A width above 0 is measured
	 * exactly; otherwise the width is at most the strip's width. For the height, WRAP_CONTENT
	 * gives at most the strip height, a positive value is exact, and MATCH_PARENT gives exactly
	 * the strip height. Example: params.height 80 gives EXACTLY 80, and -1 (MATCH_PARENT) gives
	 * EXACTLY getHeight().
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// preventRequestLayout is true, so adding a child during onLayout does not schedule yet
		// another layout pass.
		addViewInLayout(child, viewPos, params, true);
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		int heightSpec = params.height == ViewGroup.LayoutParams.WRAP_CONTENT
				? MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(params.height > 0 ? params.height : getHeight(),
						MeasureSpec.EXACTLY);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}

		// With no children left, the fill below starts again from position 0 with dx =
		// -oldCurrentX, so it adds every row up to oldCurrentX plus the width and then shifts them
		// back by the old offset.
		if (mDataChanged) {
			// 数据变化后从头重新排，保留滚动位置
			int oldCurrentX = mCurrentX;
			resetState();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}

		// Advances a running fling and takes its current x as the target.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}

		// Clamping also stops the fling, so a fling that hits an edge stops reposting layouts.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Example: mCurrentX 100 and mNextX 130 give dx -30, so every child moves 30 px to the
		// left.
		int dx = mCurrentX - mNextX;

		// Removal runs first so that the fill edges come from the children that remain, and the
		// views it frees can be reused by the fill.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);

		// Updated only after the fill, because fillListRight derives mMaxX from the offset the old
		// child positions were laid out at.
		mCurrentX = mNextX;

		// Repeats the layout on the next frame until the fling ends or is stopped at an edge.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/**
	 * When there are no children both edges are 0: rows are added rightward from x 0, and the left
	 * fill does nothing because mLeftViewIndex is -1 after a reset.
	 */
	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		// Example: width 480, last right edge 450 and dx -40 give 410 < 480, so one more row is
		// appended.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();

			// mMaxX is the content width minus the view width, measured in the old offset's
			// coordinates. Example: at mCurrentX 0 with three rows 200 px wide in a strip 480 px
			// wide, rightEdge reaches 600 and mMaxX becomes 120.
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// 最后一项已放入，记下最大滚动距离
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		// Stops at position 0, which leaves mLeftViewIndex at -1.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// The first child's left edge moves left by the width of the row just inserted, so the
			// rows already shown keep their x.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		// A child whose right edge is at or past the left edge after the shift is dropped.
		// mDisplayOffset grows by its width so the next child starts where it stood.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		// Children starting at or beyond the width after the shift are dropped, and
		// mRightViewIndex steps back so the adapter is asked for them again. mMaxX is kept.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// Applies the scroll delta once here, then places the children edge to edge from that
			// x, with their tops at 0 and their measured heights.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, including the ones a child consumed, so a drag that
		// starts on a clickable row still scrolls the strip.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	/** 点中的子控件序号，没有点中返回 -1 */
	private int childIndexAt(MotionEvent e) {
		// Hit test in this view's coordinates, with the left and top edges inside and the right
		// and bottom edges outside.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (e.getX() >= child.getLeft() && e.getX() < child.getRight() && e.getY() >= child.getTop()
					&& e.getY() < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Stops a fling on touch. Returning true makes the detector report the later scroll,
			// fling and tap events.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// velocityX is negated because a finger moving left has a negative velocity but
			// scrolls toward larger x. The fling is bounded by 0..mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, which scrolls toward later rows;
			// onLayout clamps the result.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int i = childIndexAt(e);
			if (i >= 0) {
				// mLeftViewIndex is the position just before the first child. Example: with
				// positions 0-4 scrolled off, mLeftViewIndex is 4, and tapping child 2 gives
				// position 7.
				int position = mLeftViewIndex + 1 + i;
				performItemClick(getChildAt(i), position, mAdapter.getItemId(position));
			}
			return true;
		}
	};
}
