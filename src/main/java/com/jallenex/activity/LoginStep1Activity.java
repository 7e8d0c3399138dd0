/*
 * Login screen that checks a phone number and password, sends them through Http, and handles the
 * replies through the IHttpListener error callbacks and loginSuccess. Values read by CheckValue
 * are kept in fields, so the login request and the saved profile use the input as it was at the
 * last check. The find-password link opens LoginStep2Activity with request code 103, and the
 * password it returns fills the password field. An entry animation shows the form panel. An exit
 * animation ends the activity, and the close button is reachable only between the two.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.baidu.android.pushservice.PushConstants;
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
import com.jallenex.utils.JalleNexTool;
import com.jallenex.view.IMTextView;
import com.umeng.analytics.MobclickAgent;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Acts as both the click listener and the HTTP callback target, so the Http instance created here
 * reports its errors back to this activity.
 */
public class LoginStep1Activity extends BaseActivity implements View.OnClickListener,IHttpListener{
	private static String TAG=LoginStep1Activity.class.getSimpleName();

	private RelativeLayout rl_errortip,rl_line;
	private EditText et_mobile,et_pwd;
	private IMTextView tv_error_tip,tv_login_findpwd;
	/**
	 * Hold the trimmed input from the last CheckValue run, not later edits; they start empty.
	 */
	private String smobile="",sonepwd="";
	private IMTextView tv_login_btn;
	/**
	 * Created on the first valid login tap and reused for later taps.
	 */
	private Http http;

