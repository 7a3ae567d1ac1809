package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarato.forumjatenggayeng.act.ord.orddetact;
import com.drarato.forumjatenggayeng.hlp.AppUtils;
import com.drarato.forumjatenggayeng.hlp.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * Launcher: starts the app under Robolectric. It starts the order server stand-in, stores a signed-in
 * session as the sign-in screen would (unless -DsignedIn=false), opens orddetact on the order id
 * -Dorder and prints the visible texts with their ids. Each id name in -Dtap (comma separated) is
 * then tapped in turn, and the screen is printed again, or the screen that the tap opened with its
 * extras. -Dlocale=in-ID sets the default locale.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        OrderServer.start();
        if (System.getProperty("locale") != null) {
            Locale.setDefault(Locale.forLanguageTag(System.getProperty("locale")));
        }
        if (!"false".equals(System.getProperty("signedIn"))) {
            signIn(RuntimeEnvironment.getApplication());
        }
        Activity activity = open(System.getProperty("order"));
        Toast toast = show(activity, null);
        String taps = System.getProperty("tap", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            System.out.println("\n> tap " + tap);
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
            toast = show(activity, toast);
        }
    }

    /** Stores the session that the sign-in screen stores for the data file's user. */
    public static void signIn(Context context) {
        context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SessionManager.KEY_LOGGED_IN, true).putString(AppUtils.KEY_TOKEN, "demo-token").commit();
    }

    public static Activity open(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), orddetact.class).putExtra(AppUtils.EXTRA_ORDER_ID, orderId);
        return Robolectric.buildActivity(orddetact.class, intent).setup().get();
    }

    /** Runs the main looper until done holds, for five seconds at most. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Toast show(Activity activity, Toast shown) throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        settle(() -> System.currentTimeMillis() > end);
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("opened: " + (started.getComponent() != null ? started.getComponent().getClassName() : started.getAction() + " " + started.getData()));
            Bundle extras = started.getExtras();
            for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
                System.out.println("  " + key + " = " + extras.get(key));
            }
        } else {
            print(activity.getWindow().getDecorView(), true);
        }
        if (ShadowToast.getLatestToast() != shown) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return ShadowToast.getLatestToast();
    }

    private static void print(View view, boolean attached) {
        if (attached && !view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                print(adapter.getView(i, null, (ViewGroup) view), false);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), attached);
            }
        }
    }
}
