/*
 * Backs a list of square, screen-width images, each loaded asynchronously by Universal Image
 * Loader with a spinner and then overlaid with label points. getView inflates a row and stores
 * that row's HomeItemImgs on the label view under R.id.tag_first. It hides the labels and passes
 * control to initData. When the bitmap arrives, initData's callback reads that tag back, converts
 * the item's labels into BiaoQianPoint objects, and wires a tap that opens a zoom screen over
 * every item's URL. Data is replaced by addListData or prepended by addItemData; none of these
 * methods notify the adapter, so callers must do so.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallenex.BiaoQianClass.BiaoQianPoint;
import com.jallenex.BiaoQianClass.BiaoQianView;
import com.jallenex.R;
import com.jallenex.activity.HomeItemActivity;
import com.jallenex.activity.LoadingImageZoomActivity;
import com.jallenex.struct.HomeItemImgs;
import com.jallenex.struct.HomeItemLables;
import com.jallenex.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HomeItemImgAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Row data, indexed by list position; getCount, getView and the zoom URL list all read from
     * it.
     */
    private List<HomeItemImgs> listViewData = new ArrayList<HomeItemImgs>();
    /**
     * Scratch list reused on every image tap: it is cleared and refilled from listViewData before
     * being handed to the zoom activity.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();
    private ImageLoader imgloader;
    private DisplayImageOptions options;
    private int imagew = 0;
    private int imageh = 0;

    public HomeItemImgAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        imgloader = ImageLoader.getInstance();
        // A placeholder shows while loading, and the fail drawable covers both failed loads and
        // empty or null URIs. Bitmaps are cached in memory and on disk, and decoded as ARGB_8888
        // at four bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imageloader_default_logo)
                .showImageOnFail(R.drawable.imageloader_default_fail)
                .showImageForEmptyUri(R.drawable.imageloader_default_fail)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // Both sides take the screen width, so each image slot is a square as wide as the display,
        // for example 1080 x 1080 on a 1080-pixel-wide screen.
        imagew = imageh = Utils.getScreenWidth(context);
    }

    @Override
    public int getCount() {
        return listViewData.size();
    }

    @Override
    public Object getItem(int position) {
        return listViewData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder {
        ImageView iv_home_item_image;
        BiaoQianView biaoqianview;
        ProgressBar progressbar_head;
    }


    @Override
    public View getView(final int position, View cv, ViewGroup parent) {
        ViewHolder vh = null;
        // a fresh view is always inflated; recycled views are not reused
        if (true) {
            vh = new ViewHolder();
            cv = inflater.inflate(R.layout.homeitem_img, null);
            vh.iv_home_item_image = (ImageView) cv.findViewById(R.id.iv_home_item_image);
            // The inflated params are resized in place before being set back, forcing the square
            // size whatever the layout file declares.
            ViewGroup.LayoutParams lp = vh.iv_home_item_image.getLayoutParams();
            lp.height = imageh;
            lp.width = imagew;
            vh.iv_home_item_image.setLayoutParams(lp);
            vh.biaoqianview = (BiaoQianView) cv.findViewById(R.id.biaoqianview);
            vh.progressbar_head = (ProgressBar) cv.findViewById(R.id.progressbar_head);
            cv.setTag(vh);
        } else {
            vh = (ViewHolder) cv.getTag();
        }

        // Binding only happens when data exists; position must still be below listViewData.size()
        // or get throws.
        if (null != listViewData && listViewData.size() > 0) {
            // The item is attached to the view itself so the asynchronous load callback reads the
            // item this row was bound to, rather than relying on a captured index alone.
            vh.biaoqianview.setTag(R.id.tag_first, listViewData.get(position));
            // Labels start reset and hidden and are shown only after the image loads; mContext
            // must be a HomeItemActivity or this cast throws ClassCastException.
            vh.biaoqianview.init((HomeItemActivity) mContext, false, null);
            vh.biaoqianview.setVisibility(View.GONE);
            initData(vh, position);
        }
        return cv;
    }


    private void initData(final ViewHolder vh, final int position) {
        imgloader.displayImage(listViewData.get(position).getImgurl(), vh.iv_home_item_image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                vh.progressbar_head.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                vh.progressbar_head.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                vh.progressbar_head.setVisibility(View.GONE);
                // The tap handler is attached only on a successful load, so tapping a failed or
                // still-loading image does nothing.
                vh.iv_home_item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImageZoomActivity(position);
                    }
                });

                // Reads back the HomeItemImgs stored by getView under R.id.tag_first.
                HomeItemImgs hlt = (HomeItemImgs) vh.biaoqianview.getTag(R.id.tag_first);
                List<HomeItemLables> lables = hlt.getLabels();
                List<BiaoQianPoint> pointlist = new ArrayList<BiaoQianPoint>();
                if (null != lables && lables.size() > 0) {
                    // Each label's x, y, type, id, video string and mark string are copied
                    // one-to-one into a point, keeping label order.
                    for (int i = 0; i < lables.size(); i++) {
                        BiaoQianPoint biaoQianPoint = new BiaoQianPoint();
                        biaoQianPoint.setX(lables.get(i).getX());
                        biaoQianPoint.setY(lables.get(i).getY());
                        biaoQianPoint.setItype(lables.get(i).getT());
                        biaoQianPoint.setMarkTempId(lables.get(i).getId());
                        biaoQianPoint.setVideoStr(lables.get(i).getVs());
                        biaoQianPoint.setMarkStr(lables.get(i).getS());
                        pointlist.add(biaoQianPoint);
                    }
                }
                // The overlay is made visible only when at least one point was built; with null or
                // no labels it is reset and stays hidden.
                if (pointlist.size() > 0) {
                    vh.biaoqianview.init((HomeItemActivity) mContext, null, false, pointlist);
                    vh.biaoqianview.setVisibility(View.VISIBLE);
                } else {
                    vh.biaoqianview.init((HomeItemActivity) mContext, false, null);
                    vh.biaoqianview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                vh.progressbar_head.setVisibility(View.GONE);
            }
        });
    }

    /**
     * URLs are rebuilt in list order, so position indexes the same image inside the "imglist"
     * extra; "save" is passed as true.
     */
    private void openImageZoomActivity(int position) {
        imgUrls.clear();
        for (int i = 0; i < listViewData.size(); i++) {
            imgUrls.add(listViewData.get(i).getImgurl());
        }
        Intent intent = new Intent(mContext, LoadingImageZoomActivity.class);
        intent.putExtra("save", true);
        intent.putStringArrayListExtra("imglist", imgUrls);
        intent.putExtra("position", position);
        mContext.startActivity(intent);
    }

    /**
     * Besides emptying the list, this flushes the image loader singleton's entire memory cache,
     * which every user of that singleton shares, and requests a garbage collection.
     */
    public void clearNetData() {
        synchronized (this) {
            if (listViewData != null && listViewData.size() > 0) {
                listViewData.clear();
            }
        }
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }

    /**
     * Replaces rather than appends: the list is cleared first even when lData is null or empty,
     * leaving the adapter empty. clearNetData's nested synchronized block re-enters the same
     * monitor.
     */
    public void addListData(List<HomeItemImgs> lData) {
        synchronized (this) {
            clearNetData();
            if (lData != null && lData.size() > 0) {
                listViewData.addAll(lData);
            }
        }
    }

    /**
     * Prepends, so every existing item's position shifts up by one.
     */
    public void addItemData(HomeItemImgs lData) {
        synchronized (this) {
            listViewData.add(0, lData);
        }
    }
}
