/*
 * Decides whether a config API response counts as a success and, if so, persists it. A 200
 * response is parsed, and a non-null configuration is saved together with its raw body in
 * AttributeStore and installed in SdkSettings. The last sync time is stamped even when parsing
 * yields null. A null response, any other status code, or an exception gives false.
 */
package com.moengage.core.remoteconfig;

import android.content.Context;

import com.moengage.core.AttributeStore;
import com.moengage.core.CoreUtils;
import com.moengage.core.Logger;
import com.moengage.core.SdkSettings;
import com.moengage.core.model.RemoteConfiguration;
import com.moengage.core.network.NetworkResponse;

class ConfigResponseHandler
{
    private ConfigResponseParser parser;

    ConfigResponseHandler()
    {
        parser = new ConfigResponseParser();
    }

    boolean handleResponse(Context context, NetworkResponse networkResponse)
    {
        try
        {
            if (networkResponse == null)
            {
                Logger.logWarning("RemoteConfigResponseHandler handleConfigApiResponse() : response object is null.");
                return false;
            }

            // Only exactly 200 counts as success; other 2xx codes such as 204 take the failure
            // branch.
            if (networkResponse.getResponseCode() == 200)
            {
                RemoteConfiguration remoteConfigResponse = parser.parseConfig(networkResponse);
                if (remoteConfigResponse != null)
                {
                    AttributeStore attributeStore = AttributeStore.getInstance(context);
                    attributeStore.saveRemoteConfig(remoteConfigResponse, networkResponse.getResponseBody());
                    SdkSettings.getInstance().setRemoteConfig(remoteConfigResponse);
                }
                // In All Success cases we are updating config time even if the response might be empty.
                AttributeStore.getInstance(context).setLastConfigSyncTime(CoreUtils.getCurrentTimeMillis());
                return true;
            }
            else
            {
                Logger.logWarning("RemoteConfigResponseHandler handleConfigApiResponse() : Network Request failed, error: "
                        + networkResponse.getErrorMessage());
                return false;
            }
        } catch (Exception e)
        {
            // The exception itself is not passed to the logger here, so only this message is
            // recorded before false is returned.
            Logger.logError("RemoteConfigResponseHandler handleConfigApiResponse() : ");
        }
        return false;
    }
}
