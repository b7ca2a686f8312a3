/*
 * Maps a text style to one of four bundled font files loaded through FontCache. The AttributeSet
 * variant reads android:textStyle, defaulting to NORMAL, and the int variant takes the style
 * directly; both end in selectTypeface.
 */
package com.brirelin.ecotm.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class FontOverride {
	 public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

	    public static Typeface applyCustomFont(Context context, AttributeSet attrs) {

	        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

	        return selectTypeface(context, textStyle);
	    }

	    public static Typeface applyCustomFont(Context context, int textStyle) {

	        return selectTypeface(context, textStyle);
	    }

	    private static Typeface selectTypeface(Context context, int textStyle) {
	        
	        // ITALIC uses the light file and BOLD_ITALIC the medium file; any value outside the
	        // four constants falls back to the regular file, and a null from FontCache is returned
	        // as is.
	        switch (textStyle) {
	        	case Typeface.BOLD: // bold
	            return FontCache.getTypeface("fonts/neosanspro-bold.otf", context);
	        	case Typeface.NORMAL: // normal
	            return FontCache.getTypeface("fonts/neosanspro-regular.otf", context);
	        	case Typeface.ITALIC: // italic
	            return FontCache.getTypeface("fonts/neosanspro-light.otf", context);
	        	case Typeface.BOLD_ITALIC: // bold italic
	             return FontCache.getTypeface("fonts/neosanspro-medium.otf", context);
	       
	            default : return FontCache.getTypeface("fonts/neosanspro-regular.otf", context);
	        }
	    }
}
