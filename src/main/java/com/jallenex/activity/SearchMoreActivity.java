/*
 * Shows one category of search results for a keyword and pages through them in a pull-to-refresh
 * list, with the category code and the first keyword taken from the launching intent. Codes 0, 2,
 * 3 and 4 query the server through Http; searchSuccess parses a first page and searchbSuccess a
 * following page. Code 1 reads friends through FriendAsyncTask. Each code gets its own adapter,
 * which also holds the paging cursor (a timestamp or last user id) that the next request sends.
 * Row clicks open shop, show detail, profile or private-message screens from the item stored in
 * the clicked view's tag.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.SearchDetailItemFriendAdapter;
import com.jallenex.adapter.SearchDetailItemNewFriendAdapter;
import com.jallenex.adapter.SearchDetailItemShopAdapter;
import com.jallenex.adapter.SearchDetailItemShowAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.FriendAsyncTask;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.HomeList;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.JsonHomeListItem;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.ShopItem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class SearchMoreActivity extends BaseActivity implements View.OnClickListener,
		IHttpListener {

	private EditText et_search_text;
	private PullToRefreshListView plView;
	private BaseAdapter adapter;
	/**
	 * Search term; starts as the intent extra and is replaced by the trimmed box text when the
	 * search button is pressed, before the reload.
	 */
	private String keyword = "";
	/**
	 * Category code 0 to 4, read in initUI's switch; it fixes the adapter class that every later
	 * cast in this class assumes.
	 */
	private int type = 0;

	/**
	 * Last clicked view, kept so gotoSellerShop, gotoShowDetail and openOtherSunActivity can read
	 * the item stored in its tag.
	 */
	private View curView;

	private RelativeLayout rl_errororprogress;
	private IMTextView tv_error_tip;

	private SmoothProgressBar smoothprogressbar;
	private Http http;
	private ImageView ivcancel;
	private IMTextView tvsearch;
	/**
	 * Page size, sent three times to getsearchlist and as the count to the local friend task.
	 */
	private int cnt = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmore);
		resetStatusBar();

		Intent intent = getIntent();
		keyword = intent.getStringExtra("keyword");
		type = intent.getIntExtra("type", 0);
		// initErrorTip must come before initUI: setting the keyword text in initUI fires the
		// watcher, which calls hideErrorTip on these views.
		initErrorTip();
		initUI();
		// The dialog opened here is closed by cancleDialog in the success, local-task or error
		// handlers.
		showDialog(this);
		// initUI has already built the adapter that loadMoreData casts, so this order is required.
		loadMoreData(1);
	}

	/**
	 * rf 1 asks for the first page, rf 0 for the page after the adapter's cursor; the Http client
	 * is created on first use and then reused.
	 */
	private void loadMoreData(int rf) {
		if (http == null) {
			http = new Http(this);
		}
		// A type outside 0 to 4 leaves the adapter null and sends nothing.
		switch (type) {
		case 0:
			SearchDetailItemShopAdapter sdis = (SearchDetailItemShopAdapter) adapter;
			// Shop search pages by the timestamp the adapter kept from the last shop of the
			// previous page.
			http.getsearchlist(rf, keyword, cnt, cnt, cnt, 2, 0, 0,
					sdis.getTimestamp(), 0);
			break;
		case 1:
			loadLocalFriendList(rf);
			break;
		case 2:
			SearchDetailItemNewFriendAdapter sdins = (SearchDetailItemNewFriendAdapter) adapter;
			// New-friend search pages by the adapter's last user id instead of a timestamp.
			http.getsearchlist(rf, keyword, cnt, cnt, cnt, 1, 0,
					sdins.getLastUserID(), 0, 0);
			break;
		case 3:
			SearchDetailItemShowAdapter shaidan_sort_time = (SearchDetailItemShowAdapter) adapter;
			// Codes 3 and 4 share the show adapter and differ only in the final argument, 1 versus
			// 0.
			http.getsearchlist(rf, keyword, cnt, cnt, cnt, 0,
					shaidan_sort_time.getTimestamp(), 0, 0, 1);
			break;
		case 4:
			SearchDetailItemShowAdapter shenghuoze_sort_time = (SearchDetailItemShowAdapter) adapter;
			http.getsearchlist(rf, keyword, cnt, cnt, cnt, 0,
					shenghuoze_sort_time.getTimestamp(), 0, 0, 0);
			break;

		default:
			break;
		}

	}

	private void loadLocalFriendList(final int rf) {
		// Offset for the local query: 0 on a refresh, otherwise the rows already shown, so with 20
		// rows loaded a pull-up passes skip 20 and cnt 20.
		int skip = 0;
		if (rf == 0) {
			skip = adapter.getCount();
		}

		FriendAsyncTask task = new FriendAsyncTask();
		task.setDataDownloadListener(new FriendAsyncTask.DataDownloadListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void dataDownloadedSuccessfully(Object data) {
				// The dialog is closed on both outcomes so it does not stay up.
				cancleDialog();
				List<AddBookListItem> ret = (List<AddBookListItem>) data;

				SearchDetailItemFriendAdapter noticeAdapter = (SearchDetailItemFriendAdapter) adapter;
				// A refresh drops the old rows before appending, and an empty result shows the
				// no-result tip instead of a blank list.
				if (rf == 1) {
					noticeAdapter.clearData();
					if (ret == null || ret.size() == 0) {
						showprogressorerror("没搜索到相关内容", 0);
					}
				}
				noticeAdapter.addListData(ret);
				noticeAdapter.notifyDataSetChanged();
			}

			@Override
			public void dataDownloadFailed() {
				cancleDialog();
			}
		});

		task.execute(1, keyword, skip, cnt);
	}

	/**
	 * Parses a first-page reply with rf 1 so the list is replaced. Type 1 has no case because its
	 * rows come from the local task.
	 */
	public void searchSuccess(HttpJsonResponse ret) {
		cancleDialog();
		switch (type) {
		case 0:
			getShopList(1, ret);
			break;
		case 2:
			getNewFriendList(1, ret);
			break;
		case 3:// 晒单
		case 4:
			getShowList(1, ret);
			break;
		}

	}

	/**
	 * Parses a following-page reply with rf 0, appending to the list; unlike searchSuccess it does
	 * not close the dialog.
	 */
	public void searchbSuccess(HttpJsonResponse ret) {
		switch (type) {
		case 0:
			getShopList(0, ret);
			break;
		case 2:
			getNewFriendList(0, ret);
			break;
		case 3:
		case 4:
			getShowList(0, ret);
			break;

		}
	}

	private void getShopList(int rf, HttpJsonResponse json) {
		SearchDetailItemShopAdapter mysdisAdapter = (SearchDetailItemShopAdapter) adapter;
		List<ShopItem> slist = new ArrayList<ShopItem>();

		// If parsing throws, slist stays the empty list created above, so a bad body is treated as
		// no results.
		try {
			Gson gson = new Gson();
			slist = gson.fromJson(json.getBodyArray("supplierlist"),
					new TypeToken<List<ShopItem>>() {
					}.getType());

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (rf == 1) {
			mysdisAdapter.clearData();
			if (slist == null || slist.size() == 0) {
				showprogressorerror("没搜索到相关内容", 0);
			}
		}

		// The last shop's timestamp becomes the cursor for the next pull-up request.
		if (slist != null && slist.size() > 0) {
			mysdisAdapter.setTimestamp(slist.get(slist.size() - 1)
					.getTimestamp());
		}

		mysdisAdapter.addListData(slist);
		mysdisAdapter.notifyDataSetChanged();

	}

	private void getNewFriendList(int rf, HttpJsonResponse json) {

		ArrayList<AddBookListItem> ret = new ArrayList<AddBookListItem>();
		// A parse failure leaves ret as the empty list, which on a refresh shows the no-result
		// tip.
		try {
			Gson gs = new Gson();
			ret = gs.fromJson(json.getBodyArray("users"),
					new TypeToken<List<AddBookListItem>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		SearchDetailItemNewFriendAdapter newfriendAdapter = (SearchDetailItemNewFriendAdapter) adapter;
		if (rf == 1) {
			newfriendAdapter.clearData();
			if (ret == null || ret.size() == 0) {
				showprogressorerror("没搜索到相关内容", 0);
			}
		}
		newfriendAdapter.addListData(ret);
		newfriendAdapter.notifyDataSetChanged();

	}

	private void getShowList(int rf, HttpJsonResponse json) {
		String subFix = "";
		SearchDetailItemShowAdapter noticeAdapter = (SearchDetailItemShowAdapter) adapter;
		// The body key depends on the category: 3 reads prdshowlist, 4 reads showlist.
		if (type == 3) {
			subFix = "prdshowlist";
		} else if (type == 4) {
			subFix = "showlist";
		}
		HomeList list = new HomeList();
		try {
			Gson gson = new Gson();
			List<JsonHomeListItem> tempItems = gson.fromJson(
					json.getBodyArray(subFix),
					new TypeToken<List<JsonHomeListItem>>() {
					}.getType());

			list.items_$eq(tempItems);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Parse failures still reach bindShowList, whose null and size checks turn them into an
		// empty page.
		bindShowList(rf, list, noticeAdapter);

	}

	private void bindShowList(int rf, HomeList list,
			SearchDetailItemShowAdapter noticeAdapter) {
		List<HomeListItem> showlist = new ArrayList<HomeListItem>();

		// Overwritten on every loop pass, so it ends as the last item's pubtimestamp: items
		// stamped 500, 400, 300 leave 300.
		long timestamp = 0;

		if (list != null && list.items() != null && list.items().size() > 0) {
			List<JsonHomeListItem> jlist = list.items();

			for (JsonHomeListItem jh : jlist) {
				HomeListItem hl = new HomeListItem();
				hl.setOnwerid(StringUtils.convertNumber(jh.userid));
				hl.setShowid(StringUtils.convertNumber(jh.id));
				hl.setContent(jh.description);
				hl.setDpcount(StringUtils.convertNumber(jh.commentcnt));
				hl.setImgsrc(jh.img);
				hl.setPraisecount(StringUtils.convertNumber(jh.likecnt));
				// The display date adds PackageConfig.timestamp to pubtimestamp; the paging cursor
				// keeps the unadjusted value.
				hl.setSundate(StringUtils.convertNumber(jh.pubtimestamp
						+ PackageConfig.timestamp));
				hl.setSuntype(jh.showtype);
				hl.setCantalk(jh.cantalk);
				hl.setOnwersex(jh.sex);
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
				timestamp = jh.pubtimestamp;

				showlist.add(hl);
			}
		}

		
		// An empty page leaves the cursor unchanged.
		if (showlist.size() > 0) {
			noticeAdapter.setTimestamp(timestamp);
		}
		
		// A refresh replaces the rows, and an empty first page shows the no-result tip.
		if (rf == 1) {
			noticeAdapter.clearData();
			if (showlist.size() == 0) {
				showprogressorerror("没搜索到相关内容", 0);
			}
		}

		noticeAdapter.addListData(showlist);
		noticeAdapter.notifyDataSetChanged();

	}

	/**
	 * Wires the back, cancel and search controls, sets up the pull list, and picks the adapter and
	 * hint for the current type.
	 */
	private void initUI() {

		View rl_back = findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		// ivcancel is found before the watcher is attached because setText a few lines below runs
		// afterTextChanged, which touches it.
		ivcancel = (ImageView) findViewById(R.id.iv_search_cancel);
		ivcancel.setOnClickListener(this);

		et_search_text = (EditText) findViewById(R.id.et_search_text);
		et_search_text.addTextChangedListener(etwatcher);
		et_search_text.setText(keyword);
		
		tvsearch = (IMTextView) findViewById(R.id.tv_search_btn);
		tvsearch.setOnClickListener(this);
	
		plView = (PullToRefreshListView) findViewById(R.id.listView);
		// Both pull directions are enabled: pulling down reloads page one, pulling up appends the
		// next page.
		plView.setMode(PullToRefreshBase.Mode.BOTH);
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMoreData(1);
				// The refresh indicator is stopped after a fixed 1000 ms whether or not the
				// request has answered; the error handlers also stop it.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						plView.onRefreshComplete();

					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMoreData(0);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						plView.onRefreshComplete();

					}
				}, 1000);
			}
		});

		// Each case pairs an adapter class with the casts in loadMoreData and the parse methods.
		switch (type) {
		case 0:// 店铺
			adapter = new SearchDetailItemShopAdapter(this);
			et_search_text.setHint("搜索店铺");
			break;
		case 1:// 好友
			adapter = new SearchDetailItemFriendAdapter(this);
			et_search_text.setHint("搜索朋友");
			break;
		case 2:// 新朋友
			adapter = new SearchDetailItemNewFriendAdapter(this);
			et_search_text.setHint("搜索新朋友");
			break;
		case 3:// 搜索晒单
			adapter = new SearchDetailItemShowAdapter(this);
			et_search_text.setHint("搜索晒单");
			break;
		case 4:// 搜索生活秀
			adapter = new SearchDetailItemShowAdapter(this);
			et_search_text.setHint("搜索生活秀");
			break;
		}

		plView.setAdapter(adapter);

	}

	/**
	 * tp 0 shows smsg and hides the progress bar, tp 1 shows only the progress bar; any other tp
	 * just makes the container visible.
	 */
	public void showprogressorerror(String smsg, int tp) {
		rl_errororprogress.setVisibility(View.VISIBLE);
		if (tp == 0) {
			tv_error_tip.setText(smsg);
			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		} else if (tp == 1) {
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The progress bar's own visibility is left as is; it is hidden along with its container.
	 */
	public void hideErrorTip() {
		rl_errororprogress.setVisibility(View.GONE);
		tv_error_tip.setVisibility(View.GONE);
	}

	public void initErrorTip() {

		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);

	}

	@Override
	public void onHttpError(String op, AjaxStatus status) {
		cancleDialog();
		// Joins the operation name and status message, except that code -101 swaps in a fixed
		// prompt to enable the network.
		String smsg = op + ":" + status.getMessage();
		if (status.getCode() == -101)
			smsg = "网络不可用,请打开网络后重试.";
		showprogressorerror(smsg, 0);
		plView.onRefreshComplete();
	}

	@Override
	public void onHttpError(String op, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		String smsg = json.getMessage();
		showprogressorerror(smsg, 0);
		plView.onRefreshComplete();
	}

	private TextWatcher etwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Any edit, including the setText in initUI and the cancel button, hides the tip and shows
		// the cancel icon only while text remains.
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				ivcancel.setVisibility(View.GONE);
			} else
				ivcancel.setVisibility(View.VISIBLE);
			hideErrorTip();
		}
	};

	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true the click is ignored and curView is not updated.
		if (ClickFilter.filter())
			return;
		curView = v;

		switch (v.getId()) {
		case R.id.tv_search_btn:
			// The keyword field is overwritten before loading so both server and local requests
			// use the new term.
			keyword = et_search_text.getText().toString().trim();
			if (keyword.length() == 0) {
				showprogressorerror("文字不能为空哦!!!", 0);
				return;
			}
			hideSoftKeyboard(et_search_text);
			showDialog(this);
			loadMoreData(1);
			break;

		case R.id.iv_search_cancel:
			et_search_text.setText("");
			ivcancel.setVisibility(View.GONE);

			break;
		// These ids belong to row views; their tags carry the item that the following helpers read
		// from curView.
		case R.id.iv_head:// 点头像
			openOtherSunActivity();
			break;
		case R.id.ll_content:// 点内容
			gotoShowDetail();
			break;
		case R.id.iv_shopimg:
			gotoSellerShop();
			break;
		case R.id.rl_back:
			finish();
			break;
		}

	}

	/**
	 * Opens a shop only when the tag holds a ShopItem with a positive supplier id; the long id is
	 * narrowed to an int extra named si.
	 */
	private void gotoSellerShop() {
		if (curView != null) {
			ShopItem item = (ShopItem) curView.getTag();
			if (item != null) {
				long shopid = item.getSupplierid();
				String shop_name = item.getShopname();
				if (shopid > 0) {
					Intent intent = new Intent(this, ShopsActivity.class);
					intent.putExtra("si", (int) shopid);
					intent.putExtra("shop_name", shop_name);
					startActivity(intent);

				}
			}
		}
	}

	/**
	 * Passes the tagged show item as the TEMP parcelable to HomeItemActivity and slides it in.
	 */
	private void gotoShowDetail() {

		if (curView != null) {
			HomeListItem hlt = (HomeListItem) curView.getTag();
			if (hlt != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("TEMP", hlt);
				intent.putExtras(bundle);
				intent.setClass(SearchMoreActivity.this, HomeItemActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		}
	}

	/**
	 * Chooses the target screen by the tag's type; a tag of any other type does nothing.
	 */
	private void openOtherSunActivity() {
		Object obj = curView.getTag();
		JsonGuanzhuItem item = new JsonGuanzhuItem();
		if (obj instanceof AddBookListItem) {
			AddBookListItem temp = (AddBookListItem) obj;
			item.setId(temp.getId() + "");
			item.setIsfollowed(temp.getIsfollowed() + "");
			item.setNickname(temp.getNickname());
			item.setPic(temp.getPic());
			ActivityGoToUtils.ToGuanZhuSun(SearchMoreActivity.this, item);
		} else if (obj instanceof HomeListItem) {
			HomeListItem temp = (HomeListItem) obj;
			String myUserID = KKeyeKeyConfig.getInstance().getString("userid",
					"");

			// A non-public show owned by someone else goes to OpenPriMsgActivity; public shows and
			// the viewer's own open the owner's profile. The viewer's id comes from
			// KKeyeKeyConfig, defaulting to an empty string.
			if (!temp.getispublic() && !myUserID.equals(temp.getOnwerid())) {

				OpenPriMsgActivity(temp);
			} else {
				item.setNickname(temp.getNickname());
				item.setId(temp.getOnwerid());
				item.setPic(temp.getHeadImg());
				ActivityGoToUtils.ToGuanZhuSun(this, item);
			}

		}
	}

	/**
	 * Builds an OpenPriMsg from the show, adds the isGongKai value PriMsgDBHelper returns for this
	 * show id and owner id, and opens PriMsgItemActivity with it under TEMP.
	 */
	private void OpenPriMsgActivity(HomeListItem temp) {

		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid(temp.getShowid());
		opm.setFid(temp.getOnwerid());
		opm.setHomeImgUrl(temp.getImgsrc());
		opm.setSunType(temp.getSuntype());
		opm.setIspublic(temp.ispublic);
		long isGongKai = PriMsgDBHelper.getInstance().getPriMsgGongKaiStatus(
				temp.getShowid(), temp.getOnwerid());
		opm.setIsgongkai(isGongKai);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("TEMP", opm);
		intent.putExtras(bundle);
		intent.setClass(SearchMoreActivity.this, PriMsgItemActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);

	}

}
