/*
 * Base for API calls that go through the app's shared Volley queue. A subclass supplies the URL,
 * the form params and the handlers, then calls sendStringRequest or sendJsonObjectRequest with a
 * Volley method constant. Both senders build an anonymous request that adds tracking and login
 * cookies from SharedPrefs, sends the params as a URL-encoded form, writes login and auth values
 * from response headers back into SharedPrefs, and makes a single 20-second attempt. AppController
 * flags carry server state between requests: a 502 or 503 marks the server down, and a later
 * success clears it and fires onServerRecovered. Errors from either sender end in handleError.
 */
package com.selrezo.zallanex.utilities;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.selrezo.zallanex.AppController;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.StringUtils;

import org.json.JSONObject;

public abstract class BaseApiRequest {
    private static final String TAG = "l";

    /**
     * Called each time a request is built, so a subclass may return a different URL on each send.
     */
    public abstract String getURL();

    /**
     * Receives the parsed body of a successful sendJsonObjectRequest; isServerDown has already
     * been cleared when it runs.
     */
    public abstract void onResponseJsonObject(JSONObject response);

    /**
     * Receives the body of a successful sendStringRequest; it runs before isServerDown is cleared,
     * so the flag still reads true here right after an outage.
     */
    public abstract void onResponseString(String response);

    /**
     * Form fields sent as the body of either request; the default empty map sends no fields, and a
     * new map is built on each call.
     */
    public Map<String, String> getAdditionalParams() {
        return new HashMap();
    }

    public Context getContext() {
        return AppController.getInstance();
    }

    /**
     * Shared failure path for both senders, called after the server-down check. A non-null error
     * is written to Volley's debug log, recorded as a non-fatal in Crashlytics and sent as an
     * analytics event labelled with error.toString(); a null error does nothing. Subclasses that
     * override it and call super keep this logging.
     */
    public void handleError(VolleyError error) {
        if (error != null) {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            CrashlyticsLogger.logException(error);
        }
        if (error != null) {
            AppUtils.getInstance().recordEventWithExtras("nbhseller_volley_error", "" + error.toString(), new HashMap());
        }
        if (error != null) {
            AppUtils.containsIgnoreCase(error.toString(), "AuthFailure");
        }
    }

