/*
 * Feeds a ListView with the products of one order, each row showing name, image, spec text, unit
 * price times quantity, line total and a return button. While an image loads, a progress spinner
 * shows. listViewData holds the products and is replaced wholesale by AddListData(List).
 * xiuGouOrderItem, set separately, carries the order-level payment, shipping and gateway state
 * that decides whether the return button appears. getView reuses recycled rows through a
 * ViewHolder, and SetViewData rebinds every widget; clicks on the return button and the info area
 * go to the host Activity, with the product as the view tag.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.GpuItem;
import com.jallenex.struct.OrderProdItem;
import com.jallenex.struct.XiuGouOrderItem;
import com.jallenex.struct.orderProdSpecsItem;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class XiuGouOrderInfoAdapter extends BaseAdapter {
	private List<OrderProdItem> listViewData = new ArrayList<OrderProdItem>();
	private Activity act;
	private DisplayImageOptions options;
	private int imagew = 0;
	private int selectIndex = 0;
	/**
	 * Parent order shared by all rows: when null, every return button is hidden; otherwise its
	 * payment, shipping and gateway values decide visibility.
	 */
	public XiuGouOrderItem xiuGouOrderItem;

	public void setXiuGouOrderItem(XiuGouOrderItem xiuGouOrderItem) {
		this.xiuGouOrderItem = xiuGouOrderItem;
	}

	/**
	 * act is the click listener for tuohuo and rlinfo in every row, so it must implement
	 * View.OnClickListener. options sets the loading placeholder, failure image and disk caching
	 * used for product pictures.
	 */
	public XiuGouOrderInfoAdapter(Activity act) {
		this.act = act;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.imageloader_default_fail) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		imagew = Utils.getScreenWidth(act);
	}

	public void clearNetData() {
		listViewData.clear();
	}

	/**
	 * Always clears first, so each call replaces the rows, and entries equal by equals are added
	 * once. A null list throws after the clear and is swallowed, leaving the adapter empty.
	 */
	public void AddListData(List<OrderProdItem> data) {
		try {
			clearNetData();
			for (OrderProdItem s : data) {
				if (!listViewData.contains(s)) {
					listViewData.add(s);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public OrderProdItem getdata(int pos) {
		return listViewData.get(pos);
	}

	/**
	 * Appends one product unless already present; InsertType is not read.
	 */
	public void AddListData(OrderProdItem data, int InsertType) {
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
		LayoutInflater li = (LayoutInflater) MainApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return li.inflate(id, null);
	}

	@Override
	public int getCount() {
		return listViewData.size();
	}

	/**
	 * Returns null past the end instead of throwing; a negative position still throws from
	 * List.get.
	 */
	@Override
	public OrderProdItem getItem(int position) {
		return (listViewData.size() > position) ? listViewData.get(position)
				: null;
	}

	public boolean getItem(GpuItem data) {
		boolean bret = false;
		if (listViewData.contains(data)) {
			bret = true;
		}
		return bret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		// Widgets are looked up once per new row and cached in the holder stored as the view tag;
		// recycled rows skip inflation and lookup.
		if (cv == null) {
			ViewHolder holder = new ViewHolder();

			cv = inflateView(R.layout.xiugouorderinfo_item);
			holder.xiugou_order_item_name = (IMTextView) cv.findViewById(R.id.xiugou_order_item_name);
			holder.xiugou_order_item_prodimg = (ImageView) cv.findViewById(R.id.xiugou_order_item_prodimg);
			holder.progressbar_2 = (ProgressBar) cv.findViewById(R.id.progressbar_2);
			holder.xiugou_order_item_sku = (IMTextView) cv.findViewById(R.id.xiugou_order_item_sku);
			holder.xiugou_order_item_pcnt = (IMTextView) cv.findViewById(R.id.xiugou_order_item_pcnt);
			holder.xiugou_order_item_sumcnt = (IMTextView) cv.findViewById(R.id.xiugou_order_item_sumcnt);
			holder.xiugou_order_item_sum = (IMTextView) cv.findViewById(R.id.xiugou_order_item_sum);
			holder.xiugou_order_item_tuohuo = (IMTextView) cv.findViewById(R.id.xiugou_order_item_tuohuo);
			holder.xiugou_order_item_rlinfo = (RelativeLayout) cv.findViewById(R.id.xiugou_order_item_rlinfo);
			
			cv.setTag(holder);
		}
		SetViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}

	public static class ViewHolder {
		public IMTextView xiugou_order_item_name;
		public ImageView xiugou_order_item_prodimg;
		public ProgressBar progressbar_2;
		public IMTextView xiugou_order_item_sku;
		public IMTextView xiugou_order_item_pcnt;
		public IMTextView xiugou_order_item_sumcnt;
		public IMTextView xiugou_order_item_sum;
		public IMTextView xiugou_order_item_tuohuo;
		public RelativeLayout xiugou_order_item_rlinfo;
		
	}

	/**
	 * Returns position, or 0 if the stored product is null.
	 */
	public int SetViewData(int position, final ViewHolder vh) {
		OrderProdItem item;
		synchronized (this) {
			item = listViewData.get(position);
		}
		if (item == null) {
			return 0;
		}
		vh.xiugou_order_item_name.setText(item.getProductname());
		// The listener toggles this row's progress bar: shown when loading starts, hidden on
		// completion, failure or cancellation.
		ImageLoader.getInstance().displayImage(item.getPic(),
				vh.xiugou_order_item_prodimg, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						vh.progressbar_2.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						vh.progressbar_2.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						vh.progressbar_2.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						vh.progressbar_2.setVisibility(View.GONE);
					}
				});
		// Shows unit price and quantity as "price*qty", then the line total to two decimals: price
		// 12.5 and quantity 3 give "12.5*3", "共3件商品" (3 items in total) and "￥37.50".
		vh.xiugou_order_item_pcnt.setText(item.getAdjustedprice()+ "*"+item.getQuantity());
		vh.xiugou_order_item_sumcnt.setText("共"+item.getQuantity()+"件商品");
		vh.xiugou_order_item_sum.setText(String.format("￥%.2f", item.getAdjustedprice()*item.getQuantity()));

		vh.xiugou_order_item_tuohuo.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_tuohuo.setTag(item);
		vh.xiugou_order_item_rlinfo.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_rlinfo.setTag(item);
		
		// Each spec becomes "attribute:value " with a trailing space, so color:red and size:M give
		// "color:red size:M ". Null or empty specs set empty text, so a recycled row drops the old
		// specs.
		List<orderProdSpecsItem> skus = item.getSpecs();
		StringBuilder builder = new StringBuilder();
		if (skus != null && skus.size() > 0 ) {
			for (orderProdSpecsItem sku : skus) {
				builder.append(sku.getAttribute() + ":" + sku.getValue() + " ");
			}
			vh.xiugou_order_item_sku.setText(builder.toString());
		}else{
			vh.xiugou_order_item_sku.setText("");
		}
		if (xiuGouOrderItem != null) {
			// Starts visible, is hidden when payment status is 0 or 1 or shipping status is 0 or
			// 1, and cash on delivery turns it back on last. Payment 2 with shipping 2 shows it,
			// shipping 1 hides it, and cod with shipping 0 shows it.
			vh.xiugou_order_item_tuohuo.setVisibility(View.VISIBLE);
			if (xiuGouOrderItem.getPaymentstatus() == 0 || 1 == xiuGouOrderItem.getPaymentstatus()) {
				vh.xiugou_order_item_tuohuo.setVisibility(View.GONE);
			}

			if (xiuGouOrderItem.getShippingstatus() == 0 || 1 == xiuGouOrderItem.getShippingstatus()) {
				vh.xiugou_order_item_tuohuo.setVisibility(View.GONE);
			}
			if (xiuGouOrderItem.getPaymentgateway().equals("cod")) { // 货到付款
				vh.xiugou_order_item_tuohuo.setVisibility(View.VISIBLE);
			}
			
			// 按退货状态显示退货按钮文字
			if (listViewData.get(position).getReturnstatus() == null) {
				// The label comes from the product's return status. Null gives an enabled "申请退货"
				// (apply for return). 0 or 1 give "退货处理中" (return in progress), 2 gives "退货处理完成"
				// (return completed), -1 gives "已取消退货申请" (return request cancelled), -2 gives
				// "锁定退货" (return locked) and -3 gives "拒绝退货处理" (return refused); these are all
				// disabled.
				vh.xiugou_order_item_tuohuo.setText("申请退货");
				vh.xiugou_order_item_tuohuo.setEnabled(true);
			} else if (listViewData.get(position).getReturnstatus().intValue() ==0 || 1 == listViewData.get(position).getReturnstatus().intValue()) {
				vh.xiugou_order_item_tuohuo.setText("退货处理中");
				vh.xiugou_order_item_tuohuo.setEnabled(false);
			} else if (2 == listViewData.get(position).getReturnstatus().intValue()) {
				vh.xiugou_order_item_tuohuo.setText("退货处理完成");
				vh.xiugou_order_item_tuohuo.setEnabled(false);
			} else if (-1 == listViewData.get(position).getReturnstatus().intValue()) {
				vh.xiugou_order_item_tuohuo.setText("已取消退货申请");
				vh.xiugou_order_item_tuohuo.setEnabled(false);
			} else if (-2 == listViewData.get(position).getReturnstatus().intValue()) {
				vh.xiugou_order_item_tuohuo.setText("锁定退货");
				vh.xiugou_order_item_tuohuo.setEnabled(false);
			} else if (-3 == listViewData.get(position).getReturnstatus().intValue()) {
				vh.xiugou_order_item_tuohuo.setText("拒绝退货处理");
				vh.xiugou_order_item_tuohuo.setEnabled(false);
			}
		}else{
			vh.xiugou_order_item_tuohuo.setVisibility(View.GONE);
		}
		return position;
	}

	public void setSelectIndex(int i) {
		this.selectIndex = i;
	}

}
