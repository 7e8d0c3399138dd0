package com.jallenex.net;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jallenex.struct.GouResponse;
import com.jallenex.struct.XGAddressItem;
import com.jallenex.struct.XGRegpathitem;
import com.jallenex.utils.KKeyeKeyConfig;

import org.apache.http.entity.ByteArrayEntity;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the shop server's requests with AQuery; each reply goes to Http.<cb>Callback as in
 * HttpInternal.
 *
 * Wire format: one POST to UrlConfig.GOUHOST whose raw body (application/json, UTF-8) is the
 * GouResponse {"method": name, "params": {...}}; params always carry "userid" and "token" (the
 * stored login, "" when logged out). The reply is one JSON object with "success" and the data
 * inside "result". Http builds most calls itself (see Http.java for their method and params);
 * the ones named here send:
 *   ProductBoughtCount      {}
 *   FavoriteSupplierList    rf, ts, cnt
 *   AddFavoriteSupplier     supplierid
 *   DeleteFavoriteSupplier  supplierids [ ]
 *   DiscountProductList     rf, ts, cnt, suid (0 = all shops)
 *   NoDisProductList        rf, ts, cnt, suid
 *   ProductDetail           pid, suid, gbid
 *   AddAdress, ModifyAdress the XGAddressItem's fields (adressid, name, mobile, zipcode, adress,
 *                           regionid, regionpath, isdefault)
 *   GetRegions              parentid (0 = provinces)
 *   AdressList              adressid
 *   DeleteAdress            adressids [ ]
 *   SetDefaultAdress        adressid
 *   SetItemStar             itemid, star
 *   FavoriteList            rf, cnt, ts
 *   ReturnOrder             orderid, itemid, qty, reason, img
 *   RemoveFavorite          favoriteids [ ]
 *   AddFavorite             pid
 */
public class XiuGouHttpInternal {

    private static XiuGouHttpInternal instance;

    public static synchronized XiuGouHttpInternal getInstance() {
        if (instance == null) {
            instance = new XiuGouHttpInternal();
        }
        return instance;
    }

    private XiuGouHttpInternal() {
    }

    /** Posts m to host; the reply goes to http.<cbName>Callback. */
    public AQuery doPost(Http http, String host, String cbName, GouResponse m) {
        if (m.params == null) {
            m.params = new JsonObject();
        }
        m.params.addProperty("userid", KKeyeKeyConfig.getInstance().getString("userid", ""));
        m.params.addProperty("token", KKeyeKeyConfig.getInstance().getString("token", ""));
        ByteArrayEntity body = new ByteArrayEntity(m.toString().getBytes(Charset.forName("UTF-8")));
        body.setContentType("application/json;charset=UTF-8");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(AQuery.POST_ENTITY, body);
        return HttpInternal.ajax(http, host, params, cbName);
    }

    /** kv holds name, value, name, value ...; the callback is named after the Http request. */
    private AQuery call(Http http, String cb, String method, Object... kv) {
        JsonObject jo = new JsonObject();
        Gson gson = new Gson();
        for (int i = 0; i < kv.length; i += 2) {
            jo.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        }
        return send(http, cb, method, jo);
    }

    private AQuery send(Http http, String cb, String method, JsonObject params) {
        GouResponse m = new GouResponse(params);
        m.method = method;
        return doPost(http, UrlConfig.GOUHOST, cb, m);
    }

    public AQuery ProductBoughtCount(Http http) {
        return call(http, "ProductBoughtCount", "ProductBoughtCount");
    }

    public AQuery getFavoriteSupplierList(Http http, int refresh, String lasttime, int count) {
        return call(http, "getFavoriteSupplierList", "FavoriteSupplierList", "rf", refresh, "ts", lasttime,
                "cnt", count);
    }

    public AQuery getAddFavoriteSupplier(Http http, int supplierid) {
        return call(http, "getAddFavoriteSupplier", "AddFavoriteSupplier", "supplierid", supplierid);
    }

    public AQuery getDeleteFavoriteSupplier(Http http, List<Long> pidlist) {
        return call(http, "getDeleteFavoriteSupplier", "DeleteFavoriteSupplier", "supplierids", pidlist);
    }

    public AQuery getDiscountProductList(Http http, int refresh, String lasttime, int count, int suid) {
        return call(http, "getDiscountProductList", "DiscountProductList", "rf", refresh, "ts", lasttime,
                "cnt", count, "suid", suid);
    }

    public AQuery getNoDisProductList(Http http, int refresh, String lasttime, int count, int suid) {
        return call(http, "getNoDisProductList", "NoDisProductList", "rf", refresh, "ts", lasttime,
                "cnt", count, "suid", suid);
    }

    public AQuery getProductDetail(Http http, long pid, long suid, long gbid) {
        return call(http, "getProductDetail", "ProductDetail", "pid", pid, "suid", suid, "gbid", gbid);
    }

    public AQuery AddAdress(Http http, XGAddressItem xgAddressItem) {
        return send(http, "AddAdress", "AddAdress", new Gson().toJsonTree(xgAddressItem).getAsJsonObject());
    }

    public AQuery ModifyAdress(Http http, XGAddressItem xgAddressItem) {
        return send(http, "ModifyAdress", "ModifyAdress", new Gson().toJsonTree(xgAddressItem).getAsJsonObject());
    }

    public AQuery GetRegions(Http http, XGRegpathitem regpathitem) {
        return call(http, "GetRegions", "GetRegions", "parentid", regpathitem.getId());
    }

    public AQuery AdressList(Http http, long adress) {
        return call(http, "AdressList", "AdressList", "adressid", adress);
    }

    public AQuery DeleteAdress(Http http, List<Long> adressids) {
        return call(http, "DeleteAdress", "DeleteAdress", "adressids", adressids);
    }

    public AQuery SetDefaultAdress(Http http, long adressid) {
        return call(http, "SetDefaultAdress", "SetDefaultAdress", "adressid", adressid);
    }

    public AQuery setItemStar(Http http, long itemid, long star) {
        return call(http, "setItemStar", "SetItemStar", "itemid", itemid, "star", star);
    }

    public AQuery FavoriteList(Http http, long refresh, long count, long lasttime) {
        return call(http, "FavoriteList", "FavoriteList", "rf", refresh, "cnt", count, "ts", lasttime);
    }

    public AQuery ReturnOrder(Http http, long orderid, long itemid, int num, String reason, String img) {
        return call(http, "ReturnOrder", "ReturnOrder", "orderid", orderid, "itemid", itemid, "qty", num,
                "reason", reason, "img", img);
    }

    public AQuery RemoveFavorite(Http http, List<Long> favoriteids) {
        return call(http, "RemoveFavorite", "RemoveFavorite", "favoriteids", favoriteids);
    }

    public AQuery AddFavorite(Http http, long pid) {
        return call(http, "AddFavorite", "AddFavorite", "pid", pid);
    }
}
