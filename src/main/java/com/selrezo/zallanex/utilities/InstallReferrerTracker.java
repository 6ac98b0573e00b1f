/*
 * Reads the Play Store install referrer and reports it as an analytics event. The constructor
 * starts the connection at once, and the client answers through onInstallReferrerSetupFinished
 * with a response code. On OK, the referrer and its two timestamps are read, sent as the
 * nbhseller_INSTALL_REF_PLAY event, and the install_referrer preference is set to false. Any other
 * outcome is at most logged to Crashlytics.
 */
package com.selrezo.zallanex.utilities;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.HashMap;
import java.util.Map;

public final class InstallReferrerTracker implements InstallReferrerStateListener {
    private final String tag = InstallReferrerTracker.class.getSimpleName();
    private Context context;
    private InstallReferrerClient referrerClient;

    /**
     * Both fields are assigned before startConnection, because the callbacks read referrerClient.
     */
    public InstallReferrerTracker(Context context, InstallReferrerClient mReferrerClient) {
        this.context = context;
        this.referrerClient = mReferrerClient;
        mReferrerClient.startConnection(this);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        CrashlyticsLogger.logInfo(this.tag, "onInstallReferrerServiceDisconnected");
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Codes other than OK, SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED return without
        // logging anything.
        if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
            String message;
            if (responseCode != InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                    return;
                }
                message = "response FEATURE_NOT_SUPPORTED -- > API not available on the current Play Store app.";
            } else {
                message = "response SERVICE_UNAVAILABLE -- > Connection couldn't be established.";
            }
            CrashlyticsLogger.logInfo(this.tag, message);
        } else {
            CrashlyticsLogger.logInfo(this.tag, "response OK -- > Connection established");
            ReferrerDetails installRefInfo;
            try {
                installRefInfo = this.referrerClient.getInstallReferrer();
            } catch (RemoteException e) {
                CrashlyticsLogger.logException(e);
                return;
            }
            if (installRefInfo != null) {
                String referrer = installRefInfo.getInstallReferrer();
                // Both timestamps are in seconds and are sent as decimal strings.
                long beginTimeStamps = installRefInfo.getInstallBeginTimestampSeconds();
                long clickTimeStamps = installRefInfo.getReferrerClickTimestampSeconds();
                Map extras = new HashMap();
                extras.put("referrer", referrer);
                extras.put("getInstallBeginTimestampSeconds", "" + beginTimeStamps);
                extras.put("getReferrerClickTimestampSeconds", "" + clickTimeStamps);
                AppUtils.getInstance().recordEventWithExtras("nbhseller_INSTALL_REF_PLAY", "OK", extras);
                // Cleared only after a non-null referrer has been recorded.
                SharedPrefs.setBooleanPref("install_referrer", false);
            }
        }
    }
}
