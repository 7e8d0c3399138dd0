/*
 * Binds a flash-sale list in which each row shows an image, a title, a price with an optional
 * struck list price, a status label and an action button. The button's text, colour, background,
 * enabled state and click behaviour all follow item.getStatus(). The list is deduplicated and
 * guarded by the adapter lock. getView builds a holder per fresh row, and SetViewData resets every
 * status-dependent property on each bind so recycled rows never keep an old state. For upcoming
 * items the button handles the tap itself by sending a reminder request through a lazily created
 * Http. Image, invite and live-sale button taps go to the activity.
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
import android.widget.Toast;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.net.Http;
import com.jallenex.struct.XiuGouItem;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢购列表。status: 0 即将开始(按钮设开抢提醒)，1 抢购中(按钮去抢)，2 已抢光，3 已结束。
 * 点图片、抢、邀请都交给界面(act 必须实现 OnClickListener)，tag 是那条 XiuGouItem；
 * 设提醒的请求回到界面的 setPushProductSuccess，再转给 setPushProductSuccess 这里。
 */
public class XiuGouQiangAdapter extends BaseAdapter {
	/**
	 * ADD_TOP replaces the list; ADD_BOTTOM and any other value append.
	 */
	public static final int ADD_TOP = 1;
	public static final int ADD_BOTTOM = 2;

	private List<XiuGouItem> listViewData = new ArrayList<XiuGouItem>();
	private Activity act;
	private DisplayImageOptions options;
	/**
	 * Created on the first reminder tap and then reused for every row.
	 */
	private Http http;

