/*
 * Feeds a pop-up list of region entries in which each row is one text view holding the entry's
 * name. Rows are recycled through a holder kept in the view tag, so each bind only resets the
 * text. Nothing here tells the list view when the public list is replaced, so the owner must call
 * notifyDataSetChanged itself.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallenex.R;
import com.jallenex.struct.XGRegpathitem;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理里选择省、市、县的弹窗列表。areaList 由界面直接换成当前要选的那一级。
 */
public class AreaPopupwindowAdapter extends BaseAdapter {
	public List<XGRegpathitem> areaList = new ArrayList<XGRegpathitem>();
	private LayoutInflater inflater;

	public AreaPopupwindowAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked to bind while areaList is null.
		return areaList == null ? 0 : areaList.size();
	}

	@Override
	public XGRegpathitem getItem(int position) {
		return areaList.get(position);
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
			// Inflating with a null parent drops the root layout params from the row XML, and the
			// list view supplies its own defaults.
			cv = inflater.inflate(R.layout.area_dialog_adapter, null);
			vh.textView = (IMTextView) cv.findViewById(R.id.textView);
			cv.setTag(vh);
		} else {
			vh = (ViewHolder) cv.getTag();
		}
		vh.textView.setText(areaList.get(position).getName());
		return cv;
	}

	class ViewHolder {
		IMTextView textView;
	}
}
