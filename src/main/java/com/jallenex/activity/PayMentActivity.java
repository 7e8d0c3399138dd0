/*
 * Lets the user pick how to pay for an order that arrives in the launching Intent under "oid",
 * then pays either from the account balance after a password popup or through an external gateway.
 * onCreate builds a list adapter whose preselected id comes from the saved "KEY_PAY_TYPE"
 * preference or the order's own payment type. It loads cached payment methods from the local
 * database and also requests them from the server. The server reply in getPaymentSuccess caches
 * the list, records the balance and switches adapter.type from 0 to 1, which unlocks balance
 * payment. padapter.payid and payitem's gateway together hold the current choice that
 * confirmPayAndShipType acts on. Balance results return through a worker thread and the handler;
 * gateway results return through onActivityResult.
 */
package com.jallenex.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.jallenex.R;
import com.jallenex.adapter.PayMentAdapter;
import com.jallenex.bases.BaseActivity;
import com.jallenex.db.PayInfoDBAsyncTask;
import com.jallenex.db.PayInfoDBHelper;
import com.jallenex.module.PaymentAsyncTask;
import com.jallenex.net.Http;
import com.jallenex.net.HttpJsonResponse;
import com.jallenex.net.IHttpListener;
import com.jallenex.struct.GouResponsePay;
import com.jallenex.struct.PayAndShipType;
import com.jallenex.struct.PayMentBalance;
import com.jallenex.struct.PayMentItem;
import com.jallenex.struct.ShipType;
import com.jallenex.struct.XiuGouOrderItem;
import com.jallenex.utils.ActivityGoToUtils;
import com.jallenex.utils.ClickFilter;
import com.jallenex.utils.KKeyeSharedPreferences;
import com.jallenex.utils.JalleNexToast;
import com.jallenex.utils.JalleNexTool;
import com.jallenex.utils.StringUtils;
import com.jallenex.view.IMTextView;
import com.jallenex.view.MyListView;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

/**
 * 选择支付方式及配送方式页
 */
