/*
 * Downloads one JSON object from a given URL on a background thread and turns its parts into data
 * held by SessionUserUtils, then tells a listener whether the download worked. doInBackground
 * blocks on a Volley future and passes the object to parseJsonData. It returns null when the
 * request fails and "" otherwise, and onPostExecute shows a toast for null before calling the
 * listener. parseJsonData builds the Client, Camion, Article, Chantier, ParamEcoTM,
 * Caracterisation and BadgePont lists and finally the PontBascule, in that order. It writes each
 * one to the session as soon as its array has been read.
 */
package com.brirelin.ecotm.controllers;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.BadgePont;
import com.brirelin.ecotm.dao.Camion;
import com.brirelin.ecotm.dao.Caracterisation;
import com.brirelin.ecotm.dao.Chantier;
import com.brirelin.ecotm.dao.Client;
import com.brirelin.ecotm.dao.ParamEcoTM;
import com.brirelin.ecotm.dao.PontBascule;
import com.brirelin.ecotm.utils.Parameters;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe permettant à partir d'un lien d'un serveur de récupérer des informations
 * Note : Rien n'est retourné, sauf null (signalé) quand la requête échoue
 * Les informations récupérées sont enregistrées dans SessionUserUtils
 */
public class GetDataTask extends AsyncTask<Void, Void, String> implements Parameters {
    private String mUrl;

    private final GetDataTaskFinishedListener mFinishedListener;
    private Activity mActivity;

    public GetDataTask(GetDataTaskFinishedListener finishedListener, Activity activity, String url) {
        mFinishedListener = finishedListener;
        mActivity = activity;
        mUrl = url;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // Passing null as the body makes this a plain GET. The future serves as both the
            // success and the error listener.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, mUrl, null, future, future);

            // This request gets a much larger value than the 5000 that the other tasks hand to the
            // queue helper.
            int socketTimeout = 100000;
            ECOTMApplication.getInstance().addToRequestQueue(request, socketTimeout);
            // Parsing errors are caught inside parseJsonData, so only a failed or interrupted
            // request reaches the catch below and produces null.
            parseJsonData(future.get()); // blocks until the request completes
        } catch (Exception e) {
            e.printStackTrace();
            return null; // the data could not be fetched
        }

