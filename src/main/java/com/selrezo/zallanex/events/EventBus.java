/*
 * Static publish/subscribe hub. register adds an EventSubscription to a shared HashSet, and
 * unregister removes it. fire walks a copy of that set and calls onEvent on every subscription
 * whose event equals the fired one, so handlers are called in hash order, not registration order.
 * EventSubscription does not override equals or hashCode, so subscriptions are matched by identity
 * and unregister needs the same instance that was registered.
 */
package com.selrezo.zallanex.events;

import com.selrezo.zallanex.utilities.CrashlyticsLogger;

import java.util.HashSet;
import java.util.Set;

public class EventBus {
    private static final String TAG = "c";
    static Set<EventSubscription> listeners = new HashSet<>();
    static Set<?> unusedListeners = new HashSet<>();

    public static void fire(AppEvent appEvent) {
        CrashlyticsLogger.logWarning(TAG, "firing event: " + appEvent.name());
        // A copy is walked, so a handler may register or unregister while the event is fired.
        for (EventSubscription listener : new HashSet<>(listeners)) {
            if (listener.event != null && listener.event.equals(appEvent)) {
                listener.handler.onEvent();
            }
        }
    }

    public static void unregister(EventSubscription listener) {
        listeners.remove(listener);
        CrashlyticsLogger.logWarning(TAG, "Removed a event listener");
        CrashlyticsLogger.logWarning(TAG, "active listeners: " + listeners.toString());
    }

    public static void register(EventSubscription listener) {
        listeners.add(listener);
        CrashlyticsLogger.logWarning(TAG, "active listeners: " + listeners.toString());
    }
}
