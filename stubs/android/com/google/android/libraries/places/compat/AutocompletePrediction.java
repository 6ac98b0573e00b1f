/*
 * Stand-in for the Places SDK compatibility library (see Places): one autocomplete prediction.
 */
package com.google.android.libraries.places.compat;

import android.text.style.CharacterStyle;

import java.util.List;

public interface AutocompletePrediction {
    CharSequence getFullText(CharacterStyle matchStyle);

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getSecondaryText(CharacterStyle matchStyle);

    String getPlaceId();

    List<Integer> getPlaceTypes();

    AutocompletePrediction freeze();

    boolean isDataValid();
}
