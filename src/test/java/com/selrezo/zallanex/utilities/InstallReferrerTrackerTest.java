package com.selrezo.zallanex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.ui.activity.SplashActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.PlayStoreReferrerService;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTrackerTest {

    // SharedPrefs keeps the first test's context, so each test sets the first-run flag itself.
    private Application firstRun() {
        // Set through SharedPrefs before the app starts, so every test begins on a first run.
        SharedPrefs.setBooleanPref("install_referrer", true);
        return RuntimeEnvironment.getApplication();
    }

    private void startApp(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartRecordsThePlayReferrerAndClearsTheFlag() {
        Application app = firstRun();
        // The timestamps are in seconds, and the hit reports them back as decimal strings.
        PlayStoreReferrerService.install(app).recordInstall(app.getPackageName(), "utm_source=newsletter", 1700000000L, 1700000060L);

        startApp(app);
        // The count is taken after the first start, so the second start can be checked to add no
        // hit.
        int hits = AppController.propertyTracker.hits.size();
        // The referrer hit is the last one this start records.
        Map<String, String> hit = AppController.propertyTracker.hits.get(hits - 1);
        assertEquals("nbhseller_INSTALL_REF_PLAY", hit.get("&ec"));
        assertEquals("OK", hit.get("&ea"));
        assertEquals("utm_source=newsletter", hit.get("referrer"));
        assertEquals("1700000000", hit.get("getReferrerClickTimestampSeconds"));
        assertEquals("1700000060", hit.get("getInstallBeginTimestampSeconds"));
        assertFalse(SharedPrefs.getBooleanPref("install_referrer", true));

        // The flag was cleared by the first start, so a second start must not report the referrer
        // again.
        startApp(app);
        assertEquals(hits, AppController.propertyTracker.hits.size());
    }

    @Test
    public void unavailableServiceIsLoggedAndLeavesTheFlag() {
        Application app = firstRun();
        PlayStoreReferrerService.install(app);
        // Binding to the referrer service fails, so the app gets SERVICE_UNAVAILABLE instead of a
        // referrer.
        shadowOf(app).declareComponentUnbindable(PlayStoreReferrerService.COMPONENT);

        startApp(app);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.startsWith("response SERVICE_UNAVAILABLE")));
        assertTrue(AppController.propertyTracker.hits.stream().noneMatch(hit -> "nbhseller_INSTALL_REF_PLAY".equals(hit.get("&ec"))));
        // A failed read leaves the first-run flag set.
        assertTrue(SharedPrefs.getBooleanPref("install_referrer", true));
    }
}
