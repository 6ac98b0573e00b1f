/*
 * Stand-in for the app's packers-and-movers endpoints (see ApiServer): locality suggestions for a city,
 * from the places the Places stand-in ships (those without an address by their name alone), the
 * moving-cost quote, priced from the quote's params, and the booking of a quote: it keeps the booking
 * against the quote's token and makes the (unpaid) order of its advance.
 */
package stubs;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.maps.android.SphericalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackersApi {
    /** The base price of each house type; distance and floors climbed without a lift add to it. */
    private static final Map<String, Integer> HOUSE_PRICES = new HashMap<>();
    private static int quotes;
    private static final Set<String> quotedTokens = ConcurrentHashMap.newKeySet();
    /** The booking's params by the token of its quote. */
    public static final Map<String, Map<String, String>> bookings = new ConcurrentHashMap<>();

    static {
        HOUSE_PRICES.put("RK1", 3000);
        HOUSE_PRICES.put("BHK1", 4500);
        HOUSE_PRICES.put("BHK1_5", 6000);
        HOUSE_PRICES.put("BHK2", 7500);
        HOUSE_PRICES.put("BHK2_5", 9000);
        HOUSE_PRICES.put("BHK3", 11000);
    }

    static void register(ApiServer server) {
        server.route("api/v1/localities/autocomplete", PackersApi::localities);
        server.route("api/v1/packers-movers/quote", PackersApi::quote);
        server.route("api/v1/packers-movers/booking", call -> book(server.orders, call));
    }

    /** The city's localities whose text contains the hint, or NO_RESULT when there is none. */
    private static ApiServer.Reply localities(ApiServer.Call call) {
        try {
            JSONArray places = GeoDataClient.places();
            JSONArray predictions = new JSONArray();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                String description = place.getString("name") + (place.has("address") ? ", " + place.getString("address") : "");
                // A locality of its own (no address) is answered by its name alone.
                if (place.optString("city").equals(call.param("city"))
                        && description.toLowerCase(Locale.ROOT).contains(call.param("hint").toLowerCase(Locale.ROOT)))
                    predictions.put(!place.has("address") ? new JSONObject().put("name", description).put("place_id", place.getString("placeId"))
                            : new JSONObject().put("description", description).put("place_id", place.getString("placeId"))
                            .put("structured_formatting", new JSONObject().put("main_text", place.getString("name")).put("secondary_text", place.getString("address"))));
            }
            return new ApiServer.Reply(200, predictions.length() == 0 ? "NO_RESULT" : new JSONObject().put("predictions", predictions).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The price of the move; on an offer date (a weekday from the 6th to the 24th) a flat offer
     * takes 500 off.
     */
    private static ApiServer.Reply quote(ApiServer.Call call) {
        Integer housePrice = HOUSE_PRICES.get(call.param("houseType"));
        if (housePrice == null || call.param("movementDate") == null)
            return new ApiServer.Reply(400, "{\"status\":400,\"message\":\"houseType and movementDate are required\"}");
        double price = housePrice + 40 * Math.round(kilometres(call)) + floorCharge(call, "from") + floorCharge(call, "to");
        LocalDate date = LocalDate.parse(call.param("movementDate"));
        boolean offer = date.getDayOfMonth() >= 6 && date.getDayOfMonth() <= 24
                && date.getDayOfWeek() != DayOfWeek.SATURDAY && date.getDayOfWeek() != DayOfWeek.SUNDAY;
        String token = "PNM" + (++quotes);
        quotedTokens.add(token);
        try {
            JSONObject data = new JSONObject()
                    .put("priceBreakup", new JSONObject().put("baseCost", offer ? price - 500 : price).put("baseCostWOOffer", price)
                            .put("premiumMarkup", Math.round(price * 0.2)).put("tokenCost", price * 0.1).put("premiumTokenCost", Math.round(price * 0.2) * 0.1))
                    .put("addOns", new JSONObject().put("ACDISMANTLE", 500).put("ACASSEMBLE", 800).put("CARPENTER", 600))
                    .put("identifierToken", token)
                    .put("tokenPercentage", 0.1);
            if (offer)
                data.put("offerDet", new JSONObject().put("offerType", "FLAT").put("offerAmount", 500).put("offerDesc", "Offer date: you save $offerAmount$"));
            return new ApiServer.Reply(200, new JSONObject().put("status", 200).put("data", data).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A booking of a quoted token: kept, with an order of its advance, whose id is answered. */
    private static ApiServer.Reply book(OrderApi orders, ApiServer.Call call) {
        String token = call.param("identifierToken");
        if (!quotedTokens.contains(token) || call.param("advanceAmount") == null)
            return new ApiServer.Reply(400, "{\"status\":400,\"message\":\"No such quote\"}");
        bookings.put(token, call.params);
        String orderId = orders.add("order_" + token, "PACKERS_MOVERS", call.param("advanceAmount")).id;
        try {
            return new ApiServer.Reply(200, new JSONObject().put("status", 200)
                    .put("data", new JSONObject().put("orderId", orderId).put("identifierToken", token)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The straight-line distance between pickup and drop. */
    private static double kilometres(ApiServer.Call call) {
        return SphericalUtil.computeDistanceBetween(
                new LatLng(Double.parseDouble(call.param("fromLatitude")), Double.parseDouble(call.param("fromLongitude"))),
                new LatLng(Double.parseDouble(call.param("toLatitude")), Double.parseDouble(call.param("toLongitude")))) / 1000;
    }

    /** 150 a floor at an end without a service lift. */
    private static int floorCharge(ApiServer.Call call, String end) {
        return "true".equals(call.param(end + "Lift")) ? 0 : 150 * Integer.parseInt(call.param(end + "Floor"));
    }
}
