/*
 * A lazily created singleton whose share call makes a fresh SsoHandler for the given activity. It
 * then logs the title, text and picture path, shows a toast and hands the handler back to the
 * caller.
 */
package com.jallenex.share;

import android.app.Activity;

import com.jallenex.share.utils.ShareContent;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.LogDebugUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Shares to Sina Weibo. The Weibo client and its SDK are outside services that are not here:
 * the SsoHandler stand-in is made for the activity (which hands it its activity results), the
 * post is built, and the user is told Weibo is not available.
 */
public class sharebysinaweibo {

    private static final String TAG = "sharebysinaweibo";

    private static sharebysinaweibo instance;

    /**
     * Synchronized so that two threads calling at once get the same instance.
     */
    public static synchronized sharebysinaweibo getInstance() {
        if (instance == null) {
            instance = new sharebysinaweibo();
        }
        return instance;
    }

    private sharebysinaweibo() {
    }

    public SsoHandler share(Activity activity, ShareContent content) {
        // A new handler is made on every call, even when content is null, so the caller always
        // gets a non-null result.
        SsoHandler ssoHandler = new SsoHandler(activity);
        if (content != null) {
            LogDebugUtil.i(TAG, content.getTitle() + " " + content.getContent() + " " + content.getImgpath());
        }
        JalleNexToast.makeText(activity, "未安装新浪微博,无法分享", 0).show();
        return ssoHandler;
    }
}
