/*
 * Assembles a NetworkRequest step by step. The constructor fixes the URI and method and defaults
 * the content type to JSON. setBody and addHeader return the builder so calls can be chained, and
 * build() checks the request before creating it.
 */
package com.moengage.core.network;

import android.net.Uri;

import com.moengage.core.exception.InvalidRequestException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkRequestBuilder
{
    private Uri url;
    private HttpMethod method;
    private Map<String, String> headers;
    private JSONObject body;
    private String contentType;

    public NetworkRequestBuilder(Uri url, HttpMethod method)
    {
        this.url = url;
        this.method = method;
        this.headers = new HashMap<>();
        this.contentType = "application/json";
    }

    public NetworkRequestBuilder setBody(JSONObject body)
    {
        this.body = body;
        return this;
    }

    public NetworkRequestBuilder addHeader(String key, String value)
    {
        // Adding the same key twice keeps only the last value, because HashMap.put replaces the
        // earlier entry.
        this.headers.put(key, value);
        return this;
    }

    public NetworkRequest build()
    {
        // Only a GET with a non-null body is rejected; a null body passes for any method.
        if (method == HttpMethod.GET && body != null)
        {
            throw new InvalidRequestException("GET request cannot have a body.");
        }
        // The builder's own header map is passed on without copying, so headers added after
        // build() also show up in the built request.
        return new NetworkRequest(url, method, headers, body, contentType);
    }


    public enum HttpMethod
    {
        GET, POST, PUT, DELETE
    }
}
