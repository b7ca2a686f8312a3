/*
 * Drives entry sorting for a user whose home screen is the entry list: searching and re-sorting
 * entries, opening one, adding, deleting and filling sort lines against a running remaining
 * quantity, then signing, saving and reopening the saved entry from the validated list. withText
 * finds views by the start of their text. filterOnWorkerThread runs an autocomplete filter split
 * across two threads, as Android does.
 */
package com.brirelin.ecotm;

import static com.brirelin.ecotm.AppDriver.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.vues.FenetreTriActivityValide;
import com.brirelin.ecotm.vues.ListEntreeEcotriActivity;
import com.brirelin.ecotm.vues.SynthesesTriActivity;

import com.google.gson.JsonElement;

import org.json.JSONArray;

import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntreeTest extends AppDriver {

    /**
     * Depth first; returns the first TextView whose trimmed text starts with the given text, or
     * null. Unlike texts, it also searches hidden views.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().startsWith(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the filter as Android does, on a worker thread, then publishes on the main thread. */
    static void filterOnWorkerThread(Filter filter, String text) throws Exception {
        // Both Filter methods are protected, so they are called through reflection; FilterResults
        // is a nested class reached by its binary name.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class, Class.forName("android.widget.Filter$FilterResults"));
        perform.setAccessible(true);
        publish.setAccessible(true);
        // The worker's result comes back through this array and is read only after the thread has
        // ended.
        Object[] results = {null};
        Thread worker = new Thread(() -> {
            try {
                results[0] = perform.invoke(filter, text);
            } catch (Exception e) {
                // Wrapping ends the worker on failure, and results[0] then stays null.
                throw new RuntimeException(e);
            }
        });
        worker.start();
        // The main looper is idled while waiting; publishResults then runs on the test's thread
        // with the worker's result.
        assertTrue(idleUntil(() -> !worker.isAlive()));
        publish.invoke(filter, text, results[0]);
    }

    /** J8: the home screen without IDENTIFICATIONBADGE, searched, then the first entry opened. */
    static FenetreTriActivityValide openEntry(ListEntreeEcotriActivity list) {
        withText(list.getWindow().getDecorView(), list.getString(R.string.TXT_RECHERCHER)).performClick();
        ListEntreeEcotriActivity results = next(list, ListEntreeEcotriActivity.class);
        View[] row = {null};
        assertTrue(idleUntil(() -> (row[0] = withText(results.getWindow().getDecorView(), "20260042")) != null));
        // Entry 20260043 is listed exactly when the session is not limited to validated entries.
        assertEquals(!SessionUserUtils.isBonValide(), withText(results.getWindow().getDecorView(), "20260043") != null);
        assertNull(withText(results.getWindow().getDecorView(), "ATTENTE")); // no number to be known by
        ((View) row[0].getParent()).performClick();
        return next(results, FenetreTriActivityValide.class);
    }

    @Test
    public void entryIsSortedSignedAndSavedThenComesBackWithItsLines() throws Exception {
        ListEntreeEcotriActivity home = (ListEntreeEcotriActivity) LoginTest.login(server, "mmartin", "tri/2024#", ListEntreeEcotriActivity.class);
        assertNotNull(withText(home.getWindow().getDecorView(), home.getString(R.string.TXT_MSG_VALIDATION_RECHERCHE)));
        // J8: the quantity header re-sorts the entries one way, then the other
        withText(home.getWindow().getDecorView(), home.getString(R.string.TXT_RECHERCHER)).performClick();
        ListEntreeEcotriActivity list = next(home, ListEntreeEcotriActivity.class);
        String[] firstBon = new String[2];
        for (int i = 0; i < 2; i++) {
            ListEntreeEcotriActivity shown = list;
            assertTrue(idleUntil(() -> withText(shown.getWindow().getDecorView(), "20260042") != null));
            withText(shown.getWindow().getDecorView(), shown.getString(R.string.COL_QTE)).performClick();
            list = next(shown, ListEntreeEcotriActivity.class);
            ListEntreeEcotriActivity sorted = list;
            assertTrue(idleUntil(() -> withText(sorted.getWindow().getDecorView(), "20260042") != null));
            String shownTexts = texts(sorted.getWindow().getDecorView());
            // Whichever of the two entry numbers appears first in the screen's text is taken as
            // the first entry.
            firstBon[i] = shownTexts.indexOf("20260042") < shownTexts.indexOf("20260043") ? "20260042" : "20260043";
        }
        // The two rounds must lead with different entries, so each header click reverses the
        // order.
        assertNotEquals(firstBon[0], firstBon[1]);

        FenetreTriActivityValide tri = openEntry(list);
        TableLayout table = tri.findViewById(R.id.tbleTri);
        TextView remaining = tri.findViewById(R.id.txtQte);
        assertEquals(2, table.getChildCount());
        // The remaining quantity is shown with three decimals and starts at 900.000.
        assertEquals(String.format("%.3f", 900.0), remaining.getText().toString());

        // J9: a line added then deleted once selected; a line added, its article found by the
        // autocomplete, its quantity typed
        tri.findViewById(R.id.btnAjouterLigneTri).performClick();
        assertEquals(3, table.getChildCount());
        // The new row is selected and then deleted; the PET line is still there afterwards.
        table.getChildAt(2).performClick();
        tri.findViewById(R.id.btnSupprimerLigneTri).performClick();
        assertEquals(2, table.getChildCount());
        assertTrue(texts(table).contains("PET/Bouteilles plastique PET"));
        tri.findViewById(R.id.btnAjouterLigneTri).performClick();
        TableRow line = (TableRow) table.getChildAt(2);
        AutoCompleteTextView article = (AutoCompleteTextView) line.getChildAt(0);
        // "re" matches three articles and "carton" matches one; the count is read after the
        // results have been published.
        filterOnWorkerThread(((Filterable) article.getAdapter()).getFilter(), "re");
        assertEquals(3, article.getAdapter().getCount());
        filterOnWorkerThread(((Filterable) article.getAdapter()).getFilter(), "carton");
        assertEquals(1, article.getAdapter().getCount());
        // The item click listener takes an AdapterView, so a ListView made for this call holds the
        // adapter; position 0 picks the single carton match.
        ListView choices = new ListView(tri);
        choices.setAdapter(article.getAdapter());
        article.getOnItemClickListener().onItemClick(choices, null, 0, 0);
        line = (TableRow) table.getChildAt(2);
        EditText quantity = (EditText) line.getChildAt(1);
        quantity.requestFocus();
        quantity.setText("1000");
        // A quantity of 1000 leaves -100.000 and 600 leaves 300.000; the line's third child then
        // shows 50.000.
        assertEquals(String.format("%.3f", -100.0), remaining.getText().toString());
        quantity.setText("600");
        assertEquals(String.format("%.3f", 300.0), remaining.getText().toString());
        assertEquals(String.format("%.3f", 50.0), ((EditText) line.getChildAt(2)).getText().toString());
        // the PET row's quantity typed without selecting that row first goes to PET
        EditText pet = (EditText) ((TableRow) table.getChildAt(1)).getChildAt(1);
        pet.requestFocus();
        pet.setText("200");
        // Typing 200 raises the remaining quantity from 300.000 to 400.000, so the value typed
        // replaces the PET row's earlier quantity rather than adding to it.
        assertEquals(String.format("%.3f", 400.0), remaining.getText().toString());
        ((EditText) tri.findViewById(R.id.txtNonConf)).setText("Film plastique");
        tri.findViewById(R.id.btnValiderFicheTri).performClick();

        // J14, J15: the summary, signed and saved
        SynthesesTriActivity synthese = next(tri, SynthesesTriActivity.class);
        ReceptionTest.sign(((LinearLayout) synthese.findViewById(R.id.imgSign)).getChildAt(0));
        // Without its entry the server fails the first save, which shows the send error; once the
        // entry is put back the retry passes, so save_tri index 1 is the successful request.
        JsonElement entry = server.db().getAsJsonArray("entrees").remove(0);
        synthese.findViewById(R.id.btnValiderFicheTri).performClick();
        assertTrue(toastIs(synthese.getString(R.string.erreur_envoie)));
        server.db().getAsJsonArray("entrees").add(entry);
        synthese.findViewById(R.id.btnValiderFicheTri).performClick();
        assertTrue(idleUntil(() -> server.received("send/signature/").size() == 1));
        assertEquals("Film plastique", server.received("save_tri/").get(1).get("txtNonConf"));
        JSONArray lines = new JSONArray(server.received("save_tri/").get(1).get("listLigneTri"));
        assertEquals("CAR", lines.getJSONObject(lines.length() - 1).getString("codeArticle"));
        assertEquals(600.0, lines.getJSONObject(lines.length() - 1).getDouble("quantite"), 0.001);
        assertEquals(200.0, lines.getJSONObject(lines.length() - 2).getDouble("quantite"), 0.001);
        // The signature upload names clefBon 801.
        assertEquals("801", server.received("send/signature/").get(0).get("clefBon"));

        // the data is refreshed; the saved lines come back when the entry is opened again, now
        // among the validated ones, and again when it is opened a second time from the same list
        ListEntreeEcotriActivity refreshed = next(synthese, ListEntreeEcotriActivity.class);
        // Ticking the validated-entries box before searching lists the saved entry among the
        // validated ones.
        withText(refreshed.getWindow().getDecorView(), refreshed.getString(R.string.TXT_CHK_BONS_VALIDES)).performClick();
        withText(refreshed.getWindow().getDecorView(), refreshed.getString(R.string.TXT_RECHERCHER)).performClick();
        ListEntreeEcotriActivity results = next(refreshed, ListEntreeEcotriActivity.class);
        View[] row = {null};
        assertTrue(idleUntil(() -> (row[0] = withText(results.getWindow().getDecorView(), "20260042")) != null));
        FenetreTriActivityValide again = null;
        // Opened twice from the same results list. Both times the PET and CAR lines must show
        // their saved quantities, EMB must not show, and SUM_QTE must be 800, from 200 + 600.
        for (int i = 0; i < 2; i++) {
            ((View) row[0].getParent()).performClick();
            again = next(results, FenetreTriActivityValide.class);
            String shown = texts(again.getWindow().getDecorView());
            assertTrue(shown.contains("PET/Bouteilles plastique PET | 200.000") && shown.contains("CAR/Cartonnettes | 600.000"));
            assertFalse(shown.contains("EMB/Emballages"));
            assertEquals(800.0, again.getIntent().getDoubleExtra("SUM_QTE", 0), 0.001);
        }
        // every row deleted, then the delete button pressed once more
        for (int i = 0; i < 3; i++) again.findViewById(R.id.btnSupprimerLigneTri).performClick();
        assertEquals(1, ((TableLayout) again.findViewById(R.id.tbleTri)).getChildCount());
    }
}
