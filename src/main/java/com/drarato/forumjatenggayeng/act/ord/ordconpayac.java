package com.drarato.forumjatenggayeng.act.ord;

import android.app.Activity;

/**
 * Confirms the payment of an order, opened with AppUtils.EXTRA_ORDER_ID.
 */
public class ordconpayac extends Activity {
}
