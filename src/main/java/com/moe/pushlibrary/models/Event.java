package com.moe.pushlibrary.models;

import org.json.JSONObject;

/**
 * One tracked event, as EventAction.buildEventJson made it.
 */
public class Event {
    /**
     * Held as given, not copied, so later changes to the passed object show here.
     */
    public final JSONObject details;

    public Event(JSONObject details) {
        this.details = details;
    }
}
