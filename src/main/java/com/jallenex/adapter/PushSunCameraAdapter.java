/*
 * Backs a photo-picker grid of local image paths whose first cell is always a camera entry:
 * position 0 shows the camera view and the path at index 0 is never displayed, while every other
 * position shows its image with a selected or unselected mark. Selection is a separate list of
 * paths, which setViewData reads through hasSelected and callers change through addSelected,
 * removeSelected and updateSelected. Clicks on the camera cell, an image cell and its select mark
 * all go to the Context passed in, which must implement View.OnClickListener, and image cells
 * carry their path as tag.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PushSunCameraAdapter extends BaseAdapter {

	private Context	mContext		= null;
	private ArrayList<String> listViewData = new ArrayList<String>();
	private ArrayList<String> selectViewData = new ArrayList<String>();
	private final int imgsize;
	private DisplayImageOptions options;
	public PushSunCameraAdapter(Context context)
	{
		super();

	  mContext = context;
    options = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.imageloader_default_logo) // 加载图片时的图片 
    .showImageOnFail(R.drawable.imageloader_default_fail) // 加载失败时的图片 
    .cacheInMemory(true) // 开启内存缓存 
    .cacheOnDisk(true) // 开启SDCard缓存，可不开启 
    .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片解码类型 
    .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的显示参数 
    .considerExifParams(true) // 读取图片Exif信息 
    .build();
    // Three square cells per row, e.g. 1080 / 3 = 360 pixels; camera and image cells share this
    // size.
    imgsize =Utils.getScreenWidth(mContext)/3;
	}
	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) MainApplication.getInstance().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}
	public ArrayList<String> getSelectedList(){
	  synchronized (this) {
	    // Returns the live list, not a copy, so callers see and can change the selection directly.
	    return selectViewData;
	  }
	}
	public ArrayList<String> getGridList(){
    synchronized (this) {
      ArrayList<String> list = null;
      // Skips index 0, the camera cell; with one entry or none it returns null rather than an
      // empty list.
      if(listViewData.size()>1){
      list = new ArrayList<String>(listViewData.subList(1, listViewData.size()));
      }
      return list;
    }
  }
  public void addListData(List<String> list) {

      try {
          synchronized (this) {
              if (list != null && list.size() > 0) {
                // Paths are appended after what is already there; the first entry ever added holds
                // index 0, which the grid draws as the camera cell.
                listViewData.addAll(list);
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      }

  }
  public void clearData() {
      synchronized (this) {
		  if(listViewData!=null)
		    listViewData.clear();
      }
  }
  public int getSelectedCount(){
    synchronized (this) {
      int count = 0;
      if(selectViewData!=null)
        count = selectViewData.size();
      return count;
    }
  }
  public boolean hasSelected(String path){
    synchronized (this) {
      boolean hasSelected = false;
      if(selectViewData!=null)
        hasSelected = selectViewData.contains(path);
      return hasSelected;
    }
  }
  /**
   * Removes one occurrence of the path; returns false for an empty path or one not in the list.
   */
  public boolean removeSelected(String path){
    boolean isOk = false;
    if(!StringUtils.isEmpty(path)){
      synchronized (this) {
        if(selectViewData!=null)
          isOk =selectViewData.remove(path);
      }
    }
    return isOk;
  }
  /**
   * An empty path is refused; any other is appended even if already present, since ArrayList.add
   * returns true without checking for duplicates.
   */
  public boolean addSelected(String path){
    boolean isOk = false;
    if(!StringUtils.isEmpty(path)){
      synchronized (this) {
        if(selectViewData!=null)
          isOk =selectViewData.add(path);
      }
    }
    return isOk;
  }
  /**
   * The caller's list becomes the selection itself, and null is replaced by a new empty list so
   * the selection is not left null.
   */
  public void updateSelected(ArrayList<String> list){
    if(list==null)
      list = new ArrayList<String>();
    synchronized (this) {
      selectViewData = list;
    }
  }
	@Override
	public int getCount() {
		synchronized (this) {
		  int count = 0;
		  if(listViewData != null)
		    count = listViewData.size();
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (this) {
			return listViewData.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  
		if (convertView == null) {
			convertView = inflateView(R.layout.pushsuncamera_item);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		setViewData(position, holder);

		return convertView;
	}
	/**
	 * Non-static so its constructor can read the adapter's imgsize when sizing both the camera and
	 * the image view.
	 */
	private class ViewHolder {
	    public View image_camera;
			public View rl_image;
	    public ImageView image;
	    public ImageView image_select;
	    public ViewHolder(View convertView) {
        image_camera = convertView.findViewById(R.id.image_camera);
				rl_image = convertView.findViewById(R.id.rl_image);
        image = (ImageView)convertView.findViewById(R.id.image);          
        image_select = (ImageView)convertView.findViewById(R.id.image_select);
        
        android.view.ViewGroup.LayoutParams lp = image_camera.getLayoutParams();
  	    lp.width = lp.height = imgsize;
      lp = image.getLayoutParams();
  	    lp.width = lp.height = imgsize;
	    }
	}
	private void setViewData(int position,ViewHolder vh) {
		View.OnClickListener listener = (View.OnClickListener)mContext;
		// the first cell is the camera entry
		if(position == 0){
		  vh.image_camera.setVisibility(View.VISIBLE);
		  vh.rl_image.setVisibility(View.GONE);
		  vh.image_camera.setOnClickListener(listener);
		}else{
			String imgPath = null;
			synchronized (this) {      
				imgPath = listViewData.get(position);
				
			}
			vh.image_camera.setVisibility(View.GONE);
			vh.rl_image.setVisibility(View.VISIBLE);
			// Both the mark and the whole cell report to the same listener; the path tag on each
			// tells it which image was tapped.
			vh.image_select.setOnClickListener(listener);
			vh.rl_image.setOnClickListener(listener);
			// Selection is matched by path string and read when the cell is drawn, so a changed
			// selection shows only once the grid redraws its cells.
			boolean selected = this.hasSelected(imgPath);
			if(selected){
			  vh.image_select.setImageResource(R.drawable.xiangce_selected);
      }else{
        vh.image_select.setImageResource(R.drawable.xiangce_unselected);
      }
			vh.rl_image.setTag(imgPath);
			vh.image_select.setTag(imgPath);
			String loadurl = "file://"+imgPath;
			// On failure the loader hands its target view, vh.image, to onLoadingFailed, so only
			// that ImageView loses its click listener; the cell and mark listeners set above stay.
			ImageLoader.getInstance().displayImage(loadurl,vh.image,options,new SimpleImageLoadingListener(){
			  @Override
			  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			    view.setOnClickListener(null);
			  }
      });
		}
	}
}
