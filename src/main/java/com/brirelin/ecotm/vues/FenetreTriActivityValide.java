/*
 * Shows one sorting entry taken from session state (article, client, registration, initial and
 * remaining quantities) above an editable table of replacement articles, where each row holds an
 * autocomplete article field, a stock quantity, a percentage and a unit. onCreate reads the keys
 * and the entry list from SessionUserUtils and picks the matching Entree. It fills the header,
 * restores rows saved earlier, then calls refreshDatas, which clears the table and adds one
 * TableRow per Article in listArticleLigne. Row text watchers keep quantity and percentage in step
 * with the initial quantity parsed back from txtQteInitiale, and refresh the remaining quantity
 * through calculerQteTableau. saveArticle writes a header article followed by the rows to the
 * session before photos, validation or photo deletion, and the next onCreate reads them back after
 * dropping index 0.
 */
package com.brirelin.ecotm.vues;

import android.Manifest;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.AutocompleteAdapter;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontEditText;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.customView.DelayAutoCompleteTextView;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.Entree;
import com.brirelin.ecotm.utils.SessionUserUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Implements ViewSwitcher.ViewFactory so that imageSwitcher builds its image children through
 * makeView; onClick below handles the shared bar buttons, since btnQuitApp is given this activity
 * as its listener.
 */
public class FenetreTriActivityValide extends ActivityBase implements ViewSwitcher.ViewFactory {

    // variable utilisee pour l'ajout photos
    private String pathImages ="";
    /**
     * Full path of the photo currently shown in the switcher. It is set on the first load and on
     * every gallery tap, and deleteThumbAndTruePhotos splits it on "/" to find the file name to
     * delete.
     */
    private String currentUrl;
    /**
     * Photo area; it is hidden when no photo path was loaded for the current bon line.
     */
    private LinearLayout linearLayoutPhoto;
    private ImageButton boutonSupprimerPhotos;
    private ImageSwitcher imageSwitcher;
    Gallery gallery;
    /**
     * Paths of the non-conformity photos for clefLigneBon, loaded only when clefLigneBon is above
     * 0; the gallery adapter and the delete logic both index into this list.
     */
    private List<String> listNomFichierImage;
    /**
     * Quantity passed in the SUM_QTE intent extra, 0 when absent; it is subtracted from the entry
     * quantity only for the first remaining-quantity display in onCreate.
     */
    private double sumQte = 0;

    // Variables diverses propres a la fenetre
    private int currentLigneSelected, // numero de ligne du tableau correspondant a l'article
                currentSelectedFocus; // O: aucun, 1: qte, 2: pourcentage
    /**
     * Read from the session. When true, the percentage cell carries the raw quantity instead of a
     * percentage, stored quantities are not shown in the quantity cell, and deleting a row sets
     * the remaining quantity label to "0.0".
     */
    private boolean isBlock = false;
    private long idEcotri = 0; // utilise pour retrouver la ligne correspondante a l'ecotri
    /**
     * Keys of the current bon and bon line, read from the session; clefLigneBon must also match
     * the chosen entry, and it names the photo folder.
     */
    private int clefBon, clefLigneBon;
    /**
     * Starts as a fresh Entree, so when no entry in the session list matches, the header and
     * saveArticle read their values from this default object.
     */
    private Entree entreeEcotri = new Entree(); // correspond a l'entree ecotri
    List<Entree> listEntree; // liste des ecotri de la session
    /**
     * Element i of this list is drawn as table row i+1, because child 0 of tbleTri is the header
     * row kept by clearTable; every index conversion below relies on that offset.
     */
    private List<Article> listArticleLigne; // liste d'article saisi pour un ecotri en cours (lie a la ligne du client)

    // Elements graphiques propres a la fenetre
    private CustomFontTextView txtArticle,
                               txtClient,
                               txtImmatriculation,
                               txtQteLigneBon,
                               txtQteInitiale,
                               txtQteP1,
                               txtFinaleP1,
                               txtNumBon,
                               lblArticle,
                               lblClient,
                               lblImmatriculation,
                               lblQteLigneBon,
                               lblQteInitiale,
                               lblNumBon,
                               lblColCode,
                               lblColQteStock,
                               lblColPourcentage,
                               lblColUnite;

    /**
     * Free-text notes restored from the session in initialiseFormFicheTri and written back to it
     * before photos and validation, so they survive leaving this screen.
     */
    private CustomFontEditText txtNonConf,
                               txtInfoCom;
    /**
     * Child 0 is the column header row from the layout; data rows follow it in list order.
     */
    private TableLayout tbleTri; // tableau contenant les articles de correction

    /**
     * Header action buttons, bound in initialiseFormFicheTri and wired in initializeButtonActions.
     */
    private ImageButton btnAnnulerFicheTri,
                        btnPhotosFicheTri,
                        btnValiderFicheTri,
                        btnAjouterLigneTri;

    /**
     * Removes the row last chosen by a tap or an autocomplete pick (currentLigneSelected).
     */
    private CustomFontButton btnSupprimerLigneTri;

