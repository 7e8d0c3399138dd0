/*
 * Adapter that turns a list of product items into rows, each with a network image sized from the
 * screen width, a name, two formatted prices and a star-rating drawable. Callers fill the list
 * through the AddListData overloads. The list view then calls getView, which inflates the row
 * layout only when no recycled view is given, caches the child lookups in a ViewHolder stored as
 * the view's tag, and hands the holder to SetViewData for binding. The image and the rating area
 * both get the hosting activity as click listener and the bound item as tag, so the activity must
 * implement View.OnClickListener.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.GpuItem;
import com.jallenex.struct.XiuGouShaiItem;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class XiuGouShaiAdapter extends BaseAdapter {
    /**
     * Passing ADD_TOP makes AddListData empty the list before appending, so the new batch replaces
     * the old; any other value, ADD_BOTTOM included, only appends.
     */
    public  static final int ADD_TOP=1;
    public  static final int ADD_BOTTOM=2;

    private List<XiuGouShaiItem> listViewData;
    private Activity act;
    private DisplayImageOptions options;
    /**
     * Pixel width of each row image: half of the screen width after 26 pixels are taken off. It is
     * computed once in the constructor.
     */
    private int imagew=0;
    private int selectIndex=0;

    public XiuGouShaiAdapter(Activity act) {
        super();
        listViewData=new ArrayList<XiuGouShaiItem>();
        this.act=act;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imageloader_default_logo) // resource or drawable
                .showImageOnFail(R.drawable.imageloader_default_fail) // resource or drawable
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // Example: a 1080-pixel-wide screen gives (1080-18-8)/2 = 527.
        imagew=(Utils.getScreenWidth(act)-18-8)/2;
    }


    public void clearNetData(){
        listViewData.clear();
    }
    /**
     * Items are added in the order given. Any item for which contains() finds an equal entry is
     * skipped, using the item's equals(). Exceptions thrown while iterating, for example a null
     * data list, are printed and swallowed, so the adapter keeps whatever was added before the
     * failure.
     */
    public void AddListData(List<XiuGouShaiItem> data,int InsertType){
        if(ADD_TOP==InsertType){
            clearNetData();
        }
        try{
            for(XiuGouShaiItem item:data){
                if(!listViewData.contains(item))
                    listViewData.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public XiuGouShaiItem getdata(int pos) {
        return	listViewData.get(pos);}


    /**
     * Single-item variant: InsertType is ignored, so this overload never clears the list and
     * always appends unless an equal item is already present.
     */
    public void AddListData(XiuGouShaiItem data,int InsertType){
        try{
            if(!listViewData.contains(data))
                listViewData.add(data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private List<String> removes(List<String> data){
        return data;
    }


    private View inflateView(int id){
        LayoutInflater vi = (LayoutInflater)MainApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means layout params declared on the layout's root element
        // are not applied.
        return vi.inflate(id, null);
    }

    @Override
    public int getCount() {
        return listViewData.size();
    }

    @Override
    public XiuGouShaiItem getItem(int position) {
        // Returns null instead of throwing when position is at or past the end of the list.
        return listViewData.size()>position?listViewData.get(position):null;
    }
    /**
     * Reports whether any stored entry is equal to data, as decided by equals().
     */
    public boolean getItem(GpuItem data) {
        boolean bret=false;
        if(listViewData.contains(data)){
            bret=true;
        }
        return bret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // A layout is inflated and its children looked up only for a fresh row; recycled rows
        // reuse the holder kept in their tag.
        if (cv == null) {
            ViewHolder holder = new ViewHolder();
            cv = inflateView(R.layout.xiugoushai_item);
            holder.xiugou_home_img =
                    (ImageView) cv
                            .findViewById(R.id.xiugou_home_img);
            ViewGroup.LayoutParams lr=holder.xiugou_home_img.getLayoutParams();
            lr.width=imagew;
            // Height keeps a 175:228 width-to-height ratio with integer division, e.g. width 527
            // gives 527*228/175 = 686.
            lr.height=imagew*228/175;
            holder.xiugou_home_img.setLayoutParams(lr);
            holder.xiugou_home_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.xiugou_shai =
                    (ImageView) cv
                            .findViewById(R.id.xiugou_shai);
            holder.xiugou_txt_name =
                    (IMTextView) cv
                            .findViewById(R.id.xiugou_txt_name);
            holder.xiugou_txt_shichangjia =
                    (IMTextView) cv
                            .findViewById(R.id.xiugou_txt_shichangjia);
            holder.xiugou_txt_goumaitype =
                    (IMTextView) cv
                            .findViewById(R.id.xiugou_txt_goumaitype);
            holder.xiugou_txt_pic =
                    (IMTextView) cv
                            .findViewById(R.id.xiugou_txt_pic);
            holder.progressbar_2 =
                    (ProgressBar) cv
                            .findViewById(R.id.progressbar_2);
            cv.setTag(holder);
        }
        // Binding runs on every call, for new and recycled rows alike, so each field is
        // overwritten and no state leaks from the previous item.
        SetViewData(position,(ViewHolder)cv.getTag());
        return cv;
    }
    public int SetViewData(int position,final ViewHolder vh){
        XiuGouShaiItem item = null;
        // The read is synchronized on the adapter, but the later read at the tag assignment is
        // not.
        synchronized (this) {
            item=listViewData.get(position);
        }
        // If the stored entry is null, binding stops and returns 0, leaving the row with whatever
        // the recycled view showed before.
        if(item == null)
            return 0;
        // The progress bar is shown when loading starts and hidden on failure, completion or
        // cancellation, so each outcome clears it.
        ImageLoader.getInstance().displayImage(item.getPic(), vh.xiugou_home_img, options,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                vh.progressbar_2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                vh.progressbar_2.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                vh.progressbar_2.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                vh.progressbar_2.setVisibility(View.GONE);
            }
        });
        vh.xiugou_txt_name.setText(item.getProductname());
        vh.xiugou_txt_shichangjia.setText(String.format("\uffe5%.2f",item.getSellprice()));
        vh.xiugou_txt_pic.setText(String.format("\uffe5%.2f",item.getAdjustedprice()));
        Drawable draw;
        // Star values 0 to 5 pick the matching drawable. Any other value, negative or above 5,
        // falls through to the five-star drawable.
        if(item.getStar()==0){
            draw =  act.getResources().getDrawable(R.drawable.xiugou_star0);
        }else if(item.getStar()==1){
            draw =  act.getResources().getDrawable(R.drawable.xiugou_star1);
        }else if(item.getStar()==2){
            draw =  act.getResources().getDrawable(R.drawable.xiugou_star2);
        }else if(item.getStar()==3){
            draw =  act.getResources().getDrawable(R.drawable.xiugou_star3);
        }else if(item.getStar()==4){
            draw =  act.getResources().getDrawable(R.drawable.xiugou_star4);
        }else if(item.getStar()==5){
            draw =  act.getResources().getDrawable(R.drawable.xiugou_star5);
        }else{
            draw =  act.getResources().getDrawable(R.drawable.xiugou_star5);
        }
        // setCompoundDrawables draws a drawable only within its own bounds, so the bounds must be
        // set first or the drawable would not appear. The drawable is placed below the price text.
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        vh.xiugou_txt_pic.setCompoundDrawables(null, null, null, draw);
        // The cast throws ClassCastException unless the activity implements View.OnClickListener.
        // Its onClick can identify the item through the tag set next.
        vh.xiugou_shai.setOnClickListener((View.OnClickListener) act);
        vh.xiugou_shai.setTag(item);
        vh.xiugou_home_img.setOnClickListener((View.OnClickListener) act);
        vh.xiugou_home_img.setTag(listViewData.get(position));
        return position;
    }

    public void setSelectIndex(int i){
        selectIndex=i;
    }

    /**
     * Caches the child views of one row so that findViewById runs only once per inflated layout.
     */
    public static class ViewHolder {
        public ImageView xiugou_home_img;
        public ImageView xiugou_shai;
        public IMTextView xiugou_txt_name;
        public IMTextView xiugou_txt_shichangjia;
        public IMTextView xiugou_txt_goumaitype;
        public IMTextView xiugou_txt_pic;
        public ProgressBar progressbar_2;
    }
}
