/*
 * Shows the user's delivery addresses, with the default address first, highlighted and checked.
 * All instances share one static list. AddListData refills that list, UpdateDefaultAdress reorders
 * it around a newly chosen default, and ModifyAdress edits entries in place by address id. getView
 * renders the list. The activity passed to the constructor must implement View.OnClickListener,
 * because each row's check image forwards taps to it with that row's item as the view tag. None of
 * these editing methods redraws the list itself.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.XGAddressItem;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressAdapter extends BaseAdapter {

	private Activity act;
	/**
	 * Holds the item of the row that getView bound most recently; it is public and changes on
	 * every bind.
	 */
	public XGAddressItem item;
	/**
	 * Same label as ADDRESS_UNDEFAULT but with leading spaces; only default rows use it.
	 */
	private final static String ADDRESS_DEFAULT = "               \u6536\u8d27\u5730\u5740\uff1a ";
	private final static String ADDRESS_UNDEFAULT = "\u6536\u8d27\u5730\u5740\uff1a ";
	/**
	 * Static, so every adapter instance and getListViewData see the same list.
	 */
	public static List<XGAddressItem> listViewData = new ArrayList<XGAddressItem>();
	public SelectAddressAdapter(Activity act) {
		super();
		this.act = act;
	}

	/**
	 * Inflates through the application context's inflater, with no parent view.
	 */
	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) MainApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}

	/**
	 * The clear runs before the lock and try block, so even when data is null and the loop fails,
	 * the old entries are already gone.
	 */
	public void AddListData(List<XGAddressItem> data) {
		listViewData.clear();		
		try {
			synchronized (this) {
					for(int i = 0;i<data.size();i++){
						// Each default entry is inserted at the front, so with several defaults
						// the last one ends on top. Data [A, B*, C, D*] (star = default) becomes
						// [D*, B*, A, C], and non-default entries keep their order.
						if(data.get(i).getIsdefault()!=0){
							listViewData.add(0,data.get(i));
						}else{
							listViewData.add(data.get(i));

						}
					}
				}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Marks the entry with a matching id as default and moves it to the front, clearing the flag
	 * on every other entry.
	 */
	public void UpdateDefaultAdress(XGAddressItem item) {
		try {
			synchronized (this) {
					for(int i = 0;i<listViewData.size();i++){
						if(listViewData.get(i).getAdressid()==item.getAdressid()){
							XGAddressItem tempItem = listViewData.get(i);
							tempItem.setIsdefault(1);
							// Moving the match from i to 0 shifts entries 0..i-1 up by one, so the
							// next entry stays at i+1 and the loop skips nothing. [X*, Y, Z] with
							// Z chosen becomes [Z*, X, Y]. An id that matches nothing leaves no
							// entry marked default.
							listViewData.remove(i);
							listViewData.add(0,tempItem);
						}else{
							listViewData.get(i).setIsdefault(0);
						}
					}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Copies the editable fields of item onto each entry with the same address id. The default
	 * flag and list order stay as they were, and an unknown id changes nothing.
	 */
	public void ModifyAdress(XGAddressItem item) {
		try {
			synchronized (this) {
					for (XGAddressItem xgitem : listViewData) {
						if (xgitem.getAdressid() == item.getAdressid()) {
                          xgitem.setAdress(item.getAdress());
                          xgitem.setMobile(item.getMobile());
                          xgitem.setName(item.getName());
                          xgitem.setRegionid(item.getRegionid());
                          xgitem.setRegionpath(item.getRegionpath());
                          xgitem.setZipcode(item.getZipcode());                      
						}
					}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the shared list itself, so changes made through it show up in every adapter
	 * instance.
	 */
	public static List<XGAddressItem> getListViewData() {
		return listViewData;
	}

	@Override
	public int getCount() {
		return listViewData.size();
	}

	/**
	 * A position outside the list throws from the list lookup.
	 */
	@Override
	public Object getItem(int position) {
		return listViewData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflateView(R.layout.select_address_adapter);
			holder.select_address_consignee = (IMTextView) convertView
					.findViewById(R.id.select_address_consignee);
			holder.select_address_tel = (IMTextView) convertView
					.findViewById(R.id.select_address_tel);
			holder.select_address_default = (IMTextView) convertView
					.findViewById(R.id.select_address_default);
			holder.select_address_details = (IMTextView) convertView
					.findViewById(R.id.select_address_details);
			holder.select_address_default_image = (ImageView) convertView
					.findViewById(R.id.select_address_default_image);
			holder.ll_backgroud = (LinearLayout) convertView
					.findViewById(R.id.ll_backgroud);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads the row through getItem and also stores it in the public item field.
		item = (XGAddressItem) getItem(position);
	   
		holder.select_address_default_image.setOnClickListener((View.OnClickListener) act);
		// The tag lets the shared click listener tell which address was tapped.
		holder.select_address_default_image.setTag(item);
		// Non-default rows get a white background, the label without leading spaces, the unchecked
		// image and a hidden default marker.
		if (item.getIsdefault() == 0) {
			holder.ll_backgroud.setBackgroundColor(Color.parseColor("#ffffff"));
		   // Up to three region names from the path are joined with three spaces before the street
		   // address; path [P, C] with address S gives ADDRESS_UNDEFAULT + P   C   S. A longer
		   // path matches no case and leaves a recycled view's previous text.
		   switch(item.getRegionpath().size()){
			case 0:
				holder.select_address_details.setText(ADDRESS_UNDEFAULT+item.getAdress());
				break;
			case 1:
				holder.select_address_details.setText(ADDRESS_UNDEFAULT+item.getRegionpath().get(0).getName()+"   "+item.getAdress());
				break;
			case 2:
				holder.select_address_details.setText(ADDRESS_UNDEFAULT+item.getRegionpath().get(0).getName()+"   "+item.getRegionpath().get(1).getName()+"   "+item.getAdress());
				break;
			case 3:
				holder.select_address_details.setText(ADDRESS_UNDEFAULT+item.getRegionpath().get(0).getName()+"   "+item.getRegionpath().get(1).getName()+"   "+item.getRegionpath().get(2).getName()+"   "+item.getAdress());
				break;
			}
		   
			holder.select_address_default_image
					.setImageResource(R.drawable.select_address_unchecked);
			holder.select_address_default.setVisibility(View.GONE);
		} else {
			// Default rows get a grey background, the spaced label, the checked image and a
			// visible marker; the region path is joined as in the other branch.
			holder.ll_backgroud.setBackgroundColor(Color.parseColor("#f6f6f6"));
			switch(item.getRegionpath().size()){
			case 0:
				holder.select_address_details.setText(ADDRESS_DEFAULT+item.getAdress());
				break;
			case 1:
				holder.select_address_details.setText(ADDRESS_DEFAULT+item.getRegionpath().get(0).getName()+"   "+item.getAdress());
				break;
			case 2:
				holder.select_address_details.setText(ADDRESS_DEFAULT+item.getRegionpath().get(0).getName()+"   "+item.getRegionpath().get(1).getName()+"   "+item.getAdress());
				break;
			case 3:
				holder.select_address_details.setText(ADDRESS_DEFAULT+item.getRegionpath().get(0).getName()+"   "+item.getRegionpath().get(1).getName()+"   "+item.getRegionpath().get(2).getName()+"   "+item.getAdress());
				break;
			}
			holder.select_address_default_image
					.setImageResource(R.drawable.select_address_checked);
			holder.select_address_default.setVisibility(View.VISIBLE);
		}

		holder.select_address_consignee.setText(item.getName());
		holder.select_address_tel.setText(item.getMobile());

		return convertView;
	}

	class ViewHolder {
		IMTextView select_address_consignee;
		IMTextView select_address_tel;
		IMTextView select_address_default;
		IMTextView select_address_details;
		ImageView select_address_default_image;
		LinearLayout ll_backgroud;
	}

}
