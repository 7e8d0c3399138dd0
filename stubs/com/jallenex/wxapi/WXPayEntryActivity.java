package com.jallenex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ payment gateway's screen (WeChat / Alipay payment of a charge, declared in
 * the manifest as com.jallenex.wxapi.WXPayEntryActivity). Billing can't be had here: it takes the
 * charge (extra com.pingplusplus.android.PaymentActivity.CHARGE) and answers at once that the
 * payment was not made (pay_result "fail", error_msg, extra_msg). Only a test's own call to
 * {@link #answerNextWith} may make it answer otherwise; the app never calls it.
 */
public class WXPayEntryActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static String nextResult;

	/** Test hook: the pay_result of the next payment ("success", "cancel", ...). */
	public static void answerNextWith(String payResult) {
		nextResult = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		String result = nextResult != null ? nextResult : "fail";
		nextResult = null;
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", "success".equals(result) ? "" : "支付服务不可用");
		data.putExtra("extra_msg", charge == null ? "" : charge);
		setResult(RESULT_OK, data);
		finish();
	}
}
