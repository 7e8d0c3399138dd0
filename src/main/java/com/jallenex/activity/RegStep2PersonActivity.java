/*
 * Registration step that collects a nickname and a sex, checks them and sends them to the server
 * through Http. On success it saves them to SysPreferences and opens the photo step. The fields
 * nick and intSex are shared by onClick, the success handler and onResume. isSexOK decides whether
 * onResume clears the form or restores the saved values. A TextWatcher swaps the grey and green
 * next buttons, the skip link goes to XiuGouActivity, and the back key is held here.
 */
package com.jallenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.CircleTextView;
import com.jallenex.view.IMTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegStep2PersonActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private EditText edittext_name;
	private CircleTextView tv_circle_next_grey, tv_circle_next_lvse;
	private ImageView iv_man, iv_woman;
	private IMTextView tv_hulue;
	/**
	 * Created only on the first submit, in setPensonInfo, then reused.
	 */
	private Http http;

	private SmoothProgressBar smoothprogressbar;
	/**
	 * Both showprogressbar and hideprogressbar set this to GONE.
	 */
	private RelativeLayout rl_line;

	// 保存昵称
	private String nick = "";
	// 保存用户选择的性别
	private int intSex = 0;
	// 用户昵称是否通过验证
	private Boolean isNicOK = false;
	// 昵称和性别是否设置成功
	private Boolean isSexOK = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regstep2person);
		mContext = this;

		// When the status bar is translucent, the title placeholder is given the status bar's
		// height so content starts below it.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
			int SbHeight = Utils.getStatusBarHeight(this);
			layoutParams.height = SbHeight;
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}
		((ImageView) findViewById(R.id.mysuninfo_img_back))
				.setVisibility(View.GONE);

		edittext_name = (EditText) findViewById(R.id.edittext_name);
		edittext_name.setOnClickListener(this);
		edittext_name.setText("");
		// From here on, every edit decides which next button is shown.
		edittext_name.addTextChangedListener(nameWatcher);

		tv_circle_next_grey = (CircleTextView) findView(R.id.tv_circle_next_grey);
		tv_circle_next_grey.setOnClickListener(this);
		tv_circle_next_grey.setBackgroundColor(getResources().getColor(R.color.tv_bg_circle_grey));

		tv_circle_next_lvse = (CircleTextView) findView(R.id.tv_circle_next_lvse);
		tv_circle_next_lvse.setOnClickListener(this);
		tv_circle_next_lvse.setBackgroundColor(getResources().getColor(R.color.tv_gg_circle_lvse));

		iv_man = (ImageView) findViewById(R.id.iv_man);
		iv_man.setImageResource(R.drawable.search_radio_defort);
		iv_man.setOnClickListener(this);

		iv_woman = (ImageView) findViewById(R.id.iv_woman);
		iv_woman.setImageResource(R.drawable.search_radio_defort);
		iv_woman.setOnClickListener(this);

		tv_hulue = (IMTextView) findViewById(R.id.tv_hulue);
		tv_hulue.setOnClickListener(this);

		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
		rl_line = (RelativeLayout) findViewById(R.id.rl_line);
		// The form starts without a visible progress bar.
		hideprogressbar();

		// Runs on each creation, so the friend list gets an entry built from the stored config
		// values.
		updatefriend();

	}

	/**
	 * The green button is the one onClick treats as submit. The grey button's id is not matched
	 * there, so tapping it does nothing.
	 */
	private void showLvse() {
		tv_circle_next_grey.setVisibility(View.GONE);
		tv_circle_next_lvse.setVisibility(View.VISIBLE);
		tv_circle_next_lvse.setClickable(true);
	}

	private void showGrey() {
		tv_circle_next_grey.setVisibility(View.VISIBLE);
		tv_circle_next_lvse.setVisibility(View.GONE);
	}

	TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The text is trimmed, so a name of only spaces such as "  " keeps the grey button.
			if (!TextUtils.isEmpty(edittext_name.getText().toString().trim())) {
				showLvse();
			} else {
				showGrey();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// intSex is 0 while unset, 1 for man and 2 for woman, and the two radio images are kept
		// opposite.
		case R.id.iv_man:
			intSex = 1;
			iv_man.setImageResource(R.drawable.search_radio_sex);
			iv_woman.setImageResource(R.drawable.search_radio_defort);
			break;
		case R.id.iv_woman:
			intSex = 2;
			iv_woman.setImageResource(R.drawable.search_radio_sex);
			iv_man.setImageResource(R.drawable.search_radio_defort);

			break;
		case R.id.tv_circle_next_lvse:

			if (edittext_name != null) {
				// The trimmed name is kept in nick because the success handler saves it later.
				nick = edittext_name.getText().toString().trim();
				if (nick != null) {
					if (nick.equals("")) {
						JalleNexToast.makeText(RegStep2PersonActivity.this,
								"昵称不能为空", 0).show();
						break;
					} else {
						// A name is rejected when the helper returns false for the limit 12.
						boolean isStart = JalleNexTool.validateStrByLength(nick,
								12);
						if (!isStart) {
							JalleNexToast.makeText(RegStep2PersonActivity.this,
									"昵称最多6个汉字", 0).show();
							break;
						} else {
							// Inside brackets "|" is a literal, so the class holds <, >, /, ', "
							// and |. find() rejects on any single one, so "a<b" fails.
							String regEx = "[[<]|[>]|[/]|[']|[\"]]+";
							Pattern p = Pattern.compile(regEx);
							Matcher m = p.matcher(nick);
							boolean res = m.find();
							if (res) {
								JalleNexToast.makeText(
										RegStep2PersonActivity.this, "昵称中有特殊符号",
										0).show();
								break;
							}
						}
					}
				}
			}

			// Sex is checked only after the name passes, so at most one toast shows per tap.
			if (intSex == 0) {
				hideprogressbar();
				JalleNexToast.makeText(RegStep2PersonActivity.this, "请选择性别",
						0).show();
				break;
			}

			// The bar stays visible until the success or error handler hides it.
			showprogressbar();

			setPensonInfo(nick, intSex);

			break;
		// Skipping leaves this step without sending anything, and finish() removes it from the
		// back stack.
		case R.id.tv_hulue:
			Intent intent = new Intent(RegStep2PersonActivity.this,
					XiuGouActivity.class);
			startActivity(intent);
			finish();

			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The bar is hidden again when the user returns from the photo step.
		hideprogressbar();

		// Until the server has accepted the data, the name is cleared and both radio images are
		// reset.
		if (!isSexOK) {
			edittext_name.setText("");
			iv_woman.setImageResource(R.drawable.search_radio_defort);
			iv_man.setImageResource(R.drawable.search_radio_defort);

		} else {
			// Restores the saved values. USEX falls back to 1, so the man image is checked if
			// nothing was stored.
			nick = SysPreferences.getString("NICK", nick);
			edittext_name.setText(nick);
			intSex = SysPreferences.getInt("USEX", 1);
			if (intSex == 1) {
				iv_man.setImageResource(R.drawable.search_radio_sex);
				iv_woman.setImageResource(R.drawable.search_radio_defort);
			}
			if (intSex == 2) {
				iv_woman.setImageResource(R.drawable.search_radio_sex);
				iv_man.setImageResource(R.drawable.search_radio_defort);
			}
		}
	}

	/**
	 * Builds one item from the KKeyeKeyConfig keys userid, USERIMAG, NICK and USEX, then adds it
	 * to the shared primsgfirendlist instance.
	 */
	public void updatefriend() {
		primsgfrienditem item = new primsgfrienditem();
		item.uid = StringUtils.convertString(KKeyeKeyConfig.getInstance()
				.getString("userid", ""));
		item.setPic(KKeyeKeyConfig.getInstance().getString("USERIMAG", ""));
		item.nickname = KKeyeKeyConfig.getInstance().getString(
				"NICK", "");
		item.sex = KKeyeKeyConfig.getInstance().getInt(
				"USEX", 0);
		primsgfirendlist flist = primsgfirendlist.getInstance();
		flist.add(item);
		KKeyeKeyConfig.getInstance().getString(
				"token", "");
	}

	/**
	 * The sex code is sent in the form StringUtils.convertNumber gives it, e.g. 2 for woman.
	 */
	private void setPensonInfo(String content, int type) {

		if (null == http) {
			http = new Http(RegStep2PersonActivity.this);
		}
		http.USetPensonInfo(content, StringUtils.convertNumber(type));
	}

	/**
	 * On an ok response, isSexOK makes onResume restore the form. The photo step opens without
	 * finish(), so this screen stays beneath it.
	 */
	public void USetPensonInfoSuccess(HttpJsonResponse response) {
		if (response == null) {
			JalleNexToast.makeText(this, "昵称和性别设置失败", 0)
					.show();
		} else if (response.isOk()) {
			isSexOK = true;
			SysPreferences.putString("NICK", nick);
			SysPreferences.putInt("USEX", intSex);

			hideprogressbar();
			JalleNexToast.makeText(this, "昵称和性别设置成功", 0)
					.show();
			hideprogressbar();
			Intent intent = new Intent(RegStep2PersonActivity.this,
					RegStep2PersonPhotoActivity.class);
			startActivity(intent);

			updatefriend();

		}
	}

	/**
	 * Hides the bar so the user can press next again.
	 */
	public void onHttpError(String methodName, AjaxStatus status) {
		JalleNexToast.makeText(RegStep2PersonActivity.this, "网络错误,请重试.",
				0).show();
		hideprogressbar();
	}

	/**
	 * This overload only hides the bar and shows no toast.
	 */
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		hideprogressbar();
	}

	private void showprogressbar() {
		smoothprogressbar.setVisibility(View.VISIBLE);
		rl_line.setVisibility(View.GONE);
	}

	private void hideprogressbar() {
		smoothprogressbar.setVisibility(View.GONE);
		rl_line.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the back key from leaving this step.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
