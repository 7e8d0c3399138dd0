/*
 * Lets the user pick a payment method, then a delivery method allowed for it, and returns both to
 * the caller. onCreate reads the preselected ids and asks the server for the options.
 * getPayAndShipSuccess stores them, keeps the preselection only if it is still offered, and draws
 * both groups. The cur* fields hold the selection, with -1 meaning none, and every change redraws
 * the option views from them. confirmPayAndShipType won't finish until both ids are set.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.PayAndShipType;
import com.jallenex.struct.ShipType;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.view.FlowLayout;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择支付方式和配送方式(两组流式排列的选项)。ConfirmOrderActivity 带 curpayid、curshipid 打开；
 * 可选的组合来自服务器(GetPayAndShip)：每种支付方式有它能用的配送方式。
 * 确定后返回 payid、payname、gateway、shipid、shipname。
 */
public class PayAndShipActivity extends BaseActivity implements View.OnClickListener, IHttpListener {

	private Http http;
	private FlowLayout fl_paytype;
	private FlowLayout fl_shiptype;
	/**
	 * Server options with null entries removed; their order here is their order on screen.
	 */
	private List<PayAndShipType> payList = new ArrayList<PayAndShipType>();

	/**
	 * -1 means nothing selected; it is also the default when the caller passes no id.
	 */
	private int curpayid = -1;
	private String curpayname = "";
	private String curgateway = "";
	private int curshipid = -1;
	private String curshipname = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payandship);
		Intent intent = getIntent();
		curpayid = intent.getIntExtra("curpayid", -1);
		curshipid = intent.getIntExtra("curshipid", -1);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		fl_paytype = (FlowLayout) findViewById(R.id.fl_paytype);
		fl_shiptype = (FlowLayout) findViewById(R.id.fl_shiptype);

		http = new Http(this);
		http.getPayAndShip();
	}

	/**
	 * Receives the server reply; a null list leaves both groups empty and clears the selection.
	 */
	public void getPayAndShipSuccess(List<PayAndShipType> list) {
		payList.clear();
		if (list != null) {
			for (PayAndShipType item : list) {
				if (item != null) {
					payList.add(item);
				}
			}
		}
		// 带进来的支付方式和配送方式还在可选的里面才保持选中
		PayAndShipType pay = getPay(curpayid);
		// Example: opened with curpayid 3 while the server lists only ids 1 and 2, both ids become
		// -1 and the user must choose again.
		if (pay == null) {
			curpayid = -1;
			curshipid = -1;
		} else {
			curpayname = pay.getPayname();
			curgateway = pay.getGateway();
			// The delivery id must be in this payment's own list, not in the list of any other
			// payment.
			ShipType ship = getShip(pay, curshipid);
			if (ship == null) {
				curshipid = -1;
			} else {
				curshipname = ship.getShipname();
			}
		}
		showPayList();
		showShipList();
	}

	/**
	 * The first match wins; null when no option has the id, as with -1.
	 */
	private PayAndShipType getPay(int payid) {
		for (PayAndShipType item : payList) {
			if (item.getPayid() == payid) {
				return item;
			}
		}
		return null;
	}

	private ShipType getShip(PayAndShipType pay, int shipid) {
		if (pay == null || pay.getShiplist() == null) {
			return null;
		}
		for (ShipType ship : pay.getShiplist()) {
			if (ship != null && ship.getShipid() == shipid) {
				return ship;
			}
		}
		return null;
	}

	private void showPayList() {
		// Rebuilt from scratch on every selection change, so the selected background always
		// follows curpayid.
		fl_paytype.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (PayAndShipType item : payList) {
			// Inflated with the parent for its layout params but not attached; the addView below
			// attaches it.
			View v = inflater.inflate(R.layout.payandship_payitem, fl_paytype, false);
			View ll_payitem = v.findViewById(R.id.ll_payitem);
			ImageView iv_paytype = (ImageView) v.findViewById(R.id.iv_paytype);
			IMTextView pay_item_txt = (IMTextView) v.findViewById(R.id.pay_item_txt);
			pay_item_txt.setText(item.getPayname());
			String gateway = item.getGateway() == null ? "" : item.getGateway();
			// The icon is chosen from the gateway text, and unknown gateways hide it.
			if (gateway.equals("wechat")) {
				iv_paytype.setImageResource(R.drawable.pay_weixin);
			} else if (gateway.contains("alipay")) {
				iv_paytype.setImageResource(R.drawable.pay_zhifubao);
			} else if (gateway.equals("advanceaccount")) {
				iv_paytype.setImageResource(R.drawable.pay_yue);
			} else {
				iv_paytype.setVisibility(View.GONE);
			}
			ll_payitem.setBackgroundResource(item.getPayid() == curpayid ? R.drawable.payandship_selected_bg
					: R.drawable.payandship_select_bg);
			// Every row shares the id ll_payitem, so the tag is what tells onClick which option
			// was tapped.
			ll_payitem.setTag(item);
			ll_payitem.setOnClickListener(this);
			fl_paytype.addView(v);
		}
	}

	/**
	 * 列出当前支付方式能用的配送方式
	 */
	private void showShipList() {
		fl_shiptype.removeAllViews();
		PayAndShipType pay = getPay(curpayid);
		// If no payment is selected, or the selected one has no delivery methods, the delivery
		// group stays empty.
		if (pay == null || pay.getShiplist() == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		for (ShipType ship : pay.getShiplist()) {
			if (ship == null) {
				continue;
			}
			View v = inflater.inflate(R.layout.payandship_shipitem, fl_shiptype, false);
			View ll_shipitem = v.findViewById(R.id.ll_shipitem);
			IMTextView tv_shiptype = (IMTextView) v.findViewById(R.id.tv_shiptype);
			tv_shiptype.setText(ship.getShipname());
			ll_shipitem.setBackgroundResource(ship.getShipid() == curshipid ? R.drawable.payandship_selected_bg
					: R.drawable.payandship_select_bg);
			ll_shipitem.setTag(ship);
			ll_shipitem.setOnClickListener(this);
			fl_shiptype.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that ClickFilter.filter() reports are ignored, option rows included.
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_ok:
			confirmPayAndShipType();
			break;
		case R.id.ll_payitem:
			selectPayItem(v);
			break;
		case R.id.ll_shipitem:
			selectShipItem(v);
			break;
		default:
			break;
		}
	}

	// 换了支付方式，配送方式要重新选
	private void selectPayItem(View v) {
		PayAndShipType item = (PayAndShipType) v.getTag();
		// Tapping the payment that is already selected keeps the chosen delivery method.
		if (item != null && curpayid != item.getPayid()) {
			curpayid = item.getPayid();
			curpayname = item.getPayname();
			curgateway = item.getGateway();
			curshipid = -1;
			curshipname = "";
			showPayList();
			showShipList();
		}
	}

	private void selectShipItem(View v) {
		ShipType item = (ShipType) v.getTag();
		if (item != null && curshipid != item.getShipid()) {
			curshipid = item.getShipid();
			curshipname = item.getShipname();
			showShipList();
		}
	}

	private void confirmPayAndShipType() {
		// A negative id means no choice; each toast names the choice that is missing.
		if (curpayid < 0) {
			JalleNexToast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		if (curshipid < 0) {
			JalleNexToast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("payid", curpayid);
		intent.putExtra("payname", curpayname);
		intent.putExtra("gateway", curgateway);
		intent.putExtra("shipid", curshipid);
		intent.putExtra("shipname", curshipname);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		String smsg = "获取支付方式失败";
		// -101 is the status code treated as no network.
		if (status.getCode() == -101) {
			smsg = "网络不可用,请打开网络后重试.";
		}
		JalleNexToast.makeText(this, smsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {
		// Uses the server's message when there is one, and the generic failure text otherwise.
		String smsg = json == null ? "" : json.getMessage();
		if (smsg == null || smsg.length() == 0) {
			smsg = "获取支付方式失败";
		}
		JalleNexToast.makeText(this, smsg, Toast.LENGTH_SHORT).show();
	}
}
