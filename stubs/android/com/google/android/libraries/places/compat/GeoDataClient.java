/*
 * Stand-in for the Places SDK compatibility library (see Places): predictions whose text contains the
 * query, inside the bounds and the filter's country, and places by id, from the places it ships (those
 * without an address are the locality service's own, known by id but never predicted).
 */
package com.google.android.libraries.places.compat;

import android.text.style.CharacterStyle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoDataClient {
    private static JSONArray places;

    /** The places it ships; the API stand-in's locality suggestions come from them too. */
    public static synchronized JSONArray places() {
        if (places == null) {
            try (Scanner in = new Scanner(GeoDataClient.class.getResourceAsStream("places.json"), "UTF-8")) {
                places = new JSONArray(in.useDelimiter("\\A").next());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return places;
    }

    private static LatLng latLng(JSONObject place) {
        return new LatLng(place.optDouble("lat"), place.optDouble("lng"));
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> found = new ArrayList<>();
        for (int i = 0; i < places().length(); i++) {
            JSONObject place = places().optJSONObject(i);
            String fullText = place.optString("name") + ", " + place.optString("address");
            if (place.has("address") && fullText.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))
                    && (bounds == null || bounds.contains(latLng(place)))
                    && (filter == null || filter.country == null || filter.country.equals(place.optString("country"))))
                found.add(new Prediction(place.optString("placeId"), place.optString("name"), place.optString("address")));
        }
        // The task is already complete on return, unlike the Places SDK, whose task completes
        // later.
        return Tasks.forResult(new AutocompletePredictionBufferResponse(found));
    }

    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String placeId : placeIds)
            for (int i = 0; i < places().length(); i++) {
                final JSONObject place = places().optJSONObject(i);
                if (place.optString("placeId").equals(placeId))
                    found.add(() -> latLng(place));
            }
        return Tasks.forResult(new PlaceBufferResponse(found));
    }

    private static class Prediction implements AutocompletePrediction {
        private final String placeId, primaryText, secondaryText;

        Prediction(String placeId, String primaryText, String secondaryText) {
            this.placeId = placeId;
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
        }

        /**
         * The match style is ignored here, unlike the Places SDK, which styles the matched parts.
         */
        public CharSequence getFullText(CharacterStyle matchStyle) {
            return primaryText + ", " + secondaryText;
        }

        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return primaryText;
        }

        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return secondaryText;
        }

        public String getPlaceId() {
            return placeId;
        }

        public List<Integer> getPlaceTypes() {
            return Collections.emptyList();
        }

        public AutocompletePrediction freeze() {
            return this;
        }

        public boolean isDataValid() {
            return true;
        }
    }
}
