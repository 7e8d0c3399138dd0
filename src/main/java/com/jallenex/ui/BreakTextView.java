/*
 * Text view that draws its own text one character at a time, starting a new line at each '\n' or
 * when the next character would not fit in the width left after padding. Each line's baseline is
 * textSize times its line number counted from one. After drawing, the view resizes its height from
 * the number of lines.
 */
package com.jallenex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.jallenex.view.IMTextView;

public class BreakTextView extends IMTextView {
	private Paint paint1 = new Paint();
	/**
	 * These values are read once during field initialisation; onDraw reads the text again each
	 * time, but textSize and the paddings keep their construction-time values.
	 */
	private String text = getText().toString();
	private float textSize = getTextSize();
	private int textColor = getTextColors().getDefaultColor();
	private float paddingLeft = getPaddingLeft();
	private float paddingRight = getPaddingRight();
	private float textShowWidth;
	private int maxlines;

	public BreakTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint1 = getPaint();// 获取该View的画笔
	} 

	@Override
	protected void onDraw(Canvas canvas) {
		textShowWidth = this.getMeasuredWidth() - paddingLeft - paddingRight;// 总共可以显示的宽度
		int lineNumber = 0;
		text = this.getText().toString();
		
		if (text != null) {

			char[] textCharArray = text.toCharArray();
			float drawedWidth = 0;// 已经绘制过的宽度

			for (int i = 0; i < textCharArray.length; i++) {
				float tempwidth = paint1.measureText(textCharArray, i, 1);// 测量待画的字符的宽度
				if (textCharArray[i] == '\n') {
					lineNumber++;
					drawedWidth = 0;
				} else {
					// wrap to the next line when the character no longer fits
					if (textShowWidth - drawedWidth < tempwidth) {
						lineNumber++;
						drawedWidth = 0;
					}
					canvas.drawText(textCharArray, i, 1, paddingLeft + drawedWidth,
							textSize * (lineNumber + 1), paint1);// 绘制字符
					drawedWidth += tempwidth;// 当前行已经画掉字的宽度
				}
			}

			// lineNumber counts breaks, so lineNumber+1 lines were drawn and two more lines of
			// space are added; for example, 2 breaks at 20px text give 5*20 = 100px.
			this.setHeight((lineNumber + 3) * ((int) textSize));
		}
	}
}
