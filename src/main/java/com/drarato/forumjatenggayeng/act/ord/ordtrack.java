package com.drarato.forumjatenggayeng.act.ord;

import android.app.Activity;

/**
 * Tracks an order's shipment, opened with AppUtils.EXTRA_ORDER_ID.
 */
public class ordtrack extends Activity {
}
