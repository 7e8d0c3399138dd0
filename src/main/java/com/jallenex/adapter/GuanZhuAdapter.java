/*
 * Binds JsonGuanzhuItem records to rows that show an avatar loaded by Universal Image Loader with
 * rounded corners, a nickname, and one of three follow-state labels. The hosting Activity must
 * implement View.OnClickListener, because every clickable view in a row is wired to it and tagged
 * with its record. Most reads and writes of the list happen inside synchronized(this), so adds and
 * removes from other threads do not interleave with getCount, getItem or SetViewData. type chooses
 * which of two nickname views is shown. clearNetData and clearDestory release the list, the
 * loader's memory cache and any bitmaps in BitmapC.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuanZhuAdapter extends BaseAdapter    {
	
	private List<JsonGuanzhuItem> listViewData = new ArrayList<JsonGuanzhuItem>();
	private Activity act ;
	/**
	 * Public map that clearBitmap recycles and then sets to null.
	 */
	public HashMap<String,Bitmap>	BitmapC; 
	/**
	 * Set to a third of the screen width minus 2 px; a 1080 px wide screen gives 358. imageh
	 * copies it.
	 */
	private int imagew = 0;
	private int imageh = 0;
	private ImageLoader imgloader;
	 private DisplayImageOptions options;
	 /**
	  * Held only for callers through getTimestamp and setTimestamp.
	  */
	 private long timestamp = 0;
	/**
	 * A value of 1 shows the nickname in myhome_guanzhu_item_nick2; any other value shows it in
	 * nicheng.
	 */
	public int type=0;
	public long getTimestamp()
	{
		return timestamp;
	}
	public void setTimestamp(long time)
	{
		timestamp = time;
	}
	public GuanZhuAdapter(Activity act) {
		this(act,0);	
	}	
	/**
	 * act must implement OnClickListener, or the casts in SetViewData throw ClassCastException.
	 * The image options show defalut_touxiang while loading and on failure, cache in memory and on
	 * disk, and round corners with a radius of 20 dp converted to pixels.
	 */
	public GuanZhuAdapter(Activity act,int type) {
		this.act = act;			
		this.type = type;
		imgloader = ImageLoader.getInstance();
		 options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defalut_touxiang)			
		.showImageOnFail(R.drawable.defalut_touxiang)			
		.cacheInMemory(true)							
		.cacheOnDisk(true)							
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new RoundedBitmapDisplayer(Utils.dip2px(act, 20)))
		.build();		
		imagew = Utils.getScreenWidth(act) / 3 - 2;
		imageh = imagew;
		
	}
	/**
	 * Leaves listViewData null. Only Remove and Update test for null, so the adapter must not be
	 * bound or filled afterwards.
	 */
	public void clearDestory()
	{
		clearNetData(); 
		listViewData = null;
	}
	public void clearData()
	{
		synchronized (this)
		{			
			listViewData.clear();
		}		
	}
	/**
	 * Clears the memory cache of the ImageLoader singleton, which affects every image shown
	 * through it and not just these rows. It then recycles BitmapC and requests garbage
	 * collection.
	 */
	public void clearNetData(){
		synchronized (this) {
			for (int i = 0; i < listViewData.size(); i++) {
				JsonGuanzhuItem item = listViewData.get(i);
			}
			 listViewData.clear();
		}
		
		ImageLoader.getInstance().clearMemoryCache();
		clearBitmap();
		System.gc();
	}
	
	/**
	 * Skips bitmaps that are null or already recycled. Because BitmapC ends up null, a second call
	 * does nothing until the map is assigned again.
	 */
	public void clearBitmap() {
		if (BitmapC != null)
		{
			for( Bitmap bm :BitmapC.values()	)
			{
				if(bm!=null && !bm.isRecycled())
				{
					bm.recycle();
				}
			}
			BitmapC.clear();
			BitmapC = null;
		}
		
	}
	
	/**
	 * Unlike GpuImageAdapter, this does not check for duplicates. A null list throws
	 * NullPointerException, which is caught and printed.
	 */
	public void AddListData(final List<JsonGuanzhuItem> data) {

		try {
			synchronized (this) {
					for(JsonGuanzhuItem s : data)
					{
						listViewData.add(s);
					}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private List<JsonGuanzhuItem> removes(List<JsonGuanzhuItem> data)
	{
		return data;
	}

	/**
	 * Removes only the first element that equals item.
	 */
	public void Remove(JsonGuanzhuItem item) {
		try {
			synchronized (this) {
				if(listViewData != null)
				listViewData.remove(item);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	private View inflateView(int id) {
		return ((LayoutInflater) MainApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);
	}

	@Override
	public int getCount() {
		int icount = 0;
		synchronized (this) {
			icount = listViewData.size();
		}		
		return icount;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		synchronized (this) {
			obj = listViewData.size() > position ? listViewData.get(position) : null;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Replaces the element equal to item with item itself, so a new object that equals an old one
	 * overwrites the old one's fields in the list. Does nothing if no element matches.
	 */
	public void Update(JsonGuanzhuItem item) {
		if(listViewData != null && listViewData.size() > 0 )
		{
			int index = listViewData.indexOf(item);
			if (index >= 0) {
				listViewData.set(index, item);
			}
		}		
	}
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if (cv == null) {
			ViewHolder holder = new ViewHolder();
			cv = inflateView(R.layout.fansactivity_item);
			
			holder.tongxiang = (ImageView) cv.findViewById(R.id.iv_search_more_item_head_img);
			holder.nicheng = (IMTextView) cv.findViewById(R.id.myhome_guanzhu_item_nick);
			holder.guanzhu = (IMTextView) cv.findViewById(R.id.mysun_guanzhu_jiaguanzhu);
			holder.xianghuguanzhu = (IMTextView) cv.findViewById(R.id.mysun_guanzhu_xianghu);
			holder.yiguanzhu = (IMTextView) cv.findViewById(R.id.mysun_guanzhu_yiguanzhu);
			holder.myhome_guanzhu_item_ftype = (IMTextView) cv.findViewById(R.id.myhome_guanzhu_item_ftype);
			holder.myhome_guanzhu_item_nick2= (IMTextView) cv.findViewById(R.id.myhome_guanzhu_item_nick2); 
			cv.setTag(holder);
		}
		SetViewData(position, (ViewHolder) cv.getTag() );
		return cv;
	}
	
	public static class ViewHolder {
		public ImageView tongxiang;
		public IMTextView nicheng;
		public IMTextView guanzhu;
		public IMTextView xianghuguanzhu;
		public IMTextView yiguanzhu;
		public IMTextView myhome_guanzhu_item_ftype;
		public IMTextView myhome_guanzhu_item_nick2;
	}

	
	public int SetViewData(int position, ViewHolder vh) {
		JsonGuanzhuItem hlt;		
		synchronized (this) {
			// An index outside the list throws here; the null check below only covers null
			// elements stored in the list.
			hlt = listViewData.get(position);
		}
		if (hlt == null) {
			return 0;
		}
				
		String sImageSrc = hlt.pic;				
		// Resets every view's visibility first, because a recycled row would otherwise keep the
		// visibility set for its previous item.
		vh.nicheng.setVisibility(View.VISIBLE);
		vh.myhome_guanzhu_item_nick2.setVisibility(View.VISIBLE);
		vh.yiguanzhu.setVisibility(View.VISIBLE);
		vh.guanzhu.setVisibility(View.VISIBLE);
		vh.xianghuguanzhu.setVisibility(View.VISIBLE);
		vh.myhome_guanzhu_item_ftype.setVisibility(View.GONE);
		if(type==1)
		{
			vh.nicheng.setVisibility(View.GONE);
			vh.myhome_guanzhu_item_nick2.setVisibility(View.VISIBLE);
			// An empty nickname shows a fixed placeholder text. A null nickname would throw
			// NullPointerException here.
			if (hlt.nickname.equals("")) {
				vh.myhome_guanzhu_item_nick2.setText("未设置");
			} else {
				vh.myhome_guanzhu_item_nick2.setText(hlt.nickname);
			}
		}
		else
		{
			vh.nicheng.setVisibility(View.VISIBLE);
			vh.myhome_guanzhu_item_nick2.setVisibility(View.GONE);
			if (hlt.nickname.equals("")) {
				vh.nicheng.setText("未设置");
			} else {
				vh.nicheng.setText(hlt.nickname);
			}
		}
			
		// Example: isfans "1" with isfollowed "1" shows only xianghuguanzhu; isfollowed "1" alone
		// shows yiguanzhu; isfollowed "0" shows guanzhu. Any other isfollowed value leaves all
		// three visible from the reset above.
		if (hlt.isfans.equals("1") && hlt.isfollowed.equals("1")){
			vh.xianghuguanzhu.setVisibility(View.VISIBLE);
			vh.yiguanzhu.setVisibility(View.GONE);
			vh.guanzhu.setVisibility(View.GONE);
			
		} else if(hlt.isfollowed.equals("1") ){
			vh.yiguanzhu.setVisibility(View.VISIBLE);
			vh.guanzhu.setVisibility(View.GONE);
			vh.xianghuguanzhu.setVisibility(View.GONE);
			
		} else if(hlt.isfollowed.equals("0") ){			
			vh.guanzhu.setVisibility(View.VISIBLE);
			vh.yiguanzhu.setVisibility(View.GONE);
			vh.xianghuguanzhu.setVisibility(View.GONE);
		}

		// Loads asynchronously; rebinding a recycled ImageView to a new URI replaces its pending
		// request.
		imgloader.displayImage(sImageSrc, vh.tongxiang, options);	
		// Each clickable view carries hlt as its tag, so the Activity's onClick can read the tag
		// to find which record was tapped.
		vh.tongxiang.setOnClickListener((OnClickListener) act);
		vh.tongxiang.setTag(hlt);
		
		vh.nicheng.setOnClickListener((OnClickListener) act);
		vh.nicheng.setTag(hlt);
		
		vh.xianghuguanzhu.setOnClickListener((OnClickListener) act);
		vh.xianghuguanzhu.setTag(hlt);
		vh.yiguanzhu.setOnClickListener((OnClickListener) act);
		vh.yiguanzhu.setTag(hlt);
		vh.guanzhu.setOnClickListener((OnClickListener) act);
		vh.guanzhu.setTag(hlt);
		
		return position;
	}

}
