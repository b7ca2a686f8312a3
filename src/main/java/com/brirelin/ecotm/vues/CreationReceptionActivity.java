/*
 * Collects the details of an incoming reception and hands them to the next step of the flow. The
 * badge passed in the launching Intent as JSON preselects the tournee, client, flux and chantier
 * spinners, and picking another tournee later refills the immatriculation, client and flux. On
 * validation, every field is copied into SessionUserUtils. A CARACTERISATIONENTRANTE parameter
 * then decides between the characterisation check and the sorting screen. Cancelling or pressing
 * back always returns to BadgeNFCActivity.
 */
package com.brirelin.ecotm.vues;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontEditText;
import com.brirelin.ecotm.customView.CustomFontSpinnerAdapter;
import com.brirelin.ecotm.dao.Article;
import com.brirelin.ecotm.dao.BadgePont;
import com.brirelin.ecotm.dao.Chantier;
import com.brirelin.ecotm.dao.Client;
import com.brirelin.ecotm.dao.ParamEcoTM;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Spinners are filled from the lists held by SessionUserUtils, so their items are BadgePont,
 * Client, Article and Chantier objects, and the casts in the listeners rely on that.
 */
public class CreationReceptionActivity extends ActivityBase {

    private Spinner spinnerNumTournee;
    private CustomFontEditText txtImmatriculation;
    private CustomFontEditText txtDate;
    private Spinner spinnerClient;
    /**
     * Badge decoded from the Intent; it only drives the initial preselection and is not read again
     * after onCreate.
     */
    private BadgePont mBadgePontSelected;
    private Spinner spinnerFlux;
    private Spinner spinnerChantier;
    private CustomFontButton btnValider, btnAnnuler;
    private CustomFontButton refreshDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup runs inside one try, so an exception at any step (for example a missing
        // or malformed "badgePont" extra) skips every later step, including the button listeners,
        // and is only printed and passed to gererLOG.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_creation_reception);
            titreTextView.setText("");
            hideButton(btnPrecedent);
            hideButton(btnApp);
            hideButton(btnRefreshApp);
            btnQuitApp.setOnClickListener(this);

            ObjectMapper mapper = new ObjectMapper();
            // The caller must put the badge under the "badgePont" extra as a JSON string that
            // Jackson can map onto BadgePont.
            mBadgePontSelected = mapper.readValue(getIntent().getStringExtra("badgePont"), BadgePont.class);

            spinnerNumTournee = (Spinner) findViewById(R.id.spinnerNumTournee);
            txtDate = (CustomFontEditText) findViewById(R.id.txtDate);
            txtImmatriculation = (CustomFontEditText) findViewById(R.id.txtImmatriculation);
            spinnerFlux = (Spinner) findViewById(R.id.spinnerFlux);
            spinnerClient = (Spinner) findViewById(R.id.spinnerClient);
            spinnerChantier = (Spinner) findViewById(R.id.spinnerChantier);
            refreshDate = (CustomFontButton) findViewById(R.id.refreshDate);
            btnValider = (CustomFontButton) findViewById(R.id.btnValider);
            btnAnnuler = (CustomFontButton) findViewById(R.id.btnAnnuler);

            CustomFontSpinnerAdapter adapterBadgePont = new CustomFontSpinnerAdapter(this, SessionUserUtils.getListBadgePont());
            spinnerNumTournee.setAdapter(adapterBadgePont);


            // The date field starts on today's date as dd/MM/yyyy, the same layout the date picker
            // writes back.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date = new Date();
            String output = sdf.format(date);
            txtDate.setText(output);

            CustomFontSpinnerAdapter adapterClient = new CustomFontSpinnerAdapter(this,
                    SessionUserUtils.getListClientSearch());
            spinnerClient.setAdapter(adapterClient);

            CustomFontSpinnerAdapter adapterArticle = new CustomFontSpinnerAdapter(this,
                    SessionUserUtils.getListArticleSearch());
            spinnerFlux.setAdapter(adapterArticle);

            CustomFontSpinnerAdapter adapterChantier = new CustomFontSpinnerAdapter(this,
                    SessionUserUtils.getListChantierSearch());
            spinnerChantier.setAdapter(adapterChantier);


            // Preselection only happens for a badge with a positive key; otherwise every spinner
            // keeps its default first item.
            if (mBadgePontSelected != null && mBadgePontSelected.getClefBadgePont() > 0) {
                int indexBadgePont = Utils.getIndexSelected(SessionUserUtils.getListBadgePont(), mBadgePontSelected.getClefBadgePont(), "badgePont");
                // A negative index means the key was not found in the list, so the spinner is left
                // as it is rather than given an invalid position.
                if (indexBadgePont > -1) {
                    spinnerNumTournee.setSelection(indexBadgePont);
                }

                // Uses the truck's own immatriculation and falls back to the carrier's truck
                // immatriculation when the first is an empty string.
                txtImmatriculation.setText(!mBadgePontSelected.getImmatCamion().equals("") ? mBadgePontSelected.getImmatCamion() : mBadgePontSelected.getImmatCamionTransporteur());

                int indexClient = Utils.getIndexSelected(SessionUserUtils.getListClientSearch(), mBadgePontSelected.getClefClient(), "client");
                if (indexClient > -1) {
                    spinnerClient.setSelection(indexClient);
                }

                int indexArticle = Utils.getIndexSelected(SessionUserUtils.getListArticleSearch(), mBadgePontSelected.getClefArticle(), "article");
                if (indexArticle > -1) {
                    spinnerFlux.setSelection(indexArticle);
                }

                int indexChantier = Utils.getIndexSelected(SessionUserUtils.getListChantierSearch(), mBadgePontSelected.getClefChantier(), "chantier");
                if (indexChantier > -1) {
                    spinnerChantier.setSelection(indexChantier);

                }
            }

            // Choosing a tournee overwrites the immatriculation, client and flux with that badge's
            // values; the chantier keeps whatever was selected before.
            spinnerNumTournee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    BadgePont badgePontSelected = (BadgePont) spinnerNumTournee.getSelectedItem();
                    txtImmatriculation.setText(!badgePontSelected.getImmatCamion().equals("") ? badgePontSelected.getImmatCamion() : badgePontSelected.getImmatCamionTransporteur());
                    int indexClient = Utils.getIndexSelected(SessionUserUtils.getListClientSearch(), badgePontSelected.getClefClient(), "client");
                    if (indexClient > -1) {
                        spinnerClient.setSelection(indexClient);
                    }

                    int indexArticle = Utils.getIndexSelected(SessionUserUtils.getListArticleSearch(), badgePontSelected.getClefArticle(), "article");
                    if (indexArticle > -1) {
                        spinnerFlux.setSelection(indexArticle);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            refreshDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on the current day, not on the date already in the field.
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog mDialog = new DatePickerDialog(CreationReceptionActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // Day and month are zero-padded to two digits, and month is
                            // incremented because DatePicker months start at 0: day 5 with month 2
                            // gives "05/03/" followed by the year.
                            txtDate.setText((String.valueOf(day).length() == 1 ? "0" + day: day)
                                    + "/" + (String.valueOf(month + 1).length() == 1 ? "0" + (month + 1) : month + 1) + "/" + year);

                        }
                    }, mYear, mMonth, mDay);

                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Dropping focus after the dialog closes keeps the date field from
                            // staying selected whether a date was chosen or not.
                            txtDate.clearFocus();

                        }
                    });
                    mDialog.getDatePicker().setCalendarViewShown(false);
                    mDialog.setTitle(getResources().getString(R.string.titre_datepicker_date));
                    mDialog.show();
                }
            });
            //TODO gerer les champs null

            btnValider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // The 500 ms vibration happens on every press, before validation, so an
                    // invalid form also vibrates.
                    v.vibrate(500);
                    if(verifErreurChamps()){
                        // Non-conformity text and collection acceptance are reset so values from
                        // an earlier reception are not carried into this one.
                        SessionUserUtils.setTxtNonConf("");
                        SessionUserUtils.setAcceptationCollecte("");
                        SessionUserUtils.setClefBadgePontReception(((BadgePont) spinnerNumTournee.getSelectedItem()).getClefBadgePont());
                        SessionUserUtils.setNumTourneeReception(((BadgePont) spinnerNumTournee.getSelectedItem()).getNumBadge());
                        SessionUserUtils.setDateReception(txtDate.getText().toString());
                        SessionUserUtils.setClientReception((Client) spinnerClient.getSelectedItem());
                        SessionUserUtils.setImmatriculationReception(txtImmatriculation.getText().toString());
                        SessionUserUtils.setArticleReception((Article) spinnerFlux.getSelectedItem());
                        SessionUserUtils.setChantierReception((Chantier) spinnerChantier.getSelectedItem());
                        SimpleDateFormat sdfHeure = new SimpleDateFormat("HH:mm:ss");
                        Date now = new Date();
                        // The reception time is the moment of validation, formatted HH:mm:ss,
                        // separate from the user-chosen date.
                        SessionUserUtils.setHeureReception(sdfHeure.format(now));
                        // Defaults to false, so characterisation is skipped when no matching
                        // parameter exists.
                        boolean verifCaracterisation = false;

                        for (ParamEcoTM paramEcoTM : SessionUserUtils.getListParam()) {
                            // The name is upper-cased and trimmed before comparing, and if several
                            // parameters match, the last one in the list decides.
                            if (paramEcoTM.getParam().toUpperCase().trim().equals("CARACTERISATIONENTRANTE")) {
                                verifCaracterisation = paramEcoTM.getActif();
                            }
                        }

                        if (verifCaracterisation) {
                            Utils.verifCaracterisation(CreationReceptionActivity.this, ((BadgePont) spinnerNumTournee.getSelectedItem()).getNumBadge(),
                                    ((Article)spinnerFlux.getSelectedItem()).getClefArticle());
                        } else {
                            // Recherche s'il y a une connexion sur l'appareil
                            // Si non Affichage popUp
                            if(!Utils.isHostOnline(CreationReceptionActivity.this)){
                                // Without a connection the connection screen is opened on top and
                                // this activity is not finished, so the user returns here once it
                                // closes.
                                Intent intent = new Intent(getApplicationContext(),  DetectionConnectionActivity.class);
                                startActivity(intent);
                            } else{
                                // The article list for the selected flux is requested before
                                // moving to the sorting screen; this activity is finished first so
                                // it is not kept in the back stack.
                                Utils.getListArticleTriReception(CreationReceptionActivity.this,
                                        ((Article)spinnerFlux.getSelectedItem()).getClefArticle());

                                Intent i = new Intent(getApplicationContext(), FenetreTriReceptionActivity.class);
                                finish();
                                startActivity(i);
                            }
                        }
                    }else{
                        // Shown when verifErreurChamps fails; nothing is written to the session in
                        // that case.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.erreur_creation_reception), Toast.LENGTH_LONG).show();
                    }

                }
            });

            btnAnnuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    Intent i = new Intent(getApplicationContext(), BadgeNFCActivity.class);
                    startActivity(i);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            gererLOG(e);
        }
    }

    /**
     * Checks the tournee, date, immatriculation, client and flux fields; an empty or
     * whitespace-only text or a null selection fails. Every check runs, and the result is true
     * only if all pass.
     */
    private boolean verifErreurChamps(){
        boolean verif = true;
        if(spinnerNumTournee.getSelectedItem() == null){
            verif = false;
        }
        if(txtDate.getText().toString().trim().equals("")){
            verif = false;
        }
        if(txtImmatriculation.getText().toString().trim().equals("")){
            verif = false;
        }
        if(spinnerClient.getSelectedItem() == null){
            verif = false;
        }
        if(spinnerFlux.getSelectedItem() == null){
            verif = false;
        }
        return verif;
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the cancel button: this screen is closed and the badge screen is
        // opened again.
        Intent i = new Intent(getApplicationContext(), BadgeNFCActivity.class);
        finish();
        startActivity(i);
    }
}
