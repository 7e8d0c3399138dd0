/*
 * Backs a grid of chosen local images, each wrapped in a PushSunItemImg, with one shared
 * placeholder item kept at the end of the list while it holds fewer than nine entries, so the grid
 * shows an add tile after the images. One image is the cover: its isMainimg flag is set and
 * coverIndex holds its position, and addListData, deleteItem and setCover keep the two in step.
 * Views are built by getView through a ViewHolder and filled by setViewData, which loads either
 * the add drawable or the image file with the Universal Image Loader. The Activity passed in is
 * cast to both click and long-click listener, so it must implement both.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.PushSunItemImg;
import com.jallenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PushSunAdapter extends BaseAdapter {


	private Activity act	 = null;
	private DisplayImageOptions options;
	public PushSunAdapter(Activity act)
	{
		super();
	  this.act = act;
	  options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.imageloader_default_logo) // 加载图片时的图片 
		.showImageOnFail(R.drawable.imageloader_default_fail) // 加载失败时的图片 
		.cacheInMemory(true) // 开启内存缓存 
		.cacheOnDisk(true) // 开启SDCard缓存，可不开启 
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片解码类型 
		.imageScaleType(ImageScaleType.EXACTLY) // 设置图片的显示参数 
		.considerExifParams(true) // 读取图片Exif信息 
		.build();
	  
	   // Three square cells per row, with 29 pixels taken off the screen width before dividing,
	   // e.g. a 1080-pixel screen gives (1080-29)/3 = 350.
	   imgsize = (Utils.getScreenWidth(act)-9-20)/3;
		// The single placeholder instance; isAddImgItem, contains and remove all find it through
		// this reference.
		addImgItem = new PushSunItemImg("addimg");
	}
	
	/**
	 * timestamp is only stored and returned here; nothing in this class reads it.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Same count as getCount, placeholder included, but taken without the lock.
	 */
	public int size() {
		return listViewData == null ? 0 : listViewData.size();
	}

	/**
	 * Images in display order, followed by addImgItem when it is present.
	 */
	private ArrayList<PushSunItemImg> listViewData = new ArrayList<PushSunItemImg>();
	private PushSunItemImg addImgItem = null;
	private int imgsize = 0;
	private long timestamp = 0;
	/**
	 * Position of the cover item, counted in the same list that holds the placeholder.
	 */
	private int coverIndex = 0;
	
	
    public void addListData(List<String> list) {

	    try {
	        synchronized (this) {
	        	if (list != null && list.size() != 0) {
	        	  //将加号，移到尾部
	        	  listViewData.remove(addImgItem);
	        		for(int i=0;i<list.size();i++)
	        		{
	        			String imgurl = list.get(i);
	        			PushSunItemImg item = new PushSunItemImg(imgurl);
	        			// Only the first image put into an empty list becomes cover; later batches
	        			// leave the existing cover alone.
	        			if(listViewData.size() ==0)
	        			{
	        				coverIndex = 0;
	        				item.setIsMainimg(true);
	        			}
	        			
	        			listViewData.add(item);
	        		}
	        		// Nine entries is where the add tile disappears, e.g. 8 existing images plus 1
	        		// new gives 9 and no placeholder; a batch that pushes the count past nine is
	        		// still added in full.
	        		if(listViewData.size() <9) {
	        		  listViewData.add(addImgItem);
	        		}
	        	}
	        }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }

    }
    public void updateListData(ArrayList<PushSunItemImg> list) {

	    try {
	        synchronized (this) {
	        	// The caller's list becomes the adapter's list itself, so appending the
	        	// placeholder below also changes the caller's object; coverIndex is left as it
	        	// was.
	        	listViewData = list;
	        	//将加号，移到尾部
	        	if(listViewData.size() <9) {
	        	  listViewData.add(addImgItem);
	        	}

	        }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }

    }
    
	public void clearData() {

		synchronized (this) {
			// This also removes the placeholder, so an emptied grid shows no add tile until
			// addListData or updateListData runs.
			listViewData.clear();
		}

	}

	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) MainApplication.getInstance().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}
	
	@Override
	public int getCount() {
		synchronized (this) {
			return listViewData.size();
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (this) {
			// An index past the end yields null instead of an exception.
			if (listViewData.size() > position) {
				return listViewData.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHolder {
	    public ImageView image ;
	    public ImageView cover ;
	    public View itemView ;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  View vi = convertView;
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			vi = inflateView(R.layout.pushsun_item);
			holder.itemView = vi.findViewById(R.id.rl_image);
			holder.image = (ImageView)vi.findViewById(R.id.image);          
			holder.cover = (ImageView)vi.findViewById(R.id.cover);
			// The square size is set once when the view is inflated; a recycled view keeps it.
			android.view.ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
			lp.width = lp.height = imgsize;
			
			vi.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) vi.getTag();
		setViewData(position, holder);

		return vi;
	}
	
	public int setViewData(int position,ViewHolder vh) {
		  PushSunItemImg item = null;
		  synchronized (this) {
			  item = listViewData.get(position);
		  }
			if(item == null){
				return 0;
			}
			
			// Drawing a cover item also refreshes coverIndex to the position it is drawn at.
			if(item.isMainimg())
			{
				coverIndex = position;
				vh.cover.setVisibility(View.VISIBLE);
			}else{
				vh.cover.setVisibility(View.GONE);
			}
			
			// The tag lets the Activity's listener tell which item was tapped, including the
			// placeholder.
			vh.itemView.setOnClickListener((View.OnClickListener)this.act);
			vh.itemView.setTag(item);

			if(this.isAddImgItem(item)){
	      vh.image.setScaleType(ImageView.ScaleType.FIT_XY);
	      String imgurl = "drawable://" + R.drawable.add_picture;
	      ImageLoader.getInstance().displayImage(imgurl,vh.image,options);
			}else{
			  vh.itemView.setOnLongClickListener((View.OnLongClickListener)this.act);
    		vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
      	String imgurl = "file://"+item.getImgurl();
      	ImageLoader.getInstance().displayImage(imgurl,vh.image,options);
			}
			return position;
	}
	
	public PushSunItemImg getCoverItem(){
	  return listViewData.get(this.coverIndex);
	}
	
	public void deleteItem(PushSunItemImg item){
	  // The placeholder sits at the end of the list, so real images keep the same indexes whether
	  // or not it is present.
	  int position = getPosition(item);
	  // A list holding a single entry is left unchanged.
	  if(listViewData.size() >1){
  	  boolean isCover = isMainImage(position);
  	  boolean isLast = isLastItem(position);
  	  listViewData.remove(position);
  	  // When the cover is removed, the next image slides into its index and becomes cover, or the
  	  // previous one does if it was the last image. E.g. A, B, C plus add tile with cover C at 2:
  	  // C is last, so coverIndex drops to 1 and B becomes cover; with A as cover at 0, B moves to
  	  // 0 and takes over.
  	  if(isCover){
  	    if(isLast){
  	      coverIndex--;
  	    }
  	    // coverIndex reaches -1 when the only image is deleted, leaving just the placeholder and
  	    // no cover.
  	    if(coverIndex>-1){
  	      PushSunItemImg cover = listViewData.get(coverIndex);
          cover.setIsMainimg(true);
  	    }
  	  }else{
  	    // Removing an item before the cover shifts the cover one place left.
  	    if(this.coverIndex>position){
  	      coverIndex--;
  	    }
  	  }
  	  // Brings the add tile back when a full grid of nine images drops to eight.
  	  if(listViewData.size() <9&&!listViewData.contains(addImgItem)){
        listViewData.add(addImgItem);
      }
	  }
  }
	
	public int getPosition (PushSunItemImg item){
	  return listViewData.indexOf(item);
	}
	
	public void setCoverItem(PushSunItemImg item){
	  int position = getPosition(item);
	  setCover(position);
	}
	
	public void setCover(int position){
	  // The old cover's flag is cleared first so only the new item stays flagged.
	  listViewData.get(coverIndex).setIsMainimg(false);
    listViewData.get(position).setIsMainimg(true);
    coverIndex = position;
	}
	
	public boolean isAddImgItem(PushSunItemImg item){
    // Compared with equals against the single placeholder instance.
    return addImgItem.equals(item);
  }
	
	public boolean isMainImage(int position){
	  PushSunItemImg item = listViewData.get(position);
	  return item.isMainimg();
	}
	
	public boolean isLastItem(int position){
	  boolean isLast = false;
	  // The last real image sits just before the trailing placeholder, if there is one.
	  if(listViewData.contains(addImgItem)){
	    isLast = position == listViewData.size()-2;
	  }else{
	    isLast = position == listViewData.size()-1;
	  }
	  return isLast;
	}
	
  public int getImageCount(){
    int count = 0;
    if(listViewData.contains(addImgItem)){
      count = listViewData.size()-1;
    }else{
      count = listViewData.size();
    }
    return count;
  }
  public ArrayList<PushSunItemImg> getImageItemList(){
    ArrayList<PushSunItemImg> imgList = null;
    if(listViewData.contains(addImgItem)){
      // The placeholder is the last element, so dropping it gives a new list of only images;
      // without it the live list itself is returned, and changes to it change the adapter.
      imgList = new ArrayList<PushSunItemImg>(listViewData.subList(0, listViewData.size()-1));
    }else{
      imgList = listViewData;
    }
    return imgList;
  }
}
