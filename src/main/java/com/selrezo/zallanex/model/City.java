/*
 * Represents a supported city: its name, centre, a distance radius, a category set, a rental flag,
 * and optional SW/NE bounds plus a key. The static lookups search the list returned by
 * SharedPrefs.getSupportedCities. getOriginBounds either returns the stored box or builds one from
 * the centre and radius, depending on a preference. equals and hashCode both rely on name, centre
 * and distance.
 */
package com.selrezo.zallanex.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.List;
import java.util.Set;

public class City {
    private static final String TAG = City.class.getSimpleName();
    /**
     * Radius passed to SphericalUtil.computeOffset, which measures distance in meters.
     */
    public double distance;
    public double neLatitude;
    public double neLongitude;
    public String key;
    public String name;
    public double latitude;
    public double longitude;
    public Set<Category> category;
    public boolean rental_agreement;
    public double swLatitude;
    public double swLongitude;

    /**
     * Leaves key null, so getKeyWithNullCheck falls back to the name.
     */
    public City(String name, double latitude, double longitude, double distance, Set<Category> category, boolean rental) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.category = category;
        this.rental_agreement = rental;
    }

    public City(String name, double latitude, double longitude, double distance, Set<Category> category, boolean rental, double swLatitude, double swLongitude, double neLatitude, double neLongitude, String key) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.category = category;
        this.rental_agreement = rental;

        this.swLatitude = swLatitude;
        this.swLongitude = swLongitude;
        this.neLatitude = neLatitude;
        this.neLongitude = neLongitude;
        this.key = key;

    }

    /**
     * Matches case-insensitively on either the name or getKeyWithNullCheck, and the first match
     * wins. Any exception, such as a null list, is logged and the method returns null.
     */
    public static City findCity(String input) {
        try {
            List<City> cities = SharedPrefs.getSupportedCities();
            for (City city : cities)
                if (city.getName().equalsIgnoreCase(input) || city.getKeyWithNullCheck().equalsIgnoreCase(input))
                    return city;
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
        return null;
    }

    private String getDistanceString() {
        return "" + this.distance;
    }

    /**
     * Returns the input itself when no city matches; for example, an unknown "X" returns "X". A
     * matched city with an empty key returns its name.
     */
    public static String getKeyForCity(String input) {
        try {
            City city = findCity(input);
            if (null != city) {
                return city.getKeyWithNullCheck();
            }
        } catch (Exception exception) {
            CrashlyticsLogger.logException(exception);
        }
        return input;
    }

    private LatLng getOrigin() {
        return new LatLng(this.latitude, this.longitude);
    }

    private String getOriginString() {
        return "" + getOrigin();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // Requires the exact same runtime class, so an instance of a subclass is never equal to a
        // City.
        if (!(obj == null || obj.getClass() != getClass())) {
            City other = (City) obj;
            if (this.name.equals(other.getName())) {
                // Key, category, rental flag and bounds are not compared, so two cities that
                // differ only in those fields are equal.
                result = this.latitude == other.latitude && this.longitude == other.longitude && this.distance == other.getDistance();
            }
        }
        return result;
    }

    public Set<Category> getCategory() {
        return this.category;
    }

    public double getDistance() {
        return this.distance;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * A null or empty key yields the name; for example, key null with name "A" returns "A".
     */
    public String getKeyWithNullCheck() {
        return TextUtils.isEmpty(this.key) ? this.name : this.key;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The use_new_latlng_bounds preference, which defaults to true, selects the stored SW/NE box.
     * Otherwise the box encloses four points at the radius distance, at headings 0, 90, 180 and
     * 270 from the centre. For example, a distance of 10000 gives a box about 20 km across in each
     * direction.
     */
    public LatLngBounds getOriginBounds() {
        if (SharedPrefs.getBooleanPref("use_new_latlng_bounds", true)) {
            return new LatLngBounds(new LatLng(this.swLatitude, this.swLongitude), new LatLng(this.neLatitude, this.neLongitude));
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(SphericalUtil.computeOffset(getOrigin(), getDistance(), 0.0d));
        builder.include(SphericalUtil.computeOffset(getOrigin(), getDistance(), 90.0d));
        builder.include(SphericalUtil.computeOffset(getOrigin(), getDistance(), 180.0d));
        builder.include(SphericalUtil.computeOffset(getOrigin(), getDistance(), 270.0d));
        return builder.build();
    }

    @Override
    public int hashCode() {
        // Combines the name, the centre's LatLng string and the distance string with the
        // multiplier 31. These are the same fields equals compares, so equal cities hash alike.
        return ((((this.name.hashCode() + 527) * 31) + getOriginString().hashCode()) * 31) + getDistanceString().hashCode();
    }

    public boolean isRental_agreement() {
        return this.rental_agreement;
    }

    public void setCategory(Set<Category> category) {
        this.category = category;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRental_agreement(boolean rental_agreement) {
        this.rental_agreement = rental_agreement;
    }

    @Override
    public String toString() {
        return "City{name='" + this.name + '\'' + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", distance=" + this.distance + ", category=" + this.category + ", rental=" + this.rental_agreement + '}';
    }

    public enum Category {
        SEARCH_RENT,
        SEARCH_BUY,
        POST_PROPERTY_RENT,
        POST_PROPERTY_BUY,
        PACKERS_MOVERS,
        COMMERCIAL,
        SEARCH_COMMERCIAL_RENT,
        SEARCH_COMMERCIAL_BUY,
        POST_PROPERTY_COMMERCIAL_RENT,
        POST_PROPERTY_COMMERCIAL_BUY,
        CLICK_EARN
    }
}
