/*
 * A TextView with no behaviour of its own: each constructor passes its arguments on to the
 * matching TextView constructor.
 */
package com.jallenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 应用内通用的文字控件，布局里用全类名引用。
 */
public class IMTextView extends TextView {

	public IMTextView(Context context) {
		super(context);
	}

	public IMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IMTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
