package com.selrezo.zallanex;

import static com.selrezo.zallanex.PhoneSignupTest.drawer;
import static com.selrezo.zallanex.PhoneSignupTest.startApp;
import static com.selrezo.zallanex.PhoneSignupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.selrezo.zallanex.model.CachedFile;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.HybridGenericActivity;
import com.selrezo.zallanex.ui.activity.NBSingleSignUpFlowActivity;
import com.selrezo.zallanex.ui.fragment.GeneralWebViewFragment;
import com.selrezo.zallanex.ui.fragment.HybridWebFragment;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;
import stubs.WebPages;

/** The hybrid web screens and their JavaScript bridge, opened from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HybridWebTest {
    /**
     * The URL expected when there is neither an argument nor a hood_seller_url_app setting. Every
     * query flag is part of the exact match.
     */
    private static final String DASHBOARD = ApiUrls.BASE_URL + "dashboard?isHybrid=true&headerFalse=false&hybridActionBar=false&openLogin=true";
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(ApiUrls.BASE_URL);
        SharedPrefs.setPropertyRegId("registered");
    }

    /** The Realtime Database stand-in outlives the test: its list of cached files goes. */
    @After
    public void clearCachedFiles() {
        FirebaseDatabase.getInstance().getReference("cached_files").child("web").setValue(null);
    }

    static void clickDrawerItem(HomeActivity home, String title) {
        RecyclerView list = drawer(home);
        // Only attached child views are searched, so the item must be laid out on screen to be
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvMenuText);
            if (text != null && text.getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** "My Listings" in the drawer, as the user opens it. */
    static HybridGenericActivity openListings() {
        HomeActivity home = startApp(null);
        clickDrawerItem(home, "My Listings");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HybridGenericActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HybridGenericActivity.class, next).setup().get();
    }

    /** The bridge the page calls as window.AndroidApp. */
    static HybridWebFragment bridge(Activity activity) {
        // The fragment itself is registered as the page's AndroidApp interface.
        return (HybridWebFragment) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("AndroidApp");
    }

    /** What the screen last gave the page (the WebView records only its last load). */
    static String lastSentToPage(Activity activity) {
        // Idling first lets posted loads run before the last URL is read. Any load before the last
        // one cannot be seen.
        ShadowLooper.idleMainLooper();
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    static String event(String name, String data) {
        // The name goes in single quotes and the data in double quotes. For example,
        // event("loginSuccess", "hood_seller") gives
        // javascript:window.mobile.dispatchEvent('loginSuccess', "hood_seller").
        return "javascript:window.mobile.dispatchEvent('" + name + "', \"" + data + "\")";
    }

    @Test
    public void homeShowsTheDashboardOfItsArgumentElseOfTheSetting() {
        HomeActivity home = startApp(null);
        assertEquals(DASHBOARD, bridge(home).getHybridUrl());
        assertEquals("javascript:window.mobile.dispatchEvent('onResume')", lastSentToPage(home));
        assertEquals(View.GONE, home.findViewById(R.id.toolbar).getVisibility());

        SharedPrefs.setStringPref("hood_seller_url_app", ApiUrls.BASE_URL + "dashboard?nativeLoader=dashboard");
        home = startApp(null);
        assertEquals(ApiUrls.BASE_URL + "dashboard?nativeLoader=dashboard", bridge(home).getHybridUrl());
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar).getVisibility());
        assertEquals("Loading your dashboard", ((TextView) home.findViewById(R.id.tv_loader)).getText().toString());

        // The pref set above is still in place, so this shows that the argument wins over the
        // setting.
        home = startApp(ApiUrls.BASE_URL + "seller/listings");
        assertEquals(ApiUrls.BASE_URL + "seller/listings", bridge(home).getHybridUrl());
    }

    @Test
    public void dashboardShowsItsLoaderErrorViewAndDialsTelLinks() {
        HomeActivity home = startApp(null);
        WebView webView = home.findViewById(R.id.webView);
        View loader = home.findViewById(R.id.rl_loader);
        View error = home.findViewById(R.id.rl_error_view);
        assertEquals(View.VISIBLE, loader.getVisibility());
        // The page never loads under Robolectric, so the client's callbacks are driven by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, DASHBOARD);
        assertEquals(View.GONE, loader.getVisibility());

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", DASHBOARD);
        assertEquals(View.VISIBLE, error.getVisibility());
        home.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // Returning true keeps tel: links out of the WebView; the app starts a dial intent
        // instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+918000000000"));
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+918000000000", dial.getDataString());

        // Retry hid the error view, so it is shown again before its close button is used.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", DASHBOARD);
        home.findViewById(R.id.btn_close).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void linksOffTheSiteOpenOutsideTheScreen() {
        HomeActivity home = startApp(null);
        WebView webView = home.findViewById(R.id.webView);
        assertFalse(webView.getSettings().getAllowFileAccess());
        // False means a URL on the site stays in the WebView.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ApiUrls.BASE_URL + "seller/listings"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://offers.example/win"));
        assertEquals("https://offers.example/win", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void nativeLoaderComesFromTheLoaderMapBesideAStoredMenu() {
        SharedPrefs.setStringPref("navigation_items", "[{\"title\": \"Help\", \"actionType\": \"WEB\", \"action\": \"help\", \"sortOrder\": 1}]");
        SharedPrefs.setStringPref("hood_seller_url_app", ApiUrls.BASE_URL + "dashboard?nativeLoader=dashboard");
        HomeActivity home = startApp(null);
        assertEquals("Loading your dashboard", ((TextView) home.findViewById(R.id.tv_loader)).getText().toString());

        SharedPrefs.setStringPref("hood_seller_url_app", ApiUrls.BASE_URL + "dashboard?nativeLoader=payouts");
        home = startApp(null);
        // "payouts" has no loader text, so the loader text view is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tv_loader).getVisibility());
    }

    @Test
    public void drawerOpensAHybridScreenOnTheSite() {
        HybridGenericActivity screen = openListings();
        assertEquals(ApiUrls.BASE_URL + "seller/listings", bridge(screen).getHybridUrl());
        assertEquals("My Listings", screen.getSupportActionBar().getTitle().toString());
        assertEquals("javascript:window.mobile.dispatchEvent('onResume')", lastSentToPage(screen));
    }

    @Test
    public void pageControlsItsScreen() {
        HybridGenericActivity screen = openListings();
        HybridWebFragment page = bridge(screen);

        page.setTitle("Listing 42");
        assertEquals("Listing 42", screen.getSupportActionBar().getTitle().toString());
        page.showLoader(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_loader).getVisibility());
        page.showLoader(false);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_loader).getVisibility());
        page.consoleLog("ready");
        assertEquals("javascript:console.log(\"ready\");", lastSentToPage(screen));
        page.showToast("plain", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        page.showAlert("Listing saved");
        assertEquals("Listing saved", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        page.logEvent("{\"eventName\":\"Viewed\",\"eventCategory\":\"Listings\",\"eventLabel\":\"top\"}", "ga");
        ShadowLooper.idleMainLooper();
        // The last recorded hit. &ec, &ea and &el are the Analytics parameters for category,
        // action and label.
        Map<String, String> hit = AppController.propertyTracker.hits.get(AppController.propertyTracker.hits.size() - 1);
        assertEquals("Listings", hit.get("&ec"));
        assertEquals("Viewed", hit.get("&ea"));
        assertEquals("top", hit.get("&el"));

        // With native back off, back is sent to the page as a 'back' event, and the screen stays
        // open.
        page.toggleNativeBackPress(false);
        screen.onBackPressed();
        assertEquals("javascript:window.mobile.dispatchEvent('back')", lastSentToPage(screen));
        assertFalse(screen.isFinishing());
        page.closeActivity();
        assertTrue(screen.isFinishing());

        HomeActivity home = startApp(null);
        // Home hides its toolbar for the default dashboard, so turning it on is visible here.
        bridge(home).toggleActionBar(true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void pageLogsTheUserInAndHearsOfTheLoginItAskedFor() throws Exception {
        server.accounts.add("Lata", "lata@example.com", "+919876511111", "pass-1");
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);

        page.loginUser("+919876511111", "pass-1", "dashboard");
        waitFor(SharedPrefs::isLoggedIn);
        page.sendUserDetails();
        String details = lastSentToPage(home);
        assertTrue(details, details.startsWith("javascript:window.mobile.dispatchEvent('userDetails', ") && details.contains("+919876511111"));

        // The part after "login-" is passed as the flow extra.
        page.openActivity("login-hood_seller");
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NBSingleSignUpFlowActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("hood_seller", login.intent.getStringExtra("flow"));
        // The result is delivered by hand, and the page is told which flow succeeded.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(event("loginSuccess", "hood_seller"), lastSentToPage(home));
    }

    @Test
    public void pageLaunchesOtherScreensAndApps() {
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);
        ShadowActivity shadow = shadowOf(home);

        page.openHybridActivity(ApiUrls.BASE_URL + "help", "Help");
        Intent hybrid = shadow.getNextStartedActivity();
        assertEquals(HybridGenericActivity.class.getName(), hybrid.getComponent().getClassName());
        assertEquals(ApiUrls.BASE_URL + "help", hybrid.getStringExtra("url"));

        page.openCustomChrome(ApiUrls.BASE_URL + "help");
        Intent tab = shadow.getNextStartedActivity();
        assertEquals(ApiUrls.BASE_URL + "help", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        page.openRawUri("upi://pay?pa=seller@bank", "com.example.pay");
        Intent raw = shadow.getNextStartedActivity();
        assertEquals("upi://pay?pa=seller@bank", raw.getDataString());
        assertEquals("com.example.pay", raw.getPackage());

        page.shareWith("com.example.mail", "Listing", "See my flat");
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.mail", share.getPackage());
        assertEquals("See my flat", share.getStringExtra(Intent.EXTRA_TEXT));

        page.openWhatsApp("hello");
        // Before the package is installed, only a toast is shown and no intent is started.
        assertEquals("WhatsApp is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(home.getPackageManager()).installPackage(whatsApp);
        page.openWhatsApp("hello");
        assertEquals("https://api.whatsapp.com/send?&text=hello", shadow.getNextStartedActivity().getDataString());

        page.openActivity("Packers & Movers");
        assertEquals("market://details?id=" + home.getString(R.string.zallanex_app_package), shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void webViewSharesTheAppsCookiesAndKeepsThePagesSession() {
        // The request queue is built before the session cookie is added to the client's store.
        AppController.getInstance().getRequestQueue();
        BasicClientCookie session = new BasicClientCookie("JSESSIONID", "native-1");
        // The domain must match the host of ApiUrls.BASE_URL, or the copied cookie would not
        // appear for that URL below.
        session.setDomain("127.0.0.1");
        AppController.getInstance().httpClient.getCookieStore().addCookie(session);

        HomeActivity home = startApp(null);
        String cookies = CookieManager.getInstance().getCookie(ApiUrls.BASE_URL);
        for (String cookie : new String[]{"JSESSIONID=native-1", "nbDevice=nbhseller_app", "isHybrid=true", "headerFalse=false", "_ud_login=false"})
            assertTrue(cookies, cookies.contains(cookie));

        CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "SPRING_SECURITY_REMEMBER_ME_COOKIE=remember-1");
        WebView webView = home.findViewById(R.id.webView);
        // Reaching progress 100 copies the remember-me cookie from the WebView back to the app.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals("remember-1", AppController.getInstance().cookieFromWeb);

        bridge(home).getAppCookies();
        String sent = lastSentToPage(home);
        assertTrue(sent, sent.startsWith("javascript:window.mobile.dispatchEvent('appCookies', ") && sent.contains("JSESSIONID=native-1"));
    }

    @Test
    public void cacheSyncDownloadsTheListedFilesOnceAndServesThem() throws Exception {
        String script = ApiUrls.BASE_URL + "static/app.js";
        CachedFile scripts = new CachedFile();
        scripts.setContentType("application/javascript");
        scripts.setFiles(new ArrayList<>(Collections.singletonList(script)));
        // Written before the app starts, so the sync run at start-up sees the list.
        FirebaseDatabase.getInstance().getReference("cached_files").child("web").setValue(new ArrayList<>(Collections.singletonList(scripts)));
        int downloads = downloadsOf("static/app.js");

        HomeActivity home = startApp(null);
        WebView webView = home.findViewById(R.id.webView);
        // The file is served only once its download has finished, so the test polls until
        // interception returns a response.
        waitFor(() -> shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(script)) != null);
        WebResourceResponse cached = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(script));
        assertEquals("application/javascript", cached.getMimeType());
        assertEquals(WebPages.SCRIPT, read(cached.getData()));

        // A second start must not fetch the file again. The sleep and idle give any such download
        // time to land, so the total rises by exactly one.
        startApp(null);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(downloads + 1, downloadsOf("static/app.js"));
        assertNotNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(script)));
    }

    @Test
    public void generalWebViewReturnsWhenThePageReachesADeepLink() {
        HomeActivity home = startApp(null);
        clickDrawerItem(home, "Help");
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GeneralWebViewFragment.class.getName(), next.intent.getComponent().getClassName());
        GeneralWebViewFragment web = Robolectric.buildActivity(GeneralWebViewFragment.class, next.intent).setup().get();
        WebView view = web.findViewById(R.id.nbwebView);
        assertEquals(ApiUrls.BASE_URL + "help", shadowOf(view).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(ApiUrls.BASE_URL).contains("nbDevice=app"));

        CookieManager.getInstance().setCookie(ApiUrls.BASE_URL, "SPRING_SECURITY_REMEMBER_ME_COOKIE=web-1");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ApiUrls.BASE_URL + "help/faq");
        // Progress below 100 also triggers the check. A URL on the site keeps the screen open
        // while the remember-me cookie is still copied.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertFalse(web.isFinishing());
        assertEquals("web-1", AppController.getInstance().cookieFromWeb);

        // An off-site URL ends the screen with RESULT_OK and sets the campaign id to "HOME".
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.movinghub.example/");
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("HOME", AppController.getInstance().campaignId);
    }

    private int downloadsOf(String path) {
        int count = 0;
        // The server thread appends to calls, so it is read under its lock.
        synchronized (server.calls) {
            for (ApiServer.Call call : server.calls)
                if (call.path.equals(path)) count++;
        }
        return count;
    }

    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Presented as a sub-resource request, as a script load would be.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream; with a non-empty buffer it never returns 0, so
        // the test against zero ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
