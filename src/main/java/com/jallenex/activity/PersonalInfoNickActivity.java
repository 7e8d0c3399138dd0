/*
 * Edits the user's nickname. onCreate pads the title for a translucent status bar when Utils
 * reports one and loads the stored NICK. initUI wires the back, confirm and clear buttons. Confirm
 * trims the input, rejects empty, over-length or special-character names, closes at once when
 * nothing changed, and otherwise sends the name through Http.USetNick. USetNickSuccess saves NICK
 * and adds an updated entry for the current user to the primsgfirendlist singleton.
 */
package com.jallenex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalInfoNickActivity extends BaseActivity implements
		IHttpListener,View.OnClickListener {

	private EditText et_nick;
	private String nick;
	private String oldnick;
	private Http http;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfonickactivity);
		// The titlestatus view becomes a spacer as tall as the status bar, so the title content
		// sits below it.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
			int SbHeight = Utils.getStatusBarHeight(this);
			layoutParams.height = SbHeight;
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		// oldnick keeps the loaded value so that confirming an unchanged name can finish without a
		// request.
		oldnick = nick =SysPreferences.getString("NICK", "");
        initUI();
	}
   private void initUI(){
	   ImageView imgvnick =(ImageView)findViewById(R.id.mysunnick_img_back);
	   imgvnick.setOnClickListener(this);
	   IMTextView btnnickok =(IMTextView)findViewById(R.id.mysun_nick_nickok);
	   btnnickok.setOnClickListener(this);
	   ImageView imgvempty =(ImageView)findViewById(R.id.mysun_nick_image_right2);
	   imgvempty.setOnClickListener(this);
	   et_nick =(EditText)findViewById(R.id.mysun_nick_txt_nick);
	   et_nick.setText(nick);
   }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mysunnick_img_back:
			finish();
			break;
		case R.id.mysun_nick_nickok:
			if(et_nick!=null){
			nick = et_nick.getText().toString().trim();
			if (nick != null) {
				if(nick.equals("")){
					JalleNexToast.makeText(PersonalInfoNickActivity.this, "昵称不能为空", 0).show();
					return;
				}else
				if(nick.equals(oldnick)){
					JalleNexToast.makeText(PersonalInfoNickActivity.this, "昵称设置成功", 0).show();
					finish();
					return;
				}
				// The limit 12 is passed to JalleNexTool.validateStrByLength. When it returns
				// false, a length message is shown and nothing is sent.
				if(!JalleNexTool.validateStrByLength(nick, 12)){
					JalleNexToast.makeText(PersonalInfoNickActivity.this, "昵称最多6个汉字", 0).show();
		 			return;
		 		}
				// The nested classes join into one set of <, >, /, ', " and the literal |. find()
				// succeeds if any one of these occurs anywhere, so "a<b" or "a|b" is rejected.
				String regEx = "[[<]|[>]|[/]|[']|[\"]]+";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(nick);
				boolean res = m.find();
			 if (res) {
		 			JalleNexToast.makeText(PersonalInfoNickActivity.this, "昵称中有特殊符号", 0).show();
		 			return;
		 		}
			}
		  }
			UserSet(nick);
			break;
		case R.id.mysun_nick_image_right2:
			if(et_nick!=null)
			    et_nick.setText("");
			break;
		}
	}

	/**
	 * Http is created on first use with this activity as listener and reused on later confirms.
	 */
	public void UserSet(String content){
		if(http==null)
			http = new Http(this);
		http.USetNick(content);
    }
	
	
	/**
	 * NICK is stored before updatefriend runs, because updatefriend reads the nickname back from
	 * KKeyeKeyConfig. A null response only shows a failure toast and keeps the screen open.
	 */
	public void USetNickSuccess(HttpJsonResponse response) {
		if(response == null){
			JalleNexToast.makeText(PersonalInfoNickActivity.this, "昵称设置失败", 0).show();
		}else if(response.isOk()){
			 JalleNexToast.makeText(PersonalInfoNickActivity.this, "昵称设置成功", 0).show();
			 SysPreferences.putString("NICK", nick);
			 updatefriend();
			 finish();
		}
	}
		
	/**
	 * Builds an entry for the current user from the stored userid, USERIMAG, NICK and USEX (0 when
	 * absent) and adds it to the shared friend list.
	 */
	public void updatefriend() {
		primsgfrienditem item = new primsgfrienditem();
		item.uid = StringUtils.convertString(KKeyeKeyConfig.getInstance().getString(
				"userid", ""));
		item.setPic(KKeyeKeyConfig.getInstance().getString("USERIMAG", ""));
		item.nickname = KKeyeKeyConfig.getInstance().getString("NICK", "");
		item.sex = KKeyeKeyConfig.getInstance().getInt("USEX", 0);
		primsgfirendlist flist = primsgfirendlist.getInstance();
		flist.add(item);
	}
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		JalleNexToast.makeText(PersonalInfoNickActivity.this, "网络错误,请重试.", 0).show();
	}

	/**
	 * Errors that carry a JSON body are ignored, so the user sees no message for them.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
	}
	
	
}
