/*
 * Connects the sign-up activity to LoginRequests. login builds the form params from the entered
 * mobile number and the OTP or password, then calls loginUser with an AuthCallbacks that forwards
 * each outcome to a SignupLoginCallback: hide the loader, then show an error, report success or
 * report a disguised user. The nested LoadingIndicator supplies the default cancelable value for
 * the one-argument showLoader.
 */
package com.selrezo.zallanex.utilities;

import com.selrezo.zallanex.AppFlavour;
import com.selrezo.zallanex.callbacks.AuthCallbacks;
import com.selrezo.zallanex.ui.activity.NBSingleSignUpFlowActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SignupLoginPresenter {
    private final String tag;
    private final NBSingleSignUpFlowActivity activity;
    private final SignupLoginCallback callback;

    public SignupLoginPresenter(NBSingleSignUpFlowActivity activity, SignupLoginCallback signupLoginCallback) {
        this.activity = activity;
        this.callback = signupLoginCallback;
        tag = SignupLoginPresenter.class.getSimpleName();
    }

    public final SignupLoginCallback getCallback() {
        return callback;
    }

    public final void login(String mobile, String otp, String password, boolean loginwithOtp) {
        // The activity's countdown timer is stopped before the request is built.
        activity.cancelCountDownTimer();
        HashMap params = new HashMap();
        // Here the flavour check uses case-sensitive equals, while LoginRequests.getURL uses
        // equalsIgnoreCase.
        Boolean isHoodSeller = "noBrokerHoodSeller".equals(AppFlavour.HOOD_SELLER.getFlavours());
        String usernameKey = "username";
        // All spaces are removed after trimming; for example, " 98765 43210 " becomes
        // "9876543210".
        String username = mobile.trim().replace(" ", "");
        // The key is "username" for the hood-seller flavour and "phone" otherwise.
        if (!isHoodSeller) {
            usernameKey = "phone";
        }
        params.put(usernameKey, username);
        // Only one credential is sent: the otp in OTP mode, the password otherwise. If the value
        // for the chosen mode is null, only the username is sent.
        if (loginwithOtp && otp != null) {
            params.put("otp", otp);
        } else if (!loginwithOtp && password != null) {
            params.put("password", password);
            // The password is saved before the request, and loginUser saves it again after a
            // successful login.
            SharedPrefs.setUserPassword(password);
        }
        // The logged copy has the password removed, but the OTP stays in it.
        CrashlyticsLogger.logWarning(tag, "onLogin params :" + loggableParams(params));
        LoginRequests.loginUser(loginwithOtp, params, new AuthCallbacks() {
            @Override
            public void postLoginFailed(Map<String, String> inputParams, String failureMessage, String detail) {
                try {
                    // An exception from super or from the UI callback is logged here instead of
                    // propagating into LoginRequests' response handler.
                    super.postLoginFailed(inputParams, failureMessage, detail);
                    CrashlyticsLogger.logError(tag, "onLogin failureMessage " + failureMessage);
                    callback.hideLoader();
                    callback.showError(failureMessage);
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            }

            @Override
            public void postLogin(JSONObject response) {
                super.postLogin(response);
                CrashlyticsLogger.logWarning(tag, "onLogin successResponse : " + response);
                callback.hideLoader();
                callback.onLoginSuccess();
            }

            @Override
            public void postLoginDisguised() {
                super.postLoginDisguised();
                CrashlyticsLogger.logDebug(tag, "onLogin UserIsDisguise params: " + String.valueOf(loggableParams(params)));
                callback.hideLoader();
                callback.onDisguisedUser();
            }
        });
    }

    /**
     * The params are copied into a new HashMap, so removing "password" leaves the map that is sent
     * unchanged.
     */
    private static Map<Object, Object> loggableParams(Map<?, ?> params) {
        Map<Object, Object> copy = new HashMap<Object, Object>(params);
        copy.remove("password");
        return copy;
    }

    public interface SignupLoginCallback {
        void showLoader(String message, boolean cancelable);

        /**
         * Delegates with mask 2 and a null handler, which makes cancelable true; for example,
         * showLoader("Loading") becomes showLoader("Loading", true).
         */
        default void showLoader(String message) {
            LoadingIndicator.showLoader(this, message, false, 2, null);
        }

        void showError(String message);

        void onLoginSuccess();

        void onDisguisedUser();

        void hideLoader();

        
        public static final class LoadingIndicator {
             /**
              * Mask bit 2 forces cancelable to true, overriding the value passed in. A non-null
              * handler throws UnsupportedOperationException instead of showing anything.
              */
             public static void showLoader(SignupLoginCallback callback, String message, boolean cancelable, int mask, Object handler) {
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoader");
                } else {
                    // cancelable defaults to true when not passed
                    if ((mask & 2) != 0) {
                        cancelable = true;
                    }

                    callback.showLoader(message, cancelable);
                }
            }
        }
    }
}
