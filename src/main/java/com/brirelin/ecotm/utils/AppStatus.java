/*
 * Decides whether the app can reach its server: isOnline reads the active network from
 * ConnectivityManager, then requires that the server URL, and an optional second test URL, answer
 * a GET with status 200, and that Connectivity.isConnectionFast accepts the network type.
 * getInstance hands every caller one shared instance and stores the given Context in a static
 * field. isOnline keeps the manager and network infos in instance fields, and isURLAccessible
 * reuses that manager, fetching one itself only when none is stored yet. An exception thrown
 * inside isOnline makes it return false.
 */
package com.brirelin.ecotm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

// Classe qui verifie s'il y a une connexion et vérifie si le serveur est accessible
public class AppStatus {
	/**
	 * Created eagerly, so every caller of getInstance shares these fields and the results of the
	 * last call.
	 */
	private static AppStatus instance = new AppStatus();

	/**
	 * Static and replaced on each getInstance call; the methods shown take their own Context
	 * parameter instead of reading it.
	 */
	static Context context;

	/**
	 * Filled by isOnline and fetched lazily by isURLAccessible when that method runs first.
	 */
	ConnectivityManager connectivityManager;
	boolean connected = false;
	NetworkInfo wifiInfo;
	NetworkInfo mobileInfo;

	public static AppStatus getInstance(Context ctx) {
		context = ctx;
		return instance;
	}

	// Fonction qui determine s'il y a une connexion et si le serveur est accessible
	public boolean isOnline(Context ctx, String url, String urlTestUser, boolean isUrlSecure) {
		// Starts false, so a blank url or an exception both report offline.
		boolean isConnected = false;

		try {

			Log.e("EcoTM" , "urlTestUser =" + url);

			connectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobileInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// getNetworkInfo returns null on devices without a Wi-Fi radio.
			if (wifiInfo != null && wifiInfo.isConnected()) {
				Log.i("Etats ", "Etats WIFI");
			}
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			// A missing active network gives null here, which counts as not connected.
			connected = netInfo != null && netInfo.isAvailable()
					&& netInfo.isConnectedOrConnecting();

			// A null or blank server URL returns false without any network request.
			if (url == null || url.trim().equals("")) {
				isConnected = false;
			} else {
				if (urlTestUser == null || urlTestUser.trim().equals("")) {
					// The && chain short-circuits: with no link no request is made, and a 404 from
					// the server returns false before isConnectedFast is called.
					isConnected = (connected) && isURLAccessible(ctx, url, isUrlSecure) && isConnectedFast(ctx);
				} else {
					// Both URLs must answer 200, each allowed up to 3000 ms to connect and 3000 ms
					// to read, so the check can take about twelve seconds.
					isConnected = (connected) && isURLAccessible(ctx, url, isUrlSecure) && isURLAccessible(ctx, urlTestUser, isUrlSecure) && isConnectedFast(ctx);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		if (isConnected) {
			Log.i("Status Connexion::", url);
		} else {

			Log.i("Status Connexion::", "Hors ligne");
		}

		return isConnected;
	}

	// Fonction qui permet de vérifier si le serveur est accessible
	public boolean isURLAccessible(Context ctx, String urlServer, boolean isUrlSecure) {
		boolean isAccessible = false;

		// Tags sockets opened by this thread for TrafficStats accounting; the tag stays set on the
		// thread after return.
		TrafficStats.setThreadStatsTag(1000);

		Log.e("AppStatus", "isURLAccessible = " + urlServer);

		if(connectivityManager == null){
			connectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// isConnected is stricter than the connected-or-connecting test in isOnline.
		if (netInfo != null && netInfo.isConnected()) {
			try {
				URL url = new URL(urlServer);

				if (isUrlSecure) {
					// isUrlSecure must match the URL scheme: an http URL fails this cast with a
					// ClassCastException, which is not caught here.
					HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
					urlc.setConnectTimeout(3000);
					urlc.setReadTimeout(3000);
					urlc.setRequestMethod("GET");
					urlc.setDoInput(true);
					urlc.connect();

					// Only exactly 200 counts; a 204 or 404 leaves the result false.
					if (urlc.getResponseCode() == 200) {
						Log.e("AppStatus.", "isURLAccessible - response = " + urlc.getResponseCode());
						isAccessible = true;
					}
					urlc.disconnect();
				} else {
					HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
					// Both branches wait 3000 ms at most to connect and to read.
					urlc.setConnectTimeout(3000);
					urlc.setReadTimeout(3000);
					urlc.setRequestMethod("GET");
					urlc.setDoInput(true);
					urlc.connect();

					if (urlc.getResponseCode() == 200) {
						Log.e("AppStatus.", "isURLAccessible - response = " + urlc.getResponseCode());
						isAccessible = true;
					}
					urlc.disconnect();
				}

			} catch (MalformedURLException e1) {
				// A bad URL or an I/O failure such as a timeout leaves the result false.
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.e("AppStatus", "isURLAccessible - Fin");
		return isAccessible;
	}

	// Fonction qui vérifie si on a une connexion rapide
	public static boolean isConnectedFast(Context context) {
		// Static and independent of the instance fields, so it can be called without getInstance.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected() && Connectivity
				.isConnectionFast(info.getType(), info.getSubtype()));
	}

}
