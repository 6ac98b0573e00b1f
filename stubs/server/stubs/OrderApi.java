/*
 * Part of the stand-in for the app's own API server (see ApiServer): plan orders and their payment.
 * The checksum endpoint signs the Paytm parameters the app sends for an order; a payment response
 * marks the order paid, and is answered 200, only for a successful transaction of the order's amount,
 * and any other is refused; the order endpoint tells its state. An order nobody paid stays unpaid.
 * Compiled with the tests and the start only.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {
    public static class Order {
        public final String id;
        public final String planKey;
        public final String amount;
        public boolean paid;

        Order(String id, String planKey, String amount) {
            this.id = id;
            this.planKey = planKey;
            this.amount = amount;
        }
    }

    public final Map<String, Order> orders = new ConcurrentHashMap<>();

    OrderApi(ApiServer server) {
        server.route("api/v1/paytm/checksum/generate", this::checksum);
        server.route("api/v2/plan/payment/response", this::paymentResponse);
        server.route("api/v1/plan/order/", this::order);
    }

    public Order add(String id, String planKey, String amount) {
        Order order = new Order(id, planKey, amount);
        orders.put(id, order);
        return order;
    }

    /** POST checksum/generate: an order's parameters and their CHECKSUMHASH. */
    private ApiServer.Reply checksum(ApiServer.Call call) {
        if (!orders.containsKey(String.valueOf(call.param("ORDER_ID"))))
            return new ApiServer.Reply(404, "{\"status\":404,\"message\":\"No such order\"}");
        Map<String, String> signed = new TreeMap<>(call.params);
        try {
            return new ApiServer.Reply(200, new JSONObject(signed).put("CHECKSUMHASH", sha256(signed.toString())).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST plan/payment/response: a successful transaction of the order's amount pays it; any other is refused. */
    private ApiServer.Reply paymentResponse(ApiServer.Call call) {
        Order order = orders.get(String.valueOf(call.param("orderId")));
        if (order == null)
            return new ApiServer.Reply(404, "{\"status\":404,\"message\":\"No such order\"}");
        if (!"success".equals(call.param("status")) || !"TXN_SUCCESS".equals(call.param("STATUS"))
                || call.param("refId") == null || !order.amount.equals(call.param("TXNAMOUNT")))
            return new ApiServer.Reply(400, "{\"status\":400,\"message\":\"The payment does not pay the order\"}");
        order.paid = true;
        return new ApiServer.Reply(200, "{\"status\":\"success\",\"orderId\":" + JSONObject.quote(order.id) + "}");
    }

    /** GET plan/order/{id}: "success" once paid, else "pending". */
    private ApiServer.Reply order(ApiServer.Call call) {
        Order order = orders.get(call.path.substring(call.path.lastIndexOf('/') + 1));
        if (order == null)
            return new ApiServer.Reply(404, "{\"status\":404,\"message\":\"No such order\"}");
        return new ApiServer.Reply(200, "{\"status\":\"" + (order.paid ? "success" : "pending") + "\",\"identifier\":" + JSONObject.quote(order.id) + "}");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
