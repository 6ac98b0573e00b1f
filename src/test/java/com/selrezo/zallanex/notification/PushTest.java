package com.selrezo.zallanex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.core.DeviceInfo;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.database.NotificationDatabase;
import com.selrezo.zallanex.model.NBPushButton;
import com.selrezo.zallanex.model.NotificationHookData;
import com.selrezo.zallanex.service.ContactsDataSyncService;
import com.selrezo.zallanex.service.NotificationDataSyncService;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.ui.activity.HybridGenericActivity;
import com.selrezo.zallanex.ui.activity.SplashActivity;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLooper;

import stubs.ApiServer;
import stubs.PushApi;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ApiServer server;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start(ApiUrls.BASE_URL);
    }

    /** Robolectric keeps SharedPrefs' context from test to test: the next test starts as a new install. */
    @After
    public void forgetPrefs() {
        SharedPrefs.clearPrefs();
    }

    /** FCM hands the message to the service the manifest declares for MESSAGING_EVENT; returns its id. */
    private String receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        String messageId = "m-" + System.nanoTime();
        bundle.putString("google.message_id", messageId);
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(NBFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        return messageId;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The queued event of that message, if NotificationDatabase holds it. */
    private NotificationHookData row(String messageId, NotificationHookData.HookEventName event) {
        NotificationDatabase database = NotificationDatabase.getInstance().openRead();
        List<NotificationHookData> rows = database.getAllNotifications();
        database.close();
        for (NotificationHookData row : rows == null ? new ArrayList<NotificationHookData>() : rows)
            if (row.getId().equals(messageId) && row.getEvent() == event) return row;
        return null;
    }

    private Map<String, String> lastHit() {
        return AppController.propertyTracker.hits.get(AppController.propertyTracker.hits.size() - 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void nbPushIsShownOnItsChannelRecordedAndItsTapOpensItsLinkInTheApp() throws Exception {
        String messageId = receive("messageType", "NB_PUSH", "eventName", "lead", "payload",
                "{\"title\":\"New lead\",\"collapsedMessage\":\"A buyer called\",\"expandedMessage\":\"Call back today\",\"deepLink\":\"listings?id=4471\",\"campaignName\":\"leads\"}");

        Notification notification = notifications().get(0);
        assertEquals("packers_movers_nobroker_channel", notification.getChannelId());
        assertEquals("New lead", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call back today", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("NB_PUSH-leads", tap.getStringExtra("route"));
        assertEquals(messageId, tap.getStringExtra("uniqueCode"));

        assertEquals("NB_PUSH-lead", lastHit().get("&ec"));
        assertEquals("NB_PUSH", row(messageId, NotificationHookData.HookEventName.RECEIVED).getType());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(HybridGenericActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(ApiUrls.BASE_URL + "listings?id=4471", link.getStringExtra("url"));
    }

    @Test
    public void moEngageMessageIsHandedToMoEngage() {
        int hits = AppController.propertyTracker.hits.size();
        String messageId = receive("push_platform", "moengage", "title", "Price drop", "message", "Homes near you");

        Notification notification = notifications().get(0);
        assertEquals("moe_default_channel", notification.getChannelId());
        assertEquals("Price drop", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(hits, AppController.propertyTracker.hits.size());
        assertNull(row(messageId, NotificationHookData.HookEventName.RECEIVED));
    }

    @Test
    public void newTokenIsRegisteredForTheSignedInUserAndHandedToMoEngage() throws Exception {
        SharedPrefs.setLoginStatus(true);
        SharedPrefs.setUserId("user-16");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric keeps Firebase's static state from test to test, which a new start of the app
        // would not have; Play services keep the token they issued where FirebaseInstanceId reads it.
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|000000000000|*",
                new JSONObject().put("token", "token-16").put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString()).commit();

        Robolectric.buildService(NBFirebaseMessagingService.class).create().get().onNewToken("token-16");

        await(() -> "token-16".equals(SharedPrefs.getPropertyRegId()));
        assertEquals(Boolean.TRUE, PushApi.devices.get("token-16"));
        assertEquals("user-16", server.lastCall("api/v1/device/messaging").param("user_id"));
        assertEquals("token-16", DeviceInfo.getInstance(app).getPushToken());
    }

    @Test
    public void dismissIsRecorded() throws Exception {
        String messageId = receive("messageType", "LEAD", "eventName", "visit", "title", "Visit booked", "bigMessage", "Tomorrow at 10");

        notifications().get(0).deleteIntent.send();
        ShadowLooper.idleMainLooper();

        assertEquals("Notification Canceled", lastHit().get("&ea"));
        NotificationHookData dismissed = row(messageId, NotificationHookData.HookEventName.DISMISSED);
        assertEquals("LEAD", dismissed.getType());
        assertEquals("visit", dismissed.getAction_name());
    }

    @Test
    public void messageCarriesTheNotificationChannels() {
        receive("notificationChannels", "{\"updatedTimeStamp\":1700000000001,\"createChannelList\":[{\"name\":\"Leads\",\"channelId\":\"leads\"}]}");

        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("leads"));
    }

    @Test
    public void syncSendsTheRowsAndClearsThemLeavingTheMoEngageNotification() throws Exception {
        receive("push_platform", "moengage", "title", "3 new buyers in Wakad", "message", "See who they are");
        String messageId = receive("messageType", "LEAD", "eventName", "call", "title", "Missed call", "bigMessage", "Call back");
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(NotificationDataSyncService.class.getName(), sync.getComponent().getClassName());

        Robolectric.buildService(NotificationDataSyncService.class, sync).create().startCommand(0, 1);

        await(() -> row(messageId, NotificationHookData.HookEventName.RECEIVED) == null);
        assertFalse(SharedPrefs.isNotificationDataNeedToSync());
        assertTrue(PushApi.notificationEvents.get(PushApi.notificationEvents.size() - 1).contains("\"unique_id\":\"" + messageId + "\""));
        boolean moEngageShown = false;
        for (Notification shown : notifications())
            moEngageShown |= "3 new buyers in Wakad".equals(shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(moEngageShown);
    }

    @Test
    public void offlineTheRowsWaitForTheNextStart() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String messageId = receive("messageType", "LEAD", "eventName", "call", "title", "Missed call", "bigMessage", "Call back");

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(SharedPrefs.isNotificationDataNeedToSync());
        assertNotNull(row(messageId, NotificationHookData.HookEventName.RECEIVED));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(NotificationDataSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The phone's contacts as the contacts provider lists them. */
    private void phoneContacts() {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2));
        cursor.setResults(new Object[][]{
                {1L, "Asha", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+91 90000 00001", "2"},
                {1L, "Asha", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "asha@example.com", "1"},
                {2L, "Ravi", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+91 90000 00002", "2"}});
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI, cursor);
    }

    @Test
    public void contactsAreSentOnceForTheSignedInUser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        phoneContacts();
        SharedPrefs.setLoginStatus(true);
        SharedPrefs.setUserId("user-contacts");

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(ContactsDataSyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(ContactsDataSyncService.class, sync).create().startCommand(0, 1);

        await(() -> !SharedPrefs.getPhoneContactsDataExisting().isEmpty());
        JSONArray contacts = new JSONObject(PushApi.contacts.get("user-contacts")).getJSONArray("contactList");
        assertEquals(2, contacts.length());
        assertEquals("asha@example.com", contacts.getJSONObject(0).getJSONArray("emails").getJSONObject(0).getString("email"));
        assertEquals("+91 90000 00002", contacts.getJSONObject(1).getJSONArray("numbers").getJSONObject(0).getString("number"));

        int calls = server.calls.size();
        phoneContacts();
        ContactsDataSyncService unchanged = Robolectric.buildService(ContactsDataSyncService.class, sync).create().startCommand(0, 2).get();
        assertTrue(shadowOf(unchanged).isStoppedBySelf());
        assertEquals(calls, server.calls.size());
    }

    @Test
    public void buttonWithoutParamsHasNoFormParams() {
        assertTrue(new NBPushButton("View", "VIEW", ApiUrls.BASE_URL, "GET", null).getFormParams().isEmpty());
    }
}
