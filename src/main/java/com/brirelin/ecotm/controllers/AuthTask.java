/*
 * Fetches the body of a GET request to a URL chosen by the caller on a background thread, then
 * hands it to a listener on the UI thread. doInBackground queues a Volley StringRequest whose
 * RequestFuture acts as both the success and the error listener, and then blocks on it.
 * onPostExecute forwards the result unchanged.
 */
package com.brirelin.ecotm.controllers;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.brirelin.ecotm.utils.Parameters;

/**
 * Classe permettant d'exécuter une requête String vers le serveur à partir d'un URL choisi dans une tache de fond
 */
public class AuthTask extends AsyncTask<Void, Void, String> implements Parameters {
    private String mUrl;

    private final AuthTaskFinishedListener mFinishedListener;
    private Activity mActivity;

    public AuthTask(AuthTaskFinishedListener finishedListener, Activity activity, String url) {
        mFinishedListener = finishedListener;
        mActivity = activity;
        mUrl = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        // This stays empty when the request or the wait fails, so the listener gets "" both for a
        // failed call and for an empty reply.
        String response = "";
        try {

            Log.e("EcoTM", "downloadResources - urlAuth = " + mUrl);
            RequestFuture<String> future = RequestFuture.newFuture();

            StringRequest request = new StringRequest(Request.Method.GET, mUrl, future, future);

            int socketTimeout = 5000;
            ECOTMApplication.getInstance().addToRequestQueue(request, socketTimeout);
            // An error reply makes get throw an ExecutionException, which the catch below absorbs.
            response = future.get(); // blocks until the request completes

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        mFinishedListener.onAuthTaskFinishedListener(response);
    }

    public interface AuthTaskFinishedListener {
        void onAuthTaskFinishedListener(String response);
    }

}
