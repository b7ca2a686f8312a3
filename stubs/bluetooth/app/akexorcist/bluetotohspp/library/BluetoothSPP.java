/*
 * Stand-in for the BluetoothSPP library (not served by any registry), written from EcoTM's calls:
 * a serial-port (RFCOMM) link over Android's own Bluetooth API. connect() opens the socket to the
 * device that DeviceList returned, send() writes a frame, and a reader thread hands each received
 * frame whole (BluetoothSession.getTrameRetourSizeBluetooth() bytes, or a line when that size is
 * 0) to the OnDataReceivedListener on the main thread.
 */
package app.akexorcist.bluetotohspp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BluetoothSPP {

    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    private final BluetoothAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDataReceivedListener dataListener;
    private BluetoothConnectionListener connectionListener;
    private boolean serviceAvailable = false;
    private volatile int state = BluetoothState.STATE_NONE;
    private volatile BluetoothSocket socket;

    public BluetoothSPP(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return adapter != null;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void enable() {
        if (adapter != null) adapter.enable();
    }

    public boolean isServiceAvailable() {
        return serviceAvailable;
    }

    public void setupService() {
        serviceAvailable = true;
    }

    /**
     * The isAndroid flag is ignored and no listening socket is opened, so this stub never accepts
     * incoming connections, unlike the library, whose startService starts a service that listens
     * for them.
     */
    public void startService(boolean isAndroid) {
        state = BluetoothState.STATE_LISTEN;
    }

    public void stopService() {
        closeSocket();
        serviceAvailable = false;
        state = BluetoothState.STATE_NONE;
    }

    public int getServiceState() {
        return state;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * Connects, in the background, to the device whose address the DeviceList result carries.
     */
    public void connect(Intent data) {
        final String address = data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS);
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        state = BluetoothState.STATE_CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always the serial-port UUID, whatever startService was given; the library
                    // picks the UUID from startService's isAndroid flag, which this stub does not
                    // keep.
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(UUID_SPP);
                    s.connect();
                    socket = s;
                    state = BluetoothState.STATE_CONNECTED;
                    final String name = device.getName();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) connectionListener.onDeviceConnected(name, address);
                        }
                    });
                } catch (IOException e) {
                    state = BluetoothState.STATE_LISTEN;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) connectionListener.onDeviceConnectionFailed();
                        }
                    });
                    return;
                }
                readFrames();
            }
        }).start();
    }

    private void readFrames() {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            InputStream in = socket.getInputStream();
            int b;
            while ((b = in.read()) != -1) {
                int size = BluetoothSession.getTrameRetourSizeBluetooth();
                if (size <= 0 && (b == '\n' || b == '\r')) {
                    if (frame.size() > 0) deliver(frame);
                    continue;
                }
                frame.write(b);
                if (size > 0 && frame.size() >= size) deliver(frame);
            }
        } catch (IOException e) {
            // link closed
        }
        if (state == BluetoothState.STATE_CONNECTED) {
            disconnect();
        }
    }

    private void deliver(ByteArrayOutputStream frame) {
        final byte[] data = frame.toByteArray();
        frame.reset();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dataListener != null) dataListener.onDataReceived(data, new String(data));
            }
        });
    }

    public void disconnect() {
        closeSocket();
        state = BluetoothState.STATE_LISTEN;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) connectionListener.onDeviceDisconnected();
            }
        });
    }

    private void closeSocket() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
        socket = null;
    }

    public void send(byte[] data, boolean crlf) {
        BluetoothSocket s = socket;
        if (s == null) return;
        try {
            s.getOutputStream().write(data);
            if (crlf) s.getOutputStream().write("\r\n".getBytes());
            s.getOutputStream().flush();
        } catch (IOException e) {
            disconnect();
        }
    }
}
