/*
 * Gets one device location for a caller's LocationResultListener, asking for the fine-location
 * permission and for location settings when needed. getCurrentLocation fetches directly when
 * permission is held and GPS is on; otherwise it parks the listener in the static pendingCallback
 * and starts this activity as a transparent host in one of two modes. The activity requests
 * permission, checks location settings, may show the system dialog to turn them on, and then hands
 * off to fetchLocationWithDialog. That method tries the last known location and falls back to one
 * timed update through TimedLocationListener. The pending listener and the timeout are static, so
 * the activity holds only one request at a time.
 */
package com.selrezo.zallanex.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationFetchActivity extends Activity {
    /**
     * Listener for the request now going through this activity; a later getCurrentLocation that
     * needs the activity replaces it.
     */
    private static LocationResultListener pendingCallback = null;
    private static String TAG = LocationFetchActivity.class.getSimpleName();
    /**
     * Read from SharedPrefs when the class loads (default 5000 ms), then overwritten in onCreate
     * by the timeout extra.
     */
    private static int timeout = SharedPrefs.getIntPref("timeout_for_fetching_location", 5000);
    private LocationMode mode;
    private boolean showLoader = false;

    /**
     * onPermissionResult reports the permission or settings outcome, onLocationReceived and
     * onLocationFailed report a fix or its failure, and TimeoutRunnable calls onFinished when no
     * update arrived in time.
     */
    public interface LocationResultListener {
        void onFinished();

        void onLocationFailed();

        void onLocationReceived(Location location);

        void onPermissionResult(boolean granted);
    }

    private enum LocationMode {
        ASK_LOCATION_PERMISSION,
        FETCH_LOCATION
    }

    private static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the settings that the high-accuracy request needs; setAlwaysShow marks location as
     * required, which changes how the settings dialog is presented.
     */
    private void fetchLocation(final Activity activity, final LocationResultListener callback, final int timeoutMs) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(createLocationRequest(timeoutMs));
        builder.setAlwaysShow(true);
        LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    task.getResult(ApiException.class);
                    // Settings already satisfy the request, so fetch now and close this activity
                    // when done (finishOnDone true).
                    fetchLocationWithDialog(activity, callback, showLoader, true, timeoutMs);
                } catch (ApiException ex) {
                    if (ex.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        // Location settings are off: ask the user to turn them on
                        try {
                            ((ResolvableApiException) ex).startResolutionForResult(activity, 1001);
                            // The answer comes back through onActivityResult with request code
                            // 1001, so the activity stays open.
                            return;
                        } catch (Exception e) {
                            // If the dialog can't be shown, control falls through to the failure
                            // path below.
                            CrashlyticsLogger.logException(e);
                        }
                    }
                    // Settings that can't be turned on here: the caller is told, and this screen goes
                    if (callback != null) {
                        callback.onLocationFailed();
                    }
                    activity.finish();
                }
            }
        });
    }

    /**
     * A null looper delivers the update on the calling thread's looper. A SecurityException is
     * logged and no update is requested, which leaves the timeout as the only way the wait ends.
     */
    static void requestLocationUpdates(Context context, FusedLocationProviderClient client, LocationCallback callback, int timeout) {
        try {
            client.requestLocationUpdates(createLocationRequest(timeout), callback, null);
        } catch (SecurityException ex) {
            CrashlyticsLogger.logException(ex);
        }
    }

    private static void requestLastLocation(Context context, FusedLocationProviderClient client, OnCompleteListener<Location> callback) {
        try {
            client.getLastLocation().addOnCompleteListener(callback);
        } catch (SecurityException ex) {
            CrashlyticsLogger.logException(ex);
        }
    }

    /**
     * A dialog is always built but shown only when showLoader is true; later dismissal skips a
     * dialog that isn't showing. Any exception during setup reports onLocationFailed if a listener
     * was given.
     */
    private static void fetchLocationWithDialog(final Context context, final LocationResultListener callback, boolean showLoader, final boolean finishOnDone, final int timeoutMs) {
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("Fetching Current Location");
            dialog.setCancelable(false);
            toggleProgressDialog(context, dialog, showLoader);
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            requestLastLocation(context, fusedLocationClient, new TimedLocationListener(callback, context, dialog, finishOnDone, fusedLocationClient, timeoutMs));
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            LocationResultListener locationResultListener = callback;
            if (locationResultListener != null) {
                locationResultListener.onLocationFailed();
            }
        }
    }

    /**
     * With permission held and GPS on, no activity starts and the fetch runs in the given context
     * with finishOnDone false. Otherwise the listener waits in pendingCallback: the mode is
     * FETCH_LOCATION when only GPS is off, and ASK_LOCATION_PERMISSION when permission is missing.
     */
    public static void getCurrentLocation(Context context, boolean showLoader, LocationResultListener callback, int timeoutMs) {
        LocationMode mode;
        if (hasLocationPermission(context)) {
            if (isGpsEnabled(context)) {
                fetchLocationWithDialog(context, callback, showLoader, false, timeoutMs);
                return;
            }
            pendingCallback = callback;
            mode = LocationMode.FETCH_LOCATION;
        } else {
            pendingCallback = callback;
            mode = LocationMode.ASK_LOCATION_PERMISSION;
        }
        startLocationActivity(mode, context, showLoader, timeoutMs);
    }

    /**
     * Checks only the GPS provider, so a device with network location alone counts as disabled and
     * goes through the settings check.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks for one high-accuracy update. Example: timeoutMs 5000 gives an interval and fastest
     * interval of 6000 ms and a max wait of 5000 ms. The same request is used for the settings
     * check and for the update itself.
     */
    private static LocationRequest createLocationRequest(int timeoutMs) {
        LocationRequest locationRequest = LocationRequest.create();
        long interval = timeoutMs + 1000;
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(interval);
        locationRequest.setNumUpdates(1);
        locationRequest.setMaxWaitTime(timeoutMs);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Does nothing for a null context, a null dialog or a finishing activity; exceptions from show
     * or dismiss are logged instead of thrown.
     */
    static void toggleProgressDialog(Context context, ProgressDialog dialog, boolean show) {
        try {
            if (context != null) {
                if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                    if (dialog != null) {
                        if (show) {
                            dialog.show();
                        } else if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
     * activity; the mode travels as a Serializable extra.
     */
    private static void startLocationActivity(LocationMode mode, Context context, boolean showLoader, int timeoutMs) {
        context.startActivity(new Intent(context, LocationFetchActivity.class).putExtra("mode", mode).putExtra("showLoader", showLoader).putExtra("timeout", timeoutMs).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Only an accepted settings dialog (1001) goes on to the fetch; a cancel or any other request
     * code reports onPermissionResult(false) and closes. With no pending listener, nothing happens
     * and the activity stays open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationResultListener locationResultListener = pendingCallback;
        if (locationResultListener != null) {
            if (requestCode != 1001 || resultCode != RESULT_OK) {
                locationResultListener.onPermissionResult(false);
                finish();
            } else {
                fetchLocationWithDialog(this, locationResultListener, this.showLoader, true, timeout);
            }
        }
    }

    /**
     * Expects the extras that startLocationActivity puts; the switch below needs a non-null mode.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty, transparent host for the permission and location settings dialogs
        setContentView(new View(this));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        this.mode = (LocationMode) getIntent().getSerializableExtra("mode");
        this.showLoader = getIntent().getBooleanExtra("showLoader", false);
        // The static timeout takes the caller's value, which onActivityResult and
        // onRequestPermissionsResult reuse later.
        timeout = getIntent().getIntExtra("timeout", timeout);
        switch (this.mode) {
            case ASK_LOCATION_PERMISSION:
                // Asked on the first request too (no rationale yet); only a held permission is answered granted at once
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2001);
                } else {
                    // Permission is already held and no rationale is due, so this reports granted
                    // and closes without fetching a location.
                    pendingCallback.onPermissionResult(true);
                    finish();
                }
                break;
            case FETCH_LOCATION:
                // Permission is held but GPS is off, so go straight to the settings check.
                fetchLocation(this, pendingCallback, timeout);
                break;
            default:
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2001) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            pendingCallback.onPermissionResult(false);
            finish();
        } else {
            // Granted: continue to the settings check, which may still show the settings dialog.
            fetchLocation(this, pendingCallback, timeout);
        }
    }
}
