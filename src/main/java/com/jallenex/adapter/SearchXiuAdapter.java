/*
 * Backs a three-column grid of search results, where each cell shows an image above a distance
 * label. AddListData either replaces or extends the item list that getCount, getItem and getView
 * read, and those three list operations lock on the adapter. getView sizes each image as a square
 * a third of the screen wide, loads the item's picture and shows its distance. Tapping the image
 * opens HomeItemActivity for that item. The timestamp is only stored and returned here.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallenex.R;
import com.jallenex.activity.HomeItemActivity;
import com.jallenex.activity.SearchXiuActivity;
import com.jallenex.struct.HomeListItem;
import com.jallenex.utils.AppUtils;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchXiuAdapter extends BaseAdapter {

	/**
	 * Rows in display order; getView indexes it directly by position.
	 */
	private List<HomeListItem> lNewItem = new ArrayList<HomeListItem>();
	private  Context mContext;
	private LayoutInflater inflater;

	public final static int HOME_ITEM_TOP = 0;
	public final static int HOME_ITEM_BOTTOM = 1;
	public final static int HOME_ITEM_ADD = 2;

	private long timestamp = 0;

	
	public SearchXiuAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	

	@Override
	public int getCount() {
		synchronized (this) {
			int icount =  lNewItem.size();

			return icount;
		}

	}

	/**
	 * Returns null instead of throwing when position is at or past the end of the list.
	 */
	@Override
	public Object getItem(int position) {

		synchronized (this) {
			Object o = null;
			if (lNewItem.size() > position) {
				o = lNewItem.get(position);
			}
			return o;
		}
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long time) {
		this.timestamp = time;
	}

	/**
	 * An InsertType of 0 clears the list before the new items are added; any other value appends
	 * them. A failure such as null data is caught and printed, so with type 0 and null data the
	 * list ends up empty.
	 */
	public void AddListData(List<HomeListItem> data, int InsertType) {
		try {
			synchronized (this) {
				if (InsertType == 0) {
					clearNetData();
				}
				for (HomeListItem s : data) {
					lNewItem.add(s);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Takes no lock of its own; AddListData calls it while already holding the adapter's lock.
	 */
	public void clearNetData() {

		for (HomeListItem item : lNewItem) {

		}
		lNewItem.clear();
		System.gc();
	}

	@Override
	public long getItemId(final int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when there is no recycled view, and its holder is kept in the tag
		// so reuse skips the lookups.
		if ((convertView == null)) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_search_xiu_gridview,
					null);

			viewHolder.iv_search = (ImageView) convertView
					.findViewById(R.id.iv_search);
			viewHolder.loading = (ProgressBar) convertView
					.findViewById(R.id.loading);
			viewHolder.tv_juli = (IMTextView) convertView
					.findViewById(R.id.tv_juli);
			viewHolder.iv_search.getLayoutParams();
			// Each square side is (screen width - 3 * 4dp) / 3; on a 1080px screen where 4dp
			// converts to 12px, that is (1080 - 36) / 3 = 348px.
			int px = Utils.dip2px(mContext, 4);
			viewHolder.iv_search.setLayoutParams(new RelativeLayout.LayoutParams(
					(Utils.getScreenWidth(mContext) - px * 3) / 3, (Utils
							.getScreenWidth(mContext) - px * 3) / 3));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AppUtils.displayNetImage(viewHolder.iv_search, lNewItem.get(position).getImgsrc(),
				viewHolder.loading, R.drawable.imageloader_default_logo);

		viewHolder.tv_juli.setVisibility(View.VISIBLE);
		viewHolder.tv_juli.setText(StringUtils.convertNear(lNewItem.get(position).getDistance()));

		// A new listener is attached on every bind, so a recycled cell opens the item at its
		// current position.
		viewHolder.iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						HomeItemActivity.class);
				Bundle bundle = new Bundle();
				// The item travels as a Parcelable under key TEMP, so an element that is not
				// Parcelable fails this cast at click time.
				bundle.putParcelable("TEMP", (Parcelable) lNewItem.get(position));
				intent.putExtras(bundle);
				// mContext is cast to SearchXiuActivity for the slide transition, so this adapter
				// must be built with that activity as its context.
				mContext.startActivity(intent);
				((SearchXiuActivity) mContext).overridePendingTransition(
						R.anim.left_in, R.anim.left_out);
			}
		});

		return convertView;
	}

	/**
	 * Caches one cell's child views so recycled cells skip repeated findViewById calls.
	 */
	class ViewHolder {
		private ImageView iv_search;
		private ProgressBar loading;
		private IMTextView tv_juli;
	}
}
