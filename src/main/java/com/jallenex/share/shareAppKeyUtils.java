/*
 * Builds the payment, QR code and shop registration addresses by appending fixed suffixes to
 * UrlConfig.HOST, and holds the fixed share texts. The static block fills the addresses once, when
 * the class loads.
 */
package com.jallenex.share;

import com.jallenex.net.UrlConfig;

/**
 * Texts and web addresses used when sharing, paying and scanning. The addresses hang off
 * UrlConfig.HOST; CheckValue() derives them again, so call it after HOST has changed.
 */
public class shareAppKeyUtils {

    /** Balance payment: POST of the raw JSON {"orderid":..,"pw":md5}. */
    public static String PAYMENTYUE;
    /** Prefix of the app's own QR codes; "qrtype=user&ui=<id>" is appended. */
    public static String QRCODEURL;
    /** Web page where a merchant registers a shop. */
    public static String REGISTERURL;

    public static final String SHARE_FRIENDS = "邀请你一起来晒生活、逛好店，快来加入吧！";
    public static final String SHARE_GOODS = "发现一件好东西，分享给你看看";
    public static final String SHARE_SHUOSHUO = "分享一条精彩的秀，快来看看吧";
    public static final String FANLIDAOZHANGSTR = "返利在确认收货7天后到账";

    static {
        // Runs on first use of the class, so the three addresses are never null when read. They
        // keep the HOST seen at that moment until CheckValue runs again.
        CheckValue();
    }

    public static void CheckValue() {
        // No separator is added, so each address is HOST followed directly by its suffix.
        PAYMENTYUE = UrlConfig.HOST + "PayServlet";
        QRCODEURL = UrlConfig.HOST + "qrcode?";
        REGISTERURL = UrlConfig.HOST + "shop/register.html";
    }
}
