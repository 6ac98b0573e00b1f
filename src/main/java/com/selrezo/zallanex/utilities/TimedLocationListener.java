/*
 * Completes one location request started by fetchLocationWithDialog and holds its state for
 * LocationUpdateCallback and TimeoutRunnable, which read these package-private fields. A last
 * known location is delivered at once. Otherwise a timeout is posted and one fresh update is
 * requested; the update cancels the timeout, and the timeout removes the update request.
 */
package com.selrezo.zallanex.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Uses the last known location, or else waits for one fresh update until the timeout
class TimedLocationListener implements OnCompleteListener<Location> {
    final LocationFetchActivity.LocationResultListener callback;
    final Context context;
    Handler handler;
    LocationCallback locationCallback;
    final ProgressDialog dialog;
    final boolean finishOnDone;
    final FusedLocationProviderClient fusedLocationClient;
    final int timeoutMs;
    Runnable timeoutTask;

    TimedLocationListener(LocationFetchActivity.LocationResultListener callback, Context context, ProgressDialog dialog, boolean finishOnDone, FusedLocationProviderClient fusedLocationClient, int timeoutMs) {
        this.callback = callback;
        this.context = context;
        this.dialog = dialog;
        this.finishOnDone = finishOnDone;
        this.fusedLocationClient = fusedLocationClient;
        this.timeoutMs = timeoutMs;
        // new Handler() binds to the looper of the constructing thread, so the listener must be
        // built on a thread that has one, and the timeout runs on that thread.
        this.handler = new Handler();
    }

    public void onComplete(Task<Location> task) {
        // A failed lookup (no Play services to ask) counts as no last location
        Location location = task.isSuccessful() ? task.getResult() : null;
        if (location != null) {
            this.callback.onLocationReceived(location);
            LocationFetchActivity.toggleProgressDialog(this.context, this.dialog, false);
            if (this.finishOnDone) {
                Context context = this.context;
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
            return;
        }
        // timeoutTask is set before updates are requested, because LocationUpdateCallback cancels
        // it through this field. locationCallback is set right after posting, well before the
        // delay ends, because TimeoutRunnable removes updates with it.
        this.timeoutTask = new TimeoutRunnable(this);
        this.handler.postDelayed(this.timeoutTask, this.timeoutMs);
        this.locationCallback = new LocationUpdateCallback(this);
        LocationFetchActivity.requestLocationUpdates(this.context, this.fusedLocationClient, this.locationCallback, this.timeoutMs);
    }
}
