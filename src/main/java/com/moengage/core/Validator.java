package com.moengage.core;

import android.text.TextUtils;

import java.util.List;

/**
 * Checks a unique id against the patterns the remote config blocks (b_uid_r).
 */
public class Validator {
    /**
     * A null or empty id is invalid. Each pattern is a regex that must match the whole id. A null
     * list blocks nothing.
     */
    public boolean isValidUniqueId(List<String> blockedUniqueIds, String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return false;
        }
        if (blockedUniqueIds != null) {
            for (String pattern : blockedUniqueIds) {
                if (uniqueId.matches(pattern)) {
                    return false;
                }
            }
        }
        return true;
    }
}
