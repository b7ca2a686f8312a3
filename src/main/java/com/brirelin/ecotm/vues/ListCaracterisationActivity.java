package com.brirelin.ecotm.vues;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.controllers.ECOTMApplication;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontTextView;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.Caracterisation;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Liste des caracterisations en cours
 * 
 */
public class ListCaracterisationActivity extends ActivityBase {

	// ------- VIEW -------------------
	/** Bouton saisie badge NFC */
	private CustomFontButton btnSaisieBadge;
	/** Message si pas de caracterisations en cours */
	private CustomFontTextView message;
	/** TableLayout des libellés de colonnes */
	private TableLayout tblHeader;
	/** ScrollView pour affichage liste des caracterisations */
	private ScrollView svListBon;
	// ----------------------------------

	// ------- CHAMPS -----------------
	/** Indicateur de colonne sélectionnée pour le tri */
	private int idView;
	// ---------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_caracterisation);

		titreTextView.setText("");
		hideButton(btnPrecedent);
		hideButton(btnApp);
		hideButton(btnRefreshApp);
		btnQuitApp.setOnClickListener(this);

		// Récupération des vues
		btnSaisieBadge = (CustomFontButton) findViewById(R.id.btnSaisieBadge);
		message = (CustomFontTextView) findViewById(R.id.message);
		tblHeader = (TableLayout) findViewById(R.id.tblHeader);
		svListBon = (ScrollView) findViewById(R.id.svListBon);

		// Récupération de la colonne sélectionnée pour le tri
		this.idView = getIntent().getIntExtra("ID_VIEW", -1);

