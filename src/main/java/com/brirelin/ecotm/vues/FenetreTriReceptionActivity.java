/*
 * Shows the sorting form for the reception held in SessionUserUtils: header fields, a table of
 * article lines that each carry a 0/1/2 radio choice, a yes/no acceptance choice, an observation
 * field, and a gallery of photos stored under the current tour number. onCreate copies the session
 * values into fields, fills the form, sets up the table header, finds the photo folder, wires the
 * ImageSwitcher and Gallery, then draws the table through refreshDatas. The article list is shared
 * state: each row writes its radio choice back into it by index, the add button appends to it, and
 * saveDataReception puts it back into the session before the activity leaves for the camera or the
 * synthesis screen.
 */
package com.brirelin.ecotm.vues;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontEditText;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.Chantier;
import com.brirelin.ecotm.dao.Client;
import com.brirelin.ecotm.utils.SessionUserUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as the ViewFactory of its own ImageSwitcher, so makeView builds the two image views that
 * the switcher alternates between.
 */
public class FenetreTriReceptionActivity extends ActivityBase implements ViewSwitcher.ViewFactory {
	private TableLayout tbleTri;
	private ImageButton btnAjouterLigneTri;
	private CustomFontTextView lblColCode;
	private CustomFontTextView lblColRadio;
	
	private CustomFontTextView txtNumBon;
	private CustomFontTextView txtDate;
	private CustomFontTextView txtHeure;
	private CustomFontTextView txtClient;
	private CustomFontTextView txtImmatriculation;
	private CustomFontTextView txtArticle;
	private ImageButton btnAnnulerFicheTri;
	private ImageButton btnPhotosFicheTri;
	private ImageButton btnValiderFicheTri;
	private CustomFontEditText txtObservation;
	private RadioGroup radioGroupAcceptationCollecte;
	private RadioButton radioBtnAcceptationCollecteOui;
	private RadioButton radioBtnAcceptationCollecteNon;

	
	
	/**
	 * Copies of the session reception values, read once in onCreate; the String ones are set to ""
	 * in initialiseFormFicheTri when they are null or the text "null".
	 */
	private String numTourne;
	private String date;
	private String heure;
	private Client client;
	private Chantier chantier;
	private String immatriculation;
	private Article article;
	
	/**
	 * Rows are drawn from this list in order, and each row keeps its position as an index into it,
	 * so any change to the list must be followed by refreshDatas.
	 */
	private List<Article> listArticleLigneTrie;
	/**
	 * Full paths of the tour's image files; stays null when there is no tour number, and both the
	 * gallery and the switcher read it by position.
	 */
	private List<String> listNomFichierImage;
	
	/**
	 * Tour photo folder ending in "/", used in deleteThumbAndTruePhotos as a prefix for a bare
	 * file name; stays "" when there is no tour number.
	 */
	private String pathImages = "";
	
