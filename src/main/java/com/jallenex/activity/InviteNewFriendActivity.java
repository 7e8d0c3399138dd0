/*
 * Lists the user's local contacts, sorted by PinyinComparator and filtered by a search keyword,
 * and offers invitations by sharing or by SMS. FriendAsyncTask loads the contacts off the UI
 * thread, and its callback fills the adapter; the search button stores the keyword and reloads. A
 * tv_invite click opens a confirm dialog with request code 42, and a positive answer calls
 * inviteFriendBySMS, which reads the contact from the clicked view's tag and sends the request
 * through Http. An overlay shows either a message or a progress bar: showprogressorerror opens it
 * and hideErrorTip closes it. The state is shared across calls: keyword feeds loadLocalData, and
 * curView carries the clicked view from onClick into the SMS step.
 */
package com.jallenex.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.adapter.InviteNewFriendAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.FriendAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.share.sharebyqq;
import com.jallenex.share.sharebyweixin;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.struct.AddBookListItem;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.PinyinComparator;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.jallenex.view.SideBar;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Collections;
import java.util.List;

/**
 * 邀请新朋友
 *
 */
public class InviteNewFriendActivity extends BaseActivity implements IHttpListener, View.OnClickListener, ISimpleDialogListener {
    private ImageView iv_back;
    private IMTextView tv_error_tip;
    private EditText et_search_text;
    private ImageView ivcancel;
    /**
     * Null until the first search, so the initial load passes null to the task.
     */
    private String keyword;