		// En cas d'oubli de badge : vibration puis retour à la saisie du badge
		btnSaisieBadge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Vibrator myVib = (Vibrator) getApplicationContext()
						.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates for 500 ms as feedback before returning to badge entry.
				myVib.vibrate(500);
				Intent intentBadge = new Intent(getApplicationContext(),
						BadgeNFCActivity.class);
				startActivity(intentBadge);
			}
		});

		// Affichage liste caracterisation
		addViewListCaracterisation(SessionUserUtils.getListCaracterisation());

	}

	/*
	 * ---------------------------------------------------------
	 * CARACTERISATION --- ---------------------------------------------------------
	 */

	/**
	 * Affichage de la liste des caracterisations
	 * 
	 * @param listCaracterisation
	 */
	private void addViewListCaracterisation(
			final List<Caracterisation> listCaracterisation) {

		// Si la liste est vide
		if (listCaracterisation.isEmpty()) {

			// With an empty list only the message is shown. No header or table is built, so the
			// sort column is not used.
			message.setText(getString(R.string.msg_aucun_caracterisation));

			// On masque l'en-tête
			tblHeader.setVisibility(View.GONE);

		} else {

			// Masquage du message
			message.setVisibility(View.GONE);

			// Affichage en tête tableau
			tblHeader.setVisibility(View.VISIBLE);

			// Affichage de l'indicateur de chargement
			final View pb = findViewById(R.id.loadingPanel);
			pb.setVisibility(View.VISIBLE);

			// Création du tableau des en-tetes
			final String[] header = { getResources().getString(
					R.string.COL_DATE_CARAC), getResources().getString(
					R.string.COL_HEURE_CARAC), getResources().getString(
					R.string.COL_TOURNEE_CARAC), getResources().getString(
					R.string.COL_CLIENT_CARAC), getResources().getString(
					R.string.COL_COMMUNE_CARAC), getResources().getString(
					R.string.COL_FLUX_CARAC),
                    getResources().getString(R.string.COL_SORTIE)};

			// Création de la liste des caracterisations
			Handler h = new Handler(getMainLooper());
			// The table is built in a later pass of the main thread, so the loading panel can show
			// first. The runOnUiThread below runs at once because this is already the UI thread,
			// so the panel may be hidden before all row posts have run.
			h.post(new Runnable() {

				public void run() {

					// Création du tableau contenant toutes les colonnes de la
					// liste des caracterisations
					final TableLayout tblListBon = createTableLayout(
							listCaracterisation, header, header.length);
					// On charge la liste des caracterisations
					svListBon.addView(tblListBon);

					// On retire l'icone de chargement
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							pb.setVisibility(View.GONE);

						}
					});
				}
			});

			// Cache clavier si il est affiche
			ActivityBase.hideKeyboard(ListCaracterisationActivity.this);
		}

	}

	/**
	 * Création du tableau listant les caracterisations
	 * 
	 * @param listCaracterisation
	 * @param headers
	 *            String[] - Tableau contenant les libellé des colonnes
	 * @param ncol
	 *            Number - Nombre de colonnes
	 * @return TableLayout - tableau listant les caracterisations
	 */
	private TableLayout createTableLayout(
			final List<Caracterisation> listCaracterisation,
			final String[] headers, final int ncol) {

		// Si on accede à l'écran directement via le menu, on specifie la colone
		// a triée, et l'ordre croissant
		if (this.idView == -1){
			
			// Pour la colonne date
			this.idView = 0;
			// Opened without a column (from the menu), the list is sorted by date, ascending, and
			// that order is stored in the session so the header arrow matches it.
			SessionUserUtils.setDateCaracterisationAsc(1);
			
		}

		final int valeurAsc;
		
		// Recuperation de l'ordre de tri de la colonne selectionnée (0=DESC ; 1=ASC)
		switch (this.idView) {
		// Each case reads the stored order flag of its column: 0 means descending, any other value
		// means ascending, as used by triListCaracterisation and the header arrows.
		case 0: // Colonne Date reception
			 valeurAsc = SessionUserUtils.getDateCaracterisationAsc();
			break;
		case 1: // Colonne heure reception
			 valeurAsc = SessionUserUtils.getHeureCaracterisationAsc();
			break;
		case 2: // Colonne tournee
			 valeurAsc = SessionUserUtils.getTourneeCaracterisationAsc();
			break;
		case 3: // Colonne client
			 valeurAsc = SessionUserUtils.getClientCaracterisationAsc();
			break;
		case 4: // Colonne commune
			 valeurAsc = SessionUserUtils.getCommuneCaracterisationAsc();
			break;
		case 5: // Colonne flux
			 valeurAsc = SessionUserUtils.getFluxCaracterisationAsc();
			break;
            case 6: // Colonne sortie
                valeurAsc = SessionUserUtils.getSortieCaracterisationAsc();
                break;
		default:
			// Pour la colonne date par defaut
			SessionUserUtils.setDateCaracterisationAsc(1);
			valeurAsc = SessionUserUtils.getNumBonAsc();
			break;
		}

		// Tri de la liste des caracterisations
		triListCaracterisation(listCaracterisation, this.idView, valeurAsc);
		
		// Si la liste n'est pas vide
		if (listCaracterisation != null && !listCaracterisation.isEmpty()) {

			// Définition des paramètres du TableLayout
            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                    new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, // Largeur du
																// conteneur
						ViewGroup.LayoutParams.MATCH_PARENT, // Hauteur du
																// conteneur
						1f)); // Poids du tableau

			// Récupération de la taille de l'écran
			final Display display = getWindowManager().getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			final int width = size.x;

			// Initialisation des paramètres des cellules
			TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
			// Définition des marges par défaut des composants
			// de TableRow.LayoutParams (int left, int top, int right, int
			// bottom)
			tableRowParams.setMargins(1, 1, 1, 1);
			// Définition du poids des composants
			tableRowParams.weight = 1;
			// This width and the width/7 one for rows are overwritten per column further down
			// before any view uses them.
			tableRowParams.width = width / 4;

			// Définition de la hauteur des cellules d'en-tête
			tableRowParams.height = 65;

			// Création de la ligne d'en-tête
			final TableRow ligne = new TableRow(this);

			// Création des cellules d'en-tête
			for (int i = 0; i < headers.length; i++) {
				
				final CustomFontTextView c = new CustomFontTextView(this);

				c.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.appli_ecotm7));

				// Si son id correspond à 0
				if (i == 0) {
					// Alignement à gauche
					c.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				} else { // Sinon
					// Alignement au centre
					c.setGravity(Gravity.CENTER);
				}

				c.setTextColor(Color.WHITE);
				c.setTextSize(20);
				c.setId(i);
				c.setText(headers[i]);
				c.setClickable(true);
				// A click flips the order flag of the clicked column (0 becomes 1, any other value
				// becomes 0) and then restarts the screen with that column as the sort column. The
				// id set just above tells the columns apart.
				c.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						switch (v.getId()) {

						case 0:
							SessionUserUtils.setDateCaracterisationAsc(SessionUserUtils.getDateCaracterisationAsc() != 0 ? 0
									: 1);
							break;

						case 1:
							SessionUserUtils.setHeureCaracterisationAsc(SessionUserUtils.getHeureCaracterisationAsc() != 0 ? 0
									: 1);
							break;

						case 2:
							SessionUserUtils.setTourneeCaracterisationAsc(SessionUserUtils.getTourneeCaracterisationAsc() != 0 ? 0
									: 1);
							break;

						case 3:
							SessionUserUtils.setClientCaracterisationAsc(SessionUserUtils.getClientCaracterisationAsc() != 0 ? 0
									: 1);
							break;

						case 4:
							SessionUserUtils.setCommuneCaracterisationAsc(SessionUserUtils.getCommuneCaracterisationAsc() != 0 ? 0
									: 1);
							break;

						case 5:
							SessionUserUtils.setFluxCaracterisationAsc(SessionUserUtils.getFluxCaracterisationAsc() != 0 ? 0
									: 1);
							break;

                            case 6:
                                SessionUserUtils.setSortieCaracterisationAsc(SessionUserUtils.getSortieCaracterisationAsc() != 0 ? 0
                                        : 1);
                                break;
                        }

						// The new screen reads this id back as ID_VIEW and sorts by it with the
						// flag just toggled.
						refreshActivity(v.getId());

					}

				});

				// Largeurs des cellules
				if (i == 0) {
					// Widths make the seven columns fill the screen. Date is 170, Heure 130 and
					// the last column (Sortie) 130. Flux is width/3 - 100, and the three middle
					// columns share what is left. For example, at width 1080: Flux = 360 - 100 =
					// 260, each middle column = (1080 - 330 - 360) / 3 = 130, and 170 + 130 + 130
					// + 260 + 3×130 = 1080.
					tableRowParams.width = 170;
				} else if (i == 1) {
					tableRowParams.width = 130;
				} else if (i == ncol - 1) {
					tableRowParams.width = 130;
				} else if (i == ncol - 2) { // Flux
					tableRowParams.width = (width / 3) - 100;
				} else {
					tableRowParams.width = (width - 330 - width / 3) / 3;
				}

				c.setWidth(tableRowParams.width);
				c.setMinimumWidth(tableRowParams.width);

				// Only the column currently used for sorting shows an arrow. Its direction comes
				// from the same session flag that triListCaracterisation read.
				if (this.idView == i) {

					switch (this.idView) {
					case 0: // Colonne Date reception
						if (SessionUserUtils.getDateCaracterisationAsc() == 0) {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_desc, 0, 0, 0);
						} else {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_asc, 0, 0, 0);
						}
						break;
					case 1: // Colonne heure reception
						if (SessionUserUtils.getHeureCaracterisationAsc() == 0) {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_desc, 0, 0, 0);
						} else {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_asc, 0, 0, 0);
						}
						break;
					case 2: // Colonne tournee
						if (SessionUserUtils.getTourneeCaracterisationAsc() == 0) {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_desc, 0, 0, 0);
						} else {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_asc, 0, 0, 0);
						}
						break;
					case 3: // Colonne client
						if (SessionUserUtils.getClientCaracterisationAsc() == 0) {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_desc, 0, 0, 0);
						} else {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_asc, 0, 0, 0);
						}
						break;
					case 4: // Colonne commune
						if (SessionUserUtils.getCommuneCaracterisationAsc() == 0) {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_desc, 0, 0, 0);
						} else {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_asc, 0, 0, 0);
						}
						break;
					case 5: // Colonne flux
						if (SessionUserUtils.getFluxCaracterisationAsc() == 0) {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_desc, 0, 0, 0);
						} else {
							c.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.sort_asc, 0, 0, 0);
						}
                            break;
                        case 6: // Colonne sortie
                            if (SessionUserUtils.getSortieCaracterisationAsc() == 0) {
                                c.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.sort_desc, 0, 0, 0);
                            } else {
                                c.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.sort_asc, 0, 0, 0);
                            }
                            break;
					}
				}

				// Ajout des cellules à la ligne
				ligne.addView(c, tableRowParams.width, tableRowParams.height);

			}

			// Ajout de la ligne au tableau
			tblHeader.addView(ligne, tableLayoutParams);

			// Initialisation du tableau pour l'affichage des données
			final TableLayout tableLayout = new TableLayout(this);
			// Columns neither stretch nor shrink, so the fixed per-column widths set in
			// addCaracterisationToTable are kept as they are.
			tableLayout.setStretchAllColumns(false);
			tableLayout.setShrinkAllColumns(false);

			// Initialisation des paramètres des cellules
			final TableRow.LayoutParams paramsLigne = new TableRow.LayoutParams();
			// Définition des marges par défaut des composants
			// de TableRow.LayoutParams (int left, int top, int right, int
			// bottom)
			paramsLigne.setMargins(1, 1, 1, 1);
			// Définition du poids des composants
			paramsLigne.weight = 1;
			paramsLigne.width = width / 7;
			// Définition de la hauteur des cellules
			paramsLigne.height = 65;

			// Si la liste des caracterisations contient au moins 1 élément
			if (!listCaracterisation.isEmpty()) {

				// Row counter used for the white/grey striping. It is copied into the final index
				// below because the row is built later, after this loop has moved on.
				int i = 0;
				
				// Création de chaque ligne
				for (final Caracterisation caracterisation : listCaracterisation) {

					final int index = i;

					// Ajout d'une ligne dans le TableLayout contenant les caracterisations
					final Runnable postRunnable;
					Handler h = new Handler(getMainLooper());
					// Each row is posted on its own to the main looper, so the returned
					// TableLayout is still empty when it is added to the ScrollView. Rows appear
					// as these posts run, in list order.
					h.post(postRunnable = new Runnable() {
						@Override
						public void run() {

							addCaracterisationToTable(caracterisation, ncol, index,
									paramsLigne, tableLayoutParams,
									tableLayout, width);
						}
					});

					i++;

				}
			}

			return tableLayout;
		} else {
			return null;
		}
	}

	/**
	 * Tri de la liste des caracterisations en cours
	 * 
	 * @param listCaracterisation
	 *            List<Caracterisation> - Liste des caracterisations en cours
	 * @param colonneTri
	 *            int - Colonne de tri (date, heure, tournee, client, commune,
	 *            flux, sortie)
	 * @param ascending
	 *            int - 0=Décroissant 1=Croissant
	 */
	private void triListCaracterisation(List<Caracterisation> listCaracterisation,
			int colonneTri, int ascending) {

		// Si la liste contient au moins 2 éléments
		if (listCaracterisation.size() > 1) {

			// Selon la colonne choisie
			switch (colonneTri) {

			case 0:
				// The sort acts on the session list itself, so the new order stays in place for
				// the next screen that reads it. Dates and hours are compared as strings, so the
				// order is that of their text form.
				Collections.sort(listCaracterisation,
						new Comparator<Caracterisation>() {
							public int compare(Caracterisation o1,
									Caracterisation o2) {
								return o1.getDateReception().compareTo(
										o2.getDateReception());
							}
						});
				break;

			case 1:
				Collections.sort(listCaracterisation,
						new Comparator<Caracterisation>() {
							public int compare(Caracterisation o1,
									Caracterisation o2) {
								return o1.getHeureReception().compareTo(
										o2.getHeureReception());
							}
						});
				break;

			case 2:
				Collections.sort(listCaracterisation,
						new Comparator<Caracterisation>() {
							public int compare(Caracterisation o1,
									Caracterisation o2) {
								// The Tournee column shows and sorts on the badge number.
								return o1.getNumBadge().compareTo(
										o2.getNumBadge());
							}
						});
				break;

			case 3:
				Collections.sort(listCaracterisation,
						new Comparator<Caracterisation>() {
							public int compare(Caracterisation o1,
									Caracterisation o2) {
								return o1.getNomClient().compareTo(
										o2.getNomClient());
							}
						});
				break;

			case 4:
				Collections.sort(listCaracterisation,
						new Comparator<Caracterisation>() {
							public int compare(Caracterisation o1,
									Caracterisation o2) {
								// The Commune column shows and sorts on the chantier number.
								return o1.getNumChantier().compareTo(
										o2.getNumChantier());
							}
						});
				break;

			case 5:
				Collections.sort(listCaracterisation,
						new Comparator<Caracterisation>() {
							public int compare(Caracterisation o1,
									Caracterisation o2) {
								return o1.getLibelleArticle().compareTo(
										o2.getLibelleArticle());
							}
						});
				break;

                case 6:
                    Collections.sort(listCaracterisation,
                            new Comparator<Caracterisation>() {
                                public int compare(Caracterisation o1,
                                                   Caracterisation o2) {
                                    // Booleans compared as text put "false" before "true", so
                                    // non-exit entries come first in ascending order.
                                    return String.valueOf(o1.getIsSortie()).compareTo(
                                            String.valueOf(o2.getIsSortie()));
                                }
                            });
                    break;

                default:
				Collections.sort(listCaracterisation,
						new Comparator<Caracterisation>() {
							public int compare(Caracterisation o1,
									Caracterisation o2) {
								return o1.getDateReception().compareTo(
										o2.getDateReception());
							}
						});
				break;
			}

			// On inverse la liste si demandé
			if (ascending == 0) {
				// The descending order is obtained by reversing the ascending sort, so entries
				// with equal keys also swap their relative order.
				Collections.reverse(listCaracterisation);
			}
		}
	}

	/**
	 * Ajout d'une ligne dans le TableLayout contenant les caracterisations
	 */
	private void addCaracterisationToTable(final Caracterisation caracterisation,
			int ncol, int i, final TableRow.LayoutParams paramsLigne,
			final TableLayout.LayoutParams tableLayoutParams,
			TableLayout tableLayout, int width) {

		int paramHauteur;

		final TableRow ligne = new TableRow(this);

		// Si la colonne du flux contient plus de 50 caractères OU que la
		// colonne client ou commune contient plus de 15 caractères
		if ((getDataColumn(caracterisation, 5).length() > 50)
				|| (getDataColumn(caracterisation, 3).length() > 15)
				|| (getDataColumn(caracterisation, 4).length() > 15)) {

			paramHauteur = 75;

		} else {

			paramHauteur = 60;
		}

		// Ajout de toutes les cellules de la ligne
		for (int j = 0; j < ncol; j++) {

			// Largeurs des cellules
			if (j == 0) {
				// Same width rule as the header cells, so data columns line up under their titles.
				paramsLigne.width = 170;
			} else if (j == 1) {
				paramsLigne.width = 130;
			} else if (j == ncol - 1) {
				paramsLigne.width = 130;
			} else if (j == ncol - 2) { // Flux
				paramsLigne.width = (width / 3) - 100;
			} else {
				paramsLigne.width = (width - 330 - width / 3) / 3;
			}

			final CustomFontTextView txt = new CustomFontTextView(this);

			txt.setTextSize(20);
			txt.setText(getDataColumn(caracterisation, j));
			// paramsLigne is shared by every row, so its height and width are set again for each
			// cell rather than kept from a previous row.
			paramsLigne.height = paramHauteur;
			txt.setWidth(paramsLigne.width);
			txt.setMinimumWidth(paramsLigne.width);
			txt.setMaxWidth(paramsLigne.width);

			// Si la ligne est paire OU impaire
			if (i % 2 == 0) {
				// Application d'une couleur blanche
				txt.setBackgroundColor(Color.WHITE);
			} else { // Application d'une couleur grise
				txt.setBackgroundColor(Color.LTGRAY);
			}

			// Mise à jour de la hauteur des lignes du tableau
			txt.setHeight(paramHauteur);

			// Gestion des colonnes avec contenu sur 60px ou 75px
			if (paramHauteur != 60) {

				// Si son id correspond à 0
				if (j == 0) {
					// Alignement en haut à gauche
					txt.setGravity(Gravity.TOP | Gravity.LEFT);
				} else { // Sinon
					// Alignement en haut au centre
					txt.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				}
			} else {

				// Si son id correspond à 0
				if (j == 0) {
					// Alignement à gauche
					txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				} else { // Sinon
					// Alignement au centre
					txt.setGravity(Gravity.CENTER);
				}
			}

			ligne.addView(txt, paramsLigne.width, paramHauteur);

		}

		// Ajout de la ligne au tableau
		tableLayout.addView(ligne, tableLayoutParams);

		/* Traitement au click d'une ligne */
		ligne.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Cache clavier si il est affiche
				ActivityBase.hideKeyboard(ListCaracterisationActivity.this);

				// Si l'application n'a pas accès à Internet
				if (!Utils.isHostOnline(ListCaracterisationActivity.this)) {

					Intent mainDetectConn = new Intent(getApplicationContext(),
							DetectionConnectionActivity.class);
					startActivity(mainDetectConn);

				} else {

					// URL du WS
					String url = Utils.getUrlServer(ListCaracterisationActivity.this)
					 + URL_GET_LIST_ARTICLE_CARACTERISATION
					 + caracterisation.getClefArticle() + "/" + caracterisation.getIsSortie();

					Log.e("urlTri", "urlTri : " + url);

					JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
							Request.Method.GET, url, null,
							new Response.Listener<JSONArray>() {

								@Override
								public void onResponse(JSONArray response) {

									try {

										JSONObject obj;

										List<Article> listeArticle = new ArrayList<Article>();

										// An empty or null response still leads to the next
										// screen, with an empty article list.
										if (response != null
												&& response.length() > 0) {

											for (int i = 0; i < response
													.length(); i++) {

												obj = response.getJSONObject(i);

												// Récupération attributs Article
												int clefArticle = obj
														.getInt("clefArticle");
												String uniteArticle = obj
														.getString("uniteArticle");
												String codeArticle = obj
														.getString("codeArticle");
												String libelleArticle = obj
														.getString("libelleArticle");

												// Création objet Article
												Article articleAAjouter = new Article();
												articleAAjouter
														.setClefArticle(clefArticle);
												articleAAjouter
														.setLibelleUnite(uniteArticle);
												articleAAjouter
														.setCodeArticle(codeArticle);
												articleAAjouter
														.setLibelleArticle(libelleArticle);
												listeArticle.add(articleAAjouter);

											}

										}

										Gson gson = new Gson();

										// Vidage du Textarea des notes
										// modificaions
										SessionUserUtils.setTxtNonConf("");
										// Vidage du Textarea des notes
										// commentaires
										SessionUserUtils.setTxtInfoCom("");
										// Sauvegarde de la liste d'articles
										SessionUserUtils.setListArticleLigne(listeArticle);
										// Initialisation de la date et heure
										// de fin
										Date curDate = new Date();
										SimpleDateFormat formatEndTime = new SimpleDateFormat(
												"HH:mm:ss");
										SimpleDateFormat formatDate = new SimpleDateFormat(
												"dd/MM/yyyy");
										// The current date and time are stored in the session when
										// the characterisation is opened, not when the request was
										// sent.
										SessionUserUtils
												.setDateCaracterisation(formatDate
														.format(curDate));
										SessionUserUtils
												.setHeureCaracterisation(formatEndTime
														.format(curDate));

										// Lancement de l'activité
										// FenetreTriCaracterisationEntrante
										Intent mainCaracterisation = new Intent(
												getApplicationContext(),
												FenetreTriCaracterisationEntrante.class);
										// The clicked entry is passed as JSON text, and the next
										// screen has to parse it back with the same
										// Caracterisation layout.
										mainCaracterisation.putExtra(
												"caracterisation",
												gson.toJson(caracterisation));
										startActivity(mainCaracterisation);

									} catch (JSONException e) {
										// faudra gérer

									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// faudra gérer
								}
							});
					ECOTMApplication.getInstance().addToRequestQueue(
							jsonArrayRequest, 1500);

				}

			}
		});
	}

	/**
	 * Retourne la chaine de caractère du champ souhaité
	 */
	private String getDataColumn(final Caracterisation caracterisation, int i) {

		// Null fields become "" so that the length checks in addCaracterisationToTable and the cell text
		// never see null. The index follows the header order, 0 to 6; any other index throws.
		final String[] mColumns = { "",// Date
				"",// Heure
				"",// Tournee
				"",// Client
				"",// Commune
				"",// Flux
                "", //Sortie
		};

		mColumns[0] = caracterisation.getDateReception() == null ? ""
				: caracterisation.getDateReception();
		mColumns[1] = caracterisation.getHeureReception() == null ? ""
				: caracterisation.getHeureReception();
		mColumns[2] = caracterisation.getNumBadge() == null ? ""
				: caracterisation.getNumBadge();
		mColumns[3] = caracterisation.getNomClient() == null ? ""
				: caracterisation.getNomClient();
		mColumns[4] = caracterisation.getNumChantier() == null ? ""
				: caracterisation.getNumChantier();
		mColumns[5] = caracterisation.getLibelleArticle() != null ? caracterisation
				.getLibelleArticle() : "";
		// The exit flag is shown as "Oui" or "Non".
		mColumns[6] = caracterisation.getIsSortie() ?  "Oui" : "Non";

		return mColumns[i];
	}

	/**
	 * Reconstruction de l'activité ListCaracterisationActivity après tri
	 */
	private void refreshActivityCaracterisation(int idView) {

		// On lance pas de transition
		overridePendingTransition(0, 0);

		// Création du nouvel Intent pour l'ecran ListCaracterisationActivity
		Intent intent = new Intent(ListCaracterisationActivity.this, ListCaracterisationActivity.class);

		Bundle b = new Bundle();
		// On ajoute l'ID de la colonne courante pour le tri
		b.putInt("ID_VIEW", idView);
		intent.putExtras(b);

		// Lancement de l'activité ListCaracterisationActivity, a la place de celle-ci
		startActivity(intent);
		finish();
	}

	/*
	 * ----------------------------------- FIN CARACTERISATION ----------------------------
	 */

	/*
	 * ---------------------------------------------------------- GESTION
	 * REDIRECTION ----------------------------------------------------------
	 */

	/**
	 * Action sur le bouton back du terminal
	 */
	@Override
	public void onBackPressed() {
		// On redirige vers l'écran de saisie du badge
		Intent mainBadge = new Intent(this,
				BadgeNFCActivity.class);
		// Back always opens the badge screen instead of going back through the sort restarts
		// stacked on top of each other.
		startActivity(mainBadge);
	}

	/*
	 * ----------------------------------------------------------------------
	 * --------------------------------------------------------- FIN GESTION
	 * REDIRECTION ---------------------------------------------------------
	 * ----------------------------------------------------------------------
	 * -----
	 */

}
