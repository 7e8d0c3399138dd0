/*
 * Centers a left compound drawable and its text as one block by drawing them left-aligned and
 * shifting the canvas. Views without a left drawable draw normally.
 */
package com.jallenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标和文字作为一个整体水平居中显示的TextView。
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			// 内容从左边画起，再整体平移到中间
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Example: a view 300 wide with text 100, drawable padding 8 and a 24-wide icon gives
			// a body of 132. With no left padding, dx = (300 - 132) / 2 = 84. The text is measured
			// as a single line.
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + getCompoundDrawablePadding() + left.getIntrinsicWidth();
			float dx = (getWidth() - bodyWidth) / 2 - getPaddingLeft();
			canvas.save();
			canvas.translate(dx, 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
