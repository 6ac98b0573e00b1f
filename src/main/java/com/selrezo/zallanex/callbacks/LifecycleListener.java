package com.selrezo.zallanex.callbacks;

/**
 * Start, stop and reset hooks for an implementing component.
 */
public interface LifecycleListener {
    void onStart();

    void onStop();

    void onReset();
}
