package com.selrezo.zallanex.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.criteo.events.EventService;
import com.criteo.events.TransactionConfirmationEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Places;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.callbacks.AuthCallbacks;
import com.selrezo.zallanex.callbacks.Dismissable;
import com.selrezo.zallanex.callbacks.Refreshable;
import com.selrezo.zallanex.model.NBAutoCompletePrediction;
import com.selrezo.zallanex.ui.activity.NBMyProfileActivity;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.ui.activity.NBSingleSignUpFlowActivity;
import com.selrezo.zallanex.ui.fragment.GeneralWebViewFragment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: analytics, device and network state, and small text utilities.
 */
public class AppUtils {
    /**
     * Created lazily by getInstance, under the class lock.
     */
    private static AppUtils instance;
    /**
     * The last context passed to init or setActivity. getContext falls back to the application
     * context while it is null.
     */
    private Context context;
    public ServerStatusListener callback;

    /** A screen that shows the server's state; BaseApiRequest reports through it. */
    public interface ServerStatusListener {
        void onServerDown();

        void onServerRecovered();
    }

    /**
     * Synchronized, so two threads can't each create an instance.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null)
            instance = new AppUtils();
        return instance;
    }

    /** rootLayout is not used. */
    public void init(Context context, RelativeLayout rootLayout) {
        this.context = context;
    }

    private Context getContext() {
        return context != null ? context : AppController.getInstance().getApplicationContext();
    }

