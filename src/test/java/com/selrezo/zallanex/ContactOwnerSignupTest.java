package com.selrezo.zallanex;

import static com.selrezo.zallanex.PhoneSignupTest.openSignup;
import static com.selrezo.zallanex.PhoneSignupTest.page;
import static com.selrezo.zallanex.PhoneSignupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.selrezo.zallanex.adapter.MainPagerAdapter;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.AccountApi;
import stubs.ApiServer;

/** Contact-owner sign-up (NBOwnerContactSignupNewFlow pages 3-5): e-mail, Google, Facebook, the number conflict. */
@RunWith(RobolectricTestRunner.class)
public class ContactOwnerSignupTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(ApiUrls.BASE_URL);
        // Every test runs with a property reg id already stored, as AppStartTest sets one before
        // login hooks.
        SharedPrefs.setPropertyRegId("registered");
    }

    /** A number the server doesn't know, sent from page 0: page 3. */
    private static NBOwnerContactSignupNewFlow emailPage(String digits) throws InterruptedException {
        NBOwnerContactSignupNewFlow flow = openSignup();
        ((EditText) page(flow, 0).findViewById(R.id.mobileNumber)).setText(digits);
        page(flow, 0).findViewById(R.id.btnFwd).performClick();
        // The number lookup goes to the stub server, so the pager reaches page 3 only once the
        // answer is back.
        waitFor(() -> flow.pager.getCurrentItem() == 3);
        return flow;
    }

    private static void fillEmailPage(NBOwnerContactSignupNewFlow flow, String name, String email) {
        ((EditText) page(flow, 3).findViewById(R.id.name)).setText(name);
        ((EditText) page(flow, 3).findViewById(R.id.email)).setText(email);
        page(flow, 3).findViewById(R.id.btnFwd).performClick();
    }

    /**
     * Google's sign-in screen is started; its answer comes back as that screen hands it over: the
     * account (made by the SDK from the JSON form it keeps accounts in) and a status.
     */
    private static void signInWithGoogle(NBOwnerContactSignupNewFlow flow, String accountJson) throws Exception {
        page(flow, 3).findViewById(R.id.gmail_signin_btn).performClick();
        // The Google button starts SignInHubActivity for a result. The test answers that request
        // in Google's place.
        Intent signIn = shadowOf(flow).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        Intent answer = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zab(accountJson))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // receiveResult needs the very intent that was started, or the result reaches no one.
        shadowOf(flow).receiveResult(signIn, Activity.RESULT_OK, answer);
    }

    private static String googleAccount(String name, String email) {
        // The id depends on the e-mail, so each e-mail gives its own Google account.
        return "{\"id\":\"g-" + email.hashCode() + "\",\"email\":\"" + email + "\",\"displayName\":\"" + name
                + "\",\"photoUrl\":\"https://photos.example/p.jpg\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[\"email\"]}";
    }

    static void assertFinishedSignedIn(NBOwnerContactSignupNewFlow flow) throws InterruptedException {
        // The flow finishes only after its server round trips, so this polls rather than checking
        // once.
        waitFor(flow::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        assertTrue(SharedPrefs.isLoggedIn());
    }

    @Test
    public void emailSignUpCreatesTheAccountAndSendsTheContactRequest() throws Exception {
        NBOwnerContactSignupNewFlow flow = emailPage("9876530001");
        fillEmailPage(flow, "Lata Iyer", "lata.iyer@example.com");

        waitFor(() -> flow.pager.getCurrentItem() == 5);
        assertFinishedSignedIn(flow);
        assertEquals("Message Sent", shadowOf(flow).getResultIntent().getStringExtra("message"));
        // Numbers are stored as "+91" plus the ten digits typed: "9876530001" becomes
        // "+919876530001".
        AccountApi.Account account = server.accounts.accountsByPhone.get("+919876530001");
        assertEquals("Lata Iyer", account.name);
        assertEquals("lata.iyer@example.com", account.email);
        // The contact request is made for the account just created, not a copy.
        assertTrue(server.accounts.contactRequests.contains(account));
        ApiServer.Call contact = server.lastCall("api/v1/contact/activity");
        assertEquals("POST", contact.method);
        assertEquals("lata.iyer@example.com", contact.param("email"));
        assertEquals("+919876530001", contact.param("phone"));
    }

    @Test
    public void malformedEmailIsRefusedOnThePage() throws Exception {
        NBOwnerContactSignupNewFlow flow = emailPage("9876530002");
        int calls = server.calls.size();
        fillEmailPage(flow, "Lata", "lata.example.com");

        assertEquals("Please enter valid email", ((TextView) page(flow, 3).findViewById(R.id.errorText)).getText().toString());
        // The sleep and idle give any stray request time to reach the server. An unchanged call
        // count then shows that none was sent.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(calls, server.calls.size());
        assertEquals(3, flow.pager.getCurrentItem());
    }

    @Test
    public void takenEmailAsksToLoginAndLoginGoesToTheNumberPage() throws Exception {
        server.accounts.add("Tara", "tara@example.com", "+919876530003", null);
        NBOwnerContactSignupNewFlow flow = emailPage("9876530004");
        fillEmailPage(flow, "Tara R", "tara@example.com");

        // A ProgressDialog is an AlertDialog too, so the wait skips the loading dialog and holds
        // out for the login prompt.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login to continue!", shadowOf(dialog).getTitle().toString());
        assertEquals("An account with this e-mail already exists", shadowOf(dialog).getMessage().toString());
        // A taken e-mail must create no account under the new number.
        assertFalse(server.accounts.accountsByPhone.containsKey("+919876530004"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing login from the prompt sends the flow back to the number page.
        assertEquals(0, flow.pager.getCurrentItem());
    }

    @Test
    public void googleSignInSignsUpWithTheAccountAndTheDonePageCloses() throws Exception {
        NBOwnerContactSignupNewFlow flow = emailPage("9876530005");
        signInWithGoogle(flow, googleAccount("Gopal Das", "gopal.das@example.com"));

        waitFor(() -> flow.pager.getCurrentItem() == 5);
        ApiServer.Call social = server.lastCall("api/v2/login/social/google");
        assertEquals("gopal.das@example.com", social.param("email"));
        assertEquals("Gopal Das", social.param("name"));
        // The photo URL is sent with "?sz=400" appended.
        assertEquals("https://photos.example/p.jpg?sz=400", social.param("profilePic"));
        assertEquals("+919876530005", social.param("phone"));
        assertEquals("gopal.das@example.com", server.accounts.accountsByPhone.get("+919876530005").email);

        // The done page stays up until its button is pressed, and pressing it finishes with the
        // signed-in result.
        page(flow, 5).findViewById(R.id.done).performClick();
        assertTrue(flow.isFinishing());
        assertFinishedSignedIn(flow);
    }

    @Test
    public void facebookLoginTakesTheProfileFromTheGraphAndSignsUp() throws Exception {
        NBOwnerContactSignupNewFlow flow = emailPage("9876530006");
        page(flow, 3).findViewById(R.id.login_facebookImg).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(flow).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Facebook's service can't be reached (nor can the JDK send the SDK's GET): its answers go
        // to the handlers the fragment gave the SDK, as the SDK hands them over.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-7", Collections.singleton("email"),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        // The login callback the page-3 fragment gave the SDK is taken from its callback manager,
        // where callbacks are keyed by request code.
        Object manager = ReflectionHelpers.getField(((MainPagerAdapter) flow.pager.getAdapter()).getItem(3), "callbackManager");
        Map<Integer, Object> callbacks = ReflectionHelpers.getField(manager, "callbacks");
        FacebookCallback<LoginResult> login = ReflectionHelpers.getField(callbacks.get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()), "val$callback");
        Executor executor = FacebookSdk.getExecutor();
        List<Runnable> tasks = new ArrayList<>();
        // While the executor is swapped, the SDK's background work is queued instead of run. The
        // finally block puts the real executor back for everything after.
        FacebookSdk.setExecutor(tasks::add);
        try {
            login.onSuccess(new LoginResult(token, Collections.singleton("email"), Collections.emptySet()));
        } finally {
            FacebookSdk.setExecutor(executor);
        }
        // The last queued task holds the Graph batch the callback sent. Its first request must be
        // "me".
        GraphRequestBatch batch = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(tasks.get(tasks.size() - 1), "this$0"), "getRequests");
        GraphRequest me = batch.get(0);
        assertEquals("me", me.getGraphPath());
        String profile = "{\"id\":\"fb-7\",\"name\":\"Nisha Rao\",\"email\":\"nisha@example.com\",\"link\":\"https://facebook.example/nisha\"}";
        // Answering "me" with this profile moves the flow on as if Facebook had replied.
        me.getCallback().onCompleted(new GraphResponse(me, null, profile, new JSONObject(profile)));

        waitFor(() -> flow.pager.getCurrentItem() == 5);
        ApiServer.Call social = server.lastCall("api/v2/login/social/facebook");
        assertEquals("nisha@example.com", social.param("email"));
        assertEquals("Nisha Rao", social.param("name"));
        // The profile's "link" goes out as profileLink and its "id" as socialUserId.
        assertEquals("https://facebook.example/nisha", social.param("profileLink"));
        assertEquals("fb-7", social.param("socialUserId"));
        assertFinishedSignedIn(flow);
    }

    /** A Google account whose e-mail has an account under another number: page 4. */
    private NBOwnerContactSignupNewFlow conflictPage(String oldPhone, String newDigits, String email) throws Exception {
        server.accounts.add("Owner", email, oldPhone, null);
        NBOwnerContactSignupNewFlow flow = emailPage(newDigits);
        signInWithGoogle(flow, googleAccount("Owner", email));
        // The e-mail already belongs to an account under the old number, so the flow stops on page
        // 4 to let the user choose.
        waitFor(() -> flow.pager.getCurrentItem() == 4);
        assertEquals("Continue with " + oldPhone, ((TextView) page(flow, 4).findViewById(R.id.oldNumber)).getText().toString());
        assertEquals("+91" + newDigits, ((TextView) page(flow, 4).findViewById(R.id.newNumber)).getText().toString());
        return flow;
    }

    @Test
    public void conflictContinuesWithTheOldNumber() throws Exception {
        NBOwnerContactSignupNewFlow flow = conflictPage("+919876530007", "9876530008", "owner1@example.com");
        page(flow, 4).findViewById(R.id.oldNumber).performClick();

        assertFinishedSignedIn(flow);
        AccountApi.Account account = server.accounts.accountsByPhone.get("+919876530007");
        assertTrue(server.accounts.contactRequests.contains(account));
        assertEquals("+919876530007", SharedPrefs.getUserMobile());
    }

    @Test
    public void conflictUpdatesTheNumberWithTheCodeSentToIt() throws Exception {
        NBOwnerContactSignupNewFlow flow = conflictPage("+919876530009", "9876530010", "owner2@example.com");
        View update = page(flow, 4).findViewById(R.id.updateButton);
        EditText otp = page(flow, 4).findViewById(R.id.otp);
        update.performClick();
        waitFor(() -> server.accounts.lastCode("+919876530010") != null);

        String first = server.accounts.lastCode("+919876530010");
        // Changing only the first digit makes a code sure to differ from the one sent: a leading
        // '1' becomes '2', anything else becomes '1'.
        otp.setText(first.charAt(0) == '1' ? "2" + first.substring(1) : "1" + first.substring(1));
        update.performClick();
        TextView error = page(flow, 4).findViewById(R.id.errorText);
        // A wrong code shows the error and leaves the user on page 4, able to resend.
        waitFor(() -> "The code is wrong or has expired".equals(error.getText().toString()));

        page(flow, 4).findViewById(R.id.resend).performClick();
        // Resend issues a new code. The wait holds until the server's latest code differs from the
        // first.
        waitFor(() -> !first.equals(server.accounts.lastCode("+919876530010")));
        otp.setText(server.accounts.lastCode("+919876530010"));
        update.performClick();

        assertFinishedSignedIn(flow);
        // The OTP login that confirms the change is sent with flow "number_change".
        assertEquals("number_change", server.lastCall("api/v1/login/otp").param("flow"));
        assertEquals("owner2@example.com", server.accounts.accountsByPhone.get("+919876530010").email);
        // The account moves rather than being copied: it is found under the new number and is gone
        // from the old one.
        assertFalse(server.accounts.accountsByPhone.containsKey("+919876530009"));
        assertEquals("+919876530010", SharedPrefs.getUserMobile());
        // Firebase sign-in with the stored token happens after the flow finishes, so this polls.
        waitFor(() -> SharedPrefs.getUserFirebaseAuthToken().equals(FirebaseAuth.getInstance().getCurrentToken()));
    }

    @Test
    public void cancelledPermissionRequestStillSendsTheCode() throws Exception {
        NBOwnerContactSignupNewFlow flow = conflictPage("+919876530013", "9876530014", "owner4@example.com");
        // A cancelled request answers with empty arrays.
        ((MainPagerAdapter) flow.pager.getAdapter()).getItem(4).onRequestPermissionsResult(1, new String[0], new int[0]);
        waitFor(() -> server.accounts.lastCode("+919876530014") != null);
    }

    @Test
    public void conflictCodeArrivingBySmsUpdatesTheNumber() throws Exception {
        NBOwnerContactSignupNewFlow flow = conflictPage("+919876530011", "9876530012", "owner3@example.com");
        page(flow, 4).findViewById(R.id.updateButton).performClick();
        waitFor(() -> server.accounts.lastCode("+919876530012") != null);

        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // The message starts with the code. The flow must take the code from the text and submit
        // it without a tap on update.
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.accounts.lastCode("+919876530012") + " is your ZallaNex code. FA+9qCX9VSu");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);

        assertFinishedSignedIn(flow);
        assertEquals("owner3@example.com", server.accounts.accountsByPhone.get("+919876530012").email);
        assertEquals("+919876530012", SharedPrefs.getUserMobile());
    }
}
