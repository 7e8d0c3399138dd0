/*
 * Lets the user pick one friend to share an item with, identified by the "pic", "showid" and "tp"
 * intent extras. The friend list is first read from local storage by FriendAsyncTask, sorted with
 * PinyinComparator and shown. After the first local load, handler message 1 starts a single server
 * request for the follow list. A successful reply is converted on a worker thread, merged into
 * local storage by AddressBookTool, and the local list is reloaded. Tapping a row puts it in the
 * static SelectFriendAdapter.tempData buffer and opens a confirmation dialog with request code 52.
 * OK shares to the buffered friend and closes the screen; Cancel unselects the row.
 */
package com.jallenex.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.adapter.SelectFriendAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.FriendAsyncTask;
import com.jallenex.module.AddressBookTool;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.JsonGuanzhuList;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.PinyinComparator;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.jallenex.view.SideBar;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择好友界面
 * 
 */
public class SelectFriendActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IHttpListener,ISimpleDialogListener{
	private ImageView iv_back;
	private Context mContext;
	private Http http;
	private ListView lv_select_friend;
	private SelectFriendAdapter pAdapter;
	/**
	 * showid, pic and tp come from the launching intent and are passed unchanged to
	 * JalleNexTool.ShareShowUp when the user confirms.
	 */
	private String showid;
	private String pic;
	private int tp;
	private IMTextView title_Text;
	// 右侧选择器
	private SideBar sidebar;
	/**
	 * Letter bubble handed to the SideBar, which shows the letter being touched.
	 */
	private IMTextView dialog;

	private PinyinComparator pinyinComparator;
	
	//更新本地数据库
	private boolean isFirst = true;
	
