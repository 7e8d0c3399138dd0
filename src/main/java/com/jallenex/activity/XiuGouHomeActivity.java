/*
 * Shows a product feed in a pull-to-refresh staggered grid. Discounted products are fetched first;
 * when a discount page comes back empty, the activity switches to the non-discount list and keeps
 * paging that one. Pull-down, pull-up and reaching the end of the grid all call LoadMoreData or
 * LoadNoDisMoreData, guarded by loadRuning so that only one request runs at a time. The success
 * callbacks refresh or append to the adapter, advance the time cursor and clear the flag; the
 * error callbacks clear the flag and may swap the grid for a reload view. A receiver registered in
 * onCreate and removed in onDestroy records message-tip flags, and back must be pressed twice
 * within three seconds to quit.
 */
package com.jallenex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.adapter.XiuGouHomeAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.im.ImService;
import com.jallenex.mgr.KKeyeActivityMgr;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.XiuGouHomeList;
import com.jallenex.struct.XiuGouItem;
import com.jallenex.ui.StaggeredGridView;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * 秀购首页
 */
@SuppressWarnings("deprecation")
public class XiuGouHomeActivity extends BaseActivity implements
		IHttpListener, OnClickListener,ISimpleDialogListener {
	Http http;

	/**
	 * Static so that toUp can reach the grid and adapter without an instance; both are null until
	 * some instance's initUI has run, and a later instance overwrites them.
	 */
	static PullToRefreshStaggeredGridView gv;
	static XiuGouHomeAdapter homeAdapter;
	/**
	 * Picks which list the scroll and pull-up paging continue with: LoadMoreData sets it to 0 and
	 * LoadNoDisMoreData sets it to 1.
	 */
	int questtype = 0;// 0奖励产品，1非奖励产品
	private TipReceiver Receiver = null;// 接受广播
	/**
	 * True until the first response arrives; while true, the load methods show the progress
	 * dialog.
	 */
	private boolean isFirstLoadData = true;
	private RelativeLayout rl_network_error;
	private IMTextView tv_network_down_reload;
	/**
	 * The success callbacks read this to choose AddListData mode 1 for a pull-down refresh or mode
	 * 2 for an appended page, and the error callbacks read it to decide whether to show the error
	 * view.
	 */
	private int upDown = 1;// 0 上拉，1下拉
	/**
	 * Set before every request and cleared in the callbacks; the scroll and refresh listeners
	 * start nothing while it is true, so repeated end-of-list scroll events do not send duplicate
	 * requests.
	 */
	private boolean loadRuning = false;// 是否在加载重

	/**
	 * Paging cursor: the timestamp of the last item received, sent as the start point of the next
	 * page and reset to 0 for a first-page load.
	 */
	long time = 0;

	/**
	 * Together with exitTime, implements the press-back-twice exit in onKeyUp.
	 */
	private boolean firstBack = true;// 点击再按一次退出程序
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugouhomeactivity);
		initUI();
		registerBroadcast();
		setTheme(R.style.CustomLightThemezdy);
	}

	// 显示网络错误
	private void showNetworkError() {
		gv.setVisibility(View.GONE);
		rl_network_error.setVisibility(View.VISIBLE);
	}

	// 隐藏网络错误
	private void hideNetworkError() {
		gv.setVisibility(View.VISIBLE);
		rl_network_error.setVisibility(View.GONE);
	}

	private void initUI() {
		// 初始化网络错误
		rl_network_error = (RelativeLayout) findView(R.id.rl_network_error);
		tv_network_down_reload = (IMTextView) findView(R.id.tv_network_down_reload);
		tv_network_down_reload.setOnClickListener(this);

		JalleNexTool.InitXiuGouMenu(this, 1);

		http = new Http(this);
		XiuGouHomeActivity.gv = (PullToRefreshStaggeredGridView) findViewById(R.id.xiugou_home_gv);
		hideNetworkError();
		gv.setMode(Mode.BOTH);
		XiuGouHomeActivity.homeAdapter = new XiuGouHomeAdapter(this);
		// 滑动优化
		gv.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		// 翻页
		gv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					gv.setMode(Mode.BOTH);
					break;
				// Falls through: a fling disables pull-to-refresh and also hides the menu, as a
				// touch scroll does; returning to idle re-enables both pull directions.
				case OnScrollListener.SCROLL_STATE_FLING:
					gv.setMode(Mode.DISABLED);
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					JalleNexTool.hideXiuGouMenu(XiuGouHomeActivity.this);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// True when the last adapter item is on screen, e.g. first 14 + 6 visible == 20
				// total; the next page is then requested from whichever list questtype names.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// //确保是翻下一页
					if (!loadRuning) {
						loadRuning = true;
						upDown = 0;
						if (questtype == 0)
							LoadMoreData(0);
						else
							LoadNoDisMoreData(0);
					}
				}
			}
		});

		gv.setAdapter(XiuGouHomeActivity.homeAdapter);
		gv.setOnRefreshListener(new OnRefreshListener2<StaggeredGridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				if (!loadRuning) {
					loadRuning = true;
					upDown = 1;
					initData();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				if (!loadRuning) {
					loadRuning = true;
					upDown = 0;
					if (questtype == 0)
						LoadMoreData(0);
					else
						LoadNoDisMoreData(0);
				}
			}
		});
		// 加载数据
		initData();
	}

	/**
	 * Requires initUI to have run in some instance, since gv and homeAdapter start out null.
	 */
	public static void toUp() {
		// 返回顶部
		gv.setSelection(0);
		XiuGouHomeActivity.homeAdapter.notifyDataSetChanged();
	}

	protected void onPause() {
		super.onPause();
		JalleNexTool.hideXiuGouMenu(this);
	}

	
	// 加载数据
	private void initData() {

		// Sets the busy flag itself because it is also called from initUI during onCreate, where
		// no listener has set it.
		loadRuning = true;
		LoadMoreData(1);

	}

	// 加载数据
	private void LoadMoreData(int iType) {
		if (isFirstLoadData)
			this.showDialog(this);
		questtype = 0;
		if (http == null) {

			http = new Http(this);
		}

		int Cnt = 20;
		// 首次加载时从头开始取
		if (iType == 1)
			time = 0;
		// Requests 20 items after the cursor; with iType 1 the cursor was just reset, so the list
		// restarts from the top, and with 0 it continues from the last timestamp received.
		http.getDiscountProductList(iType,
				StringUtils.convertNumber(time), Cnt, 0);

	}

	// 加载普通商品有的
	private void LoadNoDisMoreData(int iType) {
		if (isFirstLoadData)
			this.showDialog(this);
		questtype = 1;
		if (http == null) {
			http = new Http(this);
		}
		int Cnt = 20;
		// 首次加载时从头开始取
		if (iType == 1)
			time = 0;
		// Same cursor rule as LoadMoreData, applied to the non-discount list.
		http.getNoDisProductList(iType, StringUtils.convertNumber(time), Cnt, 0);
	}

	@Override
	public void onClick(View v) {
		// 连续点击过滤器
		if (ClickFilter.filter())
			return;
		switch (v.getId()) {
		case R.id.xiugou_txt_goumaitype:
			XiuGouItem item = (XiuGouItem) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("pid", item.getProductid());
			intent.setClass(this, FriendShowActivity.class);
			this.startActivity(intent);
			break;
		case R.id.tv_network_down_reload:
			hideNetworkError();
			upDown = 1;
			loadRuning = true;
			LoadMoreData(1);
			// Shown explicitly because isFirstLoadData is already false after an error, so
			// LoadMoreData would not show the dialog.
			this.showDialog(this);
			break;
		case R.id.xiugou_home_rl_items:
			// Each row carries its XiuGouItem in the view tag; its product id and group-buy id go
			// to the detail screen.
			XiuGouItem temp =(XiuGouItem) v.getTag();
			Intent intents = new Intent();
			intents.putExtra("gi", temp.getProductid());
			intents.putExtra("gbid", temp.getGroupbuyid());
			intents.setClass(this, ProductDetailActivity.class);
			this.startActivity(intents);
			break;
		}
	}

	/**
	 * A non-empty page moves the cursor to its last item's timestamp, e.g. 20 items take time from
	 * index 19. An empty or missing page instead starts the non-discount list from the top, and
	 * loadRuning stays true until that request answers.
	 */
	public void getDiscountProductListSuccess(XiuGouHomeList xiuGouHomeList) {
		cancleDialog();
		isFirstLoadData = false;
		hideNetworkError();
		gv.onRefreshComplete();
		if (xiuGouHomeList != null && xiuGouHomeList.items() != null
				&& xiuGouHomeList.items().size() > 0) {
			time = xiuGouHomeList.items().get(xiuGouHomeList.items().size() - 1)
					.getTimestamp();
			if (upDown == 1)
				homeAdapter.AddListData(xiuGouHomeList.items(), 1);
			else {
				homeAdapter.AddListData(xiuGouHomeList.items(), 2);
			}
			homeAdapter.notifyDataSetChanged();

			// 模拟手势
			if (upDown != 1) {
				// After an appended page, a synthetic down and then move event are dispatched to
				// the grid.
				gv.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 447, 245, 0));
				gv.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_MOVE, 245, -300, 0));
			}

			loadRuning = false;
		} else {
			LoadNoDisMoreData(1);
		}
	}

	/**
	 * Uses the same cursor and append rules as the discount handler; an empty page leaves the
	 * cursor and adapter unchanged and only clears the busy flag.
	 */
	public void getNoDisProductListSuccess(XiuGouHomeList xiuGouHomeList) {
		cancleDialog();
		gv.onRefreshComplete();
		if (xiuGouHomeList != null && xiuGouHomeList.items().size() > 0) {
			time = xiuGouHomeList.items()
					.get(xiuGouHomeList.items().size() - 1).getTimestamp();
			isFirstLoadData = false;
			if (upDown == 1)
				homeAdapter.AddListData(xiuGouHomeList.items(), 1);
			else {
				homeAdapter.AddListData(xiuGouHomeList.items(), 2);
			}
			homeAdapter.notifyDataSetChanged();

			// 模拟手势
			if (upDown != 1) {
				gv.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 447, 245, 0));
				gv.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_MOVE, 245, -300, 0));
			}
		}
		loadRuning = false;
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		loadRuning = false;
		isFirstLoadData = false;
		// 如果加载更多也出错
		if (homeAdapter.getCount() <= 0 && upDown != 0) {
			// The grid is replaced only when nothing is shown yet and the failed load was not a
			// page append (upDown 0); a failed append keeps the current items visible.
			showNetworkError();
		}
		if (gv != null)
			gv.onRefreshComplete();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		loadRuning = false;
		isFirstLoadData = false;
		if (homeAdapter.getCount() <= 0 && upDown != 0) {
			showNetworkError();
		}
		if (gv != null) {
			gv.onRefreshComplete();
		}
	}
	@Override
	public void onPositiveButtonClicked(int requestCode) {

		// Request code 43 resets the login-related preference values and refreshes the config
		// list, then runs the manager's exitlogin, opens RegLoginActivity with a slide animation
		// and finishes this screen.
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
	   //点击再按一次退出程序
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Non-back keys return true; back returns false.
		boolean isConsume = false;
		if (keyCode != KeyEvent.KEYCODE_BACK)
			isConsume = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (gv != null)
					gv.onRefreshComplete();
				// Example: presses at 0 ms and 2500 ms quit; presses at 0 ms and 4000 ms only
				// reset firstBack, so a third press shows the toast again.
				if (this.firstBack) {
					JalleNexToast.makeText(getApplicationContext(), "再按一次退出应用", 0).show();
					this.exitTime = System.currentTimeMillis();
					this.firstBack = false;
				} else {
					// Quitting stops ImService when the application reports it running, then
					// finishes and calls errorExit.
					if (System.currentTimeMillis() - this.exitTime < 3000) {
						KKeyeKeyConfig.getInstance();
						KKeyeKeyConfig.UpdataList();
						if (MainApplication.getInstance().getRunService()) {
							Intent intent = new Intent(this, ImService.class);
							this.stopService(intent);
						}
						finish();
						KKeyeActivityMgr.getInstance().errorExit();
					} else {
						this.firstBack = true;
					}
				}
			}
		}

		return isConsume;
	}
	
	protected void onResume() {
		super.onResume();
		// Each resume broadcasts com.jallenex.type with IMSERVERKEY 0.
		SendBroadcast();
		MobclickAgent.onPageStart("JalleNex1.0"); // 统计页面
	}

	@Override
	protected void onDestroy() {
		unregisterBroadcast();
		super.onDestroy();
	}

	// 注册广播
	private void registerBroadcast() {
		IntentFilter inf = new IntentFilter();
		inf.addAction("com.jallenex.messagemain");
		Receiver = new TipReceiver();
		this.registerReceiver(Receiver, inf);
	}

	// 卸载广播
	private void unregisterBroadcast() {
		// A second call does nothing because Receiver is nulled after the first attempt. Only the
		// "Receiver not registered" IllegalArgumentException is swallowed; any other one is
		// rethrown.
		if (Receiver != null) {
			try {
				this.unregisterReceiver(Receiver);
			} catch (IllegalArgumentException e) {
				LogDebugUtil.i("JalleNex1.0", "HomeAcitvity---->" + e.getMessage());
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}
			Receiver = null;
		}
	}

	private void SendBroadcast() {
		Intent broadCast = new Intent();
		broadCast.setAction("com.jallenex.type");
		broadCast.putExtra("IMSERVERKEY", 0);
		this.sendBroadcast(broadCast);
		LogDebugUtil.i("JalleNex1.0", "HomeActivity" + " SendBroadcast");
	}

	/**
	 * Maps IMSERVERKEY to tip flags: 101 sets KEYSUNTIP, any other positive value sets
	 * KEYPRIMSGTIP, and 0, a negative value or a missing extra clears KEYPRIMSGTIP; KEYSUNTIP is
	 * never cleared here.
	 */
	private class TipReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int temp = intent.getIntExtra("IMSERVERKEY", 0);
			if (temp > 0) {
				if (temp == 101) {
					SysPreferences.putBoolean("KEYSUNTIP", true);
				} else {
					SysPreferences.putBoolean("KEYPRIMSGTIP", true);
				}
			} else {
				SysPreferences.putBoolean("KEYPRIMSGTIP", false);
			}

		}

	}

}
