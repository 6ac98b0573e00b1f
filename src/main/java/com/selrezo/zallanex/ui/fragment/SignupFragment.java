/*
 * Handles the phone-number step of a signup flow hosted by NBOwnerContactSignupNewFlow, with a
 * Truecaller profile share offered as a second way in. onAttach caches the host, and onCreateView
 * runs initViews and then setListeners, which wire the views. Submit copies the full number and
 * the opt-in switch state onto the host, validates the number, and asks the server whether the
 * number is known. The answer sends the host to its verify page or its email page. The country
 * dial code and flag are kept in AppController, so later instances restore them, and a Truecaller
 * profile can log the user in directly and finish the host.
 */
package com.selrezo.zallanex.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.hbb20.CountryCodePicker;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.callbacks.AuthCallbacks;
import com.selrezo.zallanex.callbacks.Closeable;
import com.selrezo.zallanex.callbacks.LifecycleListener;
import com.selrezo.zallanex.callbacks.Refreshable;
import com.selrezo.zallanex.ui.activity.NBGetMobileNumberActivity;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.LoginRequests;
import com.selrezo.zallanex.utilities.SharedPrefs;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host is told about this fragment through setSignupFragment. It reaches back here for
 * activity results and, as a Closeable, for discard confirmation.
 */
public class SignupFragment extends Fragment implements ITrueCallback, Closeable, Refreshable {
    private static final String TAG = SignupFragment.class.getSimpleName();
    /**
     * Set only in onAttach. It is read and written throughout: phoneNumber, whatsAppOptIn and the
     * truecaller* fields are left on it for later pages.
     */
    NBOwnerContactSignupNewFlow activity;
    /**
     * Only cleared, in the check response, within the shown code; nothing here reads it except a
     * debug log.
     */
    boolean loginInProgress;
    EditText mobileNumberField;
    ImageView backImage;
    ImageView backBottomImage;
    TextView errorText, orIdText;
    TrueButton trueButton;
    TrueClient trueClient;
    private View rootView;
    TextView headerText;
    AppCompatButton submitButton;
    RelativeLayout trueCallerButtonLayout;
    private SwitchCompat whatsAppAlertSwitch;
    private CountryCodePicker countryCodePicker;
    /**
     * When true, the next country-selection event is ignored once and the flag resets. onStop sets
     * it so the first event after the listener is registered again does not overwrite the saved
     * country.
     */
    private boolean skipCountryChange = false;

