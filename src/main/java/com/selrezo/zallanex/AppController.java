/*
 * Application subclass that starts Firebase, Google Analytics, Criteo, Facebook, the notification
 * database and MoEngage when the process starts. It also holds session and user state as public
 * mutable fields, shared through the static instance. HTTP requests go through a Volley queue that
 * is built on first use and runs on a thread-safe Apache client with a process-wide cookie store.
 * Sign-out sets the queue to null, so the next request builds a new client and cookie store. The
 * class also listens for a remote user-state value that opens DisguiseActivity, applies
 * notification-channel changes from JSON, and starts services or Firebase sign-in for each
 * background task.
 */
package com.selrezo.zallanex;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;
import com.criteo.events.EventService;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.MoEngage;
import com.selrezo.zallanex.database.NotificationDatabase;
import com.selrezo.zallanex.events.BackgroundTask;
import com.selrezo.zallanex.notification.NBFirebaseInstanceIDService;
import com.selrezo.zallanex.service.ContactsDataSyncService;
import com.selrezo.zallanex.service.NotificationDataSyncService;
import com.selrezo.zallanex.ui.activity.DisguiseActivity;
import com.selrezo.zallanex.ui.activity.HomeActivity;
import com.selrezo.zallanex.utilities.AppConfigStore;
import com.selrezo.zallanex.utilities.AppUtils;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppController extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Created in onCreate and returned by getCriteoTracker, so it is null for any caller that runs
     * before onCreate.
     */
    private EventService criteoTracker;
    /**
     * Assigned in onCreate to the Application object the system creates; getInstance only builds
     * one itself if it is called before that.
     */
    private static AppController instance;
    public static final String TAG = AppController.class.getSimpleName();
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Built on first use by getRequestQueue; setting it to null through setRequestQueue makes the
     * next call rebuild it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Null until the first getRequestQueue call, which replaces it with a client backed by a
     * thread-safe connection manager.
     */
    public DefaultHttpClient httpClient;

    public String countryCode = "";
    public int countryFlagResId = 0;
    public boolean isServerDown = false;
    public String deviceId = "";
    public String phoneNumber = "";
    public String emailAddress = "";
    public boolean isSignedIn = false;
    public boolean isLocationEnabled = false;
    public String cookieFromWeb = "";
    public boolean hasCookieFromWeb = true;
    public List<String> pendingTags = new LinkedList();
    public boolean isNetworkAvailable = false;
    public boolean isAuthReady = false;
    public boolean isRegistered = false;
    public boolean isOnline = false;
    public String userEmail = "";
    public String locality = "";
    public String webPageUrl = "http://www.google.com";
    public boolean isTrackingEnabled = true;
    public String userId = "";
    public String userImageUrl = "";
    public boolean hasUserImage = false;
    public String userName = "";
    public String userMobile = "";
    public int searchListType;
    public boolean isNotificationsEnabled = true;
    public String propertyId = "";
    public String userCity = "";
    public String userAddress = "";
    public int maxImageWidth = 350;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public boolean isMobileNumberScreenShown = false;
    public boolean useRemoteAutocomplete = true;
    public String planName = "";
    public boolean isFirebaseReady = false;
    public boolean isNotifyEnabled = false;
    public boolean paymentSucceeded = false;
    public boolean paymentFailed = false;
    public String placeId = "";
    public boolean isFeatureOn = false;
    public boolean isSyncEnabled = true;
    public boolean isDisguised = false;
    public String disguiseMode = "";
    public boolean isPremiumFilterEnabled = false;
    public boolean isInitialized;
    public long lastUpdateTime;
    public String currentWebUrl = "";
    public boolean isUpdateRequired = false;
    public String deepLinkTable = "";
    public String campaignId = "";
    /**
     * Kept between calls to observeDisguiseState, so a call made with no stored user id still
     * reuses the reference from an earlier call.
     */
    private DatabaseReference userStateRef = null;
    public int unreadCount = 0;
    public boolean isBackgrounded = false;
    private AppEventsLogger facebookLogger;
    private int activityCount = 0;
    public String deepLink = "";

    /**
     * Assigned in onCreate with developer mode turned off.
     */
    public FirebaseRemoteConfig remoteConfig;

    /**
     * Static and set in onCreate, so static readers see null until the Application has been
     * created.
     */
    public static GoogleAnalytics analyticsTracker;
    public static Tracker propertyTracker;

    RelativeLayout rootLayout;

    // Loads the bundled native "keys" library
    static {
        // Runs once when the class is initialised, before onCreate; if the library cannot be
        // loaded, UnsatisfiedLinkError is thrown and class initialisation fails.
        System.loadLibrary("keys");
    }

    /**
     * Returns the object that onCreate stored. If called before onCreate, it builds a plain
     * instance with no Context, and onCreate later overwrites it.
     */
    public static synchronized AppController getInstance() {
        if (AppController.instance == null)
            AppController.instance = new AppController();
        return AppController.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so any code run during the rest of initialisation that calls getInstance gets
        // this attached Application.
        instance = this;
        SharedPrefs.appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(this);
        // Firebase is initialised before the FirebaseAnalytics and FirebaseRemoteConfig
        // getInstance calls further down, which depend on the default FirebaseApp.
        FirebaseApp.initializeApp(AppController.this);
        AppUtils.getInstance().init(this.getApplicationContext(), rootLayout);

        analyticsTracker = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so queued hits are sent in batches every 1800 s,
        // which is 30 minutes.
        analyticsTracker.setLocalDispatchPeriod(1800);
        // The exception-reporting, advertising-id and auto-activity settings below apply only to
        // this tracker.
        propertyTracker = analyticsTracker.newTracker("UA-XXXXXXXX-X");
        propertyTracker.enableExceptionReporting(true);

        propertyTracker.enableAdvertisingIdCollection(true);
        propertyTracker.enableAutoActivityTracking(true);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        criteoTracker = new EventService(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // With developer mode off, remote-config fetches use the library's normal throttling.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();

        remoteConfig.setConfigSettings(configSettings);
        FacebookSdk.sdkInitialize(this);
        // Gets the application context so the database does not hold on to any Activity.
        NotificationDatabase.initializeInstance(getApplicationContext());
        initMoEngage();
    }

    /**
     * Starts MoEngage with HomeActivity excluded from in-app messages, then marks the user as new
     * or existing.
     */
    private void initMoEngage() {
        ArrayList<Class> inAppOptOutActivities = new ArrayList<>();
        inAppOptOutActivities.add(HomeActivity.class);
        MoEngage.Builder moEngageBuilder = new MoEngage.Builder(this, "YOUR_MOENGAGE_APP_ID")
                .setLogLevel(5).setInAppOptOutList(inAppOptOutActivities).setSmallIcon(R.drawable.ic_notification).setNotificationColor(R.color.color_primary).setLargeIcon(R.drawable.ic_launcher);
        MoEngage.initialise(moEngageBuilder.build());
        // On a fresh install the user is reported as new (setExistingUser(false)); otherwise the
        // user is reported as existing.
        if (AppUtils.getInstance().isFreshInstall())
            MoEHelper.getInstance(this).setExistingUser(false);
        else MoEHelper.getInstance(this).setExistingUser(true);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The policy is a 20000 ms timeout, 0 retries and a backoff multiplier of 1.0, so each
        // request gets exactly one attempt of up to 20 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // All queued requests share the TAG tag, so they can be cancelled together by that tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public AppEventsLogger getFacebookLogger() {
        // Created lazily with getInstance() as the context. Before onCreate, that instance is not
        // attached to a Context.
        if (facebookLogger == null)
            facebookLogger = AppEventsLogger.newLogger(getInstance());
        return facebookLogger;
    }

    public EventService getCriteoTracker() {
        return criteoTracker;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {

            // Shared cookie store and a thread-safe Apache client behind the Volley queue
            CookieManager manager = new CookieManager();
            // Replaces the JVM-wide default cookie handler. Each rebuild after
            // setRequestQueue(null) therefore starts with an empty cookie store.
            java.net.CookieHandler.setDefault(manager);
            httpClient = new DefaultHttpClient();
            // The first client is used only to read its default parameters and scheme registry. It
            // is then replaced by a client whose ThreadSafeClientConnManager lets Volley's network
            // threads share one client.
            ClientConnectionManager mgr = httpClient.getConnectionManager();
            HttpParams params = httpClient.getParams();
            ThreadSafeClientConnManager sftManager = new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry());
            httpClient = new DefaultHttpClient(sftManager, params);
            HttpClientStack stack = new HttpClientStack(httpClient);
            // HttpClientStack makes Volley send requests through the Apache client built above, so
            // the client's connection handling covers all queued requests.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        }
        return mRequestQueue;
    }

    /**
     * Null drops the queue, with the HTTP client and the cookies it keeps; the next request builds
     * new ones.
     */
    public void setRequestQueue(RequestQueue mRequestQueue) {
        this.mRequestQueue = mRequestQueue;
    }

    /**
     * Watches users/<id>/details/<id>/userState, using the stored user id for both <id> parts. The
     * listener stays attached and fires once with the current value and again on every change.
     * Each call adds one more listener.
     */
    public void observeDisguiseState() {
        try {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            if (firebaseDatabase != null && !TextUtils.isEmpty(SharedPrefs.getUserId())) {
                userStateRef = firebaseDatabase.getReference("users").child(SharedPrefs.getUserId())
                        .child("details").child(SharedPrefs.getUserId())
                        .child("userState");
            }
            if (userStateRef != null)
                userStateRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getValue returns null when the node is missing, and TextUtils.isEmpty
                        // treats null as empty, so a missing node does nothing.
                        String status = dataSnapshot.getValue(String.class);
                        if (!TextUtils.isEmpty(status)) {
                            // The match ignores case, so "disguise" also matches.
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from the Application context rather than from an Activity.
                            if (status.equalsIgnoreCase("DISGUISE"))
                                startActivity(new Intent(getApplicationContext(), DisguiseActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        } catch (Exception e) {
            // Any exception thrown while setting up the listener is logged, and the method returns
            // without observing anything.
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Expects JSON with updatedTimeStamp, deleteChannelList (an array of channel ids) and
     * createChannelList (objects with name, channelId, description and priority). It does nothing
     * below API 26, where notification channels do not exist.
     */
    public void createNotificationChannels(String channelJson) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (!TextUtils.isEmpty(channelJson) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
                JSONObject jsonObject = new JSONObject(channelJson);

                if (jsonObject.has("updatedTimeStamp")) {
                    long timestamp = jsonObject.optLong("updatedTimeStamp", 0);
                    // Applies the lists only when the timestamp is newer than the stored one.
                    // Example: with 100 stored, a payload with 150 is applied and 150 is stored;
                    // sending the same payload again does nothing, because 150 is not greater than
                    // 150.
                    if (timestamp > SharedPrefs.getLongPref("notification_channel_last_update_timestamp", 0L)) {
                        if (jsonObject.has("deleteChannelList")) {
                            JSONArray deleteChannelArray = jsonObject.optJSONArray("deleteChannelList");
                            for (int i = 0; i < deleteChannelArray.length(); i++) {
                                String deleteChannelID = deleteChannelArray.optString(i);
                                // Deletions run before creations, so a payload can delete an id
                                // and create it again.
                                manager.deleteNotificationChannel(deleteChannelID);
                            }
                        }
                        if (jsonObject.has("createChannelList")) {
                            JSONArray createdChannelList = jsonObject.optJSONArray("createChannelList");
                            for (int i = 0; i < createdChannelList.length(); i++) {
                                JSONObject object = createdChannelList.optJSONObject(i);
                                String channelName = object.optString("name", "");
                                String channelID = object.optString("channelId", "");
                                String description = object.optString("description", "");
                                // The value is passed to Android as the channel importance, and
                                // IMPORTANCE_HIGH is used when priority is missing.
                                int importance = object.optInt("priority", NotificationManager.IMPORTANCE_HIGH);
                                // An entry without a name or a channelId is skipped, and the loop
                                // moves on to the next entry.
                                if (!channelName.isEmpty() && !channelID.isEmpty()) {
                                    NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
                                    if (!description.isEmpty())
                                        channel.setDescription(description);
                                    // Creating a channel whose id already exists does not reset
                                    // the settings the user chose for that channel.
                                    manager.createNotificationChannel(channel);
                                }
                            }
                        }
                        // The timestamp is stored only after both lists have been processed. An
                        // exception thrown earlier skips this line, so the same payload is applied
                        // again on the next call.
                        SharedPrefs.setLongPref("notification_channel_last_update_timestamp", timestamp);
                    }

                }
            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Package-private, and created along with every AppController, including one built by
     * getInstance before onCreate.
     */
    AppConfigStore configStore = new AppConfigStore();

    /**
     * Called on sign-out: drops the request queue (and the session's cookies with it) and clears
     * isAuthReady; any exception is ignored.
     */
    public void resetAllVariables() {
        CrashlyticsLogger.logError("alex", "resetAllVariablesOnSignout");
        try {
            // After onCreate, getInstance returns this same object. The next addToRequestQueue
            // call then rebuilds the client and cookie store.
            AppController.getInstance().setRequestQueue(null);
            isAuthReady = false;
        } catch (Exception e) {
        }
    }


    public static String sharedText = "";
    /**
     * Recorded once, when the class is initialised.
     */
    public static long startTimeMillis = System.currentTimeMillis();


    /**
     * Acts on four BackgroundTask values and ignores any other value. The hook must not be null,
     * because hook.equals is called on it.
     */
    public void runHooks(BackgroundTask hook) {

        CrashlyticsLogger.logError(TAG, "runHooks hook " + hook);

        if (hook.equals(BackgroundTask.RUN_CONTACT_DATA_SYNC_SERVICE)) {
            // Starts the contacts sync service unconditionally, without checking the network
            // first.
            startService(new Intent(getApplicationContext(), ContactsDataSyncService.class));
        } else if (hook.equals(BackgroundTask.NOTIFICATION_DATA_SYNC_SERVICE)) {
            CrashlyticsLogger.logError("sync_data", "NOTIFICATION_DATA_SYNC_SERVICE");
            if (AppUtils.getInstance().isNetworkConnected(this)) {
                CrashlyticsLogger.logInfo(TAG, "there is internet. lets sync the Notification info");

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26 and later, the service is started as a foreground service, so
                        // it must call startForeground soon after it starts or Android stops it.
                        ContextCompat.startForegroundService(this.getApplicationContext(), new Intent(this.getApplicationContext(), NotificationDataSyncService.class));
                    } else {
                        startService(new Intent(getApplicationContext(), NotificationDataSyncService.class));
                    }
                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }
            } else {
                CrashlyticsLogger.logInfo(TAG, "there is no internet. lets wait for it to sync the notification info");
                // When there is no network, no service is started; only a flag is stored saying
                // the notification data still needs syncing.
                SharedPrefs.setNotificationDataNeedToSync(true);
            }
        } else if (hook.equals(BackgroundTask.AFTER_LOGIN)) {
            CrashlyticsLogger.logError("alex", "------------------------------------");
            // The device token is registered again only when SharedPrefs reports that the token
            // should be refreshed.
            if (SharedPrefs.shouldRefreshFirebaseToken()) {
                NBFirebaseInstanceIDService.registerDeviceToken();
            }
            CrashlyticsLogger.logDebug(AppController.class.getSimpleName(), "firebase token: " + SharedPrefs.getUserFirebaseAuthToken());
            if (!TextUtils.isEmpty(SharedPrefs.getUserFirebaseAuthToken())) {
                // Sign-in finishes asynchronously, so runHooks returns before the result is known.
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                // Sign-in completes asynchronously; a failure is logged and recorded as an
                // analytics event.
                mAuth.signInWithCustomToken(SharedPrefs.getUserFirebaseAuthToken())
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                CrashlyticsLogger.logDebug(AppController.class.getSimpleName(), "signInWithCustomToken:onComplete:" + task.isSuccessful());

                                if (!task.isSuccessful()) {
                                    CrashlyticsLogger.logDebug(AppController.class.getSimpleName(), "signInWithCustomToken" + task.getException());
                                    Map<String, String> resultParams = new HashMap<String, String>();
                                    resultParams.put("src", "AFTER_LOGIN");
                                    AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "FAILED_FIREBASE_AUTH", resultParams);
                                }
                            }
                        });
            } else {
                // With no stored token, sign-in is not attempted; the failure is recorded with src
                // AFTER_LOGIN_EMPTY_TOKEN.
                CrashlyticsLogger.logDebug(AppController.class.getSimpleName(), "empty auth token");
                Map<String, String> resultParams = new HashMap<String, String>();
                resultParams.put("src", "AFTER_LOGIN_EMPTY_TOKEN");
                AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "FAILED_FIREBASE_AUTH", resultParams);
            }
        } else if (hook.equals(BackgroundTask.AFTER_PUBLIC_LOGIN)) {
            // Does the same as AFTER_LOGIN except that it never refreshes the device token. Its
            // failure events use the src labels AFTER_PUBLIC_LOGIN and
            // AFTER_PUBLIC_LOGIN_EMPTY_TOKEN.
            CrashlyticsLogger.logDebug(AppController.class.getSimpleName(), "firebase token: " + SharedPrefs.getUserFirebaseAuthToken());
            if (!TextUtils.isEmpty(SharedPrefs.getUserFirebaseAuthToken())) {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                mAuth.signInWithCustomToken(SharedPrefs.getUserFirebaseAuthToken())
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                CrashlyticsLogger.logDebug(AppController.class.getSimpleName(), "signInWithCustomToken:onComplete:" + task.isSuccessful());

                                if (!task.isSuccessful()) {
                                    CrashlyticsLogger.logDebug(AppController.class.getSimpleName(), "signInWithCustomToken" + task.getException());
                                    Map<String, String> resultParams = new HashMap<String, String>();
                                    resultParams.put("src", "AFTER_PUBLIC_LOGIN");
                                    AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "FAILED_FIREBASE_AUTH", resultParams);
                                }
                            }
                        });
            } else {
                CrashlyticsLogger.logDebug(AppController.class.getSimpleName(), "empty auth token");
                Map<String, String> resultParams = new HashMap<String, String>();
                resultParams.put("src", "AFTER_PUBLIC_LOGIN_EMPTY_TOKEN");
                AppUtils.getInstance().recordEventWithExtras("nbhseller_custom_event", "FAILED_FIREBASE_AUTH", resultParams);
            }
        }
    }

    /**
     * These callbacks are registered in onCreate, but all seven bodies are empty, so activity
     * lifecycle events do nothing here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
