/*
 * Entry screen that offers registration, login and two external web pages. onCreate stores the
 * current version code under showGuide in the preferences object, caches the screen width and
 * wires the four buttons. Registration and login run as child activities for result, and the
 * rl_gone block is hidden while one is open. On RESULT_OK this screen opens XiuGouActivity with
 * type 0 and finishes; otherwise the block is shown again. The pager adapter and resetImageView
 * are helpers for paging through a list of views and sizing images to the screen.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.Utils;
import com.jallenex.utils.VersionUtils;
import com.jallenex.view.IMTextView;

import java.util.List;

public class RegLoginActivity extends BaseActivity implements View.OnClickListener,
		IHttpListener {
	private ViewPager mViewPager;
	private PopupWindow popWindow;
	private List<View> pViews;
	private int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.regloginacitivty);
		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		// 记录已显示引导的版本号
		SysPreferences.putInt("showGuide", VersionUtils.getVersionCode());
		// Screen width in pixels, used by resetImageView to size images across the full width.
		screenWidth = Utils.getScreenWidth(this);
		initUI();
	}

	/**
	 * Hidden while a registration or login child activity runs, and shown again when it returns
	 * without RESULT_OK.
	 */
	private RelativeLayout rl_gone;

	private void initUI() {
		rl_gone = (RelativeLayout) findViewById(R.id.rl_gone);
		IMTextView tv_reg = (IMTextView) findViewById(R.id.tv_reg);
		tv_reg.setOnClickListener(this);
		IMTextView tv_login = (IMTextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		IMTextView tv_yhxy = (IMTextView) findViewById(R.id.tv_url_sytk);
		tv_yhxy.setOnClickListener(this);
		IMTextView tv_yxzz = (IMTextView) findViewById(R.id.tv_url_yxzz);
		tv_yxzz.setOnClickListener(this);
	}

	/**
	 * Both HTTP error callbacks are empty, so failures reported to this listener are ignored.
	 */
	@Override
	public void onHttpError(String methodName, AjaxStatus status) {

	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status,
			HttpJsonResponse json) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reg:
			Intent intent = new Intent();
			intent.setClass(RegLoginActivity.this, RegStep1Activity.class);
			// Request codes 101 and 102 are handled the same way in onActivityResult.
			startActivityForResult(intent, 101);
			rl_gone.setVisibility(View.GONE);
			break;
		case R.id.tv_login:
			Intent intent1 = new Intent();
			intent1.setClass(RegLoginActivity.this, LoginStep1Activity.class);
			startActivityForResult(intent1, 102);
			rl_gone.setVisibility(View.GONE);
			break;
		case R.id.tv_url_sytk:
			Uri uri = Uri.parse("http://site.example/agreement.html");
			// ACTION_VIEW hands the page to whichever app handles web links, and this activity
			// stays underneath.
			Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent3);
			break;
		case R.id.tv_url_yxzz:
			Uri uri1 = Uri.parse("http://site.example/privacy.html");
			Intent intent4 = new Intent(Intent.ACTION_VIEW, uri1);
			startActivity(intent4);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
		// Any other request code is ignored here.
		case 102:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.setClass(RegLoginActivity.this, XiuGouActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				// Finishing removes this screen after XiuGouActivity is started.
				finish();
			} else {
				rl_gone.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false leaves key-up events, back included, unhandled here, so default handling
		// applies.
		return false;
	}

	/*
	 * 按屏幕宽度调整imageview宽高
	 */
	private void resetImageView(ImageView imageView) {
		// The casts require the view's background to be a BitmapDrawable and its layout params to
		// be MarginLayoutParams; otherwise they throw ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) imageView.getBackground();
		Bitmap bp = bd.getBitmap();
		int bitmap_width = bp.getWidth();
		int bitmap_height = bp.getHeight();

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView
				.getLayoutParams();
		int width = (screenWidth - lp.leftMargin - lp.rightMargin);
		// Height keeps the bitmap's aspect ratio, multiplying before the integer divide. A
		// 1080-pixel screen with 20-pixel margins on each side gives a width of 1040, and a
		// 500x250 bitmap then gives 250*1040/500 = 520.
		int height = (bitmap_height * width / bitmap_width);
		lp.width = width;
		lp.height = height;
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(height);
		imageView.setAdjustViewBounds(true);
	}

	public class RegLoginOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Pages through a fixed list of prebuilt views. Each view is its own page key, so
	 * isViewFromObject is an identity check.
	 */
	private class RLListViewPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public RLListViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// The view at position is attached when its page is needed and detached in
			// destroyItem. It must have no other parent when added, or addView throws
			// IllegalStateException.
			container.addView(mListViews.get(position), null);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}
	}
}
