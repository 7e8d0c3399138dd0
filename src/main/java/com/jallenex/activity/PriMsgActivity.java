/*
 * Shows one row per private-message conversation from PriMsgDBHelper and keeps the list current.
 * LoadData fills the adapter from the database and sends one getpub request for the other parties
 * not yet in the primsgfirendlist cache. getpubSuccess stores the public ones and reloads without
 * asking again, so a reply can't start a new request. The list reloads on each resume and whenever
 * the com.jallenex.messageprimsg broadcast arrives; the receiver is registered from onCreate to
 * onDestroy. The adapter takes each row's name and avatar from the cache, the friend database or
 * the anonymous name list, depending on whether the conversation is public.
 */
package com.jallenex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallenex.R;
import com.jallenex.adapter.MSAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.FriendDBHelper;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.db.UserInfoDBHelper;
import com.jallenex.net.Http;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.struct.TouXiangList;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.struct.primsgpubliclist;
import com.jallenex.struct.primsgpublistitem;
import com.jallenex.struct.primsgpubtojson;
import com.jallenex.utils.AppUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 私信列表：本地数据库里的每个会话(一条秀 + 一个对方)一行，显示最后一条消息。
 * 点一行打开 PriMsgItemActivity，右上角进消息设置。收到新私信时刷新。不知道名字的对方用 getpub 问服务器。
 */
