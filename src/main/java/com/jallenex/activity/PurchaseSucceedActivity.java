/*
 * Purchase-success screen with back, share, order-details and my-orders actions. initUI wires the
 * buttons first, then initData reads the order id, product id and share picture URL from the
 * intent. Sharing downloads the picture through ImageLoader and opens the share menu only once the
 * bitmap has arrived. The back button and the hardware back key both go to GoGouHome instead of
 * just finishing.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.share.ShareMenu;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

//购买成功
public class PurchaseSucceedActivity extends BaseActivity implements View.OnClickListener{
	//订单id
	private long orderid;
	//分享产品的id
	private long share_productid;
	//分享产品的图片
	private String share_pic;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_succeed);
		// When handleTranslucentStatus returns true, the titlestatus strip is sized to the status
		// bar height and shown, so the title sits below the status bar.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		initUI();
		initData();
	}
	//初始化数据
	private void initData() {
		Intent intent = getIntent();
		// Both ids default to -1 when missing, and share_pic stays null.
		orderid = intent.getLongExtra("orderid", -1);
		share_productid = intent.getLongExtra("share_productid", -1);
		share_pic =intent.getStringExtra("share_pic");
	}
	//初始化界面
	private void initUI() {
		View view = findViewById(R.id.collect_back);
		view.setOnClickListener(this);
		findViewById(R.id.purchase_succeed_shared).setOnClickListener(this);
		findViewById(R.id.purchase_succeed_details).setOnClickListener(this);
		findViewById(R.id.purchase_succeed_myshopping).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click is dropped when ClickFilter.filter returns true.
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.collect_back:
			//返回
			// 跳转到秀购Home
			ActivityGoToUtils.GoGouHome(this);
			break;
		case R.id.purchase_succeed_shared:
			//分享按钮
			final Activity activity = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The image loads asynchronously; on failure only a toast about the slow
					// network is shown, and cancellation does nothing.
					ImageLoader.getInstance().loadImage(share_pic, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
						}
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							JalleNexToast.makeText(activity,"分享失败,网络较慢.稍后再试.",0).show();
						}
						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							// Builds the goods share from the product id converted by
							// StringUtils.convertNumber, the downloaded bitmap, an empty string,
							// the picture URL and 1.
							ShareContent shareContent = new ShareContent(shareAppKeyUtils.SHARE_GOODS,
									 StringUtils.convertNumber(share_productid), bitmap, "", share_pic,1);
							shareContent.setDimensionalcode(ShareContent.IMAGE_BITMAP);
							ShareMenu shareMenu = new ShareMenu(mContext,activity,2);
							shareMenu.setShareType(1);
							shareMenu.setContent(shareContent);
							shareMenu.showAtLocation(new ImageView(mContext));
						}
						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					});
				}
			});
			break;
		case R.id.purchase_succeed_details:
			// 跳转到查看订单详情
			Intent intent = new Intent(this,XiuGouOrderInfoActivity.class);
			intent.putExtra("orderid", orderid);
			startActivity(intent);
			break;
		case R.id.purchase_succeed_myshopping:
			// 跳转到我的秀购列表
			KKeyeSharedPreferences.getInstance().putString("open_xiugou_home_tag", "open_xiugou_home");
			Intent intentsd = new Intent();
			XiuGouActivity.tpActivity=1;
			intentsd.setClass(this, XiuGouActivity.class);
			intentsd.putExtra("TYPE", 1+"");
			startActivity(intentsd);
			break;
		}		
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key goes to GoGouHome and consumes the event; other keys return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//返回
			// 跳转到秀购Home
			ActivityGoToUtils.GoGouHome(this);
			return true;
		}
			return false;
	}
}
