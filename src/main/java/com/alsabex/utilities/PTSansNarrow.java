/*
 * Text view that applies the font named by its CustomFont XML attribute; created from code without
 * attributes it keeps the default typeface.
 */
package com.alsabex.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PTSansNarrow extends AppCompatTextView {

    public PTSansNarrow(Context context) {
        super(context);
    }

    public PTSansNarrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontHelper.setCustomFont(this, context, attrs);

    }
    public PTSansNarrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
}
