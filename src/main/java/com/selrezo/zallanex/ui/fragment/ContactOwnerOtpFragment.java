/*
 * Handles the page of a sign-up activity where the saved mobile number differs from the entered
 * one. The user can either continue with the old number or verify the new one with a one-time
 * code. The update button runs a two-step flow: the first tap shows the code area, starts SMS
 * listening and asks the server to send a code, and later taps send the typed code for
 * verification. A code read from SMS arrives through a static handler on MySMSBroadcastReceiver or
 * through the inner receiver; both end in onOtpReceived, which fills the field and verifies at
 * once. The host must be NBOwnerContactSignupNewFlow, because onAttach casts to it and every
 * request reads the phone number and flags from it.
 */
package com.selrezo.zallanex.ui.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.callbacks.Closeable;
import com.selrezo.zallanex.events.BackgroundTask;
import com.selrezo.zallanex.model.User;
import com.selrezo.zallanex.reciever.MySMSBroadcastReceiver;
import com.selrezo.zallanex.ui.activity.NBOwnerContactSignupNewFlow;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactOwnerOtpFragment extends Fragment implements Closeable {
    private static final String TAG = ContactOwnerOtpFragment.class.getSimpleName();
    TextView facebookNextText, headerText, resendText;
    NBOwnerContactSignupNewFlow signupActivity;
    TextView oldNumberText, newNumberText;
    RelativeLayout otpLayout, forwardLayout, backLayout;
    EditText otpField;
    Button updateButton;
    TextView errorText;
    /**
     * A new dialog is created by each requestOtp call that starts auto read. The timer, the
     * contact request and onOtpReceived each dismiss it, and each checks for null first because no
     * dialog exists until a code has been requested.
     */
    ProgressDialog progressDialog;
    private View rootView;
    /**
     * Inner receiver that pulls the code out of an incoming SMS and hands it to onOtpReceived, the
     * same end point the static handler uses.
     */
    private BroadcastReceiver smsReceiver = new SmsOtpReceiver();

    /**
     * A single 30-second wait; the tick interval equals the total, so only onFinish matters. It is
     * started when a code send succeeds with auto read and cancelled by onOtpReceived. If no code
     * arrives in time, it drops the progress dialog and asks the user to type the code.
     */
    CountDownTimer autoLoginTimer = new CountDownTimer(30000, 30000) {
        public void onTick(long millisUntilFinished) {
            // not in use
        }

        public void onFinish() {
            try {
                // The dialog is dismissed only while it is showing and the activity is not
                // finishing. A detached fragment has a null activity here, which ends in the catch
                // below.
                if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
                AppUtils.getInstance().showGreyToast("Please enter otp to login.", getActivity(), 160);
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
            }
        }
    };

    /**
     * Posts the contact-owner request, with the show flag appended to the base URL, and sends the
     * user's email, phone, name and id. For example, a flag "x" gives CONTACT_ACTIVITY_URL
     * followed by "x". The pager moves to page 5 before the reply comes back, so that page is
     * showing while the request is in flight.
     */
    private void requestContactOwner(String showFlag) {
        signupActivity.pager.setCurrentItem(5);
        AppUtils.getInstance().sendEventToFirebase("ContactOwner_SignIn_Initiated");

        final String url = ApiUrls.CONTACT_ACTIVITY_URL + showFlag;
        CrashlyticsLogger.logError("flow_debug", "postcallOwner " + url);
        new BaseApiRequest() {
            @Override
            public void handleError(VolleyError error) {
                CrashlyticsLogger.logError("flow_debug", "onResponse error" + error.getMessage());
                try {
                    if (progressDialog != null && progressDialog.isShowing() && !getActivity().isFinishing()) {
                        progressDialog.dismiss();
                    }
                    // A Volley error with no message is shown as a generic server error, a refused
                    // connection as a connection error; any other error is logged and shown too.
                    if (error.getMessage() == null) {
                        AppUtils.getInstance().showErrorToast("Server Error,Please try again", getActivity(), 60);
                    } else {
                        if (error.getMessage().contains("refused")) {
                            AppUtils.getInstance().showErrorToast("conection error, please try again", getActivity(), 60);
                        } else {
                            AppUtils.getInstance().showErrorToast("Server Error,Please try again", getActivity(), 60);
                        }

                        CrashlyticsLogger.logException(error);
                        CrashlyticsLogger.logError("flow_debug", "contact owner onErrorResponse " + error);
                    }
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }

            @Override
            public String getURL() {
                return "" + url;
            }

            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", SharedPrefs.getUserEmail());
                params.put("phone", SharedPrefs.getUserMobile());
                params.put("name", SharedPrefs.getUserName());
                params.put("userId", AppController.getInstance().userId);
                // Only the key names are logged, never the user's values.
                CrashlyticsLogger.logError("flow_debug", "contact owner params " + params.keySet());
                return params;
            }


            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public void onResponseString(String response) {
                CrashlyticsLogger.logError("flow_debug", "postcallOwner response " + response);
                // A null reply is ignored before any dialog or page change.
                if (response == null)
                    return;

                try {
                    // The dialog is dismissed before parsing, so it goes away even if the body
                    // turns out not to be valid JSON.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // data and otherParams hold JSON as strings and are parsed a second time. A
                    // missing key makes getString throw, so such a reply goes straight to the
                    // catch and the message check is never reached.
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    JSONObject otherParams = new JSONObject(jsonObject.getString("otherParams"));

                    // The top-level message is matched with contains, so any text holding
                    // "success" passes. The page finishes only when data's message is exactly
                    // "SENT".
                    if (jsonObject.getString("message").contains("success")) {
                        Map<String, String> eventParams = new HashMap<>();
                        eventParams.put("propertyId", "" + AppController.getInstance().propertyId);
                        eventParams.put("userId", "" + AppController.getInstance().userId);
                        AppUtils.getInstance().sendLocalyticsEvent("ContactOwnerSuccess", eventParams);
                        if (data.getString("message").equals("SENT")) {
                            AppUtils.getInstance().sendEventToFirebase("ContactOwner_sent");
                            Intent resultIntent = new Intent();

                            resultIntent.putExtra("message", "Message Sent");
                            // The result is set before finish, so the caller receives RESULT_OK
                            // together with the "Message Sent" extra.
                            signupActivity.setResult(Activity.RESULT_OK, resultIntent);
                            AppUtils.getInstance().showGreyToast("Owner Details Sent", getActivity(), 0);
                            signupActivity.finish();

                        }
                    }

                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }
            }
        }.sendStringRequest(1);
    }


    /**
     * Asks the server to send a code to the activity's phoneNumber. With startAutoRead false, as
     * after a denied SMS permission, a successful send shows nothing, and the user types the code
     * the server sent. Replies that match neither status code are only logged.
     */
    private void requestOtp(final boolean startAutoRead) {
        CrashlyticsLogger.logError("flow_debug", "generateOtp is called");

        new BaseApiRequest() {
            @Override
            public String getURL() {
                return "" + ApiUrls.SEND_OTP_URL;
            }

            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> map = new HashMap<>();
                map.put("phone", signupActivity.phoneNumber);
                CrashlyticsLogger.logError("new_otp_receiver", "generate:" + map.keySet());

                return map;
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public void onResponseString(String response) {
                CrashlyticsLogger.logError("flow_debug", "generateOtp is called response " + response);
                if (response == null)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both status and statusCode are matched with contains, so "200" or "11001"
                    // inside a longer value also passes.
                    if (jsonObject.optString("status").contains("200")) {
                        if (jsonObject.optString("statusCode").contains("11001")) {

                            if (startAutoRead) {
                                // The dialog is built on the activity and shown only if the
                                // fragment is still attached to a running activity. The timer
                                // starts in either case.
                                progressDialog = new ProgressDialog(signupActivity);
                                progressDialog.setMessage("Trying to auto log in....");
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    progressDialog.show();
                                }
                                autoLoginTimer.start();
                            }


                        }
                        else if (jsonObject.optString("statusCode").contains("11011")) {//phone number cant be updated
                            // This branch starts no dialog or timer, whatever startAutoRead is.
                            AppUtils.getInstance().showGreyToast("Phone number can not be updated to international number." +
                                    " Please call +915550100000 for more help.", getActivity(), 0);
                        }
                    }
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }
            }
        }.sendStringRequest(1);

    }


    /**
     * Wires the five clickable views and the static code handler. It needs findViews to have run
     * first, since every listener is set on a view that findViews looks up.
     */
    private void bindClickListeners() {
        forwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashlyticsLogger.logError("flow_debug", "forwardLayout ia clicked");
                try {

                    // getCurrentFocus returns null when nothing has focus, and the catch then
                    // keeps the click going on to the update step.
                    InputMethodManager imm = (InputMethodManager) signupActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(signupActivity.getCurrentFocus().getWindowToken(), 0);

                } catch (Exception e) {

                    CrashlyticsLogger.logException(e);
                }
                // The forward arrow reuses the update button's listener, so both always run the
                // same step of the two-step flow.
                updateButton.performClick();

            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back means continuing with the old number, the same path as tapping that text.
                oldNumberText.performClick();
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend always asks for auto read, so a successful send shows a fresh dialog and
                // restarts the 30-second wait.
                requestOtp(true);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashlyticsLogger.logError("flow_debug", "updateButton is clicked....");
                // The button label holds the step: "Update Mobile Number" means the OTP has not
                // been asked for yet, and "Update" means the entered OTP is checked next. onPageShown()
                // sets the label back to the first step.
                if (AppUtils.containsIgnoreCase(updateButton.getText().toString(), "mobile")) {
                    otpLayout.setVisibility(View.VISIBLE);
                    updateButton.setText("Update");
                    startSmsListening();
                    requestOtp(true);
                    AppUtils.getInstance().sendEventToFirebase("ContactOwner_phoneUpdated");
                } else if (otpField.getText().toString().equalsIgnoreCase("")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Please enter otp to continue.");

                } else {
                    errorText.setVisibility(View.GONE);
                    verifyOtpAndUpdateMobile();
                }

            }
        });
        oldNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashlyticsLogger.logError("flow_debug", "oldNumber is clicked PropertyInDetailActivity.property " + signupActivity.showFlag);
                AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "SignIn_success_social", new HashMap<String, String>());

                if (signupActivity.showFlag != null) {
                    // Shortlist flows skip the contact request and finish with RESULT_OK; the
                    // others end from the done page on the contact reply. This assumes showValue
                    // is not null whenever showFlag is set.
                    signupActivity.setResult(Activity.RESULT_OK);
                    if (!signupActivity.showValue.equalsIgnoreCase("shortlist")) {
                        requestContactOwner(signupActivity.showFlag);
                    } else {
                        signupActivity.finish();
                    }
                } else {
                    // With no show flag, the page ends with RESULT_OK and the old number kept.
                    signupActivity.setResult(Activity.RESULT_OK);
                    signupActivity.finish();

                }
            }
        });

        // The handler is a static field on the receiver class, so this fragment replaces any
        // handler set earlier. It clears itself before passing the code on, so one handler takes
        // at most one code. While the activity is finishing, the message is ignored and the
        // handler stays set. The code travels in the message data under the "otp" key.
        MySMSBroadcastReceiver.otpHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (!getActivity().isFinishing()) {
                        Bundle data = msg.getData();
                        CrashlyticsLogger.logError("new_otp_receiver", "COnflict handleMessage:" + data.keySet());
                        String otp = data.getString("otp");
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
     * Looks up views in rootView, which must already be inflated, and puts the page in its first
     * step. The error and code area are hidden, the button reads "Update Mobile Number", and the
     * texts come from the activity's conflict message and its old and new numbers.
     */
    private void findViews() {
        facebookNextText = (TextView) rootView.findViewById(R.id.nextFacebook);
        otpField = (EditText) rootView.findViewById(R.id.otp);
        errorText = (TextView) rootView.findViewById(R.id.errorText);
        errorText.setVisibility(View.GONE);
        otpLayout = (RelativeLayout) rootView.findViewById(R.id.otpLayout);
        otpLayout.setVisibility(View.GONE);
        updateButton = (Button) rootView.findViewById(R.id.updateButton);
        headerText = (TextView) rootView.findViewById(R.id.headerText);
        resendText = (TextView) rootView.findViewById(R.id.resend);
        headerText.setText(signupActivity.conflictMessage);
        oldNumberText = (TextView) rootView.findViewById(R.id.oldNumber);
        newNumberText = (TextView) rootView.findViewById(R.id.newNumber);
        oldNumberText.setText("Continue with " + signupActivity.oldNumber);
        newNumberText.setText(signupActivity.newNumber);
        updateButton.setText("Update Mobile Number");

        forwardLayout = (RelativeLayout) rootView.findViewById(R.id.forwardLayout);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.backLayout);

        AppUtils.getInstance().sendEventToFirebase("ContactOwner_phone_mismatch");
    }

    @Override
    public void onPageShown() {
        CrashlyticsLogger.logError("flow_debug", "fragmentBecameVisible conflict---  " + signupActivity.conflictMessage);
        headerText.setText(signupActivity.conflictMessage);
        oldNumberText.setText("Continue with " + signupActivity.oldNumber);
        newNumberText.setText("" + signupActivity.newNumber);
        updateButton.setText("Update Mobile Number");
    }

    void startSmsListening() {
        // Listening goes through the shared receiver class, whose static handler
        // bindClickListeners has already set.
        MySMSBroadcastReceiver.startListening(getActivity());
    }

    /**
     * Shared end of both SMS paths. It stops the auto-read wait, puts the code in the field and
     * verifies at once, so the user does not need to tap. Unlike the button path, it sends the
     * request even when the code is empty.
     */
    public void onOtpReceived(String otp) {
        CrashlyticsLogger.logError("flow_debug", "signUpReceived otp");


        try {
            if (progressDialog != null) progressDialog.dismiss();
            // Cancelling has no effect when the timer is not running, as after a send without auto
            // read.
            autoLoginTimer.cancel();
            otpField.setText(otp);
            verifyOtpAndUpdateMobile();
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Sends the phone number, the code and flow "number_change" to the code login URL. A
     * statusCode of exactly "200", case ignored, counts as success. Unlike requestOtp, this check
     * reads statusCode rather than status and needs an exact match instead of contains. Any other
     * status shows the server message as a toast and an inline error, so the user can fix the code
     * and tap again.
     */
    public void verifyOtpAndUpdateMobile() {
        CrashlyticsLogger.logError("flow_debug", "updateMobile called phone ");
        new BaseApiRequest() {
            @Override
            public String getURL() {
                return "" + ApiUrls.LOGIN_OTP_URL;
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public void onResponseString(String response) {
                CrashlyticsLogger.logError("new_otp_receiver", "onResponse updateMobile");
                if (response == null)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("statusCode").equalsIgnoreCase("200")) {
                        errorText.setVisibility(View.GONE);
                        // The new number is saved both in preferences and in the app controller,
                        // so code that reads either place sees it.
                        SharedPrefs.setUserMobile(signupActivity.phoneNumber);
                        AppController.getInstance().userMobile = signupActivity.phoneNumber;
                        AppUtils.getInstance().recordEventWithExtras("pnm_contact_owner", "SignIn_success_phoneUpdate", new HashMap<String, String>());

                        User.decodeUserInfo(jsonObject.optJSONObject("data"));
                        // A code login has no password to keep.
                        SharedPrefs.setUserPassword(null);
                        SharedPrefs.setPhoneRequired(false);
                        // After-login hooks run only once the new number, user data and cleared
                        // flags are stored.
                        AppController.getInstance().runHooks(BackgroundTask.AFTER_LOGIN);
                        signupActivity.setResult(Activity.RESULT_OK);
                        signupActivity.finish();
                    } else {
                        // optString gives an empty string when the message key is missing, so the
                        // toast and inline error then show empty text.
                        AppUtils.getInstance().showGreyToast("" + jsonObject.optString("message"), signupActivity, 0);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }
            }

            @Override
            public void handleError(VolleyError volleyError) {
                // Network errors are only logged. No dialog is dismissed and no message is shown,
                // so the page stays on the code step.
                CrashlyticsLogger.logException(volleyError);
                CrashlyticsLogger.logError("flow_debug", "onErrorResponse " + volleyError);
            }


            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> map = new HashMap<>();
                map.put("phone", signupActivity.phoneNumber);
                // Sends whatever the field holds, whether the user typed it or onOtpReceived
                // filled it.
                map.put("otp", otpField.getText().toString());
                map.put("flow", "number_change");
                CrashlyticsLogger.logError("new_otp_receiver", "Verify: " + map.keySet());


                return map;
            }
        }.sendStringRequest(1);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException in any other activity. Every other method in this
        // class reads its phone numbers, flags and pager through this reference.
        signupActivity = (NBOwnerContactSignupNewFlow) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The keyboard starts hidden, and the window resizes when it opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        CrashlyticsLogger.logError("new_otp_receiver", "Confllict fragment");
        rootView = inflater.inflate(R.layout.contact_owner_signupflow_facebook, container, false);
        CrashlyticsLogger.logError("flow_debug", "ContactOwnerSignupFlowFragment2 oncreateView");
        // findViews must come before bindClickListeners, which sets listeners on the views that
        // findViews assigns. Reversing the order would throw a NullPointerException.
        findViews();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads each PDU in the SMS intent. For each part whose sender contains a fixed sender tag,
     * the code is the text before the first space, so a body starting "4821 is your code" gives
     * "4821". A later matching part overwrites an earlier one, and if nothing matches or the
     * intent has no extras, an empty string is passed on.
     */
    private class SmsOtpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            String otp = "";
            if (bundle != null) {
                // ---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String senderNum = msgs[i].getDisplayOriginatingAddress();
                    String message = msgs[i].getDisplayMessageBody();
                    CrashlyticsLogger.logDebug("SmsReceiver", "senderNum: " + senderNum);

                    if (senderNum.contains("NOBRKR")) {
                        otp = message.substring(0, message.indexOf(" "));
                    }
                }
            }
            // This runs whether or not a part matched, so an unmatched SMS passes the empty string
            // on.
            onOtpReceived(otp);
            CrashlyticsLogger.logInfo(TAG, "received intent action: otp");
        }
    }

    /**
     * Handles only request code 1; other codes fall through the switch and are ignored. Whether
     * SMS access is granted or denied, a code is still requested. A grant also starts listening
     * and auto read, while a denial leaves the user to type the code. Either way, an event named
     * from the permission is logged, for example "permitted_" plus the permission plus "_access".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSmsListening();
                    requestOtp(true);
                    Map<String, String> eventProperties = new HashMap<>();
                    eventProperties.put("source", TAG);
                    // Reading permissions[0] is sound here because a grant comes with non-empty
                    // result arrays.
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "permitted_" + permissions[0] + "_access", eventProperties);
                } else {

                    // Denial and cancellation take the same path; only the event name and the
                    // missing auto read differ.
                    CrashlyticsLogger.logWarning(TAG, "denied sms access");
                    Map<String, String> eventProperties = new HashMap<>();
                    eventProperties.put("source", TAG);
                    // A cancelled request answers with empty arrays.
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "denied_" + (permissions.length > 0 ? permissions[0] : "") + "_access", eventProperties);
                    requestOtp(false);
                }
            }
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume keeps the activity pointing at the fragment that is showing,
        // and the header is refreshed from conflictMessage, which can change while this fragment is off
        // screen.
        signupActivity.setOtpFragment(this);
        headerText.setText(signupActivity.conflictMessage);
    }


}
