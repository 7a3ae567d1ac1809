package android.support.v4.app;

/**
 * Empty stand-in: Glide 3.7.0 names the support Fragment, which this app never hands it.
 */
public class Fragment extends android.app.Fragment {
}
