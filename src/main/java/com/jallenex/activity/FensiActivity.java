/*
 * Shows the signed-in user's followers in a pull-to-refresh list and lets the user follow or
 * unfollow people from its rows. Pages of 20 are requested through an Http object built with this
 * activity, and getFollowListSuccess appends each page to fensiAdapter. The timestamp of the last
 * page is kept so the next pull-up asks for the page after it. Follow buttons store the tapped row
 * in guanzhu, which changeFollowState, the confirm-dialog callback and the follow reply handlers
 * all read. The onHttpError overloads stop the spinners and may show the empty-data view.
 */
package com.jallenex.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.GuanZhuAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.JsonGuanzhuList;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.utils.LogUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class FensiActivity extends BaseActivity implements View.OnClickListener,
		ISimpleDialogListener, IHttpListener {

	private IMTextView title_Text;
	private ImageView iv_back;

	private Context mContext;
	private PullToRefreshListView lv_fensi;
	private GuanZhuAdapter fensiAdapter;
	private GuanZhuAdapter guanzhuAdapter;
	private List<JsonGuanzhuItem> fensilist;
	private List<JsonGuanzhuItem> guanzhulist;
	/**
	 * Paging cursor for the follower list: "0" asks for the first page, and after each reply it
	 * holds that page's timestamp, which the next pull-up sends as ts.
	 */
	private String fensitime = "0";
	/**
	 * Paging cursor for the followed-users list; guanzhuListView resets it to "0" and pull-ups on
	 * that list send it.
	 */
	private String guanzhutime;

	private LinearLayout ll_data_loading;
	private IMTextView loading_tip_txt;
	/**
	 * 1.关注列表
	 * 
	 * 2.粉丝列表
	 */
	private int isguanzhutype = 2;

	/**
	 * Only while true does getFollowList show the blocking progress dialog; every reply or error
	 * clears it, and onResume sets it again before a forced reload.
	 */
	private boolean isFirstLoad = true;
	String HomeID = "";

	/**
	 * 1 for a reload from the top, 0 for loading another page; an empty or failed reply swaps in
	 * the "no data" view only when it is 1, so a failed load-more leaves the rows already shown.
	 */
	private int upDown = 1;

	/**
	 * 滑动冲突
	 */
	private boolean isScroll = false;

	private Http http;

	/**
	 * The row item last tapped; onClick, onPositiveButtonClicked, changeFollowState and the follow
	 * reply handlers share it, so a new tap before a reply arrives changes which item that reply
	 * updates.
	 */
	JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
	/**
	 * Set to "1" or "0" when a follow or unfollow succeeds on an item whose id equals HomeID.
	 */
	private String infoguanzhu = "";
	JsonGuanzhuItem otherHomeguanzhu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fensi);
		resetStatusBar();

		mContext = FensiActivity.this;
		// Id of the user whose followers are listed, read from the key config store; an empty
		// string if none is stored.
		HomeID = KKeyeKeyConfig.getInstance().getString("userid", "");

		initUI();
		setTheme(R.style.CustomLightThemezdy);
	}

	private void initUI() {
		ll_data_loading = (LinearLayout) findView(R.id.ll_data_loading);
		loading_tip_txt = (IMTextView) findView(R.id.loading_tip_txt);
		loading_tip_txt.setText("暂无数据");

		title_Text = (IMTextView) findView(R.id.title_Text);

		iv_back = (ImageView) findView(R.id.iv_back);
		lv_fensi = (PullToRefreshListView) findView(R.id.lv_fensi);

		iv_back.setOnClickListener(this);

		title_Text.setText("粉丝");

		initListView();

		// First page after 300 ms: type "3" selects the follower list, rf "1" with ts "0" asks for
		// the newest page.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getFollowList("3", HomeID, "1", "0");
			}
		}, 300);

	}

	private void initListView() {
		lv_fensi.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		fensiAdapter = new GuanZhuAdapter(FensiActivity.this);
		fensiAdapter.type = 1;
		lv_fensi.setAdapter(fensiAdapter);
		// Pulling starts disabled; the inner scroll listener below switches it to PULL_FROM_END,
		// so pulling up at the bottom loads the next page.
		lv_fensi.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
		lv_fensi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Reload from the top, so the empty-data view may be shown if nothing returns.
				upDown = 1;
				getFollowList("3", HomeID, "1", "0");

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// rf "0" plus the saved fensitime asks for the page after the last one received.
				upDown = 0;
				getFollowList("3", HomeID, "0", fensitime);
			}
		});
		
		// 滑动冲突
		lv_fensi.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// A fling turns pulling off so it cannot fire mid-fling; coming to rest
						// turns pull-from-end back on.
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							isScroll = false;
							lv_fensi.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							isScroll = true;
							lv_fensi.setMode(PullToRefreshBase.Mode.DISABLED);
							break;
						default:
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (!isScroll) {
							// Re-enable pulling only when the list is longer than the screen, e.g.
							// 25 rows with 10 visible; with 5 rows all visible there is nothing
							// more to pull up for.
							if (totalItemCount > visibleItemCount) {
								lv_fensi.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}
						}
					}
				});

	}

	private void getFollowList(String type, String fid, String rf, String ts) {

		// The Http object is built lazily on the first request; changeFollowState also uses it, so
		// that needs a list request to have run first.
		if (http == null) {
			http = new Http(this);
		}
		// Page size of 20 items per request.
		http.getFollowList(fid, type, rf, ts, 20);
		if (isFirstLoad == true) {
			showDialog(this);
		}
	}

	public void getFollowListSuccess(JsonGuanzhuList list) {
		// Stops the pull indicator before anything else, so it stops for empty results too.
		lv_fensi.onRefreshComplete();

		cancleDialog();
		ll_data_loading.setVisibility(View.GONE);
		lv_fensi.setVisibility(View.VISIBLE);

		isFirstLoad = false;
		// A null list or an empty listgz falls through to the empty branch instead of touching the
		// adapter.
		if (list != null && list.listgz.size() > 0) {
			if (isguanzhutype == 1) {
				guanzhulist = list.listgz;
				if (guanzhulist == null)
					guanzhulist = new ArrayList<JsonGuanzhuItem>();
				guanzhutime = list.timestamp;

				// When the "fensi_tag_refresh" preference is non-empty, old rows are cleared so
				// the new page replaces them; otherwise the page is added after the existing rows.
				if (!TextUtils.isEmpty(KKeyeSharedPreferences.getInstance()
						.getString("fensi_tag_refresh", ""))) {
					fensiAdapter.clearData();
				}

				fensiAdapter.notifyDataSetChanged();
				fensiAdapter.AddListData(guanzhulist);
				fensiAdapter.notifyDataSetChanged();
			} else {
				fensilist = list.listgz;
				if (fensilist == null)
					fensilist = new ArrayList<JsonGuanzhuItem>();
				if (!TextUtils.isEmpty(KKeyeSharedPreferences.getInstance()
						.getString("fensi_tag_refresh", ""))) {
					fensiAdapter.clearNetData();
				}

				// Saved so the next pull-up continues after this page.
				fensitime = list.timestamp;
				fensiAdapter.notifyDataSetChanged();
				fensiAdapter.AddListData(fensilist);
				fensiAdapter.notifyDataSetChanged();
			}
		} else {
			// Nothing came back: show the "no data" view, but only for a reload from the top.
			if (upDown != 0) {
				ll_data_loading.setVisibility(View.VISIBLE);
				lv_fensi.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Tapping the avatar or the nickname opens the profile of the item stored in that view's
		// tag.
		case R.id.iv_search_more_item_head_img:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			ActivityGoToUtils.ToGuanZhuSun(FensiActivity.this, guanzhu);
			break;
		case R.id.myhome_guanzhu_item_nick:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			ActivityGoToUtils.ToGuanZhuSun(FensiActivity.this, guanzhu);
			break;
		// Follow button: following oneself is refused with an information dialog (request code 43,
		// which onPositiveButtonClicked ignores).
		case R.id.mysun_guanzhu_jiaguanzhu:
			guanzhu = (JsonGuanzhuItem) v.getTag();

			String Userid = SysPreferences.getString("userid", "");
			if (guanzhu.getId().equals(Userid) && !Userid.equals("")) {
				SimpleDialogFragment
						.createBuilder(this, getSupportFragmentManager())
						.setCancelable(true)
						.setMessage("不可以关注自己哦")
						.setPositiveButtonText("我知道了")
						.setRequestCode(43)
						.show();
				return;
			}
			showDialog(mContext, "处理中");
			// Set before the request so changeFollowState takes the follow path.
			guanzhu.isfollowed = "1";
			changeFollowState();
			break;
		// Both unfollow buttons only open a confirm dialog with request code 52; the unfollow
		// itself happens in onPositiveButtonClicked.
		case R.id.mysun_guanzhu_xianghu:
			guanzhu = (JsonGuanzhuItem) v.getTag();

			SimpleDialogFragment
					.createBuilder(this, getSupportFragmentManager())
					.setCancelable(true)
					.setMessage("您确定取消关注TA吗？")
					.setPositiveButtonText(" 确定").setNeutralButtonText("取消")
					.setRequestCode(52)
					.show();
			break;
		case R.id.mysun_guanzhu_yiguanzhu:
			guanzhu = (JsonGuanzhuItem) v.getTag();
			// 取消关注确认
			SimpleDialogFragment
					.createBuilder(this, getSupportFragmentManager())
					.setCancelable(true)
					.setMessage("您确定取消关注TA吗")
					.setPositiveButtonText(" 确定").setNeutralButtonText("取消")
					.setRequestCode(52)
					.show();
			break;
		}
	}

	/**
	 * Chooses the call from the item's isfollowed text: "1" follows, any other number unfollows,
	 * and the id text is turned into a Long for the request.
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

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty "fensi_tag_refresh" flag forces a full reload of the first page with the
		// progress dialog shown again.
		if (!TextUtils.isEmpty(KKeyeSharedPreferences.getInstance().getString(
				"fensi_tag_refresh", ""))) {
			isFirstLoad = true;
			HomeID = KKeyeKeyConfig.getInstance().getString("userid", "");
			upDown = 1;
			getFollowList("3", HomeID, "1", "0");
		}
	}

	/**
	 * Always closes the dialog and the pull indicator; only when the reply's "success" field is
	 * true does it raise the stored follow count by one and refresh the tapped row in the adapter
	 * that matches isguanzhutype.
	 */
	public void followSuccess(HttpJsonResponse response) {
		cancleDialog();
		LogUtil.i("JalleNex1.0", "followSuccess");
		JsonObject jsonObject = response.json;
		boolean success = response.getNameBoolean(jsonObject, "success");
		if (success) {
			JalleNexTool.SetGuanzhuCnt(JalleNexTool.GetGuanzhuCnt() + 1);
			if (guanzhu != null && HomeID != null && !HomeID.equals("")
					&& guanzhu.getId().equals(HomeID)) {
				infoguanzhu = "1";
			}
			if(guanzhu!=null&&otherHomeguanzhu!=null&&otherHomeguanzhu.getId().equals(guanzhu.id)){
			}
			if (isguanzhutype == 1) {// 关注
				guanzhuAdapter.Update(guanzhu);
				guanzhuAdapter.notifyDataSetChanged();
			} else if (isguanzhutype == 2) {
				fensiAdapter.Update(guanzhu);
				fensiAdapter.notifyDataSetChanged();
			}
		}
		lv_fensi.onRefreshComplete();
	}

	/**
	 * Switches the list to the followed-users list (type "2"): a new adapter, pull-up only, and an
	 * immediate request for its first page.
	 */
	private void guanzhuListView() {
		guanzhutime = "0";
		lv_fensi.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		guanzhuAdapter = new GuanZhuAdapter(FensiActivity.this);
		lv_fensi.setAdapter(guanzhuAdapter);
		lv_fensi.getRefreshableView().setDivider(null);
		lv_fensi.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
		lv_fensi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getFollowList("2", HomeID, "0", guanzhutime);

			}
		});

		getFollowList("2", HomeID, "1", "0");
	}

	/**
	 * Closes the dialog, lowers the stored follow count by one, and sets infoguanzhu to "0" when
	 * the item is HomeID.
	 */
	public void cancelFollowSuccess(HttpJsonResponse response) {
		LogUtil.i("JalleNex1.0", "followSuccess");
		cancleDialog();
		JalleNexTool.SetGuanzhuCnt(JalleNexTool.GetGuanzhuCnt() - 1);
		if (guanzhu != null && HomeID != null && !HomeID.equals("")
				&& guanzhu.getId().equals(HomeID)) {
			infoguanzhu = "0";
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Confirmed unfollow: the row is marked unfollowed and redrawn at once, without waiting
		// for the server reply.
		if (requestCode == 52
				&& guanzhu != null) {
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
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	/**
	 * Both error overloads do the same thing: stop the spinners and show the empty view only when
	 * no rows are loaded and this was a reload from the top.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		lv_fensi.onRefreshComplete();
		cancleDialog();
		isFirstLoad = false;
		if (fensiAdapter.getCount() <= 0) {
			if (upDown != 0) {
				ll_data_loading.setVisibility(View.VISIBLE);
				lv_fensi.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		lv_fensi.onRefreshComplete();
		cancleDialog();
		isFirstLoad = false;
		if (fensiAdapter.getCount() <= 0) {
			if (upDown != 0) {
				ll_data_loading.setVisibility(View.VISIBLE);
				lv_fensi.setVisibility(View.GONE);
			}
		}
	}

}
