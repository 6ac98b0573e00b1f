/*
 * Groups string constants for remote configuration as interface fields, which are implicitly
 * public, static and final.
 */
package com.moengage.core.remoteconfig;

public interface RemoteConfigConstants
{
    String configString1 = null;

    String configString2 = null;

    String configString3 = null;

    String configString4 = null;

    String configString5 = null;

    String DEFAULT_LOG_TOKEN = null;

}
