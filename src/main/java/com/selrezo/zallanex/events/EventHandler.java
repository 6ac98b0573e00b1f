/*
 * Single no-argument callback that EventBus invokes when a matching event fires.
 */
package com.selrezo.zallanex.events;

public interface EventHandler {
    void onEvent();
}
