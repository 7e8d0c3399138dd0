/*
 * Backs the product rows of a single shop on the confirm-order screen and derives the order
 * summary from the same list. getView builds or reuses a row through ViewHolder, then setViewData
 * binds it and routes image, count, plus and minus clicks to the activity, with the product item
 * as the view tag. Each summary method walks listViewData under synchronized(this). Each one
 * counts only items that are non-null, have salestatus 1 and have positive stock and count.
 * computeTotal writes the formatted getTotalMoney result into a total view that belongs to the
 * activity.
 */
package com.jallenex.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallenex.R;
import com.jallenex.activity.ConfirmOrderActivity;
import com.jallenex.struct.ConfirmOrderProductItem;
import com.jallenex.struct.ProductSpecs;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单adapter
 *
 */
public class ConfirmOrderAdapter extends ConfirmOrderAdapterBase {
	private static final String TAG = ConfirmOrderAdapter.class.getSimpleName();
	/**
	 * Activity that inflates rows, supplies the total view and getGbid(), and receives every click
	 * on the image, count, plus and minus controls.
	 */
	private ConfirmOrderActivity act;
	private IMTextView tv_total;
	
	/**
	 * One product per row; reads and writes go through synchronized(this).
	 */
	private List<ConfirmOrderProductItem> listViewData = new ArrayList<ConfirmOrderProductItem>();

	private DisplayImageOptions options;
	
	/**
	 * s is the shipping fee that getTotalMoney adds once, whatever the products are.
	 */
	public ConfirmOrderAdapter(ConfirmOrderActivity a,double s) {
		this.act = a;
		this.ship_price = s;
		// Looked up in the activity's layout, not in a row, so the activity's content must already
		// contain tv_total when an adapter is built.
		tv_total = (IMTextView) act.findViewById(R.id.tv_total);	
		// Shows placeholder drawables while loading and on failure, caches in memory and on disk,
		// and decodes as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.imageloader_default_logo)
			.showImageOnFail(R.drawable.imageloader_default_fail)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();	
	}
	public ConfirmOrderAdapter(ConfirmOrderActivity a) {
		this(a,0.0);
	}
	
	/**
	 * Its initializer runs before either constructor body, so this 0.0 does not overwrite the
	 * value passed to the constructor.
	 */
	private double ship_price = 0.0;
	
