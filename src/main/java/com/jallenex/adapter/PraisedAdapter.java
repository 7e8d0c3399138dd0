/*
 * Shows a list of users with their follow state, one row per user. getView makes or reuses a row
 * and its ViewHolder, then SetViewData binds the user at that position. Binding also applies a
 * follow state saved in shared preferences. Avatars load through Universal Image Loader as rounded
 * images. Every clickable view sends its click to the hosting Activity, which must implement
 * View.OnClickListener, with the bound user as the view's tag.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.ParisedUser;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PraisedAdapter extends BaseAdapter {

	/**
	 * Rows in display order; AddListData appends and getView reads by index, and several methods
	 * lock on the adapter while changing it.
	 */
	private List<ParisedUser> listViewData = new ArrayList<ParisedUser>();
	private ImageLoader imgloader;
	private Activity act; 
	private DisplayImageOptions options;		
	/**
	 * Both are set in the constructor to one third of the screen width minus 2, e.g. 1080 px gives
	 * 358.
	 */
	private int imagew=0,imageh=0;

	/**
	 * Kept only for callers through the getter and setter; the adapter itself does not read it.
	 */
	private long timestamp=0L;

	public long getTimestamp()
	{
		return this.timestamp;
	}

	public void setTimestamp(long time)
	{
		this.timestamp=time;
	}

	/**
	 * Value 1 shows only the second nickname view; any other value shows the main nickname plus
	 * the relation label.
	 */
	public int type = 0;
	
	public PraisedAdapter(Activity Act,int type) {
		this.act=Act;
		this.type=type;
		imgloader = ImageLoader.getInstance();
		// The default avatar shows while loading and on failure, and corners are rounded with a
		// radius of 20 dp converted to pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_touxiang) // resource or drawable
				.showImageOnFail(R.drawable.defalut_touxiang) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(Act, 20)))
				.build();
		imagew= imageh=Utils.getScreenWidth(Act)/3-2;
	}
	
	public PraisedAdapter(Activity Act) {
		// Type 0 selects the default row layout described at the type field.
		this(Act,0);
	}

	/**
	 * After this the list is null, so nothing that reads it, such as getCount or getView, may run
	 * again.
	 */
	public void clearDestory()
	{
		clearNetData();
		listViewData = null;
	}

	public void clearData()
	{
		synchronized (this) {
			listViewData.clear();
		}
	}
	/**
	 * Empties the list under the lock, then drops the image loader's memory cache and recycles
	 * bitmaps held in BitmapC.
	 */
	public void clearNetData()
	{
		synchronized (this) {
			for(ParisedUser fan : this.listViewData)
			{}
			this.listViewData.clear();
		}
		ImageLoader.getInstance().clearMemoryCache();
		clearBitmap();
		System.gc();
	}
	/**
	 * Recycles each bitmap not yet recycled, then nulls the map, so later calls do nothing until
	 * BitmapC is set again.
	 */
	public  void clearBitmap()
	{
		if (BitmapC!=null) {
			for(Bitmap bm:BitmapC.values()){
				if (bm!=null&&!bm.isRecycled()) {
					bm.recycle();
				}
			}
			BitmapC.clear();
			BitmapC=null;
		}
	}
	public HashMap<String,  Bitmap> BitmapC;
	
	/**
	 * Appends in order under the lock and ignores an empty list; no change notification is sent,
	 * and a null list throws before the try.
	 */
	public void AddListData(List<ParisedUser> data)
	{
		if(data.size()>0){
			try {
				synchronized (this) {
					for(ParisedUser s:data)
					{
						this.listViewData.add(s);	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private View inflateView(int resource) {
		// Inflates through the application's inflater with no parent view.
		return ((LayoutInflater)MainApplication.getInstance().getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(resource, null);    
	}
	@Override
	public int getCount() {
		return listViewData.size();
	}

	@Override
	public Object getItem(int position) {
		synchronized (this) {
			// A position at or past the end yields null instead of throwing.
			return (listViewData.size() > position) ? listViewData.get(position) : null; 
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void Update(ParisedUser item) {
		// Finds the slot with indexOf, so the match uses ParisedUser's equals; an empty list
		// leaves everything unchanged.
		if(listViewData!=null&&listViewData.size()>0)
			listViewData.set(listViewData.indexOf(item), item);
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so reused rows skip
	 * findViewById.
	 */
	public  static class ViewHolder
	{
		 public ImageView tongxiang;
		 public IMTextView nicheng;
		 public IMTextView guanzhu;
		 public IMTextView xianghuguanzhu;
		 public IMTextView yiguanzhu;
		 public IMTextView myhome_guanzhu_item_ftype;//好友关系
		  public IMTextView myhome_guanzhu_item_nick2;
		  public IMTextView mysun_niming_number;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and given a holder; a recycled row already carries its holder
		// in its tag.
		if(convertView==null)
		{
			ViewHolder vh=new ViewHolder();
			convertView = inflateView(R.layout.fansactivity_item);
			vh.tongxiang = (ImageView) convertView.findViewById(R.id.iv_search_more_item_head_img);
			vh.nicheng = (IMTextView) convertView.findViewById(R.id.myhome_guanzhu_item_nick);
			vh.guanzhu = (IMTextView) convertView.findViewById(R.id.mysun_guanzhu_jiaguanzhu);
			vh.xianghuguanzhu = (IMTextView) convertView.findViewById(R.id.mysun_guanzhu_xianghu);
			vh.yiguanzhu=(IMTextView) convertView.findViewById(R.id.mysun_guanzhu_yiguanzhu);
			vh.myhome_guanzhu_item_ftype= (IMTextView) convertView.findViewById(R.id.myhome_guanzhu_item_ftype);
			vh.mysun_niming_number=(IMTextView) convertView.findViewById(R.id.mysun_niming_number);
			vh.myhome_guanzhu_item_nick2=(IMTextView) convertView.findViewById(R.id.myhome_guanzhu_item_nick2);
			convertView.setTag(vh);
		}
		SetViewData(position, (ViewHolder)convertView.getTag());
		return convertView;
	}
	/**
	 * Binds the row, then applies the saved "isfollowed:position" override to the item at that
	 * position and binds again, so the row reflects the override. The override must come before
	 * the second bind. A tag without ':' or with non-numeric parts throws; a position at or past
	 * the list size is skipped.
	 */
	public int SetViewData(int position, ViewHolder viewHolder) {
		initData(listViewData.get(position), position,viewHolder);
		// saved tag has the form "isfollowed:position"
		if (!TextUtils.isEmpty(KKeyeSharedPreferences.getInstance().getString("praised_user_tag", ""))) {
			String tag = KKeyeSharedPreferences.getInstance().getString("praised_user_tag", "");
			// For a tag "1:3", posi is 3 and isFoll is 1, so the user in row 3 is marked as
			// followed.
			int posi=Integer.parseInt(tag.split(":")[1]);
			int isFoll = Integer.parseInt(tag.split(":")[0]);
			// a tag saved in a longer list names no row of this one
			if (posi < listViewData.size()) {
				ParisedUser lt = listViewData.get(posi);
				lt.setIsfollowed(isFoll);
			}
		}
		if(listViewData!=null&&listViewData.size()>0){
			ParisedUser hlt = listViewData.get(position);
			initData(hlt, position,viewHolder);
		}
		return position;
	}

	private void initData(ParisedUser hlt, int position, ViewHolder viewHolder) {
		String sImageSrc=hlt.pic;
		// The nickname goes into the second view for type 1; otherwise it goes into the main
		// nickname view set below.
		if (type==1) {
			viewHolder.myhome_guanzhu_item_nick2.setVisibility(View.VISIBLE);
			viewHolder.myhome_guanzhu_item_ftype.setVisibility(View.GONE);
			viewHolder.nicheng.setVisibility(View.GONE);
			viewHolder.myhome_guanzhu_item_nick2.setText(hlt.nickname);
		}else {
			viewHolder.myhome_guanzhu_item_nick2.setVisibility(View.GONE);
			viewHolder.myhome_guanzhu_item_ftype.setVisibility(View.VISIBLE);
			viewHolder.nicheng.setVisibility(View.VISIBLE);
			viewHolder.myhome_guanzhu_item_ftype.setText(act.getString(R.string.appname)+"好友");
		}
		// An empty nickname shows a fixed placeholder text instead.
		if (hlt.nickname.equals("")) {
			viewHolder.nicheng.setText("未设置");
		}else {
			viewHolder.nicheng.setText(hlt.nickname);
		}

		// Both flags 1 gives the mutual label, isfollowed 1 alone the followed label, 0 the follow
		// button. For isfans 0 and isfollowed 1, only yiguanzhu is shown. Any other isfollowed
		// value keeps whatever the recycled row showed.
		if (hlt.isfans==1 && hlt.isfollowed==1) {
			viewHolder.xianghuguanzhu.setVisibility(View.VISIBLE);
			viewHolder.yiguanzhu.setVisibility(View.GONE);
			viewHolder.guanzhu.setVisibility(View.GONE);
		}else 
			if (hlt.isfollowed==1) {
				viewHolder.yiguanzhu.setVisibility(View.VISIBLE);
				viewHolder.guanzhu.setVisibility(View.GONE);
				viewHolder.xianghuguanzhu.setVisibility(View.GONE);
			}else 
				if (hlt.isfollowed==0) {
					viewHolder.guanzhu.setVisibility(View.VISIBLE);
					viewHolder.yiguanzhu.setVisibility(View.GONE);
					viewHolder.xianghuguanzhu.setVisibility(View.GONE);
				}
	
		imgloader.displayImage(sImageSrc, viewHolder.tongxiang, options);

		// The cast throws ClassCastException if the Activity does not implement
		// View.OnClickListener.
		viewHolder.tongxiang.setOnClickListener((android.view.View.OnClickListener)act);

		// The item records its row and is set as each view's tag, so the Activity's click handler
		// can tell which user and row were clicked.
		hlt.setPosition(position);
		viewHolder.tongxiang.setTag(hlt);
		viewHolder.nicheng.setOnClickListener((android.view.View.OnClickListener)act);
		viewHolder.nicheng.setTag(hlt);
		viewHolder.xianghuguanzhu.setOnClickListener((android.view.View.OnClickListener)act);
		viewHolder.xianghuguanzhu.setTag(hlt);
		viewHolder.yiguanzhu.setOnClickListener((android.view.View.OnClickListener)act);
		viewHolder.yiguanzhu.setTag(hlt);
		viewHolder.guanzhu.setOnClickListener((android.view.View.OnClickListener)act);
		viewHolder.guanzhu.setTag(hlt);
	}
}
