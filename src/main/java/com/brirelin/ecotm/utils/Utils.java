/*
 * Static helpers for the app's NFC badge handling, server URL building, reference-data loading and
 * text parsing. Most network helpers first call getUrlServer, which reads the saved server URL,
 * writes its host, port and HTTPS parts into SessionUserUtils, and returns a base URL that the
 * helper extends with a path before queuing a Volley GET. Volley calls the listeners back later.
 * Each success path stores parsed objects in SessionUserUtils or passes them as Gson JSON in an
 * intent extra, then starts the next activity. SessionUserUtils is the only state these methods
 * share, and most failures are logged or ignored rather than reported to the caller.
 */
package com.brirelin.ecotm.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.ECOTMApplication;
import com.brirelin.ecotm.controllers.NdefReaderTask;
import com.brirelin.ecotm.customView.CustomFontEditText;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.BadgePont;
import com.brirelin.ecotm.dao.Camion;
import com.brirelin.ecotm.dao.Caracterisation;
import com.brirelin.ecotm.dao.Chantier;
import com.brirelin.ecotm.dao.Client;
import com.brirelin.ecotm.dao.ParamEcoTM;
import com.brirelin.ecotm.dao.PontBascule;
import com.brirelin.ecotm.vues.BadgeNFCActivity;
import com.brirelin.ecotm.vues.CaracterisationActivity;
import com.brirelin.ecotm.vues.CreationReceptionActivity;
import com.brirelin.ecotm.vues.FenetreTriReceptionActivity;
import com.brirelin.ecotm.vues.ListEntreeEcotriActivity;
import net.iharder.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so all state lives in SessionUserUtils and in the
 * activity, dialog or field passed in.
 */
public class Utils {
	
