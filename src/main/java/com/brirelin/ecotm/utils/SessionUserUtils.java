package com.brirelin.ecotm.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.BadgePont;
import com.brirelin.ecotm.dao.Camion;
import com.brirelin.ecotm.dao.Caracterisation;
import com.brirelin.ecotm.dao.Chantier;
import com.brirelin.ecotm.dao.Client;
import com.brirelin.ecotm.dao.Entree;
import com.brirelin.ecotm.dao.ParamEcoTM;
import com.brirelin.ecotm.dao.PontBascule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Constants used below but not declared here, such as the URL prefixes, IP_FILENAME and
 * FILENAME_SIGN, reach this class through the Parameters interface it implements.
 */
public class SessionUserUtils implements Parameters  {

	/**
	 * Starts empty; setListEntree may store null, and getListEntree then replaces it with a new
	 * empty list.
	 */
	private static List<Entree> listEntree = new ArrayList<>();
	private static List<Client> listClientSearch = new ArrayList<>();
	private static List<Camion> listCamionSearch = new ArrayList<>();
	private static List<Article> listArticleSearch = new ArrayList<>();
	private static List<Chantier> listChantierSearch = new ArrayList<>();
	/**
	 * Stays null until a caller selects a truck; the getter does no null substitution.
	 */
	private static Camion camionSelected;
	private static Client clientSelected;

	/**
	 * Paging counters for the entry list, both starting at 0.
	 */
	private static int nbTotalEntree = 0;
	private static int numCurrentPage = 0;

	private static boolean parameterLoaded = false;

	/**
	 * Connection settings that getMpPreferences fills from the saved URL file; each getter turns a
	 * null value into "".
	 */
	private static String ipParam = "";
	private static String portParam = "";
	private static boolean isHttps = false;
	private static String urlServeurParam = "";

	/**
	 * setLogin maps null to "" and the field starts as "", so getLogin never returns null.
	 */
	private static String username = "";
	/**
	 * setPassword stores null as given; only getPassword turns it back into "".
	 */
	private static String pwd = "";

	private static String androidDeviceID = "";
	private static int networkType;

	private static List<Article> listArticleLigne = new ArrayList<>();
	private static boolean isRefreshAutoStart;
	private static boolean isRefreshStart;
    private static boolean isLogStarting;
	private static boolean declassement;
	private static boolean nonConformite;
	private static boolean requalification;
	private static String suiteParams = "";
	private static boolean missingUrlOrPort = false;
	private static boolean userSessionDeconnect = false;
	private static boolean paramConfirmValidation = false;
	private static String infosMiseAJour;
	/**
	 * Starts at -1 rather than 0, so 0 set by a caller can be told apart from never set.
	 */
	private static int posDebut = -1;
	/**
	 * These system handles are only stored here; nothing in this class acquires, releases or
	 * closes them.
	 */
	private static PowerManager.WakeLock currentWL;
	private static SQLiteDatabase currentDB;
	private static String currentNumBenneDeposeeSaisie;
	private static String currentNumBenneRetireeSaisie;
	private static boolean isInfosFicheArticleRemplit;
	private static boolean isInfosFichePrestationRemplit;
	private static boolean isCommandQuit = false;
	/**
	 * Null until first read; getMpListinterne then creates a HashMap.
	 */
	private static Map<String, String> mpListinterne;
	private static String clefMouvementEnCours = "";
	private static boolean isSaveBitmap = false;
	private static boolean isLocationEnabled = false;
	private static int clefCamion = 0;
	private static boolean isMissingParameter = false;
	private static boolean isConnected = false;
	private static int clefChauffeur;
	private static int currentClefBon = 0;
	private static int currentClefLigneBon = 0;
	private static long currentIdEcotri = 0;
	private static boolean currentIsBlock = false;
	private static String typeUser = "";
    private static double currentLatitude = 0;
	private static double currentLongitude = 0;
	/**
	 * Created on the first getMpPreferences call or replaced through setMpPreferences; both paths
	 * keep one shared map that later calls overwrite.
	 */
	private static HashMap<String, String> mpPreferences;
	/**
	 * When null, getDtlastrefresh stores the time of that read, so the value stays fixed at the
	 * first read instead of following the clock.
	 */
	private static Date dtLastRefresh;
	private static int indexPourcentageSelectionne;
	private static String logContent = "";
	/**
	 * Unlike most lists here it starts null; getListClefBon creates it on first use.
	 */
	private static ArrayList<Long> listClefBon = null;
	private static boolean isBonValide = false;
	private static String txtNonConf = "";
	private static String txtInfoCom = "";
	private static int currentIdEditTextNFC = 0;
	private static List<ParamEcoTM> listParam = new ArrayList<>();
	private static KeyguardManager.KeyguardLock currentKL;
	private static KeyguardManager currentKM;
	private static int clefBadgePontReception;
	private static String numTourneeReception;
	private static String dateReception;
	private static String heureReception;
	private static String infosChauffeurCourant = "";
	private static Client clientReception;
	private static Chantier chantierReception;
	private static String immatriculationReception;
	private static Article articleReception;
	private static String motifNonPrelevement;
	private static List<Caracterisation> listCaracterisation = new ArrayList<>();
	/**
	 * Sort-direction flags for the characterisation list columns, one int per column, all starting
	 * at 0.
	 */
	private static int dateCaracterisationAsc = 0;
	private static int heureCaracterisationAsc = 0;
	private static int tourneeCaracterisationAsc = 0;
	private static int clientCaracterisationAsc = 0;
	private static int communeCaracterisationAsc = 0;
	private static int fluxCaracterisationAsc = 0;
	private static int sortieCaracterisationAsc = 0;
	private static Caracterisation caracterisationSelected;
	private static String acceptationCollecte = "";
	private static String dateCaracterisation;
	private static String heureCaracterisation;
	private static List<BadgePont> listBadgePont = new ArrayList<>();
	/**
	 * Weights of the current characterisation, all 0 until set.
	 */
	private static double tareCaracterisation = 0;
	private static double netCaracterisation = 0;
	private static double brutCaracterisation = 0;
	private static int currentIdEditTextPeseeBluetooth = 0;
	private static PontBascule pontBasculeUser;
    private static String versionServeur = "";
    private static String versionAppli = "";
	private static boolean incompatibleVersion = false;
	private static boolean askedForPermissions = false;


