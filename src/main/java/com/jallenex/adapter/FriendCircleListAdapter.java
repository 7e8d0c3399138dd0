/*
 * Backs a ranked friend list. Position 0 is a header that shows up to three entries from topList,
 * and every later position p shows contentList entry p - 1. Callers append data with
 * AddtTopListData and AddContentListData and set current and followcnt, and getView reads all of
 * these on each bind. Tapping an avatar passes a JsonGuanzhuItem carrying that entry's id to
 * ActivityGoToUtils.ToGuanZhuSun. The add button on the row whose mobile equals smobile starts
 * LeiFengValueActivity. The listeners cast mContext to FriendCircleListActivity, so the adapter
 * must be created with that activity as its context.
 */
package com.jallenex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallenex.R;
import com.jallenex.activity.FriendCircleListActivity;
import com.jallenex.activity.LeiFengValueActivity;
import com.jallenex.struct.FriendCircle;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.AppUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMImageView;
import com.jallenex.view.IMTextView;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleListAdapter extends BaseAdapter {

    /**
     * Used for inflation, colours and starting activities, and cast to FriendCircleListActivity as
     * the navigation target.
     */
    private Context mContext;
    /**
     * Entries for the ordinary rows; row p reads index p - 1 because row 0 is the header.
     */
    private List<FriendCircle> contentList = new ArrayList<FriendCircle>();
    /**
     * Entries for the header; only a list of one to three entries is shown.
     */
    private List<FriendCircle> topList = new ArrayList<FriendCircle>();

    /**
     * Compared with each row's mobile to single out the viewer's own row, so it must be non-null
     * once rows are bound.
     */
    private String smobile;

    private LayoutInflater inflater;

    /**
     * Number shown in tv_2, only on the viewer's own row.
     */
    private int current = 0;

    /**
     * Width forced on each of the three header cells: a third of the screen after 30 px. For
     * example, a 1080 px screen gives (1080 - 30) / 3 = 350.
     */
    private int circle_w;

    /**
     * Kept as text and parsed with Integer.parseInt only when the add button is tapped, so it must
     * hold a decimal integer by then.
     */
    private String followcnt;

    /**
     * Passed on as the "followcnt" extra when LeiFengValueActivity is started.
     */
    public void setFollowcnt(String followcnt) {
        this.followcnt = followcnt;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public FriendCircleListAdapter(Context context, String smobile) {
        super();
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.smobile = smobile;
        this.circle_w = (Utils.getScreenWidth(context) - 30) / 3;
    }

    @Override
    public int getCount() {
        // Adds one slot for the header, so the count is 1 even when contentList is empty and only
        // the header is drawn.
        return contentList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, header and row, so the list recycles a view only into a position of the
        // same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Removes every row entry but leaves topList alone, so the header keeps its entries.
     */
    public void clearNetData() {
        for (FriendCircle item : contentList) {
        }
        contentList.clear();
        System.gc();
    }

    /**
     * Appends to the header entries under the adapter's lock. A null list throws inside the try
     * and is only printed, leaving topList unchanged.
     */
    public void AddtTopListData(List<FriendCircle> data) {
        try {
            synchronized (this) {
                for (FriendCircle s : data) {
                    topList.add(s);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Appends row entries under the adapter's lock; null or empty input is ignored.
     */
    public void AddContentListData(List<FriendCircle> data) {
        if (data != null && data.size() > 0) {
            try {
                synchronized (this) {
                    for (FriendCircle s : data) {
                        contentList.add(s);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ViewHolder2 viewHolder2 = null;
        // The type picks both the layout to inflate and the tag key that holds the holder.
        int type = getItemViewType(position);
        if (converView == null) {
            switch (type) {
                case 0:
                    viewHolder2 = new ViewHolder2();
                    converView = inflater.inflate(R.layout.item_friend_circle_top, null);

                    viewHolder2.iv_friend_icon_one = (IMImageView) converView.findViewById(R.id.iv_friend_icon_one);
                    viewHolder2.iv_friend_icon_two = (IMImageView) converView.findViewById(R.id.iv_friend_icon_two);
                    viewHolder2.iv_friend_icon_three = (IMImageView) converView.findViewById(R.id.iv_friend_icon_three);
                    viewHolder2.tv_name_one = (IMTextView) converView.findViewById(R.id.tv_name_one);
                    viewHolder2.tv_value_one = (IMTextView) converView.findViewById(R.id.tv_value_one);
                    viewHolder2.tv_name_two = (IMTextView) converView.findViewById(R.id.tv_name_two);
                    viewHolder2.tv_value_two = (IMTextView) converView.findViewById(R.id.tv_value_two);
                    viewHolder2.tv_name_three = (IMTextView) converView.findViewById(R.id.tv_name_three);
                    viewHolder2.tv_value_three = (IMTextView) converView.findViewById(R.id.tv_value_three);
                    viewHolder2.ll_top = (LinearLayout) converView.findViewById(R.id.ll_top);

                    viewHolder2.rl_one_w = (RelativeLayout) converView.findViewById(R.id.rl_one_w);
                    viewHolder2.rl_two_w = (RelativeLayout) converView.findViewById(R.id.rl_two_w);
                    viewHolder2.rl_three_w = (RelativeLayout) converView.findViewById(R.id.rl_three_w);

                    // The cells sit in a LinearLayout, so this cast holds. Width is set only at
                    // inflation because it depends only on the screen.
                    LinearLayout.LayoutParams params_one = (LinearLayout.LayoutParams) viewHolder2.rl_one_w.getLayoutParams();
                    params_one.width = circle_w;// 控件的宽强制设
                    viewHolder2.rl_one_w.setLayoutParams(params_one);

                    LinearLayout.LayoutParams params_two = (LinearLayout.LayoutParams) viewHolder2.rl_two_w.getLayoutParams();
                    params_two.width = circle_w;// 控件的宽强制设
                    viewHolder2.rl_two_w.setLayoutParams(params_two);

                    LinearLayout.LayoutParams params_three = (LinearLayout.LayoutParams) viewHolder2.rl_three_w.getLayoutParams();
                    params_three.width = circle_w;// 控件的宽强制设
                    viewHolder2.rl_three_w.setLayoutParams(params_three);

                    // Each layout stores its holder under its own tag key, so a reused view is
                    // read back with the same key it was created with.
                    converView.setTag(R.id.tag_first, viewHolder2);

                    break;
                case 1:
                    viewHolder = new ViewHolder();
                    converView = inflater.inflate(R.layout.item_friend_circle_list, null);

                    viewHolder.tv_level = (IMTextView) converView.findViewById(R.id.tv_level);
                    viewHolder.tv_name = (IMTextView) converView.findViewById(R.id.tv_name);
                    viewHolder.tv_wealth = (IMTextView) converView.findViewById(R.id.tv_wealth);
                    viewHolder.iv_friend_item = (IMImageView) converView.findViewById(R.id.iv_friend_item);
                    viewHolder.ll_friend_item = (LinearLayout) converView.findViewById(R.id.ll_friend_item);
                    viewHolder.ll_add = (RelativeLayout) converView.findViewById(R.id.ll_add);
                    viewHolder.tv_add = (IMTextView) converView.findViewById(R.id.tv_add);
                    viewHolder.tv_2 = (IMTextView) converView.findViewById(R.id.tv_2);
                    converView.setTag(R.id.tag_second, viewHolder);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    viewHolder2 = (ViewHolder2) converView.getTag(R.id.tag_first);
                    break;
                case 1:
                    viewHolder = (ViewHolder) converView.getTag(R.id.tag_second);
                    break;
            }
        }
        switch (type) {
            case 0:
                // Three new items are made on every bind and captured by the listeners below, so a
                // tap uses the ids from the latest bind. When the header is shown, slots beyond
                // topList's size get an empty id.
                final JsonGuanzhuItem item0 = new JsonGuanzhuItem();
                final JsonGuanzhuItem item1 = new JsonGuanzhuItem();
                final JsonGuanzhuItem item2 = new JsonGuanzhuItem();
                // Each branch fills the first n cells from topList indexes 0 to n - 1. For
                // example, two entries fill cells one and two and give item2 an empty id.
                if (topList.size() == 3) {
                    viewHolder2.ll_top.setVisibility(View.VISIBLE);
                    AppUtils.displayNetImage(viewHolder2.iv_friend_icon_one, topList.get(0).pic, null, R.drawable.defalut_touxiang);
                    AppUtils.displayNetImage(viewHolder2.iv_friend_icon_two, topList.get(1).pic, null, R.drawable.defalut_touxiang);
                    AppUtils.displayNetImage(viewHolder2.iv_friend_icon_three, topList.get(2).pic, null, R.drawable.defalut_touxiang);
                    viewHolder2.tv_name_one.setText(topList.get(0).nickname);
                    viewHolder2.tv_value_one.setText(topList.get(0).point);
                    viewHolder2.tv_name_two.setText(topList.get(1).nickname);
                    viewHolder2.tv_value_two.setText(topList.get(1).point);
                    viewHolder2.tv_name_three.setText(topList.get(2).nickname);
                    viewHolder2.tv_value_three.setText(topList.get(2).point);
                    item0.setId(String.valueOf(topList.get(0).getId()));
                    item1.setId(String.valueOf(topList.get(1).getId()));
                    item2.setId(String.valueOf(topList.get(2).getId()));
                } else if (topList.size() == 2) {
                    viewHolder2.ll_top.setVisibility(View.VISIBLE);
                    AppUtils.displayNetImage(viewHolder2.iv_friend_icon_one, topList.get(0).pic, null, R.drawable.defalut_touxiang);
                    AppUtils.displayNetImage(viewHolder2.iv_friend_icon_two, topList.get(1).pic, null, R.drawable.defalut_touxiang);
                    viewHolder2.tv_name_one.setText(topList.get(0).nickname);
                    viewHolder2.tv_value_one.setText(topList.get(0).point);
                    viewHolder2.tv_name_two.setText(topList.get(1).nickname);
                    viewHolder2.tv_value_two.setText(topList.get(1).point);
                    item0.setId(String.valueOf(topList.get(0).getId()));
                    item1.setId(String.valueOf(topList.get(1).getId()));
                    item2.setId("");
                } else if (topList.size() == 1) {
                    viewHolder2.ll_top.setVisibility(View.VISIBLE);
                    AppUtils.displayNetImage(viewHolder2.iv_friend_icon_one, topList.get(0).pic, null, R.drawable.defalut_touxiang);
                    viewHolder2.tv_name_one.setText(topList.get(0).nickname);
                    viewHolder2.tv_value_one.setText(topList.get(0).point);
                    item0.setId(String.valueOf(topList.get(0).getId()));
                    item1.setId("");
                    item2.setId("");
                } else {
                    // An empty topList, or one with more than three entries, hides the whole
                    // header.
                    viewHolder2.ll_top.setVisibility(View.GONE);
                }
                // The listeners are attached even when the header is hidden; the next bind
                // replaces them.
                viewHolder2.iv_friend_icon_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityGoToUtils.ToGuanZhuSun((FriendCircleListActivity) mContext, item0);
                    }
                });
                viewHolder2.iv_friend_icon_two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityGoToUtils.ToGuanZhuSun((FriendCircleListActivity) mContext, item1);
                    }
                });
                viewHolder2.iv_friend_icon_three.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityGoToUtils.ToGuanZhuSun((FriendCircleListActivity) mContext, item2);
                    }
                });
                break;
            case 1:
                if (contentList != null && contentList.size() > 0) {
                    final JsonGuanzhuItem item = new JsonGuanzhuItem();
                    // Alternates row colours: position 1 gives 2 % 2 == 0 and item_unselector,
                    // position 2 gives item_selector, and so on.
                    if ((position + 1) % 2 == 0) {
                        viewHolder.ll_friend_item.setBackgroundColor(mContext.getResources().getColor(R.color.item_unselector));
                    } else {
                        viewHolder.ll_friend_item.setBackgroundColor(mContext.getResources().getColor(R.color.item_selector));
                    }
                    // Only the viewer's own row shows the add block with current and uses the
                    // selected level colour. Every other row hides it, which also resets a view
                    // recycled from the own row.
                    if (smobile.equals(contentList.get(position - 1).mobile)) {
                        viewHolder.ll_add.setVisibility(View.VISIBLE);
                        viewHolder.tv_2.setText(String.valueOf(current));
                        viewHolder.tv_level.setTextColor(mContext.getResources().getColor(R.color.tv_color_selected));
                    } else {
                        viewHolder.ll_add.setVisibility(View.GONE);
                        viewHolder.tv_level.setTextColor(mContext.getResources().getColor(R.color.tv_color_unselected));
                    }
                    viewHolder.tv_level.setText(contentList.get(position - 1).getLevel());
                    viewHolder.tv_name.setText(contentList.get(position - 1).nickname);
                    viewHolder.tv_wealth.setText(contentList.get(position - 1).point);
                    AppUtils.displayNetImage(viewHolder.iv_friend_item, contentList.get(position - 1).pic, null, R.drawable.defalut_touxiang);

                    // The id goes into a new item captured by the listener below, so a reused
                    // row's tap opens the entry of its latest bind.
                    item.setId(String.valueOf(contentList.get(position - 1).getId()));
                    viewHolder.iv_friend_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityGoToUtils.ToGuanZhuSun((FriendCircleListActivity) mContext, item);
                        }
                    });
                    viewHolder.tv_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // followcnt and the row's point are read when tapped, not at bind
                            // time, so both must be decimal integers then. position is the final
                            // parameter captured from this bind.
                            mContext.startActivity(new Intent(mContext, LeiFengValueActivity.class).putExtra("followcnt", Integer.parseInt(followcnt)).putExtra("leifengval", Integer.parseInt(contentList.get(position - 1).point)));
                        }
                    });
                }
                break;
        }
        return converView;
    }

    /**
     * Holder for an ordinary row, stored under tag_second.
     */
    private class ViewHolder {
        IMTextView tv_level;
        IMTextView tv_name;
        IMTextView tv_wealth;
        IMTextView tv_add;
        IMTextView tv_2;
        IMImageView iv_friend_item;
        LinearLayout ll_friend_item;
        RelativeLayout ll_add;
    }

    /**
     * Holder for the header, stored under tag_first; the rl_*_w cells are the ones whose width is
     * forced to circle_w.
     */
    private class ViewHolder2 {
        IMImageView iv_friend_icon_one;
        IMImageView iv_friend_icon_two;
        IMImageView iv_friend_icon_three;
        IMTextView tv_name_one;
        IMTextView tv_value_one;
        IMTextView tv_name_two;
        IMTextView tv_value_two;
        IMTextView tv_name_three;
        IMTextView tv_value_three;
        LinearLayout ll_top;

        RelativeLayout rl_one_w;
        RelativeLayout rl_two_w;
        RelativeLayout rl_three_w;
    }
}
