/*
 * Part of the stand-in for the app's own API server (see ApiServer): the push token endpoints and
 * the two background syncs. It keeps what it received: each device's token and whether pushes to
 * it are enabled, the notification events and each user's contacts.
 */
package stubs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushApi {
    /** messaging_id to enable, for every device messaging endpoint. */
    public static final Map<String, Boolean> devices = new ConcurrentHashMap<>();
    /** The "data" of each notification sync: a JSON array of events. */
    public static final List<String> notificationEvents = new CopyOnWriteArrayList<>();
    /** user_id to the last contacts received. */
    public static final Map<String, String> contacts = new ConcurrentHashMap<>();

    public static void register(ApiServer server) {
        for (String path : new String[]{"api/v1/device/messaging", "api/v1/seller/device/messaging", "api/v1/public/device/messaging"})
            server.route(path, call -> {
                if (call.param("messaging_id") == null || call.param("device_id") == null)
                    return new ApiServer.Reply(400, "{\"status\":400,\"message\":\"messaging_id and device_id are required\"}");
                devices.put(call.param("messaging_id"), Boolean.parseBoolean(call.param("enable")));
                return new ApiServer.Reply(200, "{\"status\":200,\"sts\":1}");
            });
        server.route("api/v1/notification/hooks", call -> {
            if (call.param("data") == null)
                return new ApiServer.Reply(400, "{\"status\":400,\"message\":\"data is required\"}");
            notificationEvents.add(call.param("data"));
            return new ApiServer.Reply(200, "{\"status\":200}");
        });
        server.route("api/v1/user/contacts", call -> {
            if (call.param("contacts") == null)
                return new ApiServer.Reply(400, "{\"status\":400,\"message\":\"contacts are required\"}");
            contacts.put(String.valueOf(call.param("user_id")), call.param("contacts"));
            return new ApiServer.Reply(200, "{\"status\":200}");
        });
    }
}
