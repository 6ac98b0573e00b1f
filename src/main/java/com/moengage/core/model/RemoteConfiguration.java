/*
 * Holds the server-driven settings of the SDK and builds them from a JSON object with short keys.
 * The static parse method starts from a fresh instance whose field initializers are the defaults,
 * then overwrites only the fields whose key is present. While doing so it converts second values
 * to milliseconds for most intervals and maps "allowed"/"blocked" strings to booleans through
 * getStateFromResponse. Any failure during parsing discards the whole result and yields null. The
 * getters then expose the values, and equals compares two parsed configurations field by field.
 */
package com.moengage.core.model;

import com.moengage.core.JsonArrayParser;
import com.moengage.core.Logger;
import com.moengage.core.remoteconfig.RemoteConfigConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model holding the remote configuration parsed from the config API response.
 */

public class RemoteConfiguration {
    private boolean logEnabled = false;
    private String logToken = RemoteConfigConstants.DEFAULT_LOG_TOKEN;
    /**
     * Default of three hours in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000, small enough for
     * int arithmetic before widening to long.
     */
    private long syncInterval = 3 * 60 * 60 * 1000;
    private boolean activityTrackingEnabled = true;
    /**
     * Stays null until the b_e key is parsed; the same holds for the other list fields and for the
     * two Mi strings.
     */
    private List<String> blockedEvents;
    private boolean inAppEnabled = true;
    private boolean geoEnabled = true;
    private boolean inAppStatsEnabled = false;
    private int eventBatchCount = 30;
    private long dataSyncRetryInterval = 30 * 60 * 1000;
    private List<String> filteredEvents;
    private boolean pushFilterEnabled = true;
    /**
     * Kept in the unit the server sends; unlike the interval fields, parse applies no *1000
     * scaling to p_f_t.
     */
    private long pushFilterTime = 60;
    /**
     * Four weeks in milliseconds, 2,419,200,000. The 4L literal makes the product long; in int
     * arithmetic it would exceed 2,147,483,647 and wrap to a negative value.
     */
    private long campaignIdExpiry = 4L * 7 * 24 * 60 * 60 * 1000;
    private boolean deviceTrackingEnabled = false;
    private long deviceTrackingSyncTime = 3 * 60 * 60 * 1000;
    private List<String> whitelistedEvents;
    private boolean expiryTrackingEnabled = false;
    /**
     * Thirty minutes in ms: 30 * 60 * 1000 = 1,800,000, the same default as dataSyncRetryInterval.
     */
    private long userAttributeCacheTime = 30 * 60 * 1000;
    private List<String> blockedUniqueIds;
    private String miAppId;
    private String miAppKey;
    private boolean miPushEnabled = false;