    private void setListeners() {
        // The listener set again further down this method replaces this one on the same EditText,
        // so this handler does not stay attached.
        mobileNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performLongClick();
                }
                return false;
            }
        });
        // Truecaller returns its result through onSuccesProfileShared or onFailureProfileShared.
        // trueClient is only created in initViews when the button is usable and enabled, so this
        // relies on the layout being hidden otherwise.
        trueCallerButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trueClient.getTruecallerUserProfile(activity);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashlyticsLogger.logError(TAG,"back ic clicked");
                // With digits typed, the user is asked to confirm discarding, with this fragment
                // as the Closeable. With an empty field, refresh() finishes the host at once.
                if(hasMobileInput()){
                    AppUtils.getInstance().confirmDiscardChanges(getActivity(),SignupFragment.this);
                }else {
                    refresh();
                }
            }
        });

        // Replaces the earlier editor listener, so the keyboard's Done action now runs a normal
        // click on submit. Returning false still lets the default Done handling run.
        mobileNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                CrashlyticsLogger.logError(TAG,"actionId "+actionId);
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    submitButton.performClick();
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed from the picker's full number. For example, "+91 98765 43210"
                // becomes "+919876543210", which is the form stored on the host and sent to the
                // server.
                String phoneNumber = countryCodePicker.getFullNumberWithPlus().trim();
                String finalNumber = phoneNumber.replace(" ", "");
                activity.phoneNumber = finalNumber;
                // getCurrentFocus() can be null when nothing has focus. The resulting exception is
                // only logged, so submission still goes on.
                try {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){
                    CrashlyticsLogger.logException(e);
                }
                // Stored before validation, so the host keeps the switch state even when the
                // number is rejected.
                activity.whatsAppOptIn = whatsAppAlertSwitch.isChecked();
                if(validateMobile()){
                    verifyMobile();
                }
            }
        });
    }

    @Override
    public void onPageShown() {
    }

    /**
     * Must run before setListeners, which uses the views and the picker assigned here. The
     * Truecaller views are shown only when the SDK button reports usable and the shared preference
     * allows it. Otherwise all three are hidden and trueClient stays null.
     */
    private void initViews() {
        trueButton  = rootView.findViewById(R.id.com_truecaller_android_sdk_truebutton);
        boolean isTrueButtonIsUsable=trueButton.isUsable();
        orIdText = rootView.findViewById(R.id.orId);
        headerText = rootView.findViewById(R.id.headerText);
        trueCallerButtonLayout = rootView.findViewById(R.id.trueCallerButtonCustom);
        whatsAppAlertSwitch = rootView.findViewById(R.id.switch_whatsapp_alert);
        CrashlyticsLogger.logError(TAG,"usable "+isTrueButtonIsUsable);
        if(isTrueButtonIsUsable && SharedPrefs.isShowTruecallerButton()) {
            trueClient = new TrueClient(activity, this);
            trueButton.setTrueClient(trueClient);
            orIdText.setVisibility(View.VISIBLE);
            trueCallerButtonLayout.setVisibility(View.VISIBLE);
        } else {
            trueButton.setVisibility(View.GONE);
            orIdText.setVisibility(View.GONE);
            trueCallerButtonLayout.setVisibility(View.GONE);
        }
        mobileNumberField = rootView.findViewById(R.id.mobileNumber);
        backBottomImage = rootView.findViewById(R.id.backBottom);
        backImage=rootView.findViewById(R.id.imgBack);
        submitButton = rootView.findViewById(R.id.btnFwd);
        countryCodePicker=rootView.findViewById(R.id.ccp);
        // Links the picker to the text field so getFullNumberWithPlus combines the selected dial
        // code with the typed digits. Auto formatting is turned off, so the field holds the raw
        // input.
        countryCodePicker.registerCarrierNumberEditText(mobileNumberField);
        countryCodePicker.setNumberAutoFormattingEnabled(false);
        CrashlyticsLogger.logDebug("SignupDebug", "initViews: "+ countryCodePicker.getSelectedCountryCode());
        // countryCode holds the last chosen dial code (set in onCountrySelected). With none saved
        // and India as default, or India saved, the field allows 13 chars; anything else allows
        // 16. The selection listener later narrows India to 10.
        if(TextUtils.isEmpty(AppController.getInstance().countryCode) && countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91")){
            // First branch: no saved code, and the picker's current code is 91.
            mobileNumberField.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(13)
            });
        }else if(!TextUtils.isEmpty(AppController.getInstance().countryCode) && AppController.getInstance().countryCode.equalsIgnoreCase("91")){
            // Second branch: the saved code itself is 91. Any other saved code, or no saved code
            // with a different default, falls to the 16-character limit.
            mobileNumberField.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(13)
            });
        }else{
            mobileNumberField.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(16)
            });
        }

        errorText = rootView.findViewById(R.id.errorText);
        errorText.setVisibility(View.GONE);
        // Both casts throw ClassCastException if the host is another activity. When showValue and
        // loginFlag both match, the second header text wins because it is set last.
        if(((NBOwnerContactSignupNewFlow) getActivity()).showValue.equalsIgnoreCase("shortlist")){
            headerText.setText("Property details will be sent on the number below.");
        }
        if(((NBOwnerContactSignupNewFlow) getActivity()).loginFlag.equalsIgnoreCase("true")){
            headerText.setText("Create Nestly account");
        }
        AppUtils.getInstance().sendEventToFirebase("ContactOwner_UserDetailPopup");
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // The skip consumes exactly one event, which is then neither saved nor allowed to
                // change the length filter.
                if(skipCountryChange){
                    skipCountryChange = false;
                    return;
                }
                CrashlyticsLogger.logDebug("SignupDebug", "onCountrySelected: "+loginInProgress);
                // The code and flag are saved on the AppController singleton, so the next time
                // this view is built, the block near the end of initViews restores the country.
                AppController.getInstance().countryCode = countryCodePicker.getSelectedCountryCode();
                CrashlyticsLogger.logDebug("SignupDebug", "initViews: CountryCode select" + AppController.getInstance().countryCode+"  "+countryCodePicker.getSelectedCountryFlagResourceId());
                AppController.getInstance().countryFlagResId = countryCodePicker.getSelectedCountryFlagResourceId();
                if(countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91")){
                    mobileNumberField.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(10)
                    });
                }else{
                    mobileNumberField.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(16)
                    });
                }
            }
        });
        // When the text, with spaces removed, contains "+91", every "+91" is removed from the
        // original text. For example, a pasted "+91 98765 43210" becomes " 98765 43210". The
        // setText call runs this watcher again, and that second pass finds no "+91" and stops.
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String num = editable.toString().replace(" ","");
                if(num.contains("+91")){
                    mobileNumberField.setText(editable.toString().replace("+91",""));
                }
            }
        });
        // Restores the saved country. A non-numeric saved code makes parseInt throw, and that
        // exception is only logged, leaving the picker's default in place. The flag image is set
        // from the saved resource id, not looked up again.
        if(!TextUtils.isEmpty(AppController.getInstance().countryCode)) {
            try {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(AppController.getInstance().countryCode));
                countryCodePicker.getImageViewFlag().setImageResource(AppController.getInstance().countryFlagResId);
            }catch (Exception e){
                CrashlyticsLogger.logException(e);
            }
        }
        // Called after the restore above, so it only limits which countries the picker offers from
        // now on.
        countryCodePicker.setExcludedCountries("aq");
        CrashlyticsLogger.logDebug("SignupDebug", "initViews: CountryCode init" + AppController.getInstance().countryCode+"  "+countryCodePicker.getSelectedCountryFlagResourceId());
    }

    /**
     * Returns false with a visible message for an empty field. For code 91 it also requires
     * AppUtils.isValidPhoneNumber to accept the field text. Every other country passes once the
     * field is non-empty. A null field returns false without touching errorText.
     */
    public boolean validateMobile(){
        if(mobileNumberField !=null) {
            if (mobileNumberField.getText().toString().equals("")) {
                errorText.setText("Please fill mobile number");
                errorText.setVisibility(View.VISIBLE);
                mobileNumberField.requestFocus();
                return false;
            } else {
                if (mobileNumberField != null) {
                    // The check uses the field text only, not the picker's full number, so the
                    // dial code is not part of what is validated.
                    if (countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && !AppUtils.getInstance().isValidPhoneNumber(mobileNumberField.getText().toString())) {
                        mobileNumberField.requestFocus();
                        errorText.setText("Please enter valid mobile (10 digit)");
                        errorText.setVisibility(View.VISIBLE);
                        return false;
                    } else {
                        errorText.setVisibility(View.GONE);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        activity.finish();
    }

    /**
     * Any exception, such as a null field before the view exists, counts as no input, so the back
     * icon then just closes the host.
     */
    public boolean hasMobileInput(){
        try {
            return mobileNumberField.getText().length() != 0;
        }catch (Exception e){
            CrashlyticsLogger.logException(e);
            return false;
        }
    }
    /**
     * Runs only after validateMobile passes. The dialog is shown only while the host is alive, and
     * the request is sent at the end, after all overrides are defined. The number is read from the
     * picker again in getURL, getAdditionalParams and the response, rather than taken from the
     * value stored on submit.
     */
    public void verifyMobile(){
        CrashlyticsLogger.logError(TAG,"verifyMobile");
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Verifying mobile number...");
        if(getActivity() != null && !getActivity().isFinishing()) {
            progressDialog.show();
        }
        AppUtils.getInstance().sendEventToFirebase("ContactOwner_SignIn_Initiated");

        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onResponseString(String response) {
                // The dialog is dismissed before parsing. If the body is not JSON, the exception
                // is only logged, and the user stays on this page with no dialog.
                loginInProgress = false;
                CrashlyticsLogger.logError("check_login","response:"+response);
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if(getActivity() != null && !getActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                    JSONObject responseObject = new JSONObject(response);
                    CrashlyticsLogger.logError(TAG,"verifyMobile responseObject "+responseObject);
                    // The statusCode is compared as a string, so a numeric 200 in the JSON still
                    // matches through optString. Both listed codes lead to the verify page. Any
                    // other code, or a missing one, leads to the email page.
                    if (responseObject.optString("statusCode").equalsIgnoreCase("200") || responseObject.optString("statusCode").equalsIgnoreCase("10003")) {
                        String phoneNumber = countryCodePicker.getFullNumberWithPlus().trim();
                        String finalNumber = phoneNumber.replace(" ", "");
                        activity.phoneNumber = finalNumber;
                        activity.goToVerifyPage();
                    }else{
                        activity.goToEmailPage();
                        AppUtils.getInstance().sendEventToFirebase("ContactOwner_newPhone");
                    }
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public Map<String, String> getAdditionalParams() {
                // Adds phoneNo to the parameters built by BaseApiRequest, in the same space-free
                // form used in the URL.
                Map<String, String> params = super.getAdditionalParams();
                if(mobileNumberField.getText().toString()!=null) {
                    String phoneNumber = countryCodePicker.getFullNumberWithPlus().trim();
                    String finalNumber = phoneNumber.replace(" ","");
                    params.put("phoneNo",finalNumber);
                }else{
                    params.put("phoneNo","");
                }
                return params;
            }
            @Override
            public String getURL() {
                CrashlyticsLogger.logDebug("SignupDebug", "getURL: "+countryCodePicker.getFullNumberWithPlus());
                String phoneNumber = countryCodePicker.getFullNumberWithPlus().trim();
                String finalNumber = phoneNumber.replace(" ","");
                // The number goes into the path, for example ACCOUNT_URL + "+919876543210" +
                // "/check". The opt-in query parameters are added only while the switch is on.
                String url =ApiUrls.ACCOUNT_URL + finalNumber + "/check";
                if(whatsAppAlertSwitch.isChecked()) {
                    url = url + "?create=true&whatsAppOptIn=true&whatsAppOptInSource=login";
                }
                return url;
            }

            @Override
            public void handleError(VolleyError error) {
                // The base handling runs first. The dialog is then dismissed and a generic error
                // toast shown only while the host is alive.
                super.handleError(error);
                CrashlyticsLogger.logException(error);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                    AppUtils.getInstance().showErrorToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), getActivity(), 112);
                }
            }
        };
        request.sendStringRequest(0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the Truecaller client only when it exists. It is the only consumer
        // here, including for the request code 1 used when NBGetMobileNumberActivity is started.
        if (trueClient != null && trueClient.onActivityResult(requestCode, resultCode, data)) {
            CrashlyticsLogger.logError(TAG,"onActivityResult 111111 ");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity. Every later
        // use of the activity field depends on this cast.
        this.activity = (NBOwnerContactSignupNewFlow) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the screen opens and resizes the window when it appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = inflater.inflate(R.layout.contact_owner_signupflow_frag1, container, false);
        AppUtils.getInstance().setActivity(getActivity());
        CrashlyticsLogger.logError(TAG,"ContactOwnerSignupFlowFragment1");
        initViews();
        setListeners();

        return rootView;
    }

    @Override
    public void onFailureProfileShared(TrueError error) {
        CrashlyticsLogger.logError(TAG,"onFailureProfileShared is called");
        // Shows the SDK error type. The field stays enabled, so manual entry is still possible.
        Toast.makeText(activity, "Failed sharing - Reason: " + error.getErrorType(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on every resume, so the host always refers to the current fragment
        // instance.
        activity.setSignupFragment(this);
    }

    @Override
    public void onStop() {
        // The listener is removed here, and the flag stays set until a later selection event
        // consumes it after initViews registers the listener again.
        skipCountryChange = true;
        countryCodePicker.setOnCountryChangeListener(null);
        super.onStop();
    }

    /**
     * Created together with this fragment and reused, so the isAdded check in the disguised path
     * keeps it from being shown twice.
     */
    DisguiseUserFragment disguiseFragment = new DisguiseUserFragment();
    boolean pendingFlag = false;
    @Override
    public void onSuccesProfileShared(final TrueProfile trueProfile) {
        String name = trueProfile.firstName + " " + trueProfile.lastName;
        AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "truecaller-details", new HashMap<>());
        // A shared number such as "+919876543210" is shown as "9876543210". The field is then
        // disabled whether or not a number arrived.
        if (trueProfile.phoneNumber != null) {
            mobileNumberField.setText(trueProfile.phoneNumber.replace("+91", ""));
        }
        mobileNumberField.setEnabled(false);

        if(trueProfile.firstName !=null){
            // Profile fields go into the activity's truecaller* fields. The Truecaller login
            // runs only when a phone number is present.
            activity.truecallerName = trueProfile.firstName.replace("+91", "");
        }
        // Email and phone are copied as given, including null.
        activity.truecallerEmail = trueProfile.email;
        activity.truecallerPhone = trueProfile.phoneNumber;
        // Login starts only with a phone number. The loading dialog cannot be cancelled, so it
        // stays until a callback dismisses it.
        if(activity.truecallerPhone != null){
            final ProgressDialog loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.loading_));
            LoginRequests.loginViaTrueCaller(trueProfile, new AuthCallbacks() {
                @Override
                public void preLogin() {
                    // The dialog is shown only if the host is still alive when the login starts.
                    super.preLogin();
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        loadingDialog.show();
                    }
                }

                @Override
                public void postLoginFailed(Map<String, String> params, String errorTitle, String errorMessage) {
                    super.postLoginFailed(params, errorTitle, errorMessage);
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            if(getActivity() != null && !getActivity().isFinishing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // Uses errorTitle when it is non-empty, otherwise the generic message.
                        // errorMessage is not shown. Exceptions, for example getString on a
                        // detached fragment, are only logged.
                        AppUtils.getInstance().showErrorToast(TextUtils.isEmpty(errorTitle) ? getString(R.string.something_went_wrong_please_try_again_in_some_time) : errorTitle, getActivity(), 112);
                    }catch (Exception e){
                        CrashlyticsLogger.logException(e);
                    }
                }

                @Override
                public void postLoginDisguised() {
                    super.postLoginDisguised();
                    AppUtils.getInstance().showGreyToast("LOGGED IN SUCCESSFULLY", getActivity(), 112);
                    // The disguised path never dismisses loadingDialog; the activity is finished
                    // from any outcome of the dialog fragment.
                    if(!disguiseFragment.isAdded()){
                        disguiseFragment.setCancelable(false);
                        disguiseFragment.show(getChildFragmentManager(),"DISGUISE");
                        disguiseFragment.setCallback(new LifecycleListener() {
                            @Override
                            public void onLoggedOut() {
                                activity.finish();
                            }

                            @Override
                            public void onChangeNumber() {
                                activity.finish();
                            }

                            @Override
                            public void onVerified() {
                                activity.finish();
                            }
                        });
                    }
                }

                @Override
                public void postLogin(JSONObject response) {
                    super.postLogin(response);
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            if(getActivity() != null && !getActivity().isFinishing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // A full login marks the host's result as OK before finishing it, which
                        // tells the caller that the user is signed in.
                        AppUtils.getInstance().showGreyToast("LOGGED IN SUCCESSFULLY", getActivity(), 112);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }catch (Exception e){
                        CrashlyticsLogger.logException(e);
                    }
                }

                @Override
                public void postLoginPhoneNumberRequired(String message) {
                    super.postLoginPhoneNumberRequired(message);
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            if(getActivity() != null && !getActivity().isFinishing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // Shows the server message, then opens NBGetMobileNumberActivity with
                        // request code 1. Its result returns through onActivityResult above.
                        AppUtils.getInstance().showErrorToast(message, getActivity(), 112);
                        CrashlyticsLogger.logError(TAG,"NBGetMobileNumberActivity called 1111");
                        Intent mobileIntent = new Intent(getActivity(), NBGetMobileNumberActivity.class);
                        startActivityForResult(mobileIntent, 1);
                    }catch (Exception e){
                        CrashlyticsLogger.logException(e);
                    }

                }
            });

        }
    }
}
