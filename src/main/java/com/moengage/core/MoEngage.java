/*
 * Configures the SDK once from settings collected by a fluent Builder: the app builds a MoEngage
 * object with Builder.build and passes it to initialise, which copies the settings into
 * DeviceInfo, SdkSettings, the Logger and MoEHelper. Initialisation first checks the object,
 * builder, context and application, then sets up logging and queues an SdkSetupTask before the app
 * id is checked, so those steps happen even when it stops early. Integer fields use -1 to mean
 * unset, and such values are skipped or reset. It ends by logging most builder values at debug
 * level.
 */
package com.moengage.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.moe.pushlibrary.MoEHelper;
import com.selrezo.zallanex.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "WeakerAccess"})
public class MoEngage {
    private Builder builder;

    // Private, so instances come only from Builder.build, which passes itself in; initialise then
    // reads this builder's fields directly.
    private MoEngage(Builder builder) {
        this.builder = builder;
    }

    // Every missing input ends in a warning and a silent return, never an exception, and each
    // early return leaves whatever was already applied in place.
    public static void initialise(MoEngage sdkInitializer) {
        if (sdkInitializer == null) {
            Logger.warn("MoEngage Object instance is null cannot initialise");
            return;
        }

        Builder builder = sdkInitializer.builder;
        // The context comes from application.getApplicationContext in the Builder constructor, so
        // both are checked before any shared state is touched.
        if (builder == null || builder.context == null || builder.application == null) {
            Logger.warn("MoEngageBuilder/Context/Application is null. Cannot initialise SDK.");
            return;
        }

        final Context context = builder.context;
        DeviceInfo.enabled = false;
        DeviceInfo deviceInfo =  DeviceInfo.getInstance(context);
        SdkSettings sdkSettings = SdkSettings.getInstance();
        // The log level is applied unconditionally, but log status only when true; a false value
        // leaves the logger's current status unchanged.
        Logger.setLogLevel(builder.logLevel);
        if (builder.logStatus) {
            Logger.setLogStatus(builder.logStatus);
        }

        // initialise logger
        Logger.initialise(context);

        //init setup tasks
        TaskManager.getInstance(context).addTaskToQueue(new SdkSetupTask(context));

        // Segment integration takes precedence over appId: a passed appId is ignored here, though
        // it is still printed in the config log, and the method carries on without one. Without
        // segment integration, a null or empty appId ends initialisation here, before any
        // notification, opt-out or lifecycle setting is applied.
        if(builder.segmentIntegration){
            Logger.info("MoEngage initialise() : Segment integration enabled will not use app id");
        }else if (!TextUtils.isEmpty(builder.appId)) {
            sdkSettings.setAppId(builder.appId);
        } else {
            Logger.warn("MoEngageinit() : App-id not passed. Cannot use MoEngage Platform");
            return;
        }

        // -1 is the Builder's unset value; an unset icon only logs a warning and leaves DeviceInfo
        // untouched.
        if (builder.largeIcon != -1) {
            deviceInfo.setLargeIcon(builder.largeIcon);
        } else {
            Logger.warn("MoEngageinit() : Large icon not set");
        }

        if (builder.smallIcon != -1) {
            deviceInfo.setSmallIcon(builder.smallIcon);
        } else {
            Logger.warn("MoEngageinit() : Small icon not set cannot show notification");
        }

        // A null or empty sender id is skipped silently rather than cleared.
        if (!TextUtils.isEmpty(builder.senderId)) {
            deviceInfo.setSenderId(builder.senderId);
        }
        // Unlike the icons, an unset color calls resetNotificationColor instead of leaving
        // DeviceInfo as it is.
        if (builder.notificationColor != -1) {
            deviceInfo.setNotificationColor(builder.notificationColor);
        } else {
            deviceInfo.resetNotificationColor();
        }
        if (!TextUtils.isEmpty(builder.notificationTone)) {
            String notificationTone = builder.notificationTone;
            // Strips the file extension by cutting at the last dot: "alert.mp3" becomes "alert"
            // and "my.tone.wav" becomes "my.tone"; a name without a dot passes through unchanged.
            if (builder.notificationTone.contains(".")) {
                int lastDotIndex = builder.notificationTone.lastIndexOf(".");
                notificationTone = notificationTone.substring(0, lastDotIndex);
            }
            deviceInfo.setNotificationTone(notificationTone);
        }
        // notificationType holds a resource id, not the value itself; the integer resource is
        // resolved here, defaulting to R.integer.notification_type_single. An id with no matching
        // resource makes getInteger throw, and nothing here catches it.
        deviceInfo.setNotificationType(context.getResources()
                .getInteger(builder.notificationType));
        ArrayList<String> optOutList = new ArrayList<>();
        if (builder.inAppOptOutList != null) {
            try {
                // Each opted-out Activity class is turned into its fully qualified name. If an
                // exception occurs, for example on a null element, the loop stops, but the names
                // added so far are kept.
                for (Class activity : builder.inAppOptOutList) {
                    optOutList.add(activity.getName());
                }
            }catch (Exception e){
                Logger.warn("MoEngageinit() : Activity Opt out ",e);
            }
        }
        // The two push-tracker activities are always appended, so the stored opt-out list is never
        // empty, even when the builder's list is null.
        optOutList.add("com.moengage.pushbase.activities.PushTracker");
        optOutList.add("com.moengage.pushbase.activities.SnoozeTracker");
        deviceInfo.setInAppOptOutList(optOutList);
        if (builder.activityTrackingOptOutList != null) {
            try {
                // Sized to the input list. If the conversion throws, setActivityTrackingOptOutList
                // is never called, so, unlike the in-app list, no partial list is stored.
                ArrayList<String> activityTrackingOptOutList =
                        new ArrayList<>(builder.activityTrackingOptOutList.size());
                for (Class activity : builder.activityTrackingOptOutList) {
                    activityTrackingOptOutList.add(activity.getName());
                }
                deviceInfo.setActivityTrackingOptOutList(activityTrackingOptOutList);
            }catch (Exception e){
                Logger.warn("MoEngageinit() : Activity Opt out ",e);
            }
        }
        // These flags default to false on the Builder and are copied as they are, some into
        // SdkSettings and the rest into DeviceInfo.
        sdkSettings.setBackStackOptedOut(builder.backStackBuilderOptOut);
        deviceInfo.setBackStackBuilderOptOut(builder.navBarOptOut);
        sdkSettings.setExtrasOptedOut(builder.moEngageExtrasOptOut);
        deviceInfo.setGaidOptOut(builder.gaidOptOut);
        deviceInfo.setAndroidIdOptOut(builder.androidIdOptOut);
        deviceInfo.setLocationOptOut(builder.locationOptOut);
        deviceInfo.setGeofenceOptOut(builder.geofenceOptOut);
        deviceInfo.setCarrierNameOptOut(builder.carrierNameOptOut);
        deviceInfo.setPushOptOut(builder.pushOptOut);
        deviceInfo.setPushRegistrationEnabled(builder.pushRegistrationEnabled);
        // Passes the region's numeric code (1001, 1002 or 1003), which is REGION_DEFAULT's code
        // unless the field was changed.
        sdkSettings.setDataRegion(builder.region.getRegion());
        deviceInfo.setLocationServices(builder.locationServices);

        // Baidu push is enabled only when the flag is set and a non-empty key is given; otherwise
        // neither setter runs, so no false value is written either.
        if (builder.enableBaiduPush && !TextUtils.isEmpty(builder.baiduKey)) {
            sdkSettings.setBaiduPushEnabled(builder.enableBaiduPush);
            deviceInfo.setBaiduKey(builder.baiduKey);
        }

        // Lifecycle callbacks are registered through MoEHelper only without segment integration;
        // the application check always passes here because it was verified at the top.
        if (builder.application != null && !builder.segmentIntegration) {
            MoEHelper.getInstance(context).registerActivityLifecycle(builder.application);
        }else{
            Logger.info("MoEngage initialise() : Segment integration is enabled. Will not register for lifecycle callbacks.");
        }

        // A flush interval of -1, the default, skips setFlushInterval entirely.
        if(builder.flushInterval!=-1){
            MoEHelper.getInstance(context).setFlushInterval(builder.flushInterval);
        }

        // Written on every call, defaulting to true.
        MoEHelper.getInstance(context).setPeriodicFlushEnabled(builder.periodicFlushEnabled);

        deviceInfo.setOptOutNotificationLargeIcon(builder.optOutNotificationLargeIcon);
        deviceInfo.setBackgroundSyncEnabled(builder.backgroundSyncEnabled);
        deviceInfo.setRealTimeTriggerBackgroundSyncEnabled(builder.realTimeTriggerBackgroundSyncEnabled);
        deviceInfo.setInstantAppEnabled(builder.instantAppEnabled);
        sdkSettings.setDefaultInAppOptedOut(builder.lifecycleInAppOptedOut);

        // Builds a multi-line dump of the builder for debug logging. Any exception while
        // formatting is logged and swallowed, so it cannot abort initialisation, which is already
        // complete by this point. notificationType is printed as the raw resource id, not the
        // resolved value.
        try {
            StringBuilder config = new StringBuilder();
            config.append("SDK Init Config: Details -> ").append("\n");
            config.append("\n App id: ").append(builder.appId);
            config.append("\n sender id: ").append(builder.senderId);
            config.append("\n large icon: ").append(builder.largeIcon);
            config.append("\n small icon: ").append(builder.smallIcon);
            config.append("\n notification color: ").append(builder.notificationColor);
            config.append("\n notification tone: ").append(builder.notificationTone);
            config.append("\n in-app out list");
            if (builder.inAppOptOutList != null) {
                config.append(builder.inAppOptOutList.toString());
            }
            config.append("\n activity tracking opt-out: ");
            if (builder.activityTrackingOptOutList != null) {
                config.append(builder.activityTrackingOptOutList.toString());
            }
            config.append("\n notification type: ").append(builder.notificationType);
            config.append("\n backStackBuilderOptOut: ").append(builder.backStackBuilderOptOut);
            config.append("\n navBarOptOut: ").append(builder.navBarOptOut);
            config.append("\n moEngageExtrasOptOut: ").append(builder.moEngageExtrasOptOut);
            config.append("\n gaidOptOut: ").append(builder.gaidOptOut);
            config.append("\n androidIdOptOut: ").append(builder.androidIdOptOut);
            config.append("\n locationOptOut: ").append(builder.locationOptOut);
            config.append("\n geofenceOptOut: ").append(builder.geofenceOptOut);
            config.append("\n carrierNameOptOut: ").append(builder.carrierNameOptOut);
            config.append("\n isPushRegistrationEnabled: ").append(builder.pushRegistrationEnabled);
            config.append("\n redirectionRegion: ").append(builder.region.getRegion());
            config.append("\n flushInterval: ").append(builder.flushInterval);
            config.append("\n isPeriodicFlushEnabled: ").append(builder.periodicFlushEnabled);
            config.append("\n enableBaiduPush: ").append(builder.enableBaiduPush);
            config.append("\n baiduKey: ").append(builder.baiduKey);
            config.append("\n logLevel: ").append(builder.logLevel);
            config.append("\n logStatus: ").append(builder.logStatus);
            config.append("\n locationServices: ").append(builder.locationServices);
            config.append("\n optOutNotificationLargeIcon: ").append(builder.optOutNotificationLargeIcon);
            config.append("\n isBackgroundSyncEnabled: ").append(builder.backgroundSyncEnabled);
            config.append("\n isRealTimeTriggerBackgroundSyncEnabled: ").append(builder.realTimeTriggerBackgroundSyncEnabled);
            config.append("\n isSegmentIntegration: ").append(builder.segmentIntegration);
            config.append("\n isInstantAppEnabled: ").append(builder.instantAppEnabled);
            config.append("\n isLifecycleInAppOptedOut: ").append(builder.lifecycleInAppOptedOut);
            Logger.debug("MoEngage initialise(): Config: " + config.toString());
        } catch (Exception e) {
            Logger.error("MoEngage initialise() : ", e);
        }
    }


