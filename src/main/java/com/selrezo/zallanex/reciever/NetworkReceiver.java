package com.selrezo.zallanex.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrezo.zallanex.utilities.AppUtils;

/**
 * Registered by a screen for connectivity changes: tells its listener to show the offline banner
 * when the device has no network, and to take it away when the network is back.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private NetworkChangeListener listener;

    public interface NetworkChangeListener {
        void attachToast();

        void removeToast();
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null)
            return;
        if (AppUtils.getInstance().isNetworkConnected(context))
            listener.removeToast();
        else
            listener.attachToast();
    }
}
