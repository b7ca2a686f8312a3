/*
 * Checks that the server answers. When saved credentials exist, it then fires two Volley requests,
 * one for the server version and one for the driver login, and waits for both before the listener
 * runs. Results go into SessionUserUtils: the connection and disconnect flags, a version mismatch,
 * the driver key and the time of the update. With no saved login or password, it opens
 * IdentificationQRCodeActivity instead and sends no request. onPostExecute calls onTaskFinished
 * whatever happened.
 */
package com.brirelin.ecotm.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brirelin.ecotm.utils.AppStatus;
import com.brirelin.ecotm.utils.Parameters;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;
import com.brirelin.ecotm.vues.IdentificationQRCodeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Classe permettant d'effectuer une action dans une tache de fond
 * Permet de recuperer des informations chauffeur
 */
public class LoadingTask extends AsyncTask<String, Integer, Integer> implements Parameters {

    private final LoadingTaskFinishedListener finishedListener;
    private Activity activity;
    /**
     * When true, a non-blank login reply clears the selected client and Camion in the session.
     */
    private boolean isParam;
    private String suiteParam;


    public LoadingTask(ProgressBar spinner, LoadingTaskFinishedListener finishedListener, Activity activity, boolean isDefinirParametres, String suiteParam) {
        this.isParam = isDefinirParametres;
        this.suiteParam = suiteParam;
        this.activity = activity;
        this.finishedListener = finishedListener;

    }

    @Override
    protected Integer doInBackground(String... params) {
        Log.e("ECOTM", "doInBackground debut");
        AppStatus status = new AppStatus();//controle android
        String urlTest = Utils.getUrlServer(activity) + "EcoMobile";
        Log.e("ECOTM", "doInBackground urlTest = " + urlTest);
        //test if the server is on
        if (status.isOnline(activity, urlTest,"", SessionUserUtils.isIsHttps())) {
            SessionUserUtils.setConnected(true);
            downloadResources();//the server is on, let s get datas
        }
        else {
            Log.e("Deconnect IDUSER:  ","KO3");
            SessionUserUtils.setConnected(false);
            SessionUserUtils.setUserSessionDeconnect(true);
        }//else
        Log.e("ECOTM", "doInBackground fin");
        // The result is always 1, so callers learn the outcome only through SessionUserUtils.
        return 1;
    }

