/*
 * Search entry screen: the search button opens SearchDetailActivity with the typed text as the
 * keyword extra, or shows an inline tip when the field is empty. A text watcher toggles the clear
 * icon and hides the tip on every edit. The same tip area shows HTTP error messages from the
 * listener callbacks, through showprogressorerror.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.utils.ClickFilter;
import com.jallenex.view.IMTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		IHttpListener {

	/**
	 * Shows the clear icon only while the field has text, and removes any visible tip after each
	 * edit.
	 */
	private TextWatcher etwatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				ivcancel.setVisibility(View.GONE);
			} else {
				ivcancel.setVisibility(View.VISIBLE);
			}
			hideErrorTip();

		}

	};
	private EditText et_search_text;
	private IMTextView tvsearch;
	private ImageView ivcancel;

	private String keyword;

	// 错误提示
	private SmoothProgressBar smoothprogressbar;
	private RelativeLayout rl_errororprogress;
	private IMTextView tv_error_tip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);
		resetStatusBar();
		initUI();

		// Runs after initUI; the watcher registered there calls hideErrorTip, which needs these
		// views, but it fires only on later edits.
		initErrorTip();
	}

	/**
	 * Type 0 shows smsg and hides the progress bar, type 1 shows only the progress bar, and any
	 * other value only makes the container visible.
	 */
	public void showprogressorerror(String smsg, int type) {
		rl_errororprogress.setVisibility(View.VISIBLE);
		if (type == 0) {

			tv_error_tip.setText(smsg);
			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		} else if (type == 1) {
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hides the container and the tip text but leaves the progress bar's own visibility unchanged.
	 */
	public void hideErrorTip() {

		rl_errororprogress.setVisibility(View.GONE);

		tv_error_tip.setVisibility(View.GONE);

	}

	public void initErrorTip() {

		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);

	}

	private void initUI() {
		View rl_back = findViewById(R.id.search_back);
		rl_back.setOnClickListener(this);

		et_search_text = (EditText) findViewById(R.id.et_search_text);
		et_search_text.addTextChangedListener(etwatcher);
		ivcancel = (ImageView) findViewById(R.id.iv_search_cancel);
		ivcancel.setOnClickListener(this);
		tvsearch = (IMTextView) findViewById(R.id.tv_search_btn);
		tvsearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click is dropped whenever ClickFilter.filter returns true.
		if (ClickFilter.filter())
			return;
		switch (v.getId()) {
		case R.id.search_back:
			hideSoftKeyboard(v.getWindowToken());

			finish();
			break;

		case R.id.tv_search_btn:

			keyword = et_search_text.getText().toString();

			// Only an empty string is rejected; text made only of spaces is passed on as the
			// keyword.
			if (keyword.length() == 0) {
				showprogressorerror("文字不能为空哦!!!", 0);
			} else {
				hideSoftKeyboard(et_search_text);
				Intent intent = new Intent(this,
						SearchDetailActivity.class);
				intent.putExtra("keyword", keyword);
				startActivity(intent);
			}

			break;

		case R.id.iv_search_cancel:
			et_search_text.setText("");
			ivcancel.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {

		String smsg = methodName + ":" + status.getMessage();
		int code = status.getCode();

		// Status code -101 replaces the method-and-message text with a fixed message asking the
		// user to turn on the network.
		if (code == -101) {
			smsg = "网络不可用,请打开网络后重试.";
		}

		showprogressorerror(smsg, 0);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		// Shows the server's message from the JSON body; json must be non-null.
		String smsg = json.getMessage();
		showprogressorerror(smsg, 0);
	}

}
