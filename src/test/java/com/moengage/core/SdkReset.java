package com.moengage.core;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.inapp.InAppManager;
import com.moengage.inapp.InAppStatsLogger;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric keeps static state from test to test: this stops the SDK's task thread and forgets
 * its singletons, as a new start of the app would.
 */
public class SdkReset {
    public static void reset() throws Exception {
        Class<?>[] singletons = {TaskManager.class, DeviceInfo.class, AttributeStore.class, SdkSettings.class,
                MoEHelper.class, InAppManager.class, InAppStatsLogger.class};
        for (Class<?> type : singletons) {
            // Every class listed must keep its singleton in a static field named instance, or
            // getDeclaredField throws during teardown.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) instanceof TaskManager) {
                TaskManager taskManager = (TaskManager) instance.get(null);
                // The task thread is stopped and awaited before the singleton is dropped, so no
                // leftover task runs into the next test.
                taskManager.executor.shutdown();
                taskManager.executor.awaitTermination(10, TimeUnit.SECONDS);
            }
            instance.set(null, null);
        }
    }
}
