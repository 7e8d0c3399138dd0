/*
 * Shows one user's show posts in a pull-to-refresh list that can be pulled either way, with the
 * user's avatar, nickname and star level in the header. Intent extras supply the ids and the
 * header data. loadMoreData sends a list request through Http with this activity as listener, and
 * the two success methods either replace or append the adapter's rows. Pull-down requests from the
 * start, while pull-up passes the adapter's timestamp so the next page follows the rows already
 * shown. Tapping the header opens the user's own page, and tapping a row's content opens that
 * post.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.FriendShowDetailAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.FriendShowDetail;
import com.jallenex.struct.FriendShowDetailItem;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class FriendShowDetailActivity extends BaseActivity implements
		IHttpListener, View.OnClickListener {
	/**
	 * Holds the view last passed to onClick; gotoShowDetail reads the tapped row's data from its
	 * tag.
	 */
	private View curView;
	private PullToRefreshListView listView;
	private FriendShowDetailAdapter adapter;
	private RelativeLayout rl_errororprogress;
	private IMTextView tv_error_tip;
	private SmoothProgressBar smoothprogressbar;
	private IMTextView tv_title;
	private IMTextView tv_nickname;
	private ImageView iv_head;
	private ImageView iv_star;

	private DisplayImageOptions options;
	private long pid;
	private int star;
	private String headimg;
	private String nickname;
	private long gui;
	private Http http;
	/**
	 * Page size sent with every list request.
	 */
	private int cnt = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendshowdetail);
		// When the status bar is translucent, the spacer under the title is sized to the status
		// bar height so the title is not drawn beneath it.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
			int statusBarHeight = Utils.getStatusBarHeight(this);
			layoutParams.height = statusBarHeight;
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		// initData fills the views and adapter that initUI looks up, and the error callbacks use
		// the views from initErrorTip, so this order must hold.
		initUI();
		initErrorTip();
		initData();
	}

	private void initUI() {
		tv_title = (IMTextView) findViewById(R.id.tv_title);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		tv_nickname = (IMTextView) findViewById(R.id.tv_nickname);
		tv_nickname.setOnClickListener(this);
		iv_star = (ImageView) findViewById(R.id.iv_star);
		listView = (PullToRefreshListView) findViewById(R.id.listView);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {// 下拉加载
				// The spinner is closed after a fixed one-second delay, not when the response
				// arrives.
				loadMoreData(1);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {// 上拉加载
				loadMoreData(0);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		View view = findViewById(R.id.iv_back);
		view.setOnClickListener(this);
	}

	private void initErrorTip() {
		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
	}

	private void initData() {

		// Avatar options: placeholder and failure images, memory and disk caching, RGB_565 for two
		// bytes per pixel, and corners rounded by 18dp converted to pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.imageloader_default_fail) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(
						new RoundedBitmapDisplayer(Utils.dip2px(this, 18.0F)))// 这边设置裁剪。
				.build();
		adapter = new FriendShowDetailAdapter(this);
		listView.setAdapter(adapter);

		Intent intent = getIntent();
		// Missing extras fall back to -1 for both ids and 0 for the star level.
		pid = intent.getLongExtra("pid", -1);
		gui = intent.getLongExtra("gui", -1);
		star = intent.getIntExtra("star", 0);
		headimg = intent.getStringExtra("headimg");
		nickname = intent.getStringExtra("nickname");

		if (StringUtils.isEmpty(nickname)) {
			tv_title.setText("晒单");
		} else {
			tv_title.setText(nickname + "的晒单");
		}

		tv_nickname.setText(nickname);
		// The star image is looked up by name, so star 3 selects "xiugou_star3" and a missing
		// extra selects "xiugou_star0".
		iv_star.setBackgroundResource(Utils.getDrawableId("xiugou_star" + star));
		if (StringUtils.isEmpty(headimg)) {
			iv_head.setBackgroundResource(R.drawable.defalut_touxiang);
		} else {
			ImageLoader.getInstance().displayImage(headimg, iv_head, options);
		}

		// The first load uses pull-down mode, so it starts from timestamp 0 behind a dialog that
		// the success or error callback closes.
		showDialog(this);
		loadMoreData(1);
	}

	/**
	 * rf:1 --下拉 0-上拉
	 * 
	 * */
	private void loadMoreData(int rf) {

		// The Http instance is created on first use and reused for every later page.
		if (http == null) {
			http = new Http(this);
		}
		// Pull-down (rf 1) sends timestamp 0 to get the newest rows; pull-up (rf 0) sends the
		// adapter's timestamp to continue after the rows already loaded.
		long ts = 0;
		if (rf == 0) {
			ts = adapter.getTs();
		}
		http.getProductShowList(rf, ts, cnt, pid, gui);
	}

	/**
	 * Replaces all rows with the returned list and hides the error or progress panel; a null
	 * result keeps the old rows.
	 */
	public void getProductShowListSuccess(FriendShowDetail item) {
		cancleDialog();
		rl_errororprogress.setVisibility(View.GONE);
		if (item != null) {
			adapter.clearData();
			adapter.addListData(item.getShowlist());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends the returned rows without touching the error panel or the dialog.
	 */
	public void getProductShowListBottomSuccess(FriendShowDetail item) {
		if (item != null) {
			adapter.addListData(item.getShowlist());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps rejected by ClickFilter are ignored before curView is changed.
		if (ClickFilter.filter())
			return;
		curView = v;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_head:
		case R.id.tv_nickname:
			openOtherSunActivity();
			break;
		// gotoShowDetail casts this view's tag to FriendShowDetailItem.
		case R.id.ll_content:
			gotoShowDetail();
			break;
		}
	}

	/**
	 * Wraps only the post's show id in a HomeListItem passed under the "TEMP" key, then opens
	 * HomeItemActivity with a left slide; a view without a tag does nothing.
	 */
	private void gotoShowDetail() {
		if (curView != null) {
			FriendShowDetailItem item = (FriendShowDetailItem) curView.getTag();
			if (item != null) {
				HomeListItem hlt = new HomeListItem();
				hlt.setShowid(item.getShowid() + "");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("TEMP", hlt);
				intent.putExtras(bundle);
				intent.setClass(this, HomeItemActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	}

	/**
	 * Builds the user entry from the intent extras; with no "gui" extra the id sent is "-1".
	 */
	private void openOtherSunActivity() {
		JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
		guanzhu.setId(gui + "");
		guanzhu.setPic(headimg);
		guanzhu.setNickname(nickname);
		ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		String smsg = methodName + ":" + status.getMessage();
		// Code -101 replaces the "method:message" text with a prompt to turn on the network.
		if (status.getCode() == -101) {
			smsg = "网络不可用,请打开网络后重试.";
		}
		showprogressorerror(smsg, 0);
	}

	/**
	 * Server-side failures show the message taken from the response JSON.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		String smsg = json.getMessage();
		showprogressorerror(smsg, 0);
	}

	/**
	 * Type 0 shows the text and hides the progress bar, and type 1 shows only the progress bar;
	 * any other type just reveals the panel as it was.
	 */
	public void showprogressorerror(String smsg, int type) {
		rl_errororprogress.setVisibility(View.VISIBLE);
		if (type == 0) {// 温馨提示
			tv_error_tip.setText(smsg);
			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		} else if (type == 1) {// 刷新动画
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}
	}

}
