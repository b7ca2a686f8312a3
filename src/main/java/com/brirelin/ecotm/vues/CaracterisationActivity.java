/*
 * Records the outcome of a sample for a bridge badge that arrives as a JSON string in the intent
 * extra "badgePont". Jackson turns that string into the mBadgePontSelected field, and both buttons
 * later use that field. "Sample not taken" opens a popup that asks for a reason. The reason is
 * kept in SessionUserUtils and posted to the server together with the badge serialized by Gson.
 * "Sample taken" posts the badge with isSortie set to false. The returned characterisations are
 * stored in the session, and the user is sent back to BadgeNFCActivity. When the host is offline,
 * either action opens DetectionConnectionActivity and sends nothing.
 */
package com.brirelin.ecotm.vues;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.ArrayRequestPost;
import com.brirelin.ecotm.controllers.ECOTMApplication;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontEditText;
import com.brirelin.ecotm.customView.CustomFontPopupDialog;
import com.brirelin.ecotm.customView.CustomFontTextView;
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
 * Classe gerant l'activite de caracterisation
 */
public class CaracterisationActivity extends ActivityBase {

	/* controles */
	private CustomFontButton btnPrelevementNonRealise;
	private CustomFontButton btnPrelevementRealise;
	private CustomFontTextView txtPrelevement;

	/* classes */
	private BadgePont mBadgePontSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole setup runs inside one try, so a missing extra or a deserialization failure is
		// only printed. In that case the activity stays open with its layout but with no button
		// listeners attached.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_caracterisation);

			titreTextView.setText("");
			hideButton(btnPrecedent);
			hideButton(btnApp);
			hideButton(btnRefreshApp);
			btnQuitApp.setOnClickListener(this);

			/* recuperation de l'objet BadgePont transmis par l'intent */
			mBadgePontSelected = new ObjectMapper().readValue(getIntent().getStringExtra("badgePont"), BadgePont.class);

