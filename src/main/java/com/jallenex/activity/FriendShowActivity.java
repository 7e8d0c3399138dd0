/*
 * Shows friends' ratings of the product whose id arrives as the intent extra pid. A pull-down or
 * the first load requests with rf 1. Each pull-up requests with rf 0, sending a batch of up to cnt
 * ids taken from the front of restfids. A refresh response replaces restfids, the list contents
 * and the total score. A bottom response only appends rows. Row views carry their FriendShowItem
 * as the view tag, so clicks on the avatar or nickname open the friend's page and the detail
 * button opens FriendShowDetailActivity.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.FriendShowAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.FriendShow;
import com.jallenex.struct.FriendShowItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class FriendShowActivity extends BaseActivity implements
		IHttpListener, View.OnClickListener {

	private FriendShowAdapter adapter;
	private PullToRefreshListView plView;
	private SmoothProgressBar smoothprogressbar;
	private Http http;
	private IMTextView tv_error_tip;
	private IMTextView tv_friends;
	private View ll_dafen;
	private RelativeLayout rl_errororprogress;
	/**
	 * Upper bound on ids per load-more batch, and the count passed with every request.
	 */
	private int cnt = 20;
	private long pid;

	/**
	 * Ids not yet loaded. Each refresh response replaces this list, and each load-more drains it
	 * from the front.
	 */
	private List<Long> restfids = new ArrayList<Long>();
	/**
	 * Ids sent with the current request. A load-more rebuilds it.
	 */
	private List<Long> fids = new ArrayList<Long>();
	/**
	 * Reset to -1 on refresh and incremented on each pull-up.
	 */
	private int loadMore = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendshow);
		// When the status bar is made translucent, a spacer is sized to the status bar height so
		// the title sits below it.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title=(LinearLayout) findViewById(R.id.titlestatus);
			ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		loadMore = -1;
		initUI();
		initErrorTip();
		initData();
	}

	private void initUI() {
		ll_dafen = findViewById(R.id.ll_dafen);
		ll_dafen.setVisibility(View.GONE);
		plView = (PullToRefreshListView) findViewById(R.id.listView);
		plView.getRefreshableView().setDivider(null);
		plView.setMode(PullToRefreshBase.Mode.BOTH);
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMore = -1;
				loadMoreData(1);
				// The refresh indicator is closed after one second whether or not the response has
				// arrived.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						plView.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMore = loadMore + 1;
				loadMoreData(0);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						plView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		tv_friends = (IMTextView) findViewById(R.id.tv_friends);
		View view = findViewById(R.id.iv_back);
		view.setOnClickListener(this);
	}

	private void initErrorTip() {
		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
	}

	private void initData() {
		pid = getIntent().getLongExtra("pid", -1);
		adapter = new FriendShowAdapter(this);
		plView.setAdapter(adapter);
		showDialog(this);
		loadMoreData(1);// 1是刷新 0加载更多数据
	}

	private void loadMoreData(int rf) {
		if (http == null) {
			http = new Http(this);
		}
		// Only load-more touches fids. A refresh sends fids as the last load-more left it.
		if (rf == 0) {
			fids.clear();
			if (restfids != null && restfids.size() > 0) {
				// With cnt 20 and 15 ids left, all 15 move to fids and restfids is cleared. With
				// 45 left, the first 20 are moved one at a time from index 0, and 25 remain for
				// the next pull.
				if (restfids.size() <= cnt) {
					int lastcnt = Math.min(cnt, restfids.size());
					for (int i = 0; i < lastcnt; i++) {
						fids.add(restfids.get(i));
					}
					restfids.clear();
				} else {
					if (restfids.size() < cnt) {
						for (int i = 0; i < restfids.size(); i++) {
							fids.add(restfids.get(i));
							restfids.remove(i);
						}
					} else {
						// 每次取出并移除首个元素
						for (int i = 0; i < cnt; i++) {
							fids.add(restfids.get(0));
							restfids.remove(0);
						}
					}
				}
			}
		}
		http.getProductBuyerList(pid, rf, fids, cnt);
	}

	/**
	 * 此处刷新列表
	 */
	public void getProductBuyerListSuccess(FriendShow item) {
		cancleDialog();
		rl_errororprogress.setVisibility(View.GONE);
		if (item != null) {
			// Taking the remaining ids from the response restarts paging from the server's current
			// state.
			restfids = item.getRestfids();
			tv_friends.setText(item.getTotalstar() + "分");
			// The score row is shown only for a total above zero.
			if (item.getTotalstar() > 0.0) {
				ll_dafen.setVisibility(View.VISIBLE);
			} else {
				ll_dafen.setVisibility(View.GONE);
			}
			// Clearing first makes a refresh replace the rows instead of adding to them.
			adapter.clearData();
			adapter.addListData(item.getFriendlist());
			adapter.notifyDataSetChanged();
		}
	}

	public void getProductBuyerListBottomSuccess(FriendShow item) {
		// A null item or a null friend list leaves the rows unchanged.
		if (item != null && item.getFriendlist() != null) {
			adapter.addListData(item.getFriendlist());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// A click is handled only when ClickFilter.filter() returns false.
		if (!ClickFilter.filter()) {
			switch (v.getId()) {
			case R.id.iv_back:
				this.finish();
				break;
			// Row views share this listener and hold their FriendShowItem as the tag.
			case R.id.iv_head:
			case R.id.tv_nickname:
				openOtherSunActivity(v);
				break;
			case R.id.tv_detail_enabled:
				openFriendShowDetail((FriendShowItem) v.getTag());
				break;

			default:
				break;
			}
		}

	}

	private void openOtherSunActivity(View v) {
		FriendShowItem fsitem = (FriendShowItem) v.getTag();
		// Copies the friend's id (as a string), picture and name into the item that
		// ActivityGoToUtils expects.
		JsonGuanzhuItem jguanzhuitem = new JsonGuanzhuItem();
		jguanzhuitem.setId(fsitem.getFriendid() + "");
		jguanzhuitem.setPic(fsitem.getPic());
		jguanzhuitem.setNickname(fsitem.getName());
		ActivityGoToUtils.ToGuanZhuSun(this, jguanzhuitem);
	}

	private void openFriendShowDetail(FriendShowItem fsitem) {
		Intent intent = new Intent(this, FriendShowDetailActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("gui", fsitem.getFriendid());
		intent.putExtra("star", fsitem.getStar());
		intent.putExtra("headimg", fsitem.getPic());
		intent.putExtra("nickname", fsitem.getName());
		startActivity(intent);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		String smsg = methodName + ":" + status.getMessage();
		// Status code -101 is replaced with a fixed network-unavailable message. Other codes show
		// the method name and the status message.
		if (status.getCode() == -101) {
			smsg = "网络不可用,请打开网络后重试.";
		}
		showprogressorerror(smsg, 0);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
							HttpJsonResponse json) {
		cancleDialog();
		// Shows the message from the server's JSON reply.
		String smsg = json.getMessage();
		showprogressorerror(smsg, 0);
	}

	/**
	 * type 0 显示错误提示, 1 显示进度条
	 */
	public void showprogressorerror(String smsg, int type) {
		// A type other than 0 or 1 only makes the container visible.
		rl_errororprogress.setVisibility(View.VISIBLE);
		if (type == 0) {
			tv_error_tip.setText(smsg);
			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		} else if (type == 1) {
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}
	}
}