public class PriMsgActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "PriMsgActivity";

	private ListView lv_primsg_home;
	private PriMsgHomeAdapter pAdapter;
	private PriMsgReceiver Receiver;
	/**
	 * The user's own id, read once in onCreate; getOtherId compares message senders with it.
	 */
	private String UserID = "";
	private Http http;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.primsg_home);
		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		UserID = SysPreferences.getString("userid", "");
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.msg_set).setOnClickListener(this);
		lv_primsg_home = (ListView) findViewById(R.id.lv_primsg_home);
		pAdapter = new PriMsgHomeAdapter(this);
		lv_primsg_home.setAdapter(pAdapter);
		lv_primsg_home.setOnItemClickListener(this);
		registerBroadcast();
		setTheme(R.style.CustomLightThemezdy);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads, and asks for names, every time the screen comes back, such as after
		// PriMsgItemActivity closes.
		LoadData(true);
		SendBroadcast();
	}

	@Override
	protected void onDestroy() {
		unregisterBroadcast();
		super.onDestroy();
	}

	/**
	 * 从数据库取各会话的最后一条消息
	 */
	private void LoadData(boolean askNames) {
		List<PriMsgListItem> list = PriMsgDBHelper.getInstance().getPriMsgHomeList();
		pAdapter.addListData(list, MSAdapter.ADD_DATA_TO_TOP);
		pAdapter.notifyDataSetChanged();
		// 还不知道名字的对方，问服务器哪些已经公开(getpub)
		List<primsgpubtojson> unknown = new ArrayList<primsgpubtojson>();
		for (PriMsgListItem item : list) {
			String fid = getOtherId(item);
			// A miss in the cache means no name is known yet for this party.
			if (primsgfirendlist.getInstance().getfriend(StringUtils.convertString(fid)) == null) {
				primsgpubtojson pb = new primsgpubtojson();
				pb.setShowid(StringUtils.convertString(item.getShowID()));
				pb.setToid(StringUtils.convertString(fid));
				unknown.add(pb);
			}
		}
		// askNames is false when the call comes from getpubSuccess, so a reply never triggers
		// another request.
		if (askNames && unknown.size() > 0) {
			if (http == null) {
				http = new Http(this);
			}
			// All unknown parties go out in a single request.
			http.getpub(unknown.toString());
		}
	}

	/**
	 * 公开了的对方：存下昵称和头像，列表里显示出来
	 */
	public void getpubSuccess(primsgpubliclist pplist) {
		for (primsgpublistitem hlt : pplist.items()) {
			if (hlt.ispublic && hlt.friendinfo != null) {
				// uid is set to the conversation's id, so getfriend finds the entry by the same id
				// that LoadData and getView use.
				hlt.friendinfo.uid = hlt.toid;
				UserInfoDBHelper.getInstance().additem(hlt.friendinfo);
				primsgfirendlist.getInstance().add(hlt.friendinfo);
			}
		}
		LoadData(false);
	}

	/**
	 * 会话的对方：自己发的看收信人，收到的看发信人
	 */
	private String getOtherId(PriMsgListItem item) {
		// Example: with UserID "12", a message from "12" to "34" gives "34", and one from "34" to
		// "12" also gives "34".
		if (UserID.equals(item.getFromID())) {
			return item.getToID();
		}
		return item.getFromID();
	}

	@Override
	public void onClick(View v) {
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.msg_set:
			startActivity(new Intent(this, SetMsgActivity.class));
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PriMsgListItem item = pAdapter.getItem(position);
		String fid = getOtherId(item);
		OpenPriMsg opm = new OpenPriMsg();
		opm.setShowid(item.getShowID());
		opm.setFid(fid);
		opm.setHomeImgUrl(item.HomeImgUrl == null ? "" : item.HomeImgUrl);
		opm.setSunType(item.SunType);
		opm.setIspublic(item.getIspublic());
		// Read from the database at tap time rather than taken from the row.
		opm.setIsgongkai(PriMsgDBHelper.getInstance().getPriMsgGongKaiStatus(item.getShowID(), fid));
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// PriMsgItemActivity reads the conversation from "TEMP".
		bundle.putParcelable("TEMP", opm);
		intent.putExtras(bundle);
		intent.setClass(this, PriMsgItemActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * 新私信到了就重新读列表
	 */
	private class PriMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Names are requested too, since a new message can come from a party that isn't known
			// yet.
			LoadData(true);
		}
	}

	private void registerBroadcast() {
		IntentFilter inf = new IntentFilter();
		inf.addAction("com.jallenex.messageprimsg");
		Receiver = new PriMsgReceiver();
		registerReceiver(Receiver, inf);
	}

	private void unregisterBroadcast() {
		if (Receiver != null) {
			try {
				unregisterReceiver(Receiver);
			} catch (IllegalArgumentException e) {
				LogDebugUtil.i(TAG, "PriMsgActivity:---->" + e.getMessage());
				// Only the not-registered error is swallowed; any other one is rethrown.
				if (!e.getMessage().contains("Receiver not registered")) {
					throw e;
				}
			}
			Receiver = null;
		}
	}

	// 告诉 ImService 主界面回来了(马上取一次新消息)
	private void SendBroadcast() {
		Intent broadCast = new Intent();
		broadCast.setAction("com.jallenex.type");
		broadCast.putExtra("IMSERVERKEY", 0);
		sendBroadcast(broadCast);
	}

	/**
	 * 会话列表。公开了的会话显示对方的昵称和头像，匿名的显示这条秀里的匿名名字。
	 */
	private class PriMsgHomeAdapter extends MSAdapter<PriMsgListItem> {

		public PriMsgHomeAdapter(Context cxt) {
			super(cxt);
		}

		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			ViewHolder vh;
			// Views are looked up once per row view and reused when the row is recycled.
			if (cv == null) {
				vh = new ViewHolder();
				cv = inflater.inflate(R.layout.primsg_home_item, null);
				vh.iv_primsg_si_tx = (ImageView) cv.findViewById(R.id.iv_primsg_si_tx);
				vh.tv_primsg_item_two_tip = (IMTextView) cv.findViewById(R.id.tv_primsg_item_two_tip);
				vh.tv_primsg_item_time = (IMTextView) cv.findViewById(R.id.tv_primsg_item_time);
				vh.tv_primsg_content = (IMTextView) cv.findViewById(R.id.tv_primsg_content);
				vh.iv_primsg_image = (ImageView) cv.findViewById(R.id.iv_primsg_image);
				cv.setTag(vh);
			} else {
				vh = (ViewHolder) cv.getTag();
			}
			PriMsgListItem item = mLvDatas.get(position);
			String fid = getOtherId(item);
			String nick = "";
			String pic = "";
			// Either flag shows the real name; the cache comes first, and the friend database is
			// used when the cache gives no nickname.
			if (item.getIspublic() > 0 || item.getIsgongkai() > 0) {
				primsgfrienditem friend = primsgfirendlist.getInstance().getfriend(StringUtils.convertString(fid));
				if (friend != null) {
					nick = friend.nickname;
					pic = friend.getPic();
				}
				if (StringUtils.isEmpty(nick)) {
					AddBookListItem bookitem = FriendDBHelper.getInstance().getItemById(StringUtils.convertString(fid));
					if (bookitem != null) {
						nick = bookitem.getNickname();
						pic = bookitem.getPic();
					}
				}
			} else {
				// Anonymous rows show the name TouXiangList holds for this show and party; pic
				// stays empty, so the default avatar is passed.
				nick = TouXiangList.getInstance()
						.get(StringUtils.convertString(item.getShowID()), StringUtils.convertString(fid)).getNick();
			}
			vh.tv_primsg_item_two_tip.setText(nick == null ? "" : nick);
			AppUtils.displayNetImage(vh.iv_primsg_si_tx, pic, null, R.drawable.defalut_touxiang);
			// getMsgData is taken as epoch milliseconds.
			vh.tv_primsg_item_time.setText(JalleNexTool.Format(new Date(item.getMsgData()), "MM-dd HH:mm"));
			vh.tv_primsg_content.setText(getContentText(item));
			// Hidden explicitly because row views are recycled and may still show an earlier
			// picture.
			if (StringUtils.isEmpty(item.HomeImgUrl)) {
				vh.iv_primsg_image.setVisibility(View.GONE);
			} else {
				vh.iv_primsg_image.setVisibility(View.VISIBLE);
				AppUtils.displayNetImage(vh.iv_primsg_image, item.HomeImgUrl, null,
						R.drawable.imageloader_default_logo);
			}
			return cv;
		}

		// 消息类型：0 文字，1 图片，2 捅TA，4 分享
		private String getContentText(PriMsgListItem item) {
			switch ((int) item.getMsgType()) {
			case 1:
				return "[图片]";
			case 2:
				return mCxt.getString(R.string.tongta);
			case 4:
				return "[分享]";
			// Type 0, and any type not listed, shows the message text, or nothing when that text
			// is null.
			default:
				return item.getMsgInfo() == null ? "" : item.getMsgInfo();
			}
		}

		class ViewHolder {
			ImageView iv_primsg_si_tx;
			IMTextView tv_primsg_item_two_tip;
			IMTextView tv_primsg_item_time;
			IMTextView tv_primsg_content;
			ImageView iv_primsg_image;
		}
	}
}
