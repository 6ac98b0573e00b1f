package com.selrezo.zallanex.model;

import android.content.Context;

import com.selrezo.zallanex.utilities.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An NB_PUSH message: its "payload" data value is a JSON object (title, collapsedMessage,
 * expandedMessage, deepLink, deepLink_external, campaignName), with an optional banner {url} and
 * action buttons.
 */
public class NBPush {
    private JSONObject payloadObject = new JSONObject();
    private final List<NBPushButton> buttons = new ArrayList<>();

    public NBPush(Map<String, String> data, Context context) {
        try {
            payloadObject = new JSONObject(data.get("payload"));
        } catch (JSONException | NullPointerException exception) {
            CrashlyticsLogger.logException(exception);
        }
        JSONArray buttonArray = payloadObject.optJSONArray("buttons");
        for (int i = 0; buttonArray != null && i < buttonArray.length(); i++) {
            JSONObject button = buttonArray.optJSONObject(i);
            if (button != null)
                buttons.add(new NBPushButton(button.optString("actionName"), button.optString("iconType"),
                        button.optString("endPointURL"), button.optString("methodType"), button.optString("formParams")));
        }
    }

    public JSONObject getPayloadObject() {
        return payloadObject;
    }

    public boolean hasBanner() {
        return getBannerObject() != null;
    }

    public JSONObject getBannerObject() {
        return payloadObject.optJSONObject("banner");
    }

    public List<NBPushButton> getButtons() {
        return buttons;
    }
}
