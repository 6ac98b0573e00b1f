/*
 * Hosts a WebView that loads the URL a subclass supplies and exposes this fragment to page scripts
 * as a bridge object. onViewCreated binds the views, configures the WebView with Chrome and page
 * clients, copies the app's cookies into the WebView cookie store and then loads the URL. A loader
 * overlay appears at each page start and hides on finish, on full progress, or when the page calls
 * showLoader(false). Bridge methods called by the page start native work such as sharing,
 * downloads, payments, login, location and biometrics, and they report results back through
 * dispatchEvent, which runs window.mobile.dispatchEvent in the page. Activity results, permission
 * results and lifecycle callbacks are forwarded the same way, with request codes and pending
 * fields linking each request to its later result.
 */
package com.selrezo.zallanex.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.callbacks.Dismissable;
import com.selrezo.zallanex.model.WebViewEvents;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.HybridGenericActivity;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.BiometricHelper;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.HybridCache;
import com.selrezo.zallanex.utilities.HybridScreen;
import com.selrezo.zallanex.utilities.LocationFetchActivity;
import com.selrezo.zallanex.utilities.MapLauncher;
import com.selrezo.zallanex.utilities.RazorPayHelper;
import com.selrezo.zallanex.utilities.SharedPrefs;
import com.razorpay.PaymentData;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HybridWebFragment extends Fragment {


    /**
     * Package-private so PaytmCallback in this package logs under the same tag.
     */
    static final String logTag = HybridWebFragment.class.getName();
    /**
     * Starts true. toggleNativeBackPress sets it from the page, showLoader(false) clears it, and
     * showErrorView(true) sets it back to true so the user can leave an error screen.
     */
    public boolean nativeBackEnabled = true;
    /**
     * Page scripts reach the bridge methods through window.AndroidApp.
     */
    private final String javascriptInterfaceName = "AndroidApp";
    /**
     * Routes the write-permission result for a screenshot share back to shareScreenshot in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1;
    /**
     * Activity-result code for the login screen; a RESULT_OK under this code makes
     * onActivityResult send LOGIN_SUCCESS.
     */
    private final int loginRequestCode = 2;
    /**
     * Activity-result code for the intent launched by initUPI.
     */
    private final int upiRequestCode = 3;
    /**
     * Activity-result code that completes uriCallback in onActivityResult.
     */
    private final int uriRequestCode = 4;
    /**
     * Activity-result code for the file chooser opened by onShowFileChooser.
     */
    private final int fileChooserRequestCode = 5;
    /**
     * These hold share's arguments while the permission dialog is open, so that a grant can still
     * share them.
     */
    String pendingShareTitle = "", pendingShareSubject = "", pendingShareText = "";
    public WebView webView;
    private Button closeButton, retryButton;
    private TextView errorMessage, loaderText;
    private RelativeLayout loaderLayout, errorLayout;
    /**
     * Static, so every instance of this class shares it. loginUser sets it only when the host is a
     * HomeActivity, and otherwise the last stored value is passed on.
     */
    private static Dismissable homeActivity;
    private ProgressBar progressBar;
    private ImageView progressImage;

    /**
     * Starts true and is cleared by showLoader(false); nothing in this class sets it back to true,
     * so after the page first hides the loader, later load errors no longer show the error view.
     */
    private boolean showErrorEnabled = true;
    private String loginFlow = "";
    /**
     * Kept in a field so the download can be queued after the write permission is granted.
     */
    private DownloadManager.Request downloadRequest;
    /**
     * Used only as a permission request code, so onRequestPermissionsResult sends the grant to
     * enqueueDownload.
     */
    private final int downloadPermissionRequestCode = 5;
    private ValueCallback<Uri> uriCallback;
    /**
     * Holds the WebView's pending file-chooser callback until onActivityResult answers it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Stays true until the first showLoader call. It is passed to HybridCache.interceptRequest and
     * also gates the page-load timing log.
     */
    private boolean firstLoad = true;

    /**
     * Does nothing when no request has been prepared; it runs either directly from prepareDownload
     * or after the permission is granted.
     */
    private void enqueueDownload() {
        if (downloadRequest != null) {
            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                downloadManager.enqueue(downloadRequest);
            }

        }
    }


    private void prepareDownload(String mimeType, String url) {
        // Builds a system download request with a completion notification, saved to the public
        // Downloads folder.
        downloadRequest = new DownloadManager.Request(Uri.parse(url));
        downloadRequest.allowScanningByMediaScanner();
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Takes the part after the first '/', so "application/pdf" gives "pdf"; this value is only
        // logged. A mimeType with no '/' gives indexOf -1, and the whole string is kept.
        final String extension = mimeType.substring(mimeType.indexOf("/") + 1, mimeType.length());
        final String fileName = url.substring(url.lastIndexOf('/') + 1);
        CrashlyticsLogger.logDebug(logTag, "fileName extension" + fileName + " " + extension);
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // Below API 23 there are no runtime permissions, so the download is queued at once.
        // Otherwise a missing permission is requested, and enqueueDownload runs from
        // onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            enqueueDownload();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, downloadPermissionRequestCode);
        }


    }

    /**
     * Hybrid Url provided by user
     */
    public abstract String getHybridUrl();


    /**
     * Assigns findViewById to all views
     */
    private void bindViews(View view) {
        // All views come from the activity_hybrid_web layout inflated in onCreateView; later
        // methods assume these fields are set.
        webView = view.findViewById(R.id.webView);
        loaderLayout = view.findViewById(R.id.rl_loader);
        errorLayout = view.findViewById(R.id.rl_error_view);
        closeButton = view.findViewById(R.id.btn_close);
        retryButton = view.findViewById(R.id.btn_retry);
        errorMessage = view.findViewById(R.id.tv_error_msg);
        loaderText = view.findViewById(R.id.tv_loader);
        progressImage = view.findViewById(R.id.progressImageView);
        progressBar = view.findViewById(R.id.progress_bar);

        //find nativeLoader from URL
        if (!TextUtils.isEmpty(getHybridUrl())) {

            // The nativeLoader query parameter names an entry in the stored loader map; for
            // example "?nativeLoader=k" looks up key "k", and an absent or unknown key leaves the
            // default spinner.
            String nativeLoaderValue = Uri.parse(getHybridUrl()).getQueryParameter("nativeLoader");

            if (!TextUtils.isEmpty(nativeLoaderValue) && SharedPrefs.getHybridLoaderMap(getActivity()).get(nativeLoaderValue) != null) {
                String url = SharedPrefs.getHybridLoaderMap(getActivity()).get(nativeLoaderValue).getUrl();
                String text = SharedPrefs.getHybridLoaderMap(getActivity()).get(nativeLoaderValue).getText();
                // An entry with an image URL replaces the spinner with that image on a white
                // background, and an entry with text shows that text under it; the two are applied
                // independently.
                if (!TextUtils.isEmpty(url)) {
                    progressBar.setVisibility(View.GONE);
                    Glide.with(this).load(url).into(progressImage);
                    loaderLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                }
                if (!TextUtils.isEmpty(text)) {
                    loaderText.setVisibility(View.VISIBLE);
                    loaderText.setText(text);
                }
            }
        }
    }


    /**
     * Sending payment status to Backend
     */
    final void sendPaymentStatus(final String planKey, final String orderId, String refId, Map<String, String> extraInfo) {
        // POSTs the payment outcome to the backend. A string reply sends PAYMENT_SUCCESS to the
        // page and a Volley error sends PAYMENT_FAIL, both carrying the order id. Called from
        // PaytmCallback after a successful transaction.
        new BaseApiRequest() {
            @Override
            public String getURL() {
                return "" + ApiUrls.PLAN_PAYMENT_RESPONSE_V2_URL;
            }

            @Override
            public void onResponseJsonObject(JSONObject jsonObject) {

            }

            @Override
            public void onResponseString(String response) {
                CrashlyticsLogger.logError(logTag, "onResponseString() called with: response = [" + response + "]");
                dispatchEvent(WebViewEvents.PAYMENT_SUCCESS, orderId);
            }

            @Override
            public void handleError(VolleyError volleyError) {
                // The base handler runs first, then the page is told the payment failed.
                super.handleError(volleyError);
                dispatchEvent(WebViewEvents.PAYMENT_FAIL, orderId);
            }


            @Override
            public Map<String, String> getAdditionalParams() {
                // Fixed fields go in first and extraInfo is added after them, so a key in
                // extraInfo with the same name as a fixed field replaces it.
                Map<String, String> params = super.getAdditionalParams();
                params.put("status", "success");
                params.put("planKey", planKey);
                params.put("orderId", orderId);
                params.put("refId", refId);
                if (extraInfo != null) {
                    params.putAll(extraInfo);
                }
                CrashlyticsLogger.logError(logTag, "getAdditionalParams() called:" + params);
                return params;
            }
        }.sendStringRequest(Request.Method.POST);
    }

    /**
     * Copies every cookie from the app's HTTP client into the WebView store for BASE_URL as
     * "name=value; domain=d", then sets app and tracking cookies for the same URL. Any exception
     * is logged and skips the cookies not yet set. Runs before the first load and again from
     * sendAppCookies.
     */
    private void syncCookies() {
        try {
            if (AppController.getInstance().httpClient != null) {
                List<Cookie> cookieList = AppController.getInstance().httpClient.getCookieStore().getCookies();
                // An empty store skips the copy, but the fixed cookies below are still written.
                if (!cookieList.isEmpty()) {
                    CookieSyncManager.createInstance(getActivity());
                    CookieManager cookieManager = CookieManager.getInstance();
                    for (Cookie cookie : cookieList) {
                        String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                        CrashlyticsLogger.logError("alex", "cookieString " + cookie.getName());
                        if (cookieManager != null) {
                            cookieManager.setCookie(ApiUrls.BASE_URL, cookieString);
                        }
                    }
                }
            }
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbSource" + "=" + SharedPrefs.getNbSource() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbCampaign" + "=" + SharedPrefs.getNbCampaign() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbMedium" + "=" + SharedPrefs.getNbMedium() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbParam" + "=" + SharedPrefs.getNbParam() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "mbTrackID" + "=" + SharedPrefs.getTrackId() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "nbDevice" + "=" + "nbhseller_app" + ";");
            // headerFalse follows the hybrid URL: "headerFalse=true" or "headerFalse=false" in it
            // sets the cookie, and a URL with neither leaves any earlier value in place.
            if (getHybridUrl().contains("headerFalse=true")) {
                CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "headerFalse=true;");
            } else if (getHybridUrl().contains("headerFalse=false")) {
                CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "headerFalse=false;");
            }

            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "appName" + "=" + AppController.getInstance().getPackageName() + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "appVersionName" + "=" + "2.0.8" + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "appVersionCode" + "=" + 10 + ";");
            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "isHybrid" + "=" + "true" + ";");
            // _ud_login tells the page whether the app session is logged in.
            if (SharedPrefs.isLoggedIn()) {
                CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "_ud_login" + "=" + "true" + ";");
            } else {
                CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "_ud_login" + "=" + "false" + ";");
            }

            CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "isStandAlone" + "=" + "true" + ";");
            // Pushes the cookies just set to storage so the next request uses them.
            CookieSyncManager.getInstance().sync();
        } catch (Exception exception) {
            CrashlyticsLogger.logException(exception);
        }
    }

    /**
     * Set listeners on views
     */
    private void setClickListeners() {
        loaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes clicks so views below the loader are not touched
            }
        });
        // Retry hides the error screen and reloads the WebView's current page, not the original
        // hybrid URL.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrorView(false);
                webView.reload();
            }
        });
        // Close ends the whole host activity, not only this fragment.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Whether the WebView uses a hardware layer instead of a software one
     */
    public boolean useHardwareLayer() {
        // Subclasses override this to switch from a software layer to a hardware layer.
        return false;
    }

    /**
     * Initialises WebView
     */
    private void setupWebView() {

        final WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode lays pages out at their viewport width and zooms them
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Together with multiple-window support below, this makes window.open and target="_blank"
        // go through onCreateWindow.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);
        // Downloads started by the page follow the same path as the startDownload bridge method.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                prepareDownload(mimeType, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    WebView childView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(childView);
                    resultMsg.sendToTarget();
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                    return false;
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loader hides at 100 percent. The remember-me cookie is checked on every
                // progress step, so a cookie the page sets is picked up as soon as possible.
                if (newProgress == 100)
                    loaderLayout.setVisibility(View.GONE);
                storeRememberMeCookie();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (HybridWebFragment.this.filePathCallback != null) {
                    HybridWebFragment.this.filePathCallback.onReceiveValue(null);
                    HybridWebFragment.this.filePathCallback = null;
                }
                HybridWebFragment.this.filePathCallback = filePathCallback;
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent = fileChooserParams.createIntent();
                }
                try {
                    startActivityForResult(intent, fileChooserRequestCode);
                } catch (ActivityNotFoundException e) {
                    HybridWebFragment.this.filePathCallback = null;
                    AppUtils.getInstance().showErrorToast("Cannot Open File Chooser", getActivity(), 112);
                    return false;
                }
                return true;
            }
        });

        webView.setDrawingCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Makes the WebView draw the whole document instead of only its visible part, which
            // captureView relies on.
            WebView.enableSlowWholeDocumentDraw();
        }

        // useHardwareLayer picks the layer type, and subclasses that don't override it get the
        // software layer.
        webView.setLayerType(useHardwareLayer() ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loaderLayout.setVisibility(View.GONE);

                if (SharedPrefs.getBooleanPref("fetch_title_from_url_in_hybrid_pnm_app", false)) {
                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                    WebHistoryItem webHistoryItem = webBackForwardList.getCurrentItem();
                    if (webHistoryItem != null && !TextUtils.isEmpty(webHistoryItem.getTitle())) {
                        setTitle(webHistoryItem.getTitle());
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loaderLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                CrashlyticsLogger.logException(new Exception("PageLoadFailed:url=" + failingUrl + ":desc=" + description));
                if (!showErrorEnabled) {
                    return;
                }
                if (SharedPrefs.getBooleanPref("show_error_for_hybrid", true)) {
                    showErrorView(true);
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (!showErrorEnabled) {
                    return;
                }
                // filtering out load errors for other domains
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only 404 and 503 responses from hosts that contain the fixed site host text
                    // trigger the error screen; HTTP errors from other hosts are ignored.
                    if (errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == 503) {
                        if (request.getUrl().getHost() != null && request.getUrl().getHost().contains("moving-service.example")
                                && SharedPrefs.getBooleanPref("show_error_for_hybrid", true)) {
                            showErrorView(true);
                        }
                    }
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return HybridCache.interceptRequest(view, request, firstLoad, super.shouldInterceptRequest(view, request));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in rather than calling
                // directly.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // The bridge stays with the site's own pages: any other address opens outside
                String host = Uri.parse(url).getHost();
                // Pages on the BASE_URL host or the hybrid URL's host stay in this WebView. Any
                // other address, including schemes with no host such as mailto:, goes to
                // openRawUri as an ACTION_VIEW intent.
                if (host != null && (host.equals(Uri.parse(ApiUrls.BASE_URL).getHost()) || host.equals(Uri.parse(getHybridUrl()).getHost()))) {
                    return false;
                }
                openRawUri(url);
                return true;
            }
        });

        // Cookies are synced and the bridge is added before loadUrl, so the first request carries
        // the cookies and the first page can already call AndroidApp.
        syncCookies();
        webView.addJavascriptInterface(this, javascriptInterfaceName);
        loaderLayout.setVisibility(View.VISIBLE);
        loadUrl(getHybridUrl());
    }

    /**
     * Shares screenshot
     */

    private void shareScreenshot(final String title, final String subject, final String text) {


        try {

            // The capture is posted to the WebView's queue so it runs on the UI thread. The try
            // around it only catches failures in posting, not in the Runnable.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // saveScreenshot returns null on any failure, which leads to the error toast
                    // below.
                    File bitmapFile = saveScreenshot();
                    if (bitmapFile != null) {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        if (!TextUtils.isEmpty(subject)) {
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }
                        // The file is shared through the FileProvider authority
                        // "<package>.provider", so the receiving app gets a content URI instead of
                        // a file path.
                        Uri bitmapURI = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", bitmapFile);

                        shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapURI);
                        if (!TextUtils.isEmpty(text)) {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        // A chooser is always shown, titled "Share" when no title is given.
                        startActivity(Intent.createChooser(shareIntent, !TextUtils.isEmpty(title) ? title : "Share"));
                    } else {
                        AppUtils.getInstance().showErrorToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), getActivity(), 112);
                    }
                }
            });

        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            AppUtils.getInstance().showErrorToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), getActivity(), 112);
        }
    }


    /**
     * Takes screenshot of WebView
     */
    private File saveScreenshot() {
        // Saves the current WebView image as "<currentTimeMillis>.jpg" at JPEG quality 80 in the
        // public Pictures folder, creating the folder if it is missing. Returns null when the
        // WebView is missing, the folder can't be made, or writing fails.
        if (webView != null) {
            Bitmap bitmap = captureView(webView);
            try {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File folder = new File(path);
                boolean success = true;
                if (!folder.exists()) {
                    success = folder.mkdirs();
                }
                if (success) {
                    path = path + "/" + System.currentTimeMillis() + ".jpg";
                    File savedFile = new File(path);
                    FileOutputStream out = new FileOutputStream(savedFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                    return savedFile;
                } else {
                    return null;
                }
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
                return null;
            }
        }
        return null;
    }


    /**
     * Shows/Hide Error Screen
     *
     * @param showError If true then error screen will be shown and vice versa
     */
    private void showErrorView(boolean showError) {
        // Showing the error screen also re-enables native back. Both branches hide the loader so
        // it never covers the error screen.
        if (showError) {
            errorLayout.setVisibility(View.VISIBLE);
            nativeBackEnabled = true;
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        loaderLayout.setVisibility(View.GONE);
    }

    /**
     * Checks if the given package is installed or not
     *
     * @return True if the package is installed on phone
     */
    private boolean isPackageInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception is the "not installed" answer.
        PackageManager pm = getActivity().getPackageManager();
        boolean installedStatus = false;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installedStatus = true;
        } catch (PackageManager.NameNotFoundException e) {
            installedStatus = false;
        }

        return installedStatus;
    }

    /**
     * Sends a named event with a string payload to window.mobile.dispatchEvent in the page.
     * Posting to the WebView lets bridge threads and callbacks call it, and nothing is sent until
     * a page URL exists.
     */
    final void dispatchEvent(final WebViewEvents webViewEvents, final String data) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())
                        ) {
                    CrashlyticsLogger.logWarning(logTag, "inside dispatchEvent " + loginFlow + " " + webViewEvents + " " + data);
                    // JSONObject.quote turns the data into a JavaScript string literal, so quotes
                    // and newlines can't break the script; a null data value arrives as the text
                    // "null".
                    webView.loadUrl("javascript:window.mobile.dispatchEvent('" + webViewEvents.getEvent() + "', " + JSONObject.quote(String.valueOf(data)) + ")");
                }
            }
        });
    }

    public Bitmap captureView(View view) {
        // The bitmap matches the view's current size. A view that has not been laid out has a
        // width or height of 0, and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    ////////////////////////////////////////////////////////Public Methods////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////Public Methods////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////Public Methods////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////Public Methods////////////////////////////////////////////////////////////////////////////////////

    public void loadUrl(String url) {
        // Subclasses and retryLoad use this to load into the same WebView.
        webView.loadUrl(url);
    }

    public void retryLoad() {
        // Reloads the original hybrid URL when there is one, then resets the error text that
        // showNoInternet may have changed. It does not hide the error screen itself.
        try {
            if (!TextUtils.isEmpty(getHybridUrl())) {
                loadUrl(getHybridUrl());
            }
            errorMessage.setText(getString(R.string.something_went_wrong_please_try_again_in_some_time));
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    public void showNoInternet() {
        // Sets the offline message before showing the error screen; retryLoad puts the generic
        // text back.
        errorMessage.setText("No Internet Connection");
        showErrorView(true);
    }

    public void sendAppCookies() {
        // Runs on the UI thread, refreshes the cookies with syncCookies, and sends the resulting
        // cookie header for BASE_URL to the page as APP_COOKIES.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    syncCookies();
                    String cookies = CookieManager.getInstance().getCookie(ApiUrls.BASE_URL);
                    CrashlyticsLogger.logWarning(logTag, "SendAppCookies");
                    dispatchEvent(WebViewEvents.APP_COOKIES, cookies);
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }
        });
    }

    ////////////////////////////////////////////////////////Javascript Interface Methods///////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////Javascript Interface Methods///////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////Javascript Interface Methods///////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////Javascript Interface Methods///////////////////////////////////////////////////////////////////////


    /**
     * Closes current activity
     */
    @JavascriptInterface
    public void closeActivity() {
        // Bridge methods below are called by page scripts on a WebView background thread, which is
        // why many of them post to the WebView or the UI thread before touching views.
        getActivity().finish();
    }


    /**
     * Writes string on web console
     */
    @JavascriptInterface
    public void consoleLog(final String message) {
        // Echoes the text into the page's JavaScript console; other bridge methods use it to
        // report failures back to the page.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:console.log(" + JSONObject.quote(String.valueOf(message)) + ");");
            }
        });
    }

    /**
     * To copy text to clipboard
     */
    @JavascriptInterface
    public void copyToClipboard(String label, String data) {
        // requireActivity throws IllegalStateException when the fragment is no longer attached.
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, data);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Fetches Current Location
     */
    @JavascriptInterface
    public void fetchLocation(boolean forceFetch, int timeout) {
        // The listener results become page events: a failure sends FETCH_LOCATION_FAILED with no
        // data, a timeout sends the same event with "timeout", a fix sends LOCATION as JSON, and a
        // permission result sends LOCATION_DENIED with the status as text.
        LocationFetchActivity.getCurrentLocation(requireContext(), forceFetch, new LocationFetchActivity.LocationResultListener() {
            @Override
            public void onLocationFailed() {
                dispatchLifecycleEvent(WebViewEvents.FETCH_LOCATION_FAILED);
            }

            @Override
            public void onFinished() {
                dispatchEvent(WebViewEvents.FETCH_LOCATION_FAILED, "timeout");
            }

            @Override
            public void onLocationReceived(Location location) {
                dispatchEvent(WebViewEvents.LOCATION, AppUtils.locationToJson(location));
            }

            @Override
            public void onPermissionResult(boolean status) {
                dispatchEvent(WebViewEvents.LOCATION_DENIED, String.valueOf(status));
            }
        }, timeout);
    }

    /**
     * Sends current app cookies
     */
    @JavascriptInterface
    public void getAppCookies() {
        sendAppCookies();
    }

    /**
     * Checks app install status of the list of provided Packages
     * Returns a JSON array with the install status of each package
     */
    @JavascriptInterface
    public String getAppInstallStatus(String packageList) {
        // Splits on commas without trimming and answers the script synchronously. For example,
        // "a,b" returns [{"packageName":"a","isInstalled":...},{"packageName":"b",...}]; an entry
        // that fails is logged and left out.
        String[] packageArray = packageList.split(",");
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for (String packageName : packageArray) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("packageName", packageName);
                jsonObject.put("isInstalled", AppUtils.isAppInstalled(requireContext(), packageName));
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
                consoleLog(e.getMessage());
            }
        }
        return jsonArray.toString();
    }

    /**
     * Start Payment transaction using paytm sdk
     */
    @JavascriptInterface
    public void initPaytm(String userId, String planKey, final String orderId, boolean isRecurring, boolean isTest, String description) {

        try {
            // PaytmStarter runs on the UI thread. userId is passed in the customerId position, and
            // PaytmCallback later reports the result with the planKey and orderId kept here.
            getActivity().runOnUiThread(new PaytmStarter(this, planKey, orderId, userId, isRecurring, isTest, description));
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Start Payment transaction using Razor Pay sdk
     */
    @JavascriptInterface
    public void initRazorPay(final String orderId) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the Paytm path, the result goes straight to the page: an error sends
                    // PAYMENT_FAIL with the description and a success sends PAYMENT_SUCCESS with
                    // the response id, with no backend call.
                    RazorPayHelper.start(getActivity(), orderId, new RazorPayHelper.OnResultListener() {
                        @Override
                        public void onPaymentError(int code, String description, PaymentData paymentData) {
                            dispatchEvent(WebViewEvents.PAYMENT_FAIL, description);
                        }

                        @Override
                        public void onPaymentSuccess(String responseId, PaymentData paymentData) {
                            dispatchEvent(WebViewEvents.PAYMENT_SUCCESS, responseId);
                        }
                    });
                }
            });

        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }


    @JavascriptInterface
    public String initUPI(String url) {
        try {
            // Returns "" once the intent starts, or "error : <message>" when it can't. The app's
            // reply arrives in onActivityResult under upiRequestCode.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityForResult(intent, upiRequestCode);
            return "";
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            return "error : " + e.getMessage();
        }
    }

    /**
     * log events in different platform
     *
     * @param eventData data of event
     * @param type      type of source
     */
    @JavascriptInterface
    public void logEvent(final String eventData, final String type) {
        // Routes the event by type: "firebase", "facebook", "fabric" and "ga" each go to their
        // sender, and any other or empty type is ignored. The raw event is echoed to the console
        // either way.
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(eventData) && !TextUtils.isEmpty(type)) {
                        switch (type) {
                            case "firebase":
                                sendFirebaseEvent(eventData);
                                break;
                            case "facebook":
                                sendFacebookEvent(eventData);
                                break;
                            case "fabric":
                                sendFabricEvent(eventData);
                                break;
                            case "ga":
                                sendGAEvent(eventData);
                                break;
                        }

                    }
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
                consoleLog("EventData : " + eventData + "\nType : " + type);
            }
        });
    }


    @JavascriptInterface
    public void loginUser(String userName, String password, String w) {
        // When the host isn't a HomeActivity, the static homeActivity keeps its earlier value,
        // which may still be null.
        if (getActivity() instanceof HomeActivity) {
            homeActivity = (HomeActivity) getActivity();
        }
        AppUtils.loginUser(getActivity(), userName, password, w, homeActivity);
    }


    @JavascriptInterface
    public void logout(final String url) {
        // Does nothing when the fragment is detached or no user is logged in.
        if (getActivity() != null) {
            if (SharedPrefs.isLoggedIn()) {
                AppUtils.getInstance().setActivity(getActivity());
                AppUtils.getInstance().logoutFromUrl(url);
            }
        }
    }


    /**
     * Opens selected Activity
     *
     * @param screen Need to pass the string representing the screen which needs to be launched
     */
    @JavascriptInterface
    public void openActivity(final String screen) {
        try {
            // One fixed screen name opens another app through AppUtils. Names starting with
            // "login" open sign-up, and the result comes back through loginRequestCode.
            if ("Packers & Movers".equalsIgnoreCase(screen)) {
                AppUtils.getInstance().openZallaNexApp(getActivity());
            } else if (!TextUtils.isEmpty(screen) && screen.startsWith("login")) {
                String url = "";

                // For "login-<flow>", everything after the first '-' is the flow, so
                // "login-post-ad" gives "post-ad". It is kept in loginFlow for LOGIN_SUCCESS and
                // matched case-insensitively against HybridScreen.getFrom; with no match, or a
                // plain "login", DEFAULT is used.
                if (screen.contains("login-")) {
                    url = screen.substring(screen.indexOf("-") + 1);
                }
                HybridScreen hybridScreen = HybridScreen.DEFAULT;
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(url)) {
                    loginFlow = url;
                    bundle.putString("flow", url);
                    for (HybridScreen value : HybridScreen.values()) {
                        if (value.getFrom().equalsIgnoreCase(url)) {
                            hybridScreen = value;
                            break;
                        }
                    }
                }
                AppUtils.startSignupByVersion(getActivity(), loginRequestCode, bundle, hybridScreen);
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void openCustomChrome(String url) {
        // The URL reaches the custom tab through the AppController.webPageUrl field, so it must be
        // set before openCustomTab runs.
        AppController.getInstance().webPageUrl = url;
        AppUtils.getInstance().openCustomTab(getActivity(), 0);
    }


    @JavascriptInterface
    public void openHybridActivity(String url, String title) {
        HybridGenericActivity.launch(requireActivity(), url, title);
    }

    @JavascriptInterface
    public void openMap(String lat, String lng, String address) {
        // A lat or lng that isn't a number makes parseDouble throw NumberFormatException, and this
        // method doesn't catch it.
        MapLauncher.openMap(requireActivity(), Double.parseDouble(lat), Double.parseDouble(lng), address);
    }

    @JavascriptInterface
    public void openRawUri(String uri) {
        // An empty package name lets the system choose the app.
        openRawUri(uri, "");
    }

    @JavascriptInterface
    public void openRawUri(String uri, String packageName) {
        // A non-empty package name limits the intent to that app. Failures such as no matching
        // activity are logged and echoed to the page console. shouldOverrideUrlLoading also uses
        // this for addresses outside the site.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            startActivity(intent);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            consoleLog(e.getMessage());
        }
    }

    @JavascriptInterface
    public void openSearchList(String type, String url) {
        try {
            CrashlyticsLogger.logDebug("searchList", "type:" + type + "url:" + url);
            if ("RENT".equalsIgnoreCase(type)) {
                AppController.getInstance().searchListType = 201;
            } else if ("BUY".equalsIgnoreCase(type)) {
                AppController.getInstance().searchListType = 202;
            }

            String baseUrl, subUrl;
            baseUrl = url.split("\\?")[0];
            subUrl = url.split("\\?")[1];
            AppController.getInstance().placeId = "";
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void openWhatsApp(String message) {
        // When the package check fails, only a short toast is shown.
        if (isPackageInstalled("com.whatsapp")) {
            Uri uri = Uri.parse("https://api.whatsapp.com/send?" + "&text=" + message);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(sendIntent);
        } else {
            Toast.makeText(getActivity(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void sendDeviceDetails() {
        try {
            JSONObject deviceDetails = new JSONObject();
            deviceDetails.put("os", Build.VERSION.SDK_INT);
            deviceDetails.put("deviceType", "Android");
            deviceDetails.put("appVersion", "2.0.8");
            deviceDetails.put("versionCode", 10);
            deviceDetails.put("manufacturer", Build.MANUFACTURER);
            deviceDetails.put("model", Build.MODEL);
            dispatchEvent(WebViewEvents.DEVICE_DETAILS, deviceDetails.toString());
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void sendFabricEvent(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String eventCategory = jsonObject.optString("eventCategory");
            String eventName = jsonObject.optString("eventName");
            JSONObject eventMapObject = jsonObject.optJSONObject("eventMap");
            Type mapType = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> eventMap = new Gson().fromJson(eventMapObject.toString(), mapType);
            consoleLog("Depreciated FabricEvent : " + data);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void sendFacebookEvent(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String eventName = jsonObject.optString("eventName");
            JSONObject eventBundle = jsonObject.optJSONObject("eventBundle");
            AppUtils.logEventWithBundle(eventName, AppUtils.jsonToBundle(eventBundle));
            consoleLog("FacebookEvent : " + data);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void sendFirebaseEvent(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String eventName = jsonObject.optString("eventName");
            JSONObject eventBundle = jsonObject.optJSONObject("eventBundle");

            AppUtils.logFirebaseEvent(eventName, AppUtils.jsonToBundle(eventBundle));
            consoleLog("FirebaseEvent : " + data);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void sendGAEvent(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String action = jsonObject.optString("eventName");
            String category = jsonObject.optString("eventCategory");
            String label = jsonObject.optString("eventLabel");
            AppUtils.sendAnalyticsEvent(action, category, label);
            consoleLog("GA Event : " + data);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void sendUserDetails() {
        try {
            JSONObject userDetails = new JSONObject();
            if (SharedPrefs.isLoggedIn()) {
                userDetails.put("userId", SharedPrefs.getUserId());
                userDetails.put("userEmail", SharedPrefs.getUserEmail());
                userDetails.put("userMobile", SharedPrefs.getUserMobile());
                userDetails.put("userName", SharedPrefs.getUserName());
            }
            dispatchEvent(WebViewEvents.USER_DETAILS, userDetails.toString());
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }

    }

    @JavascriptInterface
    public void setTitle(final String title) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(title) && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title.trim().replace("\n", ""));
                    }
                }
            });
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }

    }

    @JavascriptInterface
    public void share(String title, String subject, String text, boolean isScreenshot) {
        // A screenshot share needs write permission from API 23 up. Without it, the texts are
        // stored and permission is requested, and onRequestPermissionsResult finishes the share.
        if (isScreenshot) {
            if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                shareScreenshot(title, subject, text);
            } else {
                pendingShareTitle = title;
                pendingShareSubject = subject;
                pendingShareText = text;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            // A text share with empty text does nothing; an empty subject is sent as "".
            if (!TextUtils.isEmpty(text)) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(subject) ? "" : subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, !TextUtils.isEmpty(title) ? title : "Share"));
            }
        }
    }

    @JavascriptInterface
    public void shareWith(String packageName, String subject, String text) {
        try {
            // Sends straight to one package without a chooser; a missing app or other failure is
            // logged and echoed to the console.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setPackage(packageName);
            startActivity(shareIntent);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            consoleLog(e.getMessage());
        }
    }

    @JavascriptInterface
    public void showAlert(String message) {
        // Shows a dialog with only the message and no buttons.
        new AlertDialog.Builder(getContext()).setMessage(message).show();
    }


    @JavascriptInterface
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (getActivity() != null) {
            // Exit ends the host activity, and Cancel only closes the dialog.
            builder.setMessage("Exit App?")
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // do nothing
                        }
                    });
            Dialog loginDialog = builder.create();
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        }
    }

    /**
     * Shows/Hide the loader layer
     *
     * @param show If true then loader layer will be shown and vice versa
     */
    @JavascriptInterface
    public void showLoader(final boolean show) {
        // Hiding the loader also turns off native back, hides the error screen, and stops later
        // load errors from showing it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (null != loaderLayout) {
                    if (show) {
                        loaderLayout.setVisibility(View.VISIBLE);
                    } else {
                        loaderLayout.setVisibility(View.GONE);
                        nativeBackEnabled = false;
                        showErrorView(false);
                        showErrorEnabled = false;
                    }
                }

                // The first call, with either value, logs the time since onCreateView set
                // AppController.startTimeMillis. Clearing firstLoad also changes how HybridCache
                // intercepts later requests.
                if (firstLoad) {
                    HybridCache.log("showLoader - " + show + "");
                    AppUtils.logItemLoadEvent("Hybrid_hideLoader", "HybridPageLoaded",
                            System.currentTimeMillis() - AppController.startTimeMillis);
                }

                firstLoad = false;
            }
        });
    }

    @JavascriptInterface
    public void showSecurityLock() {
        // Shows the prompt with an empty title and subtitle.
        showSecurityLock("", "");
    }

    @JavascriptInterface
    public void showSecurityLock(String title, String subtitle) {
        // Prompt results reach the page as LOCK_CALLBACK with "SUCCESS", "FAIL" or
        // "ERROR-<code>:<text>"; for example, code 5 with text "x" gives "ERROR-5:x". A non-empty
        // message returned by BiometricHelper is sent the same way.
        String message = BiometricHelper.authenticate(requireActivity(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                dispatchEvent(WebViewEvents.LOCK_CALLBACK, "ERROR-" + errorCode + ":" + errString);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                dispatchEvent(WebViewEvents.LOCK_CALLBACK, "FAIL");
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                dispatchEvent(WebViewEvents.LOCK_CALLBACK, "SUCCESS");
            }
        }, title, subtitle);

        if (!TextUtils.isEmpty(message)) {
            dispatchEvent(WebViewEvents.LOCK_CALLBACK, message);
        }
    }

    @JavascriptInterface
    public void showToast(String type, String message) {
        // Uses 100 as the duration argument.
        showToast(type, message, 100);
    }

    @JavascriptInterface
    public void showToast(String type, String message, int duration) {
        // Type matching ignores case: "green" shows the grey toast, "red" the error toast, and any
        // other type a short system toast.
        if ("green".equalsIgnoreCase(type)) {
            AppUtils.getInstance().showGreyToast(message, getActivity(), 210);
        } else if ("red".equalsIgnoreCase(type)) {
            AppUtils.getInstance().showErrorToast(message, getActivity(), 210);
        } else {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void startDownload(String mimeType, String url) {
        // Same path as downloads the WebView starts, including the permission request.
        prepareDownload(mimeType, url);
    }

    @JavascriptInterface
    public void toggleActionBar(final boolean show) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a HomeActivity host has an app bar to toggle; other hosts ignore the
                    // call. onViewCreated calls this when the URL contains
                    // "hybridActionBar=false".
                    if (getActivity() instanceof HomeActivity) {
                        if (show) {
                            ((HomeActivity) getActivity()).showAppBar();
                        } else {
                            ((HomeActivity) getActivity()).hideAppBar();
                        }
                    }
                }
            });
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void toggleDrawer() {
        try {
            // Flips the start drawer. Exceptions here are swallowed without logging.
            if (getActivity() instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity.drawerLayout.isDrawerOpen(Gravity.START)) {
                    homeActivity.drawerLayout.closeDrawer(Gravity.START);
                } else {
                    homeActivity.drawerLayout.openDrawer(Gravity.START);
                }
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void toggleDrawer(boolean show) {
        try {
            if (getActivity() instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                // Opens the start drawer for true and closes it for false, whatever its current
                // state.
                if (show) {
                    homeActivity.drawerLayout.openDrawer(Gravity.START);
                } else {
                    homeActivity.drawerLayout.closeDrawer(Gravity.START);
                }
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @JavascriptInterface
    public void toggleNativeBackPress(boolean allowSwipeBack) {
        // The page decides here whether native back is allowed.
        nativeBackEnabled = allowSwipeBack;
    }

    ////////////////////////////////////////////////////////Activity Methods///////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////Activity Methods///////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////Activity Methods///////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////Activity Methods///////////////////////////////////////////////////////////////////////


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first sent to the page as a generic event built from the request and
        // result codes, and then handled by code.
        dispatchLifecycleEvent(WebViewEvents.onActivityResult(requestCode, resultCode));

        // A successful login sends LOGIN_SUCCESS with the flow stored by openActivity.
        if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
            dispatchEvent(WebViewEvents.LOGIN_SUCCESS, loginFlow);
        } else if (requestCode == upiRequestCode && resultCode == Activity.RESULT_OK) {
            // A UPI result reaches the page only with RESULT_OK and a non-empty "response" extra.
            if (data != null) {
                String response = data.getStringExtra("response");
                if (!TextUtils.isEmpty(response)) {
                    dispatchEvent(WebViewEvents.UPI_RESPONSE, response);
                }
            }
        } else if (requestCode == fileChooserRequestCode) {
            if (filePathCallback == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult gives null on cancel, which still answers the chooser. The callback
                // is then cleared so a later chooser can open.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
            filePathCallback = null;
        } else if (requestCode == uriRequestCode) {
            if (uriCallback == null) {
                return;
            }
            Uri result = null;
            // A cancelled or data-less result answers uriCallback with null.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            uriCallback.onReceiveValue(result);
            uriCallback = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_hybrid_web, container, false);
        // Records the start time that the first showLoader call measures the page load against.
        AppController.startTimeMillis = System.currentTimeMillis();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback sends its event, with no data, to the page through
        // dispatchLifecycleEvent.
        dispatchLifecycleEvent(WebViewEvents.ON_DESTROY);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchLifecycleEvent(WebViewEvents.ON_PAUSE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // An empty grantResults array means the request was cancelled. A screenshot share shows a
        // toast when denied, while a denied download is dropped without notice.
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareScreenshot(pendingShareTitle, pendingShareSubject, pendingShareText);
                } else {
                    AppUtils.getInstance().showErrorToast(getString(R.string.please_allow_access_and_try_again), getActivity(), 112);
                }
                break;
            }

            case downloadPermissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enqueueDownload();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifecycleEvent(WebViewEvents.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchLifecycleEvent(WebViewEvents.ON_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchLifecycleEvent(WebViewEvents.ON_STOP);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar is hidden before the views are bound because that only touches the
        // activity. bindViews must come before setupWebView, which uses the WebView and loader
        // fields.
        if (getHybridUrl().contains("hybridActionBar=false")) {
            toggleActionBar(false);
        }
        bindViews(view);
        setupWebView();
        setClickListeners();
    }


    /**
     * Same as dispatchEvent but with no payload, so the page gets only the event name.
     */
    public void dispatchLifecycleEvent(final WebViewEvents webViewEvents) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    webView.loadUrl("javascript:window.mobile.dispatchEvent('" + webViewEvents.getEvent() + "')");
                }
            }
        });
    }


    /**
     * Save cookie that are required to maintain user's session
     */
    public void storeRememberMeCookie() {
        CrashlyticsLogger.logError("alex", "getCookie......");

        // Scans the cookie header for the remember-me cookie and stores its value in AppController
        // for native requests. The value is the text between the first and second '=', so
        // "N=ab=cd" gives "ab". A missing header returns early.
        String cookies = CookieManager.getInstance().getCookie(ApiUrls.BASE_URL);
        if (cookies == null) return;
        for (String cookie : cookies.split(";")) {
            if (cookie.contains("SPRING_SECURITY_REMEMBER_ME_COOKIE")) {
                AppController.getInstance().cookieFromWeb = cookie.split("=")[1];
                AppController.getInstance().hasCookieFromWeb = true;
                CrashlyticsLogger.logError("alex", "SPRING_SECURITY_REMEMBER_ME_COOKIE = AppController.getInstance().cookieFromWeb  -- ");
            }
        }
    }

}
