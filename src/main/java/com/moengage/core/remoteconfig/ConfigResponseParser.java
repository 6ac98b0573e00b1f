/*
 * Turns a response body into a RemoteConfiguration using RemoteConfiguration.parse. It returns
 * null for a null or empty body and whenever JSON parsing throws, so callers must check for null.
 */
package com.moengage.core.remoteconfig;

import android.text.TextUtils;

import com.moengage.core.Logger;
import com.moengage.core.model.RemoteConfiguration;
import com.moengage.core.network.NetworkResponse;

import org.json.JSONObject;

class ConfigResponseParser
{
    RemoteConfiguration parseConfig(NetworkResponse networkResponse)
    {
        try
        {
            // Parse only when the response body is not empty.
            if (!TextUtils.isEmpty(networkResponse.getResponseBody()))
            {
                return RemoteConfiguration.parse(new JSONObject(networkResponse.getResponseBody()));
            }
        } catch (Exception e)
        {
            Logger.logError("RemoteConfigResponseParser parseConfigApiResponse() : Exception ", e);
        }
        return null;
    }
}
