package com.drarato.forumjatenggayeng.act.msg;

import android.app.Activity;

/**
 * A message conversation, opened with AppUtils.EXTRA_MESSAGE_TYPE, _RECIPIENT, _MODE and _APP_ID.
 */
public class msgcvnac extends Activity {
}
