/*
 * Collects the intent keys, request code, server URLs, and JSON and preference keys that the
 * screens and tests share, plus helpers for the network check, view styling and status texts. The
 * URLs are fixed when the class loads, so the order.server property must be set before AppUtils is
 * first used.
 */
package com.drarato.forumjatenggayeng.hlp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.drarato.forumjatenggayeng.R;

/**
 * Keys, addresses and small helpers shared by the screens. The order server's address comes from
 * the "order.server" setting, so it can point at any machine.
 */
public class AppUtils {
    /**
     * Order and app ids travel as string extras; the message screen also gets its type and mode as
     * int extras.
     */
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_MESSAGE_RECIPIENT = "message_recipient";
    public static final String EXTRA_MESSAGE_MODE = "message_mode";
    public static final String EXTRA_MESSAGE_APP_ID = "message_app_id";

    /**
     * Request code under which the review screen is started for a result.
     */
    public static final int REQUEST_GIVE_REVIEW = 1;

    /**
     * The default applies when the property is unset. The value must end in a slash, because the
     * paths below are appended to it directly, and its port is the one OrderServer listens on.
     */
    public static final String BASE_URL = System.getProperty("order.server", "http://localhost:8089/");
    public static final String URL_ORDER_DETAIL = BASE_URL + "order/detail";
    public static final String URL_ORDER_RECEIVE = BASE_URL + "order/receive";
    public static final String URL_IMAGE_PREFIX = BASE_URL + "images/";
    // Coordinates as origin then destination. %s keeps the decimal point whatever the locale.
    public static final String MAP_URL_FORMAT = "https://www.google.com/maps/dir/?api=1&origin=%s,%s&destination=%s,%s";

    public static final String LOG_RESPONSE = "response";
    public static final String LOG_ERROR = "error";

    /**
     * KEY_ERROR is a boolean in every reply, and KEY_ERROR_MESSAGE holds the text shown when it is
     * true; KEY_TOKEN names both the request parameter and the stored preference.
     */
    public static final String KEY_ERROR = "error";
    public static final String KEY_ERROR_MESSAGE = "error_msg";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_LANGUAGE = "language";

    /**
     * False when no network is active, because getActiveNetworkInfo then returns null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void styleText(Context context, TextView view) {
        view.setTextColor(context.getResources().getColor(R.color.accent));
    }

    public static void styleView(Context context, View view) {
        view.setBackground(context.getResources().getDrawable(R.drawable.styled_button));
    }

    /**
     * The status number indexes the array directly, so each array's entries must follow the status
     * codes; for example, status 3 gives Sent and status 4 gives Received in the title array.
     */
    public static String getStatusTitle(int status, Context context) {
        return statusText(R.array.status_title, status, context);
    }

    public static String getStatusHeader(int status, Context context) {
        return statusText(R.array.status_header, status, context);
    }

    public static String getStatusDetail(int status, Context context) {
        return statusText(R.array.status_detail, status, context);
    }

    /**
     * A status outside the array, whether negative or past its end, yields an empty string rather
     * than an ArrayIndexOutOfBoundsException.
     */
    private static String statusText(int arrayId, int status, Context context) {
        String[] texts = context.getResources().getStringArray(arrayId);
        return status >= 0 && status < texts.length ? texts[status] : "";
    }
}
