package com.jallenex.module;

/**
 * Payment results. The paying screens (PayMentActivity, XiuGouOrderActivity) implement
 * DataDownloadListener: dataDownloadedSuccessfully gets the charge for the payment screen,
 * dataDownloadFailed means the payment was given up. JalleNexTool.goPayNow builds the charge
 * itself, so nothing else of this class is used.
 */
public class PaymentAsyncTask {

    public interface DataDownloadListener {
        void dataDownloadedSuccessfully(Object data);

        void dataDownloadFailed();
    }
}
