/*
 * Shows a pull-to-refresh list of group-buy products and loads it page by page from the server.
 * initData and pull-down both send request type 1. Pull-up sends type 0 together with up to ten
 * ids taken from the queue of remaining ids that the last reply returned. Each reply arrives in
 * getGroupBuyProductListSuccess. There it moves the timestamp cursor forward, adds the items to
 * the adapter, which is appended to or refreshed depending on which gesture started the load, and
 * replaces the id queue. Clicks on rows open product detail or the invite screen, and a confirmed
 * dialog with code 0x2b logs the user out.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.XiuGouQiangAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.mgr.KKeyeActivityMgr;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.XiuGouHomeList;
import com.jallenex.struct.XiuGouItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the HTTP listener, click listener for the back button and row views, and dialog
 * listener.
 */
public class XiuGouQiangActivity extends BaseActivity implements IHttpListener, OnClickListener,ISimpleDialogListener{

	ImageView img_back;
	PullToRefreshListView lv;
	Http http;
	XiuGouQiangAdapter qiangAdapter;
	
	/**
	 * Stays true until the first response or error, so only the opening load shows the blocking
	 * dialog.
	 */
	private boolean isFirstLoadData = true;
	/**
	 * Set before each request and read when the reply arrives: true after a pull-down or initial
	 * load, false after a pull-up.
	 */
	private boolean isDown = true;
	
