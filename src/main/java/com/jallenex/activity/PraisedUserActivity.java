/*
 * Shows the users who praised one item, whose id arrives as the "showid" intent extra, in a
 * pull-to-refresh list that loads more pages when pulled up from the end. Paging uses a cursor:
 * each successful load stores the timestamp of the last user received, and the next pull-up sends
 * it back. Http reports results through ParisedListSuccess, followSuccess, cancelFollowSuccess and
 * the two onHttpError overloads. Taps on list rows store the tapped user in the shared field
 * guanzhu, which the follow, unfollow and dialog callbacks later read. A header row for anonymous
 * praise is added to the list at most once.
 */
package com.jallenex.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.PraisedAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.ParisedUser;
import com.jallenex.struct.ParisedUserList;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.utils.LogUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class PraisedUserActivity extends BaseActivity implements View.OnClickListener, ISimpleDialogListener, IHttpListener {

	private Context mContext;

	private ImageView iv_back;
	private IMTextView title_Text;
	private PullToRefreshListView lv_fensi;

	private List<ParisedUser> fensilist;
	private List<ParisedUser> guanzhulist;

	private PraisedAdapter adapter;

	/**
	 * Paging cursor: empty for the first request, then the timestamp of the last user from the
	 * most recent non-empty page.
	 */
	private String timestamp = "";
	/**
	 * Selects which branch of ParisedListSuccess stores the page; it starts at 2, so the else
	 * branch handles results unless it is reassigned.
	 */
	private int isguanzhutype = 2; //1关注2粉丝
	private Http http;
	private String HomeID = "";
	private String infoguanzhu = ""; // 本页面该人是否是关注
	private IMTextView mysun_niming_number;
	private ImageView iv_search_more_item_head_img;
	private IMTextView myhome_guanzhu_item_nick2;
	private IMTextView myhome_guanzhu_item_nick;
	private IMTextView myhome_guanzhu_item_ftype;
	private View headerView;
	/**
	 * Guards addHeaderView so repeated pages with anonymous praise do not add the same header view
	 * twice.
	 */
	private boolean headerAdded = false;

	/**
	 * Stays true until the first load succeeds or fails; while true, getParisedList shows the
	 * loading dialog, so later pull-up loads show no dialog.
	 */
	private boolean isFirstLoad = true;
	private String showid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fensi);
		mContext = this;
		HomeID = KKeyeKeyConfig.getInstance().getString("userid", "");
		showid = getIntent().getStringExtra("showid");
		initUI();
		setTheme(R.style.CustomLightThemezdy);
	}

	private void initUI() {
		iv_back = (ImageView) findView(R.id.iv_back);
		title_Text = (IMTextView) findView(R.id.title_Text);
		lv_fensi = (PullToRefreshListView) findView(R.id.lv_fensi);

		title_Text.setText("赞过的用户");

		iv_back.setOnClickListener(this);
		initListView();
		// The header views are only created here; they are attached to the list later, when a
		// loaded page reports anonymous praise.
		initHeadView();
		// The first request passes "1" with the still-empty cursor; pull-up requests pass "0" with
		// the stored cursor.
		getParisedList("1", timestamp, showid, "3");
	}

	private void initHeadView() {
		headerView = LayoutInflater.from(this).inflate(R.layout.fansactivity_item, null);
		iv_search_more_item_head_img = (ImageView) headerView.findViewById(R.id.iv_search_more_item_head_img);
		myhome_guanzhu_item_nick2 = (IMTextView) headerView.findViewById(R.id.myhome_guanzhu_item_nick2);
		myhome_guanzhu_item_nick2.setVisibility(View.VISIBLE);
		myhome_guanzhu_item_nick = (IMTextView) headerView.findViewById(R.id.myhome_guanzhu_item_nick);
		myhome_guanzhu_item_nick.setVisibility(View.GONE);
		myhome_guanzhu_item_ftype = (IMTextView) headerView.findViewById(R.id.myhome_guanzhu_item_ftype);
		myhome_guanzhu_item_ftype.setVisibility(View.GONE);
		mysun_niming_number = (IMTextView) headerView.findViewById(R.id.mysun_niming_number);
		mysun_niming_number.setVisibility(View.VISIBLE);
	}

	private void initListView() {
		// Pauses image loading during scrolling and flinging to keep the list responsive.
		lv_fensi.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		adapter = new PraisedAdapter(this);
		adapter.type = 1;
		lv_fensi.setAdapter(adapter);
		lv_fensi.getRefreshableView().setDivider(null);
		// Only pulling up from the end triggers a load, so onPullDownToRefresh is never reached
		// and stays empty.
		lv_fensi.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_fensi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				PraisedUserActivity.this.getParisedList("0", timestamp,showid,"3");
			}

		});
	}

	/**
	 * Creates Http lazily on first use and reuses it afterward; changeFollowState depends on this
	 * field already being set by the initial load.
	 */
	public void getParisedList(String rf, String mci,String si, String type) {
		if (http == null) {
			http = new Http(this);
		}
		http.ParisedList( rf, mci,si, type);
		if (isFirstLoad) {
			showDialog(mContext);
		}
	}

	public void ParisedListSuccess(ParisedUserList list) {
		// Ends the refresh spinner and dismisses the dialog before any data is checked, so both
		// close even when the page is empty.
		lv_fensi.onRefreshComplete();
		cancleDialog();
		isFirstLoad = false;
		if (isguanzhutype == 1) {
			guanzhulist = list.listgz;
			if (guanzhulist == null) {
				guanzhulist = new ArrayList<ParisedUser>();
			}
			if (guanzhulist.size() > 0 || list.anonymouslikecnt!= 0) {
				adapter.notifyDataSetChanged();
				adapter.AddListData(guanzhulist);
				adapter.notifyDataSetChanged();
				// Moves the cursor to the last user of this page; an empty page leaves the cursor
				// unchanged, so the next pull-up repeats the same request.
				timestamp = guanzhulist.get(guanzhulist.size() - 1).timestamp;
			} 
		} else { //粉丝
			fensilist = list.listgz;
			if (fensilist == null) {
				fensilist = new ArrayList<ParisedUser>();
			}
			// Pages are appended through AddListData, so the adapter grows across pull-ups rather
			// than being replaced.
			if (fensilist.size() > 0) {
				adapter.notifyDataSetChanged();
				adapter.AddListData(fensilist);
				adapter.notifyDataSetChanged();
				timestamp = fensilist.get(fensilist.size() - 1).timestamp;
			} 
		}
		
		// Anonymous praise appears as one header row instead of individual users; for example, a
		// count of 5 displays as "5个赞".
		if(list.anonymouslikecnt != 0){
			myhome_guanzhu_item_nick2.setText("匿名好友");
			iv_search_more_item_head_img.setImageResource(R.drawable.touxiang_niming);
			mysun_niming_number.setText(list.anonymouslikecnt+"个赞");
			if (!headerAdded) {
				lv_fensi.getRefreshableView().addHeaderView(headerView);
				headerAdded = true;
			}
		}

	}

	@Override
	protected void onResume() {
		
		// A non-empty "praised_user_tag" means a row's avatar was tapped before this activity was
		// left, so the rows are redrawn on return; the check is skipped before the first load has
		// finished.
		if( !isFirstLoad && !TextUtils.isEmpty(KKeyeSharedPreferences.getInstance().getString("praised_user_tag",""))){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the tag so that a later instance of this page does not react to a value set here.
		KKeyeSharedPreferences.getInstance().putString("praised_user_tag", "");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.mysun_guanzhu_jiaguanzhu:// 没关注时，点击+号
			// Each row button carries its ParisedUser as its view tag; it is stored in guanzhu for
			// the callbacks that follow.
			guanzhu = (ParisedUser) v.getTag();
			String Userid = SysPreferences.getString("userid","");
			// Following yourself is blocked only when a user id is stored; the notice dialog uses
			// request code 43, which onPositiveButtonClicked ignores.
			if (String.valueOf(guanzhu.getId()).equals(Userid) && !Userid.equals("")) {
				SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setMessage("不可以关注自己哦").setPositiveButtonText("我知道了")
						.setRequestCode(43).show();
			} else {
				// Setting isfollowed to 1 first is what makes changeFollowState send a follow
				// request instead of an unfollow.
				guanzhu.isfollowed = 1;
				changeFollowState();
			}
			break;
		case R.id.mysun_guanzhu_xianghu:// 相互好友时，点哪
			
			guanzhu = (ParisedUser) v.getTag();
			// Unfollowing needs confirmation: request code 52 is handled in
			// onPositiveButtonClicked.
			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setMessage("您确定取消关注TA吗？").setPositiveButtonText(" 确定").setNeutralButtonText("取消").setRequestCode(52).show();
			break;
		case R.id.mysun_guanzhu_yiguanzhu:// 已关注（相互好友时）点哪

			guanzhu = (ParisedUser) v.getTag();
			
			SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setMessage("您确定取消关注TA吗").setPositiveButtonText(" 确定").setNeutralButtonText("取消").setRequestCode(52).show();
			break;
		case R.id.myhome_guanzhu_item_nick:
			guanzhu = (ParisedUser) v.getTag();
			
			JsonGuanzhuItem jsonGuanzhuItem = new JsonGuanzhuItem();
			jsonGuanzhuItem.setId(String.valueOf(guanzhu.getId()));
			jsonGuanzhuItem.setMobile(guanzhu.mobile);
			jsonGuanzhuItem.setNickname(guanzhu.nickname);
			jsonGuanzhuItem.setPic(guanzhu.pic);
			jsonGuanzhuItem.setIsfans(String.valueOf(guanzhu.isfans));
			ActivityGoToUtils.ToGuanZhuSun(this, jsonGuanzhuItem);
			break;
		case R.id.iv_search_more_item_head_img:
			guanzhu = (ParisedUser) v.getTag();
			// Stores the follow state and row position as "isfollowed:position", for example
			// "1:3", before opening the user's page; onResume checks this tag.
			KKeyeSharedPreferences.getInstance().putString("praised_user_tag", guanzhu.isfollowed+":"+guanzhu.getPosition());
			JsonGuanzhuItem jsonGuanzhuII = new JsonGuanzhuItem();
			jsonGuanzhuII.setId(String.valueOf(guanzhu.getId()));
			jsonGuanzhuII.setMobile(guanzhu.mobile);
			jsonGuanzhuII.setNickname(guanzhu.nickname);
			jsonGuanzhuII.setPic(guanzhu.pic);
			jsonGuanzhuII.setIsfans(String.valueOf(guanzhu.isfans));
			ActivityGoToUtils.ToGuanZhuSun(this, jsonGuanzhuII);
			break;
		}
	}

	/**
	 * The user from the most recently tapped row, shared by onClick, the dialog callback and both
	 * follow-result callbacks.
	 */
	ParisedUser guanzhu = new ParisedUser();

	public void cancelFollowSuccess(HttpJsonResponse js) {// 取消关注的回调函数
		LogUtil.i("JalleNex1.0", "followSuccess");

		// Lowers the global follow count on every callback, without reading a success flag from
		// the response.
		JalleNexTool.SetGuanzhuCnt(JalleNexTool.GetGuanzhuCnt() - 1);

		if (guanzhu != null) {
			// infoguanzhu only changes when the affected user is the logged-in user from HomeID.
			if (HomeID != null && !HomeID.equals("")) {
				if (String.valueOf(guanzhu.getId()).equals(HomeID)) {
					infoguanzhu = "0";
				}
			}

		}
	}

	public void followSuccess(HttpJsonResponse js) {// 关注的回调函数

		LogUtil.i("JalleNex1.0", "followSuccess");
		JsonObject jb = js.json;
		boolean success = js.getNameBoolean(jb, "success");

		// Counts, infoguanzhu and the row icon are updated only when the response reports success;
		// the refresh spinner is closed either way.
		if (success) {

			JalleNexTool.SetGuanzhuCnt(JalleNexTool.GetGuanzhuCnt() + 1);

			if (guanzhu != null) {
				if (HomeID != null && !HomeID.equals("")) {
					if (String.valueOf(guanzhu.getId()).equals(HomeID)) {
						infoguanzhu = "1";
					}
				}
			}

			if (isguanzhutype == 1) {// 关注和粉丝都有修改关注图标的操作
				adapter.Update(guanzhu);
				adapter.notifyDataSetChanged();
			} else if (isguanzhutype == 2) {

				adapter.Update(guanzhu);
				adapter.notifyDataSetChanged();
			}
		}
		lv_fensi.onRefreshComplete();
	}

	/**
	 * @Description 根据当前的好友关系处理相应数据
	 * 
	 */
	private void changeFollowState() {
		// Sends follow when isfollowed is 1 and unfollow for any other value, so callers set
		// isfollowed just before calling.
		if (guanzhu != null) {
			int followed = guanzhu.isfollowed;
			long fid = guanzhu.id;
			if (followed == 1) {
				http.follow(fid);
			} else {
				http.cancelFollow(fid);
			}
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		// Both error overloads clear the loading state and set isFirstLoad to false, so a failed
		// first load will not bring up the dialog on later pull-ups.
		lv_fensi.onRefreshComplete();
		cancleDialog();
		isFirstLoad = false;
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {
		lv_fensi.onRefreshComplete();
		cancleDialog();
		isFirstLoad = false;
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {// 当对话框中点击确定的时候
		if (requestCode == 52) {// 确定取消关注
			if (guanzhu != null) {
				// The row is switched to not-followed and redrawn right after the request is sent,
				// before cancelFollowSuccess has reported any result.
				guanzhu.isfollowed = 0;
				changeFollowState();

				if (isguanzhutype == 1) {// 关注和粉丝都有修改关注图标的操作
					adapter.Update(guanzhu);
					adapter.notifyDataSetChanged();
				} else if (isguanzhutype == 2) {
					adapter.Update(guanzhu);
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

}
