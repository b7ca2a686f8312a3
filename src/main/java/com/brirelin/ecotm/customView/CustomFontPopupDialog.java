/*
 * Builds a dialog from the app's own layout instead of the platform alert layout. The nested
 * builder collects a title, a message, an extra view and up to two labelled buttons, and create
 * inflates layout_custom_dialog and fills it. Parts left unset are hidden: the title when null or
 * empty, the message when null, and each button when its text is null.
 */
package com.brirelin.ecotm.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirelin.ecotm.R;

/**
 * Popup aux polices de l'application (layout_custom_dialog) : titre, message ou vue, et jusqu'à
 * deux boutons. Un bouton ne ferme pas la popup : son listener le fait s'il le veut.
 */
public class CustomFontPopupDialog extends Dialog {

    /**
     * theme is a style resource; create always passes R.style.Dialog.
     */
    public CustomFontPopupDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The setters only store values and return the builder for chaining; nothing is inflated until
     * create, so setter order does not matter.
     */
    public static class Builder {

        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomFontPopupDialog create() {
            final CustomFontPopupDialog dialog = new CustomFontPopupDialog(context, R.style.Dialog);
            // With a null parent, the layout's root gets no layout parameters from a container;
            // setContentView then gives it the dialog window's own.
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_custom_dialog, null);
            dialog.setContentView(layout);

            TextView txtTitle = (TextView) layout.findViewById(R.id.title);
            txtTitle.setText(title);
            // An empty title is hidden like a null one, unlike the message, which is shown even
            // when empty.
            txtTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);

            TextView txtMessage = (TextView) layout.findViewById(R.id.message);
            if (message != null) {
                txtMessage.setText(message);
            } else {
                txtMessage.setVisibility(View.GONE);
            }
            // The extra view is added after whatever the content container already holds; addView
            // refuses a view that already has a parent.
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView);
            }

            bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * A null text hides the button. A text with a null listener shows a button whose click
         * does nothing. which is passed on so one listener can tell the two buttons apart.
         */
        private void bindButton(final CustomFontPopupDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
