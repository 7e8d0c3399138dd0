/*
 * Backs one row per shop; each row nests a ListView whose fresh ConfirmOrderAdapter shows that
 * shop's products between a shop-name header and a shipping-fee footer. The summary methods
 * flatten products across all shops using the single-shop rule: non-null, salestatus 1, positive
 * stock and positive count. The total counts a shop's shipping fee only when that shop has a
 * positive product subtotal. resetShipPrice rewrites fees by shop id and does not redraw or
 * recompute anything.
 */
package com.jallenex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jallenex.R;
import com.jallenex.activity.ConfirmOrderActivity;
import com.jallenex.struct.ConfirmOrderProductItem;
import com.jallenex.struct.ConfirmOrderShopItem;
import com.jallenex.struct.ShipPriceItem;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单adapter
 *
 */
public class ConfirmOrderMultiSellerAdapter extends ConfirmOrderAdapterBase {
	private static final String TAG = ConfirmOrderMultiSellerAdapter.class.getSimpleName();
	/**
	 * Activity that inflates rows and their nested headers and footers, supplies the total view
	 * and handles shop header clicks.
	 */
	private ConfirmOrderActivity act;
	private IMTextView tv_total;
	
	/**
	 * One shop per row, each carrying its own product list and shipping fee; most methods guard it
	 * with synchronized(this).
	 */
	private List<ConfirmOrderShopItem> listViewData = new ArrayList<ConfirmOrderShopItem>();
	
	/**
	 * There is no adapter-wide shipping fee here; each shop's fee lives in its item.
	 */
	public ConfirmOrderMultiSellerAdapter(ConfirmOrderActivity a) {
		this.act = a;
		tv_total = (IMTextView) act.findViewById(R.id.tv_total);		
	}
	
	@Override
	public void computeTotal(){
		double total = getTotalMoney();
		String result = String.format("￥%.2f", total);
		tv_total.setText(result);
	}
	
	@Override
	public List<Long> getShopIdList(){
		List<Long> list = new ArrayList<Long>();
		synchronized (this) {
			if(listViewData!=null && listViewData.size()>0){
				for(ConfirmOrderShopItem item:listViewData){
					long shopid = item.getShopid();
					if(!list.contains(shopid)){
						list.add(shopid);
					}
				}
			}
		}
		return list;
	}
	@Override
	public double getTotalMoney(){
		synchronized (this) {
			double total = 0;
			if(listViewData!=null && listViewData.size()>0){
				for(ConfirmOrderShopItem item:listViewData){
					if(item!=null){	
						double total_seller = 0;		
						List<ConfirmOrderProductItem> itemList = item.getProductlist();
						if(itemList!=null && itemList.size()>0){
							for(ConfirmOrderProductItem item2:itemList){
								if(item2 !=null){	
									int salestatus = item2.getSalestatus();						
									if(salestatus==1){														
										int stock = item2.getStock();
										int _cnt = item2.getCnt();
										if(stock>0 && _cnt>0){
											total_seller += (item2.getPrice()*_cnt);
										}
									}
								}							
							}
						}
					if(total_seller>0){
						total+=(item.getShipprice()+total_seller);
					}
				  }
				}
			}
			return total;
		}
	}
		
	@Override
	public List<String> getPlList(){
		List<String> list = new ArrayList<String>();
		synchronized (this) {
			if(listViewData!=null && listViewData.size()>0){
				for(ConfirmOrderShopItem item:listViewData){
					List<ConfirmOrderProductItem> itemList = item.getProductlist();
					if(itemList!=null && itemList.size()>0){
						for(ConfirmOrderProductItem item2:itemList){
							if(item2 !=null){	
								int salestatus = item2.getSalestatus();						
								if(salestatus==1){														
									int stock = item2.getStock();
									int _cnt = item2.getCnt();
									int skuid = item2.getSkuid();
									if(stock>0 && _cnt>0){
											String str = skuid+"|"+_cnt+"|"+item2.getShopid();
											list.add(str);
									}
								}
							}			
						}
					}
				}
			}
		}
		return list;
	}
	@Override
	public List<String> getSclList(){
		List<String> list = new ArrayList<String>();
		synchronized (this) {
			if(listViewData!=null && listViewData.size()>0){
				for(ConfirmOrderShopItem item:listViewData){
					if(item!=null){
						List<ConfirmOrderProductItem> itemList = item.getProductlist();
						if(itemList!=null && itemList.size()>0){
							for(ConfirmOrderProductItem item2:itemList){
								if(item2 !=null){	
									int salestatus = item2.getSalestatus();						
									if(salestatus==1){														
										int stock = item2.getStock();
										int _cnt = item2.getCnt();
										int skuid = item2.getSkuid();
										if(stock>0 && _cnt>0){
											String str = skuid+"|"+_cnt+"|"+item2.getCartid();
											list.add(str);
										}
									}
								}		
							}
						}
					}
				}
			}
		}
		return list;
	}

	
	@Override
	public List<Long> getCartIdList(){
		List<Long> list = new ArrayList<Long>();
		synchronized (this) {
			if(listViewData!=null && listViewData.size()>0){
				for(ConfirmOrderShopItem item:listViewData){
					if(item!=null){
						List<ConfirmOrderProductItem> itemList = item.getProductlist();
						if(itemList!=null && itemList.size()>0){
							for(ConfirmOrderProductItem item2:itemList){
								if(item2 !=null){	
									int salestatus = item2.getSalestatus();						
									if(salestatus==1){														
										int stock = item2.getStock();
										int _cnt = item2.getCnt();
										if(stock>0 && _cnt>0){
												list.add(item2.getCartid());
										}
									}
								}		
							}
						}
					}
				}
			}
		}
		return list;
	}	

