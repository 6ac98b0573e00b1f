package com.selrezo.zallanex;

import static com.selrezo.zallanex.HybridWebTest.bridge;
import static com.selrezo.zallanex.HybridWebTest.event;
import static com.selrezo.zallanex.HybridWebTest.lastSentToPage;
import static com.selrezo.zallanex.PhoneSignupTest.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.fragment.HybridWebFragment;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.LocationFetchActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The device features a hybrid page asks for through the AndroidApp bridge. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeaturesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The invisible screen the page's location request opens. */
    private static LocationFetchActivity openLocationScreen(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LocationFetchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LocationFetchActivity.class, next).setup().get();
    }

    /** Lets the clock run (Play services answer on their own threads) until the page is sent this. */
    private static void waitForPage(HomeActivity home, String sent) throws InterruptedException {
        // This runs for up to 30 s of wall time. Each round moves the paused main looper 100 ms of
        // fake time and sleeps 10 ms, so other threads get to answer.
        long end = System.currentTimeMillis() + 30000;
        while (!sent.equals(lastSentToPage(home))) {
            assertTrue("the page got " + lastSentToPage(home), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void deniedLocationIsToldToThePage() {
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);

        // With a rationale due, the request is still made. A denial closes the location screen and
        // is sent as locationDenied with "false".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        page.fetchLocation(false, 3000);
        LocationFetchActivity screen = openLocationScreen(home);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        assertEquals(event("locationDenied", "false"), lastSentToPage(home));

        // The first request, with no rationale yet, asks too
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        page.fetchLocation(false, 3000);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(openLocationScreen(home)).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void locationWithoutPlayServicesEndsInTheTimeoutOrTheSettingsFailure() throws Exception {
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // With GPS off, the page gets fetchLocationFailed with no argument, and the location
        // screen closes itself.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        page.fetchLocation(false, 3000);
        LocationFetchActivity screen = openLocationScreen(home);
        waitForPage(home, "javascript:window.mobile.dispatchEvent('fetchLocationFailed')");
        assertTrue(screen.isFinishing());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on but no fix arriving, the failure carries "timeout".
        page.fetchLocation(false, 3000);
        waitForPage(home, event("fetchLocationFailed", "timeout"));
    }

    @Test
    public void biometricResultReachesThePage() {
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);

        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        page.showSecurityLock("Confirm it's you", "To see your payouts");
        String unavailable = lastSentToPage(home);
        // Only the prefix is checked, since the text after "NOT_AVAILABLE-" isn't pinned down
        // here.
        assertTrue(unavailable, unavailable.startsWith("javascript:window.mobile.dispatchEvent('lockCallback', \"NOT_AVAILABLE-"));

        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        page.showSecurityLock();
        // The prompt must be up before it can be answered.
        ShadowLooper.idleMainLooper();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(event("lockCallback", "SUCCESS"), lastSentToPage(home));
    }

    @Test
    public void pageSharesTextOrAScreenshotOfItself() {
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);

        page.share("Share listing", "2 BHK", "See my flat", false);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("See my flat", text.getStringExtra(Intent.EXTRA_TEXT));

        page.share("Share listing", "2 BHK", "See my flat", true);
        // A screenshot share asks for write storage first. The grant is made before the callback,
        // so the handler's own check passes.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // As on a device, the public directories (Pictures) lie in the external storage; and the
        // WebView, with no engine under Robolectric to take its frame, gets a shown page's size
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // With mLeft and mTop left at 0, this gives the WebView a 480 × 800 frame, so the
        // screenshot isn't empty.
        ReflectionHelpers.setField(page.webView, "mRight", 480);
        ReflectionHelpers.setField(page.webView, "mBottom", 800);
        // The capture runs on the main looper after the grant.
        ShadowLooper.idleMainLooper();
        Intent screenshot = ((Intent) shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("image/jpeg", screenshot.getType());
        Uri image = screenshot.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The image is shared as a content URI through the app's provider, whose authority is the
        // package name plus ".provider".
        assertEquals(app.getPackageName() + ".provider", image.getAuthority());
    }

    @Test
    public void downloadIsEnqueuedAndTheFileChooserOpens() {
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        page.startDownload("application/pdf", ApiUrls.BASE_URL + "static/invoice-7.pdf");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        WebView webView = home.findViewById(R.id.webView);
        final Uri[][] chosen = new Uri[1][];
        // The page's file input asks the chrome client for a chooser. The result comes back
        // through the callback once a file is picked.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The chooser must be started for a result, or the picked file never reaches the callback.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pageReadsTheDeviceAndOpensTheMap() throws Exception {
        HomeActivity home = startApp(null);
        HybridWebFragment page = bridge(home);

        page.copyToClipboard("code", "ZX-42");
        assertEquals("ZX-42", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        page.sendDeviceDetails();
        // Device details reach the page as JSON inside a JavaScript string, hence the escaped
        // quotes.
        assertTrue(lastSentToPage(home).contains("\\\"deviceType\\\":\\\"Android\\\""));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // The answer lists one entry per comma-separated name, in order. A package that isn't
        // installed gets false.
        assertEquals("[{\"packageName\":\"com.whatsapp\",\"isInstalled\":true},{\"packageName\":\"com.example.none\",\"isInstalled\":false}]",
                page.getAppInstallStatus("com.whatsapp,com.example.none"));

        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Maps must resolve geo intents before openMap pins its intent to the Maps package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        page.openMap("12.9716", "77.5946", "MG Road");
        Intent map = shadowOf(home).getNextStartedActivity();
        // The label is URL-encoded inside the geo URI: the space in "MG Road" becomes %20.
        assertEquals("geo:12.9716,77.5946?q=MG%20Road", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }
}
