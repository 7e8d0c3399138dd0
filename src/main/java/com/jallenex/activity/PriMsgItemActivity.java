/*
 * Shows one private-message conversation, picked by the show id and friend id carried in the
 * OpenPriMsg extra, and lets the user send text, pictures and a "poke" into it. Stored messages
 * load through PriMsgIMDBAsyncTask into PriMsgImAdapter. New incoming messages arrive through a
 * registered broadcast receiver. Outgoing items are handed to ImOutputThread and also appended to
 * the adapter at once. On each resume, LoadMsgList reads this thread's home entry and, when the
 * friend is not yet cached, asks Http.getpub for the thread's public state; getpubSuccess then
 * writes what it gets to the databases and reloads the list. pmHome, pMsgAdapter, plView and the
 * camera output URI are shared by all of these paths.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.PriMsgImAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.AddBookDBHelper;
import com.jallenex.db.FriendDBHelper;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.db.PriMsgHomeDBAsyncTask;
import com.jallenex.db.PriMsgHomeStateTask;
import com.jallenex.db.PriMsgIMDBAsyncTask;
import com.jallenex.db.UserInfoDBHelper;
import com.jallenex.im.ImOutputThread;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.JsonMsginfo;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.PriMsgHomeListItem;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.struct.TouXiangList;
import com.jallenex.struct.TouXiangListItem;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.struct.primsgpubliclist;
import com.jallenex.struct.primsgpublistitem;
import com.jallenex.struct.primsgpubtojson;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row views such as the avatar, picture, shared card and send-status view reach onClick and
 * onLongClick with their PriMsgListItem in the view tag. IHttpListener receives the getpub errors,
 * and the dialog listener receives the answer to the poke confirmation.
 */