    // Collects settings for MoEngage.initialise. An int of -1 means "not set", and the
    // non-false boolean defaults are given on the fields.
    public static class Builder {

        private Context context;
        private Application application;
        private String appId;
        /**
         * Icon resource ids; -1 means unset and is skipped by initialise.
         */
        private int largeIcon = -1;
        private int smallIcon = -1;
        private String senderId;
        private int notificationColor = -1;
        private String notificationTone;
        /**
         * Activity classes that initialise turns into names; null is allowed and simply skipped.
         */
        private List<Class> inAppOptOutList;
        private List<Class> activityTrackingOptOutList;
        /**
         * Resource id of an integer resource that initialise resolves, not the type value itself.
         */
        private int notificationType = R.integer.notification_type_single;
        private boolean backStackBuilderOptOut;
        private boolean navBarOptOut;
        private boolean moEngageExtrasOptOut;
        private boolean gaidOptOut;
        private boolean androidIdOptOut;
        private boolean locationOptOut;
        private boolean geofenceOptOut;
        private boolean carrierNameOptOut;
        private boolean pushOptOut;
        /**
         * Defaults of true keep these features on unless the field is changed.
         */
        private boolean pushRegistrationEnabled = true;
        private Region region = Region.REGION_DEFAULT;
        /**
         * -1 means setFlushInterval is not called.
         */
        private long flushInterval = -1;
        private boolean periodicFlushEnabled = true;
        private boolean enableBaiduPush;
        private String baiduKey;
        private int logLevel = 2;
        private boolean logStatus;
        private boolean locationServices;
        private boolean optOutNotificationLargeIcon;
        private boolean backgroundSyncEnabled = true;
        private boolean realTimeTriggerBackgroundSyncEnabled = true;
        private boolean segmentIntegration = false;
        private boolean instantAppEnabled = false;
        private boolean lifecycleInAppOptedOut;

