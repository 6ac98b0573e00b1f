package com.moengage.push;

import android.content.Context;

/**
 * The app's entry point for push: the handler of the platform's push messages and the push
 * token.
 */
public class PushManager {
    private static PushManager instance;
    /**
     * One handler for the whole process, since the manager is a single instance.
     */
    private final PushHandler pushHandler = new PushHandler();

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public PushHandler getPushHandler() {
        return pushHandler;
    }

    /**
     * A new token from the app's messaging service.
     */
    public void refreshToken(Context context, String token) {
        // Passes the token on with the source label "App" and the caller's context as given.
        TokenHandler.getInstance().processToken(context, token, "App");
    }

    public interface TokenListener {
        void onTokenReceived(String token);
    }
}
