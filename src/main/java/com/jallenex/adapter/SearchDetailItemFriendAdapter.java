/*
 * Fills a ListView of friend search results, with each row showing a round avatar, a nickname and
 * a label saying whether the person is a phone contact or a followed user. Rows reuse convertView
 * with a ViewHolder, and setViewData binds one AddBookListItem to a row. Taps on the avatar or
 * nickname go to the activity, which must implement View.OnClickListener and can read the item
 * from the view's tag. listViewData is appended by addListData and emptied by the clear methods,
 * which synchronize on the adapter.
 */
package com.jallenex.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailItemFriendAdapter extends BaseAdapter {
    private BaseActivity act = null;
    private List<AddBookListItem> listViewData = new ArrayList<AddBookListItem>();

    public SearchDetailItemFriendAdapter(BaseActivity act) {
        this.act = act;
        // Avatars show the default head drawable while loading and on failure, are cached in
        // memory and on disk, and are drawn with corners rounded by 18 dp.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_touxiang)
                .showImageOnFail(R.drawable.defalut_touxiang).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(Utils.dip2px(act, 18)))
                .build();
    }

    private DisplayImageOptions options;


    @Override
    public int getCount() {
        synchronized (this) {
            return listViewData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            // Returns null for positions past the end instead of throwing.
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

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // Views are inflated and given a holder only when no recycled row is passed in; recycled
        // rows are rebound through their tag.
        if (cv == null) {
            ViewHolder holder = new ViewHolder();
            cv = act.inflateView(R.layout.search_detail_item_friend_item);
            holder.iv_head = (ImageView) cv.findViewById(R.id.iv_head);
            holder.tv_nick = (IMTextView) cv.findViewById(R.id.tv_nickname);
            holder.tv_friend_type = (IMTextView) cv.findViewById(R.id.tv_friend_type);

            cv.setTag(holder);
        }
        setViewData(position, (ViewHolder) cv.getTag());
        return cv;
    }

    /**
     * Returns the bound position, or 0 when the list holds null at that position.
     */
    private int setViewData(int position, ViewHolder vh) {
        AddBookListItem item = null;
        synchronized (this) {
            item = listViewData.get(position);
        }

        if (item == null) {
            return 0;
        }

        // An empty nickname shows the placeholder text for "not set".
        if (StringUtils.isEmpty(item.getNickname())) {
            vh.tv_nick.setText("未设置");
        } else {
            vh.tv_nick.setText(item.getNickname());
        }

        // The item is stored on both clickable views so that the activity's click handler can tell
        // which row was tapped.
        vh.tv_nick.setTag(item);
        vh.iv_head.setTag(item);

        // An isfans value of 0 marks a phone contact; any other value shows the follow label.
        if(item.getIsfans()==0)
        {
            vh.tv_friend_type.setText("（手机好友）");
        }
        else
        {
            vh.tv_friend_type.setText("（秀啊关注）");
        }
        // 直接点击查看信息。
        vh.iv_head.setOnClickListener((View.OnClickListener) act);
        vh.tv_nick.setOnClickListener((View.OnClickListener) act);

        String path = item.getPic();
        if (StringUtils.isEmpty(path)) {
            path = "drawable://" + R.drawable.default_head;
        }
        ImageLoader.getInstance().displayImage(path, vh.iv_head, options);

        return position;
    }

    private class ViewHolder {
        public ImageView iv_head;// 头像
        public IMTextView tv_nick; // 用户昵称
        public IMTextView tv_friend_type;
    }

    public void addListData(List<AddBookListItem> data) {
        try {
            synchronized (this) {
                if (data != null && data.size() > 0) {
                    listViewData.addAll(data);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearDestory() {
        // Runs clearNetData first and then drops the list reference altogether.
        clearNetData();
        listViewData = null;
    }

    public void clearNetData() {
        synchronized (this) {
            if (listViewData != null) {
                for (AddBookListItem item : listViewData) {

                }

                listViewData.clear();
            }
        }
        // This clears the image loader's shared memory cache, not just the avatars from this
        // adapter.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }

    public void clearData() {
        synchronized (this) {
            if (listViewData != null) {
                listViewData.clear();
            }
        }
    }
}
