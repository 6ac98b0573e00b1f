/*
 * Hosts one web page inside the app and watches its navigation for a deep link. onCreate reads the
 * target from AppController.webPageUrl, records an analytics event for it, copies the native HTTP
 * client's cookies into the WebView, adds default tracking cookies and starts the load. Every
 * followed link goes back through GeneralWebViewClient so those cookies are reapplied. Each
 * progress callback records the current URL, copies the remember-me token back, and runs
 * checkDeepLink. AppController is the shared state in both directions: it supplies the URL,
 * deep-link table and client, and receives campaignId, currentWebUrl and the captured cookie.
 */
package com.selrezo.zallanex.ui.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * Activity (despite its name) that shows AppController's webPageUrl in a WebView and finishes
 * with RESULT_OK once a loaded URL matches a deep link, or RESULT_CANCELED on back or close.
 */
public class GeneralWebViewFragment extends AppCompatActivity {
    private static final String TAG = GeneralWebViewFragment.class.getSimpleName();
    private WebView webView;
    private boolean showTitle;
    ProgressDialog progressDialog;
    ImageView closeButton;


    Map<String, String> pendingHeaders = new HashMap<String, String>();
    /**
     * Passed with every loadUrl call. Nothing in this class puts entries into it, so loads carry
     * only the WebView's own headers.
     */
    Map<String, String> extraHeaders = new HashMap<>();

    // Returns true when the URL matches a configured deep link or the home page
    private boolean checkDeepLink(String urldata) {
        // The deep-link table is the JSON object held in AppController.deepLinkTable, mapping URL
        // fragments to campaign ids; with none set it is empty. A parse failure lands in the catch
        // and counts as no match.
        try {
            CrashlyticsLogger.logError("devuser", "checkDeepLinkAvailable --  - urldata " + urldata);
            // A null URL, such as getUrl before anything has loaded, throws at the first equals
            // call and ends in the catch as no match.
            boolean status = false;
            String table = AppController.getInstance().deepLinkTable;
            // An empty or null table becomes "{}", so the loop runs zero times and only the
            // home-page checks below can match.
            JSONObject object = new JSONObject(TextUtils.isEmpty(table) ? "{}" : table);
            CrashlyticsLogger.logError("devuser", "checkDeepLinkAvailable AppController.getInstance().deeplinkArray_WebView " + AppController.getInstance().deepLinkTable);
            Iterator<String> keys = object.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                CrashlyticsLogger.logError("devuser", "checkDeepLinkAvailable key " + key);
                // A case-insensitive substring test. The first key in the object's iteration order
                // that the URL contains wins: its value becomes campaignId and the loop stops.
                if (!urldata.equals("") && AppUtils.containsIgnoreCase(urldata, key)) {
                    CrashlyticsLogger.logError("devuser", "checkDeepLinkAvailable AppController.getInstance().deeplinkArray_WebView_Activity " + AppController.getInstance().campaignId);
                    status = true;
                    AppController.getInstance().campaignId = object.optString(key);
                    break;
                }
            }
            // The site's home page in either scheme also counts, matched exactly and ignoring
            // case. It replaces any campaignId a key set with HOME. A URL with an extra path or
            // query does not take this branch.
            if (!urldata.equals("") && urldata.equalsIgnoreCase("https://www.movinghub.example/")) {
                status = true;
                AppController.getInstance().campaignId = "HOME";
            }

            if (!urldata.equals("") && urldata.equalsIgnoreCase("http://www.movinghub.example/")) {
                status = true;
                AppController.getInstance().campaignId = "HOME";
            }
            return status;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED, as the close button does. The deep-link exit in
        // onProgressChanged is the only path that reports RESULT_OK.
        super.onBackPressed();
        setResult(android.app.Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so form fields
        // in the page stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getSupportActionBar().hide();
        setContentView(R.layout.webview_frag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.grey_color));
        }
        Intent siteIntent = this.getIntent();
        // TITLE is optional; without it, showTitle keeps its default of false.
        if (siteIntent != null && siteIntent.hasExtra("TITLE")) {
            showTitle = siteIntent.getBooleanExtra("TITLE", false);
        }
        CrashlyticsLogger.logError("devuser", "NBWebViewFragmentGeneralActivity onCreate");

        // The dialog stays up until the first page becomes visible in
        // GeneralWebViewClient.onPageCommitVisible, or until onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_));
        progressDialog.show();
        webView = findViewById(R.id.nbwebView);

