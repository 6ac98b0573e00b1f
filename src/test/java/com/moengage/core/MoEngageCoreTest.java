package com.moengage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.utils.EventAction;
import com.moengage.core.attribute.AttributeManager;
import com.moengage.core.evaluator.FilterEvaluator;
import com.moengage.core.mipush.MiPushManager;
import com.moengage.core.model.RemoteConfiguration;
import com.moengage.core.remoteconfig.ConfigApiNetworkTask;
import com.moengage.push.MessagingManager;
import com.moengage.push.PushManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.MoEngageApiStandIn;
import stubs.MoEngageApiStandIn.Received;

/**
 * Sends the SDK's requests to standIn through the moengage.api.url property, and forgets every SDK
 * singleton after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoEngageCoreTest {
    private static final String APP_ID = "YOUR_MOENGAGE_APP_ID";
    private static final String API_URL_PROPERTY = "moengage.api.url";
    private static final String DEVICE_PATH = "/v2/sdk/device/" + APP_ID;
    private Application app;
    private MoEngageApiStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIn = new MoEngageApiStandIn();
        // Set before any SDK call. Requests use whatever this property holds when they are made,
        // as the tests that switch it mid-test rely on.
        System.setProperty(API_URL_PROPERTY, standIn.url());
    }

    @After
    public void stopStandIn() throws Exception {
        // Resets first, so the task thread has stopped before the server goes away.
        SdkReset.reset();
        standIn.stop();
        System.clearProperty(API_URL_PROPERTY);
    }

    /** AppController's builder chain, with the platform's icons. */
    private void initialise() {
        List<Class> inAppOptOut = new ArrayList<>();
        inAppOptOut.add(Activity.class);
        MoEngage.initialise(new MoEngage.Builder(app, APP_ID).setLogLevel(5).setInAppOptOutList(inAppOptOut)
                .setSmallIcon(android.R.drawable.ic_dialog_info).setNotificationColor(android.R.color.black)
                .setLargeIcon(android.R.drawable.sym_def_app_icon).build());
    }

    /** Waits for the tasks queued so far. */
    private void drain() throws Exception {
        // The SDK has one task thread, so an empty task ends only after everything queued before
        // it. After 10 s this throws a TimeoutException.
        TaskManager.getInstance(app).executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 tries 20 ms apart, about 10 s in all. Idling the main looper each time lets
        // work posted to the main thread run.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a timeout fails with the request count in its
        // message.
        assertTrue("the stand-in received " + standIn.received.size() + " requests", condition.call());
    }

    private List<Received> received(String path) {
        List<Received> matching = new ArrayList<>();
        for (Received request : standIn.received) {
            if (request.path.equals(path)) {
                matching.add(request);
            }
        }
        return matching;
    }

    private List<String> trackedEvents(String action) throws Exception {
        List<String> attributes = new ArrayList<>();
        for (Event event : TaskManager.getInstance(app).events) {
            if (event.details.getString("EVENT_ACTION").equals(action)) {
                attributes.add(event.details.getString("EVENT_ATTRS"));
            }
        }
        return attributes;
    }

    @Test
    public void initialiseSyncsTheConfigAndRegistersTheDevice() throws Exception {
        // u_a_c_t and cid_ex are sent in seconds and kept in milliseconds (60 becomes 60000, 86400
        // becomes 86400000). b_uid_r comes back as the unique-id config.
        standIn.setConfig(APP_ID, "{\"u_a_c_t\": 60, \"cid_ex\": 86400, \"b_uid_r\": [\"guest.*\"]}");
        initialise();

        // Waits for the registration, then drains so the queued saving has finished before the
        // checks.
        await(() -> received(DEVICE_PATH).size() == 1);
        drain();
        Received config = received("/v3/sdkconfig/android/" + APP_ID).get(0);
        // The app id is sent as the app key and again in query_params.
        assertEquals(APP_ID, config.appKey);
        assertEquals(APP_ID, config.body.getJSONObject("query_params").getString("app_id"));
        assertEquals(60000, SdkSettings.getInstance().getRemoteConfig().getUserAttributeCacheTime());
        assertEquals(86400000, SdkSettings.getInstance().getRemoteConfig().getCampaignIdExpiry());
        assertEquals(Arrays.asList("guest.*"), DeviceInfo.getInstance(app).getUniqueIdConfig());
        Received device = received(DEVICE_PATH).get(0);
        assertEquals(DeviceInfo.getInstance(app).getUniqueId(), device.body.getJSONObject("query_params").getString("unique_id"));
        assertTrue(DeviceInfo.getInstance(app).isDeviceRegistered());
    }

    @Test
    public void failedConfigCallKeepsTheOldConfig() throws Exception {
        SdkSettings.getInstance().setAppId(APP_ID);
        standIn.setConfig(APP_ID, "{\"e_b_c\": 10}");
        // A first successful sync, so there is a config to keep.
        assertTrue(new ConfigApiNetworkTask(app).execute().isSuccess());
        RemoteConfiguration synced = SdkSettings.getInstance().getRemoteConfig();

        // Nothing is expected to listen on loopback port 1, so this call fails to connect.
        System.setProperty(API_URL_PROPERTY, "http://127.0.0.1:1");
        assertFalse(new ConfigApiNetworkTask(app).execute().isSuccess());
        // assertSame: the failed call must leave the very same object in place, not a fresh
        // default.
        assertSame(synced, SdkSettings.getInstance().getRemoteConfig());
        assertEquals(10, synced.getEventBatchCount());
    }

    @Test
    public void registrationAskedForDuringAnotherStartsWhenItEnds() throws Exception {
        SdkSettings.getInstance().setAppId(APP_ID);
        DeviceAddManager deviceAddManager = TaskManager.getInstance(app).getDeviceHelper();
        deviceAddManager.registerFcmToken(app);
        // Asked for while the first registration is still running. It must go out after that one,
        // not be dropped.
        deviceAddManager.registerGdprOptOut(app);

        await(() -> received(DEVICE_PATH).size() == 2);
        drain();
        // The second request, from the GDPR registration, carries the push preference.
        JSONObject preferences = received(DEVICE_PATH).get(1).body.getJSONObject("meta").getJSONObject("dev_pref");
        assertTrue(preferences.getBoolean("push_p"));
        assertTrue(DeviceInfo.getInstance(app).isDeviceRegistered());
    }

    @Test
    public void tokenRefreshedDuringARegistrationIsSentWhenItEnds() throws Exception {
        SdkSettings.getInstance().setAppId(APP_ID);
        DeviceAddManager deviceAddManager = TaskManager.getInstance(app).getDeviceHelper();
        DeviceInfo.getInstance(app).setPushToken("token-1");
        // The first registration goes to a server that answers it only after the token has changed.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(API_URL_PROPERTY, "http://127.0.0.1:" + slow.getLocalPort());
            deviceAddManager.registerFcmToken(app);
            // accept blocks until the first registration connects. It then stays open while the
            // token changes and a second registration is asked for.
            try (Socket call = slow.accept(); InputStream request = call.getInputStream(); OutputStream answer = call.getOutputStream()) {
                DeviceInfo.getInstance(app).setPushToken("token-2");
                deviceAddManager.registerFcmToken(app);
                // Switched back before answering, so the follow-up registration reaches standIn.
                System.setProperty(API_URL_PROPERTY, standIn.url());
                // A minimal 200 whose 2-byte body "{}" matches Content-Length: 2.
                answer.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
                call.shutdownOutput();
                // Reads the request to its end, so closing the socket doesn't reset a connection
                // with unread bytes.
                while (request.read() != -1) { }
            }
        }

        // Only the follow-up reaches standIn. It must carry token-2, the token at the time it was
        // sent.
        await(() -> received(DEVICE_PATH).size() == 1);
        assertEquals("token-2", received(DEVICE_PATH).get(0).body.getJSONObject("query_params").getString("push_id"));
    }

    @Test
    public void pushTokenIsSavedTrackedAndRegistered() throws Exception {
        initialise();
        // The token saved and sent is what follows the "|ID|1|:" prefix: token-1.
        PushManager.getInstance().refreshToken(app, "|ID|1|:token-1");

        // Matches on push_id, since device calls from initialise may arrive without the token.
        await(() -> {
            for (Received request : received(DEVICE_PATH)) {
                if ("token-1".equals(request.body.getJSONObject("query_params").optString("push_id"))) {
                    return true;
                }
            }
            return false;
        });
        drain();
        assertEquals("token-1", DeviceInfo.getInstance(app).getPushToken());
        assertTrue(DeviceInfo.getInstance(app).isTokenRegistered());
        // Exactly one TOKEN_EVENT, marked as registered by the app.
        assertEquals(Arrays.asList("{\"registered_by\":\"App\"}"), trackedEvents("TOKEN_EVENT"));
    }

    @Test
    public void attributeRepeatedWithinTheToleranceIsNotSentAgain() throws Exception {
        // Two equal values in a row give one tracked event. A changed value is tracked again.
        MoEHelper.getInstance(app).setExistingUser(true);
        MoEHelper.getInstance(app).setExistingUser(true);
        MoEHelper.getInstance(app).setExistingUser(false);
        drain();

        assertEquals(Arrays.asList("{\"USER_ATTRIBUTE_EXISTING_USER\":true}", "{\"USER_ATTRIBUTE_EXISTING_USER\":false}"),
                trackedEvents("EVENT_ACTION_USER_ATTRIBUTE"));
    }

    @Test
    public void changedUniqueIdLogsTheUserOut() throws Exception {
        AttributeManager attributeManager = new AttributeManager(app);
        attributeManager.trackUserAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", "user-1"));
        drain();
        assertEquals("user-1", CoreUtils.getSavedUniqueId(app));

        // A different id while one is saved logs the user out and clears the id rather than
        // replacing it. The same id sent again is then saved.
        attributeManager.trackUserAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", "user-2"));
        drain();
        assertNull(CoreUtils.getSavedUniqueId(app));
        attributeManager.trackUserAttribute(new JSONObject().put("USER_ATTRIBUTE_UNIQUE_ID", "user-2"));
        drain();
        assertEquals("user-2", CoreUtils.getSavedUniqueId(app));

        // logoutUser clears the saved id at once, with no drain.
        MoEHelper.getInstance(app).logoutUser();
        assertNull(CoreUtils.getSavedUniqueId(app));
    }

    @Test
    public void notificationClickIsStored() {
        // Stores "notification_clicked_<id>" in moe_attribute_store on the calling thread, so no
        // drain is needed.
        new NotificationClickedTask(app, 42).execute();

        assertTrue(app.getSharedPreferences("moe_attribute_store", Context.MODE_PRIVATE).contains("notification_clicked_42"));
    }

    @Test
    public void campaignFilterMatchesOnlyWhatTheEventHolds() throws Exception {
        JSONObject event = EventAction.buildEventJson("ORDER_PLACED", new JSONObject().put("city", "Pune").put("amount", 250));

        // "is" matches a string without regard to case, so "pune" matches "Pune". The amount 250
        // is not greaterThan 300.
        assertTrue(new FilterEvaluator(new JSONObject("{\"name\":\"city\",\"data_type\":\"string\",\"operator\":\"is\",\"value\":\"pune\"}"), event).evaluate());
        assertFalse(new FilterEvaluator(new JSONObject("{\"name\":\"amount\",\"data_type\":\"double\",\"operator\":\"greaterThan\",\"value\":300}"), event).evaluate());
    }

    @Test
    public void addOnLoadersDoNothingWithoutTheirModules() {
        // Without the messaging and MiPush modules the loaders give null or false, and push stays
        // on FCM.
        assertNull(MessagingManager.getInstance().getHandler(app));
        assertFalse(MiPushManager.getInstance().isHandlerAvailable());
        MiPushManager.getInstance().registerPush(app);
        assertEquals("FCM", SdkSettings.getInstance().getPushService());
    }

    @Test
    public void advertisingIdGoesWithTheDeviceRegistration() throws Exception {
        // The Play Store package is installed and the advertising-id intent is bound to the local
        // Binder below.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        Binder advertisingIdService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                // Code 1 answers the id. Any other code answers 1, which arrives as MOE_ISLAT 1.
                if (code == 1) {
                    reply.writeString("advertising-id-1");
                } else {
                    reply.writeInt(1);
                }
                return true;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), advertisingIdService);
        SdkSettings.getInstance().setAppId(APP_ID);
        TaskManager.getInstance(app).getDeviceHelper().registerFcmToken(app);

        await(() -> received(DEVICE_PATH).size() == 1);
        JSONObject body = received(DEVICE_PATH).get(0).body;
        // The id is sent at the body's top level and again in query_params.
        assertEquals("advertising-id-1", body.getString("MOE_GAID"));
        assertEquals(1, body.getInt("MOE_ISLAT"));
        assertEquals("advertising-id-1", body.getJSONObject("query_params").getString("moe_gaid"));
    }
}
