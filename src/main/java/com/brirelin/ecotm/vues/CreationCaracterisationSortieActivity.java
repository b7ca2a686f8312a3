/*
 * Creates an exit characterisation for an article that the user picks in a spinner. The spinner is
 * filled from the article list kept in SessionUserUtils. Validate vibrates the device and requires
 * a selection. It then posts a new BadgePont carrying only the article key to the same endpoint as
 * a taken sample, with isSortie set to true. A non-empty reply stores the filtered
 * characterisations in the session and opens BadgeNFCActivity. Cancel returns to BadgeNFCActivity
 * without sending anything.
 */
package com.brirelin.ecotm.vues;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.ArrayRequestPost;
import com.brirelin.ecotm.controllers.ECOTMApplication;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontSpinnerAdapter;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.BadgePont;
import com.brirelin.ecotm.dao.Caracterisation;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Classe gerant la creation d'une caracterisation en sortie
 */
public class CreationCaracterisationSortieActivity extends ActivityBase {

	/* controles */
	private Spinner spinnerFlux;
	private CustomFontButton refreshDate, btnValider, btnAnnuler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creation_caracterisation_sortie);

		titreTextView.setText("");
		hideButton(btnPrecedent);
		hideButton(btnApp);
		hideButton(btnRefreshApp);
		btnQuitApp.setOnClickListener(this);

		spinnerFlux = (Spinner) findViewById(R.id.spinnerFlux);
		btnValider = (CustomFontButton) findViewById(R.id.btnValider);
		btnAnnuler = (CustomFontButton) findViewById(R.id.btnAnnuler);

		/* Ajout au spinnerFlux de la liste des articles possible */
		CustomFontSpinnerAdapter<Article> adapter = new CustomFontSpinnerAdapter<Article>(CreationCaracterisationSortieActivity.this,
				SessionUserUtils.getListArticleSearch());
		// The adapter is built once in onCreate, so the choices are those in the session list at
		// that moment.
		spinnerFlux.setAdapter(adapter);

		btnValider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* vibreur */
				Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
				// The device vibrates for 500 ms on every press, before validation and whether or
				// not the check passes.
				vibe.vibrate(500);
				if (verifErreurChamps()) {
					traitementCaracterisationSortie();
				} else {
					/* affichage de l'erreur */
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.erreur_creation_reception),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnAnnuler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen is finished first, so BadgeNFCActivity replaces it and going back
				// does not return here.
				finish();
				/* redirection de page */
				Intent i = new Intent(getApplicationContext(), BadgeNFCActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Verification si erreur dans un des champs
	 * 
	 * @return true si pas d'erreur, false si erreur
	 */
	private boolean verifErreurChamps() {
		// The only check is that an article is selected. getSelectedItem returns null when the
		// adapter is empty, for example when the session article list has no items.
		boolean pasErreur = true;
		// verif flux
		if (spinnerFlux.getSelectedItem() == null) {
			pasErreur = false;
		}
		return pasErreur;
	}

	/**
	 * Methode qui cree est envoie l'objet BadgePont a partir des donnees
	 * recuperees
	 */
	private void traitementCaracterisationSortie() {
		try {
			if (Utils.isHostOnline(CreationCaracterisationSortieActivity.this)) {
				final String url = Utils.getUrlServer(this) + URL_SEND_PRELEVEMENT;
				Log.e("EcoTM", "url creation caracterisation sortie = " + url);
				// recuperation du flux
				final Article article = (Article) spinnerFlux.getSelectedItem();
				// A new badge is built with only the article key set, so every other field keeps
				// its default value.
				final BadgePont badgePont = new BadgePont();
				badgePont.setClefArticle(article.getClefArticle());
				/* Conversion de l'objet pour envoie vers la webService */
				final String jsonBadgePont = new Gson().toJson(badgePont);
				/* envoie du BadgePont */
				ArrayRequestPost request = new ArrayRequestPost(Request.Method.POST, url, null, new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(final JSONArray response) {
						try {
							List<Caracterisation> listCar = new ArrayList<Caracterisation>();
							if (response != null && response.toString() != null && !response.toString().equals("")
									&& response.length() > 0) {
								// Entries with a mobile characterisation key of 0 or less are
								// skipped, the same filter the sample-taken flow uses.
								for (int i = 0; i < response.length(); i++) {
									final Caracterisation car = Utils.getCaracterisationByJSONObject(response.getJSONObject(i));
									if (car.getClefCaracterisationEcotmMobile() > 0) {
										listCar.add(car);
									}
								}
								/* redirection de page */
								Intent i = new Intent(CreationCaracterisationSortieActivity.this, BadgeNFCActivity.class);
								startActivity(i);
							}
							/* Sauvegarde en session des caracterisation du pont */
							SessionUserUtils.setListCaracterisation(listCar);
						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed send shows a toast and leaves the user on this screen so the
						// selection can be submitted again.
						Toast.makeText(getApplicationContext(), getString(R.string.erreur_envoie), Toast.LENGTH_LONG).show();
					}
				}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("badgePont", jsonBadgePont);
						// true tells the shared endpoint that this is an exit characterisation,
						// not a normal sample.
						params.put("isSortie", String.valueOf(true));
						return params;
					}
				};
				// The request is queued with 5000 as its timeout argument; an error is shown as a
				// failed send.
				ECOTMApplication.getInstance().addToRequestQueue(request, 5000);
			} else {
				/* affichage de l'erreur de connexion */
				Intent i = new Intent(getApplicationContext(), DetectionConnectionActivity.class);
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			gererLOG(e);
		}
	}
}
