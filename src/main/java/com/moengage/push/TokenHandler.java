package com.moengage.push;

import android.content.Context;
import android.text.TextUtils;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.DeviceInfo;
import com.moengage.core.Logger;
import com.moengage.core.TaskManager;
import com.moengage.core.request.PayloadBuilder;

import org.json.JSONObject;

public class TokenHandler {
    private static TokenHandler instance;
    private final String registeredByKey = "registered_by";
    private final Object lock = new Object();
    private PushManager.TokenListener callback;

    private TokenHandler() {
    }

    public static TokenHandler getInstance() {
        if (instance == null) {
            synchronized (TokenHandler.class) {
                if (instance == null) {
                    instance = new TokenHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the |ID| prefix from the token.
     *
     * @param value token
     * @return stripped token value
     */
    private String stripIdPrefix(String value) {
        String idPrefix = "|ID|";
        if (!TextUtils.isEmpty(value) && value.startsWith(idPrefix)) {//remove prefix, if any
            value = value.substring(7);
        }
        return value;
    }

    /**
     * checks if the push token has been changed
     */
    private boolean isTokenChanged(Context context, String value) {
        boolean needsUpdate = false;
        // An empty value never counts as a change.
        if (!TextUtils.isEmpty(value)) {
            String oldRegId = DeviceInfo.getInstance(context).getPushToken();
            if (TextUtils.isEmpty(oldRegId) || !value.equals(oldRegId)) //delta change
                needsUpdate = true;

        }
        return needsUpdate;
    }

    private void trackRegistration(Context context, String regBy) {
        try {
            JSONObject attribute = new JSONObject();
            attribute.put("moe_p_reg", regBy);
            TaskManager.getInstance(context).trackDeviceAttribute(attribute);
        } catch (Exception e) {
            Logger.error("PushManager: trackDeviceAttributeForRegistration() : ", e);
        }
    }

    /**
     * Empty or null tokens are ignored. Errors are logged and not rethrown.
     */
    public void processToken(Context context, String value, String regBy) {
        if (!TextUtils.isEmpty(value)) {
            Logger.verbose("TokenHandler processToken() : Will try to process push token. Token: " + value + "\nregistered by: " + regBy);
            try {
                // Holding the lock makes the compare, track and persist steps atomic, so
                // concurrent calls cannot both see the token as changed.
                synchronized (lock) {
                    value = stripIdPrefix(value);

                    // The listener gets every processed token, even one that matches the stored
                    // token.
                    if (callback != null) {
                        callback.onTokenReceived(value);
                    }

                    // This is read before setPushToken, so the log shows the previous value.
                    String oldToken = DeviceInfo.getInstance(context).getPushToken();
                    boolean needsUpdate = isTokenChanged(context, value);

                    // The token event and the registration attribute are tracked only when the
                    // value differs from the stored token.
                    if(needsUpdate) {
                        PayloadBuilder payload = new PayloadBuilder();
                        payload.putString(registeredByKey, regBy);
                        MoEHelper.getInstance(context).trackEvent("TOKEN_EVENT", payload.getPayload());

                        /*
                        tracking reg attribute
                         */
                        trackRegistration(context, regBy);
                    }
                    else {
                        // The same token is still saved and registered again if the device was
                        // never registered.
                        if(!DeviceInfo.getInstance(context).isTokenRegistered())
                            needsUpdate = true;
                    }

                    // Set either by a changed token or by a device that is not yet registered.
                    if (needsUpdate) {
                        DeviceInfo.getInstance(context).setPushToken(value);    //persisting updated registration id
                        TaskManager.getInstance(context).getDeviceHelper().registerFcmToken(context);
                    }
                    Logger.verbose("TokenHandler processToken() oldId: = " + oldToken + " token = " + value + " --updating[true/false]: " + needsUpdate);

                }
            } catch (Exception e) {
                Logger.error("TokenHandler processToken() : Exception ", e);
            }
        }
    }
}