    /**
     * Returns a populated configuration, or null if anything throws, including a null argument,
     * since jsonObject.has then raises a NullPointerException inside the try. Keys that are
     * missing leave the field initializer in place, so an empty object yields an all-defaults
     * instance.
     */
    public static RemoteConfiguration parse(JSONObject jsonObject){
        try{
            RemoteConfiguration remoteConfiguration = new RemoteConfiguration();
            // Each boolean key passes a fallback equal to its field default, so a value other than
            // "allowed" or "blocked" ends with the same result as omitting the key.
            if(jsonObject.has("le_s"))
                remoteConfiguration.setLogEnabled(getStateFromResponse(jsonObject,
                        "le_s", false));

            if(jsonObject.has("le_tkn"))
                remoteConfiguration.setLogToken(jsonObject.getString(
                        "le_tkn"));

            // Server sends seconds; for example 3600 becomes 3,600,000 ms. A value that is not a
            // number makes getLong throw, which aborts the whole parse.
            if(jsonObject.has("m_s_t"))
                remoteConfiguration.setSyncInterval(jsonObject.getLong(
                        "m_s_t")*1000);

            // A value that is not a JSON array makes getJSONArray throw, and the whole parse then
            // returns null instead of just skipping this key.
            if(jsonObject.has("b_e"))
                remoteConfiguration.setBlockedEvents(
                        JsonArrayParser.toStringList(jsonObject.getJSONArray(
                                "b_e")));

            if(jsonObject.has("a_s"))
                remoteConfiguration.setActivityTrackingEnabled(getStateFromResponse(jsonObject,
                        "a_s", true));

            if(jsonObject.has("i_s"))
                remoteConfiguration.setInAppEnabled(getStateFromResponse(jsonObject,
                        "i_s", true));

            if(jsonObject.has("g_s"))
                remoteConfiguration.setGeoEnabled(getStateFromResponse(jsonObject,
                        "g_s", true));

            if(jsonObject.has("in_s"))
                remoteConfiguration.setInAppStatsEnabled(getStateFromResponse(jsonObject,
                        "in_s", false));

            // Taken as is, without scaling; getInt throws for a non-numeric value and the parse
            // fails.
            if(jsonObject.has("e_b_c"))
                remoteConfiguration.setEventBatchCount(jsonObject.getInt(
                        "e_b_c"));

            if(jsonObject.has("d_s_r_i"))
                remoteConfiguration.setDataSyncRetryInterval(jsonObject.getLong(
                        "d_s_r_i")*1000);

            if(jsonObject.has("f_e"))
                remoteConfiguration.setFilteredEvents(
                        JsonArrayParser.toStringList(jsonObject.getJSONArray(
                                "f_e")));

            if(jsonObject.has("p_f_s"))
                remoteConfiguration.setPushFilterEnabled(getStateFromResponse(jsonObject
                        ,"p_f_s", true));

            if(jsonObject.has("p_f_t"))
                remoteConfiguration.setPushFilterTime(jsonObject.getLong("p_f_t"));

            // Seconds to milliseconds, the unit of the default.
            if(jsonObject.has("cid_ex"))
                remoteConfiguration.setCampaignIdExpiry(jsonObject.getLong("cid_ex")*1000);

            if(jsonObject.has("d_t"))
                remoteConfiguration.setDeviceTrackingEnabled(getStateFromResponse(
                        jsonObject, "d_t", false));

            if(jsonObject.has("dt_s_t"))
                remoteConfiguration.setDeviceTrackingSyncTime(jsonObject.getLong("dt_s_t")*1000);

            if(jsonObject.has("d_t_w_e"))
                remoteConfiguration.setWhitelistedEvents(JsonArrayParser.toStringList(
                        jsonObject.getJSONArray("d_t_w_e")));

            if(jsonObject.has("e_e_t"))
                remoteConfiguration.setExpiryTrackingEnabled(getStateFromResponse(jsonObject,
                        "e_e_t", false));

            if(jsonObject.has("u_a_c_t"))
                remoteConfiguration.setUserAttributeCacheTime(jsonObject.getLong("u_a_c_t")*
                        1000);

            // Blocked unique ids come from b_uid_r as a string list; an absent key leaves the
            // field null.
            if(jsonObject.has("b_uid_r")){
                remoteConfiguration.setBlockedUniqueIds(JsonArrayParser.toStringList(
                        jsonObject.getJSONArray("b_uid_r")));
            }

            // The Mi app id and key are read as plain strings; miPushEnabled comes from mi_p_s and
            // otherwise stays false.
            if(jsonObject.has("mi_app_id")){
                remoteConfiguration.setMiAppId(jsonObject.getString("mi_app_id"));
            }

            if(jsonObject.has("mi_app_key")){
                remoteConfiguration.setMiAppKey(jsonObject.getString("mi_app_key"));
            }
            if(jsonObject.has("mi_p_s")){
                remoteConfiguration.setMiPushEnabled(getStateFromResponse(jsonObject, "mi_p_s", false));
            }
            return remoteConfiguration;
        }catch (Exception e){
            // Logged and turned into null, so callers receive either a complete configuration or
            // none, never a partly filled one.
            Logger.error("RemoteConfiguration parseConfigApiResponse() : Exception ", e);
            return null;
        }
    }

