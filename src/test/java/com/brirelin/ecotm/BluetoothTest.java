/*
 * Checks weighing through a paired Bluetooth weighbridge on the characterisation sorting screen:
 * the device picker, the request frame the app sends, and the answer written into the gross weight
 * field. setUp grants the Bluetooth permissions, turns the adapter on and pairs one named device.
 * The other tests cover a phone without Bluetooth and a driver whose profile has no weighbridge
 * entry.
 */
package com.brirelin.ecotm;

import static com.brirelin.ecotm.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.EditText;
import android.widget.ListView;

import com.brirelin.ecotm.vues.FenetreTriCaracterisationEntrante;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import app.akexorcist.bluetotohspp.library.DeviceList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest extends AppDriver {
    /**
     * The paired device, set in setUp and used by the test that talks to it through a socket.
     */
    BluetoothDevice weighbridge;

    @Before
    public void setUp() throws Exception {
        // the phone: Bluetooth on, the weighbridge paired
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        weighbridge = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(weighbridge).setName("Pont bascule");
        shadowOf(adapter).setBondedDevices(Collections.singleton(weighbridge));
    }

    @Test
    public void weighbridgeAnswerIsWrittenIntoTheGrossWeight() throws Exception {
        FenetreTriCaracterisationEntrante tri = CaracterisationTest.openPending(server);
        tri.findViewById(R.id.btnPeseeBrutPrincipale).performClick();
        // The weigh button asks for a device through an activity started for a result. The test
        // starts the picker itself, clicks its first row and hands the picker's result back to the
        // sorting screen.
        ShadowActivity.IntentForResult pick = shadowOf(tri).getNextStartedActivityForResult();
        DeviceList devices = start(DeviceList.class, pick.intent);
        ListView list = devices.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(tri).receiveResult(pick.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());

        // the weighbridge receives the request frame (HEXA:5057 = "PW") and answers its weight
        BluetoothSocket socket = weighbridge.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The test reads what the app writes from this socket's output sink, and answers through
        // its input feeder.
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        byte[] frame = new byte[2];
        // Waits until the two request bytes have been written; a read error counts as not written
        // yet.
        assertTrue(idleUntil(() -> {
            try {
                return sent.available() >= 2;
            } catch (Exception e) {
                return false;
            }
        }));
        sent.read(frame);
        assertEquals("PW", new String(frame));
        shadowOf(socket).getInputStreamFeeder().write("ST001250kg".getBytes());
        EditText gross = tri.findViewById(R.id.txtBrutPrincipale);
        // Answering with this frame must put 1250 in the field, formatted with two decimals; the
        // same String.format call is used so the default locale's decimal separator matches.
        assertTrue(idleUntil(() -> gross.getText().toString().equals(String.format("%.2f", 1250.0))));
    }

    @Test
    public void phoneWithoutBluetoothCanOnlyTypeTheWeights() {
        // Without Bluetooth support both weigh buttons are disabled, so weights can only be typed.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        FenetreTriCaracterisationEntrante tri = CaracterisationTest.openPending(server);
        assertFalse(tri.findViewById(R.id.btnPeseeBrutPrincipale).isEnabled());
        assertFalse(tri.findViewById(R.id.btnPeseeTarePrincipale).isEnabled());
    }

    @Test
    public void driverWithoutWeighbridgeProfileIsTold() {
        // The first driver loses its pontBascule entry before login, so pressing weigh shows this
        // toast instead of opening the picker.
        server.db().getAsJsonArray("chauffeurs").get(0).getAsJsonObject().remove("pontBascule");
        FenetreTriCaracterisationEntrante tri = CaracterisationTest.openPending(server);
        tri.findViewById(R.id.btnPeseeTarePrincipale).performClick();
        assertTrue(toastIs("Aucun protocole pont pour l'utilisateur"));
        // Every started intent is drained, and none of them may be the device picker.
        for (android.content.Intent started; (started = shadowOf(tri).getNextStartedActivity()) != null; ) {
            assertNotEquals(DeviceList.class.getName(), started.getComponent().getClassName());
        }
    }
}
