/*
 * Parses one order JSON object into final fields and a list of OrderItem lines in a single
 * constructor pass. Keys read with get throw JSONException when missing, which aborts the whole
 * parse; keys read with opt fall back to 0, 0.0 or an empty string. The items list is final, but
 * it remains an ArrayList that anyone holding an Order can still change.
 */
package com.drarato.forumjatenggayeng.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One order as the order server sends it. Status, type and order number are required; the other
 * fields are empty or 0 when the reply leaves them out.
 */
public class Order {
    /**
     * Flags such as withExpedition, canReview and isDropship stay the ints the server sends rather
     * than becoming booleans.
     */
    public final int status, type, paymentType, withExpedition, canReview, isDropship, serviceHour, serviceMinute;
    public final String orderNo, currency, supplierName, supplierImage, appId, messageRecipientId, rejectNote;
    public final String customerName, customerPhone, customerAddress, province, city, district, note;
    public final String serviceDate, expedition, expeditionType, waybill, dropshipName, dropshipPhone;
    public final double totalPrice, courierCost, shippingCost;
    public final List<OrderItem> items = new ArrayList<>();

    /**
     * @param source the screen that reads the order; the detail screen passes 4, and nothing in
     *               the parsing depends on it
     */
    public Order(JSONObject obj, int source) throws JSONException {
        // getInt accepts a number or a numeric string and throws on anything else.
        status = obj.getInt("status");
        type = obj.getInt("type");
        orderNo = obj.getString("order_no");
        paymentType = obj.optInt("payment_type");
        withExpedition = obj.optInt("with_expedition");
        canReview = obj.optInt("can_review");
        isDropship = obj.optInt("is_dropship");
        serviceHour = obj.optInt("service_hour");
        serviceMinute = obj.optInt("service_minute");
        // optString gives an empty string for a missing key, but in Android's org.json it gives
        // the text "null" for a key that is present with a JSON null.
        currency = obj.optString("currency");
        supplierName = obj.optString("supplier_name");
        supplierImage = obj.optString("supplier_image");
        appId = obj.optString("app_id");
        messageRecipientId = obj.optString("message_recipient_id");
        rejectNote = obj.optString("reject_note");
        customerName = obj.optString("customer_name");
        customerPhone = obj.optString("customer_phone");
        customerAddress = obj.optString("customer_address");
        province = obj.optString("province");
        city = obj.optString("city");
        district = obj.optString("district");
        note = obj.optString("note");
        serviceDate = obj.optString("service_date");
        expedition = obj.optString("expedition");
        expeditionType = obj.optString("expedition_type");
        waybill = obj.optString("waybill");
        dropshipName = obj.optString("dropship_name");
        dropshipPhone = obj.optString("dropship_phone");
        // Absent amounts become 0.0, so an order with no total still parses and shows zero.
        totalPrice = obj.optDouble("total_price", 0);
        courierCost = obj.optDouble("courier_cost", 0);
        shippingCost = obj.optDouble("shipping_cost", 0);

        // A missing items array leaves the list empty; an entry that is not an object, or a line
        // without a name, throws and fails the whole order.
        JSONArray lines = obj.optJSONArray("items");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            items.add(new OrderItem(lines.getJSONObject(i)));
        }
    }
}
