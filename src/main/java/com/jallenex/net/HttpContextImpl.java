/*
 * Reacts to request failures reported through the IHttpContext callbacks by showing toasts and,
 * when the login token has expired, by clearing the stored login state. method names the call in
 * log messages, and ac is the optional Activity used to open the login screen.
 */
package com.jallenex.net;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.MainApplication;
import com.jallenex.activity.RegLoginActivity;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;

public class HttpContextImpl extends IHttpContext {
    private String method;
    private Activity ac;

    public HttpContextImpl(String method) {
        this.method = method;
    }

    public HttpContextImpl(String method, Activity ac) {
        this.method = method;
        this.ac = ac;
    }

    @Override
    public void onHttpCodeError(AjaxStatus status) {
        int scode=status.getCode();
        String s=status.getMessage()+scode;
    }

    @Override
    public void onJsonCodeError(HttpJsonResponse json) {
        on500Error(json);
    }

    @Override
    public void onJsonParseError() {
        Log.d("onJsonParseError", "error on call:" + method);
    }

    /**
     * Shows the server's message only when it is non-empty; duration 0 is Toast.LENGTH_SHORT.
     */
    private void on500Error(HttpJsonResponse json) {
        if (!StringUtils.isEmpty(json.getMessage())) {
            Toast.makeText(MainApplication.getInstance(), json.getMessage(), 0).show();
        }
    }

    /**
     * Skips the toast for the config call; otherwise the text depends on Http.isNetworkAvailable,
     * a server-busy message when a network is up and a turn-on-network message when it is not.
     */
    private void onServerError() {
        if (method != "config") {
            Log.d("Http","error on call:"+method);
            JalleNexToast
                    .makeText(MainApplication.getInstance(), Http.isNetworkAvailable() ? "服务器休息一会,稍后再试."
                            : "网络不可用,请打开网络后再试.", 0)
                    .show();
        }
    }

    @Override
    public void onBusinessError(String str) {
        JalleNexToast.makeText(MainApplication.getInstance(), str, 0).show();
    }

    @Override
    public void onTokenExpired() {
        // isLogin and exitlogin are updated even without an Activity; resetting
        // ZIDONG_QIANDAO_DATE, the toast and the jump to RegLoginActivity need ac from the
        // two-argument constructor.
        KKeyeKeyConfig sharep = KKeyeKeyConfig.getInstance();
        sharep.putBoolean("isLogin", false);
        sharep.putInt("exitlogin", 1);
        if (ac != null) {
        	sharep.putLong("ZIDONG_QIANDAO_DATE", 0);
        	JalleNexToast.makeText(ac, "您的登录已过期，请重新登录", 0).show();
        	Intent intent=new Intent();
        	intent.setClass(ac, RegLoginActivity.class);
        	ac.startActivity(intent);	
        }
    }
}
