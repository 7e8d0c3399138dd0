/*
 * Adapter for a list of account-detail entries that uses two row layouts, chosen by each entry's
 * numeric type. Types 1, 2 and 7 use a layout with a title, a signed amount, a date and an image
 * that is either a network picture or a fixed background. Types 3, 4 and 5 use a second layout
 * that also shows one of three status labels and loads its image with a progress indicator. Data
 * is appended through addListData and removed through clearData. getItemViewType is consulted in
 * getView both to pick the layout and to fetch the matching holder from the recycled view.
 */
package com.jallenex.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallenex.R;
import com.jallenex.activity.PackageConfig;
import com.jallenex.bases.BaseActivity;
import com.jallenex.struct.YueDetailItem;
import com.jallenex.utils.AppUtils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YueDetailAdpater extends BaseAdapter {

    private List<YueDetailItem> listViewData;
    private BaseActivity act;
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    private static final String TAG=YueDetailAdpater.class.getSimpleName();
    /**
     * The entry bound most recently by getView; it is overwritten on every call.
     */
    private YueDetailItem item;

    public YueDetailAdpater(BaseActivity act){
        listViewData = new ArrayList<YueDetailItem>();
        this.act = act;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imageloader_default_logo) // resource or drawable
                .showImageOnFail(R.drawable.imageloader_default_fail) // resource or drawable
                .cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        inflater = LayoutInflater.from(act);
    }
    /**
     * Returns the date of the last appended entry, or 0 when the list is empty.
     */
    public long  getTs(){
        return (listViewData==null||listViewData.size()<=0)?0 :
                listViewData.get(listViewData.size()-1).getDate();
    }

    /**
     * Clearing is synchronized on the adapter, the same lock that addListData and getItem use, and
     * then the JVM is asked to collect garbage.
     */
    public void clearData(){
        synchronized (this){
            if(listViewData!=null) listViewData.clear();
        }
        System.gc();
    }

    /**
     * Null or empty batches are ignored. There is no duplicate check, so adding the same entries
     * twice shows them twice.
     */
    public void addListData(List<YueDetailItem> data){
        try{
            synchronized (this){
                if(data!=null&&data.size()>0)
                    listViewData.addAll(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps types 1, 2 and 7 to view type 0 and types 3, 4 and 5 to view type 1. An empty list or
     * any other type returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        if(listViewData.size()>0){
            YueDetailItem item = listViewData.get(position);
            int type = item.getType();
            if(type==1 || type==2 || type==7){
                return 0;
            }else if(type==3 || type==4 || type==5){
                return 1;
            }
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts exist, so the list view keeps two recycle pools.
        return 2;
    }

    @Override
    public int getCount() {
        return listViewData.size();
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            // On a non-empty list, an out-of-range position still throws from List.get.
            return (listViewData!=null&&listViewData.size()>0) ?  listViewData.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        ViewHolder holder = null;
        FanLiViewHolder fanLiViewHolder = null;
        int type1 = getItemViewType(position);
        if(cv == null){
            switch (type1){
                case 0:
                    cv = inflater.inflate(R.layout.yuedetail_item1, null);
                    holder = new ViewHolder(cv);
                    // Each holder is stored under its own tag key because the default tag is
                    // overwritten with the bound entry further down. The two layouts use different
                    // keys, so each recycled view only holds the holder for its own layout.
                    cv.setTag(R.id.tag_first,holder);
                    break;
                case 1:
                    cv = inflater.inflate(R.layout.yuedetail_item3, null);
                    fanLiViewHolder = new FanLiViewHolder(cv);
                    cv.setTag(R.id.tag_second,fanLiViewHolder);
                    break;
                default:
                    // Entries of unmapped types get an empty placeholder view and no holder, and
                    // the binding switch below skips them.
                    cv = new View(act);
                    break;
            }
        }else{
            switch (type1){
                case 0:
                    holder = (ViewHolder) cv.getTag(R.id.tag_first);
                    break;
                case 1:
                    fanLiViewHolder = (FanLiViewHolder) cv.getTag(R.id.tag_second);
                    break;
            }
        }
        // Runs after any inflation, so an empty list returns null even when a view was just
        // created.
        if(listViewData.size()<=0)
            return null;
        item = listViewData.get(position);
        if (listViewData != null && listViewData.size() > 0) {
            // The entry itself becomes the view's default tag, for example so a click handler can
            // recover it.
            cv.setTag(listViewData.get(position));
        }
        switch (type1){
            case 0:
                int type = item.getType();
                holder.title.setText(item.getTitle());
                String money = String.format("%.2f", item.getMoney());
                // Type 2 amounts are shown without a sign, e.g. 3.5 gives "3.50". Types 1 and 7
                // get a leading plus, e.g. "+3.50".
                if(type!=2) money = "+"+money;
                holder.money.setText(money);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
                // The entry date plus PackageConfig.timestamp is treated as milliseconds and
                // formatted with unpadded month and day. The formatter is created per row.
                holder.time.setText(format.format(item.getDate() + PackageConfig.timestamp));

                // A type 2 entry with an order id but no positive product id shows the fixed
                // background. Every other type 2 entry loads its picture from the network.
                if(type==2){
                    if(item.getOrderid()>0&&item.getProductid()<=0){
                        // The image drawable is cleared so that a picture left on a recycled view
                        // does not cover the background.
                        holder.iv_image.setImageDrawable(null);
                        holder.iv_image.setBackgroundResource(R.drawable.yuedetail_buy);
                    }else {
                        AppUtils.displayNetImage(holder.iv_image, item.getShowpic(), null, R.drawable.imageloader_default_logo);
                    }
                }

                if(type==1){
                    if(item.getProductid()>0){
                        AppUtils.displayNetImage(holder.iv_image, item.getShowpic(), null, R.drawable.imageloader_default_logo);
                    }else {
                        holder.iv_image.setImageDrawable(null);
                        holder.iv_image.setBackgroundResource(R.drawable.yuedetail_buy);
                    }
                }

                // Type 7 always shows the fixed background, whatever ids the entry carries.
                if(type==7){
                    holder.iv_image.setImageDrawable(null);
                    holder.iv_image.setBackgroundResource(R.drawable.yuedetail_buy);
                }

                break;
            case 1:
                fanLiViewHolder.tv_title.setText(item.getTitle());
                // Every entry in this layout gets a leading plus sign, unlike type 2 in the other
                // layout.
                String money2 = "+"+String.format("%.2f", item.getMoney());
                fanLiViewHolder.tv_money.setText(money2);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat format2 = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
                fanLiViewHolder.tv_time.setText(format2.format(item.getDate() + PackageConfig.timestamp));
                initFanLiItem(fanLiViewHolder,item);
                break;

        }
        return cv;
    }


    /**
     * Types 3, 4 and 5 each make exactly one of the usable, freeze and expire labels visible and
     * hide the other two. For any other type the labels keep their previous visibility.
     */
    private void initFanLiItem(final FanLiViewHolder vh,YueDetailItem item){
        int type = item.getType();
        switch (type){
            case 3:
                vh.tv_freeze.setVisibility(View.GONE);
                vh.tv_usable.setVisibility(View.VISIBLE);
                vh.tv_expire.setVisibility(View.GONE);
                break;
            case 4:
                vh.tv_freeze.setVisibility(View.VISIBLE);
                vh.tv_usable.setVisibility(View.GONE);
                vh.tv_expire.setVisibility(View.GONE);
                break;
            case 5:
                vh.tv_freeze.setVisibility(View.GONE);
                vh.tv_usable.setVisibility(View.GONE);
                vh.tv_expire.setVisibility(View.VISIBLE);
                break;
        }
        // Uses the adapter's options: 16-bit RGB_565 bitmaps with memory and disk caching. The
        // progress bar is shown on start and hidden on every outcome.
        ImageLoader.getInstance().displayImage(item.getShowpic(), vh.image, options, new ImageLoadingListener() {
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
    }


    /**
     * Holder for view type 0 rows, created once per inflated layout and kept under the first tag
     * key.
     */
    private class ViewHolder {
        public IMTextView title;
        public IMTextView time;
        public IMTextView money;
        public ImageView iv_image;

        ViewHolder(View view){
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            title = (IMTextView) view.findViewById(R.id.tv_title);
            money = (IMTextView) view.findViewById(R.id.tv_money);
            time = (IMTextView) view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Holder for view type 1 rows, kept under the second tag key. It adds the loading indicator
     * and the three status labels that initFanLiItem toggles.
     */
    private class FanLiViewHolder {
        public IMTextView tv_time;
        public IMTextView tv_money;
        public IMTextView tv_title;
        public ImageView image;
        public ProgressBar loading;


        public IMTextView tv_freeze;
        public IMTextView tv_usable;
        public IMTextView tv_expire;
        FanLiViewHolder(View view){
            tv_time = (IMTextView) view.findViewById(R.id.tv_time);
            tv_money = (IMTextView) view.findViewById(R.id.tv_money);
            tv_title = (IMTextView) view.findViewById(R.id.tv_title);
            image = (ImageView) view.findViewById(R.id.image);
            loading = (ProgressBar) view.findViewById(R.id.loading);
            tv_freeze = (IMTextView) view.findViewById(R.id.tv_freeze);
            tv_usable = (IMTextView) view.findViewById(R.id.tv_usable);
            tv_expire = (IMTextView) view.findViewById(R.id.tv_expire);
        }
    }



}