    private void downloadResources() {
        Log.e("ECOTM", "downloadResources debut");
        String login = "";
        String password = "";
        //Recuperation de la session
        HashMap<String, String> mapPersistanceLogin = SessionUserUtils.getMpPreferences(activity, SessionUserUtils.getLogin(), SessionUserUtils.getPassword());
        if (mapPersistanceLogin != null) {
            login = mapPersistanceLogin.get("prefLoginEcorec");
            password = mapPersistanceLogin.get("prefPasswordEcorec");
        }

        // An empty login or password means there are no usable credentials. The activity is
        // started and the method returns without sending anything or waiting.
        if (login.equals("") || password.equals("")) {
            //on ouvre la vue qui permet de se connecter avec le QR Code
            Intent i = new Intent(activity, IdentificationQRCodeActivity.class);
            activity.startActivity(i);
        }
        else {
            // doInBackground waits for both answers, so the listener runs once they are handled
            final CountDownLatch answers = new CountDownLatch(2);
            //requete ou on va recuperer la version vers le serveur
            String urlVersion = Utils.getUrlServer(activity) + URL_VERSION;
            Log.e("ECOTM", "downloadResources - urlVersion = " + urlVersion);
            // If the package lookup fails, the installed versionName stays "", and
            // Utils.isUpToDate then compares that value against the server reply.
            StringRequest requestStringVersion = new StringRequest(com.android.volley.Request.Method.GET, urlVersion, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    //si la version APK sur le device n'est pas a jour par rapport a celle du serveur,
                    // on le signale ; la tache se termine une fois les deux reponses recues
                    PackageManager pm = activity.getPackageManager();
                    String versionCode = "";
                    try {
                        versionCode  =  pm.getPackageInfo(activity.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // On a mismatch, the flag and both version strings are stored. A matching
                    // version changes nothing.
                    if (!Utils.isUpToDate(versionCode, response)) {
                        SessionUserUtils.setIncompatibleVersion(true);
                        SessionUserUtils.setVersionAppli(versionCode);
                        SessionUserUtils.setVersionServeur(response);
                    }
                    // Each listener of this request counts down once, and the login request does
                    // the same, so the await below returns after both have ended.
                    answers.countDown();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed version request leaves the compatibility flags untouched.
                    answers.countDown();
                }
            });

            // This is shorter than the 2500 given to the login request below.
            int socketTimeout = 1500;//request timeout
            ECOTMApplication.getInstance().addToRequestQueue(requestStringVersion, socketTimeout);

            //requete pour connecter le chauffeur
            String urlSession = Utils.getUrlServer(activity) + URL_JSON_USER + Uri.encode(login) + "/" + Uri.encode(password);
            Log.e("test laatr", "test laatr avant requeststring");
            // The login and password are passed through Uri.encode. For example, a password "a/b"
            // is sent as "a%2Fb" and does not add a path segment.
            StringRequest requestString = new StringRequest(com.android.volley.Request.Method.GET, urlSession, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("EcoTM", response);
                    // A blank reply only counts down, leaving the driver key and the flags as they
                    // were.
                    if (response != null && !response.trim().equals("")) {

                        Log.e("test laatr response", response);

                        String fileName = activity.getApplicationContext().getFilesDir().getAbsolutePath();
                        fileName += "/" + LOG_FILENAME;
                        //Sauvegarde de la session
                        try {
                            // The raw reply is written to LOG_FILENAME in the app's files
                            // directory.
                            SessionUserUtils.saveSessionToFile(response, fileName, true);
                        }
                        catch (PackageManager.NameNotFoundException e) {
                        }

                        // The reply body is read as the driver key itself.
                        int cleChauffeur = Integer.parseInt(response);
                        SessionUserUtils.setClefChauffeur(cleChauffeur);
                        Log.e("Deconnect IDUSER:  ", "" + cleChauffeur);
                        // Only a positive key clears the disconnect flag. Zero or a negative key
                        // is still stored but leaves the flag as it was.
                        if (cleChauffeur > 0) {

                            SessionUserUtils.setUserSessionDeconnect(false);

                        }

                        if (isParam) {
                            SessionUserUtils.setClientSelected(null);
                            SessionUserUtils.setCamionSelected(null);
                        }
                        // Records when the session was refreshed, as day/month/year, then "à",
                        // then 24-hour time, in the French locale.
                        SessionUserUtils.setInfosMiseAJour(new SimpleDateFormat("dd/MM/yyyy à HH:mm:ss", Locale.FRENCH).format(new Date()));

                    }
                    answers.countDown();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a failed login request marks the session as not connected. A failed
                    // version request does not.
                    SessionUserUtils.setConnected(false);
                    answers.countDown();
                }
            });
            int socketTimeoutSession = 2500; // temps d'attente maximum
            ECOTMApplication.getInstance().addToRequestQueue(requestString, socketTimeoutSession);
            try {
                // Blocks this background thread, not the UI thread, until both requests have
                // counted down.
                answers.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        Log.e("ECOTM", "downloadResources fin");

    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.e("ECOTM", "onPostExecute debut");
        super.onPostExecute(result);
        // Called once, on the UI thread, after downloadResources has returned or been skipped.
        finishedListener.onTaskFinished();
        Log.e("ECOTM", "onPostExecute fin");
    }


    public interface LoadingTaskFinishedListener {
        void onTaskFinished(); // If you want to pass something back to the listener add a param to this method
    }


}
