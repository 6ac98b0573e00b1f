/*
 * Holds the parts of one HTTP request: target URI, method, headers, JSON body and content type.
 * The constructor is package-private, so requests are created by code in this package such as
 * NetworkRequestBuilder.build(). There are no setters, but the header map and JSON body are stored
 * by reference rather than copied.
 */
package com.moengage.core.network;

import android.net.Uri;

import com.moengage.core.network.NetworkRequestBuilder.HttpMethod;

import java.util.Map;

import org.json.JSONObject;

public class NetworkRequest
{
    private Uri url;
    private HttpMethod method;
    private Map<String, String> headers;
    private JSONObject body;
    private String contentType;


     NetworkRequest(Uri url, HttpMethod method, Map<String, String> headers, JSONObject body, String contentType) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
    }

    String getContentType()
    {
        return contentType;
    }

    Map<String, String> getHeaders()
    {
        return headers;
    }

    JSONObject getBody()
    {
        return body;
    }

    HttpMethod getMethod()
    {
        return method;
    }

    public Uri getUrl()
    {
        return url;
    }

}
