/*
 * Turns incoming Firebase data messages into analytics events, server-bound notification hooks and
 * system notifications. onMessageReceived hands MoEngage payloads to PushManager and stops. For
 * other messages it records a receive event, queues a RECEIVED hook, passes any channel list to
 * AppController, then shows either a campaign notification from an NBPush payload or a generic one
 * from flat fields. Both display methods attach a tap intent on top of HomeActivity's parent stack
 * and a delete intent to NotificationDismissBroadcastReceiver, which records the dismissal through
 * the same recordHook.
 */
package com.selrezo.zallanex.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.push.PushManager;
import com.moengage.pushbase.push.MoEngageNotificationUtils;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.database.NotificationDatabase;
import com.selrezo.zallanex.events.BackgroundTask;
import com.selrezo.zallanex.model.NBPush;
import com.selrezo.zallanex.model.NotificationHookData;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.SplashActivity;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NBFirebaseMessagingService extends FirebaseMessagingService {
    private final static String TAG = NBFirebaseMessagingService.class.getSimpleName();
    NotificationManager notificationManager;

    /**
     * Casts the millisecond clock to int, keeping only the low 32 bits, so the value can be
     * negative and repeats about every 49.7 days (2^32 ms). Messages arriving in different
     * milliseconds still get different ids. The id serves as both the notification id and the
     * PendingIntent request code.
     */
    public static int generateNotificationId() {

        Date date = new Date();
        long nowLong = date.getTime();
        CrashlyticsLogger.logWarning(TAG, "generated notification ID " + nowLong);
        return (int) nowLong;

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {

            CrashlyticsLogger.logError("fcm_token", "remoteMessage:" + remoteMessage.getData());
            CrashlyticsLogger.logInfo(TAG, "received ID: " + remoteMessage.getMessageId());
            CrashlyticsLogger.logInfo(TAG, "received Type: " + remoteMessage.getMessageType());
            CrashlyticsLogger.logInfo(TAG, "received data: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            // The MoEngage check runs only when no value in the map equals NB_PUSH. containsValue
            // inspects values, not keys, so a campaign message whose messageType is NB_PUSH always
            // skips it.
            if(data!=null) {
                if (!data.containsValue("NB_PUSH")) {
                    if (MoEngageNotificationUtils.isFromMoEngagePlatform(data)) {
                        // MoEngage payloads are rendered by its own push handler and return early,
                        // so they produce none of the app's events or hooks below.
                        PushManager.getInstance().getPushHandler().handlePushPayload(getApplicationContext(), data);
                        CrashlyticsLogger.logDebug("Jordan", "onMessageReceived: handled from moengage if");
                        return;
                    }
                }
            }

            // Any non-empty data message counts as received, even one with no messageType that
            // shows no notification.
            if (remoteMessage.getData().size() > 0) {
                AppUtils.getInstance().recordEventWithExtras("nbhseller_notification", "Notification receive", new HashMap<String, String>());
            }

            // Only messages with a messageType get the typed event and a RECEIVED hook. The event
            // name is messageType-eventName: ORDER and placed give ORDER-placed, and a missing
            // eventName gives ORDER-null.
            if (remoteMessage.getData().get("messageType") != null) {
                Map<String, String> trackingMap = new HashMap<>();
                trackingMap.put("uniqueCode", remoteMessage.getMessageId());
                trackingMap.put("messageType", remoteMessage.getData().get("messageType"));

                AppUtils.getInstance().recordEventWithExtras(remoteMessage.getData().get("messageType") + "-" + remoteMessage.getData().get("eventName"), getString(R.string.notification_received), trackingMap);
                recordHook(remoteMessage.getMessageId(), remoteMessage.getData().get("messageType"), NotificationHookData.HookEventName.RECEIVED, remoteMessage.getData().get("eventName"));
            }
            // A message may carry the notification channels the app should have.
            if (remoteMessage.getData().containsKey("notificationChannels")) {
                AppController.getInstance().createNotificationChannels(remoteMessage.getData().get("notificationChannels"));
            }

            // The comparison is case-insensitive, so nb_push also takes this branch, while the
            // extras set for campaign notifications always use the upper-case form.
            if ("NB_PUSH".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
                CrashlyticsLogger.logInfo(TAG, "building nb push notification");

                if (!(TextUtils.isEmpty(remoteMessage.getData().get("messageType")))) {

                    // NBPush is built from the whole data map; showNbPushNotification reads its
                    // title, messages, deep link, campaign name and banner.
                    NBPush nbPush = new NBPush(remoteMessage.getData(), this);
                    showNbPushNotification(this, generateNotificationId(), nbPush, remoteMessage.getMessageId());
                }

            } else if (!(TextUtils.isEmpty(remoteMessage.getData().get("messageType")))) {
                String title, body, messageType, eventName, deeplink;


                title = remoteMessage.getData().get("title");
                body = remoteMessage.getData().get("bigMessage");
                eventName = remoteMessage.getData().get("eventName");
                messageType = remoteMessage.getData().get("messageType");
                deeplink = remoteMessage.getData().get("deepLink");

                // Generic messages need both title and bigMessage. If either is missing or empty,
                // only the events and hook above are recorded and nothing is shown.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {

                    showGenericNotification(this, generateNotificationId(), title, body, deeplink, messageType, eventName, remoteMessage.getMessageId());
                }
            }
        } catch (Exception e) {
            // Any exception while handling the message, including one from the NBPush constructor
            // or a display call, is logged and the message is dropped.
            CrashlyticsLogger.logException(e);

        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        CrashlyticsLogger.logInfo(TAG, "onNewToken: " + token);
        // Registers the new token with the backend first, then passes the same token to MoEngage's
        // PushManager.
        NBFirebaseInstanceIDService.registerDeviceToken();
        PushManager.getInstance().refreshToken(getApplicationContext(), token);

    }

    /**
     * Queues a notification event in NotificationDatabase for the server and asks for a sync.
     */
    static void recordHook(String uniqueCode, String messageType, NotificationHookData.HookEventName event, String actionName) {
        // Each call opens the database, inserts one row and closes it itself, so callers hold no
        // connection; a sync run is requested after every single insert.
        NotificationDatabase database = NotificationDatabase.getInstance().openWrite();
        // The row carries the registration id from SharedPrefs, which NBFirebaseInstanceIDService
        // sets after a successful secure registration and clears in unregisterToken.
        database.insertNotification(new NotificationHookData(uniqueCode, SharedPrefs.getPropertyRegId(), SharedPrefs.getUserId(), messageType, event, actionName));
        database.close();
        AppController.getInstance().runHooks(BackgroundTask.NOTIFICATION_DATA_SYNC_SERVICE);
    }

    /**
     * Downloads and decodes the banner synchronously on the calling thread, returning null on any
     * failure. A bad URL or I/O error is caught and kept in ex. A response that BitmapFactory
     * cannot decode also returns null, but with ex still null, so the failure event then carries
     * only the URL.
     */
    public Bitmap downloadThumbnail(String imageUrl) {
        Bitmap img = null;
        Exception ex = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before the finally block disconnects, on
            // success and failure alike.
            try (InputStream input = connection.getInputStream()) {
                img = BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            ex = e;
            CrashlyticsLogger.logException(e);

        } catch (IOException e) {
            ex = e;
            CrashlyticsLogger.logException(e);

        }

        // Every failure is reported as a custom analytics event; the + "" on each exception field
        // records a null message as the text null.
        if (img == null) {
            CrashlyticsLogger.logDebug(TAG, "Failed to load Thumbnail. URL:" + imageUrl);
            Map<String, String> extra = new HashMap<>();
            extra.put("imageURL", imageUrl);
            if (ex != null) {
                extra.put("exceptionMessage", ex.getMessage() + "");
                extra.put("exceptionString", ex.toString() + "");
                // NA marks an exception without a cause.
                extra.put("exceptionCause", (ex.getCause() != null ? ex.getCause().toString() : "NA") + "");
            }
            AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "FAILED_TO_DOWNLOAD_BITMAP_IN_NOTIFICATION", extra);
        } else {
            CrashlyticsLogger.logWarning(TAG, "Thumbnail ready");
        }
        return img;
    }

    /**
     * The notification id is the request code, so each notification gets its own broadcast, and
     * FLAG_UPDATE_CURRENT refreshes the extras if an id is reused. The receiver reads these three
     * extras back to record the DISMISSED hook.
     */
    protected PendingIntent createDismissIntent(int id, Context context, String type, String eventName, String uniqueId) {
        Intent intent = new Intent(context, NotificationDismissBroadcastReceiver.class);
        intent.putExtra("messageType", type);
        intent.putExtra("uniqueCode", uniqueId);
        intent.putExtra("eventName", eventName);

        intent.setAction("notification_cancelled");
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void showGenericNotification(Context context, int id, String title, String body, String deeplink, String messageType, String eventName, String uniqueCode) {
        // Posts a big-text notification on the generic channel; tapping it opens SplashActivity
        // with the message type, code, deep link and route as extras.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "nobroker_channel")
                .setColor(ContextCompat.getColor(context, R.color.color_primary))
                .setSmallIcon(R.drawable.ic_white_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_white_icon))
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(body);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        // Create an Intent for the activity you want to start
        Intent resultIntent = new Intent(context, SplashActivity.class);
        // A time-based data URI makes each result intent distinct under Intent.filterEquals, so
        // PendingIntents built in different milliseconds cannot match one another.
        resultIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
        resultIntent.putExtra("messageType", messageType);
        resultIntent.putExtra("uniqueCode", uniqueCode);
        resultIntent.putExtra("deeplink", deeplink);
        // route is messageType-eventName, such as ORDER-placed, the same form as the event name
        // recorded on receipt.
        resultIntent.putExtra("route", messageType + "-" + eventName);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent chain the manifest declares for HomeActivity below the result intent.
        stackBuilder.addParentStack(HomeActivity.class);

        // Add the Intent to the TaskStackBuilder
        stackBuilder.addNextIntent(resultIntent);

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code first,
        // so a reused id never opens the previous message's extras.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        id,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(body);


        notificationBuilder.setStyle(bigStyle);

        notificationBuilder.setContentIntent(pendingIntent);

        //setting autocancel to true
        notificationBuilder.setAutoCancel(true);

        // Swiping the notification away fires the dismiss broadcast with the same message type,
        // event name and code as the tap intent.
        notificationBuilder.setDeleteIntent(createDismissIntent(id, context, messageType, eventName, uniqueCode));

        Notification notification = notificationBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // hide the small right-hand icon in the system notification layouts
            int idRightIcon = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (idRightIcon != 0) {
                if (notification.contentIntent != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(idRightIcon, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null)
                    notification.headsUpContentView.setViewVisibility(idRightIcon, View.INVISIBLE);

                if (notification.bigContentView != null)
                    notification.bigContentView.setViewVisibility(idRightIcon, View.INVISIBLE);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "NoBroker Channel";
            int channelImportance = NotificationManager.IMPORTANCE_HIGH;
            // On API 26 and later the channel is created before posting, and creating it again
            // with the same id on later calls is allowed by the platform.
            NotificationChannel genericChannel = new NotificationChannel("nobroker_channel", channelName, channelImportance);
            notificationManager.createNotificationChannel(genericChannel);
            notificationBuilder.setChannelId(genericChannel.getId());
        }
        // The tag keeps generic notifications apart from campaign ones posted under tag_NB_PUSH,
        // even when their ids are equal.
        notificationManager.notify("tag_GENERIC", id, notification);
    }

    /**
     * Posts a campaign notification from the NBPush payload on its own channel id, separate from
     * the generic one.
     */
    public void showNbPushNotification(Context context, int id, NBPush push, String uniqueId) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "packers_movers_nobroker_channel")
                .setColor(ContextCompat.getColor(context, R.color.color_primary))
                .setSmallIcon(R.drawable.ic_white_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_white_icon))
                .setContentTitle(push.getPayloadObject().optString("title"))
                .setTicker(push.getPayloadObject().optString("title"))
                .setContentText(push.getPayloadObject().optString("collapsedMessage"));
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        Intent resultIntent;
        // With deepLink_external set, tapping sends the deep link to ACTION_VIEW with no message
        // type, code or route extras. Otherwise SplashActivity receives them as in the generic
        // case, with route NB_PUSH-campaignName.
        if(push.getPayloadObject().optBoolean("deepLink_external")){
            resultIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(push.getPayloadObject().optString("deepLink")));
        }else {
            resultIntent = new Intent(context, SplashActivity.class);
            resultIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
            resultIntent.putExtra("deeplink", push.getPayloadObject().optString("deepLink"));
            resultIntent.putExtra("messageType", "NB_PUSH");
            resultIntent.putExtra("uniqueCode", uniqueId);
            resultIntent.putExtra("route", "NB_PUSH" + "-" + push.getPayloadObject().optString("campaignName"));
        }
        // Both branches get the same task flags and HomeActivity parent stack.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(HomeActivity.class);

        // Add the Intent to the TaskStackBuilder
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        id,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

        NotificationCompat.Style bigStyle;
        // The banner download blocks before anything is posted. If it fails, the notification
        // falls back to the big-text style used when there is no banner, so it is still shown.
        if (push.hasBanner()) {
            Bitmap banner = downloadThumbnail(push.getBannerObject().optString("url"));
            if (banner != null) {
                // With a picture, expandedMessage becomes the summary line under the image instead
                // of the expanded text.
                bigStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(banner);
                ((NotificationCompat.BigPictureStyle) bigStyle).setSummaryText(push.getPayloadObject().optString("expandedMessage"));
            } else {
                bigStyle = new NotificationCompat.BigTextStyle();
                ((NotificationCompat.BigTextStyle) bigStyle).setBigContentTitle(push.getPayloadObject().optString("title"));
                ((NotificationCompat.BigTextStyle) bigStyle).bigText(push.getPayloadObject().optString("expandedMessage"));
            }
        } else {
            bigStyle = new NotificationCompat.BigTextStyle();
            ((NotificationCompat.BigTextStyle) bigStyle).setBigContentTitle(push.getPayloadObject().optString("title"));
            ((NotificationCompat.BigTextStyle) bigStyle).bigText(push.getPayloadObject().optString("expandedMessage"));
        }


        notificationBuilder.setStyle(bigStyle);

        notificationBuilder.setContentIntent(pendingIntent);

        //setting autocancel to true
        notificationBuilder.setAutoCancel(true);

        // The dismissal is recorded under NB_PUSH with the campaign name as event name, matching
        // the route used on tap.
        notificationBuilder.setDeleteIntent(createDismissIntent(id, context, "NB_PUSH", push.getPayloadObject().optString("campaignName"), uniqueId));

        Notification notification = notificationBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // hide the small right-hand icon in the system notification layouts
            int idRightIcon = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (idRightIcon != 0) {
                if (notification.contentIntent != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(idRightIcon, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null)
                    notification.headsUpContentView.setViewVisibility(idRightIcon, View.INVISIBLE);

                if (notification.bigContentView != null)
                    notification.bigContentView.setViewVisibility(idRightIcon, View.INVISIBLE);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "NoBroker Channel";
            int channelImportance = NotificationManager.IMPORTANCE_HIGH;
            // The display name matches the generic channel's but the id differs, so the two are
            // distinct channels.
            NotificationChannel nbPushChannel = new NotificationChannel("packers_movers_nobroker_channel", channelName, channelImportance);
            notificationManager.createNotificationChannel(nbPushChannel);
            notificationBuilder.setChannelId(nbPushChannel.getId());
        }
        notificationManager.notify("tag_NB_PUSH", id, notification);
    }

}
