/*
 * Detail screen for one currency pair: it shows the current rate, the fetch time and a price chart
 * for a period the user picks. onCreateView reads the pair and the chart provider from the
 * arguments, styles the views, starts a rate fetch through showDetails and loads the one-day
 * chart. showDetails shows a blocking dialog and fetches JSON on a background thread. It writes
 * the result to the text views on the UI thread and then signals a Handler that closes the dialog.
 * HandleButtonClick routes back, refresh and period buttons, and HandleGraphic swaps the chart
 * image and the button highlight using previousView.
 */
package com.alsabex.currency;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alsabex.stockfutures.R;
import com.alsabex.utilities.ButtonPlus;
import com.alsabex.utilities.CustomDialog;
import com.alsabex.utilities.DownloadImageTask;
import com.alsabex.utilities.OtherUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyDetailsFragment extends Fragment
{
	/**
	 * Set in onAttach from the host activity; it is stored here but not called in this fragment.
	 */
	OnCurrencyDetailActionListener mCallback;
	private Typeface tfSan;
	private Typeface tfOswald;
	OtherUtils utils = new OtherUtils();
	View view;
	TextView detRate, detDate, detAsk, detBid;
	public interface OnCurrencyDetailActionListener {
		public void onCurrencyDetailRemoved();
	}
	private String graphSource;
	ImageView imageChart;
	/**
	 * Time of the last successful parse; stays null until a fetch yields at least one key.
	 */
	Date longDate;
	/**
	 * Default placeholder shown until a fetch succeeds; failed fetches leave the previous value in
	 * place.
	 */
	String getRatePrice = "---";
	String bidPrice = "---";
	String date = "---";
	String time = "---";
	private Animation animRotate;
	private Animation animShake;
	/**
	 * Id of the period button whose chart is shown; 0 means none yet, which HandleGraphic uses to
	 * skip resetting a previous button.
	 */
	int previousView = 0;
	/**
	 * Set by the worker thread on a download or parse error and cleared on the UI thread after the
	 * error toast, so one failure doesn't mark the next refresh.
	 */
	boolean issue = false;
	private CustomDialog pDiag;
	private Handler handler;
	String fromCurr, toCurr;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	final FirebaseRemoteConfig mFirebaseRemoteConfig= FirebaseRemoteConfig.getInstance();
	public CurrencyDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.curr_detail, container, false);

		animRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_around_center_point);
		animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);  

		ButtonPlus v5d = (ButtonPlus) view.findViewById(R.id.v5d);
		ButtonPlus v3m = (ButtonPlus) view.findViewById(R.id.v3m);
		ButtonPlus v1y = (ButtonPlus) view.findViewById(R.id.v1y);
		ButtonPlus v2y = (ButtonPlus) view.findViewById(R.id.v2y);
		ButtonPlus v5y = (ButtonPlus) view.findViewById(R.id.v5y);

		v5d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleButtonClick(v);
			}
		});
		v3m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleButtonClick(v);
			}
		});
		v1y.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleButtonClick(v);
			}
		});
		v2y.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleButtonClick(v);
			}
		});
		v5y.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleButtonClick(v);
			}
		});		

		Button backButton = (Button) view.findViewById(R.id.backButtonDetail);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleButtonClick(v);
			}
		});	
		// All period buttons start in the unselected colour; HandleGraphic turns the active one
		// green.
		v5d.setBackgroundColor(Color.parseColor("#355E8C"));
		v3m.setBackgroundColor(Color.parseColor("#355E8C"));
		v1y.setBackgroundColor(Color.parseColor("#355E8C"));
		v2y.setBackgroundColor(Color.parseColor("#355E8C"));
		v5y.setBackgroundColor(Color.parseColor("#355E8C"));
		detRate =  (TextView)  view.findViewById(R.id.detRate);
		detDate =  (TextView)  view.findViewById(R.id.detDate);
		detAsk =  (TextView)  view.findViewById(R.id.detAsk);
		detBid =  (TextView)  view.findViewById(R.id.detBid);
		imageChart =  (ImageView)  view.findViewById(R.id.imageChart);

		
		tfSan = Typeface.createFromAsset(getActivity().getAssets(),"fonts/PT_Sans-Web-Regular.ttf");
		tfOswald = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Regular.ttf");


		// When arguments exist, all three keys must be present, since each value is case-converted
		// directly.
		if (getArguments() != null) {
			fromCurr = getArguments().getString("fromCurr").toUpperCase();
			toCurr = getArguments().getString("toCurr").toUpperCase();
			graphSource = getArguments().getString("graphSource").toLowerCase();
		}else {
			// Default
			fromCurr = "USD";
			toCurr = "EUR";
			graphSource = "google";
		}

		TextView fromCurrText = (TextView)  view.findViewById(R.id.fromCurrText);
		TextView toCurrText = (TextView)  view.findViewById(R.id.toCurrText);
		TextView detCurrTxt1 = (TextView)  view.findViewById(R.id.detCurrTxt1);
		TextView detCurrTxt2 = (TextView)  view.findViewById(R.id.detCurrTxt2);
		TextView detCurrTxt3 = (TextView)  view.findViewById(R.id.detCurrTxt3);
		TextView detCurrTxt5 = (TextView)  view.findViewById(R.id.detCurrTxt5);
		TextView detCurrTxt6 = (TextView)  view.findViewById(R.id.detCurrTxt6);

		fromCurrText.setTypeface(tfSan);
		toCurrText.setTypeface(tfSan);
		detCurrTxt1.setTypeface(tfOswald);
		detCurrTxt2.setTypeface(tfSan);
		detCurrTxt3.setTypeface(tfSan);
		detCurrTxt5.setTypeface(tfSan);
		detCurrTxt6.setTypeface(tfSan);
		detRate.setTypeface(tfSan);
		detAsk.setTypeface(tfSan);
		detDate.setTypeface(tfSan);
		detBid.setTypeface(tfSan);

		fromCurrText.setText(fromCurr);
		toCurrText.setText(toCurr);

		showDetails(fromCurr, toCurr);

		ImageView iconFlagFrom = (ImageView)  view.findViewById(R.id.iconFlagFrom);
		ImageView iconFlagTo = (ImageView)  view.findViewById(R.id.iconFlagTo);

		int resourceId_from;
		int resourceId_to;
		// getIdentifier returns 0 when no drawable has that name, e.g. "usd" for USD, so the
		// branches below fall back to the empty image.
		resourceId_from = this.getResources().getIdentifier(fromCurr.toLowerCase(), "drawable", this.getActivity().getPackageName());
		resourceId_to = this.getResources().getIdentifier(toCurr.toLowerCase(), "drawable", this.getActivity().getPackageName());

		if (resourceId_from != 0) {
			iconFlagFrom.setImageResource(resourceId_from);
		}else {
			iconFlagFrom.setImageResource(R.drawable.empty);
		}
		if (resourceId_to != 0) {
			iconFlagTo.setImageResource(resourceId_to);
		}else {
			iconFlagTo.setImageResource(R.drawable.empty);
		}	

		Button updateBtn = (Button) view.findViewById(R.id.v1d);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleButtonClick(v);
			}
		});

		// previousView is still 0 here, so the one-day chart loads and no earlier button is reset.
		HandleGraphic("v1d", updateBtn);

		return view;
	}

	/**
	 * Each call builds a new dialog and Handler and starts a new thread; the dialog closes only
	 * when that thread sends its message.
	 */
	private void showDetails(String nameFrom, String nameTo) {
		// update data
		pDiag = new CustomDialog(getActivity());
		pDiag.setTitle("Loading...");
		pDiag.setIcon(R.drawable.ic_currency);
		pDiag.setMessage("Loading Data. Please Wait...");
		pDiag.show();
		pDiag.setCancelable(false);
		pDiag.setCanceledOnTouchOutside(false);

		DetailRunnable detailRun = new DetailRunnable(nameFrom, nameTo);

		// Created on the calling UI thread, so handleMessage runs there and can dismiss the
		// dialog, and before the thread that messages it starts.
		handler = new Handler() {
			// necessary definition of handleMessage that would work together
			// with the handler in the run method.
			@Override
			public void handleMessage(Message msg) {
				pDiag.dismiss();
			}
		};

		// The anonymous Thread overrides run, so detailRun's own empty run is never called;
		// detailRun only carries the two codes into the thread.
		new Thread(detailRun) {
			@Override
			public void run() {

				String jsonString = "";

				// Joins the codes with an underscore, e.g. "USD" and "EUR" give "USD_EUR".
				String codes = detailRun.nameFrom +"_"+ detailRun.nameTo;
				try {
					try {
						// The key name comes from utils and its value from remote config, so the
						// request uses whatever value remote config currently holds.
						String url = String.format("https://api.currconv.com/api/v7/convert?q=%s&compact=ultra&apiKey=%s", codes, mFirebaseRemoteConfig.getString(utils.getCurrApiKey()));
						jsonString = utils.getJson(url);
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}

					// If the download left jsonString empty, this throws JSONException. It is
					// caught below, the previous values stay and the failure is reported.
					JSONObject jsonObject = new JSONObject(jsonString);

					// Each key overwrites the rate, so with several keys the last one iterated is
					// shown. Rate and bid get the same value, e.g. 0.91 for both.
					if (jsonObject.length()!=0) {
						Iterator<String> iterator = jsonObject.keys();
						while (iterator.hasNext()){

							String key = iterator.next();
							Object value = jsonObject.get(key);
							getRatePrice = value.toString();
							bidPrice = value.toString();
							longDate = new Date();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					issue = true;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					issue = true;
				} catch (IOException e) {
					e.printStackTrace();
					issue = true;
				}
				// View updates are posted to the UI thread because views may only be touched
				// there.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {

						// Looked up in the activity's view tree, not the fragment's view, and its
						// listener is set again on every fetch.
						final Button updateBtn = (Button) getActivity().findViewById(R.id.currUpdateBtnDetail);
						updateBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HandleButtonClick(v);
							}
						});

						if (!issue)
						{
							detRate.setText(getRatePrice);
							try{
								// Guarded because longDate is still null if no fetch has parsed a
								// key yet; the other fields are set regardless.
								detDate.setText(sdf.format(longDate));
							}catch(Exception e){
								e.printStackTrace();
							}
							detAsk.setText(getRatePrice);
							detBid.setText(bidPrice);
							updateBtn.startAnimation(animRotate);
						} else {

							Toast.makeText(getActivity(),
									"There was an issue getting latest quotes due to high demand. Please retry.", Toast.LENGTH_LONG).show();
							issue = false;
							updateBtn.startAnimation(animShake);
						}
					}
				});
				// Runs after the UI update is posted, so the dialog closes on the UI thread once
				// the fetch ends.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Dispatches by view id: back pops the fragment back stack, refresh fetches again, and each
	 * period button loads its chart.
	 */
	public void HandleButtonClick(View v) {
		switch (v.getId()) {
		case R.id.backButtonDetail:
			getFragmentManager().popBackStack();
			break;

		case R.id.currUpdateBtnDetail:
			showDetails(fromCurr, toCurr);
			break;

		case R.id.v5d:
			HandleGraphic("v5d", v);
			break;

		case R.id.v3m:
			HandleGraphic("v3m", v);
			break;

		case R.id.v1y:
			HandleGraphic("v1y", v);
			break;

		case R.id.v2y:
			HandleGraphic("v2y", v);
			break;

		case R.id.v5y:
			HandleGraphic("v5y", v);
			break;
			
		case R.id.v1d:
			HandleGraphic("v1d", v);
			break;
		}
	}

	/**
	 * Loads a chart only when the requested period differs from the one shown, so repeated taps on
	 * the same button don't download again. The URL depends on graphSource: "yahoo", "google", or
	 * any other value for stooq, which uses the lowercase joined pair, e.g. USD and EUR give
	 * "usdeur". The chosen button turns green and the previous one goes back to blue. Example:
	 * after v1d, tapping v5d loads the five-day chart, turns v5d green, resets v1d and stores
	 * v5d's id.
	 */
	public void HandleGraphic(String whereTo, View v) {
		
		String stooqPair = (fromCurr+toCurr).toLowerCase();
		String currUrl;
		
		if (whereTo.equals("v1d") && previousView != v.getId()) {
			if (graphSource.equals("yahoo")) {
				currUrl = "https://chart.finance.yahoo.com/b?s=" + fromCurr + toCurr + "%3dX";
			} else if (graphSource.equals("google")) {
				currUrl = "https://finance.google.com/finance/getchart?q=" + fromCurr + toCurr + "&p=12H&i=240";
			} else {
				currUrl = "https://stooq.com/c/?s=" + stooqPair + "&c=1d&t=l&a=lg";
			}
			new DownloadImageTask(imageChart).execute(currUrl);
			Button v1d = (Button) view.findViewById(R.id.v1d);
			v1d.setBackgroundColor(Color.parseColor("#119134"));
			if (previousView != 0){
				Button prevV = (Button) view.findViewById(previousView);
				prevV.setBackgroundColor(Color.parseColor("#355E8C"));
			}			
		} else if (whereTo.equals("v5d") && previousView != v.getId()) {
			if (graphSource.equals("yahoo")) {
				currUrl = "https://chart.finance.yahoo.com/w?s=" + fromCurr + toCurr + "%3dX";
			} else if (graphSource.equals("google")) {
				currUrl = "https://finance.google.com/finance/getchart?q=" + fromCurr + toCurr + "&p=1M&i=19";
			} else {
				currUrl = "https://stooq.com/c/?s=" + stooqPair + "&c=5d&t=l&a=lg";
			}
			new DownloadImageTask(imageChart).execute(currUrl);
			Button v5d = (Button) view.findViewById(R.id.v5d);
			v5d.setBackgroundColor(Color.parseColor("#119134"));
			if (previousView != 0){
				Button prevV = (Button) view.findViewById(previousView);
				prevV.setBackgroundColor(Color.parseColor("#355E8C"));
			}
		} else if (whereTo.equals("v3m") && previousView != v.getId()) {
			if (graphSource.equals("yahoo")) {
				currUrl = "https://chart.finance.yahoo.com/3m?" + fromCurr + toCurr + "=x";
			} else if (graphSource.equals("google")) {
				currUrl = "https://finance.google.com/finance/getchart?q=" + fromCurr + toCurr + "&p=3M&i=440";
			} else {
				currUrl = "https://stooq.com/c/?s=" + stooqPair + "&c=3m&t=l&a=lg";
			}
			new DownloadImageTask(imageChart).execute(currUrl);
			Button v3m = (Button) view.findViewById(R.id.v3m);
			v3m.setBackgroundColor(Color.parseColor("#119134"));
			if (previousView != 0){
				Button prevV = (Button) view.findViewById(previousView);
				prevV.setBackgroundColor(Color.parseColor("#355E8C"));
			}
		} else if (whereTo.equals("v1y") && previousView != v.getId()) {
			if (graphSource.equals("yahoo")) {
				currUrl = "https://chart.finance.yahoo.com/1y?" + fromCurr + toCurr + "=x";
			} else if (graphSource.equals("google")) {
				currUrl = "https://finance.google.com/finance/getchart?q=" + fromCurr + toCurr + "&p=1Y&i=3600";
			} else {
				currUrl = "https://stooq.com/c/?s=" + stooqPair + "&c=1y&t=l&a=lg";
			}
			new DownloadImageTask(imageChart).execute(currUrl);
			Button v1y = (Button) view.findViewById(R.id.v1y);
			v1y.setBackgroundColor(Color.parseColor("#119134"));
			if (previousView != 0){
				Button prevV = (Button) view.findViewById(previousView);
				prevV.setBackgroundColor(Color.parseColor("#355E8C"));
			}
		} else if (whereTo.equals("v2y") && previousView != v.getId()) {
			if (graphSource.equals("yahoo")) {
				currUrl = "https://chart.finance.yahoo.com/2y?" + fromCurr + toCurr + "=x";
			} else if (graphSource.equals("google")) {
				currUrl = "https://finance.google.com/finance/getchart?q=" + fromCurr + toCurr + "&p=2Y&i=3600";
			} else {
				currUrl = "https://stooq.com/c/?s=" + stooqPair + "&c=2y&t=l&a=lg";
			}
			new DownloadImageTask(imageChart).execute(currUrl);
			Button v2y = (Button) view.findViewById(R.id.v2y);
			v2y.setBackgroundColor(Color.parseColor("#119134"));
			if (previousView != 0){
				Button prevV = (Button) view.findViewById(previousView);
				prevV.setBackgroundColor(Color.parseColor("#355E8C"));
			}
		} else if (whereTo.equals("v5y") && previousView != v.getId()) {
			if (graphSource.equals("yahoo")) {
				currUrl = "https://chart.finance.yahoo.com/5y?" + fromCurr + toCurr + "=x";
			} else if (graphSource.equals("google")) {
				currUrl = "https://finance.google.com/finance/getchart?q=" + fromCurr + toCurr + "&p=5Y&i=3600";
			} else {
				currUrl = "https://stooq.com/c/?s=" + stooqPair + "&c=5y&t=l&a=lg";
			}
			new DownloadImageTask(imageChart).execute(currUrl);
			Button v5y = (Button) view.findViewById(R.id.v5y);
			v5y.setBackgroundColor(Color.parseColor("#119134"));
			if (previousView != 0){
				Button prevV = (Button) view.findViewById(previousView);
				prevV.setBackgroundColor(Color.parseColor("#355E8C"));
			}
		}
		// Updated even when no branch ran, which only happens for the button already shown or an
		// unknown period name.
		previousView = v.getId();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	} 

	/**
	 * Fails early with a clear message if the host activity doesn't implement the listener
	 * interface.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnCurrencyDetailActionListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onCurrencyDetailRemoved");
		}
	}

	/**
	 * Holds the pair codes for one fetch; volatile makes the values written on the UI thread
	 * visible to the worker thread that reads them.
	 */
	public class DetailRunnable implements Runnable {
		private volatile String nameFrom;
		private volatile String nameTo;

		public DetailRunnable(String nameFrom, String nameTo) {
			this.nameFrom = nameFrom;
			this.nameTo = nameTo;
		}

		@Override
		public void run() {

		}
	}	
}
