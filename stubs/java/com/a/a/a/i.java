package com.a.a.a;

import com.a.a.o;
import com.a.a.t;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Stand-in for Volley's shrunk StringRequest: a Volley 1.0.19 StringRequest whose form params come
 * from o() and which h() cancels.
 */
public class i extends StringRequest {
    public i(int method, String url, final o.b<String> listener, final o.a errorListener) {
        super(method, url, response -> listener.a(response), error -> errorListener.a(new t(error)));
    }

    /** The POST params. */
    protected Map<String, String> o() {
        return null;
    }

    @Override
    protected final Map<String, String> getParams() {
        return o();
    }

    public void h() {
        cancel();
    }
}
