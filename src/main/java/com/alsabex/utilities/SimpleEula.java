/*
 * Shows the licence text in a dialog with one accept button that only closes it. Nothing records
 * acceptance, so every call shows the dialog again.
 */
package com.alsabex.utilities;

import android.app.Activity;
import android.app.AlertDialog;

import com.alsabex.stockfutures.R;

/**
 * Shows the End User License Agreement in a dialog.
 */
public class SimpleEula {
    private Activity mActivity;

    public SimpleEula(Activity context) {
        mActivity = context;
    }

    public void showContactEula() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula)
                .setPositiveButton(R.string.eula_accept, null)
                .show();
    }
}
