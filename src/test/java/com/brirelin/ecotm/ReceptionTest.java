package com.brirelin.ecotm;

import static com.brirelin.ecotm.AppDriver.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.vues.BadgeNFCActivity;
import com.brirelin.ecotm.vues.CreationReceptionActivity;
import com.brirelin.ecotm.vues.FenetreTriReceptionActivity;
import com.brirelin.ecotm.vues.SynthesesTriReceptionActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import ecomobile.EcoMobileServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceptionTest {
    EcoMobileServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 50, 0));
    }

    /** J4: the badge typed (hex, as the reader gives it) opens the reception prefilled. */
    static CreationReceptionActivity badge(BadgeNFCActivity home, String hex) {
        ((EditText) home.findViewById(R.id.txtBadgeNFC)).setText(hex);
        return next(home, CreationReceptionActivity.class);
    }

    @Test
    public void badgeReceptionSortingSummaryAndUpload() throws Exception {
        BadgeNFCActivity home = (BadgeNFCActivity) LoginTest.login(server, "jdupont", "secret", BadgeNFCActivity.class);
        ((EditText) home.findViewById(R.id.txtBadgeNFC)).setText("12345");
        assertTrue(toastIs(home.getString(R.string.badge_inconnu)));
        home = next(home, BadgeNFCActivity.class);

        CreationReceptionActivity reception = badge(home, "3C1BA204");
        assertEquals("AB-123-CD", ((EditText) reception.findViewById(R.id.txtImmatriculation)).getText().toString());
        ((EditText) reception.findViewById(R.id.txtImmatriculation)).setText(" ");
        reception.findViewById(R.id.btnValider).performClick();
        assertTrue(toastIs(reception.getString(R.string.erreur_creation_reception)));
        ((EditText) reception.findViewById(R.id.txtImmatriculation)).setText("AB-123-CD");
        reception.findViewById(R.id.btnValider).performClick();
        idleUntil(() -> SessionUserUtils.getListArticleLigne().size() == 3);
        FenetreTriReceptionActivity tri = next(reception, FenetreTriReceptionActivity.class);

        // J7: choice 2 on the first line; refusing the collection needs a photo
        TableLayout table = tri.findViewById(R.id.tbleTri);
        assertEquals(3, table.getChildCount());
        RadioGroup choices = (RadioGroup) ((TableRow) table.getChildAt(0)).getChildAt(1);
        ((RadioButton) choices.getChildAt(2)).setChecked(true);
        ((EditText) tri.findViewById(R.id.txtObservation)).setText("Sacs mal fermés");
        ((RadioButton) tri.findViewById(R.id.radioBtncceptationCollecteNon)).setChecked(true);
        tri.findViewById(R.id.btnValiderFicheTri).performClick();
        assertTrue(toastIs(tri.getString(R.string.erreur_collecte)));
        ((RadioButton) tri.findViewById(R.id.radioBtncceptationCollecteOui)).setChecked(true);
        tri.findViewById(R.id.btnValiderFicheTri).performClick();
        SynthesesTriReceptionActivity synthese = next(tri, SynthesesTriReceptionActivity.class);

        // J14 and J15: sign, then send
        View pad = ((LinearLayout) synthese.findViewById(R.id.imgSign)).getChildAt(0);
        screenshot(synthese, "synthese_reception");
        sign(pad);
        synthese.findViewById(R.id.btnValiderFicheTri).performClick();
        assertTrue(idleUntil(() -> server.received("send/signature/").size() == 1));
        List<Map<String, String>> saved = server.received("save_tri_reception/");
        assertEquals(1, saved.size());
        assertEquals("61", saved.get(0).get("clefBadgePont"));
        assertEquals("Sacs mal fermés", saved.get(0).get("txtObservation"));
        assertEquals(getString(R.string.txt_oui), saved.get(0).get("acceptationCollecte"));
        JSONArray lines = new JSONArray(saved.get(0).get("listLigneTri"));
        assertEquals(3, lines.length());
        assertEquals(2, lines.getJSONObject(0).getInt("choixRadio"));
        assertEquals("1001", server.received("send/signature/").get(0).get("clefBon"));
        assertNull(SessionUserUtils.getClientReception());
    }

    static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
