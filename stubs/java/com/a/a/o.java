package com.a.a;

/**
 * Stand-in for Volley's shrunk Response: only its two listener types, which com.a.a.a.i hands on
 * to Volley's own.
 */
public class o {
    /** Response listener. */
    public interface b<T> {
        void a(T response);
    }

    /** Error listener. */
    public interface a {
        void a(t error);
    }
}