	@Override
	public String getBody(){
		StringBuffer body = new StringBuffer();
		synchronized (this) {
			if(listViewData!=null && listViewData.size()>0){
				for(ConfirmOrderShopItem item:listViewData){
					if(item!=null){
						List<ConfirmOrderProductItem> itemList = item.getProductlist();
						if(itemList!=null && itemList.size()>0){
							for(ConfirmOrderProductItem item2:itemList){
								if(item2 !=null){	
									int salestatus = item2.getSalestatus();						
									if(salestatus==1){														
										int stock = item2.getStock();
										int _cnt = item2.getCnt();
										if(stock>0 && _cnt>0){
											body.append(item2.getTitle()).append(" ×").append(item2.getCnt()).append(" ");
										}
									}
								}		
							}
						}
					}
				}
			}
		}
		return body.toString();
	}
	
	/**
	 * Drops the list; the summary methods and clearData then return empty results or do nothing
	 * and resetShipPrice returns early, but getCount, getItem and setViewData must not be called
	 * afterwards.
	 */
	public void clearDestory(){
		this.listViewData = null;
	}
	
	public void clearData(){
		synchronized (this) {
			if(this.listViewData!=null){
				this.listViewData.clear();
			}
		}
	}
	
	/**
	 * Index-based removal of a whole shop row.
	 */
	public void remove(int position){
		synchronized (this) {
			if(this.listViewData!=null){
				this.listViewData.remove(position);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addListData(List<ConfirmOrderShopItem> data){
		try {
			synchronized (this) {
				if(data!=null && data.size()>0){
					listViewData.addAll(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int getCount() {
		synchronized (this) {
			return listViewData.size();
		}
	}

	/**
	 * Returns null for positions past the end.
	 */
	public Object getItem(int position) {
		synchronized (this) {
			return (listViewData.size() > position ? listViewData.get(position)
					: null);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public ListView listView; // 总列表
		
		public View ll_seller;  //可点击区域
		
		public IMTextView seller; // 品牌商

		public IMTextView ship_price;

		/**
		 * Header and footer are added once per inflated row, because the holder is built only on
		 * inflation; adding them on every bind would stack duplicates.
		 */
		ViewHolder(View view) {
			listView = (ListView) view.findViewById(R.id.listView);
			// 首先往列表里添加头部和尾部布局文件
			View topView = act.inflateView(R.layout.confirmorder_multi_seller_item_top);
			View bottomView = act.inflateView(R.layout.confirmorder_multi_seller_item_bottom);

			listView.addHeaderView(topView);
			listView.addFooterView(bottomView);

			// The shop name and shipping views live in the header and footer, not in the row
			// layout itself.
			seller = (IMTextView) topView.findViewById(R.id.tv_seller);
			ll_seller = topView.findViewById(R.id.ll_seller);
			ship_price = (IMTextView)bottomView.findViewById(R.id.tv_ship_price);
		}

	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if(cv==null){
			cv = act.inflateView(R.layout.confirmorder_multi_seller_item);
			ViewHolder _vh = new ViewHolder(cv);
			cv.setTag(_vh);
		}
		ViewHolder vh = (ViewHolder) cv.getTag();
		setViewData(position, vh);

		return cv;
	}

	/**
	 * Binds one shop row; returns position, or 0 when the item is null.
	 */
	public int setViewData(int position, final ViewHolder vh) {
		ConfirmOrderShopItem item = null;
		synchronized (this) {
			item = listViewData.get(position);
		}
		if(item==null ){
			return 0 ;
		}				
		// A shop id of 0 or less shows a fixed label in place of a shop name.
		if(item.getShopid()>0){
			vh.seller.setText(item.getShopname());
		}else{
			vh.seller.setText("自营");
		}
		
		// Header clicks hand the shop item to the activity through the tag.
		vh.ll_seller.setOnClickListener(act);
		vh.ll_seller.setTag(item);
						
		// Shows the shop's fee after a fixed prefix, e.g. a fee of 6 ends in ￥6.00.
		vh.ship_price.setText(String.format("快递￥%.2f", item.getShipprice()));		
	
		// A new single-shop adapter with zero shipping is built on every bind, since the fee
		// appears in the footer and is counted here. addListData copies the item references, so
		// count changes made through its rows, its stock clamp included, land on the same objects
		// this adapter totals.
		ConfirmOrderAdapter adapter = new ConfirmOrderAdapter(act);
		vh.listView.setAdapter(adapter);
		
		List<ConfirmOrderProductItem> productList = item.getProductlist();
		if(productList!=null){
			// On a new adapter clearData empties nothing; addListData appends this shop's
			// products.
			adapter.clearData();
			adapter.addListData(productList);
			
			adapter.notifyDataSetChanged();
		}
		return position;			
	}
	
	/**
	 * 重新计算运费
	 * @param list
	 */
	public void resetShipPrice(List<ShipPriceItem> list){
		// Nothing to update when either list is null or empty.
		if(list==null || list.size()==0 || listViewData==null || listViewData.size()==0){
			return ;
		}
		for(ShipPriceItem s : list){
			for(ConfirmOrderShopItem item : listViewData){
				if(s.getShopid() == item.getShopid()){
					item.setShipprice(s.getShipprice());
				}
			}
		}
	}
	
	
}
