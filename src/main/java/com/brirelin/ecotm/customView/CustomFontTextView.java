package com.brirelin.ecotm.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brirelin.ecotm.R;

/* ---------------------------
 * Classe en charge de la mise en place de la police personalisee globale a toute l'application avec differente
 * declinaison en fonction du style
 * --------------------------- */

public class CustomFontTextView extends TextView {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontTextView(Context context) {
        super(context);
        final Typeface customFont = FontOverride.applyCustomFont(context, 0);
        setTypeface(customFont);
        addStyleTextView();
    }

    public CustomFontTextView(Context context, int textStyle) {
        super(context);
        final Typeface customFont = FontOverride.applyCustomFont(context, textStyle);
        setTypeface(customFont);
        addStyleTextView();
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontOverride.applyCustomFont(context, attrs));
        addStyleTextView(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontOverride.applyCustomFont(context, attrs));
        addStyleTextView(attrs);
    }

    private void addStyleTextView() {
        this.setTextColor(this.getResources().getColor(R.color.txt_color));
    }

    /**
     * The default colour applies only when XML does not give textColor as a resource reference.
     */
    private void addStyleTextView(AttributeSet attrs) {
        // On test si des attributs ont été rajoutés
        // Si qq chose est != 0 alors on ne met pas la couleur définie
        int styleTxtcolor = attrs.getAttributeResourceValue(ANDROID_SCHEMA, "textColor", 0);
        if(styleTxtcolor == 0) this.setTextColor(this.getResources().getColor(R.color.txt_color));
    }
}
