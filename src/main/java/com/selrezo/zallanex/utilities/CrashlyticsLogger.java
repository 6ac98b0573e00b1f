/*
 * Thin wrapper over Firebase Crashlytics: logInfo, logDebug, logWarning and logError all write the
 * message as a breadcrumb to the same log and ignore the tag, while logException records a
 * non-fatal exception.
 */
package com.selrezo.zallanex.utilities;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsLogger {
    public static void logInfo(String tag, String info) {
        FirebaseCrashlytics.getInstance().log(info);
    }

    public static void logDebug(String tag, String debug) {
        FirebaseCrashlytics.getInstance().log(debug);
    }

    public static void logWarning(String tag, String warning) {
        FirebaseCrashlytics.getInstance().log(warning);
    }

    public static void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void logError(String tag, String error) {
        FirebaseCrashlytics.getInstance().log(error);
    }
}
