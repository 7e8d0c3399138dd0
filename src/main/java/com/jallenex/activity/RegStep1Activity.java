/*
 * Runs the first registration step: it collects a phone number and a password, validates both,
 * asks for confirmation in a dialog, then hands them to RegStep2Activity. CheckValue fills smobile
 * and sonepwd, and onPositiveButtonClicked reads them back into the Intent extras, so validation
 * must run before the dialog is shown. The panel rl_shape slides in through StartRegAnim on every
 * resume, and EndRegAnim slides it out and finishes the activity. When step 2 returns RESULT_OK
 * under request code 102, this activity reports RESULT_OK to its own caller and closes.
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

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.view.IMTextView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class RegStep1Activity extends BaseActivity implements  View.OnClickListener, ISimpleDialogListener {
	
	
	ImageView iv_reglogin_close;
	RelativeLayout rl_shape,rl_errortip;
	EditText EditTextMobile,txtokpwdtrue;
	IMTextView tv_reg_btn,tv_reg_tip,tv_reg_findpwd,tv_error_tip;
	private Http http;
	String smobile;
	String sonepwd;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.regstep1);	
		
		// SysPreferences is inherited from BaseActivity and is only filled here if the base left
		// it null.
		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		initUI();
		setTheme(R.style.CustomLightThemezdy);
		
	}
	
	
	private void initUI(){
		rl_shape = (RelativeLayout) findViewById(R.id.rl_phone_pwd);
		iv_reglogin_close = (ImageView) findViewById(R.id.iv_reglogin_close);		
		iv_reglogin_close.setVisibility(View.GONE);
		iv_reglogin_close.setOnClickListener(this);

		EditTextMobile=(EditText) findViewById(R.id.EditTextMobile);
		EditTextMobile.addTextChangedListener(etwatcher);
		txtokpwdtrue=(EditText) findViewById(R.id.txtokpwdtrue);
		txtokpwdtrue.addTextChangedListener(etwatcher2);
		tv_error_tip=(IMTextView) findViewById(R.id.tv_error_tip);
		rl_errortip=(RelativeLayout) findViewById(R.id.rl_errortip);
		tv_reg_tip=(IMTextView) findViewById(R.id.tv_reg_tip);
		tv_reg_btn=(IMTextView) findViewById(R.id.tv_reg_btn);
		tv_reg_btn.setOnClickListener(this);
		
	}
	/**
	 * Toggles the tip and the register button from the mobile field's text alone: any non-empty
	 * text shows the button and empty text hides it again. Every edit also clears a visible error
	 * tip.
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
				if(s.length()>=1){
					tv_reg_tip.setVisibility(View.GONE);	
					tv_reg_btn.setVisibility(View.VISIBLE);
				}else{
					tv_reg_tip.setVisibility(View.VISIBLE);	
					tv_reg_btn.setVisibility(View.GONE);
				}
				hideErrorTip();
			}
		}
	};
	
	/**
	 * Same rule as etwatcher but for the password field, so whichever field was edited last
	 * decides; clearing the password while the mobile still has text hides the button.
	 */
	private TextWatcher etwatcher2 = new TextWatcher() {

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
				if(s.length()>=1){
					tv_reg_tip.setVisibility(View.GONE);	
					tv_reg_btn.setVisibility(View.VISIBLE);
				}else{
					tv_reg_tip.setVisibility(View.VISIBLE);	
					tv_reg_btn.setVisibility(View.GONE);
				}
				hideErrorTip();
			}
		}
	};
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		StartRegAnim();
		hideErrorTip();
		// onPositiveButtonClicked disables the button and hides the panel before launching step 2,
		// so coming back here restores both.
		if(tv_reg_btn!=null)tv_reg_btn.setEnabled(true);
		if(rl_shape!=null)rl_shape.setVisibility(View.VISIBLE);
		
	}

	@Override
	public  void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_reglogin_close:
			EndRegAnim();
			break;
		case R.id.tv_reg_btn:
			// The dialog appears only when CheckValue passes; request code 42 is what
			// onPositiveButtonClicked matches, and the neutral button does nothing, so it just
			// dismisses.
			if(CheckValue(0))	
				SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setCancelable(true)
				.setMessage("我们将发送验证码到该手机: \r\n+86 "+smobile)
				.setPositiveButtonText(" 确定")
				.setNeutralButtonText("取消")
				.setRequestCode(42)
				.show();
			
			break;

		default:
			break;
		}
	}
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == 42) {
			Intent i = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("PHONE", smobile);
			bundle.putString("PWD", sonepwd);
			i.putExtras(bundle);
			i.setClass(this, RegStep2Activity.class);
			startActivityForResult(i, 102);
			// Disabling the button and hiding the form keeps a second launch of step 2 from
			// starting while it is open; onResume undoes this.
			tv_reg_btn.setEnabled(false);
			rl_shape.setVisibility(View.GONE);
			iv_reglogin_close.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}
	
	/**
	 * Shows the panel and plays the enter animation; the close button stays hidden until the
	 * animation ends, so the exit animation cannot start mid-entry.
	 */
	public void StartRegAnim() {
		if(rl_shape!=null){
		rl_shape.setVisibility(View.VISIBLE);
		rl_shape.clearAnimation();
		if(iv_reglogin_close!=null){
		iv_reglogin_close.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.reglogin_enter);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_reglogin_close.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// setAnimation only schedules the animation for the next draw, unlike startAnimation in
		// EndRegAnim, which fits being called from onResume before layout.
		rl_shape.setAnimation(anim);
		}
		}
	}
	
	/**
	 * Returns false for every key without calling super, so key-up events are reported as
	 * unhandled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * finish is delayed to onAnimationEnd so the exit animation is visible; the close button hides
	 * as soon as it starts so it cannot be tapped twice.
	 */
	public void EndRegAnim() {
		rl_shape.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.reglogin_exit);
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
	/**
	 * Checks mobile, then password, stopping at the first failure; each failure hides the
	 * keyboard, shows a tip and focuses the offending field. Both values are trimmed, so "  "
	 * counts as empty. Example: "12345" fails the length check; an 11-digit number with password
	 * "abc" fails the 6–20 rule; with "abcdef" it returns true.
	 */
	private boolean CheckValue( int type) {
		boolean bool=false;		
		smobile = EditTextMobile.getText().toString().trim();
		if (smobile.equals("")) {
			hideSoft(EditTextMobile);
			showErrorTip("请输入手机号码");
			EditTextMobile.setFocusable(true);
			EditTextMobile.requestFocus();
		} else {
			// Only a minimum of 11 characters is enforced; a 12-digit entry passes.
			if(smobile.length()<11){
				hideSoft(EditTextMobile);
				EditTextMobile.setFocusable(true);
				EditTextMobile.requestFocus();
				showErrorTip("输入正确手机号码");
			}else{
				sonepwd = txtokpwdtrue.getText().toString().trim();
				if (sonepwd.equals("")) {
					hideSoft(EditTextMobile);
					showErrorTip("请输入密码");
					txtokpwdtrue.setFocusable(true);
					txtokpwdtrue.requestFocus();
				}else{
					// Accepts 6 to 20 characters inclusive: 5 fails, 6 and 20 pass, 21 fails.
					if(sonepwd.length()>20||sonepwd.length()<6){
						hideSoft(EditTextMobile);
						showErrorTip("密码长度在6-20位之间，请重新设置");
						txtokpwdtrue.setFocusable(true);
						txtokpwdtrue.requestFocus();
					}else{
						bool=true;
					}
				}
			}
		}
		return bool;
	}
	
	private void hideSoft(EditText et){
		 InputMethodManager imm=(InputMethodManager)et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(et.getWindowToken(),0);
	}
	public void showErrorTip(String smsg){
		tv_error_tip.setText(smsg);
		rl_errortip.setVisibility(View.VISIBLE);
	}
	public void hideErrorTip(){
		if(rl_errortip!=null)rl_errortip.setVisibility(View.GONE);
	}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {  
		 super.onActivityResult(requestCode, resultCode, data);  
	        switch (requestCode)  
	        {  	   
	        // 102 is the request code used in onPositiveButtonClicked; any other result leaves
	        // step 1 open for another attempt.
	        case 102:  
	            if (resultCode == RESULT_OK)  
	            {  
	            	 setResult(RESULT_OK);    
	            	 finish();
	            }  	   
	            break;  
	        }   
	        
	    }  
}