    /**
     * Maps a state string to a boolean: "allowed" gives true, "blocked" gives false, and any other
     * text falls through the switch to default_value. A JSONException from the lookup is logged
     * and also yields default_value, so this helper never passes a JSONException up to parse.
     */
    private static boolean getStateFromResponse(JSONObject jsonObject, String key, boolean
            default_value){
        try {
            switch (jsonObject.getString(key)){
                case "allowed":
                    return true;
                case "blocked":
                    return false;
            }
        } catch (JSONException e) {
            Logger.error(" getStateFromResponse ", e);
        }
        return default_value;
    }

    /**
     * Setters store the given list reference directly, and the matching getters return that same
     * reference, so later changes to the list are visible through this object.
     */
    public void setBlockedEvents(List<String> blockedEvents){
        this.blockedEvents = blockedEvents;
    }
    public void setBlockedUniqueIds(List<String> blockedUniqueIds){
        this.blockedUniqueIds = blockedUniqueIds;
    }
    public void setDataSyncRetryInterval(long dataSyncRetryInterval){
        this.dataSyncRetryInterval = dataSyncRetryInterval;
    }
    public void setEventBatchCount(int eventBatchCount){
        this.eventBatchCount = eventBatchCount ;
    }
    public void setFilteredEvents(List<String> filteredEvents){
        this.filteredEvents = filteredEvents;
    }

    public void setWhitelistedEvents(List<String> whitelistedEvents){
        this.whitelistedEvents = whitelistedEvents;
    }

    public void setGeoEnabled(boolean geoEnabled){
        this.geoEnabled = geoEnabled ;
    }
    public void setInAppEnabled(boolean inAppEnabled){
        this.inAppEnabled = inAppEnabled ;
    }
    public void setLogEnabled(boolean logEnabled){
        this.logEnabled = logEnabled ;
    }
    public void setLogToken(String logToken){
        this.logToken = logToken;
    }
    public void setMiAppId(String miAppId){
        this.miAppId = miAppId ;
    }

    public void setMiAppKey(String miAppKey){
        this.miAppKey = miAppKey ;
    }

    public void setMiPushEnabled(boolean miPushEnabled)
    {
        this.miPushEnabled = miPushEnabled;
    }

    public void setPushFilterEnabled(boolean pushFilterEnabled){
        this.pushFilterEnabled = pushFilterEnabled ;
    }
    public void setPushFilterTime(long pushFilterTime){
        this.pushFilterTime = pushFilterTime;
    }
    public void setCampaignIdExpiry(long campaignIdExpiry){
        this.campaignIdExpiry = campaignIdExpiry;
    }
    public void setInAppStatsEnabled(boolean inAppStatsEnabled){
        this.inAppStatsEnabled = inAppStatsEnabled;
    }
    public void setSyncInterval(long syncInterval){
        this.syncInterval = syncInterval ;
    }
    public void setDeviceTrackingEnabled(boolean deviceTrackingEnabled){
        this.deviceTrackingEnabled = deviceTrackingEnabled;
    }
    public void setDeviceTrackingSyncTime(long deviceTrackingSyncTime){
        this.deviceTrackingSyncTime = deviceTrackingSyncTime;
    }
    public void setExpiryTrackingEnabled(boolean expiryTrackingEnabled){
        this.expiryTrackingEnabled = expiryTrackingEnabled;
    }
    public void setUserAttributeCacheTime(long userAttributeCacheTime){
        this.userAttributeCacheTime = userAttributeCacheTime;
    }
    public void setActivityTrackingEnabled(boolean activityTrackingEnabled){
        this.activityTrackingEnabled = activityTrackingEnabled;
    }

    public List<String> getBlockedEvents(){
        return this.blockedEvents;
    }

    public List<String> getBlockedUniqueIds(){
        return this.blockedUniqueIds;
    }

    public long getDataSyncRetryInterval(){
        return this.dataSyncRetryInterval ;
    }

    public int getEventBatchCount(){
        return this.eventBatchCount ;
    }

