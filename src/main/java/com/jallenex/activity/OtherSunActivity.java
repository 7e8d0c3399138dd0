/*
 * Shows another user's profile page: onCreate reads a JsonGuanzhuItem from the "TEMP" extra into
 * otherHomeguanzhu and HomeID, then asks the Http object (created with this activity as listener)
 * for that user's posts and point summary. Responses come back through the public *Success methods
 * and the onHttpError overloads, which fill a pull-to-refresh grid (posts) or list (fans) and the
 * header. Clicks on list rows or the header buttons put the target item in the shared guanzhu
 * field. changeFollowState then sends follow or unfollow, and followSuccess/cancelFollowSuccess
 * update counters, adapters, the header buttons and infoguanzhu. infoguanzhu is returned as
 * "istype" when the page is closed.
 */
package com.jallenex.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.GuanZhuAdapter;
import com.jallenex.adapter.OthersunAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.FriendAsyncTask;
import com.jallenex.db.HomeItemDBHelper;
import com.jallenex.db.UserInfoDBHelper;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.share.ShareMenu;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.CommentItem;
import com.jallenex.struct.HomeList;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.JsonGuanzhuList;
import com.jallenex.struct.JsonHomeListItem;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.UserPoint;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class OtherSunActivity extends BaseActivity implements IHttpListener,
		View.OnClickListener, ISimpleDialogListener {
	private static String TAG = "OtherSunActivity";

	/**
	 * Receiver for "com.jallenex.messagemain"; it is created in registerBroadcast and set back to
	 * null after unregistering, so a second unregister call does nothing.
	 */
	private TipReceiver Receiver = null;
	private Http http = null;
	private int isHttp = 0;
	/**
	 * Result handed back under "istype" when the page closes: stays "" unless a follow or unfollow
	 * of the profile user (HomeID) succeeds, which sets it to "1" or "0".
	 */
	private String infoguanzhu = "";
	private IMTextView tv_enter_shop;
	/**
	 * Last isfriend value seen from the server; starting at -1 makes the first response that
	 * carries any other value refresh the follow buttons.
	 */
	private int isfriend = -1;
	private boolean isMyXiuFirstLoad = true;
	private boolean isFensiFristLoad = true;
	private KKeyeSharedPreferences kksp;
	private ShareContent shareContent;
	private ShareMenu shareMenu;
	/**
	 * Id of the user whose profile is shown; empty until GetMyHome reads it from the intent, and
	 * every posts, fans, points and chat request uses it.
	 */
	String HomeID = "";
	int isShowdongtai = 0;

	private int si = 0;
	private String shop_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othersunactivity);

		// When the status bar is made translucent, the title strip is given exactly the status-bar
		// height so the content below is not drawn under it.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
			int SbHeight = Utils.getStatusBarHeight(this);
			layoutParams.height = SbHeight;
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		// SysPreferences and kksp are fetched lazily here because later steps (mime_type below,
		// the click handlers) read and write them.
		if(SysPreferences==null){
			SysPreferences=KKeyeKeyConfig.getInstance();
		}
		if(kksp==null){
			kksp=KKeyeSharedPreferences.getInstance();
		}
		kksp.putString("mime_type","0");
		imgloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.defalut_touxiang)
				.showImageOnFail(R.drawable.defalut_touxiang).build();
		optionsyuan = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalut_touxiang)
		.showImageOnFail(R.drawable.defalut_touxiang).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 27.0F)))
		.build();

		// Clears the "fensi_tag_refresh" marker; followSuccess and cancelFollowSuccess set it
		// again once a follow change succeeds.
		KKeyeSharedPreferences.getInstance().putString("fensi_tag_refresh", "");
		initUI();
		inittip();
		isHttp = 1;
		registerBroadcast();
		setTheme(R.style.CustomLightThemezdy);

		// Order matters: initUI must run first because GetMyHome uses plView and plViewgv, and
		// GetMyHome must run before getJiFenSummary, which sends nothing while HomeID is still
		// empty.
		GetMyHome();
		getJiFenSummary();
	}

	RelativeLayout btnwoxiu;
	IMTextView mysunhome_txt_woxiu;
	RelativeLayout btnfensi;
	IMTextView mysunhome_txt_fensi;
	IMTextView mysunhome_txt_woshai;
	RelativeLayout rl_mysunhome_txt_woshai;
	ImageView img_back;
	RelativeLayout other_rl_msg;
	ImageView imgtouxiang;
	IMTextView fensicnt;
	RelativeLayout rl_other_jiaguanzhu;
	RelativeLayout rl_other_quxiaoguanzhu;
	RelativeLayout rl_other_guanzhu;

	/**
	 * Binds the header, tab and follow views and registers this activity as their click listener;
	 * the follow button group stays hidden until changeFollowUI first runs.
	 */
	private void initUI() {
		tv_enter_shop = (IMTextView) findView(R.id.tv_enter_shop);
		tv_enter_shop.setOnClickListener(this);
		mysunhome_txt_fensi = (IMTextView) findViewById(R.id.mysunhome_txt_fensi);
		mysunhome_txt_woshai = (IMTextView) findViewById(R.id.mysunhome_txt_woshai);
		rl_mysunhome_txt_woshai = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_woshai);
		rl_mysunhome_txt_woshai.setOnClickListener(this);
		mysunhome_txt_woxiu = (IMTextView) findViewById(R.id.mysunhome_txt_woxiu);
		other_rl_msg = (RelativeLayout) findViewById(R.id.other_rl_msg);
		other_rl_msg.setOnClickListener(this);
		imgtouxiang = (ImageView) findViewById(R.id.image_mimitx);
		fensicnt = (IMTextView) findViewById(R.id.mysunhome_txt_fensicnt);
		btnwoxiu = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_woxiu);
		btnwoxiu.setOnClickListener(this);
		btnfensi = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_fensi);
		btnfensi.setOnClickListener(this);

		plViewgv = (PullToRefreshGridView) findViewById(R.id.lv_search_home);
		plView = (PullToRefreshListView) findViewById(R.id.pull_mysun_home);

		rl_other_guanzhu = (RelativeLayout) findViewById(R.id.rl_other_guanzhu);
		rl_other_guanzhu.setVisibility(View.GONE);
		rl_other_jiaguanzhu = (RelativeLayout) findViewById(R.id.rl_other_jiaguanzhu);
		rl_other_jiaguanzhu.setOnClickListener(this);
		rl_other_quxiaoguanzhu = (RelativeLayout) findViewById(R.id.rl_other_quxiaoguanzhu);
		rl_other_quxiaoguanzhu.setOnClickListener(this);

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		// Starts with the posts tab (1) highlighted, matching the grid that GetMyHome loads.
		initmenu(1);

	}

	/**
	 * Draws all three tabs in the plain colours first, then highlights only the one chosen: 1 is
	 * woxiu, 2 is woshai, 3 is fensi. Any other value leaves all three plain; the highlighted tab
	 * is the one given setSelected(false).
	 */
	private void initmenu(int tp) {
		btnwoxiu.setBackgroundColor(getResources().getColor(R.color.white));
		mysunhome_txt_woxiu.setSelected(true);
		mysunhome_txt_woxiu.setTextColor(getResources().getColor(
				R.color.xiu_other_menu));

		btnfensi.setBackgroundColor(getResources().getColor(R.color.white));
		mysunhome_txt_fensi.setSelected(true);
		mysunhome_txt_fensi.setTextColor(getResources().getColor(
				R.color.xiu_other_menu));

		rl_mysunhome_txt_woshai.setBackgroundColor(getResources().getColor(
				R.color.white));
		mysunhome_txt_woshai.setSelected(true);
		mysunhome_txt_woshai.setTextColor(getResources().getColor(
				R.color.xiu_other_menu));


		if (tp == 1) {
			btnwoxiu.setBackgroundColor(getResources().getColor(
					R.color.xiu_other_menu_bgn));
			mysunhome_txt_woxiu.setSelected(false);
			mysunhome_txt_woxiu.setTextColor(getResources().getColor(
					R.color.xiu_other_menu_n));
		} else if (tp == 2) {
			rl_mysunhome_txt_woshai.setBackgroundColor(getResources().getColor(
					R.color.xiu_other_menu_bgn));
			mysunhome_txt_woshai.setSelected(false);
			mysunhome_txt_woshai.setTextColor(getResources().getColor(
					R.color.xiu_other_menu_n));
		} else if (tp == 3) {
			btnfensi.setBackgroundColor(getResources().getColor(
					R.color.xiu_other_menu_bgn));
			mysunhome_txt_fensi.setSelected(false);
			mysunhome_txt_fensi.setTextColor(getResources().getColor(
					R.color.xiu_other_menu_n));
		}
	}

	private IMTextView loading_tip_txt;

	/**
	 * Must run before any showtip or hidetip call, since both use ll_data_loading and
	 * loading_tip_txt.
	 */
	public void inittip() {
		ll_data_loading = (LinearLayout) findViewById(R.id.ll_data_loading);
		loading_tip_txt = (IMTextView) findViewById(R.id.loading_tip_txt);
	}

	/**
	 * Swaps the given list for the loading panel and shows msg in it; hidetip below swaps them
	 * back.
	 */
	public void showtip(View view, String msg) {
		ll_data_loading.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
		loading_tip_txt.setText(msg);
	}

	public void hidetip(View view) {
		ll_data_loading.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three comment views carry a CommentItem tag; OpenDpActivity looks the post up in the
		// local database and does nothing when it is not found there.
		case R.id.tv_comment_cov:
			CommentItem ci = (CommentItem) v.getTag();
			OpenDpActivity(ci);
			break;
		case R.id.tv_comment_cov_con:
			CommentItem ci1 = (CommentItem) v.getTag();
			OpenDpActivity(ci1);
			break;
		case R.id.iv_mysun_image:
			CommentItem ci2 = (CommentItem) v.getTag();
			OpenDpActivity(ci2);
			break;
		case R.id.re_pl_more_pr:
			OpenPriMsgActivity();
			break;
		// Avatar and nickname rows in a follow list carry their JsonGuanzhuItem as tag and open
		// that user's page.
		case R.id.iv_search_more_item_head_img:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
			break;
		case R.id.myhome_guanzhu_item_nick:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
			break;
		// Following from a list row: following yourself is refused with dialog 43, which has only
		// an acknowledge button and changes nothing. Otherwise the row item is marked "1" before
		// the request, so changeFollowState sends follow.
		case R.id.mysun_guanzhu_jiaguanzhu: {
			guanzhu = (JsonGuanzhuItem) v.getTag();
			String Userid = SysPreferences.getString("userid", "");
			if (guanzhu.getId().equals(Userid) && !Userid.equals("")) {
				SimpleDialogFragment.createBuilder(this,
						getSupportFragmentManager()).setCancelable(true)
						.setMessage("不可以关注自己哦").setPositiveButtonText("我知道了")
						.setRequestCode(43).show();
			} else {
				guanzhu.isfollowed = "1";
				changeFollowState();
			}
			break;
		}
		// Both unfollow buttons only ask for confirmation with request code 52; the unfollow
		// request itself is sent from onPositiveButtonClicked.
		case R.id.mysun_guanzhu_xianghu:
			guanzhu = (JsonGuanzhuItem) v.getTag();

			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
					.setCancelable(true).setMessage("您确定取消关注TA吗？")
					.setPositiveButtonText(" 确定").setNeutralButtonText("取消")
					.setRequestCode(52).show();
			break;
		case R.id.mysun_guanzhu_yiguanzhu:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
					.setCancelable(true).setMessage("您确定取消关注TA吗")
					.setPositiveButtonText(" 确定").setNeutralButtonText("取消")
					.setRequestCode(52).show();
			break;
		case R.id.image_pushsun:
			ActivityGoToUtils.GoHome(this, SysPreferences, true);
			break;
			case R.id.img_back:
				Intent intent=new Intent();
				intent.putExtra("istype", infoguanzhu);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.other_rl_msg:
				OpenPriMsgActivity();
			break;
			case R.id.image_mimitx:
				Toast.makeText(this,"点击了头像",Toast.LENGTH_SHORT).show();
				break;
			// Both post tabs reset paging (isMyXiuFirstLoad, upDown = 1), store "0" or "1" as
			// mime_type in shared preferences, rebuild the grid adapter and request the first page
			// ("1", "0"). The request itself does not take mime_type as an argument.
			case R.id.rl_mysunhome_txt_woxiu:
				isMyXiuFirstLoad = true;
				upDown = 1;
				kksp.putString("mime_type","0");
				initmenu(1);
				mysunListView();
				getMySunlist("1", "0");
				break;
			// Fans tab: isguanzhutype 2 makes later follow results update fensiAdapter, and
			// getFollowList is called with type "3" for the first page.
			case R.id.rl_mysunhome_txt_fensi:
				isFensiFristLoad = true;
				upDown = 1;
				initmenu(3);
				isguanzhutype = 2;
				fensiListView();
				getFollowList("3", HomeID, "1", "0");
				break;
			case R.id.myhome_shoucang_img:
				HomeListItem ci3 = (HomeListItem) v.getTag();
				OpenDpActivity(ci3);
			break;
			// Opens the shop with the supplier id and shop name that getShowSunlistSuccess stored;
			// this button is visible only when that response had a positive supplierid.
			case R.id.tv_enter_shop:
				Intent in = new Intent(this,ShopsActivity.class);
				in.putExtra("si", si);
				in.putExtra("shop_name", shop_name);
				startActivity(in);
				break;
			case R.id.rl_mysunhome_txt_woshai:
				isMyXiuFirstLoad = true;
				upDown = 1;
				kksp.putString("mime_type","1");
				initmenu(2);
				mysunListView();
				getMySunlist("1", "0");
				break;
				// Header follow button: guanzhu becomes the same object as otherHomeguanzhu, so
				// setting isfollowed here also changes the header item. isguanzhutype 3 keeps the
				// list adapters from being touched when the result arrives.
				case R.id.rl_other_jiaguanzhu:
			if (otherHomeguanzhu != null) {
				String Userid = SysPreferences.getString("userid", "");
				if (otherHomeguanzhu.getId().equals(Userid) && !Userid.equals("")) {
					SimpleDialogFragment.createBuilder(this,getSupportFragmentManager()).setCancelable(true).setMessage("不可以关注自己哦").
							setPositiveButtonText("我知道了").setRequestCode(43).show();
				} else {
					guanzhu = otherHomeguanzhu;
					guanzhu.isfollowed = "1";
					isguanzhutype = 3;
					changeFollowState();
				}
			}
				break;
				// If otherHomeguanzhu is null, guanzhu becomes null too and
				// onPositiveButtonClicked skips the unfollow, so the dialog then does nothing.
				case R.id.rl_other_quxiaoguanzhu:
					guanzhu = otherHomeguanzhu;
					isguanzhutype = 3;
					SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setMessage("您确定取消关注TA吗")
							.setPositiveButtonText(" 确定").setNeutralButtonText("取消").setRequestCode(52).show();
			break;
		}
	}

	/**
	 * Closes the progress dialog and ends the pull animation on both views; the "暂无数据" tip
	 * replaces the grid only on a fresh load (upDown 1) with nothing already shown.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		if (plView != null)
			plView.onRefreshComplete();
		plViewgv.onRefreshComplete();
		String s = methodName + ":" + status.getMessage();
		if (status.getCode() == -101) {
		}
		if (mysunAdapter == null || mysunAdapter.getCount() <= 0) {
			if(upDown == 1){
				showtip(plViewgv, "暂无数据");
			}
		}
	}

	private PullToRefreshListView plView;
	private PullToRefreshGridView plViewgv;

	/**
	 * Same clean-up as the overload above; in addition, when the server sent a JSON body, a failed
	 * "Qubao" shows the server's message and a failed "Favourite" shows a fixed toast.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		if (plView != null)
			plView.onRefreshComplete();
		plViewgv.onRefreshComplete();
		if(mysunAdapter == null || mysunAdapter.getCount() <= 0){
			if(upDown == 1){
				showtip(plViewgv, "暂无数据");
			}
		}
		if (methodName.contentEquals("Qubao")) {
			if (json != null) {
				JalleNexToast.makeText(this, json.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (methodName.contentEquals("Favourite")) {
			if (json != null) {
				JalleNexToast.makeText(this, "已收藏,无需重复收藏", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	private List<CommentItem> netNewItem;
	private List<CommentItem> lNewItem;
	private HomeListItem mPushdata;
	private LinearLayout ll_data_loading;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsyuan;
	private ImageLoader imgloader;

	public void QubaoSuccess(HttpJsonResponse jsonResponse) {
		JalleNexToast.makeText(this, "举报成功,我们将在24之内做出处理",
				Toast.LENGTH_SHORT).show();
	}

	public void FavouriteSuccess(HttpJsonResponse jsonResponse) {

		JalleNexToast.makeText(this, "收藏成功.", Toast.LENGTH_SHORT).show();
	}

	CommentItem del = null;

	/**
	 * Resolves a comment's post id to a stored HomeListItem and opens it in HomeItemActivity under
	 * the "TEMP" extra, the same way as the HomeListItem overload below.
	 */
	private void OpenDpActivity(CommentItem ci) {
		HomeListItem hlt = HomeItemDBHelper.getInstance().getPLShowInfo(
				ci.getPL_SHOWID());

		if (hlt != null) {
			LogDebugUtil.i(TAG, "OpenDpActivity" + hlt.getShowid());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelable("TEMP", hlt);
			intent.putExtras(bundle);
			intent.setClass(this, HomeItemActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	HomeListItem shoucangdel = null;

	private void OpenDpActivity(HomeListItem hlt) {

		if (hlt != null) {
			LogDebugUtil.i(TAG, "OpenDpActivity" + hlt.getShowid());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelable("TEMP", hlt);
			intent.putExtras(bundle);
			intent.setClass(this, HomeItemActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	String mysunts = "0";
	String timestamp = "";

	private void LoadMoreData(int iType) {

	}
	int isguanzhutype = 0;
	/**
	 * 显示软键盘
	 */
	private void showSoftInput(EditText et) {
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(et, 0);
	}

	/**
	 * Clears mime_type, unregisters the receiver and drops the list adapter and Http object. A
	 * getFollowListSuccess that arrives later finds plView null and returns early.
	 */
	@Override
	protected void onDestroy() {
		kksp.putString("mime_type", "");
		unregisterBroadcast();
		plView.setAdapter(null);
		plView = null;
		setContentView(R.layout.viewnull);
		lNewItem = null;
		http = null;
		upDown =1;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This broadcast uses action "com.jallenex.type", which TipReceiver does not listen to, so
		// it never reaches this activity's own receiver.
		SendBroadcast();
		NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notiManager.cancel(4);
		notiManager.cancel(5);
		JalleNexTool.SetPLCnt(0);
		MobclickAgent.onPageStart(TAG); //统计页面
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Only the "Receiver not registered" IllegalArgumentException is swallowed; any other
	 * IllegalArgumentException is re-thrown after it is logged.
	 */
	private void unregisterBroadcast() {
		if (null != Receiver) {
			try {
				unregisterReceiver(Receiver);
			} catch (IllegalArgumentException e) {
				LogDebugUtil.i(TAG, "HomeAcitvity---->" + e.getMessage());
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
		sendBroadcast(broadCast);
		LogDebugUtil.i(TAG, "HomeActivity SendBroadcast");
	}

	/**
	 * Registered once in onCreate and removed in onDestroy; only the "com.jallenex.messagemain"
	 * action reaches TipReceiver.
	 */
	private void registerBroadcast() {
		IntentFilter inf = new IntentFilter();
		inf.addAction("com.jallenex.messagemain");
		Receiver = new TipReceiver();
		registerReceiver(Receiver, inf);
	}

	/**
	 * Stores the private-message tip flag KEYPRIMSGTIP from the IMSERVERKEY extra: a positive
	 * value other than 101 sets it true, 101 leaves it as it was, and 0, a negative value or a
	 * missing extra sets it false. For example 5 gives true, 101 gives no change and 0 gives
	 * false.
	 */
	private class TipReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int temp = intent.getIntExtra("IMSERVERKEY", 0);
			if (temp > 0) {
				if (temp != 101) {
					SysPreferences.putBoolean(
							"KEYPRIMSGTIP", true);
				}
			} else {
				SysPreferences.putBoolean("KEYPRIMSGTIP",
						false);
			}
		}
	}

	/**
	 * Only dialog 52 (unfollow confirmation) acts here. The item is marked "0" before the request
	 * is sent, so the header buttons and the list row change at once, without waiting for
	 * cancelFollowSuccess.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {

		if (requestCode == 52 && guanzhu != null) {
			guanzhu.isfollowed = "0";
			changeFollowState();
			if (guanzhu != null && otherHomeguanzhu != null
					&& otherHomeguanzhu.getId().equals(guanzhu.id)) {
				changeFollowUI(guanzhu.getIsfollowed());
			}
			// isguanzhutype picks which adapter shows the changed row: 1 for guanzhuAdapter, 2 for
			// fensiAdapter; 3 (header button) updates neither.
			if (isguanzhutype == 1) {
				guanzhuAdapter.Update(guanzhu);
				guanzhuAdapter.notifyDataSetChanged();
			} else if (isguanzhutype == 2) {
				fensiAdapter.Update(guanzhu);
				fensiAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	/**
	 * The back key returns the same "istype" result as the back arrow, so the caller learns of a
	 * follow change however the page is left; the method returns false in every case.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.putExtra("istype", infoguanzhu);
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

	private OthersunAdapter mysunAdapter;
	private GuanZhuAdapter fensiAdapter;
	private GuanZhuAdapter guanzhuAdapter;
	private List<HomeListItem> mysunNewItem;

	/**
	 * The profile user's own item from the intent; the header follow buttons work on it, and it is
	 * compared by id with guanzhu to decide whether a follow change should redraw them.
	 */
	JsonGuanzhuItem otherHomeguanzhu = null;

	/**
	 * Shows the grid instead of the fans list, empties the fans adapter and gives the grid a new
	 * OthersunAdapter, so the posts start from an empty grid. Only pulling up from the end loads
	 * more.
	 */
	private void mysunListView() {
		plView.setVisibility(View.GONE);
		plViewgv.setVisibility(View.VISIBLE);

		if (fensiAdapter != null) {
			fensiAdapter.clearNetData();
		}
		// Image loading pauses while the grid scrolls or flings, which keeps scrolling smooth.
		plViewgv.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		mysunAdapter = new OthersunAdapter(this);
		plViewgv.setAdapter(mysunAdapter);

		plViewgv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		plViewgv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Next page: refresh flag "0" with the pubtimestamp of the last item in
						// the previous response.
						getMySunlist("0", timestamp);
					}
				});

	}

	/**
	 * rf "1" with ts "0" asks for the first page and rf "0" with a timestamp asks for the next
	 * page. The progress dialog appears only while isMyXiuFirstLoad is true, so pull-up paging
	 * shows none.
	 */
	public void getMySunlist(String rf, String ts) {
		if (http == null) {
			http = new Http(this);
		}
		maxshowid = 0;
		http.getShowSunlist(rf, HomeID, ts);
		if (isMyXiuFirstLoad) {
			showDialog(this);
		}
	}
	

	/**
	 * Handles a posts response: updates the shop button, fans count, avatar, name and follow
	 * buttons from itemuser, and updates the friend caches. It then turns each JsonHomeListItem
	 * into a HomeListItem, appends them to the grid and remembers the paging timestamp.
	 */
	public void getShowSunlistSuccess(HomeList homeList) {
		cancleDialog();
		plViewgv.onRefreshComplete();
		isMyXiuFirstLoad = false;
		hidetip(plViewgv);
		if(homeList !=null && homeList.itemuser!= null){
			if(homeList.itemuser.supplierid > 0 ){
				tv_enter_shop.setVisibility(View.VISIBLE);
				// The supplier id is parsed as an int through its string form; a value that does
				// not fit in an int makes parseInt throw.
				si=Integer.parseInt(String.valueOf(homeList.itemuser.supplierid));
				if(!TextUtils.isEmpty(homeList.itemuser.shopname)){
					shop_name = homeList.itemuser.shopname;
				}else{
					shop_name = "";
				}
			}else{
				tv_enter_shop.setVisibility(View.GONE);
			}
		}
		// The empty tip needs both an empty response and an empty grid, so an empty later page
		// keeps the posts already shown.
		if (homeList == null || (homeList.items().size() <= 0 && mysunAdapter.getCount() <= 0)) {
			if(upDown == 1){
				showtip(plViewgv, "暂无数据");
			}
		}
		if (homeList == null) {
			return;
		}

		List<JsonHomeListItem> listitem = homeList.items();
		if (mysunNewItem == null) {
			mysunNewItem = new ArrayList<HomeListItem>();
		}
		if(homeList.fanscnt != null && !homeList.fanscnt.equals("")){
			fensicnt.setText(homeList.fanscnt);
		}

		if (homeList.itemuser != null) {
			final String imgurl = homeList.itemuser.pic;
			String nick = homeList.itemuser.nickname;
			otherpic = imgurl;
			otherNick = nick;
			imgloader.displayImage(imgurl, imgtouxiang, optionsyuan);
			imgtouxiang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OtherSunActivity.this,LoadingImageZoomActivity.class);
					intent.putExtra("imgurloading", imgurl);
					startActivity(intent);
				}
			});
			((IMTextView)findViewById(R.id.txt_musun_username)).setText(nick);
			// Follow buttons are redrawn only when isfriend differs from the previous response;
			// for example, two responses that both carry 0 redraw them once.
			if (isfriend != homeList.itemuser.isfriend) {
				isfriend = homeList.itemuser.isfriend;
				if (isfriend == 1) {

				}
				changeFollowUI(homeList.itemuser.isfollowed);
			}

			// Passes this user's avatar, nickname and id to FriendAsyncTask as a one-item list.
			List<AddBookListItem> itemList = new ArrayList<AddBookListItem>();
			AddBookListItem bookinfo = new AddBookListItem();
			bookinfo.setPic(otherpic);
			bookinfo.setNickname(otherNick);
			bookinfo.setId(HomeID);

			itemList.add(bookinfo);
			if (itemList != null && itemList.size() > 0) {
				FriendAsyncTask task = new FriendAsyncTask();
				task.execute(10, itemList);
			}

			long fid = StringUtils.convertString(HomeID);
			primsgfirendlist flist = primsgfirendlist.getInstance();
			primsgfrienditem item = flist.getfriend(fid);
			// Only a user already in the private-message friend cache is refreshed; the new entry
			// keeps the cached mobile. sex must be a numeric string, since it goes through
			// Long.parseLong.
			if (item != null) {
				// refresh the cached friend with the latest profile, keeping the known mobile
				primsgfrienditem item2 = new primsgfrienditem();
				item2.setPic(homeList.itemuser.pic);
				item2.sex = Long.parseLong(homeList.itemuser.sex);
				item2.nickname = homeList.itemuser.nickname;
				item2.uid = fid;
				item2.mobile = item.mobile;
				flist.add(item2);
				UserInfoDBHelper.getInstance().additem(item2);
			}

		}

		// Each server item is copied field by field into a HomeListItem; ids and counts pass
		// through StringUtils.convertNumber.
		for (JsonHomeListItem jh : listitem) {
			HomeListItem hl = new HomeListItem();
			hl.setOnwerid(StringUtils.convertNumber(jh.userid));
			hl.setShowid(StringUtils.convertNumber(jh.id));
			hl.setContent(jh.description);
			hl.setDpcount(StringUtils.convertNumber(jh.commentcnt));
			hl.setImgsrc(jh.img);
			hl.setPraisecount(StringUtils.convertNumber(jh.likecnt));
			hl.setSundate(StringUtils.convertNumber(jh.pubtimestamp
					+ StringUtils
							.convertString("1388505600000")));
			hl.setSuntype(jh.showtype);
			hl.setCantalk(jh.cantalk);
			hl.setOnwersex(jh.sex);
			hl.setLiked(jh.liked);
			 hl.setType(jh.type);
			 hl.setGoodsid(jh.goodsid);
			hl.setStar(jh.star);
			hl.setImgcount(jh.imgcount);
			hl.setSubimgs(jh.subimgs);
			hl.setVoicedescription(jh.voicedescription);
			mysunts = StringUtils.convertNumber(jh.pubtimestamp);
			mysunNewItem.add(hl);
		}
		// The last item's pubtimestamp becomes the cursor for the next pull-up; an empty page
		// leaves the old cursor, so the same page is requested again.
		if (homeList.items().size() > 0) {
			timestamp = String.valueOf(homeList.items().get(homeList.items().size() -1).pubtimestamp);
		}
		mysunAdapter.notifyDataSetChanged();
		mysunAdapter.AddListData(mysunNewItem);
		mysunAdapter.notifyDataSetChanged();
		isMyXiuFirstLoad = false;
		// The list is cleared and dropped once the adapter has it, so the next response starts
		// with a new list.
		mysunNewItem.clear();
		mysunNewItem = null;

	}

	private String guanzhutime;

	/**
	 * Sets up the list for follow type "2" with its own adapter and guanzhutime cursor, then
	 * requests the first page at once.
	 */
	private void guanzhuListView() {
		plView.setVisibility(View.VISIBLE);
		plViewgv.setVisibility(View.GONE);

		guanzhutime = "0";

		plView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		guanzhuAdapter = new GuanZhuAdapter(this);
		plView.setAdapter(guanzhuAdapter);

		plView.getRefreshableView().setDivider(null);
		plView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		plView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						guanzhuxiahua();
						// Ends the pull animation after 1000 ms whether or not the response has
						// come; the null check covers a page already destroyed.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (plView != null)
									plView.onRefreshComplete();
							}
						}, 1000);
					}
				});
		getFollowList("2", HomeID, "1", "0");
	}

	/**
	 * Next page of type "2", using the timestamp from the previous getFollowListSuccess;
	 * fensixiahua below does the same for type "3" with fensitime.
	 */
	private void guanzhuxiahua() {
		getFollowList("2", HomeID, "0", guanzhutime);
	}
	private void fensixiahua(){
		getFollowList("3",HomeID, "0", fensitime);
	}
	private String fensitime;
	/**
	 * Switches to the list view and gives it a new fans adapter (type 1) and a reset cursor "0",
	 * and empties the posts adapter. Unlike guanzhuListView it sends no request; the fans tab
	 * click does that.
	 */
	private void fensiListView() {
		fensitime = "0";
		plView.setVisibility(View.VISIBLE);
		plViewgv.setVisibility(View.GONE);
		if (mysunAdapter != null) {
			mysunAdapter.clearNetData();
		}
		plView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		fensiAdapter = new GuanZhuAdapter(this);
		fensiAdapter.type = 1;
		plView.setAdapter(fensiAdapter);
		plView.getRefreshableView().setDivider(null);
		plView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		plView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// upDown 0 marks paging, so an empty or failed next page does not replace
						// the list with the "暂无数据" tip.
						upDown = 0;
						fensixiahua();
					}
				});
	}
	private int upDown=1;
	/**
	 * type picks the list kind ("2" or "3" in this class), rf and ts select the first or the next
	 * page as in getMySunlist, and 20 is passed as the page size.
	 */
	private void getFollowList(String type, String fid, String rf, String ts) {
		if (http == null) {
			http = new Http(this);
		}

		http.getFollowList(fid, type, rf, ts, 20);

		if (isFensiFristLoad) {
			showDialog(this);
		}
	}
	private List<JsonGuanzhuItem> guanzhulist;
	private List<JsonGuanzhuItem> fensilist;

	/**
	 * Appends a follow-list page: isguanzhutype 1 goes to guanzhuAdapter and any other value to
	 * fensiAdapter. The fans branch also updates the fans count, and each branch stores the
	 * response timestamp as its next cursor.
	 */
	public void getFollowListSuccess(JsonGuanzhuList list) {
		cancleDialog();
		if (plView == null) {
			return;
		}
		plView.onRefreshComplete();
		isFensiFristLoad = false;
		hidetip(plView);
		// The empty check uses fensiAdapter's count in both cases; a null or empty first page
		// (upDown 1) shows the tip and stops before any adapter is changed.
		if(list ==null || (list.listgz.size()<=0 && fensiAdapter.getCount()<=0)){
			if(upDown == 1){
				showtip(plView,  "暂无数据");
			}
			return;
		}
		if (isguanzhutype == 1) {
			guanzhulist = list.listgz;
			if (guanzhulist == null) {
				guanzhulist = new ArrayList<JsonGuanzhuItem>();
			}
			guanzhutime = list.timestamp;
			guanzhuAdapter.notifyDataSetChanged();
			guanzhuAdapter.AddListData(guanzhulist);
			guanzhuAdapter.notifyDataSetChanged();

		} else {
			fensilist = list.listgz;
			if (fensilist == null) {
				fensilist = new ArrayList<JsonGuanzhuItem>();
			}
			if(list.usercnt != null && !list.usercnt.equals("")){
				fensicnt.setText(list.usercnt);
			}
			fensitime = list.timestamp;
			fensiAdapter.notifyDataSetChanged();
			fensiAdapter.AddListData(fensilist);
			fensiAdapter.notifyDataSetChanged();
		}

	}

	private SsoHandler mSsoHander;

	/**
	 * Reads the profile user from the "TEMP" extra, shows its avatar and name at once and starts
	 * the first posts request. With no extras nothing loads and HomeID stays empty.
	 */
	public void GetMyHome() {
		try {
			plView.setVisibility(View.GONE);
			plViewgv.setVisibility(View.VISIBLE);

			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isShowdongtai = 1;
				HomeID = KKeyeKeyConfig.getInstance().getString(
						"userid", "");
				JsonGuanzhuItem useridsun=(JsonGuanzhuItem) bundle.getParcelable("TEMP");
				otherHomeguanzhu = useridsun;
				// HomeID ends up as the passed user's id. If the bundle has no "TEMP" item, the
				// exception is caught and the page stays without data.
				HomeID=useridsun.id;
				if(useridsun.getPic()!=null){
					imgloader.displayImage(useridsun.getPic(), imgtouxiang, optionsyuan);
				}
				if(useridsun.getNickname() != null){
					((IMTextView)findViewById(R.id.txt_musun_username)).setText(useridsun.getNickname());
				}
				mysunListView();
				getMySunlist("1", "0");
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Request 0 reads back an "istype" string and, when it differs from guanzhu's state, updates
	 * that row. For example, guanzhu "0" and "istype" "1" mark the row followed without any
	 * request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String newState = data.getStringExtra("istype");
				if (newState != null && !newState.equals("")) {
					if (guanzhu != null
							&& !guanzhu.isfollowed.equals(newState)) {
						guanzhu.isfollowed = newState;
						if (isguanzhutype == 1) {
							guanzhuAdapter.Update(guanzhu);
							guanzhuAdapter.notifyDataSetChanged();
						} else if (isguanzhutype == 2) {
							fensiAdapter.Update(guanzhu);
							fensiAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

	}

	/**
	 * Item whose follow state the next request changes; set by list-row clicks, the header buttons
	 * or the result handler above, and read again when the response arrives.
	 */
	JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();

	/**
	 * isfollowed must hold a number: 1 sends follow and anything else sends cancelFollow. http
	 * already exists here, because getJiFenSummary creates it during onCreate.
	 */
	private void changeFollowState() {
		if (guanzhu != null) {
			int followed = Integer.parseInt(guanzhu.isfollowed);
			Long fid = StringUtils.convertString(guanzhu.id);
			if (followed == 1) {
				http.follow(fid);
			} else {
				http.cancelFollow(fid);
			}
		}
	}
	String otherpic = "";
	String otherNick = "";
	/**
	 * A follow response counts as success when "success" is true or errcode is "3013". Both raise
	 * the follow count by one, mark infoguanzhu "1" when the profile user was followed, redraw the
	 * header and the active adapter, and rewrite praised_user_tag.
	 */
	public void followSuccess(HttpJsonResponse response) {
		KKeyeSharedPreferences.getInstance().putString("fensi_tag_refresh",
				"onPositiveButtonClicked");
		LogUtil.i(TAG, "followSuccess");
		JsonObject jsonObject = response.json;
		boolean success = response.getNameBoolean(jsonObject, "success");

		if (success
				|| (!success && "3013".equals(jsonObject.get("errcode")
						.getAsString()))) {

			JalleNexTool.SetGuanzhuCnt(JalleNexTool.GetGuanzhuCnt() + 1);
			if (guanzhu != null && HomeID != null && !HomeID.equals("")
					&& guanzhu.getId().equals(HomeID)) {
				infoguanzhu = "1";
			}
			if (guanzhu != null && otherHomeguanzhu != null
					&& otherHomeguanzhu.getId().equals(guanzhu.id)) {
				changeFollowUI(guanzhu.getIsfollowed());
			}

			if (isguanzhutype == 1) {
				guanzhuAdapter.Update(guanzhu);
				guanzhuAdapter.notifyDataSetChanged();
			} else if (isguanzhutype == 2) {
				fensiAdapter.Update(guanzhu);
				fensiAdapter.notifyDataSetChanged();
			}
			JalleNexToast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
			// A stored tag without a second field is left as it is. The field before the first colon becomes "1"
			// and only the second field is kept, e.g. "0:123" becomes "1:123" and "0:5:6" becomes
			// "1:5".
			String tag = KKeyeSharedPreferences.getInstance().getString(
					"praised_user_tag", "");
			String[] tagParts = tag.split(":");
			if (tagParts.length > 1) {
				KKeyeSharedPreferences.getInstance().putString("praised_user_tag",
						"1:" + tagParts[1]);
			}

		}

	}

	/**
	 * Unlike followSuccess, there is no success check: every response lowers the follow count by
	 * one and sets infoguanzhu "0" when the profile user was unfollowed. The header and rows were
	 * already changed in onPositiveButtonClicked.
	 */
	public void cancelFollowSuccess(HttpJsonResponse response) {
		LogUtil.i(TAG, "followSuccess");
		KKeyeSharedPreferences.getInstance().putString("fensi_tag_refresh",
				"onPositiveButtonClicked");
			JalleNexTool.SetGuanzhuCnt(JalleNexTool.GetGuanzhuCnt() - 1);
			if (guanzhu != null && HomeID != null && !HomeID.equals("")
					&& guanzhu.getId().equals(HomeID)) {
				infoguanzhu = "0";
			}
			// Same tag rewrite as in followSuccess, but the leading field becomes "0", e.g.
			// "1:123" becomes "0:123". A stored tag without a second field is left as it is.
			String tag = KKeyeSharedPreferences.getInstance().getString(
					"praised_user_tag", "");
			String[] tagParts = tag.split(":");
			if (tagParts.length > 1) {
				KKeyeSharedPreferences.getInstance().putString("praised_user_tag",
						"0:" + tagParts[1]);
			}

	}

	/**
	 * Before opening the chat, adds the profile user to the friend cache and database. A HomeID
	 * that Long.parseLong cannot read throws inside the try, so that step is skipped but the chat
	 * still opens.
	 */
	private void OpenPriMsgActivity() {
		try {
			primsgfirendlist flist = primsgfirendlist.getInstance();
			if (flist != null) {
				primsgfrienditem item2= new primsgfrienditem();

				item2.setPic(otherpic);
				item2.nickname = otherNick;
				item2.uid = Long.parseLong(HomeID);
				flist.add(item2);
				UserInfoDBHelper dbHelper = UserInfoDBHelper.getInstance();
				dbHelper.additem(item2);
			}
		} catch (Exception ex) {

		}
		// The chat opens with show id "0" and the profile user as fid, passed under the "TEMP"
		// extra like the other screens here.
		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid("0");
		opm.setFid(HomeID);
		opm.setHomeImgUrl("");
		opm.setSunType(1L);
		opm.setIspublic(1L);
		opm.setIsgongkai(0L);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("TEMP", opm);
		intent.putExtras(bundle);
		intent.setClass(this, PriMsgItemActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * An empty value leaves the buttons unchanged; otherwise the group is shown with exactly one
	 * button: unfollow for "1", follow for any other value such as "0".
	 */
	private void changeFollowUI(String followed) {
		if (!StringUtils.isEmpty(followed)) {
			rl_other_guanzhu.setVisibility(View.VISIBLE);
			if ("1".equals(followed)) {
				rl_other_quxiaoguanzhu.setVisibility(View.VISIBLE);
				rl_other_jiaguanzhu.setVisibility(View.GONE);
			} else {
				rl_other_quxiaoguanzhu.setVisibility(View.GONE);
				rl_other_jiaguanzhu.setVisibility(View.VISIBLE);
			}
		}
	}
	private long maxshowid = 0;
	/**
	 * The points summary is requested only when HomeID is set, so a page opened without extras
	 * sends nothing.
	 */
	private void getJiFenSummary() {
		if (http == null) {
			http = new Http(this);
		}
		if (StringUtils.isNotEmpty(HomeID)) {
			http.getJiFenSummary(HomeID);
		}
	}

	/**
	 * A null result is replaced by a default UserPoint, so the two labels show its default
	 * contribution values instead of failing.
	 */
	public void getJiFenSummarySuccess(UserPoint up) {
		if (up == null) {
			up = new UserPoint();
		}
		((IMTextView) findViewById(R.id.txt_jingyan_val)).setText(up.contributionrank
				+ "");
		((IMTextView) findViewById(R.id.txt_leifeng_val)).setText(up.contribution
				+ "");
		long viplevel = up.viplevel;
		IMTextView view = (IMTextView) findViewById(R.id.txt_musun_username);
	}

}
