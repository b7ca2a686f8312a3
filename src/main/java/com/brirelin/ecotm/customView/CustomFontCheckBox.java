/*
 * Gives check boxes the application font: each constructor passes either an explicit text style, 0
 * for the plain constructor, or the layout's android:textStyle to FontOverride and applies the
 * returned typeface. No text colour or background is changed here.
 */
package com.brirelin.ecotm.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CustomFontCheckBox extends CheckBox {
	public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

	public CustomFontCheckBox(Context context) {
		super(context);
		final Typeface customFont = FontOverride.applyCustomFont(context, 0);
		setTypeface(customFont);
	}

	public CustomFontCheckBox(Context context, int textStyle) {
		super(context);
		final Typeface customFont = FontOverride.applyCustomFont(context, textStyle);
		setTypeface(customFont);
	}

	public CustomFontCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontOverride.applyCustomFont(context, attrs));
	}

	public CustomFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FontOverride.applyCustomFont(context, attrs));
	}

}
