/*
 * Launch screen that routes the user: a first run goes to the guide, a signed-out user to the
 * login screen, and a signed-in user to the home screen, reusing an existing one when
 * KKeyeActivityMgr holds it. It also reports sessions to Umeng analytics, sets a running flag, and
 * adds a home-screen shortcut once, using a stored preference.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.mgr.KKeyeActivityMgr;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.ShortCutUtils;
import com.jallenex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {
	private static boolean isInit = false;
	private int screenWidth = 0;
	private final int SPLASH_DISPLAY_LENGHT = 100;
	private boolean createShortCut = true;

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SysPreferences == null) {
			SysPreferences = KKeyeKeyConfig.getInstance();
		}
		// Defaults to true so the first launch creates the shortcut; the flag is then stored as
		// false, and later launches skip it.
		createShortCut = SysPreferences.getBoolean("createShortCut",true);
		SysPreferences.putBoolean("mimiruning", true);
		initSplash();
		
		if(createShortCut){
			createShortCut();
			SysPreferences.putBoolean("createShortCut", false);
		}
		
		// A missing "showGuide" reads as 0 and sends the user to FirstStartActivity instead of
		// GoHome.
		int isfirst = SysPreferences.getInt("showGuide", 0);// 默认取0
		if (isfirst <= 0) {
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, FirstStartActivity.class);
			SplashActivity.this.startActivity(intent);
			SplashActivity.this.finish();
		} else {
			GoHome();
		}
	}

	public void GoHome() {
		boolean islogin = SysPreferences.getBoolean("isLogin", false);
		if (!islogin) {
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, RegLoginActivity.class);
			SplashActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			SplashActivity.this.finish();
		} else {
			// If a home activity is registered, backHome is asked to return to it; a new
			// XiuGouActivity starts only when none is registered afterwards.
			Activity ac = KKeyeActivityMgr.getInstance().GetHome();
			if (ac == null) {
				final Intent intent = new Intent();
				intent.setClass(SplashActivity.this, XiuGouActivity.class);
				SplashActivity.this.startActivity(intent);
			} else {
				KKeyeActivityMgr.getInstance().backHome();
				Activity actem = KKeyeActivityMgr.getInstance()
						.GetHome();
				if (actem == null) {
					final Intent intent = new Intent();
					intent.setClass(SplashActivity.this, XiuGouActivity.class);
					SplashActivity.this.startActivity(intent);
				}
			}
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			SplashActivity.this.finish();
		}
		// "exitlogin" is reset to 0 on both paths.
		SysPreferences.putInt("exitlogin", 0);
	}

	private void createShortCut(){
		ShortCutUtils.addShortCut(this);
		
	}
	private void initSplash() {
		setContentView(R.layout.splash);
		screenWidth = Utils.getScreenWidth(this);
	}

	private void resetImageView(ImageView imageView) {
		BitmapDrawable drawable = (BitmapDrawable) imageView.getBackground();
		Bitmap bitmap = drawable.getBitmap();
		int bitmap_width = bitmap.getWidth();
		int bitmap_height = bitmap.getHeight();

		// 计算缩放比例
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
		// Stretches the view to the screen width minus its side margins and keeps the bitmap's
		// aspect ratio: a 1080 px screen with 20 px margins gives width 1040, and a 520×300 bitmap
		// then gets height 300×1040/520 = 600.
		int newWidth = screenWidth - lp.leftMargin - lp.rightMargin;
		int newHeight = (bitmap_height * newWidth) / bitmap_width;
		// 设置图片大小
		lp.width = newWidth;
		lp.height = newHeight;
		imageView.setMaxWidth(newWidth);
		imageView.setMaxHeight(newHeight);
		imageView.setAdjustViewBounds(true);
	}
	

}
