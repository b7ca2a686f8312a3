/*
 * Covers the reception path from the badge screen. A badge typed or read by NFC opens a prefilled
 * reception, and validation loads the sorting lines. The sorting sheet is then checked and filled,
 * and the synthesis is signed twice and sent to the test server. badge and sign are static helpers
 * also used by PhotoTest. The main test runs in a time zone whose local hour is 15, so the
 * recorded hour can be checked, and the default zone is restored afterwards.
 */
package com.brirelin.ecotm;

import static com.brirelin.ecotm.AppDriver.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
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

import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceptionTest extends AppDriver {

    static void sign(View pad) {
        // Draws one stroke: down at (10,10), a move to (60,40) at 10 ms, up at (90,50) at 20 ms.
        // All three share down time t, so the view sees one gesture.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 50, 0));
    }

    /** J4: the badge typed (hex, as the reader gives it) opens the reception prefilled. */
    static CreationReceptionActivity badge(BadgeNFCActivity home, String hex) {
        ((EditText) home.findViewById(R.id.txtBadgeNFC)).setText(hex);
        // Typing the hex text is enough for the screen to move on to the reception, with no button
        // click.
        return next(home, CreationReceptionActivity.class);
    }

    @Test
    public void badgeReceptionSortingSummaryAndUpload() throws Exception {
        // the clock shows an afternoon hour
        TimeZone zone = TimeZone.getDefault();
        // The offset makes local time 15:xx whatever the UTC hour. At 09 UTC it is +6 h; at 20 UTC
        // floorMod(-5, 24) gives +19 h, and 20 + 19 = 39, which is 15 the next day.
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        TimeZone.setDefault(new SimpleTimeZone(Math.floorMod(15 - utcHour, 24) * 3600000, "afternoon"));
        try {
            receptionFromTheBadgeIsSortedSignedAndSent();
        } finally {
            // The default zone applies to the whole JVM, so it is restored even when the test
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    private void receptionFromTheBadgeIsSortedSignedAndSent() throws Exception {
        BadgeNFCActivity home = (BadgeNFCActivity) LoginTest.login(server, "jdupont", "secret", BadgeNFCActivity.class);
        home.findViewById(R.id.btnBadgeOublie).performClick();
        // The forgotten-badge button opens an empty reception whose round spinner has 2 entries.
        CreationReceptionActivity forgotten = next(home, CreationReceptionActivity.class);
        assertEquals(2, ((android.widget.Spinner) forgotten.findViewById(R.id.spinnerNumTournee)).getCount());
        ((EditText) home.findViewById(R.id.txtBadgeNFC)).setText("12345");
        // An unknown badge only raises a toast. next then brings the badge screen back before the
        // real badge is typed.
        assertTrue(toastIs(home.getString(R.string.badge_inconnu)));
        home = next(home, BadgeNFCActivity.class);

        CreationReceptionActivity reception = badge(home, "DEADBEEF");
        assertEquals("AB-123-CD", ((EditText) reception.findViewById(R.id.txtImmatriculation)).getText().toString());
        reception.findViewById(R.id.refreshDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 11 is December, shown as 05/12/2026.
        picker.updateDate(2026, 11, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText date = reception.findViewById(R.id.txtDate);
        assertTrue(idleUntil(() -> date.getText().toString().equals("05/12/2026")));
        ((EditText) reception.findViewById(R.id.txtImmatriculation)).setText(" ");
        // A blank plate makes validation fail with the creation error toast.
        reception.findViewById(R.id.btnValider).performClick();
        assertTrue(toastIs(reception.getString(R.string.erreur_creation_reception)));
        ((EditText) reception.findViewById(R.id.txtImmatriculation)).setText("AB-123-CD");
        reception.findViewById(R.id.btnValider).performClick();
        // The sorting screen follows once the session holds three article lines.
        idleUntil(() -> SessionUserUtils.getListArticleLigne().size() == 3);
        FenetreTriReceptionActivity tri = next(reception, FenetreTriReceptionActivity.class);

        // J7: choice 2 on the first line; refusing the collection needs a photo
        TableLayout table = tri.findViewById(R.id.tbleTri);
        assertEquals(3, table.getChildCount());
        // Each row holds its radio group as second child. The group's third button is choice 2,
        // the value later sent as choixRadio.
        RadioGroup choices = (RadioGroup) ((TableRow) table.getChildAt(0)).getChildAt(1);
        ((RadioButton) choices.getChildAt(2)).setChecked(true);
        ((EditText) tri.findViewById(R.id.txtObservation)).setText("Sacs mal fermés");
        ((RadioButton) tri.findViewById(R.id.radioBtncceptationCollecteNon)).setChecked(true);
        tri.findViewById(R.id.btnValiderFicheTri).performClick();
        // With the collection refused, validation stops on the collection error toast. Accepting
        // lets it reach the synthesis.
        assertTrue(toastIs(tri.getString(R.string.erreur_collecte)));
        ((RadioButton) tri.findViewById(R.id.radioBtncceptationCollecteOui)).setChecked(true);
        tri.findViewById(R.id.btnValiderFicheTri).performClick();
        SynthesesTriReceptionActivity synthese = next(tri, SynthesesTriReceptionActivity.class);

        // J14 and J15: sign, then send
        View pad = ((LinearLayout) synthese.findViewById(R.id.imgSign)).getChildAt(0);
        screenshot(synthese, "synthese_reception");
        sign(pad);
        // The second signature pad appears only after the first has been drawn.
        assertEquals(View.VISIBLE, synthese.findViewById(R.id.imgSign2).getVisibility());
        sign(((LinearLayout) synthese.findViewById(R.id.imgSign2)).getChildAt(0));
        // Taking the first badge out of the server data makes the first send fail with the send
        // error toast. It is put back, at the end of the array, before the second send.
        JsonElement badge = server.db().getAsJsonArray("badges").remove(0);
        synthese.findViewById(R.id.btnValiderFicheTri).performClick();
        assertTrue(toastIs(synthese.getString(R.string.erreur_envoie)));
        server.db().getAsJsonArray("badges").add(badge);
        synthese.findViewById(R.id.btnValiderFicheTri).performClick();
        // Two signatures are posted, one per pad.
        assertTrue(idleUntil(() -> server.received("send/signature/").size() == 2));
        List<Map<String, String>> saved = server.received("save_tri_reception/");
        // Both sends reach save_tri_reception, so the successful one is entry 1. It carries the
        // badge key, the remark, the chosen date, the local hour (15, or 16 if the run crosses the
        // hour) and the yes label.
        assertEquals(2, saved.size());
        assertEquals("61", saved.get(1).get("clefBadgePont"));
        assertEquals("Sacs mal fermés", saved.get(1).get("txtObservation"));
        assertEquals("05/12/2026", saved.get(1).get("date"));
        assertTrue(saved.get(1).get("heure"), saved.get(1).get("heure").matches("1[56]:\\d\\d:\\d\\d"));
        assertEquals(getString(R.string.txt_oui), saved.get(1).get("acceptationCollecte"));
        JSONArray lines = new JSONArray(saved.get(1).get("listLigneTri"));
        assertEquals(3, lines.length());
        assertEquals(2, lines.getJSONObject(0).getInt("choixRadio"));
        // The signatures are tied to bon 1001, and the reception client is cleared from the
        // session after sending.
        assertEquals("1001", server.received("send/signature/").get(0).get("clefBon"));
        assertNull(SessionUserUtils.getClientReception());
    }

    @Test
    public void nfcTagReadByForegroundDispatchOpensTheReceptionPrefilled() {
        // NFC must be reported present and enabled for the badge button to use the reader.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        BadgeNFCActivity home = (BadgeNFCActivity) LoginTest.login(server, "jdupont", "secret", BadgeNFCActivity.class);
        home.findViewById(R.id.btnBadgeNFC).performClick();
        // The button shows a waiting popup until a tag arrives.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // the reader delivers the tag (UID EF BE AD DE, high bit set) to the activity in the foreground
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, new byte[]{(byte) 0xEF, (byte) 0xBE, (byte) 0xAD, (byte) 0xDE}),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[0]),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[0]),
                ReflectionHelpers.ClassParameter.from(long.class, 1L));
        // The tag comes from Tag's hidden createMockTag and is delivered through the protected
        // onNewIntent, both by reflection.
        Intent read = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, read));
        // Receiving the tag closes the popup and writes its UID as the same hex text the typed
        // path uses, so the reception opens with the same plate.
        assertFalse(popup.isShowing());
        assertEquals("DEADBEEF", ((EditText) home.findViewById(R.id.txtBadgeNFC)).getText().toString());
        CreationReceptionActivity reception = next(home, CreationReceptionActivity.class);
        assertEquals("AB-123-CD", ((EditText) reception.findViewById(R.id.txtImmatriculation)).getText().toString());
    }

    /**
     * Reads resources from the application, for checking texts where no activity is at hand.
     */
    static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
