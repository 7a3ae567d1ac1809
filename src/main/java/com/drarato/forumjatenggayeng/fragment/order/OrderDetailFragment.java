/*
 * Shows one order fetched from the server by the id in the host activity's intent, and lets the
 * user act on it. onCreateView inflates the layout, caches its views in a ViewHolder, and binds
 * the listeners that need only orderId. Then, if needsLoad is set, it checks network and login and
 * posts the detail request. The detail response and the receive response each build a new Order
 * and call populateViews, which picks the sections and buttons to show from the order's type and
 * status. The session is created in bindListeners, which must run before any load, and onDestroy
 * cancels whichever requests were built.
 */
package com.drarato.forumjatenggayeng.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.drarato.forumjatenggayeng.R;
import com.drarato.forumjatenggayeng.act.ap.AppViewActivity;
import com.drarato.forumjatenggayeng.act.msg.msgcvnac;
import com.drarato.forumjatenggayeng.act.ord.ordconpayac;
import com.drarato.forumjatenggayeng.act.ord.orddetpayact;
import com.drarato.forumjatenggayeng.act.ord.ordgivcomact;
import com.drarato.forumjatenggayeng.act.ord.ordgivrevact;
import com.drarato.forumjatenggayeng.act.ord.ordtrack;
import com.drarato.forumjatenggayeng.adapter.order.OrderLineAdapter;
import com.drarato.forumjatenggayeng.hlp.AppController;
import com.drarato.forumjatenggayeng.hlp.AppUtils;
import com.drarato.forumjatenggayeng.hlp.SessionManager;
import com.drarato.forumjatenggayeng.model.Order;
import com.drarato.forumjatenggayeng.model.OrderItem;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support-library fragment that owns at most one Order at a time and repaints every section from
 * it whenever a fetch or receive succeeds.
 */
public class OrderDetailFragment extends Fragment {
    private static final String TAG = "d";

    /**
     * Starts true so that the first view creation loads the order. onDestroyView() sets it to true,
     * so the next view creation loads it again.
     */
    private Boolean needsLoad = true;

    /**
     * Kept so the inflated layout can be returned and tagged with its holder; the views themselves
     * are reached through holder.
     */
    private View rootView;
    /**
     * Rebuilt on every onCreateView, so listeners and populateViews always act on the current view
     * hierarchy.
     */
    private ViewHolder holder;

    /**
     * Looks up every view once per view creation so populateViews can switch sections on and off
     * without repeated findViewById calls.
     */
    public static class ViewHolder {
        public final RelativeLayout productLayout, expeditionLayout, serviceLayout, courierLayout;
        public final TextView orderStatusHeader, orderStatusDetail, orderNo, totalPrice, totalPriceCurrency;
        public final ImageView supplierIcon;
        public final TextView supplierName;
        public final ListView lineList;
        public final Button viewDetailButton;
        public final TextView noteLabel, noteColon, note, rejectNoteLabel, rejectNote;
        public final TextView nameText, addressText, phoneText, provinceText, cityText, districtText, expeditionText, expeditionTypeText, waybillText;
        public final TextView dateText, timeText, noteServiceLabel, noteServiceColon, noteService;
        public final Button receiveButton, confirmPaymentButton, complainButton, messageButton, trackButton, giveReviewButton;
        public final LinearLayout buttonLayout, horizontalButtonLayout;
        public final TextView paymentDetailLabel, customerDetailLabel, phoneContactText;
        public final RelativeLayout dropshipLayout;
        public final TextView dropshipNameText, dropshipPhoneText;
        public final TextView courierOrigin, courierDestination, courierDistanceText, courierCostText, courierNameText, courierPhoneText;
        public final TextView courierNoteLabel, courierNoteColon, courierNote;
        public final Button openMapButton;
        public final RelativeLayout paymentLayout;
        public final TextView paymentTypeText;

        public final TextView toolbarTitle;

        /**
         * The toolbar title lives in the host activity's layout, not in the inflated fragment
         * view, so it is looked up through activity while all other views come from view.
         */
        public ViewHolder(View view, Activity activity) {
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);