	/**
	 * Only stores the fee; computeTotal must be called afterwards for the total view to show it.
	 */
	public void setShipPrice(double s){
		this.ship_price = s;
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
				long shopid = listViewData.get(0).getShopid();
				list.add(shopid);
			}
		}
		return list;
	}
	@Override
	public double getTotalMoney(){
		synchronized (this) {
			double total = ship_price;
			if(listViewData!=null && listViewData.size()>0){
				for(ConfirmOrderProductItem item:listViewData){
					if(item!=null){
						int salestatus = item.getSalestatus();
						if(salestatus==1){	
							int stock = item.getStock();
							int _cnt = item.getCnt();
							if(stock>0 && _cnt>0){
								total += (item.getPrice()*_cnt);
							}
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
				for(ConfirmOrderProductItem item:listViewData){
					if(item!=null){
						int salestatus = item.getSalestatus();
						if(salestatus==1){
							int skuid = item.getSkuid();
							int cnt = item.getCnt();
							int stock = item.getStock();
							if(stock>0 && cnt>0){
								String str = skuid+"|"+cnt+"|"+item.getShopid();
								list.add(str);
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
				for(ConfirmOrderProductItem item:listViewData){
					if(item!=null){
						int salestatus = item.getSalestatus();
						if(salestatus==1){
							int stock = item.getStock();
							int cnt = item.getCnt();
							if(stock>0 && cnt>0){
								int skuid = item.getSkuid();
								String str = skuid+"|"+cnt+"|"+item.getCartid();
								list.add(str);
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
				for(ConfirmOrderProductItem item:listViewData){
					if(item!=null){
						int salestatus = item.getSalestatus();
						if(salestatus==1){
							int cnt = item.getCnt();
							int stock = item.getStock();
							if(stock>0 && cnt>0){
									list.add(item.getCartid());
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
		StringBuilder body = new StringBuilder();
		synchronized (this) {
			if(listViewData!=null && listViewData.size()>0){
				for(ConfirmOrderProductItem item:listViewData){
					if(item!=null){
						int salestatus = item.getSalestatus();
						if(salestatus==1){
							int cnt = item.getCnt();
							int stock = item.getStock();
							if(stock>0 && cnt>0){
								body.append(item.getTitle()).append(" ×").append(cnt).append(" ");
							}
						}
					}
				}
			}
		}
		return body.toString();
	}
	
	/**
	 * Drops the list: the summary methods, clearData and remove then return empty results or do
	 * nothing, while getCount, getItem and setViewData dereference it and must not be called
	 * afterwards.
	 */
	public void clearDestory(){
		this.listViewData = null;
	}
	
	/**
	 * Empties the existing list in place, so the reference stays non-null.
	 */
	public void clearData(){
		synchronized (this) {
			if(this.listViewData!=null){
				this.listViewData.clear();
			}
		}
	}
	
	/**
	 * Uses the List.remove(int) overload, so position is an index and must be in range.
	 */
	public void remove(int position){
		synchronized (this) {
			if(this.listViewData!=null){
				this.listViewData.remove(position);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addListData(List<ConfirmOrderProductItem> data){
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
	 * Returns null for a position past the end instead of throwing.
	 */
	public Object getItem(int position) {
		synchronized (this) {
			return (listViewData.size() > position ? listViewData.get(position)
					: null);
		}
	}

	/**
	 * Row ids are plain positions, so they shift after remove.
	 */
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if(cv==null){
			cv = act.inflateView(R.layout.confirmorder_single_seller_item);
			ViewHolder _vh = new ViewHolder(cv);
			cv.setTag(_vh);
		}
		ViewHolder vh = (ViewHolder) cv.getTag();
		setViewData(position, vh);

		return cv;
	}
	
	private class ViewHolder {
		public View itemView;
		public View rl_image;
		public ImageView image;
        public ProgressBar loading;
		public IMTextView xiajia;
		public IMTextView title;
		public IMTextView specs;
		public IMTextView cnt;
		public View plus;
		public View minus;
		public IMTextView price;

		ViewHolder(View view) {
			itemView = view;
			rl_image = view.findViewById(R.id.rl_image);
			image = (ImageView) view.findViewById(R.id.image);
			loading = (ProgressBar)view.findViewById(R.id.loading);
			xiajia = (IMTextView) view.findViewById(R.id.tv_xiajia);
			title = (IMTextView) view.findViewById(R.id.tv_title);
			specs=(IMTextView)view.findViewById(R.id.tv_specs);
			cnt=(IMTextView)view.findViewById(R.id.tv_cnt);
			plus = view.findViewById(R.id.rl_plus);
			minus = view.findViewById(R.id.rl_minus);
			price = (IMTextView) view.findViewById(R.id.tv_price);
		}

	}

	/**
	 * Binds one row and returns position, or 0 when the stored item is null.
	 */
	public int setViewData(int position, final ViewHolder vh) {
		ConfirmOrderProductItem item = null;
		synchronized (this) {
			item = listViewData.get(position);
		}
		if(item==null ){
			return 0 ;
		}	
		
		int cnt = item.getCnt();
		int stock = item.getStock();
		// Clamps the stored count to stock inside the item itself, so later totals see it; e.g.
		// count 5 with stock 3 becomes 3, and stock 0 makes the count 0, which drops the item from
		// every summary. This happens only when the row is bound.
		if(cnt>stock){
			item.setCnt(stock);
		}
		
		// On click the activity reads the item back from the view's tag.
		vh.rl_image.setOnClickListener(act);
		vh.rl_image.setTag(item);
		
		vh.title.setText(item.getTitle());
		
		//载入规格
		StringBuilder ss = new StringBuilder();
		// Builds attribute：value pairs separated by two spaces, skipping null specs and pairs with
		// an empty attribute or value.
		List<ProductSpecs> specs = item.getSpecs();
		if(specs!=null){
			for(ProductSpecs p:specs){
				if(p!=null){
					String attr = p.getAttribute();
					String val = p.getValue();
					if(StringUtils.isNotEmpty(attr) 
					&& StringUtils.isNotEmpty(val)){
						ss.append(attr).append("：").append(val).append("  ");
					}					
				}
			}
		}
		vh.specs.setText(ss.toString());
		vh.cnt.setText(""+item.getCnt());
		
		double price = item.getPrice();
		vh.price.setText(String.format("￥%.2f", price));
		
		int salestatus = item.getSalestatus();	
		// Editable only when salestatus is 1 and stock is positive; otherwise listeners and tags
		// are cleared so a recycled row cannot act on a previous item.
		if(salestatus==1 && stock>0){
			vh.xiajia.setVisibility(View.GONE);
			vh.cnt.setOnClickListener(act);
			vh.cnt.setTag(item);
			vh.plus.setOnClickListener(act);
			vh.plus.setTag(item);
			vh.minus.setOnClickListener(act);
			vh.minus.setTag(item);
		}else{
			vh.xiajia.setVisibility(View.VISIBLE);
			vh.cnt.setOnClickListener(null);
			vh.cnt.setTag(null);
			vh.plus.setOnClickListener(null);
			vh.plus.setTag(null);
			vh.minus.setOnClickListener(null);
			vh.minus.setTag(null);
			// Status 0 and 2 get fixed labels; any other status gets the stock label only when
			// stock is 0 or less, otherwise the label keeps its current text.
			if(salestatus==0){
				vh.xiajia.setText("已下架");
			}else if(salestatus==2){
				vh.xiajia.setText("已删除");
			}else{
				if(stock<=0){
					vh.xiajia.setText("无库存");
				}				
			}			
		}
		
		// A positive getGbid() from the activity hides plus and minus and disables the count,
		// overriding the branch above.
		if(act.getGbid()>0){
			vh.plus.setVisibility(View.GONE);
			vh.minus.setVisibility(View.GONE);
			vh.cnt.setOnClickListener(null);
			vh.cnt.setTag(null);
		}
		
		// vh is final so the listener can toggle its progress bar, which is shown when loading
		// starts and hidden on failure, completion or cancellation.
		String imgSrc = item.getPic();
		ImageLoader.getInstance().displayImage(imgSrc,vh.image, options, 
			new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					vh.loading.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					vh.loading.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					vh.loading.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					vh.loading.setVisibility(View.GONE);
				}
			});
		return position;			
	}
}
