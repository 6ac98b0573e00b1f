package com.moengage.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.moengage.core.DeviceInfo;
import com.moengage.core.Logger;
import com.selrezo.zallanex.R;

import java.util.Map;

/**
 * Shows a push from the platform ("title" and "message") as a notification, with the small icon
 * and colour given to MoEngage.Builder, opening the app when tapped.
 */
public class PushHandler {
    private static final String CHANNEL_ID = "moe_default_channel";
    // Each push replaces the last: the builder's notification type is notification_type_single.
    private static final int NOTIFICATION_ID = 1;

    public void handlePushPayload(Context context, Map<String, String> payload) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // The value -1 means no icon was set; Android rejects a notification without a small icon,
        // so nothing is shown.
        if (deviceInfo.getSmallIcon() == -1) {
            Logger.warn("PushHandler handlePushPayload() : Small icon not set cannot show notification");
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (O). Creating one that already exists again keeps the
        // user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.moe_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(deviceInfo.getSmallIcon())
                .setContentTitle(payload.get("title"))
                .setContentText(payload.get("message"))
                .setAutoCancel(true);
        // The value -1 means no colour; any other value is a colour resource id, resolved here.
        if (deviceInfo.getNotificationColor() != -1) {
            builder.setColor(ContextCompat.getColor(context, deviceInfo.getNotificationColor()));
        }
        // Null when the app has no launcher activity; the notification then opens nothing when
        // tapped.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // FLAG_IMMUTABLE is required from Android 12. UPDATE_CURRENT replaces the extras of an
            // earlier intent with request code 0.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
