/*
 * Shows and edits the signed-in user's profile and runs the account settings rows. Nickname, sex
 * and avatar are first filled from SysPreferences so the screen has content at once. GetUserInfo
 * then refreshes them from the server through Http, and the success handlers named after each
 * request write the results back to the fields, the preferences and the views. Changing the avatar
 * is a chain: popup, then gallery pick or camera capture, then PushSunCutPicActivity crops the
 * image, then onActivityResult uploads the crop and reports the new URL through http.USetImg. One
 * onClick handler dispatches clicks from the main layout and both popups by view id, and
 * imageFileUri is kept across recreation so the camera step can finish.
 */
package com.jallenex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.AddBookAsyncTask;
import com.jallenex.mgr.KKeyeActivityMgr;
import com.jallenex.module.uploadImageAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.share.sharebyqq;
import com.jallenex.share.sharebyweixin;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.struct.primsgfirendlist;
import com.jallenex.struct.primsgfrienditem;
import com.jallenex.ui.CutImageView;
import com.jallenex.utils.ImageUtil;
import com.jallenex.utils.KKeyeKeyConfig;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;

/**
 * Acts as the click listener for the main layout and both popups, as the Http listener for request
 * errors, and as the listener for the logout confirmation dialog.
 */
public class PersonalInfoActivity extends BaseActivity implements IHttpListener, OnClickListener, ISimpleDialogListener {
    /**
     * Label showing the nickname; rewritten on resume and when the server profile arrives.
     */
    private IMTextView imgvnick;
    /**
     * Label showing sex as text: 1 maps to male, 2 to female, and anything else to unknown.
     */
    private IMTextView imgvsex;

    /**
     * 相册选取
     */
    private final static int REQUEST_PICK_IMAGE = 1;
    /**
     * 拍照
     */
    private final static int CODE_TAKE_PIC = 2;
    /**
     * 截屏返回地址
     */
    private final static int REQUEST_CUTIMG = 3;

    /**
     * 图片地址
     */
    private Uri imageFileUri;

    /**
     * Avatar view; it is also the anchor view both popups pass to showAtLocation, so it must be
     * bound before either popup opens.
     */
    private ImageView imgtouxiang;
    /**
     * Photo-source popup, inflated once on first use in ShowPushSunWin and reused afterwards;
     * EndPzAnim dismisses it once its exit animation ends.
     */
    private PopupWindow popWindow;
    /**
     * Sex picker popup, created lazily in ShowSexWin and dismissed before setsex is called.
     */
    private PopupWindow sexpopWindow;
    /**
     * Camera row inside popWindow; it stays null until ShowPushSunWin first runs, so StartPZAnim
     * and EndPzAnim only work after that.
     */
    private LinearLayout ll_pushsunstep1_pz;
    /**
     * Gallery row inside popWindow, with the same lifetime rule as the camera row above.
     */
    private LinearLayout ll_pushsunstep1_xc;
    /**
     * Fallback text, used when the "NICK" preference is absent.
     */
    private String nick = "未设置";
    /**
     * Sex value currently shown and sent to the server (0 unknown, 1 male, 2 female, as the label
     * mapping reads it).
     */
    private int sex = 0;
    /**
     * Last sex value loaded or confirmed by the server; setsex compares against it to skip a
     * request that would change nothing.
     */
    private int oldsex = 0;
    /**
     * Image options: the default avatar drawable while loading and on failure, with memory and
     * disk caching; built in onCreate before initUI first uses it.
     */
    private DisplayImageOptions options;

    /**
     * Shared Http client, created lazily by whichever method first needs it; its replies come back
     * to this activity's handlers.
     */
    private Http http;
    /**
     * Universal Image Loader singleton, used to show the avatar URL.
     */
    private ImageLoader imgloader;
    /**
     * Avatar URL. It is set to the uploaded file's URL before USetImg is sent, so that
     * USetImgSuccess can persist it; until then it still holds the previous URL.
     */
    private String imgurl = "";

