/*
 * A started, unbound service that owns one polling thread and one broadcast receiver. The poll
 * thread calls poll and then waits on lock for up to FREQUENCY ms; pollNow and onDestroy notify
 * the same lock to cut the wait short. Network and database work happen on the poll thread.
 * Broadcasts, notifications and every change to unreadCount are posted to the main looper, where
 * the receiver also runs, so the count is only touched on the main thread.
 */
package com.jallenex.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jallenex.MainApplication;
import com.jallenex.activity.PriMsgActivity;
import com.jallenex.db.CommentDBHelper;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.db.UserInfoDBHelper;
import com.jallenex.net.CustomerHttpClinet;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.UrlConfig;
import com.jallenex.struct.CommentItem;
import com.jallenex.struct.PriMsgListItem;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The private-message service. A background thread asks the server for new private messages
 * (Http.getPrimsg, PrivateMsgServlet tp=1) every FREQUENCY ms, stores each one in the local
 * database and tells the screens:
 * <ul>
 * <li>"com.jallenex.messageprimsg": IMSERVERKEY = ArrayList of HashMap, each with "item" → the
 * PriMsgListItem (the open chat picks those of its conversation);</li>
 * <li>"com.jallenex.messagemain": IMSERVERKEY = the number of unread messages (&gt;0), 101 when
 * new comments or likes on the user's shows came in (or the server reports new shows), 0 when the
 * messages have been read (a chat was opened).</li>
 * </ul>
 * The screens talk to it with "com.jallenex.type", IMSERVERKEY 0 = a main screen resumed (poll at
 * once and repeat the unread count), 2 = a chat opened, 4 = the chat paused.
 * <p>
 * The reply of getPrimsg holds the messages not yet delivered, at the top level:
 * "msglist": [{msgid, fromid, toid, showid, type, content, ts, suntype, homeimg, ispublic,
 * isgongkai}] (ts in server time, ms since 2014-01-01 +08:00), and "newshow": the number of new
 * shows (optional). No login, no network or a refused call simply waits for the next round.
 * <p>
 * Each round also fetches the comments and likes on the user's shows not yet fetched
 * (NoticeServlet: "noticelist": [{id, type 0 comment / 1 like, showid, fromid, nickname, pic,
 * content, ts, anonymous, homeimg}]) into the local comment tables (CommentDBHelper),
 * which the 动态 list of the user's page shows.
 */
public class ImService extends Service {

    private static final String TAG = "ImService";

    /**
     * Upper limit of the wait between rounds. pollNow wakes the thread sooner.
     */
    private static final long FREQUENCY = 5 * 1000;

    /** Server times are offsets from 2014-01-01 00:00 +08:00. */
    private static final long TIME_BASE = 1388505600000L;

    private Thread pollThread;
    /**
     * Volatile and also rechecked under lock, so a stop set in onDestroy is seen before the next
     * wait begins.
     */
    private volatile boolean running;
    /**
     * Written by the receiver and read in the runnable posted by poll. Both run on the main
     * thread.
     */
    private volatile boolean chatOpen;
    /**
     * Unread messages counted since the last chat opened. It is only read and written on the main
     * thread, so it needs no lock.
     */
    private int unreadCount;
    private final Object lock = new Object();
    private Handler mainHandler;
    private BroadcastReceiver typeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        // Marks the application as having the service running. onDestroy clears the mark.
        MainApplication.getInstance().setRunService(true);

        typeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = intent.getIntExtra("IMSERVERKEY", -1);
                switch (type) {
                    case 0:
                        // Re-sends a nonzero count so a freshly resumed main screen shows it
                        // again, then wakes the poll thread for an immediate round.
                        if (unreadCount > 0) {
                            sendMain(unreadCount);
                        }
                        pollNow();
                        break;
                    case 2:
                        chatOpen = true;
                        // Opening a chat clears the count and sends 0. Messages that arrive while
                        // chatOpen is true are not counted.
                        unreadCount = 0;
                        sendMain(0);
                        break;
                    case 4:
                        chatOpen = false;
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.jallenex.type");
        // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps away from
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(typeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(typeReceiver, filter);
        }

        running = true;
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A round that throws is logged and the loop carries on, so one bad reply does not
                // stop polling.
                while (running) {
                    try {
                        poll();
                    } catch (Exception e) {
                        LogDebugUtil.e(TAG, "poll: " + e);
                    }
                    // Checking running again under lock means a notify from onDestroy that arrived
                    // during poll is not missed. The loop exits instead of waiting a full
                    // interval.
                    synchronized (lock) {
                        if (!running) {
                            break;
                        }
                        try {
                            // A timed wait. A notify from pollNow ends it early, and a spurious
                            // wakeup only starts the next round sooner.
                            lock.wait(FREQUENCY);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        }, TAG);
        pollThread.setDaemon(true);
        pollThread.start();
        LogDebugUtil.i(TAG, "ImService started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restarts polling through onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing running under lock and notifying wakes a waiting poll thread at once. A round
        // already in progress still finishes first.
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
        if (typeReceiver != null) {
            unregisterReceiver(typeReceiver);
            typeReceiver = null;
        }
        MainApplication.getInstance().setRunService(false);
        super.onDestroy();
    }

    private void pollNow() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * One round: fetch, store, tell the screens.
     */
    private void poll() {
        // Notices are fetched first, so their 101 signal is posted before this round's message
        // results. If fetchNotices throws, the round ends here and messages wait for the next
        // round.
        if (fetchNotices() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendMain(101);
                }
            });
        }
        HttpJsonResponse response = new Http((android.app.Activity) null).getPrimsg();
        // A failed call posts nothing, so counts and notifications stay as they were.
        if (response == null || response.json == null) {
            return;
        }
        JsonObject body = response.json;
        final ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // A missing or non-array msglist leaves data empty, but newshow is still read and can
        // still raise 101.
        JsonArray list = body.has("msglist") && body.get("msglist").isJsonArray()
                ? body.getAsJsonArray("msglist") : null;
        if (list != null) {
            for (JsonElement e : list) {
                if (!e.isJsonObject()) {
                    continue;
                }
                PriMsgListItem item = toItem(e.getAsJsonObject());
                // Each message is stored on the poll thread before any screen hears of it, so a
                // screen that reloads from the database will find it.
                PriMsgDBHelper.getInstance().addPriMsgItem(item);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item", item);
                data.add(map);
            }
        }
        final int newshow = body.has("newshow") ? body.get("newshow").getAsInt() : 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data.size() > 0) {
                    Intent intent = new Intent("com.jallenex.messageprimsg");
                    intent.setPackage(getPackageName());
                    intent.putExtra("IMSERVERKEY", data);
                    sendBroadcast(intent);
                    // While a chat is open, new items are only broadcast to it. Otherwise they add
                    // to the count and raise a notification. For example, 2 unread plus 3 new
                    // sends 5.
                    if (!chatOpen) {
                        unreadCount += data.size();
                        sendMain(unreadCount);
                        // data keeps the order of the reply, so the notification shows the last
                        // message in it.
                        notifyNew((PriMsgListItem) data.get(data.size() - 1).get("item"));
                    }
                }
                // A nonzero newshow raises the same 101 signal as new notices.
                if (newshow > 0) {
                    sendMain(101);
                }
            }
        });
    }

    /**
     * Stores the new notices of comments and likes on my shows; answers how many came.
     */
    private int fetchNotices() {
        KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
        String userid = sp.getString("userid", "");
        String token = sp.getString("token", "");
        // Without stored credentials no request is made, and the round goes on to the messages
        // with 0 notices.
        if (userid.equals("") || token.equals("")) {
            return 0;
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("ui", userid);
        m.put("ut", token);
        HttpJsonResponse response = CustomerHttpClinet.doGet(UrlConfig.HOST + "NoticeServlet", m);
        // No reply, no JSON body or no noticelist key all count as zero notices.
        if (response == null || response.json == null || !response.json.has("noticelist")) {
            return 0;
        }
        int n = 0;
        // Each element must be an object with a ts. Otherwise getAsJsonObject or the ts read
        // throws, and the whole round stops in the poll loop's catch.
        for (JsonElement e : response.json.getAsJsonArray("noticelist")) {
            JsonObject o = e.getAsJsonObject();
            // anonymous 1 gives gongkai "0" and PL_ISPUBLIC 0. anonymous 0, or a missing field,
            // gives "1" and 1.
            String gongkai = num(o, "anonymous") == 1 ? "0" : "1";
            CommentItem pl = new CommentItem();
            pl.setPL_SHOWID(str(o, "showid"));
            // The owner and the show owner are both the logged-in user, because notices concern
            // that user's own shows.
            pl.setPL_UID(userid);
            pl.setPL_SHOWURL(str(o, "homeimg"));
            pl.setPL_TYPE("0");
            pl.setPL_CANTALK("1");
            pl.setPL_GONGKAI(gongkai);
            pl.setPL_SHOWUID(userid);
            pl.setPL_FID(str(o, "fromid"));
            pl.setPL_ISPUBLIC(1 - num(o, "anonymous"));
            pl.setPL_COMMENTTYPE(0);
            pl.setPLINFO_MSG(str(o, "content"));
            // type 1 (a like) is stored as PLINFO_TYPE "101", and every other type as "102".
            pl.setPLINFO_TYPE(num(o, "type") == 1 ? "101" : "102");
            // The server ts is shifted by TIME_BASE into epoch milliseconds. For example, ts 0
            // becomes TIME_BASE itself.
            pl.setPLINFO_TIME(String.valueOf(o.get("ts").getAsLong() + TIME_BASE));
            pl.setPLINFO_GONGKAI(gongkai);
            CommentDBHelper.getInstance().addItem(pl);
            if (gongkai.equals("1")) {
                // the screens name a public commenter from the friend cache
                primsgfrienditem user = new primsgfrienditem();
                user.uid = o.get("fromid").getAsLong();
                user.nickname = str(o, "nickname");
                user.setPic(str(o, "pic"));
                primsgfirendlist.getInstance().add(user);
                // The sender is kept both in the in-memory friend list and, through additem, in
                // the user-config table.
                UserInfoDBHelper.getInstance().additem(user);
            }
            n++;
        }
        return n;
    }

    /**
     * Notification 2 (cancelled when a chat opens) for messages that arrive while no chat is open,
     * with sound and vibration unless the message settings turned them off (MSG_SETSHENGYIN /
     * MSG_SETZHENDONG = 1). A tap opens the conversation list.
     */
    private void notifyNew(PriMsgListItem last) {
        KKeyeKeyConfig config = KKeyeKeyConfig.getInstance();
        // Lights are always on. Sound and vibration are each added unless their setting is 1, so
        // the default 0 keeps both.
        int defaults = Notification.DEFAULT_LIGHTS;
        if (config.getInt(KKeyeKeyConfig.KEY_MSG_SETSHENGYIN, 0) != 1) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (config.getInt(KKeyeKeyConfig.KEY_MSG_SETZHENDONG, 0) != 1) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a notification needs a channel. Creating a channel whose id already
            // exists leaves the user's settings for it unchanged, so calling this every time is
            // allowed.
            nm.createNotificationChannel(new NotificationChannel("primsg", "私信", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "primsg");
        } else {
            builder = new Notification.Builder(this);
        }
        Intent open = new Intent(this, PriMsgActivity.class);
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Text messages (type 0) show their content, and other types show a placeholder.
        // FLAG_IMMUTABLE is required from API 31, and request code 0 means every notification
        // reuses the same PendingIntent.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("收到新私信")
                .setContentText(last.getMsgType() == 0 ? last.getMsgInfo() : "[新消息]")
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        // The id is fixed, so each new notification replaces the previous one instead of stacking.
        nm.notify(2, builder.build());
    }

    private void sendMain(int value) {
        // Called only on the main thread, from the receiver or from runnables posted to
        // mainHandler.
        Intent intent = new Intent("com.jallenex.messagemain");
        intent.putExtra("IMSERVERKEY", value);
        sendBroadcast(intent);
    }

    private static PriMsgListItem toItem(JsonObject o) {
        PriMsgListItem item = new PriMsgListItem();
        item.setPriMsgID(str(o, "msgid"));
        item.setFromID(str(o, "fromid"));
        item.setToID(str(o, "toid"));
        item.setShowID(str(o, "showid"));
        item.setMsgType(num(o, "type"));
        item.setMsgInfo(str(o, "content"));
        // A missing ts falls back to the device clock. A present one is shifted by TIME_BASE.
        item.setMsgData(o.has("ts") ? o.get("ts").getAsLong() + TIME_BASE : System.currentTimeMillis());
        item.setSunType(num(o, "suntype"));
        item.setHomeImgUrl(str(o, "homeimg"));
        item.setIspublic(num(o, "ispublic"));
        item.setIsgongkai(num(o, "isgongkai"));
        // Received items get status 1, the same value ImOutputThread uses for a sent message, so
        // they are never shown as pending or failed.
        item.setSendstats(1);
        return item;
    }

    private static String str(JsonObject o, String key) {
        // A missing field or JSON null gives "", so an absent field never throws. A nested object
        // or array still throws in getAsString.
        if (!o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        return o.get(key).getAsString();
    }

    private static int num(JsonObject o, String key) {
        // A missing field or JSON null gives 0. A non-numeric string still throws
        // NumberFormatException in getAsInt.
        if (!o.has(key) || o.get(key).isJsonNull()) {
            return 0;
        }
        return o.get(key).getAsInt();
    }
}
