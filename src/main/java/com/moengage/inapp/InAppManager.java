package com.moengage.inapp;

import android.content.Context;

import com.moengage.core.Logger;

/**
 * The in-app module's state as InAppHelper and the click task use it: campaigns may be shown once
 * the config has synced and while no in-app is on screen, and calls made before the sync wait
 * for it. The campaigns themselves come from an in-app API that this SDK slice doesn't call, so
 * none is held and showing or fetching one finds nothing to show.
 */
public class InAppManager {
    private static InAppManager instance;
    /**
     * Set only to true, never back, so once synced the module stays synced for the process.
     */
    private boolean configSynced;
    private boolean inAppShown;
    private boolean pendingSelfHandledCall;
    private boolean pendingShowInAppCall;

    private InAppManager() {
    }

    public static InAppManager getInstance() {
        if (instance == null) {
            synchronized (InAppManager.class) {
                if (instance == null) {
                    instance = new InAppManager();
                }
            }
        }
        return instance;
    }

    public synchronized boolean canShowCampaigns() {
        return configSynced && !inAppShown;
    }

    /**
     * A pending call runs only at the next onConfigSynced; setting it after a sync waits for the
     * following one.
     */
    public synchronized void setPendingSelfHandledCall(boolean pending) {
        pendingSelfHandledCall = pending;
    }

    public synchronized void setPendingShowInAppCall(boolean pending) {
        pendingShowInAppCall = pending;
    }

    public void fetchSelfHandledInApp(Context context) {
        Logger.verbose("InAppManager fetchSelfHandledInApp() : No campaign to return.");
    }

    public void showInApp(Context context) {
        Logger.verbose("InAppManager showInApp() : No campaign to show.");
    }

    public synchronized void updateDisplayState(Context context, boolean shown) {
        inAppShown = shown;
    }

    /**
     * Called by the core after each config sync; runs the calls that waited for it.
     */
    public synchronized void onConfigSynced(Context context) {
        configSynced = true;
        // Each flag is cleared before its call, so each waiting call runs once even if another
        // sync follows.
        if (pendingSelfHandledCall) {
            pendingSelfHandledCall = false;
            fetchSelfHandledInApp(context);
        }
        if (pendingShowInAppCall) {
            pendingShowInAppCall = false;
            showInApp(context);
        }
    }
}
