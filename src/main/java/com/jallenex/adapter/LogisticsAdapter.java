/*
 * Shows a logistics timeline from a list of two-string rows, where index 0 is the time and index 1
 * is the arrival text. The constructor copies the caller's list once and no method changes it
 * afterwards, so the rows are fixed for the adapter's lifetime. getView recycles rows through a
 * holder and works out the dot icon and the connector line from the row's position alone.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流跟踪列表：每行是 {时间, 到达信息}，最新的一条在最上面并高亮。
 */
public class LogisticsAdapter extends BaseAdapter {
	private List<String[]> listViewData = new ArrayList<String[]>();
	private LayoutInflater inflater;

	public LogisticsAdapter(Context context, List<String[]> data) {
		inflater = LayoutInflater.from(context);
		// A null list gives an empty timeline instead of failing on the first getCount.
		if (data != null) {
			listViewData.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return listViewData.size();
	}

	@Override
	public String[] getItem(int position) {
		return listViewData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		ViewHolder vh;
		if (cv == null) {
			vh = new ViewHolder();
			cv = inflater.inflate(R.layout.logistics_adapter, null);
			vh.logistics_image = (ImageView) cv.findViewById(R.id.logistics_image);
			vh.logistics_line = cv.findViewById(R.id.logistics_line);
			vh.logistics_arrive = (IMTextView) cv.findViewById(R.id.logistics_arrive);
			vh.logistics_time = (IMTextView) cv.findViewById(R.id.logistics_time);
			cv.setTag(vh);
		} else {
			vh = (ViewHolder) cv.getTag();
		}
		// Each array needs at least two elements, or the two text lookups below throw.
		String[] item = listViewData.get(position);
		vh.logistics_time.setText(item[0]);
		vh.logistics_arrive.setText(item[1]);
		// 第一条(最新)用高亮的点，其余用灰点；最后一条下面不画线
		vh.logistics_image.setImageResource(position == 0 ? R.drawable.logistics_1 : R.drawable.logistics_2);
		// With three rows, positions 0 and 1 show the line and position 2 (size - 1) hides it.
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		vh.logistics_line.setVisibility(position == listViewData.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		return cv;
	}

	class ViewHolder {
		ImageView logistics_image;
		View logistics_line;
		IMTextView logistics_arrive;
		IMTextView logistics_time;
	}
}
