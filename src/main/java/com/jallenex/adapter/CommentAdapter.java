/*
 * Feeds a list of comment and notification rows from an in-memory list of CommentItem objects,
 * with most reads and writes of that list done under synchronized(this). Callers load the list
 * with AddListData, InsertListData, remove, DelListData and SetIsRead. getView reuses or inflates
 * a row and passes its ViewHolder to SetViewData, which chooses the message, display name, avatar
 * and time label for each item. Images load asynchronously through Universal Image Loader, using
 * one option set for content images and one for round avatars. After clearDestory the list field
 * is null, so no other list method can be used.
 */
package com.jallenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jallenex.MainApplication;
import com.jallenex.R;
import com.jallenex.db.FriendDBHelper;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.CommentItem;
import com.jallenex.struct.TouXiangList;
import com.jallenex.struct.TouXiangListItem;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    /**
     * AddListData treats this value as a refresh: it clears the list and the image caches before
     * appending; any other value only appends.
     */
    public static int ADD_DATA_TO_TOP = 1;
    public static int ADD_DATA_TO_BOTTOM = 2;

    private List<CommentItem> listViewData = new ArrayList<CommentItem>();

    /**
     * In this class the map is only read by clearBitmap, which recycles every bitmap and sets the
     * field to null, so anything that fills it must create a new map afterwards.
     */
    public HashMap<String, Bitmap> BitmapC;

    private DisplayImageOptions options;

    /**
     * Same caching as the content options, but the displayer rounds corners with a 21dp radius
     * converted to pixels, and the default avatar covers both loading and failure.
     */
    private DisplayImageOptions touxiangoptions;

    private Activity act;

    private int imagew = 0;

    private int imageh = 0;

    private long timestamp = 0;

    public int type = 0;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long time) {

        this.timestamp = time;
    }

    public CommentAdapter(Activity ac) {
        this(ac, 0);
    }

    public CommentAdapter(Activity ac, int type) {
        this.act = ac;

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.imageloader_default_logo) // resource or drawable
                .showImageOnFail(R.drawable.imageloader_default_fail) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        touxiangoptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_touxiang) // resource or drawable
                .showImageOnFail(R.drawable.defalut_touxiang) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayer(Utils.dip2px(ac, 21.0F)))
                .build();

        // The chained assignment gives both sizes one third of the screen width in whole pixels,
        // for example 1080 gives 360 and 1000 gives 333.
        imagew = imageh = Utils.getScreenWidth(ac) / 3;

    }

    /**
     * Marks every item with this show id, not just the first, by setting PLINFO_READ to "0". An
     * exception, such as a null show id on an item, is printed and ends the scan early. Nothing
     * here calls notifyDataSetChanged, so the caller must refresh the list.
     */
    public void SetIsRead(String showid) {

        try {
            synchronized (this) {

                if (listViewData != null) {
                    for (CommentItem outgv : listViewData) {
                        if (outgv.getPL_SHOWID().equals(showid)) {
                            outgv.setPLINFO_READ("0");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After this the list is null, so getCount, remove, AddListData and the other list methods
     * would throw; call it only when the adapter is finished.
     */
    public void clearDestory() {
        clearNetData();
        listViewData = null;
    }

    public void remove(String showid) {

        // Matches are collected first and removed in one step, because removing inside the
        // for-each would throw ConcurrentModificationException.
        List<CommentItem> removeData = new ArrayList<CommentItem>();
        for (CommentItem hlt : listViewData) {
            if (hlt.getPL_SHOWID().equals(showid)) {
                removeData.add(hlt);
            }
        }
        if (removeData.size() > 0) {
            listViewData.removeAll(removeData);
        }
    }

    /**
     * Empties the list under the lock, then clears the whole image loader memory cache (shared
     * with every other user of ImageLoader) and recycles BitmapC; System.gc is only a hint.
     */
    public void clearNetData() {
        synchronized (this) {
            for (CommentItem outgv : listViewData) {
            }
            listViewData.clear();
        }
        //清理掉所有的图片

        ImageLoader.getInstance().clearMemoryCache();

        clearBitmap();
        System.gc();
    }

    /**
     * Recycles each non-null bitmap that is not already recycled, so no view may still draw them;
     * the map is then set to null, which makes a second call do nothing.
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

    /**
     * Example: with 3 items already loaded and 2 passed in, ADD_DATA_TO_TOP leaves 2 and
     * ADD_DATA_TO_BOTTOM leaves 5. Null or empty data adds nothing, even after the clear.
     * Exceptions are printed and swallowed.
     */
    public void AddListData(List<CommentItem> data, int insertType) {
        try {

            if (insertType == ADD_DATA_TO_TOP) {
                clearNetData();
            }
            synchronized (this) {
                if (data != null && data.size() > 0) {
                    for (CommentItem s : data) {
                        listViewData.add(s);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Prepends in the given order without clearing; [C,D] plus [A,B] becomes [A,B,C,D]. A null
     * argument throws inside addAll, and that error is caught and printed.
     */
    public void InsertListData(List<CommentItem> data) {
        try {
            synchronized (this) {
                if (listViewData != null) {
                    listViewData.addAll(0, data);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private List<CommentItem> removes(List<CommentItem> data) {
        return data;
    }

    //删除一条数据
    public void DelListData(CommentItem data) {
        try {
            synchronized (this) {
                listViewData.remove(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflating with a null parent drops the layout params of the layout root, and the application
     * context is used instead of the activity.
     */
    private View inflateView(int id) {
        LayoutInflater mLayoutInflater = (LayoutInflater) MainApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return mLayoutInflater.inflate(id, null);
    }

    @Override
    public int getCount() {
        synchronized (this) {
            int icount = listViewData.size();
            return icount;
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            // Returns null for a position past the end instead of throwing; a negative position
            // still throws.
            return listViewData.size() > position ? listViewData.get(position) : null;
        }

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move whenever InsertListData prepends items.
        return position;
    }

    /**
     * Holds the views of one row so recycled rows skip findViewById; it is stored as the row's
     * tag.
     */
    public static class ViewHolder {
        public IMTextView tv_mysun_item_time;//时间
        public ImageView iv_mysun_image;
        public ProgressBar progressbar_3;
        public ImageView iv_mysun_image_touxiang;
        public ProgressBar progressbar_2;
        public IMTextView tv_comment_cov;
        public IMTextView tv_comment_cov_con;
        public RelativeLayout rl_left;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        ViewHolder viewholder;
        // Only new rows are inflated and tagged; a recycled cv already carries its holder.
        if (cv == null) {
            ViewHolder holder = new ViewHolder();
            cv = inflateView(R.layout.comment_image_list);
            holder.iv_mysun_image = (ImageView) cv.findViewById(R.id.iv_mysun_image);//图片
            holder.iv_mysun_image_touxiang = (ImageView) cv.findViewById(R.id.iv_mysun_image_touxiang);//评论者图标
            holder.tv_mysun_item_time = (IMTextView) cv.findViewById(R.id.tv_mysun_item_time);//时间
            holder.tv_comment_cov = (IMTextView) cv.findViewById(R.id.tv_comment_cov);  //评论者名字
            holder.tv_comment_cov_con = (IMTextView) cv.findViewById(R.id.tv_comment_cov_con);  //评论内容
            holder.progressbar_3 = (ProgressBar) cv.findViewById(R.id.progressbar_3);
            holder.progressbar_2 = (ProgressBar) cv.findViewById(R.id.progressbar_2);
            holder.rl_left = (RelativeLayout) cv.findViewById(R.id.rl_left);
            cv.setTag(holder);
        }
        viewholder = (ViewHolder) cv.getTag();

        // Holders are reused, so SetViewData must reset every property that an earlier item may
        // have changed.
        SetViewData(position, viewholder);
        return cv;
    }

    public int SetViewData(final int position, final ViewHolder sv) {

        CommentItem hlt = null;

        synchronized (this) {
            // Unlike getItem, get throws for an index out of range; the null check below only
            // catches null entries.
            hlt = listViewData.get(position);
        }

        if (hlt == null) {
            return 0;
        }

        // A recycled row may still show a spinner from its earlier item; the load listeners show
        // it again when needed.
        sv.progressbar_2.setVisibility(View.GONE);
        sv.progressbar_3.setVisibility(View.GONE);

        // Reset because comment types 5 and 6 turn single-line off on a row that may be reused.
        sv.tv_comment_cov_con.setSingleLine(true);

        //设置评论图片
        String sImageSrc = hlt.getPL_SHOWURL();
        sv.iv_mysun_image.setVisibility(View.VISIBLE);
        sv.rl_left.setVisibility(View.VISIBLE);
        // Comment type 0 maps the URL through ImageUtil with SEARCH_IMG. Types 2 and 3 hide the
        // image but keep its space. displayImage runs for every type, which replaces any request
        // still pending on this reused ImageView.
        if (hlt.getPL_COMMENTTYPE() == 0) {
            sImageSrc = ImageUtil.getImagePath(sImageSrc, ImageUtil.SEARCH_IMG);
        } else if (hlt.getPL_COMMENTTYPE() == 2
                || hlt.getPL_COMMENTTYPE() == 3) {
            sv.iv_mysun_image.setVisibility(View.INVISIBLE);
        }
        // The listener captures sv, so a late callback can toggle the spinner on a row that now
        // shows another item.
        ImageLoader.getInstance().displayImage(sImageSrc, sv.iv_mysun_image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                sv.progressbar_3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                sv.progressbar_3.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                sv.progressbar_3.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                sv.progressbar_3.setVisibility(View.GONE);
            }
        });

        // The activity must implement View.OnClickListener or this cast throws; the tag tells the
        // handler which item was tapped.
        sv.iv_mysun_image_touxiang.setOnClickListener((View.OnClickListener) act);
        sv.iv_mysun_image_touxiang.setTag(hlt);

        String msg = hlt.getPLINFO_MSG();
        String showName = "";
        String showTouxiang = "";

        // PLINFO_TYPE 101 and 102 win over the comment type. The 101 branch also clears the stored
        // message on the item itself. Type 6 is set again below whatever is chosen here.
        if (hlt.getPLINFO_TYPE().equals("101")) {
            msg = "给您点赞了";
            hlt.setPLINFO_MSG("");
        } else if (hlt.getPLINFO_TYPE().equals("102")) {
            msg = hlt.getPLINFO_MSG();
        } else if (hlt.getPL_COMMENTTYPE() == 2) {
            msg = "关注了您，快去找他";
        } else if (hlt.getPL_COMMENTTYPE() == 4) {
            msg = "[秀了]";
        } else if (hlt.getPL_COMMENTTYPE() == 3) {
            String friendmobile = "";
            // Messages longer than 10 characters keep characters 0 to 2, then "****", then the
            // rest from index 7; for example "12345678901" becomes "123****8901". Shorter messages
            // get a fixed friend phrase.
            if (hlt.getPLINFO_MSG().length() > 10) {
                friendmobile = hlt.getPLINFO_MSG().substring(0, 3) + "****" + hlt.getPLINFO_MSG().substring(7);
            } else {
                friendmobile = "您的好友";
            }


            // The full unmasked number is looked up among contacts; a non-empty contact name gives
            // "name(masked number)", and otherwise only the masked number is used.
            AddBookListItem bookitemmobile = FriendDBHelper.getInstance().getItemByMobile(hlt.getPLINFO_MSG());
            String nickname = friendmobile;
            if (bookitemmobile != null) {
                nickname = bookitemmobile.getContactname();
                if (StringUtils.isEmpty(nickname) == false) {
                    nickname = nickname + "(" + friendmobile + ")";
                } else {
                    nickname = friendmobile;
                }
            }
            msg = nickname + "刚注册" + act.getString(R.string.appname);
            sv.tv_comment_cov_con.setVisibility(View.INVISIBLE);
        } else if (hlt.getPL_COMMENTTYPE() == 5) {
            // Type 5 shows multi-line text under a fixed title and hides the left block, and it
            // skips the name and avatar logic below.
            sv.tv_comment_cov_con.setSingleLine(false);
            msg = hlt.getPLINFO_MSG();
            showName = "抢购提醒";
            sv.iv_mysun_image.setVisibility(View.VISIBLE);
            sv.rl_left.setVisibility(View.GONE);
        }

        if (hlt.getPL_COMMENTTYPE() == 6) {
            msg = hlt.getPLINFO_MSG();
        }

        //公开时显示真实昵称
        if (hlt.getPL_COMMENTTYPE() != 5) {

            // When PLINFO_GONGKAI is "1", the item's own nickname and picture are used, and each
            // field that is empty is filled from the friend cache entry keyed by the numeric
            // PL_FID.
            if (hlt.getPLINFO_GONGKAI().equals("1")) {
                showName = hlt.getNickname();
                showTouxiang = hlt.getPic();

                if (StringUtils.isEmpty(showName) || StringUtils.isEmpty(showTouxiang)) {
                    long pl_fid = StringUtils.convertString(hlt.getPL_FID());
                    primsgfrienditem primsgfrienditem = primsgfirendlist.getInstance().getfriend(pl_fid);
                    if (primsgfrienditem != null) {
                        if (StringUtils.isEmpty(showName)) {
                            showName = primsgfrienditem.nickname;
                        }
                        if (StringUtils.isEmpty(showTouxiang)) {
                            showTouxiang = primsgfrienditem.getPic();
                        }
                    }
                }
            } else {
                // This marker selects the local anonymous drawable instead of a URL in the avatar
                // step below.
                showTouxiang = "niming";

                KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
                String Userid = sp.getString("userid", "");

                TouXiangList txl = TouXiangList.getInstance();
                // Looked up by the numeric show id and sender id; txlt is used without a null
                // check in the branches that read a nick.
                TouXiangListItem txlt = txl.get(StringUtils.convertString(hlt.getPL_SHOWID()), StringUtils.convertString(hlt.getPL_FID()));
                // When the current user owns the show or wrote the item, PL_TYPE decides: 0 or 2
                // gives a fixed anonymous label, and any other value uses the looked-up nick only
                // for likes (101); otherwise the name stays empty and gets the fallback below.
                // parseLong throws on a non-numeric PL_TYPE.
                if (hlt.getPL_SHOWUID().equals(Userid) || hlt.getPL_FID().equals(Userid)) {
                    long suntype = Long.parseLong(hlt.getPL_TYPE());
                    if (suntype == 0 || suntype == 2) {
                        showName = "匿名好友";
                    } else if (suntype == 0) {
                        //不可能出现
                        showName = "匿名好友";
                    } else {
                        if (hlt.getPLINFO_TYPE().equals("101")) {
                            //点赞
                            showName = txlt.getNick();
                        }
                    }
                } else {
                    //对方匿名
                    showName = txlt.getNick();
                }
            }
        }
        if (StringUtils.isEmpty(showName)) {
            showName = "未设置";
        }
        sv.tv_comment_cov.setText(showName);
        sv.tv_comment_cov.setTag(hlt);

        // Three cases: the anonymous marker shows a drawable, any other non-empty value loads as a
        // round image with progressbar_2, and null or empty shows the default avatar.
        if (showTouxiang != null && !showTouxiang.equals("")) {
            if (showTouxiang.equals("niming")) {
                sv.iv_mysun_image_touxiang.setImageResource(R.drawable.touxiang_niming);
            } else {

                ImageLoader.getInstance().displayImage(showTouxiang, sv.iv_mysun_image_touxiang, touxiangoptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        sv.progressbar_2.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        sv.progressbar_2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        sv.progressbar_2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                        sv.progressbar_2.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            sv.iv_mysun_image_touxiang.setImageResource(R.drawable.defalut_touxiang);
        }

        // Plain text is set first; type 6 may replace it with HTML when the split below has 2 or 4
        // parts.
        sv.tv_comment_cov_con.setText(msg);
        if (hlt.getPL_COMMENTTYPE() == 6) {

            msg = hlt.getPLINFO_MSG();
            // Commas become "￥" and "TA" becomes the quoted display name, then the text is split
            // on "￥". For example "Buy,12,get,3" gives four parts and the result "Buy" + green
            // "￥12" + ",get" + green "￥3"; two parts give the first plus the green second; other
            // counts keep the plain text.
            msg = msg.replace(",", "￥").replace("TA", "\"" + showName + "\"");
            String[] msgStr = msg.split("￥");
            String fanliColor = "<font color=\"#6aad00\">￥%s</font>";
            if (msgStr != null && msgStr.length == 4) {
                msg = msgStr[0] + String.format(fanliColor, msgStr[1]) + "," + msgStr[2] + String.format(fanliColor, msgStr[3]);
                sv.tv_comment_cov_con.setText(Html.fromHtml(msg));
                sv.tv_comment_cov_con.setSingleLine(false);
            } else if (msgStr != null && msgStr.length == 2) {
                msg = msgStr[0] + String.format(fanliColor, msgStr[1]);
                sv.tv_comment_cov_con.setText(Html.fromHtml(msg));
                sv.tv_comment_cov_con.setSingleLine(false);
            }
            sv.iv_mysun_image.setVisibility(View.VISIBLE);
        }

        // Set visible for every item at the end, whatever an earlier branch did.
        sv.tv_comment_cov_con.setVisibility(View.VISIBLE);
        sv.tv_comment_cov_con.setTag(hlt);

        //设置评论list时间
        long time = Long.parseLong(hlt.getPLINFO_TIME());//获取时间戳
        Date d1 = new Date(time);//转换成date类型可识别的时间格式
        String de = JalleNexTool.Format(d1, "yyyy年MM月dd日");
        String dt = JalleNexTool.Format(d1, "HH:mm");

        Date d2 = new Date();
        String d2t = JalleNexTool.Format(d2, "yyyy年MM月dd日");

        // Items from today show only HH:mm and older items show only the date; the days are
        // compared through the formatted strings, in the default time zone.
        if (d2t.equals(de)) {
            sv.tv_mysun_item_time.setText(dt);
        } else {
            sv.tv_mysun_item_time.setText(de);
        }
        // Returns the position, or 0 for a null entry; getView ignores the value.
        return position;
    }
}
