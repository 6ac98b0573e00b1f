package com.selrezo.zallanex;

import static com.selrezo.zallanex.PhoneSignupTest.startApp;
import static com.selrezo.zallanex.PhoneSignupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.selrezo.zallanex.ui.activity.DisguiseActivity;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.NBSingleSignUpFlowActivity;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.HybridScreen;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;
import zallanex.ui.activity.ForgotPasswordFlowActivity;

/** The seller's password sign-in (NBSingleSignUpFlowActivity) and forgotten password against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSigninTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(ApiUrls.BASE_URL);
        // The device's push token is registered already, so AFTER_LOGIN only signs in to Firebase.
        SharedPrefs.setPropertyRegId("registered");
    }

    /** As the app opens it: from the launcher to home, which asks for the seller's sign-in (as the profile does after logout). */
    private NBSingleSignUpFlowActivity openSignin() {
        HomeActivity home = startApp(null);
        AppUtils.startSignupByVersion(home, 2, null, HybridScreen.HOOD_SELLER);
        Intent signin = shadowOf(home).getNextStartedActivity();
        assertEquals(NBSingleSignUpFlowActivity.class.getName(), signin.getComponent().getClassName());
        return Robolectric.buildActivity(NBSingleSignUpFlowActivity.class, signin).setup().get();
    }

    private static void signIn(NBSingleSignUpFlowActivity signin, String login, String password) {
        ((EditText) signin.findViewById(R.id.et_signup_phone)).setText(login);
        ((EditText) signin.findViewById(R.id.et_signup_pwd)).setText(password);
        signin.findViewById(R.id.btn_signup).performClick();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneAndPasswordSignInAndOpenHome() throws Exception {
        server.accounts.add("Farah", "farah@example.com", "+919876500011", "right-pass");
        NBSingleSignUpFlowActivity signin = openSignin();

        signIn(signin, "9876500011", "right-pass");

        waitFor(signin::isFinishing);
        assertTrue(SharedPrefs.isLoggedIn());
        assertEquals("Farah", SharedPrefs.getUserName());
        // The password is kept neither in the preferences file nor in an app-wide field.
        assertFalse(signin.getSharedPreferences("no_broker_pref", Context.MODE_PRIVATE).getAll().containsValue("right-pass"));
        assertEquals("", AppController.getInstance().locality);
        assertEquals(HomeActivity.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
        // The disguise watch is on: the account turned disguised opens its screen.
        String id = SharedPrefs.getUserId();
        FirebaseDatabase.getInstance().getReference("users").child(id).child("details").child(id).child("userState").setValue("DISGUISE");
        assertEquals(DisguiseActivity.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        server.accounts.add("Gopal", "gopal@example.com", "+919876500012", "right-pass");
        NBSingleSignUpFlowActivity signin = openSignin();

        signIn(signin, "9876500012", "wrong-pass");

        waitFor(() -> "Wrong number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signin.isFinishing());
        assertFalse(SharedPrefs.isLoggedIn());
    }

    @Test
    public void emptyFieldsAreRefusedOnTheScreen() throws Exception {
        NBSingleSignUpFlowActivity signin = openSignin();
        int calls = server.calls.size();

        signIn(signin, "", "any-pass");
        assertEquals(signin.getString(R.string.pl_enter_your_email), text(signin.getWindow().getDecorView(), R.id.tv_signup_errEmptyPhone));

        signIn(signin, "9876500013", "");
        assertEquals(signin.getString(R.string.pl_enter_your_password), ((TextInputLayout) signin.findViewById(R.id.til_signup_pwd)).getError().toString());

        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(calls, server.calls.size());
    }

    @Test
    public void offlineBannerFollowsConnectivity() {
        NBSingleSignUpFlowActivity signin = openSignin();
        ConnectivityManager connectivity = (ConnectivityManager) signin.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ViewGroup main = signin.findViewById(R.id.cl_signup_main);
        int children = main.getChildCount();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        signin.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(children + 1, main.getChildCount());
        assertEquals("No internet connection", text(main.getChildAt(children), R.id.textToShow));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        signin.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(children, main.getChildCount());
    }

    /** Forgot password with the e-mail (with a plus) as the login: the code (wrong, then right), the new password, which then signs in. */
    @Test
    public void resetCodeSetsANewPasswordThatSignsIn() throws Exception {
        server.accounts.add("Hema", "hema+home@example.com", "+919876500014", "old-pass");
        NBSingleSignUpFlowActivity signin = openSignin();
        ((EditText) signin.findViewById(R.id.et_signup_phone)).setText("hema+home@example.com");
        signin.findViewById(R.id.tv_forgot_pwd).performClick();

        waitFor(() -> server.accounts.lastCode("+919876500014") != null && shadowOf(signin).peekNextStartedActivity() != null);
        Intent next = shadowOf(signin).getNextStartedActivity();
        assertEquals(ForgotPasswordFlowActivity.class.getName(), next.getComponent().getClassName());
        ForgotPasswordFlowActivity forgot = Robolectric.buildActivity(ForgotPasswordFlowActivity.class, next).setup().get();
        View screen = forgot.getWindow().getDecorView();
        assertEquals("Enter the code sent to your mobile number", text(screen, R.id.tv_subtitle));
        String code = server.accounts.lastCode("+919876500014");

        ((EditText) forgot.findViewById(R.id.et_otp_verify)).setText(code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        forgot.findViewById(R.id.btn_verify_otp).performClick();
        waitFor(() -> "The code is wrong or has expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, forgot.findViewById(R.id.til_new_pwd).getVisibility());

        ((EditText) forgot.findViewById(R.id.et_otp_verify)).setText(code);
        forgot.findViewById(R.id.btn_verify_otp).performClick();
        waitFor(() -> forgot.findViewById(R.id.til_new_pwd).getVisibility() == View.VISIBLE);
        assertEquals(forgot.getString(R.string.reset_password), text(screen, R.id.tv_subtitle));

        ((EditText) forgot.findViewById(R.id.et_new_pwd)).setText("new-pass");
        ((EditText) forgot.findViewById(R.id.et_confirm_pwd)).setText("new-pas");
        forgot.findViewById(R.id.btn_Change_Pwd).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.et_confirm_pwd)).setText("new-pass");
        forgot.findViewById(R.id.btn_Change_Pwd).performClick();
        waitFor(forgot::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // The new password goes in the body of a POST, with the seller id and the code that allow it.
        assertEquals("POST", server.lastCall("api/v1/seller/password/change").method);

        signIn(signin, "hema+home@example.com", "new-pass");
        waitFor(signin::isFinishing);
        assertTrue(SharedPrefs.isLoggedIn());
        assertEquals("+919876500014", SharedPrefs.getUserMobile());
    }

    @Test
    public void codeCanBeSentAgainTwice() throws Exception {
        server.accounts.add("Isha", "isha@example.com", "+919876500015", "old-pass");
        NBSingleSignUpFlowActivity signin = openSignin();
        ((EditText) signin.findViewById(R.id.et_signup_phone)).setText("9876500015");
        signin.findViewById(R.id.tv_forgot_pwd).performClick();
        waitFor(() -> shadowOf(signin).peekNextStartedActivity() != null);
        ForgotPasswordFlowActivity forgot = Robolectric.buildActivity(ForgotPasswordFlowActivity.class, shadowOf(signin).getNextStartedActivity()).setup().get();
        View resend = forgot.findViewById(R.id.tv_resend_otp);

        for (int sent = 1; sent <= 2; sent++) {
            assertEquals(View.INVISIBLE, resend.getVisibility());
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, resend.getVisibility());
            resend.performClick();
            waitFor(() -> "Enter the code sent to your mobile number".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, resend.getVisibility());
        assertEquals(3, server.calls.stream().filter(call -> "9876500015".equals(call.param("username"))).count());
    }
}
