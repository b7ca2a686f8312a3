/*
 * Shows the application version screen. onCreate hides most header buttons, reads versionName from
 * the PackageManager and shows it after the app_version label. The Retour button goes through
 * onBackPressed, which keeps the default back navigation.
 */
package com.brirelin.ecotm.vues;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontTextView;

public class ViewAPropos extends ActivityBase{
    private CustomFontButton btnRetour;
    private CustomFontTextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apropos);


        hideButton(btnPrecedent);
        hideButton(btnSuivant);

        btnPrecedent.setOnClickListener(this);
        btnApp.setOnClickListener(this);
        btnQuitApp.setOnClickListener(this);
        btnSuivant.setOnClickListener(this);

        hideButton(btnRefreshApp);
        hideButton(btnTitreApp);
        titreTextView.setText("");

        // The txtSortie view is reused as the version label, with text size 20.
        txtVersion = (CustomFontTextView) findViewById(R.id.txtSortie);
        txtVersion.setTextSize(20);
        PackageManager manager = this.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        txtVersion.setText(getString(R.string.app_version) + " " + version);

        btnRetour = (CustomFontButton) findViewById(R.id.btn_retour);
        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
