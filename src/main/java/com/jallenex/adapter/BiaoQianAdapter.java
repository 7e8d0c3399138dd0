/*
 * Backs a list of tag strings, keeping one copy of each in insertion order. Each row shows its
 * string, carries that string as the row view's tag, and sends clicks to the owning activity.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

public class BiaoQianAdapter extends BaseAdapter {
	private Activity act;
	private List<String> listViewData=new ArrayList<String>();

	public BiaoQianAdapter(Activity act) {
		this.act = act;
	}

	public void clearNetData() {
		listViewData.clear();
	}

	/**
	 * Appends the items in order and skips strings already held, so adding [a, b, a] to [b] gives
	 * [b, a]; InsertType does not affect the result.
	 */
	public void AddListData(List<String> data, int InsertType) {
			try {
				for (String orderlistitem : data) {
					if (!listViewData.contains(orderlistitem)) {
						listViewData.add(orderlistitem);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	public void AddListData(String data, int InsertType) {
		try {
			if (!listViewData.contains(data)) {
				listViewData.add(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private List<String> removes(List<String> data) {
		return data;
	}

	private View inflateView(int id) {
		LayoutInflater inflater = (LayoutInflater) MainApplication
				.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated through the application context with no parent, so layout params from a parent
		// are not applied.
		View view = inflater.inflate(id, null);
		return view;
	}

	@Override
	public int getCount() {
		return listViewData.size();
	}

	@Override
	public String getItem(int position) {
		// Returns null instead of throwing when position is past the end.
		return (listViewData.size() > position) ? listViewData.get(position)
				: null;
	}
	
	/**
	 * Reports whether data is already held; the name overloads getItem but the method does no
	 * position lookup.
	 */
	public boolean getItem(String data) {
		boolean bret=false;
		if(listViewData.contains(data)){
		  bret=true;	
		}
		return bret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if (cv == null) {
			ViewHolder holder = new ViewHolder();
			cv = inflateView(R.layout.pushsunedit_text_item);
			holder.tv_bq_text = (IMTextView) cv
					.findViewById(R.id.tv_bq_text_content);
			cv.setTag(holder);
		}
		ViewHolder vh = (ViewHolder) cv.getTag();
		this.SetViewData(position, vh);
		return cv;
	}

	public int SetViewData(int position, ViewHolder vh) {
		String sbqtext=listViewData.get(position);
		vh.tv_bq_text.setText(sbqtext);
		// The activity passed to the constructor must implement View.OnClickListener, or this cast
		// throws ClassCastException.
		vh.tv_bq_text.setOnClickListener((View.OnClickListener)act);
		// The string is stored as the view's tag so the activity's click handler can tell which
		// tag was tapped.
		vh.tv_bq_text.setTag(sbqtext);
		return position;
	}

	public static class ViewHolder {
		public IMTextView tv_bq_text;
	}
}
