/*
 * Shows a summary and signature screen for one tri of a delivery-note line. On creation it reads
 * quantities and a block flag from the launching intent, finds the session entry whose id matches
 * the current tri id, fills the header fields, renders the session article list as an HTML table
 * in a WebView and adds a drawing view for the signature. Data comes from SessionUserUtils static
 * getters rather than from this activity's own storage. On validate, a painted drawing is first
 * written to a JPEG, then connectivity is checked and either the connection screen opens or the
 * session values are handed to saveTriToServer.
 */
package com.brirelin.ecotm.vues;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.Entree;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SynthesesTriActivity extends ActivityBase {

    private CustomFontTextView txtQteP1, txtFinaleP1;
    private CustomFontTextView txtArticle, txtClient, txtImmatriculation, txtQteLigneBon,
            txtQteLigneBonInitiale, txtNumBon;
    private ImageButton btnAnnulerFicheTri, btnValiderFicheTri;
    private WebView txtInfosSyntheses;
    private CustomFontTextView lblArticle, lblClient, lblImmatriculation, lblQteLigneBon,
            lblQteLigneBonInitiale, lblNumBonTrSignature, lblNumBon;
    private DrawingView mDrawingView;
    /**
     * Entries read from the session in onCreate and searched for the one whose id equals idEcotri.
     */
    List<Entree> listEntree;
    /**
     * Zero means no current tri, which skips the entry search and leaves the screen unfilled.
     */
    private long idEcotri = 0;
    private Entree entreeEcotri = null;
    private int clefBon = 0;
    /**
     * Initial line quantity from the intent, used as the denominator when a percentage has to be
     * derived.
     */
    private double qteInit = 0.0;
    /**
     * Block mode from the intent, which zeroes displayed quantities and changes how missing
     * percentages are filled.
     */
    private boolean isBlock = false;

    /**
     * Binds every view, applies fixed sizes and wires the buttons, so it must run after
     * setContentView and before any other method touches these fields.
     */
    private void initialiseFormFicheTri(int width) {
        txtArticle = findViewById(R.id.txtArticle);
        txtClient = findViewById(R.id.txtClient);
        txtImmatriculation = findViewById(R.id.txtImmatriculation);
        txtQteLigneBon = findViewById(R.id.txtQte);
        txtQteLigneBonInitiale = findViewById(R.id.txtQteInitialeSynthese);
        txtNumBon = findViewById(R.id.txtNumBonTri);
        txtInfosSyntheses = findViewById(R.id.txtInfosSyntheses);
        txtQteP1 = findViewById(R.id.txtQteP1Synthese);
        txtFinaleP1 = findViewById(R.id.txtFinaleP1Synthese);


        // TextView.setWidth takes pixels, so the article field is pinned at 220 px whatever the
        // screen size.
        txtArticle.setWidth(220);
        txtArticle.setMaxWidth(220);

        btnAnnulerFicheTri = findViewById(R.id.btnAnnulerFicheTri);
        btnValiderFicheTri = findViewById(R.id.btnValiderFicheTri);

        lblArticle = findViewById(R.id.lblArticle);
        lblClient = findViewById(R.id.lblClient);
        lblImmatriculation = findViewById(R.id.lblImmatriculation);
        lblQteLigneBon = findViewById(R.id.lblQte);
        lblQteLigneBonInitiale = findViewById(R.id.lblQteInitialeSynthese);
        lblNumBon = findViewById(R.id.lblNumBonTri);
        lblNumBonTrSignature = findViewById(R.id.lblNumBonTrSignature);

        // setTextSize with a bare number is in sp, so these labels still scale with the user's
        // font setting.
        txtArticle.setTextSize(20);
        txtClient.setTextSize(20);
        txtImmatriculation.setTextSize(20);
        txtQteLigneBon.setTextSize(20);
        txtQteLigneBonInitiale.setTextSize(20);
        txtQteP1.setTextSize(20);
        txtFinaleP1.setTextSize(20);
        lblArticle.setTextSize(20);
        lblClient.setTextSize(20);
        lblImmatriculation.setTextSize(20);
        lblQteLigneBon.setTextSize(20);
        lblQteLigneBonInitiale.setTextSize(20);
        lblNumBon.setTextSize(20);

        // Buttons are wired here, before onCreate can return early, so cancel and validate work
        // even when no entry matched.
        initializeButtonActions();
    }

    /**
     * Builds table rows as an HTML fragment: one header row, then one row per article with a
     * non-null code. It returns an empty string when the session list is null or empty, which
     * displayInfosSyntheses relies on to show nothing.
     */
    private String getInfosTables(int value) {

        String info = "";
        if ((SessionUserUtils.getListArticleLigne() != null) &&
                (!SessionUserUtils.getListArticleLigne().isEmpty())) {
            Log.e("Size Tables", SessionUserUtils.getListArticleLigne().size() + "");
            info += "<tr><th width='60%' align='left'><strong>Article</strong></th><th width='20%' align='right'><strong>Qt&#233;" +
                    "</strong></th><th width='20%' align='right'><strong>&#37;</strong></th>" +
                    "</tr>";

            // Total of the recorded percentages, needed only by the block-mode branch below.
            double sommePourc = 0.0;
            for (Article art : SessionUserUtils.getListArticleLigne()) {
                sommePourc += art.getPourcentage();
            }

            for (Article art : SessionUserUtils.getListArticleLigne()) {
                if (art.getCodeArticle() != null) {
                    // In block mode every quantity is shown as 0.000 regardless of stock.
                    String qtes = (String.format("%.3f", !isBlock ? art.getQteStock() : 0.0));

                    String pourcent = (String.format("%.3f", art.getPourcentage()));
                    // The test runs on the value rounded to three decimals, so a percentage below
                    // 0.0005 counts as missing and gets recomputed.
                    if (convertNumber(pourcent) == 0.0) {

                        if (qteInit != 0) {
                            // Derives the share from stock over the initial quantity, e.g. stock
                            // 25 with qteInit 200 gives 25*100/200 = 12.500.
                            pourcent = (String.format("%.3f", (art.getQteStock() * 100) / qteInit));

                        } else {
                            // With recorded percentages 30 and 45 the sum is 75, so each article
                            // lacking a percentage shows the same 25.000.
                            if (isBlock) {
                                // Remaining share once the recorded percentages are deducted
                                pourcent = (String.format("%.3f", (100.00 - sommePourc)));

                            } else {

                                // No initial quantity and not in block mode leaves the share at
                                // zero rather than dividing by zero.
                                pourcent = "0.0";
                            }
                        }
                    }
                    info += "<tr>";
                    info += "<td>" + art.getCodeArticle() + "/" + art.getLibelleArticle() + "</td>";
                    // The unit label is appended straight after the quantity with no space, e.g.
                    // 12.500kg.
                    info += "<td align='right'>" + qtes + (art.getLibelleUnite() + "</td >");
                    info += "<td align='right'>" + pourcent + "%" + "</td>";
                    info += "</tr>";
                }
            }
        } else {
            Log.e("Size Tables", "Table null");
        }

        Log.e("EcoTM", "Info lahatra : " + info);

        return info;
    }

    /**
     * Wraps the rows in a full HTML page with white text and loads it into the WebView; with no
     * rows the WebView gets an empty document.
     */
    private void displayInfosSyntheses() {

        String infoColis = getInfosTables(1);

        String infoPied = "</table></body></HTML>";
        String infoControle = "";

        if (!infoColis.trim().isEmpty()) {
            infoControle += "<HTML><head><style  type=\"text/css\">body{color: #ffffff;}</style></head><body><table border='0' width='100%' cellpadding='2'>";

            infoControle += infoColis;
        }

        // The footer is added only when the header was, so an empty table produces no stray
        // closing tags.
        if (!infoControle.trim().isEmpty()) {
            infoControle += infoPied;
        }


        txtInfosSyntheses.setWebViewClient(null);

        WebSettings settings = txtInfosSyntheses.getSettings();
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setBuiltInZoomControls(true);
        // The empty base URL means the page has no origin to resolve relative links against; it
        // only holds inline markup.
        txtInfosSyntheses.loadDataWithBaseURL("", infoControle, "text/html", "UTF-8", "");
        // A transparent background lets the white text show over the activity's own background.
        txtInfosSyntheses.setBackgroundColor(Color.TRANSPARENT);

    }

    private void initializeButtonActions() {
        btnAnnulerFicheTri.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the screen without saving the drawing or sending anything.
                        finish();
                    }
                }
        );

        btnValiderFicheTri.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Locks on the drawing view while its bitmap is written so the save sees
                        // one consistent surface; without an entry there is no drawing view.
                        if (mDrawingView != null) synchronized (mDrawingView) {

                            // Writes the bitmap only when the drawing view reports it was painted;
                            // an untouched pad skips the file save.
                            if (mDrawingView.isPainted()) {

                                // The session flag is raised only for the duration of the save
                                // call and cleared right after it.
                                SessionUserUtils.setSaveBitmap(true);
                                saveImageToExternalStorage(mDrawingView.getmBitmap());
                                SessionUserUtils.setSaveBitmap(false);

                            }
                        }
                        // Runs whether or not a signature was saved and ignores the save's boolean
                        // result.
                        validerTri();

                    }
                });
    }


    /**
     * Sends the tri using values read fresh from the session; the local clefBon shadows the field.
     * The weighing, reading direction and highlight arguments are fixed at 0, empty and 0.
     */
    private void validerTri() {
        int clefCnx = SessionUserUtils.getClefChauffeur();
        long clefLigneBon = SessionUserUtils.getCurrentClefLigneBon();
        int clefBon = SessionUserUtils.getCurrentClefBon();
        int pesee = 0;

        String senslecture = "";
        int isHighLight = 0;
        // getStringExtra returns null when the launcher did not supply DATE_BON, and that null is
        // passed on as is.
        String dateBon = getIntent().getStringExtra("DATE_BON");



        // When offline, the connection screen opens on top and nothing is sent; this activity is
        // not finished, so it stays beneath.
        boolean connectedToInternet = Utils.isHostOnline(SynthesesTriActivity.this);
        if (!connectedToInternet) {
            startActivity(new Intent(getApplicationContext(), DetectionConnectionActivity.class));
        } else {

            saveTriToServer(clefCnx, clefLigneBon, clefBon, pesee, senslecture, dateBon, isHighLight, SessionUserUtils.getListArticleLigne(), qteInit, SessionUserUtils.getTxtNonConf(), SessionUserUtils.getTxtInfoCom());
        }
    }

    /**
     * Returns true only when the JPEG was written and registered with MediaStore without an
     * exception; it returns false when the current line key is zero or negative or when anything
     * throws.
     */
    public boolean saveImageToExternalStorage(Bitmap image) {

        boolean isSaved = false;
        if (SessionUserUtils.getCurrentClefLigneBon() > 0) {
            try {
                String savePhoto = "";
                // From Android N the app-specific external directory is used; older versions use
                // the shared external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File externalFilesDirs = getExternalFilesDir(null);
                    if (externalFilesDirs != null) {
                        savePhoto = externalFilesDirs.getAbsolutePath();
                    }
                } else {
                    savePhoto = Environment.
                            getExternalStorageDirectory().
                            toString();
                }

                // One folder per line key, e.g. key 57 gives <base>/ecotm/57/, so each line keeps
                // its own signature.
                File dossierSignature = new File(savePhoto + "/ecotm/" + SessionUserUtils.getCurrentClefLigneBon() + "/");
                if (!dossierSignature.exists()) {

                    dossierSignature.mkdirs();
                }
                savePhoto = savePhoto + "/ecotm/" + SessionUserUtils.getCurrentClefLigneBon() + "/" + FILENAME_SIGN + ".jpg";
                File imgFile = new File(savePhoto);
                // Any earlier signature for the line is deleted first, so each validation
                // overwrites it.
                if (imgFile.exists()) {

                    imgFile.delete();
                }
                imgFile.createNewFile();
                OutputStream fOut = new FileOutputStream(imgFile);
                Canvas c = new Canvas(image);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);

                // Quality 100 keeps JPEG loss as low as the format allows.
                image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();

                // Also copies the file into the device image gallery under its file name.
                MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), imgFile.getAbsolutePath(), imgFile.getName(), imgFile.getName());

                isSaved = true;


            } catch (Exception e) {
                // Any I/O or MediaStore failure is only logged, and isSaved stays false.
                Log.e("saveToExternalStorage()", "" + e.getMessage());
            }
        }
        return isSaved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_synthese);
        titreTextView.setText("");
        hideButton(btnRefreshApp);
        hideButton(btnApp);

        btnQuitApp.setOnClickListener(this);

        // Defaults to 0 when the extra is missing; this value is only displayed, while qteInit
        // drives the percentages.
        double qtesArt = getIntent().getDoubleExtra("QTE_ART_LIGNE", 0);
        qteInit = getIntent().getDoubleExtra("QTE_ART_LIGNE_INITIALE", 0);
        isBlock = getIntent().getBooleanExtra("IS_BLOCK", false);

        // Reads the screen width in pixels and passes a quarter of it to the form setup.
        final Display defaultDisplay = getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        defaultDisplay.getSize(point);
        int largeurEcran = point.x;
        initialiseFormFicheTri(largeurEcran / 4);
        idEcotri = SessionUserUtils.getCurrentIdEcotri();
        clefBon = SessionUserUtils.getCurrentClefBon();
        listEntree = SessionUserUtils.getListEntree();

        if (idEcotri > 0) {

            // The loop does not stop at the first match, so with duplicate ids the last matching
            // entry is used.
            for (int i = 0; i < listEntree.size(); i++) {
                if (idEcotri == listEntree.get(i).getId()) {
                    entreeEcotri = listEntree.get(i);
                }
            }
        }
        // Without a matching entry the screen stays unfilled and no drawing view is created, so
        // the validate button sends the sort without a signature.
        if (entreeEcotri == null) {
            return;
        } else {

            // StringUtils.trim keeps a null code or name null for the checks below.
            String codeClient = StringUtils.trim(entreeEcotri.getCodeClient());
            String libelleClient = StringUtils.trim(entreeEcotri.getNomClient());
            String numBon = entreeEcotri.getNumBon();

            // A literal "null" text, as well as a real null or empty value, is treated as blank.
            if (numBon == null || numBon.isEmpty() || numBon.equalsIgnoreCase("null")) {
                numBon = "";
            }
            txtNumBon.setText(numBon);

            if (codeClient == null || codeClient.isEmpty() || codeClient.equalsIgnoreCase("null")) {
                codeClient = "";
            }

            // Joins code and name with a separator only when both exist, e.g. A and B give "A /
            // B", while a lone name shows without the slash.
            if (libelleClient != null && !libelleClient.isEmpty() && !libelleClient.equalsIgnoreCase("null")) {
                if (!codeClient.isEmpty()) {
                    codeClient += " / ";
                }
                codeClient += libelleClient;
            }

            String immatriculation = entreeEcotri.getImmatriculation();

            if (immatriculation == null || immatriculation.isEmpty() || immatriculation.equalsIgnoreCase("null")) {
                immatriculation = "";
            }

            String codeArt = StringUtils.trim(entreeEcotri.getCodeArticle());
            String libelleArt = StringUtils.trim(entreeEcotri.getLibelleArticle());

            if (codeArt == null || codeArt.isEmpty() || codeArt.equalsIgnoreCase("null")) {
                codeArt = "";
            }

            if (libelleArt != null && !libelleArt.isEmpty() && !libelleArt.equalsIgnoreCase("null")) {
                if (!codeArt.isEmpty()) {
                    codeArt += " / ";
                }
                codeArt += libelleArt;
            }

            double qteLigneBon = entreeEcotri.getQuantite();
            double qteLigneBonP1 = entreeEcotri.getQuantiteP1();

            qteLigneBon = (qteLigneBon * 1000);

            qteLigneBon = Math.floor(qteLigneBon);

            txtArticle.setText(codeArt);
            txtClient.setText(codeClient);
            txtImmatriculation.setText(immatriculation);
            // Displays the intent quantity, not the entry's own quantity.
            txtQteLigneBon.setText(String.format("%.3f", qtesArt));
            txtQteLigneBonInitiale.setText(String.format("%.3f", qteInit));
            txtQteP1.setText(String.format("%.3f", qteLigneBonP1) + " (P1)");
            txtFinaleP1.setText("ATT P2");
            // A non-zero P1 weight switches the display to the P1 quantity plus the ATT P2 marker
            // and hides both intent quantities.
            if (qteLigneBonP1 != 0.0) {
                txtQteLigneBonInitiale.setVisibility(View.GONE);
                txtQteLigneBon.setVisibility(View.GONE);
                txtQteP1.setVisibility(View.VISIBLE);
                txtFinaleP1.setVisibility(View.VISIBLE);
            } else {
                txtQteLigneBonInitiale.setVisibility(View.VISIBLE);
                txtQteLigneBon.setVisibility(View.VISIBLE);
                txtQteP1.setVisibility(View.GONE);
                txtFinaleP1.setVisibility(View.GONE);
            }

            displayInfosSyntheses();
            // The signature view is created only for a matched entry, so mDrawingView stays null
            // otherwise and validate skips the save.
            mDrawingView = new DrawingView(SynthesesTriActivity.this);
            LinearLayout imgSign = (LinearLayout) findViewById(R.id.imgSign);
            imgSign.addView(mDrawingView);

        }

    }


    /**
     * Handles clicks from the inherited header buttons; quit vibrates and asks for confirmation,
     * while next only vibrates.
     */
    @Override
    public void onClick(View v) {
        Vibrator vibreur = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        switch (v.getId()) {
            case R.id.btn_quit_app:
                vibreur.vibrate(500);
                String smsTitleDeconnexion = getString(R.string.TXT_TITRE_CONFIRM_QUIT_APP);
                String smsMessageDeconnexion = getString(R.string.TXT_MESSAGE_DECONNEXION);
                confirmAction(smsTitleDeconnexion, smsMessageDeconnexion);
                break;
            case R.id.btn_suivant:
                vibreur.vibrate(500);
                break;
        }
    }

    /**
     * The empty body disables the back key, leaving cancel, validate and quit as the ways out.
     */
    @Override
    public void onBackPressed() {

    }
}
