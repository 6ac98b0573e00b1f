package com.moengage.inapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts clicks per campaign in SharedPreferences until they are reported.
 */
public class InAppStatsLogger {
    private static InAppStatsLogger instance;
    private final SharedPreferences clicks;

    private InAppStatsLogger(Context context) {
        clicks = context.getSharedPreferences("moe_in_app_clicks", Context.MODE_PRIVATE);
    }

    public static InAppStatsLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (InAppStatsLogger.class) {
                if (instance == null) {
                    instance = new InAppStatsLogger(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so two clicks on different threads can't read the same old count and lose one.
     * An unseen id starts at 0 and becomes 1; 3 becomes 4.
     */
    public synchronized void logClick(String campaignId) {
        clicks.edit().putInt(campaignId, clicks.getInt(campaignId, 0) + 1).apply();
    }
}
