/*
 * Shows a feed of posts in which each row has the author's avatar and nick, a date, an optional
 * description and a grid of pictures whose height is set to fit its rows. Items are appended
 * through addListData and removed with clearData, and every access to the list is synchronized on
 * the adapter. Clicks on the avatar and the content area go to the hosting Activity, which must
 * implement OnClickListener, with the item as the tag.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.activity.PackageConfig;
import com.jallenex.struct.FriendShowDetailItem;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 产品展示
 */
public class ProductShowAdapter extends BaseAdapter {
	private List<FriendShowDetailItem> listViewData = new ArrayList<FriendShowDetailItem>();
	private Activity act;
	private DisplayImageOptions options;

	/**
	 * The picture grid has three columns; imagesize is each cell's side in pixels, set once in the
	 * constructor.
	 */
	private int cols = 3, imagesize = 0;

	public ProductShowAdapter(Activity activity) {
		this.act = activity;
		// Screen width less 53dp of margins, split over the columns. Example: with a 1080 px
		// screen and 53dp converting to 159 px, each cell is (1080 - 159) / 3 = 307 px, and
		// integer division drops any remainder.
		imagesize = (Utils.getScreenWidth(act) - Utils.dip2px(act, 53)) / cols;

		// Avatars are rounded with an 18dp corner radius, and the default avatar shows while an
		// image loads and when it fails.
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
			return listViewData.size() > position ? listViewData.get(position) : null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if (cv == null) {
			ViewHolder holder = new ViewHolder();
			cv = inflateView(R.layout.productshow_item);

			holder.iv_head = (ImageView) cv.findViewById(R.id.iv_head);
			holder.ll_content = cv.findViewById(R.id.ll_content);
			holder.tv_nick = (IMTextView) cv.findViewById(R.id.tv_nickname);
			holder.tv_time = (IMTextView) cv.findViewById(R.id.tv_time);
			holder.tv_content = (IMTextView) cv.findViewById(R.id.tv_content);
			holder.gridView = (GridView) cv.findViewById(R.id.gridView);

			cv.setTag(holder);
		}
		// There is a single layout, so any recycled view already carries a matching holder as its
		// tag.
		setViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}

	private class ViewHolder {
		public View ll_content;
		public IMTextView tv_content;
		public IMTextView tv_time;
		public IMTextView tv_nick;
		public ImageView iv_head;
		public GridView gridView;
	}

	private int setViewData(int position, ViewHolder vh) {
		FriendShowDetailItem item = null;
		synchronized (this) {
			item = listViewData.get(position);
		}
		if (item == null)
			return 0;
		vh.ll_content.setOnClickListener((OnClickListener) act);
		vh.ll_content.setTag(item);

		// Stored timestamps are offset by PackageConfig.timestamp only for display;
		// getLastTimestamp returns the raw value.
		Date date = new Date(item.getTimestamp() + PackageConfig.timestamp);
		vh.tv_time.setText(JalleNexTool.Format(date, "yyyy/M.d"));

		String content = item.getDescription();
		if (StringUtils.isEmpty(content)) {
			vh.tv_content.setVisibility(View.GONE);
		} else {
			vh.tv_content.setText(content);
			vh.tv_content.setVisibility(View.VISIBLE);
		}

		vh.iv_head.setTag(item);
		vh.iv_head.setOnClickListener((OnClickListener) act);
		// Only ispublic equal to 1 shows the author; any other value shows the anonymous avatar
		// and label.
		if (item.getIspublic() == 1) {
			if (StringUtils.isEmpty(item.getUsernick())) {
				vh.tv_nick.setText("未设置");
			} else
				vh.tv_nick.setText(item.getUsernick());

			String userimg = item.getUserimg();
			if (StringUtils.isEmpty(userimg)) {
				// Cancelling keeps a load started earlier for this recycled view from replacing
				// the default avatar after it is set.
				ImageLoader.getInstance().cancelDisplayTask(vh.iv_head);
				vh.iv_head.setImageResource(R.drawable.defalut_touxiang);
			} else
				ImageLoader.getInstance().displayImage(userimg, vh.iv_head,
						options);
		} else {
			vh.iv_head.setImageResource(R.drawable.touxiang_niming);
			vh.tv_nick.setText("匿名朋友");
		}

		// A new grid adapter is made on each binding and filled with the main picture first, then
		// the sub-images.
		ImageGridAdapter adapter = new ImageGridAdapter(act, imagesize);
		GridView gridView = vh.gridView;
		gridView.setAdapter(adapter);
		adapter.addData(item.getPic());
		adapter.addListData(item.getSubimgs());
		adapter.notifyDataSetChanged();

		int count = adapter.getCount();
		android.view.ViewGroup.LayoutParams lp = gridView.getLayoutParams();
		if (count > 0) {
			// The grid height is set in whole rows: a count of 4 gives 4 / 3 = 1 plus one for the
			// remainder, so 2 rows and, with 307 px cells, a height of 614 px.
			int rows = (count / cols);
			if (count % cols != 0)
				rows++;
			lp.height = imagesize * rows;
			gridView.setVisibility(View.VISIBLE);
		} else {
			lp.height = 0;
			gridView.setVisibility(View.GONE);
		}
		return position;
	}

	private View inflateView(int id) {
		return LayoutInflater.from(act).inflate(id, null);
	}

	/**
	 * Appends without checking for duplicates and ignores null or empty input; the caller has to
	 * notify the view.
	 */
	public void addListData(List<FriendShowDetailItem> data) {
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

	public void clearData() {
		synchronized (this) {
			if (listViewData != null)
				listViewData.clear();
		}
	}

	
	/**
	 * Returns the raw timestamp of the last item, or 0 when the list is empty.
	 */
	public long getLastTimestamp() {
		synchronized (this) {
			if (listViewData != null && listViewData.size() > 0)
				return listViewData.get(listViewData.size() - 1).getTimestamp();
			else
				return 0;
		}
	}
}
