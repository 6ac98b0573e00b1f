package com.moengage.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.moengage.core.model.DataType;
import com.moengage.core.model.UserAttribute;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class CoreUtils {

    /**
     * The app id that MoEngage.initialise stored in SdkSettings.
     */
    public static String getAppId(Context context) {
        // The context argument is not read. The id comes from the SdkSettings singleton.
        return SdkSettings.getInstance().getAppId();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Same value as currentTime: wall-clock epoch milliseconds, which can jump when the device
     * clock changes.
     */
    public static long getCurrentTimeMillis() {
        return currentTime();
    }

    public static String getRequestTime() {
        return String.valueOf(currentTime());
    }

    /**
     * A new random UUID on every call: 36 characters, including the hyphens.
     */
    public static String generateBid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only null counts as empty. An empty string or collection does not.
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }

    /**
     * SHA-256 of the value, in hex.
     */
    public static String hashString(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            // %064x left-pads with zeros, so the result is always 64 hex characters, even when the
            // digest starts with zero bytes.
            return String.format("%064x", new BigInteger(1, hash));
        } catch (Exception e) {
            // Every Java platform must provide SHA-256 and UTF-8, so this is not expected. The
            // exception is rethrown unchecked. A null value throws NullPointerException above and
            // lands here too.
            throw new IllegalStateException(e);
        }
    }

    public static String computeHash(String value) {
        return hashString(value);
    }

    /**
     * Reads a one-key attribute such as {"USER_ATTRIBUTE_UNIQUE_ID": "abc"}, tracked now. Its type
     * comes from the value's class (String, Integer, Long, Double, Float, Boolean); any other
     * value, or no key, gives null.
     */
    public static UserAttribute toUserAttribute(JSONObject attribute) {
        try {
            // Only the first key is read. An empty object throws here and gives null.
            String name = attribute.keys().next();
            Object value = attribute.get(name);
            // The class name is upper-cased, so Integer becomes INTEGER. DataType needs a constant
            // with exactly that name for each supported class.
            DataType dataType = DataType.valueOf(value.getClass().getSimpleName().toUpperCase(Locale.ENGLISH));
            return new UserAttribute(name, value.toString(), dataType, currentTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null until a unique id attribute has been stored, and again after the user attributes are
     * cleared.
     */
    public static String getSavedUniqueId(Context context) {
        UserAttribute uniqueId = AttributeStore.getInstance(context).getAttribute("USER_ATTRIBUTE_UNIQUE_ID");
        return uniqueId == null ? null : uniqueId.getValue();
    }

    public static String getAndroidId(Context context) {
        if (DeviceInfo.getInstance(context).isAndroidIdOptedOut()) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCarrierName(Context context) {
        if (DeviceInfo.getInstance(context).isCarrierNameOptedOut()) {
            return null;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    /**
     * Null when the id can't be had, for example without Google Play.
     */
    public static AdvertisingIdFetcher.AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
        try {
            return AdvertisingIdFetcher.fetchInfo(context);
        } catch (Exception e) {
            Logger.verbose("CoreUtils getAdvertisingIdInfo() : " + e);
            return null;
        }
    }

    /**
     * "WIFI" or "MOBILE"; null when offline or when the app lacks ACCESS_NETWORK_STATE.
     */
    public static String getNetworkType(Context context) {
        try {
            // A null manager or a missing permission both end in the catch below and give null.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo == null ? null : networkInfo.getTypeName();
        } catch (Exception e) {
            return null;
        }
    }
}
