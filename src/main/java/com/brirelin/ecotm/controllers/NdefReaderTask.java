package com.brirelin.ecotm.controllers;

import android.app.Dialog;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.util.Log;

import com.brirelin.ecotm.customView.CustomFontEditText;
import com.brirelin.ecotm.utils.SessionUserUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Recuperer le tag d'une puce NFC à partir des metadonnées NDefMessage (services avancés de NFC)
 */

public class NdefReaderTask extends AsyncTask<Tag, Void, String>
{

    private CustomFontEditText editTextNFC;
    private Dialog dialogNFC;


    public NdefReaderTask(CustomFontEditText txtEdit, Dialog dial)
    {
        this.editTextNFC = txtEdit;
        this.dialogNFC = dial;
    }

    @Override
    protected String doInBackground(Tag... params)
    {
        Log.e("EcoTM", "NdefReaderTask - doInBackground  DEBUT");
        // Only the first tag passed in is read.
        Tag tag = params[0];
        Ndef ndef = Ndef.get(tag);
        Log.e("EcoTM", "NdefReaderTask - ndef = " + ndef.toString());

        //Il y a un message ndef

        NdefMessage ndefMessage = ndef.getCachedNdefMessage();
        // A null result makes onPostExecute skip the field and only close the dialog.
        if (ndefMessage == null) return null; // tag vide ou non formate
        Log.e("EcoTM", "NdefReaderTask - ndefMessage = " + ndefMessage.toString());

        //On recupere ses records
        NdefRecord[] records = ndefMessage.getRecords();
        Log.e("EcoTM", "NdefReaderTask - records = " + records.toString());
        // The first well-known text record wins. If its encoding is unsupported, the next record
        // is tried.
        for (NdefRecord ndefRecord : records)
        {

            //on recupere le type du record
            if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT))
            {
                try
                {
                    //on lit le texte
                    return readText(ndefRecord);

                } catch (UnsupportedEncodingException e1) {
                    Log.e("EcoTM", "NdefReaderTask - Unsupported Encoding = ", e1);
                }
            }
        }
        Log.e("EcoTM", "NdefReaderTask - doInBackground  FIN");
        return null;
    }

    /**
     * Lit le texte d'un record NDEF de type texte.
     * @param record le record a lire
     * @return le texte sans le code langue
     * @throws UnsupportedEncodingException si l'encodage n'est pas supporte
     */
    private String readText(NdefRecord record) throws UnsupportedEncodingException
    {
        Log.e("EcoTM", "NdefReaderTask - readText  DEBUT ");
        Log.e("EcoTM", "NdefReaderTask - readText  record = " + record.toString());
        byte[] payload = record.getPayload();
        // Per the NDEF Text record layout, bit 7 of the status byte selects UTF-16 over UTF-8.
        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

        // The low six bits give the length of the language code. The text starts right after the
        // status byte and that code. For example, a status of 0x02 with "en" means the text starts
        // at offset 3 and is payload.length - 3 bytes long.
        int languageCodeLength = payload[0] & 0x3F;
        Log.e("EcoTM", "NdefReaderTask - readText  FIN ");
        return new String(payload, languageCodeLength + 1,payload.length - languageCodeLength - 1,textEncoding);
    }

    @Override
    protected void onPostExecute(String result)
    {
        Log.e("EcoTM", "NdefReaderTask - onPostExecute  DEBUT");
        Log.e("EcoTM", "NdefReaderTask - onPostExecute  result = " + result);
        Log.e("EcoTM", "NdefReaderTask - onPostExecute  txtEdit = " + editTextNFC.toString());

        if (null != result && null != editTextNFC)
        {
            editTextNFC.setText("Tag recup = " + result);
            // The current NFC field id is reset to 0 once the field has been filled.
            SessionUserUtils.setCurrentIdEditTextNFC(0);
        }

        // The dialog is closed whether or not a tag was read.
        if (null != dialogNFC)
        {
            if (dialogNFC.isShowing())
            {
                dialogNFC.dismiss();
            }
        }
        Log.e("EcoTM", "NdefReaderTask - onPostExecute  FIN");
    }
}
