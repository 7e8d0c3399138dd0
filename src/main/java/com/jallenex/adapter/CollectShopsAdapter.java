/*
 * Lists favourited shops with a round avatar, name and description, using the inflater and
 * mLvDatas from MSAdapter. Each row keeps two tags: tag_second holds its cached child views and
 * tag_first holds the shop it shows, for whoever handles the row.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jallenex.R;
import com.jallenex.struct.CollectShops;
import com.jallenex.utils.AppUtils;
import com.jallenex.view.CircularImage;
import com.jallenex.view.IMTextView;

/**
 * 收藏店鋪
 */
public class CollectShopsAdapter extends MSAdapter<CollectShops> {

	public CollectShopsAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		ViewHolder vh;

		if (cv == null) {
			cv = inflater.inflate(R.layout.item_shops_collect,
					null);
			vh = new ViewHolder();
			vh.iv_shops_item_icon = (CircularImage) cv
					.findViewById(R.id.iv_shops_item_icon);
			vh.progressbar_2 = (ProgressBar) cv
					.findViewById(R.id.progressbar_2);
			vh.tv_shop_name = (IMTextView) cv
					.findViewById(R.id.tv_shop_name);
			vh.tv_shop_desc = (IMTextView) cv
					.findViewById(R.id.tv_shop_desc);

			// A keyed tag leaves tag_first free to carry the row's shop.
			cv.setTag(R.id.tag_second, vh);
		} else {
			vh = (ViewHolder) cv.getTag(R.id.tag_second);
		}

		// set item data
		if (mLvDatas.size() > 0) {
			cv.setTag(R.id.tag_first, mLvDatas.get(position));
			// set data
			setViewData(vh, position);
		}

		return cv;
	}

	private void setViewData(ViewHolder vh, int position) {

		// 圆形头像
		AppUtils.displayNetImage(vh.iv_shops_item_icon, mLvDatas.get(position).getShopimg(),
				vh.progressbar_2, R.drawable.defalut_touxiang);
		vh.tv_shop_name.setText(mLvDatas.get(position).getShopname());
		vh.tv_shop_desc.setText(mLvDatas.get(position).getShopdesc());
	}

	class ViewHolder {
		CircularImage iv_shops_item_icon;
		ProgressBar progressbar_2;
		IMTextView tv_shop_name;
		IMTextView tv_shop_desc;
	}
}
