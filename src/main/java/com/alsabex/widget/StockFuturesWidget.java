/*
 * Fetches a JSON array of futures quotes over HTTP with Volley and copies the first element's
 * fields into a Futures model. It then redraws each placed widget instance with the quote values,
 * up or down arrows, and red, green or white text. Updates start from onUpdate, from a change in
 * widget options, from any broadcast this receiver gets while at least one instance exists, and
 * from ClickIntentService. The static queue is created once and shared by all provider instances.
 * The futures field belongs to one provider instance and is filled by the response callback before
 * the views are drawn.
 */
package com.alsabex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.alsabex.main.MainActivity;
import com.alsabex.models.Futures;
import com.alsabex.stockfutures.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 *  
 */
public class StockFuturesWidget extends AppWidgetProvider {
	static JSONObject jsonObject = new JSONObject();
	/**
	 * The response listener overwrites every field before any of them is read, so nothing from an
	 * earlier response shows through.
	 */
	private Futures futures = new Futures();
	/** One request queue for the process; its threads serve every later update. */
	static RequestQueue queue;

	/**
	 * The given appWidgetId does not choose what gets drawn. The method only queues one GET
	 * request and returns at once. Volley calls the listener later on the main thread, and that
	 * listener redraws every instance returned by getAppWidgetIds. An error is only logged.
	 */
	void updateAppWidget(final Context context,
			final AppWidgetManager appWidgetManager, int appWidgetId) {

		// Create an Intent to launch MainActivity
		final Intent intent = new Intent(context, MainActivity.class);
		final PendingIntent pendingIntent = PendingIntent.getActivity(context,
				0, intent, 0);

		String url = "http://www.quotes.example/data/cron/cnbcdata.json";
		// The queue is static, so it is built from the application context and does not keep a
		// short-lived receiver context alive.
		if (queue == null)
			queue = Volley.newRequestQueue(context.getApplicationContext());
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
				Request.Method.GET, url, null,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						JSONObject obj = null;
						try {
							// Only the first element is read. On an empty array, get(0) throws
							// JSONException, and so does a missing key in getString. Either one is
							// caught below, and the widgets keep their previous contents.
							obj = (JSONObject) response.get(0);
							futures.setDow(obj.getString("dow"));
							futures.setDow_change(obj.getString("dow_change"));
							futures.setDow_perc(obj.getString("dow_perc"));
							futures.setSp500(obj.getString("sp500"));
							futures.setSp500_change(obj
									.getString("sp500_change"));
							futures.setSp500_perc(obj.getString("sp500_perc"));
							futures.setNasdaq(obj.getString("nasdaq"));
							futures.setNasdaq_change(obj
									.getString("nasdaq_change"));
							futures.setNasdaq_perc(obj.getString("nasdaq_perc"));
							futures.setRussell(obj.getString("russell"));
							futures.setRussell_change(obj
									.getString("russell_change"));
							futures.setRussell_perc(obj
									.getString("russell_perc"));
							futures.setOil(obj.getString("oil"));
							futures.setOil_change(obj.getString("oil_change"));
							futures.setOil_perc(obj.getString("oil_perc"));
							futures.setDatetime(obj.getString("datetime"));

							ComponentName thisWidget = new ComponentName(
									context, StockFuturesWidget.class);

							int[] appWidgetIds = appWidgetManager
									.getAppWidgetIds(thisWidget);
							for (int appWidgetId : appWidgetIds) {

								// A new RemoteViews is built for each instance. updateAppWidget
								// replaces the whole view, so every text, colour and click target
								// must be set again each time.
								RemoteViews views = new RemoteViews(
										context.getPackageName(),
										R.layout.stock_futures_widget_min);
								// The arrow goes in the left drawable slot, and 0 clears it. For
								// example, a change of "-12.5" shows arrow_down and "0" shows no
								// arrow.
								views.setTextViewCompoundDrawables(
										R.id.dowFutLabel,
										getArrow(futures.getDow_change()), 0,
										0, 0);
								views.setTextViewCompoundDrawables(
										R.id.spFutLabel,
										getArrow(futures.getSp500_change()), 0,
										0, 0);
								views.setTextViewCompoundDrawables(
										R.id.nasdaqFutLabel,
										getArrow(futures.getNasdaq_change()), 0,
										0, 0);
								views.setTextViewCompoundDrawables(
										R.id.rusFutLabel,
										getArrow(futures.getRussell_change()),
										0, 0, 0);
								views.setTextViewCompoundDrawables(
										R.id.oilFutLabel,
										getArrow(futures.getOil_change()), 0,
										0, 0);

								// DOW
								views.setTextViewText(R.id.dowQuote,
										futures.getDow());
								// The percent sign is added only for display. The colour below is
								// computed from the raw value, so a feed value that already
								// contains "%" fails to parse and shows white.
								views.setTextViewText(R.id.dowPerc,
										futures.getDow_perc() + "%");
								views.setTextViewText(R.id.dowChange,
										futures.getDow_change());
								views.setTextColor(R.id.dowPerc,
										getColor(futures.getDow_perc()));
								views.setTextColor(R.id.dowChange,
										getColor(futures.getDow_change()));

								// S&P 500
								views.setTextViewText(R.id.spQuote,
										futures.getSp500());
								views.setTextViewText(R.id.spChange,
										futures.getSp500_change());
								views.setTextViewText(R.id.spPerc,
										futures.getSp500_perc() + "%");
								views.setTextColor(R.id.spChange,
										getColor(futures.getSp500_change()));
								views.setTextColor(R.id.spPerc,
										getColor(futures.getSp500_perc()));

								// Nasdaq
								views.setTextViewText(R.id.nasdaqQuote,
										futures.getNasdaq());
								views.setTextViewText(R.id.nasdaqChange,
										futures.getNasdaq_change());
								views.setTextViewText(R.id.nasdaqPerc,
										futures.getNasdaq_perc() + "%");
								views.setTextColor(R.id.nasdaqChange,
										getColor(futures.getNasdaq_change()));
								views.setTextColor(R.id.nasdaqPerc,
										getColor(futures.getNasdaq_perc()));

								// Russell
								views.setTextViewText(R.id.rusQuote,
										futures.getRussell());
								views.setTextViewText(R.id.rusPerc,
										futures.getRussell_perc() + "%");
								views.setTextViewText(R.id.rusChange,
										futures.getRussell_change());
								views.setTextColor(R.id.rusPerc,
										getColor(futures.getRussell_perc()));
								views.setTextColor(R.id.rusChange,
										getColor(futures.getRussell_change()));

								// Oil
								views.setTextViewText(R.id.oilQuote,
										futures.getOil());
								views.setTextViewText(R.id.oilChange,
										futures.getOil_change());
								views.setTextViewText(R.id.oilPerc,
										futures.getOil_perc() + "%");
								views.setTextColor(R.id.oilPerc,
										getColor(futures.getOil_perc()));
								views.setTextColor(R.id.oilChange,
										getColor(futures.getOil_change()));

								Intent active = new Intent(context,
										MainActivity.class);
								// Tapping launchAppFromWidget opens MainActivity. The request code
								// is 0 and no flags are given, so an existing matching
								// PendingIntent is reused.
								views.setOnClickPendingIntent(
										R.id.launchAppFromWidget,
										PendingIntent.getActivity(context, 0,
												active, 0));

								// The refresh button sends an explicit update broadcast to this
								// provider without widget IDs. onReceive then looks up the IDs
								// itself and calls onUpdate. FLAG_UPDATE_CURRENT keeps a single
								// PendingIntent and refreshes its extras.
								Intent configIntent = new Intent(context,
										StockFuturesWidget.class);
								configIntent
										.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

								PendingIntent configPendingIntent = PendingIntent
										.getBroadcast(context, 0, configIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								views.setOnClickPendingIntent(
										R.id.refreshWidget,
										configPendingIntent);

								appWidgetManager.updateAppWidget(appWidgetId,
										views);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors end here. The widgets keep whatever they showed
						// last.
						Log.d("Error.Response", error.toString());

					}
				});
		queue.add(jsonArrayRequest);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds) {
			// Each iteration queues a separate request, and each response redraws all instances,
			// so three IDs give three fetches.
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context) {
		// Enter relevant functionality for when the first widget is created
	}

