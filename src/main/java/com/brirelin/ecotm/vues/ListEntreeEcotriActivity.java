/*
 * Shows the session's entries (bons) as a sortable six-column table, with a filter row above it
 * holding a validated-bons check box, a client spinner, a truck spinner and a search button. The
 * entry list, the chosen client and truck, the check box and one sort direction per column all
 * live in SessionUserUtils, so every rebuild of the screen reads them back. onCreate calls
 * createTableLayout, which sorts the session list and builds the rows, then getMainTable wraps
 * that table with the filters. A search click sends a GET, traiterJSON turns each result into an
 * Entree, and refreshActivity is then called. A row click fetches that row's tri lines through
 * parseJSONTri and opens FenetreTriActivityValide.
 */
package com.brirelin.ecotm.vues;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.ECOTMApplication;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontCheckBox;
import com.brirelin.ecotm.customView.CustomFontSpinnerAdapter;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.Camion;
import com.brirelin.ecotm.dao.Client;
import com.brirelin.ecotm.dao.Entree;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListEntreeEcotriActivity extends ActivityBase {

	private Cursor cursorEntree;
	private Cursor cursorDetails;
	/**
	 * The list returned by SessionUserUtils.getListEntree(); createTableLayout sorts it in place
	 * and then draws it row by row.
	 */
	List<Entree> listEntree = new ArrayList<Entree>();
	/**
	 * Collects the entries that traiterJSON parses from a search response; it is then set as the
	 * session's entry list.
	 */
	List<Entree> listEntreeTmp = new ArrayList<Entree>();
	/**
	 * Holds the articles for the row that was last clicked. Each click replaces it with a new
	 * list: the clicked entry comes first, then one article per tri line.
	 */
	List<Article> listArticleLigneBonValide = new ArrayList<Article>();
	/**
	 * Backs the client spinner: a "Tous" item at index 0, then the deduplicated session client
	 * list. Index 0 therefore means "no client filter".
	 */
	List<Client> listClientSearch = new ArrayList<Client>();
	/**
	 * Backs the truck spinner in the same way: a "Tous" item at index 0, then the deduplicated
	 * session truck list.
	 */
	List<Camion> listCamionSearch = new ArrayList<Camion>();

	/**
	 * The search button and the two spinners are created in initializeFieldsSearch. That method
	 * must run before getMainTable adds these views to the filter row.
	 */
	private CustomFontButton btnValiderRecherche;
	private Spinner spinnerClients;
	private Spinner spinnerImmatriculations;

	/**
	 * Sum of the tri-line quantities for the clicked row. It is reset to 0 on each click, built up
	 * in parseJSONTri and sent as SUM_QTE.
	 */
	private double sumQte = 0.0;
	/**
	 * Index of the sorted column (0 to 5, in header order). -1 means none was passed;
	 * createTableLayout then turns it into 0 with ascending order.
	 */
	private int idView = -1;

	private CustomFontCheckBox chkBonValide;

	boolean isHttps;

	/**
	 * Builds the screen. The table from createTableLayout is null when the session has no entries,
	 * and getMainTable then shows a message row in its place. Content is set through
	 * runOnUiThread. Because onCreate already runs on the UI thread, that action runs at once. The
	 * row runnables posted by createTableLayout run later, after the table is already in the view
	 * hierarchy.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		titreTextView.setText("");
		btnPrecedent.setOnClickListener(this);
		btnQuitApp.setOnClickListener(this);
		btnSuivant.setOnClickListener(this);
		hideButton(btnPrecedent);
		hideButton(btnApp);
		hideButton(btnRefreshApp);

		// Liste des en-têtes
		String[] headers = {
                getResources().getString(R.string.COL_NUM_BON),
                getResources().getString(R.string.COL_CLIENT),
                getResources().getString(R.string.COL_NUM_IMMAT),
                getResources().getString(R.string.COL_NOM_CHAUFFEUR),
                getResources().getString(R.string.COL_ARTICLE),
                getResources().getString(R.string.COL_QTE)};

		// The column to sort by, passed in with the intent. It defaults to -1 so that
		// createTableLayout applies the bon-number ascending default.
		idView = getIntent().getIntExtra("ID_VIEW", -1);
		final ScrollView scrollView = new ScrollView(ListEntreeEcotriActivity.this);

		// Créer le tableau des entrées
		final TableLayout tableLayout = createTableLayout(headers, 6);

		if (tableLayout != null) {
			tableLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ActivityBase.hideKeyboard(ListEntreeEcotriActivity.this);
				}
			});
		}

		final HorizontalScrollView horizontalScrollView = new HorizontalScrollView(
				ListEntreeEcotriActivity.this);

		scrollView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		horizontalScrollView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Forcer le HorizontalScrollView à occuper tout l'espace disponible
		horizontalScrollView.setFillViewport(true);

		ListEntreeEcotriActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// getMainTable also calls initializeFieldsSearch, so the spinners and the search
				// button are created at this point.
				horizontalScrollView.addView(getMainTable(tableLayout));
				scrollView.addView(horizontalScrollView);
				setContentView(scrollView);
			}
		});
		// The permission request runs only once per session; the session flag stops it from
		// running again on later rebuilds.
		if (!SessionUserUtils.hasAskedForPermissions()) {
			checkPermission();
			SessionUserUtils.setAskedForPermissions(true);
		}
		hideKeyboard(this);
	}

	/**
	 * Stacks the views vertically: first the filter row, then the entry table if there is one.
	 * When the table is null, a message row is added last instead of the table. The message asks
	 * the user to pick a filter if neither a client nor a truck is selected; otherwise it reports
	 * that the search found nothing.
	 */
	private TableLayout getMainTable(TableLayout table) {

		TableLayout mainTable = new TableLayout(ListEntreeEcotriActivity.this);
		TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT, 1f);

		mainTable.setLayoutParams(tableLayoutParams);

		// Creates spinnerClients, spinnerImmatriculations and btnValiderRecherche. It must come
		// before any addView call that uses them below.
		initializeFieldsSearch();

		// Récupérer la taille de l'écran
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int widthScreen = size.x;

		// Calculer la nouvelle largeur pour chaque cellule
		TableRow.LayoutParams cellParams = new TableRow.LayoutParams();
		cellParams.weight = 1f;

		// The filter cell and the message cell are given the full screen width.
		cellParams.width = widthScreen;

		// Ligne du message affiché si aucune entrée
		TableRow tableRowLine1 = new TableRow(ListEntreeEcotriActivity.this);
		TableLayout.LayoutParams tblLayoutLine1 = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT, 1f);
		tableRowLine1.setLayoutParams(tblLayoutLine1);

		// Ligne du tableau des entrées
		TableRow tableRowLine2 = new TableRow(ListEntreeEcotriActivity.this);
		TableLayout.LayoutParams tblLayoutLine2 = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT, 1f);
		tableRowLine2.setLayoutParams(tblLayoutLine2);

		LinearLayout linearLayoutMsg = new LinearLayout(
				ListEntreeEcotriActivity.this);
		linearLayoutMsg.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutMsg.setBackgroundColor(Color.WHITE);
		linearLayoutMsg.setGravity(Gravity.CENTER);
		linearLayoutMsg.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 75, 1f));

		// Ligne des filtres - Client + Immatriculation + bouton RECHERCHER
		TableRow tableRowLine3 = new TableRow(ListEntreeEcotriActivity.this);
		TableLayout.LayoutParams tblLayoutLine3 = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT, 1f);
		tableRowLine3.setLayoutParams(tblLayoutLine3);

		LinearLayout linearLayout = new LinearLayout(
				ListEntreeEcotriActivity.this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ActivityBase.hideKeyboard(ListEntreeEcotriActivity.this);
			}
		});

		// The check box starts from the session value, so its state survives a rebuild. Clicking
		// it writes the value back, and the search URL reads it as its last path segment.
		chkBonValide = new CustomFontCheckBox(this, Typeface.BOLD);
		chkBonValide.setText(getResources().getString(R.string.TXT_CHK_BONS_VALIDES));
		chkBonValide.setTextColor(Color.BLACK);
		chkBonValide.setTextSize(20);
		chkBonValide
				.setChecked(SessionUserUtils.isBonValide());

		LinearLayout.LayoutParams paramsChk = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsChk.rightMargin = 20;

		linearLayout.addView(chkBonValide, paramsChk);
		chkBonValide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SessionUserUtils.setBonValide(chkBonValide.isChecked());
			}
		});

		CustomFontTextView textViewClient = new CustomFontTextView(
				ListEntreeEcotriActivity.this, Typeface.BOLD);
		textViewClient.setTextSize(20);
		textViewClient
				.setText(getResources().getString(R.string.TXT_PREFIX_DETAILS_CLIENT));
		textViewClient.setCompoundDrawablePadding(10);
		textViewClient.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.appli_ecotm10, 0, 0, 0);
		textViewClient.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textViewClient.setGravity(Gravity.FILL_HORIZONTAL);
		linearLayout.addView(textViewClient);

		linearLayout.addView(spinnerClients);

		CustomFontTextView textViewImm = new CustomFontTextView(
				ListEntreeEcotriActivity.this, Typeface.BOLD);
		textViewImm.setTextSize(20);
		textViewImm
				.setText(getResources().getString(R.string.TXT_PREFIX_DETAILS_IMMATRICULATION));
		textViewImm.setCompoundDrawablePadding(10);
		textViewImm.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.appli_ecotm12, 0, 0, 0);
		textViewImm.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textViewImm.setGravity(Gravity.CENTER);
		linearLayout.addView(textViewImm);
		linearLayout.addView(spinnerImmatriculations);
		linearLayout.addView(btnValiderRecherche);

		tableRowLine3.addView(linearLayout, cellParams);

		CustomFontTextView msgTextView = new CustomFontTextView(
				ListEntreeEcotriActivity.this, Typeface.BOLD);
		msgTextView.setBackgroundColor(Color.WHITE);
		msgTextView.setGravity(Gravity.CENTER);
		msgTextView.setTextColor(Color.BLACK);
		msgTextView.setTextSize(20);
		int height = cellParams.height;
		cellParams.height = 100;
		linearLayoutMsg.addView(msgTextView, cellParams);

		tableRowLine1.addView(linearLayoutMsg, cellParams);

		// table is null only when the session entry list is null or empty.
		if (table != null) {
			tableRowLine2.addView(table);
		}

		// Rows are added in this order: filters first, then the table (or the message row below).
		mainTable.addView(tableRowLine3);
		mainTable.addView(tableRowLine2);

		if (table == null) {

			if (SessionUserUtils.getClientSelected() == null
					&& SessionUserUtils.getCamionSelected() == null) {
				msgTextView
						.setText(getString(R.string.TXT_MSG_VALIDATION_RECHERCHE));
			} else {
				msgTextView
						.setText(getString(R.string.TXT_MSG_RESULTAT_VALIDATION_RECHERCHE));
			}
			mainTable.addView(tableRowLine1);
		}

		return mainTable;
	}

	/**
	 * Creates the search button and both spinners. Each spinner list is filled as "Tous" plus the
	 * deduplicated session search lists. Each spinner's selection is restored from the session.
	 * Listeners then store every new selection in the session and keep the client and truck
	 * filters from both being set at once.
	 */
	private void initializeFieldsSearch() {

		final Vibrator vibs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		btnValiderRecherche = new CustomFontButton(this);
		btnValiderRecherche.setText(getResources().getString(R.string.TXT_RECHERCHER));
		btnValiderRecherche
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.appli_ecotm7));
		btnValiderRecherche.setGravity(Gravity.CENTER);
		btnValiderRecherche.setTextColor(Color.WHITE);
		btnValiderRecherche.setTextSize(20);

		btnValiderRecherche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ActivityBase.hideKeyboard(ListEntreeEcotriActivity.this);

				// Faire vibrer le téléphone
				vibs.vibrate(500);

				// Vérifier si un appareil est connecté
				if (!Utils.isHostOnline(ListEntreeEcotriActivity.this)) {

					Intent detection = new Intent(getApplicationContext(),
							DetectionConnectionActivity.class);
					startActivity(detection);
				} else {

					// The page, the suite params and the cleared client and truck search lists are
					// reset before the filter check below. The toast path therefore also empties
					// those lists. A successful response fills them again through traiterJSON.
					SessionUserUtils.setNumCurrentPage(0);
					SessionUserUtils.setSuiteParams(getSuiteParams());
					SessionUserUtils.getListCamionSearch().clear();
					SessionUserUtils.getListClientSearch().clear();

					// Récupérer le client et l'immatriculation sélectionnés
					if (SessionUserUtils
							.getClientSelected() == null
							&& SessionUserUtils
									.getCamionSelected() == null) {

						// Afficher un message et cesser le traitement
						Toast toast = Toast.makeText(
								ListEntreeEcotriActivity.this,
								getString(R.string.TXT_MSG_VALIDATION_RECHERCHE),
								Toast.LENGTH_LONG);

						toastTextView
								.setText(getString(R.string.TXT_MSG_VALIDATION_RECHERCHE));
						toast.setView(toastTextView);
						toast.show();

					} else {

						// Appel REST search
						String urlData = Utils.getUrlServer(ListEntreeEcotriActivity.this)
								+ URL_JSON_DATA
								+ SessionUserUtils.getClefChauffeur()
								+ "/"
								+ (SessionUserUtils.getClientSelected() != null ? SessionUserUtils
										.getClientSelected().getClefClient()
										: 0)
								+ "/"
								+ (SessionUserUtils.getCamionSelected() != null ? SessionUserUtils
										.getCamionSelected().getClefCamion()
										: 0)
								+ "/"
								+ (SessionUserUtils.getCamionSelected() != null ? SessionUserUtils
										.getCamionSelected()
										.getClefCamionClient() : 0)
								+ "/"
								+ (SessionUserUtils.getCamionSelected() != null ? SessionUserUtils
										.getCamionSelected()
										.getClefCamionTransporteur()
										: 0)
								+ "/"
								+ (SessionUserUtils.isBonValide() ? "1" : "0");

						Log.e("EcoTM", "urlData - search click = " + urlData);

						// Requête HTTP GET avec utilisation de JsonArrayRequest
						JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
								Request.Method.GET, urlData, null,
								new Response.Listener<JSONArray>() {

									@Override
									public void onResponse(JSONArray response) {

										// La réponse HTTP est présente
										if (response != null) {

											try {
												Log.e("EcoTM", "response = "
														+ response);

												// Parcourir le JSONArray
												for (int i = 0; i < response
														.length(); i++) {

													// Extraire chaque
													// JSONObject du JSONArray
													JSONObject jsonEntree = response
															.getJSONObject(i);
													// Passed as a one-based position, so the first
													// object gets 1.
													Long idx = i + 0L;
													// Traiter les informations
													// de chaque objet JSON ; une
													// entree illisible est ignoree
													try {
														traiterJSON(jsonEntree, idx + 1);
													} catch (JSONException | NumberFormatException e) {
														System.out.println(e.getMessage());
													}

												}

												// The session entry list is replaced by this
												// response's entries, and refreshActivity is then
												// called with column 0.
												SessionUserUtils
														.getListEntree()
														.clear();
												SessionUserUtils
														.setListEntree(listEntreeTmp);

												// Initialisation du tableau de
												// la vue
												refreshActivity(0);

											} catch (JSONException e) {
												System.out.println(e
														.getMessage());
											}
										}
									}
								}, new Response.ErrorListener() {

									// Network errors are ignored; the current table stays as it
									// is.
									@Override
									public void onErrorResponse(
											VolleyError error) {
									}
								});

						// Ajouter la requête à la file d'attente de Volley
						// pour exécuter la requête
						ECOTMApplication.getInstance().addToRequestQueue(
								jsonArrayRequest, 10000);
					}
				}
			}
		});

		// The placeholder item at index 0 stands for "all clients".
		listClientSearch.add(new Client(0L, 0, "", "Tous"));

		// Supprimer les doublons dans la liste des clients
		List<Client> listClientsNoDoublon = getNewListClientWithoutDouble(SessionUserUtils
				.getListClientSearch());
		for (Client client : listClientsNoDoublon) {
			listClientSearch.add(client);
		}

		spinnerClients = new Spinner(ListEntreeEcotriActivity.this,
				Spinner.MODE_DROPDOWN);

		spinnerClients.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.spinner_background));
		// This adapter is never attached to the spinner. It wraps the same list as the custom
		// adapter, so getPosition (an equals-based indexOf over that list) gives the index to
		// select.
		ArrayAdapter<Client> adapterClients = new ArrayAdapter<Client>(
				ListEntreeEcotriActivity.this, R.layout.spinner_item,
				listClientSearch);

        CustomFontSpinnerAdapter<Client> adapterClientsSp = new CustomFontSpinnerAdapter<Client>(
                ListEntreeEcotriActivity.this, listClientSearch);
        spinnerClients.setAdapter(adapterClientsSp);

		// Appliquer la sélection pour les clients
		if (SessionUserUtils.getClientSelected() == null) {
			spinnerClients.setSelection(0);
		} else {
			// A positive key restores that client's position; key 0 means "Tous". A negative key
			// leaves the spinner's default selection.
			if (SessionUserUtils.getClientSelected().getClefClient() > 0) {
				spinnerClients.setSelection(adapterClients
						.getPosition(SessionUserUtils.getClientSelected()));
			} else if (SessionUserUtils.getClientSelected().getClefClient() == 0) {
				spinnerClients.setSelection(0);
			}
		}

		// The placeholder item at index 0 stands for "all trucks".
		listCamionSearch.add(new Camion(0L, 0, "Tous"));

		// Supprimer les doublons dans la liste des camions
		List<Camion> listCamionsNoDoublon = getNewListCamionWithoutDouble(SessionUserUtils
				.getListCamionSearch());
		for (Camion camion : listCamionsNoDoublon) {
			listCamionSearch.add(camion);
		}

		spinnerImmatriculations = new Spinner(ListEntreeEcotriActivity.this,
				Spinner.MODE_DROPDOWN);

		spinnerImmatriculations
				.setBackgroundResource(R.drawable.spinner_background);
		ArrayAdapter<Camion> adapterCamions = new ArrayAdapter<Camion>(
				ListEntreeEcotriActivity.this,
				android.R.layout.simple_dropdown_item_1line, listCamionSearch);

        CustomFontSpinnerAdapter<Camion> adapterCamionsSp = new CustomFontSpinnerAdapter<Camion>(
                ListEntreeEcotriActivity.this, listCamionSearch);
        spinnerImmatriculations.setAdapter(adapterCamionsSp);

		// Appliquer la sélection pour les camions
		if (SessionUserUtils.getCamionSelected() == null) {
			spinnerImmatriculations.setSelection(0);
		} else {
			// Uses the same restore rule as for clients, applied to the truck key.
			if (SessionUserUtils.getCamionSelected().getClefCamion() > 0) {
				spinnerImmatriculations.setSelection(adapterCamions
						.getPosition(SessionUserUtils.getCamionSelected()));
			} else if (SessionUserUtils.getCamionSelected().getClefCamion() == 0) {
				spinnerImmatriculations.setSelection(0);
			}
		}

		// Spinners also call onItemSelected for their first selection at layout time, so the
		// restored selection is written back to the session here. Picking a real client (selected
		// item id above 0) resets the truck spinner to "Tous". The truck listener does the
		// reverse.
		spinnerClients.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				SessionUserUtils.setClientSelected((Client) parent.getAdapter()
						.getItem(position));

				// Si le client change alors mettre la valeur par défaut aux
				// immatriculations
				if (spinnerClients.getSelectedItemId() > 0) {
					spinnerImmatriculations.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinnerImmatriculations
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						SessionUserUtils
								.setCamionSelected((Camion) parent
										.getAdapter().getItem(
												position));

						// Si l'immatriculation change alors mettre la valeur
						// par
						// défaut pour le client
						if (spinnerImmatriculations.getSelectedItemId() > 0) {
							spinnerClients.setSelection(0);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * Returns null when the session list is null or empty. Otherwise it builds the header row.
	 * Each header toggles its column's session sort flag and calls refreshActivity with that
	 * column; the sorted header shows an up or down arrow. One runnable per entry is then posted
	 * to the main looper. Those runnables run in list order after this method and onCreate return,
	 * adding the rows to the returned table.
	 */
	private TableLayout createTableLayout(final String[] headers,
			final int columnCount) {

		listEntree = SessionUserUtils.getListEntree();

		// Test si vue non encore déclarée et utilisée et mise en forme de type
		// classement ASC si NO BON (Numéro de bon)
		if (idView == -1) {
			idView = 0;
			SessionUserUtils.setNumBonAsc(1);
		}

		// 1 means ascending and 0 means descending; triListEntree reverses the sorted list when
		// the value is 0.
		int sortAsc = 0;

		switch (idView) {
			case 0:
				sortAsc = SessionUserUtils.getNumBonAsc();
				break;
			case 1:
				sortAsc = SessionUserUtils.getNomClientAsc();
				break;
			case 2:
				sortAsc = SessionUserUtils.getImmAsc();
				break;
			case 3:
				sortAsc = SessionUserUtils.getNomChauffAsc();
				break;
			case 4:
				sortAsc = SessionUserUtils.getArtAsc();
				break;
			case 5:
				sortAsc = SessionUserUtils.getQteAsc();
				break;
			// An unknown column index resets the bon-number flag to ascending; triListEntree then
			// sorts by bon number as well.
			default :
				SessionUserUtils.setNumBonAsc(1);
				sortAsc = SessionUserUtils.getNumBonAsc();
				break;
		}

		// Ordonner la liste selon la colonne triée (0: numbon, 1: client,
		// 2: immat, 3: chauffeur, 4: article, 5: quantité)
		triListEntree(listEntree, idView, sortAsc);

		if (listEntree == null || listEntree.isEmpty()) {
			return null;
		} else {

			TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
					new TableLayout.LayoutParams(
							TableLayout.LayoutParams.MATCH_PARENT,
							TableLayout.LayoutParams.MATCH_PARENT, 1f));

			// Créer le TableLayout des en-têtes et des entrées
			final TableLayout tableLayout = new TableLayout(
					ListEntreeEcotriActivity.this);
			// Stretching and shrinking are turned off, so the fixed per-column widths below apply
			// as set.
			tableLayout.setStretchAllColumns(false);
			tableLayout.setShrinkAllColumns(false);

			// Récupérer la taille de l'écran
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			final int widthScreen = size.x;

			// Calculer la nouvelle largeur pour chaque cellule
			final TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
			tableRowParams.setMargins(1, 1, 1, 1);
			tableRowParams.weight = 1f;
			// The width is the screen width divided by 7, adjusted for each column below. Example:
			// on a 1400 px screen the base is 200. Columns 0 and 5 get 170, column 2 gets 230, and
			// columns 1, 3 and 4 get 305. That totals 1485 px, wider than the screen, so the
			// HorizontalScrollView scrolls.
			tableRowParams.width = widthScreen / 7;
			tableRowParams.height = 75;

			TableRow headerRow = new TableRow(ListEntreeEcotriActivity.this);
			// Ajouter les cellules d'en-tête à la ligne
			for (int i = 0; i < headers.length; i++) {
				CustomFontTextView headerCell = new CustomFontTextView(
						ListEntreeEcotriActivity.this);
				headerCell.setBackgroundDrawable(getResources().getDrawable(R.drawable.appli_ecotm7));
				headerCell.setGravity(Gravity.LEFT | Gravity.CENTER);
				headerCell.setTextColor(Color.WHITE);
				headerCell.setTextSize(20);
				headerCell.setText(headers[i]);
				headerCell.setClickable(true);
				// The view id is the column index, which the click listener uses to pick which
				// sort flag to toggle.
				headerCell.setId(i);

				headerCell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Si en mode ASC alors le passer en DESC et
						// réciproquement
                        switch (v.getId()) {
							case 0:
								SessionUserUtils
										.setNumBonAsc(SessionUserUtils.getNumBonAsc() == 0 ? 1
												: 0);
								break;
							case 1:
								SessionUserUtils
										.setNomClientAsc(SessionUserUtils.getNomClientAsc() == 0 ? 1
												: 0);
								break;
							case 2:
								SessionUserUtils
										.setImmAsc(SessionUserUtils.getImmAsc() == 0 ? 1
												: 0);
								break;
							case 3:
								SessionUserUtils
										.setNomChauffAsc(SessionUserUtils.getNomChauffAsc() == 0 ? 1
												: 0);
								break;
							case 4:
								SessionUserUtils
										.setArtAsc(SessionUserUtils.getArtAsc() == 0 ? 1
												: 0);
								break;
							case 5:
								SessionUserUtils
										.setQteAsc(SessionUserUtils.getQteAsc() == 0 ? 1
												: 0);
								break;
						}

						refreshActivity(v.getId());
					}
				});

				// These are the same widths that addEntreeToTable uses, so the header cells line
				// up with the data cells.
				if(i == 0 || i == 5) {

					tableRowParams.width = (widthScreen / 7) - 30;
				} else if(i == 2) {

					tableRowParams.width = (widthScreen / 7) + 30;
				} else {
					tableRowParams.width = (widthScreen / 7) + 105;
				}

				headerCell.setWidth(tableRowParams.width);
				headerCell.setMinimumWidth(tableRowParams.width);

				// Si colonne est aussi celle triée alors ajout d'un
				// drawable en fonction de si c'est en tri Asc ou Desc
				if (idView == i) {

                    switch (idView) {
						case 0:
							if (SessionUserUtils.getNumBonAsc() == 0) {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_desc, 0, 0, 0);
							} else {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_asc, 0, 0, 0);
							}
							break;
						case 1:
							if (SessionUserUtils.getNomClientAsc() == 0) {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_desc, 0, 0, 0);
							} else {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_asc, 0, 0, 0);
							}
							break;
						case 2:
							if (SessionUserUtils.getImmAsc() == 0) {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_desc, 0, 0, 0);
							} else {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_asc, 0, 0, 0);
							}
							break;
						case 3:
							if (SessionUserUtils.getNomChauffAsc() == 0) {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_desc, 0, 0, 0);
							} else {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_asc, 0, 0, 0);
							}
							break;
						case 4:
							if (SessionUserUtils.getArtAsc() == 0) {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_desc, 0, 0, 0);
							} else {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_asc, 0, 0, 0);
							}
							break;
						case 5:
							if (SessionUserUtils.getQteAsc() == 0) {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_desc, 0, 0, 0);
							} else {
								headerCell
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.sort_asc, 0, 0, 0);
							}
							break;
					}

				}
				// This addView overload builds fresh LayoutParams from the two ints. The shared
				// tableRowParams can therefore be changed for the next cell without affecting this
				// one.
				headerRow.addView(headerCell, tableRowParams.width,
						tableRowParams.height);
			}
			tableLayout.addView(headerRow, tableLayoutParams);

			int i = 0;
			for (final Entree entree : listEntree) {

				// The row's index in the sorted list, captured for the runnable and used for the
				// white/grey striping.
				final int position = i;

				// Runnable pour exécuter la tâche dans un handler de la file
				// d'attente de messages du Thread UI
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						addEntreeToTable(entree, columnCount, position,
								tableRowParams, tableLayoutParams, tableLayout,
								widthScreen);
					}
				};

				// Ajout de la tâche à exécuter dans la file d'attente de
				// messages du Thread UI associé au Looper principal de
				// l'application
				// via l'utilisation d'un handler
				new Handler(getMainLooper()).post(runnable);

				i++;
			}

			return tableLayout;
		}
	}

	/**
	 * Back is ignored, so the user leaves this screen only through the activity's buttons.
	 */
	@Override
	public void onBackPressed() {
		// Bouton Retour désactivé
	}

	/**
	 * Adds one six-cell row and sets its click handler. A click checks connectivity, fetches the
	 * tri lines for the entry's bon and article, rebuilds the article list and sumQte, stores the
	 * current bon, line and id in the session, and opens FenetreTriActivityValide.
	 */
	private void addEntreeToTable(final Entree entree, int columnCount,
			int position, final TableRow.LayoutParams tableRowParams,
			TableLayout.LayoutParams tableLayoutParams,
			final TableLayout tableLayout, int widthScreen) {

		final ListEntreeEcotriActivity activity = this;
		int hCell = 60;
		TableRow row = new TableRow(ListEntreeEcotriActivity.this);
		row.setClickable(true);

		// Si nom client ou article plus long que 20 caractères
		// alors passage à 80 px de hauteur pour la cellule,
		// sinon la laisser à 60

		if (getDataColumn(entree, 1).length() > 20
				|| getDataColumn(entree, 4).length() > 20) {
			hCell = 80;
		}

		for (int i = 0; i < columnCount; i++) {
			CustomFontTextView cellTextView = new CustomFontTextView(activity);
			int gravityCell = Gravity.CENTER_VERTICAL;
			// The last column (quantity) is right-aligned.
			if (i == columnCount - 1)
				gravityCell = Gravity.END | Gravity.CENTER_VERTICAL;
			cellTextView.setGravity(gravityCell);

			// Récupérer les données de chaque colonne à partir des variables
			String cellData = getDataColumn(entree, i);
			cellTextView.setText(" " + cellData);
			cellTextView.setTextSize(20);
			// Largeur spécifique selon la colonne

			if (i == 0 || i == 5) {
				tableRowParams.width = (widthScreen / 7) - 30;
			} else if (i == 2) {
				tableRowParams.width = (widthScreen / 7) + 30;
			} else {
				tableRowParams.width = (widthScreen / 7) + 105;
			}
			// Hauteur de la cellule
			tableRowParams.height = hCell;
			cellTextView.setWidth(tableRowParams.width);
			cellTextView.setMinimumWidth(tableRowParams.width);
			cellTextView.setMaxWidth(tableRowParams.width);

			// Définir une couleur différente pour les lignes paires et impaires
			if (position % 2 == 0) {
				cellTextView.setBackgroundColor(Color.WHITE);
			} else {
				cellTextView.setBackgroundColor(Color.LTGRAY);
			}

			// Tall rows are aligned to the top with a 5 px top padding; quantity stays on the
			// right.
			if (hCell != 60) {
				cellTextView.setHeight(hCell);
				cellTextView.setPadding(0, 5, 0, 0);
				// Appliquer le gravity (en haut, aligné à droite pour la
				// dernière colonne)
				int gravity = Gravity.TOP;
				if (i == columnCount - 1)
					gravity = Gravity.TOP | Gravity.END;
				cellTextView.setGravity(gravity);
			}

			row.addView(cellTextView, tableRowParams.width,
					tableRowParams.height);

		}

		tableLayout.addView(row, tableLayoutParams);

		row.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ActivityBase.hideKeyboard(ListEntreeEcotriActivity.this);

				// Vérifier si un appareil est connecté
				if (!Utils.isHostOnline(ListEntreeEcotriActivity.this)) {

					Intent detection = new Intent(getApplicationContext(),
							DetectionConnectionActivity.class);
					startActivity(detection);
				} else {

					// Appel REST des lignes de tri
					String urlTri = Utils.getUrlServer(ListEntreeEcotriActivity.this)
							+ URL_JSON_LIST_TRI
							+ entree.getClefBon()
							+ "/"
							+ entree.getClefArticle() ;
					Log.e("EcoTM", "urlTri : " + urlTri);

					// Requête HTTP GET avec utilisation de JsonArrayRequest
					JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
							Request.Method.GET, urlTri, null,
							new Response.Listener<JSONArray>() {

								@Override
								public void onResponse(JSONArray response) {

									// La réponse HTTP est présente
									if (response != null) {

										try {
											// Each row starts its own article list and total,
											// apart from the session list of an earlier row.
											listArticleLigneBonValide = new ArrayList<Article>();
											sumQte = 0.0;

											// Ajout 1ère article dans la liste
											// d'articles sélectionnable dans la
											// vue
											// Tri détails
											Article article = new Article();
											article.setClefArticle(entree
													.getClefArticle());
											article.setCodeArticle(entree
													.getCodeArticle());
											article.setLibelleArticle(entree
													.getLibelleArticle());
											article.setTarifs(entree
													.getTarifArticle());
											article.setTvaArticle(entree
													.getTvaArticle());
											article.setQteStock(entree
													.getQuantite());
											listArticleLigneBonValide
													.add(article);

											// Parcourir le JSONArray
											for (int i = 0; i < response
													.length(); i++) {

												// Extraire chaque JSONObject du
												// JSONArray
												JSONObject jsonLigneTri = response
														.getJSONObject(i);

												// Traiter les informations de
												// chaque objet JSON = JSONTri
												parseJSONTri(jsonLigneTri);

											}

											// The session article list is swapped for this click's
											// list before the next screen starts.
											SessionUserUtils
													.getListArticleLigne()
													.clear();
											SessionUserUtils
													.setListArticleLigne(listArticleLigneBonValide);

											// Configuration des données à
											// conserver
											SessionUserUtils
													.setCurrentClefBon(entree
															.getClefBon());
											SessionUserUtils
													.setCurrentClefLigneBon(entree
															.getClefLigneBon());
											SessionUserUtils
													.setCurrentIdEcotri(entree
															.getId());
											SessionUserUtils.setTxtNonConf("");
											SessionUserUtils.setTxtInfoCom("");

											// Afficher une nouvelle view =
											// FenetreTriActivityValide
											final Intent trilivraison = new Intent(
													getApplicationContext(),
													FenetreTriActivityValide.class);

											// The same keys also travel as extras, together with
											// the block flag and the tri quantity total.
											trilivraison.putExtra("ID_ECOTRI",
													entree.getId());
											trilivraison.putExtra("CLEF_BON",
													entree.getClefBon());
											trilivraison.putExtra(
													"CLEF_LIGNE_BON",
													entree.getClefLigneBon());
											trilivraison.putExtra("IS_BLOCK",
													entree.getBlock());
											trilivraison.putExtra("SUM_QTE", sumQte);
											ListEntreeEcotriActivity.this
													.startActivity(trilivraison);

										} catch (JSONException e) {
										}
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
								}
							});

					// Ajouter la requête à la file d'attente de Volley pour
					// exécuter la requête
					ECOTMApplication.getInstance().addToRequestQueue(
							jsonArrayRequest, 3000);

				}
			}
		});
	}

	// Valeur affichée dans une colonne pour l'entrée
	private String getDataColumn(Entree entree, int columnIndex) {

		// All six column values are computed and the one at columnIndex is returned. An index
		// outside 0 to 5 throws ArrayIndexOutOfBoundsException. A value that is null, empty or the
		// text "null" (in any case) is shown as empty.
		String numBon = entree.getNumBon() == null ? "" : entree.getNumBon();

		String nomClient;
		String nomClientTmp = "";
		String codeClient = "";
		String date = "";

		if (entree.getDate() == null) {

			date = "";
		} else {

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
					Locale.FRENCH);
			date = sdf.format(entree.getDate());
		}

		codeClient = entree.getCodeClient().trim();
		nomClientTmp = entree.getNomClient().trim();

		if (codeClient == null || codeClient.isEmpty()
				|| codeClient.equalsIgnoreCase("null")) {

			codeClient = "";
		}

		if (nomClientTmp == null || nomClientTmp.isEmpty()
				|| nomClientTmp.equalsIgnoreCase("null")) {

			nomClientTmp = "";
		}

		nomClient = "";

		if (!codeClient.isEmpty()) {

			nomClient += codeClient + " / ";
		}

		nomClient = nomClientTmp;

		String immat = entree.getImmatriculation();

		if (immat == null || immat.isEmpty() || immat.equalsIgnoreCase("null")) {

			immat = "";
		}

		String chauffeur = entree.getNomChauffeur();

		if (chauffeur == null || chauffeur.isEmpty()
				|| chauffeur.equalsIgnoreCase("null")) {

			chauffeur = "";
		}

		String remorque = entree.getNumRemorque();
		if (remorque == null || remorque.isEmpty()
				|| remorque.equalsIgnoreCase("null")) {

			remorque = "";
		}

		String article;
		String codeArticle = entree.getCodeArticle();

		codeArticle = codeArticle.trim();

		String libelleArticle = entree.getLibelleArticle();

		libelleArticle = libelleArticle.trim();

		if (codeArticle == null || codeArticle.isEmpty()
				|| codeArticle.equalsIgnoreCase("null")) {

			codeArticle = "";
		}

		if (libelleArticle == null || libelleArticle.isEmpty()
				|| libelleArticle.equalsIgnoreCase("null")) {

			libelleArticle = "";
		}

		// Joins code and label with " / " only when both are present. Example: "A12" and "Carton"
		// give "A12 / Carton"; code only gives "A12"; label only gives "Carton".
		article = codeArticle;

		if (!libelleArticle.isEmpty()) {

			if (!article.isEmpty()) {
				article += " / ";
			}

			article += libelleArticle;
		}

		double qte = entree.getQuantite();

		double tarifHt = entree.getTarifArticle();

		double valueNet = Math.floor(tarifHt * 1000);
		double pointMilleNet = valueNet;

		double pdsBrut = entree.getPoidsPeseeBrut();
		double pdsTare = entree.getPoidsPeseeTaree();

		// The quantity has three decimals in the default locale. Example: 2.5 gives "2.500" in an
		// English locale and "2,500" in a French one.
		String[] columns = new String[] { numBon, nomClient, immat, chauffeur,
				article, String.format("%.3f", qte) };
		String result = columns[columnIndex];

		return result;
	}

	/**
	 * Builds the path suffix that the search click stores in the session. It takes the client key
	 * unless "Tous" is selected, and the plate unless "Tous" is selected. The other filters are
	 * fixed, and the date range runs from yesterday to today in dd-MM-yyyy format.
	 */
	private String getSuiteParams() {

		SessionUserUtils.getClefChauffeur();
		SessionUserUtils.getNumCurrentPage();
		Client clientSelected = (Client) spinnerClients.getSelectedItem();
		int clefClient = 0;

		// No selection is treated as the "Tous" item, which leaves clefClient at 0.
		if (clientSelected == null) {

			clientSelected = new Client();
			clientSelected.setClefClient(0);
			clientSelected.setId(0L);
			clientSelected.setNomClient("Tous");
		}

		if(clientSelected != null) {
			if (!clientSelected.getNomClient().trim()
					.equalsIgnoreCase("Tous")) {

				clefClient = clientSelected.getClefClient();
			}
		}

		String importExportFilter = "0";

		String periodeFilter = "1";

		String numBonFilter = "0";

		String dateNow = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH)
				.format(new java.util.Date());

		// Moves the calendar back one day, so the range starts yesterday.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		String dateLastDays = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH)
				.format(new java.util.Date(cal.getTimeInMillis()));

		String dateDebut = dateLastDays;

		String today = new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH)
				.format(new java.util.Date());

		String dateFin = today;

		Camion camionSelected = (Camion) spinnerImmatriculations
				.getSelectedItem();
		String immatriculationFilter = "0";
		if (camionSelected.getImmatriculation() != null
				&& !camionSelected.getImmatriculation().trim()
						.equalsIgnoreCase("Tous")) {

			immatriculationFilter = camionSelected.getImmatriculation();
		}

		try {

			URLEncoder.encode(immatriculationFilter, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			gererLOG(e);
		}

		long verrouResolutionFilter = 0;

		// The layout is /0/import-export/client/0/lock/period/today/start/end/plate/bon-number.
		// Example: client 12 and plate "AB 123 CD" give
		// "/0/0/12/0/0/1/<today>/<yesterday>/<today>/AB%20123%20CD/0". Any plate other than
		// "Aucun" is kept; spaces become %20.
		String suiteParams = "/0"
				+ "/" + importExportFilter //
				+ "/" + clefClient //
				+ "/0" //
				+ "/" + verrouResolutionFilter //
				+ "/" + periodeFilter //
				+ "/" + dateNow //
				+ "/" + dateDebut //
				+ "/" + dateFin //
				+ "/" + (clefClient < 0 || !immatriculationFilter.equals("Aucun")
						? immatriculationFilter : "0").replaceAll(" ", "%20") //
				+ "/" + numBonFilter;

		Log.e("Suite Params", suiteParams);

		return suiteParams;
	}

	/**
	 * Parses one search result from its nested ligneBon, client, article, camion and bon objects
	 * plus nomChauffeur. Any missing key throws JSONException and stops the parse. The client and
	 * truck search items are added to the session before the Entree, so an object that fails later
	 * still adds them. The Entree joins listEntreeTmp only at the end.
	 */
	private void traiterJSON(JSONObject jsonObject, Long idx)
			throws JSONException {

		// Faire l'objet Entree des informations
		Entree entree = new Entree();
		entree.setPoidsPeseeBrut(0.0);
		entree.setPoidsPeseeTaree(0.0);

		// Récupération de l'objet "ligneBon", et tous ses éléments
		JSONObject ligneBon = jsonObject.getJSONObject("ligneBon");

		int clefLigneBon = ligneBon.getInt("clefLigneBon");
		double quantite = ligneBon.getDouble("quantite");
		double quantiteP1 = ligneBon.getDouble("quantiteP1");

		// Récupération de l'objet "client" imbriqué, et tous ses éléments
		JSONObject client = jsonObject.getJSONObject("client");

		String nomClient = client.getString("nom");
		int clefClient = client.getInt("clefClient");

		entree.setNomClient(nomClient);
		entree.setClefClient(clefClient);
		// The client code is always empty, so the displayed column 1 never gets a code prefix.
		String code = "";
		entree.setCodeClient(code);

		Client clientSearch = new Client();
		clientSearch.setClefClient(clefClient);
		clientSearch.setCodeClient(code);
		clientSearch.setNomClient(nomClient);

		// Duplicates are allowed here; they are removed when initializeFieldsSearch builds the
		// spinners.
		SessionUserUtils.getListClientSearch().add(clientSearch);

		// Récupération de l'objet "article" imbriqué, et tous ses éléments
		JSONObject article = jsonObject.getJSONObject("article");

		String codeArticle = article.getString("codeArticle");
		String libelleArticle = article.getString("libelleArticle");

		String libellePart = libelleArticle;

		String uniteArticle = article.getString("uniteArticle");

		int clefArticle = article.getInt("clefArticle");
		double tvaArticle = 0;

		// Remplissage article
		if (libelleArticle == null || libelleArticle.isEmpty()
				|| libelleArticle.equalsIgnoreCase("null")) {

			libelleArticle = "";
		}

		entree.setLibelleArticle(libelleArticle);
		entree.setClefArticle(clefArticle);
		entree.setCodeArticle(codeArticle);
		entree.setLibelleArt(libellePart);
		entree.setUniteArticle(uniteArticle);
		entree.setTvaArticle(tvaArticle);

		// Numéro de bon sans ses lettres
		String numeroBon = "";

		// Récupération de l'objet "camion" imbriqué, et tous ses éléments
		JSONObject camion = jsonObject.getJSONObject("camion");

		int clefCamion = camion.getInt("clefCamion");
		int clefCamionClient = camion.getInt("clefCamionClient");
		int clefCamionTransporteur = camion.getInt("clefCamionTransporteur");

		String immatriculationCamion = camion.getString("immatriculation");

		entree.setClefCamion(clefCamion);
		entree.setImmatriculation(immatriculationCamion);

		Camion camionSearch = new Camion();
		camionSearch.setClefCamion(clefCamion);
		camionSearch.setClefCamionClient(clefCamionClient);
		camionSearch.setClefCamionTransporteur(clefCamionTransporteur);
		camionSearch.setImmatriculation(immatriculationCamion);

		// Appended for the truck spinner, with the three truck keys that the search URL uses.
		SessionUserUtils.getListCamionSearch().add(camionSearch);

		// Récupération de l'objet "bon" imbriqué, et tous ses éléments
		JSONObject bon = jsonObject.getJSONObject("bon");

		String numeroBonTmp = bon.getString("numBon");

		// Keeps every character that is not a letter: digits and any other characters stay.
		for (int i = 0; i < numeroBonTmp.length(); i++) {

			if (Character.isLetter(numeroBonTmp.charAt(i)))
				continue;

			numeroBon += numeroBonTmp.charAt(i);
		}

		int clefBon = bon.getInt("clefBon");

		entree.setClefCamion(clefCamion);

		// The displayed bon number keeps its letters; only the id uses the stripped form.
		entree.setNumBon(numeroBonTmp);
		entree.setClefArticle(clefArticle);
		entree.setClefBon(clefBon);
		entree.setClefLigneBon(clefLigneBon);
		entree.setQuantite(quantite);
		entree.setQuantiteP1(quantiteP1);
		entree.setTarifArticle(0.0);
		entree.setQuantite(quantite);
		entree.setNomChauffeur(jsonObject.getString("nomChauffeur"));

		// The entry id is the bon number with its letters removed, parsed as a long. For example
		// "BE0042" gives "0042", which parses to 42. If nothing but letters is left, or the result
		// is still not a plain number, Long.parseLong throws NumberFormatException, and the
		// search skips that entry.
		entree.setId(Long.parseLong(numeroBon));

		listEntreeTmp.add(entree);
	}

	/**
	 * Sorts the list in place by the chosen column. Text columns use String.compareTo, which is
	 * case-sensitive and compares character by character; for example, "B10" sorts before "B9".
	 * Quantity is compared through the boxed value's compareTo. When sortAsc is 0, the sorted list
	 * is reversed, which also reverses the order of equal keys.
	 */
	private void triListEntree(final List<Entree> listEntree, int criterions,
			int sortAsc) {

		switch (criterions) {
			case 0:
				Collections.sort(listEntree, new Comparator<Entree>() {

					@Override
					public int compare(Entree e1, Entree e2) {

						return e1.getNumBon().compareTo(e2.getNumBon());
					}
				});
				break;

			case 1:
				Collections.sort(listEntree, new Comparator<Entree>() {

					@Override
					public int compare(Entree e1, Entree e2) {

						return e1.getNomClient()
								.compareTo(e2.getNomClient());
					}
				});
				break;

			case 2:
				Collections.sort(listEntree, new Comparator<Entree>() {

					@Override
					public int compare(Entree e1, Entree e2) {

						return e1.getImmatriculation().compareTo(
								e2.getImmatriculation());
					}
				});
				break;

			case 3:
				Collections.sort(listEntree, new Comparator<Entree>() {

					@Override
					public int compare(Entree e1, Entree e2) {

						return e1.getNomChauffeur().compareTo(
								e2.getNomChauffeur());
					}
				});
				break;

			case 4:
				Collections.sort(listEntree, new Comparator<Entree>() {

					@Override
					public int compare(Entree e1, Entree e2) {
						return e1.getLibelleArticle().compareTo(
								e2.getLibelleArticle());
					}
				});
				break;

			case 5:
				Collections.sort(listEntree, new Comparator<Entree>() {

					@Override
					public int compare(Entree e1, Entree e2) {
						return e1.getQuantite().compareTo(e2.getQuantite());
					}
				});
				break;

			default:
				Collections.sort(listEntree, new Comparator<Entree>() {

					@Override
					public int compare(Entree e1, Entree e2) {

						return e1.getNumBon().compareTo(e2.getNumBon());
					}
				});
				break;
		}

		// Si SORTASC == 0 alors isDesc == TRUE
		if (sortAsc == 0) {

			Collections.reverse(listEntree);
		}

	}

	/**
	 * Parses one tri line into an Article and adds it to listArticleLigneBonValide. The line's
	 * quantity becomes its stock and is added into sumQte, which each row click starts from 0.
	 */
	private void parseJSONTri(JSONObject jsonObject) throws JSONException {

		// Faire l'objet article des informations
		Article art = new Article();

		// Every key must be present. A missing one throws out of the row-click handler before the
		// next screen starts.
		int clefArticle = jsonObject.getInt("clefArticle");

		int clefLigneBon = jsonObject.getInt("clefLigneBon");
		int clefBon = jsonObject.getInt("clefBon");
		int clefUnite = jsonObject.getInt("clefUnite");
		String libelle = jsonObject.getString("libelle");
		String libelleUnite = jsonObject.getString("libelleUnite");
		String codeArticle = jsonObject.getString("codeArticle");
		double quantite = jsonObject.getDouble("quantite");
		double pourcentage = jsonObject.getDouble("pourcentage");

		// Remplissage article
		art.setClefArticle(clefArticle);
		art.setLibelleArticle(libelle);
		art.setCodeArticle(codeArticle);
		art.setLibelleUnite(libelleUnite);

		art.setPourcentage(pourcentage);
		art.setQteStock(quantite);

		// Cumul des quantités des lignes de tri
		sumQte += quantite;

		listArticleLigneBonValide.add(art);
	}
}
