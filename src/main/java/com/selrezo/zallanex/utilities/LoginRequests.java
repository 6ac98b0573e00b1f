/*
 * Sends the app's login and sign-up requests. Each public method builds an anonymous
 * BaseApiRequest that supplies the URL, the form params and the response handling, calls the
 * matching pre-hook on the AuthCallbacks, and then posts the request as a string request.
 * Responses are parsed as JSON. On success the user data is decoded into User, the premium-filter
 * flags are stored in AppController and SharedPrefs, the callback is told, and broadcastAfterLogin
 * runs the AFTER_LOGIN background hooks. Network errors and unparsable bodies go to
 * postLoginFailed or postSignUpFailed with a user-facing message and a detail string.
 */
package com.selrezo.zallanex.utilities;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.AppFlavour;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.callbacks.AuthCallbacks;
import com.selrezo.zallanex.events.BackgroundTask;
import com.selrezo.zallanex.model.User;
import com.truecaller.android.sdk.TrueProfile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequests {

    /**
     * Log tag used for this class's error and request logs.
     */
    private static final String TAG = "m";

    /**
     * useOtp chooses between the OTP and password endpoints. The params are merged into the
     * request's form fields, and the "password" value from params is stored after a successful
     * login.
     */
    public static void loginUser(final boolean useOtp, final Map<String, String> params, final AuthCallbacks callback) {

        BaseApiRequest baseApiRequest = new BaseApiRequest(){
            @Override
            public String getURL() {
                // When the HOOD_SELLER flavour value equals "noBrokerHoodSeller", ignoring case,
                // the seller login URL is used regardless of useOtp.
                if ("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.HOOD_SELLER.getFlavours())) {
                    return ApiUrls.SELLER_LOGIN_URL;
                }
                // The "" + concatenation turns a null constant into the string "null" instead of
                // returning null.
                return "" + (useOtp ? ApiUrls.LOGIN_OTP_URL : ApiUrls.PASSWORD_LOGIN_URL);
            }

            @Override
            public void onResponseString(String str) {
                CrashlyticsLogger.logDebug("mira", "LoginForContactOwner response " + str + ", url" + getURL());
                // A null body returns early, before any JSON parsing, with an empty user message.
                if (str == null){
                    callback.postLoginFailed(params, "", "response json was null");
                    return;
                }
                try {
                    JSONObject response = new JSONObject(str);
                    // Three success markers are accepted: statusCode "200", statusCode "11003", or
                    // sts "1". optString returns "" for a missing key, so an absent field never
                    // matches.
                    if(response.optString("statusCode").equalsIgnoreCase("200") || response.optString("statusCode").equalsIgnoreCase("11003") || response.optString("sts").equals("1") ) {
                        JSONObject data = response.optJSONObject("data");
                        if(data != null) {
                            // State is stored before any callback runs: the user info, both
                            // premium-filter flags (a missing key becomes false through
                            // optBoolean) and the password.
                            User.decodeUserInfo(data);
                            AppController.getInstance().isPremiumFilterEnabled = data.optBoolean("premiumFilterEnabled");
                            SharedPrefs.setPremiumFilterEnabledForResale(data.optBoolean("premiumFilterEnabledResale"));
                            SharedPrefs.setUserPassword(params.get("password"));
                            // Disguised or NC users get postLoginDisguised instead of postLogin,
                            // and on that path the phone-required flag is left unchanged.
                            if (SharedPrefs.isUserDisguiseOrNC()) {
                                callback.postLoginDisguised();
                            }else{
                                callback.postLogin(response);
                                SharedPrefs.setPhoneRequired(false);
                            }
                        } else {
                            // No user came back: nobody is logged in, so no after-login hooks.
                            callback.postLoginFailed(params, AppController.getInstance().getString(R.string.something_went_wrong_please_try_again_in_some_time), "response had no user data");
                            return;
                        }
                        // Runs for both disguised and normal users, but not when data was missing,
                        // because that branch has already returned.
                        broadcastAfterLogin();
                    } else {
                        // The server's own "message" text becomes the user-facing failure message.
                        callback.postLoginFailed(params, response.optString("message"), "response.message was not success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.postLoginFailed(params, "", "Failed to decode response");
                }
            }

            @Override
            public void onResponseJsonObject(JSONObject obj) {

            }

            @Override
            public void handleError(VolleyError error) {
                // Logs the Volley error message together with the URL that was requested.
                CrashlyticsLogger.logDebug(TAG,error.getMessage() + " url" + getURL());
                callback.postLoginFailed(params, AppController.getInstance().getString(R.string.something_went_wrong_please_try_again_in_some_time), error.getMessage());
                error.printStackTrace();
            }

            @Override
            public Map<String, String> getAdditionalParams() {
                // The base params come first and the caller's params are added with putAll, so a
                // caller key with the same name overwrites the base value.
                Map<String,String> map = super.getAdditionalParams();
                map.putAll(params);
                return map;
            }
        };
        // preLogin fires before the request is queued, so it always runs before any response or
        // error callback.
        callback.preLogin();
        baseApiRequest.sendStringRequest(Request.Method.POST);
    }

    /**
     * The provider is appended to the social sign-in URL; for example, provider "google" gives
     * SOCIAL_SIGNIN_V2_URL + "google".
     */
    public static void loginViaSocial(final Map<String, String> params, String provider,  final AuthCallbacks callback) {
        BaseApiRequest baseApiRequest = new BaseApiRequest(){
            @Override
            public void onResponseString(String str) {
                CrashlyticsLogger.logError("mira", "LoginViaSocialV2 onResponseString response " + str);
                if (str == null){
                    callback.postLoginFailed(params, "", "response json was null");
                    return;
                }
                try {
                    JSONObject response = new JSONObject(str);
                    // Two-level check: the outer "status" must be "200". Only then does statusCode
                    // choose between postLogin (200), postSocialLoginFailed (10007, which also
                    // receives the full response) and a plain failure.
                    if (response.optString("status").equalsIgnoreCase("200")) {
                        // The Firebase event, the user decoding and the flag storage happen
                        // whenever status is 200, even if statusCode then leads to a failure
                        // callback.
                        AppUtils.getInstance().sendEventToFirebase("NewUser_SignUp_Social");
                        JSONObject data = response.optJSONObject("data");
                        User.decodeUserInfo(data);
                        AppController.getInstance().isPremiumFilterEnabled = data.optBoolean("premiumFilterEnabled");
                        SharedPrefs.setPremiumFilterEnabledForResale(data.optBoolean("premiumFilterEnabledResale"));
                        if (response.optString("statusCode").equalsIgnoreCase("200")) {
                            callback.postLogin(response);
                            // In this method the after-login hooks run only for statusCode 200.
                            broadcastAfterLogin();
                        } else if(response.optString("statusCode").equalsIgnoreCase("10007")) {
                          callback.postSocialLoginFailed(params, response.optString("message"), "response.message was not success", response);
                        } else {
                            callback.postLoginFailed(params, response.optString("message"), "response.statusCode was not success");
                        }
                    } else {
                        callback.postLoginFailed(params, response.optString("message"), "response.message was not success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.postLoginFailed(params, "", "Failed to decode response");
                }
            }

            @Override
            public void onResponseJsonObject(JSONObject obj) {

            }

            @Override
            public void handleError(VolleyError error) {
                callback.postLoginFailed(params, AppController.getInstance().getString(R.string.something_went_wrong_please_try_again_in_some_time), error.getMessage());
                error.printStackTrace();
            }

            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String,String> map = super.getAdditionalParams();
                map.putAll(params);
                return map;
            }

            @Override
            public String getURL() {
                return  ApiUrls.SOCIAL_SIGNIN_V2_URL + provider;
            }
        };
        callback.preLogin();
        baseApiRequest.sendStringRequest(Request.Method.POST);
    }

    /**
     * Serializes the whole TrueProfile with Gson and sends it as a single "data" form field, while
     * the phone number goes into the URL.
     */
    public static void loginViaTrueCaller(TrueProfile trueProfile, AuthCallbacks callback) {

        String json = new com.google.gson.Gson().toJson(trueProfile);

        // No request is sent when serialization gives null or an empty string; the failure is
        // reported with an empty params map, and preLogin is never called.
        if(TextUtils.isEmpty(json)) {
            callback.postLoginFailed(new HashMap<>(), "", "Failed to decode trueProfile");
        } else {
            BaseApiRequest baseApiRequest = new BaseApiRequest(){
                @Override
                public void onResponseString(String str) {
                    try {
                        JSONObject response = new JSONObject(str);
                        // Two messages count as success, "Success" and "Phone number is required",
                        // and both of them decode the user and run the after-login hooks.
                        if (response.optString("message").equalsIgnoreCase("Success") || response.optString("message").equalsIgnoreCase("Phone number is required")) {
                            AppUtils.getInstance().sendEventToFirebase("NewUser_SignUp_Social");
                            JSONObject data = response.optJSONObject("data");
                            User.decodeUserInfo(data);
                            AppController.getInstance().isPremiumFilterEnabled = data.optBoolean("premiumFilterEnabled");
                            SharedPrefs.setPremiumFilterEnabledForResale(data.optBoolean("premiumFilterEnabledResale"));
                            // The disguised check comes before the phone-required check. Only a
                            // plain "Success" for a non-disguised user reaches postLogin and
                            // clears the phone-required flag.
                            if (SharedPrefs.isUserDisguiseOrNC()) {
                                callback.postLoginDisguised();
                            } else {
                                if (response.optString("message").equalsIgnoreCase("Phone number is required")) {
                                    callback.postLoginPhoneNumberRequired(response.optString("message"));
                                } else {
                                    callback.postLogin(response);
                                    SharedPrefs.setPhoneRequired(false);
                                }
                            }
                            broadcastAfterLogin();
                        } else {
                            // The serialized profile is appended to the detail string of the
                            // failure.
                            callback.postLoginFailed(new HashMap<>(), response.optString("message"), "response.message was not success: " + json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.postLoginFailed(new HashMap<>(), "", "Failed to decode response: " + json);
                    }
                }

                @Override
                public void onResponseJsonObject(JSONObject obj) {

                }

                @Override
                public void handleError(VolleyError error) {
                    callback.postLoginFailed(new HashMap<>(), AppController.getInstance().getString(R.string.something_went_wrong_please_try_again_in_some_time), error.getMessage());
                    error.printStackTrace();
                }

                @Override
                public Map<String, String> getAdditionalParams() {
                    Map<String,String> map = super.getAdditionalParams();
                    // The request JSON is logged each time the params are built.
                    CrashlyticsLogger.logInfo(TAG, "json request sent(gson): " + json);
                    map.put("data", json);
                    return map;
                }

                @Override
                public String getURL() {
                    // Removes spaces and every "+91" occurrence; for example, "+91 98765 43210"
                    // becomes "9876543210".
                    return  ApiUrls.TRUECALLER_SIGNIN_URL + trueProfile.phoneNumber.replace(" ", "").replace("+91","");
                }
            };
            callback.preLogin();
            baseApiRequest.sendStringRequest(Request.Method.POST);
        }
    }

    /**
     * Creates an account from params against CREATE_ACCOUNT_URL and reports through the sign-up
     * callbacks rather than the login ones.
     */
    public static void loginForContactOwner(final Map<String, String> params, final AuthCallbacks callback) {

        BaseApiRequest baseApiRequest = new BaseApiRequest(){
            @Override
            public void onResponseString(String str) {
                try {
                    if (str == null){
                        callback.postSignUpFailed(params, "", "response json was null");
                        return;
                    }
                    JSONObject response = new JSONObject(str);
                    // statusCode is compared as an int. optInt also accepts the numeric string
                    // "200", and a missing key gives 0.
                    if (response.optInt("statusCode") == 200) {
                        // "data" is read as a string and parsed again, so it works whether the
                        // server sent an object or string-encoded JSON. A missing "data" yields
                        // "", which throws JSONException and leads to postSignUpFailed.
                        JSONObject data = new JSONObject(response.optString("data"));
                        AppController.getInstance().isPremiumFilterEnabled = data.optBoolean("premiumFilterEnabled");
                        SharedPrefs.setPremiumFilterEnabledForResale(data.optBoolean("premiumFilterEnabledResale"));
                        User.decodeUserInfo(data);
                        // Here the flags are stored before decodeUserInfo runs, which is the
                        // reverse of the order used by the other methods.
                        callback.postSignUpSuccess(response);
                        broadcastAfterLogin();
                    } else {
                        // A non-200 status also calls postSignUpSuccess with the full response,
                        // leaving it to the callback to inspect statusCode; no after-login hooks
                        // run in this case.
                        callback.postSignUpSuccess(response);
                    }
                } catch (JSONException e) {
                    callback.postSignUpFailed(params, "", "Failed to decode response");
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseJsonObject(JSONObject obj) {

            }

            @Override
            public void handleError(VolleyError error) {
                error.printStackTrace();
                callback.postSignUpFailed(params, AppController.getInstance().getString(R.string.something_went_wrong_please_try_again_in_some_time), error.getMessage());
            }

            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String,String> map = super.getAdditionalParams();
                map.putAll(params);

                return map;
            }

            @Override
            public String getURL() {
                return ApiUrls.CREATE_ACCOUNT_URL;
            }
        };
        // Uses preSignUp instead of preLogin, which matches the sign-up callbacks used above.
        callback.preSignUp();

        baseApiRequest.sendStringRequest(Request.Method.POST);

    }

    /**
     * Runs the hooks registered for BackgroundTask.AFTER_LOGIN. Each login path in this class
     * calls it only after the user data has been decoded.
     */
    public static void broadcastAfterLogin() {
        AppController.getInstance().runHooks(BackgroundTask.AFTER_LOGIN);
    }
}
