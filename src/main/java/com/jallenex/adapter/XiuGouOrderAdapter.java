/*
 * Feeds a ListView of orders, where each row shows an order's code, total price, type text and
 * product count, and embeds its own MyListView. That inner list is backed by a per-row
 * XiuGouOrderItemAdapter that receives the order's item list. Orders live in listViewData, filled
 * through AddListData. getView inflates a row only when no recycled view is given and caches its
 * widgets in a ViewHolder, then SetViewData rebinds everything. All row buttons send clicks to the
 * host Activity, each tagged with its order, and which buttons show depends on order, payment and
 * shipping status.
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

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.GpuItem;
import com.jallenex.struct.XiuGouOrderItem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.jallenex.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class XiuGouOrderAdapter extends BaseAdapter {
	/**
	 * Passing ADD_DATA_TO_TOP to AddListData empties the list before adding, so the new batch
	 * replaces the old one; ADD_DATA_TO_BOTTOM, or any other value, appends.
	 */
	public static final int ADD_DATA_TO_TOP = 1;
	public static final int ADD_DATA_TO_BOTTOM = 2;
	
	/**
	 * Orders in display order; getCount, getItem and SetViewData all index into it, and each add
	 * goes through a contains check, so it holds no two entries equal by equals.
	 */
	private List<XiuGouOrderItem> listViewData = new ArrayList<XiuGouOrderItem>();
	private Activity act;
	private DisplayImageOptions options;
	private int imagew = 0;
	private int selectIndex = 0;

	/**
	 * act is the context for each row's inner adapter and the click listener for every row button,
	 * so it must implement View.OnClickListener or SetViewData throws ClassCastException.
	 */
	public XiuGouOrderAdapter(Activity act) {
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
	 * Appends each order not already present by equals, e.g. list [A,B] plus [B,C] gives [A,B,C]
	 * with ADD_DATA_TO_BOTTOM and [B,C] with ADD_DATA_TO_TOP. Exceptions are printed and
	 * swallowed, so a null list after a TOP clear leaves the adapter empty. Nothing here calls
	 * notifyDataSetChanged.
	 */
	public void AddListData(List<XiuGouOrderItem> data, int InsertType) {
		try {
			if (XiuGouOrderAdapter.ADD_DATA_TO_TOP==InsertType) {
				clearNetData();
			}
			for (XiuGouOrderItem s : data) {
				if (!listViewData.contains(s)) {
					listViewData.add(s);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void remove(XiuGouOrderItem item) {
		if (!listViewData.equals(item)) {
			listViewData.remove(item);
		}
	}

	public XiuGouOrderItem getdata(int pos) {
		return listViewData.get(pos);
	}

	/**
	 * Single-order variant: InsertType is not read, and the order is appended at the end unless
	 * already present.
	 */
	public void AddListData(XiuGouOrderItem data, int InsertType) {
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
	 * Returns null instead of throwing when position is at or past the end; a negative position
	 * still throws from List.get.
	 */
	@Override
	public XiuGouOrderItem getItem(int position) {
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

		// Only a fresh row builds a holder and a nested adapter; a recycled cv keeps both, so the
		// inner adapter is reused across orders and must be fully rebound in SetViewData.
		if (cv == null) {
			ViewHolder holder = new ViewHolder();

			cv = inflateView(R.layout.xiugouorder_item);
			
			holder.xiugou_order_listview = (MyListView) cv.findViewById(R.id.xiugou_order_listview);
			holder.xiugou_order_item_ordernum = (IMTextView) cv.findViewById(R.id.xiugou_order_item_ordernum);
			holder.itemOrderAdapter = new XiuGouOrderItemAdapter(act);
			holder.xiugou_order_listview.setAdapter(holder.itemOrderAdapter);
			holder.xiugou_order_item_prodnum = (IMTextView) cv.findViewById(R.id.xiugou_order_item_prodnum);
			holder.xiugou_order_item_pri = (IMTextView) cv.findViewById(R.id.xiugou_order_item_pri);
			holder.xiugou_order_item_state = (IMTextView) cv.findViewById(R.id.xiugou_order_item_state);
			holder.xiugou_order_item_btnsq = (IMTextView) cv.findViewById(R.id.xiugou_order_item_btnsq);
			holder.xiugou_order_item_btnwl = (IMTextView) cv.findViewById(R.id.xiugou_order_item_btnwl);
			holder.xiugou_order_item_btnqr = (IMTextView) cv.findViewById(R.id.xiugou_order_item_btnqr);
			holder.xiugou_order_item_btnqx = (IMTextView) cv.findViewById(R.id.xiugou_order_item_btnqx);
			holder.xiugou_order_item_btnfk = (IMTextView) cv.findViewById(R.id.xiugou_order_item_btnfk);
			holder.xiugou_order_item_btnshai = (IMTextView) cv.findViewById(R.id.xiugou_order_item_btnshai);
			holder.xiugou_order_item_gotushop  = (IMTextView) cv.findViewById(R.id.xiugou_order_item_gotushop);
			cv.setTag(holder);
		}
		SetViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}
	/**
	 * Only changes the model and issues no notifyDataSetChanged, so the row shows its new buttons
	 * once the list is redrawn; an out-of-range position throws from List.get.
	 */
	public void updateItemSuccess(int position) {
		listViewData.get(position).setShippingstatus(3);// 3 买家已收货
	}

	public static class ViewHolder {
		public MyListView xiugou_order_listview;
		public XiuGouOrderItemAdapter itemOrderAdapter;
		public IMTextView xiugou_order_item_ordernum;
		public IMTextView xiugou_order_item_prodnum;
		public IMTextView xiugou_order_item_pri;
		public IMTextView xiugou_order_item_state;
		public IMTextView xiugou_order_item_btnsq;
		public IMTextView xiugou_order_item_btnwl;
		public IMTextView xiugou_order_item_btnqr;
		public IMTextView xiugou_order_item_btnqx;
		public IMTextView xiugou_order_item_btnfk;
		public IMTextView xiugou_order_item_btnshai;
		public IMTextView xiugou_order_item_gotushop;
		
	}

	/**
	 * Rebinds a row from scratch and returns position, or 0 when the stored entry is null; the
	 * synchronized block guards only the lookup, on the adapter's monitor.
	 */
	public int SetViewData(int position, final ViewHolder vh) {
		XiuGouOrderItem item;
		synchronized (this) {
			item = listViewData.get(position);
		}
		if (item == null) {
			return 0;
		}
		// Stores the row index on the order, which travels with it as the tag of every button set
		// below.
		item.setTag_position(position);
		vh.xiugou_order_item_ordernum.setText(item.getOrdercode());
		vh.xiugou_order_item_pri.setText(String.format("￥%.2f", item.getOrderprice()));
		vh.xiugou_order_item_state.setText(item.getOrdertype());
		// Every button is hidden first because rows are recycled; without this a row would keep
		// buttons made visible for the order it showed before.
		vh.xiugou_order_item_btnsq.setVisibility(View.GONE);
		vh.xiugou_order_item_btnwl.setVisibility(View.GONE);
		vh.xiugou_order_item_btnqr.setVisibility(View.GONE);
		vh.xiugou_order_item_btnqx.setVisibility(View.GONE);
		vh.xiugou_order_item_btnfk.setVisibility(View.GONE);
		vh.xiugou_order_item_btnshai.setVisibility(View.GONE);
		vh.xiugou_order_item_gotushop.setVisibility(View.GONE);
		// 按钮是否显示  申请  待付款:取消 付款		待收货:查看物流  确认收货
		vh.xiugou_order_item_btnsq.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_btnsq.setTag(item);
		vh.xiugou_order_item_btnwl.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_btnwl.setTag(item);
		vh.xiugou_order_item_btnqr.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_btnqr.setTag(item);
		vh.xiugou_order_item_btnqx.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_btnqx.setTag(item);
		vh.xiugou_order_item_btnfk.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_btnfk.setTag(item);
		vh.xiugou_order_item_btnshai.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_btnshai.setTag(item);
		vh.xiugou_order_item_gotushop.setOnClickListener((OnClickListener) act);
		vh.xiugou_order_item_gotushop.setTag(item);
		

		// 店铺不是当前用户自己的才显示进店按钮
		if (item.getShopshowupid() > 0 && item.getShopshowupid()!=KKeyeKeyConfig.getInstance().getLong("userid", 0)) {
			// Reached only when the shop id is positive and differs from the stored userid, which
			// defaults to 0: shop 57 with userid 57 stays hidden, shop 57 with no stored userid
			// shows.
			vh.xiugou_order_item_gotushop.setVisibility(View.VISIBLE);
		} 
		// isfenxiang is reset to 0 on every bind and set to 1 below only for paid orders with
		// shipping status 0, 2 or 3, so a recycled inner adapter never keeps the previous order's
		// value.
		vh.itemOrderAdapter.isfenxiang = 0 ;
		// Status -1 shows only btnsq. Statuses 0, 1 and 2 check payment first, so an unpaid order
		// never reaches the shipping checks: paymentstatus 0 with shippingstatus 2 shows btnqx,
		// btnfk and btnsq, not btnwl. Any other status keeps every status button hidden.
		if (item.getOrderstatus() == -1) {
			vh.xiugou_order_item_btnsq.setVisibility(View.VISIBLE);
		} else if (item.getOrderstatus() == 1 || item.getOrderstatus() == 2 || item.getOrderstatus() == 0) {
			if (item.getPaymentstatus() == 0) {//未付款
				vh.xiugou_order_item_btnqx.setVisibility(View.VISIBLE);
				vh.xiugou_order_item_btnfk.setVisibility(View.VISIBLE);
				vh.xiugou_order_item_btnsq.setVisibility(View.VISIBLE);
			} else if (item.getShippingstatus() == 0) {//未发货
				vh.itemOrderAdapter.isfenxiang = 1;
			} else if (item.getShippingstatus() == 2) {//待收货
				vh.xiugou_order_item_btnwl.setVisibility(View.VISIBLE);
				vh.xiugou_order_item_btnqr.setVisibility(View.VISIBLE);
				vh.itemOrderAdapter.isfenxiang = 1;
			} else if(item.getShippingstatus() == 3){//已收货
				vh.itemOrderAdapter.isfenxiang = 1;
				vh.xiugou_order_item_btnwl.setVisibility(View.VISIBLE);
				vh.xiugou_order_item_btnshai.setVisibility(View.GONE);
			}
		}

		// Runs after the status branches, so it overrides them: a cash-on-delivery order never
		// shows btnfk, even when unpaid. equals is called on the literal, so a null gateway just
		// skips this.
		if("cod".equals(item.getPaymentgateway())){
			vh.xiugou_order_item_btnfk.setVisibility(View.GONE);
		}
		// The order's fields and item list go into the row's own inner adapter before
		// notifyDataSetChanged. shopcnt is read only after AddListData has been handed the items,
		// and it fills the text "共N件商品" (N items in total).
		vh.itemOrderAdapter.orderid = item.getOrderid();
		vh.itemOrderAdapter.groupbuystatus = item.getGroupbuystatus();
		vh.itemOrderAdapter.orderstatus = item.getOrderstatus();
		vh.itemOrderAdapter.setXiuGouOrderItem(item);
		vh.itemOrderAdapter.AddListData(item.getOrderitemlist());
		vh.xiugou_order_item_prodnum.setText("共"+vh.itemOrderAdapter.shopcnt+"件商品");
		vh.itemOrderAdapter.notifyDataSetChanged();
		
		return position;
	}

	public void setSelectIndex(int i) {
		this.selectIndex = i;
	}

}
