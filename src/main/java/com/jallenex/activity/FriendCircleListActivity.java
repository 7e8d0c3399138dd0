/*
 * Loads a contribution ranking through Http, splits it into a top list of the first three entries
 * and a content list for the rest, labels the rest with levels, and scrolls to the signed-in
 * user's row. onCreate reads the user's mobile and calls initUI, which wires the views, sets up
 * the list and starts the first request. getUserPointListSuccess fills the adapter, and the two
 * onHttpError overloads handle failures. Each of them switches pull-to-refresh off, so a list can
 * be pulled to reload at most once.
 */
package com.jallenex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.FriendCircleListAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.FriendCircle;
import com.jallenex.struct.FriendCircleList;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IHttpListener {

	/**
	 * Level labels for entries from index 3 on, used in order. There are six, so a list of up to
	 * nine entries never runs past them.
	 */
	private String[] names = { "老四", "老五", "老六", "老七", "老八", "老九"};
	private PullToRefreshListView lv_friend_circle;
	private FriendCircleListAdapter adapter;
	private IMTextView title_Text;
	private ImageView iv_back;
	private String lastClickId;
	private long lastClickTime;
	private Context mContext;
	private Http http;
	private String smobile;
	private String followcnt;
	private LinearLayout ll_data_loading;
	private IMTextView loading_tip_txt;

	/**
	 * Labels from names still unused in lists longer than nine. It starts at 6 and is never reset,
	 * so it carries over between responses.
	 */
	private int tag = names.length;
	/**
	 * Next numeric level once tag reaches 0. It starts at 10, so numbering follows the six
	 * labelled ranks.
	 */
	private int index = 10;
	/**
	 * Index of the signed-in user's entry in the response. It stays 0 when no entry matches.
	 */
	private int owner_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle_list);
		this.resetStatusBar();
		mContext = this;
		// Identifies the current user when matching entries. It is an empty string when none is
		// stored.
		smobile = KKeyeKeyConfig.getInstance().getString("mobile", "");
		initUI();
	}

	private void initListView() {
		lv_friend_circle.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		adapter = new FriendCircleListAdapter(this, smobile);
		lv_friend_circle.setAdapter(adapter);
		lv_friend_circle.getRefreshableView().setDivider(null);
		// Both directions are enabled, but only a pull-down does anything: it repeats the initial
		// request.
		lv_friend_circle.setMode(PullToRefreshBase.Mode.BOTH);
		lv_friend_circle
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadMoreData("3", "contribution");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
	}

	/**
	 * Http is created once, with this activity as its listener. The dialog stays up until a result
	 * or error callback cancels it.
	 */
	private void LoadMoreData(String type, String pt) {
		if (http == null) {
			http = new Http(this);
		}
		http.UserPointList(type, pt);
		showDialog(mContext);
	}

	public void getUserPointListSuccess(FriendCircleList friendCircleList) {
		lv_friend_circle.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_friend_circle.onRefreshComplete();
		cancleDialog();
		if (friendCircleList.success) {
			ll_data_loading.setVisibility(View.GONE);
			lv_friend_circle.setVisibility(View.VISIBLE);
			int size = friendCircleList.listgz.size();
			adapter.setFollowcnt(followcnt);
			// With size 12, rows 0–2 go to the top list, rows 3–8 get names[0..5] while tag counts
			// down to 0, and rows 9–11 get levels 10, 11 and 12. With size 7, rows 3–6 get
			// names[0..3].
			if(size > 3){
				for (int i = 0; i < size; i++) {
					// If several entries share the mobile, the last one wins.
					if (smobile.equals(friendCircleList.listgz.get(i).getMobile())) {
						owner_index = i;
					}
				}
				List<FriendCircle> topList = new ArrayList<FriendCircle>();
				List<FriendCircle> bottomList = new ArrayList<FriendCircle>();
				for (int i = 0; i < 3; i++) {
					topList.add(friendCircleList.listgz.get(i));
				}
				for (int i = 3; i < size; i++) {
					if (size <= 9) {
						friendCircleList.listgz.get(i).setLevel(names[i - 3]);
						bottomList.add(friendCircleList.listgz.get(i));
					} else {
						if (tag <= 0) {
							friendCircleList.listgz.get(i).setLevel(
									String.valueOf(index++));
						} else {
							friendCircleList.listgz.get(i).setLevel(names[i - 3]);
							tag = tag - 1;
						}
						bottomList.add(friendCircleList.listgz.get(i));
					}
				}
				adapter.AddtTopListData(topList);
				adapter.AddContentListData(bottomList);
				adapter.setCurrent(owner_index);
				adapter.notifyDataSetChanged();
				// Leaves up to two rows above the user's row. For example, owner_index 7 selects
				// position 5.
				if (owner_index <= 2) {
					lv_friend_circle.setSelection(0);
				} else {
					lv_friend_circle.setSelection(owner_index - 2);
				}
			} else {
				// With three or fewer entries, all of them go to the top list and the content list
				// is set to an empty list.
				List<FriendCircle> bottomList = new ArrayList<FriendCircle>();
				adapter.AddtTopListData(friendCircleList.listgz);
				adapter.AddContentListData(bottomList);
				adapter.notifyDataSetChanged();
			}
		} else {
			// A response without success shows the no-data placeholder in place of the list.
			ll_data_loading.setVisibility(View.VISIBLE);
			lv_friend_circle.setVisibility(View.GONE);
		}

	}

	private void initUI() {
		ll_data_loading = (LinearLayout) findView(R.id.ll_data_loading);
		loading_tip_txt = (IMTextView) findView(R.id.loading_tip_txt);
		loading_tip_txt.setText("暂无数据");
		iv_back = (ImageView) findView(R.id.iv_back);
		lv_friend_circle = (PullToRefreshListView) findView(R.id.lv_friend_circle);
		title_Text = (IMTextView) findView(R.id.title_Text);
		title_Text.setText(this.getResources().getString(R.string.friend_title));
		lv_friend_circle.setOnItemClickListener(this);
		iv_back.setOnClickListener(this);
		// Defaults to 0 when the intent lacks the extra. It is kept as a string for the adapter.
		followcnt = String.valueOf(getIntent().getIntExtra("followcnt", 0));
		initListView();
		LoadMoreData("3", "contribution");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 1 is ignored. Other positions map to adapter item position - 1.
		if (position != 1) {
			FriendCircle item = (FriendCircle) ((ListView) parent).getAdapter().getItem(position - 1);
			// A second click on the same item within 1000 ms refreshes the list and jumps to the
			// top. Otherwise the click just records the id and time.
			if (String.valueOf(item.getId()).equals(lastClickId)
					&& Math.abs((lastClickTime - System.currentTimeMillis())) < 1000) {
				adapter.notifyDataSetChanged();
				lv_friend_circle.setSelection(0);
			} else {
				lastClickId = String.valueOf(item.getId());
				lastClickTime = System.currentTimeMillis();
			}
		}

	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		lv_friend_circle.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_friend_circle.onRefreshComplete();
		cancleDialog();
		// The placeholder appears only when nothing is loaded, so rows from an earlier success
		// stay visible.
		if (adapter.getCount() <= 0) {
			ll_data_loading.setVisibility(View.VISIBLE);
			lv_friend_circle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		lv_friend_circle.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_friend_circle.onRefreshComplete();
		cancleDialog();
		if (adapter.getCount() <= 0) {
			ll_data_loading.setVisibility(View.VISIBLE);
			lv_friend_circle.setVisibility(View.GONE);
		}
	}

}
