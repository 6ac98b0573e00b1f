package com.selrezo.zallanex.utilities;

import android.app.Activity;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import org.json.JSONObject;

/**
 * Pays an order (made by the server) with Razorpay's checkout; the key is the manifest's
 * com.razorpay.ApiKey. The checkout answers the host activity (a PaymentResultWithDataListener),
 * which hands the answer on here.
 */
public class RazorPayHelper {

    public interface OnResultListener {
        void onPaymentError(int code, String description, PaymentData paymentData);

        void onPaymentSuccess(String paymentId, PaymentData paymentData);
    }

    /**
     * Holds the listener of the one payment in progress. Each start replaces it.
     */
    private static OnResultListener pendingListener;

    public static void start(Activity activity, String orderId, OnResultListener listener) {
        try {
            JSONObject options = new JSONObject();
            options.put("order_id", orderId);
            options.put("currency", "INR");
            // Set before open, so an answer can never arrive before its listener is stored.
            pendingListener = listener;
            new Checkout().open(activity, options);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            // Cleared so that no later answer reaches a listener already told of this failure.
            pendingListener = null;
            listener.onPaymentError(Checkout.INVALID_OPTIONS, e.getMessage(), null);
        }
    }

    /** The checkout's answer, from the host activity: the listener of the payment in progress gets it. */
    public static void onPaymentSuccess(String paymentId, PaymentData paymentData) {
        // Taken and cleared before the call, so each listener is answered at most once. An answer
        // with nothing pending is dropped.
        OnResultListener listener = pendingListener;
        pendingListener = null;
        if (listener != null)
            listener.onPaymentSuccess(paymentId, paymentData);
    }

    public static void onPaymentError(int code, String description, PaymentData paymentData) {
        OnResultListener listener = pendingListener;
        pendingListener = null;
        if (listener != null)
            listener.onPaymentError(code, description, paymentData);
    }
}
