/*
 * Runs the home feed screen. It fills a pull-to-refresh list first from the local item database
 * and then from the server, using the timestamp kept in HomeAdapter as the paging cursor, and
 * rewrites the cached page after each non-empty friendSuccess result. Every click on a list row or
 * status-bar button goes through one onClick switch, which opens detail, private-message, product
 * or search screens, toggles likes, plays voice clips or shares a post. A Handler receives
 * numbered messages from PushResultAsyncTask and HomeAdapter; these drive the publishing status
 * bar and the isrunuploadtask flag. Http callbacks close the refresh spinner and the shared
 * XiuGouActivity dialog, and state passes between screens through XiuGouActivity.tpActivity and
 * flags in SysPreferences.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.adapter.HomeAdapter;
import com.jallenex.baidupush.Utils;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.FriendAsyncTask;
import com.jallenex.db.HomeItemDBAsyncTask;
import com.jallenex.db.HomeItemDBHelper;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.im.ImService;
import com.jallenex.mgr.KKeyeActivityMgr;
import com.jallenex.module.LongClickPopupMenu;
import com.jallenex.module.PushResultAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.share.ShareMenu;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.share.sharebyqq;
import com.jallenex.share.sharebysinaweibo;
import com.jallenex.share.sharebyweixin;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.share.utils.SinaAccessTokenKeeper;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.HomeList;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.JsonHomeListItem;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.AnimatorUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.VersionUtils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.speex.encode.AudioLoader;
import com.speex.encode.AudioPlayListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements
		View.OnClickListener, IHttpListener, ISimpleDialogListener, View.OnTouchListener {
	/**
	 * Serves as the log tag and as the page name given to MobclickAgent.onPageStart and onPageEnd.
	 */
	private static String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them.
	 */
	private static final int REQUEST_PUSH_SUN = 3;
	private static final int REQUEST_HOMEITEM = 4;
	/**
	 * Holds the "type" intent extra read in onCreate; when it equals PushType the local cache is
	 * not loaded on creation.
	 */
	private int DealType = 0;

	/**
	 * Values expected in the "type" intent extra; FirstType is the default when the extra is
	 * absent.
	 */
	public static final int FirstType = 0;
	public static final int PushType = 1;

	private ImageView iv_status_progress;// 背景动画
	private ImageView iv_status_img;
	private RelativeLayout rl_status_pushing;
	private RelativeLayout rl_status_repeat;
	private RelativeLayout rl_status_share;

	RelativeLayout  iv_status_repeat_quxiao;
	RelativeLayout iv_status_repeat_chongshi;
	private IMTextView tv_status_text;
	private ImageView iv_status_share_friend,iv_status_share_qq,iv_status_share_sina;
	private ImageView iv_pushsun;
	private RelativeLayout rl_status;
	private RelativeLayout rl_network_error;

	/**
	 * Touch coordinates written by onTouch on ACTION_DOWN and ACTION_UP.
	 */
	float xDown, xUp, yDown, yUp;
	
	/**
	 * Static so the static toUp can reach it; each onCreate replaces it with a new adapter bound
	 * to the newest instance.
	 */
	private static HomeAdapter homeAdapter;

	/**
	 * Static for the same reason as homeAdapter; initUI reassigns it on every creation.
	 */
	private static PullToRefreshListView plView;

	private ImageView iv_home_up_top;// 回到顶部按钮
	/**
	 * Static, so updateVersion does its token clearing and update check once per process, not once
	 * per activity creation.
	 */
	public static boolean hasPopUpUmengUpdateDialog = false;

	private LongClickPopupMenu Working;

	/**
	 * Read once in onCreate with "" as the default; it is compared with item owner ids to tell the
	 * user's own posts from others'.
	 */
	private String myUserID;
	/**
	 * Item being published; handler messages 1 and 3 set it and GoneStatusBar clears it, and the
	 * three status-bar share buttons do nothing while it is null.
	 */
	private HomeListItem mPushdata;
	/**
	 * -1 until a like is toggled; after that it holds the new like count, which praiseSuccess and
	 * delpraSuccess write to the database.
	 */
	int zancnt = -1;
	// 返回键退出计时
	private long exitTime = 0;
	/**
	 * When true, the next back press only shows the exit toast and arms the 3000 ms window; see
	 * onKeyUp.
	 */
	private boolean firstBack = true;

	/**
	 * Set by handler message 5 and cleared by messages 6, 7 and 8; while it is true, no new
	 * PushResultAsyncTask is started from onCreate, onActivityResult or the retry button.
	 */
	private boolean isrunuploadtask = false;
	/**
	 * Checked in onRefresh: while true, a pull gesture is ended at once without a request. The
	 * success callbacks set it back to false.
	 */
	private boolean loadRuning = false;
	/**
	 * Copy of the one-shot "gohome" preference, which is read and reset together in onCreate and
	 * onResume.
	 */
	private boolean isTaskPic = false;

	// 网络Http处理类
	private Http http = null;
	/**
	 * Item list built by friendSuccess; the cache-writing thread keeps its own reference to each
	 * page.
	 */
	private List<HomeListItem> lNewItem;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private TipReceiver Receiver = null;
	/**
	 * 1 for a header pull and 0 for a footer pull. The error paths show the network-error panel
	 * only when this is not 0, so a failed footer load keeps the list on screen.
	 */
	private int upDown = 1;
	/**
	 * Set by checkFromShop when the launch intent's data uses the shop scheme; consumed on the
	 * next window-focus gain, which opens the camera screen.
	 */
	private boolean isFromShop = false;
	
	/**
	 * Item last acted on. onActivityResult, GetSunInfo, UpdateSunInfo, the delete dialog and
	 * OpenPriMsgActivity(String) all read it, so it must be set before any of them runs.
	 */
	private HomeListItem m_hlt;
	
	/**
	 * View last clicked on a row; isSetInfo does nothing while it is null.
	 */
	View vup= null;
		
	 /**
	  * Built inside the image-load callback of the row share button, once the bitmap is ready.
	  */
	 private ShareContent shareContent;
	 /**
	  * Created on first use and reused for later shares.
	  */
	 private ShareMenu shareMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		// Stores the current version code under "showGuide".
		SysPreferences.putInt("showGuide", VersionUtils.getVersionCode());
		// Reading and then resetting "gohome" makes it a one-shot flag; onResume repeats the same
		// pair.
		isTaskPic = SysPreferences.getBoolean("gohome", false);
		SysPreferences.putBoolean("gohome", false);
		myUserID = KKeyeKeyConfig.getInstance().getString("userid", "");
		// The layout must be set before initUI looks up views. initUI must come before
		// hideNetworkError and initListView, because both use plView.
		setContentView(R.layout.homeactivity);
		initUI();
		hideNetworkError();
		initListView();
		InitStatusBar();
		updateVersion();
		// A missing extra gives FirstType, so a plain launch loads the cache.
		DealType = this.getIntent().getIntExtra("type", FirstType);
		 
		if(DealType!=PushType){
			initData();
		}
		
		registerBroadcast();
		setTheme(R.style.CustomLightThemezdy);

		// Starts the push service with the manifest meta-data value stored under "api_key".
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(HomeActivity.this, "api_key"));

		// 请求未完成的任务
		if (!isrunuploadtask) {
			// Resumes pending uploads; the task reports its progress through handler messages 1 to
			// 8.
			PushResultAsyncTask ResultTask = new PushResultAsyncTask();
			ResultTask.setHandler(handler);
			ResultTask.execute();
		}
	}
	
	/**
	 * The list and the error panel are swapped so that only one of them is visible.
	 */
	private void showNetworkError() {
		plView.setVisibility(View.GONE);
		rl_network_error.setVisibility(View.VISIBLE);
	}

	private void hideNetworkError() {
		plView.setVisibility(View.VISIBLE);
		rl_network_error.setVisibility(View.GONE);
	}

	/**
	 * Refreshes the adapter and jumps to the first row. It works through the static fields, so it
	 * acts on the most recently created screen.
	 */
	public static void toUp() {
		homeAdapter.notifyDataSetChanged();
		plView.setSelection(0);
	}

	private void initListView() {
		// PauseOnScrollListener with true, true pauses image loading during both touch scrolling
		// and fling.
		plView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		// Removes the ListView's row dividers.
		plView.getRefreshableView().setDivider(null);
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the current date and time in abbreviated form as the "last updated" label
				// of the pull header.
				String label = DateUtils.formatDateTime(HomeActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// When a load is already marked as running, the gesture is closed at once so that
				// a second request is not sent.
				if (!loadRuning) {
					// Do work to refresh the list here.
					if (refreshView.isHeaderShown()) {
						// A visible header means a pull-down, which asks for newer items (1);
						// otherwise the footer is showing and older items are asked for (0).
						upDown = 1;
						LoadMoreData(upDown);
						LogDebugUtil.i(TAG, "顶部刷新");
					} else {
						upDown = 0;
						LoadMoreData(upDown);
						LogDebugUtil.i(TAG, "底部刷新");
					}
				} else {
					plView.onRefreshComplete();
				}

			}
		});
		// Turns pulling off while the list is flinging and turns both directions back on when
		// scrolling stops, so a fling past the ends does not trigger a load.
		plView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 滑动惯性滚动时禁止下拉/上拉刷新，停止后恢复
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					plView.setMode(PullToRefreshBase.Mode.BOTH);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					plView.setMode(PullToRefreshBase.Mode.DISABLED);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 初始化适配
		homeAdapter = new HomeAdapter(HomeActivity.this,handler);
		// The adapter gets the handler so that rows can post messages such as 100; both pull
		// directions start enabled.
		plView.setMode(PullToRefreshBase.Mode.BOTH);
		plView.setAdapter(homeAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters after super.onDestroy; unregisterBroadcast tolerates a receiver that is
		// already gone.
		unregisterBroadcast();
		
	}
	
	@Override
	protected void onPause() {
		// Stops any voice clip that is playing so that audio does not continue after leaving the
		// screen.
		if (AudioLoader.getInstance() != null) {
			AudioLoader.getInstance().stopCurrentPlaying();
		}
		super.onPause();
		    // Pairs with MobclickAgent.onPageStart in onResume.
		    MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts with the list visible; a failed load can show the error panel again.
		hideNetworkError();
		// Must run before the "gohome" check, because it may set isFromShop and store shop
		// arguments for the camera screen.
		checkFromShop();
		isTaskPic = SysPreferences.getBoolean("gohome", false);
		SysPreferences.putBoolean("gohome", false);
		// A true "gohome" flag opens the camera screen once.
		if (isTaskPic) {
			startPushSun();
		}
		SendBroadcast();// 进入或退出本页面
		// Either reloads the feed or refreshes the row of m_hlt from the database, depending on
		// the "delshow" flag.
		GetSunInfo();
		MobclickAgent.onPageStart(TAG);
		
		//判断是否来自发送秀购
		if(XiuGouActivity.tpActivity == 4){
			// Value 4 is consumed by resetting it to 0. The list scrolls to the top, the dialog is
			// shown, and a top refresh is requested.
			XiuGouActivity.tpActivity = 0;
			toUp();
			if(plView!=null){
				XiuGouActivity.showDialog(this);
				LoadMoreData(1);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 打开窗口，并且来自店铺采购，用于控制程序打开时自动发秀购
		if (hasFocus && isFromShop) {
			// Reset first so that later focus changes do not open the camera again.
			isFromShop = false;
			startPushSun();
		}
	}

	// 检测apk是否来自店铺，如果进入来自店铺，则存储采购消息
	private void checkFromShop() {
		// Value 3 is moved to 2 and old shop arguments are cleared before the intent data is
		// examined, so a launch without matching data leaves the arguments empty.
		if (XiuGouActivity.tpActivity == 3) {
			XiuGouActivity.tpActivity = 2;
			setShopArgs("");
			Intent shopIntent = getIntent();
			if (shopIntent != null) {
				Uri uri = shopIntent.getData();
				// Only URIs whose scheme equals R.string.shopscheme are taken. A missing query
				// parameter becomes the text "null" in the joined value; for example,
				// st=1&gi=5&oid=9 with no other parameters gives "1,5,9,null,null,null".
				if (uri != null
						&& getString(R.string.shopscheme).equals(
								uri.getScheme())) {
					// 欲分享的内容:产品图片
					String showtype = uri.getQueryParameter("st");
					// 存储产品id
					String goodsid = uri.getQueryParameter("gi");
					// 存储采购订单号
					String orderid = uri.getQueryParameter("oid");
					String isreview = uri.getQueryParameter("isreview");
					String itemid = uri.getQueryParameter("itemid");
					String star = uri.getQueryParameter("star");
					String val = showtype + "," + goodsid + "," + orderid + ","
							+ isreview + "," + itemid + "," + star;
					
					setShopArgs(val);
					isFromShop = true;
				}
			}

		}

	}

	// 采购分享参数保存
	private synchronized void setShopArgs(String val) {
		// Null is treated as "", and the preference is written only when the value changes. Any
		// exception is caught and dropped.
		try {
			SharedPreferences prefrences = getSharedPreferences("SHOP_GOODS",
					Context.MODE_PRIVATE);
			String oldVal = prefrences.getString("SHOP_GOODS", "");
			if (oldVal == null)
				oldVal = "";
			if (val == null)
				val = "";
			if (!oldVal.equals(val)) {
				SharedPreferences.Editor oEditor = prefrences.edit();
				oEditor.putString("SHOP_GOODS", val);
				oEditor.commit();
			}
		} catch (Exception ex) {

		}
	}

	// 检查更新
	private void updateVersion() {

		// Runs once per process. It clears the stored Sina token, overwrites the keys of the
		// "com_weibo_sdk_android" preferences with blank values, and then starts
		// UmengUpdateAgent's update check.
		if (!hasPopUpUmengUpdateDialog) {
			String PREFERENCES_NAME = "com_weibo_sdk_android";
			SinaAccessTokenKeeper.clear(this);
			SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("uid", "");
			editor.putString("access_token", "");
			editor.putLong("expiresTime", 0);
			editor.putString("refresh_token", "");
			editor.commit();
			UmengUpdateAgent.update(this);
			hasPopUpUmengUpdateDialog = true;
		}
	}

	// 初始化元素
	private void initUI() {
		
		// findView comes from BaseActivity; the cast assumes these ids are RelativeLayouts.
		iv_status_repeat_quxiao = (RelativeLayout) findView(R.id.iv_status_repeat_quxiao);
        iv_status_repeat_quxiao.setOnClickListener(this);
		iv_status_repeat_chongshi = (RelativeLayout) findView(R.id.iv_status_repeat_chongshi);
		iv_status_repeat_chongshi.setOnClickListener(this);
		
		rl_network_error = (RelativeLayout) findView(R.id.rl_network_error);
		View tv_network_down_reload = findViewById(R.id.tv_network_down_reload);
		tv_network_down_reload.setOnClickListener(this);
		plView = (PullToRefreshListView) findViewById(R.id.lv_home);
		iv_pushsun = (ImageView) findViewById(R.id.image_pushsun);
		iv_pushsun.setOnClickListener(this);
		iv_home_up_top = (ImageView) findView(R.id.iv_home_up_top);
		iv_home_up_top.setOnClickListener(this);
		FrameLayout fl_home = (FrameLayout) findViewById(R.id.frame_home_find);
		fl_home.setOnClickListener(this);
		FrameLayout fl_home1 = (FrameLayout) findViewById(R.id.frame_home_findfriend);
		fl_home1.setOnClickListener(this);

		// The three status-bar share buttons get this activity as their listener here and again in
		// InitStatusBar, which also stores them in fields and tags them.
		ImageView iv_status_share_friend = (ImageView) findViewById(R.id.iv_status_share_friend);
		iv_status_share_friend.setOnClickListener(this);

		ImageView iv_status_share_friend1 = (ImageView) findViewById(R.id.iv_status_share_qq);
		iv_status_share_friend1.setOnClickListener(this);
		
		ImageView iv_status_share_friend2 = (ImageView) findViewById(R.id.iv_status_share_sina);
		iv_status_share_friend2.setOnClickListener(this);

	}
	private SsoHandler mSsoHander;
	@Override
	public void onClick(View v) {
		// When the filter returns true, the click is dropped before any case runs.
		if (ClickFilter.filter())
			return;
		switch (v.getId()) {
		// The three status-bar share cases act only after a publish has reported its item in
		// mPushdata. Items of type 1 use the goods share text; the image comes from the "savepath"
		// preference.
		case R.id.iv_status_share_friend:
			if(mPushdata != null){
				 AnimatorUtils.titleAnimiation(v);
				 String TempSavePath = SysPreferences.getString("savepath", "");
				 String msg=shareAppKeyUtils.SHARE_SHUOSHUO;
	    		 if(mPushdata.getType()==1/*秀购*/){
	    			 msg = shareAppKeyUtils.SHARE_GOODS;
	    		 }
	    		 ShareContent shareContent = new ShareContent(msg, mPushdata.getShowid(), null, mPushdata.getContent(), TempSavePath);
	    		 shareContent.setDimensionalcode(ShareContent.IMAGE_PATH);
	    		 shareContent.setIsSendImage(ShareContent.SEND_IMAGE);
				 sharebyweixin.getInstance().share(shareContent, true);
				}
			break;
		case R.id.iv_status_share_qq:
			if(mPushdata != null){
				 AnimatorUtils.titleAnimiation(v);
				 String TempSavePath = SysPreferences.getString("savepath", "");
				 sharebyqq sharebyqq = new sharebyqq(this, new IUiListener(){

					@Override
					public void onCancel() {
						
					}

					@Override
					public void onComplete(Object response) {
						
					}

					@Override
					public void onError(UiError uiError) {
						
					}});
				 String msg=shareAppKeyUtils.SHARE_SHUOSHUO;
	    		 if(mPushdata.getType()==1/*秀购*/){
	    			 msg = shareAppKeyUtils.SHARE_GOODS;
	    		 }
	    		 ShareContent shareContent = new ShareContent(msg, mPushdata.getShowid(), null, mPushdata.getContent(), TempSavePath);
	    		 shareContent.setDimensionalcode(ShareContent.IMAGE_PATH);
				 sharebyqq.ShareToQZone(shareContent);
				}
			break;
		case R.id.iv_status_share_sina:
			if(mPushdata != null){
				 AnimatorUtils.titleAnimiation(v);
				 String TempSavePath = SysPreferences.getString("savepath", "");
				 sharebysinaweibo shareToSina = sharebysinaweibo.getInstance();
				 String msg=shareAppKeyUtils.SHARE_SHUOSHUO;
	    		 if(mPushdata.getType()==1/*秀购*/){
	    			 msg = shareAppKeyUtils.SHARE_GOODS;
	    		 }
	    		 ShareContent shareContent = new ShareContent(msg, mPushdata.getShowid(), null, mPushdata.getContent(), TempSavePath);
	    		 shareContent.setDimensionalcode(ShareContent.IMAGE_PATH);
				 // The returned SsoHandler is kept so that onActivityResult can forward the Sina
				 // authorization result to it.
				 mSsoHander = shareToSina.share(this,shareContent);
				}
			break;
		// Starts a result task with the fileName stored by handler message 7.
		case R.id.iv_status_repeat_quxiao:
			 PushResultAsyncTask ResultTask = new PushResultAsyncTask();
			 ResultTask.setHandler(handler);
			 ResultTask.setfileName(fileName);
			 ResultTask.execute();
			break;
		// When no upload is running, the bar switches back to its pushing state and a new task
		// starts 2000 ms later; the Handler is created on the UI thread, so the task starts there.
		case R.id.iv_status_repeat_chongshi:
			if (!isrunuploadtask) {	
				ResetStatusChongfa();
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						PushResultAsyncTask ResultTask = new PushResultAsyncTask();
						ResultTask.setHandler(handler);
						ResultTask.execute();
						
					}}, 2000);
			}
			break;
		// Scrolls to the top through the same static toUp used after publishing.
		case R.id.iv_home_up_top:
			toUp();
			break;
		case R.id.frame_home_find:
			Intent intent = new Intent(HomeActivity.this,
					com.jallenex.activity.SearchXiuActivity.class);
			startActivity(intent);
			break;
		case R.id.frame_home_findfriend:
			Intent intent2 = new Intent(HomeActivity.this,
					com.jallenex.activity.SearchFriendActivity.class);
			startActivity(intent2);
			break;
		case R.id.image_pushsun:
			clearShopArgs();
			startPushSun();
			break;
		// Each row's tag carries its HomeListItem. The pinglun marker is written before the detail
		// screen opens; handler message 100 clears it on its own path.
		case R.id.rl_home_title_icon:			
		case R.id.tv_home_item_shuo:
		case R.id.tv_home_item_pinglun:
			//标记为从评论按钮进入详情页
            m_hlt = null;
            m_hlt = (HomeListItem) v.getTag();
            vup = v;
            LogDebugUtil.i(TAG, "评论"+m_hlt.getShowid()+":"+m_hlt.getPraisecount());
            KKeyeSharedPreferences.getInstance().putString("home_pinglun_tag", "pinglun_tag");
            OpenDpActivity(m_hlt);
			break;
			
		case R.id.tv_home_item_name:
		case R.id.iv_headimg:		
			//如果处理头像地址,观看关注秀币
			 m_hlt =null;
             // A public item opens the follow screen. Otherwise the user's own item goes to
             // GoComment and anyone else's opens a private message. OpenPriMsgActivity(String)
             // reads m_hlt, so it must be assigned first, as it is here.
             m_hlt = (HomeListItem) v.getTag();
             if(m_hlt.getispublic()){
	            JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
	            guanzhu.setNickname(m_hlt.getNickname());
	            guanzhu.setId(m_hlt.getOnwerid());
	            guanzhu.setPic(m_hlt.getHeadImg());
	            ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
			}else{
				if(myUserID.equals(m_hlt.getOnwerid())){
			    	   ActivityGoToUtils.GoComment(this);
				}else{
					OpenPriMsgActivity(m_hlt.getShowid());
				}
			}
			break;
		// The share menu is built only after ImageLoader delivers the bitmap. A failed load shows
		// a toast instead. The menu uses share type 1 for the user's own item and 2 for others.
		case R.id.iv_share:
			final HomeListItem hlt = (HomeListItem) v.getTag();
            LogDebugUtil.i(TAG, "分享ShowID"+hlt.getShowid());
            final Activity activity = this;
    		this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.getInstance().loadImage(hlt.getImgsrc(), new ImageLoadingListener()
		        	{
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        	 JalleNexToast.makeText(activity , "分享失败,网络较慢.稍后再试.",0).show();
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        	String share_title=shareAppKeyUtils.SHARE_SHUOSHUO;
                        	 if(hlt.getType()==1/*秀购*/){
                        		 share_title = shareAppKeyUtils.SHARE_GOODS;
                        	 }
                        	 shareContent = new ShareContent(share_title, hlt.getShowid(), bitmap, hlt.getContent(), s);
                        	 shareContent.setDimensionalcode(ShareContent.IMAGE_BITMAP);
                        	 if(shareMenu==null){
                        	 shareMenu = new ShareMenu(mContext,activity,2);
                        	 }
                        	 if(myUserID.equals(hlt.getOnwerid())){
                        		 shareMenu.setShareType(1);
                        	 }else{
                        		 shareMenu.setShareType(2);
                        	 }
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
			
		
		// Opens the detail screen like the comment buttons do, but leaves "home_pinglun_tag"
		// untouched.
		case R.id.iv_home_item_image:
			//图片
			m_hlt = null;
			m_hlt = (HomeListItem) v.getTag();
	        vup = v;
	        LogDebugUtil.i(TAG, "图片"+m_hlt.getShowid()+":"+m_hlt.getPraisecount());
	        OpenDpActivity(m_hlt);
			break;
			
		// The button background follows playback: the stop icon while playing, and the play icon
		// when preparing, paused or ended.
		case R.id.iv_playvideo:
			HomeListItem hlt1 = (HomeListItem) v.getTag();
			final View vp = v;
			AudioLoader.getInstance().display(hlt1.voicedescription, v, new AudioPlayListener() {
					@Override
					public void onDisplayingPause(long curTime, long totalTime, View view) {
						vp.setBackgroundResource(R.drawable.home_playvideo);
					}
		
					@Override
					public void onDisplayingStart(long curTime, long totalTime, View view) {
						vp.setBackgroundResource(R.drawable.home_stopvideo);
					}
		
					@Override
					public void onDisplayingEnd(long curTime, long totalTime, View view) {
						vp.setBackgroundResource(R.drawable.home_playvideo);
					}

					@Override
					public void onDisplayPreparing(View view) {
						vp.setBackgroundResource(R.drawable.home_playvideo);
					}
			});
            break;
		// Only items of type 1 open the product screen, with the goods id as "gi" and the owner id
		// as "vui"; other types do nothing.
		case R.id.tv_home_item_buy:
			//购买
			m_hlt = null;
			m_hlt = (HomeListItem) v.getTag();
	         if (m_hlt != null)
	         {
	        	 if(m_hlt.getType()==1){
	        		//进入商品详情页面
						Intent intent1 = new Intent(HomeActivity.this, ProductDetailActivity.class);
						//设置详情浏览采购需要的参数
						intent1.putExtra("gi", m_hlt.getGoodsid());//商品id  
						intent1.putExtra("vui", m_hlt.getOnwerid());
						startActivity(intent1);
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
	        	 }
	         }
           break;
		case R.id.iv_home_item_dianz:
             m_hlt = null;
             // The tag here is a PariseData holding both the item and the count label, not a bare
             // HomeListItem.
             HomeAdapter.PariseData pariseData = (HomeAdapter.PariseData)v.getTag();
             m_hlt = pariseData.hlt;
			 vup = v;
			 IMTextView homeactivity_dianz_num = pariseData.homeactivity_dianz_num;
			 ImageView iv_praise = (ImageView)v;
			 
				// Scales from 1.0 to 1.3 around the centre over 300 ms and repeats once in
				// reverse, so the icon grows and shrinks back in about 600 ms. The same instance
				// is started on both views.
				Animation scaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(300);
				scaleAnimation.setRepeatCount(1);
				scaleAnimation.setRepeatMode(Animation.REVERSE);
				LogDebugUtil.i(TAG, "点赞"+m_hlt.getShowid()+":"+m_hlt.getPraisecount());
				iv_praise.startAnimation(scaleAnimation);
				homeactivity_dianz_num.startAnimation(scaleAnimation);
				
             // Likes are toggled locally before the server answers. For example, a count of "5"
             // that was not liked becomes 6, liked is set, and praise is sent with the
             // PINGLUN_NIMING setting, which defaults to 1.
             long praise = StringUtils.convertString(m_hlt.getPraisecount());
			 if (m_hlt.getLiked() == true) {
				 praise -= 1;
				 m_hlt.setLiked(false);
				 iv_praise.setImageResource(R.drawable.home_item_dianz);
				 if (http == null){
					 http = new Http(this);
				 }
				 http.delpra(m_hlt.getShowid());
			 } else {
				 praise += 1;
				 m_hlt.setLiked(true);
				 iv_praise.setImageResource(R.drawable.home_item_dianzguo);
				 if (http == null){
					 http = new Http(this);
				 }
				 int anonymous = KKeyeKeyConfig.getInstance().getInt("PINGLUN_NIMING", 1);
				 http.praise(m_hlt.getShowid(), anonymous);
			 }
			 // The new count is stored back as a string and kept in zancnt for praiseSuccess or
			 // delpraSuccess to save.
			 m_hlt.setPraisecount((praise) + "");
			 zancnt = (int) praise;
			 // A count of zero or below shows "赞" alone; otherwise the number is appended, as in
			 // "赞 6".
			 if(praise>0){
				 homeactivity_dianz_num.setText("赞 " + praise);
			 }else{
				 homeactivity_dianz_num.setText("赞");
			 }
			break;
		// Hides the error panel, requests a top page, and shows the shared loading dialog until a
		// callback or the timeout closes it.
		case R.id.tv_network_down_reload:
			hideNetworkError();
			upDown = 1;
			LoadMoreData(upDown);
			XiuGouActivity.showDialog(this);
			break;
		default:
			break;
		}
	}

	// 本地数据请求
	private void initData() {
			// upDown is still its initial 1 here, so the cache is read with type 1.
			LoadDBData(upDown);
	}

	// 从本地数据获取加载秀事家数据---->进入页面时
	private void LoadDBData(int type) {

		// Reads cached rows with execute(type, 0) and adds them in mode 0. A timestamp of 0 or
		// below means no server page has set the cursor yet, so a top request follows, whether the
		// read succeeds or fails.
		HomeItemDBAsyncTask HomeItemATask = new HomeItemDBAsyncTask();
		HomeItemATask
				.setDataDownloadListener(new HomeItemDBAsyncTask.DataDownloadListener() {
					@Override
					public void dataDownloadedSuccessfully(Object data) {
						List<HomeListItem> lNewItem = (List<HomeListItem>) data;
							homeAdapter.AddListData(lNewItem, 0);
							homeAdapter.notifyDataSetChanged();
						plView.onRefreshComplete();
						lNewItem.clear();
						if (homeAdapter.getTimestamp() <= 0) {
							LoadMoreData(1);
						}
						GetSunInfo();
						XiuGouActivity.cancleDialog();
					}

					@Override
					public void dataDownloadFailed() {
						plView.onRefreshComplete();
						if (homeAdapter.getTimestamp() <= 0) {
							LoadMoreData(1);
						}
						
					}
				});
		HomeItemATask.execute(type, 0);

	}

	// Http请求----->刷新或者加载更多页面
	private void LoadMoreData(int iType) {
		// 联网获取网络秀事家数据
		if (http == null) {
			// Requests 10 items older or newer than the adapter's timestamp. Calling GoneStatusBar
			// also clears mPushdata, and every call starts its own timeout.
			http = new Http(this);
		}
		int Cnt = 10;
		long time = homeAdapter.getTimestamp();
		http.getfriendlist(iType, StringUtils.convertNumber(time), 0, Cnt);
		GoneStatusBar();
		timeout();
	}

	private void timeout() {
		// 60000 / 4 * 1 gives 15000 ms. The ticks are ignored; when the time runs out, the spinner
		// and dialog are closed whether or not the request has answered.
		CountDownTimer timer = new CountDownTimer(60000 / 4 * 1, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
					plView.onRefreshComplete();
					XiuGouActivity.cancleDialog();
				}

		};
		timer.start();
	}

	// 点击开始评论页面
	private void OpenDpActivity(HomeListItem hlt) {
		// Stores the item so that the REQUEST_HOMEITEM result can be applied to it; the item
		// travels as the Parcelable "TEMP".
		m_hlt = hlt;
											
		LogDebugUtil.i(TAG, "OpenDpActivity"+hlt.getShowid());

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("TEMP", hlt);
		intent.putExtras(bundle);
		intent.setClass(this, HomeItemActivity.class);
		startActivityForResult(intent, REQUEST_HOMEITEM);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * Applies a database copy of a row only after a row click has set m_hlt and vup. The distance
	 * is copied from the in-memory item before the adapter replaces the row.
	 */
	public void isSetInfo(HomeListItem infoTemp) {
		if (infoTemp == null || m_hlt == null || vup == null)
			return;
		infoTemp.setDistance(m_hlt.getDistance());
		homeAdapter.UpdateListData(infoTemp);
		homeAdapter.notifyDataSetChanged();
	}

	/**
	 * "delshow" is read and reset as a one-shot flag. When it is true the feed reloads from the
	 * top; otherwise the row of m_hlt is re-read with execute(4, showid) and applied through
	 * isSetInfo.
	 */
	private void GetSunInfo() {
		// 根据界面返回的参数值，判断是否更新或者删除评论或晒
		boolean isdelshow = SysPreferences.getBoolean("delshow", false);
		SysPreferences.putBoolean("delshow", false);

		if (isdelshow) {
			LoadMoreData(1);
		} else {

			if (m_hlt == null || m_hlt.getShowid().equals(""))
				return;
			final int infoshowid = Integer.parseInt(m_hlt.getShowid());
			HomeItemDBAsyncTask HomeItemATask = new HomeItemDBAsyncTask();
			HomeItemATask
					.setDataDownloadListener(new HomeItemDBAsyncTask.DataDownloadListener() {
						@Override
						public void dataDownloadedSuccessfully(Object data) {
							List<HomeListItem> dt = (List<HomeListItem>) data;
							if (dt != null && dt.size() > 0) {
								isSetInfo(dt.get(0));
							}
						}

						@Override
						public void dataDownloadFailed() {
						}
					});
			HomeItemATask.execute(4, infoshowid);
		}
	}
	//点击进入我的悄悄话页面
	private void OpenPriMsgActivity(HomeListItem hlt) {
		// Builds the private-message arguments from the item itself, with the public status taken
		// from PriMsgDBHelper for this show and owner.
		LogDebugUtil.i(TAG, "OpenPriMsgActivity"+hlt.getShowid());
		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid(hlt.getShowid());
		opm.setFid(hlt.getOnwerid());
		opm.setHomeImgUrl(hlt.getImgsrc());
		opm.setSunType(hlt.getSuntype());
		opm.setIspublic(hlt.ispublic);
		//公开时，判断是否存在公开，如果已经公开，则设置成不隐藏
		long isGongKai = PriMsgDBHelper.getInstance().getPriMsgGongKaiStatus(hlt.getShowid(), hlt.getOnwerid());
		opm.setIsgongkai(isGongKai);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("TEMP", opm);
		intent.putExtras(bundle);
		intent.setClass(this, PriMsgItemActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
	// 清除数据
	private synchronized void clearShopArgs() {
		// Blanks the stored shop arguments, writing only when a value is present, so a manual
		// camera open does not reuse arguments left by an earlier shop launch.
		try {
			SharedPreferences prefrences = getSharedPreferences("SHOP_GOODS",
					Context.MODE_PRIVATE);
			String oldVal = prefrences.getString("SHOP_GOODS", "");
			if (StringUtils.isNotEmpty(oldVal)) {
				SharedPreferences.Editor oEditor = prefrences.edit();
				oEditor.putString("SHOP_GOODS", "");
				oEditor.commit();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 打开拍摄页面发布新秀
	 */
	public void startPushSun() {
		// The result comes back as REQUEST_PUSH_SUN, which may start a result task.
		Intent intent = new Intent(HomeActivity.this,
				PushSunCameraActivity.class);
		startActivityForResult(intent, REQUEST_PUSH_SUN);
	}

	/**
	 * Set by handler message 7 and handed to the task started by the iv_status_repeat_quxiao
	 * button.
	 */
	String fileName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is first offered to the Sina SSO handler once a Sina share has created one.
		if (mSsoHander != null) {
			  mSsoHander.authorizeCallBack(requestCode, resultCode, data);
			 }
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PUSH_SUN:
				// 检查是否有任务需要继续运行
				if (!isrunuploadtask) {
					PushResultAsyncTask ResultTask = new PushResultAsyncTask();
					ResultTask.setHandler(handler);
					ResultTask.execute();
				}
				break;
			case REQUEST_HOMEITEM:
				if (m_hlt == null)
					break;
				// Extras from the detail screen are applied only when BACKHOME is true. Empty
				// counts are ignored. For example, PRAISECOUNT "7" against a stored "6" updates
				// the item and refreshes its row once. A missing LIKED extra counts as false.
				boolean backhome = data.getBooleanExtra("BACKHOME", false);
				if (backhome)
				{
					String newDpcount = data.getStringExtra("DPCOUNT");
					String newPraisecount = data.getStringExtra("PRAISECOUNT");
					boolean newLiked = data.getBooleanExtra("LIKED", false);
					boolean hasChanged = false;
					
					if (newLiked != m_hlt.getLiked()){
						m_hlt.setLiked(newLiked);
						hasChanged = true;
					}
					
					if (StringUtils.isNotEmpty(newDpcount) && !newDpcount.equals(m_hlt.getDpcount())){
						m_hlt.setDpcount(newDpcount);
						hasChanged = true;
					}

					if (StringUtils.isNotEmpty(newPraisecount) && !newPraisecount.equals(m_hlt.getPraisecount()) ){
						m_hlt.setPraisecount(newPraisecount);
						hasChanged = true;
					}
					
					if (hasChanged){
						homeAdapter.UpdateListData(m_hlt);
						homeAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED || resultCode == 2001) {
                setShopArgs("");
		}
	}

	private void registerBroadcast() {
		// Only the "com.jallenex.messagemain" action is received.
		IntentFilter inf = new IntentFilter();
		inf.addAction("com.jallenex.messagemain");
		Receiver = new TipReceiver();
		this.registerReceiver(Receiver, inf);
	}

	private void unregisterBroadcast() {
		// An IllegalArgumentException whose message says the receiver is not registered is
		// ignored; any other one is rethrown. Nulling the field makes a repeated call do nothing.
		if (Receiver != null) {
			try{
			   this.unregisterReceiver(Receiver);
			   } catch (IllegalArgumentException e) {
				    LogDebugUtil.i(TAG, "HomeAcitvity---->" +e.getMessage());
				   if (e.getMessage().contains("Receiver not registered")) {
				   //Ignore this exception. This is exactly what is desired
				   } else {
				   // unexpected, re-throw
				   throw e;
				   }
				 }
			Receiver = null;
		}
	}

	private class TipReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A positive IMSERVERKEY of 101 sets KEYSUNTIP and any other positive value sets
			// KEYPRIMSGTIP. Zero, a missing extra or a negative value clears only KEYPRIMSGTIP.
			int temp = intent.getIntExtra("IMSERVERKEY", 0);
			if (temp > 0) {
				if (temp == 101) {// 秀事家
					SysPreferences.putBoolean("KEYSUNTIP", true);
				} else {// 悄悄话
					SysPreferences.putBoolean("KEYPRIMSGTIP", true);
				}
			} else {
				SysPreferences.putBoolean("KEYPRIMSGTIP", false);
			}
		}
	}

	/**
	 * This tells listeners of "com.jallenex.type" that this screen was entered, with code 0.
	 */
	private void SendBroadcast() {
		Intent broadCast = new Intent();
		broadCast.setAction("com.jallenex.type");
		// Uses the same extra name that TipReceiver reads, but on a different action.
		broadCast.putExtra("IMSERVERKEY", 0);
		this.sendBroadcast(broadCast);
		LogDebugUtil.i(TAG, "HomeActivity SendBroadcast");
	}

	/**
	 * Must run after setContentView. The tags 0, 1 and 2 are set here, but onClick dispatches
	 * these buttons by id.
	 */
	private void InitStatusBar() {
		rl_status = (RelativeLayout) findViewById(R.id.rl_status);
		rl_status_pushing = (RelativeLayout) findViewById(R.id.rl_status_pushing);
		rl_status_repeat = (RelativeLayout) findViewById(R.id.rl_status_repeat);
		rl_status_share = (RelativeLayout) findViewById(R.id.rl_status_share);

		tv_status_text = (IMTextView) findViewById(R.id.tv_status_text);
		iv_status_progress = (ImageView) findViewById(R.id.iv_status_progress);
		iv_status_img = (ImageView) findViewById(R.id.iv_status_img);

		iv_status_share_friend = (ImageView) findViewById(R.id.iv_status_share_friend);
		iv_status_share_friend.setOnClickListener(this);
		iv_status_share_friend.setTag(0);

		iv_status_share_qq = (ImageView) findViewById(R.id.iv_status_share_qq);
		iv_status_share_qq.setOnClickListener(this);
		iv_status_share_qq.setTag(1);

		iv_status_share_sina = (ImageView) findViewById(R.id.iv_status_share_sina);
		iv_status_share_sina.setOnClickListener(this);
		iv_status_share_sina.setTag(2);
		
	}

	private void ResetStatusBar() {
		rl_status.setVisibility(View.VISIBLE);
		rl_status_pushing.setVisibility(View.VISIBLE);
		rl_status_share.setVisibility(View.GONE);
		rl_status_repeat.setVisibility(View.GONE);
		tv_status_text.setText("发布中");
		// Assumes the progress view's background is an AnimationDrawable and starts its frames.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_status_progress.getBackground();
		animationDrawable.start();
		String imgSrc = mPushdata.getImgsrc();
		// A source that is not a URL is treated as a local path and given the "file://" prefix
		// before ImageLoader shows it.
		if (!StringUtils.isUrl(imgSrc)) {
			imgSrc = "file://" + imgSrc;
		}
		ImageLoader.getInstance().displayImage(imgSrc, iv_status_img);
		// Restores the default share icons on the three status-bar buttons.
		iv_status_share_sina.setBackgroundResource(R.drawable.home_share_sina);
		iv_status_share_friend.setBackgroundResource(R.drawable.home_share_wx);
		iv_status_share_qq.setBackgroundResource(R.drawable.home_share_qzone);
		
	}

	private void ResetStatusChongfa() {
			// Same pushing state as ResetStatusBar, but it leaves the thumbnail and icons as they
			// are, since mPushdata may be null on a retry.
			rl_status.setVisibility(View.VISIBLE);
			rl_status_pushing.setVisibility(View.VISIBLE);
			rl_status_share.setVisibility(View.GONE);
			rl_status_repeat.setVisibility(View.GONE);
			tv_status_text.setText("发布中");
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_status_progress
					.getBackground();
			animationDrawable.start();
	}

	private void FinishStatusBar() {
		// Shows the success text and swaps the progress row for the share row.
		tv_status_text.setText("发布成功");
		rl_status_pushing.setVisibility(View.GONE);
		rl_status_repeat.setVisibility(View.GONE);
		rl_status_share.setVisibility(View.VISIBLE);
	}

	private void FinishStatusRepeat() {
		// Shows the retry row; the status text is left unchanged.
		rl_status_pushing.setVisibility(View.GONE);
		rl_status_repeat.setVisibility(View.VISIBLE);
		rl_status_share.setVisibility(View.GONE);
	}

	private void GoneStatusBar() {
		// While the last handler message was 7, the bar stays visible, so the retry row survives
		// later list loads.
		mPushdata = null;
		if (state != 7)// 不能是错误状态
			rl_status.setVisibility(View.GONE);
	}

	/**
	 * what value of the last handler message; GoneStatusBar checks it for 7.
	 */
	int state = 0;

	// 异步任务专用Handle
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including unknown ones, updates state before the switch.
			state = msg.what;
			switch (msg.what) {
			case 1:
				 Bundle b1 = msg.getData();
				 // Message 1 means publishing has started; the bar appears only when the message
				 // carries an item.
				 mPushdata = (HomeListItem) b1.getParcelable("DATA");
				 if (mPushdata != null){
					 ResetStatusBar();
				 }
				 break;
			case 2:
				 // Message 2 reads its string without using it.
				 b1 = msg.getData();
				 String responseString = b1.getString("DATA");
				 break;
			case 3:
				b1 = msg.getData();
				// Message 3 means success: the published item is added in mode 2, the bar shows
				// the share row, and the list jumps to the top.
				mPushdata = (HomeListItem) b1.getParcelable("DATA");

				homeAdapter.AddListData(mPushdata,2);
				homeAdapter.notifyDataSetChanged();
				FinishStatusBar();
				toUp();
				break;

			case 4:
				// 发布结束
				GoneStatusBar();
				break;
			case 5:
				// Messages 5 and 6 mark the upload task as running or finished.
				isrunuploadtask = true;
				break;
			case 6:
				isrunuploadtask = false;
				break;
			case 7:
				// Message 7 means failure: the file name is kept for the iv_status_repeat_quxiao
				// task and the retry row is shown.
				isrunuploadtask = false;
				b1 = msg.getData();
				fileName = b1.getString("DATA");
				FinishStatusRepeat();
				break;
			case 8:
				isrunuploadtask = false;
				GoneStatusBar();
				break;
			case 100:
				// Message 100 carries an item to open; the comment marker is cleared first so that
				// the detail screen is not opened in comment mode.
				Bundle b = msg.getData();
				HomeListItem hlt = (HomeListItem) b.getParcelable("DATA");
				// 清除评论按钮标识后进入详情页
				KKeyeSharedPreferences.getInstance().putString("home_pinglun_tag", "");
				OpenDpActivity(hlt);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses less than 3000 ms apart exit. With a first press at t, a second at
			// t+2000 exits, while a second at t+4000 only re-arms, so the third press shows the
			// toast again.
			if (firstBack) {
				JalleNexToast.makeText(getApplicationContext(), "再按一次退出应用",0).show();
				exitTime = System.currentTimeMillis();
				firstBack = false;
			} else {
				if ((System.currentTimeMillis() - exitTime) < 3000) {
					// 更新数据
					KKeyeKeyConfig.UpdataList();

					// ImService is stopped only when MainApplication reports it running; then the
					// screen finishes and KKeyeActivityMgr.errorExit runs.
					if (MainApplication.getInstance().getRunService()) {
						Intent service = new Intent(HomeActivity.this,
								ImService.class);
						stopService(service);
					}
					finish();
					KKeyeActivityMgr.getInstance().errorExit();
				} else {
					firstBack = true;
				}
			}
		}
		return false;
	}
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Dialog request 43 removes m_hlt from the list first and then asks the server to delete
		// the show.
		if (requestCode == 43) {
			homeAdapter.DeleteData(m_hlt);
			homeAdapter.notifyDataSetChanged();
			if (http == null) {
				http = new Http(this);
			}
			http.DeleteShow(m_hlt.getShowid());
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
			// Closes the dialog and spinner for any failed call. The status message is shown only
			// for Qubao and Favourite, and the error panel only when the list is empty and the
			// failed load was not a footer load.
			XiuGouActivity.cancleDialog();
			String showmsg = status.getMessage();

			if (methodName.contentEquals("Qubao")) {
				JalleNexToast.makeText(this, showmsg, 0).show();
			} else if (methodName.contentEquals("Favourite")) {
				JalleNexToast.makeText(this, showmsg, 0).show();
			}
			plView.onRefreshComplete();
			if (homeAdapter.getCount() <= 0) {
				if (upDown != 0) {
					showNetworkError();
				}
			}

	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,HttpJsonResponse json) {

		XiuGouActivity.cancleDialog();

		// With a JSON body, Qubao shows the server's message and Favourite shows a fixed
		// already-saved text; both stay silent when json is null.
		if (methodName.contentEquals("Qubao")) {
			if (json != null) {
				JalleNexToast.makeText(this, json.getMessage(), 0).show();
			}
		} else if (methodName.contentEquals("Favourite")) {
			if (json != null) {
				JalleNexToast.makeText(this, "已收藏,无需重复收藏", 0).show();
			}
		}

		if (homeAdapter.getCount() <= 0) {
			if (upDown != 0) {
				showNetworkError();
			}
		}
	}

	/**
	 * Report success needs only a toast; the response is not read.
	 */
	public void QubaoSuccess(HttpJsonResponse jsonResponse) {
        JalleNexToast.makeText(this, "举报成功,我们将在24之内做出处理", 0).show();
	}

	public void FavouriteSuccess(HttpJsonResponse jsonResponse) {
	}

	public void DeleteShowSuccess(HttpJsonResponse jsonResponse) {

	}

	// 点赞成功
	public void praiseSuccess(String count) {
		// Type 21 stores a new like count and type 22 a removed like, both through UpdateSunInfo
		// for m_hlt.
		if (zancnt != -1) {
			UpdateSunInfo(21, zancnt);
		}
	}

	// 取消点赞成功
	public void delpraSuccess(String count) {
		if (zancnt != -1) {
			UpdateSunInfo(22, zancnt);
		}
	}

	// 联网之后返回数据
	public void friendbSuccess(HomeList homeList) {
		LogDebugUtil.i(TAG, "bolistSuccess");
		// A null list or an empty page closes the spinner and dialog and resets loadRuning; the
		// error panel appears only when upDown is not 0.
		if (homeList == null) {
			plView.onRefreshComplete();
			XiuGouActivity.cancleDialog();
			loadRuning = false;
			if (upDown != 0) {
				showNetworkError();
			}
		} else {
			// 接收参数插入list
			long time = 0;
			// Each JSON item is mapped to a HomeListItem plus an AddBookListItem, which
			// FriendAsyncTask then saves with code 10.
			List<JsonHomeListItem> listitem = homeList.items();
			if (listitem == null || listitem.size() <= 0) {
				plView.onRefreshComplete();
				XiuGouActivity.cancleDialog();
				loadRuning = false;
				if (upDown != 0) {
					showNetworkError();
				}
				return;
			}
			List<HomeListItem> lNewItem = new ArrayList<HomeListItem>();
			List<AddBookListItem> itemList = new ArrayList<AddBookListItem>();

			for (JsonHomeListItem jh : listitem) {
				HomeListItem hl = new HomeListItem();

				hl.setOnwerid(StringUtils.convertNumber(jh.userid));
				hl.setShowid(StringUtils.convertNumber(jh.id));
				hl.setContent(jh.description);
				hl.setDpcount(StringUtils.convertNumber(jh.commentcnt));
				hl.setImgsrc(jh.img);
				hl.setPraisecount(StringUtils.convertNumber(jh.likecnt));
				// The sort date is pubtimestamp plus the constant parsed by
				// StringUtils.convertString; pubtimestamp itself stays the paging cursor.
				hl.setSundate(StringUtils.convertNumber(jh.pubtimestamp+
						 StringUtils.convertString("1388505600000")));
				hl.setSuntype(jh.showtype);
				// 是否可聊天
				hl.setCantalk(jh.cantalk);
				hl.setOnwersex(jh.sex);
				hl.setLiked(jh.liked);
			    hl.setLabel(jh.label);
			    hl.setCantalkReal(jh.cantalkreal);
				hl.setIspublic(jh.ispublic);
				hl.setNickname(jh.nickname);
				hl.setImg(jh.headimg);
				hl.setLongitude(jh.longitude);
				hl.setLatitude(jh.latitude);
				hl.setType(jh.type);
				hl.setGoodsid(jh.goodsid);
				hl.setStar(jh.star);
				hl.setImgcount(jh.imgcount);
				hl.setSubimgs(jh.subimgs);
				hl.setVoicedescription(jh.voicedescription);
				hl.setStar(jh.star);
				lNewItem.add(hl);
				// Each pass overwrites time, so the cursor ends as the last item's pubtimestamp;
				// for items stamped 900, 800 and 700, the next request starts from 700.
				time = jh.pubtimestamp;

				AddBookListItem bookinfo = new AddBookListItem();
				bookinfo.setPic(jh.headimg);
				bookinfo.setNickname(jh.nickname);
				bookinfo.setId(jh.userid);
				itemList.add(bookinfo);
			}
			if (itemList != null && itemList.size() > 0) {
				FriendAsyncTask task = new FriendAsyncTask();
				task.execute(10, itemList);
			}
			homeAdapter.setTimestamp(time);
			// Mode 1 is used here, while friendSuccess adds in mode 0; the cache is not rewritten
			// on this path.
			homeAdapter.AddListData(lNewItem, 1);
			homeAdapter.notifyDataSetChanged();
			plView.onRefreshComplete();
			XiuGouActivity.cancleDialog();
			loadRuning = false;
			homeList.clear();
			lNewItem.clear();
		}
	}

	// 在接收参数返回数据
	public void friendSuccess(HomeList homeList) {
		LogDebugUtil.i(TAG, "toplistSuccess");
		// The error panel is hidden first, and an empty result shows it again only when the list
		// is also empty and upDown is not 0.
		hideNetworkError();
		if (homeList == null) {
			plView.onRefreshComplete();
			XiuGouActivity.cancleDialog();
			loadRuning = false;
			if (upDown != 0) {
				showNetworkError();
			}
		} else {
			// 接收参数插入list
			List<JsonHomeListItem> listitem = homeList.items();
			if (listitem == null || listitem.size() <= 0) {
				plView.onRefreshComplete();
				XiuGouActivity.cancleDialog();
				loadRuning = false;
				if (upDown != 0 && homeAdapter.getCount() <= 0) {
					showNetworkError();
				}

			} else {
				long time = 0;
				// Built as a new list each time, so the cache thread below can keep this page
				// while later calls replace the field.
				lNewItem = new ArrayList<HomeListItem>();
				List<AddBookListItem> itemList = new ArrayList<AddBookListItem>();

				for (JsonHomeListItem jh : listitem) {
					HomeListItem hl = new HomeListItem();
					hl.setOnwerid(StringUtils.convertNumber(jh.userid));
					hl.setShowid(StringUtils.convertNumber(jh.id));
					hl.setContent(jh.description);
					hl.setDpcount(StringUtils.convertNumber(jh.commentcnt));
					hl.setImgsrc(jh.img);
					hl.setPraisecount(StringUtils.convertNumber(jh.likecnt));
					hl.setSundate(StringUtils.convertNumber(jh.pubtimestamp
							+ StringUtils.convertString("1388505600000")));
					hl.setSuntype(jh.showtype);
					// 是否可聊天
					hl.setCantalk(jh.cantalk);
					hl.setOnwersex(jh.sex);
					hl.setLiked(jh.liked);
					hl.setLabel(jh.label);
					hl.setCantalkReal(jh.cantalkreal);
					hl.setIspublic(jh.ispublic);
					hl.setNickname(jh.nickname);
					hl.setImg(jh.headimg);
					hl.setLongitude(jh.longitude);
					hl.setLatitude(jh.latitude);
					hl.setType(jh.type);
					hl.setGoodsid(jh.goodsid);
					hl.setStar(jh.star);
					hl.setImgcount(jh.imgcount);
					hl.setSubimgs(jh.subimgs);
					hl.setVoicedescription(jh.voicedescription);
					lNewItem.add(hl);
					time = jh.pubtimestamp;

					AddBookListItem bookinfo = new AddBookListItem();
					bookinfo.setPic(jh.headimg);
					bookinfo.setNickname(jh.nickname);
					bookinfo.setId(jh.userid);
					itemList.add(bookinfo);
				}
				if (itemList != null && itemList.size() > 0) {
					FriendAsyncTask task = new FriendAsyncTask();
					task.execute(10, itemList);
				}
				homeAdapter.setTimestamp(time);
				// Mode 0 is the same mode LoadDBData uses for cached rows.
				homeAdapter.AddListData(lNewItem, 0);
				homeAdapter.notifyDataSetChanged();
				plView.onRefreshComplete();
				XiuGouActivity.cancleDialog();
				loadRuning = false;
				homeList.clear();

				// The disk cache is rewritten off the UI thread. Type-1 rows are deleted first,
				// then this page is inserted. The thread keeps its own page, since a later
				// friendSuccess call replaces the lNewItem field.
				final List<HomeListItem> page = lNewItem;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Runs off the UI thread; any exception is logged and the cache write
							// stops there.
							HomeItemDBHelper dbHelper = HomeItemDBHelper
									.getInstance();
							// 删除原有数据
							dbHelper.delAllHomeItem(1);
							for (HomeListItem hlt : page) {
								// Items with suntype 0 are saved as suntype 1, with their liked
								// flag and counts also written through UpdateSuninfoCnt.
								if (hlt.getSuntype() == 0) {
									hlt.setSuntype(1);
									// 插入列表
									dbHelper.addHomeListItem(hlt);
									hlt.setCantalk(0);
									dbHelper.UpdateSuninfoCnt(hlt.getShowid(),
											hlt.liked ? "1" : "0",
											hlt.getPraisecount(),
											hlt.getDpcount());
								}

								// 插入列表
								dbHelper.addHomeListItem(hlt);
							}
							page.clear();
						} catch (Exception ex) {
							LogDebugUtil.e(TAG, ex.getMessage());
						}
					}
				}).start();
			}
		}
	}

	private void UpdateSunInfo(final int type, final int value) {
		// 将点赞变更写入本地数据库
		if (m_hlt == null || m_hlt.getShowid().equals(""))
			return;
		// Sends execute(type, showid, value) to the item database and ignores the result; an empty
		// show id returns early.
		final int infoshowid = Integer.parseInt(m_hlt.getShowid());
		HomeItemDBAsyncTask HomeItemATask = new HomeItemDBAsyncTask();
		HomeItemATask
				.setDataDownloadListener(new HomeItemDBAsyncTask.DataDownloadListener() {
					@Override
					public void dataDownloadedSuccessfully(Object data) {
						List<HomeListItem> dt = (List<HomeListItem>) data;
					}

					@Override
					public void dataDownloadFailed() {
					}
				});
		HomeItemATask.execute(type, infoshowid, value);
	}

	/**
	 * The pages are the list views themselves, so isViewFromObject compares identity and
	 * instantiateItem returns the added view.
	 */
	private class ListViewPagerAdapter extends PagerAdapter {

		public List<PullToRefreshListView> mListViews;

		public ListViewPagerAdapter(List<PullToRefreshListView> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public int getCount() {

			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), null);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)// 删除页卡
		{
			container.removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object)// 这个方法用来判断是否由对象生成界面
		{

			return view == object;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// One third of the screen width, in pixels, is the horizontal distance compared on
		// ACTION_UP.
		int acwidth = com.jallenex.utils.Utils.getScreenWidth(this) / 3;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			xDown = event.getX();
			yDown = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			xUp = event.getX();
			yUp = event.getY();
			if (!(xUp - xDown < -30) && xUp - xDown > acwidth) {
			}
		}
		// Returning false lets the touched view handle the event normally.
		return false;
	}
	 /**
	  * 点击进入我的悄悄话页面
	  * @param Showid
	  */
		private void OpenPriMsgActivity(String Showid) {
			// Only the show id comes from the argument; the owner, image, type and public flags
			// come from m_hlt, so m_hlt must be the item with that show id.
			LogDebugUtil.i(TAG, "OpenPriMsgActivity"+Showid);
			OpenPriMsg opm = new OpenPriMsg();
			opm.setShowid(Showid);
			opm.setFid(m_hlt.getOnwerid());
			opm.setHomeImgUrl(m_hlt.getImgsrc());
			opm.setSunType(m_hlt.getSuntype());
			opm.setIspublic(m_hlt.ispublic);
			//公开时，判断是否存在公开，如果已经公开，则设置成不隐藏
			long isGongKai = PriMsgDBHelper.getInstance().getPriMsgGongKaiStatus(Showid, m_hlt.getOnwerid());
			opm.setIsgongkai(isGongKai);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelable("TEMP", opm);
			intent.putExtras(bundle);
			intent.setClass(this, PriMsgItemActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
}