	/**
	 * Cursor sent with every request; it holds the timestamp of the last item in the most recent
	 * non-empty reply.
	 */
	long time=0;
	/**
	 * Ids chosen for the next pull-up request, taken from alldata.
	 */
	List<Integer> nextdata=new ArrayList<Integer>();
	/**
	 * Queue of group-buy ids the server reported as not yet sent; pull-ups consume it from the
	 * front.
	 */
	List<Integer> alldata=new ArrayList<Integer>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugouqiangactivity);
		// When the status bar is translucent, a spacer strip is sized to the status bar height so
		// the title is not drawn under it.
		if (Utils.handleTranslucentStatus(XiuGouQiangActivity.this,false,0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			LayoutParams layoutParams = (LayoutParams) ll_title.getLayoutParams();
			int SbHeight = Utils.getStatusBarHeight(XiuGouQiangActivity.this);
			layoutParams.height = SbHeight;
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		initUI();
		setTheme(R.style.CustomLightThemezdy);
	}

	private void initUI() {
		JalleNexTool.InitXiuGouMenu(XiuGouQiangActivity.this,2);
		
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		lv=(PullToRefreshListView)findViewById(R.id.xiugou_qiang_listview);
		lv.setMode(Mode.BOTH);
		qiangAdapter=new XiuGouQiangAdapter(this);
		lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		lv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Any scroll or fling hides the floating menu; reaching idle leaves it as it
					// is.
					JalleNexTool.hideXiuGouMenu(XiuGouQiangActivity.this);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});
		lv.setAdapter(qiangAdapter);
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isDown = true;
				initData();
				// The refresh indicator is cleared after a fixed second, whether or not the
				// response has arrived.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 1000);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isDown = false;
				// Type 0 means a paging request that carries the next batch of ids.
				LoadMoreData(0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 1000);
			}
		});
		
		initData();
	}

	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true the click is ignored.
		if(ClickFilter.filter()){return;}
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.xiugou_qiang_item_rlimg:
				XiuGouItem hi = (XiuGouItem) v.getTag();
				Intent intent=new Intent();
				intent.putExtra("gi", hi.getProductid());
				intent.putExtra("gbid", hi.getGroupbuyid());
				// Only items with status 2 or 3 get qgstatus 0; other statuses send no qgstatus
				// extra.
				if(hi.getStatus()==2 || hi.getStatus()==3)
				{
					intent.putExtra("qgstatus", 0);
				}
				intent.setClass(this, ProductDetailActivity.class);
				startActivity(intent);
				break;
			case R.id.xiugou_qiang_item_rl_btnqiang:
				XiuGouItem hi2 = (XiuGouItem) v.getTag();
				intent=new Intent();
				intent.putExtra("gi", hi2.getProductid());
				intent.putExtra("gbid", hi2.getGroupbuyid());
				// The grab button always opens detail with qgstatus 1.
				intent.putExtra("qgstatus", 1);
				intent.setClass(this, ProductDetailActivity.class);
				startActivity(intent);
				break;
			case R.id.xiugou_qiang_item_rl_yaoqing:
				XiuGouItem hi3 = (XiuGouItem) v.getTag();
				startActivity(new Intent(this,InviteNewFriendActivity.class));
				break;
		}
	}

	private void initData() {
		LoadMoreData(1);
	}

	/**
	 * iType 1 reloads from the cursor, and iType 0 first moves up to Cnt ids from alldata into
	 * nextdata; for example, with 23 queued ids successive pull-ups send 10, 10, 3 and then an
	 * empty list.
	 */
	private void LoadMoreData(int iType){
		if (isFirstLoadData) {
			showDialog(this);
		}
		if (http == null) {
			http = new Http(this);
		}
		int Cnt=10;
		if(iType==0) {
			nextdata=new ArrayList<Integer>();
			if(alldata.size()>0){
				if(alldata.size()>=Cnt){
					for (int i=0;i<Cnt;i++){
						nextdata.add(alldata.get(i));
					}
					// removeAll drops every element equal to one just taken, including repeated
					// ids.
					alldata.removeAll(nextdata);
				}else{
					for (int i=0;i<alldata.size();i++){
						nextdata.add(alldata.get(i));
					}
					alldata.removeAll(nextdata);
				}
			}
		}
		// For iType 1, nextdata is not rebuilt, so it holds whatever the last pull-up left in it.
		http.getGroupBuyProductList(iType,StringUtils.convertNumber(time), Cnt, nextdata);
	}

	public void getGroupBuyProductListSuccess(XiuGouHomeList xiuGouHomeList) {
		// Any reply, even an empty one, ends first-load mode and closes the dialog.
		isFirstLoadData = false;
		cancleDialog();
		if (xiuGouHomeList != null && xiuGouHomeList.items() != null && xiuGouHomeList.items().size() > 0) {
			// Items are read as arriving in order, so the last one's timestamp becomes the cursor
			// for the next request.
			time=xiuGouHomeList.items().get(xiuGouHomeList.items().size()-1).getTimestamp();

			// Adapter mode 1 follows a pull-down or initial load and mode 2 follows a pull-up.
			if (isDown) {
				qiangAdapter.AddListData(xiuGouHomeList.items(),1);
			} else {
				qiangAdapter.AddListData(xiuGouHomeList.items(),2);
			}
			qiangAdapter.notifyDataSetChanged();
			// The queue is replaced only by a non-empty list; otherwise the ids still left from
			// earlier replies stay queued.
			if(xiuGouHomeList.getRestgbids()!=null&&xiuGouHomeList.getRestgbids().size()>0){
				alldata=xiuGouHomeList.getRestgbids();
			}
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		// Errors only end first-load mode and close the dialog; the list keeps its current
		// contents.
		isFirstLoadData = false;
		cancleDialog();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {
		isFirstLoadData = false;
		cancleDialog();
	}

	public void setPushProductSuccess(String receivedMsg) {
		// The received message is not passed on; the adapter always gets an empty string.
		qiangAdapter.setPushProductSuccess("");
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Logout sequence: clear the login flag and stored preferences, update the config list,
		// let the activity manager run its exit, then open login and finish this screen.
		if (requestCode == 0x2b) {
			KKeyeKeyConfig.getInstance().putBoolean("isLogin", false);
			SysPreferences.putLong("ZIDONG_QIANDAO_DATE", 0);
			SysPreferences.putInt("exitlogin", 1);
			KKeyeKeyConfig.getInstance().UpdataList();
			KKeyeActivityMgr.getInstance().exitlogin();
			Intent intent = new Intent();
			intent.setClass(this, RegLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			finish();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}
}
