/*
 * Pairs one AppEvent with the handler that EventBus calls for it. toString returns only the event
 * name, which is what appears in the bus logs.
 */
package com.selrezo.zallanex.events;

public class EventSubscription {
    public AppEvent event;
    public EventHandler handler;

    public EventSubscription(AppEvent event, EventHandler handler) {
        this.event = event;
        this.handler = handler;
    }

    @Override
    public String toString() {
        return event.name();
    }
}
