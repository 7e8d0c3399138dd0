/*
 * Shows one ordered product passed in through the Intent, asks for a return reason, and sends a
 * return request for that product's full quantity. onCreate runs initUI and then initData, which
 * fills the views from the "ProdItem", "oid" and "os" extras. Pressing submit runs checkout, which
 * checks the reason and opens a confirmation dialog with request code 10. Confirming runs
 * submitApplay, which reads the orderid, os, prodItem and reason fields set earlier and calls
 * Http.ReturnOrder. The success and error callbacks close the progress dialog, and success also
 * finishes the activity with result code 101.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.OrderProdItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.CustomProgressDialog;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.text.DecimalFormat;

/**
 * Acts as the click listener for the back and submit views, the HTTP listener passed to Http, and
 * the listener for the confirmation dialog's buttons.
 */
public class ApplyForReturnedActivity extends BaseActivity implements
		View.OnClickListener, IHttpListener, ISimpleDialogListener {

	private Button apply_returned_submit;// 提交按钮
	private ImageView apply_returned_image;// 商品图片
	private IMTextView apply_returned_title;// 商品标题
	private IMTextView apply_returned_color;// 商品颜色
	private IMTextView apply_returned_size;// 商品尺码
	private IMTextView apply_returned_money;// 商品单价
	private IMTextView apply_returned_sum;// 商品数量
	private IMTextView apply_returned_sum_message;// 退款描述
	private IMTextView apply_returned_sum_money;// 退款总价
	private IMTextView apply_returned_sum_money1;// 退款
	private DisplayImageOptions options;
	private ProgressBar loading;
	private EditText apply_returned_edittext;// 退款原因
	private IMTextView net_error_tip;
	private ImageView apply_back;
	private IMTextView apply_returned_postalcode;// 邮政编码
	private IMTextView apply_returned_address;// 收货地址
	private IMTextView apply_returned_recipients;// 收货人
	private IMTextView apply_returned_tel;// 收货人电话
	private CustomProgressDialog dialog;
	private Http http;
	/**
	 * Stays -1 when the "oid" extra is missing, and submitApplay then sends nothing.
	 */
	private long orderid;
	private long pid;
	/**
	 * Set by checkout before the dialog opens, and read later by submitApplay once the user
	 * confirms.
	 */
	private String reason;
	private OrderProdItem prodItem;
	/**
	 * Read from the "os" extra with -1 as the default, and sent to the server as a string.
	 */
	private int os;
	/**
	 * Row holding the color and size views; it is hidden unless the product has exactly two specs.
	 */
	private View color_size;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apply_for_returned);
		setTheme(R.style.CustomLightThemezdy);
		mContext = this;
		// When this returns true, the titlestatus placeholder is given the status bar's height and
		// made visible, so the header sits below the status bar.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		// initUI must run first because initData writes into the views it looks up.
		initUI();
		initData();
	}

	private void initUI() {
		net_error_tip = (IMTextView) findViewById(R.id.net_error_tip);
		// 头部返回按钮
		apply_back = (ImageView) findViewById(R.id.apply_back);
		apply_back.setOnClickListener(this);
		// 商品图片
		apply_returned_image = (ImageView) findViewById(R.id.apply_returned_image);
		// 商品名称
		apply_returned_title = (IMTextView) findViewById(R.id.apply_returned_title);
		// 商品颜色
		apply_returned_color = (IMTextView) findViewById(R.id.apply_returned_color);
		// 商品尺码
		apply_returned_size = (IMTextView) findViewById(R.id.apply_returned_size);
		// 商品单价
		apply_returned_money = (IMTextView) findViewById(R.id.apply_returned_money);
		// 商品数量
		apply_returned_sum = (IMTextView) findViewById(R.id.apply_returned_sum);
		// 商品描述
		apply_returned_sum_message = (IMTextView) findViewById(R.id.apply_returned_sum_message);
		// 退款总价
		apply_returned_sum_money = (IMTextView) findViewById(R.id.apply_returned_sum_money);
		// 退款价格
		apply_returned_sum_money1 = (IMTextView) findViewById(R.id.apply_returned_sum_money1);
		// 退货理由
		apply_returned_edittext = (EditText) findViewById(R.id.apply_returned_edittext);
		color_size =  findViewById(R.id.color_size);
		// 提交按钮
		apply_returned_submit = (Button) findView(R.id.apply_returned_submit);
		apply_returned_submit.setOnClickListener(this);
		loading = (ProgressBar) findViewById(R.id.loading);
	}

	private void initData() {
		Intent i = getIntent();
		if (i != null) {
			orderid = i.getLongExtra("oid", -1l);
			os = i.getIntExtra("os", -1);
			prodItem = (OrderProdItem) i.getExtras().getSerializable("ProdItem");
			if (prodItem != null) {
				apply_returned_title.setText(prodItem.getProductname());
				double adjustedprice = prodItem.getAdjustedprice();
				// The pattern "#0.00" always keeps one integer digit and two decimals, so 0.5
				// becomes "0.50" and 12 becomes "12.00".
				DecimalFormat decimalFormat = new DecimalFormat("#0.00");
				apply_returned_money.setText("￥"
						+ decimalFormat.format(adjustedprice));
				int quantity = prodItem.getQuantity();
				apply_returned_sum.setText("x" + quantity);
				apply_returned_sum_message.setText("共" + quantity + "件商品");
				// The refund is the unit price times the quantity; for example, 3 × 19.9 = 59.7
				// shows as "59.70". Both refund views show the same value.
				String moneySum = decimalFormat.format(quantity * adjustedprice);
				apply_returned_sum_money.setText("￥" + moneySum);
				apply_returned_sum_money1.setText("￥" + moneySum);
				// Spec 1 fills the color view and spec 0 fills the size view. With any other spec
				// count the row is made INVISIBLE, so it still takes up its layout space.
				if (prodItem.getSpecs().size() == 2 ) {
					apply_returned_color.setText(prodItem.getSpecs().get(1).getValue());
					apply_returned_size.setText(prodItem.getSpecs().get(0).getValue());
				}else {
					color_size.setVisibility(View.INVISIBLE);
				}
				// The options must be built here because displayImage reads this field right away.
				initOptions();
				String url = prodItem.getPic();
				ImageLoader.getInstance().displayImage(url, apply_returned_image,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {

								// The spinner is hidden on failure as well as on completion, but a
								// cancelled load leaves it showing.
								loading.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {

								loading.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});

			}

		}
	}

	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true, the click is dropped and neither the back nor
		// the submit action runs.
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.apply_back:
			finish();
			break;
		case R.id.apply_returned_submit:
			checkout();
			break;

		}
	}
	
	private void createDialog(){
		// Request code 10 is what onPositiveButtonClicked checks before submitting. Cancel is the
		// neutral button, and its handler does nothing.
		SimpleDialogFragment.createBuilder(ApplyForReturnedActivity.this, getSupportFragmentManager())
							.setCancelable(true)
							.setMessage("确定要退货吗？")
							.setPositiveButtonText(" 确定")
							.setNeutralButtonText("取消")
							.setRequestCode(10)
							.show();
	}

	private void checkout() {
		reason = apply_returned_edittext.getText().toString();
		// With an empty reason only a toast appears, so the confirmation dialog never opens and no
		// request is sent.
		if (StringUtils.isEmpty(reason)) {
			JalleNexToast.makeText(this, "请填写退货理由", Toast.LENGTH_SHORT).show();
		} else {
			createDialog();
		}
	}

	// 提交申请
	private void submitApplay() {
		// The Http client is created on the first submit and reused on retries, with this activity
		// as its listener.
		if (http == null) {
			http = new Http(this);
		}
		// If either extra was missing, the request is skipped silently and no progress dialog is
		// shown.
		if (orderid != -1 && os != -1) {
			long itemId = prodItem.getItemid();
			int cnt = prodItem.getQuantity();
			http.ReturnOrder(orderid,itemId,cnt,reason,String.valueOf(os));
			// The progress dialog opens after the request is issued, and each callback below
			// closes it with cancleDialog.
			showDialog(mContext, "正在提交");
		}
	}

	/**
	 * Result code 101 with an empty Intent tells the caller the return was accepted before this
	 * screen closes.
	 */
	public void ReturnOrderSuccess(String json) {
		net_error_tip.setVisibility(View.GONE);
		cancleDialog();
		JalleNexToast.makeText(this, "退货成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		setResult(101, intent);
		finish();
	}

	/**
	 * A network-level failure shows the inline error tip without a toast and leaves the screen
	 * open for another try.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus pStatus) {
		cancleDialog();
		net_error_tip.setVisibility(View.VISIBLE);
	}

	/**
	 * An error that arrives with a server response hides the tip and shows a failure toast
	 * instead, and the screen stays open.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus pStatus,
			HttpJsonResponse response) {
		net_error_tip.setVisibility(View.GONE);
		cancleDialog();
		JalleNexToast.makeText(this, "退货失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 10){
			submitApplay();
		}
	}

	/**
	 * The dialog has no negative button set, so this is never needed, and choosing cancel sends
	 * nothing.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}


}
