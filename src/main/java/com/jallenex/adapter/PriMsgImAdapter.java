/*
 * Backs a chat list view for private messages. It keeps an ordered list of message items, and each
 * item is stamped on insertion with the gap in milliseconds to the item before it, or to the
 * current time for the first. Each row uses a right-side layout when the sender id equals the
 * stored user id and a left-side layout otherwise. Binding fills the message body by type, then
 * the sender's avatar and name in one of three modes chosen from ispublic, iskonggai or neither,
 * then a time label and a failure notice. Click and long-click handlers are the hosting Activity
 * itself, which must implement both listener interfaces, and each view carries its message item as
 * its tag.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.db.AddBookDBHelper;
import com.jallenex.db.FriendDBHelper;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.JsonMsginfo;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.struct.TouXiangList;
import com.jallenex.struct.TouXiangListItem;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMImageView;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/** 私信聊天记录 适配器
 */
public class PriMsgImAdapter extends BaseAdapter {

    /**
     * Rows in the order they were added; each item's timesnap is measured against whichever item
     * was last in the list at the moment it was added.
     */
    private List<PriMsgListItem> listViewData = new ArrayList<PriMsgListItem>();
    /**
     * The current user's id, copied once in the one-argument constructor; getItemViewType compares
     * every sender id against this copy.
     */
    private String Userid;
    private Activity act;
    private ImageLoader imgloader;
    private DisplayImageOptions options,options_yuan;
    /**
     * Set to 1 by the single-item AddListData when an appended item has isgongkai above zero, or
     * through setIskonggai; while ispublic is 0, a value above zero selects the named-profile
     * branch in SetViewData instead of the anonymous one.
     */
    private int iskonggai=0;
    public void setIspublic(long ispublic) {
       this.ispublic = ispublic;
    }
    public long getIspublic() {
       return ispublic;
    }
    public void setIskonggai(int iskonggai)
    {
    	this.iskonggai=iskonggai;
    }
    public int getIskonggai()
    {
    	return this.iskonggai;
    }
    /**
     * Null until the first row whose sender takes the profile branch is bound, and reset to null
     * by clearNetData.
     */
    private  AddBookListItem booknick;
    /**
     * Above zero selects the public branch in SetViewData, which labels other senders with the
     * nickname alone, without the mobile suffix or the address book lookup.
     */
    private long ispublic=0;
    /**
     * Builds a profile for formID by layering two sources. Nickname, picture and mobile are first
     * taken from the in-memory friend list, and then any non-empty value from the friend database
     * overwrites them. The contact name comes only from the database. Any field still empty ends
     * as "", so callers can read the result without null checks. Long.parseLong throws
     * NumberFormatException for a non-numeric id, and this method does not catch it.
     */
    private AddBookListItem getnick(String formID)
    {
    	AddBookListItem nick= new AddBookListItem();
    	AddBookListItem bookitem=FriendDBHelper.getInstance().getItemById(Long.parseLong(formID)); //得到数据库中的资料
	    
	    //得到foremote中得到的资料
	    primsgfirendlist flist = primsgfirendlist.getInstance();
	    primsgfrienditem item= flist.getfriend(StringUtils.convertString(formID));
	    if(item!=null)
	    {
	    	if(StringUtils.isNotEmpty(item.nickname))
	    		nick.setNickname(item.nickname); //得到昵称
	    	if(StringUtils.isNotEmpty(item.pic))
	    		nick.setPic(item.pic); //得到图片
	    	if(StringUtils.isNotEmpty(item.mobile))
	    		nick.setMobile(item.mobile); //得到手机号
	    }
	    if(bookitem!=null)
	    {
	    	//得到数据库中得到的最新值
	    	if(StringUtils.isNotEmpty(bookitem.getNickname()))
	    		nick.setNickname(bookitem.getNickname()); //得到昵称
	    	if(StringUtils.isNotEmpty(bookitem.getPic()))
	    		nick.setPic(bookitem.getPic()); //得到图片
	    	if(StringUtils.isNotEmpty(bookitem.getMobile()))
	    		nick.setMobile(bookitem.getMobile()); //得到手机号
	    	if(StringUtils.isNotEmpty(bookitem.getContactname()))
	    		nick.setContactname(bookitem.getContactname());
	    }
	    if(StringUtils.isEmpty(nick.getContactname()))  nick.setContactname("");
		if(StringUtils.isEmpty(nick.getNickname()))  nick.setNickname("");
		if(StringUtils.isEmpty(nick.getPic()))  nick.setPic("");
		if(StringUtils.isEmpty(nick.getMobile()))  nick.setMobile("");
	    return nick;
    }
    /**
     * After delegating, sets up two option sets: options for message and share pictures, and
     * options_yuan, which rounds avatars with a 17dp corner radius. Both show the default avatar
     * while an image loads and when it fails.
     */
    public PriMsgImAdapter(Activity act) {
        this(act, 0);
        imgloader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defalut_touxiang)
			.showImageOnFail(R.drawable.defalut_touxiang)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
			.build();
        options_yuan = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalut_touxiang)
		.showImageOnFail(R.drawable.defalut_touxiang)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(Utils.dip2px(act, 17)))// 设置成圆角图片
		.build();
        Userid = KKeyeKeyConfig.getInstance().getString(
                "userid", "");
    }

    /**
     * Stores only the Activity; the loader, the option sets and Userid are filled in by the
     * one-argument constructor after it delegates here.
     */
    public PriMsgImAdapter(Activity act, int type) {
        this.act = act;
    }

    /**
     * Appends each item not already present by PriMsgListItem's equals and gives it a timesnap:
     * the absolute gap in ms to the current time when the list is empty, otherwise to the list's
     * last item, which can be one added earlier in this same call. Example: a last item at
     * 1,000,000 and a new one at 1,400,000 give 400,000, which is above the 300,000 threshold, so
     * that row shows its send time. An exception stops the loop but keeps the items already added.
     */
    public void AddListData(List<PriMsgListItem> data, int InsertType) {
        try {
                for (PriMsgListItem sdata : data) {
                    if (!listViewData.contains(sdata)) {
                        if (listViewData.size() <= 0){
                            sdata.setTimesnap(Math.abs(sdata.getMsgData() - System.currentTimeMillis()));
                        }else {
                            PriMsgListItem tmp = listViewData.get(listViewData
                                    .size() - 1);
                            sdata.setTimesnap(Math.abs(sdata.getMsgData()
                                    - tmp.getMsgData()));
                        }
                        listViewData.add(sdata);
                    }
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the item from the in-memory list and deletes it from the message database; the
     * caller has to notify the adapter for the row to disappear.
     */
    public void  delete(PriMsgListItem data)
    {
    	listViewData.remove(data);
    	PriMsgDBHelper.getInstance().delPriMsgItem(data);
    }
    /**
     * Matches on PriMsgID. For an existing entry it copies in the new send status and message time
     * and appends nothing, so a later report for the same message updates its row instead of
     * adding a second one. Otherwise the item is appended with a timesnap worked out as in the
     * list overload. A null PriMsgID on the argument throws inside the try, and the exception is
     * only printed.
     */
    public void AddListData(PriMsgListItem data, int InsertType) {
        try {
        	boolean flag=true;
        	PriMsgListItem last=null;
        	for (PriMsgListItem s : listViewData) {
        		if(data.getPriMsgID().equals(s.getPriMsgID()))
            	{
        			s.setSendstats(data.getSendstats()); //修改发送状态
        			s.setMsgData(data.getMsgData()); //当前消息的时间
        			if(last!=null) //设置时间差
        				data.setTimesnap(Math.abs(data.getMsgData()-last.getMsgData()));
        			flag=false;       
            		break;
            	}
        		last=s;
        	}
        	if( flag )
            {
            	if (listViewData.size() <= 0){
                    data.setTimesnap(Math.abs(data.getMsgData() - System.currentTimeMillis()));
                }else {
                    PriMsgListItem tmp = listViewData.get(listViewData
                            .size() - 1);
                    data.setTimesnap(Math.abs(data.getMsgData()
                            - tmp.getMsgData()));
                }
            	
            	// One flagged message switches the whole adapter to the named-profile branch, for
            	// every row and not just this one.
            	if(data.getIsgongkai()>0)
            	{
            		
            		this.iskonggai=1;
            	}
                listViewData.add(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also clears the image loader's memory cache, which is shared by every loader user, and the
     * sender looked up, so a reload shows friend info that came later (getpub).
     */
    public void clearNetData() {
        listViewData.clear();
        booknick = null;
        imgloader.clearMemoryCache();
    }

    private List<PriMsgListItem> removes(List<PriMsgListItem> data) {
        return data;
    }

    /**
     * Inflated with no parent, so the width and height attributes on the row layout's root are
     * ignored and the list supplies its own.
     */
    private View inflateView(int id) {
        return ((LayoutInflater) MainApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(id, null);
    }

    @Override
    public int getCount() {
        return listViewData.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of an exception; a negative position
        // still throws.
        return listViewData.size() > position ? listViewData.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public int GetMsgType(PriMsgListItem pmlt){
        int result = IMsgViewType.IMVT_TO_MSG;
        if (pmlt.getMsgType() == MSGTYPE_TEXT)
            result = IMsgViewType.IMVT_ME_MSG;
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        PriMsgListItem pmlt = listViewData.get(position);
        // Returns 0 (IMVT_ME_MSG, right layout) when the sender id equals the current user id,
        // and 1 otherwise. This is an exact match, not a substring test.
        return pmlt.getFromID().equals(Userid) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, because the list hands back a
        // recycled row only to a position of the same type; that lets getView trust a convertView
        // to hold the correct side's layout.
        return 2;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        PriMsgListItem item = listViewData.get(position);
        ViewHolder holder;
        // Only new views are inflated and searched; a recycled view already carries its holder as
        // its tag.
        if (cv == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == IMsgViewType.IMVT_ME_MSG) {
                cv = inflateView(R.layout.primsg_im_right_text);
            } else {
                cv = inflateView(R.layout.primsg_im_left_text);
            }
            holder.iv_im_userhead = (ImageView) cv
                    .findViewById(R.id.iv_im_userhead);
            holder.tv_im_username = (IMTextView)cv
                    .findViewById(R.id.tv_im_username);
            holder.tv_im_chatcontent = (EmojiconTextView)cv
                    .findViewById(R.id.tv_im_chatcontent);
            holder.iv_im_chatcontent = (IMImageView)cv
                    .findViewById(R.id.iv_im_chatcontent);
            // Set once per inflated view, because it stays the same across bindings.
            holder.iv_im_chatcontent.setScaleType(ScaleType.FIT_XY);
            holder.tv_im_sendtime = (IMTextView) cv
                    .findViewById(R.id.tv_im_sendtime);
            holder.tv_im_sendstatus = (IMTextView) cv
                    .findViewById(R.id.tv_im_sendstatus);
            holder.iv_im_chatcontent_share = (IMImageView) cv.findViewById(R.id.iv_im_chatcontent_share);
            holder.rl_im_chatcontent_share =(RelativeLayout)cv.findViewById(R.id.rl_im_chatcontent_share);
            cv.setTag(holder);
        }else {
           holder =  (ViewHolder) cv.getTag();
        }
        SetViewData(position, holder);
        
        return cv;
    }

    /**
     * Binds in three passes: body, then sender, then time and status. It returns the position
     * unchanged. Each pass sets the visibility of the views it drives because the holder may come
     * from a row that showed another message.
     */
    public int SetViewData(int position, ViewHolder vh) {
        PriMsgListItem pmlt = listViewData.get(position);
        //先设置聊天内容
        long MsgType = pmlt.getMsgType();
        // Hidden first so that only the share branch can show it.
        vh.rl_im_chatcontent_share.setVisibility(View.GONE);
        // Text, TONGTA and GONGKA messages all render MsgInfo as emoji-capable text; the tag tells
        // the Activity's long-click handler which message was pressed.
        if (MsgType == MSGTYPE_TEXT 
                || MsgType == MSGTYPE_TONGTA
                || MsgType == MSGTYPE_GONGKA) {
            vh.tv_im_chatcontent.setVisibility(View.VISIBLE);
            vh.tv_im_chatcontent.setText(pmlt.getMsgInfo());

            vh.tv_im_chatcontent.setOnLongClickListener((OnLongClickListener)act);
        	vh.tv_im_chatcontent.setTag(pmlt);
            vh.iv_im_chatcontent.setVisibility(View.GONE);
        } else if (MsgType == MSGTYPE_IMAGE) {
            vh.iv_im_chatcontent.setVisibility(View.VISIBLE);
            // A value that is not a URL is taken as a local path and decoded through
            // ImageUtil.myScaleBitmap; if that returns null, no image is set here.
            if (!StringUtils.isUrl(pmlt.getMsgInfo())) {
                Bitmap pBm = ImageUtil.myScaleBitmap(pmlt.getMsgInfo());
                if (pBm != null)
                    vh.iv_im_chatcontent.setImageBitmap(pBm);
            }else {
                imgloader.displayImage(pmlt.getMsgInfo(),
                        vh.iv_im_chatcontent, options);
                
            }
        	vh.iv_im_chatcontent.setOnClickListener((OnClickListener)act);
            vh.iv_im_chatcontent.setOnLongClickListener((OnLongClickListener)act);
            vh.iv_im_chatcontent.setTag(pmlt);
            vh.tv_im_chatcontent.setVisibility(View.GONE);
            vh.rl_im_chatcontent_share.setVisibility(View.GONE);
        }else if(MsgType == MSGTYPE_SHARE){
        	vh.rl_im_chatcontent_share.setVisibility(View.VISIBLE);
        	// For a share, MsgInfo holds JSON read into JsonMsginfo, and its picture is loaded
        	// only when the raw MsgInfo is not itself a URL; when StringToT returns null the panel
        	// stays visible without an image, tag or click handler.
        	JsonMsginfo jsonMsginfo =JalleNexTool.StringToT(pmlt.getMsgInfo(), JsonMsginfo.class);
            if (null != jsonMsginfo) {
            	if (!StringUtils.isUrl(pmlt.getMsgInfo()))
                    imgloader.displayImage(jsonMsginfo.getPic(),
                            vh.iv_im_chatcontent_share, options);
                
            	vh.rl_im_chatcontent_share.setOnClickListener((OnClickListener)act);
            	vh.rl_im_chatcontent_share.setTag(pmlt);
            }
            vh.tv_im_chatcontent.setVisibility(View.GONE);
            vh.iv_im_chatcontent.setVisibility(View.GONE);
        }
        //再设置用户信息包括昵称和头像
        if(getIspublic()>0L)
        {  
        	 // In public mode the first branch shows the stored USERIMAG and NICK values; the
        	 // other branch shows the cached getnick profile's picture and nickname.
        	 vh.iv_im_userhead.setOnClickListener((OnClickListener)act);
             vh.iv_im_userhead.setTag(pmlt);
            
            String curUserID=KKeyeKeyConfig.getInstance().getString("userid", "");
            if(StringUtils.convertString(curUserID)==StringUtils.convertString(pmlt.getFromID()))
            {
            	 imgloader.displayImage(
                         KKeyeKeyConfig.getInstance().getString(
                                 "USERIMAG", ""),
                         vh.iv_im_userhead, options_yuan);
                 vh.tv_im_username.setText(KKeyeKeyConfig.getInstance().getString("NICK", ""));
            }
            else
            {  	
            	// Looked up once and then reused for every later row from another sender, until
            	// clearNetData.
            	if(booknick==null)
            		booknick=getnick(pmlt.getFromID());
            		
            	imgloader.displayImage(booknick.getPic(),vh.iv_im_userhead, options_yuan);
                vh.tv_im_username.setText(booknick.getNickname()); //得到昵称
            }
        }
        else
        {   
        	if(this.iskonggai>0)
        	{
        		  //空该的得到资料
                vh.iv_im_userhead.setOnClickListener((OnClickListener)act);
                vh.iv_im_userhead.setTag(pmlt);
                
                String curUserID=KKeyeKeyConfig.getInstance().getString("userid", "");
                if(StringUtils.convertString(curUserID)==StringUtils.convertString(pmlt.getFromID()))
                {
                	 imgloader.displayImage(
                             KKeyeKeyConfig.getInstance().getString(
                                     "USERIMAG", ""),
                             vh.iv_im_userhead, options_yuan);
                     vh.tv_im_username.setText(KKeyeKeyConfig.getInstance().getString("NICK", ""));
                }
                else
                {
                	if(booknick==null)
                		booknick=getnick(pmlt.getFromID());
                	
                    imgloader.displayImage(booknick.getPic(),vh.iv_im_userhead, options_yuan);
                    // The label starts as the nickname, is replaced by the contact name when one
                    // is set, and then has the mobile number appended in brackets. When both
                    // nickname and mobile are present, the address book is searched by mobile. The
                    // first hit's nickname then replaces the name and is stored as booknick's
                    // contact name. Example: nickname "Amy", no contact name, mobile "m1" and an
                    // address book entry "Aunt" give "Aunt(m1)"; with no entry the label is
                    // "Amy(m1)".
                    String showStr = "";
                    if (StringUtils.isNotEmpty(booknick.getNickname()))
                        showStr = booknick.getNickname();
                    if(StringUtils.isNotEmpty(booknick.getContactname())) //得到通讯录的名称
                    	showStr=booknick.getContactname();
                    if (StringUtils.isNotEmpty(booknick.getMobile())) {
                        showStr += "(" + booknick.getMobile() + ")";
                        if (StringUtils.isNotEmpty(booknick.getNickname()) && StringUtils.isNotEmpty(booknick.getNickname())){
                            String nameInContacts="";
                            List<AddBookListItem> result =AddBookDBHelper.getInstance().GetAddBookInfo(
                                    booknick.getMobile()); // 获取通讯录中的名称
                            if (null != result && result.size() > 0) { // 通讯录中取名称
                            	nameInContacts=result.get(0).getNickname();
                            }
                            if(StringUtils.isNotEmpty(nameInContacts))
                            {
                            	showStr=nameInContacts+"("+booknick.getMobile()+")";
                            	booknick.setContactname(nameInContacts); //设置通讯录中的名称
                            }
                              
                        }
                    }
                    vh.tv_im_username.setText(showStr);
                }
        	}
        	else
        	{
        		//匿名得到资料
                TouXiangList txl = TouXiangList.getInstance();
                TouXiangListItem txlt = txl.get(
                		StringUtils.convertString(pmlt.getShowID()),
                		StringUtils.convertString(pmlt.getFromID()));
                vh.iv_im_userhead.setImageResource(R.drawable.touxiang_niming);
                vh.tv_im_username.setText(txlt.getNick());
        	}
        }

       
    
        //设置发送时间
        if(IMsgSendType.ISEND_SUCESS==pmlt.getSendstats()){ //只有发送成功了才判断时间
            if( pmlt.getTimesnap()>300000L){
                String stext = StringUtils.ToMHS(pmlt.getMsgData());
                vh.tv_im_sendtime.setText(stext);
                vh.tv_im_sendtime.setVisibility(View.VISIBLE);
            }else {
                vh.tv_im_sendtime.setVisibility(View.GONE);
            }
        }else{
            vh.tv_im_sendtime.setVisibility(View.GONE);
        }
        //设置发送状态
        if(IMsgSendType.ISEND_FAIL==pmlt.getSendstats()){
            vh.tv_im_sendstatus.setText("发送失败!");
            vh.tv_im_sendstatus.setVisibility(View.VISIBLE);
            vh.tv_im_sendstatus.setOnClickListener((OnClickListener)act);
            vh.tv_im_sendstatus.setTag(pmlt);
        } else
            vh.tv_im_sendstatus.setVisibility(View.GONE);
        return position;
    }

    /**
     * These values double as getItemViewType results, so they must stay 0 and 1 to fit
     * getViewTypeCount.
     */
    public interface IMsgViewType {
        // 0自己的消息(右), 1对方的消息(左)
        public final static int IMVT_ME_MSG = 0;
        public final static int IMVT_TO_MSG = 1;
    }

    /**
     * Compared against PriMsgListItem.getSendstats; only ISEND_SUCESS can show a send time, and
     * only ISEND_FAIL shows the failure notice.
     */
    public interface IMsgSendType {
        // 发送状态
        public final static int ISEND_SENDING = 0;
        public final static int ISEND_SUCESS = 1;
        public final static int ISEND_FAIL = 2;
    }

    /**
     * Message kinds read from getMsgType and switched on in SetViewData to choose which body views
     * are shown.
     */
    public static final int MSGTYPE_TEXT = 0; // 文本消息
    public static final int MSGTYPE_IMAGE = 1; // 图片消息
    public static final int MSGTYPE_TONGTA = 2; // 同她消息
    public static final int MSGTYPE_GONGKA = 3; // 公卡消息
    public static final int MSGTYPE_SHARE = 4; // 分享消息
 
    /**
     * Caches a row's child views; one holder per inflated row, stored as its tag. Both layouts
     * must contain every id looked up in getView, since each view is cast and then used without a
     * null check.
     */
    public static class ViewHolder{
        public ImageView iv_im_userhead;
        public IMTextView tv_im_username;
        public EmojiconTextView tv_im_chatcontent;
        public IMImageView iv_im_chatcontent;
        public IMImageView iv_im_chatcontent_share;
        public RelativeLayout rl_im_chatcontent_share;
        public IMTextView tv_im_sendtime;
        public IMTextView tv_im_sendstatus;
    }
}
