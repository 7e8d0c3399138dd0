/*
 * Shows one search screen with five result sections for a keyword: shops, friends, new friends,
 * shaidan and shows. Searching starts with the keyword from the launching intent or the search
 * box. It runs two lookups: a FriendAsyncTask for local friends and an Http search request whose
 * JSON arrays fill the other four sections. Any section that receives items sets hasData; when
 * searchSuccess ends with hasData false, a "nothing found" tip appears. Clicks record the clicked
 * view in curView, and the navigation helpers read that view's tag to pick the item to open.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailActivity extends BaseActivity implements IHttpListener, View.OnClickListener, ISimpleDialogListener{
	private static final String TAG = SearchDetailActivity.class.getSimpleName();
	private Http http = null;
	
	private LinearLayout ll_data = null;
	private EditText et_search_text = null;
	/**
	 * Current search term; it is sent to both lookups and passed on to SearchMoreActivity.
	 */
	private String keyword = null;
	
	private View view_shop = null;
	private ListView listView_shop = null;
	private SearchDetailItemShopAdapter shopAdapter = null;
	
	private View view_friend = null;
	private ListView listView_friend = null;
	private SearchDetailItemFriendAdapter friendAdapter = null;	
	
	private View view_newfriend = null;
	private ListView listView_newfriend = null;
	private SearchDetailItemNewFriendAdapter newFriendAdapter = null;	
	
	private View view_shaidan = null;
	private ListView listView_shaidan = null;
	private SearchDetailItemShowAdapter shaiDanAdapter = null;	

	private View view_show = null;
	private ListView listView_show = null;
	private SearchDetailItemShowAdapter showAdapter = null;	
	
	private ImageView ivcancel = null;
	private IMTextView tvsearch = null;
	
    private RelativeLayout rl_errororprogress;
    private IMTextView tv_error_tip;
    private SmoothProgressBar smoothprogressbar;
    
    /**
     * Last view that passed the click filter; gotoShowDetail, gotoSellerShop, openOtherSunActivity
     * and the dialog callback all read their item from its tag.
     */
    private View curView = null;
    /**
     * Row limit per section, passed three times to getsearchlist and once to the friend task.
     */
    private int maxCnt = 3;
    
    /**
     * Set true by whichever section gets at least one item; only the search button resets it.
     */
    boolean hasData = false;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_detail);
        resetStatusBar();
        setTheme(R.style.CustomLightThemezdy);
        
		// initErrorTip must run before initData, because setText there fires afterTextChanged,
		// which calls hideErrorTip and needs rl_errororprogress.
		initUI();
		initErrorTip();
		initData();
	}
	
    /**
     * Creates the Http client with this activity as listener and wires the back, clear and search
     * buttons; initItemView then looks up the section containers and lists.
     */
    private void initUI(){
		http = new Http(this);
		
		ll_data = (LinearLayout)findView(R.id.ll_data);
		
    	View rl_back = findView(R.id.search_back);
    	rl_back.setOnClickListener(this);
    	
    	et_search_text = (EditText)findView(R.id.et_search_text);
    	et_search_text.addTextChangedListener(etwatcher); 
    	    	
    	ivcancel = (ImageView)findView(R.id.iv_search_cancel);
    	ivcancel.setOnClickListener(this);
    	
    	tvsearch = (IMTextView)findView(R.id.tv_search_btn);
    	tvsearch.setOnClickListener(this);
    	
    	initItemView();
    }
    
    private void initItemView(){
		view_shop = findView(R.id.view_shop);
		view_friend = findView(R.id.view_friend);
		view_newfriend = findView(R.id.view_newfriend);
		view_shaidan = findView(R.id.view_shaidan);
		view_show = findView(R.id.view_show);
		
		listView_shop = (ListView)findView(R.id.listView_shop);
		listView_friend = (ListView)findView(R.id.listView_friend);
		listView_newfriend = (ListView)findView(R.id.listView_newfriend);
		listView_shaidan = (ListView)findView(R.id.listView_shaidan);
		listView_show = (ListView)findView(R.id.listView_show);
		
		// Each "more" link uses this activity as its click listener; onClick maps it to a
		// SearchMoreActivity type.
		View view = findView(R.id.tv_more_shop);
		view.setOnClickListener(this);
		view = findView(R.id.tv_more_friend);
		view.setOnClickListener(this);
    	view = findView(R.id.tv_more_newfriend);
    	view.setOnClickListener(this);
    	view = findView(R.id.tv_more_shaidan);
    	view.setOnClickListener(this);
    	view = findView(R.id.tv_more_show);
    	view.setOnClickListener(this);
    }
    
    private TextWatcher etwatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon shows only while the box holds text; every edit, clearing included,
			// also hides the error or progress tip.
			if(s.length() == 0){
				ivcancel.setVisibility(View.GONE);
			}else{
				ivcancel.setVisibility(View.VISIBLE);
			}
	    	hideErrorTip();
		}
	};
    
    private void initErrorTip(){
    	rl_errororprogress = (RelativeLayout)findView(R.id.rl_errororprogress);
    	tv_error_tip = (IMTextView)findView(R.id.tv_error_tip);
    	smoothprogressbar = (SmoothProgressBar)findView(R.id.smoothprogressbar);
    }
    
    /**
     * Fills the box from the "keyword" extra, attaches one adapter per section and starts the
     * first search right away. The shaidan and show sections share the SearchDetailItemShowAdapter
     * class but each has its own instance.
     */
    private void initData(){
    	keyword = getIntent().getStringExtra("keyword");
    	et_search_text.setText(keyword);
    	
    	//商店
    	shopAdapter  = new SearchDetailItemShopAdapter(this);
    	listView_shop.setAdapter(shopAdapter);
    	
    	//好友
    	friendAdapter = new SearchDetailItemFriendAdapter(this);
    	listView_friend.setAdapter(friendAdapter);
    	
    	//新朋友
    	newFriendAdapter = new SearchDetailItemNewFriendAdapter(this);
    	listView_newfriend.setAdapter(newFriendAdapter);
    	
    	//晒单
    	shaiDanAdapter = new SearchDetailItemShowAdapter(this);
    	listView_shaidan.setAdapter(shaiDanAdapter);
    	
    	//秀场
    	showAdapter = new SearchDetailItemShowAdapter(this);
    	listView_show.setAdapter(showAdapter);
    	
    	loadMoreData();
    }
    
    @Override
    public void onClick(View v){
    	// Clicks are handled only when ClickFilter.filter() returns false; a filtered click leaves
    	// curView unchanged.
    	if (!ClickFilter.filter()){
    		curView  = v;
        	switch(v.getId()){
	    		case R.id.search_back:
		    		finish(); 
		    		break;
		    	case R.id.tv_search_btn://搜索按钮
		    		// hasData is cleared before validation, so an empty keyword returns with
		    		// hasData false and starts no request.
		    		hasData = false;
		    		keyword = et_search_text.getText().toString().trim();
		    		// The keyword is trimmed first, so input of only spaces counts as empty and
		    		// shows the tip instead of searching.
		    		if (keyword.length() == 0){
		    			showprogressorerror("文字不能为空哦!!!", 0);
		    			return;
		    		}
		    		hideSoftKeyboard(et_search_text);
		    		loadMoreData();
		    		break;
		    	case R.id.iv_search_cancel://清除输入框中的内容
		    		// Setting empty text also fires the watcher, which hides the icon and the tip.
		    		et_search_text.setText("");
		    		ivcancel.setVisibility(View.GONE);
		    		break;
		    	// These ids are not wired in this class; the clicked view's tag must hold the item
		    	// type the matching helper casts to.
		    	case R.id.iv_head:
		    		openOtherSunActivity();
		    		break;	
		    	case R.id.ll_content:
		    		gotoShowDetail();
		    		break;
		    	// The type extra sent to SearchMoreActivity is 0 for shop, 1 friend, 2 new friend,
		    	// 3 shaidan and 4 show.
		    	case R.id.tv_more_friend:
		    		openSearchMoreActivity(1);
		    		break;
		    	case R.id.tv_more_newfriend:
		    		openSearchMoreActivity(2);
		    		break;
		    	case R.id.tv_more_shaidan:
		    		openSearchMoreActivity(3);
		    		break;	
		    	case R.id.tv_more_shop:
		    		openSearchMoreActivity(0);
		    		break;	
		    	case R.id.iv_shopimg:
		    		gotoSellerShop();
		    		break;	
		    	case R.id.tv_more_show:
		    		openSearchMoreActivity(4);
		    		break;	
        	}
    	}
    }
    
    /**
     * Sends the HomeListItem tagged on the clicked view to HomeItemActivity as the "TEMP"
     * parcelable. Nothing happens when curView or the tag is null.
     */
    private void gotoShowDetail(){
    	if (curView != null){
    		HomeListItem hlt = (HomeListItem)curView.getTag();
    		if (hlt!=null) {
    			Intent intent = new Intent();
    			Bundle bundle =new Bundle();
    			bundle.putParcelable("TEMP", hlt);
    			intent.putExtras(bundle);
    			intent.setClass(this, HomeItemActivity.class);
    			startActivity(intent);
    			
    			overridePendingTransition(R.anim.left_in, R.anim.left_out);
    		}
    	}
    }
    
    /**
     * Opens ShopsActivity only for a tagged ShopItem whose supplier id is above zero. The id is
     * narrowed to int for the "si" extra, so an id above Integer.MAX_VALUE would wrap.
     */
    private void gotoSellerShop(){
    	if (curView != null){
   			ShopItem item = (ShopItem)curView.getTag();
   			if (item != null){
   				long shopid = item.getSupplierid();
   				String shop_name = item.getShopname();
   				if (shopid > 0) {
   					Intent intent = new Intent(SearchDetailActivity.this,ShopsActivity.class);
   					intent.putExtra("si", (int)shopid);
   					intent.putExtra("shop_name", shop_name);
   					startActivity(intent);
   				}
   			}
    	}
    }
    
    private void openSearchMoreActivity(int type){
    	Intent  intent = new Intent(SearchDetailActivity.this,SearchMoreActivity.class);
    	intent.putExtra("keyword", keyword);
    	intent.putExtra("type", type);
    	startActivity(intent);
    }
    
    /**
     * Works on both tag types. A friend row (AddBookListItem) always goes to ToGuanZhuSun, with
     * its numeric id and follow flag turned into strings. A show row (HomeListItem) goes there
     * only if the post is public or owned by the logged-in user. Otherwise it opens the private
     * message screen.
     */
    private void openOtherSunActivity(){
    	if (curView != null){
    		Object obj = curView.getTag();
    		
   			if (obj != null) {
   				JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
   				if (obj instanceof AddBookListItem) {
   					AddBookListItem item = (AddBookListItem)obj;
   					guanzhu.setId(""+item.getId());
   					guanzhu.setIsfollowed(""+item.getIsfollowed());
   					guanzhu.setNickname(item.getNickname());
   					guanzhu.setPic(item.getPic());

   					ActivityGoToUtils.ToGuanZhuSun(this,guanzhu);
   				}else if (obj instanceof HomeListItem){
   					HomeListItem item = (HomeListItem)obj;
					// The user id falls back to an empty string, which matches an owner only if
					// getOnwerid also returns an empty string.
					String myUserID = KKeyeKeyConfig.getInstance().getString("userid", "");
   					if (item.getispublic() || myUserID.equals(item.getOnwerid())){//公开的
   						guanzhu.setNickname(item.getNickname());
   						guanzhu.setId(item.getOnwerid());
   						guanzhu.setPic(item.getHeadImg());
   						ActivityGoToUtils.ToGuanZhuSun(this,guanzhu);
				}else{
					OpenPriMsgActivity(item);
				}
   				}
   			}
    	}
    }
    
    /**
     * Packs the show's id, owner, image, type and public flag into an OpenPriMsg for
     * PriMsgItemActivity. The isgongkai value comes from a PriMsgDBHelper lookup keyed by show id
     * and owner id, not from the list item.
     */
    private void OpenPriMsgActivity(HomeListItem hlt){
		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid(hlt.getShowid());
		opm.setFid(hlt.getOnwerid());
		opm.setHomeImgUrl(hlt.getImgsrc());
		opm.setSunType(hlt.getSuntype());
		opm.setIspublic(hlt.ispublic);
		long isGongKai = PriMsgDBHelper.getInstance().getPriMsgGongKaiStatus(hlt.getShowid(), hlt.getOnwerid());
		opm.setIsgongkai(isGongKai);
		
		Intent intent = new Intent();
		Bundle bundle =new Bundle();
		bundle.putParcelable("TEMP", opm);
		intent.putExtras(bundle);
		intent.setClass(this, PriMsgItemActivity.class);
		startActivity(intent);
		
		overridePendingTransition(R.anim.left_in, R.anim.left_out);		
	}
    
	/**
	 * Shows the loading dialog, then starts both lookups. The local friend query runs
	 * asynchronously and may finish before or after the network response.
	 */
	private void loadMoreData(){
		showDialog(this);
		loadLocalFriendList();
		// Asks for up to maxCnt (3) rows in each of three result groups; the remaining arguments
		// are fixed zeros.
		http.getsearchlist(1, keyword,maxCnt,maxCnt,maxCnt,0,0L,0L,0L,0);
	}

	//加载本地好友列表
	private void loadLocalFriendList(){
		FriendAsyncTask  task  = new FriendAsyncTask();
		task.setDataDownloadListener(new FriendAsyncTask.DataDownloadListener() {
			@Override
			public void dataDownloadedSuccessfully(Object data) {
				@SuppressWarnings("unchecked")
				List<AddBookListItem> list = (List<AddBookListItem>)data;
				// The friends section is cleared on every result and hidden when the list is null
				// or empty, so a stale friend list never stays after a new search.
				friendAdapter.clearData();
				if (list == null || list.size() == 0){
					view_friend.setVisibility(View.GONE);
				}else{
					hasData = true;
					view_friend.setVisibility(View.VISIBLE);
					friendAdapter.addListData(list);
				}
				friendAdapter.notifyDataSetChanged();
			}
			@Override
			public void dataDownloadFailed() {
				view_friend.setVisibility(View.GONE);
				friendAdapter.clearData();
				friendAdapter.notifyDataSetChanged();
			}
		});
		task.execute(1,keyword,maxCnt);
	}
	
	/**
	 * Closes the dialog and binds the four network sections in turn. If none of them, and no
	 * friend result that has already arrived, produced items, it shows the "not found" tip.
	 */
	public void searchSuccess(HttpJsonResponse response){
		cancleDialog();
		getShopList(response);
		getNewFriendList(response);
		getShaiDanList(response);
		getShowList(response);
		if (!hasData)
			showprogressorerror("没搜索到相关内容", 0);
	}
	
	private void getShopList(HttpJsonResponse response){
		// If parsing throws, list keeps this empty placeholder and the shop section is hidden; a
		// null result from Gson is caught by the null check below.
		ArrayList<ShopItem> list = new ArrayList<ShopItem>();
		try{
	        Gson gson = new Gson();
	        list =  gson.fromJson(response.getBodyArray("supplierlist"), new TypeToken<List<ShopItem>>() {}.getType());	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		shopAdapter.clearData();
		if (list == null || list.size() == 0){
			view_shop.setVisibility(View.GONE);
		}else{
			hasData = true;
			view_shop.setVisibility(View.VISIBLE);
			shopAdapter.addListData(list);
		}
		shopAdapter.notifyDataSetChanged();
	}

	/**
	 * Same pattern as getShopList, for the "users" array and the new friends section.
	 */
	private void getNewFriendList(HttpJsonResponse response){
		ArrayList<AddBookListItem>  list = new  ArrayList<AddBookListItem>();
		try{
	        Gson gson = new Gson();
	        list = gson.fromJson(response.getBodyArray("users"), new TypeToken<List<AddBookListItem>>() {}.getType());
		}catch(Exception e){
			e.printStackTrace();
		}
		newFriendAdapter.clearData();
		if (list == null || list.size() == 0){
			view_newfriend.setVisibility(View.GONE);
		}else{
			hasData = true;
			view_newfriend.setVisibility(View.VISIBLE);
			newFriendAdapter.addListData(list);
		}
		newFriendAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Wraps the "prdshowlist" array in a HomeList; on a parse error the HomeList keeps its default
	 * items and bindShowList handles the null or empty case.
	 */
	private void getShaiDanList(HttpJsonResponse response){
		HomeList  h = new  HomeList();
		try{
	        Gson gson = new Gson();
			List<JsonHomeListItem> mH = gson.fromJson(response.getBodyArray("prdshowlist"), new TypeToken<List<JsonHomeListItem>>() {}.getType());
			h.items_$eq(mH);
		}catch(Exception e){
			e.printStackTrace();
		}
		bindShowList(h,shaiDanAdapter,view_shaidan);
	}
    
	/**
	 * Same as getShaiDanList but reads the "showlist" array into the show section.
	 */
	private void getShowList(HttpJsonResponse response){
		HomeList  h = new  HomeList();
		try{
	        Gson gson = new Gson();
			List<JsonHomeListItem> mH = gson.fromJson(response.getBodyArray("showlist"), new TypeToken<List<JsonHomeListItem>>() {}.getType());
			h.items_$eq(mH);
		}catch(Exception e){
			e.printStackTrace();
		}
		bindShowList(h,showAdapter,view_show);
	}
	
	/**
	 * Converts each JsonHomeListItem into a HomeListItem, turning numeric text fields into numbers
	 * through StringUtils.convertNumber, then rebuilds the adapter. The section is hidden when no
	 * item results.
	 */
	private void bindShowList(HomeList  homelist, SearchDetailItemShowAdapter adapter,View itemView){
		List<HomeListItem> list = new ArrayList<HomeListItem>();
		long   time = 0;
		if (homelist == null || homelist.items() == null || homelist.items().size() <= 0){
		}else{
			List<JsonHomeListItem> itemList = homelist.items();
	        for (JsonHomeListItem jh : itemList){
	        	HomeListItem  hl = new HomeListItem();
	        	hl.setOnwerid(StringUtils.convertNumber(jh.userid));
				hl.setShowid(StringUtils.convertNumber(jh.id));
				hl.setContent(jh.description);
				hl.setDpcount(StringUtils.convertNumber(jh.commentcnt));
				hl.setImgsrc(jh.img);
				hl.setPraisecount(StringUtils.convertNumber(jh.likecnt));
				// The stored sun date is the item's pubtimestamp offset by PackageConfig.timestamp
				// before conversion.
				hl.setSundate(StringUtils.convertNumber(jh.pubtimestamp + PackageConfig.timestamp));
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
				// time ends as the last item's pubtimestamp: for items stamped 100 then 250 the
				// adapter gets 250, and for no items it gets 0.
				time = jh.pubtimestamp;
				list.add(hl);
	        }
		}
		
		// The timestamp is set before the data is cleared and refilled, so the adapter holds it
		// when notifyDataSetChanged redraws.
		adapter.setTimestamp(time);		
		adapter.clearData();
		
		if (list.size() == 0){
			itemView.setVisibility(View.GONE);
		}else{
			hasData = true;
			itemView.setVisibility(View.VISIBLE);
			adapter.addListData(list);
		}
		adapter.notifyDataSetChanged();
	}
	
	//type=0 表示显示错误信息 type=1 表示显示正在加载进度
	public void showprogressorerror(String smsg, int type) {
		rl_errororprogress.setVisibility(View.VISIBLE);
		if (type == 0) {
			tv_error_tip.setText(smsg);
			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		}else if (type == 1) {
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the container and the text but leaves the progress bar's own visibility as it was.
	 */
	public void hideErrorTip() {
		rl_errororprogress.setVisibility(View.GONE);
		tv_error_tip.setVisibility(View.GONE);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		String smsg = methodName + ":"+status.getMessage();
		if(status.getCode() == -101){
			smsg = "网络不可用,请打开网络后重试.";
		}
		showprogressorerror(smsg, 0);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,HttpJsonResponse json) {
		cancleDialog();
		String smsg = json.getMessage();
		showprogressorerror(smsg, 0);
		
		
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
			case 52:
				if (curView != null){
					AddBookListItem item = (AddBookListItem)curView.getTag();
					if (item != null){
						long fid = item.getId();
						http.cancelFollow(fid);
					}
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}
}