	//当前是哪是个position
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_select);
		resetStatusBar();
		mContext = this;
		initUI();
		initData();
		setTheme(R.style.CustomLightThemezdy);
	}

	/**
	 * The adapter is attached before loadLocalData so the load callbacks always have a list to
	 * fill. The progress dialog shown here is dismissed in the load success callback or in an HTTP
	 * callback.
	 */
	private void initData() {
		pic = getIntent().getStringExtra("pic");
		showid = getIntent().getStringExtra("showid");
		tp = getIntent().getIntExtra("tp", 0);
		pinyinComparator = new PinyinComparator();
		pAdapter = new SelectFriendAdapter(mContext);
		// tempData is static and so outlives any one screen; clearing it drops a selection left by
		// an earlier instance.
		SelectFriendAdapter.tempData.clear();
		lv_select_friend.setAdapter(pAdapter);
		showDialog(this);
		loadLocalData();
	}

	private void initUI() {
		lv_select_friend = (ListView) findView(R.id.lv_select_friend);
		lv_select_friend.setOnItemClickListener(this);
		iv_back = (ImageView) findView(R.id.iv_back);
		iv_back.setOnClickListener(this);
		title_Text = (IMTextView) findView(R.id.title_Text);
		title_Text.setText(R.string.select_friend_title);
		sidebar = (SideBar) findView(R.id.sidrbar);
		dialog = (IMTextView) findView(R.id.dialog);
		sidebar.setTextView(dialog);
		// Jumps the list to the first row whose section matches the touched letter; a result of -1
		// means no row has that letter, and the list stays where it is.
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = pAdapter.getPositionForSection(s.charAt(0));

				if (position != -1) {
					lv_select_friend.setSelection(position);
				}
			}
		});
	}

	 // 加载本地数据
		private void loadLocalData() {
			// 获取本地好友数据
			FriendAsyncTask asyncTask = new FriendAsyncTask();
			// On success the rows are sorted (only when there are any), replace the adapter
			// contents, and message 1 is posted 1000 ms later. On failure the list is emptied and
			// message 1 is sent at once, so the server fetch still starts.
			asyncTask
					.setDataDownloadListener(new FriendAsyncTask.DataDownloadListener() {

						@Override
						public void dataDownloadedSuccessfully(Object data) {
							cancleDialog();
							List<AddBookListItem> pdata = (List<AddBookListItem>) data;
							if (pdata != null && pdata.size() > 0) {
								Collections.sort(pdata, pinyinComparator);
							}
							pAdapter.clearData();
							pAdapter.addListData(pdata);
							pAdapter.notifyDataSetChanged();
							handler.sendEmptyMessageDelayed(1, 1000);
						}

						@Override
						public void dataDownloadFailed() {
							pAdapter.clearData();
							pAdapter.notifyDataSetChanged();
							handler.sendEmptyMessage(1);
						}
					});
			asyncTask.execute(1, "");
		}
		
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// loadLocalData runs again after every server merge and posts message 1 again;
					// isFirst limits the server request to the first message only, which prevents
					// a fetch, merge and reload loop.
					if (isFirst) {
						loadServerData();
						isFirst = false;
					}
					break;
				}
			};
		};

		// 服务器
		private void loadServerData() {
			// Created on first use and reused for any later requests.
			if (http == null) {
				http = new Http(this);
			}
			String userid = KKeyeKeyConfig
					.getInstance().getString("userid", "");
			// With no stored userid no request is sent, and the list shows local data only.
			if (StringUtils.isNotEmpty(userid)) {
				http.getFollowList(userid, "2", "1", "0", Integer.MAX_VALUE);
			}
		}

		// 请求好友（关注者）列表结果
		public void getFollowListSuccess(JsonGuanzhuList jsondata) {
			// A null reply or an empty listgz leaves local data as it is. Otherwise conversion and
			// merging run on a new thread so the UI thread does not do that work.
			cancleDialog();
			if (jsondata != null) {
				final List<JsonGuanzhuItem> gzList = jsondata.listgz;
				if (gzList != null && gzList.size() != 0) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							saveLocalAndReload(gzList);
						}
					});
					thread.start();
				}
			}
		}

		/**
		 * Each server item is copied field by field into an AddBookListItem; isfollowed and isfans
		 * go through StringUtils.convertString and are cast to int. The converted list and the
		 * adapter's current rows go to AddressBookTool.updateLocalFriendList, and loadLocalData
		 * then redisplays from local storage.
		 */
		private void saveLocalAndReload(List<JsonGuanzhuItem> gzList) {
			List<AddBookListItem> serverFriendList = new ArrayList<AddBookListItem>();
			for (JsonGuanzhuItem gzItem : gzList) {
				AddBookListItem item = new AddBookListItem();
				item.setId(gzItem.getId());
				item.setMobile(gzItem.getMobile());
				item.setNickname(gzItem.getNickname());
				item.setPic(gzItem.getPic());
				item.setSex(gzItem.getSex());
				item.setIsfollowed((int) StringUtils.convertString(gzItem.getIsfollowed()));
				item.setIsfans((int) StringUtils.convertString(gzItem.getIsfans()));
				serverFriendList.add(item);
			}
			// 获取本地全部的好友数据
			List<AddBookListItem> localFriendList = pAdapter
					.getAllList();
			AddressBookTool.updateLocalFriendList(serverFriendList,
					localFriendList);
			loadLocalData();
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
		// The row's data comes from the view tag R.id.tag_first. The position is saved so that
		// Cancel can unselect the same row.
		AddBookListItem item = (AddBookListItem) view.getTag(R.id.tag_first);
		this.position = position;
		item.setIsSelected(true);
		// Clearing before adding keeps at most one friend in the buffer, so selection is
		// single-choice.
		SelectFriendAdapter.tempData.clear();
		SelectFriendAdapter.tempData.add(item);
		pAdapter.updateItem(position, item.isSelected());
		pAdapter.notifyDataSetChanged();
		
		// The dialog cannot be dismissed by touching outside it, so the user must press OK or
		// Cancel. Request code 52 routes the press to the two button callbacks.
		SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(false)
			.setMessage("您确定要分享给" + item.getNickname() + "吗？").setPositiveButtonText(" 确定").setNeutralButtonText("取消")
			.setRequestCode(52).show();
		
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		String errorJson;
		String err = methodName + ":" + status.getMessage();

		// Only NETWORK_ERROR shows a toast; for other codes the progress dialog is simply
		// dismissed.
		switch (status.getCode()) {

		case AjaxStatus.NETWORK_ERROR:
			errorJson = "网络不可用,请打开网络后重试.";
			JalleNexToast.makeText(mContext, errorJson,
					Toast.LENGTH_SHORT).show();
			break;
		}
		
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		String err = methodName + ":" + status.getMessage();

		switch (status.getCode()) {

		case AjaxStatus.NETWORK_ERROR:
			String smsg = "网络不可用,请打开网络后重试.";
			JalleNexToast.makeText(mContext, smsg,
					Toast.LENGTH_SHORT).show();
			break;
		}
		
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if(requestCode==52){
			// onItemClick leaves at most one item in the buffer, so this normally makes a single
			// share call before the screen closes.
			for(int i=0;i<SelectFriendAdapter.tempData.size();i++)
			{
				AddBookListItem item = SelectFriendAdapter.tempData.get(i);
				JalleNexTool.ShareShowUp(pic, item.getId()+"", showid,tp);
			}
			finish();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
		
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
		if(requestCode==52 && SelectFriendAdapter.tempData.size() > 0){
			// get(0) reads the item onItemClick added before the dialog was shown. The buffer is
			// empty if the screen was recreated since then, and nothing is left to unselect.
			AddBookListItem item =  SelectFriendAdapter.tempData.get(0);
			item.setIsSelected(false);
			// Uses the position saved in onItemClick to clear the selection mark on that row.
			pAdapter.updateItem(position, item.isSelected());
			pAdapter.notifyDataSetChanged();
		}
	}
}
