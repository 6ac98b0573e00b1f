package com.moe.pushlibrary.utils;

import com.moengage.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAction {
    /**
     * {"EVENT_ACTION": action, "EVENT_ATTRS": attributes as JSON text}, the form FilterEvaluator
     * reads.
     */
    public static JSONObject buildEventJson(String action, JSONObject attributes) {
        JSONObject event = new JSONObject();
        try {
            event.put("EVENT_ACTION", action);
            // The attributes go in as JSON text, not as a nested object. A null attributes object
            // throws here and is not caught.
            event.put("EVENT_ATTRS", attributes.toString());
        } catch (JSONException e) {
            Logger.error("EventAction buildEventJson() : ", e);
        }
        // After a JSONException the partly filled object is still returned.
        return event;
    }
}
