package com.selrezo.zallanex.model;

import android.content.Context;

import com.selrezo.zallanex.utilities.CrashlyticsLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An NB_PUSH message: its "payload" data value is a JSON object (title, collapsedMessage,
 * expandedMessage, deepLink, deepLink_external, campaignName), with an optional banner {url}.
 */
public class NBPush {
    private JSONObject payloadObject = new JSONObject();

    public NBPush(Map<String, String> data, Context context) {
        try {
            // A missing payload throws NullPointerException and bad JSON throws JSONException.
            // Both are logged and leave the empty object, so the getters never see null.
            payloadObject = new JSONObject(data.get("payload"));
        } catch (JSONException | NullPointerException exception) {
            CrashlyticsLogger.logException(exception);
        }
    }

    public JSONObject getPayloadObject() {
        return payloadObject;
    }

    public boolean hasBanner() {
        return getBannerObject() != null;
    }

    public JSONObject getBannerObject() {
        // Null when banner is absent or not an object, so hasBanner is false in both cases.
        return payloadObject.optJSONObject("banner");
    }
}
