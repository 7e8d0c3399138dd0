/*
 * Both public methods go through share, which packs the content into a Bundle, logs it, shows a
 * toast and reports a cancel to the listener. Nothing is sent, so every call ends in onCancel.
 */
package com.jallenex.share;

import android.app.Activity;
import android.os.Bundle;

import com.jallenex.share.utils.ShareContent;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.LogDebugUtil;
import com.tencent.tauth.IUiListener;

/**
 * Shares to QQ friends or QZone. The QQ client and its SDK are outside services that are not
 * here: the share parameters are built, the user is told QQ is not available, and the listener
 * gets onCancel.
 */
public class sharebyqq {

    private static final String TAG = "sharebyqq";

    private Activity mActivity;
    private IUiListener mListener;

    public sharebyqq(Activity activity, IUiListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    public void ShareToQQ(ShareContent content) {
        share(content, false);
    }

    public void ShareToQZone(ShareContent content) {
        share(content, true);
    }

    /**
     * qzone changes only the log prefix; the bundle, the toast and onCancel are the same for QQ
     * and QZone.
     */
    private void share(ShareContent content, boolean qzone) {
        Bundle params = buildParams(content);
        LogDebugUtil.i(TAG, (qzone ? "qzone " : "qq ") + params);
        JalleNexToast.makeText(mActivity, "未安装QQ,无法分享", 0).show();
        // The listener is optional; when it is null, the toast is the only feedback.
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * A null content gives an empty Bundle, so share still runs and the listener is still told of
     * the cancel.
     */
    private Bundle buildParams(ShareContent content) {
        Bundle params = new Bundle();
        if (content != null) {
            params.putString("title", content.getTitle());
            params.putString("summary", content.getContent());
            params.putString("imageUrl", content.getImgpath());
            params.putString("showid", content.getShowid());
        }
        return params;
    }
}
