/*
 * Runs the driver login screen, where credentials are typed or filled from a scanned QR code.
 * Pressing validate stores the trimmed login and password in SessionUserUtils, then chains four
 * asynchronous tasks, each started from the previous one's finished callback: a host-online check,
 * a server version check, authentication and a data download. Progress is shown by the loading
 * panel, made visible before authentication and hidden again on any authentication failure or when
 * the data download ends. On success the next screen is BadgeNFCActivity or
 * ListEntreeEcotriActivity, depending on a parameter.
 */
package com.brirelin.ecotm.vues;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.AuthTask;
import com.brirelin.ecotm.controllers.GetDataTask;
import com.brirelin.ecotm.controllers.GetVersionTask;
import com.brirelin.ecotm.controllers.HostOnlineChecker;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the listener of all four tasks it launches, so each task reports back here, and each
 * callback decides whether the chain goes on.
 */
public class IdentificationQRCodeActivity extends ActivityBase implements
		AuthTask.AuthTaskFinishedListener, GetDataTask.GetDataTaskFinishedListener,
        HostOnlineChecker.HostOnlineCheckerFinishedListener, GetVersionTask.GetVersionTaskFinishedListener {

	private Button scanButton;
	private EditText txtLoginQrCode;
	private EditText txtPasswordQrCode;
	private Button btnValiderQrCode;
	/**
	 * Read once in onCreate; when true, or when the stored driver key is not positive, the driver
	 * key is reset to 0.
	 */
	private boolean isDeconnected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Views are looked up only after setContentView; the inherited navigation buttons are also
		// used below, so they must exist in ActivityBase by this point.
		setContentView(R.layout.activity_qrcode);

        findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);

		isDeconnected = SessionUserUtils.isUserSessionDeconnect();

		// A key of 0 or less already counts as logged out, so both cases end with the key at 0.
		if (isDeconnected || SessionUserUtils.getClefChauffeur() <= 0) {
			// Reset du code Chauffeur (déconnexion réelle)
			SessionUserUtils.setClefChauffeur(0);
		}

		hideButton(btnPrecedent);
		hideButton(btnSuivant);
		btnPrecedent.setOnClickListener(this);
		btnApp.setOnClickListener(this);
		hideButton(btnTitreApp);
		hideButton(btnQuitApp);
		hideButton(btnRefreshApp);
		hideButton(btnTitreApp);
		btnSuivant.setOnClickListener(this);
		titreTextView.setText("");

		// bouton scan QR code

		scanButton = (Button) findViewById(R.id.btn_get_barcode);
		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scans QR codes only, with no beep and with the barcode image kept; the result
				// comes back through onActivityResult.
				IntentIntegrator integrator = new IntentIntegrator(
						IdentificationQRCodeActivity.this);
				integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
				integrator.setBeepEnabled(false);
				integrator.setBarcodeImageEnabled(true);
				integrator.initiateScan();
			}
		});

		// champ txt_login

		txtLoginQrCode = (EditText) findViewById(R.id.txt_login_barcode);

		// champ txt_password

		txtPasswordQrCode = (EditText) findViewById(R.id.txt_password_barcode);

		// Prefills both fields from the session, so a later visit shows the last credentials
		// entered.
		txtLoginQrCode.setText(SessionUserUtils.getLogin());
		txtPasswordQrCode.setText(SessionUserUtils.getPassword());

		// champ bouton_valider

		btnValiderQrCode = (Button) findViewById(R.id.btn_valider_barcode);
		btnValiderQrCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				validerBarCode();
			}
		});

		// Enables validation only when neither field is blank after trimming.
		if (!txtLoginQrCode.getText().toString().trim().equals("")
				&& !txtPasswordQrCode.getText().toString().trim().equals("")) {
			btnValiderQrCode.setEnabled(true);
		}

		// The same test runs after every edit of either field, so the button follows the current
		// field contents; programmatic setText in initializeLogin also fires it.
		txtLoginQrCode.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

				if (txtLoginQrCode.getText() == null
						|| txtLoginQrCode.getText().toString().trim()
								.equals("")
						|| txtPasswordQrCode.getText() == null
						|| txtPasswordQrCode.getText().toString().trim()
								.equals("")) {
					btnValiderQrCode.setEnabled(false);
				} else {
					btnValiderQrCode.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		txtPasswordQrCode.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

				if (txtLoginQrCode.getText() == null
						|| txtLoginQrCode.getText().toString().trim()
								.equals("")
						|| txtPasswordQrCode.getText() == null
						|| txtPasswordQrCode.getText().toString().trim()
								.equals("")) {
					btnValiderQrCode.setEnabled(false);
				} else {
					btnValiderQrCode.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		// Masks the password field's characters while keeping its text as stored.
		txtPasswordQrCode
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
	}

	@Override
	protected void onPause() {
		// Re-applies the enable rule, since the button may have been disabled while the activity
		// was away.
		if (!txtLoginQrCode.getText().toString().trim().equals("")
				&& !txtPasswordQrCode.getText().toString().trim().equals("")) {
			btnValiderQrCode.setEnabled(true);
		}
		// Each release here matches the acquire in onResume, keeping one acquire and one release
		// per visible period.
		wl.release();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (!txtLoginQrCode.getText().toString().trim().equals("")
				&& !txtPasswordQrCode.getText().toString().trim().equals("")) {
			btnValiderQrCode.setEnabled(true);
		}
		wl.acquire();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Vibration

		Vibrator vib = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Every click vibrates for 500 ms; the quit button gets a second 500 ms vibration before
		// the confirmation dialog.
		vib.vibrate(500);

		switch (v.getId()) {

		case R.id.btn_quit_app:
			vib.vibrate(500);
			// btnQuitApp is hidden in onCreate, so this case runs only if that button is shown
			// again.
			confirmAction(
					getString(R.string.TXT_TITRE_CONFIRM_QUIT_APP),
					getString(R.string.TXT_MESSAGE_DECONNEXION));
			break;
		}
	}

	/**
	 * Does nothing when no view has focus, because a window token is needed to dismiss the
	 * keyboard.
	 */
	private void hideKeyboard() {
		// Masque le clavier si une vue a le focus
		View view = this.getWindow().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@SuppressWarnings("deprecation")
    private void validerBarCode() {

		hideKeyboard(this);

		SessionUserUtils.setLogin(txtLoginQrCode.getText().toString().trim());
		SessionUserUtils.setPassword(txtPasswordQrCode.getText().toString().trim());

		SessionUserUtils.getMpPreferences(getApplicationContext(),
				SessionUserUtils.getLogin(), SessionUserUtils.getPassword());

		if (!txtLoginQrCode.getText().toString().trim().equals("")
				&& !txtPasswordQrCode.getText().toString().trim().equals("")) {
			btnValiderQrCode.setEnabled(true);
		}

		// Lancement de l'authentification si le réseau est disponible
        hostOnLineChecker();

	}

    private void showNetworkErrorToast() {
        Toast toast = Toast.makeText(IdentificationQRCodeActivity.this, getString(R.string.TXT_MSG_QRCODE), Toast.LENGTH_LONG);
        // Shows the shared toastTextView, centred 60 pixels below the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 60);
        toastTextView.setText(getString(R.string.TXT_MSG_QRCODE));
        toast.setView(toastTextView);
        toast.show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Returns null for results that are not from a scan, which then go to the superclass.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		if (scanResult != null) {
			// handle scan result
			if (scanResult.getContents() == null) {
				Toast.makeText(this,
						getString(R.string.TXT_MSG_PROBLEME_SCAN),
						Toast.LENGTH_SHORT).show();
			} else {
				// handle scan result
				Log.e("EcoTM", "FORMAT DU SCAN : "
						+ scanResult.getFormatName());

				initializeLogin(scanResult.getContents().trim());

			}
		} else {
			// else continue with any other code you need in the method
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Expects at least three lines: an application tag, a login and a password. For example,
	 * "ecobm\nuser1\nsecret" splits into three parts; the tag upper-cased is "ECOBM", so user1 and
	 * secret fill the fields, and any fourth line is ignored.
	 */
	private void initializeLogin(String barCode) {

		String appli;
		String login;
		String pwd;

		String[] datas = barCode.split("\n");

		// Fewer than three lines, including a single line with no newline, shows the scan-problem
		// toast and leaves the fields unchanged.
		if (datas.length >= 3) {
			appli = datas[0];
			login = datas[1];
			pwd = datas[2];

			// The tag is compared trimmed and without regard to case, so " EcoBm " is accepted.
			if (appli == null || appli.trim().equals("")
					|| !appli.toUpperCase().trim().equals("ECOBM")) {
				Toast toast = Toast.makeText(
						IdentificationQRCodeActivity.this, "QRCode invalide",
						Toast.LENGTH_SHORT);
				toastTextView.setText("QRCode invalide");
				toast.setView(toastTextView);
				toast.show();
			} else {

				// A blank login or password in the code leaves the fields as they were, with no
				// message.
				if (!login.trim().equals("") && !pwd.trim().equals("")) {
					btnValiderQrCode.setEnabled(true);

					txtLoginQrCode.setText(login.replaceAll("\n", ""));
					txtPasswordQrCode.setText(pwd.replaceAll("\n", ""));

				}
			}

		} else {
			Toast toast = Toast.makeText(IdentificationQRCodeActivity.this,
					getString(R.string.TXT_MSG_PROBLEME_SCAN),
					Toast.LENGTH_SHORT);
			toastTextView.setText(getString(R.string.TXT_MSG_PROBLEME_SCAN));
			toast.setView(toastTextView);
			toast.show();
		}

	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

    private void hostOnLineChecker() {

        HostOnlineChecker checker = new HostOnlineChecker(IdentificationQRCodeActivity.this,
                IdentificationQRCodeActivity.this);
        checker.execute();
    }

    @Override
    public void onHostOnlineCheckerFinishedListenerFinished(boolean onLine) {

        // Offline stops the chain with a toast and never shows the loading panel.
        if (!onLine) {
            showNetworkErrorToast();
        } else {
            getVersion();
        }
    }

    private void getVersion() {
        GetVersionTask getVersionTask = new GetVersionTask(this, this);
        getVersionTask.execute();

    }

    /**
     * Compares the installed version name with the version string returned by the server.
     */
    @Override
    public void onGetVersionTaskFinishedListener(String data) {

        String versionServeur;
        String versionAppli = null;

        PackageInfo pInfo;
        try {

            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionAppli = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            // If the package lookup fails, an empty app version is passed to Utils.isUpToDate.
            versionAppli = "";
        }

        versionServeur = data;

        if (!Utils.isUpToDate(versionAppli, versionServeur)) {

            SessionUserUtils.setIncompatibleVersion(true);
            SessionUserUtils.setVersionAppli(versionAppli);
            SessionUserUtils.setVersionServeur(versionServeur);

            // The message puts the app version, a localized explanation and the server version in
            // that order, separated by spaces.
            String errorMsg = SessionUserUtils.getVersionAppli() + " " + getResources().getString(R.string.txt_erreur_version) + " " + SessionUserUtils.getVersionServeur();

            Intent intent = new Intent(getApplicationContext(), IncompatibleVersionActivity.class);
            intent.putExtra("ERROR_MSG", errorMsg);

            // Finishing before starting the incompatible-version screen removes this activity from
            // the back stack.
            finish();
            startActivity(intent);

        } else {

            // The panel stays visible until authentication fails or the data download ends.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            authTask();
        }
    }

    private void authTask() {

        String login = txtLoginQrCode.getText().toString().trim();
        String pwd = txtPasswordQrCode.getText().toString().trim();

        String baseUrl = Utils.getUrlServer(this) + URL_JSON_USER;
        // Login and password become URL path segments after Uri.encode; "a b" becomes "a%20b", and
        // a slash inside a value becomes %2F, so it cannot split the path.
        String url = baseUrl + Uri.encode(login) + "/" + Uri.encode(pwd);
        Log.e("EcoTM", "url = " + baseUrl);

        AuthTask authTask = new AuthTask(IdentificationQRCodeActivity.this, IdentificationQRCodeActivity.this, url);
        authTask.execute();
    }

    @Override
    public void onAuthTaskFinishedListener(String data) {

        // Null, blank or "0" replies are shown as wrong credentials and hide the loading panel.
        if (data == null || data.trim().equals("") || data.trim().equals("0")) {

            Toast toastError = Toast.makeText(
                    IdentificationQRCodeActivity.this,
                    getString(R.string.TXT_LOGIN_PASSWORD_INCORRECT),
                    Toast.LENGTH_LONG);
            toastTextView
                    .setText(getString(R.string.TXT_LOGIN_PASSWORD_INCORRECT));
            toastError.setView(toastTextView);
            toastError.show();
            findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);

        } else {

            String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + LOG_FILENAME;

            try {
                // The raw reply is written to a file under the app's files directory before it is
                // parsed.
                SessionUserUtils.saveSessionToFile(data, path, true);
            } catch (PackageManager.NameNotFoundException e) {
            }

            // The reply is taken as the driver key; it is stored even when not positive, so a
            // negative reply also leaves the session without a usable key.
            int userId = Integer.parseInt(data);
            SessionUserUtils.setClefChauffeur(userId);

            if (userId > 0) {

                // A new login clears the logged-out flag and any previous client or truck
                // selection.
                SessionUserUtils.setUserSessionDeconnect(false);
                SessionUserUtils.setClientSelected(null);
                SessionUserUtils.setCamionSelected(null);

                // Stores the login time as day/month/year, then the French word à, then
                // hours:minutes:seconds, using French locale.
                SessionUserUtils.setInfosMiseAJour(new SimpleDateFormat("dd/MM/yyyy à HH:mm:ss", Locale.FRENCH).format(new Date()));

                // Changement utilisateur
                Toast toast = Toast.makeText(IdentificationQRCodeActivity.this, getString(R.string.TXT_MSG_CHANGE_USER), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 60);
                toastTextView.setText(getString(R.string.TXT_MSG_CHANGE_USER));
                toast.setView(toastTextView);
                toast.show();

                SharedPreferences settings = PreferenceManager
                        .getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = settings.edit();

                String login = txtLoginQrCode.getText().toString().trim();
                String pwd = txtPasswordQrCode.getText().toString().trim();

                editor.putInt("userId", userId);
                editor.putString("login", login);
                editor.putString("pwd", pwd);
                // apply writes the preferences in the background, so getDataTask starts without
                // waiting for the write.
                editor.apply();

                getDataTask();

            } else {
                Toast toastError = Toast.makeText(
                        IdentificationQRCodeActivity.this,
                        getString(R.string.TXT_LOGIN_PASSWORD_INCORRECT),
                        Toast.LENGTH_LONG);

                toastTextView.setText(getString(R.string.TXT_LOGIN_PASSWORD_INCORRECT));
                toastError.setView(toastTextView);
                toastError.show();
                findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void getDataTask() {

        GetDataTask getDataTask;
        // The driver key is appended to the list URL, so a key of 42 gives a URL ending in 42.
        String url = Utils.getUrlServer(this) + URL_JSON_LIST_CAMION_CLIENT + SessionUserUtils.getClefChauffeur();

        Log.e("urlData", url);
        getDataTask = new GetDataTask(IdentificationQRCodeActivity.this, IdentificationQRCodeActivity.this, url);

        getDataTask.execute();
    }

    @Override
    public void onGetDataTaskFinishedListener(String data) {

        // The downloaded data is not read here; the loading panel is hidden and the next screen is
        // chosen by the IDENTIFICATIONBADGE parameter alone.
        findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);

        if (Utils.getParam("IDENTIFICATIONBADGE")) {

            Intent i = new Intent(getApplicationContext(),
                    BadgeNFCActivity.class);

            // This activity is not finished, so it stays below the new screen in the back stack.
            startActivity(i);
        } else {

            Intent i = new Intent(getApplicationContext(),
                    ListEntreeEcotriActivity.class);

            startActivity(i);
        }
    }
}
