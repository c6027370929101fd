// Stand-in for the host messenger's org.telegram.messenger.AndroidUtilities (screen metrics, fonts).
package org.telegram.messenger;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.HashMap;

public class AndroidUtilities {
    public static int statusBarHeight = dp(24);

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static int dp(float value) {
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    /**
     * The host ships Roboto files as assets; the system's own faces of the same family serve here.
     */
    public static synchronized Typeface getTypeface(String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.create(assetPath.contains("medium") ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }
}
