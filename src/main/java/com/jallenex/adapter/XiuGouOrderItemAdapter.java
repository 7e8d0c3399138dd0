/*
 * Builds each product line of one order from an OrderProdItem. The image loads through Universal
 * Image Loader with a spinner, the price and quantity form one text, and the spec list is joined
 * into one line. The list has no lock. AddListData both replaces the list and recomputes shopcnt,
 * so the two always describe the same products. The order object given through setXiuGouOrderItem
 * is shared by every row's tag.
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
import com.jallenex.struct.OrderProdItem;
import com.jallenex.struct.XiuGouOrderItem;
import com.jallenex.struct.orderProdSpecsItem;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表里一个订单的商品行。XiuGouOrderAdapter 每次绑定订单时设好 orderid 等字段和
 * isfenxiang(1 显示分享按钮)，再调 AddListData。点商品行打开订单详情(tag 是订单)，
 * 点分享(tag 是那个商品)，都交给界面(act 必须实现 OnClickListener)。
 */
public class XiuGouOrderItemAdapter extends BaseAdapter {
	private List<OrderProdItem> listViewData = new ArrayList<OrderProdItem>();
	private Activity act;
	private DisplayImageOptions options;
	/**
	 * Every product row receives this same object as its tag, so it must be set before rows are
	 * bound; if it is unset, the tags are null.
	 */
	private XiuGouOrderItem xiuGouOrderItem;

	/**
	 * Read on each bind: 1 shows the share button on every row, and any other value hides it.
	 */
	public int isfenxiang = 0;
	public long orderid;
	public int groupbuystatus;
	public int orderstatus;
	/** 这个订单的商品总件数 */
	public int shopcnt = 0;

	public XiuGouOrderItemAdapter(Activity act) {
		this.act = act;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)
				.showImageOnFail(R.drawable.imageloader_default_fail)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	public void setXiuGouOrderItem(XiuGouOrderItem xiuGouOrderItem) {
		this.xiuGouOrderItem = xiuGouOrderItem;
	}

	/**
	 * 换成这个订单的商品，并算出总件数。
	 */
	public void AddListData(List<OrderProdItem> data) {
		// Clearing and resetting the total first means a null list leaves an empty adapter with
		// shopcnt 0.
		listViewData.clear();
		shopcnt = 0;
		if (data == null) {
			return;
		}
		for (OrderProdItem s : data) {
			listViewData.add(s);
			// Example: quantities 2 and 3 give shopcnt 5, while getCount is 2.
			shopcnt += s.getQuantity();
		}
	}

	private View inflateView(int id) {
		return ((LayoutInflater) MainApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(id, null);
	}

	@Override
	public int getCount() {
		return listViewData.size();
	}

	@Override
	public OrderProdItem getItem(int position) {
		// A position past the end returns null instead of throwing.
		return listViewData.size() > position ? listViewData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if (cv == null) {
			ViewHolder holder = new ViewHolder();
			cv = inflateView(R.layout.xiugouorder_item_prod);
			holder.xiugou_order_item_prod = (RelativeLayout) cv.findViewById(R.id.xiugou_order_item_prod);
			holder.xiugou_order_item_prodimg = (ImageView) cv.findViewById(R.id.xiugou_order_item_prodimg);
			holder.progressbar_2 = (ProgressBar) cv.findViewById(R.id.progressbar_2);
			holder.xiugou_order_item_name = (IMTextView) cv.findViewById(R.id.xiugou_order_item_name);
			holder.xiugou_order_item_sku = (IMTextView) cv.findViewById(R.id.xiugou_order_item_sku);
			holder.xiugou_order_item_pcnt = (IMTextView) cv.findViewById(R.id.xiugou_order_item_pcnt);
			holder.xiugou_order_item_fx = (IMTextView) cv.findViewById(R.id.xiugou_order_item_fx);
			cv.setTag(holder);
		}
		SetViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}

	public static class ViewHolder {
		public RelativeLayout xiugou_order_item_prod;
		public ImageView xiugou_order_item_prodimg;
		public ProgressBar progressbar_2;
		public IMTextView xiugou_order_item_name;
		public IMTextView xiugou_order_item_sku;
		public IMTextView xiugou_order_item_pcnt;
		public IMTextView xiugou_order_item_fx;
	}

	public int SetViewData(int position, final ViewHolder vh) {
		// There is no bounds check here, so position must be within the current list.
		OrderProdItem item = listViewData.get(position);
		if (item == null) {
			return 0;
		}
		vh.xiugou_order_item_name.setText(item.getProductname());
		ImageLoader.getInstance().displayImage(item.getPic(), vh.xiugou_order_item_prodimg, options,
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
		// Example: an adjusted price of 19.9 with quantity 2 shows ￥19.90*2, that is the unit
		// price, not the line total.
		vh.xiugou_order_item_pcnt.setText(String.format("￥%.2f", item.getAdjustedprice()) + "*" + item.getQuantity());
		List<orderProdSpecsItem> skus = item.getSpecs();
		StringBuilder builder = new StringBuilder();
		if (skus != null) {
			for (orderProdSpecsItem sku : skus) {
				// Each spec is written as attribute:value plus a space, so two specs give
				// "color:red size:L " with a trailing space. A null spec list gives an empty line.
				builder.append(sku.getAttribute() + ":" + sku.getValue() + " ");
			}
		}
		vh.xiugou_order_item_sku.setText(builder.toString());

		vh.xiugou_order_item_prod.setOnClickListener((OnClickListener) act);
		// All product rows of this order carry the same order object, so tapping any product opens
		// the same order.
		vh.xiugou_order_item_prod.setTag(xiuGouOrderItem);
		vh.xiugou_order_item_fx.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_fx.setTag(item);
		// Visibility is set on each bind, so a recycled row follows the current isfenxiang value.
		vh.xiugou_order_item_fx.setVisibility(isfenxiang == 1 ? View.VISIBLE : View.GONE);
		return position;
	}
}
