/*
 * Collects a phone number and confirms it by one-time code in a screen that cannot be dismissed by
 * back press or outside touch. Generate validates the number, points the static SMS handler of
 * MySMSBroadcastReceiver at this screen, starts listening and posts to the send-code endpoint. A
 * code from that handler, or typed and saved, is posted with the number to the login endpoint;
 * success decodes user data, updates prefs, runs after-login hooks and finishes. Save with no code
 * instead posts just the number, and an AppController flag keeps one instance shown at a time.
 */
package com.selrezo.zallanex.ui.activity;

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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.model.User;
import com.selrezo.zallanex.reciever.MySMSBroadcastReceiver;
import com.selrezo.zallanex.events.BackgroundTask;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.SharedPrefs;
import com.selrezo.zallanex.utilities.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both buttons route to onClick, which switches on the view id, so any new clickable view needs
 * its own case there.
 */
public class NBGetMobileNumberActivity extends Activity implements View.OnClickListener {
    private static final String TAG = NBGetMobileNumberActivity.class.getSimpleName();
    public TextInputEditText otpEditText, mobileEditText;
    TextView headerTextView;
    TextView provideMobileTextView;
    TextView mobileExistsTextView;
    Button saveButton, generateOtpButton;
    /**
     * Read once from the "fromclick" extra; when Save is pressed with an empty code field it picks
     * submitDetails (true) over updateMobile (false).
     */
    boolean fromClick;
    private final int requestCode = 1;
    private ProgressDialog progressDialog;
    private TextInputLayout otpInputLayout;
    private CountryCodePicker countryCodePicker;
    private BroadcastReceiver smsReceiver;
    private Handler smsHandler;
    /**
     * While true every finish call is ignored, including those from success paths and the
     * duplicate check in onCreate; Save resets it to false.
     */
    boolean finishBlocked = false;
    /**
     * Set only when this instance closed itself because another was already shown, so onDestroy
     * leaves the shared flag alone.
     */
    private boolean duplicate;
    /**
     * Interval equals the 30 s duration, so only onFinish does real work: if no verify response or
     * send error cancels it first, it closes the auto-login dialog 30 s after it appeared and
     * tells the user to type the code.
     */
    CountDownTimer otpTimer = new CountDownTimer(30000, 30000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            dismissProgress();
            AppUtils.getInstance().showGreyToast("Please enter otp to login.", getApplicationContext(), 112);

        }
    };

    /**
     * isAutoLogin true (Generate click, permission granted) shows a waiting dialog and starts the
     * timer on success; false (permission denied) only reports that the code was sent.
     */
    private void sendOtp(final boolean isAutoLogin) {
        CrashlyticsLogger.logError("marlow", "generate otp getmobile");



        BaseApiRequest baseApiRequest = new BaseApiRequest() {

            @Override
            public Map<String, String> getAdditionalParams() {
                HashMap<String, String> params = new HashMap<>();
                // The number is the picker's country code plus the linked field, with spaces
                // stripped, e.g. code 91 and "98765 43210" give "+919876543210".
                params.put("phone", countryCodePicker.getFullNumberWithPlus().trim().replace(" ", ""));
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
                CrashlyticsLogger.logError("new_otp_receiver", "onResponse generateOtp getmobile" + response);
                if (response == null) {
                    AppUtils.getInstance().showErrorToast("Error,Please try again", getApplicationContext(), 112);
                    return;
                }
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // optString turns a numeric status into text, so both 200 and "200" match; a
                    // missing status gives "" and falls to the error toast.
                    String message = (jsonObject).optString("status");
                    if (message.contains("200")) {

                        if (isAutoLogin) {
                            progressDialog = new ProgressDialog(NBGetMobileNumberActivity.this);
                            progressDialog.setMessage("Trying to auto log in....");
                            progressDialog.show();
                            // From here the dialog stays until verifyOtp replaces it, an error
                            // path dismisses it, or the timer expires.
                            otpTimer.start();
                        } else {
                            // Clears any dialog left from an earlier request before the success
                            // toast.
                            dismissProgress();
                            AppUtils.getInstance().showGreyToast(getString(R.string.otp_has_been_sent_successfully), getApplicationContext(), 0);

                        }
                    } else {
                        AppUtils.getInstance().showErrorToast("Please enter correct details.", getApplicationContext(), 112);
                    }


                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }
            }

            @Override
            public void handleError(VolleyError error) {
                // Cancelling the timer keeps its "enter otp" toast from following this error toast
                // 30 s later.
                super.handleError(error);
                CrashlyticsLogger.logException(error);
                AppUtils.getInstance().showErrorToast(getString(R.string.something_went_wrong_please_try_again_in_some_time), NBGetMobileNumberActivity.this, 112);
                dismissProgress();
                otpTimer.cancel();
            }
        };

        baseApiRequest.sendStringRequest(Request.Method.POST);

    }

    /**
     * The reference is nulled even when dismiss is skipped because the screen is finishing, so
     * later callers always start from a null field; any exception is logged instead of thrown.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
                progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Handler() with no looper binds to the thread running onCreate, the main thread, so
     * handleMessage may touch views directly.
     */
    private void setupListeners() {
        saveButton.setOnClickListener(this);
        generateOtpButton.setOnClickListener(this);
        MySMSBroadcastReceiver.otpHandler = null;
        // The handler is static on the receiver class and is replaced on every setup and code
        // request, so only the screen that last asked for a code gets OTP messages.
        MySMSBroadcastReceiver.otpHandler = smsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Messages that arrive while the screen is closing are dropped rather than
                    // starting a login request.
                    if (!isFinishing()) {
                        Bundle map = msg.getData();
                        CrashlyticsLogger.logError("new_otp_receiver", "DIsguise:" + map.keySet());
                        // The code is read from the "otp" key of the message bundle.
                        final String code = map.getString("otp");
                        // The handler detaches itself before filling the code, so one SMS triggers
                        // verification at most once per code request.
                        MySMSBroadcastReceiver.otpHandler = null;
                        fillOtp(code);
                    }
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }
        };

    }

    /**
     * Registering the mobile field with the picker is what lets getFullNumberWithPlus combine the
     * selected country code with the typed digits; auto formatting is off and the country with
     * code "aq" is left out of the list.
     */
    private void bindViews() {


        headerTextView = (TextView) findViewById(R.id.headerTxtMobileCollect);
        provideMobileTextView = (TextView) findViewById(R.id.provideMobilenumberText);
        saveButton = (Button) findViewById(R.id.saveMobileCollect);
        mobileEditText = (TextInputEditText) findViewById(R.id.provideMobilenumberEdit);
        mobileExistsTextView = (TextView) findViewById(R.id.mobileNumberAlreadyExist);
        generateOtpButton = (Button) findViewById(R.id.generateOtp);
        otpEditText = (TextInputEditText) findViewById(R.id.otpEditBox);
        otpInputLayout = (TextInputLayout) findViewById(R.id.otpTextInputLayout);


        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        countryCodePicker.setNumberAutoFormattingEnabled(false);
        countryCodePicker.setExcludedCountries("aq");
        countryCodePicker.registerCarrierNumberEditText(mobileEditText);


    }

    /**
     * The text must be set first because verifyOtp reads the code back from otpEditText;
     * verification then starts without the user pressing Save.
     */
    private void fillOtp(String otp) {
        otpEditText.setText(otp);
        verifyOtp();
    }

    @Override
    public void finish() {
        if (!finishBlocked)
            super.finish();
    }


    /**
     * Save verifies a typed code or, with none, submits the bare number; Generate requests a code
     * by SMS.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.saveMobileCollect:
                CrashlyticsLogger.logError("marlow", "saveMobileCollect called");
                finishBlocked = false;
                otpInputLayout.setErrorEnabled(false);
                // Only country code 91 is checked with isValidPhoneNumber; numbers for other
                // countries go through unchecked.
                if (countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && !AppUtils.getInstance().isValidPhoneNumber(mobileEditText.getText().toString())) {
                    AppUtils.getInstance().showErrorToast("Please enter valid phone no(10 digit)", getApplicationContext(), 112);
                    return;
                }
                // Any non-empty code must be exactly 6 characters after trimming, e.g. "12345"
                // sets the field error and refocuses it instead of sending.
                if (otpEditText.getText().toString().length() > 0) {
                    if (otpEditText.getText().toString().trim().length() == 6) {
                        verifyOtp();
                    } else {
                        otpInputLayout.setErrorEnabled(true);
                        otpInputLayout.setError("Enter Valid OTP");
                        otpEditText.requestFocus();
                    }
                } else {
                    String number = countryCodePicker.getFullNumberWithPlus().trim().replace(" ", "");
                    if (fromClick) submitDetails(number);
                    else updateMobile(number);
                }
                break;
            case R.id.generateOtp:
                CrashlyticsLogger.logError("marlow", "generate otp clicked in getmobile");

                // An empty number is rejected here before the country check, unlike on Save.
                if (mobileEditText.getText().toString().equals("")) {
                    AppUtils.getInstance().showErrorToast("Please enter mobile no", getApplicationContext(), 112);
                    return;
                }
                if (countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && !AppUtils.getInstance().isValidPhoneNumber(mobileEditText.getText().toString())) {
                    AppUtils.getInstance().showErrorToast("Please enter valid phone no", getApplicationContext(), 112);
                    return;
                }

                // The handler is attached and listening starts before the request, so an SMS that
                // arrives quickly is not missed.
                registerSmsReceiver();
                sendOtp(true);

                break;
        }
    }

    /**
     * Reattaches this screen's handler, which detaches itself after each code it receives, then
     * starts the receiver's listening with this activity as context.
     */
    void registerSmsReceiver() {

        MySMSBroadcastReceiver.otpHandler = smsHandler;
        MySMSBroadcastReceiver.startListening(this);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close the screen, matching the ignored back press.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_nb_collect_mobilenumber);
        // Marked as required on every start, including a duplicate one; only a successful update
        // or verify clears it.
        SharedPrefs.setPhoneRequired(true);


        fromClick = getIntent().getBooleanExtra("fromclick", false);

        // Only one instance of this screen may be shown at a time
        if (AppController.getInstance().isMobileNumberScreenShown) {
            // A second screen closes at once, leaving the first one the SMS handler and the flag.
            duplicate = true;
            // finishBlocked is still false here, so this call does close the duplicate.
            finish();
            return;
        } else AppController.getInstance().isMobileNumberScreenShown = true;

        bindViews();

        setupListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // smsReceiver is never registered: the code comes through the SMS Retriever API, and
            // SMS_RECEIVED would need a permission the app does not ask for.
            if (smsReceiver != null) unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            CrashlyticsLogger.logException(e);
        }

        // Only the screen that set the flag clears it, and the SMS handler only if it is its own.
        if (!duplicate)
            AppController.getInstance().isMobileNumberScreenShown = false;
        // Compared by identity so that a handler set by a newer screen is left in place.
        if (MySMSBroadcastReceiver.otpHandler == smsHandler)
            MySMSBroadcastReceiver.otpHandler = null;
        dismissProgress();
    }


    /**
     * Posts the number to the phone-update endpoint; a "Success" message (any case) stores it,
     * clears the phone-required flag and closes, while any other answer reveals the code field,
     * Generate button and "already exists" text so the user can prove ownership by code.
     */
    public void updateMobile(final String phone) {
        CrashlyticsLogger.logError("new_otp_receiver", "updateMobile called phone " + phone);
        BaseApiRequest baseApiRequest = new BaseApiRequest() {

            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> params = new HashMap<>();

                CrashlyticsLogger.logError("new_otp_receiver", "getparams update mobile " + phone);
                params.put("phone", phone);

                return params;
            }

            @Override
            public String getURL() {
                return "" + ApiUrls.UPDATE_PHONE_URL;
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public void onResponseString(String response) {

                CrashlyticsLogger.logError("new_otp_receiver", "onResponse updateMobile " + response);
                if (response == null) {

                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if "message" is missing; the catch only logs, so the screen
                    // stays unchanged.
                    String message = jsonObject.getString("message");
                    if (message.equalsIgnoreCase("Success")) {

                        SharedPrefs.setUserMobile(phone);

                        AppController.getInstance().userMobile = phone;
                        SharedPrefs.setPhoneRequired(false);
                        SharedPrefs.setUserField("isUserDisguiseOrNC", false);
                        finish();

                    } else {
                        AppUtils.getInstance().showErrorToast("Mobile number already exist.", getApplicationContext(), 112);
                        otpEditText.setVisibility(View.VISIBLE);
                        generateOtpButton.setVisibility(View.VISIBLE);
                        mobileExistsTextView.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }

            }

            // Every network error is shown as an existing number and reveals the code controls; a
            // null error adds a retry toast, and a message containing "refused" adds a connection
            // toast.
            @Override
            public void handleError(VolleyError error) {
                CrashlyticsLogger.logException(error);
                CrashlyticsLogger.logError("marlow", "onErrorResponse " + error);
                AppUtils.getInstance().showErrorToast("Mobile number already exist.", getApplicationContext(), 112);
                otpEditText.setVisibility(View.VISIBLE);
                generateOtpButton.setVisibility(View.VISIBLE);
                mobileExistsTextView.setVisibility(View.VISIBLE);
                if (error == null) {
                    AppUtils.getInstance().showErrorToast("Error,Please try again", getApplicationContext(), 112);
                    return;
                }
                if (error.getMessage() != null && error.getMessage().contains("refused")) {
                    //Not Connected to internet
                    AppUtils.getInstance().showErrorToast("Conection error, please try again", getApplicationContext(), 112);

                }
            }
        };

        baseApiRequest.sendStringRequest(Request.Method.POST);

    }

    /**
     * Posts the number with the device's track id to the lead endpoint, starting from the base
     * request's own params so they are kept; a "Success" message stores the number and closes with
     * result 95, anything else toasts that the number exists.
     */
    public void submitDetails(final String phone) {

        BaseApiRequest baseApiRequest = new BaseApiRequest() {

            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> params = super.getAdditionalParams();

                params.put("deviceId", SharedPrefs.getTrackId());
                params.put("phone", phone);
                return params;
            }

            @Override
            public String getURL() {
                return "" + ApiUrls.UPDATE_LEAD_URL;
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {

            }

            @Override
            public void onResponseString(String response) {

                if (response == null) {

                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    if (message.equalsIgnoreCase("Success")) {
                        SharedPrefs.setUserMobile(phone);
                        AppUtils.getInstance().showGreyToast("Details has been sent", getApplicationContext(), 112);
                        AppController.getInstance().userMobile = phone;
                        // The result must be set before finish for the caller to receive 95.
                        setResult(95);
                        SharedPrefs.setUserField("isUserDisguiseOrNC", false);
                        finish();

                    } else
                        AppUtils.getInstance().showErrorToast("Number already exist.", getApplicationContext(), 112);
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }

            }
        };

        baseApiRequest.sendStringRequest(Request.Method.POST);

    }

    /**
     * Posts the picker number and the typed code to the login endpoint and handles both status
     * levels of the answer.
     */
    public void verifyOtp() {
        // A dialog already up (the auto-login one) is dismissed first. The new one is not
        // cancelable; with back presses ignored it stays until dismissProgress runs in a response
        // or error path.
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading_));
        progressDialog.show();
        BaseApiRequest baseApiRequest = new BaseApiRequest() {

            @Override
            public Map<String, String> getAdditionalParams() {
                Map params = super.getAdditionalParams();

                params.put("phone", countryCodePicker.getFullNumberWithPlus().trim().replace(" ", ""));
                // The code is sent exactly as typed, untrimmed.
                params.put("otp", otpEditText.getText().toString());

                CrashlyticsLogger.logError("new_otp_receiver", "Verify:" + params.get("phone"));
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
            public void onResponseString(String response) {

                try {
                    dismissProgress();
                    otpTimer.cancel();
                    CrashlyticsLogger.logError("new_otp_receiver", "onResponse verifyByOtp " + response);

                    // The dialog and timer are already stopped above, so a null or malformed
                    // response that throws here only gets logged and leaves no dialog on screen.
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 for a missing key, so both fields must be present and 200;
                    // e.g. status 200 with statusCode 401 shows the server's message and keeps the
                    // screen open.
                    int status = jsonObject.optInt("status");
                    int statusCode = jsonObject.optInt("statusCode");

                    if (status == 200) {
                        if (statusCode != 200) {
                            AppUtils.getInstance().showErrorToast(jsonObject.getString("message"), NBGetMobileNumberActivity.this, 112);
                            return;
                        }
                        User.decodeUserInfo(jsonObject.optJSONObject("data"));

                        // A code login has no password to keep.
                        SharedPrefs.setUserPassword(null);
                        SharedPrefs.setPhoneRequired(false);
                        // Hooks run after user info and prefs are stored, so they see the
                        // logged-in state.
                        AppController.getInstance().runHooks(BackgroundTask.AFTER_LOGIN);

                        AppUtils.getInstance().showGreyToast("Mobile number updated.", NBGetMobileNumberActivity.this, 112);
                        // Stores the field text alone, without the country code that the request
                        // carried.
                        SharedPrefs.setUserMobile("" + mobileEditText.getText().toString());
                        finish();

                    } else {
                        AppUtils.getInstance().showErrorToast("Please enter correct otp..", NBGetMobileNumberActivity.this,
                                112);
                    }


                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }

            }

            @Override
            public void handleError(VolleyError error) {
                super.handleError(error);
                CrashlyticsLogger.logException(error);
                dismissProgress();

            }
        };

        baseApiRequest.sendStringRequest(Request.Method.POST);

    }

    /**
     * Either result path submits the picker's default country code with plus, not the typed
     * number: request 1 with result 1 goes to submitDetails, request 2 with result 1 to
     * updateMobile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String number = countryCodePicker.getDefaultCountryCodeWithPlus().trim().replace(" ", "");
        if (requestCode == 1 && resultCode == 1) {
            submitDetails(number);

        }
        if (requestCode == 2 && resultCode == 1) {
            updateMobile(number);

        }
    }

    /**
     * With back ignored and outside touches off, only an unblocked finish from a success path or
     * the duplicate check closes the screen.
     */
    @Override
    public void onBackPressed() {
        //don't do anything
    }

    /**
     * Case 1 matches the value of the requestCode field; grant and denial both still send a code,
     * differing only in whether auto-login waiting starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    registerSmsReceiver();
                    sendOtp(true);

                    Map<String, String> extraMap = new HashMap<>();

                    extraMap.put("source", TAG);
                    // The event name embeds the first permission, as
                    // "permitted_<permission>_access".
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "permitted_" + permissions[0] + "_access", extraMap);
                } else {
                    // Permission Denied
                    CrashlyticsLogger.logDebug(TAG, "denied sms access");
                    Map<String, String> extraMap = new HashMap<>();

                    extraMap.put("source", TAG);
                    // A cancelled request answers with empty arrays.
                    AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "denied_" + (permissions.length > 0 ? permissions[0] : "") + "_access", extraMap);
                    sendOtp(false);
                }
                break;
        }
    }

    /**
     * Registers this screen as AppUtils' current activity each time it returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.getInstance().setActivity(this);

    }

    /**
     * Reads the "pdus" extra, parses each PDU, and from messages whose sender contains a fixed
     * marker keeps the text before the first space, e.g. "482913 is your code" gives "482913"; the
     * last match wins.
     */
    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message;
            String senderNum;
            String otp = "";
            Bundle data = intent.getExtras();
            if (data != null) {
                Object[] pdu = (Object[]) data.get("pdus");
                for (Object pdu1 : pdu) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu1);
                    senderNum = smsMessage.getDisplayOriginatingAddress();
                    message = smsMessage.getDisplayMessageBody();
                    CrashlyticsLogger.logWarning("SmsReceiver", "senderNum: " + senderNum);

                    if (senderNum.contains("NOBRKR")) {
                        otp = message.substring(0, message.indexOf(" "));

                    }

                }
            }
            // Written even when nothing matched, clearing the field; unlike fillOtp it does not
            // start verification.
            otpEditText.setText(otp);
            CrashlyticsLogger.logInfo(TAG, "received intent action: otp received");
        }

    }
}