	/**
	 * Returns the live stored list, not a copy, so changes made through it are seen by every other
	 * caller.
	 */
	public static List<Entree> getListEntree() {
		if(listEntree == null) listEntree = new ArrayList<>();
		return listEntree;
	}
	
	/**
	 * Accepts null; the next getListEntree call replaces it with an empty list.
	 */
	public static void setListEntree(List<Entree> listEntree) {
		SessionUserUtils.listEntree = listEntree;
	}

	/**
	 * Unlike getListEntree, this and the other search-list getters return null if a caller has
	 * stored null.
	 */
	public static List<Client> getListClientSearch() {
		return listClientSearch;
	}
	
	public static void setListClientSearch(List<Client> listClientSearch) {
		SessionUserUtils.listClientSearch = listClientSearch;
	}

	public static List<Camion> getListCamionSearch() {
		return listCamionSearch;
	}

	public static void setListCamionSearch(List<Camion> listCamionSearch) {
		SessionUserUtils.listCamionSearch = listCamionSearch;
	}

	public static List<Article> getListArticleSearch() {
		return listArticleSearch;
	}

	public static void setListArticleSearch(List<Article> listArticleSearch) {
		SessionUserUtils.listArticleSearch = listArticleSearch;
	}

	public static List<Chantier> getListChantierSearch() {
		return listChantierSearch;
	}

	public static void setListChantierSearch(List<Chantier> listChantierSearch) {
		SessionUserUtils.listChantierSearch = listChantierSearch;
	}

	public static Camion getCamionSelected() {
		return camionSelected;
	}

	public static void setCamionSelected(Camion camionSelected) {
		SessionUserUtils.camionSelected = camionSelected;
	}

	public static Client getClientSelected() {
		return clientSelected;
	}

	public static void setClientSelected(Client clientSelected) {
		SessionUserUtils.clientSelected = clientSelected;
	}

	public static int getNbTotalEntree() {
		return nbTotalEntree;
	}

	public static void setNbTotalEntree(int nbTotalEntree) {
		SessionUserUtils.nbTotalEntree = nbTotalEntree;
	}

	public static int getNumCurrentPage() {
		return numCurrentPage;
	}

	public static void setNumCurrentPage(int numCurrentPage) {
		SessionUserUtils.numCurrentPage = numCurrentPage;
	}

	public static boolean isParameterLoaded() {
		return parameterLoaded;
	}

	public static void setParameterLoaded(boolean parameterLoaded) {
		SessionUserUtils.parameterLoaded = parameterLoaded;
	}

	/**
	 * Writes "" back into the field when it is null, so later direct reads of ipParam also see "".
	 */
	public static String getIpParam() {
		if(ipParam == null) ipParam = "";
		return ipParam;
	}

	public static void setIpParam(String ipParam) {
		SessionUserUtils.ipParam = ipParam;
	}

	public static String getPortParam() {
		if(portParam == null) portParam = "";
		return portParam;
	}

	public static void setPortParam(String portParam) {
		SessionUserUtils.portParam = portParam;
	}

	/**
	 * getMpPreferences does not update this field; it computes its own https flag and puts it only
	 * into the preferences map.
	 */
	public static boolean isIsHttps() {
		return isHttps;
	}

	public static void setIsHttps(boolean isHttps) {
		SessionUserUtils.isHttps = isHttps;
	}

	public static String getUrlServeurParam() {
		if(urlServeurParam==null) urlServeurParam = "";
		return urlServeurParam;
	}

	public static void setUrlServeurParam(String urlServeurParam) {
		SessionUserUtils.urlServeurParam = urlServeurParam;
	}

	public static String getLogin() {
		return username;
	}

    /**
     * A null name is stored as "", keeping getLogin non-null.
     */
    public static void setLogin(String name) {
        username = name == null ? "" : name;
    }

	/**
	 * Normalises a null password to "" and stores it, since setPassword accepts null.
	 */
	public static String getPassword() {
		if(pwd == null) pwd = "";
		return pwd;
	}

	public static void setPassword(String pwd) {
		SessionUserUtils.pwd = pwd;
	}

