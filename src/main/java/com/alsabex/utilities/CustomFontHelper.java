/*
 * Reads a font asset path from a view's CustomFont attribute and applies the cached typeface to a
 * TextView, used by the custom button and text view constructors.
 */
package com.alsabex.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alsabex.stockfutures.R;

public class CustomFontHelper {

    public static void setCustomFont(TextView textView, Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        // first attribute of the CustomFont styleable: the font asset path
        String customFont = ta.getString(0);
        setCustomFont(textView, customFont, ctx);
        // Recycled only after the string is read, as a TypedArray must not be used once returned.
        ta.recycle();
    }

    public static void setCustomFont(TextView textView, String fontName, Context ctx) {
        if(fontName == null) return;

        Typeface customFont = FontCache.get(fontName, ctx);
        if(customFont != null) textView.setTypeface(customFont);
    }
}
