/*
 * Registers and unregisters this device's Firebase messaging token with the app's backend through
 * Volley POST requests built on BaseApiRequest. registerDeviceToken and onNewToken pick the path.
 * A logged-in user (AppController's isRegistered) gets the user-bound registration; otherwise the
 * device gets an anonymous registration that carries no user id. A successful response stores the
 * current token in SharedPrefs as a registration id, which the notification hook records later
 * read. unregisterToken clears that id before asking the server to disable the token, and every
 * request is skipped when no token is available yet.
 */
package com.selrezo.zallanex.notification;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.AppFlavour;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NBFirebaseInstanceIDService extends FirebaseMessagingService {
    private final static String TAG = NBFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Chooses the registration path; NBFirebaseMessagingService.onNewToken calls this on each
     * token refresh.
     */
    public static void registerDeviceToken() {
        if (AppController.getInstance().isRegistered) {
            registerSecureToken();
        } else {
            // Anonymous registration runs only when the flavour value is not found inside the
            // literal. This contains check is case-sensitive and matches any substring, unlike the
            // whole-value, case-insensitive comparison in getURL.
            if(!"noBrokerHoodSeller".contains(AppFlavour.HOOD_SELLER.getFlavours())) {
                registerUnsecureToken();
            }
        }
    }

    public static void registerSecureToken() {

        // getToken can return null before the instance id is ready; the empty check below then
        // skips the request, and nothing here retries, so registration waits for the next
        // onNewToken or registerDeviceToken call.
        final String token = FirebaseInstanceId.getInstance().getToken();
        CrashlyticsLogger.logError("fcm_token", "register Token:" + token);

        if (!TextUtils.isEmpty(token)) {
            new BaseApiRequest() {
                @Override
                public Map<String, String> getAdditionalParams() {
                    // Extends the map from BaseApiRequest rather than replacing it, so these keys
                    // are sent alongside whatever the base class adds.
                    Map<String, String> params = super.getAdditionalParams();
                    params.put("device_id", SharedPrefs.getTrackId());
                    params.put("user_id", SharedPrefs.getUserId());
                    // This is the token captured when the request was built, while the success
                    // handler re-reads the current token; the two differ only if Firebase
                    // refreshes in between.
                    params.put("messaging_id", token);
                    params.put("enable", "true");
                    params.put("device_type", "ANDROID_NBH_SELLER");
                    CrashlyticsLogger.logWarning(TAG, "register params: " + params.toString());
                    return params;
                }

                @Override
                public String getURL() {
                    // Same flavour test as registerDeviceToken, but on the whole value ignoring
                    // case. A matching flavour posts to DEVICE_MESSAGING_URL and every other
                    // flavour to SELLER_DEVICE_MESSAGING_URL; unregisterToken repeats this choice
                    // so both calls hit the same endpoint.
                    if("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.HOOD_SELLER.getFlavours())){
                        return ApiUrls.DEVICE_MESSAGING_URL;
                    }else{
                        return ApiUrls.SELLER_DEVICE_MESSAGING_URL;
                    }

                }

                @Override
                public void onResponseJsonObject(JSONObject response) {

                }

                @Override
                public void onResponseString(String response) {

                    try {
                        JSONObject jResponse = new JSONObject(response);
                        // optInt yields 0 for a missing field, so success needs one field with its
                        // accepted value: {"status":200} or {"sts":1} both pass, {"status":201}
                        // does not.
                        int status = jResponse.optInt("status");
                        int sts = jResponse.optInt("sts");
                        if ((status == 200) || sts == 1) {
                            CrashlyticsLogger.logError(TAG, "FirebaseInstanceId.getInstance().getToken() " + FirebaseInstanceId.getInstance().getToken());
                            // The saved registration id is what recordHook attaches to every
                            // notification event it queues.
                            SharedPrefs.setPropertyRegId(FirebaseInstanceId.getInstance().getToken());
                        } else {
                            CrashlyticsLogger.logDebug(TAG, "response was not 200: " + response);
                        }

                    } catch (JSONException e) {
                        // A body that is not a JSON object is logged and leaves the stored
                        // registration id unchanged.
                        CrashlyticsLogger.logException(e);
                    }
                }

                @Override
                public void handleError(VolleyError error) {
                    CrashlyticsLogger.logException(error);

                }

            }.sendStringRequest(Request.Method.POST);
        }
    }

    /**
     * Registers the token without a user id, for users who are not logged in, against its own
     * endpoint.
     */
    public static void registerUnsecureToken() {

        final String token = FirebaseInstanceId.getInstance().getToken();
        CrashlyticsLogger.logError("fcm_token", "registerUnsecure Token:" + token);

        if (!TextUtils.isEmpty(token)) {
            new BaseApiRequest() {
                @Override
                public Map<String, String> getAdditionalParams() {
                    Map<String, String> params = super.getAdditionalParams();
                    params.put("device_id", SharedPrefs.getTrackId());
                    params.put("messaging_id", token);
                    params.put("enable", "true");
                    params.put("device_type", "ANDROID_NBH_SELLER");
                    CrashlyticsLogger.logWarning(TAG, "register params: " + params.toString());
                    return params;
                }

                @Override
                public String getURL() {
                    return ApiUrls.UNSECURE_DEVICE_MESSAGING_URL;

                }

                @Override
                public void onResponseJsonObject(JSONObject response) {

                }

                @Override
                public void onResponseString(String response) {

                    try {
                        JSONObject jResponse = new JSONObject(response);
                        int status = jResponse.optInt("status");
                        // Only status 200 counts here; the sts field accepted by the secure path
                        // is ignored.
                        if ((status == 200)) {
                            CrashlyticsLogger.logError(TAG, "FirebaseInstanceId.getInstance().getToken() " + FirebaseInstanceId.getInstance().getToken());
                            SharedPrefs.setPropertyRegIdUnsecured(FirebaseInstanceId.getInstance().getToken());
                        } else {
                            CrashlyticsLogger.logDebug(TAG, "response was not 200: " + response);
                        }

                    } catch (JSONException e) {
                        CrashlyticsLogger.logException(e);
                    }
                }

                @Override
                public void handleError(VolleyError error) {

                }

            }.sendStringRequest(Request.Method.POST);
        }
    }

    /**
     * Disables the current token for the logged-in user on the server.
     */
    public static void unregisterToken(final Context context) {
        // No longer registered: the next login registers the token again (AFTER_LOGIN).
        SharedPrefs.setPropertyRegId("");
        // Checks only for null, unlike the register paths' empty check; the token is read again
        // inside getAdditionalParams when the request is built.
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            BaseApiRequest mApiRequest = new BaseApiRequest() {
                @Override
                public Map<String, String> getAdditionalParams() {
                    // Starts from an empty map instead of super.getAdditionalParams(), so no base
                    // request parameters are sent with the unregister call.
                    Map<String, String> params = new HashMap<>();
                    // The + "" concatenation yields a String whatever getTrackId returns, with a
                    // null becoming the text null.
                    params.put("device_id", SharedPrefs.getTrackId() + "");
                    params.put("user_id", SharedPrefs.getUserId());
                    params.put("messaging_id", FirebaseInstanceId.getInstance().getToken());
                    // Sends the same device, user and token fields as registration, but with
                    // enable=false, asking the server to turn this pairing off.
                    params.put("enable", "false");
                    params.put("device_type", "ANDROID_NBH_SELLER");
                    CrashlyticsLogger.logWarning(TAG, "unregister params: " + params.toString());
                    return params;
                }

                @Override
                public String getURL() {
                    if("noBrokerHoodSeller".equalsIgnoreCase(AppFlavour.HOOD_SELLER.getFlavours())){
                        return ApiUrls.DEVICE_MESSAGING_URL;
                    }else{
                        return "" + ApiUrls.SELLER_DEVICE_MESSAGING_URL;
                    }
                }

                @Override
                public void onResponseJsonObject(JSONObject response) {

                }

                @Override
                public void onResponseString(String response) {
                    // Any response body, success or not, is only logged; nothing is stored.
                    CrashlyticsLogger.logWarning(TAG, "cleared Registration");

                }

                @Override
                public void handleError(VolleyError error) {

                }
            };
            mApiRequest.sendStringRequest(Request.Method.POST);
        }

    }


    /**
     * Uses the same branching as registerDeviceToken whenever Firebase hands this service a new
     * token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (AppController.getInstance().isRegistered) {
            NBFirebaseInstanceIDService.registerSecureToken();
        } else {
            if(!"noBrokerHoodSeller".contains(AppFlavour.HOOD_SELLER.getFlavours())) {
                NBFirebaseInstanceIDService.registerUnsecureToken();
            }
        }
    }
}
