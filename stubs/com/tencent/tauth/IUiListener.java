/*
 * Stand-in for com.tencent.tauth.IUiListener of the Tencent open SDK (not served), in its older
 * three-method form that the app implements.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
