/*
 * Receives transaction callbacks for one payment started by PaytmStarter and reports the outcome
 * to the starter's fragment. A successful status sends the transaction id and the non-empty bundle
 * fields to the backend through sendPaymentStatus, whose reply then dispatches success or failure.
 * Cancellation or any other status dispatches PAYMENT_FAIL with the order id directly, and the
 * remaining callbacks only log.
 */
package com.selrezo.zallanex.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.selrezo.zallanex.model.WebViewEvents;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

class PaytmCallback implements PaytmPaymentTransactionCallback {

    /**
     * Supplies the fragment, planKey and orderId used in every report.
     */
    final PaytmStarter starter;

    PaytmCallback(PaytmStarter starter) {
        this.starter = starter;
    }

    @Override
    public void clientAuthenticationFailed(String message) {
        // Only logs; as with the other log-only callbacks, the page gets no payment event.
        CrashlyticsLogger.logError(HybridWebFragment.logTag, "clientAuthenticationFailed");
    }

    @Override
    public void networkNotAvailable() {
        CrashlyticsLogger.logError(HybridWebFragment.logTag, "networkNotAvailable");

    }

    @Override
    public void onBackPressedCancelTransaction() {
        CrashlyticsLogger.logError(HybridWebFragment.logTag, "onBackPressedCancelTransaction");

    }

    @Override
    public void onErrorLoadingWebPage(int errorCode, String description, String failingUrl) {
        CrashlyticsLogger.logError(HybridWebFragment.logTag, "onErrorLoadingWebPage");

    }

    @Override
    public void onTransactionCancel(String message, Bundle bundle) {
        CrashlyticsLogger.logError(HybridWebFragment.logTag, "onTransactionCancel() called with: inErrorMessage = [" + message + "], inResponse = [" + bundle + "]");
        starter.fragment.dispatchEvent(WebViewEvents.PAYMENT_FAIL, starter.orderId);
    }

    @Override
    public void onTransactionResponse(Bundle bundle) {


        CrashlyticsLogger.logError(HybridWebFragment.logTag, "onTransactionResponse:" + bundle);

        // STATUS is compared case-insensitively, and a missing STATUS counts as failure.
        if ("TXN_SUCCESS".equalsIgnoreCase(bundle.getString("STATUS"))) {
            String txnId = bundle.getString("TXNID");

            Map<String, String> txnData = new HashMap<>();

            // Only keys with non-empty string values are copied; getString returns null for
            // non-string values, so those are skipped.
            for (String key : bundle.keySet()) {
                if (bundle.containsKey(key) && !TextUtils.isEmpty(bundle.getString(key))) {
                    txnData.put(key, bundle.getString(key, ""));
                }
            }

            AppUtils.getInstance().recordEventWithExtras("Payment", "Paytm_Payment_Link_success" , new HashMap<>());

            starter.fragment.sendPaymentStatus(starter.planKey, starter.orderId, txnId, txnData);

        } else {
            starter.fragment.dispatchEvent(WebViewEvents.PAYMENT_FAIL, starter.orderId);
        }
    }

    @Override
    public void someUIErrorOccurred(String message) {
        CrashlyticsLogger.logError(HybridWebFragment.logTag, "someUIErrorOccurred");

    }
}
