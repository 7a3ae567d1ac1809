package com.drarato.forumjatenggayeng.act.ap;

import android.app.Activity;

/**
 * A supplier's app page, opened with AppUtils.EXTRA_APP_ID.
 */
public class AppViewActivity extends Activity {
}
