/*
 * Runs the second registration step: it shows the phone number passed from step 1, requests an SMS
 * code, and registers with the phone, password and entered code. The end of the enter animation
 * sends the first code request, and a successful SMS reply starts a 60-second resend countdown.
 * Http reports back through this class as IHttpListener: REGServletSuccess stores the login state
 * and opens RegStep2PersonActivity, while both onHttpError variants show the message and re-enable
 * the register button. smobile, sonepwd and issendcode are shared between the click handlers, the
 * animation callback and these replies.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.jallenex.R;
import com.jallenex.baidupush.Utils;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.AddBookAsyncTask;
import com.jallenex.db.HomeItemDBAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.view.IMTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class RegStep2Activity extends BaseActivity implements View.OnClickListener,
		IHttpListener {

	private ImageView iv_reglogin_close, iv_reg_shu;
	private RelativeLayout rl_shape, rl_errortip, rl_line;
	private EditText  txtokpwdtrue;
	private IMTextView tv_reg_btn, tv_reg_btnphone, tv_reg_sendcode,
			tv_error_tip, tv_reg_phone;
	private SmoothProgressBar smoothprogressbar;
	private Http http;
	private String smobile = "";
	private String sonepwd = "";
	private boolean issendcode = false;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.regstep2);

		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Requires the extras bundle with PHONE and PWD put by
		// RegStep1Activity.onPositiveButtonClicked; getExtras returns null when no extras were
		// set.
		smobile = bundle.getString("PHONE");
		sonepwd = bundle.getString("PWD");
		initUI();

	}

	/**
	 * The progress bar and rl_line take turns in the same spot: one is shown while the other is
	 * hidden.
	 */
	private void showprogressbar() {
		smoothprogressbar.setVisibility(View.VISIBLE);
		rl_line.setVisibility(View.GONE);
	}

	private void hideprogressbar() {
		smoothprogressbar.setVisibility(View.GONE);
		rl_line.setVisibility(View.VISIBLE);
	}

	private void initUI() {
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
		rl_line = (RelativeLayout) findViewById(R.id.rl_line);
		hideprogressbar();
		rl_shape = (RelativeLayout) findViewById(R.id.rl_phone_pwd);
		iv_reglogin_close = (ImageView) findViewById(R.id.iv_reglogin_close);
		iv_reglogin_close.setVisibility(View.GONE);
		iv_reglogin_close.setOnClickListener(this);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		rl_errortip = (RelativeLayout) findViewById(R.id.rl_errortip);
		tv_reg_sendcode=(IMTextView) findViewById(R.id.tv_reg_sendcode);
		tv_reg_sendcode.setOnClickListener(this);
		tv_reg_btnphone = (IMTextView) findViewById(R.id.tv_reg_btnphone);
		tv_reg_btnphone.setOnClickListener(this);
		tv_reg_phone = (IMTextView) findViewById(R.id.tv_reg_phone);
		tv_reg_phone.setText(smobile);
		txtokpwdtrue = (EditText) findViewById(R.id.txtokpwdtrue);
		txtokpwdtrue.addTextChangedListener(etwatcher);
		tv_reg_btn = (IMTextView) findViewById(R.id.tv_reg_btn);
		tv_reg_btn.setOnClickListener(this);
		iv_reg_shu = (ImageView) findViewById(R.id.iv_reg_shu);

	}

	/**
	 * A code of at least 4 characters hides the keyboard and swaps the resend controls for the
	 * register button; deleting back below 4 swaps them back.
	 */
	private TextWatcher etwatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s != null) {
				if (s.length() >= 4) {
					hideSoft(txtokpwdtrue);
					showregbtn();
				} else {
					hideregbtn();
				}
				hideErrorTip();
			}
		}
	};

	private void showregbtn() {
		tv_reg_btn.setVisibility(View.VISIBLE);
		iv_reg_shu.setVisibility(View.GONE);
		tv_reg_sendcode.setVisibility(View.GONE);
		tv_reg_btnphone.setVisibility(View.GONE);
	}

	private void hideregbtn() {
		tv_reg_btn.setVisibility(View.GONE);
		iv_reg_shu.setVisibility(View.VISIBLE);
		tv_reg_sendcode.setVisibility(View.VISIBLE);
		tv_reg_btnphone.setVisibility(View.VISIBLE);
	}

	private void hideSoft(EditText et) {
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts from the send-code controls; the entered code is kept, but the button
		// only reappears after the next edit.
		hideregbtn();
		StartRegAnim();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_reglogin_close:
			EndRegAnim();
			break;
		case R.id.tv_reg_sendcode:
			hideErrorTip();
			// issendcode is set here so the enter animation's end does not send a second request.
			GetCodeServer();
			issendcode = true;
			break;
		case R.id.tv_reg_btn:
			// The button stays disabled while the request is in flight; it is re-enabled by
			// REGServletSuccess or either onHttpError.
			String scode = txtokpwdtrue.getText().toString().trim();
			Reg(scode);
			showprogressbar();
			tv_reg_btn.setEnabled(false);
			break;
		case R.id.tv_reg_btnphone:
			// 0 is RESULT_CANCELED, so RegStep1Activity's onActivityResult does not finish it, and
			// its onResume shows the form again.
			setResult(0);
			EndRegAnim();
			break;

		default:
			break;
		}
	}
	public void Reg(String scode) {
		if (http == null) {
			http = new Http(this);
		}
		http.REGServlet(smobile, sonepwd,scode);
	}
	/**
	 * Handles the registration reply: it clears home items through DeleteDBData, then stores
	 * isLogin, userid, token and the contact version, and starts push work.
	 */
	public void REGServletSuccess(HttpJsonResponse json) {
		DeleteDBData();
		KKeyeKeyConfig sysp = KKeyeKeyConfig.getInstance();
		String oldUserId = sysp.getString("userid",
				"");
		JsonObject jsobj = json.json;
		String userid = json.getNameString(jsobj, "userid");// 用户id
		String token = json.getNameString(jsobj, "token");

		long conver = json.getNameLong(jsobj, "contactver");// 通讯录版本号
		sysp.putBoolean("isLogin", true);
		sysp.putString("userid", userid);// 用户id
		sysp.putString("token", token);
		// The contact version arrives as a long and is narrowed to int; values beyond int range
		// would wrap.
		sysp.putInt("scver", (int) conver);// 通讯录版本号
		sysp.putString("USERIMAG", "");
		KKeyeKeyConfig.getInstance().putBoolean("KEYSUNTIP", false);
		
		tv_reg_btn.setEnabled(true);
		
		PushManager.startWork(getApplicationContext(), 0,Utils.getMetaValue(RegStep2Activity.this, "api_key"));
		Intent i = new Intent(this, RegStep2PersonActivity.class);
		startActivity(i);
		finish();
		hideprogressbar();
		EndRegAnim();
		
		// AddBookAsyncTask runs only when the userid changed; if the same user registers again it
		// is skipped.
		if (!oldUserId.equals(userid)) {
			{
				AddBookAsyncTask ABTask = new AddBookAsyncTask();
				ABTask.execute(1);
			}
		}
	}

	public void StartRegAnim() {
		rl_shape.clearAnimation();
		iv_reglogin_close.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.reglogin_enter);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_reglogin_close.setVisibility(View.VISIBLE);
				// The first code is requested automatically once the panel has entered, provided a
				// phone number was passed and no request was made yet. Because issendcode
				// persists, later resumes do not resend.
				if (smobile.length() > 0) {
					if (!issendcode) {
						GetCodeServer();
						issendcode = true;
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		rl_shape.setAnimation(anim);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void EndRegAnim() {
		rl_shape.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.reglogin_exit);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv_reglogin_close.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		rl_shape.startAnimation(anim);
	}

	public void showErrorTip(String smsg) {
		tv_error_tip.setText(smsg);
		rl_errortip.setVisibility(View.VISIBLE);
	}

	public void hideErrorTip() {
		rl_errortip.setVisibility(View.GONE);

	}

	/**
	 * Transport-level failure: the message comes from AjaxStatus, not from a response body.
	 */
	@Override
	public void onHttpError(String msg, AjaxStatus status) {
		String smsg = status.getMessage();
		showErrorTip(smsg);
		hideprogressbar();
		tv_reg_btn.setEnabled(true);
	}

	/**
	 * The countdown starts only after the server accepts the SMS request, so a failed request
	 * leaves the resend control usable.
	 */
	public void SMSServletSuccess(HttpJsonResponse json) {
		GetCode();

	}

	@Override
	public void onHttpError(String msg, AjaxStatus statu, HttpJsonResponse json) {

		String smsg = json.getMessage();
		// A positive server code brings the resend controls back so the user can request a new
		// code.
		if (json.getCode() > 0) {
			hideregbtn();
		}
		showErrorTip(smsg);
		hideprogressbar();
		tv_reg_btn.setEnabled(true);
	}

	/**
	 * Disables the resend control for 60 s and updates its label each second; onTick receives the
	 * remaining milliseconds, so 59400 shows 59. Each call creates a new timer.
	 */
	public void GetCode() {
		CountDownTimer mycount = new CountDownTimer(60000, 1000) {
			// 参数依次为总时长,和计时的时间间隔
			@Override
			public void onTick(long leftTime) {
				tv_reg_sendcode.setText(leftTime / 1000 + "秒后可重发");
				tv_reg_sendcode.setEnabled(false);
			}

			@Override
			public void onFinish() {
				tv_reg_sendcode.setEnabled(true);
				tv_reg_sendcode.setText("再次发送");

			}
		}.start();
	}

	public void GetCodeServer() {
		if (http == null) {
			http = new Http(this);
		}
		http.SMSServlet("1", smobile);// 发送注册验证码
	}

	/**
	 * Runs first in REGServletSuccess, so cached home items are cleared before the new login
	 * values are stored.
	 */
	private void DeleteDBData() {
		HomeItemDBAsyncTask HomeItemATask = new HomeItemDBAsyncTask();
		HomeItemATask.execute(11);
	}

}
