/*
 * Reads the signed-in flag and the token from the private session preferences; this class never
 * writes them.
 */
package com.drarato.forumjatenggayeng.hlp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session, kept in SharedPreferences. The sign-in screen stores
 * KEY_LOGGED_IN and the token (under AppUtils.KEY_TOKEN) in PREF_NAME.
 */
public class SessionManager {
    public static final String PREF_NAME = "session";
    public static final String KEY_LOGGED_IN = "is_logged_in";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * False when the flag was never stored, as after the file is cleared.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * Null when no token is stored.
     */
    public String getToken() {
        return pref.getString(AppUtils.KEY_TOKEN, null);
    }
}
