/*
 * Pages through local image paths in a ViewPager, showing each one in a zoomable TouchImageView.
 * Decoded bitmaps are kept in BitmapC, keyed by path. instantiateItem reuses a cached bitmap or
 * decodes, rotates and stores a new one, and destroyItem recycles and drops the bitmap for its
 * page. clearNetData empties the paths, the image loader's memory cache and BitmapC; clearDestory
 * also nulls the path list, so getCount and size then report 0.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jallenex.ui.TouchImageView;
import com.jallenex.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushSunPreviewAdapter extends PagerAdapter {


	private List<String> listViewData = new ArrayList<String>();
	private Activity act;

	public PushSunPreviewAdapter(Activity act) {
		this.act=act;
	}
	
	private long timestamp = 0;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void clearDestory() {
		clearNetData();
		listViewData = null;
	}
	
	public void clearNetData() {
		synchronized (this) {
				listViewData.clear();
		}
		
		ImageLoader.getInstance().clearMemoryCache();
		clearBitmap();
		System.gc();
	}
	
 public int size()
 {
	 return listViewData==null?0:listViewData.size();
 }
 
 /**
	 * 清除携带的Bitmap数据信息。
	 */
	public void clearBitmap() {
		// Recycles every live bitmap and then drops the map; instantiateItem creates a new map on
		// the next decode.
		if (BitmapC != null) {
			for (Bitmap bm : BitmapC.values()) {
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
			BitmapC.clear();
			BitmapC = null;
		}
	}
	
	public HashMap<String, Bitmap> BitmapC;


	public void clearData() {
		synchronized (this) {
			if (listViewData != null) {
				listViewData.clear();
			}
		}
	}

	public void addListData(List<String> data) {
		try {
			synchronized (this) {
				if (data != null && data.size() > 0) {
					listViewData.addAll(data);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return listViewData == null ? 0 : listViewData.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * 移除图像。并且清空缓存。
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		String picPath = null;
		synchronized (this) {
			// The path at position is read under the lock so that the bitmap keyed by it can be
			// found; the page view is already detached at this point.
			picPath = listViewData.get(position);
		}


		if (BitmapC != null) {
			Bitmap mBitmap = BitmapC.get(picPath);

			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				// 移除当前图像保持，避免内存泄漏。
				BitmapC.remove(picPath);
				System.gc();
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView view = new TouchImageView(act);
		String picPath = null;
		synchronized (this) {
			picPath = listViewData.get(position);
		}
		if (picPath != null) {

			// Stays true unless BitmapC already holds a bitmap for this path.
			boolean isfirstload = true;
			// 从缓存中读取，或者从缓冲区中读取。
			if (BitmapC != null) {
				Bitmap mBitmap = BitmapC.get(picPath);
				if (mBitmap != null) {
					view.setImageBitmap(mBitmap);
					isfirstload = false;
				}
			}

			if (isfirstload)// 第一次加载图片信息。
			{
				// A fresh decode is scaled by ImageUtil, rotated when the file reports a positive
				// rotation angle, then shown and cached under its path.
				Bitmap bmp = ImageUtil.myScaleBitmap(picPath);
				int imgangle = ImageUtil.readPictureDegree(picPath);

				if (imgangle > 0) {
					bmp = ImageUtil.rotaingImageView(imgangle, bmp);
				}
				view.setImageBitmap(bmp);

				if (BitmapC == null) {
					BitmapC = new HashMap<String, Bitmap>();
				}
				BitmapC.put(picPath, bmp);
			}
			container.addView(view);
			return view;
		}

		// A null path yields no page.
		return null;
	}
}