            productLayout = (RelativeLayout) view.findViewById(R.id.layout_product);
            expeditionLayout = (RelativeLayout) view.findViewById(R.id.layout_expedition);
            serviceLayout = (RelativeLayout) view.findViewById(R.id.layout_service);
            courierLayout = (RelativeLayout) view.findViewById(R.id.layout_courrier);
            orderStatusHeader = (TextView) view.findViewById(R.id.order_status_header);
            orderStatusDetail = (TextView) view.findViewById(R.id.order_status_detail);
            orderNo = (TextView) view.findViewById(R.id.order_no);
            totalPrice = (TextView) view.findViewById(R.id.total_price);
            totalPriceCurrency = (TextView) view.findViewById(R.id.total_price_currency);
            supplierIcon = (ImageView) view.findViewById(R.id.supplier_icon);
            supplierName = (TextView) view.findViewById(R.id.supplier_name);
            lineList = (ListView) view.findViewById(R.id.list_lines);
            viewDetailButton = (Button) view.findViewById(R.id.view_detail);
            noteLabel = (TextView) view.findViewById(R.id.note_label);
            noteColon = (TextView) view.findViewById(R.id.note_colon);
            note = (TextView) view.findViewById(R.id.note);
            rejectNoteLabel = (TextView) view.findViewById(R.id.reject_note_label);
            rejectNote = (TextView) view.findViewById(R.id.reject_note);
            nameText = (TextView) view.findViewById(R.id.name_text);
            addressText = (TextView) view.findViewById(R.id.address_text);
            phoneText = (TextView) view.findViewById(R.id.phone_text);
            provinceText = (TextView) view.findViewById(R.id.province_text);
            cityText = (TextView) view.findViewById(R.id.city_text);
            districtText = (TextView) view.findViewById(R.id.district_text);
            expeditionText = (TextView) view.findViewById(R.id.expedition_text);
            expeditionTypeText = (TextView) view.findViewById(R.id.expedition_type_text);
            waybillText = (TextView) view.findViewById(R.id.waybill_text);
            dateText = (TextView) view.findViewById(R.id.date_text);
            timeText = (TextView) view.findViewById(R.id.time_text);
            noteServiceLabel = (TextView) view.findViewById(R.id.note_service_label);
            noteServiceColon = (TextView) view.findViewById(R.id.note_service_colon);
            noteService = (TextView) view.findViewById(R.id.note_service);
            receiveButton = (Button) view.findViewById(R.id.button_receive);
            confirmPaymentButton = (Button) view.findViewById(R.id.button_confirm_payment);
            complainButton = (Button) view.findViewById(R.id.button_complain);
            messageButton = (Button) view.findViewById(R.id.button_message);
            trackButton = (Button) view.findViewById(R.id.button_track);
            giveReviewButton = (Button) view.findViewById(R.id.button_give_review);
            buttonLayout = (LinearLayout) view.findViewById(R.id.layout_button);
            horizontalButtonLayout = (LinearLayout) view.findViewById(R.id.layout_horizontal_button);
            paymentDetailLabel = (TextView) view.findViewById(R.id.payment_detail_label);
            customerDetailLabel = (TextView) view.findViewById(R.id.customer_detail_label);
            phoneContactText = (TextView) view.findViewById(R.id.phone_contact_text);

            dropshipLayout = (RelativeLayout) view.findViewById(R.id.layout_dropship);
            dropshipNameText = (TextView) view.findViewById(R.id.dropship_name_text);
            dropshipPhoneText = (TextView) view.findViewById(R.id.dropship_phone_text);

