package com.jallenex.net;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.JsonParser;
import com.jallenex.MainApplication;
import com.jallenex.utils.KKeyeKeyConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the social server's requests with AQuery and hands each reply, parsed into
 * HttpJsonResponse (null when the transport or the parse fails), to Http.<cb>Callback.
 *
 * Wire format: every request is a POST (form, UTF-8) to UrlConfig.HOST + servlet, always with
 * ui, ut (the stored userid / token, "" when logged out), vc (app version) and suc (source).
 * Null values are left out. The reply is one JSON object (see HttpJsonResponse); data sits at
 * its top level.
 *   LoginServlet        mobile, pwd
 *   SMSServlet          type (1 register, 2 reset password, 3 invite), mobile
 *   REGServlet          mobile, pwd, code
 *   PwdServlet          type=0 reset: mobile, pwd, code | type=1 change: oldpwd, pwd
 *   UserSetServlet      type=1 nick, 2 sex, 3 picture url: content | type=4: nickname, sex
 *   GetUserInfoServlet  fid, sinum
 *   PushServlet         baiduid, channelid
 *   TieTuServlet        limit (GET, synchronous)
 *   CommentServlet      type=0 add: si, toid, content, anonymous, tci (comment answered)
 *                       type=1 list: si | type=2 delete: si, ci
 *   LikeServlet         type=0 like: si, anonymous | type=1 unlike: si
 *                       type=2 likers: rf, ts, si, tp (the four ParisedList arguments in order)
 *   SearchServlet       rf, kw, staff, user, show (counts), section (0 shows, 1 users, 2 shops),
 *                       urts, uuts, sscore (cursors), role
 *   ShowListServlet     type=near: rf, ts, filter, cnt, distance (km), ids (next page), la, lo
 *                       (the stored place), mt (search_xiu_type: "1" 晒单, "0" the other shows)
 *                       | type=hot: rf, ts, cnt
 *                       type=friend / dudu: rf, ts, pt, cnt | type=show: rf, ts, pt, cnt, topicid
 *                       type=mine: fid | type=user: rf, fid, ts, mt (the page's tab, mime_type:
 *                       "1" 晒单, "0" the other shows) | type=favo
 *   ShowServlet         type=2 delete, 3 report, 4 favourite, 5 cancel favourite: si
 *                       (type 0 and 1 are Http's own synchronous calls)
 *   FollowerServlet     type=0 follow, 1 unfollow: fid | type=2 following, 3 fans: fid, rf, ts, cnt
 *   FriendServlet       type=4 friend info: fid | type=5 fans and follow counts
 *                       (type 0 and 3 are Http's own synchronous calls)
 *   PointServlet        type=0 summary: fid (left out = self) | type=1 detail | type=2 list: tp, pt
 *   PrivateMsgServlet   tp=3 public accounts: key (JSON list of {showid, toid})
 */
public class HttpInternal {

    private static HttpInternal instance;

    public static synchronized HttpInternal getInstance() {
        if (instance == null) {
            instance = new HttpInternal();
        }
        return instance;
    }

    private HttpInternal() {
    }

    /** Turns the reply body into HttpJsonResponse; null when it is not one JSON object. */
    private static final Transformer JSON = new Transformer() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
            try {
                return (T) new HttpJsonResponse(JsonParser.parseString(new String(data, "UTF-8")).getAsJsonObject());
            } catch (Exception e) {
                return null;
            }
        }
    };

    /**
     * Posts params to url (a param AQuery.POST_ENTITY is posted as the raw JSON body) and calls
     * http.<cb>Callback(url, reply, status) on the main thread.
     */
    static AQuery ajax(Http http, String url, Map<String, Object> params, String cb) {
        AjaxCallback<HttpJsonResponse> ac = new AjaxCallback<HttpJsonResponse>();
        ac.url(url).type(HttpJsonResponse.class).params(params).transformer(JSON).handler(http, cb + "Callback");
        if (params.containsKey(AQuery.POST_ENTITY)) {
            ac.header("Content-Type", "application/json;charset=UTF-8");
        }
        return new AQuery(MainApplication.getInstance()).ajax(ac);
    }

    private static Map<String, Object> auth() {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("ui", KKeyeKeyConfig.getInstance().getString("userid", ""));
        m.put("ut", KKeyeKeyConfig.getInstance().getString("token", ""));
        m.put("vc", DeviceInfo.getAppVersion());
        m.put("suc", DeviceInfo.sourcce);
        return m;
    }

    /** kv holds name, value, name, value ... */
    private AQuery post(Http http, String servlet, String cb, Object... kv) {
        Map<String, Object> m = auth();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return ajax(http, UrlConfig.HOST + servlet, m, cb);
    }

    private static String page(int refresh, String top, String bottom) {
        return refresh == 1 ? top : bottom;
    }

    public AQuery login(Http http, String account, String pass) {
        return post(http, "LoginServlet", "login", "mobile", account, "pwd", pass);
    }

    public AQuery putcomment(Http http, String uitextid, String user, String content, int groupid, String mi) {
        return post(http, "CommentServlet", "putcom", "type", 0, "si", uitextid, "toid", user,
                "content", content, "anonymous", groupid, "tci", mi);
    }

    public AQuery getcomment(Http http, String showid) {
        return post(http, "CommentServlet", "comment", "type", 1, "si", showid);
    }

    /** Callers pass (showid, commentid). */
    public AQuery delpl(Http http, String commentid, String acticleid) {
        return post(http, "CommentServlet", "delpl", "type", 2, "si", commentid, "ci", acticleid);
    }

    public AQuery praise(Http http, String showid, int test) {
        return post(http, "LikeServlet", "praise", "type", 0, "si", showid, "anonymous", test);
    }

    public AQuery delpra(Http http, String showid) {
        return post(http, "LikeServlet", "delpra", "type", 1, "si", showid);
    }

    /** Callers pass (rf, ts cursor, showid, "3"). */
    public AQuery ParisedList(Http http, String userid, String tp, String refresh, String si) {
        return post(http, "LikeServlet", "ParisedList", "type", 2, "rf", userid, "ts", tp, "si", refresh, "tp", si);
    }

    public AQuery getsearchlist(Http http, int refresh, String key, int staff, int user, int show, int count,
                                long urts, long uuts, long sscore, int role) {
        return post(http, "SearchServlet", page(refresh, "search", "searchb"), "rf", refresh, "kw", key,
                "staff", staff, "user", user, "show", show, "section", count, "urts", urts, "uuts", uuts,
                "sscore", sscore, "role", role);
    }

    public AQuery getnearlist(Http http, int refresh, String lasttime, int restaurantfilter, int count,
                              int distance, String time) {
        return post(http, "ShowListServlet", page(refresh, "near", "nearb"), "type", "near", "rf", refresh,
                "ts", lasttime, "filter", restaurantfilter, "cnt", count, "distance", distance, "ids", time,
                "la", KKeyeKeyConfig.getInstance().getString("KEY_LAT", ""),
                "lo", KKeyeKeyConfig.getInstance().getString("KEY_LNG", ""),
                "mt", com.jallenex.utils.KKeyeSharedPreferences.getInstance().getString("search_xiu_type", ""));
    }

    public AQuery gethotlist(Http http, int refresh, long lasttime, int count) {
        return post(http, "ShowListServlet", page(refresh, "hot", "hotb"), "type", "hot", "rf", refresh,
                "ts", lasttime, "cnt", count);
    }

    public AQuery getfriendlist(Http http, int refresh, String lasttime, int postType, int count) {
        return post(http, "ShowListServlet", page(refresh, "friend", "friendb"), "type", "friend", "rf", refresh,
                "ts", lasttime, "pt", postType, "cnt", count);
    }

    /** Post type 0, 1 and 2 answer to toplist / toplist1 / toplist2 (bolist... for the next page). */
    public AQuery getshowlist(Http http, int refresh, String lasttime, int postType, int count, String topicid) {
        String cb = page(refresh, "toplist", "bolist") + (postType == 0 ? "" : String.valueOf(postType));
        return post(http, "ShowListServlet", cb, "type", "show", "rf", refresh, "ts", lasttime, "pt", postType,
                "cnt", count, "topicid", topicid);
    }

    public AQuery getdudufriendlist(Http http, int refresh, String lasttime, int postType, int count) {
        return post(http, "ShowListServlet", page(refresh, "dudu", "dudub"), "type", "dudu", "rf", refresh,
                "ts", lasttime, "pt", postType, "cnt", count);
    }

    public AQuery getMySunlist(Http http, String userid) {
        return post(http, "ShowListServlet", "getMySunlist", "type", "mine", "fid", userid);
    }

    /** Callers pass (rf, userid, ts cursor). */
    public AQuery GetShowOfMine(Http http, String mi, String p, String showid) {
        return post(http, "ShowListServlet", "getShowSunlist", "type", "user", "rf", mi, "fid", p, "ts", showid,
                "mt", com.jallenex.utils.KKeyeSharedPreferences.getInstance().getString("mime_type", ""));
    }

    public AQuery GetFavourite(Http http) {
        return post(http, "ShowListServlet", "getFavoList", "type", "favo");
    }

    public AQuery DeleteShow(Http http, String showid) {
        return post(http, "ShowServlet", "DeleteShow", "type", 2, "si", showid);
    }

    public AQuery Qubao(Http http, String showid) {
        return post(http, "ShowServlet", "Qubao", "type", 3, "si", showid);
    }

    public AQuery Favourite(Http http, String showid) {
        return post(http, "ShowServlet", "Favourite", "type", 4, "si", showid);
    }

    public AQuery CancelFavo(Http http, String showid) {
        return post(http, "ShowServlet", "CancelFavo", "type", 5, "si", showid);
    }

    public AQuery getpub(Http http, String key) {
        return post(http, "PrivateMsgServlet", "getpub", "tp", 3, "key", key);
    }

    public AQuery SMSServlet(Http http, String type, String phone) {
        return post(http, "SMSServlet", "SMSServlet", "type", type, "mobile", phone);
    }

    public AQuery REGServlet(Http http, String phone, String pass, String code) {
        return post(http, "REGServlet", "REGServlet", "mobile", phone, "pwd", pass, "code", code);
    }

    public AQuery Newpwd(Http http, String phone, String pass, String code) {
        return post(http, "PwdServlet", "Newpwd", "type", 0, "mobile", phone, "pwd", pass, "code", code);
    }

    public AQuery UpdatePwd(Http http, String oldpass, String pass) {
        return post(http, "PwdServlet", "UpdatePwd", "type", 1, "oldpwd", oldpass, "pwd", pass);
    }

    /** type 1 nickname, 2 sex, 3 picture url. */
    public AQuery UserSetServlet(Http http, String ui, String ut, int type, String content) {
        String cb = type == 1 ? "USetNick" : type == 2 ? "USetSex" : "USetImg";
        return post(http, "UserSetServlet", cb, "ui", ui, "ut", ut, "type", type, "content", content);
    }

    public AQuery UserSetServletInfo(Http http, String ui, String ut, int type, String nickname, String sex) {
        return post(http, "UserSetServlet", "USetPensonInfo", "ui", ui, "ut", ut, "type", type,
                "nickname", nickname, "sex", sex);
    }

    public AQuery GetUserInfoServlet(Http http, String ui, String ut, String si_Mine, int sinum) {
        return post(http, "GetUserInfoServlet", "GetUserInfoServlet", "ui", ui, "ut", ut, "fid", si_Mine,
                "sinum", sinum);
    }

    public AQuery PushBind(Http http, String baidu, String chennelid) {
        return post(http, "PushServlet", "PushBind", "baiduid", baidu, "channelid", chennelid);
    }

    /** Synchronous: runs on the caller's thread. */
    public HttpJsonResponse GetTieTu(Http http, String limit) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("ui", KKeyeKeyConfig.getInstance().getString("userid", ""));
        m.put("ut", KKeyeKeyConfig.getInstance().getString("token", ""));
        m.put("limit", limit);
        return CustomerHttpClinet.doGet(UrlConfig.HOST + "TieTuServlet", m);
    }

    public AQuery follow(Http http, long fid) {
        return post(http, "FollowerServlet", "follow", "type", 0, "fid", fid);
    }

    public AQuery cancelFollow(Http http, long fid) {
        return post(http, "FollowerServlet", "cancelFollow", "type", 1, "fid", fid);
    }

    /** tp "2" following, "3" fans. */
    public AQuery getFollowList(Http http, String userid, String tp, String refresh, String si, int instatus) {
        return post(http, "FollowerServlet", "getFollowList", "type", tp, "fid", userid, "rf", refresh,
                "ts", si, "cnt", instatus);
    }

    public AQuery getFriendInfo(Http http, String friendid) {
        return post(http, "FriendServlet", "getFriendInfo", "type", 4, "fid", friendid);
    }

    public AQuery getFensiCnt(Http http) {
        return post(http, "FriendServlet", "getFensiCnt", "type", 5);
    }

    /** uid null asks for the user's own points. */
    public AQuery getJiFenSummary(Http http, String uid) {
        return post(http, "PointServlet", "getJiFenSummary", "type", 0, "fid", uid);
    }

    public AQuery getJiFenDetail(Http http) {
        return post(http, "PointServlet", "getJiFenDetail", "type", 1);
    }

    public AQuery getUserPointList(Http http, String tp, String urid) {
        return post(http, "PointServlet", "getUserPointList", "type", 2, "tp", tp, "pt", urid);
    }
}
