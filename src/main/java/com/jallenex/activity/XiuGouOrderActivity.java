/*
 * Shows the user's order list in four tabs (all, awaiting payment, awaiting shipment, awaiting
 * receipt) and handles the per-order actions on it. Tab clicks, pull-down and pull-up all go
 * through LoadMoreData, which asks Http for a ten-item page tagged with the current tab index and
 * the timestamp cursor. Results come back through the getOrderListNSuccess methods or the
 * onHttpError overloads, which fill the adapter or show the empty-state panel. Per-order buttons
 * in the adapter's rows call back into onClick with the order stored as the view tag; that order
 * is kept in ordertemp for the dialog, confirm, cancel, delete and payment callbacks that follow.
 * Badge counts for unpaid and unreceived orders live in shared preferences and are adjusted
 * locally after payment or confirmation.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenex.R;
import com.jallenex.adapter.XiuGouOrderAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.module.PaymentAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.share.ShareMenu;
import com.jallenex.share.shareAppKeyUtils;
import com.jallenex.share.utils.ShareContent;
import com.jallenex.struct.OpenPriMsg;
import com.jallenex.struct.OrderProdItem;
import com.jallenex.struct.XiuGouOrderItem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.LogDebugUtil;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.StringUtils;
import com.jallenex.utils.Utils;
import com.jallenex.view.CircleTextView;
import com.jallenex.view.IMTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

public class XiuGouOrderActivity extends BaseActivity implements
        IHttpListener, View.OnClickListener, ISimpleDialogListener,
        PaymentAsyncTask.DataDownloadListener {
    /**
     * Request code for the payment screen started in dataDownloadedSuccessfully; onActivityResult
     * only reads the payment result when the returned code equals this value.
     */
    private static final int REQUEST_CODE_PAYMENT = 911;
    PullToRefreshListView lv;
    XiuGouOrderAdapter orderAdapter;
    Http http;
    /**
     * Paging cursor sent with every list request: after each non-empty page it holds the timestamp
     * of that page's last item, and nothing here resets it when a tab changes or a refresh starts.
     */
    long time = 0;
    IMTextView loading_tip_txt;
    LinearLayout ll_data_loading;
    /**
     * True while a fresh load is pending (tab click, pull-down, reload after delete or cancel); an
     * empty or failed result then shows the "no data" panel. It turns false once any non-empty
     * page arrives, so a later empty pull-up keeps the list on screen instead.
     */
    boolean isClick = true;
    RelativeLayout order_rl_quanbu;
    IMTextView order_txt_quanbu;
    View order_view_quanbu;
    RelativeLayout order_rl_daifu;
    IMTextView order_txt_daifu;
    View order_view_daifu;
    RelativeLayout order_rl_daifa;
    IMTextView order_txt_daifa;
    View order_view_daifa;
    RelativeLayout order_rl_daishou;
    IMTextView order_txt_daishou;
    View order_view_daishou;
    ImageView img_back;
    // 分享的类
    private ShareContent shareContent;
    private ShareMenu shareMenu;
    CircleTextView tv_daishou_number;
    CircleTextView tv_daifu_number;
    private int upDown = 1;// 0是上拉加载，1是下拉刷新
    private SsoHandler mSsoHander;// 微博
    /**
     * Tab index of the list now shown (0 all, 1 awaiting payment, 2 awaiting shipment, 3 awaiting
     * receipt); pull-down and pull-up reuse it so they stay on the current tab.
     */
    int questtype = 0;
    OrderProdItem mPushdata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiugouorderactivity);
        // When the status bar is drawn translucently, the placeholder strip at the top is resized
        // to the status bar's height and shown, so the title sits below the system bar rather than
        // under it.
        if (Utils.handleTranslucentStatus(this, false, 0)) {
            LinearLayout ll_title = (LinearLayout) findViewById(R.id.titlestatus);
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) ll_title.getLayoutParams();
            int SbHeight = Utils.getStatusBarHeight(this);
            layoutParams.height = SbHeight;
            ll_title.setLayoutParams(layoutParams);
            ll_title.setVisibility(View.VISIBLE);
        }
        initUI();
        setTheme(R.style.CustomLightThemezdy);
    }

    private void initUI() {
        ll_data_loading = (LinearLayout) findView(R.id.ll_data_loading);
        loading_tip_txt = (IMTextView) findView(R.id.loading_tip_txt);
        tv_daishou_number = (CircleTextView) findView(R.id.tv_daishou_number);
        tv_daifu_number = (CircleTextView) findView(R.id.tv_daifu_number);
        tv_daifu_number.setBackgroundColor(Color.parseColor("#e5007f"));
        tv_daishou_number.setBackgroundColor(Color.parseColor("#e5007f"));
        order_rl_quanbu = (RelativeLayout) findViewById(R.id.order_rl_quanbu);
        order_rl_quanbu.setOnClickListener(this);
        order_txt_quanbu = (IMTextView) findViewById(R.id.order_txt_quanbu);
        order_view_quanbu = findViewById(R.id.order_view_quanbu);
        order_rl_daifu = (RelativeLayout) findViewById(R.id.order_rl_daifu);
        order_rl_daifu.setOnClickListener(this);
        order_txt_daifu = (IMTextView) findViewById(R.id.order_txt_daifu);
        order_view_daifu = findViewById(R.id.order_view_daifu);
        order_rl_daifa = (RelativeLayout) findViewById(R.id.order_rl_daifa);
        order_rl_daifa.setOnClickListener(this);
        order_txt_daifa = (IMTextView) findViewById(R.id.order_txt_daifa);
        order_view_daifa = findViewById(R.id.order_view_daifa);
        order_rl_daishou = (RelativeLayout) findViewById(R.id.order_rl_daishou);
        order_rl_daishou.setOnClickListener(this);
        order_txt_daishou = (IMTextView) findViewById(R.id.order_txt_daishou);
        order_view_daishou = findViewById(R.id.order_view_daishou);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        lv = (PullToRefreshListView) findViewById(R.id.xiugou_order_listview);
        // Pulling starts disabled and is only enabled by the scroll listener below once the list
        // reports an idle scroll state.
        lv.setMode(PullToRefreshBase.Mode.DISABLED);
        orderAdapter = new XiuGouOrderAdapter(this);
        lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
        lv.setAdapter(orderAdapter);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // A pull-down restarts the current tab: upDown 1 makes the success handler pass
                // mode 1 to the adapter, and isClick lets an empty reply show the empty panel.
                upDown = 1;
                isClick = true;
                initData(questtype);

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-up requests the next page (request type 0) for the same tab, using the
                // cursor left by the last page.
                upDown = 0;
                LoadMoreData(0, questtype);

            }

        });
        lv.getRefreshableView().setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // Pull-to-refresh is switched off while the list flings and back to both
                        // directions when it comes to rest, so a fast fling reaching either end
                        // does not start a refresh.
                        switch (scrollState) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                lv.setMode(PullToRefreshBase.Mode.DISABLED);
                                break;

                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                lv.setMode(PullToRefreshBase.Mode.BOTH);
                                break;
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                    }
                });
        // The first screen is the "all" tab; tag_index starts as "all" to match, and the loading
        // dialog stays up until a list callback or error closes it.
        setMenu(0);
        initData(0);
        showDialog(this);
    }

    @Override
    protected void onResume() {
        // Badges are re-read on every resume because other screens may change the stored counts,
        // such as a payment completed elsewhere.
        initNumber();
        super.onResume();
    }

    /**
     * Resets every tab to the normal colour with its underline hidden, then highlights only the
     * tab given by tp; a tp outside 0 to 3 leaves no tab highlighted.
     */
    public void setMenu(int tp) {
        int color1 = getResources().getColor(R.color.xiugou_order_txtmenucolor1);
        int color2 = getResources()
                .getColor(R.color.xiugou_order_txtmenucolor2);
        order_txt_quanbu.setTextColor(color1);
        order_view_quanbu.setVisibility(View.INVISIBLE);
        order_txt_daifu.setTextColor(color1);
        order_view_daifu.setVisibility(View.INVISIBLE);
        order_txt_daifa.setTextColor(color1);
        order_view_daifa.setVisibility(View.INVISIBLE);
        order_txt_daishou.setTextColor(color1);
        order_view_daishou.setVisibility(View.INVISIBLE);
        if (tp == 0) {
            order_txt_quanbu.setTextColor(color2);
            order_view_quanbu.setVisibility(View.VISIBLE);
        } else if (tp == 1) {
            order_txt_daifu.setTextColor(color2);
            order_view_daifu.setVisibility(View.VISIBLE);
        } else if (tp == 2) {
            order_txt_daifa.setTextColor(color2);
            order_view_daifa.setVisibility(View.VISIBLE);
        } else if (tp == 3) {
            order_txt_daishou.setTextColor(color2);
            order_view_daishou.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the highlighted tab, stores tp as the current tab and requests a first page
     * (request type 1) for it.
     */
    private void initData(int tp) {
        setMenu(tp);
        questtype = tp;
        LoadMoreData(1, questtype);
    }

    /**
     * Shared by first loads and pull-ups: iType 1 is used for a fresh tab load and 0 for the next
     * page. Http is created lazily and reused by all later requests. Each request asks for 10
     * items.
     */
    private void LoadMoreData(int iType, int tp) {
        if (http == null) {
            http = new Http(this);
        }
        int Cnt = 10;
        http.getOrderList(iType, StringUtils.convertNumber(time), Cnt, tp);
    }

    /**
     * Ends the pull animation and loading dialog and refreshes the badges before looking at the
     * data. With items, the cursor moves to the last item's timestamp (a page whose last item has
     * timestamp 1500 makes the next pull-up send 1500), and the adapter gets mode 1 after a
     * pull-down or fresh load and mode 2 after a pull-up. With no items, the empty panel appears
     * only while isClick is true.
     */
    public void getOrderList0Success(List<XiuGouOrderItem> list) {
        lv.onRefreshComplete();
        cancleDialog();
        initNumber();
        if (list != null && list.size() > 0) {
            isClick = false;
            lv.setVisibility(View.VISIBLE);
            ll_data_loading.setVisibility(View.GONE);
            time = list.get(list.size() - 1).getTimestamp();
            if (upDown != 0) {
                orderAdapter.AddListData(list, 1);
            } else {
                orderAdapter.AddListData(list, 2);
            }
            orderAdapter.notifyDataSetChanged();
        } else {
            if (isClick) {
                lv.setVisibility(View.GONE);
                ll_data_loading.setVisibility(View.VISIBLE);
                loading_tip_txt.setText("暂无数据");
            } else {
                lv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each badge is hidden when its stored count is empty or "0" and otherwise shows the stored
     * string as is, so a stored "3" shows as 3 on the awaiting-payment badge.
     */
    private void initNumber() {
        String daifu_number = KKeyeSharedPreferences.getInstance().getString(
                "order_wait_pay_number", "");
        String daishou_number = KKeyeSharedPreferences.getInstance().getString(
                "order_wait_rec_number", "");
        if (TextUtils.isEmpty(daifu_number) || "0".equals(daifu_number)) {
            tv_daifu_number.setVisibility(View.GONE);
        } else {
            tv_daifu_number.setVisibility(View.VISIBLE);
            tv_daifu_number.setText(KKeyeSharedPreferences.getInstance()
                    .getString("order_wait_pay_number", ""));
        }

        if (TextUtils.isEmpty(daishou_number) || "0".equals(daishou_number)) {
            tv_daishou_number.setVisibility(View.GONE);
        } else {
            tv_daishou_number.setVisibility(View.VISIBLE);
            tv_daishou_number.setText(KKeyeSharedPreferences.getInstance()
                    .getString("order_wait_rec_number", ""));
        }
    }

    /**
     * Same handling as getOrderList0Success: pull state, dialog, badges, cursor and adapter mode
     * are all updated the same way.
     */
    public void getOrderList1Success(List<XiuGouOrderItem> list) {
        lv.onRefreshComplete();
        cancleDialog();
        initNumber();
        if (list != null && list.size() > 0) {
            isClick = false;
            lv.setVisibility(View.VISIBLE);
            ll_data_loading.setVisibility(View.GONE);
            time = list.get(list.size() - 1).getTimestamp();
            if (upDown != 0) {
                orderAdapter.AddListData(list, 1);
            } else {
                orderAdapter.AddListData(list, 2);
            }
            orderAdapter.notifyDataSetChanged();
        } else {
            if (isClick) {
                lv.setVisibility(View.GONE);
                ll_data_loading.setVisibility(View.VISIBLE);
                loading_tip_txt.setText("暂无数据");
            } else {
                lv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same handling as getOrderList0Success, including keeping the list visible on an empty page
     * once a non-empty page has been seen.
     */
    public void getOrderList2Success(List<XiuGouOrderItem> list) {
        lv.onRefreshComplete();
        cancleDialog();
        initNumber();
        if (list != null && list.size() > 0) {
            isClick = false;
            lv.setVisibility(View.VISIBLE);
            ll_data_loading.setVisibility(View.GONE);
            time = list.get(list.size() - 1).getTimestamp();
            if (upDown != 0) {
                orderAdapter.AddListData(list, 1);
            } else {
                orderAdapter.AddListData(list, 2);
            }
            orderAdapter.notifyDataSetChanged();
        } else {
            if (isClick) {
                lv.setVisibility(View.GONE);
                ll_data_loading.setVisibility(View.VISIBLE);
                loading_tip_txt.setText("暂无数据");
            } else {
                lv.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Same handling as getOrderList0Success.
     */
    public void getOrderList3Success(List<XiuGouOrderItem> list) {
        lv.onRefreshComplete();
        cancleDialog();
        initNumber();
        if (list != null && list.size() > 0) {
            isClick = false;
            lv.setVisibility(View.VISIBLE);
            ll_data_loading.setVisibility(View.GONE);
            time = list.get(list.size() - 1).getTimestamp();
            if (upDown != 0) {
                orderAdapter.AddListData(list, 1);
            } else {
                orderAdapter.AddListData(list, 2);
            }
            orderAdapter.notifyDataSetChanged();
        } else {
            if (isClick) {
                lv.setVisibility(View.GONE);
                ll_data_loading.setVisibility(View.VISIBLE);
                loading_tip_txt.setText("暂无数据");
            } else {
                lv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Order taken from the tag of the last tapped row button; the dialog, confirm, delete, cancel
     * and payment-result callbacks all act on it, so a newer tap replaces the order they will use.
     */
    XiuGouOrderItem ordertemp;
    /**
     * Adapter position of the order being confirmed, read from the order itself;
     * confirmOrderSuccess uses it to update that row on the "all" tab.
     */
    private int tag_position; //确认收货
    private String tag_index = "all"; //all 全部  wait_pay 待付款 wait_fahuo 待发货 wait_rec 待收货
    /**
     * Set only by the confirm-receipt button so that confirmOrder shows the "processing" dialog;
     * cleared on success and on any HTTP error.
     */
    private boolean isConfirmGoods = false;

    @Override
    public void onClick(View v) {
        // Clicks that ClickFilter rejects (it returns true) are dropped before any action runs.
        if (ClickFilter.filter()) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_back:
                ActivityGoToUtils.BackOrder(this);
                break;
            case R.id.xiugou_order_item_fx:
                // Share buttons carry an OrderProdItem as their tag, while the other row buttons
                // below carry an XiuGouOrderItem, so each cast depends on what the adapter stored.
                mPushdata = (OrderProdItem) v.getTag();
                LogDebugUtil.i("JalleNex1.0", "分享ShowID" + mPushdata.getProductid());
                final Activity activity1 = this;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The product picture is loaded first because the share content needs the
                        // bitmap; if loading fails, only a toast saying the network is slow is
                        // shown.
                        ImageLoader.getInstance().loadImage(mPushdata.getPic(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                JalleNexToast.makeText(activity1,
                                        "分享失败,网络较慢.稍后再试.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                String share_title = shareAppKeyUtils.SHARE_GOODS;
                                shareContent = new ShareContent(share_title, StringUtils.convertNumber(mPushdata.getProductid()), loadedImage, "", mPushdata.getPic(), 1);
                                shareContent.setDimensionalcode(ShareContent.IMAGE_BITMAP);
                                // The share menu is built on the first share and reused, with new
                                // content set on it before every showing.
                                if (shareMenu == null) {

                                    shareMenu = new ShareMenu(mContext, activity1,
                                            2);
                                }
                                shareMenu.setShareType(1);
                                shareMenu.setContent(shareContent);
                                shareMenu.showAtLocation(new ImageView(mContext));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }
                });
                break;
            case R.id.order_rl_quanbu:
                // Each tab click resets to pull-down mode, records the tab name that the delete
                // and cancel reloads use, marks a fresh load and shows the loading dialog before
                // requesting the tab.
                upDown = 1;
                tag_index = "all";
                isClick = true;
                showDialog(this);
                initData(0);
                break;
            case R.id.order_rl_daifu:
                upDown = 1;
                tag_index = "wait_pay";
                isClick = true;
                showDialog(this);
                initData(1);
                break;
            case R.id.order_rl_daifa:
                upDown = 1;
                tag_index = "wait_fahuo";
                isClick = true;
                showDialog(this);
                initData(2);
                break;
            case R.id.order_rl_daishou:
                upDown = 1;
                tag_index = "wait_rec";
                isClick = true;
                showDialog(this);
                initData(3);
                break;
            case R.id.xiugou_order_item_gotushop:
                XiuGouOrderItem item = (XiuGouOrderItem) v.getTag();
                // Opens the shop's message screen using the order's shop id converted to a string.
                OpenPriMsgActivity(StringUtils.convertNumber(item
                        .getShopshowupid()));
                break;
            case R.id.xiugou_order_item_prod:
                XiuGouOrderItem item1 = (XiuGouOrderItem) v.getTag();
                Intent intent = new Intent();
                // The whole order object is passed to the detail screen under the "TEMP" key.
                intent.putExtra("TEMP", item1);
                intent.setClass(this, XiuGouOrderInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.xiugou_order_item_btnshai:
                // Only stores the order; no other action runs for this button.
                ordertemp = (XiuGouOrderItem) v.getTag();
                break;
            case R.id.xiugou_order_item_btnfk:
                ordertemp = (XiuGouOrderItem) v.getTag();
                Intent intent2 = new Intent();
                // The payment screen receives the full order under "oid", while the logistics
                // screen below receives only the order id under the same key.
                intent2.putExtra("oid", ordertemp);
                intent2.setClass(this, PayMentActivity.class);
                startActivity(intent2);
                break;
            case R.id.xiugou_order_item_btnqx:
                ordertemp = (XiuGouOrderItem) v.getTag();
                // Cancel and delete ask for confirmation first; request code 43 marks a cancel and
                // 42 a delete, and onPositiveButtonClicked maps them to orderDelCancle(1) and (2).
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setMessage("您确定取消订单吗？")
                        .setPositiveButtonText(" 确定").setNeutralButtonText("取消")
                        .setRequestCode(43).show();
                break;
            case R.id.xiugou_order_item_btnqr:
                isConfirmGoods = true;
                ordertemp = (XiuGouOrderItem) v.getTag();
                // The row position is taken before the request is sent so the success callback can
                // update that row.
                tag_position = ordertemp.getTag_position();
                confirmOrder(ordertemp.getOrderid());
                break;
            case R.id.xiugou_order_item_btnwl:
                ordertemp = (XiuGouOrderItem) v.getTag();
                Intent intent1 = new Intent();
                intent1.putExtra("oid", ordertemp.getOrderid());
                intent1.setClass(this, LogisticsActivity.class);
                startActivity(intent1);
                break;
            case R.id.xiugou_order_item_btnsq:
                ordertemp = (XiuGouOrderItem) v.getTag();
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setMessage("您确定删除订单吗？")
                        .setPositiveButtonText(" 确定").setNeutralButtonText("取消")
                        .setRequestCode(42).show();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the confirm-receipt request for the given order id, showing the "processing" dialog
     * only when started from the confirm button.
     */
    private void confirmOrder(long orderid) {
        if (http == null) {
            http = new Http(this);
        }
        if (isConfirmGoods) showDialog(this, "处理中");
        http.confirmOrder(orderid);
    }

    /**
     * On the "all" tab the confirmed row is updated in place; on the awaiting-receipt tab it is
     * removed; on the other two tabs the adapter data is left unchanged. The stored
     * awaiting-receipt count then drops by one only when it is above zero ("2" becomes "1", "0"
     * stays), and Integer.parseInt throws if the stored value is not a number.
     */
    public void confirmOrderSuccess(String str) {
        JalleNexToast.makeText(this, "确认收货成功", Toast.LENGTH_SHORT).show();
        cancleDialog();
        isConfirmGoods = false;
        if ("all".equals(tag_index)) {
            orderAdapter.updateItemSuccess(tag_position);
        } else if ("wait_rec".equals(tag_index)) {
            orderAdapter.remove(ordertemp);
        }
        orderAdapter.notifyDataSetChanged();
        int rec = Integer.parseInt(KKeyeSharedPreferences.getInstance().getString("order_wait_rec_number", "0"));
        if (rec > 0) {
            KKeyeSharedPreferences.getInstance().putString("order_wait_rec_number", String.valueOf(rec - 1));
            initNumber();
        }
    }

    /**
     * Both error overloads do the same thing: end the pull state, clear the confirm flag and show
     * the empty panel only for a fresh load, leaving the current list visible after pull-ups.
     */
    @Override
    public void onHttpError(String methodName, AjaxStatus status) {
        lv.onRefreshComplete();
        isConfirmGoods = false;
        if (isClick) {
            lv.setVisibility(View.GONE);
            ll_data_loading.setVisibility(View.VISIBLE);
            loading_tip_txt.setText("暂无数据");
        } else {
            lv.setVisibility(View.VISIBLE);
        }
        cancleDialog();
    }

    /**
     * Same handling as the two-argument overload; the JSON body of the error is not read.
     */
    @Override
    public void onHttpError(String methodName, AjaxStatus status,
                            HttpJsonResponse json) {
        lv.onRefreshComplete();
        isConfirmGoods = false;
        if (isClick) {
            lv.setVisibility(View.GONE);
            ll_data_loading.setVisibility(View.VISIBLE);
            loading_tip_txt.setText("暂无数据");
        } else {
            lv.setVisibility(View.VISIBLE);
        }
        cancleDialog();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only a positive answer acts, and only when an order is still held; 42 deletes and 43
        // cancels.
        if (requestCode == 42) {
            if (ordertemp != null) {
                orderDelCancle(2);
            }
        } else if (requestCode == 43) {
            if (ordertemp != null) {
                orderDelCancle(1);
            }
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    /**
     * The deleted order is removed locally at once, then the current tab, looked up from
     * tag_index, is reloaded from a fresh first page with the loading dialog shown.
     */
    public void orderDelSuccess(String temp) {
        orderAdapter.remove(ordertemp);
        orderAdapter.notifyDataSetChanged();
        upDown = 1;
        isClick = true;
        showDialog(this);
        if ("all".equals(tag_index)) {
            LoadMoreData(1, 0);
        } else if ("wait_pay".equals(tag_index)) {
            LoadMoreData(1, 1);
        } else if ("wait_fahuo".equals(tag_index)) {
            LoadMoreData(1, 2);
        } else if ("wait_rec".equals(tag_index)) {
            LoadMoreData(1, 3);
        }
    }

    /**
     * The cancelled order's status is set to -1 locally before the current tab is reloaded the
     * same way as after a delete.
     */
    public void orderCancleSuccess(String temp) {
        ordertemp.setOrderstatus(-1);
        orderAdapter.notifyDataSetChanged();
        upDown = 1;
        isClick = true;
        showDialog(this);
        if ("all".equals(tag_index)) {
            LoadMoreData(1, 0);
        } else if ("wait_pay".equals(tag_index)) {
            LoadMoreData(1, 1);
        } else if ("wait_fahuo".equals(tag_index)) {
            LoadMoreData(1, 2);
        } else if ("wait_rec".equals(tag_index)) {
            LoadMoreData(1, 3);
        }
    }

    /**
     * tp 1 sends a cancel request and tp 2 a delete request for the held order; any other tp sends
     * nothing. With no held order, a "please retry" toast appears instead.
     */
    public void orderDelCancle(int tp) {
        if (ordertemp != null) {
            if (http == null) {
                http = new Http(this);
            }
            if (tp == 1) {
                http.orderCancle(ordertemp.getOrderid());
            } else if (tp == 2) {
                http.orderDel(ordertemp.getOrderid());
            }
        } else {
            JalleNexToast.makeText(this, "操作有误，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is routed through ActivityGoToUtils.BackOrder; every key, back included, returns
        // false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ActivityGoToUtils.BackOrder(this);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        cancleDialog();
        // Only results for the payment request are read; on RESULT_OK the outcome is the
        // "pay_result" extra, where "success" and "cancel" are handled and any other value counts
        // as a failure. The extras must be present, since they are read without a null check.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().toString();
                result = data.getExtras().getString("pay_result");
                //错误信息
                String errorMsg = data.getExtras().getString("error_msg");
                //额外的信息
                String extraMsg = data.getExtras().getString("extra_msg");
                if ("success".equals(result)) {
                    // The success screen gets the order id plus the product id and picture of the
                    // first item in the held order, so that order must have at least one item.
                    Intent intent = new Intent(this, PurchaseSucceedActivity.class);
                    intent.putExtra("orderid", ordertemp.getOrderid());
                    intent.putExtra("share_productid", ordertemp.getOrderitemlist().get(0).getProductid());
                    intent.putExtra("share_pic", ordertemp.getOrderitemlist().get(0).getPic());

                    startActivity(intent);

                    // The stored awaiting-payment count is lowered by one but never below zero
                    // ("1" becomes "0", "0" stays "0"); an empty stored value is left as it is.
                    String pay_number = KKeyeSharedPreferences.getInstance().getString("order_wait_pay_number", "");
                    if (!TextUtils.isEmpty(pay_number)) {
                        int p_number = Integer.parseInt(pay_number);
                        if (p_number > 0) {
                            p_number--;
                        }
                        KKeyeSharedPreferences.getInstance().putString("order_wait_pay_number", String.valueOf(p_number));
                    }


                } else if ("cancel".equals(result)) {

                    JalleNexToast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
                } else {
                    JalleNexToast.makeText(this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                JalleNexToast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void dataDownloadedSuccessfully(Object data) {
        // The downloaded charge is passed as a string extra to the payment activity, whose class
        // name is built from this app's package name, and its result comes back to
        // onActivityResult under REQUEST_CODE_PAYMENT.
        String charge = data.toString();
        Log.d("charge", charge);
        Intent intent = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    public void dataDownloadFailed() {
        JalleNexToast.makeText(mContext, "我取消了", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the message-screen data with fixed defaults and the given id, then passes it as a
     * Parcelable under "TEMP" and uses a slide-in transition.
     */
    private void OpenPriMsgActivity(String fid) {
        //打开图世界
        OpenPriMsg opm = new OpenPriMsg();
        opm.setShowid("0");
        opm.setFid(fid);
        opm.setHomeImgUrl("");
        opm.setSunType(1L);
        opm.setIspublic(1);
        opm.setIsgongkai(0);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("TEMP", opm);
        intent.putExtras(bundle);
        intent.setClass(this, PriMsgItemActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);

    }


}
