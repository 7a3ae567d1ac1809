package com.drarato.forumjatenggayeng.act.ord;

import android.app.Activity;

/**
 * Files a complaint about an order, opened with AppUtils.EXTRA_ORDER_ID.
 */
public class ordgivcomact extends Activity {
}
