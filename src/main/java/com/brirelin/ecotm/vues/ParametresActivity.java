/*
 * Settings screen where the server URL is entered, saved to a file, split into scheme, host and
 * port, and stored through SessionUserUtils for the rest of the app. onCreate reads any saved URL,
 * sets the https flag, host and port from it and, unless the IS_FROM_MENU extra is set, starts
 * IdentificationQRCodeActivity right away. The validate button writes the typed URL to the same
 * file, repeats the same split, reloads the MP preferences and returns to identification. The
 * button is enabled only while the field holds non-blank text, and the back key does nothing on
 * this screen.
 */
package com.brirelin.ecotm.vues;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontEditText;
import com.brirelin.ecotm.utils.SessionUserUtils;

import org.apache.commons.lang.StringUtils;

public class ParametresActivity extends ActivityBase {

    private CustomFontButton btnValiderParams;
    private CustomFontEditText txtParamUrlServeur;
    /**
     * Set in onCreate from the session disconnect flag, which decides whether the driver key is
     * reset to 0.
     */
    private boolean isDeconnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_params);

        // Same file that validerParam writes and SplashActivity reads, so all three screens share
        // one saved URL.
        String filePath = getApplicationContext().getFilesDir()
                .getAbsolutePath() + "/" + IP_FILENAME;
        // An absent extra counts as false, so with a saved URL the screen passes straight on to
        // identification below.
        boolean isFromIdentificationActivity = getIntent().getBooleanExtra(
                "IS_FROM_MENU", false);
        String json = "";
        try {
            // With the flag false, the call's return value is taken as the saved URL; a null or
            // empty result skips all the parsing below.
            json = SessionUserUtils.saveSessionToFile(json, filePath, false);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (json != null && !json.isEmpty()) {
            SessionUserUtils.setUrlServeurParam(json);
            String[] values = json.split(":");
            String protocole = values[0];
            if (protocole.equals("https")) {
                SessionUserUtils.setIsHttps(true);
            } else {
                SessionUserUtils.setIsHttps(false);
            }
            if (values != null && values.length == 2) {
                // Substring from index 2 drops the '//' after the scheme, so '//srv' becomes
                // 'srv'; the port defaults to 80, or 443 for https.
                SessionUserUtils.setIpParam(StringUtils.substring(values[1], 2));
                SessionUserUtils.setPortParam("80");
                if (protocole.equals("https")) {
                    SessionUserUtils.setPortParam("443");
                }
                int nbrSlash = StringUtils.countMatches(json, "/");
                // URL avec un chemin d'application : protocole://hote/application
                if (nbrSlash == 3) {
                    String[] hostParts = values[1].substring(2)
                            .split("/");
                    String port = "80";
                    if (protocole.equals("https")) {
                        port = "443";
                    }
                    if (hostParts.length == 2) {
                        SessionUserUtils.setIpParam(hostParts[0] + ":" + port + "/" + hostParts[1]);
                    }
                    SessionUserUtils.setPortParam("");
                }
            } else if (values != null && values.length == 3) {
                SessionUserUtils.setIpParam(StringUtils.substring(values[1], 2));
                SessionUserUtils.setPortParam(values[2]);
            }
            if (!isFromIdentificationActivity) {
                startActivity(new Intent(getApplicationContext(),
                        IdentificationQRCodeActivity.class));
            }
        }

        // If the session is still connected, a key of 0 or less is normalised to 0 and a positive
        // key is kept; a disconnected session always resets the key to 0.
        if (!(isDeconnected = SessionUserUtils.isUserSessionDeconnect())) {
            if (SessionUserUtils.getClefChauffeur() <= 0) {
                SessionUserUtils.setClefChauffeur(0);
            }
        } else {
            SessionUserUtils.setClefChauffeur(0);
        }
        // Cachons le bouton precedent
        hideButton(btnPrecedent);
        // The navigation and title buttons come from ActivityBase; this activity is registered as
        // their click listener.
        hideButton(btnSuivant);

        btnPrecedent.setOnClickListener(this);
        btnApp.setOnClickListener(this);
        btnSuivant.setOnClickListener(this);
        hideButton(btnRefreshApp);
        hideButton(btnQuitApp);
        hideButton(btnTitreApp);

        titreTextView.setText("");

        // Initialisation que le l'URL du serveur
        txtParamUrlServeur = (CustomFontEditText) findViewById(R.id.txt_param_url_serveur);
        // Shows the URL just loaded from the file, or whatever SessionUserUtils already held when
        // the file gave nothing.
        final String urlServeur = SessionUserUtils.getUrlServeurParam();

        txtParamUrlServeur.setText(urlServeur);

        btnValiderParams = (CustomFontButton) findViewById(R.id.btn_valider_param);
        btnValiderParams.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getApplicationContext()
                        .getSystemService(Context.VIBRATOR_SERVICE);
                // A 500 ms vibration gives feedback before the URL is validated.
                vibrator.vibrate(500);

                validerParam();
            }
        });
        // Otherwise the button keeps its state from the layout until the watcher below changes it.
        if (!txtParamUrlServeur.getText().toString().trim().equals("")) {
            btnValiderParams.setEnabled(true);
        }

        txtParamUrlServeur.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1,
                                          int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checked again on every edit, so a blank or whitespace-only field disables
                // validation.
                if (txtParamUrlServeur.getText() != null
                        && !txtParamUrlServeur.getText().toString().trim()
                        .equals("")) {
                    btnValiderParams.setEnabled(true);
                } else {
                    btnValiderParams.setEnabled(false);
                }
            }
        });

        // The flag is set right after the request, so later creations of this screen do not ask
        // again.
        if (!SessionUserUtils.hasAskedForPermissions()) {
            checkPermission();
            SessionUserUtils.setAskedForPermissions(true);
        }
    }

    @Override
    protected void onPause() {
        // Only enables the button here; disabling is left to the text watcher.
        if (!txtParamUrlServeur.getText().toString().trim().equals("")) {
            btnValiderParams.setEnabled(true);
        }
        // Released here and acquired again in onResume, so each pause and resume pair stays
        // balanced.
        wl.release();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!txtParamUrlServeur.getText().toString().trim().equals("")) {
            btnValiderParams.setEnabled(true);
        }
        wl.acquire();

        super.onResume();
    }

    /**
     * Cache le clavier s'il est affiche
     */
    private void hideKeyboard() {
        // The focused view supplies the window token; with no focus there is no keyboard to hide
        // and nothing happens.
        View view = getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Saves the typed URL, splits it the same way as onCreate, with the https flag of its scheme,
     * then returns to identification.
     */
    private void validerParam() {

        hideKeyboard(this);

        // recuprer l'url saisie
        SessionUserUtils.setUrlServeurParam(txtParamUrlServeur.getText()
                .toString().trim());

        // The same trimmed text is written to the file with the flag true, then parsed exactly as
        // in onCreate.
        String json = txtParamUrlServeur.getText().toString().trim();

        String filePath = getApplicationContext().getFilesDir()
                .getAbsolutePath() + "/" + IP_FILENAME;

        try {
            SessionUserUtils.saveSessionToFile(json, filePath, true);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // on dcompose l'url entre https et ip:port
        SessionUserUtils.setUrlServeurParam(json);
        String[] values = json.split(":");

        String protocole = values[0];
        SessionUserUtils.setIsHttps(protocole.equals("https"));
        if (values != null && values.length == 2) {
            SessionUserUtils.setIpParam(StringUtils.substring(values[1], 2));
            SessionUserUtils.setPortParam("80");

            if (protocole.equals("https")) {
                SessionUserUtils.setPortParam("443");
            }

            // As in onCreate, three slashes select the host-with-path form that puts the port
            // inside the ip value.
            int nbrSlash = StringUtils.countMatches(json, "/");
            Log.e("EcoTM", "nbrSlash = " + nbrSlash);

            // URL avec un chemin d'application : protocole://hote/application
            if (nbrSlash == 3) {
                String[] hostParts = values[1].substring(2)
                        .split("/");
                String port = "80";
                if (protocole.equals("https")) {
                    port = "443";
                }
                if (hostParts.length == 2) {
                    SessionUserUtils.setIpParam(hostParts[0] + ":" + port + "/" + hostParts[1]);
                }
                SessionUserUtils.setPortParam("");
            }
        } else if (values != null && values.length == 3) {
            SessionUserUtils.setIpParam(StringUtils.substring(values[1], 2));
            SessionUserUtils.setPortParam(values[2]);
        }

        Log.e("EcoTM", "IP = " + SessionUserUtils.getIpParam());
        Log.e("EcoTM", "Port = " + SessionUserUtils.getPortParam());
        Log.e("EcoTM", "isHttops = " + SessionUserUtils.isIsHttps());

        // rinitialiser les parametres MP
        SessionUserUtils.getMpPreferences(getApplicationContext(),
                SessionUserUtils.getLogin(), SessionUserUtils.getPassword());

        // The screen is finished before identification starts, so it does not stay below the new
        // screen.
        ParametresActivity.this.finish();
        Intent myIntent = new Intent(getApplicationContext(),
                IdentificationQRCodeActivity.class);
        startActivity(myIntent);
    }

    @Override
    public void onBackPressed() {
        // Le retour arriere est desactive sur cet ecran
    }

}
