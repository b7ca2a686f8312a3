/*
 * Base class that the app's screens extend. onCreate installs the custom title bar, wires its
 * buttons to onClick, builds a styled TextView for toasts and prepares a screen wake lock that is
 * left for subclasses to acquire. The bar buttons and the options menu lead to the same actions: a
 * popup menu, back, a data refresh through LoadingTask that ends in onTaskFinished, and a logout
 * confirmation. Helpers build log file names, request permissions, drop duplicate clients or
 * trucks by key, and post a voucher line's sorting followed by its images.
 */
package com.brirelin.ecotm.vues;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.ECOTMApplication;
import com.brirelin.ecotm.controllers.LoadingTask;
import com.brirelin.ecotm.customView.CustomFontPopupDialog;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.Camion;
import com.brirelin.ecotm.dao.Client;
import com.brirelin.ecotm.utils.Parameters;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.UploadUtil;
import com.brirelin.ecotm.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base des écrans EcoTM : barre de titre (ecotm_action_bar) posée avant le contenu de l'écran,
 * menu, déconnexion, rafraîchissement des données, log des erreurs et envoi d'un tri au serveur.
 */
public class ActivityBase extends Activity implements View.OnClickListener, Parameters,
        LoadingTask.LoadingTaskFinishedListener {

    /**
     * Request code that the no-argument checkPermission passes to requestPermissions; the screen's
     * permission result callback receives this value.
     */
    private static final int REQUEST_CODE_PERMISSION = 14;

    /**
     * These bar views are only set once onCreate here has run, so a subclass must call
     * super.onCreate before using them.
     */
    protected View btnApp;
    protected View btnPrecedent;
    protected View btnSuivant;
    protected View btnQuitApp;
    protected View btnRefreshApp;
    protected View btnTitreApp;
    protected CustomFontTextView titreTextView;
    /**
     * Built once per screen in onCreate and attached to no layout here.
     */
    protected TextView toastTextView;
    /**
     * Not acquired in this class. Because it is not reference counted, a single release undoes any
     * number of acquires.
     */
    protected PowerManager.WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bar is the window's custom title: it is installed with the decor, before the
        // screen sets its content, and stays when the content is replaced.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        // getDecorView builds the decor now, so the title container exists for setFeatureInt and
        // the lookups below find the bar's views.
        getWindow().getDecorView();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ecotm_action_bar);

        // Each lookup expects ecotm_action_bar to hold the id; if one is missing, the
        // setOnClickListener calls below throw.
        btnApp = findViewById(R.id.btn_app);
        btnPrecedent = findViewById(R.id.btn_precedent);
        btnSuivant = findViewById(R.id.btn_suivant);
        btnQuitApp = findViewById(R.id.btn_quit_app);
        btnRefreshApp = findViewById(R.id.btn_refresh_app);
        btnTitreApp = findViewById(R.id.btn_titre_app);
        titreTextView = (CustomFontTextView) findViewById(R.id.titre_app);
        // btnSuivant and btnTitreApp get no click listener here, so a subclass that shows them
        // must set its own.
        btnApp.setOnClickListener(this);
        btnPrecedent.setOnClickListener(this);
        btnQuitApp.setOnClickListener(this);
        btnRefreshApp.setOnClickListener(this);

        // The padding is in pixels, not dp.
        toastTextView = new TextView(this);
        toastTextView.setPadding(20, 20, 20, 20);
        toastTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.fond_button));
        toastTextView.setTextColor(ContextCompat.getColor(this, R.color.fond_appli));

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // While held, SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "EcoTM:ecran");
        wl.setReferenceCounted(false);
    }

    /**
     * INVISIBLE keeps the button's space in the bar, so the other buttons do not shift; GONE would
     * remove it.
     */
    public void hideButton(View v) {
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * With no focused view there is no window token, so nothing is hidden and the call does
     * nothing.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The four wired bar buttons each vibrate for 500 ms before acting; this needs the VIBRATE
        // permission.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        switch (v.getId()) {
            case R.id.btn_app:
                // The window's options panel does not open on a large screen without an action bar.
                PopupMenu menu = new PopupMenu(this, v);
                // The popup is filled by the screen's own onCreateOptionsMenu, so items a subclass
                // adds there appear too, and a choice goes to onOptionsItemSelected as it would
                // from the panel.
                onCreateOptionsMenu(menu.getMenu());
                menu.setOnMenuItemClickListener(this::onOptionsItemSelected);
                menu.show();
                break;
            case R.id.btn_precedent:
                onBackPressed();
                break;
            case R.id.btn_refresh_app:
                // A forced refresh with the session's stored parameters, the same call as the
                // menu's refresh item.
                refreshData(true, SessionUserUtils.getSuiteParams());
                break;
            case R.id.btn_quit_app:
                // The quit button does not quit directly: confirmAction logs out only on Oui.
                confirmAction(getString(R.string.TXT_TITRE_CONFIRM_QUIT_APP), getString(R.string.TXT_MESSAGE_DECONNEXION));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown; subclasses may override this to add items.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_param:
                // IS_FROM_MENU is set to true only on this path.
                startActivity(new Intent(this, ParametresActivity.class).putExtra("IS_FROM_MENU", true));
                return true;
            case R.id.menu_apropos:
                startActivity(new Intent(this, ViewAPropos.class));
                return true;
            case R.id.menu_refresh:
                refreshData(true, SessionUserUtils.getSuiteParams());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks Oui/Non; Oui logs the driver out and opens the identification screen.
     */
    public void confirmAction(String title, String message) {
        new CustomFontPopupDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.txt_oui), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before finish so it does not leak a window when
                        // the activity ends.
                        dialog.dismiss();
                        SessionUserUtils.disconnectUser(ActivityBase.this);
                        SessionUserUtils.setUserSessionDeconnect(true);
                        Intent intent = new Intent(ActivityBase.this, IdentificationQRCodeActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every screen of the task, so back
                        // cannot return to a logged-in screen, and finish also ends this one at
                        // once.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.txt_non), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Replaces this screen with a new one sorted on the given column (ID_VIEW).
     */
    protected void refreshActivity(int idView) {
        overridePendingTransition(0, 0);
        // getClass() is the concrete subclass, so the new screen is the same kind as this one; its
        // only extra is ID_VIEW.
        Intent intent = new Intent(this, getClass());
        intent.putExtra("ID_VIEW", idView);
        startActivity(intent);
        // Finishing after the start removes this instance from the stack, so back does not show
        // the old order.
        finish();
    }

    /**
     * Checks the server and the driver again (LoadingTask), then reloads the driver's lists and
     * opens the home screen (onTaskFinished).
     */
    public void refreshData(boolean isForced, String suiteParams) {
        // It runs on the thread pool rather than the default serial executor, so it does not wait
        // behind other AsyncTasks of the app.
        new LoadingTask(null, this, this, isForced, suiteParams)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public void onTaskFinished() {
        // A connected driver gets the EcoTM parameters updated. Otherwise the connection-detection
        // screen opens over this one, which is not finished.
        if (SessionUserUtils.isConnected()) {
            Utils.updateParamEcotm(this);
        } else {
            startActivity(new Intent(this, DetectionConnectionActivity.class));
        }
    }

    public double convertNumber(String txtNumber) {
        // Delegates to Utils.convertNumber, so the handling of text that is not a number is
        // decided there.
        return Utils.convertNumber(txtNumber);
    }

    /**
     * Opens the log screen with the exception's stack trace.
     */
    public void gererLOG(Exception e) {
        // The log screen opens on top of this one without finishing it, so back returns here.
        Intent intent = new Intent(this, ViewListLog.class);
        intent.putExtra("ERROR_RUNTIME", Log.getStackTraceString(e));
        startActivity(intent);
    }

    /**
     * Path of a new log file in the app's external folder, where Utils.isHostOnline finds the
     * LOG_ECOTM_ files to send; isLogCat names a LogCat- file instead.
     */
    public String getFileName(boolean isLogCat) {
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and the public
        // external storage root is used instead.
        String root = dir != null ? dir.getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath();
        // The stamp has second precision, so two calls in the same second give the same name.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.FRENCH).format(new Date());
        // log_filename and log_filename_separateur come from Parameters.
        return root + "/" + (isLogCat ? log_filename + log_filename_separateur : "LOG_ECOTM_") + date + ".log";
    }

    protected void checkPermission() {
        checkPermission(this, REQUEST_CODE_PERMISSION);
    }

    /**
     * Static, so screens that do not extend this class can call it with their own request code.
     */
    public static void checkPermission(Activity activity, int requestCode){
        int writeExtension = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExtension = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int phone = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        int camera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if(writeExtension != PackageManager.PERMISSION_GRANTED && readExtension != PackageManager.PERMISSION_GRANTED && phone != PackageManager.PERMISSION_GRANTED
                && coarse != PackageManager.PERMISSION_GRANTED && fine != PackageManager.PERMISSION_GRANTED && camera != PackageManager.PERMISSION_GRANTED ) {

            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)){
                ActivityCompat.requestPermissions(activity, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA,
                        },
                        requestCode);
            }
        }
    }

    /**
     * Keeps the first client found for each key and drops later ones, in the order of first
     * appearance. Example: keys 5, 8, 5 keep the clients at positions 0 and 1. A null list or a
     * null element throws.
     */
    public List<Client> getNewListClientWithoutDouble(List<Client> listClient) {
        // A LinkedHashMap keeps insertion order, which a HashMap would lose.
        Map<Integer, Client> clients = new LinkedHashMap<>();
        for (Client client : listClient) {
            if (!clients.containsKey(client.getClefClient())) {
                clients.put(client.getClefClient(), client);
            }
        }
        return new ArrayList<>(clients.values());
    }

    /**
     * Same rule for trucks, keyed by getClefCamion.
     */
    public List<Camion> getNewListCamionWithoutDouble(List<Camion> listCamion) {
        Map<Integer, Camion> camions = new LinkedHashMap<>();
        for (Camion camion : listCamion) {
            if (!camions.containsKey(camion.getClefCamion())) {
                camions.put(camion.getClefCamion(), camion);
            }
        }
        return new ArrayList<>(camions.values());
    }

    /**
     * The sorted lines as the server reads them (keys TAG_ARTL_*), for the given voucher and
     * voucher line.
     */
    public List<Map<String, Object>> getListLigneBonFromArticleLigne(List<Article> listArticle, int clefBon, int clefLigneBon) {
        // Each article becomes its own map carrying the same voucher and line keys, in list order.
        // An empty list gives an empty list, which Gson writes as [].
        List<Map<String, Object>> lignes = new ArrayList<>();
        for (Article article : listArticle) {
            Map<String, Object> ligne = new HashMap<>();
            ligne.put(TAG_ARTL_CLEF_ARTICLE, article.getClefArticle());
            ligne.put(TAG_ARTL_CLEF_BON, clefBon);
            ligne.put(TAG_ARTL_CLEF_LIGNE_BON, clefLigneBon);
            ligne.put(TAG_ARTL_CODE_ARTICLE, article.getCodeArticle());
            ligne.put(TAG_ARTL_LIBELLE, article.getLibelleArticle());
            ligne.put(TAG_ARTL_QUANTITE, article.getQteStock());
            ligne.put(TAG_ARTL_POURCENTAGE, article.getPourcentage());
            ligne.put(TAG_ARTL_LIBELLE_UNITE, article.getLibelleUnite());
            // These four keys are written as literal names rather than TAG_ARTL constants.
            ligne.put("choixRadio", article.getChoixRadio());
            ligne.put("brut", article.getBrut());
            ligne.put("tare", article.getTare());
            ligne.put("net", article.getNet());
            lignes.add(ligne);
        }
        return lignes;
    }

    /**
     * Posts the sorting of a voucher line (save_tri/); a positive key answers success, then the
     * photos and the signature of the line are sent and the data refreshed.
     */
    public void saveTriToServer(final int clefUser, final long clefLigneBon, final int clefBon, final int pesee,
                                final String sensLecture, final String dateBon, final int isHighLight,
                                List<Article> listArticle, final double qteInit, final String txtNonConf,
                                final String txtInfoCom) {
        try {
            // Serialized once, before the request, so getParams returns the same text each time
            // Volley builds the body. The int cast wraps a line key above Integer.MAX_VALUE, while
            // the form field clefLigneBon keeps the full long.
            final String listLigneTri = new Gson().toJson(getListLigneBonFromArticleLigne(listArticle, clefBon, (int) clefLigneBon));
            // The URL is the configured server followed by URL_SEND_TRI, and the answer is read as
            // plain text.
            StringRequest request = new StringRequest(Request.Method.POST, Utils.getUrlServer(this) + URL_SEND_TRI,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Success means a numeric reply above zero. Example: 42 passes, while
                            // 0, -1 or an HTML error page show the send-error toast.
                            if (response == null || !SessionUserUtils.isNumeric(response) || Integer.parseInt(response) <= 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.erreur_envoie), Toast.LENGTH_LONG).show();
                            } else {
                                // Images go only after the server has accepted the sorting, keyed
                                // by the voucher. The session's saved lines and texts are cleared
                                // next, so the next sorting starts empty.
                                sendImagesTri(String.valueOf(clefLigneBon), clefBon);
                                SessionUserUtils.setListArticleLigne(null);
                                SessionUserUtils.setTxtNonConf("");
                                SessionUserUtils.setTxtInfoCom("");
                                refreshData(true, SessionUserUtils.getSuiteParams());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts, lost connections and HTTP errors end here, and nothing is retried,
                    // because addToRequestQueue sets zero retries.
                    Toast.makeText(getApplicationContext(), getString(R.string.erreur_envoie), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the body and sends the map as URL-encoded
                    // form fields.
                    Map<String, String> params = new HashMap<>();
                    params.put("clefUser", String.valueOf(clefUser));
                    params.put("clefLigneBon", String.valueOf(clefLigneBon));
                    params.put("clefBon", String.valueOf(clefBon));
                    params.put("pesee", String.valueOf(pesee));
                    params.put("sensLecture", sensLecture);
                    // dateBon and txtInfoCom are sent as empty text when null.
                    params.put("dateBon", dateBon == null ? "" : dateBon);
                    params.put("isHighLight", String.valueOf(isHighLight));
                    // String.valueOf on a double keeps the decimal part, so 12 is sent as 12.0.
                    params.put("qteInit", String.valueOf(qteInit));
                    params.put("txtNonConf", txtNonConf);
                    params.put("txtInfoCom", txtInfoCom == null ? "" : txtInfoCom);
                    params.put("listLigneTri", listLigneTri);
                    return params;
                }
            };
            // 10000 ms socket timeout, with no retry and no caching.
            ECOTMApplication.getInstance().addToRequestQueue(request, 10000);
        } catch (Exception e) {
            // Only failures while building or queuing the request end here, such as a
            // serialization error; network errors go to the error listener.
            e.printStackTrace();
            gererLOG(e);
        }
    }

    /**
     * Sends the photos and the signature kept in ecotm/<folder>/ under the voucher key, then
     * deletes the folder.
     */
    private void sendImagesTri(String folder, int clefBon) {
        try {
            ArrayList<String> listSignature = new ArrayList<>();
            ArrayList<String> listPhoto = new ArrayList<>();
            // Files are split by name: a name starting with FILENAME_SIGN is a signature, and any
            // other name is a photo.
            for (String path : SessionUserUtils.getListImagesNonConforme(this, folder, true)) {
                if (new File(path).getName().startsWith(FILENAME_SIGN)) {
                    listSignature.add(path);
                } else {
                    listPhoto.add(path);
                }
            }
            UploadUtil uploadUtil = new UploadUtil();
            // The two calls differ only in their list, their URL and the final flag.
            uploadUtil.uploadImage(listPhoto, Utils.getUrlServer(this) + URL_SEND_IMAGE, clefBon + "", false);
            uploadUtil.uploadImage(listSignature, Utils.getUrlServer(this) + URL_SEND_SIGNATURE, clefBon + "", true);
            // Deletion is skipped when external storage is unavailable, which leaves the files in
            // place.
            File dir = getExternalFilesDir(null);
            if (dir != null) {
                SessionUserUtils.deleteDir(new File(dir, "ecotm/" + folder));
            }
        } catch (Exception e) {
            // A failure here is only printed. The sorting is already on the server, and the caller
            // still clears the session and refreshes afterwards.
            e.printStackTrace();
        }
    }
}
