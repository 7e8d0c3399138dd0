/*
 * Shows one user's avatar and nickname with a button that either follows the user or opens the
 * user's own page. The user id comes from the "userid" extra. When the activity is opened by a URI
 * with the showupguanzhu scheme, it comes from the "ui" query parameter instead, and back
 * navigation then goes to XiuGouActivity. initData asks Http for the user's info, and the
 * callbacks fill the views; the follow button stays unclickable until that request succeeds. The
 * "praised_user_tag" preference carries follow state across screens: it is written as "state:0"
 * when the user's page is opened, read back in onResume, and cleared in onDestroy.
 */
package com.jallenex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jallenex.R;
import com.jallenex.bases.BaseActivity;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.FriendInfo;
import com.jallenex.struct.JsonGuanzhuItem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.AppUtils;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMImageView;
import com.jallenex.view.IMTextView;

public class GuanZhuActivity extends BaseActivity implements View.OnClickListener,
        IHttpListener {
    private IMImageView iv_guanzhu_icon;
    private IMTextView tv_guanzhu_name;
    private IMTextView tv_guanzhu;
    private FriendInfo friendInfo;
    private String userid;
    private Http http;
    /**
     * Stays true until the first info request returns, whether it succeeds or fails; it gates the
     * loading dialog and the onResume sync.
     */
    private boolean isFirstLoad = true;
    private boolean isToGuanZhu = false;
    /**
     * Set when the user id came from a deep-link URI; back then opens XiuGouActivity instead of
     * only closing.
     */
    private boolean isFromWeb=false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_guanzhu);
        // initUI must run before initData because it sets userid.
        resetStatusBar();
        initUI();
        initData();
    }

    private void initData() {
        if (http == null) {
            http = new Http(this);
        }
        http.getFriendInfo(userid);
        // Only the first load shows the loading dialog.
        if (isFirstLoad) {
            showDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume, which follows onCreate before any info has arrived.
        if (!isFirstLoad) {
            String tag = KKeyeSharedPreferences.getInstance().getString(
                    "praised_user_tag", "");
            if (!TextUtils.isEmpty(tag)) {
                // Only the part before the colon is used, so "1:0" marks the user as followed;
                // that part must be an integer for parseInt.
                String re = tag.split(":")[0];
                if (friendInfo != null) {
                    friendInfo.setIsfollowed(Integer.parseInt(re));
                    initGuanZhuState();
                }
            }
        }

    }

    private void initUI() {
        isFromWeb=false;

        // A matching URI overrides the "userid" extra; if its "ui" value yields an empty string,
        // isFromWeb stays false.
        Uri uri = getIntent().getData();
        userid = getIntent().getStringExtra("userid");
        if (uri != null
                && getString(R.string.showupguanzhu).equals(uri.getScheme())) {
            userid = String
                    .valueOf(StringUtils.convertString(uri
                            .getQueryParameter("ui")));
            if(!TextUtils.isEmpty(userid)) {
                isFromWeb=true;

            }
        }

        ImageView iv = (ImageView) findView(R.id.iv_back);
        iv.setOnClickListener(this);
        IMTextView tv = (IMTextView) findView(R.id.title_Text);
        tv.setText("关注");
        iv_guanzhu_icon = (IMImageView) findView(R.id.iv_guanzhu_icon);
        iv_guanzhu_icon.setOnClickListener(this);
        tv_guanzhu_name = (IMTextView) findView(R.id.tv_guanzhu_name);
        tv_guanzhu = (IMTextView) findView(R.id.tv_guanzhu);
        tv_guanzhu.getPaint().setFakeBoldText(true);
        tv_guanzhu.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clickability is cleared after it;
        // getFriendInfoSuccess enables it once the data has loaded.
        tv_guanzhu.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if(isFromWeb) {
                    Intent intent = new Intent(GuanZhuActivity.this,
                            XiuGouActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
                break;
            case R.id.iv_guanzhu_icon:
                if (friendInfo != null) {
                    JsonGuanzhuItem guanzhu = new JsonGuanzhuItem();
                    guanzhu.setId(String.valueOf(friendInfo.getId()));
                    ActivityGoToUtils.ToGuanZhuSun(this, guanzhu);
                    // Records the current follow state as "state:0" so onResume reapplies it on
                    // return.
                    KKeyeSharedPreferences.getInstance().putString(
                            "praised_user_tag",
                            friendInfo.getIsfollowed() + ":0");
                }
                break;
            case R.id.tv_guanzhu:
                // A followed user opens the user's page and records "1:0"; otherwise a follow
                // request is sent.
                if (friendInfo.getIsfollowed() == 1) {// 查看个人中心
                    JsonGuanzhuItem guanzhu1 = new JsonGuanzhuItem();
                    guanzhu1.setId(String.valueOf(friendInfo.getId()));
                    ActivityGoToUtils.ToGuanZhuSun(this, guanzhu1);
                    KKeyeSharedPreferences.getInstance().putString(
                            "praised_user_tag", "1:0");
                } else {// 关注
                    changeFollowState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared tag so that a later instance does not read this user's state.
        KKeyeSharedPreferences.getInstance().putString("praised_user_tag", "");
    }

    private void changeFollowState() {
        if (http == null) {
            http = new Http(this);
        }
        // The dialog is closed by followSuccess or by the error callbacks.
        http.follow(friendInfo.getId());
        showDialog(this, "处理中");
    }

    /**
     * Only a true "success" field marks the user as followed; otherwise the dialog is closed and
     * the button text stays as it was.
     */
    public void followSuccess(HttpJsonResponse response) {
        cancleDialog();
        JsonObject jsonObject = response.json;
        boolean success = response.getNameBoolean(jsonObject, "success");
        if (success) {
            JalleNexToast.makeText(this, "关注成功", 0)
                    .show();
            friendInfo.setIsfollowed(1);
            initGuanZhuState();
        }
    }

    /**
     * Parses the "friendinfo" object with Gson; a false "success" keeps the button unclickable and
     * leaves the views unfilled.
     */
    public void getFriendInfoSuccess(HttpJsonResponse response) {
        cancleDialog();
        isFirstLoad = false;
        if (response.json.get("success").getAsBoolean()) {
            tv_guanzhu.setClickable(true);
            friendInfo = new Gson().fromJson(
                    response.getJsonObject("friendinfo"),
                    new TypeToken<FriendInfo>() {
                    }.getType());

            if (friendInfo != null) {
                AppUtils.displayNetImage(iv_guanzhu_icon,
                        friendInfo.getPic(), null, R.drawable.defalut_touxiang);
                tv_guanzhu_name.setText(friendInfo.getNickname());
                initGuanZhuState();
            }
        } else {
            tv_guanzhu.setClickable(false);
        }
    }

    /**
     * Followed state 1 shows the view-profile text; any other value shows the follow text.
     */
    private void initGuanZhuState() {
        if (friendInfo.getIsfollowed() == 1) {
            tv_guanzhu.setText("查看个人中心");
        } else {
            tv_guanzhu.setText("关注");
        }
    }

    /**
     * Both error callbacks close the dialog and end the first load without showing a message.
     */
    @Override
    public void onHttpError(String methodName, AjaxStatus status) {
        cancleDialog();
        isFirstLoad = false;
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status,
                            HttpJsonResponse json) {
        cancleDialog();
        isFirstLoad = false;
    }
    /**
     * The system back key follows the same rule as the back icon.
     */
    @Override
    public void onBackPressed() {
        if(isFromWeb) {
            Intent intent = new Intent(GuanZhuActivity.this,
                    XiuGouActivity.class);
            startActivity(intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }
}
