/*
 * Stand-in for the Places SDK compatibility library (see Places): a place's details.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
