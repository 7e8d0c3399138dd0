/*
 * Shows one shop's page: a header with the shop's icon, name and favorite count, above a
 * pull-to-refresh list of its products built from two paged server lists. LoadMoreData asks for
 * the discount list first. When that reply has fewer than 10 items, they are held in temp and
 * LoadNoDisMoreData fetches the non-discount list, so both sets appear in one update. The Http
 * object calls back into the public *Success methods and onHttpError, which share the paging
 * cursor time, the direction flag upDown and the buffer temp. Favoriting sends the shop id, and
 * the reply sets the toggle, the count and a stored preference.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.MSAdapter;
import com.jallenex.adapter.ShopsAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.XiuGouHomeList;
import com.jallenex.struct.XiuGouItem;
import com.jallenex.utils.AppUtils;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMImageView;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Http is built with this activity as its listener, so list and favorite replies come back through
 * the public methods below.
 */
public class ShopsActivity extends BaseActivity implements
		View.OnClickListener, IHttpListener, AdapterView.OnItemClickListener {
	
	private Context mContext;
	private RelativeLayout rl_network_error;
	private IMTextView tv_network_down_reload;
	private IMTextView tv_shops_name;
	private IMTextView title_Text_right;
	private IMTextView tv_favorite_cnt;
	private ImageView iv_back;
	private IMImageView iv_shop_icon;
	private ToggleButton tb_favorite;
	private LinearLayout ll_favorite;
	
	private PullToRefreshListView lv_shops;
	private View header;
	private MSAdapter adapter;
	/**
	 * Shop identifier read from the "si" extra; it is sent with every list request and with both
	 * favorite requests.
	 */
	private int si = 0;
	/**
	 * 0 while the discount list is being paged and 1 once the non-discount list is requested, so a
	 * pull-up continues whichever list was asked for last.
	 */
	private int questtype = 0;
	private String shop_name;
	private Http http;
	/**
	 * While true, each list request shows the loading dialog; only the reload button sets it back
	 * to true.
	 */
	private boolean isFirstLoadData = true;
	private String showupuserid;
	/**
	 * 1 for the first load, pull-down and reload, 0 for pull-up; it decides whether new items go
	 * to the top or the bottom of the adapter.
	 */
	private int upDown = 1;//上啦下啦
	private int favoritecnt;    //收藏数
	private int favoriteCnt = 0;
	/**
	 * Records whether the last discount reply carried shop info, so an empty list counts as a
	 * network error only when the header also failed.
	 */
	private boolean isHeaderSuccess = false;
	/**
	 * Set by pull-down so that the reply that finally lands clears the old rows before adding new
	 * ones.
	 */
	private boolean isRefresh = false;
	
	/**
	 * Paging cursor: the timestamp of the last item received, sent with the next request; 0 asks
	 * from the start.
	 */
	long time = 0;
	/**
	 * Discount items held back when their reply had fewer than 10 entries, until the non-discount
	 * reply or an error decides where they go.
	 */
	private List<XiuGouItem> temp = new ArrayList<XiuGouItem>();
	/**
	 * 1 while temp holds such buffered discount items, 0 otherwise.
	 */
	private int temp_tag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shops);
		resetStatusBar();
		mContext = this;
		initUI();
		initListView();
		initData();
	}
	
	private void initListView() {
		lv_shops.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
		adapter = new ShopsAdapter(mContext);
		lv_shops.getRefreshableView().addHeaderView(header);
		lv_shops.setAdapter(adapter);
		lv_shops.getRefreshableView().setDivider(null);
		// Pulling stays disabled until the scroll listener below sees more rows than fit on screen
		// or an idle scroll.
		lv_shops.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_shops.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts both lists from the beginning: the cursor is zeroed and any
				// buffered items are dropped before the discount list is asked for again.
				upDown = 1;
				isRefresh = true;
				time = 0;
				temp.clear();
				LoadMoreData(1);
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				upDown = 0;
				// Pull-up pages the list that was requested last, with iType 0 and the current
				// cursor.
				if(questtype == 0){
					LoadMoreData(0);
				}else{
					LoadNoDisMoreData(0);
				}
			}
		});
		lv_shops.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Pulling is allowed once scrolling stops and blocked during a fling; onScroll
				// also enables it as soon as the rows outnumber the visible ones.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					lv_shops.setMode(PullToRefreshBase.Mode.BOTH);
					
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					lv_shops.setMode(PullToRefreshBase.Mode.DISABLED);
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(totalItemCount>visibleItemCount){
					lv_shops.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		});
		
	}
	
	private void initTag(){
		// Keeps the part of the stored "collect_shops_tag" before its first colon and rewrites the
		// part after it to match the toggle, e.g. "x:false" becomes "x:true" once the shop is
		// favorited.
		String[] tag= KKeyeSharedPreferences.getInstance().getString("collect_shops_tag","").split(":");
		if(!tb_favorite.isChecked()){
			KKeyeSharedPreferences.getInstance().putString("collect_shops_tag",tag[0]+":false"); 
		}else{
			KKeyeSharedPreferences.getInstance().putString("collect_shops_tag",tag[0]+":true");
		}
	}
	
	private void initData(){
		LoadMoreData(1);
	}
	private void LoadMoreData(int iType){
		if(isFirstLoadData){
			showDialog(mContext);
		}
		questtype = 0;
		if (http==null){
			http = new Http(this);
		}
		// Pages hold 10 items; getDiscountProductListSuccess compares against the same number to
		// detect the last page.
		int Cnt = 10;
		http.getDiscountProductList(iType,StringUtils.convertNumber(time), Cnt, si);
	}
	public void getDiscountProductListSuccess(XiuGouHomeList xiuGouHomeList){
		// A reply without supplier info leaves the header unchanged.
		if(xiuGouHomeList!= null && xiuGouHomeList.getSupplierinfo() != null){
			isHeaderSuccess = true;
			initHeaderData(xiuGouHomeList.getSupplierinfo());
		}else{
			isHeaderSuccess = false;
		}
		if(xiuGouHomeList!= null &&  xiuGouHomeList.items() != null && xiuGouHomeList.items().size() > 0){
			time = xiuGouHomeList.items().get(xiuGouHomeList.items().size()-1).getTimestamp();
			// A short discount page is the last one. For example, 4 items are copied to temp,
			// upDown is forced to 0 and the non-discount list is requested from time 0, so the 4
			// items land just before the non-discount items in one update.
			if(xiuGouHomeList.items().size() < 10){
				temp_tag = 1;
				upDown = 0;
				isFirstLoadData = false;
				temp.clear();
				temp.addAll(xiuGouHomeList.items());
				LoadNoDisMoreData(1);
			}else{
			// A full page is shown at once: at the top on pull-down or first load, at the bottom
			// on pull-up.
			isRefresh = false;
			hideNetworkError();
			cancleDialog();
			isFirstLoadData = false;
			lv_shops.onRefreshComplete();
			header.setVisibility(View.VISIBLE);
			if(upDown == 1){
				adapter.addListData(xiuGouHomeList.items(),MSAdapter.ADD_DATA_TO_TOP);
			}else{
				adapter.addListData(xiuGouHomeList.items(),MSAdapter.ADD_DATA_TO_BOTTOM);
			}
			adapter.notifyDataSetChanged();
			}
		}else{
			// With no discount items at all, the code goes straight to the non-discount list.
			isFirstLoadData = false;
			LoadNoDisMoreData(1);
		}
	}
	private void initHeaderData(XiuGouHomeList.Supplierinfo supplierinfo){
		AppUtils.displayNetImage(iv_shop_icon, supplierinfo.getShopimg(), null,R.drawable.defalut_touxiang);
		favoritecnt = supplierinfo.getFavouritecnt();
		tv_favorite_cnt.setText(""+favoritecnt);
		// An isfavourite value of 0 means the shop is not favorited yet.
		if(supplierinfo.getIsfavourite()==0){
			tb_favorite.setChecked(false);
		}else{
			tb_favorite.setChecked(true);
		}
		tv_shops_name.setText(supplierinfo.getShopname());
		showupuserid = String.valueOf(supplierinfo.getShowupuserid());
		// The private-message button is hidden when the shop's user id equals the stored "userid",
		// i.e. on the user's own shop.
		if(showupuserid.equals(KKeyeKeyConfig.getInstance().getString("userid", ""))){
	         title_Text_right.setVisibility(View.INVISIBLE);
	    }else{
	         title_Text_right.setVisibility(View.VISIBLE);
	    }
		initTag();
	}
	private void LoadNoDisMoreData(int iType){
		if(isFirstLoadData){
			showDialog(mContext);
		}
		questtype = 1;
		if (http==null){
			http = new Http(this);
		}
		int Cnt = 10;
		// iType 1 restarts the non-discount list from time 0, because the cursor still holds the
		// discount list's last timestamp.
		if(iType ==1){
			time = 0;
		}
		http.getNoDisProductList(iType,StringUtils.convertNumber(time), Cnt, si);
	}
	public void getNoDisProductListSuccess(XiuGouHomeList xiuGouHomeList){
		// This reply ends every load sequence, so the dialog and the refresh indicator always stop
		// here.
		cancleDialog();
		isFirstLoadData = false;
		lv_shops.onRefreshComplete();
		
		header.setVisibility(View.VISIBLE);
		
		if(xiuGouHomeList!= null && xiuGouHomeList.items() != null && xiuGouHomeList.items().size() > 0){
			hideNetworkError();
			if(isRefresh ){
				adapter.clearData();
			}
			time = xiuGouHomeList.items().get(xiuGouHomeList.items().size()-1).getTimestamp();
			// Buffered discount items are added first so they sit above the non-discount items.
			if(temp_tag == 1 && upDown == 0){
				adapter.addListData(temp,MSAdapter.ADD_DATA_TO_BOTTOM);
			}
			if(upDown == 1){
				if( temp.size() > 0){
					adapter.addListData(xiuGouHomeList.items(),MSAdapter.ADD_DATA_TO_BOTTOM);
				}else{
					adapter.addListData(xiuGouHomeList.items(),MSAdapter.ADD_DATA_TO_TOP);
				}
			}else{
				adapter.addListData(xiuGouHomeList.items(),MSAdapter.ADD_DATA_TO_BOTTOM);
			}
			adapter.notifyDataSetChanged();
		}else if(temp != null && temp.size() > 0){
			if(isRefresh ){
				adapter.clearData();
			}
			if(temp_tag == 1){
				adapter.addListData(temp,MSAdapter.ADD_DATA_TO_BOTTOM);
			}
			adapter.notifyDataSetChanged();
		}
		// The buffer is consumed on both paths, so a later pull-up cannot add it twice.
		temp_tag = 0;
		temp.clear();
		isRefresh = false;
		// The error page appears only when nothing is shown after a downward load and the header
		// failed as well.
		if(adapter.getCount()<=0 && upDown ==1 && !isHeaderSuccess){
			showNetworkError();
		}
	}
	private void initUI(){
		si = getIntent().getIntExtra("si",0);
		shop_name = getIntent().getStringExtra("shop_name");
		rl_network_error = (RelativeLayout)findView(R.id.rl_network_error);
		tv_network_down_reload = (IMTextView)findView(R.id.tv_network_down_reload);
		tv_network_down_reload.setOnClickListener(this);
		tv_shops_name = (IMTextView)findView(R.id.tv_shops_name);
		if(TextUtils.isEmpty(shop_name)){
			tv_shops_name.setText("");
		}else{
			tv_shops_name.setText(shop_name);
		}
		iv_back = (ImageView)findView(R.id.iv_back);
		iv_back.setOnClickListener(this);
		title_Text_right = (IMTextView)findView(R.id.title_Text_right);
		title_Text_right.setOnClickListener(this);
		lv_shops = (PullToRefreshListView)findView(R.id.lv_shops);
		lv_shops.setOnItemClickListener(this);
		initHeader();
	}
	
	private void initHeader(){
		header = LayoutInflater.from(mContext).inflate(R.layout.item_shops_header, null);
		// The header stays hidden until the first list reply arrives.
		header.setVisibility(View.GONE);
		iv_shop_icon = (IMImageView)header.findViewById(R.id.iv_shop_icon);
		ll_favorite = (LinearLayout)header.findViewById(R.id.ll_favorite);
		ll_favorite.setOnClickListener(this);
		tv_favorite_cnt = (IMTextView)header.findViewById(R.id.tv_favorite_cnt);
		tb_favorite = (ToggleButton)header.findViewById(R.id.tb_favorite);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.title_Text_right:
			OpenPriMsgActivity();
			break;
		case R.id.ll_favorite:
			if(tb_favorite.isChecked()){//取消收藏
				deleteFavoriteSupplier();
			}else{//收藏
				addFavoriteSupplier();
			}
			// Scales the toggle to 140% around its center for 500 ms as feedback; the checked
			// state itself changes only in the reply handlers.
			Animation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
			scaleAnimation.setDuration(500);  
			tb_favorite.startAnimation(scaleAnimation); 
			break;
		case R.id.tv_network_down_reload:
			hideNetworkError();
			// Reload behaves like a first load: the dialog is shown again and items go to the top.
			isFirstLoadData = true;
			upDown = 1;
			LoadMoreData(1);
			break;
		default:
			break;
		}
	}
	private void OpenPriMsgActivity(){
		// Opens a private message thread with the shop's owner; fid is the owner id taken from the
		// header reply, and the object travels in the bundle under "TEMP".
		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid("0");
		opm.setFid(showupuserid);
		opm.setHomeImgUrl("");
		opm.setSunType(1);
		opm.setIspublic(1);
		opm.setIsgongkai(0);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("TEMP", opm);
		intent.putExtras(bundle);
		intent.setClass(this,PriMsgItemActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in,
				R.anim.left_out);
	}
	private void deleteFavoriteSupplier(){
		if(http==null){
			http = new Http(this);
		}
		List<Long> sis = new ArrayList<Long>();
		// The delete request takes a list of ids; here it holds a single element, the shop id.
		sis.add(Long.parseLong(String.valueOf(si)));
		http.getDeleteFavoriteSupplier(sis);
		showDialog(this,"处理中");
	}
	
	private void addFavoriteSupplier(){
		if(http==null){
			http = new Http(this);
		}
		http.getAddFavoriteSupplier(si);
		showDialog(this,"收藏中");
	}
	
	public void getAddFavoriteSupplierSuccess(HttpJsonResponse response){
		boolean result;
		// The reply's "success" field decides; on false the toggle is set back to its state before
		// the click, and the count is adjusted locally rather than reloaded.
		result = response.json.get("success").getAsBoolean();
		cancleDialog();
		
		if(result){
			tb_favorite.setChecked(true);
			favoritecnt++;
		}else{
			tb_favorite.setChecked(false);
		}
		tv_favorite_cnt.setText(""+favoritecnt);
		initTag();
	}
	
	public void getDeleteFavoriteSupplierSuccess(HttpJsonResponse response){
		boolean result;
		result = response.json.get("success").getAsBoolean();
		cancleDialog();
		
		if(result){
			tb_favorite.setChecked(false);
			favoritecnt--;
		}else{
			tb_favorite.setChecked(true);
		}
		tv_favorite_cnt.setText(""+favoritecnt);
		initTag();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//去商品详情
		XiuGouItem xiuGouItem = (XiuGouItem)view.getTag(R.id.tag_first);
		// the shop header row carries no product
		if(xiuGouItem == null){
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("gi", xiuGouItem.getProductid());
		intent.putExtra("gbid", xiuGouItem.getGroupbuyid());
		intent.setClass(this, ProductDetailActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		isFirstLoadData = false;
		lv_shops.onRefreshComplete();
		// Discount items buffered before a failed follow-up request are still shown rather than
		// lost.
		showBufferedItems();
		if(adapter.getCount()<=0 && upDown ==1){
			showNetworkError();
		}
	}

	private void showBufferedItems() {
		if(temp_tag == 1 && temp.size() > 0){
			hideNetworkError();
			header.setVisibility(View.VISIBLE);
			// A pending pull-down clears the old rows here, since no success handler will do it.
			if(isRefresh){
				adapter.clearData();
				isRefresh = false;
			}
			adapter.addListData(temp,MSAdapter.ADD_DATA_TO_BOTTOM);
			adapter.notifyDataSetChanged();
		}
		temp_tag = 0;
		temp.clear();
	}

	private void showNetworkError() {
		lv_shops.setVisibility(View.GONE);
		rl_network_error.setVisibility(View.VISIBLE);
	}
	
	private void hideNetworkError() {
		lv_shops.setVisibility(View.VISIBLE);
		rl_network_error.setVisibility(View.GONE);
	}
	
	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		isFirstLoadData = false;
		lv_shops.onRefreshComplete();
		showBufferedItems();
		// upDown only ever holds 0 or 1, so this is the same test as in the other overload.
		if(adapter.getCount()<=0 && upDown != 0){
			showNetworkError();
		}
	}
	@Override
	protected void onDestroy() {
		temp_tag = 0;
		temp.clear();
		super.onDestroy();
	}

	
}
