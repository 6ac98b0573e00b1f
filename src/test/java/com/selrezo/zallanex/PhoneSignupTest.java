package com.selrezo.zallanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.selrezo.zallanex.adapter.MainPagerAdapter;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.ui.activity.SplashActivity;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.Md5Utils;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.ApiServer;

/** Phone sign-up and login (NBOwnerContactSignupNewFlow pages 0-2) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignupTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(ApiUrls.BASE_URL);
        // The device's push token is registered already, so AFTER_LOGIN only signs in to Firebase.
        SharedPrefs.setPropertyRegId("registered");
    }

    /** The launcher (with "url" among its extras when given), then home. */
    static HomeActivity startApp(String url) {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (url != null) launch.putExtra("url", url);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Home's drawer list, laid out so that its rows exist. */
    static RecyclerView drawer(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.navigation_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list;
    }

    /** As a user opens it: the launcher, home, then "Login / Sign up" under "My Account" in the drawer. */
    static NBOwnerContactSignupNewFlow openSignup() {
        HomeActivity home = startApp(null);
        findText(drawer(home), "Login / Sign up").performClick();
        Intent signup = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(NBOwnerContactSignupNewFlow.class.getName(), signup.getComponent().getClassName());
        return Robolectric.buildActivity(NBOwnerContactSignupNewFlow.class, signup).setup().get();
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static View page(NBOwnerContactSignupNewFlow flow, int position) {
        return ((MainPagerAdapter) flow.pager.getAdapter()).getItem(position).getView();
    }

    /** Lets Volley's answers reach the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Page 0 with a number, then page 1 with "Login with OTP": the code is sent, the dialog waits for it. */
    private NBOwnerContactSignupNewFlow askForCode(String digits) throws InterruptedException {
        NBOwnerContactSignupNewFlow flow = openSignup();
        ((EditText) page(flow, 0).findViewById(R.id.mobileNumber)).setText(digits);
        page(flow, 0).findViewById(R.id.btnFwd).performClick();
        waitFor(() -> flow.pager.getCurrentItem() == 1);
        page(flow, 1).findViewById(R.id.radioOtp).performClick();
        waitFor(() -> server.accounts.lastCode("+91" + digits) != null && ShadowDialog.getLatestDialog() != null
                && "Trying to auto log in....".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
        return flow;
    }

    private static void assertSignedInAndDone(NBOwnerContactSignupNewFlow flow, String phone) throws InterruptedException {
        waitFor(() -> flow.pager.getCurrentItem() == 2);
        assertTrue(SharedPrefs.isLoggedIn());
        assertEquals(phone, SharedPrefs.getUserMobile());
        assertTrue(SharedPrefs.isUserLoginCookie());
        waitFor(() -> SharedPrefs.getUserFirebaseAuthToken().equals(FirebaseAuth.getInstance().getCurrentToken()));
        page(flow, 2).findViewById(R.id.done).performClick();
        assertTrue(flow.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
    }

    @Test
    public void knownNumberLogsInWithTheCodeSentToIt() throws Exception {
        server.accounts.add("Asha Rao", "asha@example.com", "+919876500001", null);
        NBOwnerContactSignupNewFlow flow = askForCode("9876500001");

        ((EditText) page(flow, 1).findViewById(R.id.otp_view)).setText(server.accounts.lastCode("+919876500001"));
        page(flow, 1).findViewById(R.id.btnFwd).performClick();

        assertSignedInAndDone(flow, "+919876500001");
        assertEquals("Asha Rao", SharedPrefs.getUserName());
    }

    @Test
    public void wrongCodeShowsTheServersError() throws Exception {
        server.accounts.add("Ravi", "ravi@example.com", "+919876500002", null);
        NBOwnerContactSignupNewFlow flow = askForCode("9876500002");
        String code = server.accounts.lastCode("+919876500002");

        ((EditText) page(flow, 1).findViewById(R.id.otp_view)).setText(code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        page(flow, 1).findViewById(R.id.btnFwd).performClick();

        TextView error = page(flow, 1).findViewById(R.id.errorTextOtp);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("The code is wrong or has expired", error.getText().toString());
        assertEquals(1, flow.pager.getCurrentItem());
        assertFalse(SharedPrefs.isLoggedIn());
    }

    @Test
    public void codeArrivingBySmsLogsIn() throws Exception {
        server.accounts.add("Meena", "meena@example.com", "+919876500003", null);
        NBOwnerContactSignupNewFlow flow = askForCode("9876500003");

        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.accounts.lastCode("+919876500003") + " is your ZallaNex code. FA+9qCX9VSu");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);

        assertSignedInAndDone(flow, "+919876500003");
    }

    @Test
    public void passwordLogsIn() throws Exception {
        server.accounts.add("Kiran", "kiran@example.com", "+919876500004", "s3cret-pass");
        NBOwnerContactSignupNewFlow flow = openSignup();
        ((EditText) page(flow, 0).findViewById(R.id.mobileNumber)).setText("9876500004");
        page(flow, 0).findViewById(R.id.btnFwd).performClick();
        waitFor(() -> flow.pager.getCurrentItem() == 1);

        page(flow, 1).findViewById(R.id.radioPassword).performClick();
        ((EditText) page(flow, 1).findViewById(R.id.password)).setText("s3cret-pass");
        page(flow, 1).findViewById(R.id.btnFwd).performClick();

        assertSignedInAndDone(flow, "+919876500004");
    }

    @Test
    public void newNumberGoesToTheEmailPage() throws Exception {
        NBOwnerContactSignupNewFlow flow = openSignup();
        ((EditText) page(flow, 0).findViewById(R.id.mobileNumber)).setText("9876500005");
        page(flow, 0).findViewById(R.id.btnFwd).performClick();

        waitFor(() -> flow.pager.getCurrentItem() == 3);
        assertNotNull(page(flow, 3).findViewById(R.id.email));
        assertEquals("api/v1/account/+919876500005/check", server.lastCall("api/v1/account/+919876500005/check").path);
    }

    @Test
    public void emptyOrShortNumberIsRefusedOnThePage() throws Exception {
        NBOwnerContactSignupNewFlow flow = openSignup();
        TextView error = page(flow, 0).findViewById(R.id.errorText);
        int calls = server.calls.size();

        page(flow, 0).findViewById(R.id.btnFwd).performClick();
        assertEquals("Please fill mobile number", error.getText().toString());

        ((EditText) page(flow, 0).findViewById(R.id.mobileNumber)).setText("98765");
        page(flow, 0).findViewById(R.id.btnFwd).performClick();
        assertEquals("Please enter valid mobile (10 digit)", error.getText().toString());

        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(0, flow.pager.getCurrentItem());
        assertEquals(calls, server.calls.size());
    }

    @Test
    public void editGoesBackToTheNumberAndLeavingAsksFirst() throws Exception {
        server.accounts.add("Neha", "neha@example.com", "+919876500006", null);
        NBOwnerContactSignupNewFlow flow = openSignup();
        ((EditText) page(flow, 0).findViewById(R.id.mobileNumber)).setText("9876500006");
        page(flow, 0).findViewById(R.id.btnFwd).performClick();
        waitFor(() -> flow.pager.getCurrentItem() == 1);

        page(flow, 1).findViewById(R.id.edit).performClick();
        assertEquals(0, flow.pager.getCurrentItem());

        flow.findViewById(R.id.ownerSignupFlowBack).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertFalse(flow.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(flow.isFinishing());
    }

    @Test
    public void trackIdDigestKeepsItsLeadingZeros() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Utils.md5("a"));
    }
}
