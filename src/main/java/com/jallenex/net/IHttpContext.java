package com.jallenex.net;

import com.androidquery.callback.AjaxStatus;

/**
 * The kinds of request failure Http reports; HttpContextImpl gives the user feedback for each.
 */
public abstract class IHttpContext {

    public abstract void onHttpCodeError(AjaxStatus status);

    public abstract void onJsonCodeError(HttpJsonResponse json);

    public abstract void onJsonParseError();

    public abstract void onBusinessError(String str);

    public abstract void onTokenExpired();
}
