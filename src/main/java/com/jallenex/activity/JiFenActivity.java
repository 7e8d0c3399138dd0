/*
 * Loads the point details for the current account through Http and shows them once the reply
 * arrives. onCreate builds the views, hides the content block and starts the request under a
 * progress dialog. getJiFenDetailSuccess fills the totals, ranks, VIP row and nine task rows, then
 * reveals the content. Either onHttpError overload closes the dialog and shows a message in the
 * error panel instead. The views must be looked up before the request starts, because every
 * callback writes to them.
 */
package com.jallenex.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.PointTask;
import com.jallenex.struct.UserPoint;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.FlowLayout;
import com.jallenex.view.IMTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

/**
 * Acts as its own IHttpListener for the request's error callbacks and as the click listener for
 * the back image.
 */
public class JiFenActivity extends BaseActivity implements IHttpListener,
		View.OnClickListener {

	private static final String TAG = JiFenActivity.class.getSimpleName();

	/**
	 * Created on the first initData call and kept for reuse; the Http object is given this
	 * activity as its listener.
	 */
	private Http http;
	/**
	 * Container shared by the error text and the progress bar; showprogressorerror decides which
	 * of the two is visible inside it.
	 */
	private RelativeLayout rl_errororprogress;
	private LinearLayout rl_jifen_bg;
	private IMTextView tv_error_tip;
	private SmoothProgressBar smoothprogressbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen);
		// When handleTranslucentStatus returns true, the title spacer is set to the status bar
		// height and shown so the layout starts below the bar.
		if (Utils.handleTranslucentStatus(this, false, 0)) {
			LinearLayout ll_title = (LinearLayout)findViewById(R.id.titlestatus);
			ViewGroup.LayoutParams layoutParams = ll_title.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			ll_title.setLayoutParams(layoutParams);
			ll_title.setVisibility(View.VISIBLE);
		}

		// initUI must run first, since the callbacks started by initData use rl_jifen_bg and the
		// error tip views.
		initUI();
		initData();
	}

	private void initUI() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		rl_jifen_bg = (LinearLayout) findViewById(R.id.rl_jifen_bg);
		// Stays hidden until the success callback has filled every row.
		rl_jifen_bg.setVisibility(View.GONE);

		initErrorTip();
	}

	private void initErrorTip() {
		rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
		tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
		smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
	}

	/**
	 * Type 0 shows smsg and hides the bar, and type 1 shows only the bar; any other type makes the
	 * container visible and leaves both children as they were.
	 */
	private void showprogressorerror(String smsg, int type) {
		rl_errororprogress.setVisibility(View.VISIBLE);

		if (type == 0) {
			tv_error_tip.setText(smsg);

			tv_error_tip.setVisibility(View.VISIBLE);
			smoothprogressbar.setVisibility(View.GONE);
		} else if (type == 1) {
			tv_error_tip.setVisibility(View.GONE);
			smoothprogressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the whole error or progress panel, whichever child is showing.
	 */
	public void hideErrorTip() {
		rl_errororprogress.setVisibility(View.GONE);
	}

	private void initData() {
		if (http == null) {
			http = new Http(this);
		}
		// Each callback calls cancleDialog, so the dialog opened here closes on both success and
		// failure.
		showDialog(this);
		http.getJiFenDetail();
	}

	/**
	 * Writes each value into its views, in most cases by passing the view's current text and the
	 * number to StringUtils.replaceNumber.
	 */
	public void getJiFenDetailSuccess(UserPoint up) {
		cancleDialog();
		// A null reply is replaced by a new UserPoint, so the views show whatever defaults that
		// object holds.
		if (up == null)
			up = new UserPoint();

		long jingyan_total = up.experience;
		long leifeng_total = up.contribution;
		long dou_total = up.showbean;
		long rank_jingyan = up.experiencerank;
		long rank_leifeng = up.contributionrank;

		IMTextView tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_total);
		tv.setText(jingyan_total + "");

		tv = (IMTextView) findViewById(R.id.tv_jifen_leifeng_total);
		tv.setText(leifeng_total + "");

		tv = (IMTextView) findViewById(R.id.tv_jifen_dou_total);
		tv.setText(dou_total + "");

		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_rankofpyq);
		tv.setText(StringUtils.replaceNumber(tv.getText(), rank_jingyan));

		tv = (IMTextView) findViewById(R.id.tv_jifen_leifeng_rankofpyq);
		tv.setText(StringUtils.replaceNumber(tv.getText(), rank_leifeng));

		long jifen_vip_grow = up.growup;
		long viplevel = up.viplevel;
		tv = (IMTextView) findViewById(R.id.tv_jifen_vip_level);
		// The drawable is looked up by the name "vip" plus the level, so level 2 looks up "vip2".
		// A negative id clears the right-hand drawable.
		int vipResid = Utils.getDrawableId("vip" + viplevel);
		if (vipResid > -1) {
			Drawable drawable = getResources().getDrawable(vipResid);
			if (drawable != null)// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
			tv.setCompoundDrawables(null, null, drawable, null);
		} else
			tv.setCompoundDrawables(null, null, null, null);

		tv = (IMTextView) findViewById(R.id.tv_jifen_vip_grow);
		tv.setText(StringUtils.replaceNumber(tv.getText(), jifen_vip_grow));

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_jifen_vip);
		// Walks the row from its last child. Each IMTextView lowers vipCnt and loses its
		// background until vipCnt is no greater than viplevel. Any other child is painted #ffc231.
		// With viplevel 3, the last two text views are cleared and the third from the end stops
		// the loop. Earlier children stay untouched.
		int vipCnt = 5;
		for (int i = ll.getChildCount() - 1; i >= 0; i--) {
			View v = ll.getChildAt(i);
			if (v instanceof IMTextView) {
				if (vipCnt <= viplevel)
					break;
				vipCnt--;
				v.setBackgroundDrawable(null);
			} else
				v.setBackgroundColor(Color.parseColor("#ffc231"));
		}

		List<PointTask> taskList = up.pointtasklist;
		// With fewer than nine tasks the method returns here, before the content block is made
		// visible, so it stays hidden.
		if (taskList == null || taskList.size() < 9)
			return;

		// Each list position from 0 to 8 is bound to its own fixed set of views. The long fields
		// are narrowed to int before display.
		PointTask pt = taskList.get(0);
		int jingyan_login = (int) pt.experience;
		int dou_login = (int) pt.showbean;
		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_login);
		tv.setText(StringUtils.replaceNumber(tv.getText(), jingyan_login));

		tv = (IMTextView) findViewById(R.id.tv_jifen_dou_login);
		tv.setText(StringUtils.replaceNumber(tv.getText(), dou_login));

		pt = taskList.get(1);
		int pb_pubshow_max = (int) pt.experiencelimit;
		int pb_pubshow_val = (int) pt.experience;
		int dou_pubshow_max = (int) pt.showbeanlimit;
		int dou_pubshow_val = (int) pt.showbean;
		ProgressBar pb = (ProgressBar) findViewById(R.id.pb_jifen_pubshow);
		// The task's experience limit becomes the bar maximum and its earned experience becomes
		// the progress.
		pb.setMax(pb_pubshow_max);
		pb.setProgress(pb_pubshow_val);
		FlowLayout fl = (FlowLayout) findViewById(R.id.fl_jifen_dou_pubshow);
		// The earned beans are drawn as icons, and the text shows earned against limit.
		createDouList(fl, dou_pubshow_val);
		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_pubshow);
		tv.setText(StringUtils.replaceNumber(tv.getText(), pb_pubshow_val,
				pb_pubshow_max));
		tv = (IMTextView) findViewById(R.id.tv_jifen_dou_pubshow);
		tv.setText(StringUtils.replaceNumber(tv.getText(), dou_pubshow_val,
				dou_pubshow_max));

		pt = taskList.get(2);
		int pb_pubshaidan_max = (int) pt.experiencelimit;
		int pb_pubshaidan_val = (int) pt.experience;
		int dou_pubshaidan_max = (int) pt.showbeanlimit;
		int dou_pubshaidan_val = (int) pt.showbean;
		ProgressBar pb1 = (ProgressBar) findViewById(R.id.pb_jifen_pubshaidan);
		pb1.setMax(pb_pubshaidan_max);
		pb1.setProgress(pb_pubshaidan_val);
		FlowLayout fl1 = (FlowLayout) findViewById(R.id.fl_jifen_dou_pubshaidan);
		createDouList(fl1, dou_pubshaidan_val);
		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_pubshaidan);
		tv.setText(StringUtils.replaceNumber(tv.getText(), pb_pubshaidan_val,
				pb_pubshaidan_max));
		tv = (IMTextView) findViewById(R.id.tv_jifen_dou_pubshaidan);
		tv.setText(StringUtils.replaceNumber(tv.getText(), dou_pubshaidan_val,
				dou_pubshaidan_max));

		pt = taskList.get(3);
		int pb_pubcomment_max = (int) pt.experiencelimit;
		int pb_pubcomment_val = (int) pt.experience;
		int dou_pubcomment_max = (int) pt.showbeanlimit;
		int dou_pubcomment_val = (int) pt.showbean;
		ProgressBar pb2 = (ProgressBar) findViewById(R.id.pb_jifen_pubcomment);
		pb2.setMax(pb_pubcomment_max);
		pb2.setProgress(pb_pubcomment_val);
		FlowLayout fl2 = (FlowLayout) findViewById(R.id.fl_jifen_dou_pubcomment);
		createDouList(fl2, dou_pubcomment_val);
		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_pubcomment);
		tv.setText(StringUtils.replaceNumber(tv.getText(), pb_pubcomment_val,
				pb_pubcomment_max));
		tv = (IMTextView) findViewById(R.id.tv_jifen_dou_pubcomment);
		tv.setText(StringUtils.replaceNumber(tv.getText(), dou_pubcomment_val,
				dou_pubcomment_max));

		// Positions 4 to 6 carry only experience with a limit, so they have no bean row.
		pt = taskList.get(4);
		int jingyan_like_max = (int) pt.experiencelimit;
		int jingyan_like_val = (int) pt.experience;
		ProgressBar pb3 = (ProgressBar) findViewById(R.id.pb_jifen_like);
		pb3.setMax(jingyan_like_max);
		pb3.setProgress(jingyan_like_val);
		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_like);
		tv.setText(StringUtils.replaceNumber(tv.getText(), jingyan_like_val,
				jingyan_like_max));

		pt = taskList.get(5);
		int jingyan_commented_max = (int) pt.experiencelimit;
		int jingyan_commented_val = (int) pt.experience;
		ProgressBar pb4 = (ProgressBar) findViewById(R.id.pb_jifen_commented);
		pb4.setMax(jingyan_commented_max);
		pb4.setProgress(jingyan_commented_val);
		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_commented);
		tv.setText(StringUtils.replaceNumber(tv.getText(),
				jingyan_commented_val, jingyan_commented_max));

		pt = taskList.get(6);
		int jingyan_liked_max = (int) pt.experiencelimit;
		int jingyan_liked_val = (int) pt.experience;
		ProgressBar pb5 = (ProgressBar) findViewById(R.id.pb_jifen_liked);
		pb5.setMax(jingyan_liked_max);
		pb5.setProgress(jingyan_liked_val);
		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_liked);
		tv.setText(StringUtils.replaceNumber(tv.getText(), jingyan_liked_val,
				jingyan_liked_max));

		// Position 7 has no limits; only the plain experience and bean amounts are shown.
		pt = taskList.get(7);
		int jingyan_tonged = (int) pt.experience;
		int dou_tonged = (int) pt.showbean;
		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_tonged);
		tv.setText(StringUtils.replaceNumber(tv.getText(), jingyan_tonged));
		tv = (IMTextView) findViewById(R.id.tv_jifen_dou_tonged);
		tv.setText(StringUtils.replaceNumber(tv.getText(), dou_tonged));

		// Position 8 combines a limited experience value with plain bean and growth amounts.
		pt = taskList.get(8);
		int jingyan_buy_max = (int) pt.experiencelimit;
		int jingyan_buy_val = (int) pt.experience;
		int dou_buy = (int) pt.showbean;
		int grow_buy = (int) pt.growup;
		tv = (IMTextView) findViewById(R.id.tv_jifen_jingyan_buy);
		tv.setText(StringUtils.replaceNumber(tv.getText(), jingyan_buy_val,
				jingyan_buy_max));
		tv = (IMTextView) findViewById(R.id.tv_jifen_dou_buy);
		tv.setText(StringUtils.replaceNumber(tv.getText(), dou_buy));
		tv = (IMTextView) findViewById(R.id.tv_jifen_grow_buy);
		tv.setText(StringUtils.replaceNumber(tv.getText(), grow_buy));

		// Reached only when all nine task rows have been filled.
		rl_jifen_bg.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds fl so that it holds cnt beans split into 20-bean, 2-bean and single icons, largest
	 * first. For cnt 47 that gives 2 dou20 icons, then 7 left, which gives 3 dou2 icons and 1 dou
	 * icon. Zero or negative counts leave fl empty, and a null fl does nothing.
	 */
	private void createDouList(FlowLayout fl, int cnt) {
		if (fl != null) {
			fl.removeAllViews();
			if (cnt > 0) {
				int cnt_dou20 = cnt / 20;
				if (cnt_dou20 > 0) {
					for (int i = 0; i < cnt_dou20; i++) {
						ImageView imageView = new ImageView(this);
						imageView.setBackgroundResource(R.drawable.dou20);
						fl.addView(imageView);
					}
				}

				int cnt_mod20 = cnt % 20;
				int cnt_dou2 = cnt_mod20 / 2;
				if (cnt_dou2 > 0) {
					for (int i = 0; i < cnt_dou2; i++) {
						ImageView imageView = new ImageView(this);
						imageView.setBackgroundResource(R.drawable.dou2);
						fl.addView(imageView);
					}
				}

				// The remainder after 2-bean icons can only be 0 or 1, so this loop adds at most
				// one icon.
				int cnt_dou = cnt_mod20 % 2;
				if (cnt_dou > 0) {
					for (int i = 0; i < cnt_dou; i++) {
						ImageView imageView = new ImageView(this);
						imageView.setBackgroundResource(R.drawable.dou);
						fl.addView(imageView);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Taps rejected by ClickFilter.filter are ignored before the id is checked.
		if (ClickFilter.filter())// 过滤多次点击
			return;

		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The message is the method name and the status message joined by a colon. Status code -101
	 * replaces it with a fixed network prompt, and the result is shown as error text.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		cancleDialog();
		String smsg = methodName + ":" + status.getMessage();
		if (status.getCode() == -101)
			smsg = "网络不可用,请打开网络后重试.";
		showprogressorerror(smsg, 0);
	}

	/**
	 * Used when the server's JSON reply is available; its message text goes straight into the
	 * error panel.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {
		cancleDialog();
		String smsg = json.getMessage();
		showprogressorerror(smsg, 0);
	}

}
