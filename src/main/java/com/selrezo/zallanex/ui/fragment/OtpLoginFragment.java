/*
 * Runs the second page of the signup pager. It shows the phone number read-only, lets the user
 * choose OTP or password login, requests an OTP and submits the login through LoginRequests.
 * Choosing OTP starts the SMS listener and sends an OTP request. A successful send shows an
 * auto-login dialog and starts a 30-second timer, and an OTP passed to onOtpReceived is written
 * into the OTP view and submitted. The host activity is shared state: loginMethod decides every
 * OTP-or-password branch, phoneNumber fills the phone field and the OTP request, and pager moves
 * to the done page on success.
 */
package com.selrezo.zallanex.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.mukesh.OtpView;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.callbacks.AuthCallbacks;
import com.selrezo.zallanex.callbacks.Closeable;
import com.selrezo.zallanex.callbacks.LifecycleListener;
import com.selrezo.zallanex.reciever.MySMSBroadcastReceiver;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.LoginRequests;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second page of the signup flow: the user picks OTP or password via passwordGroup and submits to
 * log in. It must be attached to an NBOwnerContactSignupNewFlow, because onAttach casts to it and
 * most handlers read its phoneNumber and loginMethod.
 */
public class OtpLoginFragment extends Fragment implements Closeable {
    private static final String TAG = OtpLoginFragment.class.getSimpleName();

    /**
     * Null until onCreateView calls bindViews, so the listeners and callbacks that use these views
     * assume the view has been created.
     */
    RadioGroup passwordGroup;
    EditText mobileInput;
    EditText passwordInput;
    EditText otpInput;
    OtpView otpView;
    TextView otpErrorText, passwordErrorText, editLink, resendText;
    ImageView backBottom, backButton;
    NBOwnerContactSignupNewFlow activity;
    AppCompatButton submitButton;
    LinearLayout passwordLayout;
    RelativeLayout otpLayout;
    /**
     * Created once per page, so a second disguised-login result reuses the same dialog, and the
     * isAdded check keeps it from being shown twice.
     */
    DisguiseUserFragment disguiseFragment = new DisguiseUserFragment();

    private View rootView;
    private BroadcastReceiver smsReceiver = new SmsReceiver();
    /**
     * Kept so onDestroy can tell whether the static otpHandler still points at this page's
     * handler.
     */
    private Handler smsHandler;

    /**
     * Replaced by each auto-read request and each login attempt. The timer, onOtpReceived and the
     * login callbacks dismiss whichever dialog is current.
     */
    ProgressDialog progressDialog;

    /**
     * Copies phoneNumber again each time the page is shown, so the read-only field follows a
     * number changed on the first page after bindViews ran.
     */
    @Override
    public void onPageShown() {
        CrashlyticsLogger.logError("halvard", "fragmentBecameVisible 2");
        if (activity.phoneNumber != null) {
            mobileInput.setText(activity.phoneNumber);
        }

    }


