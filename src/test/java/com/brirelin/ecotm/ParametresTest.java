package com.brirelin.ecotm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.brirelin.ecotm.vues.IdentificationQRCodeActivity;
import com.brirelin.ecotm.vues.ParametresActivity;
import com.brirelin.ecotm.vues.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParametresTest {
    @Test
    public void splashOpensSettings() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(ParametresActivity.class.getName(), next.getComponent().getClassName());
        ParametresActivity p = Robolectric.buildActivity(ParametresActivity.class, next).setup().get();
        Button b = p.findViewById(R.id.btn_valider_param);
        assertFalse(b.isEnabled());
        ((EditText) p.findViewById(R.id.txt_param_url_serveur)).setText("http://127.0.0.1:8080");
        assertTrue(b.isEnabled());
        b.performClick();
        assertEquals(IdentificationQRCodeActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }
}
