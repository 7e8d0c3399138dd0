/*
 * Feeds a two-column product feed from a deduplicated item list guarded by the adapter lock. Each
 * image has a fixed column width, and the price text is derived from the item's price and
 * discount. getView builds a holder once per fresh cell, where it sets the image width and the
 * strike-through paint on the list price. SetViewData then rebinds the image, texts, visibility
 * and click tags on every call. ADD_TOP and ADD_BOTTOM are the insert modes callers pass to
 * AddListData.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.XiuGouItem;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 秀购首页的商品瀑布流(两列)。点商品和点“几位朋友购买”都交给界面(act 必须实现 OnClickListener)，
 * tag 是那条 XiuGouItem。
 */
public class XiuGouHomeAdapter extends BaseAdapter {
	/**
	 * ADD_TOP replaces the list; ADD_BOTTOM, like any other value, appends.
	 */
	public static final int ADD_TOP = 1;
	public static final int ADD_BOTTOM = 2;

	private List<XiuGouItem> listViewData = new ArrayList<XiuGouItem>();
	private Activity act;
	private DisplayImageOptions options;
	/**
	 * Column width in pixels, computed once from the screen width.
	 */
	private int imagew = 0;

	public XiuGouHomeAdapter(Activity act) {
		this.act = act;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// 两列，去掉左右和中间的间隔
		imagew = (Utils.getScreenWidth(act) - 18 - 8) / 2;
	}

	/**
	 * ADD_TOP 换掉现有的，其他值接在后面；已有的(equals)不重复加。
	 */
	public void AddListData(List<XiuGouItem> data, int InsertType) {
		synchronized (this) {
			// Clearing happens before the null check, so ADD_TOP with null data still empties the
			// list.
			if (ADD_TOP == InsertType) {
				listViewData.clear();
			}
			if (data == null) {
				return;
			}
			for (XiuGouItem item : data) {
				// Duplicates are found with equals; under Object's default only the same instance
				// counts as already present.
				if (!listViewData.contains(item)) {
					listViewData.add(item);
				}
			}
		}
	}

	private View inflateView(int id) {
		return ((LayoutInflater) MainApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(id, null);
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return listViewData.size();
		}
	}

	@Override
	public XiuGouItem getItem(int position) {
		synchronized (this) {
			// A position past the end returns null instead of throwing.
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
			cv = inflateView(R.layout.xiugouhome_item);
			holder.xiugou_home_rl_items = (RelativeLayout) cv.findViewById(R.id.xiugou_home_rl_items);
			holder.xiugou_home_img = (ImageView) cv.findViewById(R.id.xiugou_home_img);
			ViewGroup.LayoutParams lr = holder.xiugou_home_img.getLayoutParams();
			// If the image has no layout params yet, its width stays as the XML sets it.
			if (lr != null) {
				// 宽固定为一列，高随图片(adjustViewBounds)，所以各格高度不同
				lr.width = imagew;
				holder.xiugou_home_img.setLayoutParams(lr);
			}
			holder.progressbar_2 = (ProgressBar) cv.findViewById(R.id.progressbar_2);
			holder.xiugou_txt_name = (IMTextView) cv.findViewById(R.id.xiugou_txt_name);
			holder.xiugou_txt_pic = (IMTextView) cv.findViewById(R.id.xiugou_txt_pic);
			holder.xiugou_txt_shichangjia = (IMTextView) cv.findViewById(R.id.xiugou_txt_shichangjia);
			// setFlags replaces all paint flags with strike-through plus anti-aliasing. It runs
			// once per inflated cell because recycling keeps the paint.
			holder.xiugou_txt_shichangjia.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.xiugou_txt_goumaitype = (IMTextView) cv.findViewById(R.id.xiugou_txt_goumaitype);
			cv.setTag(holder);
		}
		SetViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}

	public static class ViewHolder {
		public RelativeLayout xiugou_home_rl_items;
		public ImageView xiugou_home_img;
		public ProgressBar progressbar_2;
		public IMTextView xiugou_txt_name;
		public IMTextView xiugou_txt_pic;
		public IMTextView xiugou_txt_shichangjia;
		public IMTextView xiugou_txt_goumaitype;
	}

	public int SetViewData(int position, final ViewHolder vh) {
		XiuGouItem item;
		synchronized (this) {
			// There is no bounds check here, so position must be valid for the current list.
			item = listViewData.get(position);
		}
		// Only a null entry in the list reaches this; it returns 0 and leaves the views untouched.
		if (item == null) {
			return 0;
		}
		// Every outcome except start hides the spinner of the holder this bind captured.
		ImageLoader.getInstance().displayImage(item.getPic(), vh.xiugou_home_img, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						vh.progressbar_2.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						vh.progressbar_2.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						vh.progressbar_2.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						vh.progressbar_2.setVisibility(View.GONE);
					}
				});
		vh.xiugou_txt_name.setText(item.getTitle());
		// 折扣是百分数：价格200、折扣80 显示 ￥160.00，原价 ￥200.00 划掉；没有折扣只显示价格
		if (item.getDiscount() > 0) {
			vh.xiugou_txt_pic.setText(String.format("￥%.2f", item.getPrice() * item.getDiscount() / 100));
			vh.xiugou_txt_shichangjia.setText(String.format("￥%.2f", item.getPrice()));
			vh.xiugou_txt_shichangjia.setVisibility(View.VISIBLE);
			// The friend count line appears only alongside a discount, and this same view gets a
			// click handler below.
			vh.xiugou_txt_goumaitype.setText(item.getDiscountfanscnt() + "位朋友购买");
			vh.xiugou_txt_goumaitype.setVisibility(View.VISIBLE);
		} else {
			vh.xiugou_txt_pic.setText(String.format("￥%.2f", item.getPrice()));
			// Both extra views are hidden again, so a recycled cell that showed a discount does
			// not keep the old list price or friend line.
			vh.xiugou_txt_shichangjia.setVisibility(View.GONE);
			vh.xiugou_txt_goumaitype.setVisibility(View.GONE);
		}
		// Listeners and tags are set on every bind, so recycled cells hand the current item to the
		// activity.
		vh.xiugou_home_rl_items.setOnClickListener((View.OnClickListener) act);
		vh.xiugou_home_rl_items.setTag(item);
		vh.xiugou_txt_goumaitype.setOnClickListener((View.OnClickListener) act);
		vh.xiugou_txt_goumaitype.setTag(item);
		// Returns the bound position, or 0 for a null item; getView ignores the result.
		return position;
	}
}
