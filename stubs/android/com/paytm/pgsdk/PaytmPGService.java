/*
 * Stand-in for Paytm's payment SDK (pgsdk, not served), a billing service that can't be had: the
 * checkout answers each order unpaid (TXN_FAILURE), unless a test's own call to setOutcome says
 * otherwise for the next one. The answer reaches the callback on the main thread, as the SDK's does.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private static String nextStatus = "TXN_FAILURE";
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The status the next transaction answers with; it falls back to unpaid after that one. */
    public static void setOutcome(String status) {
        nextStatus = status;
    }

    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParams, final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        String status = nextStatus;
        nextStatus = "TXN_FAILURE";
        response.putString("STATUS", status);
        response.putString("ORDERID", order.params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
        response.putString("RESPMSG", "TXN_SUCCESS".equals(status) ? "Txn Success" : "Txn not paid");
        if ("TXN_SUCCESS".equals(status))
            response.putString("TXNID", "TXN" + System.currentTimeMillis());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
