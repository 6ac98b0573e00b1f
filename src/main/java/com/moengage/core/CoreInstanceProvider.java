package com.moengage.core;

import android.content.Context;

/**
 * Hands out the core that the config sync reports to.
 */
public class CoreInstanceProvider {
    /**
     * Always returns the TaskManager singleton. No separate instance is created.
     */
    public static TaskManager getCoreInstance(Context context) {
        return TaskManager.getInstance(context);
    }
}
