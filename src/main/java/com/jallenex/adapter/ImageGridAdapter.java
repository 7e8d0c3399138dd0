/*
 * Grid adapter over image URL strings: each cell shows the small variant from
 * ImageUtil.getImagePath with a loading spinner. Tapping a cell opens LoadingImageZoomActivity
 * with the full stored URL list and the tapped index. URLs arrive through addData, addListData
 * with a list, or addListData with a JSON array of HomeItemImgs whose imgurl fields are kept. Most
 * list reads and writes synchronize on the adapter. clearDestory drops the list reference itself,
 * unlike clearData, which only empties it.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.activity.LoadingImageZoomActivity;
import com.jallenex.struct.HomeItemImgs;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片相册 Adapter
 */

public class ImageGridAdapter extends BaseAdapter {
    private static final String TAG = ImageGridAdapter.class.getSimpleName();
    private DisplayImageOptions options;

    private ArrayList<String> listViewData = new ArrayList<String>();
    /**
     * Side length in pixels for square cells; zero or negative leaves the layout's own size.
     */
    private int imgsize;
    private Activity act;

    public ImageGridAdapter(Activity act, int imgsize) {
        this.act = act;
        this.imgsize = imgsize;
        // RGB_565 decodes at two bytes per pixel, half of ARGB_8888. Failed loads show the same
        // logo as loading, and no separate drawable is set for empty URIs.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imageloader_default_logo)
                .showImageOnFail(R.drawable.imageloader_default_logo)
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * After this the list is null; clearData checks for that, so it remains callable.
     */
    public void clearDestory() {
        listViewData = null;
    }

    public void clearData() {
        synchronized (this) {
            if (listViewData != null) {
                listViewData.clear();
            }
        }
    }

    public void addData(String pic) {
        try {
            synchronized (this) {
                // Null or empty strings are skipped here; the list overload adds its entries
                // unfiltered.
                if (StringUtils.isNotEmpty(pic)) {
                    listViewData.add(pic);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addListData(List<String> lData) {
        try {
            synchronized (this) {
                if (lData != null && lData.size() > 0) {
                    listViewData.addAll(lData);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any Gson parse failure or null result is caught and logged, leaving the list unchanged. The
     * inner addListData call re-enters this same monitor.
     */
    public void addListData(String jsonArray) {
        try {
            synchronized (this) {
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<String> imgurls = new ArrayList<String>();
                    Gson _gson = new Gson();
                    List<HomeItemImgs> imgs = _gson.fromJson(jsonArray, new TypeToken<List<HomeItemImgs>>() {
                    }.getType());
                    for (int i = 0; i < imgs.size(); i++) {
                        imgurls.add(imgs.get(i).getImgurl());
                    }
                    addListData(imgurls);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private View inflateView(int layoutResID) {
        // Inflates through the application context rather than the activity.
        LayoutInflater inflater = (LayoutInflater) MainApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutResID, null);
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
            // Out-of-range positions at or past the end return null instead of throwing.
            if (listViewData.size() > position)
                return listViewData.get(position);
            else
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public ImageView image;
        public ProgressBar loading;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflateView(R.layout.grid_img_item);

            holder.image = (ImageView) convertView.findViewById(R.id.image);

            holder.loading = (ProgressBar) convertView.findViewById(R.id.loading);
            convertView.setTag(holder);

            // Cell sizing happens only on fresh inflation; recycled views keep the size they were
            // given then. The params object is edited in place.
            if (imgsize > 0 && holder.image != null) {
                ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
                if (lp != null) {
                    lp.height = imgsize;
                    lp.width = imgsize;
                }
            }
        } else
            holder = (ViewHolder) convertView.getTag();

        setViewData(position, holder);
        return convertView;
    }

    /**
     * Returns 0 when the URL is empty and otherwise returns the position, so a return of 0 is
     * ambiguous for position 0.
     */
    public int setViewData(final int position, final ViewHolder vh) {
        final String imgSrc;
        synchronized (this) {
            imgSrc = listViewData.get(position);
        }
        if (StringUtils.isEmpty(imgSrc)) {
            return 0;
        }

        String sImageSrc;
        // The thumbnail variant is used here, while the zoom screen receives the stored URLs
        // unchanged.
        sImageSrc = ImageUtil.getImagePath(imgSrc, ImageUtil.TXSMALL_IMG);
        ImageLoader.getInstance().displayImage(sImageSrc, vh.image, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                vh.loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                vh.loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                vh.loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                vh.loading.setVisibility(View.GONE);
            }
        });

        // Rebound on every call so a recycled cell opens the zoom screen at its current position.
        vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageZoomActivity(position);
            }
        });
        return position;
    }

    /**
     * 打开 缩放图片 Activity
     *
     * @title openImageZoomActivity
     * @Param @param currentImgPosition
     */

    private void openImageZoomActivity(int currentImgPosition) {
        // The extras carry the adapter's list as "imglist", the tapped index as "position", and
        // "save" as true.
        Intent intent = new Intent(act, LoadingImageZoomActivity.class);
        intent.putExtra("save", true);
        intent.putStringArrayListExtra("imglist",
                listViewData);
        intent.putExtra("position",
                currentImgPosition);
        act.startActivity(intent);

    }
}
