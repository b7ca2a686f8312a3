/*
 * Sends images and log text to the server as POST form fields, using Volley StringRequests placed
 * on the ECOTMApplication request queue. Images are read from a file path, decoded to a Bitmap,
 * re-encoded as JPEG at quality 90 and Base64-encoded. The list methods call the single-file
 * methods once per path with generated names. Requests run asynchronously: a non-empty response
 * body is stored in the shared field retour. Each single-send method returns retour as it stands
 * when the request is queued, which holds an earlier response, not this one. A log whose request
 * fails is written back to its file through SessionUserUtils.
 */
package com.brirelin.ecotm.utils;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brirelin.ecotm.controllers.ECOTMApplication;
import net.iharder.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * Classe qui nous permet de téléverser (envoyer) des fichiers vers un serveur distant avec le protocole HTTP
 */

public class UploadUtil {

    /**
     * Shared by every request of this instance; the last non-empty response to arrive overwrites
     * it, and it starts empty.
     */
    String retour = "";


    InputStream is = null;

    /**
     * The counter restarts at 0 on each call, so three paths become Image_NC_Bon_0.jpg to
     * Image_NC_Bon_2.jpg, or Image_Signature_0.jpg to Image_Signature_2.jpg. A null or empty list
     * sends nothing.
     */
    public void uploadImage (ArrayList<String> listImage, String url, String clefBon, boolean isImageSignature) throws Exception
    {

        if(listImage != null && listImage.size() > 0){
            int i = 0;
            for(String filename: listImage){

                if(!isImageSignature){
                    uploadImage(filename, url, "Image_NC_Bon_"+i+".jpg", clefBon);
                }else{
                    uploadImage(filename, url, "Image_Signature_"+i+".jpg", clefBon);
                }

                i++;
            }
        }
    }

    public String uploadImage (String srcPath, String url, String fileName, String clefBon) throws Exception
    {

        // A null or empty path queues nothing and returns retour; a missing file throws
        // FileNotFoundException to the caller.
        if(srcPath != null && !srcPath.equals("")){

            FileInputStream fis = new FileInputStream(srcPath);
            // decodeStream returns null for an unreadable image, which is not sent.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            if (bitmap == null) return retour;

            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // The result is always JPEG at quality 90, whatever the source format, so a PNG is
            // sent as JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bs);

            // The Base64 text is about four thirds the size of the JPEG bytes and travels as an
            // ordinary form field.
            final String imageBase64=Base64.encodeBytes(bs.toByteArray());

            StringRequest requete = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An empty body is ignored, so the previous retour is kept.
                            if (!response.equals("")) {
                                retour = response;
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failure is only logged; the image is not retried or kept for a later
                            // send.
                            Log.e("EcoTM", "Erreur lors de l'envoi de l'image " + fileName + " : " + error);
                        }
                    }
            )
            {
                // Volley calls this while building the request body and form-encodes the map.
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String> ();  // On passe les valeurs à la requête

                    params.put("file", imageBase64);
                    params.put("fileName", fileName);
                    params.put("clefBon", clefBon);

                    return params;
                }
            };

            // Queuing returns at once and the listeners run later, so the return below does not
            // wait for this response.
            ECOTMApplication.getInstance().addToRequestQueue(requete, 10000);
        }

        return retour;

    }

    /**
     * A null filename sends nothing; errMsg and url are trimmed before use, so both must be
     * non-null.
     */
    public void uploadLog(String errMsg, String filename, String url) throws Exception{
        if(filename != null){
            uploadFile(errMsg.trim(), url.trim(), filename.trim());
        }
    }

    private String uploadFile (String errMsg, String url, String fName) throws Exception
    {
        Log.e("ICI", "UPLOAD FILE" + errMsg);

        StringRequest requete = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.equals("")) {
                            retour = response;
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The log is kept in its file, so that the next online check sends it again
                        try {
                            // A NameNotFoundException thrown while saving is ignored.
                            SessionUserUtils.saveSessionToFile(errMsg, fName, true);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String> ();  // On passe les valeurs à la requête

                // The log text is sent as it is, not Base64-encoded as images are.
                params.put("file", errMsg);
                params.put("fileName", fName);

                return params;
            }
        };

        ECOTMApplication.getInstance().addToRequestQueue(requete, 10000);


        return retour;

    }

    //=================================================================
    /***
     * Permet d'envoyer les fichiers image, selons les types de l'article
     */
    public void uploadImageCaracterisation (ArrayList<String> listImage, String url, int clefCaracterisation, boolean isImageSignature) throws Exception
    {

        // Each path is sent with its index in the generated name; a null or empty list sends
        // nothing.
        if(listImage != null && listImage.size() > 0){
            int i = 0;
            for(String filename: listImage){

                if(!isImageSignature){
                    uploadImageCaracterisation(filename, url, "Image_NC_Bon_"+i+".jpg", clefCaracterisation, isImageSignature);
                }else{
                    uploadImageCaracterisation(filename, url, "Image_NC_Bon_"+i+".jpg", clefCaracterisation, isImageSignature);
                }

                i++;
            }
        }
    }

    //=================================================================
    /***
     * Permet d'envoyer un fichier image
     */
    public String uploadImageCaracterisation (String srcPath, String url, String fileName, int clefCaracterisation, boolean isImageSignature) throws Exception
    {

        // Same path as uploadImage: decode, JPEG at quality 90, Base64, then queue, with two extra
        // fields.
        if(srcPath != null && !srcPath.equals("")){

            FileInputStream fis = new FileInputStream(srcPath);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            if (bitmap == null) return retour;

            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bs);

            final String imageBase64=Base64.encodeBytes(bs.toByteArray());

            StringRequest requete = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (!response.equals("")) {
                                retour = response;
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("EcoTM", "Erreur lors de l'envoi de l'image " + fileName + " : " + error);
                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String> ();  // On passe les valeurs à la requête

                    params.put("file", imageBase64);
                    params.put("fileName", fileName);
                    // The flag travels as the text true or false and the key as a decimal string,
                    // for example 42 becomes 42.
                    params.put("typeFile", String.valueOf(isImageSignature));
                    params.put("clefCaracterisation", String.valueOf(clefCaracterisation));

                    return params;
                }
            };

            ECOTMApplication.getInstance().addToRequestQueue(requete, 10000);
        }

        // As in uploadImage, this is retour as it stands when the request is queued.
        return retour;

    }
}
