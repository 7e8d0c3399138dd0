/*
 * Keeps a list of GpuItem entries and binds each one to a row with a text label and an image. The
 * row whose position equals selectIndex is drawn with inverted colours. Callers fill the list
 * through either AddListData overload, both of which skip items already present, and pick the
 * highlighted row with setSelectIndex. getView builds a row once, stores a ViewHolder as its tag,
 * and hands every bind to SetViewData.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.GpuItem;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

public class GpuImageAdapter extends BaseAdapter{

	/**
	 * Rows in display order. Both AddListData overloads keep out items that List.contains, which
	 * uses GpuItem.equals, already finds.
	 */
	private List<GpuItem> listViewData = new ArrayList<>();
	private Activity act;
	
	/**
	 * Starts at 0, so the first row is highlighted until setSelectIndex runs. A value outside
	 * 0..count-1 leaves every row unhighlighted.
	 */
	private int selectIndex = 0;
	
	public GpuImageAdapter(Activity act) {
		this.act = act;
	}

	public void clearNetData(){
		listViewData.clear();				
	}
	/**
	 * Appends in order and checks each item against the growing list, so a duplicate inside data
	 * is also added only once. A failure such as null data is printed and swallowed, and items
	 * added before it stay in the list.
	 */
	public void AddListData(final List<GpuItem> data,int InsertType)
	{	
		try {
			for(GpuItem s : data)
			{
			    if(!listViewData.contains(s))
			    {
					listViewData.add(s);	
			    }
			}		
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
	}
	/**
	 * Has no bounds check, unlike getItem: an out-of-range pos throws IndexOutOfBoundsException.
	 */
	public GpuItem getdata(int pos)
	{
		return listViewData.get(pos);
	}
	public void AddListData(final GpuItem data ,int InsertType)
	{	
		try {
			if(!listViewData.contains(data))
			{
				listViewData.add(data);	
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	private List<String> removes(List<String> data)
	{
		return data;
	}

	
	
	private View inflateView(int id) {
		// Inflates with a null parent, so the layout's root parameters come from the AbsListView
		// when the row is attached.
		return ((LayoutInflater) MainApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);
	}

	@Override
	public int getCount() {
		return listViewData.size();		
	}

	@Override
	public GpuItem getItem(int position) {
		// Returns null for position >= size, but a negative position still throws.
		return listViewData.size() > position ? listViewData.get(position) : null;
	}
	public boolean getItem(GpuItem data) {
		boolean bret = false;
		if(listViewData.contains(data))
		{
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
		// Only new rows pay for inflation and findViewById; recycled rows reuse the holder stored
		// in their tag.
		if (cv == null) {
			ViewHolder holder = new ViewHolder();
			cv = inflateView(R.layout.pushsunedit_gpu_item);
			
			holder.tv_gpu_text = (IMTextView) cv.findViewById(R.id.tv_ok);
			holder.iv_gpu_image = (ImageView) cv.findViewById(R.id.image);
			cv.setTag(holder);
		}
		
		SetViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}
	public static class ViewHolder {
		public IMTextView tv_gpu_text;
		public ImageView iv_gpu_image;
	}

	
	/**
	 * Example: with selectIndex 2, row 2 gets the step3_gpu_text_bk background and white text,
	 * while every other row gets a white background and step3_gpu_text text. Returns position
	 * unchanged.
	 */
	public int SetViewData(int position, ViewHolder vh) {
		GpuItem gpuItem = listViewData.get(position);
		if(selectIndex == position)
		{
			vh.tv_gpu_text.setBackgroundColor(act.getResources().getColor(R.color.step3_gpu_text_bk));
			vh.tv_gpu_text.setTextColor(act.getResources().getColor(R.color.white));
		} else {
			vh.tv_gpu_text.setBackgroundColor(act.getResources().getColor(R.color.white));
			vh.tv_gpu_text.setTextColor(act.getResources().getColor(R.color.step3_gpu_text));
		}
		vh.tv_gpu_text.setText(gpuItem.getFiltername());
		vh.iv_gpu_image.setImageResource(gpuItem.getResID());
		
		return position;
	}
	
	/**
	 * 选中位置
	 */
	public void setSelectIndex(int i){
		// Only assigns the field; rows already on screen keep their old colours until getView
		// binds them again.
		selectIndex = i;
	}
	
}
