package com.drarato.forumjatenggayeng.act.ord;

import android.app.Activity;

/**
 * Reviews an order, opened for a result with AppUtils.EXTRA_ORDER_ID; RESULT_OK when a review was given.
 */
public class ordgivrevact extends Activity {
}
