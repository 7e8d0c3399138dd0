/*
 * A single daemon thread that drains a blocking queue of outgoing messages one at a time. setMsg
 * marks and stores an item before queueing it. run takes items in FIFO order, sends each one,
 * records the outcome and posts the broadcast to the main looper. Status and, for images, MsgInfo
 * are written on the very item object passed to setMsg.
 */
package com.jallenex.im;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jallenex.MainApplication;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.module.uploadImageAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The outgoing private-message queue. setMsg stores the message (Sendstats 0, sending) and queues
 * it; one background thread sends the queued messages in order with Http.uploadPrimsg
 * (PrivateMsgServlet tp=0). An image message (MsgType 1) holds a local path: the picture is
 * uploaded first and its URL becomes the message text. The result is written back to the same
 * item and to the database: Sendstats 1 sent, 2 failed (the chat can queue it again). Then
 * "com.jallenex.messageprimsg" carries the item, so an open chat redraws its status.
 */
public class ImOutputThread extends Thread {

    private static final String TAG = "ImOutputThread";

    private static ImOutputThread instance;

    /**
     * Unbounded, so offer in setMsg never blocks and never drops an item.
     */
    private final LinkedBlockingQueue<PriMsgListItem> queue = new LinkedBlockingQueue<PriMsgListItem>();
    /**
     * Tied to the main looper, so the status broadcasts are sent from the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImOutputThread getInstance() {
        if (instance == null) {
            // The thread starts on first access, so draining begins as soon as any caller asks for
            // the instance.
            instance = new ImOutputThread();
            instance.start();
        }
        return instance;
    }

    private ImOutputThread() {
        super(TAG);
        setDaemon(true);
    }

    public void setMsg(PriMsgListItem item) {
        if (item == null) {
            return;
        }
        // The item is stored as sending before the worker can see it, so the row already exists
        // when its status is updated.
        item.setSendstats(0);
        PriMsgDBHelper.getInstance().addPriMsgItem(item);
        queue.offer(item);
    }

    @Override
    public void run() {
        while (true) {
            PriMsgListItem item;
            try {
                item = queue.take();
            } catch (InterruptedException e) {
                // Interruption is the only way out of the loop. Items still queued at that point
                // stay stored with Sendstats 0.
                return;
            }
            boolean ok = false;
            try {
                ok = send(item);
            } catch (Exception e) {
                LogDebugUtil.e(TAG, "send: " + e);
            }
            // Any exception from send counts as failure, so every item taken from the queue ends
            // with status 1 or 2.
            item.setSendstats(ok ? 1 : 2);
            PriMsgDBHelper.getInstance().updatePriMsgSendstats(item);
            final PriMsgListItem sent = item;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item", sent);
                    data.add(map);
                    Intent intent = new Intent("com.jallenex.messageprimsg");
                    // Same shape as the broadcast from ImService, a list of maps with key "item",
                    // so a chat screen handles sent and received items alike.
                    intent.putExtra("IMSERVERKEY", data);
                    intent.setPackage(MainApplication.getInstance().getPackageName());
                    MainApplication.getInstance().sendBroadcast(intent);
                }
            });
        }
    }

    private boolean send(PriMsgListItem item) {
        String info = item.getMsgInfo();
        // A type-1 message whose text already starts with "http" is treated as uploaded and is not
        // uploaded again. This also covers a retry after the upload step had succeeded.
        if (item.getMsgType() == 1 && info != null && !info.startsWith("http")) {
            String url = uploadImageAsyncTask.upload(info);
            if (url == null) {
                return false;
            }
            info = url;
            // Writing the url back into the item means the status update and the broadcast carry
            // the remote url instead of the local path.
            item.setMsgInfo(url);
        }
        HttpJsonResponse response = new Http((android.app.Activity) null).uploadPrimsg(
                item.getShowID(), item.getToID(), item.getMsgType(), info);
        // Any non-null response counts as sent. Only a null response from Http marks the message
        // as failed.
        return response != null;
    }
}
