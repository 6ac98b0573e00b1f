package com.moengage.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.moengage.core.model.RemoteConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * The device's and the SDK's settings, kept in SharedPreferences. A value read under two names is
 * one stored value: the push token (getPushToken, getPushId), the token sent to the server
 * (isTokenRegistered, setFcmTokenPresent), data tracking (isTrackingOptedOut,
 * isDataTrackingOptedOut) and the account state (isAccountEnabled, isSdkDisabled).
 */
public class DeviceInfo {
    /**
     * Set by MoEngage.initialise before its first getInstance; nothing in the SDK reads it.
     */
    static boolean enabled;
    private static DeviceInfo instance;
    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Every setting lives in the one moe_device_info file, under a fixed key per setting.
     */
    private DeviceInfo(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("moe_device_info", Context.MODE_PRIVATE);
    }

    /**
     * The first caller fixes the instance. Later calls reuse it, whatever context they pass.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getPushToken() {
        return preferences.getString("push_token", null);
    }

    public String getPushId() {
        return getPushToken();
    }

    /**
     * Storing null removes the key, so getPushToken returns null again.
     */
    public void setPushToken(String token) {
        preferences.edit().putString("push_token", token).apply();
    }

    /**
     * False until setFcmTokenPresent(true) is stored.
     */
    public boolean isTokenRegistered() {
        return preferences.getBoolean("fcm_token_present", false);
    }

    public void setFcmTokenPresent(boolean present) {
        putBoolean("fcm_token_present", present);
    }

    public void setMiTokenPresent(boolean present) {
        putBoolean("mi_token_present", present);
    }

    public String getMiPushId() {
        return preferences.getString("mi_push_id", null);
    }

    public boolean isDeviceRegistered() {
        return preferences.getBoolean("device_registered", false);
    }

    public void setDeviceRegistered(boolean registered) {
        putBoolean("device_registered", registered);
    }

    public String getGaid() {
        return preferences.getString("gaid", null);
    }

    public void setGaid(String gaid) {
        preferences.edit().putString("gaid", gaid).apply();
    }

    /**
     * Created on the first call and kept across runs. Clearing the app's data produces a new one.
     */
    public String getUniqueId() {
        return getOrCreateId("unique_id");
    }

    /**
     * Kept separately from getUniqueId, so each key gets its own UUID.
     */
    public String getSdkInstanceId() {
        return getOrCreateId("sdk_instance_id");
    }