        webView.getSettings().setDomStorageEnabled(true);
        closeButton = findViewById(R.id.filterByCross);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(android.app.Activity.RESULT_CANCELED);
                finish();
            }
        });

        String page = AppController.getInstance().webPageUrl;

        if (!TextUtils.isEmpty(page)) {
            // A URL with a query is recorded as a name plus suffix. For "page?ref=1", the event
            // gets pageName "page" and suffix "ref=1"; text after any second '?' is not included.
            if (page.contains("?")) {
                String[] pageArray = page.split("\\?");
                String pageName = pageArray[0];
                String suffix = pageArray[1];

                AppUtils.getInstance().recordEventWithSuffix("GENERAL WEBVIEW", pageName, suffix);
            } else {
                AppUtils.getInstance().recordSimpleEvent("GENERAL WEBVIEW", page);
            }
        }
        if (AppController.getInstance().httpClient != null) {
            // Copies each cookie in the native client's store into the WebView under BASE_URL,
            // keeping the cookie's own domain attribute, so pages load with the session the app
            // already holds. CookieSyncManager is created before use and synced after each cookie.
            List<Cookie> cookies = AppController.getInstance().httpClient.getCookieStore().getCookies();
            if (!cookies.isEmpty()) {
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                for (Cookie cookie : cookies) {
                    String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                    CrashlyticsLogger.logError("devuser", "cookieString " + cookie.getName() + "; domain=" + cookie.getDomain());
                    if (cookieManager != null) {
                        cookieManager.setCookie(ApiUrls.BASE_URL, cookieString);
                    }
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging follows the app's debuggable flag.
            WebView.setWebContentsDebuggingEnabled(isDebuggableBuild());
        }

        // setDefaultCookies runs before loadUrl so even the first request carries the default
        // cookies. An empty URL skips loading.
        if (!AppController.getInstance().webPageUrl.equals("")) {
            setDefaultCookies();
            webView.loadUrl("" + AppController.getInstance().webPageUrl, extraHeaders);
        }
        webView.clearCache(true);
        webView.clearHistory();

        webView.setWebViewClient(new GeneralWebViewClient());
        // JavaScript and DOM storage are turned on for the loaded pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // Called many times per page load, so the cookie capture, the currentWebUrl update and
            // the deep-link test all repeat. The first progress call whose URL matches ends the
            // screen with RESULT_OK.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                CrashlyticsLogger.logError("devuser", "onProgressChanged -----  webView.getUrl() " + webView.getUrl());
                captureRememberMeCookie();
                AppController.getInstance().currentWebUrl = webView.getUrl();
                boolean status = checkDeepLink(webView.getUrl());
                CrashlyticsLogger.logError("devuser", "status--- " + status);
                if (status) {
                    setResult(android.app.Activity.RESULT_OK);
                    finish();
                }
            }

            // Only refreshes the shared current URL; the title is logged, not displayed.
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                CrashlyticsLogger.logError("devuser", "onReceivedTitle " + title + " , webView.getUrl() " + webView.getUrl());
                AppController.getInstance().currentWebUrl = webView.getUrl();
            }
        });

        AppController.getInstance().isUpdateRequired = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(isDebuggableBuild());
        }
    }

    private boolean isDebuggableBuild() {
        // FLAG_DEBUGGABLE comes from the manifest's debuggable attribute, so the bit test is true
        // for debuggable builds and false otherwise.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A deep link can finish the screen before its first page shows and dismisses the dialog
        progressDialog.dismiss();
        CrashlyticsLogger.logError("devuser", "web view general frag onDestroy-- " + webView.getUrl());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        CrashlyticsLogger.logError("devuser", "onstop general " + webView.getUrl());
    }


    /**
     * Routes every web navigation back through this WebView with the default cookies reapplied, so
     * links never leave for an external browser; other schemes (tel:, mailto:) open their app.
     */
    private class GeneralWebViewClient extends WebViewClient {

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            CrashlyticsLogger.logError("devuser", " onPageCommitVisible url " + url);
            // Fires once the new page's content first becomes visible. The finishing check skips
            // the dismiss while the screen is closing; onDestroy dismisses the dialog in that
            // case.
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CrashlyticsLogger.logError("devuser", " onPageFinished url " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CrashlyticsLogger.logError("devuser", " shouldOverrideUrlLoading url " + url);
            // URLUtil.isNetworkUrl accepts http and https. Any other scheme goes to the system as
            // ACTION_VIEW. Returning true keeps the WebView from loading it itself, even when no
            // app handles it and the exception is only logged.
            if (!URLUtil.isNetworkUrl(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    CrashlyticsLogger.logException(e);
                }
                return true;
            }
            // Loading the link manually and returning true replaces the WebView's own navigation,
            // so setDefaultCookies and extraHeaders are applied to every followed link.
            setDefaultCookies();
            view.loadUrl(url, extraHeaders);
            return true;
        }
    }

    /**
     * Pulls the remember-me session token out of the WebView cookies for BASE_URL into
     * AppController.cookieFromWeb, so native calls can reuse the web login.
     */
    public void captureRememberMeCookie() {
        CrashlyticsLogger.logError("devuser", "getCookie......");
        CookieManager cookieManager = CookieManager.getInstance();

        // getCookie returns all cookies for the URL as one "a=1; b=2" string, or null when there
        // are none.
        String cookie = cookieManager.getCookie(ApiUrls.BASE_URL);
        if (cookie == null)
            return;

        String[] entries = cookie.split(";");
        for (String entry : entries) {
            if (entry.contains("SPRING_SECURITY_REMEMBER_ME_COOKIE")) {
                // Stores the text between the first '=' and any second one: "
                // SPRING_SECURITY_REMEMBER_ME_COOKIE=abc" gives "abc". The leading space left by
                // splitting on ';' does not matter because contains is used. A later matching
                // entry overwrites an earlier one.
                AppController.getInstance().cookieFromWeb = entry.split("=")[1];
                AppController.getInstance().hasCookieFromWeb = true;

                CrashlyticsLogger.logError("devuser", "SPRING_SECURITY_REMEMBER_ME_COOKIE stored in AppController.getInstance().cookieFromWeb");
            }
        }
    }

    void setDefaultCookies() {
        // Writes seven cookies for BASE_URL, one per setCookie call. The four nb values are read
        // from SharedPrefs on every call, so a change there shows up on the next load. This runs
        // before the first load and before every followed link.
        CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbSource=" + SharedPrefs.getNbSource() + ";");
        CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbCampaign=" + SharedPrefs.getNbCampaign() + ";");
        CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbMedium=" + SharedPrefs.getNbMedium() + ";");
        CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbParam=" + SharedPrefs.getNbParam() + ";");
        CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbDevice=app;");
        CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "splashFalse=true;");
        CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "headerFalse=true;");
        CookieManager.getInstance().setAcceptCookie(true);
    }

}
