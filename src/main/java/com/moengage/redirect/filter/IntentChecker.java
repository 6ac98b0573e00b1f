package com.moengage.redirect.filter;

import android.content.Intent;

public interface IntentChecker {
    /**
     * Returns true when the given intent is accepted.
     */
    boolean accepts(Intent intent);
}
