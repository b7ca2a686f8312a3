/*
 * Blocks the user on a screen until the device has a network. A NetworkChangeReceiver is
 * registered for connectivity broadcasts in onCreate and unregistered in onDestroy. The activity
 * closes itself when any network reports CONNECTED, and the check button runs the same test by
 * hand. Back presses and outside touches are ignored, so a connection is the only way out.
 */
package com.brirelin.ecotm.vues;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirelin.ecotm.R;

public class DetectionConnectionActivity extends Activity {

    private NetworkChangeReceiver receiver;
    private TextView txtConnection;
    private Button btnCheck;
    /**
     * Tracks the last known state so finish() is called only on a change from disconnected to
     * connected.
     */
    private boolean isConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_connection);
        // Touching outside the window does not close it, since the screen must stay until a
        // network is found.
        setFinishOnTouchOutside(false);
        txtConnection = (TextView) findViewById(R.id.txtConnection);
        btnCheck = (Button) findViewById(R.id.btn_check);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, filter);

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned boolean is ignored; the check matters only for its side effect of
                // finishing the activity when connected.
                receiver.isNetworkAvailable(getApplicationContext());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Left empty so back cannot dismiss the screen while offline.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * Inner, non-static class, so it reads and writes the activity's isConnected field and can
     * call its finish().
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            isNetworkAvailable(context);
        }

        /**
         * Scans every network reported by ConnectivityManager and stops at the first in the
         * CONNECTED state. With none, isConnected is reset to false so a later connection finishes
         * the activity again.
         */
        private boolean isNetworkAvailable(final Context context) {
            boolean isFound = false;
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager != null) {
                NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            if (!isConnected) {
                                isConnected = true;
                                finish();
                            }
                            isFound = true;
                            break;
                        }
                    }
                }
            }

            if (!isFound) {
                isConnected = false;
            }
            return isFound;
        }
    }

}
