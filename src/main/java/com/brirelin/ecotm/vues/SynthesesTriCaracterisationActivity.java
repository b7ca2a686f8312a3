/*
 * Shows a summary of one sorting record before it is sent, then posts it and its images to the
 * server. The record arrives as JSON in the intent, and the sorted article lines are copied from
 * the session in onCreate; both fill the header text fields and an HTML table in a WebView. A
 * DrawingView collects a signature. On validation, a drawn signature is written as a JPEG first;
 * then, if the host is online, the record, its lines and the session fields go out in one Volley
 * POST. A positive numeric reply removes the record from the session list, clears the session
 * fields, uploads photos and signature, deletes the local folder and refreshes data.
 */
package com.brirelin.ecotm.vues;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.ECOTMApplication;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.Caracterisation;
import com.brirelin.ecotm.dao.Client;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.UploadUtil;
import com.brirelin.ecotm.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynthesesTriCaracterisationActivity extends ActivityBase {

    private CustomFontTextView txtArticle;
    private CustomFontTextView txtClient;
    private CustomFontTextView txtChantier;
    private CustomFontTextView txtDate;
    private CustomFontTextView txtHeure;
    private CustomFontTextView txtNumBon;
    private WebView txtInfosSyntheses;
    private ImageButton btnAnnulerFicheTri;
    private ImageButton btnValiderFicheTri;

    /**
     * Filled once in onCreate with addAll, so it holds the session lines as they were when the
     * screen opened; later changes to the session list are not seen by the table or the POST.
     */
    private List<Article> listArticleLigneTrie = new ArrayList<Article>();
    private Client client;
    private Article article;
    private Caracterisation mCaracterisation;
    /**
     * Created after the form is set up, but the validate listener reads it only on click, so it is
     * set by then. It is also the lock used while the signature is saved.
     */
    private DrawingView mDrawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, such as an unparsable extra, is only printed, so the screen
        // can open half filled.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_syntheses_tri_caracterisation);

            titreTextView.setText("");

            // Désactivation des boutons refresh et déconnexion
            hideButton(btnRefreshApp);
            hideButton(btnApp);

            // Gestion des évènements sur les boutons du bandeau
            btnQuitApp.setOnClickListener(this);

            // The "caracterisation" extra must hold a Caracterisation as JSON; every later step
            // reads mCaracterisation, so a parse failure skips the rest of the setup.
            mCaracterisation = new ObjectMapper().readValue(getIntent().getStringExtra("caracterisation"), Caracterisation.class);

            listArticleLigneTrie.addAll(SessionUserUtils.getListArticleLigne());

            // Must follow the parse, since the header fields are filled from mCaracterisation.
            initialiseFormFicheTri();

            // Must follow initialiseFormFicheTri, which assigns txtInfosSyntheses.
            displayInfosSyntheses();

            mDrawingView = new DrawingView(this);
            LinearLayout imgSign = findViewById(R.id.imgSign);
            imgSign.addView(mDrawingView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialiseFormFicheTri() {
        txtArticle = (CustomFontTextView) findViewById(R.id.txtArticle);
        txtClient = (CustomFontTextView) findViewById(R.id.txtClient);
        txtChantier = (CustomFontTextView) findViewById(R.id.txtChantier);
        txtDate = (CustomFontTextView) findViewById(R.id.txtDate);
        txtHeure = (CustomFontTextView) findViewById(R.id.txtHeure);
        txtNumBon = (CustomFontTextView) findViewById(R.id.txtNumBonTri);

        txtInfosSyntheses = (WebView) findViewById(R.id.txtInfosSyntheses);

        btnAnnulerFicheTri = (ImageButton) findViewById(R.id.btnAnnulerFicheTri);
        btnValiderFicheTri = (ImageButton) findViewById(R.id.btnValiderFicheTri);

        txtNumBon.setText(mCaracterisation.getNumBadge());
        txtDate.setText(SessionUserUtils.getDateCaracterisation());
        txtHeure.setText(SessionUserUtils.getHeureCaracterisation());
        txtClient.setText(mCaracterisation.getNomClient());
        txtChantier.setText(mCaracterisation.getNumChantier());
        txtArticle.setText(mCaracterisation.getLibelleArticle());

        initializeButtonActions();
    }

    /**
     * Builds table rows only; the caller wraps them in the table and page tags. It returns "" for
     * an empty list. A non-empty list with no qualifying line still yields the header row, so the
     * table shows headers alone.
     */
    private String getInfosTables(int numTab) {

        String str = "";

        if (!listArticleLigneTrie.isEmpty()) {

            Log.e("Size Tables", listArticleLigneTrie.size() + "");

            str = "<tr><th width='60%' align='left'><strong>Article</strong></th>" +
                    "<th width='20%' align='right'><strong>Brut(Kg)</strong></th>" +
                    "<th width='20%' align='right'><strong>Tare(Kg)</strong></th>" +
                    "<th width='20%' align='right'><strong>Net(Kg)</strong></th>";

            str += "</tr>";

            for (Article article : listArticleLigneTrie) {
                // Lines without an article code are skipped, and so is any line whose brut and
                // tare are both zero or less, even if its net is not zero.
                if (article.getCodeArticle() != null) {
                    double brut = article.getBrut();
                    double tare = article.getTare();
                    double net = article.getNet();

                    if (brut > 0 || tare > 0) {

                        // %.0f rounds to whole kilograms with no decimal separator, e.g. brut
                        // 1250.6, tare 200.4, net 1050.2 print as 1251, 200 and 1050.
                        String brutS = String.format("%.0f", brut);
                        String tareS = String.format("%.0f", tare);
                        String netS = String.format("%.0f", net);

                        str += "<tr><td>" + article.getCodeArticle() + "/" + article.getLibelleArticle() + "</td>" +
                                "<td align='right'>" + brutS + "</td >" +
                                "<td align='right'>" + tareS + "</td >" +
                                "<td align='right'>" + netS + "</td >" +
                                "</tr>";
                    }
                }
            }

        } else {
            Log.e("Size Tables", "Table null");
        }

        return str;
    }

    private void displayInfosSyntheses() {

        String ligneArticle = getInfosTables(1);
        String infos = "";

        // When there are no rows, infos stays "" and the WebView loads an empty page.
        if (!ligneArticle.trim().isEmpty()) {

            infos = (!ligneArticle.trim().isEmpty()) ?
                    "<HTML><head><style  type=\"text/css\">body{color: #ffffff;}</style></head><body>" + "<table border='0' width='100%' cellpadding='2'>" + ligneArticle :
                    "<HTML><head><style  type=\"text/css\">body{color: #ffffff;}</style></head><body>" + "<table border='0' width='100%' cellpadding='2'>";

            infos += "</table></body></HTML>";
        }

        txtInfosSyntheses.setWebViewClient(null);
        txtInfosSyntheses.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        txtInfosSyntheses.getSettings().setBuiltInZoomControls(true);
        txtInfosSyntheses.loadDataWithBaseURL(
                "",
                infos,
                "text/html", "UTF-8", "");
        // Transparent background so the white text set in the page CSS shows over the activity's
        // own background.
        txtInfosSyntheses.setBackgroundColor(Color.TRANSPARENT);
    }

    private void initializeButtonActions() {

        btnAnnulerFicheTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The signature is written before sending so the later image upload can find it in the
        // badge folder. The session save flag is true only during that write. validerTri runs even
        // when nothing was drawn or the write failed.
        btnValiderFicheTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // on sauvegarde une 1ere fois la signature
                synchronized (mDrawingView) {
                    if (mDrawingView.isPainted()) {
                        SessionUserUtils.setSaveBitmap(true);
                        saveImageToExternalStorage(mDrawingView.getmBitmap());
                        SessionUserUtils.setSaveBitmap(false);
                    }
                }
                validerTri();
            }
        });
    }

    private void validerTri() {
        // Offline: the connection screen opens and nothing is sent; this activity stays in the
        // back stack with its data.
        if (!Utils.isHostOnline(this)) {
            startActivity(new Intent(getApplicationContext(), DetectionConnectionActivity.class));
        } else {

            Toast.makeText(getApplicationContext(), getString(R.string.envoie_en_cour), Toast.LENGTH_LONG).show();

            saveTriCaracterisationToServer();

        }

    }

    /**
     * Fonction qui permet d'envoyer les informations de la caracterisation avec les articles ligne au serveur
     */
    protected void saveTriCaracterisationToServer() {
        try {
            String url = Utils.getUrlServer(this) + URL_SEND_TRI_CARACTERISATION;
            Log.e("EcoTM", "url tri caracterisation = " + url);
            Gson gson = new Gson();

            // The lines and the record are serialized once, when the request is built, not when
            // Volley sends it.
            String listLigne = gson.toJson(getListLigneBonFromArticleLigne(listArticleLigneTrie, 0, 0));

            String infoCaracterisation = gson.toJson(mCaracterisation);

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("EcoTM", "response = " + response);
                            // The server answers with a numeric string; only a value above zero
                            // counts as success, and a non-numeric body counts as a failure.
                            if (response != null && SessionUserUtils.isNumeric(response) && Integer.valueOf(response) > 0) {
                                // Steps on success run in this order: drop the record from the
                                // session list, reset the session fields, upload images, refresh.
                                // The upload takes its badge and key from mCaracterisation, not
                                // from the session, so clearing the session first does not affect
                                // it.
                                supprimerCaracterisationTraite();

                                // Resets to null, empty and zero so the next record starts from a
                                // blank session.
                                SessionUserUtils.setListArticleLigne(null);
                                SessionUserUtils.setCaracterisationSelected(null);
                                SessionUserUtils.setTxtNonConf("");
                                SessionUserUtils.setTxtInfoCom("");
                                SessionUserUtils.setDateCaracterisation("");
                                SessionUserUtils.setHeureCaracterisation("");
                                SessionUserUtils.setBrutCaracterisation(0);
                                SessionUserUtils.setTareCaracterisation(0);
                                SessionUserUtils.setNetCaracterisation(0);

                                sendImageCaracterisationtoServer(mCaracterisation.getNumBadge(), mCaracterisation.getClefCaracterisationEcotmMobile());

                                refreshData(true, SessionUserUtils.getSuiteParams());

                            } else {
                                // A non-positive or non-numeric reply leaves the session
                                // untouched, so the user can validate again.
                                Toast.makeText(getApplicationContext(), getString(R.string.erreur_envoie), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or timeout errors only show a toast; the session and files
                            // are kept.
                            Toast.makeText(getApplicationContext(), getString(R.string.erreur_envoie), Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // heureFin is taken when Volley builds the body, so it is the send time, not
                    // the time of the click.
                    Date currentDate = new Date();
                    String hourDate = "HH:mm:ss";

                    SimpleDateFormat dateFormat = new SimpleDateFormat(hourDate);
                    Map<String, String> mParam = new HashMap<String, String>();
                    mParam.put("clefUser", String.valueOf(SessionUserUtils.getClefChauffeur()));
                    mParam.put("caracterisation", infoCaracterisation);
                    // The server key txtPersonnesPresentes is filled from getTxtNonConf, and
                    // txtCommentaire from getTxtInfoCom.
                    mParam.put("txtPersonnesPresentes", SessionUserUtils.getTxtNonConf());
                    mParam.put("txtCommentaire", SessionUserUtils.getTxtInfoCom());
                    // dateTri and heureDebut come from the session values also shown in the
                    // header; heureFin is formatted as HH:mm:ss from the device clock.
                    mParam.put("dateTri", SessionUserUtils.getDateCaracterisation());
                    mParam.put("heureDebut", SessionUserUtils.getHeureCaracterisation());
                    mParam.put("heureFin", dateFormat.format(currentDate));
                    mParam.put("listLigneTri", listLigne);
                    mParam.put("brut", String.valueOf(SessionUserUtils.getBrutCaracterisation()));
                    mParam.put("tare", String.valueOf(SessionUserUtils.getTareCaracterisation()));
                    mParam.put("net", String.valueOf(SessionUserUtils.getNetCaracterisation()));

                    return mParam;
                }
            };
            // Add the real request.
            ECOTMApplication.getInstance().addToRequestQueue(postRequest, 10000);
        } catch (Exception ex) {
            // Errors while building the request are only logged through gererLOG; no toast is
            // shown in that case.
            ex.printStackTrace();
            gererLOG(ex);
        }
    }

    /**
     * Method to save an image to external storage
     *
     * @param bitmap
     */
    public boolean saveImageToExternalStorage(Bitmap bitmap) {

        // Returns true only after the JPEG is written and inserted into MediaStore; any exception
        // is logged and yields false.
        boolean result = false;

        // An empty badge number returns false without writing, since the folder is named after the
        // badge.
        if (!mCaracterisation.getNumBadge().equals("")) {
            try {

                String root = "";

                // From API 24 the app-specific external directory is used, otherwise the shared
                // external storage root. If getExternalFilesDir returns null, root is "" and the
                // path becomes /ecotm/<badge>/.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File appDirectory = getExternalFilesDir(null);
                    root = (appDirectory != null) ? appDirectory.getAbsolutePath() : "";
                } else {
                    root = Environment.getExternalStorageDirectory().toString();
                }

                File myDir = new File(root + "/ecotm/" + mCaracterisation.getNumBadge() + "/");
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                // Target is <root>/ecotm/<badge>/<FILENAME_SIGN>.jpg, e.g. badge B12 gives
                // <root>/ecotm/B12/<FILENAME_SIGN>.jpg.
                String fullPath = root + "/ecotm/" + mCaracterisation.getNumBadge() + "/" + FILENAME_SIGN + ".jpg";
                File file = new File(fullPath);
                // An existing file is deleted and recreated, so each validation replaces the
                // previous signature.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);

                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                // Also adds a copy of the image to the device MediaStore under the file name.
                MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver()
                        , file.getAbsolutePath(), file.getName(), file.getName());

                result = true;
            } catch (Exception e) {
                Log.e("saveToExternalStorage()", "" + e.getMessage());
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        Vibrator vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Only the quit listener is registered in this activity; btn_suivant just vibrates here.
        switch (v.getId()) {

            // Bouton quitter
            case R.id.btn_quit_app:
                vibrate.vibrate(500);
                // Quitting goes through a confirmation dialog rather than closing at once.
                confirmAction(getString(R.string.TXT_TITRE_CONFIRM_QUIT_APP), getString(R.string.TXT_MESSAGE_DECONNEXION));
                break;
            // Bouton suivant
            case R.id.btn_suivant:
                vibrate.vibrate(500);
                break;
        }
    }


    /**
     * Envoyer les images de la caracterisation (photos et signature) au serveur
     */
    private void sendImageCaracterisationtoServer(String numBadge, int clefCaracterisation) {
        UploadUtil uploadUtil = new UploadUtil();

        try {
            // liste d'images à envoyer au serveur
            ArrayList<String> listImages = SessionUserUtils.getListImagesNonConforme(this, numBadge, true);
            ArrayList<String> listSignImages = new ArrayList<String>();
            ArrayList<String> listCameraImages = new ArrayList<String>();

            // Files are split by name: those starting with FILENAME_SIGN go up as signatures (last
            // argument true), all others as photos (false).
            for (String path : listImages) {
                String[] tab = path.split("/");
                String filename = tab[tab.length - 1];

                if (filename != null && !filename.trim().isEmpty()) {
                    if (filename.trim().startsWith(FILENAME_SIGN))
                        listSignImages.add(path);
                    else {
                        listCameraImages.add(path);
                    }

                }
            }

            // Each upload runs only when its list is non-empty, and both use the same URL and key.
            if (!listCameraImages.isEmpty()) {
                uploadUtil.uploadImageCaracterisation(listCameraImages,
                        Utils.getUrlServer(this) + URL_SEND_IMAGE_CARACTERISATION,
                        clefCaracterisation, false);
            }

            if (!listSignImages.isEmpty()) {
                uploadUtil.uploadImageCaracterisation(listSignImages,
                        Utils.getUrlServer(this) + URL_SEND_IMAGE_CARACTERISATION,
                        clefCaracterisation, true);
            }
            // Root is built the same way as in saveImageToExternalStorage, so it names the folder
            // the signature was written to.
            String root = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File appDirectory = getExternalFilesDir(null);
                root = (appDirectory != null) ? appDirectory.getAbsolutePath() + "/ecotm/" + numBadge + "/" : "";
            } else {
                root = Environment.getExternalStorageDirectory() + "/ecotm/" + numBadge + "/";
            }

            File dir = new File(root);

            // Deletes the badge folder after the upload calls, so local photos and signature do
            // not carry over to the next record.
            SessionUserUtils.deleteDir(dir);

        } catch (Exception e) {
            // Any failure is only printed; the data already sent to the server is not rolled back.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Gson gson = new Gson();
        Intent intent = new Intent(getApplicationContext(), FenetreTriCaracterisationEntrante.class);
        intent.putExtra("caracterisation", gson.toJson(SessionUserUtils.getCaracterisationSelected()));
        startActivity(intent);
    }

    private void supprimerCaracterisationTraite() {
        List<Caracterisation> list = SessionUserUtils.getListCaracterisation();
        // The record is found by its mobile key; the index > -1 check guards against it no longer
        // being in the list.
        int index = Utils.getIndexSelected(list, mCaracterisation.getClefCaracterisationEcotmMobile(), "caracterisation");
        Log.e("EcoTM", "index caracterisation traité = " + index);
        if (index > -1) {
            list.remove(index);
        }
        // The list is written back to the session even when nothing was removed.
        SessionUserUtils.setListCaracterisation(list);
    }
}
