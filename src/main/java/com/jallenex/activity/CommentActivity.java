/*
 * Runs the signed-in user's own home screen: a profile header with counters, a tab strip, and one
 * pull-to-refresh list and one pull-to-refresh grid that share the screen and are refilled with a
 * different adapter per tab. Network requests go through one lazily created Http object, and
 * results come back through the public methods named after each request with a Success suffix.
 * Confirmation dialogs carry request codes that onPositiveButtonClicked uses to pick the follow-up
 * action. Paging cursors, first-load flags and the upDown or isRefresh direction flags are shared
 * fields that the request methods and result handlers both read, so each tab's handler depends on
 * values set by its click or pull callback. A broadcast receiver and a local database task add
 * comment rows to the comment list.
 */
package com.jallenex.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.CommentAdapter;
import com.jallenex.adapter.GuanZhuAdapter;
import com.jallenex.adapter.MyCollectGridViewAdapter;
import com.jallenex.adapter.MysunAdapter;
import com.jallenex.adapter.ShouCangAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.CommentDBAsyncTask;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.share.ShareMenu;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.struct.CommentItem;
import com.jallenex.struct.HomeList;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.JsonGuanzhuList;
import com.jallenex.struct.JsonHomeListItem;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.UserPoint;
import com.jallenex.struct.XGFavoriteItemList;
import com.jallenex.struct.YueItem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity implements IHttpListener,
		View.OnClickListener, ISimpleDialogListener {
	/**
	 * Used both as the log tag and as the page name passed to MobclickAgent, so onResume and
	 * onPause report the same page.
	 */
	private static String TAG = CommentActivity.class.getSimpleName();
	/**
	 * Registered in onCreate through registerBroadcast and released in onDestroy;
	 * unregisterBroadcast sets it back to null.
	 */
	private TipReceiver Receiver = null;
	/**
	 * Shared by most request methods, which create it only when it is null; getNetCollectData
	 * replaces it on every call, and onDestroy drops it.
	 */
	private Http http = null;
	/**
	 * The list and the grid below occupy the same area; each tab setup method makes one visible
	 * and hides the other.
	 */
	private PullToRefreshListView plView;
	private PullToRefreshGridView plViewgv;
	/**
	 * Created only in initListView; LoadDBData, MsgLoadData and TipReceiver check it for null
	 * because the comment tab may never have been opened.
	 */
	private CommentAdapter pAdapter;
	private ImageLoader imgloader;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsyuan;
	private List<CommentItem> netNewItem;
	/**
	 * Holds the most recent batch returned by CommentDBAsyncTask until it has been handed to
	 * pAdapter; it is then cleared and set to null.
	 */
	private List<CommentItem> lNewItem;
	private int isHttp = 0;
	ImageView image_menu_gouwuche_msg;
	private LinearLayout ll_data_loading;
	private IMTextView loading_tip_txt;
	private SsoHandler mSsoHander;
	private View rl_yue;
	private IMTextView tv_yue;
	KKeyeSharedPreferences sp;
	/**
	 * The comment row the user last opened; UpdateCommentReadState needs it when called with type
	 * "2".
	 */
	CommentItem readtemp = null;
	int isShowdongtai = 0;

	/**
	 * Looks up the header and tab views and registers this activity as their click listener. It
	 * must run after setContentView and before initmenu or GetMyHome, because both dereference the
	 * fields assigned here.
	 */
	private void initUI() {
		image_menu_gouwuche_msg = (ImageView) findViewById(R.id.image_menu_gouwuche_msg);
		line_view_mysun = findView(R.id.line_view_mysun);

		txt_leifeng_desc = (IMTextView) findView(R.id.txt_leifeng_desc);
		txt_leifeng_desc.setOnClickListener(this);
		txt_jingyan_desc = (IMTextView) findView(R.id.txt_jingyan_desc);
		txt_jingyan_desc.setOnClickListener(this);
		xiu_gzhaopengyou = (IMTextView) findViewById(R.id.xiu_gzhaopengyou);
		xiu_gzhaopengyou.setOnClickListener(this);
		xiu_gouwuche = (IMTextView) findViewById(R.id.xiu_gouwuche);
		xiu_gouwuche.setOnClickListener(this);
		xiu_dingdan = (IMTextView) findViewById(R.id.xiu_dingdan);
		xiu_dingdan.setOnClickListener(this);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		ImageView btnimgset = (ImageView) findViewById(R.id.image_set);
		btnimgset.setOnClickListener(this);
		guanzhucnt = (IMTextView) findViewById(R.id.mysunhome_txt_guanzhucnt);
		fensicnt = (IMTextView) findViewById(R.id.mysunhome_txt_fensicnt);
		rl_btndongtai = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_dogntai);
		rl_btndongtai.setOnClickListener(this);
		rl_btnwoxiu = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_woxiu);
		rl_btnwoxiu.setOnClickListener(this);
		rl_btnshouchang = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_shoucang);
		mysunhome_txt_shoucang = (IMTextView) findViewById(R.id.mysunhome_txt_shoucang);
		rl_btnshouchang.setOnClickListener(this);
		mysunhome_txt_woxiu = (IMTextView) findViewById(R.id.mysunhome_txt_woxiu);
		rl_mysunhome_txt_zan = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_zan);
		rl_mysunhome_txt_zan.setOnClickListener(this);
		mysunhome_txt_zan = (IMTextView) findViewById(R.id.mysunhome_txt_zan);
		rl_mysunhome_txt_shai = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_shai);
		mysunhome_txt_shai = (IMTextView) findViewById(R.id.mysunhome_txt_shai);
		rl_mysunhome_txt_shai.setOnClickListener(this);

		RelativeLayout btnguanzhu = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_guanzhu);
		btnguanzhu.setOnClickListener(this);
		RelativeLayout btnfensi = (RelativeLayout) findViewById(R.id.rl_mysunhome_txt_fensi);
		btnfensi.setOnClickListener(this);

		// The grid and the list are looked up once here; the tab setup methods later swap adapters
		// on these same two views.
		plViewgv = (PullToRefreshGridView) findViewById(R.id.lv_search_home);

		plView = (PullToRefreshListView) findViewById(R.id.pull_mysun_home);
		myhome_menu_view1 = findViewById(R.id.myhome_menu_view1);
		myhome_menu_view2 = findViewById(R.id.myhome_menu_view2);
		guanzhunnichengOnClick = (IMTextView) findViewById(R.id.myhome_guanzhu_item_nick);
		guanzhutouxiangOnClick = (ImageView) findViewById(R.id.iv_search_more_item_head_img);

		RelativeLayout rl_home_userinfo = (RelativeLayout) findViewById(R.id.rl_home_userinfo);
		rl_home_userinfo.setOnClickListener(this);
		LinearLayout rl_myhome_fensi = (LinearLayout) findViewById(R.id.rl_myhome_fensi);
		rl_myhome_fensi.setOnClickListener(this);
		LinearLayout rl_myhome_pengyou = (LinearLayout) findViewById(R.id.rl_myhome_pengyou);
		rl_myhome_pengyou.setOnClickListener(this);

		// These value labels share onClick cases with the description labels crosswise:
		// txt_leifeng_val goes with txt_jingyan_desc, and txt_jingyan_val goes with
		// txt_leifeng_desc.
		findViewById(R.id.txt_leifeng_val).setOnClickListener(this);
		findViewById(R.id.txt_jingyan_val).setOnClickListener(this);
		tv_yue = (IMTextView) findView(R.id.tv_yue);
		rl_yue = findView(R.id.rl_yue);
		rl_yue.setOnClickListener(this);
	}

	/**
	 * m uses the same tab numbers as initmenu and empties the adapters of the other tabs. For
	 * example, m 1 clears shoucangAdapter and the collect grid, and m 4 clears shoucangAdapter and
	 * mysunAdapter. Any other value does nothing. Null checks are needed because adapters of tabs
	 * not yet opened do not exist.
	 */
	private void clearAllData(int m) {
		if (m == 1) {
			if (shoucangAdapter != null) {
				shoucangAdapter.clearData();
				shoucangAdapter.notifyDataSetChanged();
			}
			if (myCollectGridViewAdapter != null) {
				myCollectGridViewAdapter.clearData();
				myCollectGridViewAdapter.notifyDataSetChanged();
			}
		} else if (m == 2) {
			if (mysunAdapter != null) {
				mysunAdapter.clearData();
				mysunAdapter.notifyDataSetChanged();
			}
			if (myCollectGridViewAdapter != null) {
				myCollectGridViewAdapter.clearData();
				myCollectGridViewAdapter.notifyDataSetChanged();
			}
		} else if (m == 3) {
			if (shoucangAdapter != null) {
				shoucangAdapter.clearData();
				shoucangAdapter.notifyDataSetChanged();
			}
			if (myCollectGridViewAdapter != null) {
				myCollectGridViewAdapter.clearData();
				myCollectGridViewAdapter.notifyDataSetChanged();
			}
		} else if (m == 4) {
			if (shoucangAdapter != null) {
				shoucangAdapter.clearData();
				shoucangAdapter.notifyDataSetChanged();
			}
			if (mysunAdapter != null) {
				mysunAdapter.clearData();
				mysunAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * First resets all four tabs to a white background, the xiu_other_menu text colour and
	 * selected true, then highlights tab tp with xiu_other_menu_bgn, xiu_other_menu_n and selected
	 * false. It also sets line_view_mysun, myhome_menu_view1 and myhome_menu_view2 per tab: 1
	 * gives gone, visible, visible; 2 gives gone, gone, visible; 3 gives visible, gone, gone; 4
	 * gives visible, visible, gone. Any other tp leaves every tab unhighlighted and all three
	 * views as they were.
	 */
	private void initmenu(int tp) {
		rl_btnwoxiu.setBackgroundColor(getResources().getColor(
				R.color.white));
		mysunhome_txt_woxiu.setSelected(true);
		mysunhome_txt_woxiu.setTextColor(getResources().getColor(
				R.color.xiu_other_menu));
		rl_mysunhome_txt_zan.setBackgroundColor(getResources().getColor(
				R.color.white));
		mysunhome_txt_zan.setSelected(true);
		mysunhome_txt_zan.setTextColor(getResources().getColor(
				R.color.xiu_other_menu));
		rl_mysunhome_txt_shai.setBackgroundColor(getResources().getColor(
				R.color.white));
		mysunhome_txt_shai.setSelected(true);
		mysunhome_txt_shai.setTextColor(getResources().getColor(
				R.color.xiu_other_menu));
		rl_btnshouchang.setBackgroundColor(getResources().getColor(
				R.color.white));
		mysunhome_txt_shoucang.setSelected(true);
		mysunhome_txt_shoucang.setTextColor(getResources().getColor(
				R.color.xiu_other_menu));
		if (tp == 1) {// 我秀
			rl_btnwoxiu.setBackgroundColor(getResources().getColor(
					R.color.xiu_other_menu_bgn));
			mysunhome_txt_woxiu.setSelected(false);
			mysunhome_txt_woxiu.setTextColor(getResources().getColor(
					R.color.xiu_other_menu_n));
			line_view_mysun.setVisibility(View.GONE);
			myhome_menu_view1.setVisibility(View.VISIBLE);
			myhome_menu_view2.setVisibility(View.VISIBLE);
		} else if (tp == 2) {// 点赞
			rl_mysunhome_txt_zan.setBackgroundColor(getResources().getColor(
					R.color.xiu_other_menu_bgn));
			mysunhome_txt_zan.setSelected(false);
			mysunhome_txt_zan.setTextColor(getResources().getColor(
					R.color.xiu_other_menu_n));
			line_view_mysun.setVisibility(View.GONE);
			myhome_menu_view1.setVisibility(View.GONE);
			myhome_menu_view2.setVisibility(View.VISIBLE);
		} else if (tp == 3) {// 晒单
			rl_mysunhome_txt_shai.setBackgroundColor(getResources().getColor(
					R.color.xiu_other_menu_bgn));
			mysunhome_txt_shai.setSelected(false);
			mysunhome_txt_shai.setTextColor(getResources().getColor(
					R.color.xiu_other_menu_n));
			line_view_mysun.setVisibility(View.VISIBLE);
			myhome_menu_view1.setVisibility(View.GONE);
			myhome_menu_view2.setVisibility(View.GONE);
		} else if (tp == 4) {// 收藏
			rl_btnshouchang.setBackgroundColor(getResources().getColor(
					R.color.xiu_other_menu_bgn));
			mysunhome_txt_shoucang.setSelected(false);
			mysunhome_txt_shoucang.setTextColor(getResources().getColor(
					R.color.xiu_other_menu_n));
			line_view_mysun.setVisibility(View.VISIBLE);
			myhome_menu_view1.setVisibility(View.VISIBLE);
			myhome_menu_view2.setVisibility(View.GONE);
		}
	}

	/**
	 * The order matters: the layout is set before any findViewById, the image options exist before
	 * GetMyHome shows the avatar, and initUI and inittip run before anything that touches their
	 * fields. Four requests start here (message comments, the first list page, the point summary
	 * and the balance), and all of them share one Http instance created by whichever call needs it
	 * first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhomeactivity);
		resetStatusBar();
		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		imgloader = ImageLoader.getInstance();
		// 外部图片的设置
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.defalut_touxiang) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.defalut_touxiang) // 设置图片加载或解码过程中发生错误显示的图片
				.build();
		// Avatar options used throughout the activity: the default avatar is shown while loading
		// and on failure, images are cached in memory and on disk, and corners are rounded by 27dp
		// converted to pixels with Utils.dip2px.
		optionsyuan = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_touxiang)
				.showImageOnFail(R.drawable.defalut_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 27)))
				.build();
		imgtouxiang = (ImageView) findViewById(R.id.image_mimitx);
		// The spinner is shown before loading starts; every finishing callback (failed, complete
		// or cancelled) hides it again.
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar_2);
		progressBar.setVisibility(View.VISIBLE);
		// 头像设置 开始
		imgloader.displayImage(SysPreferences.getString("USERIMAG", ""),
				imgtouxiang, optionsyuan, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);
					}

				});
		sp=KKeyeSharedPreferences.getInstance();
		// The mime_type preference becomes "0" here and on the woxiu tab, "1" on the back button
		// and on the shai tab, and an empty string in onDestroy.
		sp.putString("mime_type", "0");
		initUI();
		inittip();
		isHttp = 1;
		registerBroadcast();
		setTheme(R.style.CustomLightThemezdy);
		JalleNexTool.getMsgComment(this);
		GetMyHome();
		getJiFenSummary();
		// Tab 1 is highlighted to match the list that GetMyHome has just started loading.
		initmenu(1);
		getYue();
	}

	/**
	 * Caches the loading tip views; showtip and hidetip dereference them, so this must run before
	 * the first request result arrives.
	 */
	public void inittip() {
		ll_data_loading = (LinearLayout) findViewById(R.id.ll_data_loading);
		loading_tip_txt = (IMTextView) findViewById(R.id.loading_tip_txt);
	}

	/**
	 * Hides the given content view and shows the shared tip panel in its place, so one panel
	 * serves both plView and plViewgv.
	 */
	public void showtip(View v, String strtip) {
		ll_data_loading.setVisibility(View.VISIBLE);
		v.setVisibility(View.GONE);
		loading_tip_txt.setText(strtip);

	}

	/**
	 * Reverses showtip; v becomes visible no matter what state it was in before.
	 */
	public void hidetip(View v) {
		ll_data_loading.setVisibility(View.GONE);
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Adapter rows store their model objects in view tags, and the cases below cast getTag to the
	 * type each view id carries.
	 */
	@Override
	public void onClick(View v) {
		// The whole switch is skipped when ClickFilter.filter() returns true.
		if(!ClickFilter.filter()){
		switch (v.getId()) {
		case R.id.iv_mysun_image_touxiang:
			// The avatar in a comment row; GetToHome decides between opening the other user's
			// page, using a JsonGuanzhuItem built from PL_FID alone, and showing an information
			// dialog.
			CommentItem ci = (CommentItem) v.getTag();
			if (ci != null) {
				if (ci.GetToHome()) {
					guanzhu = new JsonGuanzhuItem();
					guanzhu.setId(ci.getPL_FID());
					ActivityGoToUtils.ToGuanZhuSun(CommentActivity.this, guanzhu);
				} else {
					SimpleDialogFragment
							.createBuilder(CommentActivity.this,
									getSupportFragmentManager())
							.setCancelable(true).setMessage("还没公开不能看对方主页哦!")
							.setPositiveButtonText(" 我知道了").show();
				}
			}
			break;
		// All three comment-row targets remember the row in readtemp and then open its detail page
		// through OpenDpActivity(CommentItem).
		case R.id.tv_comment_cov:
			ci = (CommentItem) v.getTag();
			readtemp = ci;
			OpenDpActivity(ci);
			break;
		case R.id.tv_comment_cov_con:
			ci = (CommentItem) v.getTag();
			readtemp = ci;
			OpenDpActivity(ci);
			break;
		case R.id.iv_mysun_image:
			ci = (CommentItem) v.getTag();
			readtemp = ci;
			OpenDpActivity(ci);
			break;
		// The re_pl_more ids belong to the popup built in ShowPushSunWin.
		case R.id.re_pl_more_pr:
			OpenPriMsgActivity();
			break;
		// Code 44 sends confirmation to the comment-deletion branch of onPositiveButtonClicked;
		// the neutral button goes to onNeutralButtonClicked, which acts only on code 42.
		case R.id.re_pl_more_del:
			SimpleDialogFragment.createBuilder(CommentActivity.this,
					getSupportFragmentManager()).setCancelable(true).setTitle("")
					.setMessage("您确定删除当前评论吗？").setPositiveButtonText(" 确定")
					.setNeutralButtonText("取消").setRequestCode(44).show();

			break;
		case R.id.re_pl_more_qx:
			popWindow.dismiss();
			break;
		case R.id.iv_search_more_item_head_img:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			ActivityGoToUtils.ToGuanZhuSun(CommentActivity.this, guanzhu);
			break;
		case R.id.myhome_guanzhu_item_nick:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			ActivityGoToUtils.ToGuanZhuSun(CommentActivity.this, guanzhu);
			break;
		// isfollowed is set to "1" first because changeFollowState picks follow or cancel from
		// that field.
		case R.id.mysun_guanzhu_jiaguanzhu:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			guanzhu.isfollowed = "1";
			changeFollowState();
			break;
		// Both the xianghu and the yiguanzhu buttons confirm with code 52, whose positive branch
		// sets isfollowed to "0".
		case R.id.mysun_guanzhu_xianghu:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			SimpleDialogFragment.createBuilder(CommentActivity.this,
					getSupportFragmentManager()).setCancelable(true)
					.setMessage("您确定取消关注TA吗？").setPositiveButtonText(" 确定")
					.setNeutralButtonText("取消").setRequestCode(52).show();
			break;
		case R.id.mysun_guanzhu_yiguanzhu:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			SimpleDialogFragment.createBuilder(CommentActivity.this,
					getSupportFragmentManager()).setCancelable(true)
					.setMessage("您确定取消关注TA吗").setPositiveButtonText(" 确定")
					.setNeutralButtonText("取消").setRequestCode(52).show();
			break;
		case R.id.image_pushsun:
			ActivityGoToUtils.GoHome(this, SysPreferences,true);
			break;
		case R.id.myhome_shoucang_img:
			OpenDpActivity((HomeListItem) v.getTag());
			break;
		// Only one id is kept, so the favourite-removal request for code 10 sends exactly the
		// tapped item.
		case R.id.iv_delete:
			if (deleteList != null && deleteList.size() > 0) {
				deleteList.clear();
			}
			// The tag must be "id:position" with numeric parts. For example "1234:5" queues id
			// 1234 and stores position 5, which RemoveFavoriteSuccess later removes from the grid.
			String[] str = v.getTag().toString().split(":");
			deleteList.add(Long.parseLong(str[0]));
			deletePosition = Integer.parseInt(str[1]);
			SimpleDialogFragment.createBuilder(CommentActivity.this,
					getSupportFragmentManager()).setCancelable(true)
					.setMessage("您确定删除收藏吗？").setPositiveButtonText(" 确定")
					.setNeutralButtonText("取消").setRequestCode(10).show();
			break;
		case R.id.myhome_shoucang_del:
			shoucangdel = (HomeListItem) v.getTag();
			SimpleDialogFragment.createBuilder(CommentActivity.this,
					getSupportFragmentManager()).setCancelable(true)
					.setMessage("您确定取消当前的点赞吗？").setPositiveButtonText(" 确定")
					.setNeutralButtonText("取消").setRequestCode(50).show();
			break;

		// mime_type is set to "1" before finishing, and onDestroy then overwrites it with an empty
		// string.
		case R.id.img_back:
			sp.putString("mime_type", "1");
			finish();
			break;
		case R.id.xiu_gzhaopengyou:
			startActivity(new Intent(CommentActivity.this,
					CollectShopsActivity.class));
			break;
		case R.id.xiu_dingdan:
			Intent intent = new Intent();
			intent.setClass(this, XiuGouOrderActivity.class);
			startActivity(intent);
			break;

		case R.id.xiu_gouwuche:
			Intent intent2 = new Intent();
			intent2.setClass(this, CartActivity.class);
			startActivity(intent2);
			break;
		// Started for result with request code 1, so onActivityResult reloads the avatar and
		// nickname from preferences on return.
		case R.id.rl_home_userinfo:
			Intent intent3 = new Intent();
			intent3.setClass(this, PersonalInfoActivity.class);
			startActivityForResult(intent3, 1);
			break;
		case R.id.image_set:
			Intent intentSet = new Intent();
			intentSet.setClass(this, PersonalInfoActivity.class);
			startActivity(intentSet);
			break;
		// Shares the intent with txt_leifeng_val; both pass leifengval and pengyoucnt, which
		// default to 0 until their result handlers fill them.
		case R.id.txt_jingyan_desc:
		case R.id.txt_leifeng_val:
			Intent intentLeifeng = new Intent();
			intentLeifeng.putExtra("leifengval", leifengval);
			intentLeifeng.putExtra("followcnt", pengyoucnt);
			intentLeifeng.setClass(this, LeiFengValueActivity.class);
			startActivity(intentLeifeng);
			break;
		// Shares the FriendCircleListActivity intent with txt_jingyan_val.
		case R.id.txt_leifeng_desc:
		case R.id.txt_jingyan_val:
			Intent intentPengyou = new Intent(this,
					FriendCircleListActivity.class);
			intentPengyou.putExtra("followcnt", pengyoucnt);
			startActivity(intentPengyou);
			break;
		case R.id.rl_myhome_pengyou:
			Intent intent1 = new Intent();
			intent1.setClass(this, SearchFriendActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_myhome_fensi:
			startActivity(new Intent(this, FensiActivity.class));
			break;
		// The tag is set only by getYueSuccess, so a click before the balance arrives does
		// nothing.
		case R.id.rl_yue:
			YueItem yue = (YueItem) v.getTag();
			if (yue != null) {
				Intent dongtai = new Intent(this, YueActivity.class);
				dongtai.putExtra("yue", (YueItem) v.getTag());
				startActivity(dongtai);
			}
			break;
		// Resetting isMyXiuFirstData makes getMySunlist show the progress dialog again.
		// mysunListView creates a new adapter, and "1","0" requests the first page.
		case R.id.rl_mysunhome_txt_woxiu:
			isMyXiuFirstData = true;
			sp.putString("mime_type", "0");
			initmenu(1);
			clearAllData(1);
			mysunListView();
			getMySunlist("1", "0");
			break;
		// rowcnt 0 makes LoadDBData take its first-page branch and replace the comment rows.
		case R.id.rl_mysunhome_txt_dogntai:
			initListView();
			rowcnt = 0;
			// Only the pull-up callback set in initListView loads data; the pull-down callback is
			// empty.
			plView.setRefreshing();
			break;
		// isRefresh true makes getFavoListSuccess add results with mode 1, and the first-data flag
		// shows the progress dialog.
		case R.id.rl_mysunhome_txt_zan:
			isRefresh = true;
			isMyPraisedFirstData = true;
			clearAllData(2);
			initmenu(2);
			rowcnt = 0;
			shoucangListView();
			getFavoList();
			break;
		// isguanzhutype tells getFollowListSuccess, followSuccess, the code-52 branch and
		// onActivityResult which adapter to update: 1 means guanzhuAdapter, 2 means fensiAdapter.
		case R.id.rl_mysunhome_txt_guanzhu:
			isguanzhutype = 1;
			guanzhuListView();
			plView.setRefreshing();
			break;
		case R.id.rl_mysunhome_txt_fensi:
			isguanzhutype = 2;
			fensiListView();
			plView.setRefreshing();
			break;
		// Works like the woxiu tab, but it stores mime_type "1" and sets upDown to 1 so an empty
		// first page shows the tip.
		case R.id.rl_mysunhome_txt_shai:
			upDown = 1;
			isMyXiuFirstData = true;
			clearAllData(3);
			sp.putString("mime_type", "1");
			initmenu(3);
			mysunListView();
			getMySunlist("1", "0");
			break;
		// Opens the collect grid; getNetCollectData(1, 0) asks for the first page with no
		// timestamp cursor, and upDown 1 makes the result go in with mode 0.
		case R.id.rl_mysunhome_txt_shoucang:
			upDown = 1;
			isMyCollectFristData = true;
			clearAllData(4);
			initmenu(4);
			rowcnt = 0;
			shaiListView();
			upDown = 1;
			getNetCollectData(1, 0);
			OpenDpActivity((HomeListItem) v.getTag());
			break;
		case R.id.iv_mysun_image_mysun:
			HomeListItem ci1 = (HomeListItem) v.getTag();
			OpenDpActivity(ci1);
			break;
		// The image is loaded before the share menu opens because ShareContent is built from the
		// loaded bitmap; if loading fails, a toast is shown and no menu appears.
		case R.id.iv_home_more:
			final HomeListItem hlt = (HomeListItem) v.getTag();
			LogDebugUtil.i(TAG, "分享ShowID" + hlt.getShowid());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageLoader.getInstance().loadImage(hlt.getImgsrc(),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									JalleNexToast
											.makeText(CommentActivity.this,
													"分享失败,网络较慢.稍后再试.",
													Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// A type of 1 selects the SHARE_GOODS title; any other type
									// keeps SHARE_SHUOSHUO.
									String share_title = shareAppKeyUtils.SHARE_SHUOSHUO;
									if (hlt.getType() == 1) {
										share_title = shareAppKeyUtils.SHARE_GOODS;
									}
									shareContent = new ShareContent(share_title,
											hlt.getShowid(), loadedImage, hlt.getContent(),
											imageUri);
									shareContent
											.setDimensionalcode(ShareContent.IMAGE_BITMAP);
									// The ShareMenu is created once and reused, getting fresh
									// content on each share.
									if (shareMenu == null) {
										shareMenu = new ShareMenu(mContext,
												CommentActivity.this, 1);
									}
									shareMenu.setShareType(1);
									shareMenu.setContent(shareContent);
									shareMenu.showAtLocation(imgtouxiang);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}
			});
			break;
		default:
			break;
		}
		}
	}

	/**
	 * Requests the profile of the stored userid; the result arrives in GetUserInfoServletSuccess.
	 */
	public void GetUserInfo() {
		if (http == null) {
			http = new Http(this);
		}
		http.GetUserInfoServlet(KKeyeKeyConfig.getInstance().getString(
				"userid", ""), 0);
	}

	/**
	 * The header changes only when the response is OK and includes a friendinfo object; otherwise
	 * the current nickname and avatar stay.
	 */
	public void GetUserInfoServletSuccess(HttpJsonResponse response) {
		if (response.isOk()) {
			JsonObject friendinfo = response.getJsonObject("friendinfo");
			if (null != friendinfo) {
				String nick = response.getNameString(friendinfo, "nickname");
				String sex = response.getNameString(friendinfo, "sex");
				String imgurl = response.getNameString(friendinfo, "pic");
				Uri imgBUri = Uri.parse(imgurl);
				((IMTextView) findViewById(R.id.txt_musun_username))
						.setText(nick);
				imgloader.displayImage(imgurl, imgtouxiang, optionsyuan);
			}
		}
	}

	/**
	 * The no-data tip depends only on adapter counts, not on which request failed. For example, a
	 * failed follow request while the mysun list is empty still shows the tip over plView.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		String s = methodName + ":" + status.getMessage();
		if (plView != null && mysunAdapter != null && mysunAdapter.getCount() <= 0) {
			showtip(plView, "暂无数据");
		}
		if ((shoucangAdapter != null && shoucangAdapter.getCount() <= 0)
				|| (myCollectGridViewAdapter != null && myCollectGridViewAdapter.getCount() <= 0)) {
			showtip(plViewgv, "暂无数据");
		}
		if (status.getCode() == -101) {
		}

	}

	/**
	 * Applies the same adapter-count check as the two-argument overload when the failure comes
	 * with a parsed response.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		if (plView != null && mysunAdapter != null && mysunAdapter.getCount() <= 0) {
			showtip(plView, "暂无数据");
		}
		if ((shoucangAdapter != null && shoucangAdapter.getCount() <= 0)
				|| (myCollectGridViewAdapter != null && myCollectGridViewAdapter.getCount() <= 0)) {
			showtip(plViewgv, "暂无数据");
		}

		if (null != json) {
			String message = json.getMessage();
		}
	}

	/**
	 * Sets plView up for comment rows from the local database. Only pull-up loads anything, and
	 * the refresh indicator is cleared by a one-second timer instead of by the end of the load.
	 */
	private void initListView() {
		plView.setVisibility(View.VISIBLE);
		plViewgv.setVisibility(View.GONE);
		// 滚动时暂停加载图片
		plView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		pAdapter = new CommentAdapter(this);
		plView.setAdapter(pAdapter);
		// 去掉底部线条
		plView.getRefreshableView().setDivider(null);
		// PULL_FROM_END means the user can only pull up at the bottom, which appends older rows.
		plView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LoadMoreData(0);
				// The null check matters because onDestroy sets plView to null and the delayed
				// task can run after that.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (plView != null)
							plView.onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

	/**
	 * Queries CommentDBAsyncTask with type "0" and rowcnt as the offset. When rowcnt is 0, the
	 * first batch replaces the adapter's rows and sets maxshowid from the first item's PLINFO_ID;
	 * later batches are appended. For example, a first batch of 20 rows sets rowcnt to 20, so the
	 * next call passes "20".
	 */
	private void LoadDBData() {
		CommentDBAsyncTask commentTask = new CommentDBAsyncTask();
		commentTask.setDataDownloadListener(new CommentDBAsyncTask.DataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(Object data) {
				// The task finishes asynchronously and may do so after onDestroy has set these
				// fields to null.
				if (pAdapter == null || plView == null)
					return;

				lNewItem = (List<CommentItem>) data;

				// An empty first batch changes nothing, so any tip already showing stays.
				if (rowcnt == 0) {
					if (lNewItem != null && lNewItem.size() != 0) {
						hidetip(plView);
						if (lNewItem != null && lNewItem.size() > 0) {
							maxshowid = StringUtils.convertString(lNewItem.get(0)
									.getPLINFO_ID());
							rowcnt = rowcnt + lNewItem.size();
							pAdapter.clearNetData();
							pAdapter.notifyDataSetChanged();
							pAdapter.AddListData(lNewItem, CommentAdapter.ADD_DATA_TO_BOTTOM);
							pAdapter.notifyDataSetChanged();
							lNewItem.clear();
							lNewItem = null;
						}
					}
				} else {
					// Later pages hide the tip even when the batch is empty.
					hidetip(plView);
					if (lNewItem != null && lNewItem.size() > 0) {
						rowcnt = rowcnt + lNewItem.size();
						pAdapter.AddListData(lNewItem,CommentAdapter.ADD_DATA_TO_BOTTOM);
						pAdapter.notifyDataSetChanged();
						lNewItem.clear();
						lNewItem = null;
					}
				}
			}

			@Override
			public void dataDownloadFailed() {
				if (rowcnt == 0) {
				}
			}

		});
		// Uses the rowcnt value at the time of the call; rowcnt grows only in the callback, so two
		// quick pulls can ask for the same offset.
		commentTask.execute("0", StringUtils.convertNumber(rowcnt));

	}

	/**
	 * Loads comments newer than maxshowid with task type "4", called from TipReceiver. It inserts
	 * them through InsertListData instead of appending, and moves maxshowid to the first returned
	 * item's PLINFO_ID.
	 */
	private void MsgLoadData() {
		CommentDBAsyncTask commentTask = new CommentDBAsyncTask();
		commentTask.setDataDownloadListener(new CommentDBAsyncTask.DataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(Object data) {

				if (pAdapter == null || plView == null)
					return;
				lNewItem = (List<CommentItem>) data;
				hidetip(plView);
				if (lNewItem != null && lNewItem.size() > 0) {
					rowcnt = rowcnt + lNewItem.size();
					maxshowid = StringUtils.convertString(lNewItem.get(0).getPLINFO_ID());
					pAdapter.InsertListData(lNewItem);
					pAdapter.notifyDataSetChanged();
					lNewItem.clear();
					lNewItem = null;
				}
			}

			@Override
			public void dataDownloadFailed() {
			}
		});
		// maxshowid is 0 until a batch has been loaded, so the first call passes "0".
		commentTask.execute("4", StringUtils.convertNumber(maxshowid));

	}

	/**
	 * With type "2", the remembered row is marked read in the adapter right away and its showid
	 * goes to the database task. If readtemp is null, the method returns before any task starts.
	 * Other types send showid "0".
	 */
	private void UpdateCommentReadState(String type) {
		String showid = "0";
		// Only the "2" path reads pAdapter, which is null until the comment tab has been opened.
		if (type.equals("2")) {
			if (readtemp == null) {
				return;
			} else {
				showid = readtemp.getPL_SHOWID();
				pAdapter.SetIsRead(showid);
				pAdapter.notifyDataSetChanged();
			}
		}
		// The success callback makes no UI change; for type "2" the adapter was already updated
		// above.
		CommentDBAsyncTask commentTask = new CommentDBAsyncTask();
		commentTask.setDataDownloadListener(new CommentDBAsyncTask.DataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(Object data) {
				if (readtemp == null)
					return;
			}

			@Override
			public void dataDownloadFailed() {
			}
		});
		commentTask.execute(type, showid);

	}

	/**
	 * ci must not be null. Comment type 1 opens ProductDetailActivity with gi set to the showid,
	 * sui set to PL_FID and tp set to "0". Types 0 and 4 open HomeItemActivity with a HomeListItem
	 * that carries only the showid. Any other type opens nothing.
	 */
	private void OpenDpActivity(CommentItem ci) {
		HomeListItem hlt = new HomeListItem();
		hlt.setShowid(ci.getPL_SHOWID());
		if (hlt != null) {
			// hlt was just created, so the check above always passes; the comment type alone
			// decides the branch.
			if (ci.getPL_COMMENTTYPE() == 1) {
				Intent i = new Intent(this, ProductDetailActivity.class);
				i.putExtra("gi", ci.getPL_SHOWID());
				i.putExtra("sui", ci.getPL_FID());
				i.putExtra("tp", "0");
				startActivity(i);

				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			} else if (ci.getPL_COMMENTTYPE() == 0
					|| ci.getPL_COMMENTTYPE() == 4) {
				LogDebugUtil.i(TAG, "OpenDpActivity" + hlt.getShowid());
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putParcelable("TEMP", hlt);
				i.putExtras(b);
				i.setClass(this, HomeItemActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	}

	/**
	 * Sends the whole HomeListItem as the TEMP parcelable; a null item is ignored.
	 */
	private void OpenDpActivity(HomeListItem hlt) {
		if (hlt != null) {
			LogDebugUtil.i(TAG, "OpenDpActivity" + hlt.getShowid());
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putParcelable("TEMP", hlt);
			i.putExtras(b);
			i.setClass(this, HomeItemActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	/**
	 * Every iType value leads to the same database load.
	 */
	private void LoadMoreData(int iType) {
		LoadDBData();

	}

	/**
	 * The field is made focusable and given focus before showSoftInput, because the input method
	 * works on the focused view.
	 */
	private void showSoftInput(EditText et) {
		// 设置可获得焦点
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		// 请求获得焦点
		et.requestFocus();
		// 调用系统输入法
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et, 0);
	}

	/**
	 * The receiver is removed before pAdapter is cleared so that MsgLoadData cannot run on a
	 * cleared adapter. Setting plView, pAdapter and http to null sends late async callbacks into
	 * their null guards.
	 */
	@Override
	protected void onDestroy() {
		sp.putString("mime_type", "");
		// Unregistering uses the Receiver field, so it must run before that field is reused.
		unregisterBroadcast();
		plView.setAdapter(null);
		plView = null;
		if (pAdapter != null) {
			pAdapter.clearDestory();
			pAdapter = null;
		}
		setContentView(R.layout.viewnull);
		lNewItem = null;
		http = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Resetting rowcnt makes the next database load in the comment tab replace its rows
		// instead of appending.
		rowcnt = 0;
		// The broadcast carries IMSERVERKEY 0 with the com.jallenex.type action.
		SendBroadcast();
		MobclickAgent.onPageStart(TAG); // 统计页面
		// The cart badge shows only when the stored SHOPPINGCART_COUNT is above zero.
		if (KKeyeKeyConfig.getInstance().getInt("SHOPPINGCART_COUNT", 0) > 0) {
			image_menu_gouwuche_msg.setVisibility(View.VISIBLE);
		} else {
			image_menu_gouwuche_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancels notification ids 4 through 9 one by one and then resets the stored PL count; any
	 * exception is swallowed, so a failure partway leaves the remaining ids and the count
	 * unchanged.
	 */
	private void cancelDongTai() {
		try {
			NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notiManager.cancel(4);
			notiManager.cancel(5);
			notiManager.cancel(6);
			notiManager.cancel(7);
			notiManager.cancel(8);
			notiManager.cancel(9);
			JalleNexTool.SetPLCnt(0);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * 解除广播接收器
	 */
	private void unregisterBroadcast() {
		// Only the "Receiver not registered" IllegalArgumentException is ignored; any other one is
		// rethrown before Receiver is set to null. After a normal run the field is null, so a
		// second call does nothing.
		if (Receiver != null) {
			try {
				unregisterReceiver(Receiver);

			} catch (IllegalArgumentException e) {
				LogDebugUtil.i(TAG, "HomeAcitvity---->" + e.getMessage());
				// e.getMessage() is read without a null check.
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

	/**
	 * Called from onResume.
	 */
	private void SendBroadcast() {
		Intent broadCast = new Intent();
		broadCast.setAction("com.jallenex.type");
		broadCast.putExtra("IMSERVERKEY", 0);
		sendBroadcast(broadCast); // 发送广播
		LogDebugUtil.i(TAG, "XiuGouActivity SendBroadcast");
	}

	/**
	 * Listens only for the com.jallenex.messagemain action; TipReceiver decides from the extras
	 * whether to act.
	 */
	private void registerBroadcast() {
		IntentFilter inf = new IntentFilter();
		inf.addAction("com.jallenex.messagemain");
		Receiver = new TipReceiver();
		registerReceiver(Receiver, inf); // 注册广播接收器
	}

	/**
	 *
	 * 广播接收类
	 *
	 */
	private class TipReceiver extends BroadcastReceiver {

		/**
		 * Only IMSERVERKEY 101 causes any work, and only after the comment tab has created
		 * pAdapter. A missing extra reads as 0 and is ignored, and exceptions from the load are
		 * swallowed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int temp = intent.getIntExtra("IMSERVERKEY", 0);
			if (temp > 0) {
				if (temp == 101) {
					try {
						if (pAdapter != null) {
							MsgLoadData();
						}
					} catch (Exception e) {

					}
				}
			}

		}
	}

	/**
	 * Built lazily by ShowPushSunWin; closed by the re_pl_more_qx button, by code 44 confirmation,
	 * and by code 42 in the negative and neutral handlers.
	 */
	private PopupWindow popWindow;

	/**
	 * The popup view is inflated and wired only once; later calls only show it again centred over
	 * plView. The home row and the private-message row are hidden, and the private-message row is
	 * kept in tempri.
	 */
	public void ShowPushSunWin() {
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.commentmorestep1, null);
			RelativeLayout qx = (RelativeLayout) view
					.findViewById(R.id.re_pl_more_qx);
			qx.setBackgroundResource(R.drawable.btn_corner_view);
			qx.setOnClickListener(this);
			RelativeLayout home = (RelativeLayout) view
					.findViewById(R.id.re_pl_more_home);
			home.setVisibility(View.GONE);
			RelativeLayout del = (RelativeLayout) view
					.findViewById(R.id.re_pl_more_del);
			del.setBackgroundResource(R.drawable.btn_corner_view);
			del.setOnClickListener(this);

			RelativeLayout pri = (RelativeLayout) view
					.findViewById(R.id.re_pl_more_pr);
			pri.setBackgroundResource(R.drawable.btn_corner_view);
			pri.setOnClickListener(this);
			tempri = pri;
			tempri.setVisibility(View.GONE);
			// MATCH_PARENT in both directions makes the popup cover the whole window.
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Focus, outside touch and a background drawable are set together so touches outside the
		// content can close the popup.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAtLocation(plView, Gravity.CENTER, 0, 0);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * The private-message row of the popup, stored when the popup is built.
	 */
	RelativeLayout tempri = null;
	/**
	 * The comment that both deletion (code 44) and OpenPriMsgActivity act on; both do nothing
	 * while it is null.
	 */
	CommentItem del = null;
	/**
	 * Set from the tag of the myhome_shoucang_del button and read by the code 50 branch.
	 */
	HomeListItem shoucangdel = null;

	/**
	 * Runs the action confirmed by a dialog: 44 deletes a local comment, 50 cancels a favourite
	 * and removes it from the grid, 52 cancels a follow, and 10 sends deleteList to
	 * RemoveFavorite. Other codes, such as 43 from the private-message notice, do nothing.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// popWindow is dismissed before the null check on del, so it must already have been built
		// by ShowPushSunWin.
		if (requestCode == 44) {// 删除评论
			popWindow.dismiss();
			if (del != null) {
				CommentDBAsyncTask commentTask = new CommentDBAsyncTask();
				commentTask.setDataDownloadListener(new CommentDBAsyncTask.DataDownloadListener() {

					@Override
					public void dataDownloadedSuccessfully(Object data) {
						if (pAdapter != null) {
							pAdapter.DelListData(del);
							pAdapter.notifyDataSetChanged();
							// rowcnt drops by one so the database offset keeps matching the rows
							// shown; the row leaves the adapter only after the database task
							// succeeds.
							rowcnt = rowcnt - 1;
						}
					}

					@Override
					public void dataDownloadFailed() {
					}
				});
				commentTask.execute("1", del.getPLINFO_ID(), del.getPL_ID(),
						del.getPL_SHOWID());

			}
		} else if (requestCode == 50) {// 取消点赞
			// Unlike code 44, the row is removed at once without waiting for the server's reply.
			if (shoucangdel != null) {
				CancelFavo(shoucangdel.getShowid());
				shoucangAdapter.Remove(shoucangdel);
				shoucangAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 52) {
			// Setting isfollowed to "0" makes changeFollowState send cancelFollow; the row is
			// updated before the server replies.
			if (guanzhu != null) {
				guanzhu.isfollowed = "0";
				changeFollowState();
				if (isguanzhutype == 1) {
					guanzhuAdapter.Update(guanzhu);
					guanzhuAdapter.notifyDataSetChanged();
				} else if (isguanzhutype == 2) {
					fensiAdapter.Update(guanzhu);
					fensiAdapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 10) {
			// The grid row is removed only in RemoveFavoriteSuccess, using deletePosition.
			if (http == null) {
				http = new Http(this);
			}
			http.RemoveFavorite(deleteList);
		}

	}

	/**
	 * Only code 42 closes the popup here; other codes, including 44, leave it as it is.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == 42) {
			popWindow.dismiss();
		}
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		if (requestCode == 42) {
			popWindow.dismiss();
		}
	}

	/**
	 * Removes the row at the position stored when the delete button was tapped, so the grid must
	 * not have been reloaded or reordered since then.
	 */
	public void RemoveFavoriteSuccess(String b) {
		myCollectGridViewAdapter.getlNewItem().remove(deletePosition);
		myCollectGridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Closes the screen on any back key-up; unlike img_back it does not set mime_type to "1"
	 * first.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * The raw pubtimestamp of the last item in the latest mysun page; pull-up sends it as the
	 * cursor for older items.
	 */
	private String mysunts = "0";

	/**
	 * Does nothing while del is null. If PL_CANTALK is "0", it shows a notice with code 43.
	 * Otherwise it dismisses the popup and opens PriMsgItemActivity with an OpenPriMsg built from
	 * the comment.
	 */
	private void OpenPriMsgActivity() {
		if (del != null) {
			String userid = KKeyeKeyConfig.getInstance().getString("userid", "");
			// PL_CANTALK must not be null.
			if (del.getPL_CANTALK().equals("0")) {
				SimpleDialogFragment
						.createBuilder(CommentActivity.this,
								getSupportFragmentManager())
						.setCancelable(true).setTitle("")
						.setMessage("美女(帅哥),对方不接受私信哦.")
						.setPositiveButtonText("我知道了").setRequestCode(43).show();
			} else {
				popWindow.dismiss();
				LogDebugUtil.i(TAG, "OpenPriMsgActivity" + del.getPL_SHOWID());
				OpenPriMsg opm = new OpenPriMsg();
				opm.setShowid(del.getPL_SHOWID());
				opm.setFid(del.getPL_FID());
				opm.setHomeImgUrl(del.getPL_SHOWURL());
				// PL_TYPE must be numeric, or Long.parseLong throws.
				opm.setSunType(Long.parseLong(del.getPL_TYPE()));
				opm.setIspublic(del.getPL_ISPUBLIC());
				// The isgongkai status comes from the local PriMsgDBHelper record for this showid
				// and fid pair.
				long isGongKai = PriMsgDBHelper.getInstance()
						.getPriMsgGongKaiStatus(del.getPL_SHOWID(),
								del.getPL_FID());
				opm.setIsgongkai(isGongKai);
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putParcelable("TEMP", opm);
				i.putExtras(b);
				i.setClass(this, PriMsgItemActivity.class);
				startActivity(i);

				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}

		}
	}

	private HomeListItem mPushdata;
	private ShareContent shareContent;
	private ShareMenu shareMenu;

	ImageView img_back, imgtouxiang, guanzhutouxiangOnClick;
	IMTextView xiu_gzhaopengyou, xiu_gouwuche, xiu_dingdan,
			guanzhunnichengOnClick;
	/**
	 * PLINFO_ID of the newest comment loaded; MsgLoadData uses it to fetch only newer rows.
	 */
	long maxshowid = 0;
	/**
	 * Number of comment rows loaded from the database and the offset for the next LoadDBData call;
	 * it is reset in onResume and on the comment tab, and lowered by one on each confirmed
	 * deletion.
	 */
	private int rowcnt = 0;

	IMTextView guanzhucnt, fensicnt;
	IMTextView mysunhome_txt_shai, mysunhome_txt_woxiu, mysunhome_txt_zan,
			mysunhome_txt_shoucang;
	RelativeLayout rl_btnshouchang, rl_btnwoxiu, rl_mysunhome_txt_shai,
			rl_mysunhome_txt_zan, rl_btndongtai;
	/**
	 * pengyoucnt comes from followcnt in getShowSunlistSuccess and leifengval from
	 * getJiFenSummarySuccess; both are passed as extras by onClick.
	 */
	int pengyoucnt = 0;
	int leifengval = 0;
	private IMTextView txt_leifeng_desc;
	private IMTextView txt_jingyan_desc;

	private MyCollectGridViewAdapter myCollectGridViewAdapter;// 我的收藏晒单的GridViewAdapter
	private MysunAdapter mysunAdapter;
	private ShouCangAdapter shoucangAdapter;
	/**
	 * Direction for the zan grid: true adds results with mode 1, false with mode 2.
	 */
	private boolean isRefresh = true;
	/**
	 * Timestamp of the last item in the latest collect-grid page, used as the cursor for pull-up.
	 */
	private long timestamp = 0;
	private int deletePosition;
	/**
	 * 1 for a first page or pull-down, 0 for pull-up. It picks the insertion mode in
	 * FavoriteListSuccess and, through the upDown != 0 checks, whether an empty result shows the
	 * no-data tip.
	 */
	private int upDown = 1;
	private List<HomeListItem> mysunNewItem;
	private List<HomeListItem> shoucangNewItem;
	/**
	 * Each flag shows the progress dialog only until its first result arrives; the tab click
	 * handlers set them back to true.
	 */
	private boolean isMyXiuFirstData = true;
	private boolean isMyPraisedFirstData = true;
	private boolean isMyCollectFristData = true;
	private View line_view_mysun;
	/**
	 * Holds the ids sent by RemoveFavorite; the iv_delete handler clears it first, so it carries
	 * one id at a time.
	 */
	List<Long> deleteList = new ArrayList<Long>();
	View myhome_menu_view1, myhome_menu_view2;
	/**
	 * The stored userid, read in GetMyHome; it is the fid for the mysun and follow list requests
	 * and stays empty until GetMyHome runs.
	 */
	String HomeID = "";

	/**
	 * Turns a HomeList page into HomeListItem rows for mysunAdapter and updates the header
	 * counters and profile.
	 */
	public void getShowSunlistSuccess(HomeList homeList) {

		// The dialog is closed before the null guard, so it also closes when the screen is already
		// being destroyed.
		cancleDialog();
		if (plView == null || mysunAdapter == null) {
			return;
		}
		isMyXiuFirstData = false;
		hidetip(plView);
		List<JsonHomeListItem> listitem = homeList.items();
		// A response with a non-empty followcnt resets the adapter's rows and lastdate before the
		// items are added, so such a page replaces the list; a response without it appends.
		// followcnt must be numeric for parseInt.
		if (homeList.followcnt != null && !homeList.followcnt.equals("")) {
			pengyoucnt = Integer.parseInt(homeList.followcnt);
			guanzhucnt.setText(homeList.followcnt);
			JalleNexTool.SetGuanzhuCnt(StringUtils
					.StringToInt(homeList.followcnt));
			mysunAdapter.clearNetData();
			mysunAdapter.lastdate = "";
		}
		if (homeList.fanscnt != null && !homeList.fanscnt.equals("")) {
			fensicnt.setText(homeList.fanscnt);
		}
		// Without itemuser, the header falls back to the avatar and nickname stored in
		// SysPreferences.
		if (null == homeList.itemuser) {
			String imgurl = SysPreferences.getString("USERIMAG",
					"");
			String nick = SysPreferences.getString("NICK", "");
			imgloader.displayImage(imgurl, imgtouxiang, optionsyuan);
			((IMTextView) findViewById(R.id.txt_musun_username)).setText(nick);
		} else {
			String imgurl = homeList.itemuser.pic;
			String nick = homeList.itemuser.nickname;
			imgloader.displayImage(imgurl, imgtouxiang, optionsyuan);
			((IMTextView) findViewById(R.id.txt_musun_username)).setText(nick);
		}
		if (listitem != null && listitem.size() > 0) {
			if (mysunNewItem == null) {
				mysunNewItem = new ArrayList<HomeListItem>();
			}
			for (JsonHomeListItem jh : listitem) {
				HomeListItem hl = new HomeListItem();
				hl.setOnwerid(StringUtils.convertNumber(jh.userid));
				hl.setShowid(StringUtils.convertNumber(jh.id));
				hl.setContent(jh.description);
				hl.setDpcount(StringUtils.convertNumber(jh.commentcnt));
				hl.setImgsrc(jh.img);
				hl.setPraisecount(StringUtils.convertNumber(jh.likecnt));
				// sundate is pubtimestamp plus the parsed constant 1388505600000, converted by
				// convertNumber; for example, pubtimestamp 1000 gives 1388505601000.
				hl.setSundate(StringUtils.convertNumber(jh.pubtimestamp
						+ StringUtils.convertString("1388505600000")));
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
				// Overwritten on each pass, so after the loop it holds the last item's raw
				// pubtimestamp without the offset.
				mysunts = StringUtils.convertNumber(jh.pubtimestamp);
				mysunNewItem.add(hl);
			}
			// mysunNewItem is cleared and set to null after being handed over, so the next page
			// starts with a new list.
			mysunAdapter.notifyDataSetChanged();
			mysunAdapter.AddListData(mysunNewItem);
			mysunAdapter.notifyDataSetChanged();
			mysunNewItem.clear();
			mysunNewItem = null;
		}
		else {
			// 当晒单为空的时候
			if (upDown != 0) {
				// Pull-up sets upDown to 0, so an empty older page keeps the current rows instead
				// of covering them with the tip.
				showtip(plView, "暂无数据");
			}
		}
	}

	/**
	 * Shows the grid with a new ShouCangAdapter for the zan tab. Pull-down fetches again with
	 * isRefresh true. Pull-up only sets isRefresh to false and clears the indicator after one
	 * second, without sending a request.
	 */
	private void shoucangListView() {
		plView.setVisibility(View.GONE);
		plViewgv.setVisibility(View.VISIBLE);
		plViewgv.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		shoucangAdapter = new ShouCangAdapter(this);

		plViewgv.setAdapter(shoucangAdapter);
		plViewgv.setMode(PullToRefreshBase.Mode.BOTH);
		plViewgv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				isRefresh = true;
				getFavoList();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						plViewgv.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// No request follows here, so isRefresh false takes effect only for the next
				// getFavoList result.
				isRefresh = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						plViewgv.onRefreshComplete();
					}
				}, 1000);
			}
		});

	}

	/**
	 * Shows the grid with a new MyCollectGridViewAdapter for the collect tab. Pull-down asks for
	 * the first page (rf 1, timestamp 0), and pull-up asks for items older than the stored
	 * timestamp. FavoriteListSuccess clears the refresh indicator instead of a timer.
	 */
	private void shaiListView() {
		plView.setVisibility(View.GONE);
		plViewgv.setVisibility(View.VISIBLE);
		plViewgv.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		myCollectGridViewAdapter = new MyCollectGridViewAdapter(this);
		plViewgv.setAdapter(myCollectGridViewAdapter);
		plViewgv.setMode(PullToRefreshBase.Mode.BOTH);
		plViewgv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				upDown = 1;
				getNetCollectData(1, 0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				upDown = 0;
				// The timestamp field still holds the last item of the previous page, or 0 if
				// nothing has loaded yet.
				getNetCollectData(0, timestamp);
			}
		});
	}

	/*
	 * 获取收藏列表（说说、商品）
	 */
	private void getNetCollectData(long rf, long timestamp) {
		// A new Http is created on every call, replacing the shared instance; the page size is 21.
		http = new Http(this);
		http.FavoriteList(rf, 21, timestamp);
		if (isMyCollectFristData) {
			showDialog(this);
		}
	}

	/**
	 * Clears the refresh indicator, the dialog and the tip before looking at the items, so an
	 * empty page still ends the pull.
	 */
	public void FavoriteListSuccess(XGFavoriteItemList xgFavoriteItemList) {
		plViewgv.onRefreshComplete();
		cancleDialog();
		hidetip(plViewgv);
		isMyCollectFristData = false;
		// The timestamp cursor moves only when the page has items, so an empty pull-up keeps the
		// old cursor.
		if (xgFavoriteItemList.items().size() > 0) {
			timestamp = xgFavoriteItemList.items()
					.get(xgFavoriteItemList.items().size() - 1).getTimestamp();
			// A pull-up page is added with mode 1 and a first or refreshed page with mode 0.
			if (upDown == 0) {
				myCollectGridViewAdapter.AddListData(
						xgFavoriteItemList.items(), 1);
			} else {
				myCollectGridViewAdapter.AddListData(
						xgFavoriteItemList.items(), 0);
			}
			myCollectGridViewAdapter.notifyDataSetChanged();
		}
		else if (upDown != 0) {
			// The tip appears only when the empty page was not a pull-up.
			showtip(plViewgv, "暂无数据");
		}
	}

	// 获取点赞列表
	public void getFavoList() {
		// The request has no paging arguments; whether results replace or extend the grid depends
		// only on isRefresh.
		if (http == null) {
			http = new Http(this);
		}
		http.getFavoList();
		if (isMyPraisedFirstData) {
			showDialog(this);
		}
	}

	/**
	 * Builds HomeListItem rows like getShowSunlistSuccess and also copies isdel. Any empty result
	 * shows the tip, whichever direction was requested.
	 */
	public void getFavoListSuccess(HomeList homeList) {

		cancleDialog();
		isMyPraisedFirstData = false;
		hidetip(plViewgv);
		List<JsonHomeListItem> listitem = homeList.items();
		if (listitem != null && listitem.size() > 0) {
			if (shoucangNewItem == null) {
				shoucangNewItem = new ArrayList<HomeListItem>();
			}
			for (JsonHomeListItem jh : listitem) {
				HomeListItem hl = new HomeListItem();
				hl.setOnwerid(StringUtils.convertNumber(jh.userid));
				hl.setShowid(StringUtils.convertNumber(jh.id));
				hl.setContent(jh.description);
				hl.setDpcount(StringUtils.convertNumber(jh.commentcnt));
				hl.setImgsrc(jh.img);
				hl.setPraisecount(StringUtils.convertNumber(jh.likecnt));
				hl.setIsdel(jh.isdel);
				hl.setSundate(StringUtils.convertNumber(jh.pubtimestamp
						+ StringUtils.convertString("1388505600000")));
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
				long tempts = jh.pubtimestamp;
				shoucangNewItem.add(hl);
			}
			shoucangAdapter.notifyDataSetChanged();
			// isRefresh true adds with mode 1 and false with mode 2; only the zan tab's pull
			// callbacks and click handler set it.
			if (isRefresh) {
				shoucangAdapter.AddListData(shoucangNewItem, 1);
			} else {
				shoucangAdapter.AddListData(shoucangNewItem, 2);
			}

			shoucangAdapter.notifyDataSetChanged();
			shoucangNewItem.clear();
			shoucangNewItem = null;
		} else {
			// Unlike the other list handlers, this one shows the tip for an empty result even when
			// it follows a pull-up.
			showtip(plViewgv, "暂无数据");
		}
	}

	// 取消点赞
	public void CancelFavo(String showid) {
		// The result arrives in CancelFavoSuccess; the caller has already removed the item from
		// the grid.
		if (http == null) {
			http = new Http(this);
		}
		http.CancelFavo(showid);
	}

	/**
	 * The response is not read, because the code-50 branch updated the grid before sending the
	 * request.
	 */
	public void CancelFavoSuccess(HttpJsonResponse response) {
	}

	/**
	 * Resets the guanzhutime cursor to "0" and puts a new GuanZhuAdapter on plView. Pull-down
	 * requests list type "2" from the start, and pull-up continues from guanzhutime; a one-second
	 * timer clears the indicator either way.
	 */
	private void guanzhuListView() {
		guanzhutime = "0";
		plView.setVisibility(View.VISIBLE);
		plViewgv.setVisibility(View.GONE);
		plView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		guanzhuAdapter = new GuanZhuAdapter(this);
		plView.setAdapter(guanzhuAdapter);
		// 去掉底部线条
		plView.getRefreshableView().setDivider(null);
		plView.setMode(PullToRefreshBase.Mode.BOTH);
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// rf "1" with timestamp "0" asks for the first page; getFollowListSuccess resets
				// the adapter when the response has a usercnt.
				getFollowList("2", HomeID, "1", "0");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (plView != null)
							plView.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				guanzhuxiahua();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (plView != null)
							plView.onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

	/**
	 * rf "0" with the stored cursor asks for the page after the last one received.
	 */
	private void guanzhuxiahua() {
		getFollowList("2", HomeID, "0", guanzhutime);
	}

	private GuanZhuAdapter guanzhuAdapter;

	/**
	 * Mirrors guanzhuListView with list type "3", fensiAdapter and the fensitime cursor.
	 */
	private void fensiListView() {
		plView.setVisibility(View.VISIBLE);
		plViewgv.setVisibility(View.GONE);
		fensitime = "0";
		plView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		fensiAdapter = new GuanZhuAdapter(this);
		plView.setAdapter(fensiAdapter);
		// 去掉底部线条
		plView.getRefreshableView().setDivider(null);
		plView.setMode(PullToRefreshBase.Mode.BOTH);
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// First page of list type "3".
				getFollowList("3", HomeID, "1", "0");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (plView != null)
							plView.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				fensixiahua();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (plView != null)
							plView.onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

	/**
	 * Continues list type "3" from the fensitime cursor.
	 */
	private void fensixiahua() {
		getFollowList("3", HomeID, "0", fensitime);
	}

	private GuanZhuAdapter fensiAdapter;
	/**
	 * The last page received for each list; a null page is replaced by an empty list before use.
	 */
	private List<JsonGuanzhuItem> guanzhulist, fensilist;
	/**
	 * Paging cursors taken from the timestamp of each response and reset to "0" when their list
	 * view is rebuilt.
	 */
	private String guanzhutime, fensitime;
	/**
	 * 0 until a guanzhu or fensi tab is opened; getFollowListSuccess treats any value other than 1
	 * as the fensi list.
	 */
	int isguanzhutype = 0;// 默认

	/**
	 * 获取关注或者粉丝列表 type 2:我关注的人,3:关注我的人 fid 指定用户的id
	 */
	private void getFollowList(String type, String fid, String rf, String ts) {
		if (http == null) {
			http = new Http(this);
		}
		// The page size is 20; the result arrives in getFollowListSuccess.
		http.getFollowList(fid, type, rf, ts, 20);
	}

	/**
	 * Sends the page to guanzhuAdapter when isguanzhutype is 1 and to fensiAdapter otherwise, and
	 * stores the response timestamp as that list's cursor.
	 */
	public void getFollowListSuccess(JsonGuanzhuList list) {
		if (isguanzhutype == 1) {// 点击的是我的关注
			guanzhulist = list.listgz;

			if (guanzhulist == null) {
				guanzhulist = new ArrayList<JsonGuanzhuItem>();
			}
			guanzhutime = list.timestamp;
			// A non-empty usercnt updates the counter and clears the adapter first, so that page
			// replaces the rows; a page without it is appended.
			if (list.usercnt != null && !list.usercnt.equals("")) {
				guanzhucnt.setText(list.usercnt);
				guanzhuAdapter.clearNetData();
				JalleNexTool.SetGuanzhuCnt(StringUtils
						.StringToInt(list.usercnt));
			}
			guanzhuAdapter.notifyDataSetChanged();
			guanzhuAdapter.AddListData(guanzhulist);
			guanzhuAdapter.notifyDataSetChanged();
		} else {// 粉丝
			// The fensi branch also stores the cursor and sets adapter type 1 on every response.
			fensilist = list.listgz;
			if (fensilist == null) {
				fensilist = new ArrayList<JsonGuanzhuItem>();
			}
			if (list.usercnt != null && !list.usercnt.equals("")) {
				fensicnt.setText(list.usercnt);
				fensiAdapter.clearNetData();
			}
			fensitime = list.timestamp;
			// Set on each response, before the rows are added.
			fensiAdapter.type = 1;
			fensiAdapter.notifyDataSetChanged();
			fensiAdapter.AddListData(fensilist);
			fensiAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Any exception is swallowed, so a failure here leaves the screen without a loaded list and
	 * gives no message.
	 */
	public void GetMyHome() {
		try {
			plView.setVisibility(View.VISIBLE);
			plViewgv.setVisibility(View.INVISIBLE);
			isShowdongtai = 0;
			KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
			// HomeID must be set before getMySunlist, which sends it as the fid.
			HomeID = sp.getString("userid", "");
			String imgurl = sp.getString("USERIMAG", "");
			String nick = sp.getString("NICK", "");
			imgloader.displayImage(imgurl, imgtouxiang, optionsyuan);
			((IMTextView) findViewById(R.id.txt_musun_username)).setText(nick);
			mysunListView();
			getMySunlist("1", "0");
		} catch (Exception ex) {

		}
	}

	/**
	 * A new MysunAdapter replaces whatever the list showed before; pull-down requests ("1","0"),
	 * and pull-up requests ("0", mysunts).
	 */
	private void mysunListView() {
		plView.setVisibility(View.VISIBLE);
		plViewgv.setVisibility(View.GONE);
		plView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		mysunAdapter = new MysunAdapter(this);

		plView.setAdapter(mysunAdapter);
		// 去掉底部线条
		plView.getRefreshableView().setDivider(null);
		plView.setMode(PullToRefreshBase.Mode.BOTH);
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// upDown is set after the request is sent; getShowSunlistSuccess reads it when the
				// response arrives.
				getMySunlist("1", "0");
				upDown = 1;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (plView != null)
							plView.onRefreshComplete();

					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// mysunts holds the last item's pubtimestamp from the previous page and works as
				// the cursor.
				upDown = 0;
				getMySunlist("0", mysunts);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (plView != null)
							plView.onRefreshComplete();

					}
				}, 1000);
			}
		});
	}

	/**
	 * 获取用户首页晒单列表
	 *
	 * @param undown
	 *            获取数据的方向
	 * @param timestamp
	 *            时间戳，第一次传0即可
	 */
	public void getMySunlist(String undown, String timestamp) {
		// undown "1" with timestamp "0" asks for the first page; "0" with mysunts asks for older
		// items. The dialog appears only while isMyXiuFirstData is true.
		if (http == null) {
			http = new Http(CommentActivity.this);
		}
		http.getShowSunlist(undown, HomeID, timestamp);
		if (isMyXiuFirstData) {
			showDialog(this);
		}
	}

	/**
	 * Acts only when the response's success field is true. It raises the cached follow count by
	 * one (for example, 7 becomes 8 in both the cache and the label) and refreshes guanzhu's row
	 * in the adapter chosen by isguanzhutype.
	 */
	public void followSuccess(HttpJsonResponse response) {
		LogUtil.i(TAG, "followSuccess");
		JsonObject jsonObject = response.json;
		boolean success = response.getNameBoolean(jsonObject, "success");
		if (success) {
			int gzcnt = JalleNexTool.GetGuanzhuCnt();
			if (gzcnt > 0 || guanzhucnt != null) {
				guanzhucnt.setText(StringUtils.convertNumber(gzcnt + 1));
				JalleNexTool.SetGuanzhuCnt(gzcnt + 1);

			}
			if (isguanzhutype == 1) {
				guanzhuAdapter.Update(guanzhu);
				guanzhuAdapter.notifyDataSetChanged();

			} else if (isguanzhutype == 2) {
				fensiAdapter.Update(guanzhu);
				fensiAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Lowers the cached count and the label by one, for example 7 to 6, without reading the
	 * response's success field.
	 */
	public void cancelFollowSuccess(HttpJsonResponse response) {
		LogUtil.i(TAG, "followSuccess");
		int gzcnt = JalleNexTool.GetGuanzhuCnt();
		if (gzcnt > 0 || guanzhucnt != null) {
			JalleNexTool.SetGuanzhuCnt(gzcnt - 1);
			guanzhucnt.setText(StringUtils.convertNumber(gzcnt - 1));
		}
	}

	/**
	 * isfollowed must be numeric: 1 sends follow and any other number sends cancelFollow. The
	 * result arrives in followSuccess or cancelFollowSuccess.
	 */
	private void changeFollowState() {
		if (guanzhu != null) {

			int followed = Integer.parseInt(guanzhu.isfollowed);
			Long fid = StringUtils.convertString(guanzhu.id);
			if (http == null)
				http = new Http(this);
			if (followed == 1) {
				http.follow(fid);
			} else {
				http.cancelFollow(fid);
			}
		}

	}

	/**
	 * The user targeted by the latest follow action: click handlers set it before a dialog or a
	 * request, and the code-52 branch, the success handlers and onActivityResult read it.
	 */
	JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();

	/**
	 * The follow counter is refreshed from the cached value for every returning activity, whatever
	 * its result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (guanzhucnt != null) {
			guanzhucnt.setText(StringUtils.convertNumber(JalleNexTool
					.GetGuanzhuCnt()));
		}
		// Code 1 comes from the personal-info row, so the avatar and nickname are reloaded from
		// preferences.
		if (requestCode == 1) {
			KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();

			String imgurl = sp.getString("USERIMAG", "");
			String nick = sp.getString("NICK", "");
			imgloader.displayImage(imgurl, imgtouxiang, optionsyuan);
			((IMTextView) findViewById(R.id.txt_musun_username)).setText(nick);
		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			// For request code 0 with RESULT_OK, a non-empty istype extra that differs from
			// guanzhu's current state becomes the new state, and the matching adapter row is
			// refreshed. For example, "1" over "0" updates the row; an equal value changes
			// nothing.
			String newState = data.getStringExtra("istype");
			if (newState != null && !newState.equals("") && guanzhu != null
					&& guanzhu.isfollowed != null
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

	// 获取粉丝统计 关注和粉丝

	public void getFensicnt() {
		// The result arrives in getFensicntSuccess, which fills both cached counters.
		if (http == null) {
			http = new Http(this);
		}
		http.getFensiCnt();
	}

	public void getFensicntSuccess(HttpJsonResponse result) {
		LogUtil.i(TAG, "getFensicntSuccess");

		JsonObject jsonObject = result.json;
		boolean success = result.getNameBoolean(jsonObject, "success");
		// Both cached counts are stored first and the labels then read them back, so labels and
		// cache match.
		if (success) {
			JalleNexTool.SetGuanzhuCnt(result.getNameInt(jsonObject,
					"followcnt"));
			JalleNexTool.SetFenSiCnt(result.getNameInt(jsonObject, "fanscnt"));
			if (guanzhucnt != null) {
				guanzhucnt.setText(StringUtils.convertNumber(JalleNexTool
						.GetGuanzhuCnt()));
			}

			if (fensicnt != null) {
				fensicnt.setText(StringUtils.convertNumber(JalleNexTool
						.GetFenSiCnt()));
			}
		}
	}

	/**
	 * The balance arrives in getYueSuccess.
	 */
	private void getYue() {
		if (http == null) {
			http = new Http(this);
		}
		http.getYue();
	}

	/**
	 * The item is stored as the rl_yue tag for the click handler, and the total is shown with two
	 * decimals and a 元 suffix; for example, 12.5 becomes "12.50元".
	 */
	public void getYueSuccess(YueItem item) {
		rl_yue.setTag(item);
		tv_yue.setText(String.format("%.2f元", item.getTotalbalance()));
	}

	/**
	 * Passes null as the only argument; the result arrives in getJiFenSummarySuccess.
	 */
	private void getJiFenSummary() {
		if (http == null) {
			http = new Http(this);
		}
		http.getJiFenSummary(null);
	}

	/**
	 * A null result is replaced by a default UserPoint, so the labels then show its default
	 * values.
	 */
	public void getJiFenSummarySuccess(UserPoint up) {
		if (up == null) {
			up = new UserPoint();
		}
		IMTextView tv = (IMTextView) findViewById(R.id.txt_jingyan_val);
		tv.setText("" + up.contributionrank);
		IMTextView tv1 = (IMTextView) findViewById(R.id.txt_leifeng_val);
		// leifengval takes the contribution value through its text form; for example, 35 is stored
		// as 35 and later passed as the leifengval extra.
		leifengval = Integer.parseInt(String.valueOf(up.contribution));
		tv1.setText("" + up.contribution);
		long viplevel = up.viplevel;
	}

}
