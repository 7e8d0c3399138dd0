/*
 * Feeds search results for shops to an Android list view, one row per ShopItem showing the shop
 * name and a rounded shop picture. getView inflates the row through the owning BaseActivity once
 * per recycled view and keeps its widgets in a ViewHolder; setViewData then fills them and sends
 * clicks to that activity. The item list is guarded by the adapter's own monitor. A timestamp is
 * stored only for callers to read back.
 */
package com.jallenex.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.struct.ShopItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailItemShopAdapter extends BaseAdapter {

	private BaseActivity act = null;
	private List<ShopItem> listViewData = new ArrayList<ShopItem>();
	/**
	 * Shared by all rows: a placeholder during loading and on failure, memory and disk caching,
	 * RGB_565 bitmaps, and an 18 dp corner radius.
	 */
	private DisplayImageOptions options;
	/**
	 * Never read inside the adapter; it only holds whatever the caller sets through setTimestamp.
	 */
	private long timestamp=0;
	public SearchDetailItemShopAdapter(BaseActivity act) {

		this.act = act;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_touxiang) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.defalut_touxiang)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(Utils.dip2px(act, 18))) // 设置成圆角图片
				.build();// 创建配置过的DisplayImageOption对象
	}

	@Override
	public int getCount() {

		synchronized (this) {

			return listViewData.size();
		}
	}

	@Override
	public Object getItem(int position) {

		synchronized (this) {

			// Positions at or past the end give null instead of an exception.
			return listViewData.size() > position ? listViewData.get(position) : null;
		}
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		if (cv == null) {

			cv = act.inflateView(R.layout.search_detail_item_shop_item);
			ViewHolder vh = new ViewHolder();
			vh.iv_shopimg = (ImageView) cv.findViewById(R.id.iv_shopimg);
			vh.tv_nick = (IMTextView) cv.findViewById(R.id.tv_nickname);

			cv.setTag(vh);
		}

		ViewHolder vh;

		vh = (ViewHolder) cv.getTag();

		setViewData(position, vh);

		return cv;
	}

	private int setViewData(int position, ViewHolder vh) {

		final ShopItem item;

		synchronized (this) {

			item = listViewData.get(position);
		}

		if (item == null)
			return 0;

		if (StringUtils.isEmpty(item.getShopname())) {
			// A missing shop name shows a fixed placeholder label in place of leaving the row
			// blank.
			vh.tv_nick.setText("未设置");
		} else {
			vh.tv_nick.setText(item.getShopname());

		}

		// The ShopItem is attached to both clickable views so the activity's shared handler can
		// recover the tapped shop.
		vh.tv_nick.setTag(item);
		vh.iv_shopimg.setTag(item);

		// Requires the activity to implement View.OnClickListener; otherwise this cast throws.
		View.OnClickListener lis = (View.OnClickListener) this.act;

		vh.iv_shopimg.setOnClickListener(lis);

		vh.tv_nick.setOnClickListener(lis);

		// 店铺图片
		String pic = item.getShopimg();

		pic = StringUtils.isEmpty(pic) ? "drawable://" + R.drawable.default_head : pic;

		ImageLoader.getInstance().displayImage(pic, vh.iv_shopimg, options);

		return position;
	}

	public void addListData(List<ShopItem> items) {

		try {

			synchronized (this) {

				// Null or empty input leaves the list untouched; failures while appending are
				// printed and not rethrown.
				if ((items == null) || (items.size() <= 0))
					return;

				this.listViewData.addAll(items);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	public void clearDestory() {

		clearNetData();
		// The list is null afterwards, so getCount and getItem must not be called after this.
		listViewData = null;
	}

	public void clearNetData() {

		synchronized (this) {

			if (listViewData != null) {

				for (ShopItem item : listViewData) {

				}

				listViewData.clear();
			}
		}

		// This empties the shared ImageLoader singleton's memory cache, affecting images cached
		// for other screens too.
		ImageLoader.getInstance().clearMemoryCache();

		System.gc();
	}

	public void clearData() {

		synchronized (this) {

			if (listViewData != null) {

				listViewData.clear();
			}
		}
	}

	private class ViewHolder {

		public ImageView iv_shopimg;
		public IMTextView tv_nick;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