    /**
     * The order of steps matters: header views are bound before the entry values are written into
     * them, and initialiseView binds tbleTri before refreshDatas rebuilds the rows at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fenetre_tri_valide);

        //Titre
        titreTextView.setText("");

        // cacher bouton barre app
        hideButton(btnRefreshApp);
        // Only the quit button stays active in the app bar; it is routed to onClick below.
        hideButton(btnApp);
        btnQuitApp.setOnClickListener(this);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point sizeEcran = new Point();
        display.getSize(sizeEcran);
        // Header text columns get a quarter of the screen width, for example 1280 px gives 320 px.
        int widthColonne = sizeEcran.x/4;

        initialiseFormFicheTri(widthColonne);

        // Entry id, bon keys and the block flag all come from the session, which the list screen
        // fills before opening this activity.
        idEcotri = SessionUserUtils.getCurrentIdEcotri();

        clefBon = SessionUserUtils.getCurrentClefBon();
        
        clefLigneBon = SessionUserUtils.getCurrentClefLigneBon();

        isBlock = SessionUserUtils.getCurrentIsBlock();

        // For example, with an entry quantity of 10 and SUM_QTE of 2.5, the remaining label first
        // shows 7.500.
        sumQte = getIntent().getDoubleExtra("SUM_QTE", 0);

        Log.e("EcoTM", "isBlock = " + isBlock);

        // Recuperation de la liste des ecotri
        listEntree = SessionUserUtils.getListEntree();

        // Si l'idEcotri a ete renseigne
        if(idEcotri > 0){
            // Identification de la ligne concernee en cours de traitement
            for(int compteurEntree = 0; compteurEntree < listEntree.size(); compteurEntree ++){
                // An entry is chosen only when both its id and its bon line key match; the loop
                // does not stop, so when several match, the last one wins.
                if(idEcotri == listEntree.get(compteurEntree).getId() && clefLigneBon == listEntree.get(compteurEntree).getClefLigneBon()){
                    entreeEcotri = listEntree.get(compteurEntree);
                }
            }

        }

        // Renseignement de l'ecotri en cours de traitement
        if(entreeEcotri==null) return ;

        // Display strings default to empty so that missing parts of the entry simply leave their
        // fields blank.
        String codeClient = "",
                nomClient = "",
                numBon = "",
                infoClient = "",
                codeArticle = "",
                libelleArticle = "",
                infoArticle = "",
                finaleP1 = "";

        double qteLigneBon = 0, qteInit = 0, qteP1 = 0;

        if(entreeEcotri!=null){
            if(entreeEcotri.getCodeClient() != null)codeClient = entreeEcotri.getCodeClient().trim();
            if(entreeEcotri.getNomClient() != null)nomClient = entreeEcotri.getNomClient().trim();
            String infoNumBon = "";
            if(entreeEcotri.getNumBon() != null)numBon = entreeEcotri.getNumBon();
            // The literal text "null" is treated like an absent value, as in the client,
            // registration, article and label checks below.
            if(numBon!=null && !numBon.isEmpty() && !numBon.equalsIgnoreCase("null")){
                infoNumBon = numBon;
            }
            txtNumBon.setText(infoNumBon);
            // Client text joins the code and the name with " / ": code "C01" with name "Nom" gives
            // "C01 / Nom"; with no usable name only the code is shown, and with neither the text
            // stays empty.
            if(codeClient==null || codeClient.isEmpty() || codeClient.equalsIgnoreCase("null"))codeClient = "";
            if(nomClient != null && !nomClient.isEmpty() && !nomClient.equalsIgnoreCase("null")){
                if(!codeClient.isEmpty())infoClient += codeClient + " / ";
                infoClient += nomClient;
            }else{
                infoClient += codeClient;
            }
            String immatriculation = entreeEcotri.getImmatriculation();
            if(immatriculation==null || immatriculation.isEmpty() || immatriculation.equalsIgnoreCase("null"))immatriculation = "";
            // StringUtils.trim keeps a null code or label null for the checks below.
            codeArticle = StringUtils.trim(entreeEcotri.getCodeArticle());
            libelleArticle = StringUtils.trim(entreeEcotri.getLibelleArticle());
            // Article text is built the same way: code, then " / " and the label when both are
            // present, otherwise whichever one exists.
            if(codeArticle != null && !codeArticle.isEmpty() && !codeArticle.equalsIgnoreCase("null")){
                infoArticle = codeArticle;
            }
            if(libelleArticle != null && !libelleArticle.isEmpty() && !libelleArticle.equalsIgnoreCase("null")){
                if(!infoArticle.isEmpty())infoArticle += " / ";
                infoArticle += libelleArticle;
            }
            // The remaining quantity starts as the entry quantity minus sumQte, while the initial
            // quantity keeps the full entry quantity.
            qteLigneBon = entreeEcotri.getQuantite();
            qteInit = entreeEcotri.getQuantite();
            qteLigneBon -= sumQte;
            qteP1 = entreeEcotri.getQuantiteP1();
            txtArticle.setText(infoArticle);
            txtClient.setText(infoClient);
            txtImmatriculation.setText(immatriculation);
            txtQteLigneBon.setText(String.format("%.3f", qteLigneBon));
            // The table logic later re-reads the initial quantity by parsing this label text with
            // convertNumber, so its format has to stay parseable even while the label is hidden.
            txtQteInitiale.setText(String.format("%.3f", qteInit));

            // Quantity labels get a fixed 200 px width, independent of the screen-based columns.
            txtQteInitiale.setWidth(200);
            txtQteInitiale.setMaxWidth(200);
            txtQteLigneBon.setWidth(200);
            txtQteLigneBon.setMaxWidth(200);

            // The P1 label shows the P1 quantity followed by " (P1)", and the final label the
            // fixed text "ATT P2".
            txtQteP1.setText(String.format("%.3f", qteP1) + " (P1)");
            finaleP1 = "ATT P2";
            txtFinaleP1.setText(finaleP1);

            txtQteP1.setWidth(200);
            txtQteP1.setMaxWidth(200);

            txtFinaleP1.setWidth(200);
            txtFinaleP1.setMaxWidth(200);

            // A non-zero P1 quantity shows the P1 pair instead of the initial and remaining
            // labels; the hidden labels still hold the texts the calculations read.
            if(qteP1 != 0){
                txtQteInitiale.setVisibility(View.GONE);
                txtQteLigneBon.setVisibility(View.GONE);
                txtQteP1.setVisibility(View.VISIBLE);
                txtFinaleP1.setVisibility(View.VISIBLE);
            }else{
                txtQteInitiale.setVisibility(View.VISIBLE);
                txtQteLigneBon.setVisibility(View.VISIBLE);
                txtQteP1.setVisibility(View.GONE);
                txtFinaleP1.setVisibility(View.GONE);
            }
        }

        // Initialisation de la liste des articles à vide
        listArticleLigne = new ArrayList<Article>();

        // The saved session list holds a header article at index 0 (written by saveArticle)
        // followed by the table rows, so more than one element means at least one row was saved.
        if(SessionUserUtils.getListArticleLigne() != null && !SessionUserUtils.getListArticleLigne().isEmpty() && SessionUserUtils.getListArticleLigne().size()>1){
            // supprimer l'element qui contient la qte afin de ne le revoir qu'au moment des syntheses generales
            SessionUserUtils.getListArticleLigne().remove(0);

            listArticleLigne = SessionUserUtils.getListArticleLigne();
            // For restored rows the remaining quantity is recomputed as initial minus the sum of
            // the row quantities, without sumQte: initial 10 with rows 3 and 2 gives 5.000.
            txtQteLigneBon.setText(String.format("%.3f", calculerQteTableau(false)));
        }else{
            // With nothing restored, the table starts with one blank row.
            Article art = new Article();
            listArticleLigne.add(art);
        }

        initialiseView();

        // Photos
        // Retourner la liste des photos non conformes d'un bon
        if(clefLigneBon > 0){
            // Photos are looked up only for a known bon line; otherwise the list stays null and
            // the photo area is hidden.
            listNomFichierImage = SessionUserUtils.getListImagesNonConforme(this, String.valueOf(clefLigneBon), false, true);
            // From Android N the app-specific external folder is used, otherwise the shared
            // external storage root; both end with ecotm/<clefLigneBon>/.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                File rep = getExternalFilesDir(null);
                // If that folder is unavailable, onCreate stops here, before the photo views are
                // set up and before refreshDatas draws the rows.
                if(rep == null)return;
                pathImages = rep.getAbsolutePath() + "/ecotm/" + clefLigneBon + "/";
            }else{
                pathImages = Environment.getExternalStorageDirectory() + "/ecotm/" + clefLigneBon + "/";
            }
        }

        linearLayoutPhoto = (LinearLayout) findViewById(R.id.PhotosECOBM);

        // Masquer la zone photos si la liste est vide
        if(listNomFichierImage == null || listNomFichierImage.isEmpty()){
            linearLayoutPhoto.setVisibility(View.GONE);
        }

        boutonSupprimerPhotos = (ImageButton) findViewById(R.id.btnSupprimerPhotos);
        boutonSupprimerPhotos.setOnClickListener(this);

        imageSwitcher = (ImageSwitcher) findViewById(R.id.switcherPhotosECOBM);
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        // The first photo is shown straight away and becomes the target of the delete button.
        if(listNomFichierImage != null && !listNomFichierImage.isEmpty()){
            imageSwitcher.setImageURI(Uri.fromFile(new File(listNomFichierImage.get(0))));
            currentUrl = listNomFichierImage.get(0);
        }

        gallery = (Gallery) findViewById(R.id.galleryPhotosECOBM);
        gallery.setAdapter(new ImageAdapter(this));
        // A gallery position indexes listNomFichierImage directly, because the adapter reports one
        // item per path.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                imageSwitcher.setImageURI(Uri.fromFile(new File(listNomFichierImage.get(position))));
                currentUrl = listNomFichierImage.get(position);
            }
        });

        // supprimer l'image de la session si cest une image thumb
        boutonSupprimerPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveArticle();
                supprimerPhotos();
            }
        });

        // Builds the table rows from listArticleLigne once every view and list is ready.
        refreshDatas();
    }

    @Override
    public View makeView() {
        // Each switcher child is a transparent ImageView that fills the switcher and scales the
        // photo to fit inside it without cropping.
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.TRANSPARENT);
        i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        i.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    /**
     * Gallery adapter that reads the outer listNomFichierImage on every call, so it reports 0
     * items while that list is null or empty.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;
        private int itemBackground;

        public ImageAdapter(Context c) {
            context = c;
            // The first attribute of the MyGallery styleable supplies the thumbnail background
            // resource, 0 when it is unset; the TypedArray is recycled once read.
            TypedArray a = obtainStyledAttributes(R.styleable.MyGallery);
            itemBackground = a.getResourceId(0, 0);
            a.recycle();
        }

        public int getCount() {
            if(listNomFichierImage != null && !listNomFichierImage.isEmpty()){
                return listNomFichierImage.size();
            }
            return 0;
        }

        /**
         * Items carry no data of their own; both the item and its id are just the position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views are reused as they are; new ones get the background and a fixed 150 by
         * 100 size before the image at this position is loaded.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null){
                imageView = new ImageView(context);
                imageView.setBackgroundResource(itemBackground);
                imageView.setLayoutParams(new Gallery.LayoutParams(150, 100));
            }
            imageView.setImageURI(Uri.fromFile(new File(listNomFichierImage.get(position))));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }
    }
    /**
     * After the files are removed, the activity is restarted through refreshActivity so that the
     * photo list is loaded again from disk.
     */
    private void supprimerPhotos(){
        deleteThumbAndTruePhotos();
        refreshActivity(-1);
    }
    /**
     * Deletes the shown file and the file with the same name under pathImages; for example
     * "a/b/c.jpg" gives "c.jpg", and pathImages + "c.jpg" is deleted too.
     */
    private void deleteThumbAndTruePhotos(){
        String tab[] = currentUrl.split("/");
        // recuperer que le nom du fichier
        String nameFilesPhotos = tab[tab.length-1];
        deleteThumbAndTruePhotos(currentUrl);
        deleteThumbAndTruePhotos(pathImages+nameFilesPhotos);
    }
    private void deleteThumbAndTruePhotos(String urlPhotos){
        Log.e("EcoTM", "urlPhotos " + urlPhotos);

        // A path is handled when the list contains it or when it has no "thumb" in it. Thumb paths
        // are dropped from the list and deleted silently, while other files report success or
        // failure through a toast.
        if((listNomFichierImage != null && listNomFichierImage.contains(urlPhotos)) || !urlPhotos.contains("thumb")){
            if(urlPhotos.contains("thumb"))listNomFichierImage.remove(urlPhotos);
            File fdelete = new File(urlPhotos);
            if (fdelete.exists()) {
                if(urlPhotos.contains("thumb")){
                    fdelete.delete();
                }else{
                    if (fdelete.delete()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.TXT_BUTTON_SUPPR_PHOTO), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.TXT_ERROR_SUPPR_PHOTO), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Wires the table's add and delete buttons; it is called from initialiseView once those
     * buttons are bound.
     */
    private void initialiseButtonAction(){
        btnAjouterLigneTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ajout d'un article à vide dans la liste d'article afin d'ajouter une ligne
                Article articleAdd = new Article();
                // A blank Article becomes a new blank row once the table is rebuilt.
                listArticleLigne.add(articleAdd);

                // Rafraichissement des données du tableau
                refreshDatas();
            }
        });

        btnSupprimerLigneTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index dans la liste de la ligne selectionnee
                int itemIndex = currentLigneSelected -1;
                if(itemIndex <= 0)itemIndex = 0;

                // supprimer la ligne d'article de la liste, s'il en reste une
                if(itemIndex < listArticleLigne.size())listArticleLigne.remove(itemIndex);

                currentLigneSelected = 0;

                // Rafraichissement des données du tableau
                refreshDatas();

                // Recalcul de la quantite pour la ligne client
                double qteCalculLigneClient = calculerQteTableau(false);

                // In block mode the remaining quantity is shown as "0.0" instead of the recomputed
                // value.
                if(!isBlock){
                    txtQteLigneBon.setText(String.format("%.3f", qteCalculLigneClient));
                }else{
                    txtQteLigneBon.setText("0.0");
                }
            }
        });
    }

    /**
     * Rebuilds the whole table: the data rows are removed, then every article is re-added with a
     * 1-based number that matches its table child index.
     */
    private void refreshDatas(){
        // Effacer les valeurs du tableau avant de rafraichir
        clearTable();

        // Afficher les données
        if(listArticleLigne != null && !listArticleLigne.isEmpty()){
            Log.e("Nbre ligne", listArticleLigne.size() + "");
            int compteurLigne = 0;
            for(Article article : listArticleLigne){
                compteurLigne ++;
                ajouterLigneTableau(article, compteurLigne);
            }
        }
    }

    // Ajouter une ligne au tableau
    private void ajouterLigneTableau(final Article articleLigne, final int idxTableau) {

        // Builds one table row for articleLigne. Its listeners capture idxTableau, so they keep
        // writing to list index idxTableau-1 until the next refreshDatas rebuilds the rows.
        final TableRow tableRow = new TableRow(getApplicationContext());
        CustomFontEditText textQteStock  = new CustomFontEditText(getApplicationContext());
        CustomFontEditText textPourcentage  = new CustomFontEditText(getApplicationContext());

        // Taille du texte
        textQteStock.setTextSize(20);
        textPourcentage.setTextSize(20);

        // The initial quantity comes from the header label text, not from the entry, and drives
        // the percentages shown below.
        double qteInitiale = 0;
        if(txtQteInitiale.getText().toString() != null){
            qteInitiale = convertNumber(txtQteInitiale.getText().toString().trim());
        }

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point sizeEcran = new Point();
        display.getSize(sizeEcran);
        // Screen width in pixels sets the row's column widths.
        int largeurEcran = sizeEcran.x;

        final DelayAutoCompleteTextView autoCompleteTextView;

        autoCompleteTextView = new DelayAutoCompleteTextView(getApplicationContext(), null);
        // Suggestions start after two typed characters; the adapter receives this activity as well
        // as the context.
        autoCompleteTextView.setThreshold(2);
        AutocompleteAdapter autoCompleteAdapter = new AutocompleteAdapter(getApplicationContext(), FenetreTriActivityValide.this);
        autoCompleteAdapter.notifyDataSetChanged();
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        autoCompleteTextView.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        autoCompleteTextView.setDropDownHorizontalOffset(-15);
        autoCompleteTextView.setTextColor(Color.BLACK);
        autoCompleteTextView.setFocusable(true);
        autoCompleteTextView.requestFocus();
        autoCompleteTextView.setTextSize(20);
        // An Article whose text form is "null/null", such as a blank row, is shown as an empty
        // field instead.
        if(articleLigne.toString().trim().equalsIgnoreCase("null/null"))
            autoCompleteTextView.setText("");
        else
            autoCompleteTextView.setText(articleLigne.toString());
        autoCompleteTextView.setTextSize(20);

        // Modifier le curseur
        try {
            // The cursor drawable is set through reflection on TextView's private
            // mCursorDrawableRes field; if that fails, the exception is printed and the fields
            // keep their default cursor.
            Field fCursor = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursor.setAccessible(true);
            fCursor.set(textQteStock, R.drawable.custom_edit_text_cursor);
            fCursor.set(textPourcentage, R.drawable.custom_edit_text_cursor);
            fCursor.set(autoCompleteTextView, R.drawable.custom_edit_text_cursor);
        }catch(Exception e) {
            e.printStackTrace();
        }

        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for every editor action, but only Enter, Done or Next
                // report the event as handled.
                if((event!=null&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER))||(actionId==EditorInfo.IME_ACTION_DONE)|| (actionId==EditorInfo.IME_ACTION_NEXT)){
                    hideKeyboard(FenetreTriActivityValide.this);
                    return true;
                } else {
                    hideKeyboard(FenetreTriActivityValide.this);
                    return false;
                }
            }
        });

        // Picking a suggestion selects this row, replaces its article and derives the article type
        // from the family key (1 gives type 2, 3 gives type 1, 5 gives type 3; other families keep
        // the picked article's type). It then shows the unit and moves the focus to the field to
        // fill next.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(FenetreTriActivityValide.this);
                // Initialiser la ligne courante
                currentLigneSelected = idxTableau;
                //Limite inférieure à 0
                int itemIndex = currentLigneSelected -1;
                if(itemIndex <= 0)itemIndex = 0;

                Article article = (Article) parent.getAdapter().getItem(position);

                // The whole Article object is replaced, so a quantity or percentage typed earlier
                // on this row is swapped for the values of the picked article.
                listArticleLigne.set(itemIndex, article);

                int clefFamille = article.getClefFamilleArticle();

                if(clefFamille == 1){
                    listArticleLigne.get(itemIndex).setType(2);
                }else if(clefFamille == 3){
                    listArticleLigne.get(itemIndex).setType(1);
                }else if(clefFamille == 5){
                    listArticleLigne.get(itemIndex).setType(3);
                }

                // Ajout de l'unité de l'article dans la ligne du tableau
                editRowAtIndex(currentLigneSelected, article);

                double qteInitiale = 0;
                if(txtQteInitiale.getText().toString() != null){
                    qteInitiale = convertNumber(txtQteInitiale.getText().toString().trim());
                }

                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                Point sizeEcran = new Point();
                display.getSize(sizeEcran);
                int largeurEcran = sizeEcran.x;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                //Appliquer ou changer le focus
                if(isBlock || qteInitiale <= 0){
                    textPourcentage.setTextColor(Color.BLACK);
                    textPourcentage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    textPourcentage.requestFocus();
                    imm.showSoftInput(textPourcentage, InputMethodManager.SHOW_IMPLICIT);
                }else{
                    textQteStock.setTextColor(Color.BLACK);
                    textQteStock.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    textQteStock.setFocusable(true);
                    textQteStock.requestFocus();
                    imm.showSoftInput(textQteStock, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // A stored quantity is shown only when it is positive and block mode is off.
        textQteStock.setText(articleLigne.getQteStock()>0 && !isBlock ? String.format("%.3f", articleLigne.getQteStock()) : "");
        textQteStock.setTextColor(Color.BLACK);
        textQteStock.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        textQteStock.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textQteStock.setGravity(Gravity.RIGHT);

        String pourcentageText = "";

        // Percentage text: with no initial quantity the stored percentage is shown; otherwise it
        // is quantity × 100 / initial, so 2.5 out of 10 gives "25.000". In block mode the raw
        // quantity is shown instead, and any other case leaves the cell empty.
        if(qteInitiale == 0){
            if(articleLigne.getPourcentage() > 0){
                pourcentageText = String.format("%.3f", articleLigne.getPourcentage());
            }
        }else{
            if(articleLigne.getQteStock() > 0 && qteInitiale > 0 && !isBlock){
                pourcentageText = String.format("%.3f", (articleLigne.getQteStock()*100/qteInitiale));
            }else{
                if(isBlock && articleLigne.getQteStock() > 0){
                    pourcentageText = String.format("%.3f", (articleLigne.getQteStock()));
                }
            }
        }

        textPourcentage.setText(pourcentageText);
        textPourcentage.setTextColor(Color.BLACK);
        textPourcentage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        textPourcentage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textPourcentage.setGravity(Gravity.RIGHT);

        // currentSelectedFocus records which cell is being edited. Each watcher acts only when its
        // own cell has focus, so the setText it performs on the other cell does not start a second
        // update.
        textQteStock.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)currentSelectedFocus = 1;
                else currentSelectedFocus = 0;
            }
        });

        textQteStock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The typed quantity belongs to this row's article, whichever row was selected.
                int idxList = idxTableau -1;
                // Row 1 and a 0 both map to list index 0.
                if(idxList <= 0)idxList = 0;
                // Empty text is ignored, so clearing the cell keeps the last stored quantity.
                if(s!=null && s.toString()!=null && !s.toString().isEmpty() && currentSelectedFocus == 1){
                    if(idxList<=0)idxList = 0;
                    if(listArticleLigne != null && !listArticleLigne.isEmpty()){
                        double quantite = convertNumber(s.toString().trim());

                        // Modification de la quantite saisie
                        listArticleLigne.get(idxList).setQteStock(quantite);

                        double qteInitiale = 0;
                        if(txtQteInitiale.getText().toString() != null){
                            qteInitiale = convertNumber(txtQteInitiale.getText().toString().trim());
                        }

                        // Modifier le pourcentage s'il y a une qte initiale
                        if(!isBlock && qteInitiale > 0){
                            listArticleLigne.get(idxList).setPourcentage((quantite*100)/qteInitiale);
                        }else{
                            if(!isBlock && qteInitiale == 0){
                                listArticleLigne.get(idxList).setPourcentage(0);
                            }else{
                                listArticleLigne.get(idxList).setPourcentage(quantite);
                            }
                        }

                        // The remaining quantity (initial minus every row quantity) is refreshed
                        // on each keystroke.
                        double qteCalculLigneClient = calculerQteTableau(false);

                        txtQteLigneBon.setText(String.format("%.3f", qteCalculLigneClient));

                        Log.e("EcoTM", "qte init = " + qteInitiale);
                        Log.e("EcoTM", "isBlock = " + isBlock);

                        // The percentage cell is rewritten from quantity × 100 / initial, 4 of 16
                        // giving "25.000", and emptied when there is no initial quantity.
                        if(qteInitiale > 0){
                            String valBroyage = String.format("%.3f", (quantite*100)/qteInitiale);
                            textPourcentage.setText(valBroyage);
                        }else{
                            textPourcentage.setText("");
                        }
                    }
                }
            }
        });

        // Marks the percentage cell as the one being edited, so only its watcher reacts.
        textPourcentage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)currentSelectedFocus = 2;
                else currentSelectedFocus = 0;
            }
        });

        // Ajout d'un evenement a la saisie d'un nombre dans la cellule pourcentage
        textPourcentage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                int idxList = idxTableau -1;
                if(idxList <= 0)idxList = 0;
                // Same guard as the quantity watcher: empty text or a cell without focus changes
                // nothing.
                if(s!=null && s.toString()!=null && !s.toString().isEmpty() && currentSelectedFocus == 2){
                    if(idxList<=0)idxList = 0;
                    if(listArticleLigne != null && !listArticleLigne.isEmpty()){
                        double qteInitiale = 0;
                        if(txtQteInitiale.getText().toString() != null){
                            qteInitiale = convertNumber(txtQteInitiale.getText().toString().trim());
                        }
                        double pourcentage = convertNumber(s.toString().trim());
                        // Modification du pourcentage saisi
                        listArticleLigne.get(idxList).setPourcentage(pourcentage);

                        // Modifier la qte depuis le pourcentage
                        if(!isBlock){
                            listArticleLigne.get(idxList).setQteStock((pourcentage*qteInitiale)/100);
                        }else{
                            listArticleLigne.get(idxList).setQteStock(pourcentage);
                        }

                        double qteCalculLigneClient = calculerQteTableau(true);

                        // In block mode the remaining quantity label is left unchanged while
                        // typing.
                        if(!isBlock)txtQteLigneBon.setText(String.format("%.3f", qteCalculLigneClient));

                        // The quantity cell is rewritten from the percentage, 25% of 16 giving
                        // "4.000", and emptied when there is no initial quantity.
                        if(qteInitiale > 0){
                            String valBroyage = String.format("%.3f", (pourcentage*qteInitiale)/100);
                            textQteStock.setText(valBroyage);
                        }else{
                            textQteStock.setText("");
                        }
                    }
                }
            }
        });

        // The unit cell is a disabled, non-focusable edit field; editRowAtIndex finds it as child
        // 3 of the row.
        TextView textUnite = new CustomFontEditText(getApplicationContext());
        textUnite.setText(articleLigne.getLibelleUnite());
        textUnite.setTextColor(Color.BLACK);
        textUnite.setFocusable(false);
        textUnite.setEnabled(false);
        textUnite.setTextSize(20);
        textUnite.setGravity(Gravity.RIGHT);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // The base column is a seventh of the screen width, for example 1400 px gives 200 px, with
        // a fixed height of 60.
        int widthColonne =  largeurEcran/7;
        params.width = widthColonne;
        params.height = 60;
        // Per-row delete button; its tag and id carry the row number.
        final ImageButton btnSupprimerLigne = new ImageButton(getApplicationContext());
        btnSupprimerLigne.setImageResource(R.drawable.appli_ecotm13);
        btnSupprimerLigne.setTag(idxTableau);
        btnSupprimerLigne.setId(idxTableau);
        btnSupprimerLigne.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnSupprimerLigne.setAdjustViewBounds(true);
        btnSupprimerLigne.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnSupprimerLigne.requestLayout();
        // Removes this row's own article through the captured index, then rebuilds the table and
        // recomputes the remaining quantity, as the bottom delete button does.
        btnSupprimerLigne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int itemIndex = idxTableau -1;
                if(itemIndex <= 0)itemIndex = 0;

                // supprimer la ligne d'article de la liste
                listArticleLigne.remove(itemIndex);

                currentLigneSelected = 0;

                // Rafraichissement des données du tableau
                refreshDatas();

                // Recalcul de la quantite pour la ligne client
                double qteCalculLigneClient = calculerQteTableau(false);
                if(!isBlock){
                    txtQteLigneBon.setText(String.format("%.3f", qteCalculLigneClient));
                }else{
                    txtQteLigneBon.setText("0.0");
                }
            }
        });

        // Rows alternate white for even numbers and light gray for odd numbers, applied to every
        // cell as well as the row.
        if(idxTableau % 2 == 0){
            autoCompleteTextView.setBackgroundColor(Color.WHITE);
            textQteStock.setBackgroundColor(Color.WHITE);
            textPourcentage.setBackgroundColor(Color.WHITE);
            textUnite.setBackgroundColor(Color.WHITE);
            btnSupprimerLigne.setBackgroundColor(Color.WHITE);
            tableRow.setBackgroundColor(Color.WHITE);
        }else{
            autoCompleteTextView.setBackgroundColor(Color.LTGRAY);
            textQteStock.setBackgroundColor(Color.LTGRAY);
            textPourcentage.setBackgroundColor(Color.LTGRAY);
            textUnite.setBackgroundColor(Color.LTGRAY);
            btnSupprimerLigne.setBackgroundColor(Color.LTGRAY);
            tableRow.setBackgroundColor(Color.LTGRAY);
        }

        params.width = largeurEcran/2;

        // Ajout des elements de la ligne
        tableRow.addView(autoCompleteTextView, params);
        tableRow.addView(textQteStock, params);
        params.width = widthColonne;
        tableRow.addView(textPourcentage, params);
        tableRow.addView(textUnite, params);
        params.width = widthColonne/3;
        tableRow.addView(btnSupprimerLigne, params);

        //Ecouteur d'evenement pour voir si une ligne de la liste a ete selectionnee
        tableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentLigneSelected = idxTableau;
                tableRow.setBackgroundResource(R.drawable.bg_table);
                Log.e("Ligne Select: ", currentLigneSelected + "");
            }
        });

        // Header labels are resized to the same screen-based widths each time a row is added.
        lblColCode.setWidth(largeurEcran/2);
        lblColCode.setMinWidth(largeurEcran/2);
        lblColQteStock.setWidth(widthColonne);
        lblColQteStock.setMinWidth(widthColonne);
        lblColPourcentage.setWidth(widthColonne);
        lblColPourcentage.setMinWidth(widthColonne);
        lblColUnite.setWidth(widthColonne);
        lblColUnite.setMinWidth(widthColonne);

        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leftMargin = 0;
        int topMargin = 0;
        int rightMargin = 0;
        int bottomMargin = 0;
        tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        tableRow.setLayoutParams(tableRowParams);

        // Rows are appended after the header row, so their child index equals their row number.
        tbleTri.addView(tableRow);
    }

    /**
     * Modifier une ligne du tableau
     * @param indxTableau - l'id de la ligne à modifier
     */
    private void editRowAtIndex(int indxTableau, Article article) {
        // indxTableau is the table child index, where 0 is the header row, so data rows start at
        // 1.
        TableRow tableRow = (TableRow) tbleTri.getChildAt(indxTableau);

        // Récuperer le champ de la cellule pour modifier
        TextView textUnite = (TextView) tableRow.getChildAt(3);
        textUnite.setText(article.getLibelleUnite());

    }

    /**
     * Keeps only the header row: it is taken out before every child is removed, then added back so
     * it stays at child 0.
     */
    private void clearTable(){
        TableRow tr = (TableRow) tbleTri.getChildAt(0);
        tbleTri.removeAllViews();
        tbleTri.addView(tr);
    }

    /**
     * Binds the table, its header labels and the row buttons, styles the header labels (50 px
     * high), repeats the entry lookup from onCreate, then wires the row buttons.
     */
    private void initialiseView(){

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point sizeEcran = new Point();
        display.getSize(sizeEcran);
        int widthEcran = sizeEcran.x;

        tbleTri = (TableLayout) findViewById(R.id.tbleTri);
        btnAjouterLigneTri = (ImageButton) findViewById(R.id.btnAjouterLigneTri);

        btnSupprimerLigneTri = (CustomFontButton) findViewById(R.id.btnSupprimerLigneTri);

        lblColCode = (CustomFontTextView) findViewById(R.id.lblColCode);
        lblColPourcentage = (CustomFontTextView) findViewById(R.id.lblColPourcentage);
        lblColQteStock = (CustomFontTextView) findViewById(R.id.lblColQteStock);
        lblColUnite = (CustomFontTextView) findViewById(R.id.lblColUnite);

        lblColCode.getLayoutParams().height = 50;
        lblColPourcentage.getLayoutParams().height = 50;
        lblColQteStock.getLayoutParams().height = 50;
        lblColUnite.getLayoutParams().height = 50;

        lblColCode.setBackgroundResource(R.drawable.appli_ecotm7);
        lblColPourcentage.setBackgroundResource(R.drawable.appli_ecotm7);
        lblColQteStock.setBackgroundResource(R.drawable.appli_ecotm7);
        lblColUnite.setBackgroundResource(R.drawable.appli_ecotm7);

        lblColCode.setGravity(Gravity.LEFT);
        lblColPourcentage.setGravity(Gravity.RIGHT);
        lblColQteStock.setGravity(Gravity.RIGHT);
        lblColUnite.setGravity(Gravity.RIGHT);

        // Initialiser l'ecotri
        if(idEcotri > 0){
            // Identification de la ligne concernee en cours de traitement
            for(int compteurEntree = 0; compteurEntree < listEntree.size(); compteurEntree ++){
                // Same match as in onCreate: both the id and the bon line key must agree, and the
                // last match is kept.
                if(idEcotri == listEntree.get(compteurEntree).getId() && clefLigneBon == listEntree.get(compteurEntree).getClefLigneBon()){
                    entreeEcotri = listEntree.get(compteurEntree);
                }
            }
        }

        initialiseButtonAction();

    }

    /**
     * Binds and styles the header fields and the action buttons, and restores the notes from the
     * session; onCreate writes the entry values into these views afterwards.
     */
    private void initialiseFormFicheTri(int widthColonne){
        txtArticle = (CustomFontTextView) findViewById(R.id.txtArticle);
        txtClient = (CustomFontTextView) findViewById(R.id.txtClient);
        txtImmatriculation = (CustomFontTextView) findViewById(R.id.txtImmatriculation);
        txtQteLigneBon = (CustomFontTextView) findViewById(R.id.txtQte);
        txtQteInitiale = (CustomFontTextView) findViewById(R.id.txtQteInitiale);
        txtQteP1 = (CustomFontTextView) findViewById(R.id.txtQteP1);
        txtFinaleP1 = (CustomFontTextView) findViewById(R.id.txtFinaleP1);

        txtNumBon = (CustomFontTextView) findViewById(R.id.txtNumBonTri);

        // The remaining quantity label is given a decimal number input type.
        txtQteLigneBon.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        txtArticle.setWidth(widthColonne);
        txtArticle.setMinWidth(widthColonne);

        txtClient.setWidth(widthColonne);
        txtClient.setMinWidth(widthColonne);

        txtImmatriculation.setWidth(widthColonne);
        txtImmatriculation.setMinWidth(widthColonne);

        txtQteLigneBon.setWidth(widthColonne);
        txtQteLigneBon.setMinWidth(widthColonne);

        btnAnnulerFicheTri = (ImageButton) findViewById(R.id.btnAnnulerFicheTri);
        btnPhotosFicheTri = (ImageButton) findViewById(R.id.btnPhotosFicheTri);
        btnValiderFicheTri = (ImageButton) findViewById(R.id.btnValiderFicheTri);

        txtArticle.setTextSize(20);
        txtClient.setTextSize(20);
        txtImmatriculation.setTextSize(20);
        txtQteLigneBon.setTextSize(20);
        txtQteInitiale.setTextSize(20);
        txtQteP1.setTextSize(20);
        txtFinaleP1.setTextSize(20);

        txtNumBon.setTextSize(20);

        lblArticle = (CustomFontTextView) findViewById(R.id.lblArticle);
        lblClient = (CustomFontTextView) findViewById(R.id.lblClient);
        lblImmatriculation = (CustomFontTextView) findViewById(R.id.lblImmatriculation);
        lblQteLigneBon = (CustomFontTextView) findViewById(R.id.lblQte);
        lblQteInitiale = (CustomFontTextView) findViewById(R.id.lblQteInitiale);
        lblNumBon = (CustomFontTextView) findViewById(R.id.lblNumBonTri);

        lblArticle.setTextSize(20);
        lblClient.setTextSize(20);
        lblImmatriculation.setTextSize(20);
        lblQteLigneBon.setTextSize(20);
        lblQteInitiale.setTextSize(20);
        lblNumBon.setTextSize(20);

        txtNonConf = (CustomFontEditText) findViewById(R.id.txtNonConf);
        txtInfoCom = (CustomFontEditText) findViewById(R.id.txtInfoCom);

        txtNonConf.setBackgroundResource(R.drawable.appli_ecotm6);
        txtInfoCom.setBackgroundResource(R.drawable.appli_ecotm6);

        txtNonConf.setHorizontallyScrolling(false);
        txtNonConf.setMaxLines(Integer.MAX_VALUE);
        txtNonConf.setImeOptions(EditorInfo.IME_ACTION_DONE);

        txtInfoCom.setHorizontallyScrolling(false);
        txtInfoCom.setMaxLines(Integer.MAX_VALUE);
        txtInfoCom.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The notes come back from the session, where the photo and validation buttons store them
        // before leaving this screen.
        txtNonConf.setText(SessionUserUtils.getTxtNonConf());
        txtInfoCom.setText(SessionUserUtils.getTxtInfoCom());

        initializeButtonActions();

    }

    /**
     * Wires the form's buttons and a tap on the background layout to hide the keyboard.
     */
    private void initializeButtonActions() {

        LinearLayout layoutFenetre = (LinearLayout) findViewById(R.id.layoutFenetreValide);
        layoutFenetre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FenetreTriActivityValide.this);
            }
        });

        // Cancel goes back to the entry list without saving the rows or the notes.
        btnAnnulerFicheTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FenetreTriActivityValide.this);
                Intent intent = new Intent(getApplicationContext(), ListEntreeEcotriActivity.class);
                startActivity(intent);
            }
        });

        // Rows and notes are saved before the camera opens, because onCreate rebuilds this screen
        // only from session state.
        btnPhotosFicheTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FenetreTriActivityValide.this);
                saveArticle();
                SessionUserUtils.setTxtNonConf(txtNonConf.getText().toString().trim());
                SessionUserUtils.setTxtInfoCom(txtInfoCom.getText().toString().trim());
                afficherPhotos(clefLigneBon);
            }
        });

        btnValiderFicheTri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FenetreTriActivityValide.this);
                validerTri();
            }
        });
    }

    /**
     * Opens the camera for the given bon line once the CAMERA permission is granted. Otherwise it
     * asks for it with request code 100, which onRequestPermissionsResult matches to call this
     * method again.
     */
    private void afficherPhotos(long idAux){
        // verifier les permission camera en cours d'utilisation
        if (ContextCompat.checkSelfPermission(FenetreTriActivityValide.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FenetreTriActivityValide.this, new String[]{Manifest.permission.CAMERA}, 100);
        } else {

            // Effet vibreur
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 500 ms before opening the camera.
            vibrator.vibrate(500);

            // Retourner la liste des photos non conformes
            SessionUserUtils.getListImagesNonConforme(this, String.valueOf(idAux));

            Intent intent = new Intent(getApplicationContext(), CameraActivity.class);

            // The bon line key is passed to the camera as a string under "clefBon", with "typeBon"
            // set to 1.
            intent.putExtra("clefBon", String.valueOf(idAux));
            intent.putExtra("typeBon", 1);

            startActivity(intent);
        }
    }

    /**
     * Stores in the session a header article built from the entry, followed by every table row.
     * The header takes the remaining quantity from txtQteLigneBon, the initial quantity from
     * txtQteInitiale and the tariff truncated to three decimals: 12.34567 becomes floor(12345.67)
     * / 1000 = 12.345.
     */
    private void saveArticle(){

        double tarifEntree = entreeEcotri.getTarifArticle(),
               qteStock = 0, qteInit = 0,
               tarifCalcule = 0;
        if(txtQteLigneBon.getText().toString() != null){
            qteStock = convertNumber(txtQteLigneBon.getText().toString().trim());
        }
        if(txtQteInitiale.getText().toString() != null){
            qteInit = convertNumber(txtQteInitiale.getText().toString().trim());
        }
        tarifCalcule = Math.floor((tarifEntree * 1000)) / 1000;

        Article article = new Article();
        article.setClefArticle(entreeEcotri.getClefArticle());
        article.setLibelleArticle(entreeEcotri.getLibelleArticle());
        article.setCodeArticle(entreeEcotri.getCodeArticle());
        article.setLibelleUnite(entreeEcotri.getUniteArticle());
        article.setTvaArticle(entreeEcotri.getTvaArticle());
        article.setQteStockInitiale(qteInit);
        article.setQteStock(qteStock);
        article.setTarifs(tarifCalcule);
        ArrayList<Article> listArticle = new ArrayList<>();
        listArticle.add(article);

        // Définition de l'article à 0 qte de sortie de stock
        SessionUserUtils.setListArticleLigne(listArticle);

        // The session list is rebuilt so that the header article stays at index 0 with the rows
        // after it, the layout onCreate and validerTri both expect.
        if(listArticleLigne != null){
            Article articleSaisie = SessionUserUtils.getListArticleLigne().get(0);
            SessionUserUtils.getListArticleLigne().clear();
            SessionUserUtils.getListArticleLigne().add(articleSaisie);
            SessionUserUtils.getListArticleLigne().addAll(listArticleLigne);
        }

    }

    /**
     * Saves the rows, then opens the synthesis screen. QTE_ART_LIGNE is the header article's
     * quantity (the remaining quantity label), and QTE_ART_LIGNE_INITIALE is the entry quantity.
     */
    private void validerTri(){

        if(entreeEcotri==null) return ;

        saveArticle();

        // Chauffeur et ligne bon
        int clefChauffeur = SessionUserUtils.getClefChauffeur();
        // These locals re-read the bon keys from the session and take the place of the fields of
        // the same name within this method.
        long clefLigneBon = SessionUserUtils.getCurrentClefLigneBon();
        int clefBon  = SessionUserUtils.getCurrentClefBon();

        Article articleValue = SessionUserUtils.getListArticleLigne().get(0);

        SessionUserUtils.setTxtNonConf(txtNonConf.getText().toString().trim());
        SessionUserUtils.setTxtInfoCom(txtInfoCom.getText().toString().trim());

        Intent intent = new Intent(getApplicationContext(), SynthesesTriActivity.class);

        intent.putExtra("IS_BLOCK",isBlock);
        intent.putExtra("CLEF_USER", clefChauffeur);
        intent.putExtra("CLEF_LIGNE", clefLigneBon);
        intent.putExtra("CLEF_BON", clefBon);
        intent.putExtra("CLEF_CONTRAT",  0);
        intent.putExtra("CLEF_SITE",  0);
        intent.putExtra("ID_ECOTRI",  idEcotri);
        intent.putExtra("NUM_BON_MANUEL2",  "");
        intent.putExtra("QTE_ART_LIGNE", articleValue.getQteStock());
        intent.putExtra("QTE_ART_LIGNE_INITIALE", entreeEcotri.getQuantite());

        startActivity(intent);
    }

    // Gestion des autres activites
    // Gere l'evenement des boutons
    @Override
    public void onClick(View v) {
        // Shared handler for the app bar buttons. Each case hides the keyboard; the next button
        // also vibrates, and the quit button vibrates and asks to confirm the disconnection.
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        switch (v.getId()) {

            // App logo
            case R.id.btn_app:
                hideKeyboard(this);
                break;

            case R.id.btn_precedent:
                hideKeyboard(this);
                break;

            // Deconnexion
            case R.id.btn_quit_app:
                // Effet vibreur
                vibrator.vibrate(500);
                hideKeyboard(this);

                confirmAction(getString(R.string.TXT_TITRE_CONFIRM_QUIT_APP), getString(R.string.TXT_MESSAGE_DECONNEXION));

                break;

            case R.id.btn_suivant:
                hideKeyboard(this);

                // Effet vibreur
                vibrator.vibrate(500);
                break;

            default:
                break;
        }
    }
    /**
     * Le bouton retour est desactive sur cette fenetre
     */
    @Override
    public void onBackPressed(){}

    // Autres
    // Quantite restante : quantite initiale moins la somme des quantites saisies
    private double calculerQteTableau(boolean isPourcent){
        // Remaining quantity is the initial quantity parsed from the header label minus the sum of
        // every row quantity: 10 with rows 3 and 2.5 gives 4.5, and rows above the initial
        // quantity give a negative value, for example 10 - (6 + 5) = -1.
        double qteInit = 0, qteTotale = 0;
        // When the text does not parse, the initial quantity counts as whatever convertNumber
        // returns for it.
        if(txtQteInitiale.getText().toString() != null){
            qteInit = convertNumber(txtQteInitiale.getText().toString().trim());
        }

        if(listArticleLigne != null && !listArticleLigne.isEmpty()){
            for (int compteurLigne = 0; compteurLigne < listArticleLigne.size(); compteurLigne++){

                qteTotale += listArticleLigne.get(compteurLigne).getQteStock();
            }
        }

        return qteInit - qteTotale;
    }

    @Override
    public void refreshActivity(int selectedFicheEcoBM) {
        // Restarts with the same intent, so the SUM_QTE extra is kept and onCreate reloads the
        // photos, rows and notes from session state.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

        // Code 100 is the camera request made in afficherPhotos; the permission is checked again
        // directly instead of reading grantResults.
        if(requestCode == 100){
            if (grantResults.length > 0) {
                // verifier les permission camera en cours d'utilisation
                if (ContextCompat.checkSelfPermission(FenetreTriActivityValide.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Once the permission is granted, the camera opens for the current bon line.
                    afficherPhotos(clefLigneBon);
                }
            }
        }
    }
}
