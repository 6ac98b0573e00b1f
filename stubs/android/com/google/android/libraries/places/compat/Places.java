/*
 * Stand-in for the Places SDK compatibility library (places-compat is not served; a Google service that
 * can't be reached): only the members the app calls. Its client answers predictions and coordinates
 * from the small list of places it ships (places.json beside it).
 */
package com.google.android.libraries.places.compat;

import android.content.Context;

public class Places {
    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
