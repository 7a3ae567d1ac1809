/*
 * Parses one order line. Only the name is required; every other value, the route coordinates
 * included, falls back to 0, 0.0 or an empty string.
 */
package com.drarato.forumjatenggayeng.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an order. A courier line (type 2) also carries its route.
 */
public class OrderItem {
    public final int type, quantity;
    public final double price, originLat, originLng, destinationLat, destinationLng;
    public final String name, origin, destination, distance;

    public OrderItem(JSONObject obj) throws JSONException {
        type = obj.optInt("type");
        name = obj.getString("name");
        quantity = obj.optInt("quantity");
        price = obj.optDouble("price", 0);
        origin = obj.optString("origin");
        destination = obj.optString("destination");
        distance = obj.optString("distance");
        // A line with no route gets 0.0 for all four coordinates, so lines without a route still
        // parse.
        originLat = obj.optDouble("origin_lat", 0);
        originLng = obj.optDouble("origin_lng", 0);
        destinationLat = obj.optDouble("destination_lat", 0);
        destinationLng = obj.optDouble("destination_lng", 0);
    }
}
