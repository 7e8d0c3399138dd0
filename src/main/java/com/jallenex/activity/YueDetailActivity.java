/*
 * Shows a paged list of YueDetailItem records fetched through Http and lets the user open a
 * product or order screen from a row. onCreate builds the views and then initData issues the first
 * request with refresh mode 1. Pull-down sends mode 1 with timestamp 0, and getYueDetailSuccess
 * replaces the adapter contents with its list. Pull-up sends mode 0 with the adapter's timestamp,
 * and getYueDetailBottomSuccess appends its list. upDown records the last direction so the error
 * handlers only switch to the empty view after a failed pull-down.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.YueDetailAdpater;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.YueDetailItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

public class YueDetailActivity extends BaseActivity implements IHttpListener,View.OnClickListener,AdapterView.OnItemClickListener{

	private PullToRefreshListView listView;
	private Http http;
	private YueDetailAdpater adpater;
	/**
	 * 每次请求的条数，作为 cnt 传给 getYueDetail
	 */
	private final  int cnt=20;// 每次取多少条
	private IMTextView tv_error_tip;
	private SmoothProgressBar smoothprogressbar;
	private LinearLayout ll_data_loading;
	private RelativeLayout rl_errororprogress;
	private int type;
	/**
	 * Stays true until the first success or error response, so the blocking dialog appears only
	 * for requests sent before any response.
	 */
	private boolean isFirstLoad = true;
	/**
	 * 1 为下拉刷新，0 为上拉加载更多；出错时据此决定是否显示空数据视图
	 */
	private int upDown=1;//刷新方式
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuedetail);
		resetStatusBar();
		initUI();
		initErrorTip();
		initData();
	}

	private void initUI() {
		// The "type" extra defaults to 1 and is forwarded unchanged with every request.
		type = getIntent().getIntExtra("type", 1);
		
		((IMTextView) findView(R.id.loading_tip_txt)).setText("暂无数据");
		ll_data_loading=(LinearLayout) findView(R.id.ll_data_loading);
		findView(R.id.iv_back).setOnClickListener(this);
		listView = (PullToRefreshListView) findView(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				upDown=1;
				loadMoreData(1);
				
				// The spinner is dismissed after a fixed 1000 ms, whether or not the request has
				// answered by then.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				upDown=0;
				loadMoreData(0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		
		adpater = new YueDetailAdpater(this);
		listView.setAdapter(adpater);
	}
	
	private void noData() {
		ll_data_loading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void hashData() {
		ll_data_loading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化错误提示
	 */
	private void initErrorTip() {
		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
	}

	/**
	 * @Description:(初始化数据)
	 */
	private void initData() {
		http = new Http(this);
		loadMoreData(1);
	}
	
	/**
	 * rf 1 asks for the newest page starting from ts 0; any other value pages on from the
	 * adapter's timestamp, so a pull-up continues after the rows already loaded.
	 */
	private void loadMoreData(int rf) {
		long ts=0;
		if(rf!=1){
			ts=adpater.getTs();
		}
		
		http.getYueDetail(rf,type,ts,cnt);
		if (isFirstLoad) {
			showDialog(this);
		}
	}
	/**
	 * @method 获取数据
	 * @param list
	 */
	public void getYueDetailSuccess( List<YueDetailItem> list) {
		cancleDialog();
		rl_errororprogress.setVisibility(View.GONE);
		isFirstLoad = false;
		if (list != null && list.size() > 0) {
			hashData();
			// The previous rows are dropped first, so a refresh shows only the newest page and
			// does not duplicate it.
			adpater.clearData();
			adpater.addListData(list);
			adpater.notifyDataSetChanged();
		}else{
			// An empty result only switches to the empty view when nothing is loaded yet; existing
			// rows are left on screen.
			if(adpater.getCount()<=0){
				noData();
			}
		}
	}
	
	/**
	 * @method 获取数据
	 * @param list
	 */
	public void getYueDetailBottomSuccess(List<YueDetailItem> list) {
		// An empty or null page leaves the list unchanged.
		if (list != null && list.size() > 0) {
			hashData();
			adpater.addListData(list);
			adpater.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		isFirstLoad =false;
		cancleDialog();
		String smsg = methodName + ":" + status.getMessage();
		// A network failure replaces the "method:message" text with a fixed hint to turn the
		// network on.
		if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
			smsg = "网络不可用,请打开网络后重试.";
		}
		showprogressorerror(smsg, 0);
		
		// After a failed pull-up (upDown 0) the rows already loaded stay visible.
		if(upDown==1){
			if(adpater.getCount()<=0){
				noData();
			}
		}
	}
	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		isFirstLoad =false;
		cancleDialog();
		// The message comes from the server's JSON response, not from the AjaxStatus.
		String smsg = json.getMessage();
		showprogressorerror(smsg, 0);
		if(upDown==1){
			if(adpater.getCount()<=0){
				noData();
			}
		}
		
	}
	
	/**
	 * type 0 shows smsg as an error, type 1 shows the progress bar; any other value only makes the
	 * container visible.
	 */
	public void showprogressorerror(String smsg, int type) {
		rl_errororprogress.setVisibility(View.VISIBLE);
		if (type == 0) { // 0,错误1进度
			tv_error_tip.setText(smsg);
			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		} else if (type == 1) { // 显示进度
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// The row's tag is expected to hold its YueDetailItem, which the adapter is assumed to
		// set.
		YueDetailItem item=(YueDetailItem) view.getTag();
		int type=item.getType();
		Intent intent=new Intent();
		
		// Type 7 rows only show a toast and open no screen.
		if(type==7){
			JalleNexToast.makeText(this, "请去商家后台查看", Toast.LENGTH_SHORT).show();
		}else{
			
			if(type==1){
				if(item.getProductid()<=0){
					JalleNexToast.makeText(this, "请去商家后台查看", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(item.getProductid()<=0){return ;}
				intent.setClass(this, ProductDetailActivity.class);
				intent.putExtra("gi",item.getProductid());
			}else if(type==2){
				// A type 2 row with an order id but no product id opens the order screen; with
				// orderid 5 and productid 0 it goes to XiuGouOrderInfoActivity.
				if(item.getOrderid()>0&&item.getProductid()<=0){
					intent.setClass(this, XiuGouOrderInfoActivity.class);
					intent.putExtra("orderid",item.getOrderid());
				}else{
					if(item.getProductid()<=0){return ;}
					intent.setClass(this, ProductDetailActivity.class);
					intent.putExtra("gi",item.getProductid());
				}
			}else{
				// Rows of other types with no positive product id are ignored silently, without a
				// toast.
				if(item.getProductid()<=0){return ;}
				intent.setClass(this, ProductDetailActivity.class);
				intent.putExtra("gi",item.getProductid());
			}
			startActivity(intent);
		}
	}
	
}
