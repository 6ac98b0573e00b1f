package com.moengage.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log. Levels run from 1 (errors only) to 5 (verbose); a message is written when its
 * level is at most the level set, and only in a debuggable app unless the log status was set to
 * true.
 */
public class Logger {
    private static final String TAG = "MoEngage";
    /**
     * Default 2: errors and warnings only.
     */
    private static int logLevel = 2;
    private static boolean logStatus;
    /**
     * False until initialise runs. Before then, only logStatus lets messages through.
     */
    private static boolean debuggable;

    /**
     * Not range-checked. 0 or less drops every message, and 5 or more lets all of them through.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogStatus(boolean status) {
        logStatus = status;
    }

    public static void initialise(Context context) {
        // FLAG_DEBUGGABLE mirrors android:debuggable, which debug builds set.
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void error(String message) {
        log(1, message, null);
    }

    public static void error(String message, Throwable throwable) {
        log(1, message, throwable);
    }

    public static void warn(String message) {
        log(2, message, null);
    }

    public static void warn(String message, Throwable throwable) {
        log(2, message, throwable);
    }

    public static void info(String message) {
        log(3, message, null);
    }

    public static void debug(String message) {
        log(4, message, null);
    }

    public static void debug(String message, Throwable throwable) {
        log(4, message, throwable);
    }

    public static void verbose(String message) {
        log(5, message, null);
    }

    // The names the config and device-add tasks use.
    public static void logInfo(String message) {
        info(message);
    }

    public static void logWarning(String message) {
        warn(message);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logError(String message, Throwable throwable) {
        error(message, throwable);
    }

    public static void logException(String message, Throwable throwable) {
        error(message, throwable);
    }

    private static void log(int level, String message, Throwable throwable) {
        // At the default level 2, info (3) and finer are dropped. A release build prints nothing
        // unless setLogStatus(true) was called.
        if (level > logLevel || !(logStatus || debuggable)) {
            return;
        }
        // Level 1 is Log.ERROR (6) and level 5 is Log.VERBOSE (2).
        Log.println(7 - level, TAG, throwable == null ? message
                : message + "\n" + Log.getStackTraceString(throwable));
    }
}
