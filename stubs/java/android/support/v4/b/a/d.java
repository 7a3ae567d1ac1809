package android.support.v4.b.a;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Stand-in for the shrunk RoundedBitmapDrawableFactory.
 */
public class d {
    public static b a(Resources res, Bitmap bitmap) {
        return new b(bitmap);
    }
}
