/*
 * Two callbacks, one for sign-in and one for phone verification.
 */
package com.selrezo.zallanex.callbacks;

public interface SignInCallbacks {

    void onSignIn();

    void onPhoneVerified();

}
