package com.moengage.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.moengage.core.model.DataType;
import com.moengage.core.model.RemoteConfiguration;
import com.moengage.core.model.UserAttribute;

import org.json.JSONObject;

/**
 * What the SDK keeps between runs besides DeviceInfo: the user's attributes as last tracked
 * (forgotten on logout), and the raw remote config, its sync time and notification clicks.
 */
public class AttributeStore {
    private static AttributeStore instance;
    private final SharedPreferences attributes;
    private final SharedPreferences store;

    /**
     * Two files, so that clearing the user attributes with one clear() leaves the remote config,
     * the sync time and the click times in place.
     */
    private AttributeStore(Context context) {
        attributes = context.getSharedPreferences("moe_user_attributes", Context.MODE_PRIVATE);
        store = context.getSharedPreferences("moe_attribute_store", Context.MODE_PRIVATE);
    }

    public static AttributeStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AttributeStore.class) {
                if (instance == null) {
                    instance = new AttributeStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Only the raw text is persisted, so a reader has to parse it again.
     */
    public void saveRemoteConfig(RemoteConfiguration configuration, String rawJson) {
        store.edit().putString("remote_config", rawJson).apply();
    }

    public void setLastConfigSyncTime(long time) {
        store.edit().putLong("last_config_sync_time", time).apply();
    }

    /**
     * One key per notification id, each holding the click time in milliseconds. A repeat click on
     * the same id overwrites the earlier time.
     */
    public void updateNotificationClick(long notificationId) {
        store.edit().putLong("notification_clicked_" + notificationId, CoreUtils.currentTime()).apply();
    }

    /**
     * Keyed by the attribute's name, so tracking the same name again replaces the earlier entry.
     * Any failure, such as a null data type, is only logged.
     */
    public void saveAttribute(UserAttribute attribute) {
        try {
            JSONObject json = new JSONObject()
                    .put("value", attribute.getValue())
                    .put("data_type", attribute.getDataType().name())
                    .put("last_tracked_time", attribute.getLastTrackedTime());
            // apply makes the value readable from this object at once and writes it to disk later.
            attributes.edit().putString(attribute.getName(), json.toString()).apply();
        } catch (Exception e) {
            Logger.error("AttributeStore saveAttribute() : ", e);
        }
    }

    /**
     * The unique id is read back by CoreUtils.getSavedUniqueId.
     */
    public void saveUniqueIdAttribute(UserAttribute attribute) {
        saveAttribute(attribute);
    }

    /**
     * Null when nothing is stored under the name, or when the stored JSON no longer parses, for
     * example with an unknown data_type.
     */
    public UserAttribute getAttribute(String name) {
        String saved = attributes.getString(name, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            // The value always comes back as a string, whatever its type. data_type says how to
            // read it.
            return new UserAttribute(name, json.getString("value"),
                    DataType.valueOf(json.getString("data_type")), json.getLong("last_tracked_time"));
        } catch (Exception e) {
            Logger.error("AttributeStore getAttribute() : ", e);
            return null;
        }
    }

    /**
     * Clears only moe_user_attributes. The other file is left untouched.
     */
    void clearUserAttributes() {
        attributes.edit().clear().apply();
    }
}
