/*
 * Fetches the server's version string on a background thread and passes it to a listener on the UI
 * thread. The URL is Utils.getUrlServer for the given activity followed by URL_VERSION. The body
 * of a Volley GET is awaited through a RequestFuture, and any failure leaves the result as "".
 */
package com.brirelin.ecotm.controllers;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.brirelin.ecotm.utils.Parameters;
import com.brirelin.ecotm.utils.Utils;

/**
 * Classe permettant de recuperer la version serveur dans une tache de fond
 */
public class GetVersionTask extends AsyncTask<Void, Void, String> implements Parameters {

    private final GetVersionTaskFinishedListener mFinishedListener;
    private Activity mActivity;

    public GetVersionTask(GetVersionTaskFinishedListener finishedListener, Activity activity) {
        mFinishedListener = finishedListener;
        mActivity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {

        // The listener gets this empty string when building the URL, the request or the wait
        // fails.
        String response = "";

        try {
            String urlVersion = Utils.getUrlServer(mActivity) + URL_VERSION;
            Log.e("EcoTM", "downloadResources - urlVersion = " + urlVersion);

            RequestFuture<String> future = RequestFuture.newFuture();

            StringRequest request = new StringRequest(Request.Method.GET, urlVersion, future, future);

            int socketTimeout = 5000;
            ECOTMApplication.getInstance().addToRequestQueue(request, socketTimeout);
            // The wait has no limit of its own. An error reply surfaces as an exception, which is
            // caught below.
            response = future.get(); // blocks until the request completes

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        mFinishedListener.onGetVersionTaskFinishedListener(response);

    }

    public interface GetVersionTaskFinishedListener {
        void onGetVersionTaskFinishedListener(String response);
    }

}
