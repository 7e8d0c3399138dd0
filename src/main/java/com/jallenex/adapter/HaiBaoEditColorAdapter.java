/*
 * Lists the colours from haibao_colors unchanged, with no alpha prefix and no transparent entry,
 * each as a swatch cell. The entry exactly equal to defaultColor gets a green frame. getView
 * reuses rows through a ViewHolder tag, and setViewData does the painting.
 */
package com.jallenex.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;

public class HaiBaoEditColorAdapter extends BaseAdapter {

	private String[] listViewData;

	private String defaultColor = "";

	private BaseActivity act;

	public HaiBaoEditColorAdapter(BaseActivity activity) {
		act = activity;
		listViewData = act.getResources().getStringArray(R.array.haibao_colors);
	}

	public void setDefaultColor(String defaultColor) {
		this.defaultColor = defaultColor;
	}
	/**
	 * Linear search with exact, case-sensitive matching that skips empty entries. Returns -1 when
	 * there is no match or the palette is empty.
	 */
	public int getItemPosition(String color){
		if(listViewData == null || listViewData.length == 0){
			return -1;
		}
		for(int i = 0 ; i < listViewData.length ; ++i){
			String item = listViewData[i];
			if(StringUtils.isNotEmpty(item) && item.equals(color)){
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return listViewData == null ? 0 : listViewData.length;
		}
	}

	@Override
	public String getItem(int position) {
		synchronized (this) {
			// Returns null for a position outside the array, and setViewData then skips the row.
			return listViewData == null || position < 0 || position >= listViewData.length ? null : listViewData[position];
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		if (cv == null) {
			cv = act.inflateView(R.layout.haibao_edit_item_color);
			ViewHolder holder = new ViewHolder(cv);
			cv.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) cv.getTag();
		setViewData(position, holder);

		return cv;
	}

	private class ViewHolder {
		public View itemView;
		public IMTextView tv_color;

		ViewHolder(View view) {
			itemView = view;
			tv_color = (IMTextView) view.findViewById(R.id.tv_color);
		}
	}

	private int setViewData(int position, ViewHolder vh) {
		String color;
		synchronized (this) {
			color = getItem(position);
		}
		if (color == null) {
			return 0;
		}
		// Color.parseColor throws IllegalArgumentException if a resource entry is not a valid
		// colour string.
		vh.tv_color.setBackgroundColor(Color.parseColor(color));

		// Matches only a colour string identical to the resource entry; the initial empty
		// defaultColor matches nothing.
		if (color.equals(defaultColor)) {
			vh.itemView.setBackgroundColor(Color.parseColor("#83bc0d"));
		} else {
			// Removes a frame left on a recycled row by an earlier bind.
			vh.itemView.setBackgroundDrawable(null);
		}
		return position;
	}
}
