/*
 * A ViewPager that never takes touches from its pages and consumes every event that reaches it
 * without paging, so pages change only through code. A down followed by an up that moved less than
 * the touch slop on both axes counts as a click and goes to the OnPageClickListener.
 */
package com.jallenex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 不能用手指左右滑动翻页的ViewPager，只能用 setCurrentItem 翻页。
 * 页面上没有被子控件处理的单击交给 OnPageClickListener。
 */
public class NoScrollViewPager extends ViewPager {

	private OnPageClickListener onPageClickListener;
	private float downX;
	private float downY;
	private final int touchSlop;

	public NoScrollViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public NoScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is ignored; this delegates to the two-argument constructor, which also sets
		// touchSlop.
		this(context, attrs);
	}

	public void setOnPageClickListener(OnPageClickListener l) {
		onPageClickListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，事件交给页面里的控件
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Example: with a slop of 16, a down at (100,100) and an up at (110,95) move 10 and 5
			// px, so the page click fires.
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
					&& onPageClickListener != null) {
				onPageClickListener.onPageClick(this);
			}
			break;
		default:
			break;
		}
		// 不滑动翻页
		return true;
	}

	public interface OnPageClickListener {
		void onPageClick(View v);
	}
}
