/*
 * Text view that keeps its background color in a paint and draws it as a filled circle behind the
 * text, instead of as a rectangle.
 */
package com.jallenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆形背景的文字（按钮、角标数字）：setBackgroundColor 的颜色画成内切圆，而不是矩形。
 */
public class CircleTextView extends TextView {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextView(Context context) {
		super(context);
		init();
	}

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		circlePaint.setStyle(Paint.Style.FILL);
		// Transparent by default, so no circle shows until setBackgroundColor is called.
		circlePaint.setColor(Color.TRANSPARENT);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Does not call super, so the view's own background is left untouched.
		circlePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Drawn before super.onDraw so the text lands on top. The radius is half the shorter side:
		// 40x30 gives radius 15 at (20, 15).
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, circlePaint);
		super.onDraw(canvas);
	}
}