	private RelativeLayout rl_shape;
	private ImageView iv_reglogin_close,iv_reg_shu;
	private SmoothProgressBar smoothprogressbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginstep1);
		// Fills the inherited preference holder only when it is still null.
		if(SysPreferences==null){
			SysPreferences=KKeyeKeyConfig.getInstance();
		}
		initUI();
	}


	private void showprogressbar(){
		smoothprogressbar.setVisibility(View.VISIBLE);
		rl_line.setVisibility(View.GONE);
	}
	private void hideprogressbar(){
		smoothprogressbar.setVisibility(View.GONE);
		rl_line.setVisibility(View.VISIBLE);
	}
	private void initUI() {
		smoothprogressbar=(SmoothProgressBar)findViewById(R.id.smoothprogressbar);
		rl_line=(RelativeLayout)findViewById(R.id.rl_line);
		// The progress bar and the line view swap visibility; the screen starts with the line
		// showing.
		hideprogressbar();
		rl_shape = (RelativeLayout) findViewById(R.id.rl_phone_pwd);
		iv_reglogin_close = (ImageView) findViewById(R.id.iv_reglogin_close);
		// Stays hidden until the entry animation ends, so the exit animation cannot be started
		// during entry.
		iv_reglogin_close.setVisibility(View.GONE);
		iv_reglogin_close.setOnClickListener(this);

		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		rl_errortip=(RelativeLayout)findViewById(R.id.rl_errortip);
	    tv_login_findpwd=(IMTextView)findViewById(R.id.tv_login_findpwd);
		tv_login_findpwd.setOnClickListener(this);
		tv_login_btn=(IMTextView)findViewById(R.id.tv_login_btn);
		tv_login_btn.setOnClickListener(this);

		et_mobile=(EditText)findViewById(R.id.EditTextMobile);
		et_mobile.addTextChangedListener(etwatcher);
		et_pwd=(EditText)findViewById(R.id.txtokpwdtrue);
		et_pwd.addTextChangedListener(etwatcher2);
		iv_reg_shu = (ImageView) findViewById(R.id.iv_reg_shu);
		// Prefills the number saved by an earlier successful login. This local shadows the smobile
		// field, which stays empty until CheckValue runs.
		String smobile = KKeyeKeyConfig.getInstance().getString("mobile", "");
		if (!smobile.equals("")) {
			et_mobile.setText(smobile);
		}
	}

	/**
	 * Both watchers only clear the error tip as soon as the text of their field changes.
	 */
	private TextWatcher etwatcher2=new TextWatcher(){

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
			hideErrorTip();
		}
		
	};
	private TextWatcher etwatcher=new TextWatcher(){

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
			hideErrorTip();
		}

	};
	/**
	 * Type 1 checks the phone only, which is the find-password path; any other type also checks
	 * the password. The trimmed phone must be non-empty and at least 11 characters, so a
	 * 10-character entry fails; no upper limit or digit check applies. The password must be 6 to
	 * 20 characters, so both 5 and 21 fail. Each failure hides the keyboard, shows a tip and
	 * focuses the offending field.
	 */
	private boolean CheckValue(int type){
		smobile=et_mobile.getText().toString().trim();
		if(smobile.equals("")){
		    hideSoft(et_mobile);
			showErrorTip("请输入手机号码");
			et_mobile.setFocusable(true);
			et_mobile.requestFocus();
			return false;
		}else if(smobile.length()<11){
			hideSoft(et_mobile);
			et_mobile.setFocusable(true);
			et_mobile.requestFocus();
			showErrorTip("输入正确手机号码");
			return false;
		}
		if(type==1){
			return true;
		}
		sonepwd=et_pwd.getText().toString().trim();
		if(sonepwd.equals("")){
			hideSoft(et_pwd);
			showErrorTip("请输入密码");
			et_pwd.setFocusable(true);
			et_pwd.requestFocus();
			return false;
		}
		if(sonepwd.length()>20||sonepwd.length()<6){
			hideSoft(et_pwd);
			showErrorTip("密码长度在6-20位之间，请重新设置");
			et_pwd.setFocusable(true);
			et_pwd.requestFocus();
			return false;
		}
		return true;
	}
	private void hideSoft(EditText et){
		// Uses the field's window token, so only the keyboard of the window holding that field is
		// hidden.
		InputMethodManager imm = (InputMethodManager)et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(),0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the link that onClick disabled when LoginStep2Activity opened, and replays
		// the entry animation on every resume.
		tv_login_findpwd.setEnabled(true);
		StartRegAnim();
		// Paired with onPageEnd in onPause for page timing.
		MobclickAgent.onPageStart(TAG); 

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_reglogin_close:
			EndRegAnim();
			hideSoft(et_mobile);
			break;
		case R.id.tv_login_btn://登录
			hideErrorTip();
			// Runs the full check before any request. The progress bar stays up until an error
			// callback or loginSuccess hides it.
			if(CheckValue(0)){
				if(http==null){
					http=new Http(this);
				}
				showprogressbar();
				// Sends the values CheckValue has just stored.
				http.login(smobile,sonepwd);

				hideSoft(et_mobile);
			}
			break;
		case R.id.tv_login_findpwd: //没密码
			if(CheckValue(1)){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("PHONE",smobile);
				intent.putExtras(bundle);
				intent.setClass(LoginStep1Activity.this, LoginStep2Activity.class);
				// The result for request 103 arrives in onActivityResult, which shows the hidden
				// form panel again.
				startActivityForResult(intent, 103);
				tv_login_findpwd.setEnabled(false);
				rl_shape.setVisibility(View.GONE);
				iv_reglogin_close.setVisibility(View.GONE);
				hideSoft(et_mobile);
			}
			break;
		default:
				 break;
		}
	}
	

	/**
	 * 动态绘制注册先渐变后直线显示 注册界面
	 * */
	public void StartRegAnim() {
		rl_shape.clearAnimation();
		iv_reglogin_close.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.reglogin_enter);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The close button appears only once the panel has finished entering.
				iv_reglogin_close.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		rl_shape.setAnimation(animation);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Returns false for every key-up, reporting it as unhandled without calling the
	    // superclass.
	    return false;
	}
	/**
	 *  注册渐变，先直线后渐变到消失
	 * */
	public void EndRegAnim() {
		rl_shape.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.reglogin_exit);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				iv_reglogin_close.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The activity ends only when the exit animation completes.
				LoginStep1Activity.this.finish();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		rl_shape.startAnimation(animation);
	}

	public void showErrorTip(String smsg){
		tv_error_tip.setText(smsg);
		rl_errortip.setVisibility(View.VISIBLE);
	}
	public void hideErrorTip(){
		 rl_errortip.setVisibility(View.GONE);
	}
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		String smsg=status.getMessage();
		// Code -101 replaces the library message with a fixed network text. Any other code shows
		// the AjaxStatus message unchanged.
		if(status.getCode()==-101){
			//网络不可用
			smsg="网络不可用,请打开网络后重试.";
		}
		showErrorTip(smsg);
		hideprogressbar();
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,HttpJsonResponse json) {
		// Shows the message parsed from the server's JSON body.
		String msg =json.getMessage();
		showErrorTip(msg);
		hideprogressbar();
	}

	public void loginSuccess(HttpJsonResponse response){
		// Compares the saved number with the untrimmed field text, while the number saved below is
		// the trimmed smobile. A trailing space therefore counts as a new account, which clears
		// local data and resets KEYSUNTIP.
		if(KKeyeKeyConfig.getInstance().getString("mobile","").equals(et_mobile.getText().toString())==false){
			//不一样换账号了
			DeleteDbData();
			KKeyeKeyConfig.getInstance().putBoolean("KEYSUNTIP",false);
		}
		// Read before the new userid overwrites it, for the comparison further down.
		String oldUserId=KKeyeKeyConfig.getInstance().getString("userid", "");
		JsonObject jsonObject=response.json;
		String userid=response.getNameString(jsonObject, "userid");
		String token=response.getNameString(jsonObject, "token");
		String nick=response.getNameString(jsonObject, "nickname");
		int sex=response.getNameInt(jsonObject, "sex");
		String imgurl=response.getNameString(jsonObject, "pic");
		long conver=response.getNameLong(jsonObject, "contactver");
		KKeyeKeyConfig sysp=KKeyeKeyConfig.getInstance();
		sysp.putBoolean("isLogin", true);
		sysp.putString("userid",userid);
		sysp.putString("token",token);
		// The contact version is read as a long and narrowed to int, so values beyond the int
		// range wrap.
		sysp.putInt("scver", (int)conver);
		sysp.putString("mobile", smobile);
		sysp.putString("NICK", nick);
		sysp.putInt("USEX", sex);
		sysp.putString("USERIMAG", imgurl);
		// Stores a value derived from both the mobile number and the password instead of the
		// password text.
		sysp.putString("password", JalleNexTool.passwordHash(smobile, sonepwd));


		// Starts push registration using the api_key read from the app's metadata.
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, Utils.getMetaValue(this, "api_key"));

		JalleNexTool.getMsg(this);
		setResult(RESULT_OK);
		hideprogressbar();
		EndRegAnim();
		// The contact task runs only when the user id changed. A first login with no stored id
		// counts as a change, since the stored default is an empty string.
		if(!oldUserId.equals(userid))
		{
			//加载系统好友
			AddBookAsyncTask task=new AddBookAsyncTask();
			task.execute(1);
		}
		this.finish();
	}

	private void DeleteDbData(){
		HomeItemDBAsyncTask HomeItemATask=new HomeItemDBAsyncTask();
		// Starts the task with argument 11 and does not wait for it to finish.
		HomeItemATask.execute(11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		String spwd;
		// Only request 103 is handled. The panel is shown again whatever the result, and the
		// password is filled only when the result is OK and extras are present.
		switch (requestCode) {
		case 103:
			if (resultCode == RESULT_OK) {
				bundle = data.getExtras();
				if (bundle != null) {
					spwd=bundle.getString("CODE");
					et_pwd.setText(spwd);
				}
			}
			rl_shape.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
	}
	

}
