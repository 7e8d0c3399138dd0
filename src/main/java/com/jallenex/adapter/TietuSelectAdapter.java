/*
 * Keeps a growing list of sticker items and binds each one to a single image cell. getView builds
 * the holder only for fresh cells. On every call it then reloads the image from the item's file
 * path and re-points the click listener and tag, so recycled cells never keep a previous item. No
 * method here removes items, so the list only grows.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.TietuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组贴图的网格，图片来自本地文件 FPATH。点图片交给界面(act 必须实现 OnClickListener)，tag 是那条 TietuItem。
 */
public class TietuSelectAdapter extends BaseAdapter {
	private List<TietuItem> listViewData = new ArrayList<TietuItem>();
	private Activity act;
	private DisplayImageOptions options;

	public TietuSelectAdapter(Activity act) {
		this.act = act;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * 接在后面，已有的(equals)不重复加。
	 */
	public void AddListData(List<TietuItem> data) {
		synchronized (this) {
			// data must not be null, because the loop dereferences it directly.
			for (TietuItem item : data) {
				// contains is a linear scan by equals, so adding n items to a list of m costs
				// about n*m comparisons.
				if (!listViewData.contains(item)) {
					listViewData.add(item);
				}
			}
		}
	}

	private View inflateView(int id) {
		return ((LayoutInflater) MainApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(id, null);
	}

	@Override
	public int getCount() {
		return listViewData.size();
	}

	@Override
	public TietuItem getItem(int position) {
		// Out-of-range positions give null rather than an exception.
		return listViewData.size() > position ? listViewData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if (cv == null) {
			ViewHolder holder = new ViewHolder();
			cv = inflateView(R.layout.tietuactivity_item);
			holder.iv_search_item_image = (ImageView) cv.findViewById(R.id.iv_search_item_image);
			cv.setTag(holder);
		}
		ViewHolder vh = (ViewHolder) cv.getTag();
		TietuItem item = listViewData.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.getFPATH(), vh.iv_search_item_image, options);
		vh.iv_search_item_image.setOnClickListener((View.OnClickListener) act);
		vh.iv_search_item_image.setTag(item);
		return cv;
	}

	public static class ViewHolder {
		public ImageView iv_search_item_image;
	}
}
