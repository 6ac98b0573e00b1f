package com.selrezo.zallanex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Uploads the phone's contacts when AppController.runHooks asks for a contact sync.
 */
public class ContactsDataSyncService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
