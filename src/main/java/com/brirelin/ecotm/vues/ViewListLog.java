/*
 * Displays the application error log in a WebView. When started with an ERROR_RUNTIME extra, it
 * uploads the error to the server, or saves it to a file when offline, and adds a dated entry to
 * the HTML log held in the session. It then shows the whole accumulated session log.
 */
package com.brirelin.ecotm.vues;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.UploadUtil;
import com.brirelin.ecotm.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewListLog extends ActivityBase {
    /**
     * Returning false lets the WebView load clicked links itself instead of handing them to
     * another app.
     */
    private class Callback extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_log);

        hideButton(btnPrecedent);
        hideButton(btnSuivant);
        btnPrecedent.setOnClickListener(this);
        btnApp.setOnClickListener(this);
        btnQuitApp.setOnClickListener(this);
        btnRefreshApp.setOnClickListener(this);
        btnSuivant.setOnClickListener(this);

        titreTextView.setText("LOG");
        WebView myWebView = (WebView) findViewById(R.id.WebViewContentLog);
        myWebView.setWebViewClient(new Callback());

        // chargement et mise en forme du contenu de la WebView
        WebSettings settings = myWebView.getSettings();
        settings.setTextSize(WebSettings.TextSize.SMALLEST);
        settings.setBuiltInZoomControls(true);

        // Three outcomes follow: with no error text, a placeholder message is used; with an error
        // but no file name, the method returns before loading anything; otherwise the error is
        // uploaded or saved.
        String errorMessage = getIntent().getStringExtra("ERROR_RUNTIME");
        String content = "";

        if (errorMessage != null && !errorMessage.trim().isEmpty()) {
            String nomfichier = getFileName(false);
            if (nomfichier != null && !nomfichier.trim().isEmpty()) {
                boolean isConnectionOnline = Utils.isHostOnline(this);
                // When offline, the error is saved to the named file and the method returns. The
                // WebView is left empty and the entry is not added to the session log.
                if (!isConnectionOnline) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.TXT_MSG_AUCUN_RESEAU), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 60);
                    toast.show();
                    try {
                        SessionUserUtils.saveSessionToFile(errorMessage, nomfichier, true);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                UploadUtil uploadUtil = new UploadUtil();

                try {
                    uploadUtil.uploadLog(errorMessage, nomfichier, Utils.getUrlServer(this) + URL_SEND_LOG);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each entry is stamped as day/month/year "à" hour:minute:second, using French
                // locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy à HH:mm:ss", Locale.FRENCH);
                final String dateToScreen = dateFormat.format(new Date());

                // The session log grows by two rows per error: a red dated header, then the
                // message. It is what gets displayed below.
                SessionUserUtils.setLogContent(SessionUserUtils.getLogContent() + "<tr><td style='background-color:#D4F7EB;font-family: arial; font-style: bold; color: #FF1010;'>ERREUR ECOTM du: "
                        + dateToScreen + "</td></tr><tr><td style='background-color:#EEFAF6;font-family: arial;'>" + errorMessage + "</td></tr>");


                content = "<table style='border: 1px solid gray;'>";
                content = content + "<tr><td style='background-color:#D4F7EB;font-family: arial; font-style: bold; color: #FF1010;'>ERREUR ECOTM du: "
                        + dateToScreen + "</td></tr>";
                content = content + "<tr><td style='background-color:#EEFAF6;font-family: arial;'>" + errorMessage + "</td></tr>";
                content = content + "</table>";
            } else {
                return;
            }
        } else {
            content = "Aucune contenu du log à afficher";
        }

        // Whenever the session log holds entries, the whole accumulated log replaces content. The
        // placeholder text therefore shows only when both the error and the session log are empty.
        if (!SessionUserUtils.getLogContent().equals("")) {
            content = "<table style='border: 1px solid gray;'>" + SessionUserUtils.getLogContent();
            content = content + "</table>";
        }
        // écriture dans la WebView
        myWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

    }
}
