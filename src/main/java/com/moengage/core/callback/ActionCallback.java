package com.moengage.core.callback;

/**
 * An interface for sending back the completion result.
 */
public interface ActionCallback {
    public void onComplete();
}
