/*
 * Lists payment methods (PayMentItem) with a gateway icon, a label and a selection mark. The
 * static fields payid, balance, ordermoney and type are shared by every instance and read on each
 * bind, so the caller sets them and then has the list redrawn. With type 0 the stored-balance row
 * shows a progress bar in place of an amount. With type 1 it shows the amount and whether it
 * covers the order. AddListData replaces or appends, skipping items already present by equals, and
 * only the read in SetViewData holds the adapter's lock.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.struct.GpuItem;
import com.jallenex.struct.PayMentItem;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class PayMentAdapter extends BaseAdapter {

    /**
     * ADD_DATA_TO_TOP makes AddListData clear the list before adding; any other value,
     * ADD_DATA_TO_BOTTOM included, appends.
     */
    public static final int ADD_DATA_TO_TOP = 1;
    public static final int ADD_DATA_TO_BOTTOM = 2;
    private List<PayMentItem> listViewData = new ArrayList<PayMentItem>();
    private DisplayImageOptions options;
    private Activity act;
    private int imagew = 0;
    /**
     * A row whose getPayid() equals payid gets the selected image, subject to the type rules at
     * the end of SetViewData.
     */
    public static int payid = 0;
    private int selectIndex = 0;
    /**
     * balance and ordermoney are compared only when type is 1; an order equal to the balance
     * counts as covered.
     */
    public static double balance = 0.0;
    public static double ordermoney = 0.0;
    public static int type = 0;

    public PayMentAdapter(Activity a) {
        act = a;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imageloader_default_logo)
                .showImageOnFail(R.drawable.imageloader_default_fail).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        imagew = Utils.getScreenWidth(a);

    }

    public void clearNetData() {
        listViewData.clear();
    }

    public void AddListData(List<PayMentItem> dataSource, int type) {
        try {
            if (ADD_DATA_TO_TOP == type) {
                clearNetData();
            }
            for (PayMentItem s : dataSource) {
                // contains uses equals, so repeats inside dataSource itself are kept out too; each
                // check scans the whole list, making large inputs quadratic.
                if (!listViewData.contains(s))
                    listViewData.add(s);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void remove(PayMentItem item) {
        if (!listViewData.equals(item))
        listViewData.remove(item);
    }

    public PayMentItem getdata(int pos) {
        return listViewData.get(pos);
    }

    public void AddListData(PayMentItem data, int type) {
        try {
            if (!listViewData.contains(data))
                listViewData.add(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void AddListData(PayMentItem data) {
        try {
            if (!listViewData.contains(data))
                listViewData.add(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private List<String> removes(List<String> slist) {
        return slist;
    }

    private View inflateView(int layoutId) {
        return ((LayoutInflater) MainApplication.getInstance()
                .getSystemService("layout_inflater")).inflate(layoutId, null);
    }

    public int getCount() {
        return listViewData.size();
    }

    public PayMentItem getItem(int position) {
        // Returns null for positions at or past the end.
        return listViewData.size() > position ? listViewData.get(position) : null;
    }

    public boolean getItem(GpuItem item) {
        return listViewData.contains(item) ? true : false;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {

            vh = new ViewHolder();
            convertView = inflateView(R.layout.payment_item);
            vh.pay_item_txt = (IMTextView) convertView.findViewById(R.id.pay_item_txt);
            vh.pay_item_img = (ImageView) convertView.findViewById(R.id.pay_item_img);
            vh.progressbar_2 = (ProgressBar) convertView.findViewById(R.id.progressbar_2);
            vh.pay_item_txt_yuan =  (IMTextView) convertView.findViewById(R.id.pay_item_txt_yuan);
            vh.rl_payment_yuebuzu = (RelativeLayout) convertView.findViewById(R.id.rl_payment_yuebuzu);
            vh.pay_item_shuoming = (IMTextView) convertView.findViewById(R.id.pay_item_shuoming);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SetViewData(position, vh);
        return convertView;
    }

    public static class ViewHolder {
        public IMTextView pay_item_txt;
        public ImageView pay_item_img;
        public ProgressBar progressbar_2;
        public IMTextView pay_item_txt_yuan;
        public RelativeLayout rl_payment_yuebuzu;
        public IMTextView pay_item_shuoming;
    }

    public int SetViewData(int position, final ViewHolder vh) {
        PayMentItem item;
        synchronized (this) {
            item = listViewData.get(position);
        }
        if (item == null) {
            return 0;
        }
        // Every view is reset first because a recycled row may carry text, visibility or a
        // selected mark from another item; a gateway matching none of the three branches keeps an
        // empty label and no icon.
        vh.pay_item_txt.setText("");
        vh.rl_payment_yuebuzu.setVisibility(View.GONE);
        vh.pay_item_txt_yuan.setVisibility(View.GONE);
        vh.progressbar_2.setVisibility(View.GONE);
        vh.pay_item_img.setImageResource(R.drawable.pay_xz);
        Drawable drawable = null;
        // wechat and advanceaccount must match exactly, while any gateway containing alipay takes
        // the second branch.
        if (item.getGateway().equals("wechat")) {
            drawable = act.getResources().getDrawable(R.drawable.pay_weixin);
            vh.pay_item_txt.setText(item.getPayname());
        } else if (item.getGateway().contains("alipay")) {
            drawable = act.getResources().getDrawable(R.drawable.pay_zhifubao);
            vh.pay_item_txt.setText(item.getPayname());
        } else if (item.getGateway().equals("advanceaccount")) {
            drawable = act.getResources().getDrawable(R.drawable.pay_yue);
            //余额 不一定够
            if (type==0){


                    // With type 0 the label is split into name plus "(", the progress bar, then
                    // "元)", so no amount is shown.
                    vh.pay_item_txt.setText(item.getPayname() + "(");
                    vh.progressbar_2.setVisibility(View.VISIBLE);
                    vh.pay_item_txt_yuan.setText("元)");
                    vh.pay_item_txt_yuan.setVisibility(View.VISIBLE);

            } else if(type==1){
                vh.progressbar_2.setVisibility(View.GONE);
                vh.pay_item_txt_yuan.setVisibility(View.GONE);
                // Two decimals, e.g. 12.5 becomes 12.50; with ordermoney 30 and balance 12.5 the
                // insufficient-balance block shows the name with (12.50元) while the main label
                // stays empty, and with ordermoney 10 that text goes into the main label.
                String balancetemp = String.format("%.2f", balance);
                if (ordermoney>balance){
                    vh.rl_payment_yuebuzu.setVisibility(View.VISIBLE);
                    vh.pay_item_shuoming.setText(item.getPayname() + "(" + balancetemp+"元)");
                }else {
                    vh.pay_item_txt.setText(item.getPayname() + "(" + balancetemp+"元)");

                }

            }
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; passing null removes an icon left on a recycled row.
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        vh.pay_item_txt.setCompoundDrawables(drawable, null, null, null);
        // With type 1 any row matching payid is marked, the balance row included; otherwise the
        // balance row always keeps the unselected image and only other rows can be marked.
        if (type==1){
            if (payid == item.getPayid())
                vh.pay_item_img.setImageResource(R.drawable.pay_xz_n);
        }else{
            if (item.getGateway().equals("advanceaccount")) {
                vh.pay_item_img.setImageResource(R.drawable.pay_xz);
            } else {
                if (payid == item.getPayid())
                    vh.pay_item_img.setImageResource(R.drawable.pay_xz_n);

            }
        }

        return position;
    }

    public void setSelectIndex(int i) {
        selectIndex = i;
    }

}
