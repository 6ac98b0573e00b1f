package com.selrezo.zallanex.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selrezo.zallanex.model.ContactEmail;
import com.selrezo.zallanex.model.ContactsPhoneNumber;
import com.selrezo.zallanex.model.PhoneContactList;
import com.selrezo.zallanex.model.PhoneContacts;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the phone's contacts when AppController.runHooks asks for a contact sync: they are read
 * into a PhoneContactList and sent when they differ from the last contacts sent, or when an earlier
 * sync is still pending.
 */
public class ContactsDataSyncService extends Service {
    private static final String TAG = ContactsDataSyncService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String contacts = new Gson().toJson(new PhoneContactList(readContacts()));
        SharedPrefs.setPhoneContactsData(contacts);
        if (!contacts.equals(SharedPrefs.getPhoneContactsDataExisting()))
            SharedPrefs.setContactDataInfoNeedToSync(true);
        if (!SharedPrefs.getBooleanPref("contact_data_info_need_to_sync", false)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new BaseApiRequest() {
            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> params = super.getAdditionalParams();
                params.put("device_id", SharedPrefs.getTrackId());
                params.put("user_id", SharedPrefs.getUserId());
                params.put("contacts", contacts);
                return params;
            }

            @Override
            public String getURL() {
                return ApiUrls.CONTACTS_SYNC_URL;
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {
            }

            @Override
            public void onResponseString(String response) {
                try {
                    if (new JSONObject(response).optInt("status") == 200) {
                        SharedPrefs.setPhoneContactsDataExisting(contacts);
                        SharedPrefs.setContactDataInfoNeedToSync(false);
                    }
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                }
                stopSelf(startId);
            }

            @Override
            public void handleError(VolleyError error) {
                CrashlyticsLogger.logInfo(TAG, "contacts not synced: " + error);
                stopSelf(startId);
            }
        }.sendStringRequest(Request.Method.POST);
        return START_NOT_STICKY;
    }

    /** Each contact with its phone numbers and e-mail addresses, in the provider's order. */
    private ArrayList<PhoneContacts> readContacts() {
        Map<Long, PhoneContacts> contacts = new LinkedHashMap<>();
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2};
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.MIMETYPE + " in (?, ?)",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, null);
        while (cursor != null && cursor.moveToNext()) {
            PhoneContacts contact = contacts.get(cursor.getLong(0));
            if (contact == null) {
                contact = new PhoneContacts();
                contact.setDisplayName(cursor.getString(1));
                contacts.put(cursor.getLong(0), contact);
            }
            if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2)))
                contact.getNumbers().add(new ContactsPhoneNumber(cursor.getString(3), cursor.getString(4)));
            else
                contact.getEmails().add(new ContactEmail(cursor.getString(3), cursor.getString(4)));
        }
        if (cursor != null)
            cursor.close();
        return new ArrayList<>(contacts.values());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
