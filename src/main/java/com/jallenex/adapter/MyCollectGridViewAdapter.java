/*
 * Three-column grid of favorited products. Cell width comes from the screen width minus three 10
 * dp gaps. A sold-out badge appears when salestatus is 0. Tapping an image opens
 * ProductDetailActivity with the product id under "gi". The delete icon sends its clicks to the
 * context, which must implement View.OnClickListener, tagged as "favoriteid:position". AddListData
 * either replaces or appends depending on the insert type. timestamp is only stored and returned
 * for callers.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallenex.R;
import com.jallenex.activity.ProductDetailActivity;
import com.jallenex.struct.XGFavoriteItem;
import com.jallenex.utils.AppUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectGridViewAdapter extends BaseAdapter {
    private List<XGFavoriteItem> lNewItem = new ArrayList<XGFavoriteItem>();
    private LayoutInflater inflater;
    /**
     * Held for callers through the getter and setter; nothing in this adapter reads it.
     */
    private long timestamp = 0;
    private Context mContext;
    /**
     * Only HOME_ITEM_TOP is checked by AddListData, where it clears the list first; any other
     * value appends.
     */
    public static final int HOME_ITEM_TOP = 0;
    public static final int HOME_ITEM_BOTTOM = 1;
    public static final int HOME_ITEM_ADD = 2;

    public MyCollectGridViewAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        synchronized (this) {
            int icount = 0;
            icount = lNewItem.size();
            return icount;
        }

    }

    public List<XGFavoriteItem> getlNewItem() {
        return lNewItem;
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            if (lNewItem.size() > position)
                return lNewItem.get(position);
            else
                return null;
        }

    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public void AddListData(List<XGFavoriteItem> lData, int InsertType) {
        try {
            synchronized (this) {
                if (InsertType == HOME_ITEM_TOP) {
                    clearNetData();
                }
                // A null lData throws here; the exception is caught and logged, and with
                // HOME_ITEM_TOP the list has already been cleared.
                for (XGFavoriteItem s : lData) {
                    lNewItem.add(s);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearData() {
        synchronized (this) {
            lNewItem.clear();
        }
    }

    /**
     * Not synchronized itself; it empties the list and requests a garbage collection.
     */
    public void clearNetData() {
        for (XGFavoriteItem _tmp : lNewItem) {

        }
        lNewItem.clear();
        System.gc();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void deleteitem(int id) {
        // Removes by list index, so every later item shifts down one position.
        lNewItem.remove(id);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_search_xiu_gridview, null);
            viewHolder.iv_search = (ImageView) convertView.findViewById(R.id.iv_search);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.sold_out = (IMTextView) convertView.findViewById(R.id.sold_out);
            viewHolder.iv_delete.setVisibility(View.VISIBLE);
            viewHolder.loading = (ProgressBar) convertView.findViewById(R.id.loading);
            viewHolder.iv_search.getLayoutParams();
            // px is the pixel value for 10 dp. If it is 30 on a 1080-pixel screen, each side is
            // (1080 - 90) / 3 = 330 pixels.
            int px = Utils.dip2px(mContext, 10);
            // New RelativeLayout params replace the inflated ones, so the image's parent must be a
            // RelativeLayout.
            viewHolder.iv_search.setLayoutParams(new RelativeLayout.LayoutParams((Utils.getScreenWidth(mContext) - px * 3) / 3,
                    (Utils.getScreenWidth(mContext) - px * 3) / 3));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //商品状态标识
        if (lNewItem.get(position).getSalestatus() == 0){//表示已售出
            // Any other status hides the badge, which a recycled cell needs because it may still
            // show the previous product's badge.
            viewHolder.sold_out.setVisibility(View.VISIBLE);
        }else {
            viewHolder.sold_out.setVisibility(View.GONE);
        }
        AppUtils.displayNetImage(viewHolder.iv_search, lNewItem.get(position).getThumbnailurl1(),
                viewHolder.loading, R.drawable.imageloader_default_logo);
        viewHolder.iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                // The product id comes from the list at tap time, using the position captured when
                // this cell was bound.
                intent.putExtra("gi", lNewItem.get(position).getProductid());
                mContext.startActivity(intent);
            }
        });
        viewHolder.iv_delete.setOnClickListener((View.OnClickListener) mContext);
        // For example, favorite id 57 at position 3 gives "57:3", which the context's click
        // handler reads.
        viewHolder.iv_delete.setTag(lNewItem.get(position).getFavoriteid() + ":" + position);
        return convertView;
    }

    class ViewHolder {
        ViewHolder() {

        }

        ImageView iv_search;
        ImageView iv_delete;
        ProgressBar loading;
        IMTextView sold_out;
    }
}
