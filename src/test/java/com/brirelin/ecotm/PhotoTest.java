/*
 * Tests taking, showing and deleting a photo through CameraActivity from three sorting screens.
 * setUp registers a camera app for ACTION_IMAGE_CAPTURE and points folder at the B100 reception's
 * photo directory. shoot plays that camera app by writing tmp.jpg into folder and answering the
 * capture intent. openCamera clicks the photos button and completes the permission exchange.
 * openReception reuses the login and badge helpers of the other test classes. Tests on another
 * sorting number must reassign folder before shoot.
 */
package com.brirelin.ecotm;

import static com.brirelin.ecotm.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirelin.ecotm.vues.BadgeNFCActivity;
import com.brirelin.ecotm.vues.CameraActivity;
import com.brirelin.ecotm.vues.CreationReceptionActivity;
import com.brirelin.ecotm.vues.FenetreTriActivityValide;
import com.brirelin.ecotm.vues.FenetreTriCaracterisationEntrante;
import com.brirelin.ecotm.vues.ListEntreeEcotriActivity;
import com.brirelin.ecotm.vues.FenetreTriReceptionActivity;
import com.brirelin.ecotm.vues.SynthesesTriActivity;
import com.brirelin.ecotm.utils.SessionUserUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ecomobile.EcoMobileServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppDriver {
    /**
     * Directory the camera app writes into; the kept photos and the thumb subfolder live under it,
     * one directory per sorting number.
     */
    File folder;

    @Before
    public void setUp() throws Exception {
        // the phone has a camera app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering this handler lets the capture intent resolve to an activity on the shadow
        // package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ecotm/B100");
    }

    /** Photos button, with the CAMERA permission asked and granted as Android does. */
    static CameraActivity openCamera(Activity tri) {
        tri.findViewById(R.id.btnPhotosFicheTri).performClick();
        // The button must request CAMERA with code 100. Robolectric sends no answer by itself, so
        // the grant is recorded first and the callback is then called by hand with the same code.
        assertTrue(shadowOf(tri).getLastRequestedPermission().requestCode == 100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tri.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        return next(tri, CameraActivity.class);
    }

    /** The camera app writes its shot where it was asked to, and answers. */
    void shoot(CameraActivity camera, int result) throws Exception {
        ShadowActivity.IntentForResult capture;
        do {
            // Other activities may be started for a result before the capture. They are skipped up
            // to the first ACTION_IMAGE_CAPTURE intent.
            capture = shadowOf(camera).getNextStartedActivityForResult();
        } while (capture != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction()));
        if (result == Activity.RESULT_OK) {
            // A file is written only on success: a 640 by 480 blue image compressed as JPEG at
            // quality 90 into tmp.jpg.
            Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            shot.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(folder, "tmp.jpg"))) {
                shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The result always goes back to the capture intent, with an empty data intent.
        shadowOf(camera).receiveResult(capture.intent, result, new Intent());
    }

    static FenetreTriReceptionActivity openReception(EcoMobileServer server) {
        BadgeNFCActivity home = (BadgeNFCActivity) LoginTest.login(server, "jdupont", "secret", BadgeNFCActivity.class);
        CreationReceptionActivity reception = ReceptionTest.badge(home, "DEADBEEF");
        reception.findViewById(R.id.btnValider).performClick();
        // The sorting screen is expected only once the session holds this reception's three
        // article lines.
        idleUntil(() -> SessionUserUtils.getListArticleLigne().size() == 3);
        return next(reception, FenetreTriReceptionActivity.class);
    }

    @Test
    public void shotIsKeptWithItsThumbnailShownAndDeleted() throws Exception {
        FenetreTriReceptionActivity tri = openReception(server);
        assertEquals(View.GONE, tri.findViewById(R.id.PhotosECOBM).getVisibility());
        CameraActivity camera = openCamera(tri);
        shoot(camera, Activity.RESULT_OK);
        // The shot is kept as ecotmmobile_app.jpg with a thumbnail under thumb, and tmp.jpg no
        // longer exists.
        assertTrue(new File(folder, "ecotmmobile_app.jpg").isFile());
        assertTrue(new File(folder, "thumb/ecotmmobile_app.jpg").isFile());
        assertFalse(new File(folder, "tmp.jpg").exists());

        // The negative button of the dialog shown after the shot goes back to the sorting screen
        // instead of taking another shot.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        tri = next(camera, FenetreTriReceptionActivity.class);
        assertEquals(View.VISIBLE, tri.findViewById(R.id.PhotosECOBM).getVisibility());
        assertEquals(1, ((Gallery) tri.findViewById(R.id.galleryPhotosECOBM)).getAdapter().getCount());

        // Deleting removes both the photo and its thumbnail and shows the delete toast.
        tri.findViewById(R.id.btnSupprimerPhotos).performClick();
        assertTrue(toastIs(tri.getString(R.string.TXT_BUTTON_SUPPR_PHOTO)));
        assertFalse(new File(folder, "ecotmmobile_app.jpg").exists());
        assertFalse(new File(folder, "thumb/ecotmmobile_app.jpg").exists());
    }

    @Test
    public void shotOnTheCharacterisationScreenReturnsToItsCharacterisation() throws Exception {
        FenetreTriCaracterisationEntrante tri = CaracterisationTest.openPending(server);
        CameraActivity camera = openCamera(tri);
        // This screen works on bon B200, so folder moves before shoot writes tmp.jpg; otherwise
        // the file would land in the B100 directory.
        folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ecotm/B200");
        shoot(camera, Activity.RESULT_OK);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        tri = next(camera, FenetreTriCaracterisationEntrante.class);
        // The return lands on the same characterisation, identified by its bon number, with the
        // shot in its gallery.
        assertEquals("B200", ((android.widget.TextView) tri.findViewById(R.id.txtNumBonTri)).getText().toString());
        assertEquals(1, ((Gallery) tri.findViewById(R.id.galleryPhotosECOBM)).getAdapter().getCount());
    }

    @Test
    public void shotOnTheEntrySortingScreenIsShownThere() throws Exception {
        ListEntreeEcotriActivity home = (ListEntreeEcotriActivity) LoginTest.login(server, "mmartin", "tri/2024#", ListEntreeEcotriActivity.class);
        FenetreTriActivityValide tri = EntreeTest.openEntry(home);
        CameraActivity camera = openCamera(tri);
        // The entry's number 901 names its photo directory.
        folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ecotm/901");
        shoot(camera, Activity.RESULT_OK);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        tri = next(camera, FenetreTriActivityValide.class);
        assertEquals(1, ((Gallery) tri.findViewById(R.id.galleryPhotosECOBM)).getAdapter().getCount());
        // the camera screen recreated (a rotation) opens no second camera
        CameraActivity recreated = Robolectric.buildActivity(CameraActivity.class, camera.getIntent()).setup(new Bundle()).get();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(recreated).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
        // the rows typed before the shot (PET 300 of 1200) come back with what is left of the entry
        assertEquals(String.format("%.3f", 900.0), ((TextView) tri.findViewById(R.id.txtQte)).getText().toString());
        tri.findViewById(R.id.btnValiderFicheTri).performClick();
        SynthesesTriActivity synthese = next(tri, SynthesesTriActivity.class);
        // The synthesis needs a signature before its validation sends the sorting.
        ReceptionTest.sign(((LinearLayout) synthese.findViewById(R.id.imgSign)).getChildAt(0));
        synthese.findViewById(R.id.btnValiderFicheTri).performClick();
        assertTrue(idleUntil(() -> server.received("save_tri/").size() == 1));
        // The first saved line carries article EMB with the 900 shown on screen.
        JSONArray lines = new JSONArray(server.received("save_tri/").get(0).get("listLigneTri"));
        assertEquals("EMB", lines.getJSONObject(0).getString("codeArticle"));
        assertEquals(900.0, lines.getJSONObject(0).getDouble("quantite"), 0.001);
    }

    @Test
    public void cancelledShotReturnsToTheSortingScreen() throws Exception {
        FenetreTriReceptionActivity tri = openReception(server);
        CameraActivity camera = openCamera(tri);
        // A cancelled shot writes no file, so the photos panel stays hidden.
        shoot(camera, Activity.RESULT_CANCELED);
        tri = next(camera, FenetreTriReceptionActivity.class);
        assertEquals(View.GONE, tri.findViewById(R.id.PhotosECOBM).getVisibility());
        assertFalse(new File(folder, "ecotmmobile_app.jpg").exists());
    }
}
