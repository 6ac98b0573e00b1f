/*
 * Stand-in for the Truecaller SDK (not served), a sign-in service: its login button, usable when
 * the Truecaller app is on the device; a tap asks that app for the profile through the client.
 */
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.Button;

public class TrueButton extends Button {
    static final String TRUECALLER_PACKAGE = "com.truecaller";

    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isUsable() {
        try {
            getContext().getPackageManager().getPackageInfo(TRUECALLER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setTrueClient(TrueClient trueClient) {
        setOnClickListener(view -> trueClient.getTruecallerUserProfile((Activity) getContext()));
    }
}
