/*
 * Shows a pull-to-refresh staggered grid of the user's review posts and pages through them with a
 * timestamp cursor. initData and pull-down request type 1, and pull-up requests type 0. Both send
 * the timestamp of the last item received and ask for ten items. getProductListToShowSuccess and
 * the error callbacks read the flag that the gesture set and decide whether to fill the grid or
 * show the empty-tip panel in its place. Taps open product detail or hand a built scheme URL to
 * ActivityGoToUtils for the review screen, and a confirmed dialog with code 0x2b logs the user
 * out.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.jallenex.R;
import com.jallenex.adapter.XiuGouShaiAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.mgr.KKeyeActivityMgr;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.XiuGouShaiItem;
import com.jallenex.ui.StaggeredGridView;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.List;

public class XiuGouShaiActivity extends BaseActivity implements IHttpListener, OnClickListener,ISimpleDialogListener {

	ImageView img_back;
	/**
	 * Panel that holds the empty-state tip; showLoading and hideLoading always switch it and the
	 * grid as a pair.
	 */
	private LinearLayout ll_data_loading; // 正在加载数据
	private IMTextView loading_tip_txt; // 加载提示文字

	PullToRefreshStaggeredGridView gv;

	Http http;
	XiuGouShaiAdapter shaiAdapter;
	/**
	 * true after a pull-down or initial load and false after a pull-up, read when the reply or
	 * error arrives.
	 */
	boolean up=true;
	/**
	 * Keeps the blocking dialog to the first request only; both success and error set it false.
	 */
	boolean isFirstLoad=true;

	/**
	 * Cursor holding the timestamp of the last item in the latest non-empty reply.
	 */
	long time=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugoushaiactivity);
		if (Utils.handleTranslucentStatus(XiuGouShaiActivity.this,false,0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			LayoutParams layoutParams = (LayoutParams) ll_title.getLayoutParams();
			int SbHeight = Utils.getStatusBarHeight(XiuGouShaiActivity.this);
			layoutParams.height = SbHeight;
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		initUI();
		setTheme(R.style.CustomLightThemezdy);
	}

	/**
	 * Despite the name, this shows the empty-tip panel and hides the grid.
	 */
	private void showLoading() {
		ll_data_loading.setVisibility(View.VISIBLE);
		gv.setVisibility(View.GONE);
	}

	private void hideLoading() {
		ll_data_loading.setVisibility(View.GONE);
		gv.setVisibility(View.VISIBLE);
	}

	private void initUI() {
		ll_data_loading = (LinearLayout)findView(R.id.ll_data_loading);
		loading_tip_txt = (IMTextView)findView(R.id.loading_tip_txt);
		// The tip text is fixed here once and used for both empty replies and errors.
		loading_tip_txt.setText("您还没有晒单哟，快去购买宝贝晒单吧");


		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		gv=(PullToRefreshStaggeredGridView)findViewById(R.id.xiugou_shai_gv);
		gv.setMode(Mode.BOTH);
		shaiAdapter=new XiuGouShaiAdapter(this);
		gv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		gv.setAdapter(shaiAdapter);
		gv.setOnRefreshListener(new OnRefreshListener2<StaggeredGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				up=true;
				initData();
				// The refresh indicator closes after one second regardless of the response.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gv.onRefreshComplete();
					}
				}, 1000);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
					up=false;
					LoadMoreData(0);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gv.onRefreshComplete();
					}
				}, 1000);
			}
		});
		initData();
	}

	private void initData() {
		LoadMoreData(1);
	}

	/**
	 * The request is sent before the dialog is shown; both happen in the same call, so the dialog
	 * still appears on the first load.
	 */
	private void LoadMoreData(int iType){
		if(http==null){
			http = new Http(this);
		}
		int Cnt=10;
		http.getProductListToShow(iType,StringUtils.convertNumber(time),Cnt);
		if(isFirstLoad){
			showDialog(this);
		}
	}

	public void getProductListToShowSuccess(List<XiuGouShaiItem> shailist) {
		cancleDialog();
		isFirstLoad=false;
		// A non-empty reply always brings the grid back and moves the cursor to the last item's
		// timestamp.
		if(shailist!=null&&shailist.size()>0){
			hideLoading();
			time=shailist.get(shailist.size()-1).getTimestamp();
			// Mode 1 after a pull-down or initial load and mode 2 after a pull-up are passed to
			// the adapter.
			if(up){
				shaiAdapter.AddListData(shailist,1);
			}else{
				shaiAdapter.AddListData(shailist,2);
			}
			shaiAdapter.notifyDataSetChanged();
		}else{
			// An empty reply to a pull-down shows the empty tip; an empty pull-up keeps the
			// existing grid visible.
			if(up) {
				showLoading();
			} else {
				hideLoading();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true the click is ignored.
		if(ClickFilter.filter()){return;}
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.xiugou_home_img:
				Intent intent = new Intent(mContext, ProductDetailActivity.class);
				intent.putExtra("gi", ((XiuGouShaiItem)v.getTag()).getProductid());
				mContext.startActivity(intent);
				break;
			case R.id.xiugou_shai:
				XiuGouShaiItem si = (XiuGouShaiItem)v.getTag();
				// Builds a scheme URL from the item fields, for example productid 5, orderid 9,
				// isreview 0, itemid 3 and star 4 give
				// "<scheme>://?st=1&gi=5&oid=9&isreview=0&itemid=3&star=4".
				String ss=getString(R.string.shopscheme)+"://";
				ss+="?st=1&gi="+si.getProductid()+"&oid="+si.getOrderid()+"&isreview="+si.getIsreview()+"&itemid="+si.getItemid()+"&star="+si.getStar();
				Uri uri = Uri.parse(ss);
				ActivityGoToUtils.GoHomeShai(XiuGouShaiActivity.this,ss);
				break;
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		isFirstLoad=false;
		cancleDialog();
		// Only a failed pull-down replaces the grid with the tip; a failed pull-up leaves the
		// loaded items showing.
		if(up) {
			showLoading();
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {
		cancleDialog();
		isFirstLoad=false;
		if(up) {
			showLoading();
		}

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Same logout sequence as the group-buy screen: clear the login state and preferences, run
		// the manager exit, then go to login.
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
