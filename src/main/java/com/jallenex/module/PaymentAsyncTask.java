package com.jallenex.module;

import com.google.gson.JsonObject;
import com.jallenex.bases.KKeyeAsyncTask;
import com.jallenex.utils.LogDebugUtil;

/**
 * Makes the charge of a payment by a gateway (Ping++) and hands it to the listener. The paying
 * screens (PayMentActivity, XiuGouOrderActivity) implement DataDownloadListener:
 * dataDownloadedSuccessfully gets the charge and opens the payment screen with it,
 * dataDownloadFailed means no charge could be made. JalleNexTool.goPayNow runs it.
 */
public class PaymentAsyncTask extends KKeyeAsyncTask<Object, Void, Object> {

    private static final String TAG = PaymentAsyncTask.class.getSimpleName();
    DataDownloadListener dataDownloadListener;

    public PaymentAsyncTask() {
    }

    public void setDataDownloadListener(
            DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    /**
     * parms: channel (String), amount in 元 (Double), orderid (Long), body (String). Returns the
     * charge as JSON text, or null when the parameters are not these.
     */
    @Override
    protected Object doInBackground(Object... parms) {
        try {
            JsonObject charge = new JsonObject();
            charge.addProperty("order_no", String.valueOf(parms[2]));
            charge.addProperty("channel", (String) parms[0]);
            charge.addProperty("amount", Math.round((Double) parms[1] * 100));// 分
            charge.addProperty("body", (String) parms[3]);
            return charge.toString();
        } catch (Exception e) {
            LogDebugUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (dataDownloadListener != null) {
            if (result != null) {
                dataDownloadListener.dataDownloadedSuccessfully(result);
            } else {
                dataDownloadListener.dataDownloadFailed();
            }
        }
    }

    public interface DataDownloadListener {
        void dataDownloadedSuccessfully(Object data);

        void dataDownloadFailed();
    }
}
