package com.moe.pushlibrary;

import android.app.Application;
import android.content.Context;

import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.utils.EventAction;
import com.moengage.core.Logger;
import com.moengage.core.TaskManager;
import com.moengage.core.attribute.AttributeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's entry point to the SDK after MoEngage.initialise: user state, events and logout.
 */
public class MoEHelper {
    private static MoEHelper instance;
    private final Context context;
    private Application application;
    // Kept for the periodic event upload, which goes to an API this slice doesn't call.
    private long flushInterval;
    private boolean periodicFlushEnabled;

    private MoEHelper(Context context) {
        this.context = context;
    }

    /**
     * The instance keeps the application context, not the one passed, so an activity passed here
     * is not held. After the first call the context argument has no effect.
     */
    public static MoEHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MoEHelper.class) {
                if (instance == null) {
                    instance = new MoEHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Tracks whether the user had the app before (an update) or not (a fresh install) as the
     * user attribute USER_ATTRIBUTE_EXISTING_USER.
     */
    public void setExistingUser(boolean existing) {
        // If building the JSON fails, nothing is tracked and only an error is logged.
        try {
            new AttributeManager(context).trackUserAttribute(
                    new JSONObject().put("USER_ATTRIBUTE_EXISTING_USER", existing));
        } catch (JSONException e) {
            Logger.error("MoEHelper setExistingUser() : ", e);
        }
    }

    public void logoutUser() {
        TaskManager.getInstance(context).logout(false);
    }

    /**
     * A null attributes object throws NullPointerException inside buildEventJson, whose catch
     * covers only JSONException.
     */
    public void trackEvent(String action, JSONObject attributes) {
        TaskManager.getInstance(context).trackEvent(new Event(EventAction.buildEventJson(action, attributes)));
    }

    /**
     * Null until registerActivityLifecycle runs. MoEngage.initialise skips that call under segment
     * integration.
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Keeps the application for add-ons such as Mi push; the activity tracking and in-app
     * display that would follow activities aren't part of this SDK slice.
     */
    public void registerActivityLifecycle(Application application) {
        this.application = application;
    }

    public void setFlushInterval(long flushInterval) {
        this.flushInterval = flushInterval;
    }

    public void setPeriodicFlushEnabled(boolean periodicFlushEnabled) {
        this.periodicFlushEnabled = periodicFlushEnabled;
    }
}