	/**
	 * Same lazy-empty rule as getListEntree: a null field becomes a new stored empty list.
	 */
	public static List<Article> getListArticleLigne() {
		if(listArticleLigne == null) listArticleLigne = new ArrayList<>();
		return listArticleLigne;
	}

	public static void setListArticleLigne(List<Article> listArticleLigne) {
		SessionUserUtils.listArticleLigne = listArticleLigne;
	}

	public static boolean isDeclassement() {
		return declassement;
	}

	public static void setDeclassement(boolean declassement) {
		SessionUserUtils.declassement = declassement;
	}

	public static boolean isNonConformite() {
		return nonConformite;
	}

	public static void setNonConformite(boolean nonConformite) {
		SessionUserUtils.nonConformite = nonConformite;
	}

	public static boolean isRequalification() {
		return requalification;
	}

	public static void setRequalification(boolean requalification) {
		SessionUserUtils.requalification = requalification;
	}

	public static String getSuiteParams() {
		if(suiteParams==null) suiteParams = "";
		return suiteParams;
	}

	public static void setSuiteParams(String suiteParams) {
		SessionUserUtils.suiteParams = suiteParams;
	}

	public static boolean isMissingUrlOrPort() {
		return missingUrlOrPort;
	}

	public static void setMissingUrlOrPort(boolean missingUrlOrPort) {
		SessionUserUtils.missingUrlOrPort = missingUrlOrPort;
	}

	public static boolean isUserSessionDeconnect() {
		return userSessionDeconnect;
	}

	public static void setUserSessionDeconnect(boolean userSessionDeconnect) {
		SessionUserUtils.userSessionDeconnect = userSessionDeconnect;
	}

	public static boolean isParamConfirmValidation() {
		return paramConfirmValidation;
	}

	public static void setParamConfirmValidation(boolean paramConfirmValidation) {
		SessionUserUtils.paramConfirmValidation = paramConfirmValidation;
	}

	public static String getInfosMiseAJour() {
		return infosMiseAJour;
	}

	public static void setInfosMiseAJour(String infosMiseAJour) {
		SessionUserUtils.infosMiseAJour = infosMiseAJour;
	}

	public static int getPosDebut() {
		return posDebut;
	}

	public static void setPosDebut(int posDebut) {
		SessionUserUtils.posDebut = posDebut;
	}

	public static PowerManager.WakeLock getCurrentWL() {
		return currentWL;
	}

	public static void setCurrentWL(PowerManager.WakeLock currentWL) {
		SessionUserUtils.currentWL = currentWL;
	}

	public static SQLiteDatabase getCurrentDB() {
		return currentDB;
	}

	public static void setCurrentDB(SQLiteDatabase currentDB) {
		SessionUserUtils.currentDB = currentDB;
	}

	public static KeyguardManager.KeyguardLock getCurrentKL() {
		return currentKL;
	}

	public static void setCurrentKL(KeyguardManager.KeyguardLock currentKL) {
		SessionUserUtils.currentKL = currentKL;
	}

	public static KeyguardManager getCurrentKM() {
		return currentKM;
	}

	public static void setCurrentKM(KeyguardManager currentKM) {
		SessionUserUtils.currentKM = currentKM;
	}

	public static String getCurrentNumBenneDeposeeSaisie() {
		return currentNumBenneDeposeeSaisie;
	}

	public static void setCurrentNumBenneDeposeeSaisie(String currentNumBenneDeposeeSaisie) {
		SessionUserUtils.currentNumBenneDeposeeSaisie = currentNumBenneDeposeeSaisie;
	}

	public static String getCurrentNumBenneRetireeSaisie() {
		return currentNumBenneRetireeSaisie;
	}

	public static void setCurrentNumBenneRetireeSaisie(String currentNumBenneRetireeSaisie) {
		SessionUserUtils.currentNumBenneRetireeSaisie = currentNumBenneRetireeSaisie;
	}

	public static boolean isInfosFicheArticleRemplit() {
		return isInfosFicheArticleRemplit;
	}

	public static void setInfosFicheArticleRemplit(boolean isInfosFicheArticleRemplit) {
		SessionUserUtils.isInfosFicheArticleRemplit = isInfosFicheArticleRemplit;
	}

	public static boolean isInfosFichePrestationRemplit() {
		return isInfosFichePrestationRemplit;
	}

	public static void setInfosFichePrestationRemplit(boolean isInfosFichePrestationRemplit) {
		SessionUserUtils.isInfosFichePrestationRemplit = isInfosFichePrestationRemplit;
	}

	public static boolean isCommandQuit() {
		return isCommandQuit;
	}

	public static void setCommandQuit(boolean isCommandQuit) {
		SessionUserUtils.isCommandQuit = isCommandQuit;
	}

	/**
	 * Creates and stores an empty HashMap when the field is null, so callers can put entries
	 * straight away.
	 */
	public static Map<String, String> getMpListinterne() {
		if(mpListinterne == null) mpListinterne = new HashMap<>();
		return mpListinterne;
	}

	public static void setMpListinterne(Map<String, String> mpListinterne) {
		SessionUserUtils.mpListinterne = mpListinterne;
	}

	public static boolean isSaveBitmap() {
		return isSaveBitmap;
	}

	public static void setSaveBitmap(boolean isSaveBitmap) {
		SessionUserUtils.isSaveBitmap = isSaveBitmap;
	}

