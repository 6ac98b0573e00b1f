package com.selrezo.zallanex.model;

/**
 * One notification event queued in NotificationDatabase until it is synced to the server.
 */
public class NotificationHookData {
    public enum HookEventName {
        /**
         * RECEIVED and DISMISSED are the only events, and toString prints them by name.
         */
        RECEIVED, DISMISSED
    }

    /**
     * Zero until setRowID gives it the database row; every other field is fixed at construction.
     */
    private long rowID;
    private final String id;
    private final String gcm_id;
    private final String user_id;
    private final String type;
    private final HookEventName event;
    private final String action_name;

    public NotificationHookData(String id, String gcm_id, String user_id, String type, HookEventName event, String action_name) {
        this.id = id;
        this.gcm_id = gcm_id;
        this.user_id = user_id;
        this.type = type;
        this.event = event;
        this.action_name = action_name;
    }

    public void setRowID(long rowID) {
        this.rowID = rowID;
    }

    public long getRowID() {
        return rowID;
    }

    public String getId() {
        return id;
    }

    public String getGcm_id() {
        return gcm_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getType() {
        return type;
    }

    public HookEventName getEvent() {
        return event;
    }

    public String getAction_name() {
        return action_name;
    }

    /** As NotificationDatabase logs an inserted row. */
    @Override
    public String toString() {
        return "NotificationHookData{rowID=" + rowID + ", id=" + id + ", type=" + type + ", event=" + event + ", action=" + action_name + "}";
    }
}
