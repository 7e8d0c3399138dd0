/*
 * Shows the user's friends from local storage, sorted by pinyin, with a side bar that jumps to a
 * letter, and keeps that list up to date with the server. On start it loads local friends with
 * FriendAsyncTask, then sends handler message 1, which requests the follow list from the server
 * only on the first message. A non-empty server list is converted on a new thread, merged with the
 * adapter's current list through AddressBookTool, and loaded again from local storage. Header
 * buttons open search, invite or the QR scanner, and the scan result is routed to a user page or a
 * web page.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.adapter.SearchFriendAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.FriendAsyncTask;
import com.jallenex.module.AddressBookTool;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.JsonGuanzhuList;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.PinyinComparator;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.jallenex.view.SideBar;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 添加好友界面
 */
public class SearchFriendActivity extends BaseActivity implements IHttpListener, View.OnClickListener {

	private ListView listView;
	private SideBar sideBar;
	private IMTextView dialog;
	private SearchFriendAdapter pAdapter;
	private PinyinComparator pinyinComparator;

	/**
	 * Lets the server request run at most once per activity instance. The reload after a merge
	 * sends message 1 again, but this flag is already false, so no second request is made.
	 */
	private boolean isFirst = true;

	private RelativeLayout rl_errororprogress;
	private IMTextView tv_error_tip;
	private SmoothProgressBar smoothprogressbar;

	/**
	 * The last view clicked that got past ClickFilter. openOtherSunActivity and the request-code-0
	 * result both read its tag as an AddBookListItem.
	 */
	private View curView;
	/**
	 * Request code for MipcaActivityCapture, so onActivityResult can tell a scan result apart from
	 * request code 0.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfriend);
		resetStatusBar();

		// initUI must run before initData, because initData sets the adapter on the listView found
		// here.
		initUI();
		initErrorTip();
		initData();
	}

	private void initUI() {

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		// 邀请新朋友
		LinearLayout ll_invitefriend = (LinearLayout) findViewById(R.id.ll_invitefriend);
		ll_invitefriend.setOnClickListener(this);
		// 二维码
		LinearLayout ll_scan = (LinearLayout) findViewById(R.id.ll_scan);
		ll_scan.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (IMTextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// pAdapter is created in initData, which runs right after initUI, so it exists before any
		// touch. A position of -1 means no item starts with that letter, and the list is not
		// moved.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = pAdapter.getPositionForSection((s.charAt(0)));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

	}

	private void initErrorTip() {
		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
	}

	private void initData() {
		pinyinComparator = new PinyinComparator();
		pAdapter = new SearchFriendAdapter(this);
		listView.setAdapter(pAdapter);

		// Closed by cancleDialog when the local load succeeds or an HTTP error arrives.
		showDialog(this);
		// 加载本地好友
		loadLocalData();
	}

	/**
	 * Created on first use in loadServerData and reused after that; this activity is passed to it
	 * as the IHttpListener.
	 */
	private Http http = null;

	/**
	 * 加载服务器上好友
	 */
	private void loadServerData() {
		if (http == null) {
			http = new Http(this);
		}

		// With no stored userid, no request is sent and only local friends are shown.
		String userid = KKeyeKeyConfig.getInstance().getString("userid", "");
		if (StringUtils.isNotEmpty(userid)) {
			// 第一次, 初始化数据
			http.getFollowList(userid, "2", "1", "0", Integer.MAX_VALUE);
		}
	}