	public static int getClefCamion() {
		return clefCamion;
	}

	public static void setClefCamion(int clefCamion) {
		SessionUserUtils.clefCamion = clefCamion;
	}

	public static boolean isLocationEnabled() {
		return isLocationEnabled;
	}

	public static void setLocationEnabled(boolean isLocationEnabled) {
		SessionUserUtils.isLocationEnabled = isLocationEnabled;
	}

	public static boolean isMissingParameter() {
		return isMissingParameter;
	}

	public static void setMissingParameter(boolean isMissingParameter) {
		SessionUserUtils.isMissingParameter = isMissingParameter;
	}

	public static boolean isConnected() {
		return isConnected;
	}

	public static void setConnected(boolean isConnected) {
		SessionUserUtils.isConnected = isConnected;
	}

	public static int getCurrentClefBon() {
		return currentClefBon;
	}

	public static void setCurrentClefBon(int currentClefBon) {
		SessionUserUtils.currentClefBon = currentClefBon;
	}

	public static int getCurrentClefLigneBon() {
		return currentClefLigneBon;
	}

	public static void setCurrentClefLigneBon(int currentClefLigneBon) {
		SessionUserUtils.currentClefLigneBon = currentClefLigneBon;
	}

	public static long getCurrentIdEcotri() {
		return currentIdEcotri;
	}

	public static void setCurrentIdEcotri(long currentIdEcotri) {
		SessionUserUtils.currentIdEcotri = currentIdEcotri;
	}

	/**
	 * Reads the same field as isCurrentIsBlock further down; both return currentIsBlock.
	 */
	public static boolean getCurrentIsBlock() {
		return currentIsBlock;
	}

	public static void setCurrentIsBlock(boolean currentIsBlock) {
		SessionUserUtils.currentIsBlock = currentIsBlock;
	}

	public static boolean isRefreshStart() {
		return isRefreshStart;
	}

	public static void setRefreshStart(boolean isRefreshStart) {
		SessionUserUtils.isRefreshStart = isRefreshStart;
	}

	public static boolean isRefreshAutoStart() {
		return isRefreshAutoStart;
	}

	public static void setRefreshAutoStart(boolean isRefreshAutoStart) {
		SessionUserUtils.isRefreshAutoStart = isRefreshAutoStart;
	}

    public static boolean isLogStarting() {
        return isLogStarting;
    }

    public static void setLogStarting(boolean isLogStarting) {
        SessionUserUtils.isLogStarting = isLogStarting;
    }

    public static double getCurrentLatitude() {
		return currentLatitude;
	}

	public static void setCurrentLatitude(double currentLatitude) {
		SessionUserUtils.currentLatitude = currentLatitude;
	}

	public static double getCurrentLongitude() {
		return currentLongitude;
	}

	public static void setCurrentLongitude(double currentLongitude) {
		SessionUserUtils.currentLongitude = currentLongitude;
	}

	/**
	 * The first read of a null value fixes the date to that moment; later reads return the same
	 * instant until setDtLastRefresh changes it.
	 */
	public static Date getDtlastrefresh() {
		if(dtLastRefresh == null) dtLastRefresh = new Date();
		return dtLastRefresh;
	}

	public static void setDtLastRefresh(Date dtLastRefresh) {
		SessionUserUtils.dtLastRefresh = dtLastRefresh;
	}