public class PayMentActivity extends BaseActivity implements OnClickListener, IHttpListener, OnItemClickListener,
        PaymentAsyncTask.DataDownloadListener {

    /**
     * Set once in initUI from the "oid" extra; initListView reads it, so initUI must run first.
     */
    private XiuGouOrderItem orderitem;// 订单信息
    /**
     * Holds the gateway of the current selection; it is created in initListView only when
     * orderitem exists, and confirmPayAndShipType branches on its gateway.
     */
    PayMentItem payitem;// 支付选择信息
    private PayMentAdapter padapter;
    private Http http;
    private MyListView lv_payment;
    /**
     * Matched in onActivityResult to recognise the result of the gateway screen started in
     * dataDownloadedSuccessfully.
     */
    private static final int REQUEST_CODE_PAYMENT = 911;
    /**
     * -1 and "" mean nothing chosen; only selectPayItem and selectShipItem change these five
     * fields.
     */
    private int curpayid = -1;
    private String curpayname = "";
    private String curgateway = "";
    private int curshipid = -1;
    private String curshipname = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of the init calls matters: initListView reads orderitem set by initUI,
        // getPayDB inside initData uses padapter, and the error views must exist before
        // onHttpError calls showprogressorerror.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentchoose);
        showDialog(this);
        resetStatusBar();
        initUI();
        initListView();
        initErrorTip();
        initData();
        setTheme(R.style.CustomLightThemezdy);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        View mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        View ok = findViewById(R.id.tv_ok);
        ok.setOnClickListener(this);
        lv_payment = (MyListView) findViewById(R.id.lv_payment);
        lv_payment.setOnItemClickListener(this);
        Intent intent = this.getIntent();
        orderitem = (XiuGouOrderItem) intent.getExtras().get("oid");
        if (orderitem != null) {
            ((IMTextView) findViewById(R.id.tv_paypment_ordermiaoshu)).setText("应付金额：￥"
                    + String.format("%.2f", orderitem.getOrderprice()));
            // Group-buy status 1 gets the 30-minute deadline text; every other value gets the
            // 24-hour text.
            if (orderitem.getGroupbuystatus() == 1) {
                ((IMTextView) findViewById(R.id.tv_paypment_tishi)).setText("（请在30分钟内完成支付，否则订单将会自动取消）");
            } else {
                ((IMTextView) findViewById(R.id.tv_paypment_tishi)).setText("（请在24小时内完成支付，否则订单将会自动取消）");
            }
            ((IMTextView) findViewById(R.id.payment_tv_orderdetail)).setOnClickListener(this);
        }
    }

    private RelativeLayout rl_errororprogress;// 错误信息盛载体
    private IMTextView tv_error_tip;
    private SmoothProgressBar smoothprogressbar;

    private void initErrorTip() {
        rl_errororprogress = (RelativeLayout) findViewById(R.id.rl_errororprogress);
        tv_error_tip = (IMTextView) findViewById(R.id.tv_error_tip);
        smoothprogressbar = (SmoothProgressBar) findViewById(R.id.smoothprogressbar);
    }

    private void initData() {
        // Http is created once and reused by the balance-payment thread in onClick; failures of
        // its requests arrive in the onHttpError overloads.
        if (http == null) {
            http = new Http(this);
        }
        getPayDB();
        http.getPayment();
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        padapter = new PayMentAdapter(this);
        // The saved choice wins; the order's own type is used only when the stored id is below 1,
        // e.g. no saved value yields -1, so the order's type applies.
        padapter.payid = SysPreferences.getInt("KEY_PAY_TYPE", -1);
        if (orderitem != null) {
            payitem = new PayMentItem();
            payitem.setGateway(orderitem.getPaymentgateway());
            if (padapter.payid < 1) {
                padapter.payid = orderitem.getPaymenttypeid();
            }
            padapter.ordermoney = orderitem.getOrderprice();
            // Type 0 marks that the server balance has not arrived yet, which blocks balance
            // payment.
            padapter.type = 0;
        }
        lv_payment.setAdapter(padapter);
    }

    /**
     * 本地数据库查询
     */
    private void getPayDB() {
        // Reset to 0 so balance payment stays locked until getPaymentSuccess sets 1.
        padapter.type = 0;
        PayInfoDBAsyncTask payTask = new PayInfoDBAsyncTask();
        payTask.setDataDownloadListener(new PayInfoDBAsyncTask.DataDownloadListener() {

            @Override
            public void dataDownloadedSuccessfully(Object data) {
                @SuppressWarnings("unchecked")
                List<PayMentItem> datalist = (List<PayMentItem>) data;
                if (datalist != null) {
                    // With no preselected id, the first cached method and its gateway become the
                    // default.
                    if (padapter.payid < 1) {
                        padapter.payid = datalist.get(0).getPayid();
                        payitem.setGateway(datalist.get(0).getGateway());
                    }
                    padapter.AddListData(datalist, 1);
                    padapter.notifyDataSetChanged();
                    // The progress dialog closes on whichever of the cache or server result
                    // arrives first; both paths call cancleDialog.
                    cancleDialog();
                }
            }

            @Override
            public void dataDownloadFailed() {
                cancleDialog();
            }
        });
        // "0" is the task's only argument.
        String limit = "0";
        payTask.execute(limit);
    }

    /**
     * 获取支付列表成功
     *
     * @param payMentBalance 属性：余额，列表
     */
    public void getPaymentSuccess(PayMentBalance payMentBalance) {
        // The dialog is closed even when the payload is null.
        cancleDialog();
        if (payMentBalance != null) {
            List<PayMentItem> list = payMentBalance.list;
            if (list != null && list.size() != 0) {
                try {
                    // The server list is cached under the user id stored as "userid" (-1 if
                    // absent); an insertion failure is swallowed so the list is still shown.
                    PayInfoDBHelper.getInstance().insertList(list, SysPreferences.getLong("userid", -1));// 插入付款数据
                } catch (Exception e) {
                }
                padapter.balance = payMentBalance.balance;
                // Type 1 now lets the balance row be selected and confirmed.
                padapter.type = 1;
                if (padapter.payid < 1) {
                    padapter.payid = list.get(0).getPayid();
                    payitem.setGateway(list.get(0).getGateway());
                } else {
                    // Reconciles the saved choice with the fresh list: a saved balance method
                    // whose balance is below the price falls back to the first entry, e.g. balance
                    // 20.00 and price 35.50 selects list item 0; any other match keeps its id and
                    // takes its gateway. An id missing from the list is left unchanged.
                    for (PayMentItem pay : list) {
                        if (padapter.payid == pay.getPayid() && pay.getGateway().equals("advanceaccount")) {
                            if (padapter.balance < orderitem.getOrderprice()) {
                                padapter.payid = list.get(0).getPayid();
                                payitem.setGateway(list.get(0).getGateway());
                            } else {
                                padapter.payid = pay.getPayid();
                                payitem.setGateway(pay.getGateway());
                            }
                        } else if (padapter.payid == pay.getPayid() && !pay.getGateway().equals("advanceaccount")) {
                            padapter.payid = pay.getPayid();
                            payitem.setGateway(pay.getGateway());
                        }
                    }
                }
                padapter.AddListData(list, 1);
                padapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 跳到“我的订单”
     */
    private void goXiuGouOrderActivity() {
        // Both the back key and the back icon lead here.
        ActivityGoToUtils.GoPayToOrder(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is consumed; other keys return false and stay unhandled.
        boolean isBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBack = true;
            goXiuGouOrderActivity();
        }
        return isBack;
    }

    /**
     * 购物余额支付成功
     */
    public void payMentYueSuccess(String string) {
        Intent intent = new Intent(PayMentActivity.this, PurchaseSucceedActivity.class);
        intent.putExtra("orderid", orderitem.getOrderid());
        // The success screen gets the first order line's product id and picture, so the order must
        // hold at least one line.
        intent.putExtra("share_productid", orderitem.getOrderitemlist().get(0).getProductid());
        intent.putExtra("share_pic", orderitem.getOrderitemlist().get(0).getPic());
        startActivity(intent);

        // The wait-to-pay count is stored as a string; it is decremented but never below zero,
        // e.g. "3" becomes "2" and "0" stays "0". An empty value is left as is.
        String pay_number = KKeyeSharedPreferences.getInstance().getString("order_wait_pay_number", "");
        if (!TextUtils.isEmpty(pay_number)) {
            int p_number = Integer.parseInt(pay_number);
            if (p_number > 0) {
                p_number = p_number - 1;
            }
            KKeyeSharedPreferences.getInstance().putString("order_wait_pay_number",
                    String.valueOf(p_number));
        }

    }

    /**
     * 购物余额支付失败
     */
    public void payMentYueeError(String string) {
        // Reached on the main thread through the handler.
        cancleDialog();
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setTitle("")
                .setMessage(string).setPositiveButtonText(" 我知道了").setRequestCode(55).show();
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when ClickFilter.filter() returns true.
        if (ClickFilter.filter())
            return;
        switch (v.getId()) {
            case R.id.iv_back:
                goXiuGouOrderActivity();
                break;
            case R.id.tv_ok:
                confirmPayAndShipType();
                break;
            case R.id.ll_shipitem:
                selectShipItem(v);
                break;
            case R.id.payment_tv_orderdetail:
                Intent intent = new Intent(this, XiuGouOrderInfoActivity.class);
                intent.putExtra("orderid", orderitem.getOrderid());
                startActivity(intent);
                break;
            case R.id.yue_pwd_quxiao:
                popWindow.dismiss();
                break;
            case R.id.yue_pwd_ok:
                // An empty password only shows a toast; no request is sent.
                if (StringUtils.isNotEmpty(pwdEditText.getText())) {
                    final GouResponsePay item = new GouResponsePay();
                    item.orderid = orderitem.getOrderid();
                    // The password is sent as the output of JalleNexTool.md5Encrypt, never as
                    // typed.
                    item.pw = JalleNexTool.md5Encrypt(pwdEditText.getText().toString());
                    showDialog(this);
                    // The blocking payMentYue call runs off the main thread; failures are posted
                    // to the handler with what 0 and the server's "error" text under "DATA".
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpJsonResponse response = http.payMentYue(item);
                            if (response != null) {
                                if (response.getNameString(response.json, "success").equals("true")) {
                                    payMentYueSuccess("");
                                    cancleDialog();
                                } else {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    Bundle b = new Bundle();
                                    b.putString("DATA", response.getNameString(response.json, "error"));
                                    msg.setData(b);
                                    // 交给主线程显示错误对话框
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }).start();
                } else {
                    JalleNexToast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void selectPayItem(View v) {
        PayAndShipType item = (PayAndShipType) v.getTag();
        // Re-tapping the current pay item does nothing; choosing a new one clears the shipping
        // choice.
        if (item != null && curpayid != item.getPayid()) {
            v.setBackgroundResource(R.drawable.payandship_selected_bg);
            curpayid = item.getPayid();
            curpayname = item.getPayname();
            curgateway = item.getGateway();
            curshipid = -1;
            curshipname = "";
        }
    }

    private void selectShipItem(View v) {
        ShipType item = (ShipType) v.getTag();
        // Re-tapping the current shipping item does nothing.
        if (item != null && curshipid != item.getShipid()) {
            v.setBackgroundResource(R.drawable.payandship_selected_bg);
            curshipid = item.getShipid();
            curshipname = item.getShipname();
        }
    }

    private void confirmPayAndShipType() {
        if (orderitem == null || payitem == null || padapter == null) {
            JalleNexToast.makeText(mContext, "选择支付方式", Toast.LENGTH_SHORT).show();
        } else {
            // The choice is saved so the next visit preselects it in initListView.
            SysPreferences.putInt("KEY_PAY_TYPE", padapter.payid);
            if ("advanceaccount".equals(payitem.getGateway())) {// 余额支付
                // Balance payment waits for the server balance (type 1), then opens the password
                // popup only when balance is at least the price, e.g. balance 50 and price 50
                // opens it; a smaller balance does nothing here.
                if (padapter.type == 0) {
                    JalleNexToast.makeText(mContext, "余额获取中，请稍后", Toast.LENGTH_SHORT).show();
                } else if (!(padapter.balance < orderitem.getOrderprice())) {
                    addPwdWindow();
                }
            } else {
                // Any other gateway is handed to goPayNow with the price, order id and body.
                JalleNexTool.goPayNow(this, payitem.getGateway(), orderitem.getOrderprice(), orderitem.getOrderid(), orderitem.getBody());
            }

        }
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status) {
        cancleDialog();
        String smsg = methodName + ":" + status.getMessage();
        // Status code -101 is replaced with a network message; otherwise the text is
        // "method:message".
        if (status.getCode() == -101) {
            smsg = "网络不可用,请打开网络后重试.";
        }
        showprogressorerror(smsg, 0);
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status, HttpJsonResponse json) {
        cancleDialog();
        String smsg = json.getMessage();
        // Balance-payment errors appear as a toast; all other errors go to the error banner.
        if (methodName.equals("payMentYue")) {
            JalleNexToast.makeText(mContext, json.getNameString(json.json, "error"), Toast.LENGTH_SHORT).show();
        } else {
            showprogressorerror(smsg, 0);
        }
    }

    public void showprogressorerror(String smsg, int type) {
        rl_errororprogress.setVisibility(View.VISIBLE);
        // Type 0 shows the text and hides the bar, type 1 the reverse; any other value only makes
        // the container visible.
        if (type == 0) {
            tv_error_tip.setText(smsg);
            tv_error_tip.setVisibility(View.VISIBLE);
            smoothprogressbar.setVisibility(View.GONE);
        } else if (type == 1) {
            tv_error_tip.setVisibility(View.GONE);
            smoothprogressbar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PayMentItem payitemYue = padapter.getItem(position);
        // While the balance is loading, a toast is shown and the selection still proceeds; once
        // loaded, a balance below the price makes the tap change nothing.
        if ("advanceaccount".equals(payitemYue.getGateway())) {// 余额支付
            if (padapter.type == 0) {
                JalleNexToast.makeText(mContext, "余额获取中，请稍后", Toast.LENGTH_SHORT).show();
            } else if (padapter.balance < orderitem.getOrderprice()) {
                return;
            }
        }
        payitem = payitemYue;
        // Updating payid and notifying redraws which row appears selected.
        padapter.payid = payitem.getPayid();
        padapter.notifyDataSetChanged();
    }

    EditText pwdEditText;
    private PopupWindow popWindow;

    /**
     * 弹出输入支付密码窗口
     */
    public void addPwdWindow() {
        // The popup is built once and reused; its click listeners and pwdEditText are bound only
        // on that first build.
        if (popWindow == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.paymentpwd, null);
            IMTextView qxpwd = (IMTextView) view.findViewById(R.id.yue_pwd_quxiao);
            qxpwd.setOnClickListener(this);
            IMTextView okpwd = (IMTextView) view.findViewById(R.id.yue_pwd_ok);
            pwdEditText = (EditText) view.findViewById(R.id.yue_pwd_pwdedit);
            okpwd.setOnClickListener(this);
            popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
        // Any earlier password is cleared each time the popup opens.
        pwdEditText.setText("");
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This call replaces the soft-input mode set on the line above.
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(lv_payment, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public void dataDownloadedSuccessfully(Object data) {
        // The downloaded data's string form is the charge passed to the in-package
        // WXPayEntryActivity, started for a result under REQUEST_CODE_PAYMENT.
        String charge = data.toString();
        Intent intent = new Intent();

        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);

        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);


        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    public void dataDownloadFailed() {
        // The same toast is shown whatever made the download fail.
        JalleNexToast.makeText(mContext, "我取消了", Toast.LENGTH_SHORT).show();
    }

    // 支付结果通知
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is closed for every result, including other request codes.
        cancleDialog();

        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                data.getExtras().toString();
                // "pay_result" decides the outcome: "success" opens the success screen, "cancel"
                // reports cancellation, and any other value reports failure.
                String result = data.getExtras().getString("pay_result");
                data.getExtras().getString("error_msg");
                data.getExtras().getString("extra_msg");

                if ("success".equals(result)) {
                    Intent intent = new Intent(PayMentActivity.this, PurchaseSucceedActivity.class);
                    intent.putExtra("orderid", orderitem.getOrderid());
                    intent.putExtra("share_productid", orderitem.getOrderitemlist().get(0).getProductid());
                    intent.putExtra("share_pic", orderitem.getOrderitemlist().get(0).getPic());
                    startActivity(intent);

                    // The same never-below-zero countdown as in payMentYueSuccess.
                    String pay_number = KKeyeSharedPreferences.getInstance().getString("order_wait_pay_number", "");
                    if (!TextUtils.isEmpty(pay_number)) {
                        int p_number = Integer.parseInt(pay_number);
                        if (p_number > 0) {
                            p_number = p_number - 1;
                        }
                        KKeyeSharedPreferences.getInstance().putString("order_wait_pay_number",
                                String.valueOf(p_number));
                    }

                } else if ("cancel".equals(result)) {
                    JalleNexToast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
                } else {
                    JalleNexToast.makeText(this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled result shows the cancel toast; other result codes are ignored.
                JalleNexToast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can show
     * dialogs; only what 0, carrying the error text, is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String string = msg.getData().getString("DATA");
                    if (string != null) {
                        payMentYueeError(string);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
