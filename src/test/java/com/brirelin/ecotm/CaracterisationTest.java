/*
 * Covers characterisations end to end against the server: opening the single pending one from
 * home, typing weights with live net totals, signing and saving, a refused save, the sampling
 * decision after badging a reception, and creating an exit characterisation for a chosen flux,
 * then re-sorting the pending list. openPending is shared with BarTest and BluetoothTest and
 * leaves them on the sorting screen of the seed's pending item. Server failures are made by
 * editing its JSON db between clicks.
 */
package com.brirelin.ecotm;

import static com.brirelin.ecotm.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.vues.BadgeNFCActivity;
import com.brirelin.ecotm.vues.CaracterisationActivity;
import com.brirelin.ecotm.vues.CreationCaracterisationSortieActivity;
import com.brirelin.ecotm.vues.CreationReceptionActivity;
import com.brirelin.ecotm.vues.FenetreTriCaracterisationEntrante;
import com.brirelin.ecotm.vues.ListCaracterisationActivity;
import com.brirelin.ecotm.vues.SynthesesTriCaracterisationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ecomobile.EcoMobileServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaracterisationTest extends AppDriver {

    /**
     * Logs in, requires the characterisation button to be visible, opens the list, waits for a
     * single table holding a single row, and opens that row.
     */
    static FenetreTriCaracterisationEntrante openPending(EcoMobileServer server) {
        BadgeNFCActivity home = (BadgeNFCActivity) LoginTest.login(server, "jdupont", "secret", BadgeNFCActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnCaracterisation).getVisibility());
        home.findViewById(R.id.btnCaracterisation).performClick();
        ListCaracterisationActivity list = next(home, ListCaracterisationActivity.class);
        ScrollView sv = list.findViewById(R.id.svListBon);
        // The list fills in after a server response, so it is polled rather than read at once.
        assertTrue(idleUntil(() -> sv.getChildCount() == 1 && ((TableLayout) sv.getChildAt(0)).getChildCount() == 1));
        ((TableLayout) sv.getChildAt(0)).getChildAt(0).performClick();
        return next(list, FenetreTriCaracterisationEntrante.class);
    }

    @Test
    public void pendingCharacterisationIsWeighedSignedAndSaved() throws Exception {
        FenetreTriCaracterisationEntrante tri = openPending(server);
        // Three article lines are expected for this item.
        assertEquals(3, SessionUserUtils.getListArticleLigne().size());
        ((EditText) tri.findViewById(R.id.txtPersonnesPresentes)).setText("J. Dupont, M. Martin");
        ((EditText) tri.findViewById(R.id.txtBrutPrincipale)).setText("1500");
        ((EditText) tri.findViewById(R.id.txtTarePrincipale)).setText("1800");
        // The net is gross minus tare, even when negative: 1500 − 1800 shows -300.00, and a tare
        // of 300 then shows 1200.00.
        assertEquals(String.format("%.2f", -300.0), ((TextView) tri.findViewById(R.id.txtNetPrincipale)).getText().toString());
        ((EditText) tri.findViewById(R.id.txtTarePrincipale)).setText("300");
        assertEquals(String.format("%.2f", 1200.0), ((TextView) tri.findViewById(R.id.txtNetPrincipale)).getText().toString());
        // Row 1 of the sort table is the carton line: entering 500 and 20 in its children 1 and 3
        // shows 480.00 in child 5.
        android.widget.TableRow carton = (android.widget.TableRow) ((TableLayout) tri.findViewById(R.id.tbleTri)).getChildAt(1);
        ((EditText) carton.getChildAt(1)).setText("500");
        ((EditText) carton.getChildAt(3)).setText("20");
        assertEquals(String.format("%.2f", 480.0), ((TextView) carton.getChildAt(5)).getText().toString());
        tri.findViewById(R.id.btnValiderFicheTri).performClick();
        SynthesesTriCaracterisationActivity synthese = next(tri, SynthesesTriCaracterisationActivity.class);
        // A signature is drawn on the first child of imgSign before validating; its upload then
        // arrives under send/image/caracterisation.
        ReceptionTest.sign(((LinearLayout) synthese.findViewById(R.id.imgSign)).getChildAt(0));
        synthese.findViewById(R.id.btnValiderFicheTri).performClick();
        assertTrue(idleUntil(() -> server.received("send/image/caracterisation").size() == 1));
        // The server records fields as strings, so the net of 1200 is compared as "1200.0".
        assertEquals("1200.0", server.received("save_tri_caracterisation/").get(0).get("net"));
        JSONObject cartonLine = new JSONArray(server.received("save_tri_caracterisation/").get(0).get("listLigneTri")).getJSONObject(1);
        assertEquals("CAR", cartonLine.getString("codeArticle"));
        assertEquals(480.0, cartonLine.getDouble("net"), 0.001);
        assertEquals("J. Dupont, M. Martin", server.received("save_tri_caracterisation/").get(0).get("txtPersonnesPresentes"));
        assertEquals("true", server.received("send/image/caracterisation").get(0).get("typeFile"));
        // The save marks the item on the server with a fait property; home then hides the
        // characterisation button and the list shows its empty message.
        assertTrue(server.db().getAsJsonArray("caracterisations").get(0).getAsJsonObject().has("fait"));
        BadgeNFCActivity home = next(synthese, BadgeNFCActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.btnCaracterisation).getVisibility());
        // Started directly with an empty intent, because home no longer offers a way there.
        ListCaracterisationActivity empty = start(ListCaracterisationActivity.class, new android.content.Intent());
        assertEquals(empty.getString(R.string.msg_aucun_caracterisation), ((TextView) empty.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void serverRefusingTheSaveKeepsTheUserOnTheSummary() {
        FenetreTriCaracterisationEntrante tri = openPending(server);
        tri.findViewById(R.id.btnValiderFicheTri).performClick();
        SynthesesTriCaracterisationActivity synthese = next(tri, SynthesesTriCaracterisationActivity.class);
        // Marking the item done before validating makes the server refuse the save, and the
        // summary must show the send error toast.
        server.db().getAsJsonArray("caracterisations").get(0).getAsJsonObject().addProperty("fait", true);
        synthese.findViewById(R.id.btnValiderFicheTri).performClick();
        assertTrue(toastIs(synthese.getString(R.string.erreur_envoie)));
    }

    @Test
    public void samplingDecisionIsSentForACharacterisationBadge() {
        BadgeNFCActivity home = (BadgeNFCActivity) LoginTest.login(server, "jdupont", "secret", BadgeNFCActivity.class);
        // Badging 12345678 opens a reception; validating it opens the sampling screen, whose text
        // contains B200.
        CreationReceptionActivity reception = ReceptionTest.badge(home, "12345678");
        reception.findViewById(R.id.btnValider).performClick();
        CaracterisationActivity car = next(reception, CaracterisationActivity.class);
        assertTrue(((TextView) car.findViewById(R.id.txtPrelevement)).getText().toString().contains("B200"));

        car.findViewById(R.id.btnPrelevementNonRealise).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Confirming with no reason shows the missing-reason toast and keeps the dialog open; a
        // typed reason is then sent as motifNonPrelevement.
        popup.findViewById(R.id.positiveButton).performClick();
        assertTrue(toastIs(car.getString(R.string.erreur_motif_non_prelevement)));
        assertTrue(popup.isShowing());
        ((EditText) popup.findViewById(R.id.editTextPopup)).setText("Benne inaccessible");
        popup.findViewById(R.id.positiveButton).performClick();
        assertTrue(idleUntil(() -> server.received("save_motif_non_prelevement/").size() == 1));
        assertEquals("Benne inaccessible", server.received("save_motif_non_prelevement/").get(0).get("motifNonPrelevement"));

        // Sampling done returns home, sends isSortie false, and leaves two pending
        // characterisations in the session.
        car.findViewById(R.id.btnPrevelementRealise).performClick();
        next(car, BadgeNFCActivity.class);
        assertEquals("false", server.received("save_prelevement_realise/").get(0).get("isSortie"));
        assertEquals(2, SessionUserUtils.getListCaracterisation().size());
    }

    @Test
    public void exitCharacterisationIsCreatedForTheChosenFlux() {
        BadgeNFCActivity home = (BadgeNFCActivity) LoginTest.login(server, "jdupont", "secret", BadgeNFCActivity.class);
        List<Article> flux = SessionUserUtils.getListArticleSearch();
        // With the flux list emptied, validation fails with the creation error toast; the list is
        // restored before the next try.
        SessionUserUtils.setListArticleSearch(new ArrayList<>());
        home.findViewById(R.id.btnCreationCaracterisationSortie).performClick();
        CreationCaracterisationSortieActivity sortie = next(home, CreationCaracterisationSortieActivity.class);
        sortie.findViewById(R.id.btnValider).performClick();
        assertTrue(toastIs(sortie.getString(R.string.erreur_creation_reception)));

        SessionUserUtils.setListArticleSearch(flux);
        home.findViewById(R.id.btnCreationCaracterisationSortie).performClick();
        sortie = next(home, CreationCaracterisationSortieActivity.class);
        ((Spinner) sortie.findViewById(R.id.spinnerFlux)).setSelection(1);
        // Without its caracterisations array the server fails the save; putting the array back
        // lets the same screen validate again.
        JsonElement saved = server.db().remove("caracterisations"); // the server fails to save it
        sortie.findViewById(R.id.btnValider).performClick();
        assertTrue(toastIs(sortie.getString(R.string.erreur_envoie)));
        server.db().add("caracterisations", saved);
        sortie.findViewById(R.id.btnValider).performClick();
        home = next(sortie, BadgeNFCActivity.class);
        // Index 1 is the second save_prelevement_realise request, sent after the refused attempt;
        // it carries isSortie true and the clefArticle of the flux chosen at spinner position 1.
        assertEquals("true", server.received("save_prelevement_realise/").get(1).get("isSortie"));
        assertTrue(server.received("save_prelevement_realise/").get(1).get("badgePont").contains("\"clefArticle\":42"));
        assertEquals(2, SessionUserUtils.getListCaracterisation().size());

        // J10: the pending list, re-sorted by a header (Tournée) one way then the other
        home.findViewById(R.id.btnCaracterisation).performClick();
        ListCaracterisationActivity list = next(home, ListCaracterisationActivity.class);
        // Two rounds: each clicks the third header cell, waits for the re-sorted list and records
        // the first row's badge. The two badges must differ, so the second click reversed the
        // order.
        String[] firstBadge = new String[2];
        for (int i = 0; i < 2; i++) {
            // A final copy of list for the lambdas, since list is reassigned on each round.
            ListCaracterisationActivity shown = list;
            ScrollView sv = shown.findViewById(R.id.svListBon);
            assertTrue(idleUntil(() -> sv.getChildCount() == 1 && ((TableLayout) sv.getChildAt(0)).getChildCount() == 2));
            ((TableRow) ((TableLayout) shown.findViewById(R.id.tblHeader)).getChildAt(0)).getChildAt(2).performClick();
            list = next(shown, ListCaracterisationActivity.class);
            ScrollView sorted = list.findViewById(R.id.svListBon);
            assertTrue(idleUntil(() -> sorted.getChildCount() == 1));
            firstBadge[i] = ((TextView) ((TableRow) ((TableLayout) sorted.getChildAt(0)).getChildAt(0)).getChildAt(2)).getText().toString();
        }
        assertNotEquals(firstBadge[0], firstBadge[1]);
    }
}
