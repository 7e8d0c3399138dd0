/*
 * Second step of a phone-based password reset: it takes the phone number passed in as the "PHONE"
 * extra, requests an SMS verification code, checks the entered code and new password, and submits
 * them. Each resume plays the enter animation, and the first time it ends with a phone number
 * present, one code request is sent automatically. A successful SMS response starts a 60-second
 * resend countdown. A successful reset returns the new password to the caller through setResult
 * and closes the screen. Both error callbacks re-enable the two buttons, hide the progress bar and
 * show the message in the error tip.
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
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.view.IMTextView;
import com.umeng.analytics.MobclickAgent;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class LoginStep2Activity extends BaseActivity implements
		View.OnClickListener, IHttpListener {
	private static String TAG = LoginStep2Activity.class.getSimpleName();
	private SmoothProgressBar smoothprogressbar;

	private ImageView iv_reglogin_close;
	private EditText et_code;
	private EditText et_pwd;
	private IMTextView tv_login_reset;
	private IMTextView tv_reg_sendcode;
	private IMTextView tv_reg_phone;
	private IMTextView tv_error_tip;
	private Http http;
	/**
	 * Phone number from the "PHONE" extra, shown read-only and sent with both the SMS and reset
	 * requests; an empty value stops the automatic code request.
	 */
	private String smobile = "";
	/**
	 * New password, filled by CheckValue only after the code passes, so Reg must only run after
	 * CheckValue returns true.
	 */
	private String sonepwd = "";
	private String scode = "";
	private RelativeLayout rl_shape;
	private RelativeLayout rl_line;
	private RelativeLayout rl_errortip;
	/**
	 * Set once a code request has gone out, by button or by animation, so later resumes replay the
	 * animation without sending another SMS.
	 */
	private boolean issendcode = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loginstep2);
		if (SysPreferences == null)
			SysPreferences = KKeyeKeyConfig.getInstance();
		Intent intent = getIntent();
		// Assumes the launching intent carries extras; getExtras() is dereferenced directly.
		smobile = intent.getExtras().getString("PHONE");
		initUI();

	}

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
		// Starts with the thin line showing and the progress bar hidden; the two are always
		// swapped together.
		hideprogressbar();
		rl_shape = (RelativeLayout) findViewById(R.id.rl_phone_pwd);
		iv_reglogin_close = (ImageView) findViewById(R.id.iv_reglogin_close);
		iv_reglogin_close.setVisibility(View.GONE);
		iv_reglogin_close.setOnClickListener(this);

		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		rl_errortip = (RelativeLayout) findViewById(R.id.rl_errortip);

		tv_reg_sendcode = (IMTextView) findViewById(R.id.tv_reg_sendcode);
		tv_reg_sendcode.setOnClickListener(this);
		tv_login_reset = (IMTextView) findViewById(R.id.tv_login_reset);
		tv_login_reset.setOnClickListener(this);
		tv_reg_phone = (IMTextView) findViewById(R.id.tv_reg_phone);
		tv_reg_phone.setText(smobile);

		et_code = (EditText) findViewById(R.id.et_code);
		et_code.addTextChangedListener(etwatcher);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
	}

	private TextWatcher etwatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Typing four or more characters closes the keyboard, since that is the code's full
			// length; any edit also clears a stale error tip.
			if (s != null) {
				// the whole code has been entered
				if (s.length() >= 4) {
					hideSoft(et_code);
				}
				hideErrorTip();
			}

		}
	};

	/**
	 * Closes the soft keyboard through the window token of the given field, so it works whichever
	 * field had focus.
	 */
	private void hideSoft(EditText et) {
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

	}

	/**
	 * Checks run in screen order and stop at the first failure, showing its message and moving
	 * focus to the offending field; for example code "12" with any password fails at the length
	 * check and the password is never read.
	 */
	private boolean CheckValue(int type) {
		boolean result = false;
		scode = et_code.getText().toString().trim();
		if ("".equals(scode)) {
			hideSoft(et_code);
			showErrorTip("请输入验证码");
			et_code.setFocusable(true);
			et_code.requestFocus();
			return result;
		}
		if (scode.length() < 4) {
			hideSoft(et_code);
			et_code.setFocusable(true);
			et_code.requestFocus();
			showErrorTip("验证码为4位");
			return result;
		}
		sonepwd = et_pwd.getText().toString().trim();
		if ("".equals(sonepwd)) {
			hideSoft(et_pwd);
			showErrorTip("请输入密码");
			et_pwd.setFocusable(true);
			et_pwd.requestFocus();
			return result;
		}
		// Accepts 6 to 20 characters after trimming: "abc12" (5) and a 21-character entry are both
		// rejected.
		if (sonepwd.length()<6||sonepwd.length()>20) {
			 hideSoft(et_pwd);
			showErrorTip("密码长度在6-20位之间，请重新设置");
			et_pwd.setFocusable(true);
			et_pwd.requestFocus();
			return result;
		}
		result = true;
		return result;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reglogin_close:
			EndRegAnim();
			hideSoft(et_code);
			break;
		case R.id.tv_login_reset:
			// The reset button is disabled only when a request is actually sent; an error callback
			// turns it back on.
			if (CheckValue(0)) {
				Reg();
				showprogressbar();
				tv_login_reset.setEnabled(false);
			}
			hideSoft(et_code);
			break;
		case R.id.tv_reg_sendcode:
			hideErrorTip();
			// Disabled right away to block repeat taps; it is re-enabled by an error or when the
			// countdown finishes.
			GetCodeServer();
			tv_reg_sendcode.setEnabled(false);

			hideSoft(et_code);
			issendcode = true;
			break;
		}
	}

	public void StartRegAnim() {
		rl_shape.clearAnimation();
		iv_reglogin_close.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.reglogin_enter);

		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			// The close button appears only once the entry animation is done, and the automatic
			// code request waits for the same moment.
			public void onAnimationEnd(Animation animation) {
				iv_reglogin_close.setVisibility(View.VISIBLE);
				if (smobile.length() > 0 && !issendcode) {
					GetCodeServer();
					issendcode = true;
				}

			}
		});
		rl_shape.setAnimation(animation);

	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * The screen closes only when the exit animation ends; the close button is hidden as soon as
	 * it starts.
	 */
	public void EndRegAnim() {
		rl_shape.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.reglogin_exit);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				iv_reglogin_close.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		rl_shape.setAnimation(animation);
	}

	public void showErrorTip(String smsg) {
		tv_error_tip.setText(smsg);
		rl_errortip.setVisibility(View.VISIBLE);

	}

	public void hideErrorTip() {
		rl_errortip.setVisibility(View.GONE);

	}

	/**
	 * On a successful SMS response the resend countdown starts; failures go through onHttpError
	 * instead.
	 */
	public void SMSServletSuccess(HttpJsonResponse response) {
		GetCode();
	}

	public void onHttpError(String methodName, AjaxStatus status) {
		String smsg = status.getMessage();
		showErrorTip(smsg);
		tv_login_reset.setEnabled(true);
		tv_reg_sendcode.setEnabled(true);
		hideprogressbar();

	}

	/**
	 * Used when the server answered with an error payload; the payload's message replaces the tip
	 * text.
	 */
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		String msg = json.getMessage();
		tv_reg_sendcode.setEnabled(true);
		tv_login_reset.setEnabled(true);
		if (json.getCode() > 0) {

		}
		hideprogressbar();
		showErrorTip(msg);
	}

	/**
	 * Counts down 60 s in 1 s steps, keeping the send button disabled on every tick; with 45300 ms
	 * left, integer division shows 45 before the seconds suffix.
	 */
	public void GetCode() {
		CountDownTimer timer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				tv_reg_sendcode.setText(millisUntilFinished / 1000 + "秒后可重发");
				tv_reg_sendcode.setEnabled(false);
			}

			public void onFinish() {
				tv_reg_sendcode.setEnabled(true);
				tv_reg_sendcode.setText("再次发送");
			}

		};
		timer.start();
	}

	public void Reg() {
		if (http == null)
			http = new Http(this);
		// The Http helper is created lazily on first use and shared with GetCodeServer, with this
		// activity receiving its callbacks.
		http.Newpwd(smobile, sonepwd, scode);

	}

	public void GetCodeServer() {
		if (http == null)
			http = new Http(this);
		// "2" is passed as the first argument, together with the phone number.
		http.SMSServlet("2", smobile);

	}

	/**
	 * Saves the phone number under "mobile" so it persists, then hands the new password back under
	 * the "CODE" extra with RESULT_OK.
	 */
	public void NewpwdSuccess(HttpJsonResponse response) {

		KKeyeKeyConfig sysp = KKeyeKeyConfig.getInstance();
		sysp.putString("mobile", smobile);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("CODE", sonepwd);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		hideprogressbar();
		// Starts the exit animation, though the direct finish() right after closes the screen
		// without waiting for it.
		EndRegAnim();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the enter animation replays after returning from another
		// screen; issendcode keeps it from sending a second code.
		StartRegAnim();

		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
