/*
 * Progress dialog that always uses the app's NewDialog style instead of the default theme.
 */
package com.alsabex.utilities;

import android.app.ProgressDialog;
import android.content.Context;

import com.alsabex.stockfutures.R;

public class CustomDialog extends ProgressDialog {

    public CustomDialog (Context context){
        super(context, R.style.NewDialog);
    }

}
