package com.selrezo.zallanex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.utilities.InstallReferrerTracker;
import com.selrezo.zallanex.events.BackgroundTask;
import com.selrezo.zallanex.utilities.SharedPrefs;

/**
 * The launcher: restores the login state the first screen needs and opens HomeActivity, handing
 * on a notification tap's extras (messageType, uniqueCode, deeplink, route). Until the install
 * referrer is recorded (the "install_referrer" flag), it asks the Play Store for it.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before HomeActivity starts, so its first screen sees the stored login.
        AppController.getInstance().isRegistered = SharedPrefs.isLoggedIn();
        // The flag defaults to true, so an install that never wrote it asks for the referrer. The
        // tracker is created and not kept.
        if (SharedPrefs.getBooleanPref("install_referrer", true))
            new InstallReferrerTracker(getApplicationContext(), InstallReferrerClient.newBuilder(this).build());
        // The background syncs: the signed-in user's contacts, and notification events left pending.
        if (SharedPrefs.isLoggedIn())
            AppController.getInstance().runHooks(BackgroundTask.RUN_CONTACT_DATA_SYNC_SERVICE);
        if (SharedPrefs.isNotificationDataNeedToSync())
            AppController.getInstance().runHooks(BackgroundTask.NOTIFICATION_DATA_SYNC_SERVICE);
        Intent home = new Intent(this, HomeActivity.class);
        // Null on a plain launch. A notification tap carries its extras here.
        if (getIntent().getExtras() != null)
            home.putExtras(getIntent().getExtras());
        startActivity(home);
        // Finished, so back from HomeActivity leaves the app instead of coming back here.
        finish();
    }
}
