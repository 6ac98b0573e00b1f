/*
 * Stand-in for Firebase Authentication (not served; a sign-in service that can't be reached). A custom
 * token signs in when it is not empty; the signed-in user is the token itself.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private String currentToken;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<String> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("empty custom token"));
        }
        currentToken = token;
        return Tasks.forResult(token);
    }

    public String getCurrentToken() {
        return currentToken;
    }
}
