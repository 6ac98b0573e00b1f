/*
 * Single-method callback interface whose onComplete takes no arguments and returns nothing.
 */
package com.moengage.core.callback;

public interface TokenCallback {
    public void onComplete();
}
