/*
 * Gateway between app screens and the server. Each public request method either passes its
 * arguments to HttpInternal or XiuGouHttpInternal and returns the AQuery they produce, or, for the
 * methods that return HttpJsonResponse, makes a blocking call and hands the parsed reply straight
 * back. Replies to the asynchronous requests come into the ...Callback methods. Each one runs
 * isSuccessResponse to screen the HTTP status, null bodies, token errors and server error codes,
 * then turns the body into app structs with Gson. Results reach a public ...Success method on
 * callbackHandler by reflection, and failures reach onHttpError when the handler implements
 * IHttpListener. Credentials come from the userid and token entries of KKeyeKeyConfig, and some
 * callbacks also write to shared stores such as KKeyeSharedPreferences, FriendDBHelper and the
 * NearList singleton.
 */
package com.jallenex.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jallenex.MainApplication;
import com.jallenex.db.FriendDBHelper;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.struct.CartProductItem;
import com.jallenex.struct.CollectShops;
import com.jallenex.struct.CollectShopsList;
import com.jallenex.struct.CommentList;
import com.jallenex.struct.ConfirmOrderItem;
import com.jallenex.struct.ContentPlListItem;
import com.jallenex.struct.ContentUserItem;
import com.jallenex.struct.FriendCircle;
import com.jallenex.struct.FriendCircleList;
import com.jallenex.struct.FriendShow;
import com.jallenex.struct.FriendShowDetail;
import com.jallenex.struct.GouResponse;
import com.jallenex.struct.GouResponsePay;
import com.jallenex.struct.HomeList;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.struct.JsonGuanzhuList;
import com.jallenex.struct.JsonHomeListItem;
import com.jallenex.struct.JsonUserItem;
import com.jallenex.struct.NearList;
import com.jallenex.struct.OrderSuccessResult;
import com.jallenex.struct.ParisedUser;
import com.jallenex.struct.ParisedUserList;
import com.jallenex.struct.PayAndShipType;
import com.jallenex.struct.PayMentBalance;
import com.jallenex.struct.PayMentItem;
import com.jallenex.struct.ProductDetail;
import com.jallenex.struct.PushSunItemImg;
import com.jallenex.struct.ShipPriceItem;
import com.jallenex.struct.ShopBigVItem;
import com.jallenex.struct.UserPoint;
import com.jallenex.struct.XGAddressItem;
import com.jallenex.struct.XGAddressItemList;
import com.jallenex.struct.XGFavoriteItem;
import com.jallenex.struct.XGFavoriteItemList;
import com.jallenex.struct.XGRegpathitem;
import com.jallenex.struct.XGRegpathitemList;
import com.jallenex.struct.XiuGouHomeList;
import com.jallenex.struct.XiuGouItem;
import com.jallenex.struct.XiuGouOrderItem;
import com.jallenex.struct.XiuGouShaiItem;
import com.jallenex.struct.YueDetailItem;
import com.jallenex.struct.YueItem;
import com.jallenex.struct.primsgpubliclist;
import com.jallenex.struct.primsgpublistitem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivery is driven by names: a callback whose METHOD is "foo" looks up fooSuccess on the
 * handler. Renaming a METHOD string or a handler method breaks delivery with only a log line.
 * Several METHOD strings differ from their callback names, for example getFensiCntCallback uses
 * "getFensicnt" and getOrder0ListCallback uses "getOrderList0", so the handler must follow the
 * METHOD string.
 */
public class Http {

    public static final String TAG = "Http";

    /**
     * Activity handed to HttpContextImpl when a reply carries a token error code; the other
     * HttpContextImpl uses in isSuccessResponse are built from the method name alone.
     */
    private Activity ac;

    /**
     * Receiver of every ...Success call made by reflection and, when it implements IHttpListener,
     * of every onHttpError call; its public method signatures are the contract the callbacks rely
     * on.
     */
    private Object callbackHandler;

    /**
     * Single-argument form: the activity is both the token-expiry context and the result receiver,
     * so it must declare the public ...Success methods itself.
     */
    public Http(Activity context) {
        this.ac = context;
        callbackHandler = context;
    }

    /**
     * Two-argument form keeps the result receiver apart from the activity, so any object with
     * public ...Success methods can take results while ac still serves token-expiry handling.
     */
    public Http(Object context, Activity ac) {
        this.callbackHandler = context;
        this.ac = ac;
    }

    /**
     * Returns the receiver fixed at construction, which is not the activity when the two-argument
     * constructor was used.
     */
    public Object getCallbackHandler() {
        return callbackHandler;
    }

    /**
     * Returns true only when there is an active network that is available, connected and of type
     * TYPE_WIFI; a mobile connection or no connection gives false.
     */
    public static boolean isWifi(Context context) {
        try {
            // Any exception in this block, for example from a null context or a failed service
            // lookup, is logged under the connectivity tag and turned into false rather than
            // thrown.
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()
                    && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.v("connectivity", e.toString());
        }
        return false;
    }

    /**
     * Same test as isWifi without the type check, so any connected network counts; the
     * MainApplication singleton serves as context, so callers need not pass one.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) MainApplication
                    .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.v("connectivity", e.toString());
        }
        return false;
    }

    /**
     * Passes null data, which makes invokeMethod look only for the one-argument form
     * methodNameSuccess(AjaxStatus).
     */
    private void invokeSuccessMethod(String methodName, AjaxStatus status) {
        invokeMethod(methodName + "Success", null, status);
    }

    /**
     * Appends Success to the callback's METHOD string, so "login" becomes loginSuccess, and
     * forwards the payload and status unchanged.
     */
    private void invokeSuccessMethod(String methodName, Object data,
                                     AjaxStatus status) {
        invokeMethod(methodName + "Success", data, status);
    }

