/*
 * A lazily created singleton that turns a ShareContent into a one-line log message tagged session
 * or timeline. It then shows a toast through the application context, so no Activity is needed.
 */
package com.jallenex.share;

import com.jallenex.MainApplication;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.LogDebugUtil;

/**
 * Shares to WeChat: a chat (timeline false) or Moments (timeline true). WeChat and its SDK are
 * outside services that are not here, so the message is built and the user is told WeChat is not
 * available.
 */
public class sharebyweixin {

    private static final String TAG = "sharebyweixin";

    private static sharebyweixin instance;

    public static synchronized sharebyweixin getInstance() {
        if (instance == null) {
            instance = new sharebyweixin();
        }
        return instance;
    }

    private sharebyweixin() {
    }

    public void share(ShareContent content, boolean timeline) {
        // A null content returns before the toast, so the user sees nothing in that case.
        if (content == null) {
            return;
        }
        // The picture part is "bitmap" only when dimensionalcode is IMAGE_BITMAP and a bitmap is
        // present. With IMAGE_BITMAP but a null bitmap, imgpath is logged instead.
        String msg = (timeline ? "timeline " : "session ") + content.getTitle() + " "
                + content.getContent() + " "
                + (content.getDimensionalcode() == ShareContent.IMAGE_BITMAP && content.getBitmap() != null
                ? "bitmap" : content.getImgpath());
        LogDebugUtil.i(TAG, msg);
        JalleNexToast.makeText(MainApplication.getInstance(), "未安装微信,无法分享", 0).show();
    }
}
