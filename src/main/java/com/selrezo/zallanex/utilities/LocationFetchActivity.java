package com.selrezo.zallanex.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationFetchActivity extends Activity {
    private static LocationResultListener Callback = null;
    private static String TAG = LocationFetchActivity.class.getSimpleName();
    private static int timeout = SharedPrefs.getIntPref("timeout_for_fetching_location", 5000);
    private LocationMode mode;
    private boolean showLoader = false;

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

    private static boolean hasLocationPermission(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") == 0;
    }

    private void fetchLocation(final Activity mActivity, final LocationResultListener callback, final int timeoutMs) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(createLocationRequest(timeoutMs));
        builder.setAlwaysShow(true);
        LocationServices.getSettingsClient(mActivity).checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    task.getResult(ApiException.class);
                    fetchLocationWithDialog(mActivity, callback, showLoader, true, timeoutMs);
                } catch (ApiException ex) {
                    if (ex.getStatusCode() == 6) {
                        // Location settings are off: ask the user to turn them on
                        try {
                            ((ResolvableApiException) ex).startResolutionForResult(mActivity, 1001);
                            return;
                        } catch (Exception e) {
                            CrashlyticsLogger.logException(e);
                        }
                    }
                    // Settings that can't be turned on here: the caller is told, and this screen goes
                    if (callback != null) {
                        callback.onLocationFailed();
                    }
                    mActivity.finish();
                }
            }
        });
    }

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

    private static void fetchLocationWithDialog(final Context mContext, final LocationResultListener callback, boolean showLoader2, final boolean finishOnDone, final int timeout2) {
        try {
            ProgressDialog dialog = new ProgressDialog(mContext);
            dialog.setMessage("Fetching Current Location");
            dialog.setCancelable(false);
            toggleProgressDialog(mContext, dialog, showLoader2);
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
            requestLastLocation(mContext, fusedLocationClient, new TimedLocationListener(callback, mContext, dialog, finishOnDone, fusedLocationClient, timeout2));
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            LocationResultListener locationResultListener = callback;
            if (locationResultListener != null) {
                locationResultListener.onLocationFailed();
            }
        }
    }

    public static void getCurrentLocation(Context context, boolean showLoader2, LocationResultListener callback, int timeout2) {
        LocationMode mode2;
        if (hasLocationPermission(context)) {
            if (isGpsEnabled(context)) {
                fetchLocationWithDialog(context, callback, showLoader2, false, timeout2);
                return;
            }
            Callback = callback;
            mode2 = LocationMode.FETCH_LOCATION;
        } else {
            Callback = callback;
            mode2 = LocationMode.ASK_LOCATION_PERMISSION;
        }
        startLocationActivity(mode2, context, showLoader2, timeout2);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService("location");
        return manager != null && manager.isProviderEnabled("gps");
    }

    private static LocationRequest createLocationRequest(int timeout2) {
        LocationRequest mLocationRequest = LocationRequest.create();
        long j = timeout2 + 1000;
        mLocationRequest.setInterval(j);
        mLocationRequest.setFastestInterval(j);
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setMaxWaitTime(timeout2);
        mLocationRequest.setPriority(100);
        return mLocationRequest;
    }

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

    private static void startLocationActivity(LocationMode mode2, Context context, boolean showLoader2, int timeout2) {
        context.startActivity(new Intent(context, LocationFetchActivity.class).putExtra("mode", mode2).putExtra("showLoader", showLoader2).putExtra("timeout", timeout2).addFlags(268435456));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationResultListener locationResultListener = Callback;
        if (locationResultListener != null) {
            if (requestCode != 1001 || resultCode != -1) {
                locationResultListener.onPermissionResult(false);
                finish();
            } else {
                fetchLocationWithDialog(this, locationResultListener, this.showLoader, true, timeout);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty, transparent host for the permission and location settings dialogs
        setContentView(new View(this));
        getWindow().getDecorView().setSystemUiVisibility(1024);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().setStatusBarColor(0);
        }
        this.mode = (LocationMode) getIntent().getSerializableExtra("mode");
        this.showLoader = getIntent().getBooleanExtra("showLoader", false);
        timeout = getIntent().getIntExtra("timeout", timeout);
        switch (this.mode) {
            case ASK_LOCATION_PERMISSION:
                // Asked on the first request too (no rationale yet); only a held permission is answered granted at once
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")
                        || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 2001);
                } else {
                    Callback.onPermissionResult(true);
                    finish();
                }
                break;
            case FETCH_LOCATION:
                fetchLocation(this, Callback, timeout);
                break;
            default:
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2001) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length <= 0 || grantResults[0] != 0) {
            Callback.onPermissionResult(false);
            finish();
        } else {
            fetchLocation(this, Callback, timeout);
        }
    }
}
