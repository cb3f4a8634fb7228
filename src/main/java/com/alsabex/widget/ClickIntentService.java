/*
 * Runs on the IntentService worker thread and reacts only to the click action. Each click adds one
 * to a counter kept in private preferences. It then asks StockFuturesWidget to redraw the widget
 * instances that are placed.
 */
package com.alsabex.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ClickIntentService extends IntentService {
	public static final String ACTION_CLICK = "com.alsabex.widget.click";

	public ClickIntentService() {
		super("ClickIntentService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {
			String action = workIntent.getAction();
			// A null intent, or any other action, is ignored and changes nothing.
			if (ACTION_CLICK.equals(action)) {
				handleClick();
			}
		}
	}

	/**
	 * 
	 * Handle action click in the provided background thread: count the click
	 * and refresh every widget instance.
	 * 
	 */
	private void handleClick() {

		SharedPreferences sp = getSharedPreferences("sp",
				Context.MODE_PRIVATE);
		int clicks = sp.getInt("clicks",0);
		clicks++;
		// commit() blocks until the value is written, which is acceptable because this runs off
		// the UI thread.
		sp.edit().putInt("clicks", clicks).commit();		

		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		ComponentName thisWidget = new ComponentName(this,
				StockFuturesWidget.class);

		int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);

		// Each updateAppWidget call queues its own request, and that request's response redraws
		// all instances, so n widgets give n fetches.
		for (int widgetId : appWidgetIds) {
			new StockFuturesWidget().updateAppWidget(getApplicationContext(),
					manager, widgetId);
		}

	}

}
