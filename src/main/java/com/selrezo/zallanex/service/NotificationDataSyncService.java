package com.selrezo.zallanex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sends the queued notification events from NotificationDatabase to the server.
 */
public class NotificationDataSyncService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
