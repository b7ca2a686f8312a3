package com.brirelin.ecotm.vues;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirelin.ecotm.R;
import com.brirelin.ecotm.customView.CustomFontButton;
import com.brirelin.ecotm.customView.CustomFontEditText;
import com.brirelin.ecotm.customView.CustomFontPopupDialog;
import com.brirelin.ecotm.dao.BadgePont;
import com.brirelin.ecotm.dao.ParamEcoTM;
import com.brirelin.ecotm.utils.SessionUserUtils;
import com.brirelin.ecotm.utils.Utils;

/**
 * Scanning shows a popup while the badge field is filled from an NFC tag; every text change on
 * that field is treated as a complete badge read.
 */
@SuppressLint("InflateParams")
public class BadgeNFCActivity extends ActivityBase{

	protected NfcAdapter nfcAdapter;
	private Dialog popupNFC;
	private static CustomFontEditText txtBadgeNFC;
	private static PendingIntent pendingIntent;
	private static IntentFilter[] writeTagFilters;
	private CustomFontButton btnBadgeNFC, btnBadgeOublie, btnCaracterisation, btnCreationCaracterisationSortie;
	private boolean isCaracterisationEntrante = false;
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badge_nfc);
		
		// On affiche le titre
		titreTextView.setText("");

		hideButton(btnPrecedent);
		hideButton(btnApp);
		hideButton(btnRefreshApp);
		btnQuitApp.setOnClickListener(this);
		
		initiatePopupNFC();
		
		// The last parameter named CARACTERISATIONENTRANTE wins if the list holds duplicates; when
		// none matches, the flag stays false.
		for(ParamEcoTM param: SessionUserUtils.getListParam())
		{
			if(param.getParam().toUpperCase().trim().equals("CARACTERISATIONENTRANTE"))
			{
				isCaracterisationEntrante = param.getActif();
			}
		}
		
		// Récupération du champ de saisie du badge NFC
		txtBadgeNFC = (CustomFontEditText) findViewById(R.id.txtBadgeNFC);
		
		// Récupération du bouton lancer pop up NFC
		btnBadgeNFC = (CustomFontButton) findViewById(R.id.btnBadgeNFC);
		
		// Récupération du bouton badge oublié
		btnBadgeOublie = (CustomFontButton) findViewById(R.id.btnBadgeOublie);
		
		// Récupération du bouton caractérisation
		btnCaracterisation = (CustomFontButton) findViewById(R.id.btnCaracterisation);
		
		// Récupération du bouton creation d'une caractérisation sortie 
		btnCreationCaracterisationSortie = (CustomFontButton) findViewById(R.id.btnCreationCaracterisationSortie);
		
		
		// The characterisation button is shown only when the parameter is active and there is at
		// least one characterisation to list.
		if (isCaracterisationEntrante && SessionUserUtils.getListCaracterisation().size() > 0) 
			btnCaracterisation.setVisibility(View.VISIBLE);
		
		txtBadgeNFC.addTextChangedListener(new TextWatcher()
	       {
	            @Override
	            public void afterTextChanged(Editable s)
	            {
	            	// Any change fires a lookup, including clearing the field, so an empty or
	            	// partial value is still converted and passed on.
	            	String text = s.toString().trim();	

	            	if(popupNFC.isShowing())
	            		popupNFC.dismiss();
	            	
	            	// On convertit notre code hexadecimal en numero de badge
	            	String numBadge = String.valueOf(Utils.getHexToDecimal(text.trim().replace(" ", "")));	            
	            
	            	Log.e("EcoTM", "numBadge =" + numBadge);
	   	            	  
	            	Utils.initializeBadge(BadgeNFCActivity.this, numBadge);
	            }
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after)
	            {            
	            }
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count)
	            {	            	
	            }	     
	       });
		
		// Ouverture de la pop up de scan
		btnBadgeNFC.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Records which input the NFC handler should fill before the scan popup opens.
            	SessionUserUtils.setCurrentIdEditTextNFC(666);
            	popupNFC.show();
            }
        });
				
		// bouton badge oublié
		btnBadgeOublie.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// On va à la page de création de réception
        		Intent intent = new Intent(BadgeNFCActivity.this, CreationReceptionActivity.class);
				
				// An empty badge is sent so the reception screen can open without a scanned badge.
				BadgePont bdgPont = new BadgePont();
        		
        		// On ajoute la variable
				intent.putExtra("badgePont", new Gson().toJson(bdgPont));
        		startActivity(intent);
            }
        });
       
		
		btnCaracterisation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				// On charge la nouvelle page
				Intent intent = new Intent(BadgeNFCActivity.this, ListCaracterisationActivity.class);
				
				// Finishing before starting means this screen is not kept on the back stack behind
				// the next one.
				finish();
				startActivity(intent);
            }
		});
		
		btnCreationCaracterisationSortie.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				// On charge la nouvelle page
				Intent intent = new Intent(BadgeNFCActivity.this, CreationCaracterisationSortieActivity.class);
				
				finish();
				startActivity(intent);
            }
		});
				
	
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		// On vérifie si le téléphone a le NFC
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
		{
			// Le téléphone n'a pas le NFC
		    Toast.makeText(this, "The device does not have NFC hardware.", Toast.LENGTH_LONG).show();
		    // Hiding the scan button keeps users off a popup that no tag could ever close.
		    btnBadgeNFC.setVisibility(View.GONE);
		}
		else if (!nfcAdapter.isEnabled())
		{
			// Le NFC est désactivé
		    // alert the user that NFC is not enabled
		    Toast.makeText(this, "NFC is disabled.", Toast.LENGTH_LONG).show();
		    btnBadgeNFC.setVisibility(View.GONE);
		}


		// SINGLE_TOP makes a tag read come back through onNewIntent on this instance instead of
		// stacking a new copy.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, BadgeNFCActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		
		// Creation du filtre NFC
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		ndef.addCategory(Intent.CATEGORY_DEFAULT);
		IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        techDetected.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);	
        
		// These filters and the pending intent are static, so the static dispatch helpers below
		// depend on onCreate having run first.
		writeTagFilters = new IntentFilter[] {ndef, techDetected, tagDetected};
	}
	
	// Construction de la pop pour un badge
	private void initiatePopupNFC()
	{	
		// Création de la pop up badge	
		CustomFontPopupDialog.Builder popupBuilder = new CustomFontPopupDialog.Builder(this);
		popupBuilder.setTitle("").setMessage(getString(R.string.txt_msg_scan));
		
		// Création de la popup
		popupNFC = popupBuilder.create();
		// Outside taps cannot cancel the popup; it closes on a read, on pause, on stop, on destroy
		// or on back.
		popupNFC.setCanceledOnTouchOutside(false);
	}
	
	// Lorsque qu'un intent est envoyé à l'activité
	@Override
    protected void onNewIntent(Intent intent)
	{
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the tag that just arrived, not
        // the launch intent.
        setIntent(intent);
        Log.e("EcoTM", "onNewIntent DEBUT");
        // A tag only fills the field when NFC is on, which then triggers the text watcher and the
        // badge lookup.
        if(nfcAdapter != null && nfcAdapter.isEnabled())
        	Utils.handleNfcIntent(intent, popupNFC, txtBadgeNFC);
        Log.e("EcoTM", "onNewIntent FIN");
    }
	
	@Override
	protected void onResume()
	{
		// the super allways come first
		super.onResume();
		Log.e("EcoTM", "onResume DEBUT");
		// if NFC has been activated
		if(nfcAdapter != null && nfcAdapter.isEnabled())
			// Nous surveillons le NFC dans notre application
			BadgeNFCActivity.setupForegroundDispatch(this, nfcAdapter);
		Log.e("EcoTM", "onResume FIN");
	}
	
	  @Override
	  protected void onPause()
	  {
		Log.e("EcoTM", "onPause DEBUT");
		// on arrête d'utiliser le NFC avec notre application
		if(nfcAdapter != null)
		{
		  // Disabled before super.onPause, since the dispatch may only be active while the
		  // activity is in the foreground.
		  BadgeNFCActivity.stopForegroundDispatch(this, nfcAdapter);
		} 
		Log.e("EcoTM", "onPause FIN");
		
		// On cache la pop up
		popupNFC.dismiss();
		
		super.onPause();
	  }
	  
	  /*
	   * Permet d'activer le déclenchement du NFC dans notre application
	   */
	  public static void setupForegroundDispatch(final Activity activity, final NfcAdapter adapter)
	  {
		Log.e("EcoTM", "enableForegroundDispatch DEBUT");
	    // Relies on pendingIntent and writeTagFilters set by onCreate; a null tech list means
	    // every tag matching the filters is delivered.
	    adapter.enableForegroundDispatch(activity, pendingIntent, writeTagFilters, null);
	    Log.e("EcoTM", "enableForegroundDispatch FIN");
	  }
	  
	  /*
	   * Permet de désactiver le déclenchement du NFC dans notre application
	   */
	  public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter)
	  {
		  Log.e("EcoTM", "stopForegroundDispatch DEBUT");
	      adapter.disableForegroundDispatch(activity);
	      Log.e("EcoTM", "stopForegroundDispatch FIN");
	  }

		/*
		 * Redefinition de la gestion du bouton back 
		 */
		@Override
		public void onBackPressed () 
		{
			// On cache la pop up
			popupNFC.dismiss();
			
			// On charge l'identification par QR code
			Intent intent = new Intent(getApplicationContext(), IdentificationQRCodeActivity.class);
			// Back always leads to QR code identification rather than to the previous screen.
			finish();	
			startActivity(intent);
		}

		@Override
		public void onStop() {

			// On cache la pop up
			popupNFC.dismiss();
			super.onStop();
		}
		
		@Override
		public void onDestroy() {
			// On cache la pop up
			popupNFC.dismiss();
			super.onDestroy();
		}
}
