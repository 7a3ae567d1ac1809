package android.support.v4.app;

/**
 * Empty stand-in: Glide 3.7.0 names the support FragmentActivity, which this app never hands it.
 */
public class FragmentActivity extends android.app.Activity {
}