	/**
	 * Routes an NFC intent by its action: NDEF and TECH intents are read by NdefReaderTask, which
	 * gets the target field and dialog, while a plain TAG intent is handled here by writing the
	 * tag's ID as hex into edittext. Each branch acts on the field only when the session's current
	 * NFC field id is 666.
	 */
	public static void handleNfcIntent(Intent nfcIntent,Dialog d,CustomFontEditText edittext ){
		try {
			Log.e("EcoTM", "handleNfcIntent DEBUT");
			String action = nfcIntent.getAction();
			Log.e("EcoTM", "handleNfcIntent action = " + action);
	
			if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)){
				// Both conditions reduce to the id being exactly 666; with any other id the NDEF
				// intent is only logged.
				if(SessionUserUtils.getCurrentIdEditTextNFC() > 0 
					&& SessionUserUtils.getCurrentIdEditTextNFC() == 666){
					String type = nfcIntent.getType();
					// Only "text/plain" NDEF payloads are read; any other MIME type is logged and
					// dropped.
					if ("text/plain".equals(type)) {
			            Tag tag = nfcIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			            // The read runs as a task and is given the dialog, so this branch neither
			            // writes the field nor dismisses the dialog itself.
			            new NdefReaderTask(edittext,d).execute(tag);
			            
			        } 
				    else {
			            Log.v("EcoTM", "Wrong mime type: " + type);
			        }
				}
		    } 
			else if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)){
				Tag tag = nfcIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		        String[] techList = tag.getTechList();
		        String searchedTech = Ndef.class.getName();
		        // The tag is read only when its tech list includes android.nfc.tech.Ndef.
		        for (String tech : techList){
		            if (searchedTech.equals(tech)) {
		            	if(SessionUserUtils.getCurrentIdEditTextNFC() > 0 
		        			&& SessionUserUtils.getCurrentIdEditTextNFC() == 666){
		            		new NdefReaderTask(edittext,d).execute(tag);
		            	}
		                // The loop stops at the first Ndef match whether or not the id gate
		                // passed, so a tag is never queued twice.
		                break;
		            }
		        }
			}
	        else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)){
	            Tag tag = nfcIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	            if(tag != null){
	            	Log.v("EcoTM","handleNfcIntent ACTION_TAG_DISCOVERED tag  = " + tag.toString());
	            	Log.v("EcoTM","handleNfcIntent ACTION_TAG_DISCOVERED tag.getTechList() = " + tag.getTechList().toString());
	            	
	            	// Builds the tag ID as space-separated two-digit uppercase hex bytes with a
	            	// trailing space.
	            	String TAGID = "";
	            	byte[] arrayByteID = tag.getId();
	            	Log.e("EcoTM","handleNfcIntent ACTION_TAG_DISCOVERED TAGID LENGTH = " + arrayByteID.length);
	            	for(int i=0;i<arrayByteID.length;i++){
	            		Log.e("EcoTM","handleNfcIntent ACTION_TAG_DISCOVERED TAGID[" + i + "]= " + arrayByteID[i]);
	            		Log.e("EcoTM","handleNfcIntent ACTION_TAG_DISCOVERED TAGID[" + i + "].toHexString " + Integer.toHexString(arrayByteID[i] & 0xFF));
	            		// %02X formats a negative byte as unsigned, so bytes 0x04, -95 and -78
	            		// give "04 A1 B2 ".
	            		TAGID += String.format("%02X", arrayByteID[i]) + " ";
	            	}
	            	
	            	if(SessionUserUtils.getCurrentIdEditTextNFC() > 0 
			        	&& SessionUserUtils.getCurrentIdEditTextNFC() == 666){
	            		if(edittext != null)
	            			edittext.setText(Utils.reverseStringDeuxADeux(TAGID));
	            		// Resetting the id to 0 closes the 666 gate, so a later tag is not written
	            		// into the field until the gate is set again.
	            		SessionUserUtils.setCurrentIdEditTextNFC(0);
			    	}
	            	// The dialog is dismissed for every tag with a non-null value, even when the
	            	// gate was closed and nothing was written.
	            	if(d != null && d.isShowing()){
	            		d.dismiss();
	        		}
	            }
	            else{
	            	Log.v("EcoTM", "handleNfcIntent ACTION_TAG_DISCOVERED tag  = sa valeur est null" );
	            }
	        }
		} 
		catch (Exception e) {
			e.printStackTrace();
			Log.e("EcoTM", "Erreur handle message = " + e.getMessage());
		}
		Log.e("EcoTM", "handleNfcIntent FIN" );
	}
	
	/**
	 * Strips spaces, then moves two characters at a time from the end of the string to the front
	 * of the result.
	 */
	public static String reverseStringDeuxADeux(String TAGID){
		String newTAGID = "";
		String tempTAGID = TAGID.replaceAll(" ", "");
		while(tempTAGID.length() > 0){
			// When the length is 2 or less, the else branch appends what is left and stops. With
			// an odd length, "ABC" gives "BC" then "A", so "BCA".
			if(tempTAGID.length() > 2){
				newTAGID += tempTAGID.substring(tempTAGID.length()-2, tempTAGID.length());
				tempTAGID = tempTAGID.substring(0,tempTAGID.length() - 2);
			}
			else{
				newTAGID += tempTAGID;
				tempTAGID = "";
			}
		}
		return newTAGID;
	}
	
	public static String getUrlServer(Activity act){
		String urlDynamique = "";
		String mdp = "", login = "",urlServeur="";
		
        // The user map is used only for its null check and its stored login and password; the host
        // and port come from SessionUserUtils further down.
        HashMap<String, String> user = SessionUserUtils.getMpPreferences(act,SessionUserUtils.getLogin(),SessionUserUtils.getPassword());
        
        String pathFileSrc = act.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + Parameters.IP_FILENAME;
		try {
			// The string returned by this call is taken as the configured server URL. If
			// NameNotFoundException is thrown, urlServeur stays "" and the parsing below is
			// skipped.
			urlServeur = SessionUserUtils.saveSessionToFile("", pathFileSrc, false);
		} catch (PackageManager.NameNotFoundException e) {
		}
        
        if(urlServeur != null && !urlServeur.isEmpty()){
        	SessionUserUtils.setUrlServeurParam(urlServeur);
			String[] urlParts = urlServeur.split(":");
			boolean isHttps = urlParts[0].equals("https");
			SessionUserUtils.setIsHttps(isHttps);
			// With no explicit port, the host is the second part minus "//", and the port defaults
			// to 80, or 443 for https.
			if(urlParts != null && urlParts.length == 2){
				SessionUserUtils.setIpParam(StringUtils.substring(urlParts[1], 2));
				SessionUserUtils.setPortParam("80");
				if(isHttps){
		        	SessionUserUtils.setPortParam("443");
		        }
				if(StringUtils.countMatches(urlServeur, "/") == 3){
					String[] tabHote = urlParts[1].substring(2).split("/"); 
					String defaultPort = "80";
					if(isHttps){
			        	defaultPort = "443";
			        }
					if(tabHote.length == 2){
						SessionUserUtils.setIpParam(tabHote[0]+":"+defaultPort+ "/"+tabHote[1]);
					}
					// The port is cleared here even when tabHote does not have exactly two parts.
					// In that case the host stays as set above, without a port.
					SessionUserUtils.setPortParam("");
				}
			}
			else if(urlParts != null && urlParts.length == 3){
				SessionUserUtils.setIpParam(StringUtils.substring(urlParts[1], 2));
				SessionUserUtils.setPortParam(urlParts[2]);
			}
        }
        
        String ipParam = "";
        String portParam = "";
        boolean isHttps = false;
        // Without stored preferences, ipParam stays "", so the URL below is not built even if the
        // session already holds a host.
        if(user != null){
        	ipParam = SessionUserUtils.getIpParam() ;
            portParam = SessionUserUtils.getPortParam();
            isHttps = SessionUserUtils.isIsHttps();
            
            login = user.get("prefLoginEcorec");
            mdp = user.get("prefPasswordEcorec");
        }
        
        Log.e("URL",SessionUserUtils.getIpParam()+ ", Port: "+ portParam);
        
        // The missing-URL flag depends only on ipParam, while the missing-parameter flag below
        // also depends on the login state.
        if(ipParam.equals("")){
			SessionUserUtils.setMissingUrlOrPort(true);
		}		
		else{
			SessionUserUtils.setMissingUrlOrPort(false);
		}
			
		// A URL is built only with a host and either a connected user or both a stored login and
		// password. Otherwise the method returns "".
		if(!ipParam.equals("")
				&& (SessionUserUtils.isUserConnected(act.getApplicationContext()) 
				|| ( StringUtils.isNotEmpty(login) && StringUtils.isNotEmpty(mdp)))){
			// The host and port are joined with ":" only when the port is non-empty. For example,
			// "srv" and "8443/app" give "srv:8443/app", and "srv:80/app" with an empty port stays
			// as is.
			String lienUrl = ipParam+ ( !portParam.equals("") ? ":"+portParam : "");
			urlDynamique = SessionUserUtils.createURLWithPortAndIP(isHttps,
					lienUrl);
		}
		else{
			SessionUserUtils.setMissingParameter(true);
		}
		
		Log.e("EcoTM", "URL TEST = " + urlDynamique );
	
		// Callers append their paths to this value without checking it, so an empty result
		// produces a request URL that is only the path.
		return urlDynamique;
	}
	
	
	/**
	 * Asks the server whether the badge number is known and sends the user to the next screen from
	 * the JSON reply. A blank number sends no request, and a network error does nothing.
	 */
	public static void initializeBadge(final Activity activity, String numberCarte){
		try {
			Log.e("Numero RFID",numberCarte);
			
			if(numberCarte != null && !numberCarte.trim().equals("")){
				
				String urlServer = Utils.getUrlServer(activity);
				// The badge number is appended raw after the verification path.
				String urlDynamique = urlServer +Parameters.URL_VERIF_BADGE+numberCarte;
				Log.e("EcoTM", "urlDynamique = " + urlDynamique );
				JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlDynamique, null,
	                    new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	          
	            	// On a null response, the badge screen is started without finishing the
	            	// current activity, unlike the zero-key case below.
	            	if(response == null){
	            		Toast.makeText(activity, 
            				activity.getString(R.string.badge_inconnu), Toast.LENGTH_LONG).show();
		            	Intent intent = new Intent(activity , BadgeNFCActivity.class);
		            	activity.startActivity(intent);
	            	}
	            	else {
	            		try{
				            		// A badge key of 0 means the server does not know the badge.
				            		// The user gets a toast and is returned to the badge screen,
				            		// and this activity is finished.
				            		if(response.getInt("clefBadgePont") == 0){
				            			Toast.makeText(activity, 
			            				activity.getString(R.string.badge_inconnu), Toast.LENGTH_LONG).show();
				    		        	Intent intent = new Intent(activity , BadgeNFCActivity.class);
				    		        	activity.startActivity(intent);
				    		        	activity.finish();
				            		}
					            	else{
					            		// The parsed badge travels to the reception screen as Gson
					            		// JSON in the "badgePont" extra, which the receiving
					            		// activity has to deserialize.
					            		BadgePont bp = Utils.getBadgePontByJSONObject(response);
					            		Gson gson = new Gson();
					            		
					            		Intent intent = new Intent(activity, CreationReceptionActivity.class);
					    		    	intent.putExtra("badgePont", gson.toJson(bp));
					    		        activity.startActivity(intent); 
					    		        activity.finish();
					            	}
	            		} catch (JSONException e) {
				 				e.printStackTrace();
	            		}
	            	}
	            }
          
	        }, new Response.ErrorListener() {
	        		// Volley errors are ignored, so a timeout or server error leaves the user on
	        		// the current screen with no message.
	        		@Override
	        		public void onErrorResponse(VolleyError error) {
	        		}
	        });
	        
	        // Adding request to volley request queue
	        ECOTMApplication.getInstance().addToRequestQueue(req, 5000);
    	}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads all fields into locals before calling any setter. If one key is missing or has the
	 * wrong type, JSONException is swallowed and the BadgePont comes back with only the
	 * constructor's defaults.
	 */
	public static BadgePont getBadgePontByJSONObject(JSONObject obj){
    	BadgePont bp = new BadgePont();
    	try {
			int clefBadgePont = obj.getInt("clefBadgePont");
		
			String numBadge = obj.getString("numBadge");
			int clefClient = obj.getInt("clefClient");
			String immatCamion = obj.getString("immatCamion");
			String immatCamionTransporteur = obj.getString("immatCamionTransporteur");
			int clefArticle  = obj.getInt("clefArticle");
			int clefChantier  = obj.getInt("clefChantier");
			String numRFID  = obj.getString("numRFID");
			int clefMouvCaracterisation  = obj.getInt("clefMouvCaracterisation");
			int clefBonCaracterisation  = obj.getInt("clefBonCaracterisation");
			int clefSiteCaracterisation  = obj.getInt("clefSiteCaracterisation");
			boolean isCaracterisation = obj.getBoolean("isCaracterisation");
    		
			bp.setClefBadgePont(clefBadgePont);
			bp.setNumBadge(numBadge);
			bp.setClefClient(clefClient);
			bp.setImmatCamion(immatCamion);
			bp.setImmatCamionTransporteur(immatCamionTransporteur);
			bp.setClefArticle(clefArticle);
			bp.setClefChantier(clefChantier);
			bp.setNumRFID(numRFID);
			bp.setClefMouvCaracterisation(clefMouvCaracterisation);
			bp.setClefBonCaracterisation(clefBonCaracterisation);
			bp.setClefSiteCaracterisation(clefSiteCaracterisation);
			bp.setIsCaracterisation(isCaracterisation);
			
			
		} 
    	catch (JSONException e) {
		}
    	return bp;
    }
	
	/**
	 * Checks the RFID code against the characterization endpoint. A known badge marked for
	 * characterization opens CaracterisationActivity, and every other non-null answer falls
	 * through to the sorting article list for clefArticleFlux.
	 */
	public static void verifCaracterisation(final Activity activity, String codeCarteRFID, final int clefArticleFlux){
    	try {
			Log.e("Numero du badge",codeCarteRFID);
			
			if(codeCarteRFID != null && !codeCarteRFID.trim().equals("")){
				
				String urlServer = Utils.getUrlServer(activity);
				String urlDynamique = urlServer +Parameters.URL_VERIF_CARACTERISATION+codeCarteRFID;
				Log.e("EcoTM", "urlDynamique = " + urlDynamique );
				
				JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlDynamique, null,
	                    new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	          
	            	if(response == null){
	            		Toast.makeText(activity, 
	            				activity.getString(R.string.badge_inconnu), Toast.LENGTH_LONG).show();
		    		        	Intent intent = new Intent(activity , BadgeNFCActivity.class);
		    		        	activity.startActivity(intent);
	            	}
	            	else{
	            		try{
				            		// An unknown badge (key 0) is not an error here: it goes
				            		// straight to the sorting list.
				            		if(response.getInt("clefBadgePont") == 0){
				            			getListArticleTriReception(activity,clefArticleFlux);
				            		}
					            	else{
					            		BadgePont bp = Utils.getBadgePontByJSONObject(response);
					            		Gson gson = new Gson();
					            		// A known badge whose isCaracterisation flag is false also
					            		// goes to the sorting list, so only badges with the flag
					            		// set reach characterization.
					            		if(bp.getIsCaracterisation()){
					            			Intent intent = new Intent(activity, CaracterisationActivity.class);
					        		    		intent.putExtra("badgePont", gson.toJson(bp));
					        		        activity.startActivity(intent); 
					        		        activity.finish();
					            		}		
		            				else{
		            					getListArticleTriReception(activity,clefArticleFlux);
		            				}
					            	}
	            		} 
	            		catch (JSONException e) {
	            			e.printStackTrace();
	            		}
	            	}
			            	
			        }
	            }, new Response.ErrorListener() {
	        			@Override
	        			public void onErrorResponse(VolleyError error) {}
	        });
	        
	        // Adding request to volley request queue
	        ECOTMApplication.getInstance().addToRequestQueue(req,5000);
    	}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the position of the item whose key equals clef. choixElement selects which DAO type
	 * and key getter to use, and each element is cast to that type, so a list of a different type
	 * throws ClassCastException.
	 */
	public static int getIndexSelected(List list,int clef,String choixElement){
		int position = -1;
		// The break statements leave only the switch, not the loop, so the last match wins. For
		// client keys [3, 5, 3] with clef 3, the result is 2.
		for(int i=0;i<list.size();i++){
			
			Object o = list.get(i);
			switch (choixElement) {
				case "client":
					if(((Client)o).getClefClient() == clef){
						position = i;
					}
					break;
				case "chantier":
					if(((Chantier)o).getClefChantier() == clef){
						position = i;
					}
					break;
				case "article":
					if(((Article)o).getClefArticle() == clef){
						position = i;
					}
					break;
				case "badgePont":
					if(((BadgePont)o).getClefBadgePont() == clef){
						position = i;
					}
					break;
				case "caracterisation":
					if(((Caracterisation)o).getClefCaracterisationEcotmMobile() == clef){
						position = i;
					}
					break;
				// An unknown choixElement matches nothing, so the result stays -1, as it does for
				// an empty list or a missing key.
				default:
	
			}
		}
		return position;
	}
	
	/**
	 * Checks whether the server's EcoMobile/ path is reachable. As a side effect, when it is, all
	 * local log files are uploaded and deleted before the result is returned.
	 */
	public static boolean isHostOnline(Activity activity){
		AppStatus as = new AppStatus();

        String nHost = Utils.getUrlServer(activity);
         
        // The suffix is appended even when getUrlServer returned "", so the check then targets
        // "EcoMobile/" alone.
        nHost +=  "EcoMobile/";

		Log.e("EcoTM", "urlHostOnLine = " + nHost);
		boolean isOnline = as.isURLAccessible(activity,nHost,SessionUserUtils.isIsHttps());
        if(isOnline){
    		try {
    			// An IOException while reading a log is printed, and the host is still reported
    			// online.
    			uploadAllLogsToServer(activity);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
		return isOnline;
	}
	
	private static void uploadAllLogsToServer(Activity act) throws IOException{
		String directoryPath = "";
		// From Android N, logs are read from the app's external files directory, or from "" when
		// that directory is unavailable. Earlier versions read from the root of external storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			directoryPath = act.getExternalFilesDir(null) != null ? act.getExternalFilesDir(null).getAbsolutePath() +"/" : "";
		} else {
			directoryPath = Environment.getExternalStorageDirectory()+"/" ;
		}
		// A null result means the directory could not be listed or was empty, so nothing is
		// uploaded.
		List<String> listPath = getListFileInDirectory(directoryPath); 
		if(listPath != null && !listPath.isEmpty()){
			Log.e("Update Logs","All logs");
			for(String path : listPath){
				InputStream inputStream = new FileInputStream(path);
				// The log text is sent as written, as ViewListLog sends it when online.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Copies the file in 1 KB chunks until read returns -1, so the whole file is in
				// memory before it is decoded as UTF-8.
				for (int n; (n = inputStream.read(buffer)) > 0; ) baos.write(buffer, 0, n);
				inputStream.close();
				sendLog(act, path, baos.toString("UTF-8"));
				
				// The file is deleted once the upload is queued; a failed upload writes it again,
				// so the next online check sends it.
				File file = new File(path);
				if(file.exists()){
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Returns the absolute paths of files whose names start with "LOG_ECOTM_", ignoring case. It
	 * returns null rather than an empty list when the directory has no entries or cannot be
	 * listed.
	 */
	private static List<String> getListFileInDirectory(String directoryPath){
		List<String> listPath = new ArrayList<String>(); 
		File f = new File(directoryPath);
		File[] files = f.listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		else{
			for (File inFile : files) {
				// The name is uppercased before the prefix test, so "log_ecotm_1.txt" matches.
				String nameFile = inFile.getName().toUpperCase().trim(); 
				if(nameFile.startsWith("LOG_ECOTM_")){
					listPath.add(inFile.getAbsolutePath());
				}
			}
		}
		return listPath;
	}
	
	/**
	 * Uploads one log's text to the server's log endpoint. A blank path sends nothing, and upload
	 * exceptions are printed and not passed on.
	 */
	private static void sendLog(Activity act,String path,String logEncoded) {
    	
		if(path != null && !path.trim().isEmpty()){
			UploadUtil um = new UploadUtil();
			// The server URL is rebuilt for each file, so each call repeats the settings read and
			// session updates in getUrlServer.
			String urlServer = Utils.getUrlServer(act);
			try {
				um.uploadLog(logEncoded, path, urlServer +Parameters.URL_SEND_LOG);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Like getBadgePontByJSONObject, every key is read before any setter runs. A missing key
	 * leaves an empty object whose key stays at the constructor's default.
	 */
	public static Caracterisation getCaracterisationByJSONObject(JSONObject obj){
    	Caracterisation caracterisation = new Caracterisation();
    	try {
			int clefCaracterisationEcotmMobile = obj.getInt("clefCaracterisationEcotmMobile");
			int clefClient = obj.getInt("clefClient");
			String nomClient = obj.getString("nomClient");
			int clefChantier = obj.getInt("clefChantier");
			String numBadge = obj.getString("numBadge");
			String numChantier = obj.getString("numChantier");
			int clefBon = obj.getInt("clefBon");
			int clefArticle = obj.getInt("clefArticle");
			String dateReception = obj.getString("dateReception");
			String heureReception = obj.getString("heureReception");
			int clefSite = obj.getInt("clefSite");
			String libelleArticle = obj.getString("libelleArticle");
			int clefBadgePont = obj.getInt("clefBadgePont");
			boolean isSortie = obj.getBoolean("isSortie");
    		
    		// Fields are copied only for a positive key, so updateParamEcotm can drop entries by
    		// testing the key.
    		if(clefCaracterisationEcotmMobile > 0){
    			caracterisation.setClefCaracterisationEcotmMobile(clefCaracterisationEcotmMobile);
    			caracterisation.setClefClient(clefClient);
    			caracterisation.setNomClient(nomClient);
    			caracterisation.setClefChantier(clefChantier);
    			caracterisation.setNumBadge(numBadge);
    			caracterisation.setNumChantier(numChantier);
    			caracterisation.setClefBon(clefBon);
    			caracterisation.setClefArticle(clefArticle);
    			caracterisation.setDateReception(dateReception);
    			caracterisation.setHeureReception(heureReception);
    			caracterisation.setClefSite(clefSite);
    			caracterisation.setLibelleArticle(libelleArticle);
    			caracterisation.setClefBadgePont(clefBadgePont);
    			caracterisation.setIsSortie(isSortie);
    		}
			
		} 
    	catch (JSONException e) {
		}
    	return caracterisation;
    }
	
	/**
	 * Downloads the driver's reference data in one JSON object and stores each list in
	 * SessionUserUtils. It then finishes the activity and opens either the badge screen or the
	 * reception list, depending on the IDENTIFICATIONBADGE parameter.
	 */
	public static void updateParamEcotm(final Activity activity){
		
		String urlServer = Utils.getUrlServer(activity);
		
		// The request is keyed by the session's driver key.
		String urlDynamique = urlServer + Parameters.URL_JSON_LIST_CAMION_CLIENT+ SessionUserUtils.getClefChauffeur();
		Log.e("urlData", urlDynamique);
		
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlDynamique, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject recu) {
            	
	        	// Each list is stored as soon as it is parsed. If a later key is missing, the
	        	// exception leaves the earlier lists updated and the later ones unchanged, and no
	        	// screen is opened.
	        	if(recu != null){
	        		
	            	try {
	                	List<Client> listClient = new ArrayList<>();
						List<Camion> listCamion = new ArrayList<>();
						List<Article> listArticle = new ArrayList<>();
						List<Chantier> listChantier = new ArrayList<>();	
						List<ParamEcoTM> listParam = new ArrayList<>();
						List<Caracterisation> listCaracterisation = new ArrayList<>();
						List<BadgePont> listbadgePont = new ArrayList<>();
						boolean isActifIdentBadge = false;

	                	JSONArray listClientJson = recu.getJSONArray("listClient");	                	
	                	int x = 0;
	                	for (x = 0;x<listClientJson.length();x++){
	                		JSONObject c = listClientJson.getJSONObject(x);
	                		String nomClient = c.getString("nomClient");
	                		int clefClient = c.getInt("clefClient");
	                		Client client = new Client();
	                		client.setClefClient(clefClient); 
	                		client.setCodeClient("");
	                		client.setNomClient(nomClient);          
	                		
	                		listClient.add(client);
	                	}
	                	
	                	// The client code is always stored as "", because the response supplies
	                	// only the key and the name.
	                	SessionUserUtils.setListClientSearch(listClient);

	                	
	                	JSONArray listCamionJson = recu.getJSONArray("listCamion");
	                
	                	for (x = 0;x<listCamionJson.length();x++){
	                		JSONObject c = listCamionJson.getJSONObject(x);
	                		
	                		int clefCamion = c.getInt("clefCamion");
	                		String immatriculation = c.getString("immatriculation");
	                		
	                		Camion camion = new Camion();
	                		
	                		camion.setClefCamion(clefCamion); 
	                		camion.setImmatriculation(immatriculation);
	                		
	                		listCamion.add(camion);
	                	}
	                	
	                	SessionUserUtils.setListCamionSearch(listCamion);

	                	JSONArray listChantierJson = recu.getJSONArray("listChantier");
	                	// A "Aucun" entry with key 0 always comes first, giving pickers a no-site
	                	// choice at index 0.
	                	Chantier chantierAucun = new Chantier(); 
	            		chantierAucun.setClefChantier(0);
	            		chantierAucun.setNumChantier("Aucun");
	            		chantierAucun.setVilleChantier("");
	            		chantierAucun.setNumChantier2("");
	            		chantierAucun.setResponsableChantier("");
	            		chantierAucun.setAdresse1("");
	            		chantierAucun.setAdresse2("");
	            		listChantier.add(chantierAucun);
	                	
	                	for (x = 0;x<listChantierJson.length();x++){
	                		JSONObject c = listChantierJson.getJSONObject(x);
	                		
	                		int clefChantier = c.getInt("clefChantier");
	                		String numChantier = c.getString("numChantier");
	                		String villeChantier = c.getString("villeChantier");
	                		// Server sites with a key of 0 or less are skipped, so they cannot
	                		// collide with the placeholder entry.
	                		if(clefChantier > 0){
	                			Chantier chantier = new Chantier();
		                		
		                		chantier.setClefChantier(clefChantier); 
		                		chantier.setNumChantier(numChantier);
		                		chantier.setVilleChantier(villeChantier);
		                		chantier.setNumChantier2("");
		                		chantier.setResponsableChantier("");
		                		chantier.setAdresse1("");
		                		chantier.setAdresse2("");
		                		
		                		listChantier.add(chantier);
	                		}
	                	}
	                	
	                	SessionUserUtils.setListChantierSearch(listChantier);
	                	
	                	JSONArray listArticleJson = recu.getJSONArray("listArticle");
	                	for (x = 0;x<listArticleJson.length();x++){
	                		JSONObject c = listArticleJson.getJSONObject(x);
	                		
	                		int clefArticle = c.getInt("clefArticle");
	                		String uniteArticle = c.getString("uniteArticle");
	                		String codeArticle = c.getString("codeArticle");
	                		String libelleArticle = c.getString("libelleArticle");
	                		
	                		Article article = new Article();
	                		article.setClefArticle(clefArticle); 
	                		article.setLibelleUnite(uniteArticle);
	                		article.setCodeArticle(codeArticle);
	                		article.setLibelleArticle(libelleArticle);
	                		
	                		listArticle.add(article);
	                	}
	                	SessionUserUtils.setListArticleSearch(listArticle);
	                	
	                	JSONArray listParamJson = recu.getJSONArray("listParamEcotm");
	                	for (x = 0;x<listParamJson.length();x++){
	                		JSONObject c = listParamJson.getJSONObject(x);
	                		int clefParamEcotm = c.getInt("clefParamEcotm");
	                		String param = c.getString("param");
	                		boolean actif = c.getBoolean("actif");
	                		
	                		ParamEcoTM pEcoTM = new ParamEcoTM();
	                		pEcoTM.setClefParamEcoTM(clefParamEcotm); 
	                		pEcoTM.setParam(param);
	                		pEcoTM.setActif(actif);
	                		
	                		listParam.add(pEcoTM);
	                		
	                		// The name is trimmed and uppercased, so "identificationBadge " also
	                		// matches. If several entries match, the last one decides, unlike
	                		// getParam, which keeps the first.
	                		if(param.trim().toUpperCase().equals("IDENTIFICATIONBADGE")){
	                			isActifIdentBadge = actif;
	                		}
	                	}
	                	SessionUserUtils.setListParam(listParam);
	                	
	                	JSONArray listCaracterisationJson = recu.getJSONArray("listCaracterisation");
	                	for (x = 0;x<listCaracterisationJson.length();x++){
	                		JSONObject c = listCaracterisationJson.getJSONObject(x);
	                		// Entries whose key is 0 or less, including ones that failed to parse,
	                		// are left out.
	                		Caracterisation caracterisation = Utils.getCaracterisationByJSONObject(c);	
							if(caracterisation.getClefCaracterisationEcotmMobile() > 0){
								listCaracterisation.add(caracterisation);
							}
	                	}
	                	SessionUserUtils.setListCaracterisation(listCaracterisation);

	                	JSONArray listBadgePontJson = recu.getJSONArray("listBadgePont");
	                	for (x = 0; x<listBadgePontJson.length();x++){
	                		JSONObject c = listBadgePontJson.getJSONObject(x);
	                		BadgePont bp = Utils.getBadgePontByJSONObject(c);	
							listbadgePont.add(bp);
		        		}
	                	SessionUserUtils.setListBadgePont(listbadgePont);
	                	
	                	// The scale record is stored as null when its key is 0 or less, and in
	                	// that case its other fields are not read.
	                	JSONObject jsonPontBascule = recu.getJSONObject("pontBascule");
	                	PontBascule pb = null;
	                	int clefPontBascule = jsonPontBascule.getInt("clefPontBascule");
	                	if(clefPontBascule > 0){
	                		int clefProtocolePont = jsonPontBascule.getInt("clefProtocolePont");
		                	String trameDemandePesee = jsonPontBascule.getString("trameDemandePesee");
		                	int trameRetourSize = jsonPontBascule.getInt("trameRetourSize");
		                	int positionDebutTrame = jsonPontBascule.getInt("positionDebutTrame");
		                	int positionFinTrame = jsonPontBascule.getInt("positionFinTrame");
		                	
		                	pb = new PontBascule();
		                	pb.setClefPontBascule(clefPontBascule);
		                	pb.setClefProtocolePont(clefProtocolePont);
		                	pb.setTrameDemandePesee(trameDemandePesee);
		                	pb.setTrameRetourSize(trameRetourSize);
		                	pb.setPositionDebutTrame(positionDebutTrame);
		                	pb.setPositionFinTrame(positionFinTrame);	                	
	                	}
	                	SessionUserUtils.setPontBasculeUser(pb);
	                	
	                	// finish is called before startActivity on both paths. The new activity
	                	// still starts because the intent is sent from the same activity instance.
	                	if(isActifIdentBadge){
	                		Intent intent = new Intent(activity, BadgeNFCActivity.class);
	                		activity.finish();
	        		        activity.startActivity(intent); 	
	                	}
	                	else{
	                		Intent intent = new Intent(activity, ListEntreeEcotriActivity.class);
	                		activity.finish();
	        		        activity.startActivity(intent);    		    		        
	                	}
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
            }
        }, new Response.ErrorListener() {
        		@Override
        		public void onErrorResponse(VolleyError error) {
        			error.printStackTrace();
        		}
        });
        
        // Adding request to volley request queue
        ECOTMApplication.getInstance().addToRequestQueue(req, 10000);
	}

	
	/**
	 * Reads hex digits most significant first, e.g. "1A" gives 1*16+10 = 26; a character
	 * outside 0-9/A-F adds -1.
	 */
	public static long getHexToDecimal(String strHexa) {
		// Uppercasing lets lowercase digits such as "1a" match the digit table.
		String strHexa2 = strHexa.toUpperCase();
		long dec = 0;
		for (int i = 0; i < strHexa2.length(); i++) {
			// The value wraps silently past 16 hex digits because long arithmetic overflows
			// without an error. An empty string gives 0.
			dec = dec * 16 + "0123456789ABCDEF".indexOf(strHexa2.charAt(i));
		}
		return dec;
	}
	
	
	/**
	 * Loads the articles that can be sorted from the given flow article, stores them as the
	 * session's line list and opens the sorting window.
	 */
	public static void getListArticleTriReception (final Activity activity, int clefArticleFlux){
		String urlServer = Utils.getUrlServer(activity);
		
		String urlDynamique = urlServer + Parameters.URL_GET_LIST_ARTICLE_RECEPTION+clefArticleFlux;
		Log.e("urlTri", "urlTri : "+urlDynamique);
		
		
		JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET,urlDynamique,null, 
	        	new Response.Listener<JSONArray>() {
		        	@Override
		        	public void onResponse(JSONArray response) {
		        		try {
		                	List<Article> listArticleLigne = new ArrayList<>();
		                
		                	// A null or empty array still stores an empty list and opens the
		                	// window.
		                	if(response != null && response.length()>0){
		                		for (int i = 0;i<response.length();i++){
		                    		JSONObject c = response.getJSONObject(i);
		                    		
		                    		int clefArticle = c.getInt("clefArticle");
		                    		String uniteArticle = c.getString("uniteArticle");
		                    		String codeArticle = c.getString("codeArticle");
		                    		String libelleArticle = c.getString("libelleArticle");

		                    		Article article = new Article();
		                    		article.setClefArticle(clefArticle); 
		                    		article.setLibelleUnite(uniteArticle);
		                    		article.setCodeArticle(codeArticle);
		                    		article.setLibelleArticle(libelleArticle);
		                    		// Each article starts with radio choice 0, so no previous
		                    		// selection carries over.
		                    		article.setChoixRadio(0);
		                    		
		                    		listArticleLigne.add(article);
		                    	}	                		
		                	}
		                	SessionUserUtils.setListArticleLigne(listArticleLigne);
		                	
		                	// A JSONException skips this navigation silently, leaving the user on
		                	// the current screen.
		                	Intent intentSelectionTriReception = new Intent(activity,FenetreTriReceptionActivity.class);
							activity.startActivity(intentSelectionTriReception);
							activity.finish();
							
						} catch (JSONException e) {
			            }
					}
			        }, new Response.ErrorListener() {
			                @Override
			                public void onErrorResponse(VolleyError error) {
			                }
			            });
			
		// Adding request to volley request queue
		ECOTMApplication.getInstance().addToRequestQueue(req,1500);
	}
	
	
	/**
	 * Parses a weight-like string. A leading "-" gives 0.0, a leading "." is prefixed with "0",
	 * commas become dots and all whitespace is removed. For example, " 1 234,5 " gives 1234.5.
	 */
	public static double convertNumber(String  txtNumber){
		Log.e("EcoTM","convertNumber(txtNumber) = " + txtNumber);
		txtNumber = txtNumber.trim();
		// Negative readings are clamped to 0.0 before any parsing.
		if(txtNumber.trim().startsWith("-")){
				return 0.0D;
		}
		else if(txtNumber.trim().startsWith(".")){
			txtNumber = "0"+txtNumber.trim();
		}
		
	    if(txtNumber != null && !txtNumber.trim().isEmpty())
	    	return Double.parseDouble(txtNumber.replaceAll(",", "\\.").replaceAll("\\s+",""));
	    return 0.0D;
	}
	
	/**
	 * Extracts characters debut up to but not including fin, then parses them. For "ST,GS,
	 * 12.5kg" with 6 and 12, the slice is "  12.5", giving 12.5.
	 */
	public static double traitementTexteReceive(String message,int debut,int fin){
		Log.e("EcoTM","message = " + message);
		Log.e("EcoTM","debut = " + debut);
		Log.e("EcoTM","fin = " + fin);
		
		// Indices outside the message throw StringIndexOutOfBoundsException to the caller.
		message = message.substring(debut,fin);
		
		Log.e("EcoTM","texte Coupé = " + message);
		return convertNumber(message);
	}
	
	/**
	 * Turns each pair of hex digits into one character with that code, so "4142" gives "AB". A
	 * trailing odd digit is ignored ("414" gives "A"), and a non-hex pair throws
	 * NumberFormatException.
	 */
	public static String convertHexToString(String hex){

		  StringBuilder sb = new StringBuilder();

		  //49204c6f7665204a617661 split into two characters 49, 20, 4c...
		  for( int i=0; i<hex.length()-1; i+=2 ){
		      //grab the hex in pairs

		      String output = hex.substring(i, (i + 2));
		      //convert hex to decimal
		      int decimal = Integer.parseInt(output, 16);
		      //convert the decimal to character
		      sb.append((char)decimal);
		  }

		  return sb.toString();
	}
	
	/**
	 * Sends an HTTP HEAD request to path and returns true only for status 200. Any other status or
	 * exception gives false, including Android's NetworkOnMainThreadException when it is called on
	 * the main thread.
	 */
	public static boolean isFichierExist(String path){
		try{
		      URL url = new URL(path);
		      HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		      urlConn.setRequestMethod("HEAD");
		      if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK){
		          return true;
		      }
		}catch(Exception e){
			 e.printStackTrace();
		}
		return false;
	}
	
	/**
     * Tells whether newVersion is numerically greater than or equal to currentVersion.
     *
     * @param newVersion a string of ordinal numbers separated by decimal points. 
     * @param currentVersion a string of ordinal numbers separated by decimal points.
     * @return true if newVersion is not older than currentVersion.
     */ 
	
	public static boolean isUpToDate(String newVersion,String currentVersion){
		// Compares the padded forms as plain strings, which works because each part has the same
		// width in both versions.
		return normalisedVersion(newVersion).compareTo(normalisedVersion(currentVersion))>=0;
	}
	
	/**
	 * Right-aligns each dot-separated part in five spaces, so "1.10" becomes "    1   10" and
	 * "1.9" becomes "    1    9". A space sorts before a digit, so 10 ranks above 9.
	 */
	public static String normalisedVersion(String version) {
	   String sep = ".";
		int maxWidth = 5;
		String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : split) {
			// Parts longer than five characters are not cut, so they break the alignment. A
			// version with more parts ranks higher, so isUpToDate("1", "1.0") is false.
			sb.append(String.format("%"+maxWidth+'s', s));
		}
		return sb.toString();
	}
	
	/**
	 * Returns the active flag of the first parameter whose trimmed name matches key, ignoring
	 * case. It returns false when no parameter matches.
	 */
	public static boolean getParam(String key){
		
		boolean isActif = false;
		List<ParamEcoTM> listParam = SessionUserUtils.getListParam(); 
		if(listParam.size() > 0){
			for (ParamEcoTM paramEcoTM : listParam) {
				// Only the stored name is trimmed, so a key with surrounding spaces never matches.
				if(paramEcoTM.getParam().trim().toUpperCase().equals(key.toUpperCase())){
					isActif = paramEcoTM.getActif();
					break;
				}
			}
		}
		return isActif;
	}
}
