package com.moengage.inapp;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.SdkSettings;

public class InAppHelper {
    private static InAppHelper instance;

    /**
     * Private Constructor for singleton behaviour
     */
    private InAppHelper() {
    }

    /**
     * Double-checked locking; the outer check skips the lock once created, the inner check stops
     * two threads that both saw null from creating two instances.
     */
    public static InAppHelper getInstance() {
        if (instance == null) {
            synchronized (InAppHelper.class) {
                if (instance == null)
                    instance = new InAppHelper();
            }
        }
        return instance;
    }


    /*
     * Returns a self handled in-app if possible.
     * Only works when the default in-app display has been opted out.
     * */
    public void getSelfHandledInApp(Context context) {
        Logger.verbose("MoEInAppHelper getSelfHandledInApp() : Inside getSelfHandledInApp() will try to return in-app if possible.");

        // Only apps that turned off default in-app display may ask for self-handled campaigns,
        // otherwise both paths could show one.
        if (!SdkSettings.getInstance().isDefaultInAppOptedOut()) {
            Logger.error("MoEInAppHelper getSelfHandledInApp() : Hasn't opted out of lifecycle campaign. Cannot show campaigns using this method. Opt out of default display in the MoEngage.Builder to use this API");
            return;
        }

        // The request is kept as a pending flag rather than dropped, so it can run once sync
        // finishes or the delay ends.
        if (!InAppManager.getInstance().canShowCampaigns()) { /*Campaign sync pending or global delay active; remember the request*/
            Logger.error("MoEInAppHelper getSelfHandledInApp() : Either campaign sync is pending or campaign cannot be shown because of global delay.");
            InAppManager.getInstance().setPendingSelfHandledCall(true);
            return;
        }

        Logger.verbose("MoEInAppHelper getSelfHandledInApp() : Will try to return self handled in-app.");

        InAppManager.getInstance().fetchSelfHandledInApp(context);
    }

    /*
     * Shows an in-app directly if possible.
     * Only works when the default in-app display has been opted out.
     * */
    public void showInApp(Context context) {
        Logger.verbose("MoEInAppHelper showInApp() : Inside showInApp() will try to show in-app if possible.");

        if (!SdkSettings.getInstance().isDefaultInAppOptedOut()) {
            Logger.error("MoEInAppHelper showInApp() : Hasn't opted out of lifecycle campaign. Cannot show campaigns using this method. Opt out of default display in the MoEngage.Builder to use this API");
            return;
        }

        // Same gating as the self-handled call, but it sets its own pending flag so each request
        // is replayed separately.
        if (!InAppManager.getInstance().canShowCampaigns()) { /*Campaign sync pending or global delay active; remember the request*/
            Logger.error("MoEInAppHelper showInApp() : Either campaign sync is pending or campaign cannot be shown because of global delay.");
            InAppManager.getInstance().setPendingShowInAppCall(true);
            return;
        }

        Logger.verbose("MoEInAppHelper showInApp() : Will try to show in-app");
        InAppManager.getInstance().showInApp(context);
    }

}