    /**
     * method is a Volley Request.Method constant such as Request.Method.POST. The request is
     * queued at once, and the outcome comes back later through onResponseString or handleError.
     */
    public void sendStringRequest(final int method) {
        Request<String> stringRequest = new StringRequest(method, getURL(), new Response.Listener<String>() {
            public void onResponse(String response) {
                BaseApiRequest.this.onResponseString(response);
                // Recovery is reported once: only when an earlier 502 or 503 left isServerDown
                // set, and the flag is then cleared.
                if (AppController.getInstance().isServerDown) {
                    if (AppUtils.getInstance().callback != null) {
                        AppUtils.getInstance().callback.onServerRecovered();
                    }
                    AppController.getInstance().isServerDown = false;
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Errors without an HTTP response, such as a timeout or no connection, have a null
                // networkResponse; they skip the server-down check but still reach handleError.
                if (!(error == null || error.networkResponse == null)) {
                    int statusCode = error.networkResponse.statusCode;
                    // Only 502 and 503 mark the server down; any other status, such as 500 or 401,
                    // goes to handleError alone.
                    if (statusCode == 503 || statusCode == 502) {
                        AppController.getInstance().isServerDown = true;
                        if (AppUtils.getInstance().callback != null) {
                            AppUtils.getInstance().callback.onServerDown();
                        }
                    }
                }
                BaseApiRequest.this.handleError(error);
            }
        }) {
            // Matches the body Volley builds from getParams, which is URL-encoded form data.
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            // Headers are rebuilt from SharedPrefs on each call. Each SharedPrefs string getter is
            // dereferenced directly, so none may return null.
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", AppUtils.getInstance().getUserAgent());
                // Each optional tracking cookie is prefixed with "; " so it can follow mbTrackID.
                // Example: campaign "x", the other three empty, login true and offer cookies ["a"]
                // give "nbDevice=app;nbcr=<city>; mbTrackID=<id>; nbCampaign=x;
                // _ud_login=true;a=abc".
                String cookie = "";
                if (!SharedPrefs.getNbCampaign().equalsIgnoreCase("")) {
                    cookie = cookie + "; nbCampaign=" + SharedPrefs.getNbCampaign();
                }
                if (!SharedPrefs.getNbMedium().equalsIgnoreCase("")) {
                    cookie = cookie + "; nbMedium=" + SharedPrefs.getNbMedium();
                }
                if (!SharedPrefs.getNbSource().equalsIgnoreCase("")) {
                    cookie = cookie + "; nbSource=" + SharedPrefs.getNbSource();
                }
                if (!SharedPrefs.getNbParam().equalsIgnoreCase("")) {
                    cookie = cookie + "; nbParam=" + SharedPrefs.getNbParam();
                }
                String userLoginCookie = cookie + "; _ud_login=" + SharedPrefs.isUserLoginCookie();
                List offerCookies = SharedPrefs.getOfferCookies();
                // Each offer cookie name is sent with the same fixed value "abc"; an empty list
                // adds nothing.
                for (int ii = 0; ii < offerCookies.size(); ii++) {
                    userLoginCookie = userLoginCookie + ";" + offerCookies.get(ii) + "=abc";
                }
                CrashlyticsLogger.logError("image_upload", "city::nbDevice=app;nbcr=" + SharedPrefs.getSelectedCity().getName() + "; mbTrackID=" + SharedPrefs.getTrackId() + userLoginCookie);
                headers.put("Cookie", "nbDevice=app;nbcr=" + SharedPrefs.getSelectedCity().getName() + "; mbTrackID=" + SharedPrefs.getTrackId() + userLoginCookie);
                headers.put("X-NB-DEVICE", "app");
                // Both flags are one-shot. The first header build after either is set adds
                // X-NB-PG-REDIRECT and clears both, so later requests don't send it.
                if (AppController.getInstance().isSignedIn || AppController.getInstance().isLocationEnabled) {
                    headers.put("X-NB-PG-REDIRECT", "false");
                    AppController.getInstance().isSignedIn = false;
                    AppController.getInstance().isLocationEnabled = false;
                }
                // Also one-shot: the authorization header goes out only on the first string
                // request after isNetworkAvailable is set. Its value is the MD5 of today's date in
                // the device's default time zone, formatted yyyy-MM-dd, followed by a fixed
                // suffix, so it changes at local midnight.
                if (AppController.getInstance().isNetworkAvailable) {
                    AppController.getInstance().isNetworkAvailable = false;
                    headers.put("authorization", Md5Utils.md5(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) + "AUTH_SALT_PLACEHOLDER"));
                }
                headers.put("Referer", "nbhSeller_app");
                return headers;
            }

            // Volley's Request.getBody encodes this map as the form body.
            protected Map<String, String> getParams() {
                return BaseApiRequest.this.getAdditionalParams();
            }

            // Runs before delivery, and header names are matched without regard to case.
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Map<String, String> responseHeaders = response.headers;
                for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("_ud_login") && StringUtils.isNotBlank(entry.getValue())) {
                        SharedPrefs.setUserLoginCookie(Boolean.parseBoolean(entry.getValue()));
                    }
                    // Only the first name=value pair of a Set-Cookie value is read, and its value
                    // is stored as the login flag whatever the cookie's name. Example:
                    // "_ud_login=true; Path=/" gives "true", which stores true; any other text
                    // stores false. A pair with no '=' uses the whole segment, because indexOf
                    // returns -1.
                    if (entry.getKey().equalsIgnoreCase("Set-Cookie") && StringUtils.isNoneBlank(entry.getValue())) {
                        String[] cookieStringArray = entry.getValue().split(";");
                        if (cookieStringArray.length > 0) {
                            String cookieStringObj = cookieStringArray[0].substring(cookieStringArray[0].indexOf("=") + 1, cookieStringArray[0].length());
                            if (!TextUtils.isEmpty(cookieStringObj)) {
                                SharedPrefs.setUserLoginCookie(Boolean.parseBoolean(cookieStringObj));
                            }
                        }
                    }
                    if (entry.getKey().equalsIgnoreCase("_f_au") && StringUtils.isNotBlank(entry.getValue())) {
                        SharedPrefs.saveFirebaseAuthToken(entry.getValue());
                    }
                }
                // Headers are handled first; StringRequest then decodes the body using the charset
                // from Content-Type.
                return super.parseNetworkResponse(response);
            }
        };
        // 20-second timeout, 0 retries and a backoff multiplier of 1, so a slow server gets one
        // attempt only.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Uses the same cookie and header scheme as sendStringRequest, with these differences: it
     * clears isServerDown before onResponseJsonObject, sends no authorization header, and checks
     * isSignedIn alone without touching isLocationEnabled. Its response parsing reads _ud_login
     * and _f_au but not Set-Cookie.
     */
    public void sendJsonObjectRequest(int method) {
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(method, getURL(), null, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                // isServerDown is cleared on every success here, whether or not the recovery
                // callback ran.
                if (AppController.getInstance().isServerDown && AppUtils.getInstance().callback != null) {
                    AppUtils.getInstance().callback.onServerRecovered();
                }
                AppController.getInstance().isServerDown = false;
                BaseApiRequest.this.onResponseJsonObject(response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (!(error == null || error.networkResponse == null)) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 503 || statusCode == 502) {
                        AppController.getInstance().isServerDown = true;
                        if (AppUtils.getInstance().callback != null) {
                            AppUtils.getInstance().callback.onServerDown();
                        }
                    }
                }
                BaseApiRequest.this.handleError(error);
            }
        }) {
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", AppUtils.getInstance().getUserAgent());
                String cookie = "";
                if (!SharedPrefs.getNbCampaign().equalsIgnoreCase("")) {
                    cookie = cookie + "; nbCampaign=" + SharedPrefs.getNbCampaign();
                }
                if (!SharedPrefs.getNbMedium().equalsIgnoreCase("")) {
                    cookie = cookie + "; nbMedium=" + SharedPrefs.getNbMedium();
                }
                if (!SharedPrefs.getNbSource().equalsIgnoreCase("")) {
                    cookie = cookie + "; nbSource=" + SharedPrefs.getNbSource();
                }
                if (!SharedPrefs.getNbParam().equalsIgnoreCase("")) {
                    cookie = cookie + "; nbParam=" + SharedPrefs.getNbParam();
                }
                String userLoginCookie = cookie + "; _ud_login=" + SharedPrefs.isUserLoginCookie();
                List offerCookies = SharedPrefs.getOfferCookies();
                for (int ii = 0; ii < offerCookies.size(); ii++) {
                    userLoginCookie = userLoginCookie + ";" + offerCookies.get(ii) + "=abc";
                }
                headers.put("Cookie", "nbDevice=app;nbcr=" + SharedPrefs.getSelectedCity().getName() + "; mbTrackID=" + SharedPrefs.getTrackId() + userLoginCookie);
                if (AppController.getInstance().isSignedIn) {
                    headers.put("X-NB-PG-REDIRECT", "false");
                    AppController.getInstance().isSignedIn = false;
                }
                headers.put("X-NB-DEVICE", "app");
                headers.put("Referer", "nbhSeller_app");
                return headers;
            }

            protected Map<String, String> getParams() {
                return BaseApiRequest.this.getAdditionalParams();
            }

            // JsonRequest sends only its JSON argument (null here): the params go as the form the
            // content type names, as Request sends them.
            public byte[] getBody() {
                Uri.Builder form = new Uri.Builder();
                for (Map.Entry<String, String> param : getParams().entrySet())
                    form.appendQueryParameter(param.getKey(), param.getValue());
                // With no params the encoded query is null and the request has no body; {"a":"1
                // 2"} gives "a=1%202".
                String body = form.build().getEncodedQuery();
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }

            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Map<String, String> responseHeaders = response.headers;
                for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("_ud_login") && StringUtils.isNotBlank(entry.getValue())) {
                        SharedPrefs.setUserLoginCookie(Boolean.parseBoolean(entry.getValue()));
                    }
                    if (entry.getKey().equalsIgnoreCase("_f_au") && StringUtils.isNotBlank(entry.getValue())) {
                        SharedPrefs.saveFirebaseAuthToken(entry.getValue());
                    }
                }
                // JsonObjectRequest then parses the body; a body that isn't a JSON object becomes
                // a ParseError and goes to the error listener.
                return super.parseNetworkResponse(response);
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
