/*
 * Shows the sorting sheet for one incoming characterisation, which arrives as JSON in the
 * "caracterisation" intent extra, and edits its gross, tare and net weights, its list of article
 * lines and its photos. The form and table are filled from values held in SessionUserUtils.
 * saveDataCaracterisation writes the current values back there before any move to another screen,
 * so a relaunched instance shows the same state. Weights can be typed in or read from a
 * weighbridge over Bluetooth. For a Bluetooth reading, SessionUserUtils holds the id of the field
 * waiting for a value: a pesee button stores that id, a device is chosen and connected, a request
 * frame is sent, and the first reply is written into that field before the id is reset to 0.
 */
package com.brirelin.ecotm.vues;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import app.akexorcist.bluetotohspp.library.BluetoothSession;
import app.akexorcist.bluetotohspp.library.BluetoothState;
import app.akexorcist.bluetotohspp.library.DeviceList;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontEditText;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.Caracterisation;
import com.brirelin.ecotm.dao.PontBascule;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Implements ViewSwitcher.ViewFactory so that makeView can build the image views shown by the
 * photo switcher.
 */
public class FenetreTriCaracterisationEntrante extends ActivityBase implements ViewSwitcher.ViewFactory{
    /**
     * Read from the intent with Jackson in onCreate, and written back out with Gson whenever this
     * screen or the next one is opened with it.
     */
    private Caracterisation mCaracterisation;
    private TableLayout tbleTri;
    private ImageButton btnAjouterLigneTri, btnValiderFicheTri, btnAnnulerFicheTri, btnPhotosFicheTri;
    private CustomFontTextView lblColCode, lblColBrut, lblColPeseeBrut, lblColTare, lblColPeseeTare, lblColNet,
                                txtNumBon, txtDate, txtHeure, txtClient, txtChantier, txtArticle;
    private CustomFontEditText txtPersonnesPresentes, txtCommentaire, txtBrutPrincipale, txtTarePrincipale;
    private CustomFontTextView txtNetPrincipale;
    private CustomFontButton btnPeseeBrutPrincipale, btnPeseeTarePrincipale;
    private BluetoothSPP bluetoothSPP;
    /**
     * Taken from SessionUserUtils, so edits to its Article objects are shared with the session.
     * Each table row edits the entry whose list position equals the row's index.
     */
    private List<Article> listArticleLigneTrie;
    private LinearLayout linearLayoutPhoto;
    private ImageButton boutonSupprimerPhotos;
    private ImageSwitcher imageSwitcher;
    /**
     * currentUrl is the photo path now shown in the switcher and the one supprimerPhotos deletes.
     * pathImages is the badge's photo folder, and stays empty when the badge is empty.
     */
    private String currentUrl, pathImages = "";
    /**
     * Photo paths shown in the gallery. It stays null when the badge is empty, and the photo panel
     * is then hidden.
     */
    private List<String> listNomFichierImage;
    Gallery gallery;
    /**
     * Weighbridge settings: the reply frame size, the positions used to cut the weight out of a
     * reply, and the request frame. When it is null, every pesee button only shows a toast.
     */
    private PontBascule userPontBascule;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fenetre_tri_caracterisation_entrante);
            titreTextView.setText("");
            hideButton(btnRefreshApp);
            hideButton(btnApp);
            btnQuitApp.setOnClickListener(this);

            hideKeyboard(FenetreTriCaracterisationEntrante.this);
            ObjectMapper mapper = new ObjectMapper();
            // The extra must hold a JSON Caracterisation. If it is missing or malformed, the
            // exception goes to the catch below and nothing after this line is set up.
            mCaracterisation = mapper.readValue(getIntent().getStringExtra("caracterisation"), Caracterisation.class);

            listArticleLigneTrie = SessionUserUtils.getListArticleLigne();
            userPontBascule = SessionUserUtils.getPontBasculeUser();
            // A frame size of 0 is passed when the user has no weighbridge settings.
            BluetoothSession.setTrameRetourSizeBluetooth((userPontBascule != null) ? userPontBascule.getTrameRetourSize() : 0);

            initialiseFormFicheTri();
            initialiseView();

            // The photo lookup and the photo folder path depend only on a non-empty badge number.
            if(!mCaracterisation.getNumBadge().equals("")){
                listNomFichierImage = SessionUserUtils.getListImagesNonConforme(this, mCaracterisation.getNumBadge(), false, true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File filesDir = getExternalFilesDir(null);
                    if (filesDir == null) {
                        // If no external files directory is available, onCreate stops here. The
                        // photo views, the Bluetooth object and its listeners are then never set
                        // up, so the exits stop the Bluetooth service only when it exists.
                        return;
                    }
                    // For a files directory "/d" and badge "B7", this gives "/d/ecotm/B7/".
                    // deleteThumbAndTruePhotos joins a file name to this folder.
                    pathImages = filesDir.getAbsolutePath() + "/ecotm/" + mCaracterisation.getNumBadge() + "/";
                } else{
                    pathImages = Environment.getExternalStorageDirectory() + "/ecotm/" + mCaracterisation.getNumBadge() + "/";
                }

            }

            linearLayoutPhoto = (LinearLayout) findViewById(R.id.PhotosECOBM);
            // The panel is hidden for both a null list and an empty list, so the gallery only
            // shows when there is at least one photo.
            if(listNomFichierImage == null || listNomFichierImage.isEmpty()) {
                linearLayoutPhoto.setVisibility(View.GONE);
            }

            boutonSupprimerPhotos = (ImageButton) findViewById(R.id.btnSupprimerPhotos);
            boutonSupprimerPhotos.setOnClickListener(this);

            imageSwitcher = (ImageSwitcher) findViewById(R.id.switcherPhotosECOBM);
            // setFactory makes the switcher call makeView to build its child image views before
            // any image is set.
            imageSwitcher.setFactory(this);
            imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

            // The first photo is shown at start and becomes currentUrl, so delete works without
            // any gallery tap.
            if(listNomFichierImage != null && !listNomFichierImage.isEmpty()) {
                imageSwitcher.setImageURI(Uri.fromFile(new File(listNomFichierImage.get(0))));
                currentUrl = listNomFichierImage.get(0);
            }

            gallery = (Gallery) findViewById(R.id.galleryPhotosECOBM);
            ImageAdapter adapterPhotos = new ImageAdapter(this);
            gallery.setAdapter(adapterPhotos);
            // A tap shows the tapped photo and makes it the current one, which the delete button
            // then removes.
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    try {
                        imageSwitcher.setImageURI(Uri.fromFile(new File(listNomFichierImage.get(position))));
                        currentUrl = listNomFichierImage.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            boutonSupprimerPhotos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    supprimerPhotos();
                }
            });

            // Builds one table row per article line that is already in the session list.
            refreshDatas();


            // Created after the form, so the buttons disabled just below already exist.
            bluetoothSPP = new BluetoothSPP(getApplicationContext()); //Initializing
            // Without Bluetooth, both main pesee buttons are disabled. Row pesee buttons stay
            // enabled.
            if (!bluetoothSPP.isBluetoothAvailable()) { //Check Bluetooth Available Device
                Toast.makeText(getApplicationContext(), "Votre appareil ne supporte pas bluetooth", Toast.LENGTH_LONG).show();
                btnPeseeBrutPrincipale.setEnabled(false);
                btnPeseeTarePrincipale.setEnabled(false);
            }


            // Receives weighbridge replies for the field whose id was stored before the device
            // list was opened.
            bluetoothSPP.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() { //Data from Output Serial
                @Override
                public void onDataReceived(byte[] data, String message) {
                    try {
                        Log.e("Bluetooth", "Check - Length : " + data.length);
                        Log.e("Bluetooth", "Check - Message : " + message);
                        Log.e("Bluetooth", "id edittext : " + SessionUserUtils.getCurrentIdEditTextPeseeBluetooth());

                        // An id of 0 means no field is waiting, so replies that arrive then are
                        // ignored.
                        if(SessionUserUtils.getCurrentIdEditTextPeseeBluetooth() > 0){
                            CustomFontEditText editTextPese = findViewById(SessionUserUtils.getCurrentIdEditTextPeseeBluetooth());
                            if(editTextPese != null){
                                // The weight is cut out of the trimmed reply between the
                                // configured start and end positions and shown with two decimals.
                                // The field's text watcher then recomputes the net weight.
                                editTextPese.setText(String.format("%.2f", Utils.traitementTexteReceive(message.trim(), userPontBascule.getPositionDebutTrame(), userPontBascule.getPositionFinTrame())));
                            }

                            // Reset even when the view was not found, so that only one reply is
                            // written per request.
                            SessionUserUtils.setCurrentIdEditTextPeseeBluetooth(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Connection results also keep the waiting field id in step: success triggers the
            // request, while a disconnect or a failure clears the id.
            bluetoothSPP.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
                public void onDeviceConnected(String name, String address) {
                    Toast.makeText(getApplicationContext(), "Connected to " + name, Toast.LENGTH_SHORT).show();
                    Log.e("Bluetooth", "Device name connected = " + name);
                    Log.e("Bluetooth", "Device name connected = " + address);
                    // Sends the request frame for the field recorded in showDeviceList, because
                    // the connection was opened for that weighing.
                    sendDataTrame(SessionUserUtils.getCurrentIdEditTextPeseeBluetooth());
                }

                public void onDeviceDisconnected() {
                    SessionUserUtils.setCurrentIdEditTextPeseeBluetooth(0);
                }

                public void onDeviceConnectionFailed() {
                    Log.e("Bluetooth", "Check - Unable to connect");
                    SessionUserUtils.setCurrentIdEditTextPeseeBluetooth(0);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each image view fills the switcher and keeps the whole photo visible, scaled down inside it.
     */
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(new
                ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Gallery adapter over listNomFichierImage. Position is used as both the item and its id.
     */
    public class ImageAdapter extends BaseAdapter {
        private int itemBackground;
        private Context context;

        public ImageAdapter(Context c){
            context = c;
            // Reads the item background from the first attribute of MyGallery, with 0 as the
            // default. The TypedArray is recycled straight after the read.
            TypedArray a = obtainStyledAttributes(R.styleable.MyGallery);
            itemBackground = a.getResourceId(0, 0);
            a.recycle();
        }

        /**
         * Returns 0 for a null list or an empty list, so the gallery then shows nothing.
         */
        public int getCount() {
            return listNomFichierImage != null && !listNomFichierImage.isEmpty() ? listNomFichierImage.size() : 0;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are reused when the gallery passes one back. New views get the styled background
         * and a fixed 150 by 100 cell. The image and scale type are set on every call, so a reused
         * view never keeps a stale photo.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if(convertView == null){
                imageView = new ImageView(context);
                imageView.setBackgroundResource(itemBackground);
                imageView.setLayoutParams(new Gallery.LayoutParams(150, 100));
            }else{
                imageView = (ImageView) convertView;

            }

            imageView.setImageURI(Uri.fromFile(new File(listNomFichierImage.get(position))));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

    }

    /**
     * Deletes the current photo and its full-size copy, saves the form to the session, and then
     * restarts this screen with the same characterisation JSON so that the photo list is loaded
     * again from disk.
     */
    private void supprimerPhotos(){
        deleteThumbAndTruePhotos();
        saveDataCaracterisation();
        Gson gson = new Gson();
        Intent intent = new Intent(getApplicationContext(), FenetreTriCaracterisationEntrante.class);
        intent.putExtra("caracterisation", gson.toJson(mCaracterisation));
        // This instance is finished before the fresh one is started, so only one copy of the
        // screen stays in the back stack.
        finish();
        startActivity(intent);
    }

    /**
     * Deletes both the shown file and the file with the same name in the badge folder. For
     * example, ".../x/p1.jpg" also removes pathImages + "p1.jpg".
     */
    private void deleteThumbAndTruePhotos(){
        String[] fileSourcePathArray = currentUrl.split("/");
        String photoName = fileSourcePathArray[fileSourcePathArray.length - 1];

        deleteThumbAndTruePhotos(currentUrl);
        deleteThumbAndTruePhotos(pathImages+photoName);
    }

    /**
     * Paths that contain "thumb" are handled only when they are in the gallery list. They are
     * removed from the list and deleted without any message. Any other path is deleted if it
     * exists, and a toast reports whether the delete succeeded or failed.
     */
    private void deleteThumbAndTruePhotos(String urlPhotos){
        Log.e("EcoTM", "urlPhotos " +urlPhotos);
        if((listNomFichierImage != null && listNomFichierImage.contains(urlPhotos)) || !urlPhotos.contains("thumb")) {

            if(urlPhotos.contains("thumb")) {
                listNomFichierImage.remove(urlPhotos);
            }

            File fSource = new File(urlPhotos);
            if(fSource.exists()) {
                if(urlPhotos.contains("thumb")) {
                    fSource.delete();
                } else {
                    if (fSource.delete()) {
                        Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.TXT_BUTTON_SUPPR_PHOTO), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.TXT_ERROR_SUPPR_PHOTO), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * The add button appends an empty Article to the shared list and rebuilds the whole table,
     * which keeps row indexes equal to list positions.
     */
    private void initialiseButtonAction(){
        btnAjouterLigneTri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Article art = new Article();
                listArticleLigneTrie.add(art);
                refreshDatas();
            }
        });
    }

    /**
     * Removes every row and then redraws one row per article. The running index becomes each row's
     * list position and sets its background colour.
     */
    private void refreshDatas(){
        clearTable();
        if(listArticleLigneTrie != null && !listArticleLigneTrie.isEmpty()){
            int indx = 0;
            for(Article art : listArticleLigneTrie){
                ajouterLigneTableau(art, indx);
                indx++;
            }
        }
    }

    /**
     * Builds one row: the article text, a gross field and its pesee button, a tare field and its
     * pesee button, and the net value. The gross and tare watchers write into the Article at
     * indxTableau and update the net shown in the row.
     */
    private void ajouterLigneTableau(Article article, final int indxTableau){
        final TableRow tr = new TableRow(getApplicationContext());

        final CustomFontEditText txtBrut = new CustomFontEditText(getApplicationContext());
        // A generated id lets findViewById locate this field later, when the Bluetooth reply for
        // it arrives.
        txtBrut.setId(View.generateViewId());
        txtBrut.setTextSize(20.0F);
        txtBrut.setTextColor(Color.BLACK);
        txtBrut.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        txtBrut.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtBrut.setGravity(Gravity.CENTER);
        txtBrut.setFocusable(true);

        final CustomFontEditText txtTare = new CustomFontEditText(getApplicationContext());
        txtTare.setId(View.generateViewId());
        txtTare.setTextSize(20.0F);
        txtTare.setTextColor(Color.BLACK);
        txtTare.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        txtTare.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtTare.setGravity(Gravity.CENTER);
        txtTare.setFocusable(true);

        final CustomFontTextView txtNet = new CustomFontTextView(getApplicationContext());
        txtNet.setTextSize(20.0F);
        txtNet.setTextColor(Color.BLACK);
        txtNet.setGravity(Gravity.CENTER);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        TableRow.LayoutParams params = new TableRow.LayoutParams();

        CustomFontEditText txtArticle = new CustomFontEditText(getApplicationContext());
        txtArticle.setTextColor(Color.BLACK);
        // An article whose text form is "null/null", ignoring case and surrounding spaces, is
        // shown as blank.
        txtArticle.setText((article.toString().trim().equalsIgnoreCase("null/null")) ? "" : article.toString());
        txtArticle.setTextSize(20.0F);

        //pour changer la couleur du curseur sans utiliser les curseurs par défaut blanc ou noir
        try{
            // If the field is missing or cannot be set, the exception is ignored and the default
            // cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(txtBrut, R.drawable.custom_edit_text_cursor);
            mCursorDrawableRes.set(txtTare, R.drawable.custom_edit_text_cursor);
            mCursorDrawableRes.set(txtNet, R.drawable.custom_edit_text_cursor);
        }catch(Exception e){
        }

        // Values of 0 or less show as empty fields, while positive values show with two decimals.
        String brutText = (article.getBrut() > 0)?String.format("%.2f", article.getBrut()):"";
        String tareText = (article.getTare() > 0)?String.format("%.2f", article.getTare()):"";
        String netText = (article.getNet() > 0)?String.format("%.2f", article.getNet()):"";

        // The text is set before the watcher is attached, so filling the row does not write back
        // into the Article.
        txtBrut.setText(brutText);
        txtBrut.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // The row index is never negative, because refreshDatas counts up from 0.
                int indx = (indxTableau > 0)?indxTableau:0;
                // Empty text is skipped, so clearing the field leaves the stored gross weight and
                // net weight unchanged.
                if(editable != null && editable.toString() != null && !editable.toString().isEmpty() && listArticleLigneTrie != null && !listArticleLigneTrie.isEmpty()) {
                    double brut = convertNumber(editable.toString().trim());
                    listArticleLigneTrie.get(indx).setBrut(brut);
                    // Net is gross minus the line's stored tare. For example, gross 125.5 with
                    // tare 20 gives a stored and shown net of 105.50.
                    double net = brut - listArticleLigneTrie.get(indx).getTare();
                    listArticleLigneTrie.get(indx).setNet(net);
                    txtNet.setText(String.format("%.2f", net));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        ImageButton btnBrut = new ImageButton(getApplicationContext());
        btnBrut.setImageResource(R.drawable.btn_pesee);
        btnBrut.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnBrut.setAdjustViewBounds(true);
        btnBrut.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnBrut.requestLayout();

        btnBrut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Waits for a Bluetooth weight for this row's gross field, found later by its id.
                showDeviceList(txtBrut.getId());
            }
        });

        ImageButton btnTare = new ImageButton(getApplicationContext());
        btnTare.setImageResource(R.drawable.btn_pesee);
        btnTare.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnTare.setAdjustViewBounds(true);
        btnTare.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnTare.requestLayout();

        btnTare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDeviceList(txtTare.getId());
            }
        });

        // As with the gross field, the value is set first and the watcher second, so loading the
        // row does not change the model.
        txtTare.setText(tareText);
        txtTare.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                int indx = (indxTableau > 0)?indxTableau:0;
                if(editable != null && editable.toString() != null && !editable.toString().isEmpty() && listArticleLigneTrie != null && !listArticleLigneTrie.isEmpty()) {
                    double tare = convertNumber(editable.toString().trim());
                    listArticleLigneTrie.get(indx).setTare(tare);
                    // Net is the line's stored gross minus the new tare. For example, gross 80
                    // with tare 12.25 gives 67.75.
                    double net = listArticleLigneTrie.get(indx).getBrut() - tare;
                    listArticleLigneTrie.get(indx).setNet(net);
                    txtNet.setText(String.format("%.2f", net));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Rows use the same colour pattern as the fields: index 0, 2, 4 and so on are white, and
        // odd rows are light grey.
        txtNet.setText(netText);

        if((indxTableau%2) == 0) {
            txtArticle.setBackgroundColor(Color.WHITE);
            txtBrut.setBackgroundColor(Color.WHITE);
            btnBrut.setBackgroundColor(Color.WHITE);
            txtTare.setBackgroundColor(Color.WHITE);
            btnTare.setBackgroundColor(Color.WHITE);
            txtNet.setBackgroundColor(Color.WHITE);
            tr.setBackgroundColor(Color.WHITE);
        } else{
            txtArticle.setBackgroundColor(Color.LTGRAY);
            txtBrut.setBackgroundColor(Color.LTGRAY);
            btnBrut.setBackgroundColor(Color.LTGRAY);
            txtTare.setBackgroundColor(Color.LTGRAY);
            btnTare.setBackgroundColor(Color.LTGRAY);
            txtNet.setBackgroundColor(Color.LTGRAY);
            tr.setBackgroundColor(Color.LTGRAY);
        }

        // A single params object is shared by both pesee buttons, with a height of 60 and the
        // width set below.
        params.height = 60;

        // The article column takes half the display width and the other five columns each take a
        // tenth. On a 1280-pixel display that is 640, then 128 each, which adds up to the full
        // width.
        int wi = width / 2;
        txtArticle.setWidth(wi);
        txtArticle.setMinWidth(wi);
        txtArticle.setHeight(60);
        tr.addView(txtArticle);

        wi = width / 10;
        txtBrut.setWidth(wi);
        txtBrut.setHeight(60);
        tr.addView(txtBrut);

        params.width = wi;
        btnBrut.setMaxWidth(wi);
        btnBrut.setMinimumWidth(wi);
        tr.addView(btnBrut, params);

        txtTare.setWidth(wi);
        txtTare.setHeight(60);
        tr.addView(txtTare);

        params.width = wi;
        btnTare.setMaxWidth(wi);
        btnTare.setMinimumWidth(wi);
        tr.addView(btnTare, params);

        txtNet.setWidth(wi);
        txtNet.setHeight(60);
        tr.addView(txtNet);

        // A tapped row gets the table drawable as its background until the table is rebuilt.
        tr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tr.setBackgroundResource(R.drawable.bg_table);
            }
        });

        tbleTri.addView(tr);
    }

    private void clearTable(){
        tbleTri.removeAllViews();
    }

    /**
     * Header widths use the same half and tenth split as ajouterLigneTableau, so the labels line
     * up with the row cells. The add-row listener is attached at the end.
     */
    private void initialiseView(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        tbleTri = (TableLayout)this.findViewById(R.id.tbleTri);
        btnAjouterLigneTri = (ImageButton) this.findViewById(R.id.btnAjouterLigneTri);

        lblColCode = (CustomFontTextView) this.findViewById(R.id.lblColCode);
        lblColBrut = (CustomFontTextView) this.findViewById(R.id.lblColBrut);
        lblColPeseeBrut = (CustomFontTextView) this.findViewById(R.id.lblColPeseeBrut);
        lblColTare = (CustomFontTextView) this.findViewById(R.id.lblColTare);
        lblColPeseeTare = (CustomFontTextView) this.findViewById(R.id.lblColPeseeTare);
        lblColNet = (CustomFontTextView) this.findViewById(R.id.lblColNet);

        lblColCode.getLayoutParams().height = 50;
        lblColBrut.getLayoutParams().height = 50;
        lblColPeseeBrut.getLayoutParams().height = 50;
        lblColTare.getLayoutParams().height = 50;
        lblColPeseeTare.getLayoutParams().height = 50;
        lblColNet.getLayoutParams().height = 50;

        lblColCode.setBackgroundResource(R.drawable.appli_ecotm7);
        lblColBrut.setBackgroundResource(R.drawable.appli_ecotm7);
        lblColPeseeBrut.setBackgroundResource(R.drawable.appli_ecotm7);
        lblColTare.setBackgroundResource(R.drawable.appli_ecotm7);
        lblColPeseeTare.setBackgroundResource(R.drawable.appli_ecotm7);
        lblColNet.setBackgroundResource(R.drawable.appli_ecotm7);

        lblColCode.setGravity(Gravity.LEFT);
        lblColBrut.setGravity(Gravity.RIGHT);
        lblColPeseeBrut.setGravity(Gravity.CENTER);
        lblColTare.setGravity(Gravity.RIGHT);
        lblColPeseeTare.setGravity(Gravity.CENTER);
        lblColNet.setGravity(Gravity.CENTER);

        int width = size.x;

        int wi = width / 2;
        lblColCode.setWidth(wi);
        lblColCode.setMinWidth(wi);

        wi = width / 10;
        lblColBrut.setWidth(wi);
        lblColBrut.setMinWidth(wi);

        lblColPeseeBrut.setWidth(wi);
        lblColPeseeBrut.setMinWidth(wi);

        lblColTare.setWidth(wi);
        lblColTare.setMinWidth(wi);

        lblColPeseeTare.setWidth(wi);
        lblColPeseeTare.setMinWidth(wi);

        lblColNet.setWidth(wi);
        lblColNet.setMinWidth(wi);

        initialiseButtonAction();
    }

    /**
     * Finds the form views, keeps the main net in step with the main gross and tare, and then
     * fills every field from the characterisation and the session. The watchers are attached
     * before the texts are set, so the session values below also run them.
     */
    private void initialiseFormFicheTri(){
        txtNumBon = (CustomFontTextView) findViewById(R.id.txtNumBonTri);
        txtDate = (CustomFontTextView) findViewById(R.id.txtDate);
        txtHeure = (CustomFontTextView) findViewById(R.id.txtHeure);
        txtClient = (CustomFontTextView) findViewById(R.id.txtClient);
        txtChantier = (CustomFontTextView) findViewById(R.id.txtChantier);
        txtArticle= (CustomFontTextView) findViewById(R.id.txtArticle);
        txtPersonnesPresentes = (CustomFontEditText) findViewById(R.id.txtPersonnesPresentes);
        txtCommentaire = (CustomFontEditText) findViewById(R.id.txtCommentaire);
        btnAnnulerFicheTri = (ImageButton) findViewById(R.id.btnAnnulerFicheTri);
        btnPhotosFicheTri = (ImageButton) findViewById(R.id.btnPhotosFicheTri);
        btnValiderFicheTri = (ImageButton) findViewById(R.id.btnValiderFicheTri);

        txtBrutPrincipale = (CustomFontEditText) findViewById(R.id.txtBrutPrincipale);
        txtBrutPrincipale.requestFocus();
        txtTarePrincipale = (CustomFontEditText) findViewById(R.id.txtTarePrincipale);
        txtNetPrincipale = (CustomFontTextView) findViewById(R.id.txtNetPrincipale);

        btnPeseeBrutPrincipale = (CustomFontButton) findViewById(R.id.btnPeseeBrutPrincipale);
        btnPeseeTarePrincipale = (CustomFontButton) findViewById(R.id.btnPeseeTarePrincipale);

        txtBrutPrincipale.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Both fields go through Utils.convertNumber on every change, so the main net is
                // always recomputed from both values. For example, 1500 minus 320 shows 1180.00.
                double brut = Utils.convertNumber(editable.toString().trim());
                double net = brut - Utils.convertNumber(txtTarePrincipale.getText().toString().trim());
                txtNetPrincipale.setText(String.format("%.2f", net));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        txtTarePrincipale.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                double tare = Utils.convertNumber(editable.toString().trim());
                double brut =  Utils.convertNumber(txtBrutPrincipale.getText().toString().trim());
                double net =  brut - tare;
                txtNetPrincipale.setText(String.format("%.2f", net));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Called before the fields are filled, so the button listeners exist even if reading a
        // session value fails later on.
        initializeButtonActions();
        txtNumBon.setText(mCaracterisation.getNumBadge());
        txtDate.setText(SessionUserUtils.getDateCaracterisation());
        txtHeure.setText(SessionUserUtils.getHeureCaracterisation());
        txtClient.setText(mCaracterisation.getNomClient());
        txtChantier.setText(mCaracterisation.getNumChantier());
        txtArticle.setText(mCaracterisation.getLibelleArticle());
        txtPersonnesPresentes.setText(SessionUserUtils.getTxtNonConf());
        txtCommentaire.setText(SessionUserUtils.getTxtInfoCom());
        // A stored 0 shows an empty field. Other values are shown with String.valueOf, not with
        // two decimals.
        txtBrutPrincipale.setText((SessionUserUtils.getBrutCaracterisation() == 0)?"":String.valueOf(SessionUserUtils.getBrutCaracterisation()));
        txtTarePrincipale.setText((SessionUserUtils.getTareCaracterisation() == 0)?"":String.valueOf(SessionUserUtils.getTareCaracterisation()));
        txtNetPrincipale.setText((SessionUserUtils.getNetCaracterisation() == 0)?"":String.valueOf(SessionUserUtils.getNetCaracterisation()));
    }

    private void initializeButtonActions(){
        LinearLayout layoutFenetreValide = (LinearLayout) findViewById(R.id.layoutFenetreValide);
        layoutFenetreValide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard(FenetreTriCaracterisationEntrante.this);
            }
        });

        // Cancel stops the Bluetooth service, clears the session's lines and selected
        // characterisation, and opens the list screen without saving the form.
        btnAnnulerFicheTri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard(FenetreTriCaracterisationEntrante.this);
                if(bluetoothSPP != null) bluetoothSPP.stopService();
                SessionUserUtils.setListArticleLigne(null);
                SessionUserUtils.setCaracterisationSelected(null);
                Intent intent = new Intent(getApplicationContext(), ListCaracterisationActivity.class);
                startActivity(intent);
            }
        });

        // The form is saved to the session before the camera opens, because afficherPhotos
        // finishes this screen.
        btnPhotosFicheTri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard(FenetreTriCaracterisationEntrante.this);
                if(bluetoothSPP != null) bluetoothSPP.stopService();
                saveDataCaracterisation();
                afficherPhotos();
            }
        });

        // Validate stops Bluetooth and passes the saved data to the synthesis screen.
        btnValiderFicheTri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyboard(FenetreTriCaracterisationEntrante.this);
                if(bluetoothSPP != null) bluetoothSPP.stopService();
                saveTriCaracterisation();
            }
        });
    }

    /**
     * Asks for the camera permission if it is missing. onRequestPermissionsResult calls this again
     * with the same request code, 100. Once the permission is granted, it vibrates for 500 ms,
     * finishes this screen, and opens CameraActivity with the badge number and typeBon 3.
     */
    private void afficherPhotos(){
        if (ContextCompat.checkSelfPermission(FenetreTriCaracterisationEntrante.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FenetreTriCaracterisationEntrante.this,
                    new String[]{Manifest.permission.CAMERA},
                    100);

        } else{
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);

            finish();
            Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
            intent.putExtra("clefBon", mCaracterisation.getNumBadge());
            intent.putExtra("typeBon", 3);
            startActivity(intent);
        }
    }

    /**
     * Copies the lines, the characterisation, both text fields and the three main weights into the
     * session. These are the same values initialiseFormFicheTri reads back when the screen is
     * opened again.
     */
    private void saveDataCaracterisation(){
        SessionUserUtils.setListArticleLigne(listArticleLigneTrie);
        SessionUserUtils.setCaracterisationSelected(mCaracterisation);
        SessionUserUtils.setTxtNonConf(txtPersonnesPresentes.getText().toString().trim());
        SessionUserUtils.setTxtInfoCom(txtCommentaire.getText().toString().trim());

        SessionUserUtils.setTareCaracterisation(Utils.convertNumber(txtTarePrincipale.getText().toString().trim()));
        SessionUserUtils.setBrutCaracterisation(Utils.convertNumber(txtBrutPrincipale.getText().toString().trim()));
        SessionUserUtils.setNetCaracterisation(Utils.convertNumber(txtNetPrincipale.getText().toString().trim()));
    }

    /**
     * The form is saved before the characterisation JSON is passed on. This screen is not
     * finished.
     */
    private void saveTriCaracterisation(){
        saveDataCaracterisation();
        Gson gson = new Gson();
        Intent intent = new Intent(getApplicationContext(), SynthesesTriCaracterisationActivity.class);
        intent.putExtra("caracterisation", gson.toJson(mCaracterisation));
        startActivity(intent);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bluetoothSPP != null) bluetoothSPP.stopService();
    }

    /**
     * If Bluetooth is off, it only requests that it be turned on. The REQUEST_ENABLE_BT branch of
     * onActivityResult then does the service setup when that result arrives. If Bluetooth is
     * already on, the service is set up only once, while it is not yet available.
     */
    public void onStart() {
        super.onStart();
        if(bluetoothSPP != null) {
            if (!bluetoothSPP.isBluetoothEnabled()) {
                bluetoothSPP.enable();
            } else {
                if (!bluetoothSPP.isServiceAvailable()) {
                    bluetoothSPP.setupService();
                    bluetoothSPP.startService(false);
                    // The main pesee buttons have no listeners until this call, so they do nothing
                    // before the Bluetooth service starts.
                    setupBtnPesee();

                }
            }
        }
    }

    private void setupBtnPesee(){
        btnPeseeBrutPrincipale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDeviceList(txtBrutPrincipale.getId());
            }
        });

        btnPeseeTarePrincipale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDeviceList(txtTarePrincipale.getId());
            }
        });
    }

    /**
     * Pressing a pesee button while a device is connected only disconnects, and no field is
     * recorded. Otherwise the field id is stored and the device picker opens, and onActivityResult
     * connects to the picked device.
     */
    private void showDeviceList(int idEditTextView){
        if(userPontBascule != null) {
            Log.e("EcoTM", "idEditTextView = " + idEditTextView);
            if (bluetoothSPP.getServiceState() == BluetoothState.STATE_CONNECTED) {
                bluetoothSPP.disconnect();
            } else {
                SessionUserUtils.setCurrentIdEditTextPeseeBluetooth(idEditTextView);
                Intent intent = new Intent(getApplicationContext(), DeviceList.class);
                intent.putExtra("show_scan_devices", true);
                startActivityForResult(intent, BluetoothState.REQUEST_CONNECT_DEVICE);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Aucun protocole pont pour l'utilisateur", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records the field again and, when a device is connected, sends the configured request frame.
     * An "HEXA:" prefix is removed, and the hex text is then converted into the characters that
     * are sent. When no device is connected, a toast asks the user to reconnect.
     */
    private void sendDataTrame(int idEditTextView){
        SessionUserUtils.setCurrentIdEditTextPeseeBluetooth(idEditTextView);

        if (bluetoothSPP.getServiceState() == BluetoothState.STATE_CONNECTED) {
            String trame = userPontBascule.getTrameDemandePesee();
            if(trame.startsWith("HEXA:")){
                trame = trame.replace("HEXA:", "");
            }
            trame = Utils.convertHexToString(trame);
            Log.e("Bluetooth", "Text to send = " + trame);
            bluetoothSPP.send(trame.getBytes(), false);
        } else{
            Toast.makeText(getApplicationContext(), "Veuillez vous reconnecter.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles two results: the device picker, which connects to the chosen address, and the
     * Bluetooth enable request. The enable request starts the service and attaches the main pesee
     * listeners, just as onStart does.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == BluetoothState.REQUEST_CONNECT_DEVICE) {
            if(resultCode == Activity.RESULT_OK) {
                Log.e("Bluetooth", "data address = "+data.getExtras()
                        .getString(BluetoothState.EXTRA_DEVICE_ADDRESS));
                bluetoothSPP.connect(data);
            }
        } else if(requestCode == BluetoothState.REQUEST_ENABLE_BT) {
            if(resultCode == Activity.RESULT_OK) {
                Log.e("Bluetooth", "REQUEST_ENABLE_BT");
                bluetoothSPP.setupService();
                bluetoothSPP.startService(false);
                setupBtnPesee();
            } else {
                Toast.makeText(getApplicationContext(), "Veuillez activer votre bluetooth.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked again here instead of reading grantResults. Only request code
        // 100, used by afficherPhotos, leads back to the camera.
        if (requestCode == 100 && grantResults.length > 0) {
            if (ContextCompat.checkSelfPermission(FenetreTriCaracterisationEntrante.this, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {
                afficherPhotos();
            }
        }
    }
}
