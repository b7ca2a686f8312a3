/*
 * Runs Utils.isHostOnline for the given activity off the UI thread and delivers its answer to a
 * listener on the UI thread.
 */
package com.brirelin.ecotm.controllers;

import android.app.Activity;
import android.os.AsyncTask;

import com.brirelin.ecotm.utils.Utils;

/**
 * Classe permettant de vérifier dans une tache de fond si le serveur est joignable
 * ref : Utils.isHostOnline
 */
public class HostOnlineChecker extends AsyncTask<Void, Void, Boolean> {

    private final HostOnlineCheckerFinishedListener mFinishedListener;
    private Activity mActivity;

    public HostOnlineChecker(HostOnlineCheckerFinishedListener finishedListener, Activity activity) {
        mFinishedListener = finishedListener;
        mActivity = activity;
    }

    private boolean mIsHttps;

    @Override
    protected Boolean doInBackground(Void... params) {

        return Utils.isHostOnline(mActivity);

    }

    @Override
    protected void onPostExecute(Boolean response) {
        super.onPostExecute(response);

        // The Boolean from doInBackground is unboxed into the listener's primitive boolean
        // parameter.
        mFinishedListener.onHostOnlineCheckerFinishedListenerFinished(response);

    }

    public interface HostOnlineCheckerFinishedListener {
        /**
         * Called once, after the check has ended.
         */
        void onHostOnlineCheckerFinishedListenerFinished(boolean response);
    }

}
