package com.selrezo.zallanex.utilities;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class InstallReferrerTracker implements com.android.installreferrer.a.c_2 {
    private final String tag = h.l.c.i_2.a(InstallReferrerTracker.class).a();
    private Context context;
    private com.android.installreferrer.a.a_2 referrerClient;

    public InstallReferrerTracker(Context context2, com.android.installreferrer.a.a_2 mReferrerClient) {
        this.context = context2;
        this.referrerClient = mReferrerClient;
        mReferrerClient.c(this);
    }

    public void b() {
        CrashlyticsLogger.logInfo(this.tag, "onInstallReferrerServiceDisconnected");
    }

    public void a(int responseCode) {
        if (responseCode != 0) {
            String str;
            String message;
            if (responseCode != 1) {
                if (responseCode != 2) {
                    return;
                }
                str = this.tag;
                message = "response FEATURE_NOT_SUPPORTED -- > API not available on the current Play Store app.";
            } else {
                str = this.tag;
                message = "response SERVICE_UNAVAILABLE -- > Connection couldn't be established.";
            }
            CrashlyticsLogger.logInfo(str, message);
        } else {
            CrashlyticsLogger.logInfo(this.tag, "response OK -- > Connection established");
            com.android.installreferrer.a.d_2 installRefInfo = this.referrerClient.a();
            if (installRefInfo != null) {
                String referrer = installRefInfo.b();
                long beginTimeStamps = installRefInfo.a();
                long clickTimeStamps = installRefInfo.c();
                Map extras = new HashMap();
                extras.put("referrer", referrer);
                extras.put("getInstallBeginTimestampSeconds", "" + beginTimeStamps);
                extras.put("getReferrerClickTimestampSeconds", "" + clickTimeStamps);
                AppUtils.getInstance().recordEventWithExtras("nbhseller_INSTALL_REF_PLAY", "OK", extras);
                SharedPrefs.setBooleanPref("install_referrer", false);
            }
        }
    }
}
