package com.jallenex.net;

/**
 * Server addresses. HOST (the social server, servlets below it) can be replaced at start by the
 * online config parameter "host" (see MainApplication); it must end with "/". The shop addresses
 * default to the same server on this machine and may be set the same way before requests go out.
 */
public class UrlConfig {

    public static String HOST = "http://127.0.0.1:8080/xiugou/";

    /** The shop server: every shop call is one POST of a GouResponse to this URL. */
    public static String GOUHOST = HOST + "GouServlet";

    /** Root of the shop web pages and pictures, without a trailing "/". */
    public static String GOU_IMAGE_URL = HOST + "shop";
}
