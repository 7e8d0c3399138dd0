/*
 * Backs a list of image folders for a picker popup: each row shows the folder name, its image
 * count in parentheses and a thumbnail of its first image. Folders arrive through addListData and
 * rows are built by getView through a ViewHolder. Every row reports taps to the Context passed in,
 * which must implement View.OnClickListener, with the row's ImageFolder as its tag.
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
import com.jallenex.struct.ImageFolder;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PushSunCameraPopAdapter extends BaseAdapter {
  
  private Context	mContext		= null;
	/**
	 * Null until the first non-empty addListData; getCount reports 0 meanwhile.
	 */
	private List<ImageFolder> listViewData;
	private DisplayImageOptions options;
	public PushSunCameraPopAdapter(Context context)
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
	}
	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) MainApplication.getInstance().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}
	
  public void addListData(List<ImageFolder> list) {

      try {
          synchronized (this) {
              if (list != null && list.size() > 0) {
                // Created lazily here, so a call with a null or empty list leaves it null.
                if(listViewData == null){
                  listViewData = new ArrayList<ImageFolder>();
                }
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
			convertView = inflateView(R.layout.pushsuncamera_pop_item);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		setViewData(position, holder);

		return convertView;
	}
	private class ViewHolder {
	    public View itemView;
	    public ImageView image;
	    public IMTextView tv_name;
	    public IMTextView tv_num;
	    public ViewHolder(View convertView) {
	      itemView = convertView.findViewById(R.id.rl_item);
        image = (ImageView)convertView.findViewById(R.id.image);   
        tv_name= (IMTextView)convertView.findViewById(R.id.tv_name);   
        tv_num = (IMTextView)convertView.findViewById(R.id.tv_num); 
	    }
	}
	private void setViewData(int position,ViewHolder vh) {
		View.OnClickListener listener = (View.OnClickListener)mContext;
		ImageFolder folder = null;
		
		synchronized (this) {      
		  folder = listViewData.get(position);
		  
		}
		vh.itemView.setOnClickListener(listener);
		// The tag carries the folder so the shared listener knows which row was tapped.
		vh.itemView.setTag(folder);
		vh.tv_name.setText(folder.getName());
		// E.g. a folder with 12 images shows "(12)".
		vh.tv_num.setText("("+folder.getCount()+")");
		String path = "file://"+folder.getFirstImagePath();
		ImageLoader.getInstance().displayImage(path,vh.image,options);
	}
}
