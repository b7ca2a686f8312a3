/*
 * Background task that fetches a JSON array by GET and blocks its worker thread until the answer
 * arrives, so the array becomes the task result. The request goes through the shared queue with a
 * 5000 ms timeout and no retry; any failure yields null.
 */
package com.brirelin.ecotm.controllers;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONArray;

/**
 * Tache de fond qui renvoie le tableau JSON lu à l'URL donnée (null en cas d'erreur)
 */
public class ThreadArray extends AsyncTask<Void, Void, JSONArray> {

    private final String mUrl;

    public ThreadArray(String url) {
        mUrl = url;
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        try {
            RequestFuture<JSONArray> future = RequestFuture.newFuture();
            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, mUrl, null, future, future);
            ECOTMApplication.getInstance().addToRequestQueue(request, 5000);
            // The wait happens in doInBackground, off the main thread where Volley delivers its
            // answers, so it can end.
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
