package com.jallenex.module;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.jallenex.BiaoQianClass.BiaoQianPoint;
import com.jallenex.BiaoQianClass.BiaoQianView;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.struct.HomeListItem;
import com.jallenex.struct.PushSunItem;
import com.jallenex.struct.PushSunItemImg;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Publishes the shows that PushSunActivity queued with ImageUtil.WritePushInfo (one file each, in
 * the directory of ImageUtil.getSelfPushSun()), oldest first, and reports to the handler of
 * HomeActivity:
 * <ul>
 * <li>5: the task runs;</li>
 * <li>1: DATA = a HomeListItem of the show being sent (status bar "发布中" with its picture);</li>
 * <li>3: DATA = the HomeListItem of the published show (added to the list, "发布成功");</li>
 * <li>7: DATA = the queue file that failed (retry or cancel), and the task stops;</li>
 * <li>6: the task is done; 4 follows after SHOW_SHARE_MS (the status bar closes);</li>
 * <li>8: after setfileName, that queued show was dropped (cancel).</li>
 * </ul>
 * Each show is sent as: the main picture, the other pictures and the voice file through the
 * picture upload (uploadImageAsyncTask.upload), and the voice file of each voice tag (its URL
 * replaces the local path in the tag), then Http.uploadshowinfo with their URLs. A
 * reply that is ok gives the new show's id in "showid"; the queue file is then deleted.
 */
public class PushResultAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = PushResultAsyncTask.class.getSimpleName();

    /** How long the share buttons stay after a show is published. */
    private static final long SHOW_SHARE_MS = 5 * 1000;

    private Handler handler;
    private String fileName;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The queue file to drop instead of publishing.
     */
    public void setfileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        send(5, null, null);
        if (fileName != null) {
            new File(fileName).delete();
            send(8, null, null);
            return null;
        }
        File dir = new File(ImageUtil.getSelfPushSun()).getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        boolean published = false;
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            PushSunItem item = ImageUtil.ReadPushInfo(f.getAbsolutePath());
            if (item == null) {
                continue;
            }
            HomeListItem pending = new HomeListItem();
            pending.setOnwerid(item.getOnwerid());
            pending.setContent(item.getContent());
            pending.setImgsrc(item.getImgPath());
            send(1, pending, null);

            String showid = null;
            try {
                showid = publish(item);
            } catch (Exception e) {
                LogDebugUtil.e(TAG, "publish: " + e);
            }
            if (showid == null) {
                send(7, null, f.getAbsolutePath());
                return null;
            }
            KKeyeKeyConfig.getInstance().putString(KKeyeKeyConfig.SHARE_PATH, item.getImgPath());
            HomeListItem done = new HomeListItem();
            done.setShowid(showid);
            done.setOnwerid(item.getOnwerid());
            done.setContent(item.getContent());
            done.setImgsrc(pending.getImgsrc());
            done.setNickname(KKeyeKeyConfig.getInstance().getString(KKeyeKeyConfig.USER_NICK, ""));
            done.setImg(KKeyeKeyConfig.getInstance().getString(KKeyeKeyConfig.USER_IMAG, ""));
            done.setSundate(StringUtils.convertNumber(System.currentTimeMillis()));
            done.setDpcount("0");
            done.setPraisecount("0");
            done.setType(item.getShowtype() > 0 ? 1 : 0);
            send(3, done, null);
            f.delete();
            published = true;
        }
        send(6, null, null);
        if (published && handler != null) {
            handler.sendEmptyMessageDelayed(4, SHOW_SHARE_MS);
        }
        return null;
    }

    /**
     * Uploads the files, then the show. Returns the new show id, or null when anything fails.
     */
    private String publish(PushSunItem item) {
        String img = uploadImageAsyncTask.upload(item.getImgPath());
        if (img == null) {
            return null;
        }
        List<PushSunItemImg> imgs = item.getImgs();
        if (imgs != null) {
            for (PushSunItemImg sub : imgs) {
                String url = uploadImageAsyncTask.upload(sub.getImgurl());
                if (url == null) {
                    return null;
                }
                sub.setImgurl(url);
                if (!uploadVoices(sub.getLabels())) {
                    return null;
                }
            }
        }
        if (!uploadVoices(item.getAddPointList())) {
            return null;
        }
        String vdesc = "";
        if (StringUtils.isNotEmpty(item.getRecordVideoPath())) {
            vdesc = uploadImageAsyncTask.upload(item.getRecordVideoPath());
            if (vdesc == null) {
                return null;
            }
        }
        String label = item.getAddPointList() == null ? "" : new Gson().toJson(item.getAddPointList());
        HttpJsonResponse response = new Http((android.app.Activity) null).uploadshowinfo(
                item.getContent(), img, label, item.getAccptemsg(), item.getIssave(),
                item.getShowtype(), item.getGoodsid(), item.getOrderid(), item.getStar(),
                "", "", "", item.getImgcnt(), imgs, vdesc);
        if (response == null || !response.isOk()) {
            return null;
        }
        String showid = response.getNameString(response.json, "showid");
        if (StringUtils.isEmpty(showid)) {
            return null;
        }
        return showid;
    }

    /**
     * Uploads the voice file of each voice tag and puts its URL in the tag. False when one fails.
     */
    private static boolean uploadVoices(List<BiaoQianPoint> labels) {
        if (labels == null) {
            return true;
        }
        for (BiaoQianPoint p : labels) {
            if (p.getItype() == BiaoQianView.ISVIDEO && StringUtils.isNotEmpty(p.getVideoStr())
                    && !StringUtils.isUrl(p.getVideoStr())) {
                String url = uploadImageAsyncTask.upload(p.getVideoStr());
                if (url == null) {
                    return false;
                }
                p.setVideoStr(url);
            }
        }
        return true;
    }

    private void send(int what, HomeListItem item, String data) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        Bundle b = new Bundle();
        if (item != null) {
            b.putParcelable("DATA", item);
        } else if (data != null) {
            b.putString("DATA", data);
        }
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
