/*
 * Feeds a grid of square thumbnails from HomeListItem data, each with a progress bar while its
 * image loads. AddListData appends items under synchronized(this) and sets their showdate flags
 * from consecutive days, with lastdate kept across calls. getView sizes each newly inflated cell
 * to imagew so three fit across the screen. SetViewData binds the image and routes clicks to the
 * hosting Activity with the item as the view tag. clearNetData empties the list, the image
 * loader's memory cache and BitmapC, and clearDestory then nulls the list.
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

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.HomeListItem;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OthersunAdapter extends BaseAdapter {
	private List<HomeListItem> listViewData = new ArrayList<HomeListItem>();
	private DisplayImageOptions options;
	private Activity act;
	private int imagew = 0;
	private int imageh = 0;
	public HashMap<String, Bitmap> BitmapC;
	private long timestamp = 0;

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public OthersunAdapter(Activity a) {
		this(a, 0);
	}

	/**
	 * The load options cache in memory and on disk, and imagew becomes a third of the screen width
	 * minus 2 by integer division, e.g. 720 px gives 240 - 2 = 238.
	 */
	public OthersunAdapter(Activity a, int type) {
		act = a;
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
		clearNetData();
		// Nulling the list after clearNetData means any later call that reads the list
		// dereferences null, so this must be the last call on the adapter.
		listViewData = null;
	}
	public void clearNetData() {
		synchronized (this) {
			for (HomeListItem ht : listViewData) {
			}
			listViewData.clear();
		}

		// The image loader is a process-wide singleton, so this memory cache is emptied for every
		// screen, not only this grid.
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

	public void AddListData(List<HomeListItem> listdata) {
		try {
			synchronized (this) {
				String de = "";
				for (HomeListItem s : listdata) {
					// An unparsable sundate throws here and the catch ends the loop; items added
					// before it stay, the rest of listdata is dropped.
					long time = Long.parseLong(s.getSundate());
					de = JalleNexTool.Format(new Date(time), "yyyy年MM月dd日");
					// An empty list restarts the headers even when lastdate still holds the day
					// left by items that clearNetData removed, since clearing never resets
					// lastdate.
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
			// Positions at or past the end return null instead of throwing.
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
			convertView = inflateView(R.layout.othershow_item);
			vh.iv_mysun_image = (ImageView) convertView.findViewById(R.id.myhome_shoucang_img);
			// Width and height are both set to imagew, so each cell is square; this runs only when
			// a row is inflated, and recycled rows keep the size set here.
			ViewGroup.LayoutParams params = vh.iv_mysun_image.getLayoutParams();
			params.width = imagew;
			params.height = imagew;
			vh.iv_mysun_image.setLayoutParams(params);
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
		public ProgressBar progressbar_2;

	}

	/**
	 * Position must lie inside the list, because get throws otherwise; returns the position, or 0
	 * when the stored item is null.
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
		// The listener captures this holder, so the progress bar tracks the load: shown on start,
		// hidden on failure, completion or cancellation.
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


		// The cast throws ClassCastException unless the Activity implements View.OnClickListener;
		// the tag carries the clicked HomeListItem.
		vh.iv_mysun_image.setOnClickListener((View.OnClickListener) act);
		vh.iv_mysun_image.setTag(hlt);

		return position;

	}

}
