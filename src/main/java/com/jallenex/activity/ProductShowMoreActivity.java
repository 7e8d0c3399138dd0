/*
 * Shows a product's photo posts in a pull-to-refresh list that can be pulled from either end, with
 * pages loaded through Http for the product id passed in the intent. onCreate builds the views
 * first, and initData creates the adapter before the first load because loadMoreData reads the
 * adapter's last timestamp. Of the two public success methods, the first replaces the list and the
 * second appends to it. The onHttpError overloads put an error tip in the shared error/progress
 * layout. Item clicks go through onClick, which keeps the clicked view so the navigation helpers
 * can read the FriendShowDetailItem stored as its tag.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.ProductShowAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.FriendShowDetail;
import com.jallenex.struct.FriendShowDetailItem;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.view.IMTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

//商品的晒图 更多的界面
public class ProductShowMoreActivity extends BaseActivity implements View.OnClickListener, IHttpListener {
	private static final String TAG = ProductShowMoreActivity.class
			.getSimpleName();
	/**
	 * Page size sent with every list request.
	 */
	private int maxNum = 20;
	private PullToRefreshListView plView;
	private ProductShowAdapter adapter;
	/**
	 * Product id from the intent, or -1 when the extra is absent.
	 */
	private long pid;
	private Http http;
	/**
	 * Last clicked view, saved so gotoOtherUserHome and gotoShowDetail can read its tag after the
	 * switch.
	 */
	private View curView;
	// 错误提示
	private RelativeLayout rl_errororprogress;
	// 错误提示
	private IMTextView tv_error_tip;
	// 加载中
	private SmoothProgressBar smoothprogressbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productshowmore);
		resetStatusBar();
		// 初始化界面
		initUI();
		// 加载/错误提示
		initErrorTip();
		// 初始化数据
		initData();
	}

	private void initUI() {
		View iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		plView = (PullToRefreshListView) findViewById(R.id.listView);
		// BOTH turns on pull-down and pull-up, which call the two listener methods below.
		plView.setMode(PullToRefreshBase.Mode.BOTH);
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Type 1 is used for pull-down and for the first load in initData; type 0 is used
				// for pull-up.
				loadMoreData(1);
				// The refresh indicator is hidden after a fixed 1000 ms, whether or not the
				// request has answered.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						plView.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreData(0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						plView.onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

	//加载/错误提示
	private void initErrorTip() {
		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
	}

	// 初始化数据
	private void initData() {
		pid = getIntent().getLongExtra("pid", -1);
		adapter = new ProductShowAdapter(this);
		plView.setAdapter(adapter);
		// The dialog shown here is closed by getProductShowListSuccess or by either onHttpError
		// overload.
		showDialog(this);
		loadMoreData(1);
	}

	// 加载数据
	private void loadMoreData(int type) {
		// The Http instance is created on the first load and reused for later pulls.
		if (http == null) {
			http = new Http(this);
		}
		// Sends the adapter's last timestamp as the paging cursor, with page size maxNum, the
		// product id and a fixed -1.
		http.getProductShowList(type, adapter.getLastTimestamp(), maxNum, pid, -1);
	}

	// 获取晒图列表成功-网络请求成功回调
	public void getProductShowListSuccess(FriendShowDetail item) {
		cancleDialog();
		rl_errororprogress.setVisibility(View.GONE);
		// Clearing first makes this replace the list, so a pull-down reload does not duplicate
		// rows.
		adapter.clearData();
		adapter.addListData(item.getShowlist());
		adapter.notifyDataSetChanged();
	}

	// 底部拉取数据晒图成功-网络请求成功回调
	public void getProductShowListBottomSuccess(FriendShowDetail item) {
		// Appends without clearing and leaves the dialog and error layout as they are.
		adapter.addListData(item.getShowlist());
		adapter.notifyDataSetChanged();
	}

	// 错误状态展示/加载状态显示
	// type=0 错误显示 type=1 加载显示
	public void showprogressorerror(String smsg, int type) {
		rl_errororprogress.setVisibility(View.VISIBLE);
		// Any type other than 0 or 1 only makes the layout visible and leaves its children
		// unchanged.
		if (type == 0) {
			tv_error_tip.setText(smsg);
			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		} else if (type == 1) {
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}
	}

	//网络请求错误回调
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		String smsg = (methodName + ":" + status.getMessage());
		// Code -101 is replaced by a "network unavailable" message; otherwise the tip is the
		// method name and status message joined by a colon, e.g. "getProductShowList:" followed by
		// the message.
		if (status.getCode() == -101) {
			smsg = "网络不可用,请打开网络后重试.";
		}
		showprogressorerror(smsg, 0);
	}

	//网络请求错误回调
	@Override
	public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {
		cancleDialog();
		// Shows the message carried in the JSON response.
		String smsg = (json.getMessage());
		showprogressorerror(smsg, 0);
	}

	//按钮点击回调
	@Override
	public void onClick(View v) {
		// A click is dropped when ClickFilter.filter returns true.
		if (ClickFilter.filter()) {
			return;
		}
		curView = v;
		switch (v.getId()) {
		//返回
		case R.id.iv_back:
			finish();
			break;
		//头像
		case R.id.iv_head:
			gotoOtherUserHome();
			break;
		//内容
		case R.id.ll_content:
			gotoShowDetail();
			break;
		default:
			break;
		}

	}
	// 头像点击 个人中心
	private void gotoOtherUserHome() {
		if (curView != null) {
			FriendShowDetailItem item = (FriendShowDetailItem) curView.getTag();
			if (item != null) {
				String myUserID = KKeyeKeyConfig.getInstance().getString("userid", "");
				//其他人的私秀-去打开奢香留言
				if (item.getIspublic() != 1 && !myUserID.equals(item.getUserid() + "")) {
					OpenPriMsgActivity(item);
				} else {
					JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
					guanzhu.setId(item.getUserid() + "");
					guanzhu.setPic(item.getUserimg());
					guanzhu.setNickname(item.getUsernick());
					ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
				}
			}
		}
	}
	// 打开奢香留言
	private void OpenPriMsgActivity(FriendShowDetailItem item) {
		OpenPriMsg opm = new OpenPriMsg();
		String showId = item.getShowid() + "";
		String userId = item.getUserid() + "";
		opm.setShowid(showId);
		opm.setFid(userId);
		opm.setHomeImgUrl(item.getPic());
		opm.setIspublic(item.getIspublic());
		// Reads the saved status from the local message database, keyed by show id and user id.
		long isGongKai = PriMsgDBHelper.getInstance().getPriMsgGongKaiStatus(showId, userId);
		opm.setIsgongkai(isGongKai);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("TEMP", opm);
		intent.putExtras(bundle);
		intent.setClass(this, PriMsgItemActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	// 内容点击 晒图详情
	private void gotoShowDetail() {
		if (curView != null) {
			FriendShowDetailItem item = (FriendShowDetailItem) curView.getTag();
			if (item != null) {
				//获取晒图id
				HomeListItem hlt = new HomeListItem();
				hlt.setShowid(item.getShowid() + "");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("TEMP", hlt);
				intent.putExtras(bundle);
				intent.setClass(this, HomeItemActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	}
}
