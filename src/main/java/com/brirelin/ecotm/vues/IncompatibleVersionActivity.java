/*
 * Shows the message passed in the ERROR_MSG extra and, when a server version is known, lets the
 * user download that version's APK and hand it to the package installer. The update button starts
 * a DownloadAndInstall task. Its background step saves the file under an ecotm folder, reports
 * progress as percentages with -1 as a start marker, and checks that the APK is signed like the
 * installed app. Only then does it launch the installer. The UI callbacks show the loading panel,
 * drive the progress bar and hide the panel again. A granted storage permission restarts the
 * screen with the same intent.
 */
package com.brirelin.ecotm.vues;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class IncompatibleVersionActivity extends Activity {

    /**
     * Tag shared by every log call here, including those in the download task.
     */
    public static final String TAG = "ViewIncompatibleVersion";
    private CustomFontButton btnMaj;
    /**
     * Byte size of the read buffer used while copying the download to disk.
     */
    private static final int KILOBYTE = 1024;
    private ProgressBar mProgressBar;
    private CustomFontTextView mTxtAvancement;
    private LinearLayout mLoadingPanel;
    /**
     * Passed to the permission request and matched again in onRequestPermissionsResult to
     * recognise its answer.
     */
    private int REQUEST_CODE_PERMISSION=14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incompatible_version);

        // Runs before the views are bound, so a grant that arrives later restarts this screen
        // instead of updating it in place.
        checkPermission();

        Intent intent = getIntent();
        String errorMsg = intent.getStringExtra("ERROR_MSG");

        CustomFontTextView txtInfoIncompatible = (CustomFontTextView) findViewById(R.id.txtInfoIncompatible);
        txtInfoIncompatible.setText(errorMsg);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_splash_progress_bar);
        mTxtAvancement = (CustomFontTextView) findViewById(R.id.txtAvancement);
        mLoadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);

        btnMaj = (CustomFontButton) findViewById(R.id.btnMaj);
        btnMaj.setVisibility(View.VISIBLE);

        // The server version is used to build both the APK name and its URL, so an empty value
        // hides the update button.
        final String versionEcorec = SessionUserUtils.getVersionServeur();
        if(versionEcorec.equals("")){
            btnMaj.setVisibility(View.GONE);
        }

        btnMaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 500 ms vibration acknowledges the tap before the download starts.
                final Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);

                // A new task is built on each click because an AsyncTask instance can be executed
                // only once.
                DownloadAndInstall downloadAndInstall = new DownloadAndInstall(versionEcorec);
                downloadAndInstall.execute();
            }
        });

    }

    /**
     * Méthodes à vérifiers, va rappelé l'écran pour le moment
     */
    private void checkPermission(){
        ActivityBase.checkPermission(this, REQUEST_CODE_PERMISSION);
    }

    /**
     * Returns true only when the archive can be parsed, carries at least one signature and its
     * signature array equals the installed package's array element by element and in order. An
     * unreadable archive, an unsigned archive or an own package that cannot be found all give
     * false.
     */
    private boolean isApkSigneParApplication(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installe = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installe.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Only the first result, WRITE_EXTERNAL_STORAGE, is checked. When it is granted, this
            // screen is replaced by a new one with the same intent, so ERROR_MSG is kept.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(getIntent());
                finish();
            }
        }
    }


    /**
     * Takes no parameters and publishes Integer progress values. -1 marks the start and 0 to 100
     * are percentages, read by onProgressUpdate.
     */
    private class DownloadAndInstall extends AsyncTask<Void, Integer, Void> {
        /**
         * Version string copied from the screen, for example "2.3.1", which gives the file name
         * EcoTMProject-2.3.1.apk.
         */
        private String mVersionEcorec;

        public DownloadAndInstall(String versionEcorec) {
            mVersionEcorec = versionEcorec;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                String extStorageDirectory = "";

                // From Android N the app-specific external files directory is used; older versions
                // write to the shared external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File cacheDir = IncompatibleVersionActivity.this.getExternalFilesDir(null);
                    if (cacheDir != null) {
                        extStorageDirectory = cacheDir.getAbsolutePath() + "/";
                    }
                }else {
                    extStorageDirectory = Environment.getExternalStorageDirectory() + "/";
                }

                File folder = new File(extStorageDirectory + "ecotm/");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                final String nomFichierAPK = "EcoTMProject-" + mVersionEcorec + ".apk";
                File file = new File(folder, nomFichierAPK);
                // Removes a file left by an earlier attempt, so a failed check or download does
                // not leave an old APK in place.
                if (file.exists()) {
                    file.delete();
                }

                String sUrl = "http://www.downloads.example/download/Android/" + nomFichierAPK;
                Log.e(TAG, "before isFichierExist");
                // When this check returns false, nothing is downloaded and only the
                // missing-version toast is shown.
                if(Utils.isFichierExist(sUrl)) {
                    Log.e(TAG, "after isFichierExist");

                    // Resets the bar and switches the text to the downloading message before any
                    // bytes arrive.
                    publishProgress(-1);
                    boolean isFichierFini = false;

                    try {
                        URL url = new URL(sUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();


                        // Can be -1 when the server sends no length. In that case no percentage is
                        // published and the bar stays at 0 until the end.
                        int fileLength = urlConnection.getContentLength();
                        Log.e(TAG, "fileLength: " + fileLength);


                        InputStream inStream = urlConnection.getInputStream();
                        FileOutputStream outStream = new FileOutputStream(file);
                        // The buffer is 1024 bytes, matching KILOBYTE's value.
                        byte[] buffer = new byte[KILOBYTE];
                        long total = 0;

                        int bufferLength = 0;
                        while ((bufferLength = inStream.read(buffer)) > 0) {
                            outStream.write(buffer, 0, bufferLength);
                            if (fileLength > 0) {
                                total += bufferLength;
                                // total is a long, so total * 100 stays exact for large files. For
                                // example, 512000 bytes read out of 1024000 gives 50.
                                int percentage =  (int) ( (total * 100 ) / fileLength);
                                Log.e(TAG, "total: " + total);
                                publishProgress(percentage);
                            }
                        }
                        outStream.close();
                        // Set only when the copy loop ends without an exception. Any caught error
                        // leaves it false, which leads to the error toast below.
                        isFichierFini = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A downloaded APK whose signatures differ from the installed app is deleted
                    // and treated like a failed download.
                    if (isFichierFini && !isApkSigneParApplication(file)) {
                        file.delete();
                        isFichierFini = false;
                    }

                    if (isFichierFini) {
                        Intent intent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Récupère l'URI de destination.
                            Uri apkURI = FileProvider.getUriForFile(
                                    IncompatibleVersionActivity.this,
                                    IncompatibleVersionActivity.this.getString(R.string.file_provider_authority),
                                    file);

                            intent = new Intent(Intent.ACTION_VIEW, apkURI);
                            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                            // setFlags replaces all flags, so the read grant must be added
                            // afterwards with addFlags. Reversing the two calls would drop the
                            // grant, and the installer could not read the URI.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }else{
                            Uri uriApkPath = Uri.fromFile(file);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uriApkPath, "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(intent);
                    } else {
                        // Toasts must be shown from the UI thread, while this code runs on the
                        // task's background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.erreur_telechargement_apk_maj), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.version_inexistante_apk_maj), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } catch (Exception e) {
                Log.e(TAG, "erreur_telechargement_apk_maj");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute()");

            // Runs on the UI thread before doInBackground, so the panel is visible before the
            // network work begins.
            if (!mLoadingPanel.isShown()) {
                mLoadingPanel.setVisibility(View.VISIBLE);
            }
            mTxtAvancement.setText(getString(R.string.txt_msg_info_begin_download));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG, "onPostExecute()");
            // Runs after all background work has finished, including after the installer has been
            // launched, and resets the screen to its idle state.
            if (mLoadingPanel.isShown()) {
                mLoadingPanel.setVisibility(View.GONE);
            }
            mTxtAvancement.setText("");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // -1 resets the bar to 0 of 100. 100 only changes the text, so the bar keeps the last
            // value below 100. For example, with 99 followed by 100, the bar stays at 99. Every
            // other value moves the bar.
            if(values[0] == -1){
                mProgressBar.setProgress(0);
                mProgressBar.setMax(100);
                mTxtAvancement.setText(getString(R.string.txt_msg_info_downloading));
            }else if(values[0] == 100){
                mTxtAvancement.setText(getString(R.string.txt_msg_info_begin_installation));

            }else{
                mProgressBar.setProgress(values[0]);
                mProgressBar.setMax(100);
            }
        }
    }
}
