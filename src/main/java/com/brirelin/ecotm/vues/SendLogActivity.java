/*
 * Screen with a single return button that closes it and starts the splash loading sequence again.
 */
package com.brirelin.ecotm.vues;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontButton;

public class SendLogActivity extends ActivityBase{

    private CustomFontButton  btnRetour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_log);

        btnRetour = (CustomFontButton) findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first takes this screen off the stack before SplashActivity starts
                // over.
                SendLogActivity.this.finish();
                Intent intent = new Intent(SendLogActivity.this, SplashActivity.class);
                startActivity(intent);
            }
        });
    }
}