	public XiuGouQiangAdapter(Activity act) {
		this.act = act;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_qianggou_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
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
				// Duplicates are found by equals with a linear scan of the current list.
				if (!listViewData.contains(item)) {
					listViewData.add(item);
				}
			}
		}
	}

	/**
	 * 开抢提醒设好了
	 */
	public void setPushProductSuccess(String msg) {
		JalleNexToast.makeText(act, "设置成功，开抢前会提醒您", Toast.LENGTH_SHORT).show();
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
			cv = inflateView(R.layout.xiugouqiang_item);
			holder.xiugou_qiang_item_rlimg = (RelativeLayout) cv.findViewById(R.id.xiugou_qiang_item_rlimg);
			holder.iv_image = (ImageView) cv.findViewById(R.id.iv_image);
			holder.progressbar_2 = (ProgressBar) cv.findViewById(R.id.progressbar_2);
			holder.tv_title = (IMTextView) cv.findViewById(R.id.tv_title);
			holder.tv_newprice = (IMTextView) cv.findViewById(R.id.tv_newprice);
			holder.tv_oldprice = (IMTextView) cv.findViewById(R.id.tv_oldprice);
			// setFlags replaces all paint flags. This runs once per inflated row because recycling
			// keeps the paint.
			holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.tv_time = (IMTextView) cv.findViewById(R.id.tv_time);
			holder.xiugou_qiang_item_rl_btnqiang = (RelativeLayout) cv.findViewById(R.id.xiugou_qiang_item_rl_btnqiang);
			holder.tv_start = (IMTextView) cv.findViewById(R.id.tv_start);
			holder.xiugou_qiang_item_rl_yaoqing = (RelativeLayout) cv.findViewById(R.id.xiugou_qiang_item_rl_yaoqing);
			cv.setTag(holder);
		}
		SetViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}

	public static class ViewHolder {
		public RelativeLayout xiugou_qiang_item_rlimg;
		public ImageView iv_image;
		public ProgressBar progressbar_2;
		public IMTextView tv_title;
		public IMTextView tv_newprice;
		public IMTextView tv_oldprice;
		public IMTextView tv_time;
		public RelativeLayout xiugou_qiang_item_rl_btnqiang;
		public IMTextView tv_start;
		public RelativeLayout xiugou_qiang_item_rl_yaoqing;
	}

	public int SetViewData(int position, final ViewHolder vh) {
		final XiuGouItem item;
		synchronized (this) {
			// There is no bounds check here, so position must be valid for the current list.
			item = listViewData.get(position);
		}
		if (item == null) {
			return 0;
		}
		// Every outcome except start hides the spinner of the holder this bind captured.
		ImageLoader.getInstance().displayImage(item.getPic(), vh.iv_image, options,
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
		vh.tv_title.setText(item.getTitle());
		// 折扣是百分数，同秀购首页
		if (item.getDiscount() > 0) {
			// Example: price 100 with discount 75 shows ￥75.00 and a struck ￥100.00. A discount of
			// 0 or less shows only ￥100.00.
			vh.tv_newprice.setText(String.format("￥%.2f", item.getPrice() * item.getDiscount() / 100));
			vh.tv_oldprice.setText(String.format("￥%.2f", item.getPrice()));
			vh.tv_oldprice.setVisibility(View.VISIBLE);
		} else {
			vh.tv_newprice.setText(String.format("￥%.2f", item.getPrice()));
			vh.tv_oldprice.setVisibility(View.GONE);
		}

		vh.xiugou_qiang_item_rlimg.setOnClickListener((View.OnClickListener) act);
		vh.xiugou_qiang_item_rlimg.setTag(item);
		vh.xiugou_qiang_item_rl_yaoqing.setOnClickListener((View.OnClickListener) act);
		vh.xiugou_qiang_item_rl_yaoqing.setTag(item);
		// The tag is set for every status, but the switch below picks the listener, so the
		// activity receives it only in the selling state.
		vh.xiugou_qiang_item_rl_btnqiang.setTag(item);

		switch (item.getStatus()) {
		case 0: // 即将开始：按钮设开抢提醒
			vh.tv_time.setText("即将开始");
			vh.tv_time.setTextColor(act.getResources().getColor(R.color.xiugou_qiang_txtjijiangkaishi));
			vh.tv_start.setText("提醒我");
			vh.xiugou_qiang_item_rl_btnqiang.setBackgroundResource(R.drawable.img_btn_qiang);
			// Re-enabled explicitly because a recycled row may have been disabled by the ended
			// branch.
			vh.xiugou_qiang_item_rl_btnqiang.setEnabled(true);
			// A new anonymous listener is made on each bind, so it captures the current row's item
			// rather than a recycled one.
			vh.xiugou_qiang_item_rl_btnqiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first reminder tap on any row creates the Http, and later taps reuse it.
					if (http == null) {
						http = new Http(act);
					}
					http.setPushProduct(item.getGroupbuyid());
				}
			});
			break;
		case 1: // 抢购中
			vh.tv_time.setText("抢购中");
			vh.tv_time.setTextColor(act.getResources().getColor(R.color.xiugou_qiang_txtjieqianggou));
			vh.tv_start.setText("马上抢");
			vh.xiugou_qiang_item_rl_btnqiang.setBackgroundResource(R.drawable.img_btn_qiang);
			vh.xiugou_qiang_item_rl_btnqiang.setEnabled(true);
			// In the selling state the activity handles the tap and reads the item from the tag
			// set above.
			vh.xiugou_qiang_item_rl_btnqiang.setOnClickListener((View.OnClickListener) act);
			break;
		// Any status other than 0 or 1 lands here: 2 reads as sold out, and every other value, not
		// just 3, reads as ended.
		default: // 2 已抢光，3 已结束
			vh.tv_time.setText(item.getStatus() == 2 ? "已抢光" : "已结束");
			vh.tv_time.setTextColor(act.getResources().getColor(R.color.xiugou_qiang_txtjieshu));
			vh.tv_start.setText(item.getStatus() == 2 ? "已抢光" : "已结束");
			vh.xiugou_qiang_item_rl_btnqiang.setBackgroundResource(R.drawable.img_btn_qiang_n);
			// Removing the listener and disabling the button both stop taps, and the background
			// switches to the alternate button drawable.
			vh.xiugou_qiang_item_rl_btnqiang.setOnClickListener(null);
			vh.xiugou_qiang_item_rl_btnqiang.setEnabled(false);
			break;
		}
		// Returns the bound position, or 0 for a null item; getView ignores the result.
		return position;
	}
}
