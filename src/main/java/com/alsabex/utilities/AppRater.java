/*
 * Counts app launches in the private preferences file "RateMyAppSF" and, once both a launch count
 * and an age since first launch are reached, shows a dialog asking the user to rate the app in the
 * store. app_launched is the entry point and must be called on each launch; it hands its
 * preference editor to alertBuilder so the dialog buttons can set the stop flag.
 */
package com.alsabex.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
	private final static String APP_TITLE = "Stock Futures";// App Name
	private final static String APP_NAME = "com.alsabex.stockfutures";// Package Name

	private final static int DAYS_UNTIL_PROMPT = 2;//Min number of days
	
	private final static int LAUNCHES_UNTIL_PROMPT = 7;//Min number of launches
																									
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("RateMyAppSF", Context.MODE_PRIVATE);

		// Once either Rate Us or No, thanks has been tapped, launches are no longer counted.
		if (prefs.getBoolean("dontshowagain", false)) { return; }

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first-launch time was stored yet, so the current time is recorded.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The delay is 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which still fits in an int.
			// Remind Me Later stores nothing, so every later launch past both limits prompts
			// again.
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				alertBuilder(mContext, editor);
			}
		}
		editor.commit();
	}

	
	public static void alertBuilder(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder ratedialog = new AlertDialog.Builder(mContext);
		ratedialog.setMessage("If you enjoy using Stock Futures, please take a moment to rate it and support us. Thank you for using our app!");
		ratedialog.setCancelable(true);
		ratedialog.setPositiveButton("Rate Us",
		  		   new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
				        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_NAME)));
					    dialog.cancel();
					}
				});
		ratedialog.setNeutralButton("Remind Me Later",
		  		   new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		ratedialog.setNegativeButton("No, thanks!",
		  		   new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
						dialog.cancel();
					}
				});
		ratedialog.create().show();
	}
}