    /**
     * Compares class exactly, so a subclass instance never equals a RemoteConfiguration. Primitive
     * fields are checked first with !=, then the token and lists with null-safe equals where two
     * nulls count as equal; list equality follows List.equals, so element order matters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || RemoteConfiguration.class != o.getClass()) return false;

        RemoteConfiguration that = (RemoteConfiguration) o;

        if (logEnabled != that.logEnabled) return false;
        if (syncInterval != that.syncInterval) return false;
        if (activityTrackingEnabled != that.activityTrackingEnabled) return false;
        if (inAppEnabled != that.inAppEnabled) return false;
        if (geoEnabled != that.geoEnabled) return false;
        if (inAppStatsEnabled != that.inAppStatsEnabled) return false;
        if (eventBatchCount != that.eventBatchCount) return false;
        if (dataSyncRetryInterval != that.dataSyncRetryInterval) return false;
        if (pushFilterEnabled != that.pushFilterEnabled) return false;
        if (pushFilterTime != that.pushFilterTime) return false;
        if (campaignIdExpiry != that.campaignIdExpiry) return false;
        if (deviceTrackingEnabled != that.deviceTrackingEnabled) return false;
        if (deviceTrackingSyncTime != that.deviceTrackingSyncTime) return false;
        if (expiryTrackingEnabled != that.expiryTrackingEnabled) return false;
        if (userAttributeCacheTime != that.userAttributeCacheTime) return false;
        if (logToken != null ? !logToken.equals(that.logToken) : that.logToken != null)
            return false;
        if (blockedEvents != null ? !blockedEvents.equals(that.blockedEvents) : that.blockedEvents != null)
            return false;
        if (filteredEvents != null ? !filteredEvents.equals(that.filteredEvents) : that.filteredEvents != null)
            return false;
        if (whitelistedEvents != null ? !whitelistedEvents.equals(that.whitelistedEvents) : that.whitelistedEvents != null)
            return false;
        return blockedUniqueIds != null ? blockedUniqueIds.equals(that.blockedUniqueIds) : that.blockedUniqueIds == null;

    }

    public List<String> getFilteredEvents(){
        return this.filteredEvents ;
    }

    public List<String> getWhitelistedEvents(){
        return this.whitelistedEvents;
    }

    public String getLogToken(){
        return this.logToken;
    }

    /**
     * Every instance hashes to 0, which satisfies the contract with equals for any pair of equal
     * objects.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public String getMiAppId()
    {
        return miAppId;
    }

    public String getMiAppKey()
    {
        return miAppKey;
    }

    public long getPushFilterTime(){
        return this.pushFilterTime;
    }

    public long getCampaignIdExpiry(){
        return this.campaignIdExpiry;
    }

    /**
     * Returned in milliseconds, already scaled by parse when the value came from the server.
     */
    public long getSyncInterval(){
        return this.syncInterval;
    }

    public long getDeviceTrackingSyncTime(){
        return this.deviceTrackingSyncTime ;
    }

    public long getUserAttributeCacheTime(){
        return this.userAttributeCacheTime;
    }

    public boolean getActivityTrackingEnabled(){
        return this.activityTrackingEnabled;
    }
    public boolean getGeoEnabled(){
        return this.geoEnabled ;
    }
    public boolean getInAppEnabled(){
        return this.inAppEnabled;
    }
    public boolean getLogEnabled(){
        return this.logEnabled;
    }
    public boolean getPushFilterEnabled(){
        return this.pushFilterEnabled ;
    }
    public boolean getInAppStatsEnabled(){
        return this.inAppStatsEnabled ;
    }
    public boolean getDeviceTrackingEnabled(){
        return this.deviceTrackingEnabled ;
    }
    public boolean getExpiryTrackingEnabled(){
        return this.expiryTrackingEnabled;
    }
    /**
     * Reflects mi_p_s from the response; false when the key is absent or holds an unrecognized
     * state.
     */
    public boolean getMiPushEnabled(){
        return this.miPushEnabled;
    }

}
