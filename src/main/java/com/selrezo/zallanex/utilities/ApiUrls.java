package com.selrezo.zallanex.utilities;

import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;

/**
 * The app's API endpoints, all on BASE_URL, which comes from the string resource base_url.
 */
public class ApiUrls {
    /**
     * Read once, when ApiUrls is first loaded, so AppController's instance must exist by then.
     * base_url must end with "/" because every path below is appended without one.
     */
    public static final String BASE_URL = AppController.getInstance().getString(R.string.base_url);

    /**
     * A trailing slash means the caller appends a further segment, as with PLAN_ORDER_URL and the
     * sign-in URLs.
     */
    public static final String ACCOUNT_URL = BASE_URL + "api/v1/account/";
    public static final String SEND_OTP_URL = BASE_URL + "api/v1/otp/send";
    public static final String LOGIN_OTP_URL = BASE_URL + "api/v1/login/otp";
    public static final String PASSWORD_LOGIN_URL = BASE_URL + "api/v1/login/password";
    public static final String SELLER_LOGIN_URL = BASE_URL + "api/v1/seller/login";
    public static final String SOCIAL_SIGNIN_V2_URL = BASE_URL + "api/v2/login/social/";
    public static final String TRUECALLER_SIGNIN_URL = BASE_URL + "api/v1/login/truecaller/";
    public static final String CREATE_ACCOUNT_URL = BASE_URL + "api/v1/account/create";
    /**
     * Ends at "showFlag=", so the flag's value is appended to the URL as is.
     */
    public static final String CONTACT_ACTIVITY_URL = BASE_URL + "api/v1/contact/activity?showFlag=";
    public static final String UPDATE_PHONE_URL = BASE_URL + "api/v1/user/phone";
    public static final String UPDATE_LEAD_URL = BASE_URL + "api/v1/lead/update";
    public static final String BASIC_PROFILE_URL = BASE_URL + "api/v1/user/profile";
    public static final String VERIFICATION_EMAIL_URL = BASE_URL + "api/v1/user/@userID/verification-email";
    public static final String LOGOUT_URL = BASE_URL + "api/v1/logout";
    public static final String SIGNOUT_URL = BASE_URL + "api/v1/signout";
    public static final String SELLER_OTP_RESET_URL = BASE_URL + "api/v1/seller/password/otp";
    public static final String SELLER_OTP_VALIDATE_URL = BASE_URL + "api/v1/seller/password/otp/validate";
    public static final String SELLER_CHANGE_PASSWORD_URL = BASE_URL + "api/v1/seller/password/change";
    public static final String DEVICE_MESSAGING_URL = BASE_URL + "api/v1/device/messaging";
    public static final String SELLER_DEVICE_MESSAGING_URL = BASE_URL + "api/v1/seller/device/messaging";
    public static final String UNSECURE_DEVICE_MESSAGING_URL = BASE_URL + "api/v1/public/device/messaging";
    public static final String LOCALITY_AUTOCOMPLETE_URL = BASE_URL + "api/v1/localities/autocomplete?hint=@hint&city=@city&page=@page";
    public static final String PLAN_ORDER_URL = BASE_URL + "api/v1/plan/order/";
    public static final String PLAN_PAYMENT_RESPONSE_V2_URL = BASE_URL + "api/v2/plan/payment/response";
    public static final String NOTIFICATION_DATA_SYNC_URL = BASE_URL + "api/v1/notification/hooks";
    public static final String CONTACTS_SYNC_URL = BASE_URL + "api/v1/user/contacts";
    public static final String WHATSAPP_ALERT_URL = BASE_URL + "api/v1/user/whatsapp-alert";
    public static final String PACKERS_MOVERS_QUOTE_URL = BASE_URL + "api/v1/packers-movers/quote";
    public static final String PACKERS_MOVERS_BOOKING_URL = BASE_URL + "api/v1/packers-movers/booking";
}
