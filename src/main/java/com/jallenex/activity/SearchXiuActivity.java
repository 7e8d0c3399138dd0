/*
 * Shows a pull-to-refresh grid of posts loaded through http.getnearlist and lets the user switch
 * between two tabs, shai and xiu. onCreate stores the tab type "1" in shared preferences, builds
 * the views and fires the first LoadMoreData(1); pull-down then requests type 1 and pull-up type
 * 0, each sending the next 15 ids taken from NearList. Responses arrive in nearSuccess or
 * nearbSuccess, which convert JSON items into HomeListItem objects for SearchXiuAdapter, or in the
 * onHttpError overloads. Every completion path ends the refresh, restores both pull directions and
 * dismisses the loading dialog, while upDown decides whether an empty result swaps the grid for
 * the no-data panel. Switching tabs rewrites the stored type, rebuilds the adapter and reloads.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jallenex.R;
import com.jallenex.adapter.SearchXiuAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.HomeList;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonHomeListItem;
import com.jallenex.struct.NearList;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.DrawableCenterTextView;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the click listener for the tab, back and search views and as the IHttpListener
 * receiving the request error callbacks.
 */
public class SearchXiuActivity extends BaseActivity implements
		OnClickListener, IHttpListener {

	private ImageView search_back;
	private IMTextView tv_search_btn;
	private EditText et_search_text;
	private DrawableCenterTextView tv_xiu;
	private DrawableCenterTextView tv_shai;
	/**
	 * Track which tab is active; shai starts selected, matching the "1" stored in onCreate, and
	 * onClick always sets one true and the other false.
	 */
	private boolean is_tv_shai = true;
	private boolean is_tv_xiu = false;
	private SearchXiuAdapter adapter;

	private PullToRefreshGridView gv_search;

	private Context mContext;
	private List<HomeListItem> lNewItem;
	private KKeyeSharedPreferences sp;
	private boolean loadRuning = false;
	/**
	 * True until the first response or error arrives; while it is true LoadMoreData shows the
	 * blocking dialog, and a tab switch sets it back to true.
	 */
	private boolean isFirstLoad = true;
	private Http http;

	/**
	 * 1 after a pull-down or fresh load, 0 after a pull-up; the callbacks show the empty panel
	 * only when it is not 0, so an empty load-more page leaves the existing grid on screen.
	 */
	private int upDown = 1;

	private LinearLayout ll_data_loading;
	private IMTextView loading_tip_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_xiu);
		resetStatusBar();
		mContext = this;
		sp = KKeyeSharedPreferences.getInstance();

		// The tab type is stored before initUI because initUI sends the first request straight
		// away.
		sp.putString("search_xiu_type", "1");
		initUI();
	}

	private void initUI() {
		loading_tip_txt = (IMTextView) findView(R.id.loading_tip_txt);
		// The panel only ever carries the no-data text; it is shown when a load returns nothing or
		// an error leaves the adapter empty.
		loading_tip_txt.setText("暂无数据");
		ll_data_loading = (LinearLayout) findView(R.id.ll_data_loading);

		search_back = (ImageView) findView(R.id.search_back);
		tv_search_btn = (IMTextView) findView(R.id.tv_search_btn);
		tv_xiu = (DrawableCenterTextView) findView(R.id.tv_xiu);
		et_search_text = (EditText) findView(R.id.et_search_text);
		gv_search = (PullToRefreshGridView) findView(R.id.gv_search);
		tv_shai = (DrawableCenterTextView) findView(R.id.tv_shai);

		tv_xiu.setOnClickListener(this);
		tv_shai.setOnClickListener(this);
		search_back.setOnClickListener(this);
		tv_search_btn.setOnClickListener(this);
		initGirdView();

		// Made non-focusable with no input type so no keyboard opens; a tap only launches
		// SearchActivity, the same as the search button.
		et_search_text.setFocusable(false);
		et_search_text.setInputType(InputType.TYPE_NULL);
		et_search_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(mContext, SearchActivity.class));
			}
		});
		// First load is a pull-down style request (type 1).
		LoadMoreData(1);
	}

	/**
	 * Passed as the time argument of every request; the success callbacks declare their own local
	 * time, so within this class this field keeps its initial 0.
	 */
	long time = (long) 0;

	/**
	 * Runs from initUI and on every tab switch; each call creates a new SearchXiuAdapter, which
	 * drops the previous tab's items, and reinstalls the listeners, with PauseOnScrollListener
	 * pausing image loading while scrolling and flinging.
	 */
	private void initGirdView() {
		gv_search.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		adapter = new SearchXiuAdapter(mContext);
		gv_search.setAdapter(adapter);
		// BOTH enables pull-down to refresh and pull-up to load more.
		gv_search.setMode(Mode.BOTH);
		gv_search
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						upDown = 1;
						LoadMoreData(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						upDown = 0;
						LoadMoreData(0);
					}
				});
	}

	/**
	 * Sends one page request of 15 items: iType 1 for pull-down, 0 for pull-up, with time and the
	 * next 15 ids from NearList. The Http instance is created once and reused, and the dialog
	 * appears only while isFirstLoad is true, so later pulls rely on the refresh header.
	 */
	private void LoadMoreData(int iType) {
		if (http == null)
			http = new Http(this);
		int Cnt = 15;
		String ids = NearList.getInstance().getnextids(Cnt);
		http.getnearlist(iType, StringUtils.convertNumber(time), 0, Cnt, 100,
				ids);

		if (isFirstLoad) {
			showDialog(mContext);
		}
	}

	/**
	 * Converts each JsonHomeListItem into a HomeListItem and passes the batch to the adapter with
	 * AddListData(..., 0). A null result or an empty items list ends the refresh and, unless the
	 * request was a pull-up (upDown 0), replaces the grid with the empty panel.
	 */
	public void nearSuccess(HomeList homeList) {
		LogDebugUtil.i("JalleNex1.0", "toplistSuccess");
		// The grid is shown first; the empty branches below switch back to the panel when needed.
		ll_data_loading.setVisibility(View.GONE);
		gv_search.setVisibility(View.VISIBLE);
		if (null == homeList) {
			gv_search.onRefreshComplete();
			gv_search.setMode(Mode.BOTH);
			cancleDialog();
			loadRuning = false;
			if (upDown != 0) {
				ll_data_loading.setVisibility(View.VISIBLE);
				gv_search.setVisibility(View.GONE);
			}
		} else {

			List<JsonHomeListItem> listitem = homeList.items();
			if (null == listitem || listitem.size() <= 0) {
				gv_search.onRefreshComplete();
				gv_search.setMode(Mode.BOTH);
				loadRuning = false;
				cancleDialog();
				if (upDown != 0) {
					ll_data_loading.setVisibility(View.VISIBLE);
					gv_search.setVisibility(View.GONE);
				}
				return;
			}
			// Stored in the field, unlike nearbSuccess, which builds a local list.
			lNewItem = new ArrayList<HomeListItem>();
			HomeListItem hl;
			long time = 0;
			for (JsonHomeListItem jh : listitem) {
				hl = new HomeListItem();
				hl.setOnwerid(StringUtils.convertNumber(jh.userid));
				hl.setShowid(StringUtils.convertNumber(jh.id));
				hl.setContent(jh.description);
				hl.setDpcount(StringUtils.convertNumber(jh.commentcnt));
				hl.setImgsrc(jh.img);
				hl.setPraisecount(StringUtils.convertNumber(jh.likecnt));
				// The display date is built from pubtimestamp and a fixed constant through
				// StringUtils, while time below keeps the raw pubtimestamp.
				hl.setSundate(StringUtils.convertNumber(jh.pubtimestamp
						+ StringUtils
								.convertString("1388505600000")));
				hl.setSuntype(jh.showtype);
				hl.setCantalk(jh.cantalk);
				hl.setOnwersex(jh.sex);
				hl.setLiked(jh.liked);
				hl.setLabel(jh.label);
				hl.setDistance(jh.distance);
				hl.setCantalkReal(jh.cantalkreal);
				// 用户名,头像
				hl.setIspublic(jh.ispublic);
				hl.setNickname(jh.nickname);
				hl.setImg(jh.headimg);

				// 经度
				hl.setLongitude(jh.longitude);
				// 纬度
				hl.setLatitude(jh.latitude);
				hl.setType(jh.type);
				hl.setGoodsid(jh.goodsid);
				hl.setStar(jh.star);
				hl.setImgcount(jh.imgcount);
				hl.setSubimgs(jh.subimgs);
				hl.setVoicedescription(jh.voicedescription);
				lNewItem.add(hl);
				// After the loop time holds the last item's stamp, e.g. items stamped 300, 200,
				// 100 leave it at 100, and that value goes to adapter.setTimestamp.
				time = jh.pubtimestamp;

			}

			adapter.setTimestamp(time);
			adapter.AddListData(lNewItem, 0);
			adapter.notifyDataSetChanged();
			gv_search.onRefreshComplete();
			gv_search.setMode(Mode.BOTH);
			cancleDialog();
			// Later pulls no longer show the dialog.
			isFirstLoad = false;

			loadRuning = false;
			// The response list is emptied once its items have been copied.
			homeList.clear();

		}
	}

	/**
	 * Same conversion and empty handling as nearSuccess, but the batch goes to the adapter with
	 * AddListData(..., 1) and the list is cleared after the hand-off.
	 */
	public void nearbSuccess(HomeList homeList) {
		ll_data_loading.setVisibility(View.GONE);
		gv_search.setVisibility(View.VISIBLE);
		LogDebugUtil.i("JalleNex1.0", "bolistSuccess");
		if (null == homeList) {
			gv_search.onRefreshComplete();
			gv_search.setMode(Mode.BOTH);
			cancleDialog();
			loadRuning = false;
			if (upDown != 0) {
				ll_data_loading.setVisibility(View.VISIBLE);
				gv_search.setVisibility(View.GONE);
			}
		} else {
			long time = 0;
			HomeListItem hl;
			List<JsonHomeListItem> listitem = homeList.items();
			if (null == listitem || listitem.size() <= 0) {
				gv_search.onRefreshComplete();
				gv_search.setMode(Mode.BOTH);
				cancleDialog();
				loadRuning = false;
				if (upDown != 0) {
					ll_data_loading.setVisibility(View.VISIBLE);
					gv_search.setVisibility(View.GONE);
				}
				return;
			}
			List<HomeListItem> lNewItem = new ArrayList<HomeListItem>();
			for (JsonHomeListItem jh : listitem) {
				hl = new HomeListItem();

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
				hl.setLabel(jh.label);
				hl.setDistance(jh.distance);
				hl.setCantalkReal(jh.cantalkreal);

				// 用户名,头像
				hl.setIspublic(jh.ispublic);
				hl.setNickname(jh.nickname);
				hl.setImg(jh.headimg);

				// 经度
				hl.setLongitude(jh.longitude);
				// 纬度
				hl.setLatitude(jh.latitude);

				hl.setType(jh.type);
				hl.setGoodsid(jh.goodsid);
				hl.setStar(jh.star);
				hl.setImgcount(jh.imgcount);
				hl.setSubimgs(jh.subimgs);
				hl.setVoicedescription(jh.voicedescription);
				lNewItem.add(hl);
				time = jh.pubtimestamp;
			}
			adapter.setTimestamp(time);
			adapter.AddListData(lNewItem, 1);
			adapter.notifyDataSetChanged();
			gv_search.onRefreshComplete();
			gv_search.setMode(Mode.BOTH);
			cancleDialog();
			loadRuning = false;
			isFirstLoad = false;

			homeList.clear();
			lNewItem.clear();

		}
	}

	/**
	 * Clears the stored tab type when the activity ends; the back button does the same before
	 * calling finish.
	 */
	@Override
	protected void onDestroy() {
		sp.putString("search_xiu_type", "");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			sp.putString("search_xiu_type", "");
			finish();
			break;
		case R.id.tv_search_btn:
			startActivity(new Intent(mContext, SearchActivity.class));
			break;
		case R.id.tv_shai:
			// Only acts when switching from the other tab; tapping the active tab does nothing.
			if (!is_tv_shai) {
				upDown = 1;
				isFirstLoad = true;
				sp.putString("search_xiu_type", "1");
				shaiSelected();
				is_tv_shai = true;
				is_tv_xiu = false;
				initGirdView();
				// Limits pulling to the start while the new tab loads; every response and error
				// path sets Mode.BOTH again.
				gv_search.setMode(Mode.PULL_FROM_START);
				LoadMoreData(1);
			}
			break;
		case R.id.tv_xiu:
			if (!is_tv_xiu) {
				upDown = 1;
				isFirstLoad = true;
				// The xiu tab stores type "0", shai stores "1".
				sp.putString("search_xiu_type", "0");
				xiuSelected();
				is_tv_xiu = true;
				is_tv_shai = false;
				initGirdView();
				gv_search.setMode(Mode.PULL_FROM_START);
				LoadMoreData(1);
			}
			break;
		}
	}

	/**
	 * 晒被选中的标签
	 */
	private void shaiSelected() {
		// xiu gets its plain icon, dark green text and unselected background while shai gets the
		// _n icon, white text and selected background; xiuSelected applies the mirror image.
		Drawable drawableLeft = getResources().getDrawable(
				R.drawable.img_btn_xiu);
		tv_xiu.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
				null, null);
		tv_xiu.setTextColor(getResources().getColor(R.color.dark_green));
		tv_xiu.setBackgroundColor(getResources().getColor(
				R.color.search_xiu_tv_bg_unselected));

		Drawable drawableRight = getResources().getDrawable(
				R.drawable.img_btn_xiu_shai_n);
		tv_shai
				.setCompoundDrawablesWithIntrinsicBounds(drawableRight, null,
						null, null);
		tv_shai.setTextColor(Color.WHITE);
		tv_shai.setBackgroundColor(getResources().getColor(
				R.color.search_xiu_tv_bg_selected));
	}

	/**
	 * 秀被选中的标签
	 */
	private void xiuSelected() {
		Drawable drawableLeft = getResources().getDrawable(
				R.drawable.img_btn_xiu_n);
		tv_xiu.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
				null, null);
		tv_xiu.setTextColor(Color.WHITE);
		tv_xiu.setBackgroundColor(getResources().getColor(
				R.color.search_xiu_tv_bg_selected));

		Drawable drawableRight = getResources().getDrawable(
				R.drawable.img_btn_xiu_shai);
		tv_shai
				.setCompoundDrawablesWithIntrinsicBounds(drawableRight, null,
						null, null);
		tv_shai.setTextColor(getResources().getColor(R.color.dark_green));
		tv_shai.setBackgroundColor(getResources().getColor(
				R.color.search_xiu_tv_bg_unselected));
	}

	/**
	 * Both error overloads behave the same: end the refresh, restore both pull directions, dismiss
	 * the dialog and clear isFirstLoad; the empty panel replaces the grid only when the adapter
	 * holds no items, so a failed pull keeps what is already shown.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		gv_search.onRefreshComplete();
		gv_search.setMode(Mode.BOTH);
		cancleDialog();
		isFirstLoad = false;
		if (adapter.getCount() <= 0) {
			gv_search.setVisibility(View.GONE);
			ll_data_loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		gv_search.onRefreshComplete();
		gv_search.setMode(Mode.BOTH);
		cancleDialog();
		isFirstLoad = false;
		if (adapter.getCount() <= 0) {
			gv_search.setVisibility(View.GONE);
			ll_data_loading.setVisibility(View.VISIBLE);
		}
	}
}