        // An empty string means the request completed, even if parsing stopped partway.
        return "";
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Only a failed request gives null here, and the listener is still called with that null
        // afterwards.
        if (response == null) {
            Toast.makeText(mActivity, mActivity.getString(R.string.TXT_MSG_CONNEXION_IMPOSSIBLE), Toast.LENGTH_LONG).show();
        }
        mFinishedListener.onGetDataTaskFinishedListener(response);
    }

    /**
     * Each block reads one array with org.json getters, which throw JSONException on a missing key
     * or a wrong type. The single catch at the end then stops everything after that point. Lists
     * stored before the failing block stay set, and the later setters are not called. For example,
     * if "listArticle" is missing, the clients and Camion entries are stored but no article,
     * Chantier or later data is.
     */
    private void parseJsonData(JSONObject response) {
        Log.e("EcoTM", "tafidira parseJsonData");

        List<Client> listClient = new ArrayList<>();
        List<Camion> listCamion = new ArrayList<>();
        List<Article> listArticle = new ArrayList<>();
        List<Chantier> listChantier = new ArrayList<>();
        List<ParamEcoTM> listParamEcoTm = new ArrayList<>();
        List<Caracterisation> listCaracterisation = new ArrayList<>();
        List<BadgePont> listBadgePont = new ArrayList<>();
        PontBascule pontBascule;
        // A null object leaves every session value untouched.
        if (response != null) {
            try {

                Log.e("EcoTM", "parseJsonData - response = " + response);

                // Gestion listClient
                JSONArray listeClientJson = response.getJSONArray("listClient");
                // Every loop below reuses i and jsonObject.
                int i;
                JSONObject jsonObject;
                for (i = 0; i < listeClientJson.length(); i++) {
                    jsonObject = listeClientJson.getJSONObject(i);
                    String nomClient = jsonObject.getString("nomClient");
                    int cleClient = jsonObject.getInt("clefClient");
                    Client client = new Client();
                    client.setClefClient(cleClient);
                    // The reply carries no client code, so an empty string is stored.
                    client.setCodeClient("");
                    client.setNomClient(nomClient);
                    listClient.add(client);
                }
                SessionUserUtils.setListClientSearch(listClient);

                // Gestion listCamion
                JSONArray listeCamionJson = response.getJSONArray("listCamion");
                for (i = 0; i < listeCamionJson.length(); i++) {
                    jsonObject = listeCamionJson.getJSONObject(i);
                    int cleCamion = jsonObject.getInt("clefCamion");
                    String immatriculation = jsonObject.getString("immatriculation");
                    Camion camion = new Camion();
                    camion.setClefCamion(cleCamion);
                    camion.setImmatriculation(immatriculation);
                    listCamion.add(camion);
                }
                SessionUserUtils.setListCamionSearch(listCamion);

                // Gestion listArticle
                JSONArray listeArticleJson = response.getJSONArray("listArticle");
                for (i = 0; i < listeArticleJson.length(); i++) {
                    jsonObject = listeArticleJson.getJSONObject(i);
                    int cleArticle = jsonObject.getInt("clefArticle");
                    String unite = jsonObject.getString("uniteArticle");
                    String codeArticle = jsonObject.getString("codeArticle");
                    String libelleArticle = jsonObject.getString("libelleArticle");
                    Article article = new Article();
                    article.setClefArticle(cleArticle);
                    article.setLibelleUnite(unite);
                    article.setCodeArticle(codeArticle);
                    article.setLibelleArticle(libelleArticle);
                    listArticle.add(article);
                }
                SessionUserUtils.setListArticleSearch(listArticle);

                // Gestion listChantier
                JSONArray listeChantierJson = response.getJSONArray("listChantier");
                // The list always starts with a placeholder "Aucun" entry of key 0, placed ahead
                // of the server entries.
                Chantier chantier;
                // on ajoute d'abord le chantier "Aucun"
                chantier = new Chantier();
                chantier.setClefChantier(0);
                chantier.setNumChantier("Aucun");
                chantier.setVilleChantier("");
                chantier.setNumChantier2("");
                chantier.setResponsableChantier("");
                chantier.setAdresse1("");
                chantier.setAdresse2("");
                listChantier.add(chantier);
                for (i = 0; i < listeChantierJson.length(); i++) {
                    jsonObject = listeChantierJson.getJSONObject(i);
                    int clefChantier = jsonObject.getInt("clefChantier");
                    String numChantier = jsonObject.getString("numChantier");
                    String villeChantier = jsonObject.getString("villeChantier");
                    // Server entries with a key of zero or less are dropped, so the placeholder
                    // stays the only key 0. For server keys 0, 12 and 7, the list becomes Aucun,
                    // 12, 7.
                    if (clefChantier > 0) {
                        chantier = new Chantier();
                        chantier.setClefChantier(clefChantier);
                        chantier.setNumChantier(numChantier);
                        chantier.setVilleChantier(villeChantier);
                        // Fields that the reply does not carry are set to empty strings, as for
                        // the placeholder.
                        chantier.setNumChantier2("");
                        chantier.setResponsableChantier("");
                        chantier.setAdresse1("");
                        chantier.setAdresse2("");
                        listChantier.add(chantier);
                    }
                }
                SessionUserUtils.setListChantierSearch(listChantier);

                // Gestion listParamEcoTM
                JSONArray listeParamEcoTMJson = response.getJSONArray("listParamEcotm");
                for (i = 0; i < listeParamEcoTMJson.length(); i++) {
                    jsonObject = listeParamEcoTMJson.getJSONObject(i);
                    int cleParamEcoTM = jsonObject.getInt("clefParamEcotm");
                    String param = jsonObject.getString("param");
                    boolean actif = jsonObject.getBoolean("actif");
                    ParamEcoTM paramEcoTM = new ParamEcoTM();
                    paramEcoTM.setClefParamEcoTM(cleParamEcoTM);
                    paramEcoTM.setParam(param);
                    paramEcoTM.setActif(actif);
                    listParamEcoTm.add(paramEcoTM);
                    if (param.trim().toUpperCase().equals("IDENTIFICATIONBADGE")) {
                        // aucun traitement pour ce paramètre
                    }
                }
                // The stored list keeps every parameter, whether actif is true or false.
                SessionUserUtils.setListParam(listParamEcoTm);

                // Gestion listCaracterisation
                JSONArray listeCaracterisationJson = response.getJSONArray("listCaracterisation");
                for (i = 0; i < listeCaracterisationJson.length(); i++) {
                    jsonObject = listeCaracterisationJson.getJSONObject(i);
                    // Utils reads the fields of each item. Only items whose
                    // clefCaracterisationEcotmMobile is positive are kept.
                    Caracterisation caracterisation = Utils.getCaracterisationByJSONObject(jsonObject);
                    if (caracterisation.getClefCaracterisationEcotmMobile() > 0) {
                        listCaracterisation.add(caracterisation);
                    }
                }
                Log.e("EcoTM", "listCarac = " + listCaracterisation.size());
                SessionUserUtils.setListCaracterisation(listCaracterisation);

                // Gestion listBadgePont
                JSONArray listeBadgePontJson = response.getJSONArray("listBadgePont");
                for (i = 0; i < listeBadgePontJson.length(); i++) {
                    jsonObject = listeBadgePontJson.getJSONObject(i);
                    // Every badge entry is kept, with no key filter.
                    BadgePont badgePont = Utils.getBadgePontByJSONObject(jsonObject);
                    listBadgePont.add(badgePont);
                }
                SessionUserUtils.setListBadgePont(listBadgePont);

                // Gestion pontBascule
                jsonObject = response.getJSONObject("pontBascule");
                int clefPontBascule = jsonObject.getInt("clefPontBascule");
                // With a key of zero or less, setPontBasculeUser is not called, so this reply
                // stores no PontBascule.
                if (clefPontBascule > 0) {
                    int clefProtocole = jsonObject.getInt("clefProtocolePont");
                    String tramePesee = jsonObject.getString("trameDemandePesee");
                    // trameRetourSize, positionDebutTrame and positionFinTrame are copied as
                    // given, with no range check.
                    int tailleTrame = jsonObject.getInt("trameRetourSize");
                    int positionDebut = jsonObject.getInt("positionDebutTrame");
                    int positionFin = jsonObject.getInt("positionFinTrame");
                    pontBascule = new PontBascule();
                    pontBascule.setClefPontBascule(clefPontBascule);
                    pontBascule.setClefProtocolePont(clefProtocole);
                    pontBascule.setTrameDemandePesee(tramePesee);
                    pontBascule.setTrameRetourSize(tailleTrame);
                    pontBascule.setPositionDebutTrame(positionDebut);
                    pontBascule.setPositionFinTrame(positionFin);
                    SessionUserUtils.setPontBasculeUser(pontBascule);
                }
            } catch (Exception e) {
                // Any parse failure ends here, and the task itself still returns "".
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller implements this. It receives null after a failed request and "" otherwise, on the
     * UI thread.
     */
    public interface GetDataTaskFinishedListener {
        void onGetDataTaskFinishedListener(String response);
    }


}
