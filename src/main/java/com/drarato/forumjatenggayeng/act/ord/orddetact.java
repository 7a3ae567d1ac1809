/*
 * Hosts one OrderDetailFragment in the container view of the activity_order_detail layout; the
 * fragment does all the loading and display.
 */
package com.drarato.forumjatenggayeng.act.ord;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drarato.forumjatenggayeng.R;
import com.drarato.forumjatenggayeng.fragment.order.OrderDetailFragment;

/**
 * Shows one order. Started with AppUtils.EXTRA_ORDER_ID, which the fragment reads from this
 * activity's intent; the fragment writes the status into toolbar_title.
 */
public class orddetact extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // On restore the fragment manager re-adds the saved fragment itself, so adding only on a
        // fresh start keeps the container from holding two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new OrderDetailFragment()).commit();
        }
    }
}
