package com.selrezo.zallanex.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrezo.zallanex.R;

/**
 * Utility object to open a map application at a particular geo-location
 */
public final class MapLauncher {

    public static final MapLauncher INSTANCE = new MapLauncher();

    /**
     * Opens a map application, preferring Google Maps, at the geo-location specified by [latitude] and [longitude].
     *
     * If not blank, then [location] will be used as the marked location on the map.
     */
    public static final void openMap(Activity activity, double latitude, double longitude, String location) {
        String query = "";
        try {
            // A null location throws inside the try and ends in the generic error toast. A blank
            // one gives a bare point such as "geo:12.5,77.25", while "Main Gate" gives
            // "geo:12.5,77.25?q=Main%20Gate".
            if (!location.trim().isEmpty()) {
                query = "?q=" + Uri.encode(location);
            }
            //Open the specific location
            Uri gmmIntentUri = Uri.parse("geo:" + latitude + ',' + longitude + query);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");

            if (mapIntent.resolveActivity(activity.getPackageManager()) == null) {
                // The retry has no package, so any app that handles geo: URIs can take it.
                mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                if (mapIntent.resolveActivity(activity.getPackageManager()) == null) {
                    AppUtils.getInstance().showErrorToast(activity.getString(R.string.activity_not_found), activity,112);
                    return;
                }
            }

            activity.startActivity(mapIntent);
        } catch (Exception e) {
            AppUtils.getInstance().showErrorToast(activity.getString(R.string.something_went_wrong_please_try_again_in_some_time), activity,112);
        }

    }

    private MapLauncher() {
    }

}
