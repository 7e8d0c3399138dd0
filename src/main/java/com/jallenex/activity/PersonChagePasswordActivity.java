/*
 * Lets the signed-in user change their password. onCreate reads the stored mobile number and
 * password hash from SysPreferences and binds the views. Tapping commit reads the three fields and
 * runs CheckValue. Only if every check passes does updatePwd send the current and new password
 * through a lazily created Http and show a progress dialog. The reply arrives in UpdatePwdSuccess
 * or one of the onHttpError overloads, which close the dialog and set the network-error tip's
 * visibility.
 */
package com.jallenex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.view.CustomProgressDialog;
import com.jallenex.view.IMTextView;

public class PersonChagePasswordActivity extends BaseActivity implements View.OnClickListener,IHttpListener {

	private IMTextView tx_mobile;

	private EditText  et_update_pwd;
	
	private EditText et_confirmation_pwd;
	private EditText pw_edit_current;
	private String mobile;
	private String pw_current;
	private String updatePwd;
	private String confirmationPwd;
    private String sonepwd;
	private CustomProgressDialog dialog;
	private Http http;
	private IMTextView net_error_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personchagepassword);
		mContext=this;
		// SysPreferences is filled from the KKeyeKeyConfig singleton when still null, because the
		// next two reads and the old-password check depend on it.
		if(SysPreferences==null){
  			  SysPreferences=KKeyeKeyConfig.getInstance();
  		}
		mobile=SysPreferences.getString("mobile","");
		sonepwd=SysPreferences.getString("password", "");
		tx_mobile=(IMTextView)findViewById(R.id.tx_mobile);
		tx_mobile.setText(mobile);
		findViewById(R.id.mysuninfo_img_back).setOnClickListener(this);
		findViewById(R.id.tv_commit).setOnClickListener(this);
		tx_mobile=(IMTextView)findViewById(R.id.tx_mobile);
		et_update_pwd=(EditText)findViewById(R.id.et_update_pwd);
		updatePwd=et_update_pwd.getText().toString().trim();
		et_confirmation_pwd=(EditText)findViewById(R.id.et_confirmation_pwd);
		confirmationPwd=et_confirmation_pwd.getText().toString().trim();
		pw_edit_current=(EditText)findViewById(R.id.pw_edit_current);
		net_error_tip = (IMTextView) findViewById(R.id.net_error_tip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mysuninfo_img_back:
			finish();
			break;
		case R.id.tv_commit:
			// The fields are read again on every tap, so validation sees what the user typed
			// rather than the values read in onCreate.
			updatePwd=et_update_pwd.getText().toString().trim();
			confirmationPwd=et_confirmation_pwd.getText().toString().trim();
			pw_current = pw_edit_current.getText().toString().trim();
			if (CheckValue(0)) {
				updatePwd(pw_current, confirmationPwd);
			}
			break;
		}
	}
	/**
	 * Checks run in a fixed order and stop at the first failure. A failure shows a toast and, for
	 * the field checks, hides the keyboard and focuses that field. The method returns true only
	 * when the else branch at the end is reached.
	 */
	private boolean CheckValue(int flag) {
		boolean isSuccess=false;
		
		if(pw_current.equals("")){
			hideSoft(pw_edit_current);
			JalleNexToast.makeText(PersonChagePasswordActivity.this, "请输入当前密码", 0).show();
			pw_edit_current.setFocusable(true);
			pw_edit_current.requestFocus();
		}else
			if(pw_current.length()>20||pw_current.length()<6){
			hideSoft(pw_edit_current);
			JalleNexToast.makeText(PersonChagePasswordActivity.this, "密码长度在6-20位之间，请重新设置", 0).show();
			pw_edit_current.setFocusable(true);
			pw_edit_current.requestFocus();
		}else
		  if(updatePwd.equals("")){
			hideSoft(et_update_pwd);
			JalleNexToast.makeText(PersonChagePasswordActivity.this, "请输入修改密码", 0).show();
			et_update_pwd.setFocusable(true);
			et_update_pwd.requestFocus();
		}else
			if(updatePwd.length()>20||updatePwd.length()<6){
			hideSoft(et_update_pwd);
			JalleNexToast.makeText(PersonChagePasswordActivity.this, "密码长度在6-20位之间，请重新设置", 0).show();
			et_update_pwd.setFocusable(true);
			et_update_pwd.requestFocus();
		}else
			if(confirmationPwd.equals("")){
			hideSoft(et_confirmation_pwd);
			JalleNexToast.makeText(PersonChagePasswordActivity.this, "请输入确认密码", 0).show();
			et_confirmation_pwd.setFocusable(true);
			et_confirmation_pwd.requestFocus();
		}else
			if(confirmationPwd.length()>20||confirmationPwd.length()<6){
			hideSoft(et_confirmation_pwd);
			JalleNexToast.makeText(PersonChagePasswordActivity.this, "密码长度在6-20位之间，请重新设置", 0).show();
			et_confirmation_pwd.setFocusable(true);
			et_confirmation_pwd.requestFocus();
		}else
		  if(!updatePwd.equals(confirmationPwd)){
			JalleNexToast.makeText(PersonChagePasswordActivity.this, "两次新密码不一致", 0).show();
		}else
			if(!SysPreferences.getString("password", "").equals(JalleNexTool.passwordHash(mobile, pw_current))){
				pw_current="";
				JalleNexToast.makeText(PersonChagePasswordActivity.this, "旧密码错误，请重新输入", 0).show();
		}else
		 if(pw_current.equals(updatePwd)){
				JalleNexToast.makeText(PersonChagePasswordActivity.this, "新、旧密码不能相同", 0).show();
		}else
			isSuccess=true;
		return isSuccess;
	}
     /**
      * Http is created on the first submit with this activity as its listener, then reused. The
      * progress dialog is shown after the request is issued.
      */
     public void updatePwd(String pwd,String newPwd){
    	 if (http == null)
 			http = new Http(this);
    	 http.UpdatePwd(pwd, newPwd);
    	 showDialog(mContext, "正在提交");
     }
     
	/**
	 * A null response counts as failure and closes the dialog. An ok response closes the dialog
	 * and the screen. A non-null response that is not ok is not handled in this method.
	 */
	public void UpdatePwdSuccess(HttpJsonResponse response) {
		net_error_tip.setVisibility(View.GONE);
		if(response == null){
			JalleNexToast.makeText(this, "密码修改失败", 0).show();
		    cancleDialog();
		}else if(response.isOk()){
			 JalleNexToast.makeText(this, "密码修改成功", 0).show();
			 cancleDialog();
			 this.finish();
		}
	}

	/**
	 * The keyboard is hidden through the window token of the given field, with flags 0.
	 */
	private void hideSoft(EditText et) {
		 // 强制隐藏键盘
        InputMethodManager imm = (InputMethodManager) et.getContext()
     		   .getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow( et.getWindowToken(),0);
	}
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		net_error_tip.setVisibility(View.VISIBLE);
		
	}
	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		net_error_tip.setVisibility(View.GONE);
		JalleNexToast.makeText(this, "当前密码不正确", 0).show();
	}

	
}
