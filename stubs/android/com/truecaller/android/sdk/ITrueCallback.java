/*
 * Stand-in for the Truecaller SDK (not served), a sign-in service: the callback that receives the
 * profile the Truecaller app shares.
 */
package com.truecaller.android.sdk;

public interface ITrueCallback {
    void onSuccesProfileShared(TrueProfile profile);

    void onFailureProfileShared(TrueError error);
}
