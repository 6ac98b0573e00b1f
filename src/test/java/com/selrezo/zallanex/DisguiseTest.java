package com.selrezo.zallanex;

import static com.selrezo.zallanex.PhoneSignupTest.drawer;
import static com.selrezo.zallanex.PhoneSignupTest.findText;
import static com.selrezo.zallanex.PhoneSignupTest.page;
import static com.selrezo.zallanex.PhoneSignupTest.startApp;
import static com.selrezo.zallanex.PhoneSignupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.database.FirebaseDatabase;
import com.selrezo.zallanex.adapter.MainPagerAdapter;
import com.selrezo.zallanex.ui.activity.DisguiseActivity;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.NBGetMobileNumberActivity;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountApi;
import stubs.ApiServer;

/** A disguised account: the watch, its dialog (verify, resend, logout, change number) and the number screen. */
@RunWith(RobolectricTestRunner.class)
public class DisguiseTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(ApiUrls.BASE_URL);
        SharedPrefs.setPropertyRegId("registered");
    }

    /** The launcher, home, the drawer's "Login / Sign up", then the password login on page 1. */
    static NBOwnerContactSignupNewFlow logInWithPassword(HomeActivity[] home, String digits, String password) throws InterruptedException {
        home[0] = startApp(null);
        findText(drawer(home[0]), "Login / Sign up").performClick();
        NBOwnerContactSignupNewFlow flow = Robolectric.buildActivity(NBOwnerContactSignupNewFlow.class,
                shadowOf(home[0]).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) page(flow, 0).findViewById(R.id.mobileNumber)).setText(digits);
        page(flow, 0).findViewById(R.id.btnFwd).performClick();
        waitFor(() -> flow.pager.getCurrentItem() == 1);
        page(flow, 1).findViewById(R.id.radioPassword).performClick();
        ((EditText) page(flow, 1).findViewById(R.id.password)).setText(password);
        page(flow, 1).findViewById(R.id.btnFwd).performClick();
        return flow;
    }

    /** A signed-in user whose account the server then flags: the watch opens DisguiseActivity, which sends a code. */
    private DisguiseActivity flaggedAfterLogin(AccountApi.Account account) throws InterruptedException {
        HomeActivity[] home = new HomeActivity[1];
        // The stored number carries the country prefix, but the field takes the 10 digits. For
        // example, "+919876510001" becomes "9876510001".
        NBOwnerContactSignupNewFlow flow = logInWithPassword(home, account.phone.substring(3), account.password);
        waitFor(() -> flow.pager.getCurrentItem() == 2);
        page(flow, 2).findViewById(R.id.done).performClick();
        // Robolectric does not pass results between activities built on their own, so the flow's
        // result code is handed back to home by hand.
        shadowOf(home[0]).receiveResult(shadowOf(home[0]).getNextStartedActivityForResult().intent, shadowOf(flow).getResultCode(), null);

        // The account id appears twice in this path. Writing "DISGUISE" here is what makes the
        // watch started by the login open DisguiseActivity.
        FirebaseDatabase.getInstance().getReference("users").child(account.id).child("details").child(account.id)
                .child("userState").setValue("DISGUISE");

        // The watch starts the screen through the application, so the start is read from the
        // application's shadow, not from home's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DisguiseActivity.class.getName(), next.getComponent().getClassName());
        DisguiseActivity disguise = Robolectric.buildActivity(DisguiseActivity.class, next).setup().get();
        waitFor(() -> ("OTP is sent to " + SharedPrefs.getMaskedMobile()).equals(ShadowToast.getTextOfLatestToast()));
        // The code is sent to the full number, including its country prefix.
        assertEquals(account.phone, server.lastCall("api/v1/otp/send").param("phone"));
        return disguise;
    }

    private static DialogFragment dialogOf(androidx.fragment.app.FragmentManager manager) {
        return (DialogFragment) manager.findFragmentByTag("DISGUISE");
    }

    @Test
    public void flagAfterALoginOpensTheDialogThatSendsACode() throws Exception {
        AccountApi.Account account = server.accounts.add("Farah", "farah@example.com", "+919876510001", "pass-0001");
        DisguiseActivity disguise = flaggedAfterLogin(account);

        assertTrue(dialogOf(disguise.getSupportFragmentManager()).getDialog().isShowing());
        // The dialog cannot be cancelled, so it only goes away through verify, logout or change
        // number.
        assertFalse(dialogOf(disguise.getSupportFragmentManager()).isCancelable());
    }

    @Test
    public void signupPageOpensTheDialogForADisguisedUserAndOnlyTheRightCodeVerifies() throws Exception {
        AccountApi.Account account = server.accounts.add("Gopal", "gopal@example.com", "+919876510002", "pass-0002");
        account.disguised = true;
        NBOwnerContactSignupNewFlow flow = logInWithPassword(new HomeActivity[1], "9876510002", "pass-0002");
        // The dialog lives in the child fragment manager of the page 1 fragment, not in the
        // activity's manager.
        androidx.fragment.app.FragmentManager pageFragments = ((MainPagerAdapter) flow.pager.getAdapter()).getItem(1).getChildFragmentManager();
        // The dialog and the sent code both arrive asynchronously, so the test waits for both
        // before reading either.
        waitFor(() -> dialogOf(pageFragments) != null && server.accounts.lastCode(account.phone) != null);
        View dialog = dialogOf(pageFragments).getView();
        String code = server.accounts.lastCode(account.phone);

        ((EditText) dialog.findViewById(R.id.otp)).setText(code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        dialog.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> "The code is wrong or has expired".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SharedPrefs.isUserDisguiseOrNC());
        // A wrong code leaves the flag set and the flow open.
        assertFalse(flow.isFinishing());

        ((EditText) dialog.findViewById(R.id.otp)).setText(code);
        dialog.findViewById(R.id.submit_btn).performClick();
        waitFor(flow::isFinishing);
        assertFalse(SharedPrefs.isUserDisguiseOrNC());
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        assertEquals("Account verified successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondResendWithin20SecondsIsRefused() throws Exception {
        AccountApi.Account account = server.accounts.add("Hari", "hari@example.com", "+919876510003", "pass-0003");
        DisguiseActivity disguise = flaggedAfterLogin(account);
        View dialog = dialogOf(disguise.getSupportFragmentManager()).getView();
        // Taken after the opening send, so the count measures only the resends.
        int sent = server.calls.size();

        dialog.findViewById(R.id.resend_otp).performClick();
        // Waiting for the loader to hide makes the second click land after the first resend has
        // finished. The refusal then comes from the time rule, not from a request still loading.
        waitFor(() -> server.calls.size() == sent + 1 && dialog.findViewById(R.id.loader).getVisibility() == View.GONE);
        dialog.findViewById(R.id.resend_otp).performClick();

        assertEquals("OTP already sent, please wait before asking again", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any late request time to reach the server before the count is
        // checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(sent + 1, server.calls.size());
    }

    @Test
    public void logoutEndsTheSessionAndClosesTheScreen() throws Exception {
        AccountApi.Account account = server.accounts.add("Indu", "indu@example.com", "+919876510004", "pass-0004");
        DisguiseActivity disguise = flaggedAfterLogin(account);

        dialogOf(disguise.getSupportFragmentManager()).getView().findViewById(R.id.logout_btn).performClick();

        waitFor(disguise::isFinishing);
        assertNotNull(server.lastCall("api/v1/signout"));
        assertFalse(SharedPrefs.isLoggedIn());
        assertFalse(SharedPrefs.isUserLoginCookie());
        assertEquals("Signed out successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flagClearedElsewhereClosesTheDialog() throws Exception {
        AccountApi.Account account = server.accounts.add("Jaya", "jaya@example.com", "+919876510005", "pass-0005");
        DisguiseActivity disguise = flaggedAfterLogin(account);
        DialogFragment dialog = dialogOf(disguise.getSupportFragmentManager());

        // The flag is cleared straight in the prefs. Idling the looper lets the change reach the
        // dialog, which closes it and finishes the screen.
        SharedPrefs.setUserField("isUserDisguiseOrNC", false);
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isAdded());
        assertTrue(disguise.isFinishing());
    }

    /** "Change number" opens the number screen, which gives the signed-in account a free number. */
    private NBGetMobileNumberActivity changeNumber(DisguiseActivity disguise) {
        dialogOf(disguise.getSupportFragmentManager()).getView().findViewById(R.id.change_number).performClick();
        // "Change number" finishes the disguise screen as it opens the number screen.
        assertTrue(disguise.isFinishing());
        Intent next = shadowOf(disguise).getNextStartedActivity();
        assertEquals(NBGetMobileNumberActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NBGetMobileNumberActivity.class, next).setup().get();
    }

    @Test
    public void changedNumberIsSavedForTheAccount() throws Exception {
        AccountApi.Account account = server.accounts.add("Kabir", "kabir@example.com", "+919876510006", "pass-0006");
        NBGetMobileNumberActivity screen = changeNumber(flaggedAfterLogin(account));

        ((EditText) screen.findViewById(R.id.provideMobilenumberEdit)).setText("9876510106");
        screen.findViewById(R.id.saveMobileCollect).performClick();

        waitFor(screen::isFinishing);
        assertEquals("+919876510106", account.phone);
        assertEquals("+919876510106", SharedPrefs.getUserMobile());
        assertFalse(SharedPrefs.isUserDisguiseOrNC());
    }

    @Test
    public void takenNumberIsProvedByCodeAndLogsInToItsAccount() throws Exception {
        AccountApi.Account account = server.accounts.add("Lata", "lata@example.com", "+919876510007", "pass-0007");
        // This account owns the number typed below and has no password.
        AccountApi.Account owner = server.accounts.add("Manoj", "manoj@example.com", "+919876510107", null);
        NBGetMobileNumberActivity screen = changeNumber(flaggedAfterLogin(account));
        EditText otp = screen.findViewById(R.id.otpEditBox);

        ((EditText) screen.findViewById(R.id.provideMobilenumberEdit)).setText("9876510107");
        screen.findViewById(R.id.saveMobileCollect).performClick();
        waitFor(() -> otp.getVisibility() == View.VISIBLE);
        assertEquals("Mobile number already exist.", ShadowToast.getTextOfLatestToast());
        // A taken number is refused without being written to the flagged account.
        assertEquals("+919876510007", account.phone);

        screen.findViewById(R.id.generateOtp).performClick();
        // The auto-login progress dialog shows while the screen waits for the SMS, so the test
        // waits for both the dialog and the sent code.
        waitFor(() -> server.accounts.lastCode(owner.phone) != null && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && "Trying to auto log in....".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
        Dialog autoLogin = ShadowDialog.getLatestDialog();
        String code = server.accounts.lastCode(owner.phone);
        // Same first-digit change as the signup test, so the code is wrong but keeps its length.
        otp.setText(code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        screen.findViewById(R.id.saveMobileCollect).performClick();
        waitFor(() -> "The code is wrong or has expired".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // A second number screen closes at once and leaves the SMS to the first.
        assertTrue(Robolectric.buildActivity(NBGetMobileNumberActivity.class).setup().get().isFinishing());
        // This broadcast plays the part of the SMS Retriever. The code is read from the start of
        // the message, and the rest of the text is passed through as given.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, code + " is your ZallaNex code. FA+9qCX9VSu");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);

        waitFor(screen::isFinishing);
        // The code taken from the SMS fills the box before the number is saved.
        assertEquals(code, otp.getText().toString());
        // Proving a taken number logs in to the account that owns it, not the flagged one.
        assertEquals(owner.id, SharedPrefs.getUserId());
        assertEquals("Mobile number updated.", ShadowToast.getTextOfLatestToast());
        assertFalse(autoLogin.isShowing());
    }

    @Test
    public void emptyOrShortNumberIsRefused() throws Exception {
        // Built with no intent and no login, so only the local checks are exercised.
        NBGetMobileNumberActivity screen = Robolectric.buildActivity(NBGetMobileNumberActivity.class).setup().get();
        int calls = server.calls.size();

        screen.findViewById(R.id.generateOtp).performClick();
        assertEquals("Please enter mobile no", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.provideMobilenumberEdit)).setText("98765");
        screen.findViewById(R.id.saveMobileCollect).performClick();
        assertEquals("Please enter valid phone no(10 digit)", ShadowToast.getTextOfLatestToast());

        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // Neither refusal reaches the server.
        assertEquals(calls, server.calls.size());
    }
}