        /**
         * application must be non-null, because getApplicationContext is called on it at once. A
         * null or empty moeAppId is accepted here and is rejected only by initialise, and only
         * when segment integration is off.
         */
        public Builder(Application application, String moeAppId) {
            this.application = application;
            this.context = application.getApplicationContext();
            this.appId = moeAppId;
        }

        /**
         * Returns a MoEngage wrapping this same builder, not a copy, so setter calls made before
         * initialise runs still take effect.
         */
        public MoEngage build() {
            return new MoEngage(this);
        }


        /**
         * Stores the list reference itself, which is read only when initialise runs.
         */
        public Builder setInAppOptOutList(final List<Class> inAppOptOutList) {
            this.inAppOptOutList = inAppOptOutList;
            return this;
        }


        public Builder setLogLevel(final int logLevel) {
            this.logLevel = logLevel;
            return this;
        }


        /**
         * -1 means unset and makes initialise call resetNotificationColor.
         */
        public Builder setNotificationColor(int notificationColor) {
            this.notificationColor = notificationColor;
            return this;
        }

        public Builder setLargeIcon(int largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }


        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

    }

    // Data region choices; initialise passes only the numeric code from getRegion to
    // SdkSettings.setDataRegion.
    public enum Region {
        REGION_INDIA(1001),
        REGION_EU(1002),
        REGION_DEFAULT(1003);

        private final int region;

        Region(int region) {
            this.region = region;
        }

        public int getRegion() {
            return this.region;
        }
    }
}
