package com.selrezo.zallanex.utilities;

import android.app.Activity;
import android.content.Intent;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;

/**
 * Pays an order (made by the server) with Razorpay's checkout; the key is the manifest's
 * com.razorpay.ApiKey. The checkout answers the host activity, which hands its result on with
 * onActivityResult; the listener of the payment in progress then gets it.
 */
public class RazorPayHelper {

    public interface OnResultListener {
        void onPaymentError(int code, String description, PaymentData paymentData);

        void onPaymentSuccess(String paymentId, PaymentData paymentData);
    }

    private static OnResultListener pendingListener;

    public static void start(Activity activity, String orderId, OnResultListener listener) {
        try {
            JSONObject options = new JSONObject();
            options.put("order_id", orderId);
            options.put("currency", "INR");
            pendingListener = listener;
            new Checkout().open(activity, options);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            pendingListener = null;
            listener.onPaymentError(Checkout.INVALID_OPTIONS, e.getMessage(), null);
        }
    }

    /** The host activity's result: the checkout's goes to the listener of the payment in progress. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        final OnResultListener listener = pendingListener;
        if (requestCode != Checkout.RZP_REQUEST_CODE || listener == null)
            return;
        pendingListener = null;
        Checkout.handleActivityResult(activity, requestCode, resultCode, data, new PaymentResultWithDataListener() {
            @Override
            public void onPaymentSuccess(String paymentId, PaymentData paymentData) {
                listener.onPaymentSuccess(paymentId, paymentData);
            }

            @Override
            public void onPaymentError(int code, String description, PaymentData paymentData) {
                listener.onPaymentError(code, description, paymentData);
            }
        }, null);
    }
}