    /**
     * Finds a public method on callbackHandler by name and parameter types, then calls it. With
     * null data it looks for (AjaxStatus). With a List it tries (List, AjaxStatus), then (List).
     * Otherwise it tries (runtime class, AjaxStatus), then (runtime class). getMethod matches
     * declared types exactly, so a Long payload needs a Long parameter rather than long, and a
     * HomeList payload needs a HomeList parameter rather than a supertype.
     */
    private void invokeMethod(String methodName, Object data, AjaxStatus status) {
        try {
            // With no handler the result is dropped and nothing is logged.
            if (callbackHandler != null) {
                // Records whether the two-parameter form was found, so the invoke step below knows
                // how many arguments to pass.
                boolean leu = false;
                Method m = null;
                if (data == null) {
                    // No payload: only methodName(AjaxStatus) is tried, and if it is absent
                    // NoSuchMethodException goes to the outer catch.
                    m = callbackHandler.getClass().getMethod(methodName,
                            AjaxStatus.class);
                } else if (data instanceof List) {
                    // Lists are matched on the List interface rather than their concrete class, so
                    // an ArrayList produced by Gson still finds a handler declared with a List
                    // parameter.
                    try {
                        m = callbackHandler.getClass().getMethod(methodName,
                                List.class, AjaxStatus.class);
                        leu = true;
                    } catch (Exception e) {
                        m = callbackHandler.getClass().getMethod(methodName,
                                List.class);
                    }
                } else {
                    // Other payloads use their runtime class; putcom passes a Long, for example,
                    // so the handler must declare putcomSuccess(Long, AjaxStatus) or
                    // putcomSuccess(Long).
                    try {
                        m = callbackHandler.getClass().getMethod(methodName,
                                data.getClass(), AjaxStatus.class);
                        leu = true;
                    } catch (Exception e) {
                        m = callbackHandler.getClass().getMethod(methodName,
                                data.getClass());
                    }
                }
                if (m != null) {
                    if (data != null) {
                        // Status is added as a second argument only when the two-parameter form
                        // was found and status is non-null.
                        if (leu && status != null) {
                            m.invoke(callbackHandler, data, status);
                        } else {
                            m.invoke(callbackHandler, data);
                        }
                    } else {
                        m.invoke(callbackHandler, status);
                    }
                } else {
                    if (methodName.contains("Success")) {
                        Log.e("method not found:", callbackHandler.getClass()
                                .getName()
                                + "."
                                + methodName
                                + "("
                                + data.getClass().getName() + ")");
                    }
                }
            }

        } catch (Exception e) {
            // Every reflection failure ends here: a missing handler method, wrong arguments, or an
            // exception thrown inside the handler and wrapped as InvocationTargetException. It is
            // logged and printed, and the callback returns normally.
            Log.e("invokeMethod", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Screens an asynchronous reply in a fixed order: HTTP code, then presence of a parsed body,
     * then the body's own ok flag, and returns true only when all three pass. On failure it also
     * notifies the listener. HTTP errors, unparsed bodies and token codes go to the three-argument
     * onHttpError; any other server code goes to the four-argument form, which carries the body.
     */
    private boolean isSuccessResponse(Object ctx, HttpJsonResponse json,
                                      AjaxStatus status, String method) {
        boolean iserror = false;
        // Any status other than 200 counts as failure before the body is looked at; a 500 on
        // login, for instance, logs "http code 500 on login:" plus the error text and then takes
        // the shared error path.
        if (status.getCode() != 200) {
            String errorLog = "http code " + status.getCode() + " on "
                    + method + ":" + status.getError();
            LogDebugUtil.e("HTTP", errorLog);
            // A fresh HttpContextImpl is built for each failure and given only the method name,
            // unlike the token case, which also receives the activity.
            new HttpContextImpl(method).onHttpCodeError(status);
            iserror = true;
        } else if (json == null) {
            String s = "json parse null and " + "code " + status.getCode()
                    + " on " + method + ":" + status.getError();
            new HttpContextImpl(method).onJsonParseError();
            iserror = true;
        } else if (!json.isOk()) {
            Log.i("ttt", "json.getCode() = " + json.getCode());
            switch (json.getCode()) {
                // token expired or invalid
                case 101:
                case 1001:
                {
                    // Token handling is the one place that needs the activity, which is why ac is
                    // kept. iserror then routes to the three-argument onHttpError below, without
                    // the body.
                    new HttpContextImpl(method, ac).onTokenExpired();
                    String s = "call " + method + " error:" + json.toString();
                    iserror = true;
                }
                break;
                // Any other code returns at once through the four-argument callNetworkError, so
                // the listener can read the server's own code and message from json; a reply with
                // code 2, for example, ends here.
                default: {
                    callNetworkError(ctx, method, status, json);
                    return false;
                }
            }
        }
        // Reached for HTTP errors, unparsed bodies and token codes, which share one notice without
        // a body.
        if (iserror) {
            callNetworkError(ctx, method, status);
            return false;
        }
        return true;
    }

    /**
     * Synchronous variant used by the blocking request methods. It takes no status, calls no
     * listener and does no token handling; a null body or a not-ok body simply gives false.
     * Several callers discard the result and return the reply anyway, so their callers must test
     * it themselves.
     */
    private boolean isSuccessResponse(HttpJsonResponse json) {

        boolean iserror = false;
        try {
            if (json == null) {
                iserror = true;
            } else if (!json.isOk()) {
                Log.i("ttt", "json.getCode() = " + json.getCode());
                // Every not-ok code is treated alike here; 101 and 1001 get no special handling as
                // they do in the asynchronous check.
                switch (json.getCode()) {
                    default: {
                        String s = "call " + " error:" + json.toString();
                        iserror = true;
                    }
                }
            }

            if (iserror) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // Reached only if isOk or getCode throws, and json is non-null at that point, because
            // the null case sets the flag without touching json.
            LogDebugUtil.e(TAG, json.toString());

        }
        return false;
    }

    /**
     * Error path used when there is no usable body; a handler that does not implement
     * IHttpListener gets no failure notice at all.
     */
    private void callNetworkError(Object ctx, String type, AjaxStatus status) {
        if (ctx instanceof IHttpListener) {
            IHttpListener i = (IHttpListener) ctx;
            i.onHttpError(type, status);
        }
    }

    /**
     * Error path for failures the server reports, passing the body so the listener can show the
     * server's code or message.
     */
    private void callNetworkError(Object ctx, String type, AjaxStatus status,
                                  HttpJsonResponse json) {
        if (ctx instanceof IHttpListener) {
            IHttpListener i = (IHttpListener) ctx;
            i.onHttpError(type, status, json);
        }
    }

    /**
     * Passes this Http to HttpInternal together with the credentials and returns the resulting
     * AQuery unchanged; loginCallback below is the matching reply method by name.
     */
    public AQuery login(String account, String pass) {
        return HttpInternal.getInstance().login(this, account, pass);
    }

    /**
     * After the standard check the whole reply goes to loginSuccess unparsed, so the handler must
     * declare an HttpJsonResponse parameter and read the fields itself.
     */
    public void loginCallback(String url, HttpJsonResponse json,
                              AjaxStatus status) {
        final String METHOD = "login";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 评论
    public AQuery putcomment(String uitextid, String user, String content,
                             int groupid, String mi) {
        // Sends a comment; the matching callback is putcomCallback, whose METHOD is "putcom"
        // rather than "putcomment", so the handler is putcomSuccess.
        return HttpInternal.getInstance().putcomment(this, uitextid, user,
                content, groupid, mi);
    }

    public void putcomCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        final String METHOD = "putcom";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // Only commentid is read, from the top level of the body, as a boxed Long; the handler
        // therefore needs a Long parameter, not long.
        Long c = json.getNameLong(json.json, "commentid");
        invokeSuccessMethod(METHOD, c, status);
    }

    // 获取评论
    public AQuery getcomment(String showid) {
        // Requests the comments for one show id; commentCallback below assembles the reply.
        return HttpInternal.getInstance().getcomment(this, showid);
    }

    /**
     * Builds one CommentList from four parts of the body: the comment array, the user array, the
     * ids of users who liked the show, and the show itself when present. Each part is parsed by
     * its own Gson call into its own field.
     */
    public void commentCallback(String url, HttpJsonResponse json,
                                AjaxStatus status) {
        final String METHOD = "comment";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        CommentList cl = new CommentList();
        try {
            // Only JsonIOException is caught; a JsonSyntaxException from a shape mismatch is not,
            // and it leaves this method before commentSuccess is called.
            JsonArray cj = json.getBodyArray("commentlist");
            cl.items_$eq((List<ContentPlListItem>) new Gson().fromJson(cj,
                    new TypeToken<List<ContentPlListItem>>() {
                    }.getType()));

            JsonArray u = json.getBodyArray("users");
            cl.users_$eq((List<ContentUserItem>) new Gson().fromJson(u,
                    new TypeToken<List<ContentUserItem>>() {
                    }.getType()));

            JsonArray likeusers = json.getBodyArray("showlikeusers");
            // Like-user ids are parsed as Long, so a JSON number such as 12345 becomes a Long
            // object in the list.
            cl.showlikeusers_$eq((List<Long>) new Gson().fromJson(likeusers,
                    new TypeToken<List<Long>>() {
                    }.getType()));

            JsonObject de = json.getJsonObject("show");
            // The show object is optional; without it the CommentList keeps its default home item.
            if (de != null) {
                JsonHomeListItem jh = new Gson().fromJson(de,
                        new TypeToken<JsonHomeListItem>() {
                        }.getType());
                cl.setHomeItem(jh);
            }
        } catch (JsonIOException e) {
        }
        // Runs even after a JsonIOException, so the handler may get a CommentList that is only
        // partly filled.
        invokeSuccessMethod(METHOD, cl, status);
    }

    // 赞相关
    public AQuery praise(String showid, int test) {
        // The test argument is passed to HttpInternal unchanged, together with the show id.
        return HttpInternal.getInstance().praise(this, showid, test);
    }

    /**
     * The reply body is not read: on success praiseSuccess receives the fixed String "10", so it
     * must declare a String parameter.
     */
    public void praiseCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        final String METHOD = "praise";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        String PraiseCount = "10";
        invokeSuccessMethod(METHOD, PraiseCount, status);
    }

    public AQuery delpra(String showid) {
        // Removes the praise on a show; the matching callback is delpraCallback.
        return HttpInternal.getInstance().delpra(this, showid);
    }

    /**
     * Same pattern as praiseCallback: success delivers the String "10" to delpraSuccess, and no
     * field of the body is read.
     */
    public void delpraCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        final String METHOD = "delpra";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        String PraiseCount = "10";
        invokeSuccessMethod(METHOD, PraiseCount, status);
    }

    public AQuery getsearchlist(int refresh, String key, int staff, int user,
                                int show, int count, long urts, long uuts, long sscore, int role) {
        // Forwards every paging and filter argument unchanged; the two search callbacks below
        // differ only in the handler name they reach.
        return HttpInternal.getInstance().getsearchlist(this, refresh, key,
                staff, user, show, count, urts, uuts, sscore, role);
    }


    public void searchCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        final String METHOD = "search";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // The raw reply goes to searchSuccess, as to searchbSuccess.
        invokeSuccessMethod(METHOD, json, status);
    }

