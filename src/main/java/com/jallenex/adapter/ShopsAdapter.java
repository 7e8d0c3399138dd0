/*
 * Renders product rows from the list that MSAdapter holds, each with a picture, a title and a
 * price that reflects any discount. getView inflates or reuses a row, tags it with its product and
 * hands it to SetViewData. SetViewData fills the fields and wires the friend-count label to open
 * FriendShowActivity for that product.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallenex.R;
import com.jallenex.activity.FriendShowActivity;
import com.jallenex.struct.XiuGouItem;
import com.jallenex.utils.AppUtils;
import com.jallenex.view.IMTextView;

public class ShopsAdapter extends MSAdapter<XiuGouItem> {

	public ShopsAdapter(Context mContext) {
		super(mContext);

	}

	@Override
	public View getView(final int position, View cv, ViewGroup parent) {
		ViewHolder vh;
		if (!(cv != null)) {

			vh = new ViewHolder();
			cv = inflater.inflate(R.layout.item_shops_lv, null);

			vh.tv_original_price = (IMTextView) cv.findViewById(R.id.tv_original_price);
			// Set once at inflation because the flag stays on the recycled view; setFlags replaces
			// the paint's other flags with these two.
			vh.tv_original_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            vh.iv_shops_item_icon = (ImageView) cv
                    .findViewById(R.id.iv_shops_item_icon);
            vh.tv_goods_name= (IMTextView) cv.findViewById(R.id.tv_goods_name);
            vh.tv_buy_nums = (IMTextView) cv.findViewById(R.id.tv_buy_nums);
            vh.tv_money = (IMTextView) cv.findViewById(R.id.tv_money);
            vh.progressbar_2 = (ProgressBar) cv.findViewById(R.id.progressbar_2);
            vh.rl_original_money = (RelativeLayout) cv.findViewById(R.id.rl_original_money);
            vh.ll_buy_num= (LinearLayout) cv.findViewById(R.id.ll_buy_num);
            cv.setTag(vh);
		} else {
			vh = ( ViewHolder) cv.getTag();
		}
		// tag_first holds this row's product, separate from the holder in the plain tag.
		cv.setTag(R.id.tag_first, mLvDatas.get(position));
		SetViewData(position, vh);
		return cv;
	}

	private int SetViewData(final int position, ViewHolder vh) {
		XiuGouItem item;
		synchronized (this) {
			item = mLvDatas.get(position);
		}
		if (item == null) {
			return 0;
		} else {
            String imageUrl = item.getPic();
            AppUtils.displayNetImage(vh.iv_shops_item_icon, imageUrl, vh.progressbar_2,
                    R.drawable.imageloader_default_logo);            
            vh.tv_goods_name.setText(item.getTitle());              
            
							
			// A positive discount is a percentage of the list price: price 200.0 with discount 80
			// shows ¥200.00 struck through and 200.0 * 80 / 100 = ¥160.00. A discount of zero or
			// less hides the original price and the friend-count row and shows the list price.
			if(item.getDiscount() > 0){
				vh.rl_original_money.setVisibility(View.VISIBLE);
				vh.ll_buy_num.setVisibility(View.VISIBLE);
				vh.tv_original_price.setText(String.format("￥%.2f", item.getPrice()));
				vh.tv_money.setText(String.format("￥%.2f", item.getPrice() * item.getDiscount() / 100));
			}else{
				vh.rl_original_money.setVisibility(View.GONE);
				vh.ll_buy_num.setVisibility(View.GONE);
				vh.tv_money.setText(String.format("￥%.2f", item.getPrice()));
			}
			
			// The friend count is followed by a fixed suffix; it is set even when its row is
			// hidden.
			vh.tv_buy_nums.setText(item.getDiscountfanscnt()+ "位朋友");
			vh.tv_buy_nums.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the product id from the inherited list at click time and passes it as
					// the pid extra.
					Intent intent = new Intent();
					intent.putExtra("pid", mLvDatas.get(position).getProductid());
					intent.setClass(mCxt,FriendShowActivity.class);
					mCxt.startActivity(intent);
				}
			});
		 
		
		}
		return position;
	}

	/**
	 * Caches one row's child views so recycled rows skip repeated findViewById calls.
	 */
	class ViewHolder
	{
		ImageView iv_shops_item_icon ;
		IMTextView tv_goods_name  ;
		IMTextView tv_original_price ;
		LinearLayout ll_buy_num;
        IMTextView tv_buy_nums ;
        IMTextView tv_money;
        RelativeLayout rl_original_money;
        ProgressBar progressbar_2;
	}
}
