/*
 * Holds the settings of one action button: a label, an icon, the endpoint to call, a request or
 * deep-link method, and form parameters kept as raw JSON text. The constructor turns the method
 * and icon names into enum constants and falls back to POST and CHECK when a name matches no
 * constant. The form JSON is parsed only when getFormParams is called, not at construction.
 * Because the class is Serializable, an instance can be passed whole between components.
 */
package com.selrezo.zallanex.model;

import com.selrezo.zallanex.utilities.CrashlyticsLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBPushButton implements Serializable {

    /**
     * The constructor overwrites the empty default of formParams with params, so formParams can
     * end up null.
     */
    String actionName, endPointURL, formParams = "";
    MethodType methodType;
    IconType iconType;

    public NBPushButton(String actionName, String iconName, String Url, String methodType, String params) {
        this.actionName = actionName;
        this.endPointURL = Url;
        try {
            // valueOf needs the exact, case-sensitive constant name. For example, "post" or
            // "PATCH" does not match and also ends up as POST.
            this.methodType = MethodType.valueOf(methodType);
        } catch (IllegalArgumentException e) {
            this.methodType = MethodType.POST;
        }
        this.formParams = params;
        try {
            // Icons use the same fallback, so an unknown name such as "tick" gives CHECK.
            this.iconType = IconType.valueOf(iconName);
        } catch (IllegalArgumentException e) {
            this.iconType = IconType.CHECK;
        }
    }

    public String getActionName() {
        return actionName;
    }

    public String getEndPointURL() {
        return endPointURL;
    }

    /**
     * Flattens a JSON array of objects into one map, e.g. [{"a":"1"},{"b":"2","a":"3"}] gives
     * {a=3, b=2}. A later key replaces an earlier one. Non-object elements are skipped.
     * Unparseable or missing text is logged and whatever was collected so far is returned, so the
     * result is never null.
     */
    public Map<String, String> getFormParams() {
        Map<String, String> params = new HashMap<>();
        try {
            // The text is parsed on every call, so each caller gets a new map, and changing that
            // map leaves formParams unchanged.
            JSONArray jsonArray = new JSONArray(formParams);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns non-string values into text, so a JSON number 5 is
                        // stored as "5".
                        params.put(key, jsonObject.optString(key));
                    }
                }
            }

        } catch (JSONException | NullPointerException exception) {
            CrashlyticsLogger.logException(exception);
        }
        return params;
    }

    public IconType getIconType() {
        return iconType;
    }

    public MethodType getMethodType() {
        return methodType;
    }

    /**
     * iconType is not included in this text.
     */
    @Override
    public String toString() {
        return "NBPushButton{" +
                "actionName='" + actionName + '\'' +
                ", endPointURL='" + endPointURL + '\'' +
                ", methodType=" + methodType +
                ", formParams='" + formParams + '\'' +
                '}';
    }

    public enum IconType {
        CHECK, CROSS, VIEW, SCHEDULE, SKIP
    }

    /**
     * The constructor's method name must match one of these exactly; any other name becomes POST.
     */
    public enum MethodType {
        GET, POST, PUT, DELETE, DEEP_LINK, DEEP_LINK_EXTERNAL
    }
}
