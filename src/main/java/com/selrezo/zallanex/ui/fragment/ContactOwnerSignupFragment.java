/*
 * Signs up or logs in the user on one page of the owner-contact pager, using either a name and
 * email form or a Google or Facebook account, with the phone number held by the host activity. The
 * submit button validates the form and calls LoginRequests.loginForContactOwner. Google sign-in
 * returns through onActivityResult to handleSignInResult, and Facebook login returns through the
 * callback manager to requestFacebookDetails; both social paths end in loginWithSocial. After
 * success, the host's showFlag and showValue decide whether postContactOwner sends the contact
 * request or the activity just finishes with RESULT_OK. The host activity, cast in onAttach, is
 * the shared state: it supplies phone, flow type, flags and pager, and receives conflict details.
 */
package com.selrezo.zallanex.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.callbacks.AuthCallbacks;
import com.selrezo.zallanex.callbacks.Closeable;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.LoginRequests;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Closeable supplies onPageShown, which prefills the form. The fragment is itself the click
 * listener for the two social buttons and the Google client's connection-failure listener.
 */
public class ContactOwnerSignupFragment extends Fragment implements Closeable, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = ContactOwnerSignupFragment.class.getSimpleName();
    TextView errorText,nameErrorText;

    /**
     * The host flow activity, assigned in onAttach. Most callbacks below read or call it, several
     * without a null check.
     */
    NBOwnerContactSignupNewFlow activity;
    final int stepOne = 1, stepTwo = 2;
    EditText nameInput, emailInput;
    private View rootView;
    TextView numberInUse,headerText;
    AppCompatButton submitButton;
    ImageView backButton,backImage;

    CallbackManager callbackManager;
    private ImageView gmailSignInButton, facebookSignInButton;
    /**
     * Built and connected in onCreateView, and disconnected in onStop and after each Google
     * sign-in result.
     */
    private GoogleApiClient googleApiClient;

    String facebookToken = "";
    boolean loginRequested = false;
    /**
     * Created on each valid submit, shown in preSignUp, and dismissed on signup success, on signup
     * failure, or in onDestroy.
     */
    private ProgressDialog progressDialog;


    /**
     * Shows the done page and posts to the contact-activity URL with the show flag appended,
     * passing the stored email, phone, name and user id. Only a "SENT" data message finishes the
     * activity. "LIMIT_EXCEEDED" and "NO_PLAN_SELECTED" are matched but do nothing.
     */
    private void postContactOwner(final String showFlag) {
        activity.pager.setCurrentItem(5);
        AppUtils.getInstance().sendEventToFirebase("ContactOwner_SignIn_Initiated");
        // showFlag is appended as-is with no separator added, so any query punctuation must
        // already be part of showFlag or the base URL.
        final String url = ApiUrls.CONTACT_ACTIVITY_URL + showFlag;
        CrashlyticsLogger.logError("jordan", "postcallOwner " + url);
        BaseApiRequest stringRequest = new BaseApiRequest() {
            @Override
            public void onResponseString(String response) {
                CrashlyticsLogger.logError("jordan", "postcallOwner response " + response + "  --- " + activity);
                // A null body ends the callback silently and leaves the pager on the done page.
                if (response == null) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    // Both "data" and "otherParams" must be strings holding JSON. A missing key or
                    // bad JSON throws JSONException, which is logged below, and the activity is
                    // not finished.
                    JSONObject data = new JSONObject(obj.getString("data"));
                    JSONObject otherParams = new JSONObject(obj.getString("otherParams"));

                    // This is a substring match, so any top-level message containing "success"
                    // counts. The success analytics event fires before the inner data message is
                    // checked.
                    if (obj.getString("message").contains("success")) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("propertyId", "" + AppController.getInstance().propertyId);
                        params.put("userId", "" + AppController.getInstance().userId);
                        AppUtils.getInstance().sendLocalyticsEvent("ContactOwnerSuccess", params);
                        if (data.getString("message").equals("SENT")) {
                            AppUtils.getInstance().sendEventToFirebase("ContactOwner_sent");
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("message", "Message Sent");
                            // The result is set before finish() so the caller receives RESULT_OK
                            // together with the "message" extra.
                            activity.setResult(Activity.RESULT_OK, resultIntent);
                            AppUtils.getInstance().showGreyToast("Owner Details Sent", activity, Toast.LENGTH_SHORT);
                            activity.finish();

                        } else if (data.getString("message").equals("LIMIT_EXCEEDED")) {

                        } else if (data.getString("message").equals("NO_PLAN_SELECTED")) {

                        }

                    }
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }

            }

            @Override
            public void handleError(VolleyError error) {

                CrashlyticsLogger.logError("jordan", "onResponse error" + error.getMessage());
                // The null check must come first, because the contains() call below would throw on
                // a null message.
                if (error.getMessage() == null) {
                    AppUtils.getInstance().showErrorToast("Server Error,Please try again", activity, 60);
                    return;
                }
                // A message such as a connection-refused error gets the connection toast; every
                // other non-null message gets the generic server-error toast.
                if (error.getMessage().contains("refused")) {
                    AppUtils.getInstance().showErrorToast("conection error, please try again", activity, 60);
                } else {
                    AppUtils.getInstance().showErrorToast("Server Error,Please try again", activity, 60);
                }
                CrashlyticsLogger.logException(error);
                CrashlyticsLogger.logError("jordan", "contact owner onErrorResponse " + error);

            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public Map<String, String> getAdditionalParams() {
                // Contact details are read from SharedPrefs and AppController, not from this
                // page's form fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", SharedPrefs.getUserEmail());
                params.put("phone", SharedPrefs.getUserMobile());
                params.put("name", SharedPrefs.getUserName());
                params.put("userId", AppController.getInstance().userId);
                return params;
            }

            @Override
            public String getURL() {
                return "" + url;
            }
        };
        stringRequest.sendStringRequest(Request.Method.POST);
    }

    /**
     * Turns a Google sign-in result into a loginWithSocial call. A failed result records a failure
     * event and shows a toast instead. In both cases the API client is disconnected afterwards.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        CrashlyticsLogger.logError("google_login", "handleSignInResult::" + result);
        CrashlyticsLogger.logInfo(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            AppUtils.getInstance().recordEventWithExtras("nbhseller_sign_in", "gmail", new HashMap<>());

            String email = "", profilePic = "", profileName = "", googleSocialUserId = "";
            // A successful result with a null account still calls loginWithSocial, passing empty
            // strings for every field.
            if (acct != null) {
                email = acct.getEmail();
                profileName = acct.getDisplayName();
                googleSocialUserId = acct.getId();
                // A size suffix is appended to the photo URL, so ".../photo.jpg" becomes
                // ".../photo.jpg?sz=400". A null photo URL gives an empty string.
                profilePic = acct.getPhotoUrl() == null ? "" : acct.getPhotoUrl() + "?sz=400";
            }
            // Google sign-in never supplies a profile link, so it is always sent empty.
            String profileLink = "";
            loginWithSocial(email, profileName, profileLink, "google", profilePic, googleSocialUserId);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("source", TAG);
            AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "FAILED_SOCIAL_LOGIN", params);
            AppUtils.getInstance().showErrorToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), getActivity(), 112);
            CrashlyticsLogger.logDebug(TAG, "could not login: " + result.getStatus().getStatusCode());
        }


        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    /**
     * The two social buttons go to this fragment's onClick. Submit and back get their own
     * listeners.
     */
    private void setClickListeners() {
        gmailSignInButton.setOnClickListener(this);
        facebookSignInButton.setOnClickListener(this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Wrapped in try because getCurrentFocus() can return null when no view has
                    // focus. The exception is logged and submission continues.
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);}
                catch (Exception e){
                    CrashlyticsLogger.logException(e);
                }
                if (validateForm()) {
                    // Created here but not shown; preSignUp shows it once the signup request
                    // begins.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.signing_up));

                    AppUtils.getInstance().sendEventToFirebase("NewUser_ContactOwner");
                    Map<String, String> params = new HashMap<>();
                    params.put("name", nameInput.getText().toString());
                    // validateForm has already rejected any "+", so this leaves a validated
                    // address unchanged.
                    params.put("email", emailInput.getText().toString().replace("+", ""));
                    // phoneNumber is sent as the phone, matching the "Number in use" label set in
                    // onPageShown().
                    params.put("phone", activity.phoneNumber);

                    // An empty flowType falls back to "zallaNex_app".
                    params.put("flow", !TextUtils.isEmpty(activity.flowType) ? activity.flowType : "zallaNex_app");
                    LoginRequests.loginForContactOwner(params, new AuthCallbacks() {


                        @Override
                        public void postSignUpSuccess(JSONObject jsonObject) {
                            CrashlyticsLogger.logError("jordan", "PostSignUpSuccess");

                            try {

                                // Dismisses only while the dialog is showing and the host is not
                                // finishing, which avoids dismissing on a window that is going
                                // away.
                                if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                                    progressDialog.dismiss();
                                }

                                // Only statusCode 200 counts as success. optInt returns 0 when the
                                // key is absent, so a response without a code goes to the login
                                // dialog branch.
                                if (jsonObject.optInt("statusCode") == 200) {
                                    super.postSignUpSuccess(jsonObject);
                                    AppUtils.getInstance().recordEventWithExtras("nbhseller_new_user", "ContactOwner-email", new HashMap<>());
                                    // The callback can arrive after the fragment has been
                                    // detached; in that case nothing further happens.
                                    if (activity != null && isAdded()) {
                                        if (activity.showFlag != null) {
                                            // For a shortlist request the contact call is skipped
                                            // and the activity finishes; otherwise the contact
                                            // reply ends the flow from the done page.
                                            activity.setResult(Activity.RESULT_OK);
                                            // The comparison ignores case, so both "shortlist" and
                                            // "Shortlist" skip the contact post.
                                            if (!activity.showValue.equalsIgnoreCase("shortlist")) {
                                                postContactOwner(activity.showFlag);
                                            } else {
                                                activity.finish();
                                            }

                                        } else {
                                            activity.setResult(Activity.RESULT_OK);
                                            activity.finish();
                                        }
                                    }
                                } else {
                                    AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "email_phone_mismatch", new HashMap<>());
                                    // Any other status shows the server's message in a dialog.
                                    // "Login" returns to the number page and "Close" only
                                    // dismisses the dialog.
                                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                            .setTitle("Please login to continue!")
                                            .setMessage("" + jsonObject.optString("message"))
                                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Login goes back to the number page, where the
                                                    // account's number signs in.
                                                    if (activity != null && isAdded()) {
                                                        activity.goToFirstPage(false);
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            })
                                            .show();
                                    // getButton returns a button only after show(), which is why
                                    // this follows the builder chain.
                                    Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    negativeButton.setTextColor(getResources().getColor(R.color.grey_color));

                                }
                            } catch (Exception e) {
                                CrashlyticsLogger.logException(e);
                            }


                        }


                        @Override
                        public void postSignUpFailed(Map<String, String> inputParams, String displayMessage, String logMessage) {
                            // The failure path dismisses the dialog, then shows the server's
                            // display message, or the generic string when that message is empty.
                            super.postSignUpFailed(inputParams, displayMessage, logMessage);
                            try {
                                if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                AppUtils.getInstance().showErrorToast(TextUtils.isEmpty(displayMessage) ? getString(R.string.something_went_wrong_please_try_again_in_some_time) : displayMessage, getActivity(), 112);
                            } catch (Exception e) {
                                CrashlyticsLogger.logException(e);
                            }
                        }

                        @Override
                        public void preSignUp() {
                            super.preSignUp();
                            try {
                                // The dialog is shown only while the host is alive. A null dialog
                                // would throw here; that exception is logged.
                                if (activity != null && !activity.isFinishing())
                                    progressDialog.show();
                            } catch (Exception e) {
                                CrashlyticsLogger.logException(e);
                            }
                        }
                    });


                } else {
                    // validateForm has already shown the toast and error label for the failing
                    // field; this branch only logs.
                    CrashlyticsLogger.logDebug("casey", "onClick: something went wrong");
                }
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "newPhone-back", new HashMap<>());
                // Back records an analytics event and returns the pager to the first page.
                activity.goToFirstPage(false);
            }
        });

    }

    /**
     * Looks up every view once per onCreateView and sets labels from host flags. The loginFlag
     * checks run after the shortlist checks, so with showValue "shortlist" and loginFlag "true"
     * the button reads "Login" and the header reads "One step signup".
     */
    private void bindViews() {
        nameInput = (EditText) rootView.findViewById(R.id.name);
        emailInput = (EditText) rootView.findViewById(R.id.email);
        headerText = (TextView) rootView.findViewById(R.id.headerText);
        gmailSignInButton = (ImageView) rootView.findViewById(R.id.gmail_signin_btn);

        facebookSignInButton = (ImageView) rootView.findViewById(R.id.login_facebookImg);
        numberInUse = (TextView) rootView.findViewById(R.id.numberInUse);
        backButton = (ImageView) rootView.findViewById(R.id.backBottom);
        backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        submitButton = (AppCompatButton) rootView.findViewById(R.id.btnFwd);
        errorText=(TextView)rootView.findViewById(R.id.errorText);
        // Both error labels start hidden; validateForm reveals at most one at a time.
        errorText.setVisibility(View.GONE);
        nameErrorText=(TextView)rootView.findViewById(R.id.errorTextName);
        nameErrorText.setVisibility(View.GONE);
        // showValue and loginFlag must be non-null on the host, since equalsIgnoreCase is called
        // on them directly.
        if (((NBOwnerContactSignupNewFlow) getActivity()).showValue.equalsIgnoreCase("shortlist")) {
            submitButton.setText("Shortlist");
        }
        if (((NBOwnerContactSignupNewFlow) getActivity()).loginFlag.equalsIgnoreCase("true")) {
            submitButton.setText("Login");
        }
        if (((NBOwnerContactSignupNewFlow) getActivity()).showValue.equalsIgnoreCase("shortlist")) {
            headerText.setText("One step signup to shortlist selected property");
        }
        if (((NBOwnerContactSignupNewFlow) getActivity()).loginFlag.equalsIgnoreCase("true")) {
            headerText.setText("One step signup");
        }
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Request code 0 is the value onActivityResult checks to route the result to
        // handleSignInResult.
        startActivityForResult(signInIntent, 0);


    }

    /**
     * Prefills the form from the host activity when this page is shown: truecallerEmail fills the
     * email field and truecallerName fills the name field. Any failure is
     * logged and the form is left as it is.
     */
    @Override
    public void onPageShown() {
        try{   if (activity != null) {
            CrashlyticsLogger.logError("jordan", "fragmentBecameVisible 5");


            if (!TextUtils.isEmpty(activity.truecallerEmail)) {
                emailInput.setText(activity.truecallerEmail);

            }
            if (!TextUtils.isEmpty(activity.truecallerName)) {
                nameInput.setText(activity.truecallerName);
            }
            // When phoneNumber is null, the label keeps its layout text.
            if (activity.phoneNumber != null) {
                numberInUse.setText("Number in use: " + activity.phoneNumber);
            }

        }}
        catch (Exception e){
            CrashlyticsLogger.logException(e);
        }

    }

    public boolean validateForm() {
        nameErrorText.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        if (nameInput != null && nameInput.getText().toString().equals("")) {
            AppUtils.getInstance().showGreyToast("Please fill name", activity, Toast.LENGTH_SHORT);
            nameErrorText.setText("Please fill name");
            nameErrorText.setVisibility(View.VISIBLE);
            nameInput.requestFocus();
            return false;
        }
        if (emailInput != null && emailInput.getText().toString().equals("")) {
            AppUtils.getInstance().showGreyToast("Please fill email", activity, Toast.LENGTH_SHORT);
            emailInput.requestFocus();
            errorText.setText("Please fill email");
            errorText.setVisibility(View.VISIBLE);
            return false;
        }
        if (emailInput != null && emailInput.getText().toString().contains("+")) {
            AppUtils.getInstance().showGreyToast("Please fill valid email", activity, Toast.LENGTH_SHORT);
            emailInput.requestFocus();
            errorText.setText("Please fill email");
            errorText.setVisibility(View.VISIBLE);
            return false;
        }
        if (emailInput != null) {
            // isValidContact makes the final decision on any email that passes the earlier checks.
            if (!AppUtils.getInstance().isValidContact(emailInput.getText().toString())) {
                AppUtils.getInstance().showGreyToast("Please enter valid email", activity, Toast.LENGTH_SHORT);
                errorText.setText("Please enter valid email");
                errorText.setVisibility(View.VISIBLE);
                emailInput.requestFocus();
                return false;
            }
            errorText.setVisibility(View.GONE);
            nameErrorText.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Asks the Graph API for the current user's profile with the token from the latest login. The
     * fields are read from response.getJSONObject(), not from the callback's jsonObject argument.
     */
    public void requestFacebookDetails() {
        final GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                CrashlyticsLogger.logInfo("jordan", " getFacebookDetails onCompleted jsonObject: " + jsonObject);
                CrashlyticsLogger.logInfo("jordan", "onCompleted response: " + response);

                JSONObject json = response.getJSONObject();
                if (json != null) {
                    // Missing fields become empty strings through optString. The profile picture
                    // is passed as empty even though "picture" is requested.
                    loginWithSocial(json.optString("email"),
                            json.optString("name"),
                            json.optString("link"),
                            "facebook", "", json.optString("id"));
                } else {
                    // With no JSON body, the failure event carries the response and the raw body
                    // for diagnosis, and no login is attempted.
                    Map<String, String> params = new HashMap<>();
                    params.put("src", "ContactOwnerSignupFlowFragment5");
                    params.put("response", response.toString());
                    params.put("raw_response", response.getRawResponse());
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "FAILED_FB_LOGIN_NULL_RESPONSE", params);
                    CrashlyticsLogger.logDebug(TAG, "failed facebook login");
                }

            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,name,link,email,picture");
        graphRequest.setParameters(bundle);
        graphRequest.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashlyticsLogger.logError("jordan", "onActivityResult Login Fragment" + requestCode + ", " + resultCode);
        CrashlyticsLogger.logError("google_login", "on activity result::" + data);

        // Every result goes to the Facebook callback manager first, which is how Facebook login
        // reaches onSuccess. Only request code 0 is treated as a Google result.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(googleSignInResult);
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Casting here makes any host other than NBOwnerContactSignupNewFlow throw
        // ClassCastException at attach time.
        this.activity = (NBOwnerContactSignupNewFlow) activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gmail_signin_btn) {
            CrashlyticsLogger.logError("jordan", "gmail sign in is called");
            AppUtils.getInstance().recordEventWithExtras("nbhseller_sign_in", "Gmail-Rent", new HashMap<>());
            startGoogleSignIn();
        } else if (id == R.id.login_facebookImg) {
            AppUtils.getInstance().recordEventWithExtras("nbhseller_sign_in", "Facebook-Rent", new HashMap<>());
            // Facebook login is started from the fragment, so its result returns to this
            // fragment's onActivityResult. Only the "email" read permission is requested.
            LoginManager.getInstance().logInWithReadPermissions(ContactOwnerSignupFragment.this, Arrays.asList("email"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Initializes the Facebook SDK with the host before the callback manager and login
        // callback are set up below.
        com.facebook.FacebookSdk.sdkInitialize(activity);
        rootView = inflater.inflate(R.layout.contact_owner_signupflow_frag5, container, false);
        bindViews();
        setClickListeners();

        // Requests email and profile access, plus extra scopes, for the sign-in intent built in
        // startGoogleSignIn.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("profile"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("email"))
                .requestEmail()
                .requestProfile()
                .build();
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Registers the host with AppUtils; onResume repeats this after the page returns to the
        // foreground.
        AppUtils.getInstance().setActivity(activity);
        // Must exist before any activity result arrives, since onActivityResult uses it without a
        // null check.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                System.out.println("Hi I am using facebbook to login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("Hi I am using facebbook to login error");
                AppUtils.getInstance().showErrorToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), getActivity(), 112);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("Hi I am using facebbook to login success");
                loginResult.getAccessToken();
                // Stores the token's string form; details are fetched next with the current access
                // token.
                facebookToken = "" + loginResult.getAccessToken();

                requestFacebookDetails();
            }
        });

        // Connects once the view is built; onStop and handleSignInResult disconnect it again.
        googleApiClient.connect();

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Dismisses a still-showing dialog and drops the reference, so a late signup callback
            // finds no dialog to dismiss.
            if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.getInstance().setActivity(activity);
        // Hands this instance to the host again on every resume.
        activity.setContactOwnerSignupFragment(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Sends the social account to LoginRequests.loginViaSocial together with the host's phone
     * number. Empty or null email, link, picture and id become "", while the name is passed as
     * given. loginVia names the provider ("google" or "facebook").
     */
    public void loginWithSocial(String email, String fullName, String profileUrl, final String loginVia, final String profilePicUrl, final String googleSocialUserId) {
        CrashlyticsLogger.logError("jordan", "loginWithSocialLink is called email " + email + " provider " + loginVia);
        Map<String, String> params = new HashMap<>();
        params.put("email", TextUtils.isEmpty(email) ? "" : email);
        params.put("name", fullName);
        params.put("profileLink", TextUtils.isEmpty(profileUrl) ? "" : profileUrl);
        params.put("profilePic", TextUtils.isEmpty(profilePicUrl) ? "" : profilePicUrl);
        params.put("socialUserId", TextUtils.isEmpty(googleSocialUserId) ? "" : googleSocialUserId);
        params.put("phone", activity.phoneNumber);
        LoginRequests.loginViaSocial(params, loginVia, new AuthCallbacks() {
            @Override
            public void postLogin(JSONObject jsonObject) {
                super.postLogin(jsonObject);
                // Same outcome as the email signup: the contact is posted unless this is a
                // shortlist, and the flow ends with RESULT_OK.
                if (activity.showFlag != null) {
                    activity.setResult(Activity.RESULT_OK);
                    if (!activity.showValue.equalsIgnoreCase("shortlist")) {
                        postContactOwner(activity.showFlag);
                        // The social new-user event is recorded only when the contact request is
                        // actually posted.
                        AppUtils.getInstance().recordEventWithExtras("nbhseller_new_user", "ContactOwner-social", new HashMap<>());
                    } else {
                        activity.finish();
                    }

                } else {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }

            @Override
            public void postLoginFailed(Map<String, String> params, final String msg, String action) {
                super.postLoginFailed(params, msg, action);
                // Shows the failure message as given, with no fallback text when it is empty.
                AppUtils.getInstance().showErrorToast(msg, getActivity(), 60);
            }


            @Override
            public void postSocialLoginFailed(Map<String, String> params, String msg, String action, JSONObject response) {
                super.postSocialLoginFailed(params, msg, action, response);
                // On a social-login conflict, the server's new_number and old_number are stored in
                // newNumber and oldNumber, and the conflict page is opened. A missing
                // "otherParams" object makes these lines throw.
                activity.conflictMessage = response.optString("message");
                activity.newNumber = response.optJSONObject("otherParams").optString("new_number");
                activity.oldNumber = response.optJSONObject("otherParams").optString("old_number");
                activity.goToConflictPage();

            }

        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            // The toast is skipped when the fragment has no host or the host is finishing; any
            // exception is logged.
            if (getActivity() != null && !getActivity().isFinishing()) {

                CrashlyticsLogger.logDebug(TAG, "failed to connect Google Client");
                CrashlyticsLogger.logError("google_login", "onConnectionFailed::");
                AppUtils.getInstance().showErrorToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), getActivity(), 112);
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }
}
