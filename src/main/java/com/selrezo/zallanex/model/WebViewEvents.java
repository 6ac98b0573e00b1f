/*
 * Names events, each tied to the string that getEvent returns.
 */
package com.selrezo.zallanex.model;

public enum WebViewEvents {
    BACK("back"), ON_START("onStart"), ON_RESTART("onRestart"), ON_RESUME("onResume"), ON_PAUSE("onPause"), ON_STOP("onStop"), ON_DESTROY("onDestroy"),
    ON_ACTIVITY_RESULT("onActivityResult-"), USER_DETAILS("userDetails"), APP_COOKIES("appCookies"), LOGIN_SUCCESS("loginSuccess"), PAYMENT_SUCCESS("paymentSuccess"),
    PAYMENT_FAIL("paymentFail"), DEVICE_DETAILS("deviceDetails"), UPI_RESPONSE("upiResponse"), LOCATION("location"), FETCH_LOCATION_FAILED("fetchLocationFailed"), LOCATION_DENIED("locationDenied"),
    LOCK_CALLBACK("lockCallback");

    private String event;

    WebViewEvents(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    /**
     * Rewrites the string on the single shared ON_ACTIVITY_RESULT constant. For example, (7, -1)
     * gives "onActivityResult-7--1". Every holder of the constant sees this value until the next
     * call.
     */
    public static WebViewEvents onActivityResult(int requestCode, int resultCode) {
        ON_ACTIVITY_RESULT.event = "onActivityResult-" + requestCode + "-" + resultCode;
        return ON_ACTIVITY_RESULT;
    }
}
