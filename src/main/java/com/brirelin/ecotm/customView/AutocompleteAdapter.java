/*
 * Supplies an autocomplete dropdown with articles fetched from the server as the user types. The
 * Filter's performFiltering calls findArticleParam, which builds a REST URL from the typed text,
 * runs the request on a separate thread and blocks on a latch until the JSON array has been turned
 * into Article objects. publishResults then swaps in the new resultList and notifies the view.
 * resultList is the state they share: getCount, getItem and getView read it, and findArticleParam
 * hands it back unchanged whenever it sends no request.
 */
package com.brirelin.ecotm.customView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.ThreadArray;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.utils.Parameters;
import com.brirelin.ecotm.utils.Utils;
import com.brirelin.ecotm.vues.DetectionConnectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteAdapter extends BaseAdapter implements Filterable, Parameters {
    private Context mContext;
    private Activity mActivity;
    /**
     * Starts empty, so getCount returns 0 before the first result; publishResults replaces it
     * wholesale and never appends to it.
     */
    private List<Article> resultList = new ArrayList<>();

    public AutocompleteAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only this constructor sets mActivity, which findArticleParam uses for the connectivity
     * check, the server URL and starting the connection screen.
     */
    public AutocompleteAdapter(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Article getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the list hands back; only a null convertView inflates the two-line
        // layout, whose text1 and text2 must be CustomFontTextView instances for the casts below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_dropdown_item_2line, parent, false);
        }

        ((CustomFontTextView) convertView.findViewById(R.id.text1)).setText(getItem(position).getLibelleArticle());
        ((CustomFontTextView) convertView.findViewById(R.id.text2)).setText(getItem(position).getCodeArticle());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    try {
                        // Spaces become %20 so the text can sit in the URL path: typing "ab c"
                        // sends a request ending in get/article/ab%20c.
                        List<Article> autocomplete = findArticleParam(constraint.toString().replaceAll(" ", "%20"));
                        // Assign the data to the FilterResults
                        filterResults.values = autocomplete;
                        filterResults.count = autocomplete.size();
                    } catch (Exception e) {
                        // Any failure leaves values null and count 0, so publishResults takes its
                        // invalidate branch.
                        e.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A zero count keeps resultList as it was and only invalidates the data set; a
                // one-letter query returns the current resultList, so a non-empty previous list is
                // republished as is.
                if (results != null && results.count > 0) {
                    resultList = (List<Article>) results.values;
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Returns the articles of this query's answer, or resultList unchanged when no query is sent.
     */
    private List<Article> findArticleParam(final String codeStr) throws Exception {
        // On test si on n'a pas de requete bidon
        if (!codeStr.equals("")) {
            // A request needs at least two characters and no slash, because a slash would add a
            // segment to the URL path; otherwise the current list is returned.
            if(codeStr.length() >= 2 && !codeStr.contains("/")) {
                // When the host is unreachable, the connection-check screen opens and resultList
                // is returned, so the dropdown keeps its previous content.
                if (!Utils.isHostOnline(mActivity)) {
                    // On passe sur le layout de vérification de co
                    Intent intentDetectionConnection = new Intent(mContext, DetectionConnectionActivity.class);
                    mActivity.startActivity(intentDetectionConnection);
                } else {
                    final String urlAutocomplete = Utils.getUrlServer(mActivity) + "EcoMobile/rest/ecomobile/ecotrimobile/get/article/" + codeStr;
                    Log.e("URL AUTO", urlAutocomplete);
                    final List<Article> answer = new ArrayList<>();
                    // Récupération des données
                    try {
                        // performFiltering already runs off the main thread; the latch makes this
                        // call wait until the worker has filled answer, and counting down in
                        // finally releases it even when the request or parsing fails.
                        final CountDownLatch latch = new CountDownLatch(1);
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                JSONArray data = null;
                                try {
                                    // Waits at most 200 seconds for the array; a timeout,
                                    // interruption or execution error skips parsing and leaves
                                    // answer empty.
                                    data = new ThreadArray(urlAutocomplete).execute().get(200, TimeUnit.SECONDS);
                                    // Si le json n'est pas vide
                                    if (data != null && data.toString() != null && !data.toString().equals("") && data.length() > 0) {
                                        // On recupere les infos json article
                                        for (int i = 0 ; i < data.length() ; i++) {
                                            // Each element must carry clefArticle, codeArticle,
                                            // libelleArticle and uniteArticle; a missing key
                                            // throws JSONException, which ends the loop and keeps
                                            // the articles already added.
                                            JSONObject infoArticle = data.getJSONObject(i);
                                            int clefArticle = infoArticle.getInt("clefArticle");
                                            String codeArticle = infoArticle.getString("codeArticle");
                                            String libelleArticle = infoArticle.getString("libelleArticle");
                                            String uniteArticle = infoArticle.getString("uniteArticle");
                                            // On crée l'objet article
                                            Article article = new Article();
                                            article.setClefArticle(clefArticle);
                                            article.setCodeArticle(codeArticle);
                                            article.setLibelleArticle(libelleArticle);
                                            article.setLibelleUnite(uniteArticle);
                                            // VAT and family key are not read from the response,
                                            // so both are set to 0.
                                            article.setTvaArticle(0);
                                            article.setClefFamilleArticle(0);
                                            answer.add(article);
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }  catch (TimeoutException e) {
                                    e.printStackTrace();
                                } finally {
                                    latch.countDown();
                                }
                            }
                        });
                        t.start();
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Returned once the latch opens; it is empty when the request or parsing
                        // produced nothing, which makes publishResults invalidate the list.
                        return answer;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("EcoTM", "Exception = " +  e.getMessage());
                    }
                }
            }
        }
        return resultList;
    }
}
