package com.a.a;

/**
 * Stand-in for Volley's shrunk VolleyError: carries the Volley error it came from.
 */
public class t extends Exception {
    public t(Throwable cause) {
        super(cause);
    }
}
