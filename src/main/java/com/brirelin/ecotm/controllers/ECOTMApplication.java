package com.brirelin.ecotm.controllers;

import android.app.Application;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application EcoTM : porte la file de requêtes Volley partagée par tous les écrans
 */
public class ECOTMApplication extends Application {

    private static ECOTMApplication mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so getInstance returns this instance to
        // every screen and background task.
        mInstance = this;
    }

    public static synchronized ECOTMApplication getInstance() {
        return mInstance;
    }

    /**
     * The queue is created on first use with the application context, so it outlives any single
     * screen. Synchronized so two threads get the same queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Queues the request with timeoutMs as its socket timeout and no retry.
     */
    public <T> void addToRequestQueue(Request<T> req, int timeoutMs) {
        // With zero retries a timed-out request is not sent twice. With caching off every call
        // reaches the server.
        req.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }
}