    public void searchbCallback(String url, HttpJsonResponse json,
                                AjaxStatus status) {
        final String METHOD = "searchb";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // near
    public AQuery getnearlist(int refresh, String lasttime,
                              int restaurantfilter, int count, int distance, String time) {
        // Logs the refresh flag with the label showlist, then forwards; distance and time are
        // passed through as given.
        LogDebugUtil.i(TAG, refresh + "showlist");
        return HttpInternal.getInstance().getnearlist(this, refresh, lasttime,
                restaurantfilter, count, distance, time);
    }

    /**
     * Apart from the HomeList for nearSuccess, this reply also replaces the items of the shared
     * NearList singleton with restids. Any other code reading NearList then sees the ids from the
     * latest near reply.
     */
    public void nearCallback(String url, HttpJsonResponse json,
                             AjaxStatus status) {
        final String METHOD = "near";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
            JsonArray gz = json.getBodyArray("restids");

            // NearList is a single shared instance; nearbCallback below leaves it alone, so only a
            // near reply changes these ids.
            NearList nearList = NearList.getInstance();
            nearList.items_$eq((List<Integer>) new Gson().fromJson(gz,
                    new TypeToken<List<Integer>>() {
                    }.getType()));
        } catch (JsonIOException e) {
            // On a JsonIOException the trace is printed, and nearSuccess still runs with whatever
            // was parsed before the error.
            e.printStackTrace();
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    /**
     * Same showlist parsing as nearCallback without the restids step; it delivers to nearbSuccess
     * and leaves NearList as it was.
     */
    public void nearbCallback(String url, HttpJsonResponse json,
                              AjaxStatus status) {
        final String METHOD = "nearb";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // hot
    public AQuery gethotlist(int refresh, long lasttime, int count) {
        // lasttime is a long here, whereas the near, friend and show lists take it as a String.
        LogDebugUtil.i(TAG, refresh + "gethotlist");
        return HttpInternal.getInstance().gethotlist(this, refresh, lasttime,
                count);
    }

    /**
     * Parses showlist into a HomeList for hotSuccess(HomeList ...); the catch covers only
     * JsonIOException.
     */
    public void hotCallback(String url, HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "hot";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    /**
     * Same as hotCallback but delivers to hotbSuccess, so a screen can tell the two replies apart
     * by handler name.
     */
    public void hotbCallback(String url, HttpJsonResponse json,
                             AjaxStatus status) {
        final String METHOD = "hotb";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // friend
    public AQuery getfriendlist(int refresh, String lasttime, int postType,
                                int count) {
        LogDebugUtil.i(TAG, refresh + "showlist");
        // Forwards the paging arguments; friendCallback and friendbCallback below parse showlist
        // the same way.
        return HttpInternal.getInstance().getfriendlist(this, refresh,
                lasttime, postType, count);
    }

    /**
     * friendSuccess receives a HomeList whose items come from the showlist array of the body.
     */
    public void friendCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        final String METHOD = "friend";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    /**
     * Twin of friendCallback that delivers to friendbSuccess.
     */
    public void friendbCallback(String url, HttpJsonResponse json,
                                AjaxStatus status) {
        final String METHOD = "friendb";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // 获取列表
    public AQuery getshowlist(int refresh, String lasttime, int postType,
                              int count, String topicid) {
        LogDebugUtil.i(TAG, refresh + "showlist");
        // topicid is the extra argument compared with the friend list; the toplist and bolist
        // callbacks below all parse showlist in the same way.
        return HttpInternal.getInstance().getshowlist(this, refresh, lasttime,
                postType, count, topicid);
    }

    // 移动端热门列表
    public void toplistCallback(String url, HttpJsonResponse json,
                                AjaxStatus status) {
        // The whole reply is logged before it is checked, so failing replies also show up in the
        // debug log.
        LogDebugUtil.i(TAG, "toplistCallback" + json);
        final String METHOD = "toplist";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // toplistSuccess receives a HomeList built from showlist.
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // 移动端秀吧列表
    public void bolistCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        // Same flow as toplistCallback, including the log of the raw reply, but delivers to
        // bolistSuccess.
        LogDebugUtil.i(TAG, "bolistCallback" + json);
        final String METHOD = "bolist";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    public void toplist1Callback(String url, HttpJsonResponse json,
                                 AjaxStatus status) {
        // Logs under the label toplistCallback, but the handler reached is toplist1Success.
        LogDebugUtil.i(TAG, "toplistCallback" + json);
        final String METHOD = "toplist1";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    public void bolist1Callback(String url, HttpJsonResponse json,
                                AjaxStatus status) {
        // Logs under the label bolistCallback; delivers to bolist1Success and is otherwise
        // identical to bolistCallback.
        LogDebugUtil.i(TAG, "bolistCallback" + json);
        final String METHOD = "bolist1";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    public void toplist2Callback(String url, HttpJsonResponse json,
                                 AjaxStatus status) {
        // Delivers to toplist2Success; the parsing matches toplistCallback.
        LogDebugUtil.i(TAG, "toplistCallback" + json);
        final String METHOD = "toplist2";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    public void bolist2Callback(String url, HttpJsonResponse json,
                                AjaxStatus status) {
        // Delivers to bolist2Success; the parsing matches bolistCallback.
        LogDebugUtil.i(TAG, "bolistCallback" + json);
        final String METHOD = "bolist2";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // 公众号
    public AQuery getpub(String key) {
        // Passes the key to HttpInternal; getpubCallback below parses the reply.
        return HttpInternal.getInstance().getpub(this, key);
    }

    /**
     * Parses publiclist into a primsgpubliclist through items_$eq and hands it to getpubSuccess,
     * which must declare a primsgpubliclist parameter.
     */
    public void getpubCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        final String METHOD = "getpub";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        primsgpubliclist pl = new primsgpubliclist();
        try {
            JsonArray l = json.getBodyArray("publiclist");
            pl.items_$eq((List<primsgpublistitem>) new Gson().fromJson(l,
                    new TypeToken<List<primsgpublistitem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, pl, status);
    }

    // 上传通讯录
    public boolean uploadAddBook(String data) {
        // Blocking POST of address-book data to FriendServlet with type 0; it waits for the reply
        // on the calling thread and returns true only when the reply passes the synchronous check.
        Map<String, Object> m = new HashMap<String, Object>();
        String Userid = KKeyeKeyConfig.getInstance()
                .getString("userid", "");
        String token = KKeyeKeyConfig.getInstance().getString("token", "");

        // Without a stored userid and token no request is made and false is returned.
        if (StringUtils.isEmpty(Userid) || StringUtils.isEmpty(token)) {
            return false;
        }
        m.put("type", 0);
        m.put("ui", Userid);
        m.put("ut", token);
        // data is sent as given under al; nothing here encodes it or limits its size.
        m.put("al", data);
        HttpJsonResponse jsonResponse = CustomerHttpClinet.doPostWithURLConnection(
                UrlConfig.HOST + "FriendServlet", m);
        boolean iret = isSuccessResponse(jsonResponse);
        return iret;

    }

    public HttpJsonResponse getAddBook() {
        // Blocking GET of the follower list from FollowerServlet. It returns the reply only when
        // the reply passes the check, otherwise null, so null covers both missing credentials and
        // a failed request.
        Map<String, Object> m = new HashMap<String, Object>();
        KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
        String userid = sp.getString("userid", "");
        String token = sp.getString("token", "");
        // lcver is read before the credential check and is 0 when it was never stored.
        int cver = KKeyeKeyConfig.getInstance().getInt("lcver", 0);
        if (StringUtils.isEmpty(userid) || StringUtils.isEmpty(token)) {
            return null;
        }
        m.put("ui", userid);
        m.put("ut", token);
        // type is sent as the String "2" while most requests here send ints; the map holds Object
        // values, so both kinds are accepted.
        m.put("type", "2");
        m.put("cver", cver);
        // fid is the caller's own userid, so the request is for the current user's list.
        m.put("fid", userid);
        m.put("rf", 1);
        m.put("ts", 0);
        // Together with ts 0 and rf 1, a cnt of Integer.MAX_VALUE (2147483647) requests every
        // entry from timestamp 0 in one page.
        m.put("cnt", Integer.MAX_VALUE);
        HttpJsonResponse jsonResponse = CustomerHttpClinet.doGet(UrlConfig.HOST
                + "FollowerServlet", m);
        boolean iret = isSuccessResponse(jsonResponse);
        if (iret) {
            return jsonResponse;
        }

        return null;
    }

    /**
     * 私信上传
     */

    @SuppressWarnings("boxing")
    public HttpJsonResponse uploadPrimsg(String showid, String toid,
                                         long msgType, String sInfo) {
        // Blocking private-message send through PrivateMsgServlet with tp 0; the two methods below
        // use tp 1 and tp 2 on the same servlet.
        Map<String, Object> m = new HashMap<String, Object>();
        String Userid = KKeyeKeyConfig.getInstance()
                .getString("userid", "");
        String token = KKeyeKeyConfig.getInstance().getString("token", "");
        // Empty credentials return null before any request is made.
        if (Userid.equals("") || token.equals("")) {
            return null;
        }
        m.put("tp", 0);
        m.put("ui", Userid);
        m.put("ut", token);
        // msgType is boxed and sent under type, apart from tp, which selects the operation.
        m.put("type", msgType);
        m.put("content", sInfo);
        m.put("toid", toid);
        m.put("showid", showid);

        HttpJsonResponse jsonResponse = CustomerHttpClinet.doGet(UrlConfig.HOST
                + "PrivateMsgServlet", m);
        boolean iret = isSuccessResponse(jsonResponse);
        if (iret) {
            return jsonResponse;
        }

        return null;
    }

    public HttpJsonResponse getPrimsg() {
        // Fetches private messages with tp 1; returns null for missing credentials or a reply that
        // fails the check.
        Map<String, Object> m = new HashMap<String, Object>();
        String Userid = KKeyeKeyConfig.getInstance()
                .getString("userid", "");
        String token = KKeyeKeyConfig.getInstance().getString("token", "");
        if (Userid.equals("") || token.equals("")) {
            return null;
        }
        m.put("tp", 1);
        m.put("ui", Userid);
        m.put("ut", token);

        HttpJsonResponse jsonResponse = CustomerHttpClinet.doGet(UrlConfig.HOST
                + "PrivateMsgServlet", m);
        boolean iret = isSuccessResponse(jsonResponse);
        if (iret) {
            return jsonResponse;
        }

        return null;
    }

    public HttpJsonResponse getperinfo(long toid, String showid) {
        // tp 2 request for one peer and one show. Unlike the two methods above, it does not check
        // for credentials and does not drop failing replies: the result of the check is discarded,
        // and the reply, possibly null or not ok, is returned.
        Map<String, Object> m = new HashMap<String, Object>();
        KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
        String Userid = sp.getString("userid", "");
        String token = sp.getString("token", "");
        m.put("ui", Userid);
        m.put("ut", token);
        m.put("tp", 2);
        m.put("toid", toid);
        m.put("showid", showid);

        HttpJsonResponse jsonResponse = CustomerHttpClinet.doGet(UrlConfig.HOST
                + "PrivateMsgServlet", m);
        isSuccessResponse(jsonResponse);
        return jsonResponse;
    }

    public HttpJsonResponse getshowinfo(String showid) {
        // Blocking ShowServlet read with type 0 and the show id under si; the reply is returned
        // whatever the check decides.
        Map<String, Object> m = new HashMap<String, Object>();
        KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
        String Userid = sp.getString("userid", "");
        String token = sp.getString("token", "");
        m.put("ui", Userid);
        m.put("ut", token);
        m.put("type", 0);
        m.put("si", showid);

        HttpJsonResponse jsonResponse = CustomerHttpClinet.doGet(UrlConfig.HOST
                + "ShowServlet", m);
        isSuccessResponse(jsonResponse);
        return jsonResponse;
    }

    public HttpJsonResponse uploadshowinfo(String desc, String img, String label,
                                           int conditionType, int isMysun, long showType, String goodId,
                                           String orderId, long star, String fit, String read, String updateTime, int imgcnt,
                                           List<PushSunItemImg> sis, String vdesc) {
        // Blocking POST to ShowServlet with type 1 that publishes a show. Location comes from the
        // stored KEY_LAT and KEY_LNG strings, which are empty when never saved. City and province
        // come from JalleNexTool at call time.
        Map<String, Object> m = new HashMap<String, Object>();
        KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
        String la = sp.getString("KEY_LAT", "");
        String lo = sp.getString("KEY_LNG", "");
        String Userid = sp.getString("userid", "");
        String token = sp.getString("token", "");

        m.put("ui", Userid);
        m.put("ut", token);
        m.put("type", 1);
        m.put("desc",desc );
        m.put("img",img);
        m.put("ct", conditionType);
        m.put("label", label);
        m.put("la", la);
        m.put("lo", lo);
        // url is sent empty and is is sent as 1 on every call from here.
        m.put("url", "");
        m.put("is", 1);
        m.put("ip", isMysun);
        m.put("st", showType);
        m.put("gi", goodId);// 商品编号
        m.put("oid", orderId);// 订单编号
        m.put("star", star);// 晒单总体评价
        m.put("ic", imgcnt);// 图片个数
        // The image list is sent only when non-empty, as one JSON array string in a single form
        // field rather than as separate fields.
        if (sis != null && sis.size() > 0) {
            String jsonImgList = new Gson().toJson(sis);
            m.put("sis", jsonImgList);
        }
        m.put("vdesc", vdesc);
        m.put("city", JalleNexTool.GetCity());
        m.put("province", JalleNexTool.GetProvince());
        // fit, read and updateTime are sent as fitchina, readbooks and readtime.
        m.put("fitchina", fit);
        m.put("readbooks", read);
        m.put("readtime", updateTime);

        HttpJsonResponse jsonResponse = CustomerHttpClinet.doPost(UrlConfig.HOST
                + "ShowServlet", m);
        // The result of the check is ignored; callers receive the reply as it is and must test it.
        isSuccessResponse(jsonResponse);
        return jsonResponse;
    }

    // SMSServlet
    public AQuery SMSServlet(String type, String phone) {
        // Forwards type and phone; SMSServletCallback passes the raw reply to SMSServletSuccess.
        return HttpInternal.getInstance().SMSServlet(this, type, phone);
    }

    public void SMSServletCallback(String url, HttpJsonResponse json,
                                   AjaxStatus status) {
        final String METHOD = "SMSServlet";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    public AQuery REGServlet(String phone, String pass, String code) {
        // Forwards phone, password and code; the reply reaches REGServletSuccess unparsed.
        return HttpInternal.getInstance().REGServlet(this, phone, pass, code);
    }

    public void REGServletCallback(String url, HttpJsonResponse json,
                                   AjaxStatus status) {
        final String METHOD = "REGServlet";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    public AQuery UpdatePwd(String oldpass, String pass) {
        // Sends the old and new password; UpdatePwdSuccess receives the raw reply.
        return HttpInternal.getInstance().UpdatePwd(this, oldpass, pass);
    }

    public void UpdatePwdCallback(String url, HttpJsonResponse json,
                                  AjaxStatus status) {
        final String METHOD = "UpdatePwd";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    public AQuery Newpwd(String phone, String pass, String code) {
        // Sends phone, new password and code; NewpwdSuccess receives the raw reply.
        return HttpInternal.getInstance().Newpwd(this, phone, pass, code);
    }

    public void NewpwdCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        final String METHOD = "Newpwd";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 美晒 UserSetServlet
    public AQuery USetNick(String content) {
        // Credentials are read at call time; UserSetServlet receives type 1 with the new content.
        String Userid = KKeyeKeyConfig.getInstance()
                .getString("userid", "");
        String token = KKeyeKeyConfig.getInstance().getString("token", "");
        return HttpInternal.getInstance().UserSetServlet(this, Userid, token, 1,
                content);
    }

    public void USetNickCallback(String url, HttpJsonResponse json,
                                 AjaxStatus status) {
        final String METHOD = "USetNick";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    /**
     * Same as USetNick but with type 2, carrying sex as the content.
     */
    public AQuery USetSex(String sex) {
        String Userid = KKeyeKeyConfig.getInstance()
                .getString("userid", "");
        String token = KKeyeKeyConfig.getInstance().getString("token", "");
        return HttpInternal.getInstance().UserSetServlet(this, Userid, token, 2,
                sex);
    }

    public void USetSexCallback(String url, HttpJsonResponse json,
                                AjaxStatus status) {
        final String METHOD = "USetSex";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    /**
     * Type 4 goes through UserSetServletInfo, which carries nickname and sex together in one
     * request.
     */
    public AQuery USetPensonInfo(String nickname, String sex) {
        String Userid = KKeyeKeyConfig.getInstance()
                .getString("userid", "");
        String token = KKeyeKeyConfig.getInstance().getString("token", "");
        return HttpInternal.getInstance().UserSetServletInfo(this, Userid,
                token, 4, nickname, sex);
    }

    public void USetPensonInfoCallback(String url, HttpJsonResponse json,
                                       AjaxStatus status) {
        final String METHOD = "USetPensonInfo";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    /**
     * Type 3 with the given content, through the same UserSetServlet path as nickname and sex.
     */
    public AQuery USetImg(String content) {
        String Userid = KKeyeKeyConfig.getInstance()
                .getString("userid", "");
        String token = KKeyeKeyConfig.getInstance().getString("token", "");
        return HttpInternal.getInstance().UserSetServlet(this, Userid, token, 3,
                content);
    }

    public void USetImgCallback(String url, HttpJsonResponse json,
                                AjaxStatus status) {
        final String METHOD = "USetImg";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    /**
     * Forwards the credentials plus si_Mine and sinum; GetUserInfoServletSuccess receives the raw
     * reply.
     */
    public AQuery GetUserInfoServlet(String si_Mine, int sinum) {
        String Userid = KKeyeKeyConfig.getInstance()
                .getString("userid", "");
        String token = KKeyeKeyConfig.getInstance().getString("token", "");
        return HttpInternal.getInstance().GetUserInfoServlet(this, Userid,
                token, si_Mine, sinum);
    }

    public void GetUserInfoServletCallback(String url, HttpJsonResponse json,
                                           AjaxStatus status) {
        final String METHOD = "GetUserInfoServlet";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    public AQuery getMySunlist(String userid) {
        return HttpInternal.getInstance().getMySunlist(this, userid);
    }

    /**
     * Parses showlist into a HomeList for getMySunlistSuccess.
     */
    public void getMySunlistCallback(String url, HttpJsonResponse json,
                                     AjaxStatus status) {
        final String METHOD = "getMySunlist";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    /**
     * baidu and chennelid are forwarded unchanged; PushBindSuccess receives the raw reply.
     */
    public AQuery PushBind(String baidu, String chennelid) {
        return HttpInternal.getInstance().PushBind(this, baidu, chennelid);
    }

    public void PushBindCallback(String url, HttpJsonResponse json,
                                 AjaxStatus status) {
        final String METHOD = "PushBind";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 移动端贴图url获取
    public HttpJsonResponse GetTieTu(String limit) {
        // Blocking call through HttpInternal; the result of the check is discarded and the reply,
        // possibly null, is returned.
        HttpJsonResponse jr = HttpInternal.getInstance().GetTieTu(this, limit);
        isSuccessResponse(jr);
        return jr;
    }

    // 趣爆
    public AQuery Qubao(String showid) {
        // Forwards the show id; QubaoCallback passes the raw reply to QubaoSuccess.
        return HttpInternal.getInstance().Qubao(this, showid);
    }

    public void QubaoCallback(String url, HttpJsonResponse json,
                              AjaxStatus status) {
        final String METHOD = "Qubao";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 收藏
    public AQuery Favourite(String showid) {
        // Forwards the show id; FavouriteSuccess receives the raw reply after the check.
        return HttpInternal.getInstance().Favourite(this, showid);
    }

    public void FavouriteCallback(String url, HttpJsonResponse json,
                                  AjaxStatus status) {
        final String METHOD = "Favourite";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 取消收藏
    public AQuery CancelFavo(String showid) {
        // Forwards the show id; CancelFavoSuccess receives the raw reply after the check.
        return HttpInternal.getInstance().CancelFavo(this, showid);
    }

    public void CancelFavoCallback(String url, HttpJsonResponse json,
                                   AjaxStatus status) {
        final String METHOD = "CancelFavo";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 获取收藏
    public AQuery getFavoList() {
        // Delegates to GetFavourite, whose name differs from this method's; getFavoListCallback
        // below parses a showlist into a HomeList.
        return HttpInternal.getInstance().GetFavourite(this);
    }

    public void getFavoListCallback(String url, HttpJsonResponse json,
                                    AjaxStatus status) {
        final String METHOD = "getFavoList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // 删除个人的帖子
    public AQuery DeleteShow(String showid) {
        // Forwards the show id; DeleteShowSuccess receives the raw reply after the check.
        return HttpInternal.getInstance().DeleteShow(this, showid);
    }

    public void DeleteShowCallback(String url, HttpJsonResponse json,
                                   AjaxStatus status) {
        final String METHOD = "DeleteShow";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // follow 关注
    public AQuery follow(long fid) {
        return HttpInternal.getInstance().follow(this, fid);
    }

    public void followCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        final String METHOD = "follow";
        // Runs before isSuccessResponse, so a reply carrying "success": false reaches
        // followSuccess rather than onHttpError. The handler must therefore check the body itself.
        // A null body skips this line and is reported by the usual null check.
        if (json != null && json.json.has("success") && !json.json.get("success").getAsBoolean()) {
            invokeSuccessMethod(METHOD, json, status);
            return;
        }
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // The handler runs before the local database is updated, so during followSuccess
        // FriendDBHelper still holds the old follow state.
        invokeSuccessMethod(METHOD, json, status);

        // userinfo is parsed into an AddBookListItem and written through FriendDBHelper, so the
        // local friend table follows the server. This step is outside any try, so a parse error
        // throws after followSuccess has already run.
        AddBookListItem item = new Gson().fromJson(json.getJsonObject("userinfo"),
                new TypeToken<AddBookListItem>() {
                }.getType());
        FriendDBHelper.getInstance().updateItem(item);
    }

    // 取消关注
    public AQuery cancelFollow(long fid) {
        // Forwards the friend id; cancelFollowCallback updates both the handler and the local
        // table.
        return HttpInternal.getInstance().cancelFollow(this, fid);
    }

    public void cancelFollowCallback(String url, HttpJsonResponse json,
                                     AjaxStatus status) {
        final String METHOD = "cancelFollow";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // Handler first, then the local update, in the same order as followCallback.
        invokeSuccessMethod(METHOD, json, status);

        long userid = json.getNameLong(json.json, "userid");
        // A userid of zero or less skips the local update; a positive id sets that friend's
        // followed flag to 0.
        if (userid > 0) {
            FriendDBHelper.getInstance().updateIsFollowed(userid, 0);
        }
    }

    // 获取关注
    public AQuery getFollowList(String userid, String tp, String refresh,
                                String si, int instatus) {
        // Forwards every paging argument and instatus unchanged.
        return HttpInternal.getInstance().getFollowList(this, userid, tp,
                refresh, si, instatus);
    }

    /**
     * Builds a JsonGuanzhuList from users plus the optional timestamp and usercnt. Unlike most
     * callbacks, the parsing is not wrapped in a try, so any Gson error leaves before
     * getFollowListSuccess.
     */
    public void getFollowListCallback(String url, HttpJsonResponse json,
                                      AjaxStatus status) {
        final String METHOD = "getFollowList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }

        JsonGuanzhuList jlist = new JsonGuanzhuList();
        JsonArray gz = json.getBodyArray("users");
        jlist.listgz = (List<JsonGuanzhuItem>) new Gson().fromJson(gz,
                new TypeToken<List<JsonGuanzhuItem>>() {
                }.getType());
        // timestamp and usercnt are copied as strings only when present; otherwise the struct
        // keeps its defaults.
        if (json.json.has("timestamp")) {
            jlist.timestamp = json.getNameString(json.json, "timestamp");
        }
        if (json.json.has("usercnt")) {
            jlist.usercnt = json.getNameString(json.json, "usercnt");
        }
        invokeSuccessMethod(METHOD, jlist, status);
    }

    // 获取秀信息
    public AQuery getShowSunlist(String mi, String p, String showid) {
        // Delegates to GetShowOfMine with mi, p and showid; the reply is handled by
        // getShowSunlistCallback.
        return HttpInternal.getInstance().GetShowOfMine(this, mi,
                p, showid);
    }

    /**
     * Fills one HomeList with the shows plus the owner's profile and the fan and follow counts,
     * all taken from the same reply.
     */
    public void getShowSunlistCallback(String url, HttpJsonResponse json,
                                       AjaxStatus status) {
        final String METHOD = "getShowSunlist";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
            JsonObject de = json.getJsonObject("userinfo");
            JsonUserItem jh = new Gson().fromJson(de,
                    new TypeToken<JsonUserItem>() {
                    }.getType());
            hl.itemuser = jh;
            hl.fanscnt = json.getNameString(json.json, "fanscnt");
            hl.followcnt = json.getNameString(json.json, "followcnt");
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // 移动端获取他人信息
    @SuppressWarnings("boxing")
    public HttpJsonResponse getOtherUserinfo(long id) {
        // Blocking FriendServlet call with type 3 for the given user id. It does not check for
        // credentials and returns the reply whatever the check decides.
        Map<String, Object> m = new HashMap<String, Object>();
        KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
        String Userid = sp.getString("userid", "");
        String token = sp.getString("token", "");
        m.put("ui", Userid);
        m.put("ut", token);
        m.put("type", 3);
        m.put("fid", id);

        HttpJsonResponse jsonResponse = CustomerHttpClinet.doGet(UrlConfig.HOST
                + "FriendServlet", m);
        isSuccessResponse(jsonResponse);
        return jsonResponse;
    }

    // 移动端获取他人信息 朋友圈
    public AQuery getFriendInfo(String friendid) {
        // Forwards the friend id; getFriendInfoSuccess receives the raw reply.
        return HttpInternal.getInstance().getFriendInfo(this, friendid);
    }

    public void getFriendInfoCallback(String url, HttpJsonResponse json,
                                      AjaxStatus status) {
        final String METHOD = "getFriendInfo";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        try {
            invokeSuccessMethod(METHOD, json, status);
        } catch (JsonIOException e) {
        }
    }

    // 移动端获取粉丝 朋友圈
    public AQuery getFensiCnt() {
        return HttpInternal.getInstance().getFensiCnt(this);
    }

    /**
     * METHOD is "getFensicnt" with a lower-case c, so the handler must be named
     * getFensicntSuccess.
     */
    public void getFensiCntCallback(String url, HttpJsonResponse json,
                                    AjaxStatus status) {
        final String METHOD = "getFensicnt";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        try {
            invokeSuccessMethod(METHOD, json, status);
        } catch (JsonIOException e) {
        }
    }

    // 移动端获取购买次数 朋友圈
    public AQuery getProductBoughtCount() {
        return XiuGouHttpInternal.getInstance().ProductBoughtCount(this);
    }

    /**
     * The callback is named ProductBoughtCountCallback but delivers to
     * getProductBoughtCountSuccess, following METHOD.
     */
    public void ProductBoughtCountCallback(String url, HttpJsonResponse json,
                                           AjaxStatus status) {
        final String METHOD = "getProductBoughtCount";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        try {
            invokeSuccessMethod(METHOD, json, status);
        } catch (JsonIOException e) {
        }
    }

    // 移动端讲讲秀列表
    public AQuery getdudufriendlist(int refresh, String lasttime, int postType,
                                    int count) {
        // Forwards the paging arguments; duduCallback and dudubCallback parse the showlist.
        return HttpInternal.getInstance().getdudufriendlist(this, refresh,
                lasttime, postType, count);
    }

    /**
     * duduSuccess receives a HomeList built from showlist.
     */
    public void duduCallback(String url, HttpJsonResponse json,
                             AjaxStatus status) {
        final String METHOD = "dudu";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    /**
     * Same parsing as duduCallback, delivered to dudubSuccess.
     */
    public void dudubCallback(String url, HttpJsonResponse json,
                              AjaxStatus status) {
        final String METHOD = "dudub";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        HomeList hl = new HomeList();
        try {
            JsonArray s = json.getBodyArray("showlist");
            hl.items_$eq((List<JsonHomeListItem>) new Gson().fromJson(s,
                    new TypeToken<List<JsonHomeListItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // 积分相关
    // 获取积分汇总
    public AQuery getJiFenSummary(String uid) {
        // Forwards the user id; the summary arrives in getJiFenSummaryCallback.
        return HttpInternal.getInstance().getJiFenSummary(this, uid);
    }

    public void getJiFenSummaryCallback(String url, HttpJsonResponse json,
                                        AjaxStatus status) {
        final String METHOD = "getJiFenSummary";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        UserPoint hl = new UserPoint();
        try {
            JsonObject jo = json.getJsonObject("userpoint");
            // Gson returns null for a null element; hl then becomes null, and invokeMethod looks
            // for getJiFenSummarySuccess(AjaxStatus) instead of the UserPoint form.
            hl = new Gson().fromJson(jo, new TypeToken<UserPoint>() {
            }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // 获取积分详情
    public AQuery getJiFenDetail() {
        return HttpInternal.getInstance().getJiFenDetail(this);
    }

    /**
     * Reads the same userpoint object as the summary callback; only the handler name
     * getJiFenDetailSuccess differs.
     */
    public void getJiFenDetailCallback(String url, HttpJsonResponse json,
                                       AjaxStatus status) {
        final String METHOD = "getJiFenDetail";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        UserPoint hl = new UserPoint();
        try {
            JsonObject jo = json.getJsonObject("userpoint");
            hl = new Gson().fromJson(jo, new TypeToken<UserPoint>() {
            }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    /**
     * Records the sign-in date after a successful reply and calls no handler. The current date is
     * formatted as yyyyMMdd and parsed to a long, giving an eight-digit number. It is written to
     * ZIDONG_QIANDAO_DATE only when it differs from the stored value, which defaults to 0.
     */
    public void qiandaoCallback(String url, HttpJsonResponse json,
                                AjaxStatus status) {
        final String METHOD = "qiandao";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        KKeyeKeyConfig sp = KKeyeKeyConfig.getInstance();
        Long lastdate = sp.getLong("ZIDONG_QIANDAO_DATE", 0L);
        long temp = Long.parseLong(JalleNexTool.Format(new Date(), "yyyyMMdd"));
        // lastdate is a Long and temp a long, so the comparison unboxes lastdate and compares the
        // values.
        if (lastdate != temp) {
            sp.putLong("ZIDONG_QIANDAO_DATE", temp);
        }

    }

    /**********
     * 修狗sdk
     **************/

    // 获取关注供应商列表
    public AQuery getFavoriteSupplierList(int refresh, String lasttime,
                                          int count) {
        // Forwards the paging arguments through XiuGouHttpInternal, the shop-side request path.
        return XiuGouHttpInternal.getInstance().getFavoriteSupplierList(this, refresh,
                lasttime, count);
    }

    /**
     * Supplier data sits one level down, under result; total_count is copied only when present.
     * There is no try here, so a malformed list throws before the handler runs.
     */
    public void getFavoriteSupplierListCallback(String url,
                                                HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "getFavoriteSupplierList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        CollectShopsList calssShopList = new CollectShopsList();
        // Wrapping the result object in a new HttpJsonResponse lets getBodyArray read fields of
        // result rather than of the top level.
        HttpJsonResponse resultJosn = new HttpJsonResponse(json.getJsonObject("result"));
        JsonArray supplierlist = resultJosn.getBodyArray("supplierlist");
        List<CollectShops> ls = new Gson().fromJson(supplierlist,
                new TypeToken<List<CollectShops>>() {
                }.getType());
        calssShopList.setCollectShops(ls);
        if (json.json.getAsJsonObject("result").has("total_count")) {
            calssShopList.setTotal_count(json.json.getAsJsonObject("result").get("total_count").getAsInt());
        }
        invokeSuccessMethod(METHOD, calssShopList, status);
    }

    // 关注供应商
    public AQuery getAddFavoriteSupplier(int supplierid) {
        // The supplier id goes out as given; the handler receives the raw reply.
        return XiuGouHttpInternal.getInstance().getAddFavoriteSupplier(this, supplierid);
    }

    public void getAddFavoriteSupplierCallback(String url, HttpJsonResponse json,
                                               AjaxStatus status) {
        final String METHOD = "getAddFavoriteSupplier";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);

    }

    // 取消关注供应商
    public AQuery getDeleteFavoriteSupplier(List<Long> pidlist) {
        // A list of ids lets several suppliers be removed in one request.
        return XiuGouHttpInternal.getInstance().getDeleteFavoriteSupplier(this, pidlist);
    }

    public void getDeleteFavoriteSupplierCallback(String url,
                                                  HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "getDeleteFavoriteSupplier";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 获取特价商品列表
    public AQuery getDiscountProductList(int refresh, String lasttime,
                                         int count, int suid) {
        // suid selects the supplier, while refresh, lasttime and count page the list.
        return XiuGouHttpInternal.getInstance().getDiscountProductList(this, refresh,
                lasttime, count, suid);
    }

    /**
     * Fills a XiuGouHomeList from result.productlist and, when result carries supplierinfo,
     * attaches that as well.
     */
    public void getDiscountProductListCallback(String url,
                                               HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "getDiscountProductList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        XiuGouHomeList xiuGouHomeList = new XiuGouHomeList();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(json.getJsonObject("result"));
            JsonArray productlist = resultJosn.getBodyArray("productlist");
            List<XiuGouItem> ls = new Gson().fromJson(productlist,
                    new TypeToken<List<XiuGouItem>>() {
                    }.getType());
            xiuGouHomeList.items_$eq(ls);
            if (json.getJsonObject("result").has("supplierinfo")) {
                XiuGouHomeList.Supplierinfo supplierinfo = (XiuGouHomeList.Supplierinfo) new Gson().fromJson(
                        resultJosn.getJsonObject("supplierinfo"),
                        new TypeToken<XiuGouHomeList.Supplierinfo>() {
                        }.getType());
                xiuGouHomeList.setSupplierinfo(supplierinfo);
            }
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, xiuGouHomeList, status);
    }

    // 获取普通商品列表
    public AQuery getNoDisProductList(int refresh, String lasttime,
                                      int count, int suid) {
        return XiuGouHttpInternal.getInstance().getNoDisProductList(this, refresh,
                lasttime, count, suid);
    }

    /**
     * Same as getDiscountProductListCallback apart from the handler name,
     * getNoDisProductListSuccess.
     */
    public void getNoDisProductListCallback(String url, HttpJsonResponse json,
                                            AjaxStatus status) {
        final String METHOD = "getNoDisProductList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        XiuGouHomeList xiuGouHomeList = new XiuGouHomeList();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(json.getJsonObject("result"));
            JsonArray productlist = resultJosn.getBodyArray("productlist");
            List<XiuGouItem> ls = new Gson().fromJson(productlist,
                    new TypeToken<List<XiuGouItem>>() {
                    }.getType());
            xiuGouHomeList.items_$eq(ls);
            if (json.getJsonObject("result").has("supplierinfo")) {
                XiuGouHomeList.Supplierinfo supplierinfo = (XiuGouHomeList.Supplierinfo) new Gson().fromJson(
                        resultJosn.getJsonObject("supplierinfo"),
                        new TypeToken<XiuGouHomeList.Supplierinfo>() {
                        }.getType());
                xiuGouHomeList.setSupplierinfo(supplierinfo);
            }
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, xiuGouHomeList, status);
    }

    // 获取商品详情
    public AQuery getProductDetail(long pid, long suid, long gbid) {
        // pid, suid and gbid are passed as longs.
        return XiuGouHttpInternal.getInstance().getProductDetail(this, pid, suid, gbid);
    }

    /**
     * The whole result object becomes a ProductDetail; if Gson returns null, the handler is looked
     * up as getProductDetailSuccess(AjaxStatus).
     */
    public void getProductDetailCallback(String url, HttpJsonResponse json,
                                         AjaxStatus status) {
        final String METHOD = "getProductDetail";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        ProductDetail pd = new ProductDetail();
        try {
            JsonObject jo = json.getJsonObject("result");
            pd = new Gson().fromJson(jo, new TypeToken<ProductDetail>() {
            }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, pd, status);
    }

    // 添加收货地址
    public AQuery AddAdress(XGAddressItem xgAddressItem) {
        // Sends the whole address item; AddAdressCallback returns the new id.
        return XiuGouHttpInternal.getInstance().AddAdress(this, xgAddressItem);
    }

    public void AddAdressCallback(String url, HttpJsonResponse json,
                                  AjaxStatus status) {
        final String METHOD = "AddAdress";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // The new id is read from result under the key adressid and passed on as a Long.
        Long addressid = json.getNameLong(json.getJsonObject("result"), "adressid");
        invokeSuccessMethod(METHOD, addressid, status);
    }

    // 获取地区列表
    public AQuery GetRegions(XGRegpathitem regpathitem) {
        return XiuGouHttpInternal.getInstance().GetRegions(this, regpathitem);
    }

    /**
     * Parses result.regionlist into XGRegpathitem entries for GetRegionsSuccess.
     */
    public void GetRegionsCallback(String url, HttpJsonResponse json,
                                   AjaxStatus status) {
        final String METHOD = "GetRegions";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        XGRegpathitemList hl = new XGRegpathitemList();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            JsonArray s = resultJosn.getBodyArray("regionlist");
            hl.items_$eq((List<XGRegpathitem>) new Gson().fromJson(s,
                    new TypeToken<List<XGRegpathitem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // 获取收货地址列表
    public AQuery AdressList(long adress) {
        return XiuGouHttpInternal.getInstance().AdressList(this, adress);
    }

    /**
     * The address list is also read from an array named regionlist under result, here as
     * XGAddressItem entries.
     */
    public void AdressListCallback(String url, HttpJsonResponse json,
                                   AjaxStatus status) {
        final String METHOD = "AdressList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        XGAddressItemList hl = new XGAddressItemList();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            JsonArray s = resultJosn.getBodyArray("regionlist");
            hl.items_$eq((List<XGAddressItem>) new Gson().fromJson(s,
                    new TypeToken<List<XGAddressItem>>() {
                    }.getType()));
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, hl, status);
    }

    // 修改收货地址
    public AQuery ModifyAdress(XGAddressItem xgAddressItem) {
        return XiuGouHttpInternal.getInstance().ModifyAdress(this, xgAddressItem);
    }

    public void ModifyAdressCallback(String url, HttpJsonResponse json,
                                     AjaxStatus status) {
        final String METHOD = "ModifyAdress";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 删除收货地址
    public AQuery DeleteAdress(XGAddressItemList xgaddrlist) {
        // Collects the id of each address in the list; an empty list sends an empty id list.
        List<Long> lfids = new ArrayList<Long>();
        for (XGAddressItem xgfi : xgaddrlist.items()) {
            lfids.add(xgfi.getAdressid());
        }
        return XiuGouHttpInternal.getInstance().DeleteAdress(this, lfids);
    }

    public void DeleteAdressCallback(String url, HttpJsonResponse json,
                                     AjaxStatus status) {
        final String METHOD = "DeleteAdress";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 设置默认收货地址
    public AQuery SetDefaultAdress(XGAddressItem xgAddressItem) {
        // Only the address id is sent.
        return XiuGouHttpInternal.getInstance().SetDefaultAdress(this,
                xgAddressItem.getAdressid());
    }

    public void SetDefaultAdressCallback(String url, HttpJsonResponse json,
                                         AjaxStatus status) {
        final String METHOD = "SetDefaultAdress";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, json, status);
    }

    // 购物评价
    public AQuery setItemStar(long itemid, long star) {
        return XiuGouHttpInternal.getInstance().setItemStar(this, itemid, star);
    }

    public void setItemStarCallback(String url, HttpJsonResponse json,
                                    AjaxStatus status) {
        final String METHOD = "setItemStar";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // Success carries Boolean true, so setItemStarSuccess must accept a Boolean, not a
        // primitive boolean.
        invokeSuccessMethod(METHOD, true, status);
    }

    // 点赞相关
    public AQuery ParisedList(String userid, String tp, String refresh,
                              String si) {
        // Forwards userid, tp, refresh and si unchanged.
        return HttpInternal.getInstance().ParisedList(this, userid, tp, refresh,
                si);
    }

    /**
     * Builds a ParisedUserList from users and delivers it to ParisedListSuccess.
     */
    public void ParisedListCallback(String url, HttpJsonResponse json,
                                    AjaxStatus status) {
        final String METHOD = "ParisedList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }

        ParisedUserList plusers = new ParisedUserList();
        JsonArray gz = json.getBodyArray("users");
        plusers.listgz = (List<ParisedUser>) new Gson().fromJson(gz,
                new TypeToken<List<ParisedUser>>() {
                }.getType());
        // anonymouslikecnt is read as an int when present and set to 0 otherwise; a reply with 3
        // gives 3, one without the field gives 0.
        if (json.json.has("anonymouslikecnt")) {
            int anonymouslikecnt = json.json.get("anonymouslikecnt").getAsInt();
            plusers.anonymouslikecnt = anonymouslikecnt;
        } else {
            plusers.anonymouslikecnt = 0;
        }
        invokeSuccessMethod(METHOD, plusers, status);
    }

    // 积分列表相关
    public AQuery UserPointList(String tp, String urid) {
        // The request is named UserPointList, but its callback is getUserPointListCallback and the
        // handler is getUserPointListSuccess.
        return HttpInternal.getInstance().getUserPointList(this, tp, urid);
    }

    public void getUserPointListCallback(String url, HttpJsonResponse json,
                                         AjaxStatus status) {
        final String METHOD = "getUserPointList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }

        FriendCircleList flist = new FriendCircleList();
        JsonArray gz = json.getBodyArray("users");
        flist.listgz = (List<FriendCircle>) new Gson().fromJson(gz,
                new TypeToken<List<FriendCircle>>() {
                }.getType());

        // success must be present as a boolean: get returns null when the key is absent, and
        // getAsBoolean on null throws before the handler runs.
        boolean success = json.json.get("success").getAsBoolean();
        flist.success = success;
        invokeSuccessMethod(METHOD, flist, status);
    }

    /**********
     * 修狗sdk
     **************/

    // 获取收藏列表
    public AQuery FavoriteList(long refresh, long count, long lasttime) {
        // refresh, count and lasttime are all passed as longs.
        return XiuGouHttpInternal.getInstance().FavoriteList(this, refresh, count,
                lasttime);
    }

    /**
     * Reads result.favoritelist into a XGFavoriteItemList for FavoriteListSuccess.
     */
    public void FavoriteListCallback(String url, HttpJsonResponse json,
                                     AjaxStatus status) {
        final String METHOD = "FavoriteList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        XGFavoriteItemList xgFavoriteItemList = new XGFavoriteItemList();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            JsonArray s = resultJosn.getBodyArray("favoritelist");
            xgFavoriteItemList.items_$eq((List<XGFavoriteItem>) new Gson()
                    .fromJson(s, new TypeToken<List<XGFavoriteItem>>() {
                    }.getType()));

        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, xgFavoriteItemList, status);
    }

    // 申请退货
    public AQuery ReturnOrder(long orderid, long itemid, int num, String reason, String img) {
        // Forwards order, item, quantity, reason and image unchanged.
        return XiuGouHttpInternal.getInstance().ReturnOrder(this, orderid, itemid, num, reason, img);
    }

    public void ReturnOrderCallback(String url, HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "ReturnOrder";
        boolean result = isSuccessResponse(callbackHandler, json, status, METHOD);
        if (!result) {
            return;
        }
        // Success carries an empty String, so ReturnOrderSuccess must take a String.
        invokeSuccessMethod(METHOD, "", status);
    }

    // 取消关注商品
    public AQuery RemoveFavorite(List<Long> pids) {
        return XiuGouHttpInternal.getInstance().RemoveFavorite(this, pids);
    }

    public void RemoveFavoriteCallback(String url, HttpJsonResponse json,
                                       AjaxStatus status) {
        final String METHOD = "RemoveFavorite";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // Empty String payload, as in ReturnOrderCallback.
        invokeSuccessMethod(METHOD, "", status);

    }

    // 关注商品
    public AQuery AddFavorite(long pid) {
        return XiuGouHttpInternal.getInstance().AddFavorite(this, pid);
    }

    public void AddFavoriteCallback(String url, HttpJsonResponse json,
                                    AjaxStatus status) {
        final String METHOD = "AddFavorite";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // favoriteid is read from result and passed as a boxed Long to AddFavoriteSuccess.
        HttpJsonResponse resultJosn = new HttpJsonResponse(
                json.getJsonObject("result"));
        long favoriteid = json.getNameLong(resultJosn.json, "favoriteid");
        invokeSuccessMethod(METHOD, favoriteid, status);

    }

    // 获取用户的晒单列表
    public AQuery getProductListToShow(int refresh, String lasttime, int count) {
        // Builds the request body as a JsonObject wrapped in GouResponse with method
        // ProductListToShow; the name passed to doPost matches getProductListToShowCallback below.
        JsonObject jo = new JsonObject();
        jo.addProperty("rf", refresh);
        jo.addProperty("ts", lasttime);
        jo.addProperty("cnt", count);
        GouResponse m = new GouResponse(jo);
        m.method = "ProductListToShow";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getProductListToShow", m);
    }

    public void getProductListToShowCallback(String url, HttpJsonResponse json,
                                             AjaxStatus status) {
        final String METHOD = "getProductListToShow";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // Starts as an empty list, so the handler gets a list even if parsing stops at a
        // JsonIOException.
        List<XiuGouShaiItem> shaiList = new ArrayList<XiuGouShaiItem>();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            JsonArray s = resultJosn.getBodyArray("orderitemlist");
            shaiList = (List<XiuGouShaiItem>) new Gson().fromJson(s,
                    new TypeToken<List<XiuGouShaiItem>>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, shaiList, status);
    }

    // 获取订单列表
    public AQuery getOrderList(int refresh, String lasttime, int count,
                               int orderstatus) {
        // The body carries paging fields plus the status under type.
        JsonObject jo = new JsonObject();
        jo.addProperty("rf", refresh);
        jo.addProperty("ts", lasttime);
        jo.addProperty("cnt", count);
        jo.addProperty("type", orderstatus);
        GouResponse m = new GouResponse(jo);
        m.method = "OrderList";
        String m1 = "getOrderList";
        // Values 0 to 3 of orderstatus choose one of four names, each matching one callback below;
        // 2, for example, gives getOrder2List. Any other value keeps getOrderList.
        if (orderstatus == 0) {
            m1 = "getOrder0List";
        } else if (orderstatus == 1) {
            m1 = "getOrder1List";
        } else if (orderstatus == 2) {
            m1 = "getOrder2List";
        } else if (orderstatus == 3) {
            m1 = "getOrder3List";
        }
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                m1, m);
    }

    /**
     * The handler name is getOrderList0Success, not getOrder0ListSuccess, because METHOD is
     * "getOrderList0".
     */
    public void getOrder0ListCallback(String url, HttpJsonResponse json,
                                      AjaxStatus status) {
        final String METHOD = "getOrderList0";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        List<XiuGouOrderItem> shaiList = new ArrayList<XiuGouOrderItem>();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            // The list is parsed only when orderlist is non-empty; otherwise the empty ArrayList
            // made above is delivered.
            if (resultJosn.getBodyArray("orderlist").size() > 0) {
                JsonArray s = resultJosn.getBodyArray("orderlist");
                shaiList = (List<XiuGouOrderItem>) new Gson().fromJson(s,
                        new TypeToken<List<XiuGouOrderItem>>() {
                        }.getType());
            }
            // The counts of orders waiting for payment and for receipt are stored as strings in
            // shared preferences whenever the reply carries them, so any of the four order-list
            // replies refreshes them.
            if (resultJosn.json.has("waitpaycnt")) {
                String waitpaycntString = resultJosn.json.get("waitpaycnt").getAsString();
                KKeyeSharedPreferences.getInstance().putString(
                        "order_wait_pay_number",
                        waitpaycntString);
            }
            if (resultJosn.json.has("waitreceivecnt")) {
                String waitreceivecntString = resultJosn.json.get("waitreceivecnt").getAsString();
                KKeyeSharedPreferences.getInstance().putString(
                        "order_wait_rec_number",
                        waitreceivecntString);
            }
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, shaiList, status);
    }

    /**
     * Same as the status 0 callback; delivers to getOrderList1Success and updates the same two
     * stored counts.
     */
    public void getOrder1ListCallback(String url, HttpJsonResponse json,
                                      AjaxStatus status) {
        final String METHOD = "getOrderList1";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        List<XiuGouOrderItem> shaiList = new ArrayList<XiuGouOrderItem>();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            if (resultJosn.getBodyArray("orderlist").size() > 0) {
                JsonArray s = resultJosn.getBodyArray("orderlist");
                shaiList = (List<XiuGouOrderItem>) new Gson().fromJson(s,
                        new TypeToken<List<XiuGouOrderItem>>() {
                        }.getType());
            }
            if (resultJosn.json.has("waitpaycnt")) {
                String waitpaycntString = resultJosn.json.get("waitpaycnt").getAsString();
                KKeyeSharedPreferences.getInstance().putString(
                        "order_wait_pay_number",
                        waitpaycntString);
            }
            if (resultJosn.json.has("waitreceivecnt")) {
                String waitreceivecntString = resultJosn.json.get("waitreceivecnt").getAsString();
                KKeyeSharedPreferences.getInstance().putString(
                        "order_wait_rec_number",
                        waitreceivecntString);
            }
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, shaiList, status);
    }

    /**
     * Same as the status 0 callback; delivers to getOrderList2Success and updates the same stored
     * counts.
     */
    public void getOrder2ListCallback(String url, HttpJsonResponse json,
                                      AjaxStatus status) {
        final String METHOD = "getOrderList2";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        List<XiuGouOrderItem> shaiList = new ArrayList<XiuGouOrderItem>();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            if (resultJosn.getBodyArray("orderlist").size() > 0) {
                JsonArray s = resultJosn.getBodyArray("orderlist");
                shaiList = (List<XiuGouOrderItem>) new Gson().fromJson(s,
                        new TypeToken<List<XiuGouOrderItem>>() {
                        }.getType());
            }
            if (resultJosn.json.has("waitpaycnt")) {
                String waitpaycntString = resultJosn.json.get("waitpaycnt").getAsString();
                KKeyeSharedPreferences.getInstance().putString(
                        "order_wait_pay_number",
                        waitpaycntString);
            }
            if (resultJosn.json.has("waitreceivecnt")) {
                String waitreceivecntString = resultJosn.json.get("waitreceivecnt").getAsString();
                KKeyeSharedPreferences.getInstance().putString(
                        "order_wait_rec_number",
                        waitreceivecntString);
            }
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, shaiList, status);
    }

    /**
     * Same as the status 0 callback; delivers to getOrderList3Success and updates the same stored
     * counts.
     */
    public void getOrder3ListCallback(String url, HttpJsonResponse json,
                                      AjaxStatus status) {
        final String METHOD = "getOrderList3";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        List<XiuGouOrderItem> shaiList = new ArrayList<XiuGouOrderItem>();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            if (resultJosn.getBodyArray("orderlist").size() > 0) {
                JsonArray s = resultJosn.getBodyArray("orderlist");
                shaiList = (List<XiuGouOrderItem>) new Gson().fromJson(s,
                        new TypeToken<List<XiuGouOrderItem>>() {
                        }.getType());
            }
            if (resultJosn.json.has("waitpaycnt")) {
                String waitpaycntString = resultJosn.json.get("waitpaycnt").getAsString();
                KKeyeSharedPreferences.getInstance().putString(
                        "order_wait_pay_number",
                        waitpaycntString);
            }
            if (resultJosn.json.has("waitreceivecnt")) {
                String waitreceivecntString = resultJosn.json.get("waitreceivecnt").getAsString();
                KKeyeSharedPreferences.getInstance().putString(
                        "order_wait_rec_number",
                        waitreceivecntString);
            }
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, shaiList, status);
    }

    // 获取订单详情
    public AQuery getOrderDetail(long oid) {
        // The order id is the only body field.
        JsonObject jo = new JsonObject();
        jo.addProperty("oid", oid);
        GouResponse m = new GouResponse(jo);
        m.method = "OrderDetail";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getOrderDetail", m);
    }

    /**
     * The whole result object maps onto one XiuGouOrderItem.
     */
    public void getOrderDetailCallback(String url, HttpJsonResponse json,
                                       AjaxStatus status) {
        final String METHOD = "getOrderDetail";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        XiuGouOrderItem xiuGouOrderItem = new XiuGouOrderItem();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            xiuGouOrderItem = new Gson().fromJson(resultJosn.json,
                    new TypeToken<XiuGouOrderItem>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, xiuGouOrderItem, status);
    }

    // 获取商品晒单列表
    public AQuery getProductShowList(int refresh, long lasttime, int count,
                                     long pid, long gb) {
        JsonObject jo = new JsonObject();
        jo.addProperty("rf", refresh);
        jo.addProperty("ts", lasttime);
        jo.addProperty("cnt", count);
        jo.addProperty("pid", pid);
        // gui is added only for a positive gb, so a value of 0 leaves it out.
        if (gb > 0) {
            jo.addProperty("gui", gb);
        }
        GouResponse m = new GouResponse(jo);
        m.method = "ProductShowList";
        // refresh 1 posts under getProductShowList and any other value under
        // getProductShowListBottom; the two callbacks parse identically and differ only in handler
        // name.
        if (refresh == 1) {
            return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                    "getProductShowList", m);
        } else {
            return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                    "getProductShowListBottom", m);
        }
    }

    public void getProductShowListCallback(String url, HttpJsonResponse json,
                                           AjaxStatus status) {
        final String METHOD = "getProductShowList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        FriendShowDetail friendShowDetail = new FriendShowDetail();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            friendShowDetail = new Gson().fromJson(resultJosn.json,
                    new TypeToken<FriendShowDetail>() {
                    }.getType());

        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, friendShowDetail, status);
    }

    public void getProductShowListBottomCallback(String url,
                                                 HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "getProductShowListBottom";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        FriendShowDetail friendShowDetail = new FriendShowDetail();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            friendShowDetail = new Gson().fromJson(resultJosn.json,
                    new TypeToken<FriendShowDetail>() {
                    }.getType());

        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, friendShowDetail, status);
    }

    // 获取商品买家列表
    public AQuery getProductBuyerList(long pid, int refresh,
                                      List<Long> lastfids, int count) {
        JsonObject jo = new JsonObject();
        jo.addProperty("pid", pid);
        jo.addProperty("rf", refresh);
        // The id list is serialized as a JSON array under fids.
        jo.add("fids", new Gson().toJsonTree(lastfids));
        jo.addProperty("cnt", count);
        GouResponse m = new GouResponse(jo);
        m.method = "ProductBuyerList";
        // As in getProductShowList, refresh 1 selects the top callback and anything else the
        // Bottom one.
        if (refresh == 1) {
            return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                    "getProductBuyerList", m);
        } else {
            return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                    "getProductBuyerListBottom", m);
        }
    }

    /**
     * The result object maps directly onto a FriendShow.
     */
    public void getProductBuyerListCallback(String url, HttpJsonResponse json,
                                            AjaxStatus status) {
        final String METHOD = "getProductBuyerList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        FriendShow friendShow = new FriendShow();
        try {
            friendShow = new Gson().fromJson(json.getJsonObject("result"),
                    new TypeToken<FriendShow>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, friendShow, status);
    }

    /**
     * Same parsing as getProductBuyerListCallback, delivered to getProductBuyerListBottomSuccess.
     */
    public void getProductBuyerListBottomCallback(String url,
                                                  HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "getProductBuyerListBottom";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        FriendShow friendShow = new FriendShow();
        try {
            friendShow = new Gson().fromJson(json.getJsonObject("result"),
                    new TypeToken<FriendShow>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, friendShow, status);
    }

    // 获取团购商品
    public AQuery getGroupBuyProductList(int refresh, String lasttime,
                                         int count, List<Integer> gblist) {
        JsonObject jo = new JsonObject();
        jo.addProperty("rf", refresh);
        jo.addProperty("cnt", count);
        // gbids is added only when the list is non-null.
        if (gblist != null) {
            jo.add("gbids", new Gson().toJsonTree(gblist));
        }
        GouResponse m = new GouResponse(jo);
        m.method = "GroupBuyProductList";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getGroupBuyProductList", m);
    }

    /**
     * restgbids and productlist both come from result and go into one XiuGouHomeList.
     */
    public void getGroupBuyProductListCallback(String url,
                                               HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "getGroupBuyProductList";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        XiuGouHomeList xiuGouHomeList = new XiuGouHomeList();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            List<Integer> restgbids = (List<Integer>) new Gson().fromJson(
                    resultJosn.getBodyArray("restgbids"),
                    new TypeToken<List<Integer>>() {
                    }.getType());
            xiuGouHomeList.setRestgbids(restgbids);
            JsonArray s = resultJosn.getBodyArray("productlist");
            xiuGouHomeList.items_$eq((List<XiuGouItem>) new Gson().fromJson(s,
                    new TypeToken<List<XiuGouItem>>() {
                    }.getType()));

        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, xiuGouHomeList, status);
    }

    // 获取购物车商品列表
    public AQuery getShoppingCart() {
        // The request has no parameters, so GouResponse is built with its no-argument constructor.
        GouResponse m = new GouResponse();
        m.method = "GetShoppingCart";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getShoppingCart", m);
    }

    public void getShoppingCartCallback(String url, HttpJsonResponse json,
                                        AjaxStatus status) {
        final String METHOD = "getShoppingCart";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // The cart items come from result.productlist; an empty list stands if parsing stops
        // early.
        List<CartProductItem> list = new ArrayList<CartProductItem>();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            list = (List<CartProductItem>) new Gson().fromJson(
                    resultJosn.getBodyArray("productlist"),
                    new TypeToken<List<CartProductItem>>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, list, status);
    }

    // 添加到购物车
    public AQuery addToShoppingCart(long pid, int count, long skuid) {
        // pid, cnt and skuid are the whole body.
        JsonObject jo = new JsonObject();
        jo.addProperty("pid", pid);
        jo.addProperty("cnt", count);
        jo.addProperty("skuid", skuid);
        GouResponse m = new GouResponse(jo);
        m.method = "AddToShoppingCart";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "addToShoppingCart", m);
    }

    public void addToShoppingCartCallback(String url, HttpJsonResponse json,
                                          AjaxStatus status) {
        final String METHOD = "addToShoppingCart";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }

        // Boolean true again, so the handler takes a Boolean.
        invokeSuccessMethod(METHOD, true, status);
    }

    // 从购物车删除商品
    public AQuery removeFromShoppingCart(List<Long> cids) {
        JsonObject jo = new JsonObject();
        // Cart ids go as an array under scid, whereas modifyShoppingCart sends a single scid.
        jo.add("scid", new Gson().toJsonTree(cids));
        GouResponse m = new GouResponse(jo);
        m.method = "RemoveFromShoppingCart";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "removeFromShoppingCart", m);
    }

    public void removeFromShoppingCartCallback(String url,
                                               HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "removeFromShoppingCart";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }

        invokeSuccessMethod(METHOD, true, status);
    }

    // 编辑购物车商品数量
    public AQuery modifyShoppingCart(long cid, int count) {
        JsonObject jo = new JsonObject();
        // A single cart id and the new count make up the body.
        jo.addProperty("scid", cid);
        jo.addProperty("cnt", count);
        GouResponse m = new GouResponse(jo);
        m.method = "ModifyShoppingCart";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "modifyShoppingCart", m);
    }

    public void modifyShoppingCartCallback(String url,
                                           HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "modifyShoppingCart";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }

        invokeSuccessMethod(METHOD, true, status);
    }

    // 从购物车获取订单信息
    public AQuery getPreviewOrderFromCart(List<String> scids, String shipid,
                                          String payid, String addrid) {
        // Cart item ids travel as a JSON array under scl; shipid, payid and addrid are Strings
        // here but longs in submitOrder.
        JsonObject jo = new JsonObject();
        jo.add("scl", new Gson().toJsonTree(scids));
        jo.addProperty("shipid", shipid);
        jo.addProperty("payid", payid);
        jo.addProperty("addrid", addrid);
        GouResponse m = new GouResponse(jo);
        m.method = "PreviewOrderFromCart";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getPreviewOrderFromCart", m);
    }

    public void getPreviewOrderFromCartCallback(String url,
                                                HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "getPreviewOrderFromCart";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        ConfirmOrderItem coi = new ConfirmOrderItem();
        try {
            coi = new Gson().fromJson(json.getJsonObject("result"),
                    new TypeToken<ConfirmOrderItem>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, coi, status);
    }

    // 快速购买获取订单信息
    public AQuery getPreviewOrderQuick(long pid, int cnt, long skuid, long gbid) {
        JsonObject jo = new JsonObject();
        jo.addProperty("pid", pid);
        jo.addProperty("cnt", cnt);
        jo.addProperty("skuid", skuid);
        // All four ids are sent, including gbid, whatever their values.
        jo.addProperty("gbid", gbid);

        GouResponse m = new GouResponse(jo);
        m.method = "PreviewOrderQuick";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getPreviewOrderQuick", m);
    }

    public void getPreviewOrderQuickCallback(String url,
                                             HttpJsonResponse json, AjaxStatus status) {
        final String METHOD = "getPreviewOrderQuick";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        ConfirmOrderItem coi = new ConfirmOrderItem();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            JsonObject jo = resultJosn.json;
            JsonElement j = jo.get("adress");          //adress异常变成String,在解析异常，后面全部为空.移除。
            if (j != null && j.isJsonPrimitive()) {
                jo.remove("adress");
            }
            // Only a primitive adress is removed; an object value, or no adress at all, is left to
            // Gson.
            coi = new Gson().fromJson(jo,
                    new TypeToken<ConfirmOrderItem>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, coi, status);
    }

    // 提交订单
    public AQuery submitOrder(List<String> scids, long addrid, long shipid,
                              long paymentid, long gbid, List<ShopBigVItem> list) {
        JsonObject jo = new JsonObject();
        jo.add("scl", new Gson().toJsonTree(scids));
        jo.addProperty("addrid", addrid);
        jo.addProperty("shipid", shipid);
        jo.addProperty("payid", paymentid);
        // The group-buy id goes out under gid.
        jo.addProperty("gid", gbid);
        // referees is added only for a non-empty list, and as a JSON string stored inside the
        // object, so the server receives it encoded twice.
        if (list != null && list.size() > 0) {
            String referees = new Gson().toJson(list);
            jo.addProperty("referees", referees);
        }
        GouResponse m = new GouResponse(jo);
        m.method = "SubmitOrder";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "submitOrder", m);
    }

    public void submitOrderCallback(String url, HttpJsonResponse json,
                                    AjaxStatus status) {
        final String METHOD = "submitOrder";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        OrderSuccessResult osr = new OrderSuccessResult();
        try {

            osr = new Gson().fromJson(json.getJsonObject("result"),
                    new TypeToken<OrderSuccessResult>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, osr, status);
    }

    // 获取运费列表
    public AQuery getShipPrice(List<String> pl, long addrid, long ship,
                               long group) {
        // The product list goes as a JSON array under pl, with the address, shipping and group ids
        // alongside.
        JsonObject jo = new JsonObject();
        jo.add("pl", new Gson().toJsonTree(pl));
        jo.addProperty("addrid", addrid);
        jo.addProperty("shipid", ship);
        jo.addProperty("gid", group);
        GouResponse m = new GouResponse(jo);
        m.method = "GetShipPrice";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getShipPrice", m);
    }

    public void getShipPriceCallback(String url, HttpJsonResponse json,
                                     AjaxStatus status) {
        final String METHOD = "getShipPrice";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        List<ShipPriceItem> list = new ArrayList<ShipPriceItem>();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            list = new Gson().fromJson(resultJosn.getBodyArray("shoplist"),
                    new TypeToken<List<ShipPriceItem>>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, list, status);
    }

    /**
     * 删除订单
     */
    public AQuery orderDel(long orderid) {
        JsonObject jo = new JsonObject();
        // orderid is the only field; the delete, cancel and confirm actions differ only in the
        // GouResponse method and the doPost name.
        jo.addProperty("orderid", orderid);
        GouResponse m = new GouResponse(jo);
        m.method = "DeleteOrder";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "orderDel", m);
    }

    public void orderDelCallback(String url, HttpJsonResponse json,
                                 AjaxStatus status) {
        final String METHOD = "orderDel";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // Empty String payload; orderCancle and confirmOrder below deliver the same.
        invokeSuccessMethod(METHOD, "", status);

    }

    /**
     * 取消订单
     */
    public AQuery orderCancle(long orderid) {
        JsonObject jo = new JsonObject();
        jo.addProperty("orderid", orderid);
        GouResponse m = new GouResponse(jo);
        m.method = "CancelOrder";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "orderCancle", m);
    }

    public void orderCancleCallback(String url, HttpJsonResponse json,
                                    AjaxStatus status) {
        final String METHOD = "orderCancle";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, "", status);

    }

    /**
     * 确认收货
     */
    public AQuery confirmOrder(long orderid) {
        JsonObject jo = new JsonObject();
        jo.addProperty("orderid", orderid);
        GouResponse m = new GouResponse(jo);
        m.method = "ConfirmOrder";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "confirmOrder", m);
    }

    public void confirmOrderCallback(String url, HttpJsonResponse json,
                                     AjaxStatus status) {
        final String METHOD = "confirmOrder";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, "", status);

    }

    /**
     * 设置 新品上架通知
     */

    public AQuery setPushProduct(long gid) {
        JsonObject jo = new JsonObject();
        jo.addProperty("gid", gid);
        GouResponse m = new GouResponse(jo);
        m.method = "SetPushProduct";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "setPushProduct", m);
    }

    public void setPushProductCallback(String url, HttpJsonResponse json,
                                       AjaxStatus status) {
        final String METHOD = "setPushProduct";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        invokeSuccessMethod(METHOD, "", status);
    }

    /**
     * 删除评论
     */
    public AQuery delpl(String commentid, String acticleid) {
        // Forwards the comment id and the article id.
        return HttpInternal.getInstance().delpl(this, commentid, acticleid);
    }

    public void delplCallback(String url, HttpJsonResponse json,
                              AjaxStatus status) {
        final String METHOD = "delpl";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // Success delivers the fixed String "10" to delplSuccess, and nothing is read from the
        // body.
        String PraiseCount = "10";
        invokeSuccessMethod(METHOD, PraiseCount, status);
    }

    /**
     * 获取支付与配送方式
     */
    public AQuery getPayAndShip() {
        // The request has no parameters; the reply is read from result.paytypelist.
        GouResponse m = new GouResponse();
        m.method = "GetPayAndShip";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getPayAndShip", m);
    }

    /**
     * Parses paytypelist into PayAndShipType entries for getPayAndShipSuccess.
     */
    public void getPayAndShipCallback(String url, HttpJsonResponse json,
                                      AjaxStatus status) {
        final String METHOD = "getPayAndShip";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        List<PayAndShipType> list = new ArrayList<PayAndShipType>();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            list = new Gson().fromJson(resultJosn.getBodyArray("paytypelist"),
                    new TypeToken<List<PayAndShipType>>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, list, status);
    }

    /**
     * 获取支付方式及余额
     */
    public AQuery getPayment() {
        JsonObject jo = new JsonObject();
        // Uses the same GouResponse method as getPayAndShip but adds ishaveship 1 and posts under
        // the name getPayment.
        jo.addProperty("ishaveship", 1);
        GouResponse m = new GouResponse(jo);
        m.method = "GetPayAndShip";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getPayment", m);
    }

    public void getPaymentCallback(String url, HttpJsonResponse json,
                                   AjaxStatus status) {
        final String METHOD = "getPayment";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }

        List<PayMentItem> list = new ArrayList<PayMentItem>();
        PayMentBalance pmb = new PayMentBalance();
        try {
            HttpJsonResponse resultJosn = new HttpJsonResponse(
                    json.getJsonObject("result"));
            // balance is read as a double from result; together with paytypelist it fills one
            // PayMentBalance.
            double balance = resultJosn.getNameDouble(
                    json.getJsonObject("result"), "balance");

            list = new Gson().fromJson(resultJosn.getBodyArray("paytypelist"),
                    new TypeToken<List<PayMentItem>>() {
                    }.getType());
            pmb.list = list;
            pmb.balance = balance;
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, pmb, status);
    }

    /**
     * 获取余额
     */
    public AQuery getYue() {
        // The request has no parameters; the result object becomes a YueItem.
        GouResponse m = new GouResponse();
        m.method = "GetBalanceSurvey";
        return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                "getYue", m);
    }

    public void getYueCallback(String url, HttpJsonResponse json,
                               AjaxStatus status) {
        final String METHOD = "getYue";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        // Starts from a default YueItem; if Gson returns null, the handler is looked up as
        // getYueSuccess(AjaxStatus).
        YueItem osr = new YueItem();
        try {
            osr = new Gson().fromJson(json.getJsonObject("result"),
                    new TypeToken<YueItem>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, osr, status);

    }

    /**
     * 获取零钱明细
     */

    public AQuery getYueDetail(int refresh, int type, long lasttime, int count) {
        // The body carries paging fields plus type.
        JsonObject jo = new JsonObject();
        jo.addProperty("rf", refresh);
        jo.addProperty("type", type);
        jo.addProperty("ts", lasttime);
        jo.addProperty("cnt", count);
        GouResponse m = new GouResponse(jo);
        m.method = "GetBalanceDetailsList";
        // refresh 1 posts under getYueDetail and any other value under getYueDetailBottom,
        // matching the two callbacks below.
        if (refresh == 1) {
            return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                    "getYueDetail", m);
        } else {
            return XiuGouHttpInternal.getInstance().doPost(this, UrlConfig.GOUHOST,
                    "getYueDetailBottom", m);
        }
    }

    public void getYueDetailCallback(String url, HttpJsonResponse json,
                                     AjaxStatus status) {
        final String METHOD = "getYueDetail";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        List<YueDetailItem> items = new ArrayList<YueDetailItem>();
        try {
            // Here result is read as an array straight from the top level, not as an object as in
            // the other shop replies.
            items = new Gson().fromJson(json.getBodyArray("result"),
                    new TypeToken<List<YueDetailItem>>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, items, status);
    }

    /**
     * Same parsing as getYueDetailCallback, delivered to getYueDetailBottomSuccess.
     */
    public void getYueDetailBottomCallback(String url, HttpJsonResponse json,
                                           AjaxStatus status) {
        final String METHOD = "getYueDetailBottom";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        List<YueDetailItem> items = new ArrayList<YueDetailItem>();
        try {
            items = new Gson().fromJson(json.getBodyArray("result"),
                    new TypeToken<List<YueDetailItem>>() {
                    }.getType());
        } catch (JsonIOException e) {
        }
        invokeSuccessMethod(METHOD, items, status);
    }

    /**
     * 余额支付
     */

    public HttpJsonResponse payMentYue(GouResponsePay pay) {
        // Blocking post of pay's string form to the PAYMENTYUE address; no check is made, so the
        // caller must inspect the reply.
        HttpJsonResponse iret = CustomerHttpClinet.doPostPay(shareAppKeyUtils.PAYMENTYUE, pay.toString());

        return iret;
    }

    /**
     * Delivers the fixed String "10" to payMentYueSuccess; the body is not read.
     */
    public void payMentYueCallback(String url, HttpJsonResponse json,
                                   AjaxStatus status) {
        final String METHOD = "payMentYue";
        boolean result = isSuccessResponse(callbackHandler, json, status,
                METHOD);
        if (!result) {
            return;
        }
        String PraiseCount = "10";
        invokeSuccessMethod(METHOD, PraiseCount, status);
    }

}
