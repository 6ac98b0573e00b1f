/*
 * Shows the signed-in user's profile. Name, phone, email and picture come from SharedPrefs at
 * start-up, and a GET to the basic profile URL then decides which verified badges and
 * email-verification prompts show. The caller-ID switch writes straight to SharedPrefs, while the
 * WhatsApp switch loads and sends its state through AppUtils.ToggleRequests. The logout button
 * posts a sign-out request; on success, clearCookiesAndExit wipes web cookies, clears session
 * state through clearSession and finishes with result code 11. onCreate must run initViews before
 * bindListeners and loadProfile, because both use the view fields it fills.
 */
package com.selrezo.zallanex.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.moe.pushlibrary.MoEHelper;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.AppFlavour;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.notification.NBFirebaseInstanceIDService;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseActivity;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.HybridScreen;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NBMyProfileActivity extends BaseActivity implements View.OnClickListener{
    /**
     * View fields filled by initViews; the other methods only read them, so they stay null until
     * onCreate has run it.
     */
    TextView userNameView, phoneLabelView,phoneView,phoneVerifiedView,emailLabelView,emailView,emailVerifiedView,verifyPhoneTextView,verifyPhoneLinkView,verifyEmailTextView,verifyEmailLinkView,userImageTextView;
    Button logoutButton;
    ImageView userImageView;
    LinearLayout whatsappLayout;
    SwitchCompat callerIdSwitch;
    SwitchCompat whatsappSwitch;
    private static final String TAG = NBMyProfileActivity.class.getSimpleName();

    /**
     * Sends the new WhatsApp state to the server. It is attached only after the stored state
     * arrives, so the initial setChecked does not send a toggle back; a refused state is put back
     * the same way.
     */
    private CompoundButton.OnCheckedChangeListener whatsappCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Sends the new state tagged with the source "androidApp-Profile"; the server's
            // answer, not isChecked, decides where the switch finally rests.
            AppUtils.ToggleRequests.sendToggle(isChecked, "androidApp-Profile", new AppUtils.ToggleRequests.ResultCallback() {
                @Override
                public void onResult(Boolean enabled) {
                    // Detaching the listener first keeps setChecked from firing onCheckedChanged
                    // again, which would send another toggle and could repeat indefinitely.
                    whatsappSwitch.setOnCheckedChangeListener(null);
                    whatsappSwitch.setChecked(enabled);
                    whatsappSwitch.setOnCheckedChangeListener(whatsappCheckListener);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Every step of onCreate sits in one try, so an exception in any step is logged and
            // the steps after it are skipped, leaving the screen partly set up.
            AppUtils.getInstance().setStatusBarColor(this,getResources().getColor(R.color.black_alpha_40));
            setContentView(R.layout.nb_myprofile_detail);
            setActionBarTitle(getString(R.string.profile));
            initViews();
            bindListeners();
            loadProfile();
            // The listener is attached only inside this callback, after the stored state is
            // applied; until the result arrives, flipping the switch sends nothing.
            AppUtils.ToggleRequests.fetchBooleanStatus(new AppUtils.ToggleRequests.ResultCallback() {
                @Override
                public void onResult(Boolean isWhatsappEnabled) {
                    // A null result is shown as off rather than unboxed, which would throw.
                    if (isWhatsappEnabled == null) {
                        whatsappSwitch.setChecked(false);
                    } else {
                        whatsappSwitch.setChecked(isWhatsappEnabled);
                    }
                    whatsappSwitch.setOnCheckedChangeListener(whatsappCheckListener);
                }
            });

        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    private void loadProfile() {
        try {
            CrashlyticsLogger.logError("deekshant","MyProfile frag callrestapi");
            new BaseApiRequest() {
                @Override
                public String getURL() {
                    return ApiUrls.BASIC_PROFILE_URL;
                }

                @Override
                public void onResponseString(String response) {

                }

                @Override
                public void onResponseJsonObject(JSONObject response) {
                    try {
                        CrashlyticsLogger.logError("deekshant", "profile detail response " + response.toString());
                        // "data" is read with getString and parsed again, which works whether the
                        // server sends it as a nested object or as a JSON-encoded string; a
                        // missing key throws JSONException, caught below.
                        JSONObject data = new JSONObject(response.getString("data"));
                        // The flag is cast straight to Boolean, so the server must send a JSON
                        // boolean here, not a string such as "true".
                        if ((Boolean) data.get("phoneVerified")) {
                            phoneVerifiedView.setVisibility(View.VISIBLE);
                            verifyPhoneTextView.setVisibility(View.GONE);
                            verifyPhoneLinkView.setVisibility(View.GONE);
                        } else {
                            // INVISIBLE rather than GONE keeps the badge's space so the row does
                            // not shift; the phone verify prompts stay hidden in both branches.
                            phoneVerifiedView.setVisibility(View.INVISIBLE);
                            verifyPhoneTextView.setVisibility(View.GONE);
                            verifyPhoneLinkView.setVisibility(View.GONE);
                        }
                        if ((Boolean) data.get("emailVerified")) {
                            emailVerifiedView.setVisibility(View.VISIBLE);
                            verifyEmailTextView.setVisibility(View.GONE);
                            verifyEmailLinkView.setVisibility(View.GONE);
                        } else {
                            // Only an unverified email reveals the verify text and link that
                            // initViews hid; onClick wires both to requestEmailVerification.
                            emailVerifiedView.setVisibility(View.INVISIBLE);
                            verifyEmailTextView.setVisibility(View.VISIBLE);
                            verifyEmailLinkView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        CrashlyticsLogger.logException(e);
                    }
                }
            }.sendJsonObjectRequest(Request.Method.GET);
        }catch(Exception e){
            CrashlyticsLogger.logException(e);
        }
    }
    /**
     * Static and needing only a Context. It unregisters the push token, drops the shared request
     * queue, resets AppController's flags and blanks the stored mobile and image. The empty image
     * makes initViews show initials on the next profile visit.
     */
    public static void clearSession(final Context context) {
        NBFirebaseInstanceIDService.unregisterToken(context);
        AppController.getInstance().setRequestQueue(null);
        AppController.getInstance().isRegistered = false;
        AppController.getInstance().resetAllVariables();
        SharedPrefs.setUserMobile("");
        SharedPrefs.setUserImage("");
    }
    private void bindListeners() {
        CrashlyticsLogger.logError("deekshant","onCreateView initListener");
        // Only the logout button is bound here; the email prompts get their click listener in
        // initViews, and the switches get theirs separately.
        logoutButton.setOnClickListener(this);
    }

    private void initViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        CrashlyticsLogger.logError("deekshant","onCreateView initView");
        userNameView = findViewById(R.id.userName);
        phoneLabelView = findViewById(R.id.userPhoneTxt);
        phoneView = findViewById(R.id.userPhone);
        phoneVerifiedView = findViewById(R.id.userPhoneVerified);
        emailLabelView = findViewById(R.id.userEmailTxt);
        emailView = findViewById(R.id.userEmail);
        emailVerifiedView = findViewById(R.id.userEmailVerified);
        whatsappLayout = findViewById(R.id.ll_whatsapp);
        verifyPhoneTextView = findViewById(R.id.verifyPhoneNumberTxt);
        verifyPhoneLinkView = findViewById(R.id.verifyPhoneNumberLink);
        verifyEmailTextView = findViewById(R.id.verifyEmailAddressTxt);
        verifyEmailLinkView = findViewById(R.id.verifyEmailAddressLink);
        // These null checks cover only the two email prompts; every other view found here is used
        // without a check, so the layout must contain them.
        if (verifyEmailLinkView != null){
            verifyEmailLinkView.setOnClickListener(this);
        }
        if (verifyEmailTextView != null){
            verifyEmailTextView.setOnClickListener(this);
        }

        // For the seller flavour the WhatsApp row is hidden, though the switch inside it is still
        // found and still gets its listener in onCreate.
        if ("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.HOOD_SELLER.getFlavours())){
            whatsappLayout.setVisibility(View.GONE);
        }

        whatsappSwitch = findViewById(R.id.switch_whatsapp_alert);
        userNameView.setText(SharedPrefs.getUserName());
        phoneView.setText(SharedPrefs.getUserMobile());
        emailView.setText(SharedPrefs.getUserEmail());
        logoutButton = findViewById(R.id.logoutProfile);
        userImageView = findViewById(R.id.userImage);
        userImageTextView = findViewById(R.id.userImageText);
        // A null or empty stored image shows a text avatar from AppUtils.getUserInitials;
        // otherwise Glide loads the image URL circle-cropped, with the logo as placeholder and as
        // error image.
        String userImage = SharedPrefs.getUserImage();
        if (userImage == null || userImage.isEmpty()) {
            userImageView.setVisibility(View.GONE);
            String initials = AppUtils.getUserInitials();
            userImageTextView.setText(initials);
            userImageTextView.setVisibility(View.VISIBLE);
        } else {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.logo_image_white)
                    .error(R.drawable.logo_image_white);
            Glide.with(this)
                    .applyDefaultRequestOptions(options)
                    .load(userImage)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userImageView);
        }
        // All four verification prompts start hidden; only loadProfile's response can show the
        // email pair.
        verifyPhoneTextView.setVisibility(View.GONE);
        verifyPhoneLinkView.setVisibility(View.GONE);
        verifyEmailTextView.setVisibility(View.GONE);
        verifyEmailLinkView.setVisibility(View.GONE);
        callerIdSwitch = findViewById(R.id.caller_id_switch);
        // The stored value is applied before the listener is attached, so setting the initial
        // state records no event.
        callerIdSwitch.setChecked(SharedPrefs.isCallerIdPopupEnabled());
        callerIdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPrefs.setCallerIdPopupEnabled(isChecked);
                Map<String, String> extras = new HashMap<>();
                extras.put("source", TAG);
                // The same event label is recorded whichever way the switch moves; the new value
                // appears only in the log line after it.
                AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "disabled_caller_id", extras);
                CrashlyticsLogger.logInfo(TAG, "changed callerID switch to " + isChecked);
            }
        });

    }

    private void signOut() {
        try {
            // Not cancelable, so the back key cannot dismiss it while the request runs; it is
            // shown only while the activity is not finishing, and each callback dismisses it under
            // the same check.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loading_));
            if (!isFinishing()) {
                progressDialog.show();
            }

            new BaseApiRequest() {

                @Override
                public Map<String, String> getAdditionalParams() {
                    return super.getAdditionalParams();
                }

                @Override
                public String getURL() {
                    // The seller flavour posts to LOGOUT_URL, and every other flavour posts to
                    // SIGNOUT_URL.
                    if("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.HOOD_SELLER.getFlavours())) {

                        return "" + ApiUrls.LOGOUT_URL;
                    } else {
                        return "" + ApiUrls.SIGNOUT_URL;
                    }
                }

                @Override
                public void onResponseString(String response) {
                    // Any string response counts as success; the body is not inspected. The login
                    // status is cleared before clearCookiesAndExit runs, since that step later
                    // checks SharedPrefs.isLoggedIn.
                    AppUtils.getInstance().showGreyToast(getString(R.string.singed_out_successfully), NBMyProfileActivity.this, Toast.LENGTH_SHORT);
                    SharedPrefs.setLoginStatus(false);
                    try {
                        if (progressDialog != null && progressDialog.isShowing() && !NBMyProfileActivity.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception ignored) {
                        CrashlyticsLogger.logException(ignored);
                    }
                    clearCookiesAndExit();
                }

                @Override
                public void onResponseJsonObject(JSONObject response) {

                }

                @Override
                public void handleError(VolleyError error) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing() && !NBMyProfileActivity.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception ignored) {
                        CrashlyticsLogger.logException(ignored);
                    }
                    CrashlyticsLogger.logException(error);
                    // After the dialog is dismissed, the error goes to the base handler; no
                    // session state is cleared, so the user stays signed in.
                    super.handleError(error);
                }
            }.sendStringRequest(Request.Method.POST);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    void requestEmailVerification() {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loading_));
            if (!isFinishing()) {
                progressDialog.show();
            }

            new BaseApiRequest() {

                @Override
                public Map<String, String> getAdditionalParams() {
                    return super.getAdditionalParams();
                }

                @Override
                public String getURL() {
                    // The stored user id replaces the @userID placeholder in the URL template.
                    return ApiUrls.VERIFICATION_EMAIL_URL.replace("@userID", SharedPrefs.getUserId());
                }

                @Override
                public void onResponseString(String response) {
                    boolean requestSuccessful = false;
                    String message = "";
                    try {
                        // The dialog is dismissed before parsing, so a malformed body still closes
                        // it.
                        if (progressDialog != null && progressDialog.isShowing() && !NBMyProfileActivity.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.optString("status");
                        message = jsonObject.optString("message");
                        // Success needs status to equal "success" in any letter case; a parse
                        // failure leaves requestSuccessful false and shows the generic error
                        // toast.
                        requestSuccessful = status.equalsIgnoreCase("success");
                        // An empty or absent message falls back to the default text, so
                        // {"status":"success"} shows the stock email-sent message.
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.a_email_with_link_to);
                        }
                    } catch (JSONException e) {
                        CrashlyticsLogger.logException(e);
                    }
                    if (requestSuccessful) {
                        AppUtils.getInstance().showGreyToast(message, NBMyProfileActivity.this, 112);
                    } else {
                        AppUtils.getInstance().showErrorToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), NBMyProfileActivity.this, 112);
                    }
                }

                @Override
                public void onResponseJsonObject(JSONObject response) {

                }

                @Override
                public void handleError(VolleyError error) {
                    // Unlike signOut's error handler, this one shows its own toast and does not
                    // pass the error to the base handleError.
                    CrashlyticsLogger.logException(error);
                    AppUtils.getInstance().showErrorToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), NBMyProfileActivity.this, 112);
                    try {
                        if (progressDialog != null && progressDialog.isShowing() && !NBMyProfileActivity.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception ignored) {
                        CrashlyticsLogger.logException(ignored);
                    }
                }
            }.sendStringRequest(Request.Method.POST);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow just finishes the screen, with no result set.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.logoutProfile:
                signOut();
                break;
            // Both the verify text and its link start the same request.
            case R.id.verifyEmailAddressTxt:
            case R.id.verifyEmailAddressLink:
                requestEmailVerification();
                break;
        }
    }
    public void clearCookiesAndExit() {
        try {
            // From Lollipop on, cookie removal is asynchronous, so setting the result, clearing
            // the session and finishing all wait for its callback; older versions run the same
            // steps synchronously.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        // Result code 11 is set only on this sign-out path, so the caller can tell
                        // a sign-out apart from a plain back or up press.
                        setResult(11);
                        clearSession(NBMyProfileActivity.this);
                        // For the seller flavour, when no user remains logged in, the signup
                        // screen opens before this one finishes.
                        if ("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.HOOD_SELLER.getFlavours()) && !SharedPrefs.isLoggedIn()){
                            AppUtils.startSignupByVersion(NBMyProfileActivity.this,2,null, HybridScreen.HOOD_SELLER);
                        }
                        finish();
                    }
                });

            } else {
                CookieManager.getInstance().removeAllCookie();
                setResult(11);
                clearSession(this);
                if ("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.HOOD_SELLER.getFlavours()) && !SharedPrefs.isLoggedIn()){
                    AppUtils.startSignupByVersion(NBMyProfileActivity.this,2,null, HybridScreen.HOOD_SELLER);
                }
                finish();
            }
            // This runs as soon as removeAllCookies is started, so on Lollipop and later it can
            // run before the callback above.
            MoEHelper.getInstance(AppController.getInstance()).logoutUser();

        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }
}
