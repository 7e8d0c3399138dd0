/*
 * Both fields are public and set directly, with no constructor or checks, so orderid stays 0 and
 * pw stays null until assigned.
 */
package com.jallenex.struct;

import com.jallenex.bases.ResponseObject;

/**
 * A balance payment: the order and the md5 of the pay password. toString() gives the body that is
 * posted, {"orderid":123,"pw":"..."}.
 */
public class GouResponsePay extends ResponseObject {
	public long orderid;
	public String pw;
}
