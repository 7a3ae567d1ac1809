/*
 * Drives orddetact under Robolectric against a local HTTP server fed from a data file. The tests
 * check what the detail fragment shows for each order id, which buttons each status reveals, how
 * errors surface as toasts, and which screens a tap starts and with which extras. Each test first
 * reloads the server data and stores a signed-in session. Replies are delivered through the main
 * looper, so each check waits with Start.settle, which idles that looper until a condition holds
 * or time runs out.
 */
package com.drarato.forumjatenggayeng.fragment.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarato.forumjatenggayeng.R;
import com.drarato.forumjatenggayeng.hlp.AppUtils;
import com.drarato.forumjatenggayeng.hlp.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import stub.OrderServer;
import stub.Start;

/** The order screen through its host, orddetact, against the order server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {
    /**
     * Every button whose visibility depends on status, in the order shownButtons reports them; the
     * expected strings in showsButtonsByStatus follow this order, not the layout's.
     */
    private static final int[] BUTTONS = {R.id.button_receive, R.id.button_confirm_payment, R.id.button_complain,
            R.id.button_track, R.id.button_give_review, R.id.layout_horizontal_button};

    @Before
    public void setUp() throws Exception {
        // Reloading the data undoes receives made by earlier tests; for example, order 103 returns
        // to status 3 after receivesOrder moved it to 4.
        OrderServer.start();
        // Stores the token the server accepts; reportsErrors clears it to reach the signed-out
        // path.
        Start.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Stops waiting once the title is filled or any toast has shown, so a failed load does not run
     * to the full timeout. The toast count is not reset between opens within one test, so after
     * the first toast, later opens return after a single idle.
     */
    private static Activity open(String orderId) throws InterruptedException {
        Activity activity = Start.open(orderId);
        Start.settle(() -> text(activity, R.id.toolbar_title).length() > 0 || ShadowToast.shownToastCount() > 0);
        return activity;
    }

    /**
     * Expects the id to name a TextView in the current layout; a missing view throws
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * isShown also requires every ancestor to be visible, so a button inside a hidden section
     * counts as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /**
     * Joins the entry names of the shown buttons with spaces, for example "button_receive
     * button_complain button_track layout_horizontal_button" for order 103; gives an empty string
     * when none are shown.
     */
    private static String shownButtons(Activity activity) {
        StringBuilder names = new StringBuilder();
        for (int id : BUTTONS) {
            names.append(shown(activity, id) ? activity.getResources().getResourceEntryName(id) + " " : "");
        }
        return names.toString().trim();
    }

    /** Receives an order as another client of the server would. */
    private static void receiveElsewhere(String orderId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.URL_ORDER_RECEIVE).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("token=demo-token&unique_id=" + orderId).getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().close();
    }

    /**
     * Clicks the view and takes the next intent the activity started, or null when the click
     * started nothing; taking it removes it from the queue, so each tap sees only its own intent.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void viewsOrder() throws Exception {
        // Order 103 is sent: the title, header and detail come from the status arrays for status
        // 3.
        Activity activity = open("103");
        assertEquals("Sent", text(activity, R.id.toolbar_title));
        assertEquals("Your order is on its way", text(activity, R.id.order_status_header));
        assertEquals("Tap Order received once it reaches you.", text(activity, R.id.order_status_detail));
        assertEquals("INV-103", text(activity, R.id.order_no));
        // The total is the currency text and the grouped amount joined by one space, here Rp and
        // 210,000.
        assertEquals("Rp 210,000", text(activity, R.id.total_price_currency) + " " + text(activity, R.id.total_price));
        assertEquals("Kopi Muria", text(activity, R.id.supplier_name));
        // Two rows mean the adapter received both lines from the reply.
        assertEquals(2, ((ListView) activity.findViewById(R.id.list_lines)).getAdapter().getCount());
        assertEquals("JNE", text(activity, R.id.expedition_text));
        assertTrue(shown(activity, R.id.layout_dropship));
        assertEquals("Sinta", text(activity, R.id.dropship_name_text));
        assertEquals("Direct transfer", text(activity, R.id.payment_type_text));
    }

    @Test
    public void showsSectionsByType() throws Exception {
        Activity service = open("105");
        // A service order shows only the service section, with the time zero-padded as hours and
        // minutes.
        assertTrue(shown(service, R.id.layout_service) && !shown(service, R.id.layout_product) && !shown(service, R.id.layout_courrier));
        assertEquals("09:05", text(service, R.id.time_text));
        assertEquals("Come to the back door", text(service, R.id.note_service));
        assertEquals("Pay to the seller", text(service, R.id.payment_type_text));

        Activity courier = open("106");
        // A courier order hides the product and payment sections, and with no courier note it
        // hides the note label as well.
        assertTrue(shown(courier, R.id.layout_courrier) && !shown(courier, R.id.layout_product) && !shown(courier, R.id.layout_payment));
        assertEquals("Rp 25,000", text(courier, R.id.courrier_cost_text));
        assertEquals("Simpang Lima", text(courier, R.id.courrier_origin));
        assertFalse(shown(courier, R.id.courrier_note_label));

        Activity delivered = open("107");
        // Order 107 shows both the product and courier sections; its note appears under the
        // courier section, while the product note, expedition and payment stay hidden.
        assertTrue(shown(delivered, R.id.layout_product) && shown(delivered, R.id.layout_courrier));
        assertTrue(!shown(delivered, R.id.layout_expedition) && !shown(delivered, R.id.note) && !shown(delivered, R.id.layout_payment));
        assertEquals("Rp 18,000", text(delivered, R.id.courrier_cost_text));
        assertEquals("Peterongan", text(delivered, R.id.courrier_origin));
        assertEquals("Extra chili", text(delivered, R.id.courrier_note));

        Activity product = open("101");
        // A product order without shipping hides expedition and dropship, but shows the reject
        // note and the customer note.
        assertTrue(shown(product, R.id.layout_product) && !shown(product, R.id.layout_expedition) && !shown(product, R.id.layout_dropship));
        assertEquals("Stock is empty", text(product, R.id.reject_note));
        assertEquals("Please wrap it", text(product, R.id.note));
        // With 102, three payment-type texts are covered: direct transfer, pay to the seller and
        // balance.
        assertEquals("JJ balance", text(open("102"), R.id.payment_type_text));
    }

    @Test
    public void showsButtonsByStatus() throws Exception {
        // Names follow the BUTTONS order: unpaid 102 offers only payment confirmation, sent 103
        // adds receive and track, and 106 offers a review.
        assertEquals("button_complain layout_horizontal_button", shownButtons(open("101")));
        assertEquals("button_confirm_payment", shownButtons(open("102")));
        assertEquals("button_complain layout_horizontal_button", shownButtons(open("105")));
        assertEquals("button_receive button_complain button_track layout_horizontal_button", shownButtons(open("103")));
        assertEquals("button_receive button_complain layout_horizontal_button", shownButtons(open("104")));
        assertEquals("button_complain button_give_review layout_horizontal_button", shownButtons(open("106")));
    }

    @Test
    public void reportsErrors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Unknown id: the server's error_msg becomes the toast text.
        open("999");
        assertEquals("Order not found", ShadowToast.getTextOfLatestToast());

        // Clearing the preferences file signs the user out; the screen then toasts the
        // not-logged-in message, and the supplier icon starts nothing.
        app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        Activity signedOut = open("103");
        assertEquals(app.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());
        assertNull(tap(signedOut, R.id.supplier_icon));

        // A null active network makes isNetworkAvailable return false, so loading ends with the
        // no-connection toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("103");
        assertEquals(app.getString(R.string.no_connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivesOrder() throws Exception {
        Activity activity = open("103");
        // Receiving 103 at status 3 moves it to status 4, which changes the title and header and
        // removes the receive and track buttons.
        activity.findViewById(R.id.button_receive).performClick();
        Start.settle(() -> text(activity, R.id.toolbar_title).equals("Received"));
        assertEquals("Your order has arrived", text(activity, R.id.order_status_header));
        assertEquals("button_complain layout_horizontal_button", shownButtons(activity));
        // Opening the order afresh shows that the change was stored on the server and not just
        // drawn on screen.
        assertEquals("Received", text(open("103"), R.id.toolbar_title));
    }

    @Test
    public void refusedReceiveEnablesButtonAgain() throws Exception {
        // 104 is shown as receivable and then received elsewhere, so the server refuses the click
        // with its message; the button must come back enabled so the user can retry.
        Activity activity = open("104");
        View receive = activity.findViewById(R.id.button_receive);
        receiveElsewhere("104");
        receive.performClick();
        Start.settle(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("This order can't be received now", ShadowToast.getTextOfLatestToast());
        assertTrue(receive.isEnabled());

        // Offline, the click is refused before any request is sent: the toast is checked with no
        // settle, and the button stays enabled.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        receive.performClick();
        assertEquals(activity.getString(R.string.no_connection_error), ShadowToast.getTextOfLatestToast());
        assertTrue(receive.isEnabled());
    }

    @Test
    public void opensOrderScreens() throws Exception {
        Activity unpaid = open("102");
        // Ids are passed as strings, for example "102", so getStringExtra reads them back.
        assertOpens(".act.ord.orddetpayact", AppUtils.EXTRA_ORDER_ID, "102", tap(unpaid, R.id.view_detail));
        assertOpens(".act.ord.ordconpayac", AppUtils.EXTRA_ORDER_ID, "102", tap(unpaid, R.id.button_confirm_payment));

        Activity sent = open("103");
        assertOpens(".act.ord.ordtrack", AppUtils.EXTRA_ORDER_ID, "103", tap(sent, R.id.button_track));
        assertOpens(".act.ord.ordgivcomact", AppUtils.EXTRA_ORDER_ID, "103", tap(sent, R.id.button_complain));
        assertOpens(".act.ap.AppViewActivity", AppUtils.EXTRA_APP_ID, "12", tap(sent, R.id.supplier_icon));
        assertOpens(".act.ap.AppViewActivity", AppUtils.EXTRA_APP_ID, "12", tap(sent, R.id.supplier_name));
        // The message intent carries the recipient and app id as strings, and type 2 and mode 1 as
        // ints; getIntExtra returns the default 0 if an int extra is missing.
        Intent message = tap(sent, R.id.button_message);
        assertOpens(".act.msg.msgcvnac", AppUtils.EXTRA_MESSAGE_RECIPIENT, "502", message);
        assertEquals("12", message.getStringExtra(AppUtils.EXTRA_MESSAGE_APP_ID));
        assertEquals(2, message.getIntExtra(AppUtils.EXTRA_MESSAGE_TYPE, 0));
        assertEquals(1, message.getIntExtra(AppUtils.EXTRA_MESSAGE_MODE, 0));

        assertEquals("https://www.google.com/maps/dir/?api=1&origin=-6.9903,110.4229&destination=-6.984,110.4094",
                tap(open("106"), R.id.open_map).getDataString());
        // Under the in-ID locale, formatted decimals would use commas and break the
        // origin,destination pairs; the link for 107 must still use points.
        Locale.setDefault(new Locale("in", "ID"));
        Intent map = tap(open("107"), R.id.open_map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=-7.0051,110.4381&destination=-6.9869,110.4134", map.getDataString());
    }

    /**
     * Compares the class name relative to the package, for example .act.ord.ordtrack, and the
     * string extra under key.
     */
    private static void assertOpens(String activity, String key, String value, Intent intent) {
        assertEquals(activity, intent.getComponent().getShortClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    @Test
    public void reloadsAfterReview() throws Exception {
        // The review screen is started for a result under REQUEST_GIVE_REVIEW, with the order id
        // as a string extra.
        Activity activity = open("107");
        activity.findViewById(R.id.button_give_review).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        // FragmentActivity keeps the fragment's own request code in the low 16 bits.
        assertEquals(AppUtils.REQUEST_GIVE_REVIEW, forResult.requestCode & 0xffff);
        Intent review = forResult.intent;
        assertOpens(".act.ord.ordgivrevact", AppUtils.EXTRA_ORDER_ID, "107", review);

        // Receiving elsewhere first makes the reload visible: after RESULT_OK the fragment fetches
        // the order again, and the title becomes Received.
        receiveElsewhere("107");
        shadowOf(activity).receiveResult(review, Activity.RESULT_OK, null);
        Start.settle(() -> text(activity, R.id.toolbar_title).equals("Received"));
        assertEquals("Received", text(activity, R.id.toolbar_title));

        // Reloading the data returns 107 to its stored status on the server; a cancelled review
        // must not reload, so after a second of idling the screen still reads Received.
        OrderServer.start();
        shadowOf(activity).receiveResult(review, Activity.RESULT_CANCELED, null);
        long end = System.currentTimeMillis() + 1000;
        Start.settle(() -> System.currentTimeMillis() > end);
        assertEquals("Received", text(activity, R.id.toolbar_title));

        // Leaving while the reload and a receive are both in flight: neither reply reaches the
        // destroyed fragment.
        Activity left = open("107");
        // RESULT_OK starts a reload and the receive click sends a second request before the
        // fragment is removed; there is no assertion, so the test fails only if handling either
        // late reply throws.
        shadowOf(left).receiveResult(tap(left, R.id.button_give_review), Activity.RESULT_OK, null);
        left.findViewById(R.id.button_receive).performClick();
        FragmentManager manager = ((FragmentActivity) left).getSupportFragmentManager();
        // commitNow removes the fragment at once, before either reply can be delivered on the main
        // looper.
        manager.beginTransaction().remove(manager.findFragmentById(R.id.container)).commitNow();
        long later = System.currentTimeMillis() + 1000;
        Start.settle(() -> System.currentTimeMillis() > later);
    }
}
