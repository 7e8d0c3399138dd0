/*
 * Feeds a list view with HomeListItem rows, each showing a remotely loaded image with a progress
 * bar, a day header, praise and comment counts and content text. AddListData appends items and
 * sets each one's showdate flag by comparing its day with the day of the item appended before it.
 * That day is formatted from the millisecond value in getSundate(), and the previous one is kept
 * in lastdate across calls. SetViewData later reads the flag to show or hide the header views.
 * Most list access runs under synchronized(this), and clicks on the image and the more icon go to
 * the hosting Activity, which finds the row's item through the view tag.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.HomeListItem;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MysunAdapter extends BaseAdapter {
	private List<HomeListItem> listViewData = new ArrayList<HomeListItem>();
	private DisplayImageOptions options;
	private Activity act;
	private int imagew = 0;
	private int imageh = 0;
	/**
	 * Bitmaps held under string keys by whoever fills this public map; clearBitmap recycles each
	 * live one, then drops the map so it stays null until reassigned.
	 */
	public HashMap<String, Bitmap> BitmapC;
	private long timestamp = 0;

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public MysunAdapter(Activity a) {
		this(a, 0);
	}

	public MysunAdapter(Activity a, int type) {
		act = a;
		// Load options: a placeholder while loading, a fallback image on failure, memory and disk
		// caching, and ARGB_8888 decoding. The statement after them sets the cell side to a third
		// of the screen width minus 2 by integer division, so 1080 px gives 360 - 2 = 358.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// 一行显示三张图片的
		imagew = imageh = Utils.getScreenWidth(a) / 3 - 2;


	}

	/**
	 * 释放全部数据和图片缓存
	 */
	public void clearDestory() {
		// The list field is set to null after everything is emptied, so this ends the adapter's
		// life: any later call that reads the list dereferences null.
		clearNetData();
		listViewData = null;
	}
	/**
	 * 清空数据
	 */
	public void clearData() {
		// Leaves lastdate untouched; the next AddListData still shows its first item's date
		// because it also checks for an empty list.
		synchronized (this) {
			listViewData.clear();
		}
	}
	public void clearNetData() {
		synchronized (this) {
			for (HomeListItem ht : listViewData) {
			}
			listViewData.clear();
		}

		// ImageLoader.getInstance() is process-wide, so this empties the memory cache for every
		// screen using it, not only this list; the BitmapC bitmaps are recycled next and a
		// collection is requested last.
		ImageLoader.getInstance().clearMemoryCache();
		clearBitmap();
		System.gc();
	}

	public void clearBitmap() {
		if (BitmapC != null) {
			for (Bitmap b : BitmapC.values()) {
				if (b != null) {
					if (!b.isRecycled()) {
						b.recycle();
					}
				}
			}
			BitmapC.clear();
			BitmapC = null;
		}
	}

	// List变化的 时候 我们将日期重复的只显示一个
	public String lastdate = "";

	/**
	 * Example: items on days A, A, B added to an empty list get showdate true, false, true and
	 * leave lastdate at B; a later call whose first item is also on day B gives it false, so one
	 * header spans both calls. Each item is compared only with the one just before, so input must
	 * be sorted by day for each day to get a single header.
	 */
	public void AddListData(List<HomeListItem> listdata) {
		try {
			synchronized (this) {
				String de = "";
				for (HomeListItem s : listdata) {
					// A sundate that is not a decimal number throws NumberFormatException here;
					// the catch below ends the loop, keeping the items added before it and
					// dropping the rest of listdata.
					long time = Long.parseLong(s.getSundate());
					de = JalleNexTool.Format(new Date(time), "yyyy年MM月dd日");
					// An empty lastdate or an empty list means no item precedes this one, so the
					// first item always shows its date.
					if (lastdate.equals("") || listViewData.isEmpty()) {
						s.setShowdate(true);
						lastdate = de;
					} else {
						if (lastdate.equals(de)) {
							s.setShowdate(false);
						} else {
							lastdate = de;
							s.setShowdate(true);
						}
					}
					listViewData.add(s);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private List<HomeListItem> removes(List<HomeListItem> slist) {
		return slist;
	}

	private View inflateView(int layoutId) {
		return ((LayoutInflater) MainApplication.getInstance()
				.getSystemService("layout_inflater")).inflate(layoutId, null);
	}

	public int getCount() {
		synchronized (this) {
			int icount = listViewData.size();
			return icount;
		}

	}

	public Object getItem(int position) {
		synchronized (this) {
			if (listViewData.size() > position) {
				return listViewData.get(position);
			} else {
				return null;
			}
		}

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflateView(R.layout.mysun_image_list);
			vh.iv_mysun_image = (ImageView) convertView.findViewById(R.id.iv_mysun_image_mysun);
			vh.tv_mysun_item_time = (IMTextView) convertView.findViewById(R.id.tv_mysun_item_time);
			vh.tv_mysun_item_pl = (IMTextView) convertView.findViewById(R.id.mysun_item_pl_txt);
			vh.tv_mysun_item_zan = (IMTextView) convertView.findViewById(R.id.mysun_item_zan_txt);
			vh.tv_mysun_item_content = (IMTextView) convertView.findViewById(R.id.tv_comment_cov);
			vh.view_date_pl = convertView.findViewById(R.id.view_date_pl);
			vh.comment_re_date = (RelativeLayout) convertView.findViewById(R.id.comment_re_date);
			vh.iv_home_more = (ImageView) convertView.findViewById(R.id.iv_home_more);
			vh.progressbar_2 = (ProgressBar) convertView.findViewById(R.id.progressbar_2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SetViewData(position, vh);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView iv_mysun_image;
		public IMTextView tv_mysun_item_time;
		public View view_date_pl;
		public IMTextView tv_mysun_item_pl;
		public IMTextView tv_mysun_item_zan;
		public IMTextView tv_mysun_item_content;
		public ImageView iv_home_more;
		public RelativeLayout comment_re_date;
		public ProgressBar progressbar_2;
	}

	/**
	 * Unlike getItem, position must lie inside the list, since get throws otherwise; returns the
	 * position, or 0 when the stored item is null.
	 */
	public int SetViewData(int position, final ViewHolder vh) {
		HomeListItem hlt;
		synchronized (this) {
			hlt = listViewData.get(position);
		}
		if (hlt == null) {
			return 0;
		}

		String sImageSrc = hlt.getImgsrc();
		sImageSrc = ImageUtil.getImagePath(sImageSrc, ImageUtil.SEARCH_IMG);
		// The listener captures this holder, so its progress bar shows when the load starts and
		// hides on failure, completion or cancellation.
		ImageLoader.getInstance().displayImage(sImageSrc, vh.iv_mysun_image, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
						vh.progressbar_2.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						vh.progressbar_2.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						vh.progressbar_2.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						vh.progressbar_2.setVisibility(View.GONE);
					}
				});

		long time = Long.parseLong(hlt.getSundate());
		String de = JalleNexTool.Format(new Date(time), "yyyy年MM月dd日");
		vh.tv_mysun_item_time.setText(de);
		// Both branches set visibility because the holder may come from a recycled row that was in
		// the opposite state.
		if (!hlt.isShowdate()) {
			vh.tv_mysun_item_time.setVisibility(View.GONE);
			vh.view_date_pl.setVisibility(View.GONE);
			vh.comment_re_date.setVisibility(View.GONE);
		} else {
			vh.tv_mysun_item_time.setVisibility(View.VISIBLE);
			vh.view_date_pl.setVisibility(View.VISIBLE);
			vh.comment_re_date.setVisibility(View.VISIBLE);
		}

		// The cast throws ClassCastException unless the Activity implements View.OnClickListener;
		// the tag hands the click handler this row's HomeListItem.
		vh.iv_mysun_image.setOnClickListener((View.OnClickListener) act);
		vh.iv_mysun_image.setTag(hlt);

		vh.tv_mysun_item_zan.setText(hlt.getPraisecount());
		vh.tv_mysun_item_pl.setText(hlt.getDpcount());
		vh.tv_mysun_item_content.setText(hlt.getContent());


		vh.iv_home_more.setOnClickListener((View.OnClickListener) act);
		vh.iv_home_more.setTag(hlt);
		return position;

	}

}
