package com.moengage.push;

import android.content.Context;

import com.moengage.core.DeviceInfo;
import com.moengage.core.Logger;

import org.json.JSONObject;

public class MessagingManager {

    /**
     * Singleton instance of the MessagingManager.
     */
    private static MessagingManager instance = null;

    private MessagingHandler handler = null;

    /**
     * Private constructor for singleton pattern.
     */
    private MessagingManager() {
        // Runs once, when the singleton is created, so the module lookup happens only once.
        loadHandler();
    }

    /**
     * Returns the singleton instance of the MessagingManager.
     *
     * @return The singleton instance of the MessagingManager.
     */
    public static MessagingManager getInstance() {
        if (instance == null) {
            instance = new MessagingManager();
        }
        return instance;
    }

    /**
     * Loads the optional messaging module by reflection, if it is present.
     */
    private void loadHandler() {
        try {
            // Any failure here, such as a missing class or a failed cast, is caught and leaves
            // handler null.
            handler = (MessagingHandler) Class.forName("com.moengage.addon.messaging.a").newInstance();
            Logger.verbose("MoEMessagingManager:loadHandler Messaging module Enabled");
        } catch (Exception e) {
            Logger.info("MoEMessagingManager : loadHandler : did not find supported module: " + e.getMessage());
        }
    }

    /**
     * Returns the messaging handler when messaging is allowed, otherwise null.
     */
    public MessagingHandler getHandler(Context context) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // Both conditions must hold: the user has not opted out and messaging is enabled.
        if (!deviceInfo.isMessagingOptedOut() && deviceInfo.isMessagingEnabled()) {
            return handler;
        }
        // Callers get null both when messaging is disallowed and when no module was loaded.
        return null;
    }

    /**
     * The optional messaging module implements this and is created by reflection.
     */
    public interface MessagingHandler {
        void setEnabled(Context context, boolean state);

        void handleMessage(Context context, JSONObject payload);

        void clearData(Context context);
    }
}
