package com.selrezo.zallanex.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.selrezo.zallanex.AppController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide helpers: analytics, device and network state, and small text utilities.
 */
public class AppUtils {
    private static AppUtils instance;
    private Context context;
    private RelativeLayout rootLayout;
    public ServerStatusListener callback;

    /** A screen that shows the server's state; BaseApiRequest reports through it. */
    public interface ServerStatusListener {
        void onServerDown();

        void onServerRecovered();
    }

    public static synchronized AppUtils getInstance() {
        if (instance == null)
            instance = new AppUtils();
        return instance;
    }

    public void init(Context context, RelativeLayout rootLayout) {
        this.context = context;
        this.rootLayout = rootLayout;
    }

    private Context getContext() {
        return context != null ? context : AppController.getInstance().getApplicationContext();
    }

    /** True until the app is updated: an install that was never replaced. */
    public boolean isFreshInstall() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            return true;
        }
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Sends an analytics event with its extras to the app's Google Analytics tracker. */
    public void recordEventWithExtras(String category, String action, Map<String, String> extras) {
        Map<String, String> hit = new HashMap<>();
        if (extras != null)
            hit.putAll(extras);
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        if (AppController.propertyTracker != null)
            AppController.propertyTracker.send(hit);
    }

    /** The drawable named by a menu item, or 0 when the app has none of that name. */
    public int getDrawerIcon(String resName) {
        if (TextUtils.isEmpty(resName))
            return 0;
        return getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
    }

    public static String getUserInitials() {
        String name = SharedPrefs.getUserName();
        StringBuilder initials = new StringBuilder();
        if (name != null) {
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
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    public static String getDeviceUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A rupee amount rounded to whole rupees, grouped the Indian way: "₹12,34,567". */
    public static String formatRupees(double amount) {
        String digits = String.valueOf(Math.abs(Math.round(amount)));
        StringBuilder grouped = new StringBuilder();
        int end = digits.length();
        int group = 3;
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
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /** A date as "12 Jan 2020". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    public static String getNoBreakSpace() {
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
        for (String word : key.toLowerCase(Locale.ROOT).split("_")) {
            if (word.isEmpty())
                continue;
            if (label.length() > 0)
                label.append(' ');
            label.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return label.toString();
    }
}
