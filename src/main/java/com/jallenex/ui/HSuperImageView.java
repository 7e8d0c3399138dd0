/*
 * Image-backed HSuperImageViewBase. The item constructor marks the PosterItem as type 1 before
 * calling init. createBitmap loads a small bitmap from the item's image URL when one is set, and
 * otherwise decodes the bitmap from the item's resource id.
 */
package com.jallenex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.jallenex.struct.PosterItem;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.StringUtils;

public class HSuperImageView extends HSuperImageViewBase {

	public HSuperImageView(Context context, PosterItem item) {
		super(context, item);
		this.item.setType(1);
		super.init();
	}

	public HSuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HSuperImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected Bitmap createBitmap() {
		Bitmap bm;
		if (StringUtils.isNotEmpty(item.getImgurl())) {
			bm = ImageUtil.getSmallBitmap(item.getImgurl());
		} else {
			bm = ImageUtil.readResourceBitmap(mContext, item.getResId());
		}
		return bm;
	}

}
