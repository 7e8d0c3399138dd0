/*
 * Shows the signed-in user's QR code page: the stored nickname, the avatar loaded from its stored
 * address, and a QR image encoding the QR base URL with a user type and the stored user id
 * appended. The back button finishes the screen.
 */
package com.jallenex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.utils.AppUtils;
import com.jallenex.utils.ZxingEncodingHandler;
import com.jallenex.view.IMImageView;
import com.jallenex.view.IMTextView;

public class MyQRcodeActivity extends BaseActivity implements View.OnClickListener {

	private IMTextView tv_my_qr_name;
	private IMImageView iv_my_qr_icon;
	private ImageView iv_my_qr_code;

	/**
	 * Base address from shareAppKeyUtils; onCreate appends the query parameters to it directly.
	 */
	private String url = shareAppKeyUtils.QRCODEURL;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_my_qr_code);
		resetStatusBar();
		
		// With stored userid "88" this appends "qrtype=user&ui=88"; a missing id leaves "ui="
		// empty.
		url = url.concat("qrtype=user").concat("&ui=").concat(SysPreferences.getString("userid", ""));
		
		initUI();
		initData();
	}

	private void initData() {
		tv_my_qr_name.setText(SysPreferences.getString("NICK", ""));
		
		AppUtils.displayNetImage(iv_my_qr_icon, SysPreferences.getString("USERIMAG", ""), null, R.drawable.defalut_touxiang);
		
		// A null bitmap leaves the image view untouched.
		Bitmap bitmap = ZxingEncodingHandler.createQRImage(url);
		if(bitmap != null){
			iv_my_qr_code.setImageBitmap(bitmap);
		}
	}

	private void initUI() {
		((IMTextView)findView(R.id.title_Text)).setText("我的二维码");
		((ImageView)findView(R.id.iv_back)).setOnClickListener(this);
		iv_my_qr_icon = (IMImageView) findView(R.id.iv_my_qr_icon);
		tv_my_qr_name = (IMTextView) findView(R.id.tv_my_qr_name);
		iv_my_qr_code = (ImageView) findView(R.id.iv_my_qr_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
