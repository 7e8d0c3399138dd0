package com.jallenex.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallenex.activity.SelectFriendActivity;
import com.jallenex.net.Http;
import com.jallenex.share.utils.ShareContent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * The share menu: a panel at the bottom of the screen offering 秀购好友, 微信好友, 微信朋友圈,
 * QQ好友, QQ空间, 新浪微博 and 取消. Choosing a target hands the content set by setContent to that
 * target's share class and closes the menu; 秀购好友 opens SelectFriendActivity (pic, showid, tp:
 * the content's type), which sends it to one friend as a private message. For someone else's show
 * (share type 2) it also offers 收藏, which adds the show to the user's favourites (Http.Favourite),
 * and 举报, which reports the show (Http.Qubao); both are answered to the activity.
 * The share type (from the constructor, changed by setShareType) is 1 for the user's own show or a
 * product and 2 for someone else's show; it is kept for the targets, which treat both alike.
 */
public class ShareMenu implements View.OnClickListener {

    private static final int WEIXIN = 1;
    private static final int WEIXIN_TIMELINE = 2;
    private static final int QQ = 3;
    private static final int QZONE = 4;
    private static final int SINA = 5;
    private static final int CANCEL = 6;
    private static final int FRIEND = 7;
    private static final int QUBAO = 8;
    private static final int FAVO = 9;

    private Activity mActivity;
    private int shareType;
    private ShareContent content;
    private PopupWindow popupWindow;
    private TextView qubao;
    private TextView favo;

    public ShareMenu(Context context, Activity activity, int shareType) {
        this.mActivity = activity;
        this.shareType = shareType;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(item(context, "秀购好友", FRIEND));
        root.addView(item(context, "微信好友", WEIXIN));
        root.addView(item(context, "微信朋友圈", WEIXIN_TIMELINE));
        root.addView(item(context, "QQ好友", QQ));
        root.addView(item(context, "QQ空间", QZONE));
        root.addView(item(context, "新浪微博", SINA));
        favo = item(context, "收藏", FAVO);
        root.addView(favo);
        qubao = item(context, "举报", QUBAO);
        qubao.setVisibility(shareType == 2 ? View.VISIBLE : View.GONE);
        favo.setVisibility(qubao.getVisibility());
        root.addView(qubao);
        root.addView(item(context, "取消", CANCEL));

        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView item(Context context, String text, int which) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTag(which);
        tv.setOnClickListener(this);
        return tv;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
        qubao.setVisibility(shareType == 2 ? View.VISIBLE : View.GONE);
        favo.setVisibility(qubao.getVisibility());
    }

    public void setContent(ShareContent content) {
        this.content = content;
    }

    /**
     * Shows the menu at the bottom of the activity's window. A parent that is not in a window
     * (callers pass a new ImageView) is replaced by the activity's own window.
     */
    public void showAtLocation(View parent) {
        View anchor = parent;
        if (anchor == null || anchor.getWindowToken() == null) {
            anchor = mActivity.getWindow().getDecorView();
        }
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        int which = (Integer) v.getTag();
        if (which == CANCEL || content == null) {
            return;
        }
        switch (which) {
            case FRIEND:
                Intent intent = new Intent(mActivity, SelectFriendActivity.class);
                intent.putExtra("pic", content.getImgpath());
                intent.putExtra("showid", content.getShowid());
                intent.putExtra("tp", content.getType());
                mActivity.startActivity(intent);
                break;
            case FAVO:
                // 收藏: the screen's FavouriteSuccess / onHttpError get the answer
                new Http(mActivity).Favourite(content.getShowid());
                break;
            case QUBAO:
                // 举报: the screen's QubaoSuccess / onHttpError get the answer
                new Http(mActivity).Qubao(content.getShowid());
                break;
            case WEIXIN:
                sharebyweixin.getInstance().share(content, false);
                break;
            case WEIXIN_TIMELINE:
                sharebyweixin.getInstance().share(content, true);
                break;
            case QQ:
                new sharebyqq(mActivity, qqListener).ShareToQQ(content);
                break;
            case QZONE:
                new sharebyqq(mActivity, qqListener).ShareToQZone(content);
                break;
            case SINA:
                sharebysinaweibo.getInstance().share(mActivity, content);
                break;
            default:
                break;
        }
    }

    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onCancel() {
        }
    };
}
