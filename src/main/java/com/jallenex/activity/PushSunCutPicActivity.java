/*
 * Crops a photo whose path arrives in the "url" extra, with rotation, a white or black background
 * toggle, and saving of the selected area. onCreate loads a scaled bitmap, rotates it by the
 * degree ImageUtil reads from the file, and hands it to CutImageView. On pick, the view's bitmap
 * is saved to a new file; in line mode PushSunStep3Activity opens and only its OK result is
 * forwarded, in oval mode the path returns directly. Retake and back return result 2001 after
 * writing false to "gohome", which PushSunCameraActivity treats as non-OK and finishes on.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.ui.CutImageView;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.LogDebugUtil;
import com.umeng.analytics.MobclickAgent;

public class PushSunCutPicActivity extends BaseActivity implements View.OnClickListener {
	
	private static String TAG = "PushSunCutPicActivity";
	/** 底色是否是白色（ 1 白色 0 黑色） **/
	private int IsDeSeBaiSe = 0;

	/**
	 * Never changed here; it is only written to the rotate log line.
	 */
	private float ft = 0;
	private CutImageView gImageView;
	// 待处理的图片
	private Bitmap pBm;
	private String savepath = "";


	/**
	 * Chosen by the TYPE extra; it decides what happens after a pick (line opens the next step,
	 * oval returns the path).
	 */
	private int itype = CutImageView.DR_LINE;
	
	private final static int REQUEST_PUSH_SUN = 0x3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pushsuncutpicactivity);

        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle = intent.getExtras();
        savepath=bundle.getString("url");
        // 图片裁剪类型
        itype = bundle.getInt("TYPE", CutImageView.DR_LINE);
        
        gImageView = (CutImageView) findViewById(R.id.step2imageview);
        gImageView.setDRtype(itype);
        
        // 压缩
      	pBm = ImageUtil.myScaleBitmap(savepath);
      	
      	// 图片自动旋转
		int imgangle=ImageUtil.readPictureDegree(savepath);
        // A degree of 0 leaves the scaled bitmap unrotated.
        if(imgangle>0){
	        pBm =ImageUtil.rotaingImageView(imgangle, pBm);
		} 
      	gImageView.setImageBitmap(pBm);
        
		// Runs after the bitmap is set because it sets the view's paint and background.
		this.initUI();
		
		setTheme(R.style.CustomLightThemezdy);
		LogDebugUtil.i(TAG, ""+Runtime.getRuntime().totalMemory());
	}

	@Override
	protected void onDestroy() {
		LogDebugUtil.i(TAG, "PushSunCutPicActivity onDestroy");
		// The working bitmap is recycled once, and the field is cleared so the check cannot pass
		// again.
		if (pBm != null && !pBm.isRecycled()) {
			pBm.recycle();
			pBm=null;
			System.gc();
		}
		gImageView = null;
		setContentView(R.layout.viewnull);
		super.onDestroy();
		LogDebugUtil.i(TAG, ""+Runtime.getRuntime().totalMemory());
	}
	
	@Override
    protected void onPause() {
            super.onPause();
            LogDebugUtil.i(TAG, "onPause");
            // Paired with MobclickAgent.onPageStart in onResume under the same TAG.
            MobclickAgent.onPageEnd(TAG);
    }
	
	private void initUI() {
		FrameLayout fl_step2_cancel = (FrameLayout) findViewById(R.id.fl_step2_cancel);
		fl_step2_cancel.setOnClickListener(this);
		FrameLayout fl_step2_xuanzhuan = (FrameLayout) findViewById(R.id.fl_step2_xuanzhuan);
		fl_step2_xuanzhuan.setOnClickListener(this);
		FrameLayout fl_step2_dese = (FrameLayout) findViewById(R.id.fl_step2_dese);
		fl_step2_dese.setOnClickListener(this);
		FrameLayout fl_step2_xuanqu = (FrameLayout) findViewById(R.id.fl_step2_xuanqu);
		fl_step2_xuanqu.setOnClickListener(this);



		try {
			// The page starts with a white background and IsDeSeBaiSe 1, which the background
			// button then toggles.
			gImageView.SetImagePaint(false);
			gImageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			IsDeSeBaiSe = 1;
			LogDebugUtil.i(TAG,"底色白色");
		} catch (Exception e) {
		}
	}


	@Override
	public void onClick(View v) {
		 if(ClickFilter.filter())
	        	return;		 
		switch (v.getId()) {
		case R.id.fl_step2_cancel:
			// 重拍
			LogDebugUtil.i(TAG,"重拍");
			SysPreferences.putBoolean("gohome", false);
			// 2001 is not RESULT_OK, so the camera page finishes too on receiving it.
			setResult(2001);
			finish();
			break;
		case R.id.fl_step2_xuanzhuan:
			// 旋转
			gImageView.setRotate();
			LogDebugUtil.i(TAG,"旋转" + ft);
			break;
		case R.id.fl_step2_dese:
			// 底色变化
			if (IsDeSeBaiSe == 1) {
				gImageView.SetImagePaint(true);
				gImageView.setBackgroundColor(Color.parseColor("#000000"));
				IsDeSeBaiSe = 0;
				LogDebugUtil.i(TAG,"底色黑色");
				
			} else {
				gImageView.SetImagePaint(false);
				gImageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				IsDeSeBaiSe = 1;
				LogDebugUtil.i(TAG,"底色白色");
				
			}
			break;
		case R.id.fl_step2_xuanqu:// 选取
			
			LogDebugUtil.i(TAG,"选取start");
			Bitmap bm = gImageView.getBitmap();
			
			// A null crop logs an error and leaves the page as it is.
			if (bm == null) {
				LogDebugUtil.e(TAG,"选取错误");
				return;
			}
			// This local path shadows the savepath field, which keeps the source path.
			String savepath = ImageUtil.getfilename();
			ImageUtil.saveBitmapToFile(bm, savepath);
			

			// The cropped bitmap is recycled right after saving, so it must not be used again.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
				System.gc();
			}
			
            if(itype == CutImageView.DR_LINE){
            	Intent intent = new Intent(this, PushSunStep3Activity.class);
            	LogDebugUtil.i(TAG,"setPushSunBitmap");
            	intent.putExtra("IMAGETEMP", savepath);
            	LogDebugUtil.i(TAG,"选取startActivityForResult");
            	startActivityForResult(intent,REQUEST_PUSH_SUN);
            	LogDebugUtil.i(TAG,"选取PushSunCutPicActivity");
            	overridePendingTransition(R.anim.left_in, R.anim.left_out);	
            }else  if(itype == CutImageView.DR_OVAL){
            	// Returns the launching intent with IMAGETEMP added; a type other than line or
            	// oval saves the file but stays on the page.
            	setResult(RESULT_OK,getIntent().putExtra("IMAGETEMP", savepath));
            	finish();
            }

			
			
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
		case REQUEST_PUSH_SUN:
			
			// Only an OK result from the next step is forwarded; any other keeps the user on this
			// page.
			if(resultCode == RESULT_OK){	
				// 发布图片
				setResult(resultCode,data);
				finish();
			}
			break;
		default:
			break;

		}
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
				SysPreferences.putBoolean("gohome", false);
				setResult(2001);
				finish();
				return true;
        } else {
				// Every other key-up is consumed too, so the parent class never sees it.
				return true;// 不执行父类点击事件
        }
    }
    
	@Override
    protected void onResume() {
            super.onResume();
            MobclickAgent.onPageStart(TAG);
    }

}
