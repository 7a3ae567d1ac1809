package com.drarato.forumjatenggayeng.act.ord;

import android.app.Activity;
import android.os.Bundle;

import com.drarato.forumjatenggayeng.R;
import com.drarato.forumjatenggayeng.fragment.order.OrderDetailFragment;

/**
 * Shows one order. Started with AppUtils.EXTRA_ORDER_ID, which the fragment reads from this
 * activity's intent; the fragment writes the status into toolbar_title.
 */
public class orddetact extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new OrderDetailFragment()).commit();
        }
    }
}
