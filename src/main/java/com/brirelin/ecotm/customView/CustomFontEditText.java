/*
 * Edit text fields drawn in the application font and, unless the layout says otherwise, with a
 * default text colour and the custom_edittext_global background. Instances built in code always
 * receive both defaults; inflated ones go through addStyleEditText(attrs).
 */
package com.brirelin.ecotm.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brirelin.ecotm.R;

public class CustomFontEditText extends EditText {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontEditText(Context context) {
        super(context);
        final Typeface customFont = FontOverride.applyCustomFont(context, 0);
        setTypeface(customFont);
        addStyleEditText();
    }

    public CustomFontEditText(Context context, int textStyle) {
        super(context);
        final Typeface customFont = FontOverride.applyCustomFont(context, textStyle);
        setTypeface(customFont);
        addStyleEditText();
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontOverride.applyCustomFont(context, attrs));
        addStyleEditText(attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontOverride.applyCustomFont(context, attrs));
        addStyleEditText(attrs);
    }

    private void addStyleEditText() {
        this.setTextColor(this.getResources().getColor(R.color.txt_color_edittext_connexion));
        this.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.custom_edittext_global));
    }

    private void addStyleEditText(AttributeSet attrs) {
        // On test si des attributs ont été rajoutés
        // Si qq chose est != 0 alors on ne met pas la couleur définie
        int styleTxtcolor = attrs.getAttributeResourceValue(ANDROID_SCHEMA, "textColor", 0);
        // getAttributeResourceValue returns 0 both when the attribute is absent and when it is a
        // literal such as #FF0000, so only a resource reference like @color/x keeps the layout's
        // colour; the same holds for the background below.
        if(styleTxtcolor == 0) this.setTextColor(this.getResources().getColor(R.color.txt_color_edittext_connexion));
        int styleBackground = attrs.getAttributeResourceValue(ANDROID_SCHEMA, "background", 0);
        if(styleBackground == 0) this.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.custom_edittext_global));
    }
}
