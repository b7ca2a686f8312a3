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
     * XML colours win: the defaults apply only when textColor or background is absent, whether
     * the layout gives a resource reference or a literal colour.
     */
    private void addStyleButton(AttributeSet attrs) {
        // On test si des attributs ont été rajoutés
        // Si qq chose est renseigne alors on ne met pas la couleur définie
        String styleTxtcolor = attrs.getAttributeValue(ANDROID_SCHEMA, "textColor");
        if(styleTxtcolor == null) this.setTextColor(this.getResources().getColor(R.color.fond_appli));
        String styleBackground = attrs.getAttributeValue(ANDROID_SCHEMA, "background");
        if(styleBackground == null) this.setBackgroundColor(this.getContext().getResources().getColor(R.color.fond_button));
    }
}
