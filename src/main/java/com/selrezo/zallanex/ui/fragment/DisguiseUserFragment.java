/*
 * Shows a title-less dialog that requests a one-time code for the stored mobile number as soon as
 * it opens. The user can then submit the code, ask for another, dial a number, change number or
 * log out. A code can be typed in, or it can come through the Handler placed on
 * MySMSBroadcastReceiver, which fills the field and submits it at once. Each network action is an
 * anonymous BaseApiRequest that shows the loader before sending and hides it in its response or
 * error path. A HIDE_DISGUISE_POPUP subscription, registered at setup and removed in onDestroy,
 * lets other code close the dialog.
 */
package com.selrezo.zallanex.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.callbacks.LifecycleListener;
import com.selrezo.zallanex.events.AppEvent;
import com.selrezo.zallanex.events.BackgroundTask;
import com.selrezo.zallanex.events.EventBus;
import com.selrezo.zallanex.events.EventHandler;
import com.selrezo.zallanex.events.EventSubscription;
import com.selrezo.zallanex.model.User;
import com.selrezo.zallanex.reciever.MySMSBroadcastReceiver;
import com.selrezo.zallanex.ui.activity.NBGetMobileNumberActivity;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that asks a flagged user to confirm their phone with an OTP, or to log out or change
 * number instead. Closing it goes through dismiss(); callers learn the result through the
 * LifecycleListener set with setCallback.
 */
