/*
 * Plain holder for one place prediction: its full, primary and secondary texts, a place id and a
 * list of integer place types. Every field stays null until its setter runs, and nothing is
 * validated or copied.
 */
package com.selrezo.zallanex.model;

import java.util.List;

public class NBAutoCompletePrediction {

    private String fullText;
    private String placeId;
    private List<Integer> placeTypes;
    private String primaryText;
    private String secondaryText;

    public String getFullText() {
        return this.fullText;
    }

    /**
     * Ignores its argument and returns the same fullText as getFullText().
     */
    public String getFullText(String text) {
        return this.fullText;
    }

    public String getPlaceId() {
        return this.placeId;
    }

    public List<Integer> getPlaceTypes() {
        return this.placeTypes;
    }

    public String getPrimaryText() {
        return this.primaryText;
    }

    public String getSecondaryText() {
        return this.secondaryText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPlaceTypes(List<Integer> placeTypes) {
        this.placeTypes = placeTypes;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }
}