	public static boolean isValidIPV4(final String ip) {
		return IPV4_PATTERN.matcher(ip).matches();
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, blanks, decimals and values beyond
	 * int range, so "-5" gives true while " 5", "1.5" and "3000000000" give false.
	 */
	public static boolean isNumeric(String str) {
	  try  {
	    Integer.parseInt(str);
	  } catch(NumberFormatException nfe) {
	    return false;
	  }
	  return true;
	}

	/**
	 * Three octet-plus-dot groups followed by a last octet; each octet matches an optional 0 or 1
	 * before one or two digits, 200 to 249, or 250 to 255, so "199" and "099" pass but "256" does
	 * not.
	 */
	private static final String IPV4_REGEX = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
	private static Pattern IPV4_PATTERN = Pattern.compile(IPV4_REGEX);

	public static String createURLWithPortAndIP(boolean https, String ip) {
		String protocol = (https) ? TXT_PREFIX_URL_SECURISE : TXT_PREFIX_URL;

		return protocol + ip +"/";
	}

	public static String getLogContent() {
		return logContent;
	}

	public static void setLogContent(String logContent) {
		SessionUserUtils.logContent = logContent;
	}

	public static ArrayList<Long> getListClefBon() {
		if(listClefBon == null) listClefBon = new ArrayList<>();
		return listClefBon;
	}

	public static void setListClefBon(ArrayList<Long> listClefBon) {
		SessionUserUtils.listClefBon = listClefBon;
	}

	public static String getAndroidDeviceID() {
		return androidDeviceID;
	}

	public static void setAndroidDeviceID(String androidDeviceID) {
		SessionUserUtils.androidDeviceID = androidDeviceID;
	}

	public static int getNetworkType() {
		return networkType;
	}
	
	public static void setNetworkType(int networkType) {
		SessionUserUtils.networkType = networkType;
	}

	public static int getClefChauffeur() {
		return clefChauffeur;
	}

	public static void setClefChauffeur(int clefChauffeur) {
		SessionUserUtils.clefChauffeur = clefChauffeur;
	}

	public static String getTypeUser() {
		return typeUser;
	}

	public static void setTypeUser(String typeUser) {
		SessionUserUtils.typeUser = typeUser;
	}

	public static String getClefMouvementEnCours() {
		return clefMouvementEnCours;
	}

	public static void setClefMouvementEnCours(String clefMouvementEnCours) {
		SessionUserUtils.clefMouvementEnCours = clefMouvementEnCours;
	}

	public static String getInfosChauffeurCourant() {
		return infosChauffeurCourant;
	}

	public static void setInfosChauffeurCourant(String infosChauffeurCourant) {
		SessionUserUtils.infosChauffeurCourant = infosChauffeurCourant;
	}

	/**
	 * The username and pwd parameters hide the static fields of the same names, so the map gets
	 * the values passed in, not the stored credentials. The file is read only when external
	 * storage reports mounted; otherwise sContent stays "" and ipParam and portParam keep their
	 * earlier values.
	 */
	public static HashMap<String, String> getMpPreferences(Context ctx, String username, String pwd) {
		if(mpPreferences == null) mpPreferences = new HashMap<String, String>();

		String sContent = "";
		boolean isHttps = false;

		try {
			// Read mode: the call returns the file's lines joined, or "" if reading fails, because
			// saveSessionToFile catches every exception itself.
			sContent = saveSessionToFile("", ctx.getFilesDir().getAbsolutePath() + "/" + IP_FILENAME, false);
		} catch (PackageManager.NameNotFoundException e) {}

		Log.e("TESST", sContent);


		// The stored server URL is split into host (and path) and port
		if(sContent != null && !sContent.isEmpty()) {
			// The raw URL is kept whole before it is split, so getUrlServeurParam returns exactly
			// what the file holds.
			SessionUserUtils.setUrlServeurParam(sContent);

			String[] scTab = sContent.split(":");
			// Only the exact lowercase scheme "https" counts as secure; "HTTPS" or any other
			// scheme keeps the http defaults.
			isHttps = scTab[0].equals("https");
			if(scTab != null && scTab.length == 2) {
				// StringUtils.substring drops the leading "//" and clamps short input instead of
				// throwing, so "//host" becomes "host".
				SessionUserUtils.setIpParam(StringUtils.substring(scTab[1], 2));
				// With no explicit port, the standard HTTP port 80, or 443 for https, is assumed.
				SessionUserUtils.setPortParam("80");
				if(isHttps) {
					SessionUserUtils.setPortParam("443");
				}
				if(StringUtils.countMatches(sContent, "/") == 3) {
					String[] scTmp = scTab[1].substring(2).split("/");
					String port="80";
					if(isHttps) port="443";

					if(scTmp.length==2) {
						SessionUserUtils.setIpParam(scTmp[0] + ":" + port + "/" + scTmp[1]);
					}
					// The port is folded into ipParam whenever there is a path, so the separate
					// port is cleared even when the segment check above fails.
					SessionUserUtils.setPortParam("");
				}
			} else if(scTab != null && scTab.length == 3){
				SessionUserUtils.setIpParam(StringUtils.substring(scTab[1], 2));
				SessionUserUtils.setPortParam(scTab[2]);
			}
		}

		// Read back through the getters so a null field reaches the map as "".
		String ipParam = SessionUserUtils.getIpParam();
		String portParam = SessionUserUtils.getPortParam();

		// These key names are shared with setMpPreferences and isParamValid; the https flag is
		// stored as the string "true" or "false".
		mpPreferences.put("prefIpEcorec", ipParam);
		mpPreferences.put("prefPortIpEcorec", portParam);
		mpPreferences.put("prefLoginEcorec", username);
		mpPreferences.put("prefPasswordEcorec", pwd);
		mpPreferences.put("isHttps", String.valueOf(isHttps));

		return mpPreferences;
	}

	/**
	 * A null argument becomes a map with the four connection and credential keys set to ""; it has
	 * no "isHttps" entry until getMpPreferences adds one.
	 */
	public static void setMpPreferences(HashMap<String, String> mpPreferences) {
		if(mpPreferences == null) {
			mpPreferences = new HashMap<String, String>();
			mpPreferences.put("prefIpEcorec", "");
			mpPreferences.put("prefPortIpEcorec", "");
			mpPreferences.put("prefLoginEcorec", "");
			mpPreferences.put("prefPasswordEcorec", "");
		}
		SessionUserUtils.mpPreferences = mpPreferences;
	}

	/**
	 * Deletes a file, or a directory tree depth-first, returning false as soon as any single
	 * delete fails; entries already removed stay deleted.
	 */
	public static boolean deleteDir(File dir)
	{
		// Children must go first because File.delete fails on a directory that is not empty.
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}

		// Also returns false when dir does not exist, since there is nothing to delete.
		return dir.delete();
	}