    private InviteNewFriendAdapter pAdapter;
    private ListView listView;
    private SideBar sideBar;
    private IMTextView dialog;
    private RelativeLayout rl_errororprogress;
    private SmoothProgressBar smoothprogressbar;
    private PinyinComparator pinyinComparator;
    /**
     * Set only when an SMS request is sent; SMSServletSuccess shows its toast only when this is
     * non-null.
     */
    private AddBookListItem curItem;
    /**
     * Set on every click that passes the filter, before the switch; inviteFriendBySMS later reads
     * the contact from its tag.
     */
    private View curView;
    /**
     * Created on the first SMS invite and reused after that.
     */
    private Http http = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitenewfriend);
        setTheme(R.style.CustomLightThemezdy);
        resetStatusBar();
        initUI();
        // The overlay views must be found before initData starts the load, because its callback
        // may call showprogressorerror.
        initErrorTip();
        initData();
    }

    private void initUI() {
        iv_back = (ImageView) findView(R.id.iv_back);
        iv_back.setOnClickListener(this);
        et_search_text = (EditText) findViewById(R.id.et_search_text);
        et_search_text.addTextChangedListener(etwatcher);
        ivcancel = (ImageView) findViewById(R.id.iv_search_cancel);
        ivcancel.setOnClickListener(this);
        View tv_search_btn = findViewById(R.id.tv_search_btn);
        tv_search_btn.setOnClickListener(this);
        //分享到微信好友
        View l_share_wx = findViewById(R.id.ll_share_wx);
        //分享到朋友圈
        View l_share_pyq = findViewById(R.id.ll_share_pyq);
        //分享到qq好友
        View l_share_qq = findViewById(R.id.ll_share_qq);
        l_share_wx.setOnClickListener(this);
        l_share_pyq.setOnClickListener(this);
        l_share_qq.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (IMTextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = pAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

    }

    private TextWatcher etwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //文本变化时
            int len = s.length();
            // The clear icon is shown only while the search box holds text.
            if (len == 0) {
                ivcancel.setVisibility(View.GONE);
            } else {
                ivcancel.setVisibility(View.VISIBLE);
            }
            // Any edit hides the overlay, so a "no results" or error message disappears as soon as
            // the user types.
            hideErrorTip();
        }
    };

    public void hideErrorTip() {
        rl_errororprogress.setVisibility(View.GONE);
        tv_error_tip.setVisibility(View.GONE);
    }

    public void initErrorTip() {
        rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
        tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
        smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
    }

    /**
     * Type 0 shows the message and hides the progress bar, type 1 shows only the progress bar, and
     * any other value just makes the overlay visible.
     */
    public void showprogressorerror(String smsg, int type) {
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

    private void initData() {
        pinyinComparator = new PinyinComparator();
        pAdapter = new InviteNewFriendAdapter(this);
        listView.setAdapter(pAdapter);
        // The dialog is shown before the load, and both callback paths call cancleDialog.
        showDialog(this);
        loadLocalData();
    }

    private void loadLocalData() {
        FriendAsyncTask task = new FriendAsyncTask();
        task.setDataDownloadListener(new FriendAsyncTask.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(Object data) {
                cancleDialog();
                // The result is cast without checking and may be null; sorting happens only for a
                // non-empty list.
                List<AddBookListItem> list = (List<AddBookListItem>) data;
                if (list != null && list.size() > 0) {
                    Collections.sort(list, pinyinComparator);
                }
                pAdapter.clearData();
                pAdapter.addListData(list);
                pAdapter.notifyDataSetChanged();
                // An empty result shows the message only after a search, so the initial unfiltered
                // load stays silent.
                if (list == null || list.size() == 0) {
                    if (StringUtils.isNotEmpty(keyword)) {
                        showprogressorerror("没搜索到相关内容", 0);
                    }
                }
            }

            @Override
            public void dataDownloadFailed() {
                cancleDialog();
                pAdapter.clearData();
                pAdapter.notifyDataSetChanged();
            }
        });
        // The task receives 0 and the current keyword, which may be null or empty.
        task.execute(0, keyword);
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.filter())
            return;
        curView = v;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search_btn:
                keyword = et_search_text.getText().toString();
                // keyword is overwritten before this check, so an empty box stores "" and shows
                // the message without reloading.
                if (keyword.length() <= 0) {
                    showprogressorerror("文字不能为空哦!!!", 0);
                } else {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) et_search_text.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    // The keyboard is closed before the reload so the results are not covered.
                    imm.hideSoftInputFromWindow(et_search_text.getWindowToken(), 0);
                    loadLocalData();
                }
                break;
            case R.id.iv_search_cancel:
                // Clearing the box also triggers the watcher, but it neither reloads nor resets
                // keyword, so the last filter stays until the next search.
                et_search_text.setText("");
                ivcancel.setVisibility(View.GONE);
                break;
            case R.id.ll_share_wx: //微信好友
                //分享到微信
                inviteFriendByWeiXin();
                break;
            case R.id.ll_share_pyq: //朋友圈
                //分享到朋友圈
                inviteFriendByPYQ();
                break;
            case R.id.ll_share_qq://邀请QQ好友
                //分享到qq
                inviteFriendByQQ();
                break;
            case R.id.tv_invite:
                // The tag of the clicked tv_invite view must be an AddBookListItem; request code
                // 42 links the dialog's positive button to the SMS invite.
                AddBookListItem item = (AddBookListItem) curView.getTag();
                if (item != null) {
                    String msg = "发短信邀请" + item.getContactname() + "加入秀啊？";
                    SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true)
                            .setTitle("").setMessage(msg)
                            .setPositiveButtonText("确定").setNeutralButtonText("取消").setRequestCode(42).show();
                }
                break;
        }
    }

    /**
     * 通过短信邀请朋友
     */
    private void inviteFriendBySMS() {
        // This relies on curView still being the tv_invite view that opened the dialog.
        if (curView != null) {
            if (http == null) {
                http = new Http(this);
            }
            AddBookListItem item = (AddBookListItem) curView.getTag();
            if (item != null) {
                curItem = item;
                // Sends the fixed first argument "3" with the contact's mobile number; errors come
                // back through the onHttpError overloads.
                http.SMSServlet("3", item.getMobile());
            }
        }
    }

    /**
     * 调用短信接口成功回调
     */
    public void SMSServletSuccess(HttpJsonResponse response) {
        if (curItem != null) {
            JalleNexToast.makeText(this, "邀请成功", 0).show();
        }
    }

    /**
     * 分享到朋友圈
     */
    private void inviteFriendByPYQ() {
        // This and inviteFriendByWeiXin build the same bitmap-based ShareContent and differ only
        // in the boolean passed to share (true here, false there); inviteFriendByWeiXin also calls
        // shareAppKeyUtils.CheckValue first.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.weixi);
        ShareContent content = new ShareContent(
                shareAppKeyUtils.SHARE_FRIENDS, "0", bmp, "",
                PackageConfig.ShareLogo);
        content.setDimensionalcode(ShareContent.IMAGE_BITMAP);
        sharebyweixin.getInstance().share(content, true);
    }

    /**
     * 通过微信邀请朋友
     */
    private void inviteFriendByWeiXin() {
        shareAppKeyUtils.CheckValue();
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.weixi);
        ShareContent content = new ShareContent(
                shareAppKeyUtils.SHARE_FRIENDS, "0", bmp, "",
                PackageConfig.ShareLogo);
        content.setDimensionalcode(ShareContent.IMAGE_BITMAP);
        sharebyweixin.getInstance().share(content, false);
    }

    /**
     * 通过qq邀请朋友
     */
    private void inviteFriendByQQ() {
        // Every listener method is empty, so the share's outcome is never reported to the user.
        sharebyqq share = new sharebyqq(this, new IUiListener() {
            @Override
            public void onComplete(Object response) {

            }

            @Override
            public void onError(UiError error) {

            }

            @Override
            public void onCancel() {

            }
        });
        // Unlike the other two shares, no bitmap is passed and the content is marked IMAGE_PATH.
        ShareContent content = new ShareContent(
                shareAppKeyUtils.SHARE_FRIENDS, "0", null, "",
                PackageConfig.ShareLogo);
        content.setDimensionalcode(ShareContent.IMAGE_PATH);
        share.ShareToQQ(content);
    }

    @Override
    public void onHttpError(String messagestring, AjaxStatus status) {
        cancleDialog();
        // The text combines the caller's message and the status message, e.g. "msg:timeout";
        // status code -101 replaces it with a network-unavailable hint.
        String smsg = messagestring + ":" + status.getMessage();
        if (status.getCode() == -101) {
            smsg = "网络不可用,请打开网络后重试.";
        }
        showprogressorerror(smsg, 0);
    }

    @Override
    public void onHttpError(String messagestring, AjaxStatus status, HttpJsonResponse json) {
        cancleDialog();
        // Shows the message from the server's JSON response as it stands.
        String smsg = json.getMessage();
        showprogressorerror(smsg, 0);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only request code 42 is handled; the negative and neutral handlers below do nothing.
        if (requestCode == 42) { //短信通知
            inviteFriendBySMS();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

}
