/*
 * Records a notification swipe-away: it logs an analytics event named after the message type and
 * labelled with the canceled-notification string, and queues a DISMISSED hook with the code and
 * event name from the delete intent.
 */
package com.selrezo.zallanex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrezo.zallanex.R;
import com.selrezo.zallanex.model.NotificationHookData;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the delete intents from NBFirebaseMessagingService and tracks each swipe-away under the
 * message type; the event is also queued in NotificationDatabase for the server.
 */
public class NotificationDismissBroadcastReceiver extends BroadcastReceiver {

    public NotificationDismissBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String messageType = intent.getStringExtra("messageType");
        String uniqueCode = intent.getStringExtra("uniqueCode");
        // Extras are stored as given; a broadcast missing them records nulls.
        Map<String, String> trackingMap = new HashMap<>();
        trackingMap.put("uniqueCode", uniqueCode);
        trackingMap.put("messageType", messageType);
        CrashlyticsLogger.logError("Morgan","NotificationDismissBroadcastReceiver onReceive messageType "+messageType);

        AppUtils.getInstance().recordEventWithExtras(messageType, context.getString(R.string.notification_canceled), trackingMap);
        // recordHook writes to the database synchronously inside onReceive before requesting the
        // sync.
        NBFirebaseMessagingService.recordHook(uniqueCode, messageType, NotificationHookData.HookEventName.DISMISSED, intent.getStringExtra("eventName"));

    }

}
