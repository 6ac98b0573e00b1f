package com.selrezo.zallanex;

import static com.selrezo.zallanex.ContactOwnerSignupTest.assertFinishedSignedIn;
import static com.selrezo.zallanex.PhoneSignupTest.openSignup;
import static com.selrezo.zallanex.PhoneSignupTest.page;
import static com.selrezo.zallanex.PhoneSignupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.selrezo.zallanex.ui.activity.NBGetMobileNumberActivity;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

/** Truecaller login on page 0 of the sign-up flow, with the Truecaller app on the device. */
@RunWith(RobolectricTestRunner.class)
public class TruecallerLoginTest {
    private ApiServer server;

    @Before
    public void startServerAndInstallTruecaller() throws Exception {
        server = ApiServer.start(ApiUrls.BASE_URL);
        SharedPrefs.setPropertyRegId("registered");
        PackageInfo truecaller = new PackageInfo();
        truecaller.packageName = "com.truecaller";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(truecaller);
    }

    /** Taps the Truecaller button on page 0 and hands back the Truecaller app's answer. */
    private static void answerFromTruecaller(NBOwnerContactSignupNewFlow flow, int resultCode, Intent answer) {
        assertEquals(View.VISIBLE, page(flow, 0).findViewById(R.id.trueCallerButtonCustom).getVisibility());
        page(flow, 0).findViewById(R.id.com_truecaller_android_sdk_truebutton).performClick();
        Intent ask = shadowOf(flow).getNextStartedActivityForResult().intent;
        assertEquals("com.truecaller", ask.getPackage());
        shadowOf(flow).receiveResult(ask, resultCode, answer);
    }

    private static Intent profile(String phoneNumber) {
        return new Intent().putExtra("firstName", "Sunil").putExtra("lastName", "Verma")
                .putExtra("phoneNumber", phoneNumber).putExtra("email", "sunil@example.com");
    }

    @Test
    public void sharedProfileLogsTheUserIn() throws Exception {
        NBOwnerContactSignupNewFlow flow = openSignup();
        answerFromTruecaller(flow, Activity.RESULT_OK, profile("+919876520001"));

        assertFinishedSignedIn(flow);
        assertEquals("+919876520001", SharedPrefs.getUserMobile());
        assertEquals("Sunil Verma", SharedPrefs.getUserName());
        assertTrue(server.lastCall("api/v1/login/truecaller/9876520001").param("data").contains("\"email\":\"sunil@example.com\""));
        waitFor(() -> SharedPrefs.getUserFirebaseAuthToken().equals(FirebaseAuth.getInstance().getCurrentToken()));
    }

    @Test
    public void truecallerErrorLeavesThePhoneField() throws Exception {
        NBOwnerContactSignupNewFlow flow = openSignup();
        int calls = server.calls.size();
        answerFromTruecaller(flow, Activity.RESULT_CANCELED, null);

        ShadowLooper.idleMainLooper();
        assertEquals("Failed sharing - Reason: 0", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flow.pager.getCurrentItem());
        assertTrue(page(flow, 0).findViewById(R.id.mobileNumber).isEnabled());
        assertEquals(calls, server.calls.size());
        assertFalse(flow.isFinishing());
    }

    @Test
    public void numberThatIsNotIndianAsksForThePhoneNumber() throws Exception {
        NBOwnerContactSignupNewFlow flow = openSignup();
        answerFromTruecaller(flow, Activity.RESULT_OK, profile("+14155550123"));

        waitFor(() -> "Phone number is required".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(NBGetMobileNumberActivity.class.getName(), shadowOf(flow).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(SharedPrefs.isLoggedIn());
        assertFalse(flow.isFinishing());
    }
}
