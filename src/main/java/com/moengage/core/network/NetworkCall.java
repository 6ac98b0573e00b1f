package com.moengage.core.network;

import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one NetworkRequest over HTTP. A failure to connect gives response code 0 and the error
 * in the error message; an answer other than 2xx gives its code and body as the error message.
 */
public class NetworkCall {
    /**
     * A setting for tests and runs on this machine: when the system property is set (for example
     * to http://127.0.0.1:8080), its scheme and host stand in for those RequestHelper chose.
     */
    private static final String API_URL_PROPERTY = "moengage.api.url";
    private final NetworkRequest request;

    public NetworkCall(NetworkRequest request) {
        this.request = request;
    }

    public NetworkResponse execute() {
        NetworkResponse response = new NetworkResponse();
        HttpURLConnection connection = null;
        try {
            // getUrl may replace the scheme and host; the path and query stay as the request had
            // them.
            connection = (HttpURLConnection) new URL(getUrl().toString()).openConnection();
            connection.setRequestMethod(request.getMethod().name());
            // Ten seconds each to connect and to read. A timeout arrives as an IOException, so the
            // response code stays 0.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                // Set only when there is a body, after the loop above, so it replaces any
                // Content-Type header the request carried.
                connection.setRequestProperty("Content-Type", request.getContentType());
                OutputStream output = connection.getOutputStream();
                // The body is sent as its toString, encoded in UTF-8.
                output.write(request.getBody().toString().getBytes(StandardCharsets.UTF_8));
                output.close();
            }
            int responseCode = connection.getResponseCode();
            response.setResponseCode(responseCode);
            // Any code from 200 to 299 counts as success, e.g. 204 / 100 = 2.
            if (responseCode / 100 == 2) {
                response.setResponseBody(read(connection.getInputStream()));
            } else {
                // getErrorStream can be null, and read then gives a null error message.
                response.setErrorMessage(read(connection.getErrorStream()));
            }
        } catch (IOException e) {
            response.setErrorMessage(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private Uri getUrl() {
        String apiUrl = System.getProperty(API_URL_PROPERTY);
        if (TextUtils.isEmpty(apiUrl)) {
            return request.getUrl();
        }
        Uri base = Uri.parse(apiUrl);
        return request.getUrl().buildUpon().scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority()).build();
    }

    private static String read(InputStream input) throws IOException {
        if (input == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to the end of the stream and holds the whole body in memory.
        for (int count; (count = input.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        input.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
