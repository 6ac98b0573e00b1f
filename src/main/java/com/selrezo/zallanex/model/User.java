/*
 * Holds a user's profile fields with getters only. decodeUserInfo copies a profile JSON reply into
 * the app-wide AppController instance and into SharedPrefs. Each SharedPrefs value is taken from
 * the AppController field just set, so the two stores get the same text. isAuthReady is raised
 * only after every other field has been stored.
 */
package com.selrezo.zallanex.model;

import android.text.TextUtils;

import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import org.json.JSONObject;

public class User {

    private static final String TAG = "User";
    private String name;
    private String email;
    private String password;
    private String ID;
    private String imageURL;
    private String phone;
    private boolean rmAvailable;
    private boolean imageAvailable;
    private boolean isUserDisguiseOrNC;

    public String getEmail() {
        return email;
    }

    public String getID() {
        return ID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isImageAvailable() {
        return imageAvailable;
    }

    public boolean isRmAvailable() {
        return rmAvailable;
    }

    public boolean isUserDisguiseOrNC() {
        return isUserDisguiseOrNC;
    }

    /**
     * For name, phone and email, the user_ prefixed key wins when it is non-empty.
     * Otherwise the plain key is used.
     */
    public static void decodeUserInfo(JSONObject response) {
        if (response != null) {
            AppController.getInstance().userId = response.optString("id");
            // optString returns "" for a missing key, so an empty or absent user_name falls back
            // to name. For example, {"user_name":"","name":"A"} gives "A".
            AppController.getInstance().userName = response.optString(TextUtils.isEmpty(response.optString("user_name")) ? "name" : "user_name");
            AppController.getInstance().userMobile = response.optString(TextUtils.isEmpty(response.optString("user_phone")) ? "phone" : "user_phone");
            AppController.getInstance().hasUserImage = response.optBoolean("imageAvailable");
            // The image URL is updated only when imageAvailable is true. Otherwise the previous
            // userImageUrl and the stored image stay as they were.
            if (AppController.getInstance().hasUserImage) {
                AppController.getInstance().userImageUrl = response.optString("imageUrl");
                SharedPrefs.setUserImage(AppController.getInstance().userImageUrl);
            }
            AppController.getInstance().userEmail = response.optString(TextUtils.isEmpty(response.optString("user_email")) ? "email" : "user_email");
            // Compared as text: a JSON true or the string "true" both count, while "TRUE" does
            // not.
            SharedPrefs.setRmAvailable("true".equals(response.optString("rmAvailable")));

            SharedPrefs.setUserMode(response.optString("user_type"));
            SharedPrefs.setUserName(AppController.getInstance().userName);
            SharedPrefs.setUserMobile(AppController.getInstance().userMobile);
            SharedPrefs.setUserId(AppController.getInstance().userId);
            SharedPrefs.setUserEmail(AppController.getInstance().userEmail);

            // Set after all the fields above, so anything reading this flag finds them already
            // filled.
            AppController.getInstance().isAuthReady = true;
            // Stored only in SharedPrefs; the isUserDisguiseOrNC field of User is not set here.
            SharedPrefs.setUserField("isUserDisguiseOrNC", response.optBoolean("isUserDisguiseOrNC"));
        } else {
            CrashlyticsLogger.logDebug(TAG, "error parsing user info");
        }
    }
}
