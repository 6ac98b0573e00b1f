/*
 * Stand-in for the Places SDK compatibility library (see Places): a prediction filter. The country
 * limits the predictions; the place-type filter is accepted and not applied.
 */
package com.google.android.libraries.places.compat;

public class AutocompleteFilter {
    final String country;

    AutocompleteFilter(String country) {
        this.country = country;
    }

    public static class Builder {
        private String country;

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