    /**
     * 0 when the package info can't be read. This is the integer version code, not the version
     * name.
     */
    public int getAppVersion() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public String getAppVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? null : packageInfo.versionName;
    }

    public boolean shouldSkipAppVersionName() {
        return preferences.getBoolean("skip_app_version_name", false);
    }

    public boolean isSegmentIntegration() {
        return preferences.getBoolean("segment_integration", false);
    }

    /**
     * How long a tracked attribute is not sent again: the remote config's u_a_c_t.
     */
    public long getAttributeTrackingTolerance() {
        // SdkSettings is read on every call, so a new sync takes effect at once. Before any sync,
        // the RemoteConfiguration defaults apply.
        return getRemoteConfiguration().getUserAttributeCacheTime();
    }

    /**
     * The unique-id patterns the remote config blocks (b_uid_r).
     */
    public List<String> getUniqueIdConfig() {
        // Same source as getAttributeTrackingTolerance. Before a sync this holds the
        // RemoteConfiguration default.
        return getRemoteConfiguration().getBlockedUniqueIds();
    }

    /**
     * Defaults to true, so an account counts as enabled until false is stored.
     */
    public boolean isAccountEnabled() {
        return preferences.getBoolean("account_enabled", true);
    }

    public boolean isSdkDisabled() {
        return !isAccountEnabled();
    }

    public boolean isTrackingOptedOut() {
        return preferences.getBoolean("data_tracking_opted_out", false);
    }

    public boolean isDataTrackingOptedOut() {
        return isTrackingOptedOut();
    }

    public boolean isPushOptedOut() {
        return preferences.getBoolean("push_opted_out", false);
    }

    public void setPushOptOut(boolean optedOut) {
        putBoolean("push_opted_out", optedOut);
    }

    public boolean isInAppOptedOut() {
        return preferences.getBoolean("in_app_opted_out", false);
    }

    public boolean isAdvertisingIdOptedOut() {
        return preferences.getBoolean("gaid_opted_out", false);
    }

    public void setGaidOptOut(boolean optedOut) {
        putBoolean("gaid_opted_out", optedOut);
    }

    /**
     * Package-private. Core code such as CoreUtils.getAndroidId reads it before touching the
     * system id.
     */
    boolean isAndroidIdOptedOut() {
        return preferences.getBoolean("android_id_opted_out", false);
    }

    public void setAndroidIdOptOut(boolean optedOut) {
        putBoolean("android_id_opted_out", optedOut);
    }

    /**
     * Package-private. CoreUtils.getCarrierName checks it before asking TelephonyManager.
     */
    boolean isCarrierNameOptedOut() {
        return preferences.getBoolean("carrier_name_opted_out", false);
    }

    public void setCarrierNameOptOut(boolean optedOut) {
        putBoolean("carrier_name_opted_out", optedOut);
    }

    public boolean isMessagingOptedOut() {
        return preferences.getBoolean("messaging_opted_out", false);
    }

    public boolean isMessagingEnabled() {
        return preferences.getBoolean("messaging_enabled", false);
    }

    /**
     * -1 when MoEngage.Builder was given no small icon.
     */
    public int getSmallIcon() {
        return preferences.getInt("small_icon", -1);
    }

    public void setSmallIcon(int icon) {
        putInt("small_icon", icon);
    }

    public void setLargeIcon(int icon) {
        putInt("large_icon", icon);
    }

    /**
     * A colour resource id, or -1 when none was given.
     */
    public int getNotificationColor() {
        return preferences.getInt("notification_color", -1);
    }

    public void setNotificationColor(int color) {
        putInt("notification_color", color);
    }

    /**
     * Removing the key makes getNotificationColor fall back to -1.
     */
    public void resetNotificationColor() {
        preferences.edit().remove("notification_color").apply();
    }

    public void setNotificationTone(String tone) {
        preferences.edit().putString("notification_tone", tone).apply();
    }

    public void setNotificationType(int type) {
        putInt("notification_type", type);
    }

    public void setSenderId(String senderId) {
        preferences.edit().putString("sender_id", senderId).apply();
    }

    public void setBaiduKey(String key) {
        preferences.edit().putString("baidu_key", key).apply();
    }

    /**
     * Stored as a set, so order and duplicates are lost. A null list throws NullPointerException.
     */
    public void setInAppOptOutList(ArrayList<String> activities) {
        preferences.edit().putStringSet("in_app_opt_out_list", new HashSet<>(activities)).apply();
    }

    /**
     * Same rules as the in-app list: set semantics, and a null list throws.
     */
    public void setActivityTrackingOptOutList(ArrayList<String> activities) {
        preferences.edit().putStringSet("activity_tracking_opt_out_list", new HashSet<>(activities)).apply();
    }

    public void setBackStackBuilderOptOut(boolean optedOut) {
        putBoolean("back_stack_builder_opted_out", optedOut);
    }

    public void setLocationOptOut(boolean optedOut) {
        putBoolean("location_opted_out", optedOut);
    }

    public void setGeofenceOptOut(boolean optedOut) {
        putBoolean("geofence_opted_out", optedOut);
    }

    public void setPushRegistrationEnabled(boolean enabled) {
        putBoolean("push_registration_enabled", enabled);
    }

    public void setLocationServices(boolean enabled) {
        putBoolean("location_services", enabled);
    }

    public void setOptOutNotificationLargeIcon(boolean optedOut) {
        putBoolean("notification_large_icon_opted_out", optedOut);
    }

    public void setBackgroundSyncEnabled(boolean enabled) {
        putBoolean("background_sync_enabled", enabled);
    }

    public void setRealTimeTriggerBackgroundSyncEnabled(boolean enabled) {
        putBoolean("real_time_trigger_background_sync_enabled", enabled);
    }

    public void setInstantAppEnabled(boolean enabled) {
        putBoolean("instant_app_enabled", enabled);
    }

    /**
     * apply makes the value readable from this object at once. The disk write happens later, and a
     * write error is not reported.
     */
    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * synchronized so two threads can't both find no id and store different UUIDs. The first id
     * written stays for the process.
     */
    private synchronized String getOrCreateId(String key) {
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }

    /**
     * Null on NameNotFoundException or any other failure. The callers turn that into 0 or null.
     */
    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The config of the last sync, or the defaults before one.
     */
    private RemoteConfiguration getRemoteConfiguration() {
        // Without a synced config, each call makes a fresh default object, so changes to it are
        // not kept.
        RemoteConfiguration configuration = SdkSettings.getInstance().getRemoteConfig();
        return configuration != null ? configuration : new RemoteConfiguration();
    }
}
