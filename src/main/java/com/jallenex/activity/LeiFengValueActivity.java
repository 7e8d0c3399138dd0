/*
 * Shows a value and a follow count passed in the Intent, plus the stored nickname and avatar,
 * alongside a bought-product count requested from the server. onCreate reads the extras, binds the
 * views and starts the request under a dialog. Whether the request succeeds or fails,
 * initLocalData fills the screen. It swaps the product block for a default text when the value or
 * the count is zero.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.utils.AppUtils;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.view.IMImageView;
import com.jallenex.view.IMTextView;

public class LeiFengValueActivity extends BaseActivity implements
		View.OnClickListener, IHttpListener {

	private IMTextView tv_leifeng_value, tv_cnt, title_Text, tv_leifeng_name,
			tv_count, tv_default;
	/**
	 * Read from the "leifengval" and "followcnt" extras, each defaulting to 0 when absent.
	 */
	private int leifengval = 0, followcnt = 0;
	private LinearLayout ll_baobei;
	private IMImageView iv_leifeng_icon;
	private Context mContext;
	// 买到的商品个数
	private String count = "0";
	/**
	 * 头部
	 */
	private ImageView iv_back;
	private Http http;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leifeng_value);
		resetStatusBar();
		mContext = this;
		Intent intent = getIntent();
		leifengval = intent.getIntExtra("leifengval", 0);
		followcnt = intent.getIntExtra("followcnt", 0);
		initUI();
		loadMoreData();
	}

	/**
	 * 获取用户购买的商品
	 */
	private void loadMoreData() {
		if (http == null) {
			http = new Http(this);
		}
		// The request starts before the dialog is shown. Every callback calls cancleDialog and
		// then initLocalData.
		http.getProductBoughtCount();
		showDialog(mContext);
	}

	/**
	 * Reads the "success" flag. Only when it is true are result.productcnt stored in count and
	 * shown in tv_count. Otherwise count keeps "0".
	 */
	public void getProductBoughtCountSuccess(HttpJsonResponse response) {
		cancleDialog();
		boolean success = response.json.get("success").getAsBoolean();
		if (success) {
			count = response.json.getAsJsonObject("result").get("productcnt")
					.getAsString();
			tv_count.setText(response.json.getAsJsonObject("result")
					.get("productcnt").getAsString());
		}
		// Runs even when success is false, so the default text appears because count is still "0".
		initLocalData();
	}

	/**
	 * Makes ll_baobei visible first and hides it again at the end when either number is zero. The
	 * nickname and avatar come from the "NICK" and "USERIMAG" preferences, each defaulting to an
	 * empty string.
	 */
	private void initLocalData() {
		ll_baobei.setVisibility(View.VISIBLE);
		tv_leifeng_value.setText(String.valueOf(leifengval));
		tv_cnt.setText(String.valueOf(followcnt));
		tv_leifeng_name.setText(SysPreferences.getString("NICK", ""));
		AppUtils.displayNetImage(iv_leifeng_icon,
				SysPreferences.getString("USERIMAG", ""), null,
				R.drawable.defalut_touxiang);
		// The value is compared as text, so leifengval 0 gives "0" and selects the default view,
		// just as a count of "0" does.
		if ("0".equals(String.valueOf(leifengval)) || "0".equals(count)) {
			ll_baobei.setVisibility(View.GONE);
			tv_default.setVisibility(View.VISIBLE);
		}
	}

	private void initUI() {
		ll_baobei = (LinearLayout) findView(R.id.ll_baobei);
		tv_leifeng_value = (IMTextView) findView(R.id.tv_leifeng_value);
		tv_cnt = (IMTextView) findView(R.id.tv_cnt);
		iv_back = (ImageView) findView(R.id.iv_back);
		title_Text = (IMTextView) findView(R.id.title_Text);
		iv_leifeng_icon = (IMImageView) findView(R.id.iv_leifeng_icon);
		tv_leifeng_name = (IMTextView) findView(R.id.tv_leifeng_name);
		tv_count = (IMTextView) findView(R.id.tv_count);
		tv_default = (IMTextView) findView(R.id.tv_default);
		title_Text.setText(getResources().getString(R.string.leifeng_title));
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Both error overloads behave the same: they close the dialog, fill the screen with count
	 * unchanged and show a short network-failure toast.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		initLocalData();
		JalleNexToast.makeText(mContext, "网络请求失败,请保持您的网络畅通",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		initLocalData();
		JalleNexToast.makeText(mContext, "网络请求失败,请保持您的网络畅通",
				Toast.LENGTH_SHORT).show();
	}

}
