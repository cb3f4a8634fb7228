/*
 * Shows the user's saved currency pairs in a list and fills in each pair's converted amount from
 * an online rate service. `onCreateView` starts a worker thread that reads the pairs from the DAO,
 * fetches all their rates in one request and writes each result into the shared `currencyObj`
 * list. Back on the UI thread, it binds that same list to a `CurrencyAdapter`. Before each worker
 * thread starts, the `handler` field is replaced so that the thread's empty message dismisses the
 * loading dialog on the main thread. The `issue` flag carries fetch failures from worker threads
 * to the UI runnables, which show a toast and reset it. Menu actions switch the adapter between
 * edit mode (delete buttons) and update mode (per-row refresh buttons), and the host activity
 * receives add and detail requests through `OnCurrencyActionListener`.
 */
package com.alsabex.currency;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alsabex.stockfutures.R;
import com.alsabex.utilities.ButtonPlus;
import com.alsabex.utilities.CurrencyConverter;
import com.alsabex.utilities.CustomDialog;
import com.alsabex.utilities.OtherUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyListFragment extends Fragment {

	/**
	 * Saved pairs and their computed amounts; the adapter is built on this same list object, so
	 * rate writes here show on the next bind and adapter deletions shrink it.
	 */
	private ArrayList<CurrencyObject> currencyObj;
	private CurrencyDataDAO currObjds;
	Button doneCurrBtn;
	CurrencyAdapter caAdapt;
	ListView listView;
	private CustomDialog pDiag;
	private Handler handler;
	Typeface tfOswald, tfSan;
	private TextView emptyList;
	private Button addCurrOneTime;
	private Button btnUpdateSingleItem;
	/**
	 * Set to true by worker threads on a failed fetch or parse, then read and reset to false by
	 * the UI runnable that shows the failure toast.
	 */
	private boolean issue = false;
	/**
	 * Pattern "#.##" with US symbols limits output to two decimals with a period separator, e.g.
	 * 3.14159 formats as "3.14".
	 */
	DecimalFormat format = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	/**
	 * The API key value is read from remote config under the key name supplied by
	 * utils.getCurrApiKey().
	 */
	final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
	OtherUtils utils = new OtherUtils();

	private Animation elevate_from_bottom, animSlideLeft, animRotate, animShake;
	/**
	 * Assigned in onAttach; the add and detail actions call through it.
	 */
	OnCurrencyActionListener mCallback;

	
	// Container Activity must implement this interface
    public interface OnCurrencyActionListener {
        /**
         * Called when the user asks to add a new pair from the menu or from the empty-list button.
         */
        public void onCurrencyAdded();

		/**
		 * Receives the from and to currency codes of the tapped row.
		 */
		public void onCurrencyDetail(String nameFrom, String nameTo);
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.currency_list_fragment,
				container, false);

		format.setMaximumFractionDigits(2);

		// Loading dialog
		pDiag = new CustomDialog(getActivity());
		pDiag.setTitle("Loading...");
		pDiag.setIcon(R.drawable.ic_currency);
		pDiag.setMessage("Loading Data. Please Wait...");
		// Shown before the loading thread starts; only the handler message sent by that thread
		// dismisses it, since the dialog cannot be cancelled.
		pDiag.show();
		pDiag.setCancelable(false);
		pDiag.setCanceledOnTouchOutside(false);

		tfSan = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PT_Sans-Web-Regular.ttf");
		tfOswald = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Oswald-Regular.ttf");

		doneCurrBtn = (Button) rootView.findViewById(R.id.doneCurrBtn);
		doneCurrBtn.setTypeface(tfOswald);

		// Get resources for the animations
		elevate_from_bottom = AnimationUtils.loadAnimation(getActivity(),
				R.anim.elevate_from_bottom);

		animSlideLeft = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_from_left);

		animRotate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_around_center_point);

		emptyList = (TextView) rootView.findViewById(R.id.empty_curr);
		emptyList
				.setText("To start adding new currencies, please select Lookup/Add Currency from the menu or use the ADD button below.");
		emptyList.setTypeface(tfOswald);

		animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		addCurrOneTime = (ButtonPlus) rootView.findViewById(R.id.addCurrOneTime);

		// Thread that retrieves data. The activity is taken here, so the thread still has it if
		// the fragment is detached before the thread ends.
		final Activity activity = getActivity();
		final Thread t = new Thread() {
			@Override
			public void run() {
				// The DAO read must finish before populateArrayWithData, which iterates this list.
				currencyObj = GetSearchResults();
				// The return code is ignored here; a failure is reported only through the issue
				// flag.
				populateArrayWithData();
				// The dismiss message is queued on the main looper before the runnable below, so
				// the dialog closes before the list is bound.
				handler.sendEmptyMessage(0);

				// Update content on UI Thread
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (issue) {
							Toast.makeText(
									activity,
									"Latest data could not be retrieved! Request timed out! Please try again!",
									Toast.LENGTH_LONG).show();
							issue = false;
						}
						// Populate listview with search results
						listView = (ListView) activity.findViewById(
								R.id.currency_list);
						caAdapt = new CurrencyAdapter(activity,
								currencyObj);
						listView.setAdapter(caAdapt);
						// With no pairs, a hint and an ADD button are shown in place of the list.
						if (caAdapt.getCount() == 0) {
							emptyList.setVisibility(View.VISIBLE);
							addCurrOneTime.setVisibility(View.VISIBLE);
							addCurrOneTime
									.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											addCurrency();
										}
									});
						} else {
							emptyList.setVisibility(View.GONE);
							addCurrOneTime.setVisibility(View.GONE);
						}

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int itemPosition, long itemId) {
								CurrencyObject array_item = (CurrencyObject) listView
										.getItemAtPosition(itemPosition);
								launchCurrDetail(
										array_item.getFromCurr(), array_item.getToCurr());
							}
						});
					}
				});
			}
		};

		// Interact with UI. Called via main thread.
		handler = new Handler() {
			// The handler is created on the main thread, so this dismissal runs there even though
			// the message comes from a worker.
			public void handleMessage(Message msg) {
				pDiag.dismiss();
			}
		};
		// started once the handler it messages exists
		t.start();

		return rootView;
	}
	
	
	private void launchCurrDetail(String mFrom, String mTo) {
		// Relies on onAttach having stored the host as mCallback.
		mCallback.onCurrencyDetail(mFrom, mTo);
	}


	// Update button clicked
	public void updateButtonClickHandler(View v) {
		// Get the row for this button including info
		LinearLayout sourceLayout = (LinearLayout) v.getParent().getParent();
		// The update button's grandparent is the row layout. Its children are read by index: child
		// 0 holds the from amount and the from code, child 1 holds the update button, and child 2
		// holds the to code at index 1. Reordering currency_row breaks these casts.
		int row = listView.getPositionForView(sourceLayout);

		// Update button of this row
		RelativeLayout infoFrom = (RelativeLayout) sourceLayout.getChildAt(1);
		// Kept in a field so the worker's UI runnable can animate this button; a second tap before
		// the first finishes replaces it.
		btnUpdateSingleItem = (Button) infoFrom.getChildAt(0);

		// From currency name and quantity
		RelativeLayout infoTo = (RelativeLayout) sourceLayout.getChildAt(0);
		TextView currentNameFrom = (TextView) infoTo.getChildAt(1);
		TextView currentNameQntFrom = (TextView) infoTo.getChildAt(0);

		// To currency name
		RelativeLayout infoToName = (RelativeLayout) sourceLayout.getChildAt(2);
		TextView currentName = (TextView) infoToName.getChildAt(1);

		String txtFrom = currentNameFrom.getText().toString();
		// Grouping commas are stripped so parseDouble accepts the displayed amount, e.g. "1,250.5"
		// becomes 1250.5.
		String txtFromQnt = currentNameQntFrom.getText().toString().replaceAll(
				",", "");
		String txtTo = currentName.getText().toString().replaceAll(",", "");


		updateOneRecord(txtFrom, Double.parseDouble(txtFromQnt), txtTo, row);
	}

	// Get forex data for one item and update individual row
	public void updateOneRecord(String nameFrom, double qntFrom, String nameTo,
			int position) {
		// Fetches the rate for one pair on a worker thread, stores amount times rate at the given
		// list position, then rebinds only that row on the UI thread.
		pDiag.show();
		// The thread below overrides run(), which replaces running its target, so this object only
		// carries the four values to the worker.
		final SingleUpdateRunnable singleUpdateRun = new SingleUpdateRunnable(
				nameFrom, nameTo, qntFrom, position);

		// Thread that retrieves data
		final Thread t = new Thread(singleUpdateRun) {
			@Override
			public void run() {
				JSONObject json1 = null;

				// The query key is the two codes joined by an underscore, e.g. "USD" and "EUR"
				// become "USD_EUR".
				String searchCurr = singleUpdateRun.nameFrom + "_"
						+ singleUpdateRun.nameTo;
				String jsonCurr = "";
				try {
					try {
						jsonCurr = utils
								.getJson(String
										.format("https://api.currconv.com/api/v7/convert?q=%s&compact=ultra&apiKey=%s",
												searchCurr, mFirebaseRemoteConfig.getString((utils.getCurrApiKey()))));
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// If the request threw NullPointerException, jsonCurr is still "" and this
					// parse throws JSONException, which sets issue.
					json1 = new JSONObject(jsonCurr);
					// Every value in the reply is treated as a rate for this row; with one pair
					// queried there is one key. Example: quantity 100 at rate 0.92 stores 92.0.
					if (json1.length() != 0) {
						Iterator<String> keyIter = json1.keys();
						while (keyIter.hasNext()) {
							String key = keyIter.next();
							try {
								Object value = json1.get(key);
								double toAmount = singleUpdateRun.qntFrom
								* Double.parseDouble(value.toString());

								currencyObj.get(singleUpdateRun.position).setToQnt(toAmount);
							} catch (NumberFormatException e) {
								// A non-numeric rate flags the failure and zeroes the row's
								// amount.
								issue = true;
								currencyObj.get(singleUpdateRun.position).setToQnt(
										0);
							}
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
				// Update content on UI Thread
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!issue) {
							// The child index is the list position minus the first visible
							// position, e.g. position 7 with row 5 at the top is child 2.
							int visibleIndex = listView
									.getFirstVisiblePosition();
							View rowView = listView.getChildAt(singleUpdateRun.position - visibleIndex);
							// getView rebinds the existing row view in place from the updated list
							// item.
							listView.getAdapter().getView(singleUpdateRun.position, rowView, listView);
							// Rotation signals success; the shake in the else branch signals
							// failure.
							btnUpdateSingleItem.setAnimation(animRotate);
							btnUpdateSingleItem.startAnimation(animRotate);
						} else {
							btnUpdateSingleItem.setAnimation(animShake);
							btnUpdateSingleItem.startAnimation(animShake);
							Toast.makeText(getActivity(),
									"There was an issue getting latest quotes due to high demand. Please retry.",
									Toast.LENGTH_LONG).show();
							issue = false;
						}
					}
				});
				// Sent after the UI runnable is posted, so the row updates before the dialog is
				// dismissed.
				handler.sendEmptyMessage(0);
			}
		};

		// Interact with UI. Called via main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				pDiag.dismiss();
			}
		};
		// started once the handler it messages exists
		t.start();

	}

	
	/**
	 * Builds one query listing every pair, makes a single request, and sets each row's to amount
	 * as its from amount times the returned rate. Returns 0 on success or on an empty list.
	 * Returns -1 with issue set on a JSON or I/O failure.
	 */
	private int populateArrayWithData() {

		JSONObject json1 = null;
		if (currencyObj.size() > 0) {
			Iterator<CurrencyObject> itr = currencyObj.iterator();
			String searchCurr = "";
			String jsonCurr1 = "";
			while (itr.hasNext()) {
				CurrencyObject c = itr.next();
				// Pairs are joined with "%2C", a URL-encoded comma, e.g. USD→EUR and GBP→JPY give
				// "USD_EUR%2CGBP_JPY%2C" before the trailing separator is cut.
				searchCurr = searchCurr + c.getFromCurr() + "_" + c.getToCurr() + "%2C";
			}
			// Drop the trailing encoded comma
			if (searchCurr.length() > 8) {
				searchCurr = searchCurr.substring(0, searchCurr.length() - 3);
			}

			try {
				try {
					jsonCurr1 = utils
							.getJson(String
									.format("https://api.currconv.com/api/v7/convert?q=%s&compact=ultra&apiKey=%s",
											searchCurr, mFirebaseRemoteConfig.getString((utils.getCurrApiKey()))));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				json1 = new JSONObject(jsonCurr1);
				if (json1.length() != 0) {
					// Each row takes the rate of its own pair; the response is keyed FROM_TO. A
					// reply without it, such as an error object, fails the load.
					for (int cnt = 0; cnt < currencyObj.size(); cnt++) {
						// The key is upper-cased with Locale.ENGLISH so lower-case stored codes
						// still match. When getString throws, rows already processed keep their
						// new values.
						Object value = json1.getString((currencyObj.get(cnt).getFromCurr() + "_"
								+ currencyObj.get(cnt).getToCurr()).toUpperCase(Locale.ENGLISH));
						
						try {
							currencyObj.get(cnt).setToQnt((currencyObj.get(cnt).getFromQnt()
									* Double.parseDouble(value.toString())));
						} catch (NumberFormatException e) {
							// A non-numeric rate sets the amount to zero without flagging issue.
							currencyObj
									.get(cnt)
									.setToQnt(currencyObj.get(cnt).getFromQnt()
											* 0);
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				issue = true;
				return -1;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				issue = true;
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				issue = true;
				return -1;
			}
		}

		// Reached on success or an empty list, and clears any failure flagged earlier.
		this.issue = false;
		return 0;

	}

	
	/**
	 * Opens the DAO, copies out all stored pairs and closes it before returning; this runs on the
	 * loading worker thread.
	 */
	private ArrayList<CurrencyObject> GetSearchResults() {

		currObjds = new CurrencyDataDAO(getActivity());
		currObjds.open();

		final ArrayList<CurrencyObject> results = currObjds.getAllcurrencyDatas();
		currObjds.close();
		return results;
	}

	
	/**
	 * Holds one row's refresh arguments; fields are written on the UI thread in the constructor
	 * and read by the worker thread.
	 */
	public class SingleUpdateRunnable implements Runnable {

		volatile private double qntFrom;
		volatile private String nameFrom;
		volatile private String nameTo;
		volatile private int position;

		public SingleUpdateRunnable(String nameF, String nameT, double qntF,
				int pos) {
			nameFrom = nameF;
			nameTo = nameT;
			qntFrom = qntF;
			position = pos;
		}

		@Override
		public void run() {
		}

	}

	
	/**
	 * On a malformed URL this returns "{success:false}" instead of throwing, so a caller that
	 * parses the result gets an object rather than an empty string; an I/O failure is thrown.
	 */
	public String getJson(String url) throws ClientProtocolException,
			IOException {

		StringBuilder builder = new StringBuilder();

		try {
			URL requestUrl = new URL(url);
			// This system property applies to the whole process, not just this connection.
			System.setProperty("http.keepAlive", "false");
			HttpURLConnection urlConnection = (HttpURLConnection) requestUrl
					.openConnection();
			InputStream in = new BufferedInputStream(urlConnection
					.getInputStream());
			BufferedReader in2 = new BufferedReader(new InputStreamReader(in));
			String line;
			// Lines are joined with no separator, which keeps a JSON body parseable.
			while ((line = in2.readLine()) != null) {
				builder.append(line);
			}

			urlConnection.disconnect();
		} catch (MalformedURLException ex) {
			builder.append("{success:false}");
		}
		return builder.toString();
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates from the activity's inflater rather than the one passed in.
		MenuInflater blowUp = getActivity().getMenuInflater();
		blowUp.inflate(R.menu.currencymenu, menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to return true, including ids not listed.
		switch (item.getItemId()) {
		case R.id.addcurr:
			// Update mode makes rows show their refresh button on the next bind.
			caAdapt.updateMode = true;
			addCurrency();
			break;

		// Reruns the batched fetch on the existing list; the handler then rebinds the rows on the
		// main thread.
		case R.id.refreshallcurr:
			caAdapt.updateMode = true;
			pDiag.show();

			// Update data
			final Thread t = new Thread() {
				@Override
				public void run() {
					populateArrayWithData();
					handler.sendEmptyMessage(0);

					// Update content on UI Thread
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (issue) {
								Toast.makeText(
										getActivity(),
										"There was an issue getting latest quotes due to high demand. Please retry.",
										Toast.LENGTH_LONG).show();
								issue = false;
							}
						}
					});
				}
			};

			// Interact with UI. Called via main thread.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					// Rebinding makes the rows show the to amounts written by the worker.
					caAdapt.notifyDataSetChanged();
					pDiag.dismiss();
				}
			};
			// started once the handler it messages exists
			t.start();
			break;
		case R.id.editcurr:
			editCurrencies();
			break;
		case R.id.iexit:
			getActivity().finish();
			break;
		}
		return true;
	}

	
	public void addCurrency() {
		mCallback.onCurrencyAdded();
	}

	
	private void editCurrencies() {
		// Edit mode makes getView show delete buttons and hide refresh buttons; the done button
		// slides in and ends it.
		caAdapt.editMode = true;
		doneCurrBtn.setVisibility(View.VISIBLE);
		doneCurrBtn.startAnimation(animSlideLeft);
		doneCurrBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopEdit();
			}
		});
		caAdapt.notifyDataSetChanged();
	}

	
	public void stopEdit() {
		// Returns the rows to update mode. The done button animates out and is hidden after 400
		// ms, then the empty-list hint is re-evaluated because deletions may have emptied the
		// list.
		caAdapt.editMode = false;
		caAdapt.updateMode = true;
		caAdapt.notifyDataSetChanged();
		doneCurrBtn.startAnimation(elevate_from_bottom);
		doneCurrBtn.postDelayed(new Runnable() {
			@Override
			public void run() {
				doneCurrBtn.setVisibility(View.GONE);
			}
		}, 400);

		// These local lookups shadow the fields of the same names.
		TextView emptyList = (TextView) getActivity().findViewById(
				R.id.empty_curr);
		ButtonPlus addCurrOneTime = (ButtonPlus) getActivity().findViewById(R.id.addCurrOneTime);
		if (caAdapt.getCount() == 0) {
			emptyList.setVisibility(View.VISIBLE);
			addCurrOneTime.setVisibility(View.VISIBLE);
			addCurrOneTime.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					addCurrency();
				}
			});
		} else {
			emptyList.setVisibility(View.GONE);
			addCurrOneTime.setVisibility(View.GONE);
		}
	}

	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// A host that does not implement the interface fails here with a descriptive
        	// ClassCastException, not later at the first callback.
        	mCallback = (OnCurrencyActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCurrencyActionListener");
        }
    }
	
	
	/**
	 * Binds each CurrencyObject to a currency_row view through a ViewHolder, and handles the row's
	 * delete button itself by removing the record from both the DAO and the list.
	 */
	public class CurrencyAdapter extends BaseAdapter implements
			View.OnClickListener {
		private LayoutInflater l_Inflater;

		private CurrencyDataDAO currDAO;
		private ArrayList<CurrencyObject> currencyList;
		/**
		 * When editMode is set, getView clears updateMode; editMode takes precedence if both are
		 * true.
		 */
		public boolean editMode;
		public boolean updateMode;
		private Drawable deleteImg;
		private Context context;
		private Typeface typeFace;
		private Typeface tfRoboto;

		private Animation animSlideLeft;
		private Animation animRotate;

		public CurrencyAdapter(Context context,
				ArrayList<CurrencyObject> currencyList) {
			this.currencyList = currencyList;
			l_Inflater = LayoutInflater.from(context);
			this.context = context;
			typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/PT_Sans-Web-Regular.ttf");
			tfRoboto = Typeface.createFromAsset(context.getAssets(),
					"fonts/Roboto-Regular.ttf");

			deleteImg = context.getResources().getDrawable(R.drawable.delete);
		}

		public int getCount() {
			return currencyList.size();
		}

		public Object getItem(int position) {
			return currencyList.get(position);
		}

		public long getItemId(int position) {
			// Uses the list index as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = l_Inflater.inflate(R.layout.currency_row, null);
				holder = new ViewHolder();
				holder.fromName = (TextView) convertView
						.findViewById(R.id.currency_list_from_name);
				holder.toName = (TextView) convertView
						.findViewById(R.id.currency_list_to_name);
				holder.toImgFlag = (ImageView) convertView
						.findViewById(R.id.currency_list_to_flag);
				holder.fromImgFlag = (ImageView) convertView
						.findViewById(R.id.currency_list_from_flag);
				holder.fromQnt = (TextView) convertView
						.findViewById(R.id.currency_list_from_qnt);
				holder.toQnt = (TextView) convertView
						.findViewById(R.id.currency_list_to_qnt);
				holder.deleteCurrBtn = (Button) convertView
						.findViewById(R.id.deleteCurrBtn);
				holder.currencyUpdate = (Button) convertView
						.findViewById(R.id.currencyUpdate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The flag drawable is looked up by lower-cased code, e.g. "USD" looks for a drawable
			// named "usd". A result of 0 means none exists, and the empty image is shown.
			int resID = context.getResources().getIdentifier(
					currencyList.get(position).getFromCurr().toLowerCase(Locale.ENGLISH),
					"drawable", context.getPackageName());
			if (resID != 0){
				holder.fromImgFlag.setImageResource(resID);
			} else {
				holder.fromImgFlag.setImageResource(R.drawable.empty);
			}
			
			int resID1 = context.getResources().getIdentifier(
					currencyList.get(position).getToCurr().toLowerCase(Locale.ENGLISH),
					"drawable", context.getPackageName());
			if (resID1 != 0){
				holder.toImgFlag.setImageResource(resID1);
			} else {
				holder.toImgFlag.setImageResource(R.drawable.empty);
			}
			
			
			holder.fromName.setText(currencyList.get(position).getFromCurr()
					.toString().toUpperCase());
			holder.toName.setText(currencyList.get(position).getToCurr()
					.toString().toUpperCase());
			// The double is turned into text by concatenation, e.g. 1250.5 gives "1250.5", before
			// formatting with the device's configured locale.
			holder.fromQnt.setText(CurrencyConverter.displayCurrencyNoSign(""
					+ currencyList.get(position).getFromQnt(),
					getResources().getConfiguration().locale));
			holder.toQnt.setText(CurrencyConverter
					.displayCurrencyNoSign(""
							+ currencyList.get(position).getToQnt(),
							getResources().getConfiguration().locale));

			holder.toQnt.setTypeface(typeFace);
			holder.fromQnt.setTypeface(typeFace);
			holder.fromName.setTypeface(tfRoboto);
			holder.toName.setTypeface(tfRoboto);
			// Non-focusable, non-clickable child views let a tap on the row reach the list's item
			// click listener.
			holder.fromName.setFocusable(false);
			holder.toName.setFocusable(false);
			holder.fromQnt.setFocusable(false);
			holder.toQnt.setFocusable(false);
			holder.fromImgFlag.setFocusable(false);
			holder.toImgFlag.setFocusable(false);
			holder.fromName.setClickable(false);
			holder.toName.setClickable(false);
			holder.fromQnt.setClickable(false);
			holder.toQnt.setClickable(false);
			holder.fromImgFlag.setClickable(false);
			holder.toImgFlag.setClickable(false);
			// Stored so a delete click can remove the matching list entry.
			holder.position = position;

			// If neither mode is set, only the delete button is hidden; a recycled view keeps its
			// previous refresh-button visibility.
			if (editMode) {
				this.updateMode = false;
				holder.deleteCurrBtn.setVisibility(View.VISIBLE);
				holder.currencyUpdate.setVisibility(View.GONE);
			} else if (updateMode){
				this.editMode = false;
				holder.deleteCurrBtn.setVisibility(View.GONE);
				holder.currencyUpdate.setVisibility(View.VISIBLE);
				animRotate = AnimationUtils.loadAnimation(convertView.getContext(),
						R.anim.rotate_around_center_point);
				holder.currencyUpdate.setAnimation(animRotate);
			} else {
				holder.deleteCurrBtn.setVisibility(View.GONE);
			}
			
			// The holder is the tag so onClick can find the row's texts and position.
			holder.deleteCurrBtn.setOnClickListener(this);
			holder.deleteCurrBtn.setTag(holder);
			// Delegates to the fragment, which reads the row's values back out of its views.
			holder.currencyUpdate.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					updateButtonClickHandler(v);
				}
			});
			

			return convertView;
		}

		// Delete button clicked
		public void onClick(View v) {
			// Deletes the stored record matching the displayed codes and from amount (commas
			// removed). If the amount does not parse, the database delete is skipped, but the row
			// is still removed from the list and the view is refreshed.
			currDAO = new CurrencyDataDAO(v.getContext());
			currDAO.open();

			ViewHolder h = (ViewHolder) v.getTag();

			try {
				double qntFrom = Double.parseDouble(h.fromQnt.getText()
						.toString().replace(",", ""));
				currDAO.deleteCurrencyData(h.fromName.getText().toString(),
						h.toName.getText().toString(), qntFrom);
			} catch (NumberFormatException e) {
			}

			currDAO.close();

			currencyList.remove(h.position);
			notifyDataSetChanged();

		}

		/**
		 * Caches a row's child views so recycled rows skip repeated findViewById calls.
		 */
		class ViewHolder {
			TextView fromName;
			TextView toName;
			ImageView fromImgFlag;
			ImageView toImgFlag;
			TextView fromQnt;
			TextView toQnt;
			Button deleteCurrBtn;
			Button currencyUpdate;
			int position;
		}

	}

}
