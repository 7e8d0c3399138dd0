/*
 * Hosts two tabs, "TAB_XIU" running HomeActivity and "TAB_GOU" running XiuGouHomeActivity, and
 * switches between them from a custom bottom bar rather than from the tab indicators. The static
 * tpActivity carries the wanted tab between calls: clicks, touches, the "TYPE" extra and a
 * shared-preference tag set it, and onResume reads it to select the tab and restyle the bar. A
 * second quick tap on the current tab's label calls that tab's toUp(). A receiver registered in
 * onCreate shows or hides the message marker and stores flags in KKeyeKeyConfig, which onResume
 * reads back.
 */
package com.jallenex.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.Utils;
import com.jallenex.view.CustomProgressDialog;
import com.jallenex.view.IMTextView;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * 秀购TabActivity类 TAB切换类
 * 
 * XiuGouActivity
 */
public class XiuGouActivity extends TabActivity implements IHttpListener,
		View.OnClickListener, ISimpleDialogListener {

	private static final String TAG = "XiuGouActivity";

	private TabHost mTabHost;// TAB工具类

	private Intent xiuIntent;// 秀界面

	private Intent gouIntent;// 购界面

	ImageView image_home_xiaoxi;

	private IMTextView xiu_menu_txtxiu;

	private IMTextView xiu_menu_txtgou;

	/**
	 * Only read when tpActivity is 3: onResume parses it into a Uri and sets it as data on
	 * xiuIntent before selecting the first tab.
	 */
	public static String url = "";

	/**
	 * Static, so it outlives this instance: 0 or 4 selects TAB_XIU, 3 selects TAB_XIU with url, 1
	 * selects TAB_GOU, and 2 is replaced in setupIntent by the "TYPE" extra.
	 */
	public static int tpActivity = 0;

	/** 公用对话框 */
	private static Dialog dialog;

	/**
	 * 广播接收者
	 */
	private TipReceiver Receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugouactivity);
		// When the translucent status bar is applied, the titlestatus view is given the status
		// bar's height and made visible.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout) this
					.findViewById(R.id.titlestatus);
			ViewGroup.LayoutParams layoutParams = ll_title
					.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		setTheme(R.style.CustomLightThemezdy);
		// The loading dialog stays up until cancleDialog is called.
		showDialog(this);
		init();
		registerBroadcast();
	}

	/**
	 * 显示公用对话框
	 */
	public static void showDialog(Context context) {
		// Only one dialog is kept. If it is already showing, it is dismissed and replaced by a new
		// one for this context rather than stacked.
		if (dialog == null) {
			dialog = new CustomProgressDialog(context, "载入中");
			dialog.show();
		} else {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = new CustomProgressDialog(context, "载入中");
			dialog.show();
		}
	}

	/**
	 * 取消公用对话框
	 */
	public static void cancleDialog() {
		// The reference is only cleared when the dialog is showing; a dismissed, non-null dialog
		// is replaced by the next showDialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * The tab intents must be built before setupIntent, because buildTabSpec attaches them as tab
	 * content.
	 */
	private void init() {
		// 指定每个TAB所对应的Intent对象
		xiuIntent = new Intent(this, HomeActivity.class);
		gouIntent = new Intent(this, XiuGouHomeActivity.class);
		image_home_xiaoxi = (ImageView) findViewById(R.id.image_home_xiaoxi);
		// 底部栏
		RelativeLayout xiu_menu_rlme = (RelativeLayout) findViewById(R.id.xiu_menu_rlme);
		xiu_menu_rlme.setOnClickListener(this);
		RelativeLayout xiu_menu_rlxiu = (RelativeLayout) findViewById(R.id.xiu_menu_rlxiu);
		xiu_menu_rlxiu.setOnClickListener(this);
		RelativeLayout xiu_menu_rlgou = (RelativeLayout) findViewById(R.id.xiu_menu_rlgou);
		xiu_menu_rlgou.setOnClickListener(this);
		RelativeLayout xiu_menu_rlmsg = (RelativeLayout) findViewById(R.id.xiu_menu_rlmsg);
		xiu_menu_rlmsg.setOnClickListener(this);
		xiu_menu_txtxiu = (IMTextView) findViewById(R.id.xiu_menu_txtxiu);
		xiu_menu_txtgou = (IMTextView) findViewById(R.id.xiu_menu_txtgou);
		xiu_menu_txtgou.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				// Counts ACTION_DOWN taps in count, which both label listeners share. A tap made
				// while another tab is current resets count first, so it always counts as a first
				// tap and switches tabs. Example: a tap at t, then another at t+600 ms on TAB_GOU
				// gives count 2 and 600 < 1000, so XiuGouHomeActivity.toUp() runs; at t+1500 ms
				// nothing runs. Either way the state resets to 0.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!"TAB_GOU".equals(mTabHost.getCurrentTabTag())) {
						count = 0;
					}
					count++;
					if (count == 1) {
						firClick = (int) System.currentTimeMillis();
						setXiuGouMenu(2);
						tpActivity = 1;
						mTabHost.setCurrentTabByTag("TAB_GOU");
					} else if (count == 2) {
						secClick = (int) System.currentTimeMillis();
						// The int casts keep only the low 32 bits of the time, but the subtraction
						// wraps the same way, so short gaps still come out right.
						if (secClick - firClick < 1000) {
							XiuGouHomeActivity.toUp();
						}
						count = 0;
						firClick = 0;
						secClick = 0;
					}
				}
				// Returning false leaves the event unconsumed, so the view's normal touch handling
				// still runs.
				return false;
			}
		});
		xiu_menu_txtxiu.setOnTouchListener(new View.OnTouchListener() {

			// Same double-tap logic as the TAB_GOU label, but for TAB_XIU, calling
			// HomeActivity.toUp() on a quick second tap.
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!"TAB_XIU".equals(mTabHost.getCurrentTabTag())) {
						count = 0;
					}
					count++;
					if (count == 1) {
						firClick = (int) System.currentTimeMillis();
						setXiuGouMenu(1);
						tpActivity = 0;
						mTabHost.setCurrentTabByTag("TAB_XIU");
					} else if (count == 2) {
						secClick = (int) System.currentTimeMillis();
						if (secClick - firClick < 1000) {
							HomeActivity.toUp();
						}
						count = 0;
						firClick = 0;
						secClick = 0;
					}

				}
				return false;
			}
		});
		setupIntent();
	}

	private void setupIntent() {
		// 获取TabHost对象
		mTabHost = getTabHost();
		final TabHost localTabHost = mTabHost;
		// Defaults to 0 when there is no intent, no extras or no "TYPE" key, and is only used when
		// tpActivity is 2.
		int tp = 0;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				tp = bundle.getInt("TYPE");
			}
		}
		if (tpActivity == 2) {
			tpActivity = tp;
		}
		// Both tabs get the same label and icon; the user sees the bottom bar, which setXiuGouMenu
		// styles.
		localTabHost.addTab(buildTabSpec("TAB_XIU", R.string.home_item_hot_label,
				R.drawable.bq_icon, xiuIntent));
		localTabHost.addTab(buildTabSpec("TAB_GOU", R.string.home_item_hot_label,
				R.drawable.bq_icon, gouIntent));

	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty "open_xiugou_home_tag" forces the second tab; it is cleared only once the
		// tab host has tabs and that tab is selected.
		String tag = KKeyeSharedPreferences.getInstance().getString(
				"open_xiugou_home_tag", "");
		if (!TextUtils.isEmpty(tag)) {
			tpActivity = 1;
		}
		// Tabs exist only after setupIntent has run from onCreate.
		if (mTabHost != null && mTabHost.getChildCount() > 0) {

			if (tpActivity == 1) {
				setXiuGouMenu(2);
				mTabHost.setCurrentTabByTag("TAB_GOU");
				KKeyeSharedPreferences.getInstance().putString(
						"open_xiugou_home_tag", "");
			} else if (tpActivity == 0) {
				setXiuGouMenu(1);
				mTabHost.setCurrentTabByTag("TAB_XIU");
			} else if (tpActivity == 3) {
				setXiuGouMenu(1);
				Uri uri = Uri.parse(url);
				xiuIntent.setData(uri);
				mTabHost.setCurrentTabByTag("TAB_XIU");
			} else if (tpActivity == 4) {
				setXiuGouMenu(1);
				mTabHost.setCurrentTabByTag("TAB_XIU");
			}
		}
		// While KEYSUNTIP is set, every resume shows the marker, cancels notification id 2 and
		// resets the count through JalleNexTool.SetPrCnt(0); the flag itself is not cleared here.
		if (KKeyeKeyConfig.getInstance().getBoolean("KEYSUNTIP", false)) {
			image_home_xiaoxi.setVisibility(View.VISIBLE);
			// 如果有新信息 在提示栏消除
			NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notiManager.cancel(2);
			JalleNexTool.SetPrCnt(0);
			MobclickAgent.onPageStart("XiuGouActivity");
		}
	}

	/**
	 * Tap count shared by both label touch listeners; reset to 0 after each second tap or when the
	 * tapped tab is not current.
	 */
	private int count = 0;

	private int firClick = 0;

	private int secClick = 0;

	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true the click is dropped.
		if (ClickFilter.filter()) {
		} else {

			switch (v.getId()) {
			// 个人
			case R.id.xiu_menu_rlme: {
				Intent intent = new Intent();
				intent.setClass(XiuGouActivity.this, CommentActivity.class);
				startActivity(intent);
				break;
			}

			// Unlike the label touch listeners, these layout clicks only switch tabs and never
			// reset count or call toUp().
			case R.id.xiu_menu_rlxiu: {
				setXiuGouMenu(1);
				tpActivity = 0;
				mTabHost.setCurrentTabByTag("TAB_XIU");
				break;
			}

			case R.id.xiu_menu_rlgou: {
				setXiuGouMenu(2);
				tpActivity = 1;
				mTabHost.setCurrentTabByTag("TAB_GOU");
				break;
			}

			case R.id.xiu_menu_rlmsg: {
				Intent intent = new Intent();
				intent.setClass(XiuGouActivity.this, PriMsgActivity.class);
				startActivity(intent);
				break;
			}

			default:
				break;
			}
		}
	}

	// 设置底部menu状态
	private void setXiuGouMenu(int tp) {
		// Both labels are first reset to the unselected look, then tp 2 highlights the second and
		// tp 1 the first; any other value leaves both unselected.
		xiu_menu_txtxiu.setBackgroundColor(getResources().getColor(
				R.color.xiugou_menu_txt_title));
		xiu_menu_txtxiu.setTextColor(getResources().getColor(
				R.color.xiugou_menu_txt_weixuan));
		xiu_menu_txtgou.setBackgroundColor(getResources().getColor(
				R.color.xiugou_menu_txt_title));
		xiu_menu_txtgou.setTextColor(getResources().getColor(
				R.color.xiugou_menu_txt_weixuan));
		if (tp == 2) {
			xiu_menu_txtgou.setBackgroundResource(R.drawable.home_menu_bg);
			xiu_menu_txtgou.setTextColor(getResources().getColor(
					R.color.xiugou_menu_txt_xuan));
		} else if (tp == 1) {
			xiu_menu_txtxiu.setBackgroundResource(R.drawable.home_menu_bg);
			xiu_menu_txtxiu.setTextColor(getResources().getColor(
					R.color.xiugou_menu_txt_xuan));
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is reported as handled and super is not called.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		String error = methodName + ":" + status.getMessage();
		if (status.getCode() == -101) {
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		json.getMessage();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	/**
	 * 注册广播接收
	 */
	private void registerBroadcast() {
		IntentFilter inf = new IntentFilter();
		inf.addAction("com.jallenex.messagemain");
		Receiver = new TipReceiver();
		this.registerReceiver(Receiver, inf);
	}

	/**
	 * Only an IllegalArgumentException whose message contains "Receiver not registered" is
	 * swallowed; any other is rethrown after logging, and in that case Receiver is not cleared.
	 */
	private void unregisterBroadcast() {
		if (Receiver != null) {
			try {
				this.unregisterReceiver(Receiver);
			} catch (IllegalArgumentException e) {
				LogDebugUtil.i(TAG,"HomeAcitvity---->"+ e.getMessage());
				if (e.getMessage().contains("Receiver not registered")) {
				} else {
					throw e;
				}
			}
			Receiver = null;
		}
	}

	/**
	 * Broadcasts "com.jallenex.type" with IMSERVERKEY set to 0.
	 */
	private void SendBroadcast() {
		Intent BroadCast = new Intent();
		BroadCast.setAction("com.jallenex.type");
		BroadCast.putExtra("IMSERVERKEY", 0);
		sendBroadcast(BroadCast);
		LogDebugUtil.i(TAG,"XiuGouActivity SendBroadcast");
	}

	/**
	 * Handles "com.jallenex.messagemain". IMSERVERKEY 101 sets KEYSUNTIP, any other positive value
	 * sets KEYPRIMSGTIP, and both show the marker. Zero, negative or a missing extra hides it and
	 * clears only KEYPRIMSGTIP, leaving KEYSUNTIP as it was.
	 */
	private class TipReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int temp = intent.getIntExtra("IMSERVERKEY", 0);
			if (temp > 0) {
				if (temp == 101) {
					image_home_xiaoxi.setVisibility(View.VISIBLE);
					KKeyeKeyConfig.getInstance().putBoolean("KEYSUNTIP", true);
				} else {
					image_home_xiaoxi.setVisibility(View.VISIBLE);
					KKeyeKeyConfig.getInstance().putBoolean("KEYPRIMSGTIP",
							true);
				}
			} else if (temp <= 0) {
				image_home_xiaoxi.setVisibility(View.INVISIBLE);
				KKeyeKeyConfig.getInstance().putBoolean("KEYPRIMSGTIP", false);
			}
		}
	}
	

}
