/*
 * Message-settings screen with two on/off toggles, sound and vibration, kept as ints under
 * "MSG_SETSHENGYIN" and "MSG_SETZHENDONG" in SysPreferences. It also has a button that clears all
 * chat records after a confirmation dialog. Both values are read when the activity object is
 * built, initUI draws the matching icons, and each tap updates the field, the preference and the
 * icon together.
 */
package com.jallenex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.PriMsgDBHelper;
import com.jallenex.utils.KKeyeKeyConfig;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class SetMsgActivity extends BaseActivity implements View.OnClickListener,ISimpleDialogListener {

	ImageView iv_back,msgset_shengyin,msgset_zhendong;
	RelativeLayout msgset_deleteall;
	/**
	 * Both values are read once at construction with a default of 0. A value of 1 shows
	 * control_close, and any other value shows control_open.
	 */
	int msgShengyin = SysPreferences.getInt("MSG_SETSHENGYIN", 0);
	int msgZhendong = SysPreferences.getInt("MSG_SETZHENDONG", 0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setmsgactivity);
		mContext = this;
		KKeyeKeyConfig.getInstance();
		initUI();
		setTheme(R.style.CustomLightThemezdy);
	}

	private void initUI() {
		iv_back = (ImageView) findView(R.id.img_back);
		iv_back.setOnClickListener(this);

		msgset_shengyin = (ImageView) findView(R.id.msgset_shengyin);
		msgset_shengyin.setOnClickListener(this);
		msgset_zhendong = (ImageView) findView(R.id.msgset_zhendong);
		msgset_zhendong.setOnClickListener(this);
		msgset_deleteall = (RelativeLayout) findView(R.id.msgset_deleteall);
		msgset_deleteall.setOnClickListener(this);

		if(msgShengyin==1){
			msgset_shengyin.setImageResource(R.drawable.control_close);
		}else{
			msgset_shengyin.setImageResource(R.drawable.control_open);
		}
		
		if(msgZhendong==1){
			msgset_zhendong.setImageResource(R.drawable.control_close);
		}else{
			msgset_zhendong.setImageResource(R.drawable.control_open);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.msgset_shengyin:{
				// Each tap flips the in-memory field as well as the stored value; the next tap
				// reads the field, not the preference, so the two must stay in step.
				if(msgShengyin==1){
					msgset_shengyin.setImageResource(R.drawable.control_open);
					SysPreferences.putInt("MSG_SETSHENGYIN",0);
					msgShengyin = 0;
				}else{
					msgset_shengyin.setImageResource(R.drawable.control_close);
					SysPreferences.putInt("MSG_SETSHENGYIN",1);
					msgShengyin = 1;
				}
			}break;
			case R.id.msgset_zhendong:{
				if(msgZhendong==1){
					msgset_zhendong.setImageResource(R.drawable.control_open);
					SysPreferences.putInt("MSG_SETZHENDONG",0);
					msgZhendong = 0;
				}else{
					msgset_zhendong.setImageResource(R.drawable.control_close);
					SysPreferences.putInt("MSG_SETZHENDONG",1);
					msgZhendong = 1;
				}
			}  break;
			case R.id.msgset_deleteall:{
				// This dialog can be dismissed by touching outside it, which leaves the records
				// untouched. Deletion happens only in onPositiveButtonClicked for request code 52.
				SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true)
				.setMessage("您确定要清除所有聊天记录吗？").setPositiveButtonText(" 确定").setNeutralButtonText("取消")
				.setRequestCode(52).show();
			}break;
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if(requestCode==52){
			// All records are deleted through the PriMsgDBHelper singleton. The screen stays open
			// afterwards, and nothing on it is refreshed.
			PriMsgDBHelper.getInstance().deleteAll();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
		
	}

	/**
	 * Cancel needs no action, because the dialog closes on its own and nothing has been changed
	 * yet.
	 */
	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
		
	}
	
}
