/*
 * Shows one row per FriendShowDetailItem with its description, a month.day date and a grid of its
 * images. Each bind builds a new ImageGridAdapter from the item's main picture and sub-images. It
 * then sets the GridView's height to the number of grid rows times the cell size, so the whole
 * grid shows inside the list row. Data is appended with addListData and removed with clearData
 * under the adapter's lock, and getTs reads the last item's timestamp. Row clicks go to the
 * hosting Activity, which must implement View.OnClickListener.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jallenex.R;
import com.jallenex.activity.PackageConfig;
import com.jallenex.struct.FriendShowDetailItem;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendShowDetailAdapter extends BaseAdapter {

	private List<FriendShowDetailItem> listViewData = new ArrayList<FriendShowDetailItem>();

	Activity act;

	public FriendShowDetailAdapter(Activity act) {
		this.act = act;
		// cols already holds 3 here because field initializers run before the constructor body. If
		// 53 dp comes to 159 px, a 1080 px screen gives (1080 - 159) / 3 = 307 px per cell.
		imagesize = (Utils.getScreenWidth(this.act) - Utils.dip2px(this.act, 53)) / cols;
		margin8 = Utils.dip2px(this.act, 8);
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
			cv = inflateView(R.layout.friendshowdetail_item);

			vh.ll_content = (LinearLayout) cv.findViewById(R.id.ll_content);// 整个内容
			vh.tv_content = (IMTextView) cv.findViewById(R.id.tv_content);// 内容
			vh.tv_time = (IMTextView) cv.findViewById(R.id.tv_time);// 时间
			vh.gridView = (GridView) cv.findViewById(R.id.gridView);// 图片

			cv.setTag(vh);
		} else {
			vh = (ViewHolder) cv.getTag();
		}
		setViewData(position, vh);
		return cv;
	}

	private int setViewData(int position, ViewHolder vh) {
		FriendShowDetailItem item = null;
		synchronized (this) {
			item = listViewData.get(position);
		}
		if (item != null) {

			vh.ll_content.setOnClickListener((View.OnClickListener) this.act);

			// 内容
			vh.tv_content.setText(item.getDescription());

			// 日期
			Date date = new Date(item.getTimestamp() + PackageConfig.timestamp);
			// The stored timestamp is shifted by PackageConfig.timestamp before being formatted as
			// month and day.
			vh.tv_time.setText(JalleNexTool.Format(date, "MM.dd"));

			// 图片
			ImageGridAdapter igAdapter = new ImageGridAdapter(act, imagesize);
			GridView girdView = vh.gridView;
			girdView.setAdapter(igAdapter);
			igAdapter.addData(item.getPic());
			igAdapter.addListData(item.getSubimgs());
			igAdapter.notifyDataSetChanged();

			int count = igAdapter.getCount();
			// 设置
			ViewGroup.LayoutParams lp = girdView.getLayoutParams();
			if (count > 0) {
				// Grid rows are count divided by cols, rounded up. For example, 4 images give 4 /
				// 3 = 1 plus 1 for the remainder, so 2 rows and a height of 2 * imagesize.
				int divider = count / cols;
				if (count % cols != 0) {
					divider += 1;
				}
				lp.height = imagesize * divider;// 设置高度值
				girdView.setVisibility(View.VISIBLE);
			} else {
				// With no images the grid takes no height and is hidden.
				lp.height = 0;
				girdView.setVisibility(View.GONE);
			}
			// 设置 margin
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) vh.ll_content.getLayoutParams();
			int new_margin_top = 0;
			// The first row gets no top margin and later rows get margin8. The bottom margin8 is
			// added only when there is no grid.
			if (position == 0) {
				new_margin_top = 0;
			} else {
				new_margin_top = margin8;
			}
			if (count > 0) {
				llp.setMargins(llp.leftMargin, new_margin_top, llp.rightMargin, 0);
			} else {
				llp.setMargins(llp.leftMargin, new_margin_top, llp.rightMargin, margin8);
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
	public void addListData(List<FriendShowDetailItem> data) {
		try {
			synchronized (this) {
				if (data != null && data.size() > 0) {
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
		// 所有内容
		public LinearLayout ll_content;
		// 晒图描述
		public IMTextView tv_content;
		// 晒图时间
		public IMTextView tv_time;
		// 图片
		public GridView gridView;
	}

	int cols = 3;
	int imagesize;
	int margin8 = 0;

	/**
	 * Needs at least one item; on an empty list get(-1) throws IndexOutOfBoundsException.
	 */
	public long getTs() {
		return listViewData.get(listViewData.size() - 1).getTimestamp();
	}
}
