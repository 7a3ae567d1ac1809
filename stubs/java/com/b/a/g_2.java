package com.b.a;

import android.content.Context;

import com.b.a.h.b.b;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Stand-in for the shrunk Glide entry and its request chain, handing each call on to Glide 3.7.0:
 * b(context) is with(), then a(url) load(), h() asBitmap(), a() centerCrop(), a(id) placeholder(),
 * b(id) error() and a(target) into().
 */
public class g_2 {
    private final RequestManager manager;
    private String url;
    private BitmapRequestBuilder<String, android.graphics.Bitmap> request;

    private g_2(RequestManager manager) {
        this.manager = manager;
    }

    public static g_2 b(Context context) {
        return new g_2(Glide.with(context));
    }

    public g_2 a(String url) {
        this.url = url;
        return this;
    }

    public g_2 h() {
        request = manager.load(url).asBitmap();
        return this;
    }

    public g_2 a() {
        request.centerCrop();
        return this;
    }

    public g_2 a(int placeholderId) {
        request.placeholder(placeholderId);
        return this;
    }

    public g_2 b(int errorId) {
        request.error(errorId);
        return this;
    }

    public b a(b target) {
        return request.into(target);
    }
}
