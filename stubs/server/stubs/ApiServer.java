/*
 * Stand-in for the app's own API server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on the address of the base_url setting. It keeps its state in memory and
 * answers each endpoint the app calls in the shape the app parses. Compiled with the tests and the
 * start only, never with the app.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    /** One call as the server saw it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Call(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** The answer to a call: status, JSON body and extra headers. */
    public static class Reply {
        final int status;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Endpoint {
        Reply handle(Call call);
    }

    private static ApiServer instance;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    public final AccountApi accounts = new AccountApi(this);
    public final WebPages pages = new WebPages(this);
    public final OrderApi orders = new OrderApi(this);
    public final ProfileApi profiles = new ProfileApi(this);

    /** Starts the server once on the host and port of baseUrl; later calls return the same one. */
    public static synchronized ApiServer start(String baseUrl) throws IOException {
        if (instance == null) {
            URI uri = URI.create(baseUrl);
            ApiServer server = new ApiServer();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
                http.createContext("/", server::serve);
                http.start();
            } catch (BindException alreadyServed) {
                // Another class loader of this JVM serves the port already.
            }
            PushApi.register(server);
            PackersApi.register(server);
            instance = server;
        }
        return instance;
    }

    /** A path ending in "/" also answers every path under it (e.g. "api/v1/account/" for ".../+91.../check"). */
    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public Call lastCall(String path) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--)
                if (calls.get(i).path.equals(path)) return calls.get(i);
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(uri.getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        Map<String, String> headers = new HashMap<>();
        // Several headers of one name (two Cookie headers: the app's and its HTTP client's) are joined.
        for (String name : exchange.getRequestHeaders().keySet())
            headers.put(name.toLowerCase(), String.join("; ", exchange.getRequestHeaders().get(name)));
        String path = uri.getPath().replaceFirst("^/", "");
        Call call = new Call(exchange.getRequestMethod(), path, params, headers);
        calls.add(call);
        Endpoint endpoint = endpoints.get(path);
        for (String prefix : endpoints.keySet())
            if (endpoint == null && prefix.endsWith("/") && path.startsWith(prefix)) endpoint = endpoints.get(prefix);
        Reply reply;
        try {
            reply = endpoint == null ? new Reply(404, "{\"status\":404,\"message\":\"no such endpoint\"}") : endpoint.handle(call);
        } catch (RuntimeException error) {
            reply = new Reply(500, "{\"status\":500,\"message\":\"" + error + "\"}");
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> header : reply.headers.entrySet())
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty() || form.startsWith("{")) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
