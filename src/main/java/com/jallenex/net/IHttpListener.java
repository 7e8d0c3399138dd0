package com.jallenex.net;

import com.androidquery.callback.AjaxStatus;

/**
 * Implemented by screens that want to hear about failed requests. method is the METHOD name of the
 * Http callback. The first form is a transport error, an unreadable reply or an expired token;
 * the second is a reply whose "success" is false, with the server's errcode and error text.
 */
public interface IHttpListener {

    void onHttpError(String method, AjaxStatus status);

    void onHttpError(String method, AjaxStatus status, HttpJsonResponse json);
}
