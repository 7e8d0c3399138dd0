/*
 * Feeds search results for friend accounts to an Android list view, one row per AddBookListItem
 * showing a nickname and a rounded avatar. Rows are inflated through the owning BaseActivity,
 * cached in a ViewHolder and filled by setViewData, which routes avatar and name clicks to that
 * activity. The item list is guarded by the adapter's own monitor. Callers must call
 * notifyDataSetChanged themselves after adding or clearing data.
 */
package com.jallenex.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailItemNewFriendAdapter extends BaseAdapter {

	private BaseActivity act = null;
	private List<AddBookListItem> listViewData = new ArrayList<AddBookListItem>();
	/**
	 * Shared by every row: a placeholder while loading and on failure, memory and disk caching,
	 * RGB_565 bitmaps, and corners rounded by 18 dp converted to pixels.
	 */
	private DisplayImageOptions options;

	public SearchDetailItemNewFriendAdapter(BaseActivity act) {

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

			// Returns null rather than throwing when position is at or past the end.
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

			cv = act.inflateView(R.layout.search_detail_item_newfriend_item);
			ViewHolder vh = new ViewHolder();
			vh.iv_head = (ImageView) cv.findViewById(R.id.iv_head);
			vh.tv_nick = (IMTextView) cv.findViewById(R.id.tv_nickname);
			cv.setTag(vh);
		}

		ViewHolder vh;

		vh = (ViewHolder) cv.getTag();

		setViewData(position, vh);

		return cv;
	}

	private int setViewData(int position, ViewHolder vh) {

		final AddBookListItem item;

		synchronized (this) {

			item = listViewData.get(position);
		}

		if (item == null)
			return 0;

		if (StringUtils.isEmpty(item.getNickname())) {
			vh.tv_nick.setText("未设置");
		} else {
			vh.tv_nick.setText(item.getNickname());

		}
		

		// Each clickable view carries its row's item as its tag, so the activity's single click
		// handler can tell which entry was tapped.
		vh.tv_nick.setTag(item);
		vh.iv_head.setTag(item);

		// The activity must implement View.OnClickListener, or this cast throws ClassCastException
		// on the first bind.
		View.OnClickListener lis = (View.OnClickListener) this.act;

		vh.iv_head.setOnClickListener(lis);

		vh.tv_nick.setOnClickListener(lis);

		// 头像
		String pic = item.getPic();

		pic = StringUtils.isEmpty(pic) ? "drawable://" + R.drawable.default_head : pic;

		ImageLoader.getInstance().displayImage(pic, vh.iv_head, options);

		return position;
	}

	public void addListData(List<AddBookListItem> items) {

		try {

			synchronized (this) {

				// A null or empty batch is ignored; any exception while appending is printed and
				// swallowed.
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
		// From here on the list is null, so only clearNetData, clearData and getLastUserID, which
		// check for null, can still be called.
		listViewData = null;
	}

	public void clearNetData() {

		synchronized (this) {

			if (listViewData != null) {

				for (AddBookListItem item : listViewData) {

				}

				listViewData.clear();
			}
		}

		// Clears the memory cache of the app-wide ImageLoader singleton, which drops every cached
		// bitmap, not only this adapter's avatars.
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

	public long getLastUserID() {

		synchronized (this) {

			// Returns the id of the last loaded entry, or 0 when the list is empty or already
			// released.
			return (((listViewData != null) && (listViewData.size() > 0)) ? listViewData.get(listViewData.size() - 1)
					.getId() : 0);
		}
	}

	private class ViewHolder {

		public ImageView iv_head;
		public IMTextView tv_nick;
	}
}
