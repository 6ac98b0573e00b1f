/*
 * Ends a location request when no fresh update arrived within timeoutMs. It hides the dialog,
 * reports onFinished rather than a failure, stops the pending update request so a late fix isn't
 * delivered, and closes the host activity when finishOnDone is set.
 */
package com.selrezo.zallanex.utilities;

import android.app.Activity;
import android.content.Context;

class TimeoutRunnable implements Runnable {
    final TimedLocationListener timedListener;

    TimeoutRunnable(TimedLocationListener timedListener) {
        this.timedListener = timedListener;
    }

    public void run() {
        LocationFetchActivity.toggleProgressDialog(this.timedListener.context, this.timedListener.dialog, false);
        if (this.timedListener.callback != null) {
            this.timedListener.callback.onFinished();
        }
        this.timedListener.fusedLocationClient.removeLocationUpdates(this.timedListener.locationCallback);
        if (this.timedListener.finishOnDone) {
            Context context = this.timedListener.context;
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