            courierOrigin = (TextView) view.findViewById(R.id.courrier_origin);
            courierDestination = (TextView) view.findViewById(R.id.courrier_destination);
            courierDistanceText = (TextView) view.findViewById(R.id.courrier_distance_text);
            courierCostText = (TextView) view.findViewById(R.id.courrier_cost_text);
            courierNameText = (TextView) view.findViewById(R.id.courrier_name_text);
            courierPhoneText = (TextView) view.findViewById(R.id.courrier_phone_text);
            courierNoteLabel = (TextView) view.findViewById(R.id.courrier_note_label);
            courierNoteColon = (TextView) view.findViewById(R.id.courrier_note_colon);
            courierNote = (TextView) view.findViewById(R.id.courrier_note);
            openMapButton = (Button) view.findViewById(R.id.open_map);

            paymentLayout = (RelativeLayout) view.findViewById(R.id.layout_payment);
            paymentTypeText = (TextView) view.findViewById(R.id.payment_type_text);
        }
    }

    /**
     * Read from the host activity's intent in onCreateView. Every listener and request reads this
     * field when it runs, so a value read later is the one sent.
     */
    private String orderId;

    /**
     * Null until the first successful detail or receive response. Each later response replaces it
     * with a fresh Order instead of updating it.
     */
    private Order order;
    /**
     * The latest fetch and the latest receive, each kept apart so that onDestroy() cancels both.
     */
    private StringRequest request;
    private StringRequest receiveRequest;

    /**
     * Created in bindListeners. loadOrderIfLoggedIn, confirmReceive and both getParams bodies read
     * it, so it must exist before any of them runs.
     */
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);
        holder = new ViewHolder(rootView, getActivity());
        rootView.setTag(holder);

        // getStringExtra returns null when the extra is absent, and that null is what the requests
        // would then send as unique_id.
        orderId = getActivity().getIntent().getStringExtra(AppUtils.EXTRA_ORDER_ID);

        // Must come before loadOrderIfLoggedIn because bindListeners creates session, which the
        // login check reads.
        bindListeners();
        // Clearing the flag before the load means a new view on the same instance does not fetch
        // again unless onDestroyView has set it back to true.
        if(needsLoad) {
            needsLoad = false;
            loadOrderIfLoggedIn();
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the review screen is started for a result, from giveReviewButton. When it finishes
        // with RESULT_OK the order is fetched again so that canReview and status reflect the new
        // review.
        if(requestCode == AppUtils.REQUEST_GIVE_REVIEW && resultCode == Activity.RESULT_OK) {
            loadOrderIfLoggedIn();
        }
    }

    /**
     * Listeners here depend only on orderId, which is known before the order arrives. The supplier
     * listener reads order.appId when clicked, not when it is bound, and does nothing before then.
     */
    private void bindListeners() {
        session = new SessionManager(getContext());
        holder.viewDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), orddetpayact.class);
                intent.putExtra(AppUtils.EXTRA_ORDER_ID, orderId);
                startActivity(intent);
            }
        });
        holder.confirmPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ordconpayac.class);
                intent.putExtra(AppUtils.EXTRA_ORDER_ID, orderId);
                startActivity(intent);
            }
        });
        holder.trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ordtrack.class);
                intent.putExtra(AppUtils.EXTRA_ORDER_ID, orderId);
                startActivity(intent);
            }
        });
        holder.complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ordgivcomact.class);
                intent.putExtra(AppUtils.EXTRA_ORDER_ID, orderId);
                startActivity(intent);
            }
        });
        holder.receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmReceive();
            }
        });

        // One listener serves both the supplier icon and the supplier name. It reads order.appId
        // at click time, so it opens the order most recently loaded.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(order == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), AppViewActivity.class);
                intent.putExtra(AppUtils.EXTRA_APP_ID, order.appId);
                startActivity(intent);
            }
        };
        holder.supplierIcon.setOnClickListener(listener);
        holder.supplierName.setOnClickListener(listener);

        // Styling runs once per view creation and does not depend on the order, so it is not
        // repeated in populateViews.
        AppUtils.styleText(getContext(), holder.paymentDetailLabel);
        AppUtils.styleText(getContext(), holder.viewDetailButton);
        AppUtils.styleText(getContext(), holder.customerDetailLabel);

        AppUtils.styleText(getContext(), holder.openMapButton);
        AppUtils.styleView(getContext(), holder.receiveButton);
        AppUtils.styleView(getContext(), holder.giveReviewButton);
        AppUtils.styleView(getContext(), holder.confirmPaymentButton);
    }

    /**
     * Network is checked before login, and each failure shows its own toast and sends nothing. If
     * both fail, only the no-connection toast appears.
     */
    private void loadOrderIfLoggedIn() {
        if(AppUtils.isNetworkAvailable(getActivity())) {
            if(session.isLoggedIn()) {
                fetchOrderDetail();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the token, the display language and orderId. On success it replaces order and
     * repaints. The request is kept in the request field so onDestroy can cancel it.
     */
    private void fetchOrderDetail() {
        request = new StringRequest(Request.Method.POST,
                AppUtils.URL_ORDER_DETAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", "view_detail", AppUtils.LOG_RESPONSE, response));
                        try {
                            // A body that is not JSON, or one missing the error key, throws
                            // JSONException. That is only printed, so no toast shows and the views
                            // keep their previous contents.
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean(AppUtils.KEY_ERROR);

                            if(error) {
                                String errorMsg = jObj.getString(AppUtils.KEY_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", "view_detail", AppUtils.LOG_ERROR, errorMsg));
                                Toast.makeText(OrderDetailFragment.this.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                // isNull is true both when "order" is absent and when it is JSON
                                // null. In either case order and the views stay as they were.
                                if(!jObj.isNull("order")) {
                                    JSONObject orderObj = jObj.getJSONObject("order");
                                    // The second constructor argument is passed through unchanged;
                                    // how Order uses it is defined in Order.
                                    order = new Order(orderObj, 4);

                                    populateViews();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are only logged, with no toast, so the screen
                        // stays on whatever it last showed.
                        Log.e(TAG, String.format("[%s][%s] %s", "view_detail", AppUtils.LOG_ERROR, error.getMessage()));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(AppUtils.KEY_TOKEN, session.getToken());
                // getDisplayLanguage returns the language's name in the default locale, not its
                // code. For an English default locale the server receives "English", not "en".
                params.put(AppUtils.KEY_LANGUAGE, Locale.getDefault().getDisplayLanguage());
                // The same key and value are used by the receive request, so both calls target the
                // same order.
                params.put("unique_id", orderId);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, "view_detail");
    }

    /**
     * Requires order to be non-null; both response handlers assign it just before calling. Every
     * branch sets the visibility of the sections it owns, so a repaint after a type or status
     * change hides what the previous order showed.
     */
    private void populateViews() {
        // The toolbar title, status header and status detail are all derived by AppUtils from the
        // same status value.
        holder.toolbarTitle.setText(AppUtils.getStatusTitle(order.status, getContext()));
        holder.orderStatusHeader.setText(AppUtils.getStatusHeader(order.status, getContext()));
        holder.orderStatusDetail.setText(AppUtils.getStatusDetail(order.status, getContext()));

        holder.totalPriceCurrency.setText(order.currency);
        holder.orderNo.setText(order.orderNo);
        // Grouping follows the device locale. For totalPrice 150000, an en_US default prints
        // "150,000" and an id_ID default prints "150.000". The currency goes into its own view
        // beside it.
        holder.totalPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(order.totalPrice));
        holder.supplierName.setText(order.supplierName);

        String url = AppUtils.URL_IMAGE_PREFIX + order.supplierImage;
        // Glide loads the supplier image as a bitmap, showing the wait drawable while loading and
        // not_found on failure. The custom target replaces the plain bitmap with a circular
        // drawable.
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.wait)
                .error(R.drawable.not_found)
                .into(new BitmapImageViewTarget(holder.supplierIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(OrderDetailFragment.this.getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.supplierIcon.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // Load order lines
        OrderLineAdapter adapter = new OrderLineAdapter(getContext(), R.layout.liodli, order.items);
        // A new adapter is set on every repaint, so the list always shows the lines of the current
        // order.
        holder.lineList.setAdapter(adapter);

        // Reject note
        if(order.rejectNote != null && order.rejectNote.length() > 0) {
            holder.rejectNoteLabel.setVisibility(View.VISIBLE);
            holder.rejectNote.setVisibility(View.VISIBLE);
            holder.rejectNote.setText(order.rejectNote);
        } else {
            holder.rejectNoteLabel.setVisibility(View.GONE);
            holder.rejectNote.setVisibility(View.GONE);
        }

        // Exactly one of four branches runs, keyed on order.type. The final branch handles every
        // other value, not just one. Each branch decides which of the product, service and courier
        // layouts is visible.
        if (order.type == 1) { // Service
            holder.productLayout.setVisibility(View.GONE);
            holder.serviceLayout.setVisibility(View.VISIBLE);
            holder.courierLayout.setVisibility(View.GONE);
            holder.dateText.setText(order.serviceDate);
            // Hour and minute are substituted into the order_detail_time_format string resource
            // with the default locale, so any digit grouping or padding comes from that resource.
            holder.timeText.setText(String.format(Locale.getDefault(), getString(R.string.order_detail_time_format), order.serviceHour, order.serviceMinute));
            holder.phoneContactText.setText(order.customerPhone);

            // order.note is read without a null check here and in the other branches, so this path
            // expects Order to supply a non-null note.
            if (order.note.length() > 0) {
                holder.noteServiceLabel.setVisibility(View.VISIBLE);
                holder.noteServiceColon.setVisibility(View.VISIBLE);
                holder.noteService.setVisibility(View.VISIBLE);
                holder.noteService.setText(order.note);
            } else {
                holder.noteServiceLabel.setVisibility(View.GONE);
                holder.noteServiceColon.setVisibility(View.GONE);
                // INVISIBLE keeps the note's layout space, while the GONE label and colon free
                // theirs. Views positioned against the note therefore keep their place.
                holder.noteService.setVisibility(View.INVISIBLE);
            }

            holder.paymentLayout.setVisibility(View.VISIBLE);
            // paymentType 1 and 2 map to the seller and direct strings. Any other value, including
            // 0 or negative, falls to the order_detail_payment_jj string.
            if (order.paymentType == 1) {
                holder.paymentTypeText.setText(getString(R.string.order_detail_payment_seller));
            } else if (order.paymentType == 2) {
                holder.paymentTypeText.setText(getString(R.string.order_detail_payment_direct));
            } else {
                holder.paymentTypeText.setText(getString(R.string.order_detail_payment_jj));
            }
        } else if (order.type == 2) { // Courier only
            holder.productLayout.setVisibility(View.GONE);
            holder.serviceLayout.setVisibility(View.GONE);
            holder.courierLayout.setVisibility(View.VISIBLE);
            holder.courierNameText.setText(order.customerName);
            holder.courierPhoneText.setText(order.customerPhone);

            // With no items, the origin, destination, distance, cost and map listener are left as
            // they were before this repaint.
            if (order.items.size() > 0) {
                holder.courierOrigin.setText(order.items.get(0).origin);
                holder.courierDestination.setText(order.items.get(0).destination);
                holder.courierDistanceText.setText(order.items.get(0).distance);

                // Unlike type 3, this branch shows order.courierCost. With currency "Rp" and
                // courierCost 25000 under an id_ID default it prints "Rp 25.000".
                holder.courierCostText.setText(String.format(Locale.getDefault(), "%s %s", order.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(order.courierCost)));

                holder.openMapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is formatted at click time from the first item of whatever order
                        // is then loaded, using MAP_URL_FORMAT with origin and destination
                        // coordinates in that order. The intent is left for the system to resolve.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.getDefault(), AppUtils.MAP_URL_FORMAT, order.items.get(0).originLat, order.items.get(0).originLng, order.items.get(0).destinationLat, order.items.get(0).destinationLng)));
                        startActivity(i);
                    }
                });
            }

            // The payment section is hidden whether or not there is a note. Only the courier note
            // views depend on the note.
            if (order.note.length() > 0) {
                holder.courierNoteLabel.setVisibility(View.VISIBLE);
                holder.courierNoteColon.setVisibility(View.VISIBLE);
                holder.courierNote.setVisibility(View.VISIBLE);
                holder.courierNote.setText(order.note);
                holder.paymentLayout.setVisibility(View.GONE);
            } else {
                holder.courierNoteLabel.setVisibility(View.GONE);
                holder.courierNoteColon.setVisibility(View.GONE);
                holder.courierNote.setVisibility(View.INVISIBLE);
                holder.paymentLayout.setVisibility(View.GONE);
            }
        } else if (order.type == 3) { // Diantar oleh kurir
            holder.productLayout.setVisibility(View.VISIBLE);
            holder.serviceLayout.setVisibility(View.GONE);
            holder.courierLayout.setVisibility(View.VISIBLE);
            // This type shows the product and courier sections together but never the expedition
            // block.
            holder.expeditionLayout.setVisibility(View.GONE);

            holder.nameText.setText(order.customerName);
            holder.addressText.setText(order.customerAddress);
            holder.phoneText.setText(order.customerPhone);
            holder.provinceText.setText(order.province);
            holder.cityText.setText(order.city);
            holder.districtText.setText(order.district);

            holder.courierNameText.setText(order.customerName);
            holder.courierPhoneText.setText(order.customerPhone);

            // Use the last courier line of the order
            OrderItem courierItem = null;
            // Scans all items and keeps the last one whose type is 2. For item types [1, 2, 1, 2]
            // the fourth item is used; if no item has type 2, courierItem stays null.
            for (OrderItem item : order.items) {
                if (item.type == 2) {
                    courierItem = item;
                }
            }

            // Without a type-2 item, the courier route, cost and map button keep their previous
            // values and listener.
            if (courierItem != null) {
                // Built once here and captured as a final local. The map button therefore keeps
                // this route even if order is later replaced, until the next repaint rebinds it.
                final String mapUrl = String.format(Locale.getDefault(), AppUtils.MAP_URL_FORMAT, courierItem.originLat, courierItem.originLng, courierItem.destinationLat, courierItem.destinationLng);

                holder.courierOrigin.setText(courierItem.origin);
                holder.courierDestination.setText(courierItem.destination);
                holder.courierDistanceText.setText(courierItem.distance);
                // This branch shows order.shippingCost, not order.courierCost, under the same
                // "currency amount" format.
                holder.courierCostText.setText(String.format(Locale.getDefault(), "%s %s", order.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(order.shippingCost)));
                holder.openMapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
                        startActivity(i);
                    }
                });
            }

            // The product section's note is always hidden for this type, because the note is shown
            // in the courier section instead.
            holder.noteLabel.setVisibility(View.GONE);
            holder.noteColon.setVisibility(View.GONE);
            holder.note.setVisibility(View.INVISIBLE);

            if (order.note.length() > 0) {
                holder.courierNoteLabel.setVisibility(View.VISIBLE);
                holder.courierNoteColon.setVisibility(View.VISIBLE);
                holder.courierNote.setVisibility(View.VISIBLE);
                holder.courierNote.setText(order.note);
                holder.paymentLayout.setVisibility(View.GONE);
            } else {
                holder.courierNoteLabel.setVisibility(View.GONE);
                holder.courierNoteColon.setVisibility(View.GONE);
                holder.courierNote.setVisibility(View.INVISIBLE);
                holder.paymentLayout.setVisibility(View.GONE);
            }
        } else { // Default
            holder.productLayout.setVisibility(View.VISIBLE);
            holder.serviceLayout.setVisibility(View.GONE);
            holder.courierLayout.setVisibility(View.GONE);
            // Customer Detail
            holder.nameText.setText(order.customerName);
            holder.addressText.setText(order.customerAddress);
            holder.phoneText.setText(order.customerPhone);
            holder.provinceText.setText(order.province);
            holder.cityText.setText(order.city);
            holder.districtText.setText(order.district);

            if (order.withExpedition == 1) {
                // The expedition name is upper-cased for display, so "abc" shows as "ABC". waybill
                // and expedition type are shown unchanged.
                holder.expeditionText.setText(order.expedition.toUpperCase());
                holder.expeditionTypeText.setText(order.expeditionType);
                holder.waybillText.setText(order.waybill);

                holder.expeditionLayout.setVisibility(View.VISIBLE);
            } else {
                // When withExpedition is not 1, the expedition fields are not set at all, only
                // hidden.
                holder.expeditionLayout.setVisibility(View.GONE);
            }

            if (order.note.length() > 0) {
                holder.noteLabel.setVisibility(View.VISIBLE);
                holder.noteColon.setVisibility(View.VISIBLE);
                holder.note.setVisibility(View.VISIBLE);
                holder.note.setText(order.note);
            } else {
                holder.noteLabel.setVisibility(View.GONE);
                holder.noteColon.setVisibility(View.GONE);
                holder.note.setVisibility(View.INVISIBLE);
            }

            // Payment handling matches the service branch: 1 and 2 select their own strings and
            // every other value selects order_detail_payment_jj.
            holder.paymentLayout.setVisibility(View.VISIBLE);
            if (order.paymentType == 1) {
                holder.paymentTypeText.setText(getString(R.string.order_detail_payment_seller));
            } else if (order.paymentType == 2) {
                holder.paymentTypeText.setText(getString(R.string.order_detail_payment_direct));
            } else {
                holder.paymentTypeText.setText(getString(R.string.order_detail_payment_jj));
            }

        }

        // The listener is rebound on each repaint. It uses startActivityForResult from this
        // fragment so that onActivityResult here receives the review result and reloads.
        if (order.canReview == 1) {
            holder.giveReviewButton.setVisibility(View.VISIBLE);
            holder.giveReviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ordgivrevact.class);
                    intent.putExtra(AppUtils.EXTRA_ORDER_ID, orderId);
                    startActivityForResult(intent, AppUtils.REQUEST_GIVE_REVIEW);
                }
            });
        } else {
            holder.giveReviewButton.setVisibility(View.GONE);
        }

        // Dropship details show only when isDropship is exactly 1. Any other value hides the whole
        // dropship section.
        if (order.isDropship == 1) {
            holder.dropshipLayout.setVisibility(View.VISIBLE);
            holder.dropshipNameText.setText(order.dropshipName);
            holder.dropshipPhoneText.setText(order.dropshipPhone);
        } else {
            holder.dropshipLayout.setVisibility(View.GONE);
        }

        // Button visibility depends only on status. Status 0 shows complain alone. Status 1 shows
        // only confirm payment and hides the horizontal row. Status 3 adds receive, and track when
        // shipped by expedition. Every other status shows complain alone.
        if (order.status == 0) {
            holder.receiveButton.setVisibility(View.GONE);
            holder.confirmPaymentButton.setVisibility(View.GONE);
            holder.complainButton.setVisibility(View.VISIBLE);
            holder.trackButton.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.horizontalButtonLayout.setVisibility(View.VISIBLE);
        } else if (order.status == 1) {
            holder.receiveButton.setVisibility(View.GONE);
            holder.confirmPaymentButton.setVisibility(View.VISIBLE);
            holder.complainButton.setVisibility(View.GONE);
            holder.trackButton.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.horizontalButtonLayout.setVisibility(View.GONE);
        } else {
            if (order.status == 2) {
                holder.receiveButton.setVisibility(View.GONE);
                holder.confirmPaymentButton.setVisibility(View.GONE);
                holder.complainButton.setVisibility(View.VISIBLE);
                holder.trackButton.setVisibility(View.GONE);
            } else if (order.status == 3) {
                holder.receiveButton.setVisibility(View.VISIBLE);
                holder.confirmPaymentButton.setVisibility(View.GONE);
                holder.complainButton.setVisibility(View.VISIBLE);
                // The && short-circuits, so order.expedition is read only when withExpedition is
                // 1. Track stays hidden when the expedition value is exactly "cod", compared
                // case-sensitively.
                if (order.withExpedition == 1 && !order.expedition.equals("cod")) {
                    holder.trackButton.setVisibility(View.VISIBLE);
                } else {
                    holder.trackButton.setVisibility(View.GONE);
                }
            } else {
                holder.receiveButton.setVisibility(View.GONE);
                holder.confirmPaymentButton.setVisibility(View.GONE);
                holder.complainButton.setVisibility(View.VISIBLE);
                holder.trackButton.setVisibility(View.GONE);
            }
            // For every status from 2 upward, both button containers are visible, whichever
            // buttons inside them are shown.
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.horizontalButtonLayout.setVisibility(View.VISIBLE);
        }

        // Bound only after an order has loaded, so the message button does nothing before the
        // first successful response. The recipient and app id are read from order at click time;
        // the type and mode extras are fixed constants.
        holder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), msgcvnac.class);
                intent.putExtra(AppUtils.EXTRA_MESSAGE_TYPE, 2);
                intent.putExtra(AppUtils.EXTRA_MESSAGE_RECIPIENT, order.messageRecipientId);
                intent.putExtra(AppUtils.EXTRA_MESSAGE_MODE, 1);
                intent.putExtra(AppUtils.EXTRA_MESSAGE_APP_ID, order.appId);
                startActivity(intent);
            }
        });
    }

    /**
     * The receive button is disabled before any check so repeated taps cannot queue several
     * receive requests. Every early-failure path below enables it again.
     */
    private void confirmReceive() {
        holder.receiveButton.setEnabled(false);

        if(AppUtils.isNetworkAvailable(getActivity())) {
            if(session.isLoggedIn()) {
                if(session.isLoggedIn()) {
                    // On a successful send the button stays disabled. Visibility after the
                    // response is decided by populateViews from the new status.
                    requestReceive();
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    holder.receiveButton.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                holder.receiveButton.setEnabled(true);
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            holder.receiveButton.setEnabled(true);
        }
    }

    /**
     * Same parameters and response handling as the detail fetch, posted to the receive URL. A
     * success returns the updated order, which replaces the current one and repaints. The request
     * is kept in receiveRequest for cancellation.
     */
    private void requestReceive() {
        receiveRequest = new StringRequest(Request.Method.POST,
                AppUtils.URL_ORDER_RECEIVE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", "receive", AppUtils.LOG_RESPONSE, response));
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean(AppUtils.KEY_ERROR);

                            if(error) {
                                String errorMsg = jObj.getString(AppUtils.KEY_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", "receive", AppUtils.LOG_ERROR, errorMsg));
                                Toast.makeText(OrderDetailFragment.this.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                // A server-reported error re-enables the button so the user can
                                // try again.
                                holder.receiveButton.setEnabled(true);
                            } else {
                                if(!jObj.isNull("order")) {
                                    JSONObject orderObj = jObj.getJSONObject("order");
                                    order = new Order(orderObj, 4);

                                    populateViews();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body also re-enables the button, but shows no toast.
                            holder.receiveButton.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, String.format("[%s][%s] %s", "receive", AppUtils.LOG_ERROR, error.getMessage()));
                        // A network or HTTP failure re-enables the button and is logged, with no
                        // toast.
                        holder.receiveButton.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(AppUtils.KEY_TOKEN, session.getToken());
                params.put(AppUtils.KEY_LANGUAGE, Locale.getDefault().getDisplayLanguage());
                params.put("unique_id", orderId);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(receiveRequest, "receive");
    }

    @Override
    public void onDestroy() {
        // Each is null until the first fetch or receive has been built.
        if(request != null) {
            request.cancel();
        }
        if(receiveRequest != null) {
            receiveRequest.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Setting the flag here means a view created again for this same fragment instance fetches
        // the order afresh. order itself is kept.
        super.onDestroyView();
        needsLoad = true;
    }
}
