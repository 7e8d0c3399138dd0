/*
 * An ImageView with no behaviour of its own: each constructor passes its arguments on to the
 * matching ImageView constructor.
 */
package com.jallenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 应用内通用的图片控件，布局里用全类名引用。
 */
public class IMImageView extends ImageView {

	public IMImageView(Context context) {
		super(context);
	}

	public IMImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IMImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
