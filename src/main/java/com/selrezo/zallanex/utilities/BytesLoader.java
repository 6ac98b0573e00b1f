/*
 * Fetches a URL's body as raw bytes through the app-wide Volley queue and passes either the bytes
 * or the error to a caller-supplied callback. The request is only queued here, so both callback
 * methods run later, when Volley delivers the result.
 */
package com.selrezo.zallanex.utilities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrezo.zallanex.AppController;

public class BytesLoader {

    public interface ByteResponseCallback {
        public void onBytesReceived(byte[] data);
        public void onBytesError(VolleyError error);
    }

    public static void fetchBytes(final String url, final ByteResponseCallback callback) {

        ByteArrayRequest byteArrayRequest = new ByteArrayRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                callback.onBytesReceived(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The caller is told first, and then the error is reported through
                // CrashlyticsLogger.
                callback.onBytesError(error);
                CrashlyticsLogger.logException(error);
            }
        }, null);
        AppController.getInstance().addToRequestQueue(byteArrayRequest);
    }
}
