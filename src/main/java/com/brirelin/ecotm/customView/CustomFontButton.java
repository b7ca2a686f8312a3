package com.brirelin.ecotm.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.brirelin.ecotm.R;

/**
 * Button using the app font chosen from textStyle, with default text and background colours.
 */
public class CustomFontButton extends Button {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontButton(Context context) {
        super(context);
        final Typeface customFont = FontOverride.applyCustomFont(context, 0);
        setTypeface(customFont);
        addStyleButton();
    }

    public CustomFontButton(Context context, int textStyle) {
        super(context);
        final Typeface customFont = FontOverride.applyCustomFont(context, textStyle);
        setTypeface(customFont);
        addStyleButton();
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontOverride.applyCustomFont(context, attrs));
        addStyleButton(attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontOverride.applyCustomFont(context, attrs));
        addStyleButton(attrs);
    }

    private void addStyleButton() {
        this.setTextColor(this.getResources().getColor(R.color.fond_appli));
        this.setBackgroundColor(this.getContext().getResources().getColor(R.color.fond_button));
    }

    /**
     * XML colours win: the defaults apply only when textColor or background is absent or is not a
     * resource reference, because a literal colour in XML also reads as 0 here.
     */
    private void addStyleButton(AttributeSet attrs) {
        // On test si des attributs ont été rajoutés
        // Si qq chose est != 0 alors on ne met pas la couleur définie
        int styleTxtcolor = attrs.getAttributeResourceValue(ANDROID_SCHEMA, "textColor", 0);
        if(styleTxtcolor == 0) this.setTextColor(this.getResources().getColor(R.color.fond_appli));
        int styleBackground = attrs.getAttributeResourceValue(ANDROID_SCHEMA, "background", 0);
        if(styleBackground == 0) this.setBackgroundColor(this.getContext().getResources().getColor(R.color.fond_button));
    }
}