    /** True until the app is updated: an install that was never replaced. */
    public boolean isFreshInstall() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // Equal times mean the app was installed and never updated. If the package info can't
            // be read, the install counts as fresh.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            return true;
        }
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as not connected.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Sends an analytics event with its extras to the app's Google Analytics tracker. */
    public void recordEventWithExtras(String category, String action, Map<String, String> extras) {
        Map<String, String> hit = new HashMap<>();
        // Extras go in first, so the hit type, category and action below always win over
        // same-named extras.
        if (extras != null)
            hit.putAll(extras);
        // Google Analytics hit keys: "&t" is the hit type, "&ec" the category, "&ea" the action.
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        // Without a tracker the event is dropped silently.
        if (AppController.propertyTracker != null)
            AppController.propertyTracker.send(hit);
    }

    /** The drawable named by a menu item, or 0 when the app has none of that name. */
    public int getDrawerIcon(String resName) {
        // An empty or null name skips the resource lookup.
        if (TextUtils.isEmpty(resName))
            return 0;
        return getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
    }

    public static String getUserInitials() {
        String name = SharedPrefs.getUserName();
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            // Splits on runs of whitespace after trimming. At most the first two words count: "red
            // fox hill" gives "RF", and no name gives "".
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && initials.length() < 2)
                    initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return initials.toString();
    }

    public String getUserAgent() {
        return "nbhSeller_app/" + getContext().getPackageName() + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static boolean containsIgnoreCase(String text, String part) {
        // Null on either side gives false rather than an exception.
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A rupee amount rounded to whole rupees, grouped the Indian way: "₹12,34,567". */
    public static String formatRupees(double amount) {
        // The sign comes from the rounded value, so -0.4 gives "₹0", not "-₹0".
        String digits = String.valueOf(Math.abs(Math.round(amount)));
        StringBuilder grouped = new StringBuilder();
        int end = digits.length();
        int group = 3;
        // The first group from the right is 3 digits, then groups of 2. Example: "1234567" gives
        // ",567", then ",34", then the "12" left over, so "12,34,567". "1000" gives "1,000".
        while (end > group) {
            grouped.insert(0, "," + digits.substring(end - group, end));
            end -= group;
            group = 2;
        }
        grouped.insert(0, digits.substring(0, end));
        return (Math.round(amount) < 0 ? "-₹" : "₹") + grouped;
    }

    /** A date as "12/01/2020". */
    public static String formatDateNumeric(long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. The default locale
        // sets the digits here and the month names in formatDate.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /** A date as "12 Jan 2020". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    public static String getNoBreakSpace() {
        // Keeps two words on one line, where a plain space would allow a break.
        return "\u00A0";
    }

    /** The label of a kitchen's shelf type key: "COVERED_SHELVES" gives "Covered Shelves". */
    public static String getShelfTypeLabel(String kitchenKey) {
        return toLabel(kitchenKey);
    }

    /** A PG rule (a key of the listing's rules JSON) with the text it shows. */
    public static class RestrictionItem {
        public final String label;

        public RestrictionItem(String label) {
            this.label = label;
        }
    }

    public static RestrictionItem getRestrictionInfo(String ruleKey) {
        return new RestrictionItem(toLabel(ruleKey));
    }

    // An upper-case key with underscores as words: "NO_SMOKING" gives "No Smoking".
    private static String toLabel(String key) {
        StringBuilder label = new StringBuilder();
        // Locale.ROOT keeps lowercasing independent of the device language. Empty words from
        // doubled or edge underscores are skipped: "_NO__PETS_" gives "No Pets". The key must not
        // be null.
        for (String word : key.toLowerCase(Locale.ROOT).split("_")) {
            if (word.isEmpty())
                continue;
            if (label.length() > 0)
                label.append(' ');
            label.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return label.toString();
    }

    /** Set while a screen holds input that a back press would throw away. */
    public boolean isDataDirty = false;

    /** The screen in front, for the toasts and dialogs shown on its behalf. */
    public void setActivity(Activity activity) {
        // Replaces the context set by init, so later toasts and dialogs use this screen.
        this.context = activity;
    }

    public void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists only from Lollipop. Older devices keep their colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(color);
    }

    /** A toast raised yOffset pixels from the bottom; context may be gone, then the app's is used. */
    private void showToast(String message, Context context, int yOffset) {
        // A null context falls back to getContext(), so a toast can still show after its screen is
        // gone.
        Toast toast = Toast.makeText(context != null ? context : getContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }

    public void showErrorToast(String message, Context context, int yOffset) {
        showToast(message, context, yOffset);
    }

    public void showGreyToast(String message, Context context, int yOffset) {
        showToast(message, context, yOffset);
    }

    public void sendEventToFirebase(String event) {
        logFirebaseEvent(event, null);
    }

    public void sendLocalyticsEvent(String event, Map<String, String> attributes) {
        recordEventWithExtras("Localytics", event, attributes);
    }

    /** A mobile number of India: ten digits. */
    public boolean isValidPhoneNumber(String number) {
        // Exactly ten ASCII digits. Spaces, a leading "+" or a country code make it false.
        return number != null && number.matches("[0-9]{10}");
    }

    public boolean isValidContact(String email) {
        // Checked against the platform's email pattern. Null gives false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** Forgets the signed-in user on this device, as the profile's logout does. */
    public void onUserLoggedOff() {
        SharedPrefs.setLoginStatus(false);
        NBMyProfileActivity.clearSession(getContext());
    }

    /** Asks before input is thrown away; on yes the screen is refreshed (closed or stepped back). */
    public void confirmDiscardChanges(Activity activity, final Refreshable refreshable) {
        // The negative button passes null, so it only closes the dialog. refreshable must not be
        // null when yes is pressed.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.discard_changes)
                .setPositiveButton(R.string.discard, (dialog, which) -> refreshable.refresh())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Opens the sign-up and login flow for a result; the extras (e.g. "flow") go to the flow, and
     * the screen that asked is handed on as "NBLoginSignupEnum". The seller's screen (HOOD_SELLER)
     * gets the seller's password sign-in instead.
     */
    public static void startSignupByVersion(Activity activity, int requestCode, Bundle extras, HybridScreen screen) {
        Intent intent = new Intent(activity, screen == HybridScreen.HOOD_SELLER ? NBSingleSignUpFlowActivity.class : NBOwnerContactSignupNewFlow.class);
        if (extras != null)
            intent.putExtras(extras);
        // Put after the extras, so a "NBLoginSignupEnum" inside them is overridden by screen.
        intent.putExtra("NBLoginSignupEnum", screen);
        activity.startActivityForResult(intent, requestCode);
    }

    public void recordSimpleEvent(String category, String action) {
        recordEventWithExtras(category, action, null);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public void showKeyboard(Activity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** A JSON object's values as a Bundle: numbers and booleans as such, anything else as text. */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        // A null object gives an empty Bundle.
        Iterator<String> keys = json == null ? Collections.<String>emptyIterator() : json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Integer and Long both go in as long, so readers call getLong whatever size the JSON
            // held. Other numbers go in as double. JSONObject.NULL, nested objects and arrays go
            // in as their text, with NULL stored as "null".
            if (value instanceof Integer || value instanceof Long)
                bundle.putLong(key, ((Number) value).longValue());
            else if (value instanceof Number)
                bundle.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof Boolean)
                bundle.putBoolean(key, (Boolean) value);
            else
                bundle.putString(key, String.valueOf(value));
        }
        return bundle;
    }

    /** A location as {"latitude", "longitude", "accuracy"}. */
    public static String locationToJson(Location location) {
        JSONObject json = new JSONObject();
        // put throws on a NaN or infinite double. The exception is logged and the fields put so
        // far are returned. location must not be null.
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
        } catch (JSONException e) {
            CrashlyticsLogger.logException(e);
        }
        return json.toString();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any package the package manager can't find counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A Facebook app event. */
    public static void logEventWithBundle(String eventName, Bundle parameters) {
        AppController.getInstance().getFacebookLogger().logEvent(eventName, parameters);
    }

    public static void logFirebaseEvent(String eventName, Bundle parameters) {
        AppController.getInstance().getFirebaseAnalytics().logEvent(eventName, parameters);
    }

    /** A Google Analytics event with a label. */
    public static void sendAnalyticsEvent(String action, String category, String label) {
        Map<String, String> extras = new HashMap<>();
        extras.put("&el", label);
        getInstance().recordEventWithExtras(category, action, extras);
    }

    /** An event about a URL (a page or a file the hybrid screens load). */
    public static void logUrlEvent(String action, String label, String url) {
        Map<String, String> extras = new HashMap<>();
        extras.put("&el", label);
        // Every URL event goes under the "Hybrid" category, with the address as an extra hit
        // field.
        extras.put("url", url);
        getInstance().recordEventWithExtras("Hybrid", action, extras);
    }

    /** A Google Analytics timing: how long (ms) something took to load. */
    public static void logItemLoadEvent(String category, String name, long millis) {
        Map<String, String> hit = new HashMap<>();
        // A timing hit: "&utc" is the category, "&utv" the variable name, "&utt" the time in
        // milliseconds.
        hit.put("&t", "timing");
        hit.put("&utc", category);
        hit.put("&utv", name);
        hit.put("&utt", String.valueOf(millis));
        if (AppController.propertyTracker != null)
            AppController.propertyTracker.send(hit);
    }

    public void recordEventWithSuffix(String category, String action, String suffix) {
        Map<String, String> extras = new HashMap<>();
        extras.put("&el", suffix);
        recordEventWithExtras(category, action, extras);
    }

    /**
     * Logs in with the credentials a page gives (pageTag is the page's own tag and is not sent); on
     * success the host is told (dismissed) so that it shows the user, on failure the reason is shown.
     */
    public static void loginUser(final Activity activity, String userName, String password, String pageTag, final Dismissable dismissable) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        LoginRequests.loginUser(false, params, new AuthCallbacks() {
            @Override
            public void postLogin(JSONObject response) {
                // The base AuthCallbacks handling runs before the host is dismissed.
                super.postLogin(response);
                if (dismissable != null)
                    dismissable.dismiss();
            }

            @Override
            public void postLoginFailed(Map<String, String> inputParams, String displayMessage, String logMessage) {
                super.postLoginFailed(inputParams, displayMessage, logMessage);
                // The server's display message is shown 112 pixels above the bottom, like the
                // other toasts here.
                getInstance().showErrorToast(displayMessage, activity, 112);
            }
        });
    }

    /** A rupee amount with its paise, grouped the Indian way: "₹12,34,567.50". */
    public static String formatRupeesWithPaise(double amount) {
        // Paise are taken from the absolute value and the sign added back only when paise > 0.
        // Example: -1234.5 gives 123450 paise, so "-" + "₹1,234" + ".50". -0.004 gives "₹0.00".
        long paise = Math.round(Math.abs(amount) * 100);
        return (amount < 0 && paise > 0 ? "-" : "") + formatRupees(paise / 100) + String.format(Locale.US, ".%02d", paise % 100);
    }

    /** Reports the coordinates of a suggested place, looked up with Places, on the main thread. */
    public static void resolvePlaceLatLng(NBAutoCompletePrediction item, final LocationCallback callback) {
        Places.getGeoDataClient(getInstance().getContext()).getPlaceById(item.getPlaceId()).addOnCompleteListener(task -> {
            // getCount() > 0 is checked so get(0) exists. A failed task or an empty result both go
            // to onFailed.
            if (task.isSuccessful() && task.getResult().getCount() > 0) {
                LatLng latLng = task.getResult().get(0).getLatLng();
                callback.onLocationResolved(latLng.latitude, latLng.longitude);
            } else {
                callback.onFailed();
            }
        });
    }

    /** Logs out on the server at url (a page's logout address), then on this device. */
    public void logoutFromUrl(final String url) {
        // Only the string response path is used, so the JSON override stays empty.
        new BaseApiRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public void onResponseString(String response) {
                // Device-side logout runs only once the server has answered.
                onUserLoggedOff();
                showGreyToast(getContext().getString(R.string.singed_out_successfully), getContext(), 112);
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {
            }
        }.sendStringRequest(Request.Method.POST);
    }

    /** Opens the ZallaNex app (the package of the zallanex_app_package setting), else its store page. */
    public void openZallaNexApp(Activity activity) {
        String packageName = activity.getString(R.string.zallanex_app_package);
        // Null when the package is missing or has no launcher activity; the store page is opened
        // instead. With no store app either, the toast is shown.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            activity.startActivity(intent != null ? intent : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            showErrorToast(activity.getString(R.string.activity_not_found), activity, 112);
        }
    }

    /**
     * Opens AppController.webPageUrl in a custom tab (toolbarColor, when not 0, colours it);
     * without a browser for it, in the app's own web view.
     */
    public void openCustomTab(Activity activity, int toolbarColor) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // 0 keeps the browser's own toolbar colour.
        if (toolbarColor != 0)
            builder.setToolbarColor(toolbarColor);
        try {
            builder.build().launchUrl(activity, Uri.parse(AppController.getInstance().webPageUrl));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(activity, GeneralWebViewFragment.class));
        }
    }

    /** A purchase (an order paid) for the ad tracker. */
    public void logCriteoEvent(String orderId, double amount, String customerId) {
        EventService tracker = AppController.getInstance().getCriteoTracker();
        // With no tracker, nothing is sent.
        if (tracker != null)
            tracker.send(new TransactionConfirmationEvent(orderId, amount, customerId));
    }

    /** The signed-in account's WhatsApp-alert opt-in, kept by the server. */
    public static class ToggleRequests {
        public interface ResultCallback {
            void onResult(Boolean enabled);
        }

        /** The server's opt-in, or null when it can't be had. */
        public static void fetchBooleanStatus(final ResultCallback callback) {
            new BaseApiRequest() {
                @Override
                public String getURL() {
                    return ApiUrls.WHATSAPP_ALERT_URL;
                }

                @Override
                public void onResponseString(String response) {
                    JSONObject data = null;
                    try {
                        // A body that isn't JSON is logged and treated as missing data.
                        data = new JSONObject(response).optJSONObject("data");
                    } catch (JSONException e) {
                        CrashlyticsLogger.logException(e);
                    }
                    // A missing "enabled" gives null rather than false, so callers can tell
                    // "unknown" from "off".
                    callback.onResult(data == null || !data.has("enabled") ? null : data.optBoolean("enabled"));
                }

                @Override
                public void onResponseJsonObject(JSONObject response) {
                }

                @Override
                public void handleError(VolleyError error) {
                    super.handleError(error);
                    // After a network error the callback still fires, with null.
                    callback.onResult(null);
                }
            }.sendStringRequest(Request.Method.GET);
        }

        /**
         * Sends the user's choice; when the server refuses it keeps its own, the user is told why
         * and putBack gets the value shown before (the server's).
         */
        public static void sendToggle(final boolean enabled, final String source, final ResultCallback putBack) {
            new BaseApiRequest() {
                @Override
                public Map<String, String> getAdditionalParams() {
                    // Adds to the base request's params rather than replacing them.
                    Map<String, String> params = super.getAdditionalParams();
                    params.put("enabled", String.valueOf(enabled));
                    params.put("source", source);
                    return params;
                }

                @Override
                public String getURL() {
                    return ApiUrls.WHATSAPP_ALERT_URL;
                }

                @Override
                public void onResponseString(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The "status" in the body decides, not the HTTP code. Only 200 stores the
                        // choice on this device.
                        if (json.optInt("status") == 200)
                            SharedPrefs.setWhatsappAlert(enabled);
                        else {
                            // A null context makes the toast use getContext().
                            getInstance().showErrorToast(json.optString("message"), null, 112);
                            putBack.onResult(!enabled);
                        }
                    } catch (JSONException e) {
                        CrashlyticsLogger.logException(e);
                    }
                }

                @Override
                public void onResponseJsonObject(JSONObject response) {
                }

                @Override
                public void handleError(VolleyError error) {
                    super.handleError(error);
                    getInstance().showErrorToast(getInstance().getContext().getString(R.string.something_went_wrong_please_try_again_in_some_time), null, 112);
                    // On a network error the switch is turned back to the opposite of the choice
                    // just sent.
                    putBack.onResult(!enabled);
                }
            }.sendStringRequest(Request.Method.POST);
        }
    }

    /** The answer of resolvePlaceLatLng. */
    public static class LocationCallback {
        /**
         * Both default to doing nothing, so a caller overrides only the answer it needs.
         */
        public void onLocationResolved(double latitude, double longitude) {
        }

        public void onFailed() {
        }
    }

    /** Opens the furniture-rental partner's page, telling it which screen sent the user. */
    public void openFurlencoPage(Activity activity, String source) {
        try {
            // source is appended to the partner URL resource as is. Without an app to open it, the
            // error is only logged and the user sees nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.furniture_partner_url) + source)));
        } catch (ActivityNotFoundException e) {
            CrashlyticsLogger.logException(e);
        }
    }

    /** Opens a screen of the main app, such as "pay_rent", through its link. */
    public void openNoBrokerAppDeepLink(Activity activity, String target) {
        try {
            // target is appended to the main_app_link resource as is. Without an app for the link,
            // the error is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.main_app_link) + target)));
        } catch (ActivityNotFoundException e) {
            CrashlyticsLogger.logException(e);
        }
    }

    public int dpToPx(int dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.625 is 26.25, so 26 px.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
