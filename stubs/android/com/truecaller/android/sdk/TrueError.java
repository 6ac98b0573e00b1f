/*
 * Stand-in for the Truecaller SDK (not served), a sign-in service: why no profile was shared (the
 * result code of the Truecaller app).
 */
package com.truecaller.android.sdk;

public class TrueError {
    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
