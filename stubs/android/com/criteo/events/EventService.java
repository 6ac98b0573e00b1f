/*
 * Stand-in for the Criteo events SDK (not served): an ad-tracking service that can't be reached. It
 * keeps the events it is given, in order.
 */
package com.criteo.events;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EventService {
    public final List<TransactionConfirmationEvent> events = new ArrayList<>();

    public EventService(Context context) {
    }

    public void send(TransactionConfirmationEvent event) {
        events.add(event);
    }
}
