package com.b.a.h.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Stand-in for Glide's shrunk BitmapImageViewTarget: a(bitmap) is its setResource.
 */
public class b extends BitmapImageViewTarget {
    public b(ImageView view) {
        super(view);
    }

    @Override
    protected final void setResource(Bitmap resource) {
        a(resource);
    }

    protected void a(Bitmap resource) {
        super.setResource(resource);
    }
}
