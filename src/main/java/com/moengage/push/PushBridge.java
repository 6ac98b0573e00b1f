package com.moengage.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * Push token storage and payload handling that each push provider implements.
 */
public interface PushBridge {
    void storeToken(Context context, String token);

    String getToken(Context context);

    String getRegistrationId(Context context);

    void saveRegistrationId(Context context, String regId);

    void sendData(Context context, Map<String, String> dataMap);

    void handleBundle(Context context, Bundle bundle);

    void handleIntent(Context context, Intent intent);

    void clearToken(Context context);

    /**
     * The return type is Object, so callers must cast the result themselves.
     */
    Object getPlugin();
}
