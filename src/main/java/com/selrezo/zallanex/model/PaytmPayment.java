/*
 * Runs a Paytm payment in two steps. It first posts the order's fields to the app's checksum
 * endpoint, then builds a Paytm SDK order from the server's reply and opens the payment screen. A
 * static startPaytm call creates a new instance and stores the activity and the caller's callback
 * on it before starting the request, so each payment has its own instance. getPaytmParams picks
 * one merchant setup for rent payments and another for other orders, and adds recurring-payment
 * fields for subscription orders. For non-rent orders, the SDK callback wrapper forwards every
 * event to the caller and also logs a success event or a failure report.
 */
package com.selrezo.zallanex.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.SharedPrefs;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmPayment {

    /**
     * Compared case-insensitively with the STATUS value in the SDK's response bundle.
     */
    public static final String TRANSACTION_SUCCESS = "TXN_SUCCESS";
    private final String TAG = PaytmPayment.class.getName();
    private PaytmPaymentTransactionCallback callback;
    private Activity activity;

    /**
     * Private, so instances come only from startPaytm, which sets callback and activity before
     * anything reads them.
     */
    private PaytmPayment() {

    }

    /**
     * Shorthand for a one-off order: no subscription fields and an empty expiry date.
     */
    public static void startPaytm(Activity activity, PaytmPaymentTransactionCallback callback, String amount, String planId, String orderId, boolean isRentPayment) {
        PaytmPayment.startPaytm(activity, callback, amount, planId, orderId, isRentPayment, false, "");
    }

    private void startPayment() {
    }

    public void generateCheckSumHash(final String amount, final String planId, final String orderId, final boolean rentPayment, final boolean subscribe, final String expiryDate) {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onResponseJsonObject(JSONObject jsonObject) {
            }

            @Override
            public void onResponseString(String response) {
                try {
                    // Building this JSONObject throws JSONException when the reply is not JSON.
                    // The catch below then swallows it, and no transaction starts.
                    CrashlyticsLogger.logDebug("DevLog", "onResponseString:API CHECKSUMHASH " + new JSONObject(response).optString("CHECKSUMHASH"));
                    // The SDK order is built from this reply alone, not from the parameters that
                    // were sent, so it holds whatever keys the server returned.
                    Map<String, String> paramsList = new Gson().fromJson(response, new TypeToken<HashMap<String, String>>() {}.getType());
                    startPaytmTransaction(paramsList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public String getURL() {
                return ApiUrls.BASE_URL + "api/v1/paytm/checksum/generate";
            }

            @Override
            public Map<String, String> getAdditionalParams() {
                // putAll lets the Paytm fields replace any base parameter with the same key.
                Map<String, String> params = super.getAdditionalParams();
                params.putAll(getPaytmParams(orderId, planId, amount, rentPayment, subscribe, expiryDate));
                CrashlyticsLogger.logDebug("DevLog", "getAdditionalParams: " + params);
                return params;
            }

            @Override
            public void handleError(VolleyError error) {
                super.handleError(error);
                error.printStackTrace();
            }
        };
        request.sendStringRequest(Request.Method.POST);
    }

    /**
     * generateCheckSumHash passes planId as custID and its subscribe flag as isDelta, so CUST_ID
     * carries the plan id.
     */
    public Map<String, String> getPaytmParams(String orderID, String custID, String transactionAmount, boolean isRentPayment, boolean isDelta, String expiryDate) {
        Map<String, String> paramsList = new HashMap<>();
        String industryTypeID;
        String MID;
        String websiteName;
        // rent payments and other orders use different merchant settings
        if (isRentPayment) {
            industryTypeID = "Retail";
            MID = "YOUR_RENT_PAYMENT_MID";
            websiteName = "APPPROD";
        } else {
            industryTypeID = "Retail92";
            MID = "YOUR_DEFAULT_MID";
            websiteName = "YOUR_WAP_WEBSITE";
        }

        // The callback address is the gateway's callback path with the order id appended, e.g.
        // ORDER_ID=ORD1 for order ORD1.
        String returnCallbackUrl = String.format("%s%s", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=", orderID);
        // Joins the stored mobile and email with a pipe, giving "mobile|email".
        paramsList.put("MERC_UNQ_REF", SharedPrefs.getUserMobile() + "|" + SharedPrefs.getUserEmail());

        paramsList.put("ORDER_ID", orderID);
        paramsList.put("CUST_ID", custID);

        paramsList.put("TXN_AMOUNT", transactionAmount);

        paramsList.put("MOBILE_NO", SharedPrefs.getUserMobile());

        paramsList.put("EMAIL", SharedPrefs.getUserEmail());

        paramsList.put("MID", MID);

        paramsList.put("INDUSTRY_TYPE_ID", industryTypeID);

        paramsList.put("WEBSITE", websiteName);

        paramsList.put("CHANNEL_ID", "WAP");

        paramsList.put("CALLBACK_URL", returnCallbackUrl);
        // Only rent payments carry paymentMode. Its presence later keeps them out of the
        // success-event logging.
        if (isRentPayment) {
            paramsList.put("paymentMode", "RENT_PAYMENT");
        }
        if (isDelta) {
            // The service id is the order id with a SUBS prefix, e.g. ORD1 gives SUBSORD1.
            String subServiceId = "SUBS" + orderID;
            paramsList.put("SUBS_EXPIRY_DATE", expiryDate);
            paramsList.put("SUBS_AMOUNT_TYPE", "FIX");
            paramsList.put("SUBS_FREQUENCY", "1");
            paramsList.put("SUBS_FREQUENCY_UNIT", "MONTH");
            paramsList.put("SUBS_ENABLE_RETRY", "1");
            paramsList.put("SUBS_PAYMENT_MODE", "CC");
            paramsList.put("SUBS_GRACE_DAYS", "4");
            paramsList.put("SUBS_SERVICE_ID", subServiceId);

            paramsList.put("REQUEST_TYPE", "SUBSCRIBE");

            Calendar calendar = Calendar.getInstance();
            // The first charge is set one month ahead. Calendar.add clamps the day, so adding a
            // month to the 31st gives the last day of a shorter month.
            calendar.add(Calendar.MONTH, 1);

            paramsList.put("SUBS_START_DATE", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime()));

        }

        return paramsList;
    }

    private void startPaytmTransaction(Map<String, String> params) {
        PaytmOrder order;

        PaytmPGService transactionManager = PaytmPGService.getProductionService();

        final Map<String, String> newParams = new HashMap<>();
        // The key is removed from the caller's map itself. The rest is then copied into newParams,
        // which the callback below captures.
        params.remove("payt_STATUS");
        newParams.putAll(params);
        CrashlyticsLogger.logDebug("DevLog", "startPaytmTransaction: " + newParams);
        order = new PaytmOrder(newParams);
        transactionManager.initialize(order, null);
        transactionManager.startPaymentTransaction(activity, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                // The caller is notified first, before any event logging runs.
                callback.onTransactionResponse(bundle);
                // Logging happens only for non-rent orders, which have no paymentMode key, and
                // only when the order id, amount and customer id are all present.
                if (newParams != null && !newParams.isEmpty() && !newParams.containsKey("paymentMode") && newParams.containsKey("ORDER_ID") && newParams.containsKey("TXN_AMOUNT") && newParams.containsKey("CUST_ID")) {
                    String status = bundle.getString("STATUS");
                    if (TRANSACTION_SUCCESS.equalsIgnoreCase(status)) {
                        // isDigitsOnly accepts whole amounts only. For example, "1500" is logged
                        // as 1500.0, but "1500.50" contains a dot and is logged as 0.
                        AppUtils.getInstance().logCriteoEvent(newParams.get("ORDER_ID"), TextUtils.isDigitsOnly(newParams.get("TXN_AMOUNT")) ? Double.parseDouble(newParams.get("TXN_AMOUNT")) : 0, newParams.get("CUST_ID"));
                    } else {
                        CrashlyticsLogger.logException(new Exception("paytm transaction failed"));
                    }
                }
            }

            @Override
            public void networkNotAvailable() {
                callback.networkNotAvailable();
            }

            @Override
            public void onErrorLoadingWebPage(int errorCode, String description, String failingUrl) {
                callback.onErrorLoadingWebPage(errorCode, description, failingUrl);
            }

            @Override
            public void clientAuthenticationFailed(String errorMessage) {
                // Forwarded to the caller first, then reported to CrashlyticsLogger as an
                // exception.
                callback.clientAuthenticationFailed(errorMessage);
                CrashlyticsLogger.logException(new Exception(errorMessage));
            }

            @Override
            public void someUIErrorOccurred(String errorMessage) {
                callback.someUIErrorOccurred(errorMessage);
            }

            @Override
            public void onTransactionCancel(String errorMessage, Bundle bundle) {
                callback.onTransactionCancel(errorMessage, bundle);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                callback.onBackPressedCancelTransaction();
            }
        });
    }

    /**
     * Order matters: callback and activity must be set before generateCheckSumHash, because the
     * SDK call made from its response reads both.
     */
    public static void startPaytm(Activity activity, PaytmPaymentTransactionCallback callback, String amount, String planId, String orderId, boolean isRentPayment, boolean isDeltaOrder, String expiryDate) {
        PaytmPayment paytmPayment = new PaytmPayment();
        paytmPayment.callback = callback;
        paytmPayment.activity = activity;
        paytmPayment.generateCheckSumHash(amount, planId, orderId, isRentPayment, isDeltaOrder, expiryDate);
    }
}
