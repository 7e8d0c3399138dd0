/*
 * Backs a comment list: it holds ContentPlListItem rows, skipping duplicates on insert, and binds
 * each one into a recycled row view through a ViewHolder. getView chooses between the single
 * no-data hint and a filled row, and SetViewData then works out the commenter's display name, an
 * optional reply prefix, the avatar and the time. Real names come from the shared
 * ContentFriendList, and anonymous nicknames come from TouXiangList, keyed by showId and user id.
 * The original poster's two names are built by setLZInfo, which must run before rows replying to
 * the poster are bound. Per-row reply state lives in fields that SetViewData resets on each call.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.activity.PackageConfig;
import com.jallenex.struct.ContentFriendList;
import com.jallenex.struct.ContentPlListItem;
import com.jallenex.struct.ContentUserItem;
import com.jallenex.struct.TouXiangList;
import com.jallenex.struct.TouXiangListItem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class ContentItemAdapter extends BaseAdapter {
	
	private List<ContentPlListItem> listViewData = new ArrayList<ContentPlListItem>();
	/**
	 * Only setIsHasData and deleteitem change this flag; adding items never sets it back to true,
	 * so once the list has been emptied the caller must set it again.
	 */
	private boolean isHasData = true;
	private Activity act;
	/**
	 * Used with a user id as the lookup key for anonymous nicknames in TouXiangList.
	 */
	private long showId;
	private boolean isPublic;// 楼主的状态
	private long lz_UserId;// 楼主状态时的userid
	/**
	 * The flags and names below are scratch state for the row being bound; SetViewData resets the
	 * flags at its start and clears the names once it has used them, so nothing carries into the
	 * next row.
	 */
	private boolean isAnstwer_self = false;// 回复的是否是本人
	// 是否为回复的真实姓名
	private boolean isAnswerReal = false;
	//回复姓名信息
	private String nimingNAME="";
	private String publicName="";
	public void setIsHasData(boolean isHasData) {
		this.isHasData = isHasData;
	}

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * A public poster is shown under the label "楼主" with the nickname from TouXiangList as the
	 * anonymous name; an anonymous poster is shown under the friend-list nickname, with "楼主" as
	 * the anonymous name.
	 */
	private void initLZName(){
		if(isPublic){
			//是回复实名的情况
			lz_RealName = "楼主";
			//匿名信息是从列表中获取
			TouXiangListItem friend = TouXiangList.getInstance().get(showId, lz_UserId);
			if(friend != null){
				lz_AnoName = friend.getNick();
			}
		}else{
			//是回复匿名信息的,匿名默认是楼主两个中文
			lz_RealName = getLZNickName();
			lz_AnoName = "楼主";
		}
	}

	public String getLZRealName() {
		return lz_RealName;
	}

	public String getLZAnoName() {
		return lz_AnoName;
	}

	public ContentItemAdapter(Activity act,long showId,long lz_uid, boolean pubStatus) {
		// Shows the default avatar while loading or on failure, caches to disk, and rounds corners
		// with an 18dp radius converted to pixels.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_touxiang).showImageOnFail(R.drawable.defalut_touxiang).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(act, 18.0F))).build();
		this.act = act;
		this.showId = showId;
		this.isPublic = pubStatus;
		this.lz_UserId = lz_uid;
		imageLoader = ImageLoader.getInstance();
	}

	public ContentItemAdapter(Activity act,long showId) {
		// Uses poster id 0 and anonymous status; the poster names stay null until setLZInfo runs,
		// because the constructor does not call initLZName.
		this(act, showId, 0, false);
	}
	

	
	/**
	 * Stores the poster's id and status, then rebuilds lz_RealName and lz_AnoName, which reply
	 * prefixes and the poster's nickname rely on.
	 */
	public void setLZInfo(boolean pubStatus,long lz_uid){
		this.isPublic = pubStatus;
		//楼主的userid
		this.lz_UserId = lz_uid;
		//初始化楼主的名字信息
		initLZName();
	}

	public void clearNetData() {
		listViewData.clear();
	}

	// 清除原有数据源
	public void clearData() {
		// Locks on the adapter itself, so only callers that also synchronize on it are kept out
		// while clearing.
		synchronized (this) {
			if (listViewData != null) {
				listViewData.clear();
			}
		}
	}

	// 删除评论，删空后标记为无数据
	public void deleteitem(ContentPlListItem item) {
		// Removal and the later duplicate checks both depend on ContentPlListItem equality.
		listViewData.remove(item);
		if (listViewData.size() == 0) {
			isHasData = false;
		}
	}

	// 添加评论
	public void AddListData(List<ContentPlListItem> data) {
		// Each incoming item is checked with a linear contains scan, so a batch of m items against
		// n stored ones costs about n×m comparisons; any exception is printed and the rest of the
		// batch is dropped.
		try {
			if (data != null && data.size() > 0) {
				for (ContentPlListItem s : data) {
					// 判断数据是否已存在(如果已存在，不再添加到数据源)
					if (listViewData.contains(s) == false) {
						listViewData.add(s);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void AddListData(ContentPlListItem data) {
		try {
			if (data != null && listViewData.contains(data) == false) {
				listViewData.add(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private List<ContentPlListItem> removes(List<ContentPlListItem> data) {
		return data;
	}

	/**
	 * Inflates through the application context with no parent, so the row gets no layout params
	 * from the ListView.
	 */
	private View inflateView(int resId) {
		return ((LayoutInflater) MainApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null);
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so the no-data hint has a slot to appear in.
		return listViewData.size() == 0 ? 1 : listViewData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the placeholder row, e.g. position 0 when the list is empty.
		return listViewData.size() > position ? listViewData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		ViewHolder viewholder;
		// Only a freshly inflated view needs its child lookups; a recycled view brings its holder
		// back through the tag.
		if (cv == null) {
			viewholder = new ViewHolder();
			cv = inflateView(R.layout.homeitempl_item);
			viewholder.iv_pl_touxiang = (ImageView) cv.findViewById(R.id.iv_homeitem_pl_touxiang);
			viewholder.tv_pl_nick = (IMTextView) cv.findViewById(R.id.tv_homeitem_pl_nick);
			viewholder.tv_pl_content = (EmojiconTextView) cv.findViewById(R.id.tv_home_item_pl_content);
			viewholder.tv_pl_time = (IMTextView) cv.findViewById(R.id.tv_home_item_pl_time);
			viewholder.tv_no_data = (IMTextView) cv.findViewById(R.id.tv_no_data);
			viewholder.rl_home_title_icon = (RelativeLayout) cv.findViewById(R.id.rl_home_title_icon);
			viewholder.tv_answer = (IMTextView) cv.findViewById(R.id.tv_answer);
			viewholder.tv_user = (IMTextView) cv.findViewById(R.id.tv_user);
			cv.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) cv.getTag();
		}
		// 若没有数据要显示，只显示一个提示文字
		if (isHasData == false) {
			viewholder.tv_no_data.setVisibility(View.VISIBLE);
			viewholder.rl_home_title_icon.setVisibility(View.GONE);
		} else {
			viewholder.tv_no_data.setVisibility(View.GONE);
			viewholder.rl_home_title_icon.setVisibility(View.VISIBLE);
			// With isHasData true but an empty list, the single row is shown but left unfilled.
			if (listViewData.size() > 0) {
				SetViewData(position, viewholder);
			}
		}

		return cv;
	}

	/**
	 * 把指定位置的评论数据填到对应的控件上
	 * @param position
	 * @param vh
	 */
	public int SetViewData(int position, ViewHolder vh) {
		// These flags are fields, so without this reset a previous row's reply state would leak
		// into this one.
		isAnswerReal = false;
		isAnstwer_self = false;
		ContentPlListItem cplt = listViewData.get(position);
		boolean curAno;// 当前回复是否为匿名
		if (cplt.getAnonymous() == 1) {
			curAno = true;
		} else {
			curAno = false;
		}
		boolean isLZ;// 当前回复是否是楼主
		if (cplt.getUserid() == lz_UserId) {
			isLZ = true;
		} else {
			isLZ = false;
		}
		ContentFriendList friendList = ContentFriendList.getInstance();
		ContentUserItem curUser = friendList.getfriend(cplt.getUserid());
		TouXiangList anoTXList = TouXiangList.getInstance();// 匿名头像的对象列表

		String sToNick = "";
		String fci = cplt.getForcommentid();
		// 通过回复Forcommentid值的做的显示
		ContentPlListItem forItem = getItemById(fci);
		if (forItem != null) {
			boolean forAno;// 回复谁是否为匿名
			if (forItem.getAnonymous() == 1) {
				forAno = true;
			} else {
				forAno = false;
			}
			// 回复的是楼主
			if (forItem.getUserid() == lz_UserId) {
				// A poster replying to their own comment with the same visibility gets no prefix.
				// For example, a public poster (isPublic true) replying non-anonymously to their
				// own non-anonymous comment gets none.
				if (isLZ && isPublic && !curAno && !forAno) {// 这种楼主状态下的非匿名回复
					// 不需要显示
					sToNick = "";
					isAnstwer_self = false;
				} else if (isLZ && !isPublic && curAno && forAno) {// 这种匿名楼主状态下的匿名回复
					// 不需要显示
					sToNick = "";
					isAnstwer_self = false;
				} else {
					if (forAno) {// 回复的是匿名楼主
						sToNick = "回复 " + lz_AnoName + ":  ";
						nimingNAME=lz_AnoName;
						isAnswerReal = false;
					} else {// 回复的是实名楼主
						sToNick = "回复 " + lz_RealName + ":  ";
						publicName=lz_RealName;
						isAnswerReal = true;
					}
					// The stored "userid" setting identifies the signed-in user; when the reply
					// targets them, the name goes to tv_user instead of the prefix.
					if (String.valueOf(forItem.getUserid()).equals(KKeyeKeyConfig.getInstance().getString("userid", ""))) {
						isAnstwer_self = true;
					} else {
						isAnstwer_self = false;
						publicName="";
						nimingNAME="";
					}
				}
			} else {// 回复的是非楼主
				String forName = "";// 回复的名字
				// If no nickname is found, forName stays empty and the prefix reads "回复 :  ".
				if (forAno) {// 回复的是匿名人
					TouXiangListItem forTXItem = anoTXList.get(showId, forItem.getUserid());
					if (forTXItem != null) {
						if (forTXItem.getNick() != null) {
							forName = forTXItem.getNick();
							nimingNAME=forName;
							isAnswerReal = false;
						}
					}
					
				} else {// 回复的是实名人
					ContentUserItem forUser = friendList.getfriend(forItem.getUserid());
					if (forUser != null) {
						if (forUser.getNickname() != null) {
							forName = forUser.getNickname();
							publicName=forName;
							isAnswerReal = true;
						}
					}
				}
				sToNick = "回复 " + forName + ":  ";
				if (String.valueOf(forItem.getUserid()).equals(KKeyeKeyConfig.getInstance().getString("userid", ""))) {
					isAnstwer_self = true;
				} else {
					isAnstwer_self = false;
					publicName="";
					nimingNAME="";
				}
			}
		}
		String content = cplt.getContent();
		// A reply to the signed-in user shows tv_answer and the target name in tv_user, with the
		// content left unprefixed.
		if (isAnstwer_self) {
			vh.tv_answer.setVisibility(View.VISIBLE);
			vh.tv_user.setVisibility(View.VISIBLE);
			if (isAnswerReal) {
				vh.tv_user.setText(publicName);
			}else {
				vh.tv_user.setText(nimingNAME);
			}
			vh.tv_pl_content.setText(content);
		} else {
			vh.tv_answer.setVisibility(View.GONE);
			vh.tv_user.setVisibility(View.GONE);
			vh.tv_pl_content.setText(sToNick+content);
		}
		
		
		// Clears the names after each row so the next call starts from empty strings.
		publicName="";
		nimingNAME="";
		// 姓名获取
		String curName = "";
		if (isLZ) {
			if (curAno) {
				curName = lz_AnoName;
			} else {
				curName = lz_RealName;
			}
		} else {
			if (curAno) {
				TouXiangListItem curTXItem = anoTXList.get(showId, cplt.getUserid());
				if (curTXItem != null) {
					if (curTXItem.getNick() != null) {
						curName = curTXItem.getNick();
					}
				}
			} else if (curUser != null) {
				curName = curUser.getNickname();
			}
		}
		// 当前用户是自己
		if (String.valueOf(cplt.getUserid()).equals(KKeyeKeyConfig.getInstance().getString("userid", ""))) {
			vh.tv_pl_nick.setTextColor(act.getResources().getColor(R.color.dark_green));
			vh.tv_pl_nick.setTextSize(15);
		}else{
			vh.tv_pl_nick.setTextColor(Color.parseColor("#7e7b76"));
			vh.tv_pl_nick.setTextSize(13);
		}
		vh.tv_pl_nick.setText(curName);
		//回复用户头像设置
		if (!curAno) {
			String headImg = curUser != null ? curUser.getPic() : null;
			if (StringUtils.isEmpty(headImg)) {
				// Cancels any pending load on this recycled ImageView so a late image from an
				// earlier row cannot replace the default avatar.
				imageLoader.cancelDisplayTask(vh.iv_pl_touxiang);
				vh.iv_pl_touxiang.setImageResource(R.drawable.defalut_touxiang);
			} else {
				imageLoader.displayImage(headImg, vh.iv_pl_touxiang, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ImageView iv = (ImageView) view;
						iv.setImageResource(R.drawable.defalut_touxiang);
					}
				});
			}
			vh.iv_pl_touxiang.setTag(cplt);
			// The Activity must implement View.OnClickListener or this cast throws; the click
			// handler reads the comment from the tag.
			vh.iv_pl_touxiang.setOnClickListener((View.OnClickListener) act);
		}else {
			// Anonymous commenters get a fixed avatar and no click, with the tag cleared so a
			// recycled view keeps no stale comment.
			vh.iv_pl_touxiang.setImageResource(R.drawable.touxiang_niming);
			vh.iv_pl_touxiang.setTag(null);
			vh.iv_pl_touxiang.setOnClickListener(null);
		}
		
		// Adds PackageConfig.timestamp to the publish timestamp before formatting.
		String sDate = StringUtils.convertDate((cplt.getPubtimestamp()+PackageConfig.timestamp));
		vh.tv_pl_time.setText(sDate);
		return position;
	}

	/**
	 * 获取楼主名字
	 */
	
	private String getLZNickName() {
		// Looks up the nickname only while the cached value is empty, then reuses it; if the
		// poster is not in the friend list it returns whatever was cached, possibly null.
		if (StringUtils.isEmpty(lz_NickName)) {
			ContentFriendList contentList = ContentFriendList.getInstance();
			ContentUserItem item = null;
			item = contentList.getfriend(lz_UserId);
			if (item != null) {
				lz_NickName = item.getNickname();
			}
		}
		return lz_NickName;
	}
	private String lz_NickName;
	private String lz_RealName;
	private String lz_AnoName;

	
	/** 根据回复的id来判断回复的是谁*/
	private ContentPlListItem getItemById(String id) {
		// An empty id, or one that converts to 0, means the comment replies to no one.
		if (StringUtils.isEmpty(id)) {
			return null;
		} else {
			long l_id = StringUtils.convertString(id);
			if (l_id == 0) {
				return null;
			}
			if (listViewData == null || listViewData.size() == 0) {
				return null;
			}
			for (ContentPlListItem item : listViewData) {
				if (item.getId() == l_id) {
					return item;
				}
			}
			return null;
		}
	}

	/**
	 * Caches the row's child views in the view tag, so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		public ImageView iv_pl_touxiang;
		public IMTextView tv_pl_nick;
		public EmojiconTextView tv_pl_content;
		public IMTextView tv_pl_time;
		public IMTextView tv_no_data;
		public RelativeLayout rl_home_title_icon;
		public IMTextView tv_answer;
		public IMTextView tv_user;
	}
}
