/*
 * Stand-in for the Truecaller SDK (not served), a sign-in service: asks the Truecaller app for the
 * user's profile and hands its answer to the callback.
 */
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class TrueClient {
    static final int REQUEST_PROFILE = 100;
    private final ITrueCallback callback;

    public TrueClient(Context context, ITrueCallback callback) {
        this.callback = callback;
    }

    public void getTruecallerUserProfile(Activity activity) {
        Intent share = new Intent("com.truecaller.android.sdk.SHARE_PROFILE").setPackage(TrueButton.TRUECALLER_PACKAGE);
        activity.startActivityForResult(share, REQUEST_PROFILE);
    }

    /** True when the result was the Truecaller app's answer. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PROFILE)
            return false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onFailureProfileShared(new TrueError(resultCode));
            return true;
        }
        TrueProfile profile = new TrueProfile();
        profile.firstName = data.getStringExtra("firstName");
        profile.lastName = data.getStringExtra("lastName");
        profile.phoneNumber = data.getStringExtra("phoneNumber");
        profile.email = data.getStringExtra("email");
        callback.onSuccesProfileShared(profile);
        return true;
    }
}
