/*
 * Shows favourited products in a list: each row has an image, title, price, a label for delisted
 * or deleted items, and a toggle that appears only when isVisiable is true. Items come from
 * addFavoriteList or through the public dataList. Toggle changes go to the activity, and each
 * toggle's tag holds its row's item. The adapter never calls notifyDataSetChanged itself.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.XGFavoriteItem;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏商品
 *
 */
public class CollectAdapter extends BaseAdapter {

	private DisplayImageOptions options;
	public Activity act;

	public CollectAdapter(Context a) {
		super();
		this.act = (Activity) a;
		// Caches on disk only; unlike CartAdapter it has no in-memory cache.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.imageloader_default_logo)
		.showImageOnFail(R.drawable.imageloader_default_fail).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Inflates through the application's inflater with no parent, so the layout root's own layout
	 * parameters are not applied.
	 */
	private View inflateView(int id) {
		return ((LayoutInflater) MainApplication.getInstance().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);
	}

	/**
	 * Read on every getView, so a change shows only after the list redraws its rows.
	 */
	public boolean isVisiable = false;
	public List<XGFavoriteItem> dataList = new ArrayList<XGFavoriteItem>();

	/**
	 * Appends in the given order. A null argument throws.
	 */
	public void addFavoriteList(List<XGFavoriteItem> xgFavoriteItemList) {

		for (XGFavoriteItem s : xgFavoriteItemList) {
			dataList.add(s);
		}

	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check, so an out-of-range position throws.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XGFavoriteItem twoe = (XGFavoriteItem) getItem(position);
		int isUpAndDown = twoe.getSalestatus();
		ViewHolder vh = null;

		if (convertView == null) {
			convertView = inflateView(R.layout.collect_adapter_layout);
			vh = new ViewHolder();
			vh.collect_adapter_image = (ImageView) convertView
					.findViewById(R.id.collect_adapter_image);

			vh.collect_adapter_title = (IMTextView) convertView
					.findViewById(R.id.collect_adapter_title);

			vh.collect_adapter_money = (IMTextView) convertView
					.findViewById(R.id.collect_adapter_money);

			vh.sold_out = (IMTextView) convertView
					.findViewById(R.id.sold_out);

			vh.tb_check = (ToggleButton) convertView
					.findViewById(R.id.tb_check);
			vh.loading = (ProgressBar) convertView
					.findViewById(R.id.loading);

			// visible off
			vh.tb_check.setVisibility(isVisiable ? View.VISIBLE : View.GONE);

			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
			// visible
			if (isVisiable) {
				vh.tb_check.setVisibility(View.VISIBLE);
			} else {
				vh.tb_check.setVisibility(View.GONE);
			}
		}

		// check
		vh.tb_check.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) act);
		vh.tb_check.setTag(twoe);

		// Only value 1 hides the label and paints the row white. Values 0 and 2 show their label,
		// and any other value changes neither.
		switch (isUpAndDown) {

		case 0:
			vh.sold_out.setText("已下架");
			vh.sold_out.setVisibility(View.VISIBLE);
			break;

		case 1:
			vh.sold_out.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case 2:
			vh.sold_out.setText("已删除");
			vh.sold_out.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		if (twoe.getChecked()) {
			vh.tb_check.setChecked(true);
		} else {
			vh.tb_check.setChecked(false);
		}

		vh.collect_adapter_title.setText(twoe.getProductname());
		vh.collect_adapter_money.setText(String.format("￥%.2f", twoe.getPrice()));

		String imgSrc = twoe.getThumbnailurl1();
		// vh is reassigned above, so the anonymous listener needs this final copy.
		final ViewHolder finalHolder = vh;
		ImageLoader.getInstance().displayImage(imgSrc, vh.collect_adapter_image, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						finalHolder.loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						finalHolder.loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						finalHolder.loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						finalHolder.loading.setVisibility(View.GONE);
					}
				});

		return convertView;
	}

	class ViewHolder {
		ImageView collect_adapter_image;
		IMTextView sold_out;
		IMTextView collect_adapter_title;
		IMTextView collect_adapter_money;
		ToggleButton tb_check;
		ProgressBar loading;
	}
}
