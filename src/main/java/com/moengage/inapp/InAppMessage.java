package com.moengage.inapp;

/**
 * An in-app campaign as the click task reads it.
 */
public class InAppMessage {
    /**
     * A public field with no default, so it is null until a caller fills it.
     */
    public CampaignInfo campaignInfo;

    public static class CampaignInfo {
        public String campaignId;
    }
}