public class DisguiseUserFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = DisguiseUserFragment.class.getSimpleName();
    /**
     * These views are bound in onActivityCreated and stay null before it runs, so the helper
     * methods must not be called earlier.
     */
    LinearLayout loader;
    Button submitButton, resendButton, logoutButton, changeNumberButton;
    TextInputEditText otpInput;
    TextInputLayout otpLayout;
    TextView descriptionView;

    /**
     * Kept so onDestroy can unregister the same subscription that onActivityCreated registered.
     */
    private EventSubscription popupSubscription;

    /**
     * Optional; every use is null-checked, so the dialog works when no listener was set.
     */
    private LifecycleListener callback;
    private BroadcastReceiver smsReceiver = new OtpSmsReceiver();

    /**
     * Time of the last resend the server accepted. It stays 0 until then, so the first resend
     * passes the 20-second check: now minus 0 is far above 20000.
     */
    long lastOtpSentTime = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window.requestFeature must come before content is set on the window, so it is done here,
        // before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout was inflated in onCreateView, so getView() is non-null here and every view
        // can be looked up.
        descriptionView = getView().findViewById(R.id.description);
        String desc = getString(R.string.enter_the_otp_sent_to_phone_or_give_miss_call_to_91_92113_85555).replace("@phone", SharedPrefs.getMaskedMobile());
        int underlineStart = desc.indexOf("+91");
        Spannable spannable = new SpannableString(desc);
        // Underlines from the first "+91" to the end of the text, covering the dialable part that
        // the description click handler reacts to.
        spannable.setSpan(new UnderlineSpan(), underlineStart, spannable.length(), 0);
        descriptionView.setText(spannable);
        loader = getView().findViewById(R.id.loader);
        otpInput = getView().findViewById(R.id.otp);
        otpLayout = getView().findViewById(R.id.otpIL);
        resendButton = getView().findViewById(R.id.resend_otp);
        submitButton = getView().findViewById(R.id.submit_btn);
        logoutButton = getView().findViewById(R.id.logout_btn);
        changeNumberButton = getView().findViewById(R.id.change_number);
        descriptionView.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        changeNumberButton.setOnClickListener(this);

        // Listening starts before the first code is requested; generateOtp(true) then sends that
        // code without starting the resend timer.
        startSmsListener();
        generateOtp(true);

        EventBus.register(popupSubscription = new EventSubscription(AppEvent.HIDE_DISGUISE_POPUP, new EventHandler() {
            @Override
            public void onEvent() {
                AppUtils.getInstance().recordEventWithExtras("nbhseller_disguise_user", "ClosedByEvent", new HashMap<String, String>());
                // The state-loss variant lets the event close the dialog even after the host has
                // saved its state.
                dismissAllowingStateLoss();
            }
        }));

        AppUtils.getInstance().recordEventWithExtras("nbhseller_page_open", TAG, new HashMap<String, String>());

        // Messages given to this handler carry the code under the "otp" key; it is filled in and
        // submitted through fillOtpAndVerify. Nothing happens while the activity is finishing, and
        // any exception, such as from a null activity, is logged instead of thrown.
        MySMSBroadcastReceiver.otpHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                    if (!getActivity().isFinishing()) {
                        Bundle data = msg.getData();

                        CrashlyticsLogger.logError("new_otp_receiver", "DIsguise:" + data.keySet());
                        String code = data.getString("otp");
                        fillOtpAndVerify(code);
                    }
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }
        };
    }


    private void clearOtpError() {
        otpLayout.setError(null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.description:
                // Dialling only happens when a SIM is ready; otherwise the tap does nothing.
                if (AppUtils.isSimReady(getActivity())) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:+910000000000"));
                    startActivity(intent);
                }

                break;

            case R.id.change_number:
                // The number-entry screen is started first, then the listener is told, then the
                // dialog closes.
                Intent intent = new Intent(getActivity(), NBGetMobileNumberActivity.class);
                startActivity(intent);
                if (callback != null) {
                    callback.onChangeNumber();
                }
                dismiss();
                break;
            case R.id.logout_btn:
                logout();
                break;
            case R.id.resend_otp:
                // Throttles resends with a strict 20-second gap: a code sent at 100000 ms and a
                // tap at 115000 ms gives 15000, so the toast shows; exactly 20000 ms is still
                // refused.
                if (AppUtils.getCurrentTimeMillis() - lastOtpSentTime > 20 * 1000) {
                    generateOtp(false);
                } else {
                    AppUtils.getInstance().showErrorToast(getString(R.string.OTP_already_sent), getActivity(), 112);
                }
                break;
            case R.id.submit_btn:
                // Nothing is sent when the field is empty; validateOtp shows the error instead.
                if (validateOtp()) {
                    verifyOtp();
                }
                break;
        }
    }

    /**
     * Used for codes read from SMS; it goes through the same empty check as a manual submit.
     */
    private void fillOtpAndVerify(String otp) {
        otpInput.setText(otp);
        if (validateOtp()) {
            verifyOtp();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_disguise_user, container);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering first keeps the event handler from calling dismiss on a fragment that
            // is being destroyed.
            EventBus.unregister(popupSubscription);
            // Only IllegalArgumentException is caught, so a failure in dismissAllowingStateLoss()
            // of another kind still propagates and skips super.onDestroy().
            dismissAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            CrashlyticsLogger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    }

    /**
     * Clears any earlier error, then requires a non-empty code after trimming, so "  " fails.
     * viewsToFocus collects invalid fields and the first one gets focus.
     */
    private boolean validateOtp() {

        clearOtpError();

        ArrayList<View> viewsToFocus = new ArrayList<>();
        boolean allValid = true;

        String code = otpInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            viewsToFocus.add(otpInput);
            otpLayout.setError(getString(R.string.please_enter_otp));
            allValid = false;
        }

        // Set focus on the first empty field
        if (!allValid && viewsToFocus.size() > 0) {
            viewsToFocus.get(0).requestFocus();
        }
        return allValid;
    }

    void showLoader(boolean show) {
        loader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts the sign-out request. Success clears the local flag, runs the shared logout
     * processing, tells the listener and closes the dialog; an error keeps it open with a toast.
     */
    void logout() {
        showLoader(true);
        new BaseApiRequest() {
            @Override
            public Map<String, String> getAdditionalParams() {
                return super.getAdditionalParams();
            }

            @Override
            public String getURL() {
                return ApiUrls.SIGNOUT_URL;
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public void onResponseString(String jsonString) {
                // Any string response counts as a successful sign-out; the body is not inspected.
                AppUtils.getInstance().showGreyToast(getString(R.string.singed_out_successfully), getActivity(), 0);
                SharedPrefs.setUserField("isUserDisguiseOrNC", Boolean.FALSE);

                // Perform common logout processing
                AppUtils.getInstance().onUserLoggedOff();
                showLoader(false);
                if (callback != null) {
                    callback.onLoggedOut();
                }
                DisguiseUserFragment.this.dismiss();
            }

            @Override
            public void handleError(VolleyError error) {
                CrashlyticsLogger.logException(error);
                AppUtils.getInstance().showErrorToast(getString(R.string.oops_something_went_wrong_please_try_again), getActivity(), 112);
                showLoader(false);
            }
        }.sendStringRequest(Request.Method.POST);
    }

    void startSmsListener() {
        MySMSBroadcastReceiver.startListening(getActivity());
    }

    public void setCallback(LifecycleListener callback) {
        this.callback = callback;
    }

    /**
     * Sends the trimmed code and the full stored mobile on top of the base request parameters.
     * Success is decided by parsing the JSON body.
     */
    void verifyOtp() {
        showLoader(true);
        new BaseApiRequest() {
            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> params = super.getAdditionalParams();
                params.put("otp", otpInput.getText().toString().trim());
                params.put("phone", SharedPrefs.getUserMobile());
                CrashlyticsLogger.logError("new_otp_receiver", "Verify:" + params.keySet());
                return params;
            }

            @Override
            public String getURL() {
                return ApiUrls.LOGIN_OTP_URL;
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public void onResponseString(String jsonString) {
                CrashlyticsLogger.logError("new_otp_receiver", " verify response:" + jsonString);
                boolean success = false;
                String errorMsg = getString(R.string.oops_something_went_wrong_please_try_again);
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // optInt yields 0 when a field is missing, so a body without status or
                    // statusCode counts as a failure.
                    int status = jsonObj.optInt("status");
                    // Once parsing succeeds, the server message replaces the generic error (an
                    // empty string if absent); a parse failure keeps the generic text.
                    errorMsg = jsonObj.optString("message");
                    // Both status and statusCode must be 200: a wrong code comes back as status
                    // 200 with another statusCode.
                    if (status == 200) {
                        int statusCode = jsonObj.optInt("statusCode");
                        if (statusCode == 200) {
                            User.decodeUserInfo(jsonObj.optJSONObject("data"));
                            // A code login has no password to keep; on success, AFTER_LOGIN hooks
                            // run before the callback is told.
                            SharedPrefs.setUserPassword(null);
                            SharedPrefs.setPhoneRequired(false);
                            AppController.getInstance().runHooks(BackgroundTask.AFTER_LOGIN);
                            success = true;
                        }
                    }
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }
                if (success) {
                    AppUtils.getInstance().showGreyToast(getString(R.string.account_verified_successfully), getActivity(), 112);
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_disguise_user", "AccountVerified", new HashMap<String, String>());
                    SharedPrefs.setUserField("isUserDisguiseOrNC", Boolean.FALSE);
                    if (callback != null) {
                        callback.onVerified();
                    }
                    DisguiseUserFragment.this.dismiss();
                } else {
                    AppUtils.getInstance().showErrorToast(errorMsg, getActivity(), 112);
                }
                // The loader is hidden on both paths, including after dismiss() has been called.
                showLoader(false);
            }

            @Override
            public void handleError(VolleyError error) {
                AppUtils.getInstance().showErrorToast(getString(R.string.oops_something_went_wrong_please_try_again), getActivity(), 112);
                showLoader(false);
            }
        }.sendStringRequest(Request.Method.POST);
    }

    /**
     * Unlike verifyOtp, the parameters are built from scratch and hold only the phone, not the
     * base parameters. isInitialLoad decides whether a success starts the resend timer.
     */
    private void generateOtp(boolean isInitialLoad) {
        showLoader(true);
        CrashlyticsLogger.logError("jdoe", "generateOtp is called -- - - -  -");
        new BaseApiRequest() {
            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", SharedPrefs.getUserMobile());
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
            public void onResponseString(String jsonString) {

                CrashlyticsLogger.logError("new_otp_receiver", "generateOtp is called response  disguise- - -  -  " + jsonString);
                if (jsonString == null)
                    return;
                boolean success = false;
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    int status = jsonObj.optInt("status");
                    int statusCode = jsonObj.optInt("statusCode");
                    // Both fields must match; for example, status 200 with any statusCode other
                    // than 11001 counts as a failure.
                    success = (status == 200 && statusCode == 11001);
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }

                if (success) {

                    // Only a resend starts the 20-second window, so the automatic first send never
                    // blocks an immediate resend tap.
                    if (!isInitialLoad)
                        lastOtpSentTime = AppUtils.getCurrentTimeMillis();

                    AppUtils.getInstance().showGreyToast("OTP is sent to " + SharedPrefs.getMaskedMobile(), getActivity(), 112);
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_disguise_user", "OTP_RECEIVED", new HashMap<String, String>());
                } else {
                    AppUtils.getInstance().showErrorToast(getString(R.string.oops_something_went_wrong_please_try_again), getActivity(), 112);
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_disguise_user", "OTP_REQUEST_FAILED", new HashMap<String, String>());
                }
                showLoader(false);
            }


        }.sendStringRequest(Request.Method.POST);
    }

    /**
     * Reads SMS PDUs from the intent and keeps the code from the last message that matches the
     * sender and wording checks. It always writes the result to the field, so when nothing matches
     * the field is set to an empty string.
     */
    private class OtpSmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String otp = "";
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                // Assumes a "pdus" extra exists whenever extras are present; if it is missing, pdus
                // is null and the loop throws.
                Object[] pdus = (Object[]) intentExtras.get("pdus");

                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

                    String sender = smsMessage.getDisplayOriginatingAddress();
                    String messageBody = smsMessage.getDisplayMessageBody();
                    CrashlyticsLogger.logInfo("SmsReceiver", "senderNum: " + sender);

                    // extract OTP if message is from verification service
                    if (sender.contains("OTPSVC") && messageBody.contains("verification") && messageBody.indexOf("is: ") > 0) {
                        String[] parts = messageBody.split(Pattern.quote("is: "));
                        if (parts.length > 1) {
                            // For a body such as "Your verification code is: 4821. Do not share",
                            // the split gives "4821. Do not share" and the text before the first
                            // "." is "4821".
                            otp = parts[1].substring(0, parts[1].indexOf("."));
                        }
                    }
                }
            }
            // Set the text in edit text
            otpInput.setText(otp);

            // Only the code's length is logged, not the code itself.
            CrashlyticsLogger.logDebug(TAG, "received intent action: otp length: " + otp.length());
        }
    }
}