	@Override
	public void onDisabled(Context context) {
		// Enter relevant functionality for when the last widget is disabled
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
		// A resize triggers a new fetch and redraw. newOptions is not read, and the layout stays
		// stock_futures_widget_min.
		updateAppWidget(context, appWidgetManager, appWidgetId);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// After the standard dispatch, any received action, not only the update action, leads to
		// onUpdate for all current instances.
		super.onReceive(context, intent);

		ComponentName thisWidget = new ComponentName(context,
				StockFuturesWidget.class);
		int[] appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(thisWidget);

		// When no instance is placed, the array is empty, so no fetch is queued.
		if (appWidgetIds != null && appWidgetIds.length > 0) {
			onUpdate(context, AppWidgetManager.getInstance(context),
					appWidgetIds);
		}
	}

	/**
	 * Parses the change as a double: a negative value gives arrow_down, a positive one gives
	 * arrow_up, and zero or unparseable text gives 0. For example, "+3.2" gives arrow_up, while
	 * "0.00" or "n/a" give no arrow.
	 */
	public int getArrow(String change) {
		int arrow = 0;

		try {

			double rate = Double.parseDouble(change);
			if (rate < 0.0) {
				arrow = R.drawable.arrow_down;

			} else if (rate > 0.0) {
				arrow = R.drawable.arrow_up;
			}
		} catch (NumberFormatException e) {
			// non-numeric values get no arrow

		}
		return arrow;

	}

	/**
	 * Uses the same sign rule as getArrow, with white as the default. For example, "-0.41" is red,
	 * "1.2" is green, and "text" is white. "-0.0" is also white, because it is not less than 0.0.
	 */
	public int getColor(String change) {
		int color = Color.parseColor("#FFFFFF");
		try {

			double rate = Double.parseDouble(change);
			if (rate < 0.0) {
				color = Color.parseColor("#FF0000");

			} else if (rate > 0.0) {
				color = Color.parseColor("#00FF00");
			}
		} catch (NumberFormatException e) {
			// non-numeric values stay white

		}

		return color;

	}

}