	//contener photos
	Gallery gallery;
	private LinearLayout linearLayoutPhoto;
	private ImageButton boutonSupprimerPhotos;
	private ImageSwitcher imageSwitcher;
	/**
	 * Path of the image now shown in the switcher, which is the one the delete button removes;
	 * null until an image is shown.
	 */
	private String currentUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_fenetre_tri_reception);
			titreTextView.setText("");

			hideButton(this.btnRefreshApp);
			hideButton(this.btnApp);
			btnQuitApp.setOnClickListener(this);
			
			//récupération des données de réception en session
			numTourne = SessionUserUtils.getNumTourneeReception();
			date = SessionUserUtils.getDateReception();
			heure = SessionUserUtils.getHeureReception();
			client = SessionUserUtils.getClientReception();
			chantier = SessionUserUtils.getChantierReception();
			immatriculation = SessionUserUtils.getImmatriculationReception();
			article = SessionUserUtils.getArticleReception();
			listArticleLigneTrie = SessionUserUtils.getListArticleLigne();
			
			// initialiseFormFicheTri must come first because it turns a null tour number into "",
			// which lets the equals call below run without a null check; initialiseView binds
			// tbleTri, which refreshDatas needs later.
			initialiseFormFicheTri();
			initialiseView();
		
			// With no tour number no images are looked up, so the list stays null and the photo
			// panel is hidden below.
			if (! numTourne.equals("")){
				listNomFichierImage = SessionUserUtils.getListImagesNonConforme(this, numTourne, false, true);
				// From API 24 the folder sits under the app-specific external files directory,
				// e.g. tour "T12" gives "<files>/ecotm/T12/"; if that directory is null, onCreate
				// returns at once and the switcher, gallery and table are never set up.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
					File fichier = getExternalFilesDir(null);
					if(fichier != null){
						pathImages = fichier.getAbsolutePath() + "/ecotm/" + numTourne + "/";
					}else{
						return;
					}
				}else {
					pathImages = Environment.getExternalStorageDirectory() + "/ecotm/" + numTourne + "/";
				}
			}
			
			// Logs 0 when the list is null so the count can be printed without a null check.
			Log.e("EcoTM", "list image =  "+(listNomFichierImage == null ? 0 : listNomFichierImage.size()));
			
			linearLayoutPhoto = (LinearLayout)findViewById(R.id.PhotosECOBM);
			if(listNomFichierImage == null || listNomFichierImage.isEmpty()){
				linearLayoutPhoto.setVisibility(View.GONE);
			}
			
			// The listener set here is replaced by the anonymous one set further down, which calls
			// supprimerPhotos.
			boutonSupprimerPhotos = (ImageButton)findViewById(R.id.btnSupprimerPhotos);
			boutonSupprimerPhotos.setOnClickListener(this);
			
			imageSwitcher = (ImageSwitcher) findViewById(R.id.switcherPhotosECOBM);
			imageSwitcher.setFactory(this);

			//Permet de définir l'animation 
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

			//permet de définir l'image à l'ouverture de l'activité.
			if(listNomFichierImage != null && !listNomFichierImage.isEmpty() ){
				imageSwitcher.setImageURI(Uri.fromFile(new File(listNomFichierImage.get(0))));
				currentUrl = listNomFichierImage.get(0);
			}

			gallery = (Gallery)findViewById(R.id.galleryPhotosECOBM);
			gallery.setAdapter(new ImageAdapter(this));
			// A tap on a thumbnail shows the file at the same position and makes it the delete
			// target; any failure is only printed.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View vue, int position,long id) {
					try{
							imageSwitcher.setImageURI(Uri.fromFile(new File(listNomFichierImage.get(position))));
							currentUrl = listNomFichierImage.get(position);

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});  
			
			boutonSupprimerPhotos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View vue) {
					supprimerPhotos();
				}
			});
			
			/**
			 * Remplissage du tableau
			 */
			 refreshDatas();
    		hideKeyboard(FenetreTriReceptionActivity.this);

			 
		} catch (Exception e) {
			// A failure anywhere in setup is printed and passed to gererLOG, and the activity
			// stays with whatever was built before it.
			e.printStackTrace();
			gererLOG(e);
		}
		
	}

	// Vue créée pour chaque image de l'ImageSwitcher.
	@Override
	public View makeView() {
		// Each view fills the switcher's frame, and CENTER_INSIDE scales a large photo down to fit
		// without cropping it.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.TRANSPARENT);
		i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return i;
	}
	
	/**
	 * After deleting the files, this activity is finished and started again, so the new instance's
	 * onCreate reads the image list from disk and rebuilds the gallery.
	 */
	private void supprimerPhotos(){
		//supprime photos dans thumb
		deleteThumbAndTruePhotos();
		
		Intent intent = new Intent(getApplicationContext(), FenetreTriReceptionActivity.class);
		finish();
		startActivity(intent);
	}
	
	/**
	 * Suppression des photos et de leur miniatures dans la caméra et dans applicaiton 
	 */
	private void deleteThumbAndTruePhotos(){
		//rechercher le nom du fichier  pour le supprimer
		String[] tabPhoto = currentUrl.split("/") ;
		// The file name is the last path segment, e.g. "/a/b/c.jpg" gives "c.jpg". currentUrl must
		// be set here; it is set only when the list has images, and that is also when the panel
		// holding this button is shown.
		String nomFichierPhoto = tabPhoto[tabPhoto.length-1];

		// The shown file is deleted first, then the file with the same name directly inside
		// pathImages.
		deleteThumbAndTruePhotos(currentUrl) ;
		deleteThumbAndTruePhotos(pathImages + nomFichierPhoto) ;
		
	}
	
	/**
	 * A path containing "thumb" is handled only when it is in the list: it is taken out of the
	 * list and deleted without a message. Any other path is deleted with a toast that reports
	 * success or failure. A file that does not exist is skipped with no toast.
	 */
	private void deleteThumbAndTruePhotos(String urlPhotos){
		Log.e("EcoTM", "urlPhotos " + urlPhotos);
		//verifier si ce n' est un thumb
		if((listNomFichierImage!= null && listNomFichierImage.contains(urlPhotos)) || ! urlPhotos.contains("thumb")){
			if(urlPhotos.contains("thumb")){
				listNomFichierImage.remove(urlPhotos); 
			}
			
			File fichierPhoto = new File(urlPhotos);
			if (fichierPhoto.exists()) {
				if(urlPhotos.contains("thumb")){
					fichierPhoto.delete();
				}else{
					if (fichierPhoto.delete()){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.TXT_BUTTON_SUPPR_PHOTO), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.TXT_ERROR_SUPPR_PHOTO), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Back presses are ignored, so the screen can be left only through its buttons.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * Declaraion et implementation des boutons
	 * et gestion des clicks
	 */
	private void initialiseButtonAction(){
		
		// A blank Article is added at the end and the whole table is redrawn, so the new row's
		// index equals the old list size.
		btnAjouterLigneTri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Article Article = new Article();
				listArticleLigneTrie.add(Article);
				refreshDatas();
			}
		});
		
	}
	
	
	/**
	 * Preparer et ajout des lignes dans le tableau 
	 * 
	 */
	private void refreshDatas() {
		// The table is emptied, then one row is added per article in list order, with numLigne
		// counting from 0; the row listeners use that index to write back.
		this.clearTable();
		if(listArticleLigneTrie != null && ! listArticleLigneTrie.isEmpty()) { 
			int numLigne = 0 ;
			Log.e("Nbre ligne", ""+listArticleLigneTrie.size());
			for (Article CodeC : listArticleLigneTrie) {
				ajouterLigneTableau(CodeC, numLigne);
				numLigne++;
			}
		}
	}	
	
	/**
	 * Ajout nouvelle ligne dans le tableau
	 * @param articleLigne 
	 * @param indxTableau
	 */
	private void ajouterLigneTableau(final Article articleLigne, final int indxTableau){
        // Row width is split three fifths to the code column and two fifths to the radios using
        // integer division, e.g. a 1080 px screen gives 216*3 = 648 and 216*2 = 432.
        final TableRow ligne = new TableRow(getApplicationContext());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int widthScreen = size.x;

        /**
         * Propriété de la cellule correspondant à Article
         */
		CustomFontTextView colonneCode = new CustomFontTextView(getApplicationContext()); 
		colonneCode.setTextColor(Color.BLACK);
		colonneCode.setTextSize(20);
		colonneCode.setText(articleLigne.toString().trim().equalsIgnoreCase("null/null")?"":articleLigne.toString());
		// One params object with a 50 px right margin is shared by all three radio buttons.
		RadioGroup.LayoutParams paramsRadio = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		paramsRadio.setMargins(0, 0, 50, 0);

		RadioGroup colonneRadio = new RadioGroup(getApplicationContext()); 
		colonneRadio.setOrientation(RadioGroup.HORIZONTAL);
		colonneRadio.setGravity(Gravity.RIGHT);

		RadioButton boutonRadio0 = new RadioButton(this);
		colonneRadio.addView(boutonRadio0);
		// A generated id lets the group track its checked button and lets findViewById find that
		// button in the listener below.
		boutonRadio0.setId(View.generateViewId());
		boutonRadio0.setText("0");
		boutonRadio0.setTextColor(Color.BLACK);
		boutonRadio0.setTextSize(20);
		boutonRadio0.setPadding(5, 0, 0, 0);
		boutonRadio0.setLayoutParams(paramsRadio);
		
		// The stored choice preselects its button; any value other than 0, 1 or 2 leaves none
		// checked.
		if(articleLigne.getChoixRadio() == 0){
			boutonRadio0.setChecked(true);
		}
		
		RadioButton boutonRadio1 = new RadioButton(this);
		colonneRadio.addView(boutonRadio1);
		boutonRadio1.setId(View.generateViewId());
		boutonRadio1.setText("1");
		boutonRadio1.setTextColor(Color.BLACK);
		boutonRadio1.setTextSize(20);
		boutonRadio1.setPadding(5, 0, 0, 0);
		boutonRadio1.setLayoutParams(paramsRadio);
		
		if(articleLigne.getChoixRadio() == 1){
			boutonRadio1.setChecked(true);
		}

		RadioButton boutonRadio2 = new RadioButton(this);
		colonneRadio.addView(boutonRadio2);
		boutonRadio2.setText("2");
		boutonRadio2.setTextColor(Color.BLACK);
		boutonRadio2.setTextSize(20);
		boutonRadio2.setPadding(5, 0, 0, 0);
		boutonRadio2.setLayoutParams(paramsRadio);
		boutonRadio2.setId(View.generateViewId());
		
		if(articleLigne.getChoixRadio() == 2){
			boutonRadio2.setChecked(true);
		}
		
		// The listener is attached after the preselection, so restoring a choice does not fire it.
		// On a change it reads the checked button's label ("0", "1" or "2") and stores that number
		// as the choice of the article at this row's index.
		colonneRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {   
	          @Override   
	          public void onCheckedChanged(RadioGroup group, int checkedId)   
	          {  
	            // find which radio button is selected  
	            int idRadioChecked = group.getCheckedRadioButtonId();     
	            RadioButton checkedRadioButton = (RadioButton)findViewById(idRadioChecked);  
	            Article articleTmp = listArticleLigneTrie.get(indxTableau);
	            articleTmp.setChoixRadio(Integer.valueOf(checkedRadioButton.getText().toString()));
	          }  
	      }); 
		

		/**
		 * Mise en forme couleur des lignes en alternance .
		 * Blanc sur lignes paires et gris sur lignes impaires.
		 */
		if(indxTableau%2==0){
			colonneCode.setBackgroundColor(Color.WHITE);
			colonneRadio.setBackgroundColor(Color.WHITE);
			ligne.setBackgroundColor(Color.WHITE);
		}else{
			colonneCode.setBackgroundColor(Color.LTGRAY);
			colonneRadio.setBackgroundColor(Color.LTGRAY);
			ligne.setBackgroundColor(Color.LTGRAY);
		}
		
		/**
		 * Propriété de ligne
		 */
		TableRow.LayoutParams lp  = new TableRow.LayoutParams();
		// Rows are 60 px high; the code cell gets the same height below.
		lp.height = 60;
		colonneCode.setWidth((widthScreen/5)*3);
		colonneCode.setMinWidth((widthScreen/5)*3);
		colonneCode.setHeight(60);
		ligne.addView(colonneCode);
		lp.width =(widthScreen/5)*2 ;
		ligne.addView(colonneRadio, lp);


		/**
		 * Action sur le click d'une ligne
		 */
		ligne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ligne.setBackgroundResource(R.drawable.bg_table);
			}
		});
		
		/**
		 * ajout de la ligne dans le tableau
		 */
		tbleTri.addView(ligne);
	}
	
	/**
	 * Nettoyer le tableau 
	 */
	private void clearTable() {
		tbleTri.removeAllViews();
	}
	
	/**
	 * Initialiser les composant de la vue (vue + données)
	 */
	private void initialiseView() {
		// The header labels use the same 3/5 and 2/5 split as the rows, so the columns line up.
		Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int widthScreen = size.x;
        
		tbleTri = (TableLayout) findViewById(R.id.tbleTri);
		btnAjouterLigneTri = (ImageButton) findViewById(R.id.btnAjouterLigneTri);
		lblColCode = (CustomFontTextView) findViewById(R.id.lblColCode);
		lblColRadio = (CustomFontTextView) findViewById(R.id.lblColRadio);
		
		// mise en forme du header de table
		lblColCode.getLayoutParams().height = 50;
		lblColRadio.getLayoutParams().height = 50;
		
		lblColCode.setBackgroundResource(R.drawable.appli_ecotm7);
		lblColRadio.setBackgroundResource(R.drawable.appli_ecotm7);
		
		lblColCode.setGravity(Gravity.LEFT);
		lblColRadio.setGravity(Gravity.RIGHT);
		
		lblColCode.setWidth((widthScreen/5)*3);
		lblColCode.setMinWidth((widthScreen/5)*3);
		lblColRadio.setWidth((widthScreen/5)*2);
		lblColRadio.setMinWidth((widthScreen/5)*2);
		
		//initialisation du listener sur les boutons
		initialiseButtonAction();
	}
	
	/**
	 * Charger les données dans le formulaire 
	 */
	private void initialiseFormFicheTri(){
		// Must run after setContentView; each view is looked up by its id in that layout.
		txtNumBon = (CustomFontTextView) findViewById(R.id.txtNumBonTri);
		txtDate = (CustomFontTextView) findViewById(R.id.txtDate);
		txtHeure = (CustomFontTextView) findViewById(R.id.txtHeure);
		txtClient = (CustomFontTextView) findViewById(R.id.txtClient);
		txtImmatriculation = (CustomFontTextView) findViewById(R.id.txtImmatriculation);
		txtArticle = (CustomFontTextView) findViewById(R.id.txtArticle);
		txtObservation = (CustomFontEditText) findViewById(R.id.txtObservation);
		radioGroupAcceptationCollecte = (RadioGroup) findViewById(R.id.radioGroupAcceptationCollecte);
		radioBtnAcceptationCollecteOui= (RadioButton)findViewById(R.id.radioBtncceptationCollecteOui);
		radioBtnAcceptationCollecteNon= (RadioButton)findViewById(R.id.radioBtncceptationCollecteNon);
		btnAnnulerFicheTri = (ImageButton) findViewById(R.id.btnAnnulerFicheTri);
		btnPhotosFicheTri = (ImageButton) findViewById(R.id.btnPhotosFicheTri);
		btnValiderFicheTri = (ImageButton) findViewById(R.id.btnValiderFicheTri);
		
		this.initializeButtonActions();
			
		   // A null value, an empty string or the text "null" all show as an empty field.
		   if(numTourne== null || numTourne.isEmpty() || numTourne.equalsIgnoreCase("null")){
			   numTourne="";
		   }
		   txtNumBon.setText(numTourne);
		   
		   if(date == null || date.isEmpty() || date.equalsIgnoreCase("null")){
			   date="";
		   }
		   txtDate.setText(date);
		   
		   // client and article must be non-null here. StringUtils.trim returns null for null.
		   // Code "C01" with name "N" shows "C01 / N"; only a name shows "N"; only a code shows
		   // "C01".
		   String codeClient = StringUtils.trim(client.getCodeClient());
		   String raisonSocialeClient = StringUtils.trim(client.getNomClient());
		   if(codeClient == null || codeClient.isEmpty() || codeClient.equalsIgnoreCase("null")){
			   codeClient="";
		   }
		   if(raisonSocialeClient != null && !raisonSocialeClient.isEmpty() && !raisonSocialeClient.equalsIgnoreCase("null")){
				if(!codeClient.isEmpty()){
					codeClient = codeClient + " / ";
				}
				codeClient = codeClient + raisonSocialeClient;
		   }
		   txtClient.setText(codeClient ); 
		   
		   
		   if(immatriculation== null || immatriculation.isEmpty() || immatriculation.equalsIgnoreCase("null")){
			   immatriculation="";
		   }
		   txtImmatriculation.setText(immatriculation);
		   
		   
		   // Same joining rule as for the client: code, then " / " and label when both are usable.
		   String codeArticle = StringUtils.trim(article.getCodeArticle());
		   String libelleArticle = StringUtils.trim(article.getLibelleArticle());
		   if(codeArticle == null || codeArticle.isEmpty() || codeArticle.equalsIgnoreCase("null")){
			   codeArticle="";
		   }
		   if(libelleArticle != null && !libelleArticle.isEmpty() && !libelleArticle.equalsIgnoreCase("null")){
				if(!codeArticle.isEmpty()){
					codeArticle = codeArticle + " / ";
				}
				codeArticle = codeArticle + libelleArticle;
		   }
		   txtArticle.setText(codeArticle ); 
		   
		   txtHeure.setText(heure);
		   
		   // The observation and acceptance values come back from the session, so what was entered
		   // before going to the camera is restored.
		   txtObservation.setText(SessionUserUtils.getTxtNonConf());
		   
		   // An empty saved value (nothing saved yet) or the yes string checks Oui; any other
		   // value checks Non. The getter must not return null.
		   if(SessionUserUtils.getAcceptationCollecte().equals("") || SessionUserUtils.getAcceptationCollecte().equals(getString(R.string.txt_oui))){
			   radioBtnAcceptationCollecteOui.setChecked(true);
		   }else{
			   radioBtnAcceptationCollecteNon.setChecked(true);
		   }

	}


	/**
	 * Declaration des boutons dans le formulaire
	 */
	private void initializeButtonActions(){
		//pour cacher clavier lors d'un click  sur le layout root 
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutFenetreValide);
		// A tap on the root layout hides the keyboard.
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideKeyboard(FenetreTriReceptionActivity.this);
			}
		});
		
		// Cancel clears the session's reception values and opens the badge screen without
		// finishing this activity; the observation and acceptance values are left as they are.
		btnAnnulerFicheTri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideKeyboard(FenetreTriReceptionActivity.this);
				SessionUserUtils.setListArticleLigne(null);
				SessionUserUtils.setClefBadgePontReception(0);
				SessionUserUtils.setNumTourneeReception("");
				SessionUserUtils.setDateReception("");
				SessionUserUtils.setClientReception(null);
				SessionUserUtils.setImmatriculationReception("");
				SessionUserUtils.setArticleReception(null);
				Intent intent = new Intent(getApplicationContext(), BadgeNFCActivity.class);
				startActivity(intent);
			}
		});
		
		// The form is saved first because afficherPhotos finishes this activity, and the new
		// instance rebuilds itself from the session.
		btnPhotosFicheTri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideKeyboard(FenetreTriReceptionActivity.this);

				//save to able display photos.
				saveDataReception();
				
				afficherPhotos();

			}
		});
		
		// Answering no is refused while there is no photo; otherwise the form is saved and the
		// summary screen opens.
		btnValiderFicheTri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				hideKeyboard(FenetreTriReceptionActivity.this);
				// A checked acceptance button is needed here; initialiseFormFicheTri always checks
				// one of the two.
				RadioButton radioBtnAcceptationCollecte= (RadioButton)findViewById(radioGroupAcceptationCollecte.getCheckedRadioButtonId());
				if(radioBtnAcceptationCollecte.getText().equals(getString(R.string.txt_non)) && (listNomFichierImage == null || listNomFichierImage.size() == 0)){
					Toast.makeText(getApplicationContext(), getString(R.string.erreur_collecte), Toast.LENGTH_SHORT).show();
				}else{
					saveTriReception();
				}
			}
		});
	}
	
	/**
	 * Without camera permission it asks for it with request code 100 and stops;
	 * onRequestPermissionsResult calls it again once the permission is granted. With permission it
	 * vibrates for 500 ms, finishes this activity and opens CameraActivity.
	 */
	private void afficherPhotos() {
		//verifier si la permission n est pas accordée
		if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			//demander la permission
			ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CAMERA}, 100);
		}else{
			// Get instance of Vibrator from current Context
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			// Vibrate for 500 milliseconds
			v.vibrate(500);

			// Intent vers CameraActivity 
			finish();
			Intent intentPhoto = new Intent(getApplicationContext(), CameraActivity.class);
			// The extras "clefBon" and "typeBon" carry the tour number and the type code 2 to
			// CameraActivity.
			intentPhoto.putExtra("clefBon", numTourne);
			intentPhoto.putExtra("typeBon", 2);
			startActivity(intentPhoto);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 100 is handled. The permission is checked again instead of reading
		// grantResults, and if it was refused nothing happens.
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& ContextCompat.checkSelfPermission(this,
							android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				//lancer la caméra si la persmission est accordee
				afficherPhotos();
			} 
		}
	}
	
    //Classe interne 
    public class ImageAdapter extends BaseAdapter {
        /**
         * Inner class, so it reads the activity's listNomFichierImage live; a list changed after
         * creation is seen on the gallery's next layout.
         */
        private Context context;
        private int itemBackground;
        public ImageAdapter(Context c)
        {
            context = c;
            // Pour stylisé la selection d'image
            TypedArray a = obtainStyledAttributes(R.styleable.MyGallery);
            itemBackground = a.getResourceId(0, 0);
            a.recycle();
        }
        // nombre de cellules dans la galerie.
       @Override
		public int getCount() {
			// Returns 0 when the list is null or empty, so getView is never asked for a position.
			return listNomFichierImage != null && ! listNomFichierImage.isEmpty()?listNomFichierImage.size():0;
		}
       @Override
		public Object getItem(int position) {
            // Returns the position itself; cells are identified only by their index.
            return position;
        }
       @Override
		public long getItemId(int position) {
            return position;
        }
        // Retourne la vue.
       @Override
		public View getView(int position, View convertView, ViewGroup parent) {
           //pour éviter une trop grande consommation de RAM.
           ImageView imageView;
           // A recycled cell is reused as it is, and only its image is replaced.
           if (convertView == null) {           
               imageView = new ImageView(context);
               imageView.setBackgroundResource(itemBackground);
               imageView.setLayoutParams(new Gallery.LayoutParams(150, 100));
           } else {
               imageView = (ImageView)convertView;
           }  
           // Each call decodes the file again and stretches it to the 150x100 cell with FIT_XY.
           imageView.setImageURI(Uri.fromFile(new File(listNomFichierImage.get(position))));
           imageView.setScaleType(ImageView.ScaleType.FIT_XY);
           return imageView;
       }
    }
    
    /**
     * The list is stored only when it is not empty, so an empty list leaves the session list as it
     * was; the list must not be null. The observation is trimmed, and the label of the checked
     * acceptance button is stored.
     */
    private void saveDataReception(){
		if(! listArticleLigneTrie.isEmpty()){
			SessionUserUtils.setListArticleLigne(listArticleLigneTrie);
		}
		SessionUserUtils.setTxtNonConf(txtObservation.getText().toString().trim());
		RadioButton radioBtnAcceptationCollecte= (RadioButton)findViewById(radioGroupAcceptationCollecte.getCheckedRadioButtonId());
		SessionUserUtils.setAcceptationCollecte(radioBtnAcceptationCollecte.getText().toString());
    	
    }


	/**
	 * Saves the form into the session, then opens the summary screen, which reads it from there;
	 * this activity stays open.
	 */
	private void saveTriReception(){
		//save Data into Session
    	saveDataReception();
    	//proceder a la recapitulation.
    	Intent intent = new Intent(getApplicationContext(), SynthesesTriReceptionActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * Cette methode permet de vérifier si la somme des pourcentage est supérieur au pourcentage critique
	 * @param pourcentageCritique
	 * @param index
	 * @return
	 */
	private boolean verifTotalPourcentage(double pourcentageCritique, int index){
		double totalPourcentageOtherCode = 0;

		try {
			 totalPourcentageOtherCode =  listArticleLigneTrie.get(index).getPourcentage();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		double totalPourcentageFirstCode = listArticleLigneTrie.get(0).getPourcentage();
		
		return (totalPourcentageFirstCode+ totalPourcentageOtherCode) > pourcentageCritique;
	}
	
	
	/**
	 * Permet de réactualiser le pourcentage de la première ligne
	 */
	private void refreshPourcentageFirstLine(){
		
		double totalPourcentage = 0;

		try {
			for (int i = 1 ; i < listArticleLigneTrie.size() ; i++){
				totalPourcentage = totalPourcentage +  listArticleLigneTrie.get(i).getPourcentage();
			}
			double pourcentageFirstLine = 100 - totalPourcentage;
			listArticleLigneTrie.get(0).setPourcentage(pourcentageFirstLine);

			//refresh First Line
			TableRow tr = (TableRow) tbleTri.getChildAt(1);
			Log.e("EcoTM", "tr = "+tr);
			if(tr != null){
				CustomFontEditText editText = (CustomFontEditText) tr.getChildAt(1);
				Log.e("EcoTM", "tr = "+editText);

				if(editText != null) editText.setText(String.format("%.3f", pourcentageFirstLine));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
