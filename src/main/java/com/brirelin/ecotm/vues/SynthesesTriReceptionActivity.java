/*
 * Shows a summary of a reception sorting voucher built from values held in session state, takes
 * one or two hand-drawn signatures, and sends the voucher to the server. onCreate copies the
 * session reception values into fields, reads the 2SIGNATURES parameter, fills the labels, renders
 * the sorted article lines as an HTML table in a WebView and adds two drawing views. The validate
 * button writes each painted signature as a JPEG in a folder named after the tour number, then
 * posts the voucher. A positive numeric key in the reply triggers the upload of photos and
 * signatures, deletion of that folder, an optional mail request and the clearing of the session
 * reception values.
 */
package com.brirelin.ecotm.vues;

import android.content.Context;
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
import com.google.gson.Gson;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.ECOTMApplication;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.Chantier;
import com.brirelin.ecotm.dao.Client;
import com.brirelin.ecotm.dao.ParamEcoTM;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.UploadUtil;
import com.brirelin.ecotm.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SynthesesTriReceptionActivity extends ActivityBase {

    private CustomFontTextView txtArticle;
    private CustomFontTextView txtClient;
    private CustomFontTextView txtImmatriculation;
    private CustomFontTextView txtDate;
    private CustomFontTextView txtHeure;
    private CustomFontTextView txtNumBon;
    private CustomFontTextView lblNumBonTrSignature2;
    private WebView txtInfosSyntheses;
    /**
     * The first signature canvas is saved with index 0. The second is saved with index 1 and its
     * container is made visible only when 2SIGNATURES is active. Both are always created and both
     * are checked on validation.
     */
    private DrawingView mDrawingView;
    private DrawingView mDrawingView2;

    /**
     * Own copy of the session article lines. It feeds both the HTML table and the JSON payload
     * sent to the server.
     */
    private List<Article> listArticleLigneTrie = new ArrayList<>();

    /**
     * Snapshot of the session reception values, read once in onCreate. getParams reads these
     * fields, not the session, when the request body is built.
     */
    private int clefBadgePont;
    private String numTourne;
    private String date;
    private String heure;
    private Client client;
    private Chantier chantier;
    private String immatriculation;
    private Article article;
    private ImageButton btnAnnulerFicheTri;
    private ImageButton btnValiderFicheTri;

    private boolean is2Signatures = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_syntheses_tri_reception);

            titreTextView.setText("");
            hideButton(btnRefreshApp);
            hideButton(btnApp);
            btnQuitApp.setOnClickListener(this);

            // Matching trims and upper-cases the parameter name, so " 2signatures " also matches.
            // If several entries match, the last one read decides.
            for (ParamEcoTM paramEcoTM : SessionUserUtils.getListParam()) {
                if (paramEcoTM.getParam().toUpperCase().trim().equals("2SIGNATURES")) {
                    is2Signatures = paramEcoTM.getActif();
                }
            }

            clefBadgePont = SessionUserUtils.getClefBadgePontReception();
            numTourne = SessionUserUtils.getNumTourneeReception();
            date = SessionUserUtils.getDateReception();
            heure = SessionUserUtils.getHeureReception();
            client = SessionUserUtils.getClientReception();
            chantier = SessionUserUtils.getChantierReception();
            immatriculation = SessionUserUtils.getImmatriculationReception();
            article = SessionUserUtils.getArticleReception();
            listArticleLigneTrie.addAll(SessionUserUtils.getListArticleLigne());

            // This must run before displayInfosSyntheses, because txtInfosSyntheses is looked up
            // inside initialiseFormFicheTri.
            initialiseFormFicheTri();
            displayInfosSyntheses();

            mDrawingView = new DrawingView(this, numTourne,0);
            LinearLayout mContent = (LinearLayout) findViewById(R.id.imgSign);
            mContent.addView(mDrawingView);

            // The second canvas exists even when it stays hidden. Its isPainted check on
            // validation then simply finds nothing to save.
            mDrawingView2 = new DrawingView(this, numTourne,1);
            LinearLayout mContent2 = (LinearLayout) findViewById(R.id.imgSign2);
            mContent2.addView(mDrawingView2);

            lblNumBonTrSignature2 = (CustomFontTextView) findViewById(R.id.lblNumBonTrSignature2);
            if (is2Signatures){
                lblNumBonTrSignature2.setVisibility(View.VISIBLE);
                mContent2.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Any failure during setup is only logged through gererLOG, and the screen stays open
            // with whatever was already set up.
            ex.printStackTrace();
            gererLOG(ex);
        }
    }

    private void initialiseFormFicheTri() {
        txtArticle = (CustomFontTextView) findViewById(R.id.txtArticle);
        txtClient = (CustomFontTextView) findViewById(R.id.txtClient);
        txtImmatriculation = (CustomFontTextView) findViewById(R.id.txtImmatriculation);
        txtDate = (CustomFontTextView) findViewById(R.id.txtDate);
        txtHeure = (CustomFontTextView) findViewById(R.id.txtHeure);
        txtNumBon = (CustomFontTextView) findViewById(R.id.txtNumBonTri);
        txtInfosSyntheses = (WebView) findViewById(R.id.txtInfosSyntheses);
        btnAnnulerFicheTri = (ImageButton) findViewById(R.id.btnAnnulerFicheTri);
        btnValiderFicheTri = (ImageButton) findViewById(R.id.btnValiderFicheTri);

        // Null, empty or the literal text "null" all become "". The same normalised value is later
        // used as the folder name and as the numTournee parameter. An empty value makes
        // saveImageToExternalStorage write nothing.
        if (numTourne == null || numTourne.isEmpty() || numTourne.equalsIgnoreCase("null")) {
            numTourne = "";
        }
        txtNumBon.setText(numTourne);

        if (date == null || date.isEmpty() || date.equalsIgnoreCase("null")) {
            date = "";
        }
        txtDate.setText(date);

        // The time is shown exactly as read from the session, without the normalisation applied to
        // the other fields.
        txtHeure.setText(heure);

        // StringUtils.trim keeps a null code or name null; the tests below also catch the "null"
        // text and empty strings.
        String codeClient = StringUtils.trim(client.getCodeClient());
        String libelleClient = StringUtils.trim(client.getNomClient());
        // Code and name are joined with " / " only when both are present. For example, code "C01"
        // with name "Client A" gives "C01 / Client A", a missing code gives "Client A", and a
        // missing name gives "C01".
        if (codeClient == null || codeClient.isEmpty() || codeClient.equalsIgnoreCase("null")) {
            codeClient = "";
        }

        if (libelleClient != null && !libelleClient.isEmpty() && !libelleClient.equalsIgnoreCase("null")) {
            if (!codeClient.isEmpty()) {
                codeClient += " / ";
            }
            codeClient += libelleClient;
        }
        txtClient.setText(codeClient);

        if (immatriculation == null || immatriculation.isEmpty() || immatriculation.equalsIgnoreCase("null")) {
            immatriculation = "";
        }
        txtImmatriculation.setText(immatriculation);

        String codeArticle = StringUtils.trim(article.getCodeArticle());
        String libelleArticle = StringUtils.trim(article.getLibelleArticle());
        // The display text starts empty and takes the code only when it is usable, then the label
        // is appended with the same " / " rule as for the client.
        String codeArticleAff = "";
        if (codeArticle == null || codeArticle.isEmpty() || codeArticle.equalsIgnoreCase("null")) {
            codeArticle = "";
        } else {
            codeArticleAff = codeArticle;
        }

        if (libelleArticle != null && !libelleArticle.isEmpty() && !libelleArticle.equalsIgnoreCase("null")) {
            if (!codeArticleAff.isEmpty()) {
                codeArticleAff += " / ";
            }
            codeArticleAff += libelleArticle;
        }
        txtArticle.setText(codeArticleAff);

        // Listeners are wired here because both buttons have just been looked up above.
        initializeButtonActions();
    }

    /**
     * Returns an HTML header row followed by one row per article whose code is non-null, showing
     * code/label and the choice. An empty list returns "", which makes displayInfosSyntheses load
     * an empty page. A list whose codes are all null still returns the header row.
     */
    private String getInfosTables(int index) {
        String message = "";

        if (!listArticleLigneTrie.isEmpty()) {
            Log.e("Size Tables", "" + listArticleLigneTrie.size());
            message += "<tr><th width=70%' align='left'><strong>Article</strong></th><th width='30%' align='right'><strong>Choix</strong></th></tr>";
            for (Article article : listArticleLigneTrie) {
                if (article.getCodeArticle() != null) {
                    message += "<tr><td>" + article.getCodeArticle() + "/" + article.getLibelleArticle() + "</td>";
                    // A choice of -1 means nothing was selected and gives an empty cell, so 2
                    // shows "2" and -1 shows "".
                    message += "<td align='right'>" + (article.getChoixRadio() == -1 ? "" : article.getChoixRadio()) + "</td >";
                    message += "</tr>";
                }
            }
        } else {
            Log.e("Size Tables", "Table null");
        }
        return message;
    }

    private void displayInfosSyntheses() {

        String msgContent = "";
        String msgTable = getInfosTables(1);
        // The table is wrapped in a full HTML document only when there are rows; otherwise
        // msgContent stays "" and an empty page is loaded.
        if (!msgTable.trim().isEmpty()) {

            String message = "";
            // White body text is set in the page style, and the view background is made
            // transparent below so the text is drawn over what lies behind the WebView.
            msgContent = "<HTML><head><style  type=\"text/css\">body{color: #ffffff;}</style></head>";
            msgContent += "<body>";
            message += msgContent;
            message += "<table border='0' width='100%' cellpadding='2'>";
            message += msgTable;
            message += "</table>";
            message += "</body></HTML>";
            msgContent = message;
        }

        txtInfosSyntheses.setWebViewClient(null);

        // chargement et mise en forme du contenu de la WebView
        WebSettings settings = txtInfosSyntheses.getSettings();
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setBuiltInZoomControls(true);
        txtInfosSyntheses.loadDataWithBaseURL("", msgContent, "text/html", "UTF-8", "");
        txtInfosSyntheses.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Initialiser les évènements de boutons
     **/
    private void initializeButtonActions() {
        btnAnnulerFicheTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here leaves every session reception value in place, so the previous
                // screen still has its data.
                finish();
            }
        });

        btnValiderFicheTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signature file is written only if its canvas was drawn on, and the session
                // save flag is raised just for the duration of the write. The boolean result of
                // the save is ignored, so sending goes ahead even if writing failed.
                synchronized (mDrawingView) {
                    if (mDrawingView.isPainted()) {
                        SessionUserUtils.setSaveBitmap(true);
                        saveImageToExternalStorage(mDrawingView.getmBitmap(),0);
                        SessionUserUtils.setSaveBitmap(false);
                    }
                }
                synchronized (mDrawingView2) {
                    if (mDrawingView2.isPainted()) {
                        SessionUserUtils.setSaveBitmap(true);
                        saveImageToExternalStorage(mDrawingView2.getmBitmap(),1);
                        SessionUserUtils.setSaveBitmap(false);
                    }
                }
                // Sending runs after both saves so the signature files already exist when
                // sendImagetoServer later lists the tour folder.
                validerTri();
            }
        });
    }

    private void validerTri() {

        // When the host is unreachable, only the connection screen is opened and nothing is sent.
        // The user has to validate again once back online.
        if (!Utils.isHostOnline(this)) {
            Intent intent = new Intent(getApplicationContext(), DetectionConnectionActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.envoie_en_cour), Toast.LENGTH_LONG).show();
            saveTriReceptionToServer();
        }
    }

    /**
     * Enregistrement du tri réception vers le serveur
     */
    protected void saveTriReceptionToServer() {
        try {
            String url = Utils.getUrlServer(this) + URL_SEND_TRI_RECEPTION;
            Log.e("EcoTM", "url tri reception = " + url);

            final Gson gson = new Gson();
            // The JSON is built once, before the request exists, and is captured as a final value,
            // so getParams always sends this same string.
            final String jsonListLigne = gson.toJson(getListLigneBonFromArticleLigne(listArticleLigneTrie, 0, 0));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("EcoTM", "response tri reception = " + response);
                    // The body is expected to be the new voucher key as an integer; a value of 0
                    // or less, or a body that is not a number, means failure.
                    if (response == null || !SessionUserUtils.isNumeric(response) || Integer.valueOf(response)<=0) {
                        Toast.makeText(getApplicationContext(), SynthesesTriReceptionActivity.this.getString(R.string.erreur_envoie), Toast.LENGTH_LONG).show();
                    } else {
                        // The acceptance value is read from the session as an argument here,
                        // before it is reset to "" below. Moving the reset above this call would
                        // stop sendImagetoServer from ever sending the mail.
                        sendImagetoServer(numTourne, SessionUserUtils.getAcceptationCollecte(), Integer.valueOf(response));
                        SessionUserUtils.setListArticleLigne(null);
                        SessionUserUtils.setClefBadgePontReception(0);
                        SessionUserUtils.setNumTourneeReception("");
                        SessionUserUtils.setDateReception("");
                        SessionUserUtils.setHeureReception("");
                        SessionUserUtils.setClientReception(null);
                        SessionUserUtils.setImmatriculationReception("");
                        SessionUserUtils.setArticleReception(null);
                        SessionUserUtils.setTxtNonConf("");
                        SessionUserUtils.setAcceptationCollecte("");
                        SessionUserUtils.setChantierReception(null);
                        refreshData(true, SessionUserUtils.getSuiteParams());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only a toast is shown, and the session values are kept
                    // for a retry.
                    Toast.makeText(getApplicationContext(), SynthesesTriReceptionActivity.this.getString(R.string.erreur_envoie), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("clefUser", String.valueOf(SessionUserUtils.getClefChauffeur()));
                    params.put("clefBadgePont", String.valueOf(clefBadgePont));
                    params.put("numTournee", numTourne);
                    params.put("date", date);
                    params.put("heure", heure);
                    params.put("clefClient", String.valueOf(client.getClefClient()));
                    params.put("clefChantier", String.valueOf(chantier.getClefChantier()));
                    params.put("immatriculation", immatriculation);
                    params.put("clefArticle", String.valueOf(article.getClefArticle()));
                    params.put("txtObservation", SessionUserUtils.getTxtNonConf());
                    params.put("acceptationCollecte", SessionUserUtils.getAcceptationCollecte());
                    params.put("listLigneTri", jsonListLigne);

                    return params;
                }
            };

            ECOTMApplication.getInstance().addToRequestQueue(stringRequest, 10000);
        } catch (Exception ex) {
            ex.printStackTrace();
            gererLOG(ex);
        }
    }
    @Override
    public void onBackPressed() {
        // retour arrière désactivé sur cet écran
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to
     * <root>/ecotm/<numTourne>/<FILENAME_SIGN><index>.jpg, replacing any existing file, then adds
     * it to the MediaStore gallery. Returns false without writing when numTourne is empty, and
     * false on any exception.
     */
    public boolean saveImageToExternalStorage(Bitmap finalBitmap, int index) {
        boolean response = false;
        String root = "";
        if (!numTourne.equals("")) {
            // From Android N onward the app-specific external files directory is used as the root;
            // below that, the shared external storage root is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File extStore = getExternalFilesDir(null);
                if (extStore != null) {
                    root = extStore.getAbsolutePath();
                }
            } else {
                root = Environment.getExternalStorageDirectory().toString();
            }
            String fname = "";
            String path      = "";
            try {
                File signDirectory = new File(root + "/ecotm/" + numTourne + "/");

                if (!signDirectory.exists()) {
                    signDirectory.mkdirs();
                }

                // For example, index 1 gives FILENAME_SIGN + "1.jpg". The FILENAME_SIGN prefix is
                // what sendImagetoServer later uses to tell signatures from photos.
                fname = FILENAME_SIGN + index + ".jpg";
                path  = root + "/ecotm/" + numTourne + "/" + fname;
                File file = new File(path);

                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                OutputStream outStream = new FileOutputStream(file);
                Canvas canvas = new Canvas(finalBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();

                // true is returned only after both the file write and the gallery insert have
                // succeeded.
                MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
                response = true;
            } catch (Exception e) {
                response = false;
                Log.e("saveToExternalStorage()", "" + e.getMessage());
            }
        }
        return response;
    }

    @Override
    public void onClick(View v) {
        Vibrator vibre = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        switch (v.getId()) {
            case R.id.btn_quit_app:
                vibre.vibrate(500);
                super.confirmAction(getString(R.string.TXT_TITRE_CONFIRM_QUIT_APP), getString(R.string.TXT_MESSAGE_DECONNEXION));
                break;
            case R.id.btn_suivant:
                vibre.vibrate(500);
                break;
        }
    }

    /**
     * Lists the images of the tour folder and sorts them by file name. Names starting with
     * FILENAME_SIGN go to the signature endpoint and all others go to the image endpoint, both
     * tagged with the voucher key. It then deletes the folder and, for a refused collection,
     * requests the mail.
     */
    private void sendImagetoServer(String numTournee, String acceptation, int clefBon) {

        UploadUtil uploadUtil = new UploadUtil();

        try {
            ArrayList<String> listImagesNonConformite = SessionUserUtils.getListImagesNonConforme(this, numTournee, true);

            ArrayList<String> listSignature = new ArrayList<>();
            ArrayList<String> listPhoto = new ArrayList<>();

            for (String path : listImagesNonConformite) {
                // The file name is the last path segment, so "a/b/photo.jpg" gives "photo.jpg".
                String[] url = path.split("/");
                String nomImage = url[url.length - 1];
                if (nomImage != null && !nomImage.trim().isEmpty()) {
                    if (nomImage.trim().startsWith(FILENAME_SIGN)) {
                        listSignature.add(path);
                    } else {
                        listPhoto.add(path);
                    }
                }
            }

            if (!listPhoto.isEmpty()) {
                uploadUtil.uploadImage(listPhoto, Utils.getUrlServer(this) + URL_SEND_IMAGE, clefBon + "", false);
            }

            if (!listSignature.isEmpty()) {
                uploadUtil.uploadImage(listSignature, Utils.getUrlServer(this) + URL_SEND_SIGNATURE, clefBon + "", true);
            }

            String path = "";
            // The folder path mirrors the root chosen in saveImageToExternalStorage. When the app
            // directory is unavailable, the method returns before deleting anything and before
            // sending the mail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File extStore = getExternalFilesDir(null);
                if (extStore != null) {
                    path = extStore.getAbsolutePath() + "/ecotm/" + numTournee + "/";
                } else {
                    return;
                }
            } else {
                path = Environment.getExternalStorageDirectory() + "/ecotm/" + numTournee + "/";
            }
            SessionUserUtils.deleteDir(new File(path));
            // The mail is sent only for a refused collection; the check trims and lower-cases the
            // value, so " NON " also matches.
            if (!acceptation.equals("") && acceptation.trim().toLowerCase().equals("non")) {
                sendMailReception(clefBon);
            }
        } catch (Exception e) {
            // Failures are only printed. By this point the caller has already cleared the session,
            // so nothing is retried.
            e.printStackTrace();
        }
    }

    /**
     * Posts only the voucher key. The reply is logged and errors are ignored.
     */
    private void sendMailReception(final int clefBon) {
        try {

            String url = Utils.getUrlServer(this) + URL_SEND_MAIL_RECEPTION;
            Log.e("EcoTM", "url mail reception = " + url);

            final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("EcoTM", "response send mail reception= " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("clefBon", String.valueOf(clefBon));

                    return params;
                }
            };

            ECOTMApplication.getInstance().addToRequestQueue(stringRequest, 10000);
        } catch (Exception ex) {
            ex.printStackTrace();
            gererLOG(ex);
        }
    }
}
