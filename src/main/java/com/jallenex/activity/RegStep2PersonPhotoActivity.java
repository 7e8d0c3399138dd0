/*
 * Lets a user choose a profile photo from the gallery or camera, crop it in another screen, upload
 * the cropped file and send the resulting URL to the server. Clicking the photo opens a popup with
 * the two choices. Each result comes back through onActivityResult: picked and captured images go
 * to the crop screen, and the cropped file is uploaded by an async task whose success callback
 * calls Http.USetImg. USetImgSuccess stores the URL under USERIMAG and switches the page to its
 * success state. imageFileUri is kept across activity recreation so a camera result can still
 * locate its file, and onCreate and onResume both pick success or prompt state from the stored
 * URL.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.module.uploadImageAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.ui.CutImageView;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.CircularImage;
import com.jallenex.view.IMImageView;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;

public class RegStep2PersonPhotoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so the three
     * values must stay distinct.
     */
    private static final int CODE_TAKE_PIC                        = 0x2;
    private static final int REQUEST_PICK_IMAGE                   = 0x1;
    private static final int REQUEST_CUTIMG                       = 0x3;
    private IMTextView       tv_hulue;
    private int              CurrentPage                          = 0;
    /**
     * Holds the camera output URI from takePicture until the CODE_TAKE_PIC result, or the gallery
     * URI after a pick; it is saved in onSaveInstanceState and restored in onCreate because a
     * camera result carries no URI of its own.
     */
    private Uri              imageFileUri;

    private boolean          loadRuning                           = false;
    private boolean          isTaskPic                            = false;
    /**
     * Built lazily by the first ShowPushSunWin call together with ll_xc_anim and ll_pz_anim, so
     * EndPzAnim and StartPZAnim rely on the popup having been shown at least once.
     */
    private PopupWindow      popWindow;
    private LinearLayout     ll_xc_anim, ll_pz_anim;

    /**
     * Scaled bitmap of the cropped image shown as the preview; recycled in onDestroy.
     */
    private Bitmap           pBm;
    /**
     * Path of the cropped file returned by the crop screen under IMAGETEMP and handed to the
     * upload task.
     */
    private String           savepath;
    private IMImageView      image_photo;

    private SmoothProgressBar smoothprogressbar;

    private RelativeLayout rl_line;
    /**
     * Created on the first successful upload and reused by later ones.
     */
    private Http http                   = null;
    /**
     * Current avatar URL: read from USERIMAG in onCreate, replaced by the upload result before
     * USetImg is sent, and written back to USERIMAG only when the server reply is OK.
     */
    private String         imgurl       = "";

    private ImageLoader imgloader;
    private DisplayImageOptions   options;
    private CircularImage iv_regstep_person;
    private IMTextView tv_tishi_photo;
    private Boolean isPhotoOK=false;
    private SsoHandler mSsoHander;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.regstep2person_photo);
        // Restores the camera target URI so a capture result delivered after recreation can still
        // find its file.
        if (savedInstanceState != null
                && savedInstanceState.getString("imageFileUri") != null) {
            imageFileUri = Uri.parse(savedInstanceState.getString("imageFileUri"));
        }
        // 沉浸式状态栏特殊处理
        if (Utils.handleTranslucentStatus(this, false, 0) == true) {  
            // With a translucent status bar, the placeholder view takes the status bar's height so
            // the content starts below it.
            LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
            int SbHeight = Utils.getStatusBarHeight(this);
            layoutParams.height = SbHeight;
            ll_title.setLayoutParams(layoutParams);
            ll_title.setVisibility(View.VISIBLE);
            updatefriend();
        }

        smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
        rl_line = (RelativeLayout) findViewById(R.id.rl_line);
        // Starts hidden; showprogressbar runs once an image is sent to cropping and again when an
        // upload succeeds.
        hideprogressbar();
        ImageView imgBack = (ImageView) findViewById(R.id.mysuninfo_img_back);
        imgBack.setOnClickListener(this);
        image_photo = (IMImageView) findViewById(R.id.image_photo);
        image_photo.setImageResource(R.drawable.default_photo);
        image_photo.setOnClickListener(this);

        
        iv_regstep_person = (CircularImage) findView(R.id.iv_regstep_person);

       
        imgloader = ImageLoader.getInstance();
        // Shows the default avatar while loading and on failure, and caches images in memory and
        // on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_touxiang)
                .showImageOnFail(R.drawable.defalut_touxiang)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        // An empty stored value, the default here, leads to the prompt state below; anything else
        // leads to the success state.
        imgurl = SysPreferences.getString("USERIMAG",
                imgurl);

        tv_hulue = (IMTextView) findViewById(R.id.tv_hulue);
        tv_hulue.setOnClickListener(this);
        tv_tishi_photo=(IMTextView) findViewById(R.id.tv_tishi_photo);

		// With a saved avatar, the skip button is hidden and the step indicator becomes a button
		// that opens XiuGouActivity and closes this screen.
		if (!imgurl.equals("")) {
			imgloader.displayImage(imgurl, image_photo, options);
			 tv_tishi_photo.setText("头像添加成功");
	            tv_hulue.setVisibility(View.GONE);
	            
	            iv_regstep_person.setImageResource(R.drawable.regstep_person_pic_success);
	            iv_regstep_person.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegStep2PersonPhotoActivity.this,
								XiuGouActivity.class);
						startActivity(intent);
						finish();
					}
	            	
	            });
		
		}else{
			 tv_tishi_photo.setText("请先添加头像");
			iv_regstep_person.setImageResource(R.drawable.regstep_person_pic_fail);
		}
        

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mysuninfo_img_back:
                finish();
                break;

            // Starts the popup's exit animation, which dismisses the popup when it ends, then
            // opens the gallery; the indicator goes back to the failed image until a new upload
            // succeeds.
            case R.id.ll_pushsunstep1_xc:// 相册
            {
                LogDebugUtil.i("JalleNex1.0", "选照片");
                EndPzAnim();

                // 相册选择
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");// 任意图片
                startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
                iv_regstep_person.setImageResource(R.drawable.regstep_person_pic_fail);
            }
                break;

            // Same sequence as the gallery choice, but launches the camera through takePicture.
            case R.id.ll_pushsunstep1_pz:// 拍照

                LogDebugUtil.i("JalleNex1.0", "拍照去");
                iv_regstep_person.setImageResource(R.drawable.regstep_person_pic_fail);
                EndPzAnim();
                takePicture();
                break;
            
            // Skips the photo step and moves straight on to XiuGouActivity.
            case R.id.tv_hulue:
            	
            	Intent intent = new Intent(RegStep2PersonPhotoActivity.this,
						XiuGouActivity.class);
				startActivity(intent);
				finish();
            	
            	break;
            	
            	
            case R.id.image_photo:// 点击头像框，弹框

                ShowPushSunWin();
                break;

            default:
                break;
        }

    }

    /**
     * Handles the USetImg reply. A null reply shows a failure toast, a reply that is not OK
     * changes nothing, and an OK reply saves the URL, refreshes the friend entry, shows the new
     * avatar, hides the progress bar and makes the indicator lead onward.
     */
    public void USetImgSuccess(HttpJsonResponse mJson) {

        if (mJson == null) {
            JalleNexToast.makeText(this, "头像设置失败", Toast.LENGTH_SHORT).show();
        } else {
            if (mJson.isOk()) {
                // Persisted first, because onResume rereads USERIMAG to decide which state the
                // page shows.
                SysPreferences.putString("USERIMAG",
                        imgurl);
                JalleNexToast.makeText(this, "头像设置成功", Toast.LENGTH_SHORT).show();
                updatefriend();
                tv_tishi_photo.setText("头像添加成功");
                tv_hulue.setVisibility(View.GONE);
                
                iv_regstep_person.setImageResource(R.drawable.regstep_person_pic_success);
                imgloader.displayImage(imgurl, image_photo, options);
                hideprogressbar();
                isPhotoOK=true;
                
                
                iv_regstep_person.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegStep2PersonPhotoActivity.this,
								XiuGouActivity.class);
						startActivity(intent);
						finish();
					}
                	
                });
                

            }

        }
    }

    /**
     * Builds an entry for the current user from the stored user id, avatar URL, nickname and sex
     * (0 when unset) and adds it to the shared primsgfirendlist instance.
     */
    public void updatefriend() {

        primsgfrienditem item = new primsgfrienditem();
        item.uid = StringUtils.convertString(KKeyeKeyConfig.getInstance()
                .getString("userid", ""));
        item.setPic(KKeyeKeyConfig.getInstance().getString(
                "USERIMAG", ""));
        item.nickname = KKeyeKeyConfig.getInstance().getString(
                "NICK", "");
        item.sex = KKeyeKeyConfig.getInstance().getInt(
                "USEX", 0);

        primsgfirendlist flist = primsgfirendlist.getInstance();
        flist.add(item);

        Log.i("updatefriend", "----uid----" + item.uid);
    }

    /**
     * 显示弹出发送布袋窗口
     */
    public void ShowPushSunWin() {
        // Views and listeners are built only on the first call; later calls reuse the same popup
        // and show it again.
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pushsunstep1, null);
            RelativeLayout rl_step1 = (RelativeLayout) view
                    .findViewById(R.id.rl_step1);
            rl_step1.setOnClickListener(this);
            ll_xc_anim = (LinearLayout) view
                    .findViewById(R.id.ll_pushsunstep1_xc);
            ll_xc_anim.setOnClickListener(this);
            ll_pz_anim = (LinearLayout) view
                    .findViewById(R.id.ll_pushsunstep1_pz);
            ll_pz_anim.setOnClickListener(this);

            popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Being focusable and outside-touchable with a background drawable lets a touch outside
        // the popup or the back key dismiss it.
        popWindow.setFocusable(true);

        popWindow.setOutsideTouchable(true);

        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // image_photo only supplies the window token; the full-screen popup is centered.
        popWindow.showAtLocation(image_photo, Gravity.CENTER, 0, 0);

        StartPZAnim();

    }

    /**
     * 动画结束
     */
    public void EndPzAnim() {
        // Replaces the enter animation on both choices with the exit animation, and dismisses the
        // popup only when that animation ends.
        ll_xc_anim.clearAnimation();
        ll_pz_anim.clearAnimation();
        Animation aPick = AnimationUtils.loadAnimation(mContext,
                R.anim.poppz_exit);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Posted to a Handler so the dismiss runs after the animation callback has
                // returned instead of inside it.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        aPick.setAnimationListener(animationListener);
        ll_xc_anim.setAnimation(aPick);
        ll_pz_anim.setAnimation(aPick);

    }

    /**
     * 动画开始
     */
    public void StartPZAnim() {

        // Both choices share one enter animation instance, so they animate together.
        Animation aPick = AnimationUtils.loadAnimation(mContext,
                R.anim.poppz_enter);
        ll_pz_anim.setAnimation(aPick);
        ll_xc_anim.setAnimation(aPick);

    }

    /**
     * 拍照
     */
    private void takePicture() {
        File h;
        try {
            // Creates the missing parent folder of the file name that ImageUtil supplies, then
            // asks a camera app to write its output to that file's URI.
            h = new File(ImageUtil.getfilename());
            if (h != null && !h.getParentFile().exists()) {

                h.getParentFile().mkdirs();

            }

            imageFileUri = Uri.fromFile(h);
            if (imageFileUri != null) {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);

                // Launches the capture only when some app can handle the intent; otherwise a toast
                // reports that the device has no camera app.
                if (Utils.isIntentSafe(this, i)) {

                    startActivityForResult(i, CODE_TAKE_PIC);
                } else {
                    JalleNexToast.makeText(this, "该设备没有拍照应用",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                JalleNexToast.makeText(this, "发生意外，无法写入相册", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            // Any exception while preparing the file or intent ends in the same toast as a null
            // URI.
            JalleNexToast.makeText(this, "发生意外，无法写入相册", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转裁剪界面
     * 
     * @param pocPath
     */
    private void StartPushSunActivity(String pocPath) {

        LogDebugUtil.i("JalleNex1.0",
                "RegStep2PersonPhotoActivity" + pocPath);

        // Sends the source path and the oval crop type to PushSunCutPicActivity; the crop comes
        // back as REQUEST_CUTIMG with the cropped file path under IMAGETEMP.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", pocPath);
        bundle.putInt("TYPE", CutImageView.DR_OVAL);
        intent.putExtras(bundle);
        intent.setClass(this, PushSunCutPicActivity.class);
        startActivityForResult(intent, REQUEST_CUTIMG);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
            final Intent data) {
        // Every result is first forwarded to the SSO handler when one exists.
        if (mSsoHander!= null) {
            mSsoHander.authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK stops here, before the request code is checked.
        if (resultCode != RESULT_OK)
            return;
        String picPath;
        switch (requestCode) {

            case REQUEST_PICK_IMAGE:

                // A gallery pick carries the chosen image's URI in data; it is turned into a file
                // path and sent to the crop screen.
                imageFileUri = data.getData();

                if (imageFileUri != null) {

                    // picPath may be empty; the orientation degree is read only for a non-empty
                    // path.
                    picPath = Utils.getPicPathFromUri(imageFileUri, this);

                    int degree = 0;
                    if (!StringUtils.isEmpty(picPath))
                        degree = ImageUtil.readPictureDegree(picPath);

                    Matrix matrix = new Matrix();
                    if (degree != 0)
                        matrix.preRotate(degree);
                  
                    LogDebugUtil.i("JalleNex1.0", picPath);
                    LogDebugUtil.i("JalleNex1.0", imageFileUri.toString());

                    StartPushSunActivity(picPath);
                    showprogressbar();

                } else {
                    JalleNexToast.makeText(this, "图片获取异常", Toast.LENGTH_SHORT).show();
                    LogDebugUtil.i("JalleNex1.0", "REQUEST_PICK_IMAGE图片获取异常");
                }

                break;
            case CODE_TAKE_PIC:

                // A camera capture returns nothing usable in data, so the file is found through
                // imageFileUri, set in takePicture or restored in onCreate.
                if (imageFileUri != null) {

                    picPath = Utils.getPicPathFromUri(imageFileUri, this);

                    int degree = 0;
                    if (!StringUtils.isEmpty(picPath))
                        degree = ImageUtil.readPictureDegree(picPath);

                    Matrix matrix = new Matrix();
                    if (degree != 0)
                        matrix.preRotate(degree);
                    LogDebugUtil.i("JalleNex1.0", picPath);
                    LogDebugUtil.i("JalleNex1.0", imageFileUri.toString());
                    StartPushSunActivity(picPath);
                    showprogressbar();

                } else {
                    JalleNexToast.makeText(this, "图片获取异常!!!",
                            Toast.LENGTH_SHORT).show();
                    LogDebugUtil.i("JalleNex1.0", "CODE_TAKE_PIC图片获取异常");
                }
                break;

            case REQUEST_CUTIMG://剪裁图片
            {
                // The cropped file is scaled and shown at once as a preview, then uploaded; a null
                // bitmap skips the upload entirely.
                savepath = data.getStringExtra("IMAGETEMP");
                pBm = ImageUtil.myScaleBitmap(savepath);

                if (pBm != null) {

                    image_photo.setImageBitmap(pBm);

                    uploadImageAsyncTask ResultTask = new uploadImageAsyncTask();
                    ResultTask
                            .setDataDownloadListener(new uploadImageAsyncTask.DataDownloadListener() {

                                @Override
                                public void dataDownloadedSuccessfully(Object data) {
                                    showprogressbar();
                                    String result = (String) data;
                                    imgurl = result;
                                    if (http == null) {
                                        http = new Http(
                                                RegStep2PersonPhotoActivity.this);
                                    }
                                    http.USetImg(result);
                                }

                                @Override
                                public void dataDownloadFailed() {
                                    JalleNexToast.makeText(RegStep2PersonPhotoActivity.this,
                                            "头像上传失败",
                                            Toast.LENGTH_SHORT).show();
                                    imgloader.displayImage(imgurl, image_photo,
                                            options);
                                }
                            });

                    ResultTask.execute(savepath);

                }

            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Frees the preview bitmap's memory as the screen is destroyed.
        if (pBm != null && !pBm.isRecycled()) {
            pBm.recycle();
            pBm = null;
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Only hides the progress bar; the error message is read but never shown.
     */
    public void onHttpError(String httpname, AjaxStatus err) {
        err.getMessage();
        hideprogressbar();
    }

    /**
     * Calls js.getMessage, so js must be non-null; like the other overload, it only hides the
     * progress bar.
     */
    public void onHttpError(String httpname, AjaxStatus err, HttpJsonResponse js) {
        js.getMessage();
        hideprogressbar();

    }

    /**
     * Both helpers hide rl_line; they differ only in whether the progress bar is visible.
     */
    private void showprogressbar() {
        smoothprogressbar.setVisibility(View.VISIBLE);
        rl_line.setVisibility(View.GONE);
    }

    private void hideprogressbar() {
        smoothprogressbar.setVisibility(View.GONE);
        rl_line.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideprogressbar();

        // Rebuilds the loader options and reapplies the saved avatar each time the screen returns,
        // so the page follows USERIMAG after cropping or any other screen. Unlike onCreate, this
        // does not set the indicator's click handler.
        imgloader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_touxiang)
                .showImageOnFail(R.drawable.defalut_touxiang)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        String savedurl = SysPreferences.getString("USERIMAG",
                "");
        // Displayed even when empty; the check below only switches the tip text, skip button and
        // indicator.
        imgloader.displayImage(savedurl, image_photo, options);
        
        if (!savedurl.equals("")) {
			imgloader.displayImage(savedurl, image_photo, options);
			 tv_tishi_photo.setText("头像添加成功");
	            tv_hulue.setVisibility(View.GONE);
	            iv_regstep_person.setImageResource(R.drawable.regstep_person_pic_success);
	            
	            		
		} else {
			 tv_tishi_photo.setText("请先添加头像");
			iv_regstep_person.setImageResource(R.drawable.regstep_person_pic_fail);
		}

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bretrun = true;

        switch (keyCode) {

            // Back closes the screen and returns false, so the key is not reported as consumed;
            // other keys go to the base class.
            case KeyEvent.KEYCODE_BACK: {
                finish();

                bretrun = false;
            }
                break;
            default: {
                bretrun = super.onKeyDown(keyCode, event);
            }
                break;
        }
        return bretrun;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera target URI so onCreate can restore it if the activity is recreated
        // while the camera app is open.
        if (imageFileUri != null) {
            outState.putString("imageFileUri", "" + imageFileUri.toString());
        }
        
        super.onSaveInstanceState(outState);
       
    }

}
