/*
 * Exercises the bar shared by the app's screens and some app-wide behaviour: quitting behind a
 * confirmation dialog, the menu, back and refresh buttons, error logs that are sent or kept on
 * disk until the server is reachable, the crash screen, and the network-wait screen. Tests reach
 * their starting screen through the LoginTest and CaracterisationTest helpers, then check session
 * state, the requests the server received and the next activity started.
 */
package com.brirelin.ecotm;

import static com.brirelin.ecotm.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.vues.BadgeNFCActivity;
import com.brirelin.ecotm.vues.DetectionConnectionActivity;
import com.brirelin.ecotm.vues.FenetreTriCaracterisationEntrante;
import com.brirelin.ecotm.vues.IdentificationQRCodeActivity;
import com.brirelin.ecotm.vues.ParametresActivity;
import com.brirelin.ecotm.vues.SendLogActivity;
import com.brirelin.ecotm.vues.SplashActivity;
import com.brirelin.ecotm.vues.ViewAPropos;
import com.brirelin.ecotm.vues.ViewListLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import ecomobile.EcoMobileServer;

@RunWith(RobolectricTestRunner.class)
public class BarTest extends AppDriver {

    @Test
    public void quitAsksAndLogsOutOnlyOnOui() {
        BadgeNFCActivity home = (BadgeNFCActivity) LoginTest.login(server, "jdupont", "secret", BadgeNFCActivity.class);
        home.findViewById(R.id.btn_quit_app).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.TXT_MESSAGE_DECONNEXION), ((TextView) popup.findViewById(R.id.message)).getText().toString());
        // The negative button only closes the dialog: the driver key loaded at login, 7 in the
        // seed, is still in the session.
        popup.findViewById(R.id.negativeButton).performClick();
        assertFalse(popup.isShowing());
        assertEquals(7, SessionUserUtils.getClefChauffeur());

        home.findViewById(R.id.btn_quit_app).performClick();
        // Confirming clears the driver key to 0, empties the default shared preferences and goes
        // back to QR code identification.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        next(home, IdentificationQRCodeActivity.class);
        assertEquals(0, SessionUserUtils.getClefChauffeur());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getAll().isEmpty());
    }

    /** On a tablet, where the window's options panel stays shut, the bar's Menu button still offers the menu. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void backRefreshAndMenuItems() {
        FenetreTriCaracterisationEntrante tri = CaracterisationTest.openPending(server);
        tri.findViewById(R.id.btn_app).performClick();
        // The popup is expected to hold three items.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, menu.getMenu().size());
        // The item is fired through the popup's listener, because the popup is never clicked on
        // screen here.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_apropos));
        ViewAPropos about = next(tri, ViewAPropos.class);
        // The version line is the app_version label followed by " 1.0".
        assertEquals(about.getString(R.string.app_version) + " 1.0", ((TextView) about.findViewById(R.id.txtSortie)).getText().toString());
        about.findViewById(R.id.btn_retour).performClick();
        assertTrue(about.isFinishing());

        tri.findViewById(R.id.btn_app).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_param));
        ParametresActivity params = next(tri, ParametresActivity.class);
        assertTrue(params.getIntent().getBooleanExtra("IS_FROM_MENU", false));
        // The settings screen shows the server address this test uses, so the URL ends with ":"
        // and its port.
        assertTrue(((TextView) params.findViewById(R.id.txt_param_url_serveur)).getText().toString().endsWith(":" + server.port()));

        // Back finishes the sorting screen.
        tri.findViewById(R.id.btn_precedent).performClick();
        assertTrue(tri.isFinishing());

        // With the only characterisation marked done on the server, refresh reloads the session
        // with an empty pending list and lands on the home screen.
        server.db().getAsJsonArray("caracterisations").get(0).getAsJsonObject().addProperty("fait", true);
        tri.findViewById(R.id.btn_refresh_app).performClick();
        next(tri, BadgeNFCActivity.class);
        assertEquals(0, SessionUserUtils.getListCaracterisation().size());
    }

    @Test
    public void errorLogIsSentOnlineOrKeptUntilTheServerIsReachable() throws Exception {
        BadgeNFCActivity home = (BadgeNFCActivity) LoginTest.login(server, "jdupont", "secret", BadgeNFCActivity.class);
        // gererLOG opens the log list, and while the server answers, the exception text arrives
        // under send/log/.
        home.gererLOG(new IllegalStateException("balance absente"));
        ViewListLog log = next(home, ViewListLog.class);
        assertTrue(idleUntil(() -> server.received("send/log/").size() == 1));
        assertTrue(server.received("send/log/").get(0).get("file").contains("balance absente"));

        // Port kept so that the server can come back at the same address.
        int port = server.port();
        server.stop();
        home.gererLOG(new IllegalStateException("pont hors service"));
        next(home, ViewListLog.class);
        assertTrue(toastIs(home.getString(R.string.TXT_MSG_AUCUN_RESEAU)));
        // While offline, the log stays as exactly one LOG_ECOTM_ file in the app's external files
        // directory.
        File[] kept = home.getExternalFilesDir(null).listFiles((d, n) -> n.startsWith("LOG_ECOTM_"));
        assertEquals(1, kept.length);

        // The restarted server replaces the field, so the @After method stops this one.
        server = new EcoMobileServer(port, new File("stubs/server/seed.json"), new File("target/downloads")).start();
        // Called on a separate thread; the test then expects the kept log to be sent and its file
        // deleted.
        new Thread(() -> com.brirelin.ecotm.utils.Utils.isHostOnline(home)).start();
        assertTrue(idleUntil(() -> server.received("send/log/").size() == 1));
        assertTrue(server.received("send/log/").get(0).get("file").contains("pont hors service"));
        assertFalse(kept[0].exists());
    }

    @Test
    public void crashOpensTheLogScreenWhoseReturnRestartsTheApp() {
        // The handler in place before the crash provider is created is kept, so it can be restored
        // after the app's handler has replaced it.
        Thread.UncaughtExceptionHandler testHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Android creates the manifest's providers when the process starts; Robolectric on first use.
        RuntimeEnvironment.getApplication().getContentResolver().getType(android.net.Uri.parse("content://com.brirelin.ecotm.crashhandler"));
        SecurityManager previous = System.getSecurityManager();
        // The crash path ends in System.exit. This manager turns exit into a SecurityException and
        // allows every other permission, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        } catch (SecurityException expected) {
            // System.exit, refused in the test JVM
        } finally {
            System.setSecurityManager(previous);
            Thread.setDefaultUncaughtExceptionHandler(testHandler);
        }
        // The crash screen is started from the application, so its intent is read from the
        // application's shadow, not from an activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendLogActivity.class.getName(), started.getComponent().getClassName());
        SendLogActivity send = start(SendLogActivity.class, started);
        send.findViewById(R.id.btnRetour).performClick();
        // Return on the crash screen restarts at the splash screen.
        next(send, SplashActivity.class);
    }

    @Test
    public void networkWaitClosesWhenANetworkConnects() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both marked disconnected; the active network set by resetSession is
        // not changed here.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        DetectionConnectionActivity wait = start(DetectionConnectionActivity.class, new Intent());
        wait.findViewById(R.id.btn_check).performClick();
        // With no connected type the screen stays open; connecting Wi-Fi alone is enough for the
        // next check to finish it.
        assertFalse(wait.isFinishing());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        wait.findViewById(R.id.btn_check).performClick();
        assertTrue(wait.isFinishing());
    }
}
