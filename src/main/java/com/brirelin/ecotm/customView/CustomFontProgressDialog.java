/*
 * Progress dialog whose title and message are drawn in the application's regular font. onCreate
 * runs when the dialog is first shown, after the platform has built its views, and then looks both
 * up: the title through the framework id name alertTitle resolved at run time, the message through
 * android.R.id.message. Either view may be absent, hence the null checks.
 */
package com.brirelin.ecotm.customView;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class CustomFontProgressDialog extends ProgressDialog {

    public CustomFontProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int titleId = this.getContext().getResources()
                .getIdentifier("alertTitle", "id", "android");
        final View title = findViewById(titleId);
        final View message = findViewById(android.R.id.message);

        // Style 0 selects the regular font file in FontOverride.
        final Typeface tf = FontOverride.applyCustomFont(getContext(), 0);

        if (title != null) {
            ((TextView) title).setTypeface(tf);
        }

        if (message != null) {
            ((TextView) message).setTypeface(tf);
        }
    }

    /**
     * Works like ProgressDialog.show but builds this subclass, so the font change in onCreate
     * takes effect.
     */
    public static CustomFontProgressDialog show(Context context, CharSequence title,
                                                CharSequence message, boolean indeterminate,
                                                boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CustomFontProgressDialog dialog = new
                CustomFontProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