    /**
     * Decoded bitmap of the cropped avatar, shown as a preview while it uploads; recycled in
     * onDestroy.
     */
    private Bitmap pBm;
    /**
     * File path of the cropped image returned by the crop screen; it is both decoded for the
     * preview and handed to the upload task.
     */
    private String savepath;
    /**
     * Invite panel, shown and hidden by the invite row and hidden again before either share
     * starts.
     */
    private LinearLayout yqfriend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the views below are looked up; those lookups would return null
        // without it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalinfoactivity);
        setTheme(R.style.CustomLightThemezdy);
        // When translucent status handling is on, the title spacer is resized to the status bar
        // height and shown, so the title is not drawn under the status bar.
        if (Utils.handleTranslucentStatus(this, false, 0)) {
            LinearLayout ll_title = (LinearLayout) this.findViewById(R.id.titlestatus);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
            int SbHeight = Utils.getStatusBarHeight(this);
            layoutParams.height = SbHeight;
            ll_title.setLayoutParams(layoutParams);
            ll_title.setVisibility(View.VISIBLE);
        }
        // The options must be built before initUI, because initUI already displays the cached
        // avatar with them.
        imgloader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_touxiang)
                .showImageOnFail(R.drawable.defalut_touxiang).cacheInMemory(true).cacheOnDisk(true).build();
        initUI();
        initUI1();
        // The profile refresh starts only after both init methods have bound the views that its
        // success handler writes to.
        GetUserInfo();
        // 强制旋转后恢复状态
        if (imageFileUri == null && savedInstanceState != null) {
            String filepath = savedInstanceState.getString("imageFileUri");
            if (StringUtils.isNotEmpty(filepath)) {
                imageFileUri = Uri.parse(filepath);
            }
        }
    }

    /**
     * Binds the profile rows to the shared click handler, then fills the avatar, nickname and sex
     * from cached preferences so the screen shows the last known values before the server replies.
     */
    private void initUI() {

        // 二维码
        RelativeLayout rl_userinfo_zxing = (RelativeLayout) this.findView(R.id.rl_userinfo_zxing);
        rl_userinfo_zxing.setOnClickListener(this);
        // 头像
        RelativeLayout ll = (RelativeLayout) this.findViewById(R.id.rl_userinfo_tx);
        ll.setOnClickListener(this);
        // 名称
        RelativeLayout ll1 = (RelativeLayout) this.findViewById(R.id.rl_userinfo_nickname);
        ll1.setOnClickListener(this);
        // 性别设置
        RelativeLayout ll2 = (RelativeLayout) this.findViewById(R.id.rl_userinfo_sex);
        ll2.setOnClickListener(this);
        // 返回
        ImageView imgvback = (ImageView) this.findViewById(R.id.mysuninfo_img_back);
        imgvback.setOnClickListener(this);

        imgtouxiang = (ImageView) this.findViewById(R.id.myinfo_image_mimitx);
        imgvnick = (IMTextView) this.findViewById(R.id.myinfo_musun_nicheng);
        imgvsex = (IMTextView) this.findViewById(R.id.myinfo__musun_xb);
        imgurl = SysPreferences.getString("USERIMAG", imgurl);
        nick = SysPreferences.getString("NICK", nick);
        // Both fields start from the same cached value, so choosing the sex already shown sends no
        // request.
        oldsex = sex = SysPreferences.getInt("USEX", 0);
        imgloader.displayImage(imgurl, imgtouxiang, options);
        imgvnick.setText(nick);
        // Example: a cached USEX of 2 shows the female label, while 0 or any unexpected number
        // shows unknown.
        String SexText = "未知";
        if (sex == 1) {
            SexText = "男";
        } else if (sex == 2) {
            SexText = "女";
        }
        imgvsex.setText(SexText);
    }

    /**
     * Binds the settings rows (invite, contacts sync, address, cache, version, logout, password,
     * daily tasks, shop) and the two share buttons to the shared click handler.
     */
    private void initUI1() {
        ImageView imgBack = (ImageView) this.findViewById(R.id.mysuninfo_img_back);
        imgBack.setOnClickListener(this);

        // 邀请朋友
        RelativeLayout imgf = (RelativeLayout) this.findViewById(R.id.rl_layout_set);
        imgf.setOnClickListener(this);

        RelativeLayout imgmobile = (RelativeLayout) this.findViewById(R.id.rl_layout_set2);
        imgmobile.setOnClickListener(this);

        // 同步电话薄
        RelativeLayout imgtongbu = (RelativeLayout) this.findViewById(R.id.rl_layout_set3);
        imgtongbu.setOnClickListener(this);

        // 收货地址
        RelativeLayout rl_layout_address = (RelativeLayout) this.findViewById(R.id.rl_layout_address);
        rl_layout_address.setOnClickListener(this);

        // 清除缓存
        RelativeLayout imgql = (RelativeLayout) this.findViewById(R.id.rl_layout_set4);
        imgql.setOnClickListener(this);

        // 版本更新
        RelativeLayout imgver = (RelativeLayout) this.findViewById(R.id.rl_layout_set5);
        imgver.setOnClickListener(this);

        IMTextView imgtc = (IMTextView) this.findViewById(R.id.myinfo_txt_musun_tc);
        imgtc.setOnClickListener(this);

        // 邀请qq好友
        IMTextView imgwx = (IMTextView) this.findViewById(R.id.tv_step4_share_qq);
        imgwx.setOnClickListener(this);

        // 邀请好友微信
        IMTextView imgqq = (IMTextView) this.findViewById(R.id.tv_step4_share_weixin);
        imgqq.setOnClickListener(this);

        // 邀请朋友弹出层
        yqfriend = (LinearLayout) this.findViewById(R.id.rl_layout_setyq);

        // 账号与安全 更换密码
        RelativeLayout rl_layout_res_pwd = (RelativeLayout) this.findViewById(R.id.rl_layout_res_pwd);
        rl_layout_res_pwd.setOnClickListener(this);

        // 每日任务
        RelativeLayout rl_dailytask = (RelativeLayout) this.findViewById(R.id.rl_dailytask);
        rl_dailytask.setOnClickListener(this);

        // 开店铺
        RelativeLayout rl_merchent = (RelativeLayout) this.findViewById(R.id.rl_merchent);
        rl_merchent.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Frees the preview bitmap's pixel memory when the screen closes; the field is nulled so
        // no later code touches a recycled bitmap.
        if (pBm != null && !pBm.isRecycled()) {
            pBm.recycle();
            pBm = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the nickname on every resume because it is edited in PersonalInfoNickActivity,
        // which returns here by resuming; the current field value is the fallback when the key is
        // missing.
        nick = SysPreferences.getString("NICK", nick);
        if (imgvnick != null) {
            imgvnick.setText(nick);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids from the main layout, the sex popup and the photo popup all arrive here, because
        // each of those views was given this activity as its listener.
        switch (v.getId()) {
        // Background of the full-screen photo popup: tapping outside the two options plays the
        // exit animation, which then dismisses the popup.
        case R.id.rl_step1:
            EndPzAnim();
            break;

        case R.id.mysuninfo_img_back:
            finish();
            break;
            // 头像
        case R.id.rl_userinfo_tx:
            ShowPushSunWin();
            break;
        // 名称
        case R.id.rl_userinfo_nickname:
            Intent intent = new Intent();
            intent.setClass(this, PersonalInfoNickActivity.class);
            startActivity(intent);
            break;
        case R.id.rl_userinfo_sex:
            ShowSexWin();
            break;
        // 二维码
        case R.id.rl_userinfo_zxing:
            Intent intent1 = new Intent(this, MyQRcodeActivity.class);
            startActivity(intent1);
            break;
        // 邀请朋友
        case R.id.rl_layout_set:
            // Toggles the invite panel: GONE becomes VISIBLE; VISIBLE or INVISIBLE becomes GONE.
            if (yqfriend != null) {
                if (yqfriend.getVisibility() == View.GONE) {
                    yqfriend.setVisibility(View.VISIBLE);
                } else {
                    yqfriend.setVisibility(View.GONE);
                }

            }
            break;
        case R.id.tv_step4_share_qq:
            if (yqfriend != null) {
                yqfriend.setVisibility(View.GONE);
            }
            // The QQ result callbacks are empty, so completion, cancel and error all leave the
            // screen unchanged.
            IUiListener qqlistener = new IUiListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Object arg0) {
                }

                @Override
                public void onError(UiError arg0) {
                }

            };
            sharebyqq sharebyqq1 = new sharebyqq(this, qqlistener);
            ShareContent shareContent = new ShareContent(shareAppKeyUtils.SHARE_FRIENDS, "0", null, "",
                    PackageConfig.ShareLogo);

            shareContent.setDimensionalcode(ShareContent.IMAGE_PATH);
            sharebyqq1.ShareToQQ(shareContent);
            break;
        case R.id.tv_step4_share_weixin:
            if (yqfriend != null) {
                yqfriend.setVisibility(View.GONE);
            }
            // shareAppKeyUtils.CheckValue runs on this path before SHARE_FRIENDS is read for the
            // WeChat share.
            shareAppKeyUtils.CheckValue();
            ShareContent shareContent1 = new ShareContent(shareAppKeyUtils.SHARE_FRIENDS, "", null, "", PackageConfig.ShareLogo);

            shareContent1.setDimensionalcode(ShareContent.IMAGE_PATH);
            sharebyweixin sharewx = sharebyweixin.getInstance();
            sharewx.share(shareContent1, false);
            break;

        case R.id.rl_layout_res_pwd:
            Intent changeintent = new Intent();
            changeintent.setClass(getApplicationContext(), PersonChagePasswordActivity.class);
            startActivity(changeintent);
            break;
        // 通讯录匹配
        case R.id.rl_layout_set3:
            // The toast appears before the task starts; the task then reports back only through
            // the listener, which shows either a completion or a retry message.
            JalleNexToast.makeText(this, "正在同步，请稍后...", Toast.LENGTH_SHORT).show();
            AddBookAsyncTask addbook = new AddBookAsyncTask();
            addbook.setDataDownloadListener(new AddBookAsyncTask.DataDownloadListener() {
                @Override
                public void dataDownloadedSuccessfully(Object data) {
                    JalleNexToast.makeText(mContext, "同步完成", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void dataDownloadFailed() {
                    JalleNexToast.makeText(mContext, "同步有误，请重试", Toast.LENGTH_SHORT).show();
                }
            });
            addbook.execute(1);
            break;
        // 收货地址
        case R.id.rl_layout_address:
            startActivity(new Intent(this, SelectAddressActivity.class));
            break;
        // Deletes the files in both ImageUtil directories and empties the loader's memory and disk
        // caches, so the avatar is fetched again from its URL the next time it is displayed.
        case R.id.rl_layout_set4:
            /*
             * 清理缓存 包括图片
             */
            ImageUtil.delAllFile(ImageUtil.getDir());
            ImageUtil.delAllFile(ImageUtil.getSelfDir());
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            JalleNexToast.makeText(this, "清理完成", Toast.LENGTH_SHORT).show();
            break;

        case R.id.rl_dailytask:
            Intent intent2 = new Intent(this, JiFenActivity.class);
            startActivity(intent2);
            break;

        case R.id.rl_merchent:
            Intent intent3 = new Intent(this, LogisticsActivity.class);
            intent3.putExtra("type", "shops");
            intent3.putExtra("url", shareAppKeyUtils.REGISTERURL);
            startActivity(intent3);

            break;
        // Starts an update check whose result is reported asynchronously by the listener set in
        // checkVersion.
        case R.id.rl_layout_set5:
            checkVersion();
            break;
        case R.id.myinfo_txt_musun_tc:
            // Request code 43 ties this confirmation to onPositiveButtonClicked; the neutral
            // cancel button is handled by an empty method, so it only closes the dialog.
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setTitle("").setMessage("您确定退出吗 ？")
                    .setPositiveButtonText("确定").setNeutralButtonText("取消").setRequestCode(43).show();
            break;
        // The popup is dismissed before the choice is applied; sex value 1 is passed to setsex.
        case R.id.tv_select_men:
            if (sexpopWindow != null) {
                sexpopWindow.dismiss();
            }
            setsex(1);
            break;
        // Same as above, passing sex value 2.
        case R.id.tv_select_women:
            if (sexpopWindow != null) {
                sexpopWindow.dismiss();
            }
            setsex(2);
            break;

        // popWindow is non-null here, because these rows exist only inside it.
        case R.id.ll_pushsunstep1_xc: {// 从相册选择
            popWindow.dismiss();
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            // The picked image comes back in onActivityResult under REQUEST_PICK_IMAGE.
            startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
        }
            break;
        case R.id.ll_pushsunstep1_pz: {// 从拍照选择
            LogDebugUtil.i("JalleNex1.0", "拍照去");
            popWindow.dismiss();
            // The camera is launched only after the popup has been dismissed.
            takePicture();
        }
            break;
        default:
            break;
        }

    }

    /**
     * Returns early with a success toast when the choice equals oldsex. Otherwise it updates sex
     * and the label at once and sends USetSex; oldsex changes only in USetSexSuccess. Example:
     * oldsex 1, choose 2 gives sex 2, the female label and a request; after success oldsex becomes
     * 2, and choosing 2 again only toasts.
     */
    private void setsex(final int type) {
        if (oldsex == type) {
            JalleNexToast.makeText(PersonalInfoActivity.this, "性别设置成功", Toast.LENGTH_SHORT).show();
        } else {
            if (http == null) {
                http = new Http(PersonalInfoActivity.this);
            }
            sex = type;
            String SexText = "未知";
            if (sex == 1) {
                SexText = "男";
            } else if (sex == 2) {
                SexText = "女";
            }
            imgvsex.setText(SexText);
            http.USetSex(StringUtils.convertNumber(sex));
        }
    }

    /**
     * Requests the profile for the stored user id; an empty id is sent when the preference is
     * missing.
     */
    public void GetUserInfo() {
        if (http == null) {
            http = new Http(PersonalInfoActivity.this);
        }
        http.GetUserInfoServlet(SysPreferences.getString("userid", ""), 1);
    }

    /**
     * A null response shows a failure toast, and a non-OK response shows nothing. Only an OK
     * response saves the new sex and moves oldsex to it, so the next setsex compares against the
     * confirmed value.
     */
    public void USetSexSuccess(final HttpJsonResponse response) {
        if (response == null) {
            JalleNexToast.makeText(PersonalInfoActivity.this, "性别设置失败", Toast.LENGTH_SHORT).show();
        } else {
            if (response.isOk()) {
                JalleNexToast.makeText(PersonalInfoActivity.this, "性别设置成功", Toast.LENGTH_SHORT).show();
                SysPreferences.putInt("USEX", sex);
                oldsex = sex;
                updatefriend();
            }
        }
    }

    /**
     * On OK, saves the imgurl set by the upload callback as the cached avatar, so initUI shows it
     * on the next launch.
     */
    public void USetImgSuccess(final HttpJsonResponse response) {
        if (response == null) {
            JalleNexToast.makeText(PersonalInfoActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
        } else {
            if (response.isOk()) {
                JalleNexToast.makeText(PersonalInfoActivity.this, "头像设置成功", Toast.LENGTH_SHORT).show();
                SysPreferences.putString("USERIMAG", imgurl);
                updatefriend();
            }
        }
    }

    /**
     * Rebuilds the current user's entry from KKeyeKeyConfig's userid, avatar, nickname and sex,
     * and adds it to the primsgfirendlist singleton after a sex or avatar change.
     */
    public void updatefriend() {
        primsgfrienditem item = new primsgfrienditem();
        item.uid = StringUtils.convertString(KKeyeKeyConfig.getInstance().getString("userid", ""));
        item.setPic(KKeyeKeyConfig.getInstance().getString("USERIMAG", ""));
        item.nickname = KKeyeKeyConfig.getInstance().getString("NICK", "");
        item.sex = KKeyeKeyConfig.getInstance().getInt("USEX", 0);
        primsgfirendlist flist = primsgfirendlist.getInstance();
        flist.add(item);
    }

    // 获取个人信息
    public void GetUserInfoServletSuccess(final HttpJsonResponse response) {
        // A missing or non-OK response leaves the cached values on screen untouched.
        if (response != null) {
            if (response.isOk()) {
                JsonObject friendinfo = response.getJsonObject("friendinfo");
                if (friendinfo != null) {
                    nick = response.getNameString(friendinfo, "nickname");
                    // The server value resets both fields, so the next setsex compares against the
                    // confirmed value.
                    oldsex = sex = response.getNameInt(friendinfo, "sex");
                    imgurl = response.getNameString(friendinfo, "pic");
                    // The values are written back to preferences so initUI and onResume show them
                    // even before the next refresh.
                    SysPreferences.putInt("USEX", sex);
                    SysPreferences.putString("USERIMAG", imgurl);
                    SysPreferences.putString("NICK", nick);

                    String SexText = "未知";
                    if (sex == 1) {
                        SexText = "男";
                    } else if (sex == 2) {
                        SexText = "女";
                    }
                    imgvnick.setText(nick);
                    imgvsex.setText(SexText);
                    imgloader.displayImage(imgurl, imgtouxiang, options);
                }

                JsonObject userpoint = response.getJsonObject("userpoint");
                if (userpoint != null) {
                    final long contribution = response.getNameLong(userpoint, "contribution");
                    final long contributionrank = response.getNameLong(userpoint, "contributionrank");
                    final long experience = response.getNameLong(userpoint, "experience");
                    final long experiencerank = response.getNameLong(userpoint, "experiencerank");
                }
            }
        }
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status) {

    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {

    }

    /**
     * Inflates the picker once and reuses it. Being focusable, touchable outside and having a
     * background drawable lets a tap outside or the back key close it; it is centered on the
     * window that holds the avatar view.
     */
    public void ShowSexWin() {

        if (sexpopWindow == null) {
            View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.personsex_pop, null);

            IMTextView tv = (IMTextView) view.findViewById(R.id.tv_select_men);
            tv.setOnClickListener(this);
            IMTextView tv1 = (IMTextView) view.findViewById(R.id.tv_select_women);
            tv1.setOnClickListener(this);
            sexpopWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        sexpopWindow.setFocusable(true);
        sexpopWindow.setOutsideTouchable(true);
        sexpopWindow.setBackgroundDrawable(new BitmapDrawable());

        sexpopWindow.showAtLocation(imgtouxiang, Gravity.CENTER, 0, 0);
        sexpopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 显示弹出
     */
    public void ShowPushSunWin() {

        if (popWindow == null) {
            View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pushsunstep1, null);
            ll_pushsunstep1_xc = (LinearLayout) view.findViewById(R.id.ll_pushsunstep1_xc);
            ll_pushsunstep1_xc.setOnClickListener(this);
            ll_pushsunstep1_pz = (LinearLayout) view.findViewById(R.id.ll_pushsunstep1_pz);
            ll_pushsunstep1_pz.setOnClickListener(this);
            RelativeLayout rl_step1 = (RelativeLayout) view.findViewById(R.id.rl_step1);
            rl_step1.setOnClickListener(this);
            popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // These settings are applied on every show, the same way as for the sex popup.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());

        popWindow.showAtLocation(imgtouxiang, Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        // This must follow the lazy inflation above, because it uses the row fields that the
        // inflation assigns.
        StartPZAnim();

    }

    /**
     * 动画
     */
    public void StartPZAnim() {
        // One animation instance is attached to both rows; setAnimation makes it run when the rows
        // are next drawn, which happens as the popup appears.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.poppz_enter);
        ll_pushsunstep1_pz.setAnimation(animation);
        ll_pushsunstep1_xc.setAnimation(animation);
    }

    /**
     * 取消拍照动画
     */
    public void EndPzAnim() {
        // Removes any running animation, then plays the exit animation on both rows. The dismiss
        // is posted to the main thread's queue instead of being called inside onAnimationEnd, so
        // the popup is removed after the current animation callback has returned.
        ll_pushsunstep1_xc.clearAnimation();
        ll_pushsunstep1_xc.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.poppz_exit);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler mainHandler = new Handler();
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The null check covers the case where the popup was never created.
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }
                    }

                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_pushsunstep1_xc.setAnimation(animation);
        ll_pushsunstep1_pz.setAnimation(animation);
        ll_pushsunstep1_xc.startAnimation(animation);
        ll_pushsunstep1_pz.startAnimation(animation);
    }

    /*
     * 返回按键
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back while the photo popup is showing plays the exit animation and consumes the key by
        // returning true; any other key goes to the default handling.
        boolean bool = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && popWindow != null && popWindow.isShowing()) {
            EndPzAnim();
        } else {
            bool = super.onKeyUp(keyCode, event);
        }
        return bool;
    }

    /**
     * 转到照相
     */
    private void takePicture() {
        // Ensures the target file's parent folder exists and stores its Uri in imageFileUri before
        // launching the camera, because the image is read from that Uri in onActivityResult. A
        // missing camera app, or any exception such as an absent parent, ends in a toast.
        try {
            File h = new File(ImageUtil.getfilename());
            if (h != null && !h.getParentFile().exists()) {
                h.getParentFile().mkdirs();
            }
            imageFileUri = Uri.fromFile(h);
            if (imageFileUri != null) {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                // Utils.isIntentSafe checks whether any app can handle the capture intent before
                // launching it.
                if (Utils.isIntentSafe(PersonalInfoActivity.this, i)) {
                    startActivityForResult(i, CODE_TAKE_PIC);
                } else {
                    JalleNexToast.makeText(this, "该设备没有拍照应用", Toast.LENGTH_SHORT).show();
                }
            } else {
                JalleNexToast.makeText(this, "发生意外，无法写入相册", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            JalleNexToast.makeText(this, "发生意外，无法写入相册", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Activity返回通知
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick, photo or crop leaves the avatar and
        // fields unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // 从相册获取图片
                imageFileUri = data.getData();
                if (imageFileUri != null) {
                    String pic = Utils.getPicPathFromUri(imageFileUri, this);
                    int degree = 0;
                    if (!StringUtils.isEmpty(pic)) {
                        degree = ImageUtil.readPictureDegree(pic);
                    }
                    Matrix matrix = new Matrix();
                    if (degree != 0)
                        matrix.preRotate(degree);
                    LogDebugUtil.i("JalleNex1.0", pic);
                    LogDebugUtil.i("JalleNex1.0", imageFileUri.toString());
                    // Both image sources end in StartPushSunActivity with a file path; the crop
                    // result then arrives under REQUEST_CUTIMG.
                    StartPushSunActivity(pic);
                } else {
                    JalleNexToast.makeText(this, "图片获取异常", Toast.LENGTH_SHORT).show();
                    LogDebugUtil.i("JalleNex1.0", "REQUEST_PICK_IMAGE图片获取异常");
                }
                break;
            case CODE_TAKE_PIC:
                // The camera returns no data, so the file written to the Uri set in takePicture,
                // or restored in onCreate, is used instead.
                if (imageFileUri != null) {
                    String pic = Utils.getPicPathFromUri(imageFileUri, this);
                    int degree = 0;
                    if (!StringUtils.isEmpty(pic)) {
                        degree = ImageUtil.readPictureDegree(pic);
                    }
                    Matrix matrix = new Matrix();
                    if (degree != 0)
                        matrix.preRotate(degree);
                    LogDebugUtil.i("JalleNex1.0", pic);
                    LogDebugUtil.i("JalleNex1.0", imageFileUri.toString());
                    StartPushSunActivity(pic);
                } else {
                    JalleNexToast.makeText(this, "图片获取异常", Toast.LENGTH_SHORT).show();
                    LogDebugUtil.i("JalleNex1.0", "CODE_TAKE_PIC图片获取异常");
                }
                break;

            case REQUEST_CUTIMG: {
                // The crop screen returns the saved file's path under "IMAGETEMP". That file is
                // decoded for an immediate preview and uploaded; if decoding yields null, nothing
                // further happens.
                savepath = data.getStringExtra("IMAGETEMP");
                pBm = ImageUtil.myScaleBitmap(savepath);
                if (pBm != null) {
                    imgtouxiang.setImageBitmap(pBm);
                    uploadImageAsyncTask ResultTask = new uploadImageAsyncTask();
                    ResultTask.setDataDownloadListener(new uploadImageAsyncTask.DataDownloadListener() {
                        @Override
                        public void dataDownloadedSuccessfully(Object data) {
                            // The upload task's result is the new image URL. It is stored before
                            // USetImg so that USetImgSuccess can persist it.
                            final String result = (String) data;
                            imgurl = result;
                            if (http == null) {
                                http = new Http(mContext);
                            }
                            http.USetImg(result);
                        }

                        @Override
                        public void dataDownloadFailed() {
                            JalleNexToast.makeText(mContext, "头像上传失败", Toast.LENGTH_SHORT).show();
                            // imgurl still holds the previous avatar URL here, so redisplaying it
                            // replaces the preview with the old avatar.
                            imgloader.displayImage(imgurl, imgtouxiang, options);
                        }
                    });
                    ResultTask.execute(savepath);
                }
                break;
            }
            }
        }
    }

    /**
     * 启动图片裁剪
     * 
     * @param url
     */
    private void StartPushSunActivity(String url) {
        // Passes the image path as "url" and CutImageView.DR_OVAL as "TYPE" to the crop screen,
        // and waits for its result under REQUEST_CUTIMG.
        LogDebugUtil.i("JalleNex1.0", "StartPushSunActivity" + url);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("TYPE", CutImageView.DR_OVAL);
        intent.putExtras(bundle);
        intent.setClass(this, PushSunCutPicActivity.class);
        startActivityForResult(intent, REQUEST_CUTIMG);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void checkVersion() {
        // Sets the Umeng update agent to check only on Wi-Fi and not to open its own dialog, so
        // the listener below decides what to show. A found update opens the update dialog; other
        // statuses give a toast, and any status not listed shows nothing.
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                if (updateStatus == UpdateStatus.Yes && updateInfo != null) {
                    UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                } else if (updateStatus == UpdateStatus.No) {
                    JalleNexToast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
                } else if (updateStatus == UpdateStatus.NoneWifi) {
                    JalleNexToast.makeText(mContext, "请连接wifi在更新", Toast.LENGTH_SHORT).show();
                } else if (updateStatus == UpdateStatus.Timeout) {
                    JalleNexToast.makeText(mContext, "请求超时，检查网络是否正常后请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        UmengUpdateAgent.update(this);
    }

    private void showUpdateDialog(final String downloadUrl, final String message) {
        // Builds the update prompt: the "update now" button opens downloadUrl through ACTION_VIEW,
        // and a failed launch is swallowed. The dialog is shown only while the activity is not
        // finishing, since a dialog cannot attach to a finishing activity's window.
        AlertDialog.Builder updateAlertDialog = new AlertDialog.Builder(this);
        updateAlertDialog.setIcon(R.drawable.ic_launcher);
        updateAlertDialog.setTitle(R.string.app_name);
        updateAlertDialog.setMessage(getString(R.string.app_name, message));
        updateAlertDialog.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    PersonalInfoActivity.this.startActivity(intent);

                } catch (Exception e) {
                    // ignore
                }
            }
        }).setPositiveButton("以后再说", null);
        if (!this.isFinishing()) {
            updateAlertDialog.show();
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Request code 43 is the logout dialog. This clears the login flag and token, resets the
        // stored daily date to 0, marks exitlogin, refreshes the config list, asks
        // KKeyeActivityMgr to exit the login, then opens RegLoginActivity and finishes this
        // screen.
        if (requestCode == 43) {
            KKeyeKeyConfig.getInstance().putBoolean("isLogin", false);
            String token = "";
            KKeyeKeyConfig.getInstance().putString("token", token);
            SysPreferences.putLong("ZIDONG_QIANDAO_DATE", 0);
            SysPreferences.putInt("exitlogin", 1);
            KKeyeKeyConfig.getInstance().UpdataList();
            KKeyeActivityMgr.getInstance().exitlogin();
            Intent intent = new Intent();
            intent.setClass(this, RegLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            finish();

        }

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera Uri as a string before the superclass saves its state; onCreate parses
        // it back when the activity is recreated.
        if (imageFileUri != null) {
            outState.putString("imageFileUri", "" + imageFileUri.toString());
        }
        super.onSaveInstanceState(outState);
    }
}