			// Only a badge with a positive key is handled here; a key of 0 or below closes the
			// screen at once.
			if (mBadgePontSelected.getClefBadgePont() > 0) {
				txtPrelevement = (CustomFontTextView) findViewById(R.id.txtPrelevement);
				btnPrelevementRealise = (CustomFontButton) findViewById(R.id.btnPrevelementRealise);
				btnPrelevementNonRealise = (CustomFontButton) findViewById(R.id.btnPrelevementNonRealise);

				// The badge number is filled into the placeholder of the txtPrelevement string
				// resource.
				txtPrelevement.setText(getString(R.string.txtPrelevement, mBadgePontSelected.getNumBadge()));

				btnPrelevementNonRealise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						traitementPrelevementNonRealise();
					}
				});

				btnPrelevementRealise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						traitementPrelevementRealise();
					}
				});
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gestion du traitement lorsque l'utilisateur appuye sur "Prelevement non
	 * realise"
	 */
	private void traitementPrelevementNonRealise() {
		/* vue de la PopUp */
		LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
		// The popup content is inflated without a parent because the dialog builder attaches it
		// through setContentView.
		final View promptView = layoutInflater.inflate(R.layout.popup_avec_edit_text, null);
		/* reccuperation du motif du non prelevement si deja saisie */
		final CustomFontEditText editTextPopup = (CustomFontEditText) promptView.findViewById(R.id.editTextPopup);
		// The stored reason is cleared only after the server accepts it, so a reason from a failed
		// or cancelled attempt is shown again here.
		editTextPopup.setText(SessionUserUtils.getMotifNonPrelevement());
		/* Builder de la PopUp */
		final CustomFontPopupDialog.Builder popupDialogBuilder = new CustomFontPopupDialog.Builder(CaracterisationActivity.this);
		/* ajout de la personnalisation des parametres de la PopUp */
		popupDialogBuilder.setTitle(getString(R.string.motif_non_prelevement)).setContentView(promptView)
				.setNegativeButton(getString(R.string.txt_annuler), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.button_VALID), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The input is trimmed, so an entry of only spaces counts as empty: it
						// shows the error toast and skips dismiss.
						final String motif = editTextPopup.getText().toString().trim();
						Log.e("EcoTM", "motif = " + motif);
						if (!motif.equals("")) {
							// The reason must be saved before sending, because getParams reads it
							// back from the session when the request body is built.
							SessionUserUtils.setMotifNonPrelevement(motif);
							sendMotifNonPrelevementToServer();
							dialog.dismiss();
						} else {
							Toast.makeText(CaracterisationActivity.this, getString(R.string.erreur_motif_non_prelevement),
									Toast.LENGTH_LONG).show();
						}
					}
				});
		/* creation et affichage de la popup */
		popupDialogBuilder.create().show();
	}

	/**
	 * Methode qui recupere l'objet badgePont et qui transmet le motif de
	 * non-prelevement
	 */
	private void sendMotifNonPrelevementToServer() {
		try {
			// Reachability is checked first; nothing is queued when the host is offline.
			if (Utils.isHostOnline(CaracterisationActivity.this)) {
				final String url = Utils.getUrlServer(this) + URL_SEND_MOTIF_NON_PRELEVEMENT;
				Log.e("EcoTM", "url motif non prelevement = " + url);
				// The badge is serialized once into a final string so the anonymous request
				// subclass can capture it.
				final String jsonBadgePont = new Gson().toJson(mBadgePontSelected);
				StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("EcoTM", "response = " + response);
						// The reply is parsed as an integer; only a positive value clears the
						// stored reason and moves on. A non-numeric reply counts as a failure.
						if (response != null && SessionUserUtils.isNumeric(response) && Integer.valueOf(response) > 0) {
							// The reason is emptied only on a positive numeric reply, so the next
							// popup opens blank.
							SessionUserUtils.setMotifNonPrelevement("");
							Intent i = new Intent(CaracterisationActivity.this, BadgeNFCActivity.class);
							startActivity(i);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("badgePont", jsonBadgePont);
						// This value comes from the session at body-building time, that is, the
						// reason saved just before the request was queued.
						params.put("motifNonPrelevement", SessionUserUtils.getMotifNonPrelevement());
						return params;
					}
				};
				// The request goes through the application-wide queue, with 5000 passed as the
				// second argument.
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

	/**
	 * Gestion du traitement lorsque l'utilisateur appuye sur "Prelevement
	 * realise"
	 */
	private void traitementPrelevementRealise() {
		try {
			if (Utils.isHostOnline(CaracterisationActivity.this)) {
				final String url = Utils.getUrlServer(this) + URL_SEND_PRELEVEMENT;
				Log.e("EcoTM", "url prelevement realise = " + url);
				final String jsonBadgePont = new Gson().toJson(mBadgePontSelected);
				// The third argument is null; the payload comes from the overridden getParams
				// instead.
				ArrayRequestPost request = new ArrayRequestPost(Request.Method.POST, url, null, new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(final JSONArray response) {
						try {
							List<Caracterisation> listCar = new ArrayList<Caracterisation>();
							// Only a non-empty array leads to the redirect; an empty reply keeps
							// the user on this screen and still stores an empty list.
							if (response != null && response.toString() != null && !response.toString().equals("")
									&& response.length() > 0) {
								for (int i = 0; i < response.length(); i++) {
									final Caracterisation car = Utils.getCaracterisationByJSONObject(response.getJSONObject(i));
									// Entries whose mobile characterisation key is 0 or less are
									// dropped. For example, keys 4, 0 and 7 store two items, and
									// the redirect happens even when every entry is dropped.
									if (car.getClefCaracterisationEcotmMobile() > 0) {
										listCar.add(car);
									}
								}
								/* redirection de page */
								Intent i = new Intent(CaracterisationActivity.this, BadgeNFCActivity.class);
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
					}
				}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("badgePont", jsonBadgePont);
						// The same URL also serves the exit screen, which sends true; false marks
						// this request as a normal sample.
						params.put("isSortie", String.valueOf(false));
						return params;
					}
				};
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

	/**
	 * Redirige le user sur la page BadgeNFCActivity
	 */
	@Override
	public void onBackPressed() {
		// The current screen is finished before BadgeNFCActivity is started, so going back never
		// returns to this screen.
		Intent i = new Intent(CaracterisationActivity.this, BadgeNFCActivity.class);
		finish();
		startActivity(i);
	}
}
