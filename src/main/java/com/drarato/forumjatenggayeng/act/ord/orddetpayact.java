package com.drarato.forumjatenggayeng.act.ord;

import android.app.Activity;

/**
 * The order's payment detail, opened with AppUtils.EXTRA_ORDER_ID.
 */
public class orddetpayact extends Activity {
}
