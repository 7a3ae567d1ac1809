/*
 * Binds each OrderItem to a row of the layout passed at construction, filling line_name with the
 * item's name and line_price with its quantity and formatted price.
 */
package com.drarato.forumjatenggayeng.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarato.forumjatenggayeng.R;
import com.drarato.forumjatenggayeng.model.OrderItem;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shows each order line as its name and "quantity x price".
 */
public class OrderLineAdapter extends ArrayAdapter<OrderItem> {
    /**
     * Kept because getView inflates the layout itself instead of relying on ArrayAdapter's own
     * binding.
     */
    private final int resource;

    public OrderLineAdapter(Context context, int resource, List<OrderItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one; inflating with the parent and false
        // gives the row its layout params without attaching it, which the list does itself.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // Example: quantity 2 and price 105000.0 give "2 x 105,000" in an English locale, with the
        // grouping following the default locale.
        OrderItem item = getItem(position);
        ((TextView) view.findViewById(R.id.line_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.line_price)).setText(String.format(Locale.getDefault(), "%d x %s",
                item.quantity, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
        return view;
    }
}
