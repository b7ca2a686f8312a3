/*
 * Checks the first-start settings screen. The validate button follows whether the address field
 * holds non-blank text. A validated address is written to param_ecotm.log and split into host,
 * port and HTTPS flag in SessionUserUtils. resetSession runs first so the splash finds no saved
 * address.
 */
package com.brirelin.ecotm;

import static com.brirelin.ecotm.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.vues.IdentificationQRCodeActivity;
import com.brirelin.ecotm.vues.ParametresActivity;
import com.brirelin.ecotm.vues.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ParametresTest {
    @Test
    public void freshStartAsksTheServerAddressAndSavesIt() throws Exception {
        resetSession();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        ParametresActivity params = next(splash, ParametresActivity.class);
        Button valider = params.findViewById(R.id.btn_valider_param);
        EditText url = params.findViewById(R.id.txt_param_url_serveur);
        // The button starts disabled and is enabled only while the text is not blank, so two
        // spaces disable it again.
        assertFalse(valider.isEnabled());
        url.setText("http://127.0.0.1:8080");
        assertTrue(valider.isEnabled());
        url.setText("  ");
        assertFalse(valider.isEnabled());
        url.setText("http://127.0.0.1:8080");
        valider.performClick();
        next(params, IdentificationQRCodeActivity.class);
        // The file keeps the address exactly as typed, and an http address leaves the HTTPS flag
        // false.
        assertEquals("http://127.0.0.1:8080", new String(Files.readAllBytes(new File(params.getFilesDir(), "param_ecotm.log").toPath())));
        assertEquals("127.0.0.1", SessionUserUtils.getIpParam());
        assertEquals("8080", SessionUserUtils.getPortParam());
        assertFalse(SessionUserUtils.isIsHttps());

        // an address cut short after its colon is kept, with no host
        params = start(ParametresActivity.class, new Intent());
        ((EditText) params.findViewById(R.id.txt_param_url_serveur)).setText("serveur:8");
        // A settings screen started directly also saves on validation and moves on to
        // identification.
        params.findViewById(R.id.btn_valider_param).performClick();
        next(params, IdentificationQRCodeActivity.class);
        assertEquals("", SessionUserUtils.getIpParam());
    }
}
