/*
 * Builds a title-less dialog in code: a spinner above a white message, inside a padded,
 * semi-transparent black box. The window background is transparent, so only the box shows.
 */
package com.jallenex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 载入中对话框：转圈的进度条加一行提示文字。
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String strMessage) {
		super(context);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 16dp is converted to pixels by screen density; the message gets half of it as top
		// padding.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.parseColor("#cc000000"));

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView tvMsg = new TextView(context);
		tvMsg.setTextColor(Color.WHITE);
		tvMsg.setGravity(Gravity.CENTER);
		tvMsg.setPadding(0, pad / 2, 0, 0);
		tvMsg.setText(strMessage);
		layout.addView(tvMsg);

		setContentView(layout);
		if (getWindow() != null) {
			// Clears the dialog's default window background, leaving only the layout's dark box
			// visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
