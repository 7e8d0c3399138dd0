/*
 * Shows the user's total, available and pending balances, taken from a parcelable extra named
 * "yue". Tapping a row opens YueDetailActivity with a type code that marks which balance was
 * tapped. HTTP errors reported through the listener are shown in the error/progress panel.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.struct.YueItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.view.IMTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class YueActivity extends BaseActivity implements IHttpListener,
		OnClickListener {
	private String TAG = YueActivity.class.getSimpleName();
	private RelativeLayout rl_errororprogress;
	private IMTextView tv_error_tip;
	private SmoothProgressBar smoothprogressbar;

	private IMTextView tv_total;
	private IMTextView tv_keyong;
	private IMTextView tv_notarrive;
	private IMTextView tv_fanli_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yue);
		// The status bar is reset before the views are looked up.
		resetStatusBar();
		initUI();
		// Must run before any error callback, since showprogressorerror uses these three views.
		initErrorTip();
		initData();
	}

	private void initUI() {
		tv_fanli_time = (IMTextView) findView(R.id.tv_fanli_time);
		// The rebate-arrival text is a fixed constant, not per-user data.
		tv_fanli_time.setText(shareAppKeyUtils.FANLIDAOZHANGSTR);

		findView(R.id.iv_back).setOnClickListener(this);
		findView(R.id.rl_total).setOnClickListener(this);
		findView(R.id.rl_keyong).setOnClickListener(this);
		findView(R.id.rl_notarrive).setOnClickListener(this);

		tv_total = (IMTextView) findView(R.id.tv_total);
		tv_keyong = (IMTextView) findView(R.id.tv_keyong);
		tv_notarrive = (IMTextView) findView(R.id.tv_notarrive);
	}

	private void initErrorTip() {
		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
	}

	private void initData() {
		YueItem yueitem = getIntent().getParcelableExtra("yue");
		// With no extra, the three amount views keep their layout text.
		if (yueitem != null) {
			// Each amount is formatted to two decimals with a currency suffix, for example 12.5
			// becomes "12.50 元".
			tv_total.setText(String.format("%.2f 元",
					yueitem.getTotalbalance()));
			tv_keyong.setText(String.format("%.2f 元",
					yueitem.getAvailablebalance()));
			tv_notarrive.setText(String.format("%.2f 元",
					yueitem.getUnavailablebalance()));
		}
	}

	@Override
	public void onClick(View view) {
		if (ClickFilter.filter()) {
			return;
		}
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.rl_total:
			// Type codes match the rows: 1 total, 2 available, 3 pending.
			gotoYueDetail(1);
			break;
		case R.id.rl_keyong:
			gotoYueDetail(2);
			break;
		case R.id.rl_notarrive:
			gotoYueDetail(3);
			break;
		default:
			break;
		}
	}

	private void gotoYueDetail(int type) {
		Intent intent = new Intent(this, YueDetailActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		String smsg = methodName + ":" + status.getMessage();
		// A network failure replaces the default "method:message" text with a fixed message asking
		// the user to turn on the network.
		if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
			smsg = "网络不可用,请打开网络后重试.";
		}
		showprogressorerror(smsg, 0);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		// The server's JSON message is shown as it is.
		String smsg = json.getMessage();
		showprogressorerror(smsg, 0);
	}

	/**
	 * 
	 * @param smsg
	 *            提示语
	 * @param type
	 *            类型 0 显示提示语 1显示进度条
	 */
	public void showprogressorerror(String smsg, int type) {
		// The panel becomes visible for any type; a type other than 0 or 1 changes nothing inside
		// it.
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

}
