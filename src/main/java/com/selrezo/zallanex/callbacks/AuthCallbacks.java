/*
 * Base class for login and sign-up hooks that subclasses extend; each method writes a
 * CrashlyticsLogger line and, for most outcomes, an analytics event through AppUtils. Every event
 * carries a "src" extra with the runtime class name, so each record shows which subclass produced
 * it. The success-type outcomes (postLogin, postSignUpSuccess, postLoginDisguised and
 * postLoginPhoneNumberRequired) set AppController's isRegistered flag and the stored login status
 * together, so the in-memory flag and SharedPrefs stay in step.
 */
package com.selrezo.zallanex.callbacks;

import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AuthCallbacks {

    private static final String TAG = "e";

    public AuthCallbacks() {
    }

    /**
     * inputParams must be non-null, because its toString() is sent as the inputParams extra. This
     * method only records a LOGIN_FAILED event and leaves the login state untouched.
     */
    public void postLoginFailed(Map<String, String> inputParams, String displayMessage, String logMessage) {
        CrashlyticsLogger.logDebug(TAG, "postLogin:Fail");
        Map<String, String> eventData = new HashMap<>();
        eventData.put("display_message", displayMessage);
        eventData.put("log_message", logMessage);
        eventData.put("src", getClass().getName());
        eventData.put("inputParams", inputParams.toString());
        AppUtils.getInstance().recordEventWithExtras(TAG, "LOGIN_FAILED", eventData);
    }

    /**
     * This outcome counts as a successful login. LOGIN_SUCCESS is recorded with flag
     * phoneNumberRequired, then the registered flag and the stored login status are both set to
     * true.
     */
    public void postLoginPhoneNumberRequired(String message) {
        CrashlyticsLogger.logWarning(TAG, "postLoginPhoneNumberRequired");
        Map<String, String> eventData = new HashMap<>();
        eventData.put("flag", "phoneNumberRequired");
        eventData.put("src", getClass().getName());
        AppUtils.getInstance().recordEventWithExtras(TAG, "LOGIN_SUCCESS", eventData);
        AppController.getInstance().isRegistered = true;
        SharedPrefs.setLoginStatus(true);
    }

    /**
     * The Firebase sign-in event is sent before the LOGIN_SUCCESS record, and then both login
     * flags are set.
     */
    public void postLogin(JSONObject response) {
        CrashlyticsLogger.logWarning(TAG, "postLogin");
        Map<String, String> params = new HashMap<>();
        params.put("src", getClass().getName());
        AppUtils.getInstance().sendEventToFirebase("SignIn_Email_Success");
        AppUtils.getInstance().recordEventWithExtras(TAG, "LOGIN_SUCCESS", params);
        AppController.getInstance().isRegistered = true;
        SharedPrefs.setLoginStatus(true);
    }

    /**
     * Does the same bookkeeping as postLogin, but tags the event with flag userIsDisguise and
     * sends no Firebase event.
     */
    public void postLoginDisguised() {
        CrashlyticsLogger.logWarning(TAG, "postLogin:userIsDisguise");
        Map<String, String> params = new HashMap<>();
        params.put("flag", "userIsDisguise");
        params.put("src", getClass().getName());
        AppUtils.getInstance().recordEventWithExtras(TAG, "LOGIN_SUCCESS", params);
        AppController.getInstance().isRegistered = true;
        SharedPrefs.setLoginStatus(true);
    }

    /**
     * Mirrors postLoginFailed but records the event as SIGNUP_FAILED. inputParams must again be
     * non-null.
     */
    public void postSignUpFailed(Map<String, String> inputParams, String displayMessage, String logMessage) {
        CrashlyticsLogger.logDebug(TAG, "postSignUp:Fail");
        Map<String, String> eventData = new HashMap<>();
        eventData.put("display_message", displayMessage);
        eventData.put("log_message", logMessage);
        eventData.put("src", getClass().getName());
        eventData.put("inputParams", inputParams.toString());
        AppUtils.getInstance().recordEventWithExtras(TAG, "SIGNUP_FAILED", eventData);
    }

    /**
     * Sends the Firebase new-user event, records SIGNUP_SUCCESS, then sets both login flags.
     */
    public void postSignUpSuccess(JSONObject response) {
        CrashlyticsLogger.logWarning(TAG, "postSignUp:Success");
        Map<String, String> params = new HashMap<>();
        params.put("src", getClass().getName());
        AppUtils.getInstance().sendEventToFirebase("NewUser_SignUp_Email");
        AppUtils.getInstance().recordEventWithExtras(TAG, "SIGNUP_SUCCESS", params);
        AppController.getInstance().isRegistered = true;
        SharedPrefs.setLoginStatus(true);
    }

    /**
     * Recorded under the sign-up failure event name with flag socialPhoneMismatch. inputParams
     * must be non-null.
     */
    public void postSocialLoginFailed(Map<String, String> inputParams, String displayMessage, String logMessage, JSONObject response) {
        CrashlyticsLogger.logDebug(TAG, "postSocialLogin:Fail-PhoneMismatch");
        Map<String, String> eventData = new HashMap<>();
        eventData.put("display_message", displayMessage);
        eventData.put("log_message", logMessage);
        eventData.put("flag", "socialPhoneMismatch");
        eventData.put("src", getClass().getName());
        eventData.put("inputParams", inputParams.toString());
        AppUtils.getInstance().recordEventWithExtras(TAG, "SIGNUP_FAILED", eventData);
        AppController.getInstance().isRegistered = true;
        SharedPrefs.setLoginStatus(true);
    }

    /**
     * Sends only the initiated event and a log line, with no change to any login state.
     */
    public void preLogin() {
        AppUtils.getInstance().sendEventToFirebase("SignIn_Email_Initiated");
        CrashlyticsLogger.logWarning(TAG, "preLogin");
    }

    public void preSignUp() {
        AppUtils.getInstance().sendEventToFirebase("SignUp_Email_Initiated");
        CrashlyticsLogger.logWarning(TAG, "preSignUp");
    }
}
