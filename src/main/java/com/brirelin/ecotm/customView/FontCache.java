/*
 * Loads asset fonts once and keeps them in a static map keyed by asset path; a failed load returns
 * null without caching, so the next call retries it.
 */
package com.brirelin.ecotm.customView;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

	private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

	public static Typeface getTypeface(String fontname, Context context) {
		Typeface typeface = fontCache.get(fontname);

		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(),
						fontname);
			} catch (Exception e) {
				return null;
			}

			fontCache.put(fontname, typeface);
		}

		return typeface;
	}

}
