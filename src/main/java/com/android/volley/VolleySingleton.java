/*
 * Holds one process-wide Volley RequestQueue. getInstance creates the holder on its first call and
 * ignores the context passed on later calls. The queue itself is built lazily by the first
 * getRequestQueue or addToRequestQueue.
 */
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

/**
 * One process-wide request queue, created on the application context at first use.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context ctx;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // Keeps the application context, so the process-wide instance does not keep the caller's
        // Activity alive.
        ctx = context.getApplicationContext();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
