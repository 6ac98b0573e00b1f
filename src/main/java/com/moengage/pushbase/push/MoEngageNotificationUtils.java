package com.moengage.pushbase.push;

import java.util.Map;

public class MoEngageNotificationUtils {
    /**
     * A push sent by the platform carries "push_platform": "moengage".
     */
    public static boolean isFromMoEngagePlatform(Map<String, String> payload) {
        // A null payload or a missing key gives false; the match is case-sensitive.
        return payload != null && "moengage".equals(payload.get("push_platform"));
    }
}
