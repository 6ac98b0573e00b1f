/*
 * Stand-in for the Places SDK compatibility library (see Places): the places found by id.
 */
package com.google.android.libraries.places.compat;

import java.util.List;

public class PlaceBufferResponse {
    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }
}
