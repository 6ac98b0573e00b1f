/*
 * Hosts a payment web page in a WebView and turns its outcome into a result for the app. onCreate
 * reads the caller's extras and any saved URL. Each onResume then loads the URL held in
 * AppController.webPageUrl, with tracking cookies and headers, and clears that shared URL.
 * PaymentWebViewClient reloads every navigation itself with the same headers. When a finished
 * page's URL carries nbpay=, the client stores the id and calls checkPaymentStatus, whose GET
 * reads the order status, records analytics, sets either a RESULT_OK intent or AppController
 * flags, and finishes.
 */
package com.selrezo.zallanex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NBWebViewActivity extends Activity {

    private static final String TAG = NBWebViewActivity.class.getSimpleName();
    private WebView webView;
    String source, cookieHeader = "";
    ImageView closeButton;
    /**
     * Order id cut out of a finished page's URL by onPageFinished; getURL appends it to
     * PLAN_ORDER_URL, so it must be set before checkPaymentStatus runs.
     */
    String paymentId;

    Map<String, String> analyticsParams = new HashMap<>();
    /**
     * Sent with every loadUrl, from onResume and from shouldOverrideUrlLoading; filled once in
     * onCreate, so later changes to the stored values reach it only when the activity is created
     * again.
     */
    Map<String, String> headers = new HashMap<>();
    ProgressDialog progressDialog;

    /**
     * Per-instance outcome flags: onPageFinished starts a status check only while both are false,
     * and each guards its own AppController update. successCalled is never set on the pay_rent
     * path.
     */
    boolean successCalled = false, failCalled = false;

    /**
     * Set from the "from" extra; "pay_rent" in any case makes a success return an identifier to
     * the caller instead of setting the app-wide flags. Null takes the default path, because the
     * literal is the receiver of equalsIgnoreCase.
     */
    public String fromScreen;

    public void checkPaymentStatus() {


        CrashlyticsLogger.logError("devtag", "checkSuccessStatus ");

        try {
            // Showing a dialog on a window that is already gone throws; the empty catch lets the
            // request go out anyway.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.processing_payment));
            progressDialog.show();

        } catch (Exception exception) {

        }

        new BaseApiRequest() {
            @Override
            public Map<String, String> getAdditionalParams() {
                return super.getAdditionalParams();
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            /** Without an answer the page and its close button are given back. */
            @Override
            public void handleError(VolleyError error) {
                super.handleError(error);
                if (progressDialog != null && !isFinishing())
                    progressDialog.dismiss();
            }

            @Override
            public String getURL() {

                // Example: with paymentId "abc123" the GET goes to PLAN_ORDER_URL followed
                // directly by abc123, with no separator added here.
                return ApiUrls.PLAN_ORDER_URL + paymentId;
            }

            @Override
            public void onResponseString(String response) {


                CrashlyticsLogger.logError("devtag", "onResponse checkSuccessStatus  " + response);

                try {

                    // The dialog is dismissed only after the body parses, so a body that is not a
                    // JSON object goes to the JSONException branch with the dialog still up and
                    // the activity open.
                    JSONObject jsonObject = new JSONObject(response);


                    if (progressDialog != null && !isFinishing())
                        progressDialog.dismiss();
                    // Only a "status" equal to "success" ignoring case counts as paid; any other
                    // value takes the failure branch, and a missing key throws JSONException.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        // The "manage" source only changes which analytics event is recorded; both
                        // paths continue to the same handling.
                        if ("manage".equalsIgnoreCase(source)) {
                            AppUtils.getInstance().recordEventWithExtras("Payment Stayeasy", "Web payment Stayeasy success", analyticsParams);
                        } else {
                            AppUtils.getInstance().recordEventWithExtras("Payment", "Web payment success " + AppController.getInstance().planName, analyticsParams);
                        }
                        if ("pay_rent".equalsIgnoreCase(fromScreen)) {
                            Intent intent = new Intent();
                            intent.putExtra("identifier", jsonObject.optString("identifier"));
                            setResult(RESULT_OK, intent);
                        } else {


                            CrashlyticsLogger.logError("devtag", " checkSuccessStatus successCalled " + successCalled);

                            // The "Success" event is skipped when the plan name contains "free" or
                            // "basic" per AppUtils.containsIgnoreCase; the "" prefix turns a null
                            // plan name into "null", which contains neither.
                            if (!AppUtils.containsIgnoreCase("" + AppController.getInstance().planName, "free") &&
                                    !AppUtils.containsIgnoreCase("" + AppController.getInstance().planName, "basic")) {
                                AppUtils.getInstance().recordEventWithExtras("Payment", "Success", analyticsParams);

                            }
                            // Guarded so the one-time flags are set at most once per activity
                            // instance. paymentSucceeded below is set on every success.
                            if (!successCalled) {
                                AppController.getInstance().isFirebaseReady = true;
                                successCalled = true;
                                AppController.getInstance().isNotifyEnabled = true;

                            }


                            AppController.getInstance().paymentSucceeded = true;

                        }
                        // Both outcomes finish the activity. The caller gets RESULT_OK only on the
                        // pay_rent path; otherwise it gets the default RESULT_CANCELED, and the
                        // outcome is held only in the AppController flags.
                        finish();


                    } else {
                        AppUtils.getInstance().recordEventWithExtras("Payment", "Web payment fail " + AppController.getInstance().planName, analyticsParams);

                        if (!failCalled) {
                            AppController.getInstance().paymentFailed = true;
                            failCalled = true;
                        }
                        finish();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }

            }
        }.sendStringRequest(Request.Method.GET);
    }

    /**
     * Leaves fromScreen null when there is no "from" extra; onCreate calls it before anything
     * reads fromScreen.
     */
    public void readFromExtra() {
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("from")) {
                fromScreen = intent.getStringExtra("from");
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_payment);
        progressDialog = new ProgressDialog(this);
        CrashlyticsLogger.logError("devtag", "onCreate NBWebViewActivity webView ");


        readFromExtra();
        // A recreated screen (a rotation) loads again the page its first resume took and showed
        if (savedInstanceState != null) {
            // getString with a default also returns "" when the saved value was null, which
            // webView.getUrl() gives before any page has loaded.
            AppController.getInstance().webPageUrl = savedInstanceState.getString("url", "");
        }

        AppUtils.getInstance().setActivity(this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading_));
        // Dismissed in onPageFinished on a page whose URL lacks nbpay=; a status check reuses this
        // same dialog with the processing message.
        progressDialog.show();

        webView = findViewById(R.id.nbpaymentwebView);


        source = getIntent().getStringExtra("source");
        closeButton = findViewById(R.id.nbPaymentHeaderCross);

        if (!SharedPrefs.getNbCampaign().equalsIgnoreCase("")) {
            cookieHeader = cookieHeader + ("; " + "nbCampaign" + "=" + SharedPrefs.getNbCampaign());
        }

        if (!SharedPrefs.getNbMedium().equalsIgnoreCase("")) {
            cookieHeader = cookieHeader + ("; " + "nbMedium" + "=" + SharedPrefs.getNbMedium());
        }

        if (!SharedPrefs.getNbSource().equalsIgnoreCase("")) {
            cookieHeader = cookieHeader + ("; " + "nbSource" + "=" + SharedPrefs.getNbSource());
        }

        if (!SharedPrefs.getNbParam().equalsIgnoreCase("")) {
            cookieHeader = cookieHeader + ("; " + "nbParam" + "=" + SharedPrefs.getNbParam());
        }


        headers.put("qwe", SharedPrefs.getNbSource());
        headers.put("abc", SharedPrefs.getTrackId());
        // Remote debugging of WebView content is turned on only for debuggable builds; the method
        // exists from API 19 (KitKat), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

    }


    @Override
    public void onResume() {

        super.onResume();

        CrashlyticsLogger.logError("devtag", "onResume NBWebViewActivity webView " + webView + " headers " + headers);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);


        webView.setWebViewClient(new PaymentWebViewClient());
        CrashlyticsLogger.logError("devtag", "onResume NBWebViewActivity   0");
        webView.getSettings().setJavaScriptEnabled(true);


        CrashlyticsLogger.logError("devtag", "onResume NBWebViewActivity   1 "+  "" + AppController.getInstance().webPageUrl);

        AppUtils.getInstance().recordEventWithExtras("Payment", "Web payment started " + AppController.getInstance().planName, analyticsParams);

        // An empty URL, as left by the reset further down after the first resume, skips the load
        // so the WebView keeps its current page.
        if (!AppController.getInstance().webPageUrl.equals("")) {


            // Cookies are written for BASE_URL before the load so that request carries them; an
            // empty stored value still gives a cookie such as "nbSource=;".
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbSource=" + SharedPrefs.getNbSource() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbCampaign=" + SharedPrefs.getNbCampaign() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbMedium=" + SharedPrefs.getNbMedium() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbParam=" + SharedPrefs.getNbParam() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbDevice=app;");
            CookieManager.getInstance().setAcceptCookie(true);

            // Prefixing "" turns a null webPageUrl into the string "null" here. The equals
            // check above would already have thrown in that case.
            webView.loadUrl("" + AppController.getInstance().webPageUrl, headers);

        }
        CrashlyticsLogger.logError("devtag", "onResume NBWebViewActivity  2");
        // Cleared so that only onSaveInstanceState can bring a URL back, and then only for a
        // recreated instance.
        AppController.getInstance().webPageUrl = "";


        // Closing finishes without setResult, so the caller gets RESULT_CANCELED and no
        // AppController flag changes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBWebViewActivity.this.finish();
            }
        });

        CrashlyticsLogger.logInfo(TAG, "User agent: " + webView.getSettings().getUserAgentString());

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page being shown, not the first URL, so a recreated instance reloads where the
        // user was.
        outState.putString("url", webView.getUrl());
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    private class PaymentWebViewClient extends WebViewClient {


        @Override
        public void onPageCommitVisible(WebView view, String url) {
            CrashlyticsLogger.logError("devtag", " onPageCommitVisible url " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CrashlyticsLogger.logError("devtag", " onPageFinished url " + url);

            try {

                // Example: "/done?nbpay=abc123&x=1" splits into "/done?" and "abc123&x=1", and the
                // part before the first & gives paymentId "abc123". A URL ending in "nbpay="
                // splits into one element, so the index throws and the empty catch skips the
                // check.
                if (url.contains("nbpay=")) {
                    CrashlyticsLogger.logError("devtag", " onPageFinished url nbpay is dere ");
                    String nbPayParts[] = url.split("nbpay=");
                    paymentId = nbPayParts[1].split("&")[0];
                    CrashlyticsLogger.logError("devtag", "shouldOverrideUrlLoading nbPay " + paymentId);

                    // Once an outcome is recorded, later nbpay= pages start no further check; two
                    // such pages finishing before the first answer both start one.
                    if (!successCalled && !failCalled)
                        checkPaymentStatus();

                } else if (progressDialog != null && !isFinishing()) {
                    // A status check keeps its "processing" dialog up until the answer comes
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            CrashlyticsLogger.logError("devtag", " onPageStarted url " + url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            CrashlyticsLogger.logError("devtag", " shouldOverrideUrlLoading url " + url + " headers " + headers);

            // The same cookies as in onResume are rewritten before each navigation, so values
            // changed in SharedPrefs meanwhile are sent; the headers map still holds its onCreate
            // values.
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbSource=" + SharedPrefs.getNbSource() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbCampaign=" + SharedPrefs.getNbCampaign() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbMedium=" + SharedPrefs.getNbMedium() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbParam=" + SharedPrefs.getNbParam() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbDevice=app;");
            CookieManager.getInstance().setAcceptCookie(true);

            // The cache is cleared before every navigation so a payment page is not served stale.
            // The cookies above are refreshed first so that the load carries them, with the headers.
            view.clearCache(true);
            view.clearView();
            view.loadUrl(url, headers);

            // Returning true: the WebView does not load the URL a second time on its own.
            return true;
        }
    }
}
