/*
 * Stand-in for the Truecaller SDK (not served), a sign-in service: the profile the Truecaller app
 * shares.
 */
package com.truecaller.android.sdk;

public class TrueProfile {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;
}