public class PriMsgItemActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener, IHttpListener, ISimpleDialogListener {
	/**
	 * onActivityResult uses these request codes to tell a gallery pick from a camera capture.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int CODE_TAKE_PIC = 2;

	private PullToRefreshListView plView;
	private PriMsgImAdapter pMsgAdapter;
	private IMTextView tv_sendText, tv_im_name;
	private ImageView iv_sendImage;
	private static int msgCnt = 0;
	private OpenPriMsg pmHome;
	private static String TAG = PriMsgItemActivity.class.getSimpleName();
	private LinearLayout ll_primsg_im_more;
	private LinearLayout ll_data_loading;
	private EditText et_primsg_img_content;
	/**
	 * Holds the text of the last long-pressed message. The copy entry of the popup copies it and
	 * then resets it to empty.
	 */
	private String CopyText;
	private PopupWindow popWindow;
	/**
	 * Holds the item that was long-pressed last; the delete entry of the popup removes it from the
	 * adapter.
	 */
	private PriMsgListItem mpmlt;
	private PriMsgItemReceiver Receiver;
	private String UserID;
	private RelativeLayout mCiRelativeLayout;
	/**
	 * Created on the first getpub request and reused after that.
	 */
	Http http = null;
	// 拍照上传本地tmp文件Uri
	private Uri imageFileUri;
	private int whetherVisiable = 0;
	private IMTextView loading_tip_txt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.primsg_im);
		UserID = SysPreferences.getString("userid", "");
		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}

		Intent intent = this.getIntent();
		// The starting intent must carry an OpenPriMsg under "TEMP"; without extras, getExtras()
		// returns null and this line throws.
		pmHome = (OpenPriMsg) intent.getExtras().getParcelable("TEMP");
		// Stores the current thread's ids in JalleNexTool. Both the show id and the friend id must
		// be numeric strings, or Long.parseLong throws NumberFormatException.
		JalleNexTool.SetPrShowID(Long.parseLong(pmHome.getShowid()));
		JalleNexTool.SetPRFID(Long.parseLong(pmHome.getFid()));
		// Public threads never show the poke button. For other threads, isShowTong decides
		// asynchronously whether it appears.
		if (pmHome.getIspublic() > 0) {
			((ImageView) findViewById(R.id.tv_primsg_im_tongta))
					.setVisibility(View.GONE);
		} else {
			this.isShowTong(pmHome.getShowid(), pmHome.getFid());
		}
		CopyText = "";
		initUI();
		inittip();
		initListView();
		registerBroadcast();
		// 加载主题
		setTheme(R.style.CustomLightThemezdy);

		// Reads back the camera output path saved in onSaveInstanceState, but only when this is a
		// recreation and no URI is set yet.
		if (this.imageFileUri == null && savedInstanceState != null) {
			String filepath = savedInstanceState.getString("imageFileUri");
			if (StringUtils.isNotEmpty(filepath)) {
				this.imageFileUri = Uri.parse(filepath);
			}
		}
	}

	public void inittip() {
		ll_data_loading = (LinearLayout) findViewById(R.id.ll_data_loading);
		loading_tip_txt = (IMTextView) findViewById(R.id.loading_tip_txt);

	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered here and not in onPause, so incoming messages keep updating
		// the list while the screen is in the background.
		super.onDestroy();
		unregisterBroadcast();
		if (pMsgAdapter != null)
			pMsgAdapter.clearNetData();
		plView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends IMSERVERKEY 2 on resume; onPause sends 4 under the same key.
		SendBroadcast(false);
		// PauseOnScrollListener pauses image loading while the list scrolls or flings, and resumes
		// it when scrolling stops.
		plView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		JalleNexTool.getMsg(this);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(2);
		JalleNexTool.SetPrCnt(0);
		MobclickAgent.onPageStart(TAG);
		// Runs on every resume, so the public-state check repeats each time the screen returns to
		// the foreground.
		LoadMsgList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SendBroadcast(true);
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * The title comes from one of three sources. Public threads use getOtherName.
	 * Anonymous-but-disclosed threads (isgongkai > 0) use nimingAndGongkai. All other threads use
	 * the nick in the TouXiangList cache, keyed by the show id and the friend id.
	 */
	public void initUI() {
		tv_im_name = (IMTextView) findView(R.id.tv_im_name);
		String name = "私信中";
		if (pmHome.getIspublic() > 0) {
			if (pmHome != null && !TextUtils.isEmpty(pmHome.getFid())) {
				name = this.getOtherName(pmHome.getFid());
			}
			if (!TextUtils.isEmpty(name)) {
				tv_im_name.setText(name);
			}
		} else {
			if (pmHome.getIsgongkai() > 0) {
				// 匿名公开
				this.nimingAndGongkai();
			} else {
				TouXiangList txl = null;
				txl = TouXiangList.getInstance();
				TouXiangListItem txlt = txl
						.get(StringUtils.convertString(pmHome.getShowid()),
								StringUtils.convertString(pmHome.getFid()));
				tv_im_name.setText(txlt.getNick());
			}
		}
		et_primsg_img_content = (EditText) findViewById(R.id.et_primsg_im_content);
		// Clearing focus on start keeps the keyboard from opening before the user taps the input.
		et_primsg_img_content.clearFocus();
		// etwatcher swaps between the text-send and image-send buttons as the input fills or
		// empties.
		et_primsg_img_content.addTextChangedListener(etwatcher);
		et_primsg_img_content.setOnClickListener(this);
		ImageView iv = (ImageView) findViewById(R.id.tv_primsg_im_tongta);
		iv.setOnClickListener(this);
		ImageView iv1 = (ImageView) findViewById(R.id.iv_primsg_im_back);
		iv1.setOnClickListener(this);
		tv_sendText = (IMTextView) findViewById(R.id.tv_primsg_im_text_send);
		tv_sendText.setOnClickListener(this);
		iv_sendImage = (ImageView) findViewById(R.id.tv_primsg_im_image_send);
		iv_sendImage.setOnClickListener(this);
		IMTextView tv = (IMTextView) findViewById(R.id.tv_primsg_im_picpz);
		tv.setOnClickListener(this);
		IMTextView tv1 = (IMTextView) findViewById(R.id.tv_primsg_im_picxc);
		tv1.setOnClickListener(this);
		ll_primsg_im_more = (LinearLayout) findViewById(R.id.ll_primsg_im_more);
		ll_primsg_im_more.setVisibility(View.GONE);
		// The difference between the root view's height and this layout's height is treated as the
		// soft keyboard's height. For example, with a root of 1920 px and a layout of 1100 px the
		// difference is 820 px, which is over 100, so the list jumps to its last row and the
		// newest message stays visible above the keyboard.
		mCiRelativeLayout = (RelativeLayout) findViewById(R.id.rl_root_inMain);
		// ViewTreeObserver观察者接受通知的监听
		mCiRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if ((mCiRelativeLayout.getRootView().getHeight() - mCiRelativeLayout
								.getHeight()) > 100) {// 当键盘弹起
							plView.setSelection(pMsgAdapter.getCount());
						}
					}
				});
	}

	// 匿名公开
	private void nimingAndGongkai() {
		AddBookListItem booknick = this.getnick(pmHome.getFid());
		String showStr = "";
		if (StringUtils.isNotEmpty(booknick.getNickname())) {
			showStr = booknick.getNickname();
		}
		if (StringUtils.isNotEmpty(booknick.getContactname())) {
			showStr = booknick.getContactname();
		}
		if (StringUtils.isNotEmpty(booknick.getMobile())) {
			showStr = showStr + "(" + booknick.getMobile() + ")";
			if (StringUtils.isNotEmpty(booknick.getNickname())
					&& StringUtils.isNotEmpty(booknick.getNickname())) {
				String nameInContacts = "";
				List<AddBookListItem> result = AddBookDBHelper.getInstance()
						.GetAddBookInfo(booknick.getMobile());
				if (result != null && result.size() > 0) {
					nameInContacts = result.get(0).getNickname();
				}
				if (StringUtils.isNotEmpty(nameInContacts)) {
					showStr = nameInContacts + "(" + booknick.getMobile() + ")";
					// booknick is the new object that getnick built, so this change stays local to
					// this method.
					booknick.setContactname(nameInContacts);
				}
			}
		}
		tv_im_name.setText(showStr);
	}

	/**
	 * Pull-to-refresh is set to DISABLED. The pull-down handler only ends the refresh, so the list
	 * can't be refreshed by pulling.
	 */
	public void initListView() {
		plView = (PullToRefreshListView) findViewById(R.id.lv_primsg_im_view);
		plView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		pMsgAdapter = new PriMsgImAdapter(this);
		pMsgAdapter.setIskonggai((int) pmHome.getIsgongkai());
		pMsgAdapter.setIspublic(pmHome.getIspublic());
		plView.setAdapter(pMsgAdapter);
		plView.getRefreshableView().setDivider(null);
		plView.setMode(PullToRefreshBase.Mode.DISABLED);
		plView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> PV) {
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> PV) {
				PV.onRefreshComplete();
			}
		});
		// Fills the list from the database as soon as the adapter is attached.
		LoadMoreData();
	}

	/**
	 * Clears the adapter first, so every call rebuilds the whole list from the database instead of
	 * adding to it. An empty or null result leaves the list empty, and a failure is only logged.
	 */
	private void LoadMoreData() {
		this.pMsgAdapter.clearNetData();
		PriMsgIMDBAsyncTask PriMsgTask = new PriMsgIMDBAsyncTask();
		PriMsgTask
				.setDataDownloadListener(new PriMsgIMDBAsyncTask.DataDownloadListener() {
					@Override
					public void dataDownloadedSuccessfully(Object data) {
						List<PriMsgListItem> llp = (List<PriMsgListItem>) data;
						if (llp != null && llp.size() > 0) {
							pMsgAdapter.AddListData(llp, 0);
							pMsgAdapter.notifyDataSetChanged();
							// Scrolls to the end so the newest message shows after a load.
							plView.setSelection(pMsgAdapter.getCount());
						}

					}

					@Override
					public void dataDownloadFailed() {
						LogDebugUtil.i(TAG, "出错了.....");
					}
				});
		PriMsgTask.execute(new OpenPriMsg[] { pmHome });
	}

	/**
	 * Merges the partner's details from the in-memory friend cache and from FriendDBHelper.
	 * Database values overwrite cached ones field by field, and the contact name can come only
	 * from the database. Any field still empty becomes "", so callers can test with isNotEmpty
	 * without checking for null. formID must be numeric.
	 */
	private AddBookListItem getnick(String formID) {
		AddBookListItem nick = new AddBookListItem();
		AddBookListItem bookitem = FriendDBHelper.getInstance().getItemById(
				Long.parseLong(formID));
		primsgfirendlist flist = primsgfirendlist.getInstance();
		primsgfrienditem item = flist.getfriend(StringUtils
				.convertString(formID));
		if (item != null) {
			if (StringUtils.isNotEmpty(item.nickname)) {
				nick.setNickname(item.nickname);
			}
			if (StringUtils.isNotEmpty(item.pic)) {
				nick.setPic(item.pic);
			}
			if (StringUtils.isNotEmpty(item.mobile)) {
				nick.setMobile(item.mobile);
			}
		}

		if (bookitem != null) {
			if (StringUtils.isNotEmpty(bookitem.getNickname())) {
				nick.setNickname(bookitem.getNickname());
			}
			if (StringUtils.isNotEmpty(bookitem.getPic())) {
				nick.setPic(bookitem.getPic());
			}
			if (StringUtils.isNotEmpty(bookitem.getMobile())) {
				nick.setMobile(bookitem.getMobile());
			}
			if (StringUtils.isNotEmpty(bookitem.getContactname())) {
				nick.setContactname(bookitem.getContactname());
			}

		}
		if (StringUtils.isEmpty(nick.getContactname())) {
			nick.setContactname("");
		}
		if (StringUtils.isEmpty(nick.getNickname())) {
			nick.setNickname("");
		}
		if (StringUtils.isEmpty(nick.getPic())) {
			nick.setPic("");
		}
		if (StringUtils.isEmpty(nick.getMobile())) {
			nick.setMobile("");
		}
		return nick;
	}

	/**
	 * Unlike getnick, the cached nickname wins here over the database nickname. When neither is
	 * set, the method falls back to the default "私信中" title, so it never returns an empty name.
	 */
	private String getOtherName(String toId) {
		AddBookListItem bookitem = FriendDBHelper.getInstance().getItemById(
				Long.parseLong(toId));
		primsgfirendlist flist = primsgfirendlist.getInstance();
		primsgfrienditem item = flist.getfriend(StringUtils
				.convertString(toId));
		if (item != null && StringUtils.isNotEmpty(item.nickname)) {
			return item.nickname;
		}
		if (bookitem != null && StringUtils.isNotEmpty(bookitem.getNickname())) {
			return bookitem.getNickname();
		}

		return "私信中";
	}

	/**
	 * Queues a picture message of type 1 whose msgInfo is the local file path, not a URL. Send
	 * status 0 marks it as not yet sent. The item is appended to the adapter right away and the
	 * attachment panel is closed. The method always returns 0.
	 */
	private int UploadImage(String picPath) {
		int result = 0;
		PriMsgListItem pmlt = new PriMsgListItem();
		pmlt.setFromID(UserID);
		pmlt.setToID(pmHome.getFid());
		// The message id and the timestamp both come from the current time in milliseconds, so two
		// items built in the same millisecond get the same id.
		pmlt.setPriMsgID(String.valueOf(System.currentTimeMillis()));
		pmlt.setShowID(pmHome.getShowid());
		pmlt.setMsgInfo(picPath);// 存图片路径,数据库中存路径
		pmlt.setMsgType(1);
		pmlt.setMsgData(System.currentTimeMillis());
		pmlt.setSendstats(0);
		// 把首页图存入聊天内容中
		pmlt.setHomeImgUrl(pmHome.getHomeImgUrl());
		pmlt.setIsgongkai(pmHome.getIsgongkai());
		pmlt.setIspublic(pmHome.getIspublic());
		ImOutputThread.getInstance().setMsg(pmlt);
		pMsgAdapter.AddListData(pmlt, 0);
		pMsgAdapter.notifyDataSetChanged();
		ll_primsg_im_more.setVisibility(View.GONE);
		return result;
	}

	/**
	 * Queues a text message of type 0. Clearing the input afterwards fires etwatcher's empty
	 * branch, which swaps the text-send button back to the image button. The method always returns
	 * 0.
	 */
	private int UploadMsgTest(String eText) {
		int result = 0;
		PriMsgListItem pmlt = new PriMsgListItem();
		pmlt.setFromID(UserID);
		pmlt.setToID(pmHome.getFid());
		pmlt.setPriMsgID(String.valueOf(System.currentTimeMillis()));
		pmlt.setShowID(pmHome.getShowid());
		pmlt.setSunType(pmHome.getSunType());
		pmlt.setMsgInfo(eText);
		pmlt.setMsgData(System.currentTimeMillis());
		pmlt.setMsgType(0);
		pmlt.setHomeImgUrl(pmHome.getHomeImgUrl());
		pmlt.setIsgongkai(pmHome.getIsgongkai());
		pmlt.setIspublic(pmHome.getIspublic());
		pmlt.setSendstats(0);
		ImOutputThread.getInstance().setMsg(pmlt);
		et_primsg_img_content.setText("");
		et_primsg_img_content.clearFocus();
		pMsgAdapter.AddListData(pmlt, 0);
		pMsgAdapter.notifyDataSetChanged();
		plView.setSelection(pMsgAdapter.getCount());
		return result;
	}

	/**
	 * Writes 0 and an empty string into this thread's home row through UpdatePrimsgHome. Both exit
	 * paths (the back key and the back button) call it before finish().
	 */
	public void clearnum() {
		PriMsgDBHelper.getInstance().UpdatePrimsgHome(pmHome.getShowid(),
				pmHome.getFid(), 0, "");
	}

	// Android自带返回健回调
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ll_primsg_im_more.getVisibility() == View.GONE) {
				this.clearnum();
				finish();
			} else {
				ll_primsg_im_more.setVisibility(View.GONE);
			}
		}
		return true;
	}

	/**
	 * Dispatches on view id. Header buttons, the input bar and the attachment panel are handled
	 * directly. Row views (avatar, picture, shared card, send status) and the two popup entries
	 * act on the PriMsgListItem from the view tag or on the item saved by onLongClick.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_primsg_im_back:
			this.clearnum();
			finish();
			break;
		case R.id.tv_primsg_im_tongta:
			int i = (int) pmHome.getIsgongkai();
			// Request code 43 ties this dialog to onPositiveButtonClicked. The neutral "取消" button
			// does nothing.
			SimpleDialogFragment
					.createBuilder(this, getSupportFragmentManager())
					.setCancelable(true)
					.setTitle(" ")
					.setMessage(
							"你正在悄悄的捅TA一下，如果对方回捅你们会互相公开电话号码身份，是否悄悄捅他一下？")
					.setPositiveButtonText(" 确定")
					.setNeutralButtonText("取消").setRequestCode(43).show();
			break;
		case R.id.et_primsg_im_content:
			if (ll_primsg_im_more.getVisibility() == View.VISIBLE) {
				ll_primsg_im_more.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_primsg_im_text_send:
			String sText = et_primsg_img_content.getText().toString();
			// An empty input only shows a toast; nothing is queued and the input is left as it is.
			if (sText.length() <= 0) {
				JalleNexToast.makeText(this, "文字不能为空哦!!!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Text that fails validateStrByLength with limit 280 is rejected in the same way, with
			// only a toast.
			if (!JalleNexTool.validateStrByLength(sText, 280)) {
				JalleNexToast.makeText(this, "只能发140个汉字哦!!!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			UploadMsgTest(sText);
			plView.setSelection(pMsgAdapter.getCount());
			// Focus is requested again after sending, so the user can type the next message
			// without tapping the input.
			et_primsg_img_content.setFocusable(true);
			et_primsg_img_content.setFocusableInTouchMode(true);
			et_primsg_img_content.requestFocus();
			break;
		case R.id.tv_primsg_im_image_send:
			// PhotoPic
			if (ll_primsg_im_more.getVisibility() == View.GONE) {
				ll_primsg_im_more.setVisibility(View.VISIBLE);
			} else {
				ll_primsg_im_more.setVisibility(View.GONE);
			}
			hideSoftKeyboard(v.getWindowToken());
			break;
		case R.id.tv_primsg_im_picpz:
			takePicture();
			break;
		case R.id.tv_primsg_im_picxc:
			// The gallery result returns under REQUEST_PICK_IMAGE, with the chosen image's URI in
			// data.getData().
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
			break;
		case R.id.iv_im_userhead:
			PriMsgListItem pmlt = (PriMsgListItem) v.getTag();
			// 如果不是广场的头像，才允许跳转
			if (!pmlt.getFromID().equals("101")) {
				if (pmlt.getIsgongkai() == 0 || pmlt.getIspublic() == 0) {
					JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
					guanzhu.setId(pmlt.getFromID());
					ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
				}
			}
			break;
		case R.id.iv_im_chatcontent:
			pmlt = (PriMsgListItem) v.getTag();
			if (pmlt != null) {
				OpenShowPic(pmlt.getMsgInfo());
			}
			break;
		case R.id.rl_im_chatcontent_share:
			pmlt = (PriMsgListItem) v.getTag();
			if (pmlt != null) {
				// Shared items keep a JSON payload in msgInfo. If it parses and tp is 1, product
				// detail opens with the extras gi, sui and vui. Any other tp opens
				// HomeItemActivity with a HomeListItem that holds only the show id and an empty
				// owner, using request code 101. A payload that does not parse does nothing.
				JsonMsginfo jsonMsginfo = JalleNexTool.StringToT(
						pmlt.getMsgInfo(), JsonMsginfo.class);
				if (jsonMsginfo != null) {
					if (jsonMsginfo.getTp() == 1) {
						// 商品
						Intent intent = new Intent(PriMsgItemActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("gi", jsonMsginfo.getShowid());
						intent.putExtra("sui", pmlt.getFromID());
						intent.putExtra("vui", jsonMsginfo.getVuserid());
						PriMsgItemActivity.this.startActivity(intent);
					} else {
						HomeListItem hlt = new HomeListItem();
						hlt.setShowid(jsonMsginfo.getShowid());
						hlt.setOnwerid("");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putParcelable("TEMP", hlt);
						intent.putExtras(bundle);
						intent.setClass(PriMsgItemActivity.this,
								HomeItemActivity.class);
						PriMsgItemActivity.this.startActivityForResult(intent,
								101);
					}
				}
			}
			break;
		case R.id.tv_im_sendstatus:
			pmlt = (PriMsgListItem) v.getTag();
			// Tapping the send-status view queues the same item to ImOutputThread again and hides
			// the view.
			ImOutputThread.getInstance().setMsg(pmlt);
			v.setVisibility(View.GONE);
			break;
		case R.id.ll_primsg_im_text_longclick_fuzhi:
			// The text is trimmed before copying. CopyText is then emptied, so a second tap copies
			// nothing until another message is long-pressed.
			if (CopyText != null && CopyText.length() > 0) {
				ClipboardManager cmb = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(CopyText.trim());
				CopyText = "";
				JalleNexToast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
			}
			if (popWindow != null) {
				popWindow.dismiss();
			}
			break;
		case R.id.ll_primsg_im_text_longclick_del:
			// Removes the item saved by onLongClick through the adapter and refreshes the list.
			pMsgAdapter.delete(mpmlt);
			pMsgAdapter.notifyDataSetChanged();
			if (popWindow != null) {
				popWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the message's msgInfo (a file path or URL) under "TEMP" to the viewer and plays a
	 * slide-in animation.
	 */
	public void OpenShowPic(String url) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("TEMP", url);
		intent.putExtras(bundle);
		intent.setClass(this, PriMsgShowPicActivity.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * All three cases remember the pressed item and its text for the popup. Returning true
	 * consumes the long press, so Android does not also deliver a click to onClick.
	 */
	public boolean onLongClick(View v) {
		PriMsgListItem pmlt;
		switch (v.getId()) {
		case R.id.tv_im_chatcontent:
			pmlt = (PriMsgListItem) v.getTag();
			mpmlt = pmlt;
			CopyText = pmlt.getMsgInfo();
			ShowLongClickWin(v);
			break;
		case R.id.iv_im_chatcontent:
			pmlt = (PriMsgListItem) v.getTag();
			mpmlt = pmlt;
			CopyText = pmlt.getMsgInfo();
			ShowLongClickWin(v);
			break;
		case R.id.iv_im_chatcontent_share:
			pmlt = (PriMsgListItem) v.getTag();
			mpmlt = pmlt;
			CopyText = pmlt.getMsgInfo();
			ShowLongClickWin(v);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The popup is inflated once and reused for every later long press. Its background alpha is
	 * set to 200 of 255. Making it focusable and outside-touchable, and giving it a background
	 * drawable, lets a touch outside the popup dismiss it.
	 */
	public void ShowLongClickWin(View v) {
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.primsg_im_text_longclick,
					null);
			LinearLayout llyy = (LinearLayout) view
					.findViewById(R.id.ll_primsg_im_text_longclick);
			llyy.getBackground().setAlpha(200);
			LinearLayout lltt = (LinearLayout) view
					.findViewById(R.id.ll_primsg_im_text_longclick_fuzhi);
			lltt.setOnClickListener(this);
			LinearLayout lltt1 = (LinearLayout) view
					.findViewById(R.id.ll_primsg_im_text_longclick_del);
			lltt1.setOnClickListener(this);
			popWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
		popWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());

		// The popup is pulled up by 36 dp plus the view's height. For example, at density 2 that
		// is 72 px, plus a 100 px view gives a y offset of -172, so the popup opens 72 px above
		// the view's top edge.
		int yoff = Utils.dip2px(v.getContext(), 36);
		yoff = yoff + v.getHeight();
		popWindow.showAsDropDown(v, 0, -yoff);
	}

	/**
	 * Creates the target file's parent folders and records the file URI in imageFileUri before
	 * launching the camera, because the capture result is read from that URI. If no app can take
	 * the intent, a toast is shown; any exception leads to the "无法写入相册" toast.
	 */
	private void takePicture() {

		try {
			File h = new File(ImageUtil.getfilename());
			if (h != null) {
				if (!h.getParentFile().exists()) {
					h.getParentFile().mkdirs();
				}
			}
			this.imageFileUri = Uri.fromFile(h);
			if (this.imageFileUri != null) {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, this.imageFileUri);
				if (Utils.isIntentSafe(this, i)) {
					startActivityForResult(i, CODE_TAKE_PIC);
				} else {
					JalleNexToast.makeText(this, "该设备没有拍照应用",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				JalleNexToast.makeText(this, "发生意外，无法写入相册",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			JalleNexToast.makeText(this, "发生意外，无法写入相册",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				// The picked URI replaces any camera URI that was stored earlier.
				this.imageFileUri = data.getData();
				if (imageFileUri != null) {
					String picPath = Utils.getPicPathFromUri(this.imageFileUri,
							this);
					if (StringUtils.isEmpty(picPath)) {
						JalleNexToast.makeText(this, "图片获取异常", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					int degree = 0;
					if (!StringUtils.isEmpty(picPath)) {
						degree = ImageUtil.readPictureDegree(picPath);
					}
					Matrix matrix = new Matrix();
					if (degree != 0) {
						matrix.preRotate(degree);
					}
					LogDebugUtil.i(TAG, picPath);
					UploadImage(picPath);
				} else {
					JalleNexToast.makeText(this, "图片获取异常", Toast.LENGTH_SHORT)
							.show();
					LogDebugUtil.i(TAG, "REQUEST_PICK_IMAGE图片获取异常");
				}
				break;
			case CODE_TAKE_PIC: // 拍照
				// For the camera, the file is read from the URI saved in takePicture. With
				// EXTRA_OUTPUT set, the camera writes to that file, and the result intent may
				// carry no data.
				if (imageFileUri != null) {
					String picPath = Utils.getPicPathFromUri(this.imageFileUri,
							this);
					int degree = 0;
					if (!StringUtils.isEmpty(picPath)) {
						degree = ImageUtil.readPictureDegree(picPath);
					}
					Matrix matrix = new Matrix();
					if (degree != 0) {
						matrix.preRotate(degree);
					}
					LogDebugUtil.i(TAG, picPath);
					UploadImage(picPath);
				} else {
					JalleNexToast.makeText(this, "图片获取异常", Toast.LENGTH_SHORT)
							.show();
					LogDebugUtil.i(TAG, "CODE_TAKE_PIC图片获取异常");
				}
				break;
			}

		}
	}

	/**
	 * Reads the home entries for 0, the show id and the friend id, and keeps only those whose show
	 * id and owner id both match this thread. If there is at least one match and the friend is not
	 * in primsgfirendlist, those ids are sent through Http.getpub; a cached friend means no
	 * request is made. If the read fails, the method falls back to reloading the messages.
	 */
	private void LoadMsgList() {
		PriMsgHomeDBAsyncTask PriMsgTask = new PriMsgHomeDBAsyncTask();
		PriMsgTask
				.setDataDownloadListener(new PriMsgHomeDBAsyncTask.DataDownloadListener() {
					@Override
					public void dataDownloadedSuccessfully(Object data) {
						List<PriMsgHomeListItem> llp = (List<PriMsgHomeListItem>) data;

						List<primsgpubtojson> ppjson = new ArrayList<primsgpubtojson>();
						for (PriMsgHomeListItem pmlt : llp) {
							if (pmlt.getShowID().equals(pmHome.getShowid())) {
								if (pmlt.getFOnwerID().equals(pmHome.getFid())) {
									primsgpubtojson pb = new primsgpubtojson();
									pb.setShowid(StringUtils.convertString(pmlt
											.getShowID()));
									pb.setToid(StringUtils.convertString(pmlt
											.getFOnwerID()));
									ppjson.add(pb);
								}
							}
						}
						// Set to true when the friend is already cached, and that stops the getpub
						// request below.
						boolean ishttprequest = false;
						if (ppjson.size() > 0) {
							primsgfirendlist flist = primsgfirendlist
									.getInstance();
							if (flist != null) {
								primsgfrienditem item = flist
										.getfriend(StringUtils
												.convertString(pmHome.getFid()));
								if (item != null) {
									ishttprequest = true;
								}
							}
							if (!ishttprequest) {
								if (http == null) {
									http = new Http(PriMsgItemActivity.this);
								}
								http.getpub(ppjson.toString());
							}
						}
					}

					@Override
					public void dataDownloadFailed() {
						LogDebugUtil.i(TAG, "出错了.....");
						LoadMoreData();

					}
				});
		// Long.parseLong requires the show id and the friend id to be numeric.
		PriMsgTask.execute(0L, Long.parseLong(pmHome.getShowid()),
				Long.parseLong(pmHome.getFid()));
	}

	/**
	 * For a non-null list, a background thread handles each item. For public items, it marks the
	 * home row as disclosed, stores the friend info under the partner's id in the user-info
	 * database and the friend cache, then on the UI thread sets the adapter's iskonggai to 1 and
	 * reloads. Other items only trigger a reload. Each item posts its own reload, so 3 items mean
	 * 3 reloads. Exceptions are only logged. A null list reloads directly on the calling thread.
	 */
	public void getpubSuccess(primsgpubliclist pplist) {
		if (pplist != null) {
			final primsgpubliclist temp = pplist;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						PriMsgDBHelper dbHelper = PriMsgDBHelper.getInstance();
						UserInfoDBHelper uinfo = UserInfoDBHelper.getInstance();
						for (primsgpublistitem hlt : temp.items()) {
							if (hlt.ispublic) {
								dbHelper.updateHomeGongKai(hlt.showid,
										hlt.toid);
								// The uid is set to the partner's id before storing, so the saved
								// user record and the cache entry belong to that partner.
								hlt.friendinfo.uid = hlt.toid;
								uinfo.additem(hlt.friendinfo);

								primsgfirendlist flist = primsgfirendlist
										.getInstance();
								flist.add(hlt.friendinfo);
								// The reload is posted only after this item's database writes
								// finish, so LoadMoreData's database read sees the disclosed
								// state.
								runOnUiThread(new Runnable() {
									public void run() {
										pMsgAdapter.setIskonggai(1);
										pMsgAdapter.clearNetData();
										LoadMoreData();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										pMsgAdapter.clearNetData();
										LoadMoreData();
									}
								});
							}

						}
					} catch (Exception ex) {
						LogDebugUtil.e(TAG, ex.getMessage());
					}
				}
			}).start();
		} else {
			pMsgAdapter.clearNetData();
			LoadMoreData();
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		String s = methodName + ":" + status.getMessage();
		if (status.getCode() == -101) {
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
	}

	/**
	 * Each broadcast carries a list under "IMSERVERKEY" of maps holding a PriMsgListItem under
	 * "item". Only items from this partner in this thread are added. An isgongkai of 1 reruns
	 * LoadMsgList, and any positive value refreshes the title. The list is refreshed and scrolled
	 * once, after the whole batch.
	 */
	private class PriMsgItemReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			final ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) intent
					.getSerializableExtra("IMSERVERKEY");
			for (int i = 0; i < data.size(); i++) {
				PriMsgListItem home = (PriMsgListItem) data.get(i).get("item");
				// Matching on the sender's id means only messages from the partner are added; the
				// user's own outgoing items are not.
				if (home.getFromID().equals(pmHome.getFid())) {
					if (home.getShowID().equals(pmHome.getShowid())) {
						if (home.getIsgongkai() == 1) {
							LoadMsgList();
						}
						pMsgAdapter.AddListData(home, 0);
						if (home.getIsgongkai() > 0) {
							// 匿名公开处理
							nimingAndGongkai();
						}
					}
				}
			}
			pMsgAdapter.notifyDataSetChanged();
			plView.setSelection(pMsgAdapter.getCount());
		}
	}

	/**
	 * Registered in onCreate and removed only in onDestroy, so it covers the activity's whole
	 * lifetime.
	 */
	private void registerBroadcast() {
		IntentFilter inf = new IntentFilter();
		inf.addAction("com.jallenex.messageprimsg");
		Receiver = new PriMsgItemReceiver();
		registerReceiver(Receiver, inf);
	}

	/**
	 * An IllegalArgumentException is swallowed only when its message says the receiver was not
	 * registered; any other one is rethrown. Setting the field to null makes a second call do
	 * nothing.
	 */
	private void unregisterBroadcast() {
		if (Receiver != null) {
			try {
				unregisterReceiver(Receiver);
			} catch (IllegalArgumentException e) {
				LogDebugUtil.i(TAG, "PriMsgItemActivity"
						+ ":---->" + e.getMessage());
				if (!e.getMessage().contains("Receiver not registered")) {
					throw e;
				}
			}
			Receiver = null;
		}
	}

	// 发送广播
	private void SendBroadcast(boolean pause) {
		Intent broadCast = new Intent();
		broadCast.setAction("com.jallenex.type");
		if (pause) {
			broadCast.putExtra("IMSERVERKEY", 4);
		} else {
			broadCast.putExtra("IMSERVERKEY", 2);
		}

		sendBroadcast(broadCast);
	}

	/**
	 * Reads the thread state with the arguments "1", the show id and the friend id. The poke
	 * button is shown only when ISTong is non-zero and the thread is not public, for example
	 * ISTong 1 with ispublic 0. The adapter's ispublic is updated on success. If the read fails,
	 * the button is shown.
	 */
	public void isShowTong(String showid, String fid) {
		PriMsgHomeStateTask getHome = new PriMsgHomeStateTask();
		getHome.setDataDownloadListener(new PriMsgHomeStateTask.DataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(Object data) {
				PriMsgHomeListItem llp = (PriMsgHomeListItem) data;
				if (llp.ISTong() != 0 && llp.getIspublic() <= 0) {
					((ImageView) findViewById(R.id.tv_primsg_im_tongta))
							.setVisibility(View.VISIBLE);

				} else {
					((ImageView) findViewById(R.id.tv_primsg_im_tongta))
							.setVisibility(View.GONE);
				}
				pMsgAdapter.setIspublic(llp.getIspublic());
			}

			@Override
			public void dataDownloadFailed() {
				((ImageView) findViewById(R.id.tv_primsg_im_tongta))
						.setVisibility(View.VISIBLE);
			}
		});
		getHome.execute("1", showid, fid);
	}

	/**
	 * Non-empty text shows the text-send button and hides both the image button and the attachment
	 * panel. Empty text shows the image button again.
	 */
	private TextWatcher etwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				iv_sendImage.setVisibility(View.GONE);
				tv_sendText.setVisibility(View.VISIBLE);
				ll_primsg_im_more.setVisibility(View.GONE);

			} else {
				iv_sendImage.setVisibility(View.VISIBLE);
				tv_sendText.setVisibility(View.GONE);
			}
		}
	};

	@Override
    public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 43) {
			PriMsgListItem pmlt = new PriMsgListItem();
			pmlt.setFromID(UserID);
			pmlt.setToID(pmHome.getFid());
			pmlt.setPriMsgID(String.valueOf(System.currentTimeMillis()));
			pmlt.setShowID(pmHome.getShowid());
			pmlt.setHomeImgUrl(pmHome.getHomeImgUrl());
			pmlt.setSunType(pmHome.getSunType());
			pmlt.setMsgInfo(mContext.getString(R.string.tongta));
			pmlt.setMsgData(System.currentTimeMillis());
			pmlt.setMsgType(2);
			pmlt.setSendstats(0);
			pmlt.setIspublic(pmHome.getIspublic());
			ImOutputThread.getInstance().setMsg(pmlt);
			pMsgAdapter.AddListData(pmlt, 0);
			pMsgAdapter.notifyDataSetChanged();
			plView.setSelection(pMsgAdapter.getCount());
			((ImageView) findViewById(R.id.tv_primsg_im_tongta))
					.setVisibility(View.GONE);
		}
    }
    
	@Override
    public void onNegativeButtonClicked(int requestCode) {
    	
    }
    
	@Override
    public void onNeutralButtonClicked(int requestCode) {
    }
	 @Override
     protected void onSaveInstanceState(Bundle outState) {
         // Saved under the same key that onCreate reads back; nothing is saved when no camera or
         // gallery URI has been set.
         if (this.imageFileUri != null) {
             outState.putString("imageFileUri", "" + this.imageFileUri.toString());
         }
         super.onSaveInstanceState(outState);
     }
}
