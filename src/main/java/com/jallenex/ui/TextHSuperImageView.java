/*
 * Text-backed HSuperImageViewBase that draws the PosterItem's text into a bitmap, on one
 * horizontal line when dir is 0 and as one character per row otherwise. The item constructor marks
 * the item as type 0, fills in a 15dp text size and 5dp padding where they are zero, and then
 * calls init. Both bitmap builders fill the whole bitmap with the background paint and draw with
 * PackageConfig.Typeface. Double clicks go to the registered listener along with the item's
 * direction, text and colours.
 */
package com.jallenex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jallenex.activity.PackageConfig;
import com.jallenex.struct.PosterItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;

/*
 * dir 0:h 1:v
 */
public class TextHSuperImageView extends HSuperImageViewBase {

	private OnDoubleClickListener onDoubleClickListener;

	public TextHSuperImageView(Context context, PosterItem item) {
		super(context, item);
		// Only zero values are replaced, so a text size or padding set by the caller is kept.
		item.setType(0);
		if (this.item.getTextsize() == 0) {
			this.item.setTextsize(Utils.dip2px(context, 15));
		}
		if (this.item.getPadding() == 0) {
			this.item.setPadding(Utils.dip2px(context, 5));
		}
		super.init();
	}

	public TextHSuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextHSuperImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected Bitmap createBitmap() {
		// Any dir other than 0, not just 1, gives the vertical layout.
		return (item.getDir() == 0 ? createHTextBitmap() : createVTextBitmap());
	}

	@Override
	protected void doubleClick() {
		// With no listener set, a double click does nothing.
		if (onDoubleClickListener != null) {
			onDoubleClickListener.onDoubleClick(this, item.getDir(), item.getText(), item.getTextcolor(),
					item.getTextbgcolor());
		}
	}

	private Bitmap createHTextBitmap() {
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		textPaint.setTypeface(PackageConfig.Typeface);
		if (StringUtils.isNotEmpty(item.getTextcolor())) {
			// The colour strings must be accepted by Color.parseColor, which throws
			// IllegalArgumentException otherwise; an empty string leaves the paint's default
			// colour.
			textPaint.setColor(Color.parseColor(item.getTextcolor()));
		}
		textPaint.setTextSize(item.getTextsize());

		float fontTotalWidth = textPaint.measureText(item.getText());
		float fontTotalHeight = textPaint.descent() - textPaint.ascent();

		// Example: text 80.4px wide with 10px padding gives ceil 81 + 20 = 101px.
		int textwidth = (int) Math.ceil(fontTotalWidth) + item.getPadding() * 2;
		int textheight = (int) Math.ceil(fontTotalHeight) + item.getPadding() * 2;

		float baseX = 1.0f * item.getPadding();
		// fontTotalHeight minus descent equals the ascent height, so the top of the glyphs sits
		// exactly at the top padding.
		float baseY = item.getPadding() + fontTotalHeight - textPaint.descent();

		Paint bgPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (StringUtils.isNotEmpty(item.getTextbgcolor())) {
			bgPaint.setColor(Color.parseColor(item.getTextbgcolor()));
		}

		// Bitmap.createBitmap rejects a zero width or height, so empty text only works while the
		// padding is above zero.
		Bitmap bitmap = Bitmap.createBitmap(textwidth, textheight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0, 0, textwidth, textheight, bgPaint);
		canvas.drawText(item.getText(), baseX, baseY, textPaint);

		return bitmap;
	}

	private Bitmap createVTextBitmap() {
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// 设置字体

		textPaint.setTypeface(PackageConfig.Typeface);
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (StringUtils.isNotEmpty(item.getTextcolor())) {
			textPaint.setColor(Color.parseColor(item.getTextcolor()));
		}
		textPaint.setTextSize(item.getTextsize());

		// One wide CJK character sets the column width, and every character is then centred in
		// that column whatever its own width.
		float fontWidth = textPaint.measureText("正");
		int fontHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());

		int textwidth = (int) Math.ceil(fontWidth) + item.getPadding() * 2;
		// Each character takes a full line height; for example, 4 characters at fontHeight 20 with
		// padding 5 give 4*20 + 10 = 90px.
		int textheight = item.getText().length() * fontHeight + item.getPadding() * 2;

		Paint bgPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (StringUtils.isNotEmpty(item.getTextbgcolor())) {
			bgPaint.setColor(Color.parseColor(item.getTextbgcolor()));
		}

		Bitmap bitmap = Bitmap.createBitmap(textwidth, textheight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0, 0, textwidth, textheight, bgPaint);

		// With Align.CENTER, x marks each glyph's centre, so the bitmap's horizontal midpoint
		// centres every character.
		float baseX = (1.0f * textwidth) / 2;
		// This is the first character's baseline; the loop then moves each later character down by
		// fontHeight.
		float baseY = item.getPadding() + fontHeight - textPaint.descent();

		String text = item.getText();
		for (int i = 0; i < text.length(); i++) {
			canvas.drawText(String.valueOf(text.charAt(i)), baseX, baseY, textPaint);
			baseY = baseY + fontHeight;
		}

		return bitmap;
	}

	/**
	 * Only one listener is held: a new one replaces the old, and null turns forwarding off.
	 */
	public void setOnDoubleClickListener(OnDoubleClickListener l) {
		onDoubleClickListener = l;
	}

	/**
	 * Receives the view itself plus the item's dir, text and colour strings exactly as stored.
	 */
	public interface OnDoubleClickListener {
		void onDoubleClick(View v, int dir, String text, String textColor, String textBgColor);
	}

}
