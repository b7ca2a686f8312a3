package com.brirelin.ecotm.vues;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontPopupDialog;
import com.brirelin.ecotm.utils.SessionUserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Takes one or more photos for a bon, saving a full image and a thumbnail under a folder named by
 * clefBon, then returns to the screen that matches typeBon.
 */
public class CameraActivity  extends ActivityBase{

	private static final int IMAGE_CAPTURE = 0; 
	
	private float largeur_img_thumb, hauteur_img_thumb;
	
	private boolean isImageToUploadExist;
	
	private String clefBon = "";
	private int typeBon = 0;		

	/**
	 * Photos older than this many days are removed each time the camera opens.
	 */
	private static int NB_JOURS_SUPPRESSION = 15;

	private String pathImg = "", pathImgThumb = "";

	/**
	 * True when the screen is recreated while its capture is open: the paths are set again for
	 * the coming result, and no second camera is opened.
	 */
	private boolean isCaptureOpen;

	 private final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
	    Manifest.permission.READ_EXTERNAL_STORAGE,
		 Manifest.permission.CAMERA};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.camera);
	    
		// On affiche le titre
	    titreTextView.setText("");
		
	    Log.e("EcoTM", "Chargement de camera...");
	    
		// Clean-up runs before any capture, so a failed deletion still lets the photo be taken.
		deletePhotos(NB_JOURS_SUPPRESSION);
	    	    
	    hideButton(btnPrecedent);
	    hideButton(btnSuivant);
	    
		hideKeyboard(this);
			    
	    // Gestion des boutons
	    btnPrecedent.setOnClickListener(this);
	    btnApp.setOnClickListener(this);
		btnQuitApp.setOnClickListener(this);
		btnRefreshApp.setOnClickListener(this);
		btnSuivant.setOnClickListener(this);
		
		hideButton(btnRefreshApp);
		
		 clefBon = getIntent().getStringExtra("clefBon");
		 isCaptureOpen = savedInstanceState != null;
		 typeBon = getIntent().getIntExtra("typeBon", 0);

			// A null clefBon extra would throw here; with an empty key the camera never opens and
			// the screen stays blank.
			if(!clefBon.equals(""))
			{
				// On lance la caméra pour prendre la photo
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					takePictureOnModernDevices();
				} else {
					takePicture();
				}
			}
	}

	private void takePictureOnModernDevices() {
		try// On launch the camera to take the photo
		{
			//On récupère le répertoire des fichiers de l'ApplicationEcoTM
			Log.e("Data Directory", Environment.getDataDirectory().getPath());
			File localFileDirectory = this.getExternalFilesDir(null);
			//On vérifie que le chemin vers le répertoire de l'applicationEcoTM n'est pas nul
			if(localFileDirectory == null)
			{
				// Without app storage there is nowhere to write, so the capture is skipped
				// silently.
				return;
			}
			String localFileDirectoryPath = localFileDirectory.getAbsolutePath();

			//On définit le nom du répertoire destiné à accueillir les images
			File imgDirectory = new File(localFileDirectoryPath + "/ecotm/" + clefBon + "/");

			//Si le répertoire n'existe pas, on le créée. On s'assure ainsi de son bon fonctionnement
			if(!imgDirectory.exists()){
				// The thumb folder below is created separately because mkdirs here only builds the
				// bon folder.
				imgDirectory.mkdirs();
			}

			//pathImg représente le nom de base de l'image prise par l'application
			pathImg = localFileDirectoryPath + "/ecotm/" + clefBon + "/ecotmmobile_app.jpg";
			//pathImgTmp est le nom de base du fichier temporaire servant à enregistrer les photos avant leur redimensionnement.
			String pathImgTmp = localFileDirectoryPath + "/ecotm/" + clefBon + "/tmp.jpg";
			//newImgFile est le fichier image associé à pathImg.
			File newImgFile = new File(pathImg);

			//On définit le nom du répertoire destiné à accueillir les images en basses résolutions.
			File imgThumbDirectory = new File(localFileDirectoryPath + "/ecotm/" + clefBon + "/thumb/");
			//On s'assure de l'existence du répéetoire. Sinon, on le créée.
			if(!imgThumbDirectory.exists()){
				imgThumbDirectory.mkdirs();
			}
			//pathImgThumb représente le nom de base de l'image basse résolution prise par l'application
			pathImgThumb = localFileDirectoryPath + "/ecotm/" + clefBon + "/thumb/ecotmmobile_app.jpg";
			//On définit la photo comme existante pour rentrer dans la boucle
			boolean isImageToUploadExist = true;
			//j permet de définir le dénominateur des photos au cas où une photo existe déjà avec le nom pathImg.
			int j = 1;
			//On incrémente j tant que la photo existe déjà
			while(isImageToUploadExist)
			{
				// Looks for the first free name, for example ecotmmobile_app.jpg, then
				// ecotmmobile_app__1.jpg, then __2, so earlier photos are never overwritten. The
				// thumbnail name always follows the same suffix.
				isImageToUploadExist = newImgFile.exists();

				//Si le fichier image existe on le nomme différemment
				if (isImageToUploadExist)
				{
					//On redifnit les noms de fichiers image, dont l'original et sa version basse résolution à exporter
					pathImg = localFileDirectoryPath + "/ecotm/" + clefBon + "/ecotmmobile_app__" + j + ".jpg";
					pathImgThumb = localFileDirectoryPath + "/ecotm/" + clefBon + "/thumb/ecotmmobile_app__" + j + ".jpg";
					//On redéfinit le nouveau fichier image à exporter
					newImgFile = new File(pathImg);
					j++;
				}
			}

			//On définie la définition de l'image de sortie
			TypedValue largeurThumbValue = new TypedValue();
			this.getResources().getValue(R.dimen.largeur_img_thumb, largeurThumbValue, true);
			// The thumbnail size comes from float dimen resources and is cut to whole pixels when
			// the image is scaled.
			largeur_img_thumb = largeurThumbValue.getFloat();

			//On définie la définition de l'image de sortie
			TypedValue hauteurThumbValue = new TypedValue();
			this.getResources().getValue(R.dimen.hauteur_img_thumb, hauteurThumbValue, true);
			hauteur_img_thumb = hauteurThumbValue.getFloat();

			// On ouvre la caméra pour prendre la photo
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// If no camera app answers the intent, nothing happens and the activity stays open.
			if (intent.resolveActivity(getPackageManager()) != null && !isCaptureOpen) {
				//On déclare l'objet File dédié au fichier temporaire
				File imgTmpFile = new File(pathImgTmp);


				// On doit passer par un fileProvider
				Uri photoURI = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), imgTmpFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				// The camera writes to tmp.jpg; onActivityResult rebuilds the same path from
				// clefBon, so both must agree.
				startActivityForResult(intent, IMAGE_CAPTURE);
			}
		}
		catch (Exception e)
		{
			Log.e("EcoTM", "Erreur lors de l'enregistrement de l'image");
			e.printStackTrace();
		}
	}

	private void takePicture() {
		// On lance la caméra pour prendre la photo
		try // On launch the camera to take the photo
		{
			Log.e("Data Directory", Environment.getDataDirectory().getPath());
			//On définit le nom du répertoire destiné à accueillir les images
			File imgDirectory = new File(Environment.getExternalStorageDirectory()+"/ecotm/"+clefBon+"/");

			//Si le répertoire n'existe pas, on le créée. On s'assure ainsi de son bon fonctionnement
			if(!imgDirectory.exists()){
				imgDirectory.mkdirs();
			}

			//pathImg représente le nom de base de l'image prise par l'application
			pathImg = Environment.getExternalStorageDirectory()+"/ecotm/"+clefBon+"/ecotmmobile_app.jpg";
			//pathImgTmp est le nom de base du fichier temporaire servant à enregistrer les photos avant leur redimensionnement.
			String pathImgTmp = Environment.getExternalStorageDirectory()+"/ecotm/"+clefBon+"/tmp.jpg";
			//newImgFile est le fichier image associé à pathImg.
			File newImgFile = new File(pathImg);

			//On définit le nom du répertoire destiné à accueillir les images en basses résolutions.
			File imgThumbDirectory = new File(Environment.getExternalStorageDirectory()+"/ecotm/"+clefBon+"/thumb/");
			//On s'assure de l'existence du répéetoire. Sinon, on le créée.
			if(!imgThumbDirectory.exists()){
				imgThumbDirectory.mkdirs();
			}
			//pathImgThumb représente le nom de base de l'image basse résolution prise par l'application
			pathImgThumb = Environment.getExternalStorageDirectory()+"/ecotm/"+clefBon+"/thumb/ecotmmobile_app.jpg";
			//On définit la photo comme existante pour rentrer dans la boucle
			boolean isImageToUploadExist = true;
			//j permet de définir le dénominateur des photos au cas où une photo existe déjà avec le nom pathImg.
			int j = 1;
			//On incrémente j tant que la photo existe déjà
			while(isImageToUploadExist){

				isImageToUploadExist = newImgFile.exists();

				//Si le fichier image existe on le nomme différemment
				if (isImageToUploadExist){
					//On redifnit les noms de fichiers image, dont l'original et sa version basse résolution à exporter
					pathImg = Environment.getExternalStorageDirectory()+"/ecotm/"+clefBon+"/ecotmmobile_app__"+j+".jpg";
					pathImgThumb = Environment.getExternalStorageDirectory()+"/ecotm/"+clefBon+"/thumb/ecotmmobile_app__"+j+".jpg";
					//On redéfinit le nouveau fichier image à exporter
					newImgFile = new File(pathImg);
					j++;
				}
			}

			//On définie la définition de l'image de sortie
			TypedValue largeurThumbValue = new TypedValue();
			this.getResources().getValue(R.dimen.largeur_img_thumb, largeurThumbValue, true);
			largeur_img_thumb = largeurThumbValue.getFloat();

			//On définie la définition de l'image de sortie
			TypedValue hauteurThumbValue = new TypedValue();
			this.getResources().getValue(R.dimen.hauteur_img_thumb, hauteurThumbValue, true);
			hauteur_img_thumb = hauteurThumbValue.getFloat();

			// On ouvre la caméra pour prendre la photo
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			if (intent.resolveActivity(getPackageManager()) != null && !isCaptureOpen) {
				//On déclare l'objet File dédié au fichier temporaire
				File imgTmpFile = new File(pathImgTmp);

				Uri uri = null;

				// This branch always holds, because takePicture is called only below Android N;
				// the loop below still grants access to every camera app that could answer.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
					uri = Uri.fromFile(imgTmpFile); 				
				else
				{
					// android 7
					// on doit passer par un fileProvider
					uri = FileProvider.getUriForFile(CameraActivity.this,	getString(R.string.file_provider_authority), imgTmpFile);
				}

				// On donne les droits d'accès à l'uri aux applications de capture
				List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				startActivityForResult(intent, IMAGE_CAPTURE);
			}
		}
		catch (Exception e)
		{
			Log.e("EcoTM", "Erreur lors de l'enregistrement de l'image");
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try{

			// A cancelled or failed capture goes straight back to the calling screen.
			if (requestCode == IMAGE_CAPTURE && resultCode == Activity.RESULT_OK)
			{
					String path;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						File localFileDirectory = this.getExternalFilesDir(null);
						if(localFileDirectory == null)
						{
							return;
						}
						String localFileDirectoryPath = localFileDirectory.getAbsolutePath();
						// Same tmp.jpg path used when the capture was launched on this Android
						// version.
						path = localFileDirectoryPath + "/ecotm/" + clefBon + "/tmp.jpg";
					}
					else
					{
						path = Environment.getExternalStorageDirectory() + "/ecotm/" + clefBon + "/tmp.jpg";
					}
					//Ceci correspond à l'image originale
					Bitmap btm = BitmapFactory.decodeFile(path);
					File newImgFile = new File(pathImg);
					File newImgFileTmp = new File(path);
					OutputStream fout = new FileOutputStream(newImgFile);
					// The full image is re-encoded at quality 80 instead of being copied byte for
					// byte.
					btm.compress(Bitmap.CompressFormat.JPEG, 80, fout);
					fout.flush(); fout.close();

					//Ceci correspond à l'image basse qualité
					//On redimensionne le bitmap temporaire dans pathImgTmp
					Bitmap btmThumb = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), (int) largeur_img_thumb, (int) hauteur_img_thumb, false);
					//On converti le fichier image basse qualité
					File newImgFileLow = new File(pathImgThumb);
					//A partir de l'API 26 on passe par java.nio
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						fout = Files.newOutputStream(newImgFileLow.toPath());
					} else {
						fout = new FileOutputStream(newImgFileLow);
					}

					btmThumb.compress(Bitmap.CompressFormat.JPEG, 80, fout);
					fout.flush(); fout.close();

					//On supprime l'image temporaire via son fichier associé.
					newImgFileTmp.delete();
					//L'image originale et son image basse qualité sont générées.
					//On propose à l'utilisateur de prendre une autre image ou non.
					takeAnother();
			}
			else
			{
				refreshActivityCamera();
			}
		}
		catch (Exception e)
		{
			Log.e("EcoTM", "Erreur de chargement de camera...");
			e.printStackTrace(); 
			refreshActivityCamera();
		}
	}
	
	/**
	 * Any unknown typeBon, including the default 0, goes back to the validated sort screen with
	 * the session's current ids.
	 */
	public void refreshActivityCamera() {
		// On ferme cette activité
		finish();
		
		// permet le rafraichissement
		Intent iRefresh  = null;

		Log.e("EcoTM", "typeBon = " + typeBon);
		Gson gson = new Gson();

		switch (typeBon) {
			case 2:
				iRefresh = new Intent(getApplicationContext(), FenetreTriReceptionActivity.class);
			 	break;
			case 3:
				iRefresh = new Intent(getApplicationContext(), FenetreTriCaracterisationEntrante.class);
				iRefresh.putExtra("caracterisation", gson.toJson(SessionUserUtils.getCaracterisationSelected()));
				break;
			default:
				iRefresh = new Intent(getApplicationContext(), FenetreTriActivityValide.class);
				iRefresh.putExtra("ID_ECOTRI", SessionUserUtils.getCurrentIdEcotri());
				iRefresh.putExtra("CLEF_BON", SessionUserUtils.getCurrentClefLigneBon());
				iRefresh.putExtra("IS_BLOCK", SessionUserUtils.getCurrentIsBlock());
		}
		
		// On recharge notre activité
		startActivity(iRefresh);
	}

	private void takeAnother() {
		
		try {

			// On crée une popup pour demander si l'utilisateur souhaite prendre une autre
			CustomFontPopupDialog.Builder popupPhotoBuilder = new CustomFontPopupDialog.Builder(CameraActivity.this);
			popupPhotoBuilder.setTitle(getString(R.string.TITRE_PHOTOS)).setMessage(getString(R.string.TXT_MSG_PHOTOS))
							.setPositiveButton(getString(R.string.txt_oui), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{					
									// On ferme la popup
									dialog.dismiss();																			
									// On ferme cette activité
									CameraActivity.this.finish();
									// On créé un nouvel intent
									Intent iCamera = new Intent(CameraActivity.this,CameraActivity.class);							
									// The new instance takes the same key and type, so the next
									// photo lands in the same folder with the next free suffix.
									iCamera.putExtra("clefBon", clefBon);
									iCamera.putExtra("typeBon", typeBon);
									// On recharge notre activité
									CameraActivity.this.startActivity(iCamera);
								}								
							})
								.setNegativeButton(getString(R.string.txt_non), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// On ferme la popup
										dialog.dismiss();					
										refreshActivityCamera();
									}
								});
			// On crée la popup
			CustomFontPopupDialog popupPhoto = popupPhotoBuilder.create();
			// On affiche notre popup
			popupPhoto.show();			

		} catch (Exception e) {
			Log.e("EcoTM", "Impossible de prendre une autre photos...");
			e.printStackTrace();
		}

	}
	
	/**
	 * Scans only the ecotm folders whose names are all digits, and within them deletes only files
	 * with the app prefixes that are older than the limit. Thumbnail subfolders are not touched.
	 */
	private void deletePhotos(int nbJourSuppression){
		
		// The ecotm folder where the photos are saved: in app storage from Android N, else on the
		// shared external root.
		File filesDir = getExternalFilesDir(null);
		String path = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && filesDir != null ? filesDir.getAbsolutePath() : Environment.getExternalStorageDirectory()+"") + "/ecotm";
		long dateLimit = getTimeLimit(-nbJourSuppression);
		File defaultDirectory = new File(path);
		
		// listFiles is null when the path cannot be read; length on a directory is not its entry
		// count.
		if(defaultDirectory.listFiles() != null && defaultDirectory.length() > 0)
		{
			
			for (File folder : defaultDirectory.listFiles()) {
				if (folder.isDirectory()) {
					
					if(NumberUtils.isDigits(folder.getName().trim()))
					{
					
						File[] files = folder.listFiles();
						
						if (files == null || files.length == 0)
							continue;
		
						for (File file : files) {
							if ((file.getName().startsWith("ecotmmobile_") || file.getName().startsWith(FILENAME_SIGN)) && file.lastModified() < dateLimit) {
								if (file.exists())
									file.delete();
							}
						}
						
					}					
				}		
			}						
		}
		
	}
	
	/**
	 * A negative value goes back in time: for example -15 gives the time 15 days before now.
	 */
	private long getTimeLimit(int timeLimit) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DAY_OF_MONTH, timeLimit);
		return cal.getTimeInMillis();
	}


}
