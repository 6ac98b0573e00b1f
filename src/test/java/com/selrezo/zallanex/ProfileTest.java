package com.selrezo.zallanex;

import static com.selrezo.zallanex.DisguiseTest.logInWithPassword;
import static com.selrezo.zallanex.PhoneSignupTest.drawer;
import static com.selrezo.zallanex.PhoneSignupTest.findText;
import static com.selrezo.zallanex.PhoneSignupTest.page;
import static com.selrezo.zallanex.PhoneSignupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.NBMyProfileActivity;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.ui.activity.NBSingleSignUpFlowActivity;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountApi;
import stubs.ApiServer;
import stubs.PushApi;

/** The profile, opened from the drawer of a signed-in user: details, toggles, verification e-mail, logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ApiServer server;
    private HomeActivity home;
    private Intent profileIntent;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(ApiUrls.BASE_URL);
        SharedPrefs.setPropertyRegId("registered");
    }

    /** Signs the account (its number verified before) in from the drawer; home then shows its drawer with "Profile". */
    private void signIn(AccountApi.Account account) throws InterruptedException {
        account.phoneVerified = true;
        HomeActivity[] started = new HomeActivity[1];
        NBOwnerContactSignupNewFlow flow = logInWithPassword(started, account.phone.substring(3), account.password);
        home = started[0];
        waitFor(() -> flow.pager.getCurrentItem() == 2);
        page(flow, 2).findViewById(R.id.done).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(flow).getResultCode(), null);
    }

    private NBMyProfileActivity openProfile() throws InterruptedException {
        findText(drawer(home), "Profile").performClick();
        profileIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(NBMyProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        NBMyProfileActivity profile = Robolectric.buildActivity(NBMyProfileActivity.class, profileIntent).setup().get();
        waitFor(() -> profile.findViewById(R.id.userPhoneVerified).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static String text(NBMyProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensTheSignedInUsersProfile() throws Exception {
        AccountApi.Account account = server.accounts.add("Nila Das", "nila@example.com", "+919876540001", "pass-2001");
        signIn(account);
        NBMyProfileActivity profile = openProfile();

        assertEquals("Profile", ((Toolbar) profile.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Nila Das", text(profile, R.id.userName));
        assertEquals("+919876540001", text(profile, R.id.userPhone));
        assertEquals("nila@example.com", text(profile, R.id.userEmail));
        assertEquals("ND", text(profile, R.id.userImageText));
        waitFor(() -> profile.findViewById(R.id.verifyEmailAddressLink).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.userEmailVerified).getVisibility());

        drawer(home).getChildAt(0).performClick();
        assertEquals(NBMyProfileActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The profile of an account opted in to WhatsApp updates, once its switch shows the server's value. */
    private NBMyProfileActivity profileOfOptedIn(AccountApi.Account account) throws InterruptedException {
        account.whatsAppOptIn = true;
        signIn(account);
        NBMyProfileActivity profile = openProfile();
        waitFor(((SwitchCompat) profile.findViewById(R.id.switch_whatsapp_alert))::isChecked);
        return profile;
    }

    @Test
    public void whatsAppChoiceIsKeptByTheServerAndCallerIdOnTheDevice() throws Exception {
        AccountApi.Account account = server.accounts.add("Omar", "omar@example.com", "+919876540002", "pass-2002");
        NBMyProfileActivity profile = profileOfOptedIn(account);
        boolean callerId = SharedPrefs.isCallerIdPopupEnabled();

        profile.findViewById(R.id.switch_whatsapp_alert).performClick();
        profile.findViewById(R.id.caller_id_switch).performClick();

        waitFor(() -> !account.whatsAppOptIn);
        assertEquals(!callerId, SharedPrefs.isCallerIdPopupEnabled());
    }

    @Test
    public void refusedWhatsAppChoiceIsExplainedAndTheServerKeepsItsValue() throws Exception {
        AccountApi.Account account = server.accounts.add("Pia", "pia@example.com", "+919876540003", "pass-2003");
        NBMyProfileActivity profile = profileOfOptedIn(account);
        SharedPrefs.saveTrackId("a-device-without-the-session");

        profile.findViewById(R.id.switch_whatsapp_alert).performClick();

        waitFor(() -> "Please log in again to change your alerts".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(account.whatsAppOptIn);
        assertTrue(((SwitchCompat) profile.findViewById(R.id.switch_whatsapp_alert)).isChecked());
    }

    @Test
    public void verificationEmailIsRequestedAndItsAnswerShown() throws Exception {
        AccountApi.Account account = server.accounts.add("Ravi Kumar", "ravi.k@example.com", "+919876540004", "pass-2004");
        signIn(account);
        NBMyProfileActivity profile = openProfile();
        waitFor(() -> profile.findViewById(R.id.verifyEmailAddressLink).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.verifyEmailAddressLink).performClick();

        waitFor(() -> "We sent a link to ravi.k@example.com".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("api/v1/user/" + account.id + "/verification-email", server.lastCall("api/v1/user/" + account.id + "/verification-email").path);
    }

    @Test
    public void logoutLeavesNoSessionAndOpensTheSignUpAgain() throws Exception {
        AccountApi.Account account = server.accounts.add("Sara", "sara@example.com", "+919876540005", "pass-2005");
        signIn(account);
        NBMyProfileActivity profile = openProfile();
        // The push token Play services issued, where FirebaseInstanceId reads it (as PushTest does).
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(profile.getApplication());
        String version = String.valueOf(profile.getPackageManager().getPackageInfo(profile.getPackageName(), 0).versionCode);
        profile.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|000000000000|*",
                new JSONObject().put("token", "token-2005").put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString()).commit();

        profile.findViewById(R.id.logoutProfile).performClick();

        waitFor(profile::isFinishing);
        assertEquals(NBSingleSignUpFlowActivity.class.getName(), shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(SharedPrefs.isLoggedIn());
        assertEquals("", SharedPrefs.getUserMobile());
        waitFor(() -> Boolean.FALSE.equals(PushApi.devices.get("token-2005")));
        Boolean[] afterLogout = {true};
        AppUtils.ToggleRequests.fetchBooleanStatus(enabled -> afterLogout[0] = enabled);
        waitFor(() -> afterLogout[0] == null);
        ApiServer.Call next = server.lastCall("api/v1/user/whatsapp-alert");
        assertNull(server.accounts.accountOf(next));
        assertFalse(next.headers.get("cookie"), next.headers.get("cookie").contains("_ud_login=true"));

        shadowOf(home).receiveResult(profileIntent, shadowOf(profile).getResultCode(), null);
        View header = drawer(home).getChildAt(0);
        assertEquals("LOGIN/SIGNUP", ((TextView) header.findViewById(R.id.tvUserName)).getText().toString());
        header.performClick();
        assertEquals(NBOwnerContactSignupNewFlow.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void jsonPostSendsItsParams() throws Exception {
        ApiServer.Call before = server.lastCall("api/v1/user/whatsapp-alert");
        new BaseApiRequest() {
            @Override
            public String getURL() {
                return ApiUrls.WHATSAPP_ALERT_URL;
            }

            @Override
            public Map<String, String> getAdditionalParams() {
                return Collections.singletonMap("enabled", "true");
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {
            }

            @Override
            public void onResponseString(String response) {
            }
        }.sendJsonObjectRequest(Request.Method.POST);

        waitFor(() -> server.lastCall("api/v1/user/whatsapp-alert") != before);
        assertEquals("true", server.lastCall("api/v1/user/whatsapp-alert").param("enabled"));
    }
}
