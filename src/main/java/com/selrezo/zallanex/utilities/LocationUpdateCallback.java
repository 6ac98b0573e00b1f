/*
 * Handles the single fresh update that TimedLocationListener requested and completes that request.
 * It cancels the pending timeout so TimeoutRunnable won't also report, reports the fix (or
 * onLocationFailed when the result holds none), hides the dialog, and closes the hosting activity
 * when finishOnDone is set.
 */
package com.selrezo.zallanex.utilities;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

class LocationUpdateCallback extends LocationCallback {
    final TimedLocationListener timedListener;

    LocationUpdateCallback(TimedLocationListener timedListener) {
        this.timedListener = timedListener;
    }

    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // Cancelling comes first so that the timeout can't run after this result has been
        // reported.
        this.timedListener.handler.removeCallbacks(this.timedListener.timeoutTask);
        if (locationResult == null || locationResult.getLastLocation() == null) {
            this.timedListener.callback.onLocationFailed();
        } else {
            this.timedListener.callback.onLocationReceived(locationResult.getLastLocation());
        }
        LocationFetchActivity.toggleProgressDialog(this.timedListener.context, this.timedListener.dialog, false);
        if (this.timedListener.finishOnDone) {
            Context context = this.timedListener.context;
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
