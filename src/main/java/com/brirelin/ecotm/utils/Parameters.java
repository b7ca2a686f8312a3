package com.brirelin.ecotm.utils;

/**
 * Constants are implicitly public static final in an interface; any class implementing it can use
 * them unqualified.
 */
public interface Parameters {

	/*
	 * Liste des paramètres de l'application
	 */
	
	// Nom du fichier qui contient la liste des paramètres de l'application
	final String IP_FILENAME = "param_ecotm.log";										
	
	// Nom du fichier qui contient la liste des sessions 
	final String LOG_FILENAME = "session_ecotm.log";									
	
	// Nom du for Logcat
	final String log_filename = "LogCat"; 																
	
	// Separateur pour enregistrer le log
	final String log_filename_separateur = "-"; 														
	
	// Prefix URL
	final String TXT_PREFIX_URL = "http://";
	/**
	 * Callers choose this prefix or TXT_PREFIX_URL; it must match the isUrlSecure flag passed to
	 * AppStatus, or the HttpsURLConnection cast fails.
	 */
	final String TXT_PREFIX_URL_SECURISE = "https://";

	// Baser de l'URL pour les webservices
	final String BASE_URL = "EcoMobile/rest/ecomobile/ecotrimobile/";

	
	/*
	 * Token pour le JSON Object récupéré
	 */
	final String TAG_ECOTM = "EcoTM";											// Objet JSON principale
	
	/**
	 * JSON keys must match the server payload exactly, case included; renaming one breaks parsing
	 * silently.
	 */
	final String TAG_LIST_PARAM = "listParamEcotm";
	final String TAG_PARAM_CLEF = "clefParamEcotm";
	final String TAG_PARAM_ACTIF = "actif";	
	final String TAG_PARAM = "param";
	
	final String TAG_LIST_BADGE_PONT = "listBadgePont";
	final String TAG_BON = "bon";
	final String TAG_NUM_BON = "numBon";
	final String TAG_CLEF_BON = "clefBon";
	final String TAG_LIGNE_BON = "ligneBon";
	final String TAG_CLEF_LIGNE_BON = "clefLigneBon";
	final String TAG_CLEF_CLIENT = "clefClient";
	final String TAG_CLEF_CAMION = "clefCamion";
	final String TAG_CLEF_CAMION_CLIENT = "clefCamionClient";
	final String TAG_CLEF_CAMION_TRANSPORTEUR = "clefCamionTransporteur";
	final String TAG_IMM_CAMION = "immatriculation";
	final String TAG_NOM_CHAUFFEUR = "nomChauffeur";
	final String TAG_QUANTITE_P1 = "quantiteP1";
	final String TAG_NOM_CLIENT = "nomClient";
	final String TAG_LIST_CLIENT = "listClient";
	
	/**
	 * Several keys share a value with keys below, such as clefArticle and clefBon, because the
	 * same field name appears in different JSON objects.
	 */
	final String TAG_NOM_CLIENT_BON = "nom";
	final String TAG_CLEF_ARTICLE = "clefArticle";
	final String TAG_QUANTITE = "quantite";
	final String TAG_CODE_ARTICLE = "codeArticle";
	final String TAG_LIBELLE_ARTICLE = "libelleArticle";
	final String TAG_UNITE_ARTICLE = "uniteArticle";
	
	final String TAG_LIST_ARTICLE = "listArticle";
	final String TAG_LIST_CAMION = "listCamion";
	final String TAG_CAMION = "camion";
	
	
	final String TAG_LIST_CHANTIER = "listChantier";
	final String TAG_CHANTIER_CLEF = "clefChantier";
	final String TAG_CHANTIER_NUM = "numChantier";
	final String TAG_CHANTIER_VILLE = "villeChantier";
	final String TAG_CLIENT = "client";
	
	final String TAG_PONT_BASCULE = "pontBascule";
	
	final String TAG_LIST_CARACTERISATION = "listCaracterisation"; 
	
