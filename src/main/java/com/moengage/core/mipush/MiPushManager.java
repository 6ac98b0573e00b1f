package com.moengage.core.mipush;

import android.app.Application;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.CoreUtils;
import com.moengage.core.Logger;
import com.moengage.core.SdkSettings;

/**
 * Lazily created singleton that reports whether the optional Mi Push module is present and starts
 * it.
 */
public class MiPushManager
{
    private static MiPushManager instance;
    private MiPushHandler handler = null;

    private MiPushManager()
    {
        loadHandler();
    }

    public static MiPushManager getInstance()
    {
        // The check and assignment are unsynchronized, so two threads calling this at once may
        // each construct an instance.
        if (instance == null)
        {
            instance = new MiPushManager();
        }
        return instance;
    }

    private void loadHandler()
    {
        try
        {
            // The class is looked up by name so the core library compiles and runs without the Mi
            // module; newInstance needs a public no-arg constructor.
            handler =
                    (MiPushHandler) Class.forName("com.moengage.mi.MiPushHandlerImpl")
                            .newInstance();
        }
        catch (Exception e)
        {
            // Any failure, including a missing class or a failed cast, leaves handler null, which
            // isHandlerAvailable then reports as false.
            Logger.debug("MiPushManager loadHandler() : Did not find Mi Push Module. ", e);
        }
    }

    public boolean isHandlerAvailable()
    {
        return handler != null;
    }

    /**
     * Register for Mi Push notification
     * @param application -> Application Object
     */
    public void registerPush(Application application)
    {
        // Mi Push is started only when no remote config is already set in SdkSettings, so an
        // existing push setup is not replaced.
        if (handler != null && CoreUtils.isEmpty(SdkSettings.getInstance().getRemoteConfig()))
        {
            // The push service is recorded before initialize runs, so it is set even if
            // initialization then fails.
            SdkSettings.getInstance().setPushService("MI_PUSH");
            handler.initialize(MoEHelper.getInstance(application.getApplicationContext()).getApplication());
        }
    }


}
