package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stands in for MoEngage's API, a marketing service that can't be had here: the two endpoints
 * the SDK core calls, on 127.0.0.1 (the SDK reaches it when the system property
 * moengage.api.url holds url()).
 * - POST /v3/sdkconfig/android/{appId}: answers the config set for that app id, {} until one is.
 * - POST /v2/sdk/device/{appId}: takes the device registration and answers {}.
 * Each request it takes is recorded with its path, MOE-APPKEY header and JSON body.
 */
public class MoEngageApiStandIn {
    public static class Received {
        public final String path;
        public final String appKey;
        public final JSONObject body;

        Received(String path, String appKey, JSONObject body) {
            this.path = path;
            this.appKey = appKey;
            this.body = body;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final HttpServer server;

    public MoEngageApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/sdkconfig/android/", exchange ->
                answer(exchange, configs.getOrDefault(lastSegment(exchange), "{}")));
        server.createContext("/v2/sdk/device/", exchange -> answer(exchange, "{}"));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setConfig(String appId, String config) {
        configs.put(appId, config);
    }

    public void stop() {
        server.stop(0);
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else {
                received.add(new Received(exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("MOE-APPKEY"), new JSONObject(read(exchange.getRequestBody()))));
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] bytes = (status == 200 ? body : "{}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private static String read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = input.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
