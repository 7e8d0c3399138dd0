/*
 * Shows one row per FriendShowItem with avatar, name, buy and show counts and a star image. Data
 * enters through addListData and leaves through clearData; these and the reads in getCount,
 * getItem and setViewData all lock the adapter. getView inflates friendshow_item for new views,
 * caches their children in a ViewHolder, then setViewData binds the item. Clicks go to the hosting
 * Activity, which must implement View.OnClickListener. The name, avatar and detail views carry the
 * item as their tag so the handler can tell which row was tapped.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.struct.FriendShowItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class FriendShowAdapter extends BaseAdapter {

	private List<FriendShowItem> listViewData = new ArrayList<FriendShowItem>();

	Activity act;
	
	private DisplayImageOptions options;

	public FriendShowAdapter(Activity act) {
		this.act = act;
		// Images are cached in memory and on disk, decoded as RGB_565, and drawn with corners
		// rounded by 18 dp. The default avatar shows while loading and when loading fails.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defalut_touxiang)
				.showImageOnFail(R.drawable.defalut_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(act, 18)))
				.build();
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
			// Returns null for positions past the end instead of throwing.
			return (listViewData.size() > position) ? listViewData.get(position) : null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		ViewHolder vh = null;
		if (cv == null) {
			vh = new ViewHolder();
			cv = inflateView(R.layout.friendshow_item);
			vh.iv_head = (ImageView) cv.findViewById(R.id.iv_head);// 头像
			vh.tv_nick = (IMTextView) cv.findViewById(R.id.tv_nickname);// 昵称
			vh.tv_buytimes = (IMTextView) cv.findViewById(R.id.tv_buytimes);// 秀购次数
			vh.tv_showtimes = (IMTextView) cv.findViewById(R.id.tv_showtimes);// 晒图次数
			vh.iv_star = (ImageView) cv.findViewById(R.id.iv_star);// 星级
			vh.tv_detail_enabled = (IMTextView) cv.findViewById(R.id.tv_detail_enabled);// 晒图可点击
			vh.ll_showtimes = cv.findViewById(R.id.ll_showtimes);// 晒图区域
			cv.setTag(vh);
		} else {
			vh = (ViewHolder) cv.getTag();
		}
		setViewData(position, vh);
		return cv;
	}

	/**
	 * Returns the position, or 0 when the item is null; getView ignores the value.
	 */
	private int setViewData(int position, ViewHolder vh) {
		FriendShowItem item = null;
		synchronized (this) {
			item = listViewData.get(position);
		}
		if (item != null) {
			View.OnClickListener listener = (View.OnClickListener) this.act;
			
			// 昵称
			if (StringUtils.isEmpty(item.getName())) {
				vh.tv_nick.setText("未设置");
			} else {
				vh.tv_nick.setText(item.getName());
			}
			// 购买次数
			vh.tv_buytimes.setText(item.getBuycnt() + "");
			// 晒图次数
			vh.tv_showtimes.setText(item.getShowcnt() + "");
			// 星级
			int resId = Utils.getDrawableId("xiugou_star" + item.getStar());
			// The star drawable is looked up by name, so star 3 looks up "xiugou_star3".
			vh.iv_star.setBackgroundResource(resId);
			// 设置点击信息
			vh.tv_nick.setTag(item);
			vh.iv_head.setTag(item);
			// 晒图次数
			if (item.getShowcnt() > 0) {
				vh.ll_showtimes.setVisibility(View.VISIBLE);
				// 查看晒图
				vh.tv_detail_enabled.setVisibility(View.VISIBLE);
				vh.tv_detail_enabled.setTag(item);
				vh.tv_detail_enabled.setOnClickListener(listener);
			} else {
				vh.ll_showtimes.setVisibility(View.GONE);
				vh.tv_detail_enabled.setVisibility(View.GONE);
			}

			// 处理头像
			vh.iv_head.setOnClickListener((View.OnClickListener) this.act);
			vh.tv_nick.setOnClickListener(listener);
			// 处理头像
			String pic = item.getPic();
			if (StringUtils.isEmpty(pic)) {
				// Cancelling any pending load stops a recycled view's earlier URL from replacing
				// the default avatar after it is set.
				ImageLoader.getInstance().cancelDisplayTask(vh.iv_head);
				vh.iv_head.setImageResource(R.drawable.defalut_touxiang);
			} else {
				ImageLoader.getInstance().displayImage(pic, vh.iv_head, options);
			}
		} else {
			position = 0;
		}
		return position;
	}

	private View inflateView(int id) {
		return LayoutInflater.from(act).inflate(id, null);
	}

	/**
	 * 填充数据
	 */
	public void addListData(List<FriendShowItem> data) {
		try {
			synchronized (this) {
				if (data != null && data.size() > 0) {
					// Null or empty input leaves the list as it is.
					this.listViewData.addAll(data);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		synchronized (this) {
			if (listViewData != null) {
				listViewData.clear();
			}
		}
	}

	private class ViewHolder {
		// 头像
		public ImageView iv_head;
		// 昵称
		public IMTextView tv_nick;
		// 星级
		public ImageView iv_star;
		// 成功购买次数
		public IMTextView tv_buytimes;
		// 成功晒图次数
		public IMTextView tv_showtimes;
		// 查看晒图
		public IMTextView tv_detail_enabled;
		// 晒图区域
		public View ll_showtimes;
	}

}