	/**
	 * 加载本地好友
	 */
	private void loadLocalData() {
		// A new task is built on every call, because an AsyncTask instance can execute only once.
		FriendAsyncTask friendTask = new FriendAsyncTask();
		friendTask.setDataDownloadListener(new FriendAsyncTask.DataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(Object _obj) {
				cancleDialog();

				// A null or empty result skips sorting but still replaces the adapter contents.
				List<AddBookListItem> localFriendList = (List<AddBookListItem>) _obj;
				// 根据a-z进行排序源数据
				if (localFriendList != null && localFriendList.size() > 0)
					Collections.sort(localFriendList, pinyinComparator);

				pAdapter.clearData();
				pAdapter.addListData(localFriendList);
				pAdapter.notifyDataSetChanged();

				// 沟通服务器
				handler.sendEmptyMessageDelayed(1, 1000);

			}

			@Override
			public void dataDownloadFailed() {
				pAdapter.clearData();
				pAdapter.notifyDataSetChanged();

				// 沟通服务器
				handler.sendEmptyMessage(1);
			}
		});
		friendTask.execute(1, "");

	}

	/**
	 * 首次收到消息时加载服务器上好友
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					if (isFirst) {
						loadServerData();
						isFirst = false;
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Null data or an empty list leaves the shown list unchanged; a non-empty list is processed
	 * off the main thread.
	 */
	public void getFollowListSuccess(JsonGuanzhuList data) {
		if (data != null) {
			final List<JsonGuanzhuItem> gzList = data.listgz;
			if (gzList != null && gzList.size() != 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveLocalAndReload(gzList);
					}
				}).start();
			}
		}
	}

	/**
	 * 保存服务器上朋友到联系人, 并重新加载
	 */
	private void saveLocalAndReload(List<JsonGuanzhuItem> gzList) {

		// 将服务器好友,添加本地联系人
		List<AddBookListItem> serverFriendList = new ArrayList<AddBookListItem>();
		// Each server item is copied field by field; isfollowed and isfans arrive as strings and
		// go through StringUtils.convertString before the int cast.
		for (JsonGuanzhuItem jsonGuanzhuItem : gzList) {
			AddBookListItem item = new AddBookListItem();
			item.setId(jsonGuanzhuItem.getId());
			item.setMobile(jsonGuanzhuItem.getMobile());
			item.setNickname(jsonGuanzhuItem.getNickname());
			item.setPic(jsonGuanzhuItem.getPic());
			item.setSex(jsonGuanzhuItem.getSex());
			item.setIsfollowed((int) StringUtils.convertString(jsonGuanzhuItem.getIsfollowed()));
			item.setIsfans((int) StringUtils.convertString(jsonGuanzhuItem.getIsfans()));
			serverFriendList.add(item);
		}

		// The display is then reloaded from local storage rather than from serverFriendList, so
		// the screen shows whatever updateLocalFriendList left there.
		List<AddBookListItem> localFriendList = pAdapter.getAllList();
		AddressBookTool.updateLocalFriendList(serverFriendList, localFriendList);

		loadLocalData();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		String smsg = methodName + ":" + status.getMessage();
		// Code -101 replaces the text with a network-unavailable hint. Otherwise the tip reads
		// methodName:message, for example "getFollowList:timeout".
		if (status.getCode() == -101) {
			// 网络不可用
			smsg = "网络不可用,请打开网络后重试.";
		}
		showprogressorerror(smsg, 0);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
							HttpJsonResponse json) {
		cancleDialog();
		// Shows the server's own message as it came in the JSON response.
		String smsg = json.getMessage();
		// 弹出提示信息
		showprogressorerror(smsg, 0);
	}

	/**
	 * Type 0 shows the text and hides the progress bar, type 1 does the reverse, and any other
	 * value only makes the container visible. Both error handlers pass 0.
	 */
	public void showprogressorerror(String smsg, int type) {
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

	@Override
	public void onClick(View v) {
		// A filtered click returns before curView is updated, so curView keeps the previous view.
		if (ClickFilter.filter())
			return;

		curView = v;
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_head:
			case R.id.tv_nickname:
				// 打开好友详情
				openOtherSunActivity();
				break;
			case R.id.iv_search:
				Intent searchIntent = new Intent(this, SearchActivity.class);
				startActivity(searchIntent);
				break;
			// 邀请新朋友
			case R.id.ll_invitefriend:
				Intent invIntent = new Intent(this, InviteNewFriendActivity.class);
				startActivity(invIntent);
				break;
			// 二维码
			case R.id.ll_scan:
				Intent intent = new Intent();
				intent.setClass(this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				break;

			default:
				break;
		}
	}

	/**
	 * 打开好友详情
	 */
	private void openOtherSunActivity() {
		if (curView != null) {
			AddBookListItem item = (AddBookListItem) curView.getTag();
			if (item != null) {
				JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
				guanzhu.setId("" + item.getId());
				guanzhu.setIsfollowed("" + item.getIsfollowed());
				guanzhu.setNickname(item.getNickname());
				guanzhu.setPic(item.getPic());
				ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled. For request code 0, the returned "istype" is parsed
		// as an int and stored on the tagged item, and the item is then removed from the adapter;
		// an empty value changes nothing.
		if (resultCode == RESULT_OK) {
			// 查找好友回调
			if (requestCode == 0) {
				if (curView != null) {
					AddBookListItem item = (AddBookListItem) curView.getTag();
					if (item != null) {

						String isFollowed = data.getStringExtra("istype");
						if (StringUtils.isNotEmpty(isFollowed)) {

							item.setIsfollowed(Integer.parseInt(isFollowed));

							pAdapter.remove(item);
							pAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			// 二维码返回码
			else if (SCANNIN_GREQUEST_CODE == requestCode) {

				String content = KKeyeSharedPreferences.getInstance().getString("zxing_result_tag", "");

				if (content.startsWith("http://")) {

					if (content.startsWith(shareAppKeyUtils.QRCODEURL)) {
						if (content.contains("qrtype=user")
								&& content.contains("ui=")) {
							String userid = "";// id

							// Splits the query on "&" and takes the text after "=" in the first
							// part containing "ui=". For example, "...?qrtype=user&ui=42" gives
							// the parts "...?qrtype=user" and "ui=42", so the userid is "42".
							String[] str = content
									.split("&");
							for (String st : str) {
								if (st.contains("ui=")) {
									userid = st.split("=")[1];
									break;
								}
							}
							if (!TextUtils.isEmpty(userid)) {
								// Scanning the user's own code shows a toast and returns without
								// opening anything.
								if (userid
										.equals(KKeyeKeyConfig.getInstance()
												.getString("userid", ""))) {
									JalleNexToast.makeText(mContext,
											"不能自己扫描自己额", Toast.LENGTH_SHORT)
											.show();
									return;
								}

								// 打开查看好友主页
								Intent intent2otherSunpage = new Intent(this,
										GuanZhuActivity.class);
								intent2otherSunpage.putExtra("userid", userid);
								startActivity(intent2otherSunpage);
							}
						} else {
							// open activity logistics
							Intent intent2weburl = new Intent(this,
									LogisticsActivity.class);
							intent2weburl.putExtra("url", content);
							intent2weburl.putExtra("type", "external_web");
							startActivity(intent2weburl);
						}
					} else {
						// open activity logistics
						Intent intent2weburl = new Intent(this,
								LogisticsActivity.class);
						intent2weburl.putExtra("url", content);
						intent2weburl.putExtra("type", "external_web");
						startActivity(intent2weburl);

					}
				} else {
					// open activity logistics
					Intent intent2weburl = new Intent(this,
							LogisticsActivity.class);
					intent2weburl.putExtra("url", content);
					intent2weburl.putExtra("type", "external_web");
					startActivity(intent2weburl);

				}

			}
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the stored scan result so a later instance does not act on an old scan.
		KKeyeSharedPreferences.getInstance().putString("zxing_result_tag", "");

		super.onDestroy();
	}

}
