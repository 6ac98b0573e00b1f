package com.selrezo.zallanex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.database.NotificationDatabase;
import com.selrezo.zallanex.model.NotificationHookData;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.BaseApiRequest;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the queued notification events from NotificationDatabase to the server, as a foreground
 * service from Android O on. Rows the server accepts are deleted and the pending flag is cleared;
 * on failure the rows and the flag stay for a later sync.
 */
public class NotificationDataSyncService extends Service {
    private static final String TAG = NotificationDataSyncService.class.getSimpleName();
    private static final String CHANNEL_ID = "notification_data_sync_channel";
    /** Its own id, so that it replaces none of the notifications shown (MoEngage's is 1). */
    private static final int NOTIFICATION_ID = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.notification_sync_channel), NotificationManager.IMPORTANCE_MIN));
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_white_icon)
                    .setContentTitle(getString(R.string.notification_sync_title)).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        NotificationDatabase database = NotificationDatabase.getInstance().openRead();
        ArrayList<NotificationHookData> rows = database.getAllNotifications();
        database.close();
        if (rows == null) {
            SharedPrefs.setNotificationDataNeedToSync(false);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final ArrayList<Long> rowIds = new ArrayList<>();
        final JSONArray data = new JSONArray();
        try {
            for (NotificationHookData row : rows) {
                rowIds.add(row.getRowID());
                data.put(new JSONObject().put("unique_id", row.getId()).put("gcm_id", row.getGcm_id())
                        .put("user_id", row.getUser_id()).put("message_type", row.getType())
                        .put("hook_event_name", row.getEvent().name()).put("hook_event_action_name", row.getAction_name()));
            }
        } catch (JSONException e) {
            CrashlyticsLogger.logException(e);
        }
        new BaseApiRequest() {
            @Override
            public Map<String, String> getAdditionalParams() {
                Map<String, String> params = super.getAdditionalParams();
                params.put("device_id", SharedPrefs.getTrackId());
                params.put("data", data.toString());
                return params;
            }

            @Override
            public String getURL() {
                return ApiUrls.NOTIFICATION_DATA_SYNC_URL;
            }

            @Override
            public void onResponseJsonObject(JSONObject response) {
            }

            @Override
            public void onResponseString(String response) {
                try {
                    if (new JSONObject(response).optInt("status") == 200) {
                        NotificationDatabase database = NotificationDatabase.getInstance().openWrite();
                        database.deleteNotifications(rowIds);
                        database.close();
                        SharedPrefs.setNotificationDataNeedToSync(false);
                    } else {
                        SharedPrefs.setNotificationDataNeedToSync(true);
                    }
                } catch (JSONException e) {
                    CrashlyticsLogger.logException(e);
                    SharedPrefs.setNotificationDataNeedToSync(true);
                }
                stopSelf(startId);
            }

            @Override
            public void handleError(VolleyError error) {
                CrashlyticsLogger.logInfo(TAG, "notification data not synced: " + error);
                SharedPrefs.setNotificationDataNeedToSync(true);
                stopSelf(startId);
            }
        }.sendStringRequest(Request.Method.POST);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
