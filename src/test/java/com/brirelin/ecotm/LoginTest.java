/*
 * Drives login end to end under Robolectric against the local EcoMobileServer. The splash screen
 * leads to settings, the server address is entered, and the identification screen takes either a
 * three-line QR payload or typed credentials. configure, scan and login are static so that other
 * test classes reach a logged-in home screen through the same steps. The tests then check what
 * SessionUserUtils holds, the toasts shown on refusal, the automatic login after resetSession, and
 * the redirection to the update screen when the server reports a newer version.
 */
package com.brirelin.ecotm;

import static com.brirelin.ecotm.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.vues.BadgeNFCActivity;
import com.brirelin.ecotm.vues.IdentificationQRCodeActivity;
import com.brirelin.ecotm.vues.IncompatibleVersionActivity;
import com.brirelin.ecotm.vues.ListEntreeEcotriActivity;
import com.brirelin.ecotm.vues.ParametresActivity;
import com.brirelin.ecotm.vues.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import ecomobile.EcoMobileServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppDriver {

    /** J1 then J3: settings, then identification by the QR scanner's answer. */
    static IdentificationQRCodeActivity configure(EcoMobileServer server) {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        ParametresActivity params = next(splash, ParametresActivity.class);
        ((EditText) params.findViewById(R.id.txt_param_url_serveur)).setText("http://127.0.0.1:" + server.port());
        params.findViewById(R.id.btn_valider_param).performClick();
        // configure relies on the splash going to the settings screen, as on a start with no saved
        // address.
        return next(params, IdentificationQRCodeActivity.class);
    }

    static void scan(Activity qr, String contents) {
        qr.findViewById(R.id.btn_get_barcode).performClick();
        // Clicking scan starts the scanner for a result. The test answers that same intent with
        // RESULT_OK and the text in SCAN_RESULT, as a barcode app would.
        ShadowActivity.IntentForResult scanner = shadowOf(qr).getNextStartedActivityForResult();
        Intent answer = new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(qr).receiveResult(scanner.intent, Activity.RESULT_OK, answer);
    }

    static Activity login(EcoMobileServer server, String login, String password, Class<? extends Activity> home) {
        IdentificationQRCodeActivity qr = configure(server);
        // The payload is three lines: the ECOBM marker, the login and the password.
        scan(qr, "ECOBM\n" + login + "\n" + password);
        qr.findViewById(R.id.btn_valider_barcode).performClick();
        return next(qr, home);
    }

    @Test
    public void qrCodeLogsInAndOpensTheHomeScreenOfTheDriver() {
        IdentificationQRCodeActivity qr = configure(server);
        // A payload whose first line is not ECOBM only raises the invalid-QR toast and leaves the
        // screen open, so a second scan can follow on the same activity.
        scan(qr, "XXX\njdupont\nsecret");
        assertEquals("QRCode invalide", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        scan(qr, "ECOBM\njdupont\nsecret");
        // A valid scan only fills the fields; validation is still a separate click.
        assertEquals("jdupont", ((EditText) qr.findViewById(R.id.txt_login_barcode)).getText().toString());
        qr.findViewById(R.id.btn_valider_barcode).performClick();
        // This driver's home is the badge screen. After login the session holds driver key 7, the
        // article and site search lists (5 entries between them) and the weighbridge user.
        next(qr, BadgeNFCActivity.class);
        assertEquals(7, SessionUserUtils.getClefChauffeur());
        assertEquals(5, SessionUserUtils.getListArticleSearch().size() + SessionUserUtils.getListChantierSearch().size());
        assertNotNull(SessionUserUtils.getPontBasculeUser());
    }

    @Test
    public void wrongPasswordIsRefusedAndOtherDriverGetsTheEntryList() throws Exception {
        // Credentials typed by hand go through the same validation as scanned ones.
        IdentificationQRCodeActivity qr = configure(server);
        ((EditText) qr.findViewById(R.id.txt_login_barcode)).setText("mmartin");
        ((EditText) qr.findViewById(R.id.txt_password_barcode)).setText("wrong");
        qr.findViewById(R.id.btn_valider_barcode).performClick();
        // The wrong password leaves the identification screen open, so the corrected one is
        // retried on the same activity.
        assertTrue(toastIs(qr.getString(R.string.TXT_LOGIN_PASSWORD_INCORRECT)));
        ((EditText) qr.findViewById(R.id.txt_password_barcode)).setText("tri/2024#");
        qr.findViewById(R.id.btn_valider_barcode).performClick();
        // This driver lands on the entry list rather than the badge screen, with driver key 8.
        next(qr, ListEntreeEcotriActivity.class);
        assertEquals(8, SessionUserUtils.getClefChauffeur());

        // started again: the saved password logs in again; the driver's lists can't be fetched
        server.db().remove("articles");
        resetSession();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        next(splash, ListEntreeEcotriActivity.class);
        assertTrue(SessionUserUtils.isConnected());
        // Login still succeeds and update information is kept; the failed fetch only raises the
        // connection-impossible toast.
        assertFalse(SessionUserUtils.getInfosMiseAJour().isEmpty());
        assertTrue(toastIs(splash.getString(R.string.TXT_MSG_CONNEXION_IMPOSSIBLE)));
    }

    @Test
    public void savedDriverIsLoggedInAgainAtStart() throws Exception {
        login(server, "jdupont", "secret", BadgeNFCActivity.class);
        resetSession(); // the app process is started again: files and preferences stay
        // on a phone with no Wi-Fi radio, on 4G mobile data
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null Wi-Fi entry plus a connected LTE active network shows that the automatic login
        // needs only an active connection, not Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        SplashActivity splash = start(SplashActivity.class, new Intent());
        next(splash, BadgeNFCActivity.class);
        assertTrue(SessionUserUtils.isConnected());
        assertEquals(7, SessionUserUtils.getClefChauffeur());
        // The characterisation list is loaded during this automatic login as well.
        assertEquals(1, SessionUserUtils.getListCaracterisation().size());

        // started again once the server is newer: only the update screen opens
        server.db().addProperty("version", "2.0");
        resetSession();
        SplashActivity newer = start(SplashActivity.class, new Intent());
        List<String> opened = new ArrayList<>();
        int[] polls = {0};
        // Each poll moves every activity started from the splash so far into opened. The counter
        // is an array because a lambda can't assign a local. Polling stops after 101 rounds, so
        // late starts are still caught before the check.
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(newer).getNextStartedActivity()) != null; ) opened.add(i.getComponent().getShortClassName());
            return ++polls[0] > 100;
        });
        // Exactly one screen must have opened, the update screen, with no home screen.
        assertEquals(List.of(".vues.IncompatibleVersionActivity"), opened);
    }

    @Test
    public void olderAppIsSentToTheUpdateScreen() throws Exception {
        // With the server at 2.0, the login itself redirects to the update screen.
        server.db().addProperty("version", "2.0");
        IdentificationQRCodeActivity qr = configure(server);
        scan(qr, "ECOBM\njdupont\nsecret");
        qr.findViewById(R.id.btn_valider_barcode).performClick();
        IncompatibleVersionActivity maj = next(qr, IncompatibleVersionActivity.class);
        // The screen text puts the app's 1.0, the error message and the server's 2.0 in that
        // order.
        assertTrue(texts(maj.getWindow().getDecorView()).contains("1.0 " + maj.getString(R.string.txt_erreur_version) + " 2.0"));

        // the update host (pointed at this machine by the test JVM's hosts file) has no 2.0 APK yet
        File downloads = new File("target/downloads-" + server.port());
        EcoMobileServer updateHost = new EcoMobileServer(80, new File("stubs/server/seed.json"), downloads).start();
        try {
            maj.findViewById(R.id.btnMaj).performClick();
            assertTrue(toastIs(maj.getString(R.string.version_inexistante_apk_maj)));
            // then an APK that is not signed like the app is refused
            downloads.mkdirs();
            // The file carries the 2.0 name so the download is found. Its bytes are not a signed
            // APK, so the second attempt ends with the download error.
            Files.write(new File(downloads, "EcoTMProject-2.0.apk").toPath(), new byte[]{'P', 'K', 3, 4, 0, 0});
            maj.findViewById(R.id.btnMaj).performClick();
            assertTrue(toastIs(maj.getString(R.string.erreur_telechargement_apk_maj)));
        } finally {
            // Stopping in finally frees port 80 even when an assertion fails.
            updateHost.stop();
        }
    }
}