	final String TAG_ARTICLE = "article";
	/**
	 * The ARTL keys read the article line objects inside TAG_ARTICLE; they duplicate the plain
	 * keys on purpose so each parser keeps its own names.
	 */
	final String TAG_ARTL_CLEF_ARTICLE = "clefArticle";
	final String TAG_ARTL_CLEF_BON = "clefBon";
	final String TAG_ARTL_CLEF_LIGNE_BON = "clefLigneBon";
	final String TAG_ARTL_CODE_ARTICLE = "codeArticle";
	final String TAG_ARTL_LIBELLE = "libelle";
	final String TAG_ARTL_QUANTITE = "quantite";
	final String TAG_ARTL_POURCENTAGE = "pourcentage";
	final String TAG_ARTL_LIBELLE_UNITE = "libelleUnite";
	final String TAG_ARTL_CLEF_UNITE = "clefUnite";
	
	
	// Fichier de signature
	final String FILENAME_SIGN = "sign_ecotmmobile_app";
	
	// Couleur global des textes
	final String text_color_global = "#7F7F80";							// Couleur global des textes
	
	// URL du webservice pour identification
	final String URL_JSON_USER = BASE_URL + "get/user/";
	
	// URL du webservice pour récupérer la liste des paramètres appliquer
	final String URL_JSON_PARAMETRE = BASE_URL + "get/article";
	
	// URL du webservice pour envoyer les données de prelevement realise
	final String URL_SEND_PRELEVEMENT = BASE_URL + "save_prelevement_realise/";
	
	// URL du webservice pour envoyer les données de motif de non prelevement
	final String URL_SEND_MOTIF_NON_PRELEVEMENT = BASE_URL + "save_motif_non_prelevement/";
	
	// URL du FTP du serveur et du login / mot de passe
	final String ftp_host = "203.0.113.10";					// FTP ecotm
	/**
	 * FTP credentials are compile-time constants and are inlined into any class that reads them,
	 * so changing them means rebuilding those classes.
	 */
	final String ftp_login = "FTP_LOGIN";
	final String ftp_pwd = "FTP_PASSWORD";
	
	// URL d'envoi du log du terminal
	final String URL_SEND_LOG = BASE_URL + "send/log/";
	
	// URL d'envoi de la signature à partir de terminal
	final String URL_SEND_SIGNATURE = BASE_URL + "send/signature/";
	
	// URL d'envoi de l'image Non Conforme à partir de terminal
	final String URL_SEND_IMAGE = BASE_URL + "send/image/";
	
	// URL d'envoi d'un email contenant  'html, image,..)  à partir de terminal
	final String URL_SEND_MAIL_RECEPTION = BASE_URL + "send/mail/reception/";
	
	//URL du web service pour récuperer les articles entrents selon la tournee du chauffeur
	final String URL_JSON_DATA = BASE_URL + "get/list/entree/";
	
	//URL du web service pour récuperer les articles selon la tournee du chauffeur, pour le module de réception
	final String URL_GET_LIST_ARTICLE_RECEPTION = BASE_URL + "get/list/article/reception/";
	
	//URL du web service pour récuperer les articles selon la tournee du chauffeur, pour le module de caractérisation
	final String URL_GET_LIST_ARTICLE_CARACTERISATION = BASE_URL + "get/list/article/caracterisation/";
	
	//URL du web service pour récuperer les caractérisations
	final String URL_JSON_LIST_TRI = BASE_URL + "get/list/tri/";
	
	//URL du web service pour vérifier si le badge existe
	final String URL_VERIF_BADGE = BASE_URL + "verif/badge/";
	
	//URL du web service pour vérifier si le code de caracterisation existe
	final String URL_VERIF_CARACTERISATION = BASE_URL + "verif/caracterisation/";
	
	//URL du web pour enregistrer le bon de livraison du module réception
	final String URL_SEND_TRI_RECEPTION = BASE_URL + "save_tri_reception/";
	
	//URL du web pour enregistrer le bon de livraison du module de caractérisation
	final String URL_SEND_TRI_CARACTERISATION = BASE_URL + "save_tri_caracterisation/";
	
	//URL du web service pour récuperer les camions du client
	final String URL_JSON_LIST_CAMION_CLIENT = BASE_URL + "get/list/camionClient/";
	
	//URL du web pour enregistrer le tri
	final String URL_SEND_TRI = BASE_URL + "save_tri/";
	
	//URL du web pour récuperer la version en cours de l'application
	final String URL_VERSION = BASE_URL + "get/version";
	
	//URL du web service d'envoi de l'image des non conformité selons les types des articles
	final String URL_SEND_IMAGE_CARACTERISATION = BASE_URL + "send/image/caracterisation";

}
