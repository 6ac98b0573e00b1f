package com.moengage.core.mipush;

import android.app.Application;

/**
 * Implemented by an optional module that MiPushManager loads by reflection when it is on the
 * classpath.
 */
public interface MiPushHandler
{
    /**
     * Initialize the Mi Push
     */
    public void initialize(Application application);
}