	// Reads the file when writeMode is false, otherwise writes content to it and returns ""
	public static String saveSessionToFile(String content, String fileName, boolean writeMode) throws PackageManager.NameNotFoundException {

		String sContent = "";

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File file = new File(fileName);	

			try {
				
				if(!writeMode) {
					FileInputStream fis = new FileInputStream(file);
					BufferedReader r = new BufferedReader(new InputStreamReader(fis));

					String aDataRow = "";
					String aBuffer = "";

					// Lines are joined with no separator, so a file holding "a" and "b" on two
					// lines reads back as "ab".
					while ((aDataRow = r.readLine()) != null) {
						aBuffer += aDataRow;
					}

					sContent = aBuffer;
					r.close();
				} else {
					// Opening a FileOutputStream without append mode truncates the file, so each
					// write replaces the whole earlier content.
					file.createNewFile();
					FileOutputStream fOut = new FileOutputStream(file);
					OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
					myOutWriter.append(content);
					myOutWriter.close();
					fOut.close();
				}

			} catch (Exception e) {
			}
		}
		return sContent;
	}

	/**
	 * Formats the current time as 24-hour "HH:mm:ss" in the default time zone, for example
	 * "14:05:09"; a new formatter is built on each call.
	 */
	public static String getCurrentTime() {
		Date time=Calendar.getInstance().getTime();

		DateFormat outputformat = new SimpleDateFormat("HH:mm:ss");
		return outputformat.format(time);
	}

	/**
	 * Shorthand with both flags false: main folder only, names containing FILENAME_SIGN left out.
	 */
	public static ArrayList<String> getListImagesNonConforme(Context context, String clientFolder){
		return getListImagesNonConforme(context,clientFolder, false);
	}

	public static ArrayList<String> getListImagesNonConforme(Context context, String clientFolder, boolean withThumb){
		return getListImagesNonConforme(context,clientFolder, withThumb, false);
	}

	/**
	 * Returns full paths of the files in the ecotm/<clientFolder>/ folder, or in its thumb/
	 * subfolder when isThumbnail is true, in the order listFiles gives; the list is empty when the
	 * folder does not exist.
	 */
	public static ArrayList<String> getListImagesNonConforme(Context context, String clientFolder, boolean withThumb, boolean isThumbnail){
		ArrayList<String> listImages = new ArrayList<String>();
		String strPath = "";

		// From API 24 the app's own external files folder is used; on older versions the shared
		// external storage root is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			File file = context.getExternalFilesDir(null);

			// If no app external folder is available, strPath stays empty and no app folder is
			// searched.
			if(file!=null) {
				strPath = file.getAbsolutePath() + "/ecotm/" + clientFolder +"/";
			}

		} else {
			strPath = Environment.getExternalStorageDirectory() + "/ecotm/" + clientFolder +"/";
		}

		if(isThumbnail)strPath += "thumb/";

		Log.e("Path Images", strPath+"");
		File f = new File(strPath);

		if(f.exists()) {
			File[] files=f.listFiles();

			for (File img : files) {
				Log.e("Fichier :::", img.getName());
				// Outside thumbnail mode any name containing "thumb" is skipped, which also drops
				// the thumb/ subfolder itself from the list.
				if (!isThumbnail && img.getName().contains("thumb")) continue;
				// FILENAME_SIGN files are kept only when withThumb is true.
				if (!withThumb && img.getName().contains(FILENAME_SIGN)) continue;
				listImages.add(strPath + img.getName());
			}
		}
		Log.e("Images", listImages.toString());
		return listImages;
	}

	public static int getIndexPourcentageSelectionne() {
		return indexPourcentageSelectionne;
	}

	public static void setIndexPourcentageSelectionne(int indexPourcentageSelectionne) {
		SessionUserUtils.indexPourcentageSelectionne = indexPourcentageSelectionne;
	}

	/**
	 * The host comes from the stored ipParam set by getMpPreferences, not from the map; only login
	 * and password are read from mpParam. A null map gives false because ip stays "".
	 */
	public static boolean isParamValid(HashMap<String, String> mpParam) {
		String ip = "", login = "", pwd = "";

		if(mpParam != null) {
		    ip = getIpParam();
			// The result is discarded; the call only turns a null portParam into "".
			getPortParam();
			login = mpParam.get("prefLoginEcorec");
			pwd = mpParam.get("prefPasswordEcorec");
		}

		// All three must be non-empty, so the map from setMpPreferences(null) fails here with
		// empty login and password.
		return !ip.equals("") && !login.equals("") && !pwd.equals("");
	}

	/**
	 * Sort-direction flags for the delivery note list columns, all starting at 0.
	 */
	private static int numBonAsc = 0;
	private static int nomClientAsc = 0;
	private static int immAsc = 0;
	private static int nomChauffAsc = 0;
	private static int artAsc = 0;
	private static int qteAsc = 0;

	public static int getNumBonAsc() {
		return numBonAsc;
	}

	public static void setNumBonAsc(int numBonAsc) {
		SessionUserUtils.numBonAsc = numBonAsc;
	}

	public static int getNomClientAsc() {
		return nomClientAsc;
	}

	public static void setNomClientAsc(int nomClientAsc) {
		SessionUserUtils.nomClientAsc = nomClientAsc;
	}

	public static int getImmAsc() {
		return immAsc;
	}

	public static void setImmAsc(int immAsc) {
		SessionUserUtils.immAsc = immAsc;
	}

	public static int getNomChauffAsc() {
		return nomChauffAsc;
	}

	public static void setNomChauffAsc(int nomChauffAsc) {
		SessionUserUtils.nomChauffAsc = nomChauffAsc;
	}

	public static int getArtAsc() {
		return artAsc;
	}

	public static void setArtAsc(int artAsc) {
		SessionUserUtils.artAsc = artAsc;
	}

	public static int getQteAsc() {
		return qteAsc;
	}

	public static void setQteAsc(int qteAsc) {
		SessionUserUtils.qteAsc = qteAsc;
	}


	public static boolean isBonValide() {
		return isBonValide;
	}
	public static void setBonValide(boolean isBonValide) {
		SessionUserUtils.isBonValide = isBonValide;
	}
	
	public static String getTxtNonConf() {
		if(txtNonConf == null) txtNonConf = "";
		return txtNonConf;
	}
	public static void setTxtNonConf(String txtNonConf) {
		SessionUserUtils.txtNonConf = txtNonConf;
	}
	
	public static String getTxtInfoCom() {
		return txtInfoCom;
	}
	public static void setTxtInfoCom(String txtInfoCom) {
		SessionUserUtils.txtInfoCom = txtInfoCom;
	}

	public static int getCurrentIdEditTextNFC() {
		return currentIdEditTextNFC;
	}
	public static void setCurrentIdEditTextNFC(int currentIdEditTextNFC) {
		SessionUserUtils.currentIdEditTextNFC = currentIdEditTextNFC;
	}
	
	public static List<ParamEcoTM> getListParam() {
		if(listParam == null) listParam = new ArrayList<ParamEcoTM>();
		return listParam;
	}
	public static void setListParam(List<ParamEcoTM> listParam) {
		SessionUserUtils.listParam = listParam;
	}

	/**
	 * Same value as getCurrentIsBlock; both accessor names read currentIsBlock.
	 */
	public static boolean isCurrentIsBlock() {
		return currentIsBlock;
	}

	public static int getClefBadgePontReception() {
		return clefBadgePontReception;
	}

	public static void setClefBadgePontReception(int clefBadgePontReception) {
		SessionUserUtils.clefBadgePontReception = clefBadgePontReception;
	}

	public static String getNumTourneeReception() {
		return numTourneeReception;
	}

	public static void setNumTourneeReception(String numTourneeReception) {
		SessionUserUtils.numTourneeReception = numTourneeReception;
	}

	public static String getDateReception() {
		return dateReception;
	}
	public static void setDateReception(String dateReception) {
		SessionUserUtils.dateReception = dateReception;
	}
	public static String getHeureReception() {
		return heureReception;
	}
	public static void setHeureReception(String heureReception) {
		SessionUserUtils.heureReception = heureReception;
	}

	public static Client getClientReception() {
		return clientReception;
	}
	public static void setClientReception(Client clientReception) {
		SessionUserUtils.clientReception = clientReception;
	}

	public static Chantier getChantierReception() {
		return chantierReception;
	}
	public static void setChantierReception(Chantier chantierReception) {
		SessionUserUtils.chantierReception = chantierReception;
	}

	public static String getImmatriculationReception() {
		return immatriculationReception;
	}
	public static void setImmatriculationReception(String immatriculationReception) {
		SessionUserUtils.immatriculationReception = immatriculationReception;
	}

	public static Article getArticleReception() {
		return articleReception;
	}

	public static void setArticleReception(Article articleReception) {
		SessionUserUtils.articleReception = articleReception;
	}

	public static String getMotifNonPrelevement() {
		return motifNonPrelevement;
	}
	public static void setMotifNonPrelevement(String motifNonPrelevement) {
		SessionUserUtils.motifNonPrelevement = motifNonPrelevement;
	}

	/**
	 * Returns whatever was stored, including null; there is no lazy empty list here, nor in
	 * getListBadgePont.
	 */
	public static List<Caracterisation> getListCaracterisation() {
		return listCaracterisation;
	}

	public static void setListCaracterisation(List<Caracterisation> listCaracterisation) {
		SessionUserUtils.listCaracterisation = listCaracterisation;
	}

	public static int getDateCaracterisationAsc() {
		return dateCaracterisationAsc;
	}
	public static void setDateCaracterisationAsc(int dateCaracterisationAsc) {
		SessionUserUtils.dateCaracterisationAsc = dateCaracterisationAsc;
	}

	public static int getHeureCaracterisationAsc() {
		return heureCaracterisationAsc;
	}
	public static void setHeureCaracterisationAsc(int heureCaracterisationAsc) {
		SessionUserUtils.heureCaracterisationAsc = heureCaracterisationAsc;
	}

	public static int getTourneeCaracterisationAsc() {
		return tourneeCaracterisationAsc;
	}
	public static void setTourneeCaracterisationAsc(int tourneeCaracterisationAsc) {
		SessionUserUtils.tourneeCaracterisationAsc = tourneeCaracterisationAsc;
	}

	public static int getClientCaracterisationAsc() {
		return clientCaracterisationAsc;
	}
	public static void setClientCaracterisationAsc(int clientCaracterisationAsc) {
		SessionUserUtils.clientCaracterisationAsc = clientCaracterisationAsc;
	}

	public static int getCommuneCaracterisationAsc() {
		return communeCaracterisationAsc;
	}
	public static void setCommuneCaracterisationAsc(int communeCaracterisationAsc) {
		SessionUserUtils.communeCaracterisationAsc = communeCaracterisationAsc;
	}

	public static int getFluxCaracterisationAsc() {
		return fluxCaracterisationAsc;
	}
	public static void setFluxCaracterisationAsc(int fluxCaracterisationAsc) {
		SessionUserUtils.fluxCaracterisationAsc = fluxCaracterisationAsc;
	}

	public static int getSortieCaracterisationAsc() {
		return sortieCaracterisationAsc;
	}
	public static void setSortieCaracterisationAsc(int sortieCaracterisationAsc) {
		SessionUserUtils.sortieCaracterisationAsc = sortieCaracterisationAsc;
	}

	public static Caracterisation getCaracterisationSelected() {
		return caracterisationSelected;
	}
	
	public static void setCaracterisationSelected(Caracterisation caracterisationSelected) {
		SessionUserUtils.caracterisationSelected = caracterisationSelected;
	}

	public static String getAcceptationCollecte() {
		return acceptationCollecte;
	}
	
	public static void setAcceptationCollecte(String acceptationCollecte) {
		SessionUserUtils.acceptationCollecte = acceptationCollecte;
	}

	public static String getDateCaracterisation() {
		return dateCaracterisation;
	}

	public static void setDateCaracterisation(String dateCaracterisation) {
		SessionUserUtils.dateCaracterisation = dateCaracterisation;
	}

	public static String getHeureCaracterisation() {
		return heureCaracterisation;
	}

	public static void setHeureCaracterisation(String heureCaracterisation) {
		SessionUserUtils.heureCaracterisation = heureCaracterisation;
	}

	public static List<BadgePont> getListBadgePont() {
		return listBadgePont;
	}

	public static void setListBadgePont(List<BadgePont> listBadgePont) {
		SessionUserUtils.listBadgePont = listBadgePont;
	}

	public static double getTareCaracterisation() {
		return tareCaracterisation;
	}

	public static void setTareCaracterisation(double tareCaracterisation) {
		SessionUserUtils.tareCaracterisation = tareCaracterisation;
	}

	public static double getNetCaracterisation() {
		return netCaracterisation;
	}

	public static void setNetCaracterisation(double netCaracterisation) {
		SessionUserUtils.netCaracterisation = netCaracterisation;
	}

	public static double getBrutCaracterisation() {
		return brutCaracterisation;
	}
	public static void setBrutCaracterisation(double brutCaracterisation) {
		SessionUserUtils.brutCaracterisation = brutCaracterisation;
	}

	public static int getCurrentIdEditTextPeseeBluetooth() {
		return currentIdEditTextPeseeBluetooth;
	}

	public static void setCurrentIdEditTextPeseeBluetooth(int currentIdEditTextPeseeBluetooth) {
		SessionUserUtils.currentIdEditTextPeseeBluetooth = currentIdEditTextPeseeBluetooth;
	}

	public static PontBascule getPontBasculeUser() {
		return pontBasculeUser;
	}
	public static void setPontBasculeUser(PontBascule pontBasculeUser) {
		SessionUserUtils.pontBasculeUser = pontBasculeUser;
	}

    public static String getVersionServeur() {
        return versionServeur;
    }
    public static void setVersionServeur(String vs) {
        SessionUserUtils.versionServeur = vs;
    }

    public static String getVersionAppli() {
        return versionAppli;
    }
    public static void setVersionAppli(String va) {
        SessionUserUtils.versionAppli = va;
    }

	public static boolean isIncompatibleVersion() {
		return incompatibleVersion;
	}

	/**
	 * The argument is stored as given, so passing true makes isIncompatibleVersion return true
	 * whatever the parameter name says.
	 */
	public static void setIncompatibleVersion(boolean isVersionValid) {
		SessionUserUtils.incompatibleVersion = isVersionValid;
	}

	public static boolean hasAskedForPermissions() {
		return askedForPermissions;
	}

	public static void setAskedForPermissions(boolean askedForPermissions) {
		SessionUserUtils.askedForPermissions = askedForPermissions;
	}

	/**
	 * Clears only the driver key, login and password; selections, lists and connection settings
	 * stay as they were.
	 */
	public static void disconnectUser(Context ctx) {
		setClefChauffeur(0);
		setLogin("");
		setPassword("");

		// The same three keys that isUserConnected reads are removed, so a later isUserConnected
		// call returns false.
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		final SharedPreferences.Editor editor = settings.edit();
		editor.remove("userId");
		editor.remove("login");
		editor.remove("pwd");
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so an immediate isUserConnected already sees the removal.
		editor.apply();
	}

	/**
	 * A stored userId above 0 counts as a session: the login, password and driver key are copied
	 * into the static fields and true is returned. Otherwise the fields are left unchanged and the
	 * result is false. Calling this at startup restores the credentials before getLogin and
	 * getPassword are used.
	 */
	public static boolean isUserConnected(Context ctx) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		int id = settings.getInt("userId", 0);

		if(id>0) {
			setLogin(settings.getString("login", ""));
			setPassword(settings.getString("pwd", ""));
			// Reads userId a second time instead of reusing id; both reads give the same value.
			setClefChauffeur(settings.getInt("userId", 0));
			return true;
		}

		return false;
	}
}
