/*
 * Loads typefaces from asset paths once and keeps them in a static table for the process lifetime.
 */
package com.alsabex.utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                // Failures return null without caching, so the next call retries the load.
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}
