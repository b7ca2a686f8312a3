/*
 * Startup screen that runs a LoadingTask and, once it reports back, decides where the app goes
 * next. startApp checks version compatibility, then restores the driver key and server URL from
 * their files. It routes to settings if the URL or port is missing, to identification if no user
 * is connected, and otherwise fetches data from a URL built from the driver key with GetDataTask.
 * That fetch's callback opens either the NFC badge screen or the entry list, depending on the
 * IDENTIFICATIONBADGE parameter.
 */
package com.brirelin.ecotm.vues;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ProgressBar;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.GetDataTask;
import com.brirelin.ecotm.controllers.LoadingTask;
import com.brirelin.ecotm.utils.Parameters;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Classe SplashActivity
 */
public class SplashActivity extends Activity implements
		LoadingTask.LoadingTaskFinishedListener,
		Parameters, GetDataTask.GetDataTaskFinishedListener {
	private ProgressBar progressBar;

	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_splash);

		// On active le strict Mode pour pouvoir faire
		// du Get et du Post en net.
		StrictMode.ThreadPolicy stMode = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// permitAll lets this thread do network and disk access without StrictMode penalties.
		StrictMode.setThreadPolicy(stMode);

		Log.i("EcoTM", "Chargement de l'application...");

		progressBar = (ProgressBar) findViewById(R.id.activity_splash_progress_bar);

		if (progress != null) {
			progress = null;
		}
		// Loading starts at once, and control comes back through onTaskFinished once the
		// LoadingTask reports to this listener.
		refreshData(true);
	}

	/**
	 * Termine le chargement de l'application.
	 */
	@Override
	public void onTaskFinished() {
		Log.e("Demarrage de l'app", "Demarrage ECOTM...");
		this.completeSplash();

	}

	/**
	 * Finalise l'écran du splashActivity
	 */
	private void completeSplash() {
		startApp();
	}

	/**
	 * Démarre l'application mobile.
	 */
	private void startApp() {

		String txtMsgConImpossible = "";

		Context context = getApplicationContext();

		// On a version mismatch the message reads '<app version> <error text> <server version>',
		// and the splash ends on the incompatibility screen without loading anything else.
		if (SessionUserUtils.isIncompatibleVersion()) {
			String appVersion = SessionUserUtils.getVersionAppli(),
					serverVersion = SessionUserUtils.getVersionServeur();
			String msg = appVersion + " "
					+ getResources().getString(R.string.txt_erreur_version)
					+ " " + serverVersion;
			Intent myIntent = new Intent(this,
					IncompatibleVersionActivity.class);
			myIntent.putExtra("ERROR_MSG", msg);
			SplashActivity.this.finish();
			startActivity(myIntent);
		} else {
			// recuperation de la clef dans le fichier session
			String filePath = context.getFilesDir().getAbsolutePath()
					+ "/" + LOG_FILENAME;
			String line = "";
			try {
				line = SessionUserUtils.saveSessionToFile(line, filePath, false);
				if (line != null && !line.trim().equals("")) {
					// The key line is split around '_': 'x_42' gives key 42, while a line without
					// exactly one '_' gives 0.
					SessionUserUtils.setClefChauffeur(line.split("_").length == 2 ? Integer
							.parseInt(line.split("_")[1]) : 0);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			// =================================
			// On essaie une connexion au serveur
			// =================================
			// recuperation de l'url saisie
			filePath = getApplicationContext().getFilesDir().getAbsolutePath()
					+ "/" + IP_FILENAME;
			String json = "";

			try {
				json = SessionUserUtils.saveSessionToFile(json, filePath, false);
			} catch (PackageManager.NameNotFoundException e) {
			}
			Log.e("TESST", json);
			if (json != null && !json.isEmpty()) {
				SessionUserUtils.setUrlServeurParam(json);
				String[] values = json.split(":");
				if (values != null && values.length == 2) {
					SessionUserUtils.setIpParam(StringUtils.substring(values[1], 2));
					SessionUserUtils.setPortParam("80");
				} else if (values != null && values.length == 3) {
					SessionUserUtils.setIpParam(StringUtils.substring(values[1], 2));
					SessionUserUtils.setPortParam(values[2]);
				}
			}

			// Si l'adresse du serveur ou le port est vide, on demande
			// de remplir les parametres
			if (SessionUserUtils.isMissingUrlOrPort()) {
				txtMsgConImpossible = getString(R.string.TXT_MSG_REMPLIR_PARAMETRES);
			}

			// ============================
			// Affichage de chaine a afficher
			// ============================
			else if (!SessionUserUtils.isConnected()) {
				txtMsgConImpossible = getString(R.string.TXT_MSG_CONNEXION_IMPOSSIBLE);
			}

			// Only the missing-parameter case leads to settings; an unreachable server still goes
			// on to identification or to the data fetch.
			boolean isMissingParameter = txtMsgConImpossible
					.trim()
					.equals(getString(R.string.TXT_MSG_REMPLIR_PARAMETRES));

			if (isMissingParameter) {
				Intent intent = new Intent(SplashActivity.this,
						ParametresActivity.class);
				startActivity(intent);
			} else {
				if (!SessionUserUtils.isUserConnected(context)) {
					Intent intent = new Intent(context,
							IdentificationQRCodeActivity.class);
					startActivity(intent);
				} else {
					getDataTask();
				}
			}
		}
	}

	private void getDataTask() {
		// Server base, list path constant and driver key are joined, so a key of 0 is sent as '0'.
		String url = Utils.getUrlServer(this)
				+ URL_JSON_LIST_CAMION_CLIENT
				+ SessionUserUtils.getClefChauffeur();
		Log.e("urlData", url);
		new GetDataTask(this, this, url).execute();
	}

	public ProgressDialog getProgress() {
		return this.progress;
	}

	@Override
	public void onGetDataTaskFinishedListener(String result) {
		// The result string is not used here; the badge parameter alone chooses the next screen.
		if (Utils.getParam("IDENTIFICATIONBADGE")) {
			startActivity(new Intent(getApplicationContext(),
					BadgeNFCActivity.class));
		} else {
			startActivity(new Intent(getApplicationContext(),
					ListEntreeEcotriActivity.class));
		}
	}

	public void refreshData(boolean isForced) {
		Log.e("refresh data", "Data refresh");
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy",
				Locale.FRENCH);
		Date now = new Date();
		String dateNow = sdfDate.format(now);

		Calendar cal = Calendar.getInstance();
		// Subtracting a day through Calendar rolls over month and year boundaries correctly.
		cal.add(Calendar.DATE, -1);
		Date previousDay = cal.getTime();
		String datePreviousDate = sdfDate.format(previousDay);

		// Produces /0/0/0/0/0/1/today/yesterday/today/0/0 with dd-MM-yyyy dates, and the same
		// suffix is also kept in SessionUserUtils.
		String suiteParams = "/0/0/0/0/0/1/" + dateNow + "/"
				+ datePreviousDate + "/" + dateNow + "/0/0";

		SessionUserUtils.setSuiteParams(suiteParams);

		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// waiting behind them on the default serial executor.
		new LoadingTask(progressBar, this, this, isForced, suiteParams)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}
}
