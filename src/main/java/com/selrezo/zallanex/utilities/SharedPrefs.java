/*
 * Stores and reads the app's settings and signed-in user data in one private SharedPreferences
 * file, through static methods that fill the shared application context from AppController on
 * first use. Fixed-key setters and getters sit beside generic typed accessors and setUserField,
 * which take any key in the same file, so each style can read what the other wrote. Most named
 * setters write with commit, which blocks until the write finishes, while the generic setters use
 * apply, which writes in the background. Gson encodes the larger values: the supported city list
 * with its built-in fallback, the selected city, contact details, and asset-backed defaults for
 * menu and loader data. Nested enums map stored keys to display strings and list positions.
 */
package com.selrezo.zallanex.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.events.AppEvent;
import com.selrezo.zallanex.events.EventBus;
import com.selrezo.zallanex.model.City;
import com.selrezo.zallanex.model.ContactUsData;
import com.selrezo.zallanex.model.HybridLoaderData;
import com.selrezo.zallanex.model.NBMenuItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPrefs {
    /**
     * Tag passed to the CrashlyticsLogger calls that use it.
     */
    private static final String logTag = "n";
    /**
     * Filled from AppController on the first call that finds it null; every accessor then opens
     * the preferences file through this context.
     */
    public static Context appContext;
    /**
     * Most accessors reassign this on each call, so it holds whichever preferences handle the last
     * call opened rather than a value set up once.
     */
    public static SharedPreferences prefs;
    /**
     * Reassigned by the named setters on each call; each write works on its own fresh editor, and
     * this field keeps only the last one.
     */
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Returns false when the login flag has never been written or after clearPrefs.
     */
    public static boolean isLoggedIn() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("loginStatus", false);
    }

    /**
     * Stores the login flag and, on login, tags crash reports with the stored user id.
     */
    public static void setLoginStatus(boolean loginStatus) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("loginStatus", loginStatus);
        // The commit finishes before the checks below read the user id back from the same file.
        prefsEditor.commit();

        // The user id must already be stored, through setUserId, before setLoginStatus(true) for
        // crash reports to get it; an empty id skips tagging.
        if (loginStatus && !TextUtils.isEmpty(SharedPrefs.getUserId())) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("mobile", SharedPrefs.getUserMobile());
            contentValues.put("userID", SharedPrefs.getUserId());
            FirebaseCrashlytics.getInstance().setUserId(SharedPrefs.getUserId());
        }
    }

    /**
     * Stores the display name that getUserName reads back, with an empty string as its default.
     */
    public static void setUserName(String UserName) {
        CrashlyticsLogger.logError("rowan", "setUserName name " + UserName);
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("user_name", UserName);
        prefsEditor.commit();
    }

    /**
     * Stores a boolean flag that isUserLoginCookie reads; it defaults to false when absent.
     */
    public static void setUserLoginCookie(boolean logincookie) {
        CrashlyticsLogger.logError("rowan", "setUserName name " + logincookie);
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("user_login_cookie", logincookie);
        prefsEditor.commit();
    }

    /**
     * Returns false until setUserLoginCookie(true) has run, and again after clearPrefs.
     */
    public static boolean isUserLoginCookie() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("user_login_cookie", false);
    }

    /**
     * Returns an empty string, never null, when no name has been stored.
     */
    public static String getUserName() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("user_name", "");
    }

    /**
     * Written with commit so that setLoginStatus, called next, can read the id at once.
     */
    public static void setUserId(String userId) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("user_id", userId);
        prefsEditor.commit();
    }

    /**
     * Empty string when no id is stored; setLoginStatus treats empty as no user.
     */
    public static String getUserId() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("user_id", "");
    }

    /**
     * Stores the email that getUserEmail returns.
     */
    public static void setUserEmail(String email) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("user_email", email);
        prefsEditor.commit();
    }

    /**
     * Empty string when no email has been stored.
     */
    public static String getUserEmail() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("user_email", "");
    }

    /**
     * Empty string when no image has been stored through setUserImage.
     */
    public static String getUserImage() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("user_image", "");
    }

    /**
     * Stores the image string as given; nothing here checks its form.
     */
    public static void setUserImage(String imageUrl) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("user_image", imageUrl);
        prefsEditor.commit();
    }


    /** Keeps no password on the device (nothing reads one back): drops any one kept before. */
    public static void setUserPassword(String password) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        // Removing a key that is absent leaves the file unchanged, so repeated calls do no harm.
        prefsEditor.remove("user_password");
        prefsEditor.commit();
    }


    /**
     * getMaskedMobile and setLoginStatus both read the number stored here.
     */
    public static void setUserMobile(String mobile) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("user_mobile", mobile);
        prefsEditor.commit();
    }

    /**
     * Empty string when saveFirebaseAuthToken has never stored a token.
     */
    public static String getUserFirebaseAuthToken() {
        return getPrefs().getString("user_firebase_auth_token", "");
    }

    /**
     * Writes the token only when it is non-empty and differs from the stored one, so repeated
     * identical tokens cause no disk write.
     */
    public static void saveFirebaseAuthToken(String token) {
        CrashlyticsLogger.logInfo(logTag, "write token");
        // A null or empty token is ignored, so it can never clear a stored one.
        if (!TextUtils.isEmpty(token)) {
            if (!getUserFirebaseAuthToken().equals(token)) {
                SharedPreferences.Editor editor = getPrefs().edit();
                editor.putString("user_firebase_auth_token", token);
                // commit returns false when the write fails; the result is only logged.
                boolean status = editor.commit();
                CrashlyticsLogger.logInfo(logTag, "write status: " + status);
            } else {
                CrashlyticsLogger.logInfo(logTag, "same token already saved");
            }
        }
    }

    /**
     * Empty string when no mobile is stored, which makes getMaskedMobile return an empty string.
     */
    public static String getUserMobile() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("user_mobile", "");
    }

    /**
     * Nothing in this class reads this key back except the generic getStringPref.
     */
    public static void setUserMode(String userMode) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("user_mode", userMode);
        prefsEditor.commit();
    }

    /**
     * Takes a boxed Boolean so that callers can pass null as a third state besides true and false.
     */
    public static void setWhatsappAlert(Boolean getWhatsappAlert) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // a null value removes the stored choice
        if (getWhatsappAlert == null) {
            prefsEditor.remove("get_whatsapp_alert");
        } else {
            prefsEditor.putBoolean("get_whatsapp_alert", getWhatsappAlert);
        }
        prefsEditor.commit();
    }

    /**
     * Wipes every key in the file, including the track id, instance id, supported cities and
     * selected city, so the getters fall back to regenerating or defaulting them.
     */
    public static void clearPrefs() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        // clear runs before any puts in the same editor, so only keys put into this editor would
        // survive, and there are none.
        prefsEditor.clear();
        prefsEditor.commit();
    }

    /**
     * Stores the flag with apply, so the write finishes in the background after the method
     * returns.
     */
    public static void setPremiumFilterEnabledForResale(boolean isPremiumFilterEnabledForReSale) {
        // Any exception, such as one thrown while getting the context, is printed and not passed
        // on, so the flag may stay unchanged without the caller knowing.
        try {
            if (appContext == null) {
                appContext = AppController.getInstance().getApplicationContext();
            }
            prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
            prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
            prefsEditor.putBoolean("premium_filter_enabled_for_resale", isPremiumFilterEnabledForReSale);
            prefsEditor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads any string key from the same file the named getters use, for example
     * getStringPref("user_id", "") equals getUserId().
     */
    public static String getStringPref(String key, String defaultValue) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Writes any boolean key with apply; a read right after in the same process still sees the new
     * value, because SharedPreferences updates its in-memory copy first.
     */
    public static void setBooleanPref(String key, boolean value) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    /**
     * Reads any boolean key; the default is returned when the key is absent.
     */
    public static boolean getBooleanPref(String key, boolean defaultValue) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Writes with apply, unlike the named string setters, which commit.
     */
    public static void setStringPref(String key, String value) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException from SharedPreferences.
     */
    public static int getIntPref(String key, int defaultValue) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Writes an int with apply; getIntPref reads it back.
     */
    public static void setIntPref(String key, int value) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putInt(key, value);
        prefsEditor.apply();
    }

    /**
     * Writes a long with apply; getLongPref reads it back.
     */
    public static void setLongPref(String key, long value) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putLong(key, value);
        prefsEditor.apply();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static long getLongPref(String key, long defaultValue) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Nothing in this class reads this key back except the generic getBooleanPref.
     */
    public static void setPhoneRequired(boolean phoneRequired) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("phone_required", phoneRequired);
        prefsEditor.commit();
    }

    /**
     * No named setter here writes this key; setBooleanPref or setUserField with the same key sets
     * it, and it reads false until then.
     */
    public static boolean isTermsConditionAccepted() {

        return getPrefs().getBoolean("isTermnConditionAccepted", false);
    }

    /**
     * Read back by isPlayServicesAvailable.
     */
    public static void setPlayServicesAvailable(boolean enabled) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("isPlayServicesAvailable", enabled);
        editor.commit();
    }

    /**
     * Returns false until setPlayServicesAvailable(true) has run.
     */
    public static boolean isPlayServicesAvailable() {
        return getPrefs().getBoolean("isPlayServicesAvailable", false);
    }


    /**
     * Only ever writes true; clearPrefs is the only call here that removes the mark.
     */
    public static void markPermissionAsked() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("isPermissionAskedEver", true);
        editor.commit();
    }

    /**
     * Set through setUserField with this key, which also fires the popup show or hide event.
     */
    public static boolean isUserDisguiseOrNC() {
        return getPrefs().getBoolean("isUserDisguiseOrNC", false);
    }

    /**
     * Writes the flag with commit; nothing in this class reads it back except getBooleanPref.
     */
    public static void setRmAvailable(boolean available) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("rm_available", available);
        editor.commit();
    }

    /**
     * Stores value under any key, choosing the typed put from the value's runtime class.
     */
    public static void setUserField(String field, Object value) {
        CrashlyticsLogger.logInfo(logTag, "setting user field " + field + " to : " + value);
        SharedPreferences.Editor editor = getPrefs().edit();
        // Only String, Boolean, Integer, Float and Long are written; null or any other type, such
        // as Double, writes nothing, yet the commit below still runs.
        if (value instanceof String) {
            CrashlyticsLogger.logInfo(logTag, "setting user field " + field + " to (string): " + value);
            editor.putString(field, (String) value);
        } else if (value instanceof Boolean) {
            CrashlyticsLogger.logInfo(logTag, "setting user field " + field + " to (boolean): " + value);
            Boolean boolValue = (Boolean) value;
            editor.putBoolean(field, boolValue);
            // This key also drives the popup events: true fires SHOW_DISGUISE_POPUP and false
            // fires HIDE_DISGUISE_POPUP, and the event fires before the commit below.
            if ("isUserDisguiseOrNC".equals(field)) {
                EventBus.fire(boolValue
                        ? AppEvent.SHOW_DISGUISE_POPUP
                        : AppEvent.HIDE_DISGUISE_POPUP);
            }
        } else if (value instanceof Integer) {
            CrashlyticsLogger.logInfo(logTag, "setting user field " + field + " to (int): " + value);
            editor.putInt(field, (Integer) value);
        } else if (value instanceof Float) {
            CrashlyticsLogger.logInfo(logTag, "setting user field " + field + " to (float): " + value);
            editor.putFloat(field, (Float) value);
        } else if (value instanceof Long) {
            CrashlyticsLogger.logInfo(logTag, "setting user field " + field + " to (long): " + value);
            editor.putLong(field, (Long) value);
        }
        // Commits an empty editor when no branch matched, leaving the file as it was.
        editor.commit();
    }

    /**
     * Stores the push registration id that getPropertyRegId returns and shouldRefreshFirebaseToken
     * checks.
     */
    public static void setPropertyRegId(String regId) {
        SharedPreferences prefs = getPrefs();
        CrashlyticsLogger.logWarning(logTag, "Saving regId  " +
                regId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("property_reg_id", regId);
        editor.commit();
    }

    /** True while the push token has not been registered under the signed-in user. */
    public static boolean shouldRefreshFirebaseToken() {
        return TextUtils.isEmpty(getPropertyRegId());
    }

    /**
     * Empty string when no id is stored, which makes shouldRefreshFirebaseToken return true.
     */
    public static String getPropertyRegId() {
        String reg_id = getPrefs().getString("property_reg_id", "");
        CrashlyticsLogger.logInfo(logTag, "registrationID: " + reg_id);
        return reg_id;
    }

    /**
     * Uses a key of its own, so it never overwrites the value setPropertyRegId stores.
     */
    public static void setPropertyRegIdUnsecured(String regId) {
        SharedPreferences prefs = getPrefs();
        CrashlyticsLogger.logWarning(logTag, "Saving regId unsecured  " +
                regId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("property_reg_id_unsecured", regId);
        editor.commit();
    }

    /**
     * Empty string when setPropertyRegIdUnsecured has never run.
     */
    public static String getPropertyRegIdUnsecured() {
        String reg_id = getPrefs().getString("property_reg_id_unsecured", "");
        CrashlyticsLogger.logInfo(logTag, "registration ID: " + reg_id);
        return reg_id;
    }

    /**
     * Returns the same private file every other accessor here uses, filling appContext first if
     * needed.
     */
    public static SharedPreferences getPrefs() {
        if (appContext == null) {
            appContext = AppController.getInstance().getApplicationContext();
        }
        return appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
    }

    /**
     * Stores the string as given under its own key; getAlog returns it.
     */
    public static void saveAlog(String alog) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("ALOG", alog);
        prefsEditor.commit();
    }

    /**
     * Empty string when nothing has been saved.
     */
    public static String getAlog() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("ALOG", "");
    }

    /**
     * Overwrites any stored track id; getTrackId returns this value from then on.
     */
    public static void saveTrackId(String trackID) {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        prefsEditor = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("trackId", trackID);
        prefsEditor.commit();
    }

    /**
     * Returns the stored track id, or creates one on first use and stores it so that later calls
     * return the same value.
     */
    public static String getTrackId() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        String trackID = prefs.getString("trackId", "");
        // An empty value covers both first use and the state after clearPrefs.
        if (TextUtils.isEmpty(trackID)) {
            CrashlyticsLogger.logInfo(logTag, "before new trackID generated:--- " + AppUtils.getDeviceUniqueId(appContext));
            // The new id passes the device unique id plus a fixed suffix through Md5Utils.md5, so
            // on the same device it comes out the same again after clearPrefs as long as that
            // device id does not change.
            String md5trackID = Md5Utils.md5(AppUtils.getDeviceUniqueId(appContext) + ":nobroker");
            // Stored with commit so that the next call takes the else branch and reuses it.
            saveTrackId(md5trackID);
            CrashlyticsLogger.logInfo(logTag, "new trackID generated: " + md5trackID);
            return md5trackID;
        } else {
            CrashlyticsLogger.logInfo(logTag, "using old trackID: " + trackID);
        }
        return trackID;
    }

    /**
     * No named setter here writes this key; the generic setters can, and it reads as an empty
     * string until then.
     */
    public static String getNbCampaign() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("nbCampaign", "");
    }

    /**
     * Empty string until some setter writes this key through the generic accessors.
     */
    public static String getNbMedium() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("nbMedium", "");
    }

    /**
     * Empty string until some setter writes this key through the generic accessors.
     */
    public static String getNbParam() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("nbParam", "");
    }

    /**
     * Empty string until some setter writes this key through the generic accessors.
     */
    public static String getNbSource() {
        if (appContext == null)
            appContext = AppController.getInstance().getApplicationContext();
        prefs = appContext.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE);
        return prefs.getString("nbSource", "");
    }

    /**
     * Returns the stored instance id, or fetches one from the Play services InstanceID API and
     * stores it on first use.
     */
    public static String getInstanceId() {
        SharedPreferences prefs = getPrefs();
        String instanceId = prefs.getString("instance_id", "");
        if (TextUtils.isEmpty(instanceId)) {
            // Uses the AppController context directly, not appContext, although both come from the
            // same application.
            instanceId = InstanceID.getInstance(AppController.getInstance().getApplicationContext()).getId();
            CrashlyticsLogger.logInfo(logTag, "generating new instance ID: " + instanceId);
            // Saved at once so that later calls skip the fetch and return the same id.
            saveInstanceId(instanceId);
        } else
            CrashlyticsLogger.logInfo(logTag, "using old instance ID: " + instanceId);
        return instanceId;
    }

    /**
     * Overwrites any stored instance id with commit.
     */
    public static void saveInstanceId(String instanceId) {
        CrashlyticsLogger.logInfo(logTag, "generated new instance ID: " + instanceId);
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("instance_id", instanceId);
        editor.commit();
    }

    /**
     * Decodes stored contact details, falling back to an object built from the string resources.
     */
    public static ContactUsData getContactUsData() {
        ContactUsData contactUsData = null;
        try {
            // The default is the toString text of a ContactUsData built from two string resources,
            // and it is built before getStringPref runs, so Gson must be able to parse that text
            // when nothing is stored.
            String contactUsJson = getStringPref("contact_us_data", new ContactUsData(appContext.getString(R.string.contact_us_phone_number), appContext.getString(R.string.contact_us_email_id)).toString());
            Type type = new TypeToken<ContactUsData>() {
            }.getType();
            contactUsData = new Gson().fromJson(contactUsJson, type);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            contactUsData = new ContactUsData(appContext.getString(R.string.contact_us_phone_number), appContext.getString(R.string.contact_us_email_id));
        }
        return contactUsData;
    }

    /**
     * Stores the hash with commit through a chained editor call.
     */
    public static void setDeviceInfoHash(String hash) {
        CrashlyticsLogger.logInfo(logTag, "saving new deviceInfo Hash: " + hash);
        getPrefs().edit().putString("device_info_hash", hash).commit();
    }

    /**
     * Empty string when no hash has been stored.
     */
    public static String getDeviceInfoHash() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString("device_info_hash", "");
    }

    // Builds the built-in city list, stores it as the supported cities and reports the fallback
    public static String buildFallbackCities() {
        // Five cities share the same eleven-category set, built separately for each; one gets six
        // categories, and the last five get only the four property-posting categories.
        Set<City.Category> bComs = new HashSet<>();
        bComs.add(City.Category.SEARCH_RENT);
        bComs.add(City.Category.SEARCH_BUY);
        bComs.add(City.Category.POST_PROPERTY_RENT);
        bComs.add(City.Category.POST_PROPERTY_BUY);
        bComs.add(City.Category.PACKERS_MOVERS);
        bComs.add(City.Category.COMMERCIAL);
        bComs.add(City.Category.CLICK_EARN);
        bComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        bComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);
        bComs.add(City.Category.SEARCH_COMMERCIAL_RENT);
        bComs.add(City.Category.SEARCH_COMMERCIAL_BUY);

        Set<City.Category> mComs = new HashSet<>();
        mComs.add(City.Category.SEARCH_RENT);
        mComs.add(City.Category.SEARCH_BUY);
        mComs.add(City.Category.POST_PROPERTY_RENT);
        mComs.add(City.Category.POST_PROPERTY_BUY);
        mComs.add(City.Category.PACKERS_MOVERS);
        mComs.add(City.Category.COMMERCIAL);
        mComs.add(City.Category.CLICK_EARN);
        mComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        mComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);
        mComs.add(City.Category.SEARCH_COMMERCIAL_RENT);
        mComs.add(City.Category.SEARCH_COMMERCIAL_BUY);

        Set<City.Category> pComs = new HashSet<>();
        pComs.add(City.Category.SEARCH_RENT);
        pComs.add(City.Category.SEARCH_BUY);
        pComs.add(City.Category.POST_PROPERTY_RENT);
        pComs.add(City.Category.POST_PROPERTY_BUY);
        pComs.add(City.Category.PACKERS_MOVERS);
        pComs.add(City.Category.COMMERCIAL);
        pComs.add(City.Category.CLICK_EARN);
        pComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        pComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);
        pComs.add(City.Category.SEARCH_COMMERCIAL_RENT);
        pComs.add(City.Category.SEARCH_COMMERCIAL_BUY);

        Set<City.Category> cComs = new HashSet<>();
        cComs.add(City.Category.SEARCH_RENT);
        cComs.add(City.Category.SEARCH_BUY);
        cComs.add(City.Category.POST_PROPERTY_RENT);
        cComs.add(City.Category.POST_PROPERTY_BUY);
        cComs.add(City.Category.PACKERS_MOVERS);
        cComs.add(City.Category.COMMERCIAL);
        cComs.add(City.Category.CLICK_EARN);
        cComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        cComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);
        cComs.add(City.Category.SEARCH_COMMERCIAL_RENT);
        cComs.add(City.Category.SEARCH_COMMERCIAL_BUY);

        Set<City.Category> gComs = new HashSet<>();
        gComs.add(City.Category.SEARCH_RENT);
        gComs.add(City.Category.SEARCH_BUY);
        gComs.add(City.Category.POST_PROPERTY_RENT);
        gComs.add(City.Category.POST_PROPERTY_BUY);
        gComs.add(City.Category.PACKERS_MOVERS);
        gComs.add(City.Category.COMMERCIAL);
        gComs.add(City.Category.CLICK_EARN);
        gComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        gComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);
        gComs.add(City.Category.SEARCH_COMMERCIAL_RENT);
        gComs.add(City.Category.SEARCH_COMMERCIAL_BUY);

        // Six categories: the four property-posting ones plus CLICK_EARN and PACKERS_MOVERS, with
        // none of the search categories.
        Set<City.Category> hComs = new HashSet<>();
        hComs.add(City.Category.POST_PROPERTY_RENT);
        hComs.add(City.Category.POST_PROPERTY_BUY);
        hComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        hComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);
        hComs.add(City.Category.CLICK_EARN);
        hComs.add(City.Category.PACKERS_MOVERS);

        // The remaining four sets hold only the four property-posting categories, so these cities
        // never appear in results for search categories.
        Set<City.Category> dComs = new HashSet<>();
        dComs.add(City.Category.POST_PROPERTY_RENT);
        dComs.add(City.Category.POST_PROPERTY_BUY);
        dComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        dComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);

        Set<City.Category> nComs = new HashSet<>();
        nComs.add(City.Category.POST_PROPERTY_RENT);
        nComs.add(City.Category.POST_PROPERTY_BUY);
        nComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        nComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);

        Set<City.Category> grnComs = new HashSet<>();
        grnComs.add(City.Category.POST_PROPERTY_RENT);
        grnComs.add(City.Category.POST_PROPERTY_BUY);
        grnComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        grnComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);

        Set<City.Category> ghaComs = new HashSet<>();
        ghaComs.add(City.Category.POST_PROPERTY_RENT);
        ghaComs.add(City.Category.POST_PROPERTY_BUY);
        ghaComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        ghaComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);

        Set<City.Category> farComs = new HashSet<>();
        farComs.add(City.Category.POST_PROPERTY_RENT);
        farComs.add(City.Category.POST_PROPERTY_BUY);
        farComs.add(City.Category.POST_PROPERTY_COMMERCIAL_RENT);
        farComs.add(City.Category.POST_PROPERTY_COMMERCIAL_BUY);


        // The City constructor arguments are passed as literals, and each city gets its own
        // category set from above.
        City mCi = new City("Mumbai", 19.074602, 72.876773, 80000.0, mComs, true, 18.845553, 72.743188, 19.351654, 73.226587, "mumbai");
        City bCi = new City("Bangalore", 12.971658, 77.594108, 40000.0, bComs, false, 12.5706, 77.1075, 13.4457, 78.1430, "bangalore");
        City pCi = new City("Pune", 18.533273, 73.862826, 40000.0, pComs, true, 18.221437, 73.503848, 18.763871, 74.156848, "pune");
        City cCi = new City("Chennai", 13.083059, 80.269006, 40000.0, cComs, false, 12.832745, 80.053772, 13.289590, 80.389541, "chennai");
        City gCi = new City("Gurgaon", 28.459497, 77.026638, 40000.0, gComs, false, 28.251919, 76.820855, 28.577433, 77.143579, "gurgaon");
        City hCi = new City("Hyderabad", 17.417501, 78.395001, 40000.0, hComs, false, 17.230117, 78.180147, 17.592516, 78.643322, "hyderabad");
        City dCi = new City("Delhi", 28.691076, 77.089286, 40000.0, dComs, true, 28.527840, 76.851161, 28.878059, 77.313255, "delhi");
        City nCi = new City("Noida", 28.520521, 77.397992, 40000.0, nComs, true, 28.429565, 77.308521, 28.632673, 77.477398, "noida");
        City grnCi = new City("Greater Noida", 28.503636, 77.513265, 40000.0, grnComs, true, 28.387297, 77.424347, 28.610226, 77.591021, "greater_noida");
        City ghaCi = new City("Ghaziabad", 28.681553, 77.415037, 80000.0, ghaComs, true, 28.618566, 77.266250, 28.763668, 77.508817, "ghaziabad");
        City farCi = new City("Faridabad", 28.397665, 77.323191, 40000.0, farComs, true, 28.297112, 77.262412, 28.511808, 77.364184, "faridabad");

        // HashSet iteration order follows City hashing, so the JSON array may list the cities in
        // an order other than the one they are added in.
        Set<City> cityList = new HashSet<>();
        cityList.add(mCi);
        cityList.add(bCi);
        cityList.add(pCi);
        cityList.add(cCi);
        cityList.add(gCi);
        cityList.add(hCi);
        cityList.add(dCi);
        cityList.add(nCi);
        cityList.add(grnCi);
        cityList.add(ghaCi);
        cityList.add(farCi);

        Gson gson = new Gson();
        // A Set serializes as a JSON array, which is the form saveSupportedCities accepts.
        String json = gson.toJson(cityList);
        // Storing the fallback means later getSupportedCities calls read it from the file and skip
        // the rebuild.
        saveSupportedCities(json);

        // Records an analytics event each time the fallback is built, with no extras.
        AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "FALLBACK_CITY_NAMES", new HashMap<>());

        return json;
    }

    /**
     * Stores the city JSON only when it parses as a non-empty JSON array; anything else leaves the
     * stored list unchanged.
     */
    public static void saveSupportedCities(String citiesJson) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        // An empty or null string skips parsing, and the editor then applies with no changes.
        if (!TextUtils.isEmpty(citiesJson)) {
            try {
                JSONArray jsonArray = new JSONArray(citiesJson);
                // An empty array such as [] is rejected here, so a valid list is never replaced
                // with an empty one.
                if (jsonArray.length() > 0) {
                    editor.putString("supported_cities", citiesJson);
                    CrashlyticsLogger.logWarning(logTag, "saved cities: " + citiesJson);
                }
            } catch (JSONException e) {
                CrashlyticsLogger.logException(e);
                CrashlyticsLogger.logDebug(logTag, "not a json array. stopping preference write. Fall back");
            }
        }
        // apply writes in the background, but getSupportedCities in the same process sees the
        // value at once through the in-memory copy.
        editor.apply();
    }

    /**
     * Decodes the stored city list into a LinkedList, rebuilding the fallback when nothing is
     * stored.
     */
    public static LinkedList<City> getSupportedCities() {
        LinkedList<City> result = new LinkedList<>();

        SharedPreferences prefs = getPrefs();
        Gson gson = new Gson();
        String supportedCitiesJson = prefs.getString("supported_cities", "");

        // An empty value, on first use or after clearPrefs, triggers buildFallbackCities, which
        // also stores the list.
        if (TextUtils.isEmpty(supportedCitiesJson)) {
            supportedCitiesJson = buildFallbackCities();
        }

        Type listType = new TypeToken<LinkedList<City>>() {
        }.getType();
        try {
            // Gson turns each array element into a City through reflection.
            result = gson.fromJson(supportedCitiesJson, listType);
        } catch (JsonSyntaxException e) {
            CrashlyticsLogger.logDebug(logTag, "error while decoding saved json. Fallback");
            CrashlyticsLogger.logException(e);
        }

        // result.toString() runs on every call, so a null from Gson would throw here.
        CrashlyticsLogger.logInfo("rowan", "getting cities: " + result.toString());
        return result;
    }

    /**
     * Filters the supported cities to those whose category set holds the given category.
     */
    public static LinkedList<City> getCitiesByCategory(City.Category category) {
        LinkedList<City> cities = getSupportedCities();
        LinkedList<City> groupedCities = new LinkedList<>();

        try {
            for (City city : cities) {
                // Cities with a null category set are skipped without error.
                if ((city.getCategory() != null) && city.getCategory().contains(category)) {
                    groupedCities.add(city);
                }
            }
            CrashlyticsLogger.logInfo(logTag, "grouped Cities by category: " + category);
            CrashlyticsLogger.logInfo(logTag, "are: " + groupedCities);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }

        return groupedCities;
    }

    /**
     * Keeps the order of getCitiesByCategory and maps each city to its name.
     */
    public static LinkedList<String> getCityNamesByCategory(City.Category category) {
        LinkedList<City> cities = getCitiesByCategory(category);
        LinkedList<String> cityNames = new LinkedList<>();

        for (City i : cities) {
            cityNames.add(i.getName());
        }
        return cityNames;
    }

    /**
     * Finds the first supported city whose name matches ignoring case, or returns null.
     */
    public static City getSupportedCityByName(String cityName) {
        CrashlyticsLogger.logError("rowan", "getSupportedCityByName name " + cityName);
        LinkedList<City> cities = getSupportedCities();
        // The log line decodes the supported list a second time.
        CrashlyticsLogger.logError("rowan", "getSupportedCityByName getSupportedCities " + getSupportedCities());
        City city = null;

        for (City i : cities) {
            // A city with a null category set never matches, even if its name does.
            if ((i.getCategory() != null) && i.getName().equalsIgnoreCase(cityName)) {
                city = i;
                break;
            }
        }
        CrashlyticsLogger.logInfo(logTag, "getting city: " + city);
        return city;
    }

    /**
     * Stores the city as JSON with commit for getSelectedCity to read.
     */
    public static void saveSelectedCity(City city) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();

        String cityJson = null;

        // Gson turns a null city into the non-empty text null, which is stored; getSelectedCity
        // then decodes it back to null.
        if (!TextUtils.isEmpty(gson.toJson(city))) {
            cityJson = gson.toJson(city);
            editor.putString("selected_city", cityJson);
            CrashlyticsLogger.logWarning(logTag, "selected city: " + city);
            editor.commit();
        }
    }

    /**
     * Returns the stored city, or looks one up by name when nothing usable is stored.
     */
    public static City getSelectedCity() {
        SharedPreferences prefs = getPrefs();
        Type cityType = new TypeToken<City>() {
        }.getType();
        Gson gson = new Gson();
        City mCity = null;

        String savedCity = prefs.getString("selected_city", "");

        // With nothing stored, the name Bangalore is looked up among the supported cities, which
        // gives null if the stored list lacks it.
        if (TextUtils.isEmpty(savedCity)) {
            savedCity = "Bangalore"; // defaults to Bangalore if cookie wasn't ever written
        } else {
            try {
                // A stored JSON object decodes straight to a City with no check against the
                // supported list.
                mCity = gson.fromJson(savedCity, cityType);
                return mCity;
            } catch (JsonSyntaxException e) {
                // cityCookie is not a valid Json String
                CrashlyticsLogger.logException(e);
            }
        }

        // Both the empty case and the parse-failure case end here; a bare name like Mumbai fails
        // JSON parsing and is then matched by name instead.
        return getSupportedCityByName(savedCity);
    }

    /**
     * Maps stored keys to display strings and list positions; NULL is the entry returned for
     * unknown input.
     */
    public enum PowerBackupType {
        FULL("FULL", "Full"),
        DG_BACKUP("DG_BACKUP", "DG Backup"),
        NEED_TO_ARRANGE("NEED_TO_ARRANGE", "Need To Arrange"),
        /**
         * NULL has empty key and display value, so getList drops it and lookups that miss return
         * it instead of null.
         */
        NULL("", "");

        public String key;
        public String displayValue;

        PowerBackupType(String key, String displayValue) {
            this.key = key;
            this.displayValue = displayValue;
        }

        /**
         * Matches on display text exactly and case-sensitively; null or unknown text returns NULL.
         */
        public static PowerBackupType find(String displayValue) {
            for (PowerBackupType e : values()) {
                if (e.displayValue.equals(displayValue)) {
                    return e;
                }
            }
            return NULL;
        }

        /**
         * Matches on key exactly; null or unknown keys return NULL, since equals(null) is false.
         */
        public static PowerBackupType findByKey(String key) {
            for (PowerBackupType e : values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
            return NULL;
        }

        /**
         * Display values in declaration order, minus NULL's empty string; the list is rebuilt on
         * each call.
         */
        public static List<String> getList() {
            List<String> displayValues = new ArrayList<>();
            for (PowerBackupType e : values()) {
                displayValues.add(e.displayValue);
            }

            // Removes only the first empty string, which is NULL's, since the other entries are
            // non-empty.
            displayValues.remove(NULL.displayValue);
            return displayValues;
        }

        /**
         * Position of key's display value in getList, shifted by one when the list shown has an
         * extra unselected entry first.
         */
        public static int getPosition(final String key, boolean withExtraNotSelectedValue) {
            int retVal = 0;
            // findByKey returns NULL for an unknown key, whose empty display value is not in
            // getList, so the result stays 0.
            PowerBackupType powerBackupType = findByKey(key);
            if (powerBackupType != null) {
                String displayValue = powerBackupType.displayValue;

                if (getList().contains(displayValue)) {
                    int i = getList().indexOf(displayValue);
                    // Example: key DG_BACKUP gives display DG Backup at index 1, which becomes 2
                    // with the extra entry.
                    retVal = withExtraNotSelectedValue ? (i + 1) : i;
                }
            }
            return retVal;
        }
    }

    /**
     * Same key, display and position scheme as the other enums here, but getPosition has no
     * extra-entry flag.
     */
    public enum CommercialSpaceType {
        BANK("BANK", "Bank"),
        SERVICE_CENTER("SERVICE_CENTER", "Service Center"),
        SHOWROOM("SHOWROOM", "Showroom"),
        ATM("ATM", "ATM"),
        RETAIL("RETAIL", "Retail"),
        NULL("", "");

        public String key;
        public String displayValue;

        CommercialSpaceType(String key, String displayValue) {
            this.key = key;
            this.displayValue = displayValue;
        }

        /**
         * Breaks on the first match and falls back to NULL, the same result the other find methods
         * give.
         */
        public static CommercialSpaceType find(String displayValue) {
            CommercialSpaceType commercialSpaceType = null;
            for (CommercialSpaceType e : values()) {
                if (e.displayValue.equals(displayValue)) {
                    commercialSpaceType = e;
                    break;
                }
            }
            if (commercialSpaceType == null) {
                commercialSpaceType = NULL;
                return commercialSpaceType;
            } else {
                return commercialSpaceType;
            }
        }

        public static CommercialSpaceType findByKey(String key) {
            for (CommercialSpaceType e : values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
            return NULL;
        }

        public static List<String> getList() {
            List<String> displayValues = new ArrayList<>();
            for (CommercialSpaceType e : values()) {
                displayValues.add(e.displayValue);
            }

            displayValues.remove(NULL.displayValue);
            return displayValues;
        }

        /**
         * Example: key ATM gives display ATM at index 3; an unknown key also gives 0, the same as
         * BANK.
         */
        public static int getPosition(final String key) {
            int retVal = 0;
            CommercialSpaceType commercialSpaceType = findByKey(key);
            if (commercialSpaceType != null) {
                String displayValue = commercialSpaceType.displayValue;

                if (getList().contains(displayValue)) {
                    int i = getList().indexOf(displayValue);
                    retVal = i;
                }
            }
            return retVal;
        }
    }

    /**
     * Display values include a slash and a hyphen, which find must match exactly.
     */
    public enum PropertyUsageType {
        OFFICE("OFFICE", "Office"),
        COWORKING("COWORKING", "Co-working"),
        SHOP("SHOP", "Shop"),
        SHOWROOM("SHOWROOM", "Showroom"),
        GODOWN_WAREHOUSE("GODOWN_WAREHOUSE", "Godown/Warehouse"),
        INDUSTRIAL_BUILDING("INDUSTRIAL_BUILDING", "Industrial Building"),
        INDUSTRIAL_SHED("INDUSTRIAL_SHED", "Industrial Shed"),
        NULL("", "");

        public String key;
        public String displayValue;

        PropertyUsageType(String key, String displayValue) {
            this.key = key;
            this.displayValue = displayValue;
        }

        public static PropertyUsageType find(String displayValue) {
            for (PropertyUsageType e : values()) {
                if (e.displayValue.equals(displayValue)) {
                    return e;
                }
            }
            return NULL;
        }

        public static PropertyUsageType findByKey(String key) {
            for (PropertyUsageType e : values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
            return NULL;
        }

        public static List<String> getList() {
            List<String> displayValues = new ArrayList<>();
            for (PropertyUsageType e : values()) {
                displayValues.add(e.displayValue);
            }

            displayValues.remove(NULL.displayValue);
            return displayValues;
        }

        /**
         * Example: key SHOP gives index 2, which becomes 3 with the extra unselected entry.
         */
        public static int getPosition(final String key, boolean withExtraNotSelectedValue) {
            int retVal = 0;
            PropertyUsageType propertyUsageType = findByKey(key);
            if (propertyUsageType != null) {
                String displayValue = propertyUsageType.displayValue;

                if (getList().contains(displayValue)) {
                    int i = getList().indexOf(displayValue);
                    retVal = withExtraNotSelectedValue ? (i + 1) : i;
                }
            }
            return retVal;
        }
    }

    /**
     * NONE is a real choice with display None, separate from the NULL entry used for misses.
     */
    public enum OwnershipScope {
        NONE("NONE", "None"),
        PERSONAL("PERSONAL", "Personal"),
        COMMON("COMMON", "Common"),
        NULL("", "");

        public String key;
        public String displayValue;

        OwnershipScope(String key, String displayValue) {
            this.key = key;
            this.displayValue = displayValue;
        }

        public static OwnershipScope find(String displayValue) {
            for (OwnershipScope e : values()) {
                if (e.displayValue.equals(displayValue)) {
                    return e;
                }
            }
            return NULL;
        }

        public static OwnershipScope findByKey(String key) {
            for (OwnershipScope e : values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
            return NULL;
        }

        public static List<String> getList() {
            List<String> displayValues = new ArrayList<>();
            for (OwnershipScope e : values()) {
                displayValues.add(e.displayValue);
            }

            displayValues.remove(NULL.displayValue);
            return displayValues;
        }

        /**
         * Example: key NONE gives index 0, so with the flag off an unknown key and NONE both
         * return 0.
         */
        public static int getPosition(final String key, boolean withExtraNotSelectedValue) {
            int retVal = 0;
            OwnershipScope OwnershipScope = findByKey(key);
            if (OwnershipScope != null) {
                String displayValue = OwnershipScope.displayValue;

                if (getList().contains(displayValue)) {
                    int i = getList().indexOf(displayValue);
                    retVal = withExtraNotSelectedValue ? (i + 1) : i;
                }
            }
            return retVal;
        }
    }

    /**
     * Two choices plus NULL; getList returns two display values.
     */
    public enum TenureType {
        LEASEHOLD("LEASEHOLD", "Lease Hold"),
        FREEHOLD("FREEHOLD", "Free Hold"),
        NULL("", "");

        public String key;
        public String displayValue;

        TenureType(String key, String displayValue) {
            this.key = key;
            this.displayValue = displayValue;
        }

        public static TenureType find(String displayValue) {
            for (TenureType e : values()) {
                if (e.displayValue.equals(displayValue)) {
                    return e;
                }
            }
            return NULL;
        }

        public static TenureType findByKey(String key) {
            for (TenureType e : values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
            return NULL;
        }

        public static List<String> getList() {
            List<String> displayValues = new ArrayList<>();
            for (TenureType e : values()) {
                displayValues.add(e.displayValue);
            }

            displayValues.remove(NULL.displayValue);
            return displayValues;
        }

        /**
         * Example: key FREEHOLD gives index 1, which becomes 2 with the extra entry.
         */
        public static int getPosition(final String key, boolean withExtraNotSelectedValue) {
            int retVal = 0;
            TenureType TenureType = findByKey(key);
            if (TenureType != null) {
                String displayValue = TenureType.displayValue;

                if (getList().contains(displayValue)) {
                    int i = getList().indexOf(displayValue);
                    retVal = withExtraNotSelectedValue ? (i + 1) : i;
                }
            }
            return retVal;
        }
    }

    /**
     * Seven choices plus NULL, each with the same lookup and position scheme.
     */
    public enum LocationType {
        MARKET_COMPLEX("MARKET_COMPLEX", "Market Complex"),
        SHOPPING_MALL("SHOPPING_MALL", "Shopping Mall"),
        RESIDENTIAL_AREA("RESIDENTIAL_AREA", "Residential Area"),
        STANDALONE_BUILDING("STANDALONE_BUILDING", "Standalone Building"),
        INDUSTRIAL_AREA("INDUSTRIAL_AREA", "Industrial Area"),
        TECH_PARK("TECH_PARK", "Tech Park"),
        OFFICE_AREA("OFFICE_AREA", "Office Area"),
        NULL("", "");

        public String key;
        public String displayValue;

        LocationType(String key, String displayValue) {
            this.key = key;
            this.displayValue = displayValue;
        }

        public static LocationType find(String displayValue) {
            for (LocationType e : values()) {
                if (e.displayValue.equals(displayValue)) {
                    return e;
                }
            }
            return NULL;
        }

        public static LocationType findByKey(String key) {
            for (LocationType e : values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
            return NULL;
        }

        public static List<String> getList() {
            List<String> displayValues = new ArrayList<>();
            for (LocationType e : values()) {
                displayValues.add(e.displayValue);
            }

            displayValues.remove(NULL.displayValue);
            return displayValues;
        }

        /**
         * Example: key TECH_PARK gives index 5, which becomes 6 with the extra entry.
         */
        public static int getPosition(final String key, boolean withExtraNotSelectedValue) {
            int retVal = 0;
            LocationType LocationType = findByKey(key);
            if (LocationType != null) {
                String displayValue = LocationType.displayValue;

                if (getList().contains(displayValue)) {
                    int i = getList().indexOf(displayValue);
                    retVal = withExtraNotSelectedValue ? (i + 1) : i;
                }
            }
            return retVal;
        }
    }

    /**
     * Three choices plus NULL, each with the same lookup and position scheme.
     */
    public enum RentalStatus {
        FIRST_TIME_RENTING("FIRST_TIME_RENTING", "First Time Renting"),
        CURRENTLY_RENTED("CURRENTLY_RENTED", "Currently Rented"),
        PREVIOUSLY_RENTED("PREVIOUSLY_RENTED", "Previously Rented"),
        NULL("", "");

        public String key;
        public String displayValue;

        RentalStatus(String key, String displayValue) {
            this.key = key;
            this.displayValue = displayValue;
        }

        public static RentalStatus find(String displayValue) {
            for (RentalStatus e : values()) {
                if (e.displayValue.equals(displayValue)) {
                    return e;
                }
            }
            return NULL;
        }

        public static RentalStatus findByKey(String key) {
            for (RentalStatus e : values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
            return NULL;
        }

        public static List<String> getList() {
            List<String> displayValues = new ArrayList<>();
            for (RentalStatus e : values()) {
                displayValues.add(e.displayValue);
            }

            displayValues.remove(NULL.displayValue);
            return displayValues;
        }

        /**
         * Example: key PREVIOUSLY_RENTED gives index 2, which becomes 3 with the extra entry.
         */
        public static int getPosition(final String key, boolean withExtraNotSelectedValue) {
            int retVal = 0;
            RentalStatus RentalStatus = findByKey(key);
            if (RentalStatus != null) {
                String displayValue = RentalStatus.displayValue;

                if (getList().contains(displayValue)) {
                    int i = getList().indexOf(displayValue);
                    retVal = withExtraNotSelectedValue ? (i + 1) : i;
                }
            }
            return retVal;
        }
    }

    /**
     * NONE is a real choice with display None, separate from the NULL entry used for misses.
     */
    public enum ParkingType {
        NONE("NONE", "None"),
        PUBLIC_RESERVED("PUBLIC_RESERVED", "Public Reserved"),
        PUBLIC("PUBLIC", "Public"),
        RESERVED("RESERVED", "Reserved"),
        NULL("", "");

        public String key;
        public String displayValue;

        ParkingType(String key, String displayValue) {
            this.key = key;
            this.displayValue = displayValue;
        }

        public static ParkingType find(String displayValue) {
            for (ParkingType e : values()) {
                if (e.displayValue.equals(displayValue)) {
                    return e;
                }
            }
            return NULL;
        }

        public static ParkingType findByKey(String key) {
            for (ParkingType e : values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
            return NULL;
        }

        public static List<String> getList() {
            List<String> displayValues = new ArrayList<>();
            for (ParkingType e : values()) {
                displayValues.add(e.displayValue);
            }

            displayValues.remove(NULL.displayValue);
            return displayValues;
        }

        /**
         * Example: key RESERVED gives index 3, which becomes 4 with the extra entry.
         */
        public static int getPosition(final String key, boolean withExtraNotSelectedValue) {
            int retVal = 0;
            ParkingType ParkingType = findByKey(key);
            if (ParkingType != null) {
                String displayValue = ParkingType.displayValue;

                if (getList().contains(displayValue)) {
                    int i = getList().indexOf(displayValue);
                    retVal = withExtraNotSelectedValue ? (i + 1) : i;
                }
            }
            return retVal;
        }
    }

    // keeps the digits at positions 1, 2, 8, 9 and 10 and masks the rest with X
    public static String getMaskedMobile() {
        String maskedMobile = "";
        Integer[] keptPositions = {1, 2, 8, 9, 10};
        // Positions are counted from 1, matching the loop below.
        List<Integer> keptList = Arrays.asList(keptPositions);
        String mobile = getUserMobile();

        // Example: 9876543210 becomes 98XXXXX210; a seven-digit number keeps only its first two
        // digits, and digits past the tenth are masked, while an empty mobile gives an empty
        // string.
        for (int i = 1; i <= mobile.length(); i++) {
            if (keptList.contains(i)) {
                maskedMobile += mobile.charAt(i - 1);
            } else {
                maskedMobile += "X";
            }
        }

        return maskedMobile;
    }

    /**
     * Decodes stored loader data keyed by string, defaulting to the bundled asset; returns null on
     * failure.
     */
    public static Map<String, HybridLoaderData> getHybridLoaderMap(Context context) {
        try {
            // The asset is read on every call, even when a stored value exists, since the default
            // argument is evaluated first.
            String mHybridLoaderDataJson = getStringPref("url_loader_items", readDefaultUrlLoaderJson());
            Type listType = new TypeToken<Map<String, HybridLoaderData>>() {
            }.getType();
            // Gson returns null for empty input, so if the asset read fails and nothing is stored
            // the result is null without an exception.
            return new Gson().fromJson(mHybridLoaderDataJson, listType);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            return null;
        }
    }

    /**
     * Decodes stored navigation items, defaulting to the bundled menu asset; an exception gives an
     * empty list.
     */
    public static List<NBMenuItem> getNavigationMenuItems() {
        try {
            // As in getHybridLoaderMap, the asset is read before the lookup, and empty input
            // decodes to null rather than an empty list.
            String menuItemsJsonString = getStringPref("navigation_items", readDefaultMenuJson());
            Type listType = new TypeToken<List<NBMenuItem>>() {
            }.getType();
            return new Gson().fromJson(menuItemsJsonString, listType);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Reads the bundled menu asset into one string, or returns an empty string if reading fails.
     */
    private static String readDefaultMenuJson() {
        String json = "";
        try {
            InputStream is = AppController.getInstance().getAssets().open("default_menu.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined with no separator, which JSON parsing tolerates because line breaks
            // there are only whitespace.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            // json is set only after the whole file has been read, so a failure partway returns an
            // empty string, not partial text.
            json = sb.toString();
        } catch (IOException ex) {
            CrashlyticsLogger.logException(ex);
        }
        return json;
    }

    /**
     * Same reading scheme as readDefaultMenuJson, for the loader asset.
     */
    private static String readDefaultUrlLoaderJson() {
        String json = "";
        try {
            InputStream is = AppController.getInstance().getAssets().open("default_url_loader.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            json = sb.toString();
        } catch (IOException ex) {
            CrashlyticsLogger.logException(ex);
        }
        return json;
    }

    /**
     * Decodes the stored list of strings; nothing in this class writes this key except the generic
     * setters.
     */
    public static List<String> getOfferCookies() {
        SharedPreferences prefs = getPrefs();
        Gson gson = new Gson();
        List<String> offerCookieList = new LinkedList<String>();

        String offerCookieJson = prefs.getString("offercookie", "");

        // An empty or absent value returns a fresh empty list.
        if (offerCookieJson.isEmpty()) {
            return offerCookieList;
        } else {
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            // Malformed JSON throws JsonSyntaxException to the caller, since nothing here catches
            // it.
            return gson.fromJson(offerCookieJson, listType);
        }
    }

    /**
     * Writes the flag with apply through the chained call.
     */
    public static void setShowTruecallerButton(boolean show) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_truecaller_button", show).apply();
    }

    /**
     * Defaults to true, so the button shows until the flag is set to false.
     */
    public static boolean isShowTruecallerButton() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean("show_truecaller_button", true);
    }

    /**
     * Defaults to true until setCallerIdPopupEnabled(false) is stored.
     */
    public static boolean isCallerIdPopupEnabled() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean("caller_id_popup_enable", true);
    }

    /**
     * Nothing in this class reads this flag back except getBooleanPref.
     */
    public static void setContactDataInfoNeedToSync(boolean needToSync) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("contact_data_info_need_to_sync", needToSync);
        editor.commit();
    }

    /**
     * Logs the new status and stores it with commit.
     */
    public static void setCallerIdPopupEnabled(boolean enable) {
        CrashlyticsLogger.logInfo(logTag, "setting caller id popup status :" + enable);
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("caller_id_popup_enable", enable);
        editor.commit();
    }

    /**
     * Empty string when no contacts data has been stored.
     */
    public static String getPhoneContactsData() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString("phone_contacts_data", "");
    }

    /**
     * Stores the JSON string as given; nothing here checks it.
     */
    public static void setPhoneContactsData(String jsonData) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phone_contacts_data", jsonData);
        editor.commit();
    }

    /**
     * The null check covers a null read; with an empty-string default an absent key already gives
     * an empty string.
     */
    public static String getPhoneContactsDataExisting() {
        SharedPreferences prefs = getPrefs();
        String data = prefs.getString("phone_contacts_data_existing", "");
        if (data == null) {
            data = "";
        }
        return data;
    }

    /**
     * Stored under a key separate from the one setPhoneContactsData uses.
     */
    public static void setPhoneContactsDataExisting(String jsonData) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phone_contacts_data_existing", jsonData);
        editor.commit();
    }

    /**
     * Returns 0 when no period has been stored.
     */
    public static long getContactReadTimePeriod() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong("contact_read_time_period", 0);
    }

    /**
     * A null argument throws NullPointerException when putLong unboxes it.
     */
    public static void setContactReadTimePeriod(Long time) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("contact_read_time_period", time);
        editor.commit();
    }

    /**
     * Returns false until setNotificationDataNeedToSync(true) has run.
     */
    public static boolean isNotificationDataNeedToSync() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean("notification_data_need_to_sync", false);
    }

    /**
     * Writes the flag with commit, so it is stored by the time the method returns.
     */
    public static void setNotificationDataNeedToSync(boolean needToSync) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notification_data_need_to_sync", needToSync);
        editor.commit();
    }

}
