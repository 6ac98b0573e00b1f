/*
 * Volley request that delivers the raw response bytes unchanged, with caching turned off, and
 * keeps the response headers in a public field for the caller to read.
 */
package com.selrezo.zallanex.utilities;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private Map<String, String> params;
    /**
     * Set in parseNetworkResponse before the listener runs; null until a response has been parsed.
     */
    public Map<String, String> responseHeaders;

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        setShouldCache(false);
        this.listener = listener;
        this.params = params;
    }

    protected void deliverResponse(byte[] response) {
        this.listener.onResponse(response);
    }

    /**
     * Volley encodes this map as the body for methods that carry one; a null or empty map sends no
     * body.
     */
    protected Map<String, String> getParams() {
        return this.params;
    }

    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        this.responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
