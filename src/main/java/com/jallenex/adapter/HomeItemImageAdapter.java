/*
 * Shows a post's picture URLs as square thumbnails, each a quarter of the screen width after 20dp
 * is taken off. Tapping one opens LoadingImageZoomActivity with the full URL list and a start
 * index. When mainImg is set, that image is passed as well and the index moves up by one. Each
 * bitmap that loads into a thumbnail is stored in BitmapC by URI until clearBitmap recycles it.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.activity.LoadingImageZoomActivity;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeItemImageAdapter extends BaseAdapter {
	private static final String TAG = "HomeItemAdapter";
	/**
	 * When non-empty, this is sent to the zoom screen, and every thumbnail index is shifted by one
	 * to leave room for it.
	 */
	private String mainImg = null;
	private int imagew = 0;
	private int imageh = 0;
	private Activity act;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;

	public static class ViewHolder {

		public ImageView iv_ShowImage;
		public ProgressBar progressbar_2;
	}

	public HomeItemImageAdapter(Activity act) {
		this(act, 0);
	}

	/**
	 * Empties the list, then drops it; afterwards only the null-checked clear methods can be
	 * called.
	 */
	public void clearDestory() {
		this.clearNetData();
		listViewData = null;
	}

	public void clearData() {
		synchronized (this) {
			if (listViewData != null)
				listViewData.clear();
		}
	}

	/**
	 * Also clears the memory cache of the shared ImageLoader singleton, which holds images for
	 * every screen using it, then recycles the stored bitmaps.
	 */
	public void clearNetData() {

		synchronized (this) {
			if (listViewData != null) {
				for (String s : listViewData) {
				}
				listViewData.clear();
			}
		}
		ImageLoader.getInstance().clearMemoryCache();
		clearBitmap();
		System.gc();
	}

	/**
	 * Recycles each live bitmap and drops the map, which onLoadingComplete creates again on the
	 * next load.
	 */
	public void clearBitmap() {
		if (BitmapC != null) {
			for (Bitmap bm : BitmapC.values()) {
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
			BitmapC.clear();
			BitmapC = null;
		}
	}

	public HomeItemImageAdapter(Activity act, int type) {
		this.act = act;
		imgLoader = ImageLoader.getInstance();

		// Disk caching only, with RGB_565 at 2 bytes per pixel against 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_default_logo)//
				.showImageOnFail(R.drawable.imageloader_default_fail)//
				.cacheOnDisk(true)//
				.bitmapConfig(Bitmap.Config.RGB_565)//
				.build();

		/** 根据屏幕宽度来识别 */
		imageh = imagew = (Utils.getScreenWidth(act) - Utils.dip2px(act, 20)) / 4;

	}

	private ArrayList<String> listViewData = new ArrayList<String>();

	/**
	 * A null or empty list is ignored; anything else is appended, duplicates included.
	 */
	public void addListData(List<String> data) {
		try {
			synchronized (this) {
				if (data != null && data.size() > 0)
					listViewData.addAll(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addListData(String json) {
		try {
			synchronized (this) {
				if (json == null || json.length() <= 0)
					return;

				// The JSON is parsed as a raw List, so the strings come from a JSON array of
				// strings. Parse errors reach the catch and add nothing.
				List<String> list = new Gson().fromJson(json, List.class);
				addListData(list);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private View inflateView(int id) {
		LayoutInflater li = (LayoutInflater) MainApplication.getInstance()
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		return li.inflate(id, null);
	}

	@Override
	public int getCount() {
		synchronized (this) {

			int count = listViewData.size();
			return count;
		}

	}

	@Override
	public Object getItem(int position) {
		synchronized (this) {
			return listViewData.size() > position ? listViewData.get(position)
					: null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		if (cv == null) {
			ViewHolder holder = new ViewHolder();
			cv = inflateView(R.layout.homeitemactivity_head_img_item);

			holder.iv_ShowImage = (ImageView) cv
					.findViewById(R.id.iv_homeitem_item_image);
			holder.progressbar_2 = (ProgressBar) cv
					.findViewById(R.id.progressbar_2);
			// The shared params object is changed in place to the square thumbnail size.
			ViewGroup.LayoutParams lp = holder.iv_ShowImage.getLayoutParams();
			lp.height = imageh;
			lp.width = imagew;
			cv.setTag(holder);
		}

		SetViewData(position, (ViewHolder) cv.getTag());
		return cv;
	}

	public int SetViewData(int position, final ViewHolder vh) {
		String imgSrc;
		synchronized (this) {
			imgSrc = listViewData.get(position);
		}

		// An empty URL returns early and leaves the recycled row as it was.
		if (StringUtils.isEmpty(imgSrc))
			return 0;

		String sImageSrc = ImageUtil.getImagePath(imgSrc, ImageUtil.SEARCH_IMG);

		imgLoader.displayImage(sImageSrc, vh.iv_ShowImage, options,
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
						// Only bitmaps loaded into a thumbnail view are kept, and a repeated URI
						// overwrites the earlier entry.
						if (view.getId() == R.id.iv_homeitem_item_image) {
							if (BitmapC == null) {
								BitmapC = new HashMap<String, Bitmap>();
							}
							BitmapC.put(imageUri, loadedImage);
						}
						vh.progressbar_2.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						vh.progressbar_2.setVisibility(View.GONE);
					}

				});
		
		final int i_position = position;
		vh.iv_ShowImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openImageZoomActivity(i_position);
			}
		});
		return position;
	}
	
	/**
	 * The list is passed by reference, and the index moves past mainImg when present. For example,
	 * thumbnail 2 opens at index 3, and the no-argument overload's -1 becomes 0, the main image
	 * itself.
	 */
	private void openImageZoomActivity(int position){
		Intent it = new Intent(act, LoadingImageZoomActivity.class);
		it.putExtra("save", true);
		it.putStringArrayListExtra("imglist", listViewData);
		if(StringUtils.isNotEmpty(mainImg)){
			it.putExtra("imgurloading", getMainImg());
			++position;
		}
		it.putExtra("position", position);
		act.startActivity(it);
	}
	
	public void openImageZoomActivity(){
		openImageZoomActivity(-1);
	}

	public String getMainImg() {
		return mainImg;
	}

	public void setMainImg(String mainImg) {
		this.mainImg = mainImg;
	}

	public HashMap<String, Bitmap> BitmapC;

}
