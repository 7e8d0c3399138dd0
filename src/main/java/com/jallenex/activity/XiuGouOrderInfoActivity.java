/*
 * Shows one order's details. onCreate takes the order id from the launching extras, preferring the
 * id and status of a serialized XiuGouOrderItem under "TEMP" when one is present. initUI builds a
 * hidden header and the adapter, then requests the detail; getOrderDetailSuccess fills the
 * address, price and payment labels, hands the item list to the adapter and reveals the header.
 * Tapping a product opens its detail page, tapping return starts ApplyForReturnedActivity for a
 * result, and onActivityResult marks the remembered item's return status; errors only close the
 * progress dialog.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.adapter.XiuGouOrderInfoAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.mgr.KKeyeActivityMgr;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.OrderProdItem;
import com.jallenex.struct.XiuGouOrderItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.jallenex.view.MyListView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XiuGouOrderInfoActivity extends BaseActivity implements IHttpListener,
		OnClickListener,ISimpleDialogListener {

	Http http;
	XiuGouOrderInfoAdapter orderAdapter;
	MyListView lv;
	private View header = null;

	private RelativeLayout rl_paymentstatus;
	
	ImageView img_back;
	long orderid;
	int orderstatus;
	/**
	 * Remembers the item whose return was requested so that onActivityResult can update it after
	 * the child screen closes.
	 */
	OrderProdItem itemtuihuo;// 申请退货
	private XiuGouOrderItem xiuGouOrderItem;
	private IMTextView tv_order_time;
	
	long time = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugouorderinfoactivity);
		// With a translucent status bar, the titlestatus strip is sized to the status bar height
		// and shown; its layout params are cast to RelativeLayout.LayoutParams, so its parent in
		// the layout must be a RelativeLayout.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
			int SbHeight = Utils.getStatusBarHeight(this);
			layoutParams.height = SbHeight;
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		Intent intent = getIntent();
		// Requires the launching intent to carry extras. "orderid" is used only when no "TEMP"
		// item is supplied, and without that item orderstatus stays 0.
		Bundle bundle = intent.getExtras();
		xiuGouOrderItem = (XiuGouOrderItem) bundle.get("TEMP");
		orderid = bundle.getLong("orderid");
		if (xiuGouOrderItem != null) {
			orderstatus = xiuGouOrderItem.getOrderstatus();
			orderid = xiuGouOrderItem.getOrderid();
		}
		
		initUI();
		
		// 设置主题
		setTheme(R.style.CustomLightThemezdy);
	}

	private void initUI() {
		rl_paymentstatus = (RelativeLayout) findView(R.id.rl_paymentstatus);
		http = new Http(this);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		// Inflated without a parent and hidden until the detail arrives, so no empty order-time
		// row shows while loading.
		header = LayoutInflater.from(this).inflate(
				R.layout.item_orderinfo_header, null);
		header.setVisibility(View.GONE);
		tv_order_time = (IMTextView) header.findViewById(R.id.tv_order_time);
		
		lv = (MyListView) findViewById(R.id.xiugou_order_listview);
		
		lv.addHeaderView(header);
		orderAdapter = new XiuGouOrderInfoAdapter(this);
		lv.setAdapter(orderAdapter);
		// 加载数据
		initData();
	}
	@Override
	public void onClick(View v) {
		// 连续点击过滤器
		if (ClickFilter.filter())
			return;
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		// 商品进入详情
		case R.id.xiugou_order_item_rlinfo:
			OrderProdItem itemorinfo = (OrderProdItem) v.getTag();
			Intent intentorinfo = new Intent();
			intentorinfo.putExtra("gi", itemorinfo.getProductid());
			intentorinfo.setClass(this, ProductDetailActivity.class);
			this.startActivity(intentorinfo);
			break;
		// 申请退货
		case R.id.xiugou_order_item_tuohuo:
			// The local shadows the field; the field is also set so that it keeps the item for
			// onActivityResult.
			OrderProdItem itemtuihuo = (OrderProdItem) v.getTag();
			this.itemtuihuo = itemtuihuo;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtra("oid", orderid);
			intent.putExtra("os", orderstatus);
			bundle.putSerializable("ProdItem", itemtuihuo);
			intent.putExtras(bundle);
			intent.setClass(this, ApplyForReturnedActivity.class);
			// Uses request code 101; the result handler checks the result code, not the request
			// code, against 101.
			this.startActivityForResult(intent, 101);
			break;
		}
	}

	// 加载数据
	private void initData() {
		LoadMoreData(1);//加载全部
	}

	// 加载数据
	private void LoadMoreData(int iType) {
		if (http == null) {
			http = new Http(this);
		}
		// The dialog is closed by the success callback or by either error callback.
		http.getOrderDetail(orderid);
		showDialog(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Example: if the return screen finishes with result code 101, the remembered item gets
		// returnstatus 0 and the list redraws; any other result, or no remembered item, changes
		// nothing.
		if (resultCode == 101) {
			// 点击了申请退货按钮
			if (this.itemtuihuo != null) {
				this.itemtuihuo.setReturnstatus(0);// 将订单详情变成已经申请退货的状态
				this.orderAdapter.notifyDataSetChanged();
			}

		}

	}

	public void getOrderDetailSuccess(XiuGouOrderItem orderinfo) {
		cancleDialog();
		if (orderinfo != null) {

			IMTextView xiugou_orderinfo_name = (IMTextView) findViewById(R.id.xiugou_orderinfo_name);
			xiugou_orderinfo_name.setText(orderinfo.getShipname());
			IMTextView xiugou_orderinfo_tel = (IMTextView) findViewById(R.id.xiugou_orderinfo_tel);
			xiugou_orderinfo_tel.setText(orderinfo.getShipcellphone());
			IMTextView xiugou_orderinfo_ress = (IMTextView) findViewById(R.id.xiugou_orderinfo_ress);
			xiugou_orderinfo_ress.setText(orderinfo.getShipaddress());
			// The goods amount excludes freight: orderprice 58.00 and freight 8.00 show ￥50.00,
			// while the total label below shows ￥58.00.
			IMTextView xiugou_orderinfo_txtje = (IMTextView) findViewById(R.id.xiugou_orderinfo_txtje);
			xiugou_orderinfo_txtje.setText(String.format("￥%.2f",
					orderinfo.getOrderprice() - orderinfo.getFreight()));
			IMTextView xiugou_orderinfo_txtzf = (IMTextView) findViewById(R.id.xiugou_orderinfo_txtzf);
			xiugou_orderinfo_txtzf.setText(orderinfo.getPaymenttypename());
			IMTextView xiugou_orderinfo_txtps = (IMTextView) findViewById(R.id.xiugou_orderinfo_txtps);
			xiugou_orderinfo_txtps.setText(String.format("￥%.2f",
					orderinfo.getFreight()));
			IMTextView xiugou_orderinfo_txtly = (IMTextView) findViewById(R.id.xiugou_orderinfo_txtly);
			xiugou_orderinfo_txtly.setText(orderinfo.getRemark());
			IMTextView xiugou_orderinfo_txtordp = (IMTextView) findViewById(R.id.xiugou_orderinfo_txtordp);
			xiugou_orderinfo_txtordp.setText(String.format("￥%.2f",
					orderinfo.getOrderprice()));
			orderAdapter.setXiuGouOrderItem(orderinfo);
			orderAdapter.AddListData(orderinfo.getOrderitemlist());
			orderAdapter.notifyDataSetChanged();
			header.setVisibility(View.VISIBLE);
			//下单时间
			Date date = new Date(orderinfo.getTimestamp() + PackageConfig.timestamp);
			// The order time is the item's timestamp plus PackageConfig.timestamp, read by Date as
			// milliseconds and formatted with two spaces between the date and the time.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			String result = formatter.format(date);
			
			tv_order_time.setText(result);
			
			// Net effect: the payment-status row is hidden only for status 0; status 2 and any
			// other value, e.g. 1 or 5, show it.
			rl_paymentstatus.setVisibility(View.GONE);

			//等待支付
			if (orderinfo.getPaymentstatus() == 2) {
				rl_paymentstatus.setVisibility(View.VISIBLE);
			}else if(orderinfo.getPaymentstatus() == 0){
				rl_paymentstatus.setVisibility(View.GONE);
			}else{
				rl_paymentstatus.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
	}
	@Override
	public void onPositiveButtonClicked(int requestCode) {

		// Request code 43 runs the same sequence as the home screen: preferences reset, the
		// manager's exitlogin, the login screen opened and this one finished.
		if (requestCode == 43) {
			KKeyeKeyConfig.getInstance().putBoolean("isLogin", false);
			SysPreferences.putLong("ZIDONG_QIANDAO_DATE", 0);
			SysPreferences.putInt("exitlogin", 1);
			KKeyeKeyConfig.getInstance();
			KKeyeKeyConfig.UpdataList();
			KKeyeActivityMgr.getInstance().exitlogin();
			Intent intent = new Intent();
			intent.setClass(this, RegLoginActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

}
