/*
 * Events that EventBus can fire. Subscriptions match by enum equality, so each constant acts as
 * its own channel.
 */
package com.selrezo.zallanex.events;

public enum AppEvent {

    USER_LOGGED_IN,
    CAN_CLOSE_CALLER_ID,

    INSIGHTS_AVAILABLE,
    RENTO_METER_AVAILABLE, ADDED_SCHEDULER_TIME_SLOT, CHAT_INITIATED,
    PROPERTY_POSTED,
    RM_LEADS_COUNT_INVALIDATED,

    SHOW_DISGUISE_POPUP,
    HIDE_DISGUISE_POPUP,
    LOCALITY_CHANGED_INSIDE_LISTING,
    PROPERTY_PHOTO_DELETED
}