    /**
     * Reads SMS PDUs from the intent extras and takes the OTP from a message whose sender contains
     * the filter string. If several PDUs match, the last one wins.
     */
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stays empty when no bundle or no matching sender is found. onOtpReceived then shows
            // the enter-OTP error instead of logging in.
            String otp = "";
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String senderNum = smsMessage.getDisplayOriginatingAddress();
                    String message = smsMessage.getDisplayMessageBody();
                    CrashlyticsLogger.logWarning("SmsReceiver", "senderNum: " + senderNum);
                    // The OTP is the first word of the message
                    if (senderNum.contains("NOBRKR")) {
                        // Keeps the text before the first space, e.g. "482913 is your code" gives
                        // "482913".
                        otp = (message.substring(0, message.indexOf(" ")));
                    }
                }
            }

            onOtpReceived(otp);
            CrashlyticsLogger.logInfo(TAG, "received intent action: otp");
        }
    }

    /**
     * Interval and duration are both 30000 ms, so this acts as a single 30-second timeout and
     * onTick does nothing. generateOtp starts it for auto-read, and performLogin cancels it.
     */
    CountDownTimer otpTimer = new CountDownTimer(30000, 30000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            try {
                // Dismisses only a dialog still on screen in a live activity. If auto-read has not
                // logged in by now, the user is told to type the OTP.
                if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
                AppUtils.getInstance().showGreyToast("Please enter otp to login.", getActivity(), 0);
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
            }
        }
    };


    /**
     * Any other host activity fails this cast, and the page needs it for phoneNumber, loginMethod,
     * pager and navigation.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (NBOwnerContactSignupNewFlow) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashlyticsLogger.logError("new_otp_receiver", "2 page");
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the button
        // stays visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        rootView = inflater.inflate(R.layout.contact_owner_signupflow_frag2, container, false);
        // Points the shared AppUtils instance at this activity before any toast or event call on
        // this page.
        AppUtils.getInstance().setActivity(activity);
        bindViews();
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer and the static SMS handler (if still this page's) no longer reach this page.
        otpTimer.cancel();
        if (MySMSBroadcastReceiver.otpHandler == smsHandler)
            MySMSBroadcastReceiver.otpHandler = null;
    }

    /**
     * The phone field is disabled because the number is edited only on the first page, which the
     * edit link and back button return to.
     */
    private void bindViews() {
        passwordGroup = rootView.findViewById(R.id.passwordGroup);
        mobileInput = rootView.findViewById(R.id.mobile);
        passwordInput = rootView.findViewById(R.id.password);
        editLink = rootView.findViewById(R.id.edit);
        resendText = rootView.findViewById(R.id.resend);
        backButton = rootView.findViewById(R.id.imgBack);
        submitButton = rootView.findViewById(R.id.btnFwd);
        if (activity.phoneNumber != null) {
            mobileInput.setText(activity.phoneNumber);
        }
        otpInput = rootView.findViewById(R.id.otp);
        otpView = rootView.findViewById(R.id.otp_view);
        mobileInput.setEnabled(false);
        passwordLayout = rootView.findViewById(R.id.passwordLayout);
        // Both input layouts stay hidden until the radio group picks a method, so submitting
        // before a choice follows the password branch with empty input.
        passwordLayout.setVisibility(View.GONE);
        otpLayout = rootView.findViewById(R.id.otpLayout);
        otpLayout.setVisibility(View.GONE);
        backBottom = rootView.findViewById(R.id.backBottom);
        otpErrorText = rootView.findViewById(R.id.errorTextOtp);
        otpErrorText.setVisibility(View.GONE);
        passwordErrorText = rootView.findViewById(R.id.errorTextPassword);
        passwordErrorText.setVisibility(View.GONE);

        // Both checks run in order, so when showValue is "shortlist" and loginFlag is "true" the
        // button ends up reading "Login".
        if (((NBOwnerContactSignupNewFlow) getActivity()).showValue.equalsIgnoreCase("shortlist")) {
            submitButton.setText("Shortlist");
        }

        if (((NBOwnerContactSignupNewFlow) getActivity()).loginFlag.equalsIgnoreCase("true")) {
            submitButton.setText("Login");
        }
    }

    private void setupListeners() {
        passwordGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId identifies the newly checked radio button, which is looked up in this
                // page's view tree.
                RadioButton radioButton = rootView.findViewById(checkedId);
                // loginMethod holds the radio button's label. Every later
                // OTP-or-password decision is a case-insensitive "otp" or "password" search of
                // this text.
                activity.loginMethod = radioButton.getText().toString();
                passwordErrorText.setVisibility(View.GONE);
                otpErrorText.setVisibility(View.GONE);
                // The "" + prefix turns a null loginMethod into the string "null", so the search
                // does not throw.
                if (AppUtils.getInstance().containsIgnoreCase("" + activity.loginMethod, "otp")) {
                    otpLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.GONE);
                    otpErrorText.setVisibility(View.GONE);

                    // Each switch to OTP starts the listener and sends a new OTP request, so
                    // switching back and forth sends the OTP again.
                    startSmsListener();
                    generateOtp(true);

                } else if (AppUtils.getInstance().containsIgnoreCase("" + activity.loginMethod, "password")) {
                    passwordLayout.setVisibility(View.VISIBLE);
                    otpLayout.setVisibility(View.GONE);
                    passwordErrorText.setVisibility(View.GONE);


                }
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateOtp(true);
            }
        });

        // Records the back event and returns to the first page, as the edit link does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "SignIn_Initiated-back", params);

                activity.goToFirstPage(true);

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCurrentFocus can be null when no view has focus. The exception is logged and
                // submission goes on.
                try {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }

                // Any loginMethod without "otp", including null (seen as "null"), is validated and
                // sent as a password login. Empty input shows the matching error and stops before
                // performLogin.
                boolean useOTP = AppUtils.containsIgnoreCase("" + activity.loginMethod, "otp");
                CrashlyticsLogger.logError("halvard", "useOTP --- " + useOTP);
                if (useOTP) {
                    if (!isNonEmpty(otpView.getText().toString())) {
                        otpErrorText.setText("Please enter Otp");
                        otpErrorText.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        otpErrorText.setVisibility(View.GONE);
                        otpErrorText.setText("");
                    }
                } else if (!isNonEmpty(passwordInput.getText().toString())) {
                    CrashlyticsLogger.logError("halvard", "888888888");
                    passwordErrorText.setText("Please enter password");
                    passwordErrorText.setVisibility(View.VISIBLE);
                    return;
                } else {
                    passwordErrorText.setVisibility(View.GONE);
                    passwordErrorText.setText("");
                }
                performLogin();
            }
        });
        editLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goToFirstPage(true);


            }
        });
        // Pressing Done on the keyboard submits through the button, so the same validation runs.
        // Returning false leaves the default action handling in place.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                }
                return false;
            }
        });

        // The handler is stored both here and in the static MySMSBroadcastReceiver slot, which is
        // how a received OTP reaches this page.
        MySMSBroadcastReceiver.otpHandler = smsHandler = new Handler() {
            @Override
            public void handleMessage(Message inputMessage) {
                try {
                    // Skips delivery while the activity is finishing, so no login starts on a
                    // closing screen.
                    if (!getActivity().isFinishing()) {
                        Bundle bundle = inputMessage.getData();
                        CrashlyticsLogger.logError("new_otp_receiver", "page 2 handleMessage");
                        String otp = bundle.getString("otp");
                        // Clears the static slot before handling, so this handler takes one OTP
                        // and later messages do not trigger another login.
                        MySMSBroadcastReceiver.otpHandler = null;
                        onOtpReceived(otp);
                    }
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }


            }
        };
    }

    /**
     * Whitespace-only text counts as non-empty. Only null or "" return false.
     */
    private boolean isNonEmpty(String text) {
        if (text != null && !text.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Builds the login request from the current method and inputs. Both the submit button and
     * onOtpReceived reach it, and the callbacks below handle its result.
     */
    public void performLogin() {

        CrashlyticsLogger.logError("check_login", "login call");

        // The dialog is only created here. preLogin shows it, and each result callback dismisses
        // it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Logging in...");
        // Stops the auto-read timeout so its "Please enter otp" toast cannot appear during or
        // after this login.
        otpTimer.cancel();
        Map<String, String> params = new HashMap<>();
        // The phone comes from the visible field, which holds phoneNumber. generateOtp sends
        // phoneNumber itself.
        params.put("phone", mobileInput.getText().toString());
        boolean useOTP = AppUtils.containsIgnoreCase("" + activity.loginMethod, "otp");
        if (useOTP) {
            params.put("otp", otpView.getText().toString());
        } else {
            params.put("password", passwordInput.getText().toString());
        }

        // Exactly one of "otp" or "password" is in params, matching the useOTP flag passed
        // alongside.
        LoginRequests.loginUser(useOTP, params, new AuthCallbacks() {
            @Override
            public void preLogin() {
                super.preLogin();
                progressDialog.show();
            }

            @Override
            public void postLogin(JSONObject response) {
                super.postLogin(response);
                try {


                    if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                        progressDialog.dismiss();
                    }
                    otpErrorText.setVisibility(View.GONE);
                    passwordErrorText.setVisibility(View.GONE);

                    CrashlyticsLogger.logError("check_login", "login call PostLoginSuccess");
                    // A successful login sets RESULT_OK and shows the done page (2), whose Done
                    // button or close icon ends the flow.
                    activity.setResult(Activity.RESULT_OK);
                    activity.pager.setCurrentItem(2);
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }

            @Override
            public void postLoginDisguised() {
                super.postLoginDisguised();
                CrashlyticsLogger.logError("check_login", "login call PostLoginUserIsDisguise");
                if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
                try {
                    // Dismissing the progress dialog first keeps it from sitting over the disguise
                    // dialog.
                    if (!disguiseFragment.isAdded()) {
                        // The dialog is not cancelable, so the flow can only end through one of
                        // the callbacks below. Only onVerified reports RESULT_OK. The other two
                        // finish with the activity's current result.
                        disguiseFragment.setCancelable(false);
                        disguiseFragment.show(getChildFragmentManager(), "DISGUISE");
                        disguiseFragment.setCallback(new LifecycleListener() {
                            @Override
                            public void onChangeNumber() {
                                activity.finish();
                            }

                            @Override
                            public void onVerified() {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }

                            @Override
                            public void onLoggedOut() {
                                activity.finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }

            }

            // Records which method failed, then puts displayMessage under that method's input. The
            // toast falls back to a generic string when displayMessage is null or empty.
            @Override
            public void postLoginFailed(Map<String, String> params, String displayMessage, String logMessage) {
                super.postLoginFailed(params, displayMessage, logMessage);
                try {

                    CrashlyticsLogger.logError("halvard", "PostLoginFailure  displayMessage " + displayMessage + "  " + activity.loginMethod);

                    if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                        progressDialog.dismiss();
                    }

                    HashMap<String, String> eventParams = new HashMap<>();

                    if (AppUtils.getInstance().containsIgnoreCase("" + activity.loginMethod, "otp")) {
                        AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "SignIn_failed-otp", eventParams);
                    } else {
                        AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "SignIn_failed-password", eventParams);
                    }

                    if (AppUtils.getInstance().containsIgnoreCase("" + activity.loginMethod, "otp")) {
                        otpErrorText.setVisibility(View.VISIBLE);
                        otpErrorText.setText(displayMessage);
                    } else {
                        CrashlyticsLogger.logError("halvard", "error password");
                        passwordErrorText.setVisibility(View.VISIBLE);
                        passwordErrorText.setText(displayMessage);
                    }
                    AppUtils.getInstance().showErrorToast(TextUtils.isEmpty(displayMessage) ? getString(R.string.something_went_wrong_please_try_again_in_some_time) : displayMessage, getActivity(), 112);
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }
        });

    }

    /**
     * Requests an OTP for phoneNumber. With startAutoRead true, a 200 status in the response shows
     * an auto-login dialog and starts the 30-second timer, which ends when onOtpReceived or the
     * timer dismisses it.
     */
    private void generateOtp(boolean startAutoRead) {
        CrashlyticsLogger.logError("halvard", "generateOtp is called -- - - -  -");
        BaseApiRequest apiRequest = new BaseApiRequest() {


            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> params = new HashMap<>();

                // The OTP goes to phoneNumber, which this page also shows as the phone.
                params.put("phone", activity.phoneNumber);
                CrashlyticsLogger.logError("new_otp_receiver", "generate 2 Params:" + params.toString());
                return params;
            }

            @Override
            public String getURL() {
                return "" + ApiUrls.SEND_OTP_URL;
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public void onResponseString(String response) {
                CrashlyticsLogger.logError("new_otp_receiver", "generateOtp is called response - - -  -  " + response);
                if (response == null) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Any status text containing "200" counts as sent. A null response, another
                    // status or unparseable JSON ends quietly with no dialog.
                    if (jsonObj.optString("status").contains("200")) {
                        jsonObj.optInt("statusCode");
                        try {
                            // With startAutoRead false no dialog or timer is used, and the user
                            // types the OTP.
                            if (startAutoRead) {
                                progressDialog = new ProgressDialog(activity);
                                progressDialog.setMessage("Trying to auto log in....");
                                progressDialog.show();
                                otpTimer.start();
                            }
                        } catch (Exception e) {
                            CrashlyticsLogger.logException(e);
                            // Runs only when creating or showing the dialog throws, so the user
                            // still learns the OTP was sent.
                            AppUtils.getInstance().showGreyToast(getString(R.string.otp_has_been_sent_successfully), getActivity(), 0);
                        }
                    }
                } catch (JSONException je) {
                    CrashlyticsLogger.logException(je);
                }
            }
        };
        apiRequest.sendStringRequest(1);
    }

    void startSmsListener() {
        MySMSBroadcastReceiver.startListening(getActivity());
    }


    /**
     * Both request codes end in generateOtp. Granting starts the SMS listener and auto-read, and
     * denying sends an OTP for manual entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 covers a single permission, and only the first result is checked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSmsListener();
                generateOtp(true);
                Map<String, String> params = new HashMap<>();
                params.put("source", TAG);
                AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "permitted_" + permissions[0] + "_access", params);
            } else {
                CrashlyticsLogger.logDebug(TAG, "denied sms access");
                Map<String, String> params = new HashMap<>();
                params.put("source", TAG);
                AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "denied_" + permissions[0] + "_access", params);

                generateOtp(false);
            }
        } else if (requestCode == 18) {
            // Code 18 covers the two SMS permissions together, and both must be granted for
            // auto-read.
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);

            // An empty result array, as when the request is interrupted, sends no OTP at all.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                    CrashlyticsLogger.logInfo("onReq", "sms & receive sms  permission granted");

                    Map<String, String> params = new HashMap<>();
                    params.put("source", TAG);
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "permitted_sms & receive sms_access", params);

                    startSmsListener();
                    generateOtp(true);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("source", TAG);
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "denied_sms & receive sms_access", params);
                    generateOtp(false);
                }
            }
        }
    }

    /**
     * Registers this page with the activity each time it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity.setOtpFragment(this);

    }

    /**
     * Fills the OTP fields and logs in when the code is non-empty. It is called from the static
     * handler and from SmsReceiver.
     */
    public void onOtpReceived(String otp) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The OTP is written to both inputs, but validation and performLogin read only
            // otpView.
            this.otpInput.setText(otp);
            this.otpView.setText(otp);
            // An empty or null OTP leaves the user on this page with the enter-OTP error, and no
            // request is sent.
            if (!isNonEmpty(otpView.getText().toString())) {
                otpErrorText.setText("Please enter Otp");
                otpErrorText.setVisibility(View.VISIBLE);
            } else {
                otpErrorText.setVisibility(View.GONE);
                otpErrorText.setText("");
                performLogin();
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }
}
