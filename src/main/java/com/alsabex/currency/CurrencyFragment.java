/*
 * Lets the user pick two currencies and a quantity, fetches the conversion rate over HTTP on a
 * background thread, and shows the converted amount. The two spinners write the chosen indexes
 * into from and to, and getCurrencyFromYQL reads them along with quantityVal. That method writes
 * finalResult and currDoneAddBoolean, which the UI-thread callbacks then read. The add button
 * starts hidden and is shown only after the update button's request succeeds. Pressing it saves
 * the pair and quantity through CurrencyDataDAO and notifies the host activity, which onAttach
 * requires to implement OnCurrencyAddActionListener.
 */
package com.alsabex.currency;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alsabex.stockfutures.R;
import com.alsabex.utilities.CurrencyConverter;
import com.alsabex.utilities.CustomDialog;
import com.alsabex.utilities.OtherUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyFragment extends Fragment {

    /**
     * US symbols keep the decimal separator a dot whatever the device locale, and "#.##" allows at
     * most two fraction digits, so 3.14159 formats as "3.14".
     */
    DecimalFormat formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Positions into currencyNames and currencyValues, set by the spinOne listeners and read on
     * the worker thread when building the currency pair.
     */
    public int from;
    public int to;
    private Spinner spinnerFrom, spinnerTo;
    private EditText currQnt;
    /**
     * Parallel arrays: the same index gives one currency's display name and its code, and
     * SpinAdapt reads both at each row position.
     */
    public String[] currencyNames, currencyValues;
    private Button currDoneAdd, currUpdateBtn;
    /**
     * Assigned in onAttach and called once an added currency has been saved.
     */
    OnCurrencyAddActionListener mCallback;
    private TextView currResult;
    private Typeface tfOswald, tfSan;
    private Animation slideFromRight, shake, animation, animSlideLeft;
    /**
     * Set true only when getCurrencyFromYQL returns 0; the update button's handler reads it to
     * decide whether the add button is shown.
     */
    private boolean currDoneAddBoolean = false;
    private CustomDialog pDiag;
    final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * A copy of the quantity text taken at the start of each worker thread, so getCurrencyFromYQL
     * can check that it parses as a number.
     */
    private String quantityVal = "";
    public String s;
    /**
     * Holds the formatted converted amount or "Not Supported", written on the worker thread and
     * put into currResult on the UI thread.
     */
    private String finalResult = "";
    /**
     * Replaced on every button click; each one only reacts to the empty message posted after its
     * request finishes.
     */
    public Handler handler;

    /**
     * Supplies the name of the remote-config key for the API and the getJson call used for the
     * request.
     */
    OtherUtils utils = new OtherUtils();

    /**
     * Builds the view, wires fonts, the dialog, animations, the spinners and the three buttons,
     * and returns the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.currency_activity, container, false);

        // Matches the two-digit limit already set by the "#.##" pattern.
        formatter.setMaximumFractionDigits(2);
        // Fonts are loaded from the app assets, so the fragment must be attached to an activity
        // when this runs.
        tfOswald = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
        tfSan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Sans-Web-Regular.ttf");

        // text view label
        TextView currWhatTo = (TextView) v.findViewById(R.id.addCurrTxt1);
        TextView currPricePaid = (TextView) v.findViewById(R.id.addCurrTxt2);
        TextView currChange = (TextView) v.findViewById(R.id.addCurrTxt3);
        TextView currSymbTxt = (TextView) v.findViewById(R.id.addCurrTxt4);
        currResult = (TextView) v.findViewById(R.id.currResult);
        currResult.setTypeface(tfSan);

        // Assigning text views to custom fonts
        currWhatTo.setTypeface(tfOswald);
        currPricePaid.setTypeface(tfOswald);
        currChange.setTypeface(tfOswald);
        currSymbTxt.setTypeface(tfOswald);

        // Non-cancelable Progress Dialog
        pDiag = new CustomDialog(getActivity());
        pDiag.setTitle("Loading...");
        pDiag.setIcon(R.drawable.ic_currency);
        pDiag.setMessage("Loading Data. Please Wait...");
        // Not cancelable, so the dialog stays up until a handler's handleMessage dismisses it
        // after the request ends.
        pDiag.setCancelable(false);
        pDiag.setCanceledOnTouchOutside(false);

        // Load Animation
        animSlideLeft = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_from_left_exit);
        slideFromRight = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_from_right);
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_around_center_point);

        // Spinner Objects
        spinnerFrom = (Spinner) v.findViewById(R.id.spinner1);
        spinnerTo = (Spinner) v.findViewById(R.id.spinner2);
        currQnt = (EditText) v.findViewById(R.id.currQuantity);
        currQnt.clearFocus();
        currQnt.setTypeface(tfSan);
        // Both arrays must be loaded before the adapters are built, because getCustomView indexes
        // them directly by row position.
        currencyNames = getResources().getStringArray(R.array.currency_name);
        currencyValues = getResources().getStringArray(R.array.currency_value);
        spinnerFrom.setAdapter(new SpinAdapt(getActivity(), R.layout.custom_spinner_layout,
                currencyNames));
        spinnerTo.setAdapter(new SpinAdapt(getActivity(), R.layout.custom_spinner_layout,
                currencyValues));
        // The listeners are set before setSelection, so the default selections reach from and to
        // through onItemSelected.
        spinnerFrom.setOnItemSelectedListener(new spinOne(1));
        spinnerTo.setOnItemSelectedListener(new spinOne(2));
        // Fixed default positions; each must be smaller than the length of the currency arrays or
        // the spinner cannot select it.
        spinnerFrom.setSelection(118 + 16);
        spinnerTo.setSelection(23 + 16);
        
        // Add Currency Button
        currDoneAdd = (Button) v.findViewById(R.id.currDoneAdd);
        // Hidden until an update succeeds; the update handler sets its visibility from
        // currDoneAddBoolean.
        currDoneAdd.setVisibility(View.GONE);
        currDoneAdd.setTypeface(tfOswald);

        // Back Button
        Button currBack = (Button) v.findViewById(R.id.backBtn);
        currBack.setTypeface(tfOswald);
        currBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the fragment below this one on the back stack.
                getFragmentManager().popBackStack();
            }
        });

        // Adds Currency to the database and notifies the listener
        currDoneAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the worker starts and dismissed only when the handler
                // gets its message.
                pDiag.show();
                new Thread() {
                    public void run() {
                        // Snapshots the typed quantity for getCurrencyFromYQL, which does blocking
                        // network work and so runs off the UI thread.
                        quantityVal = currQnt.getText().toString();
                        final int jsonSuccess = getCurrencyFromYQL();
                        // View changes and toasts have to run on the UI thread, so the status code
                        // is handed back through runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (jsonSuccess == 0) {
                                    // animate add button
                                    currDoneAdd.startAnimation(animSlideLeft);
                                    // The 500 ms delay lets the slide-out animation play before
                                    // the row is saved and the listener is called.
                                    currDoneAdd.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // add the new information into database
                                            CurrencyDataDAO dao = new CurrencyDataDAO(getActivity());
                                            dao.open();
                                            // Stores the two currency codes and the quantity; the
                                            // quantity parse holds because status 0 is only
                                            // returned after CurrencyConverter.isDouble accepted
                                            // the text.
                                            dao.createCurrData(currencyValues[from], currencyValues[to],
                                                    Double.parseDouble(currQnt.getText().toString()));
                                            // The DAO is closed before the host is notified, so
                                            // the listener sees the saved row.
                                            dao.close();
                                            // call the interface
                                            mCallback.onCurrencyAddedReturn();
                                        }
                                    }, 500);
                                } else if (jsonSuccess == -2) {
                                    // shake if currency are not currently supported
                                    currDoneAdd.startAnimation(shake);
                                    Toast.makeText(getActivity(),
                                            "Currency is not supported at this time! We will be adding more currencies in the future!"
                                            , Toast.LENGTH_LONG).show();
                                } else if (jsonSuccess == -3) {
                                    // shake if currency are the same
                                    currDoneAdd.startAnimation(shake);
                                    Toast.makeText(getActivity(),
                                            "Currencies are the same. Select two different ones!"
                                            , Toast.LENGTH_LONG).show();
                                } else if (jsonSuccess == -4) {
                                    // shake if quantity to be converted is empty
                                    currDoneAdd.startAnimation(shake);
                                    Toast.makeText(getActivity(),
                                            "Quantity to be converted is empty, please enter a value!"
                                            , Toast.LENGTH_LONG).show();
                                } else {
                                    // shake if there was a problem getting data from the internet
                                    currDoneAdd.startAnimation(shake);
                                }
                                // Shown for every outcome; on a failure that returns before
                                // finalResult is set, the previous result stays on screen.
                                currResult.setText(finalResult);
                                // Triggers the handler below, which dismisses the progress dialog.
                                handler.sendEmptyMessage(0);
                            }
                        });
                    }
                }.start();
                // Created inside onClick on the UI thread, so handleMessage runs there and may
                // touch the dialog.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pDiag.dismiss();
                    }
                };
            }
        });

        currUpdateBtn = (Button) v.findViewById(R.id.currUpdateBtn);
        currUpdateBtn.setTypeface(tfOswald);
        // Fetches the rate for the current selection without saving; on success it also reveals
        // the add button.
        currUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDiag.show();
                new Thread() {
                    public void run() {
                        quantityVal = currQnt.getText().toString();
                        final int jsonSuccess = getCurrencyFromYQL();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success rotates the button; every other code shakes it, and
                                // codes -2, -3 and -4 also show a toast.
                                if (jsonSuccess == 0) {
                                    // rotate button image
                                    currUpdateBtn.startAnimation(animation);
                                } else if (jsonSuccess == -2) {
                                    // shake image since something went wrong!
                                    currUpdateBtn.startAnimation(shake);
                                    Toast.makeText(getActivity(),
                                            "Currency could not be added! Request timed out! Please try again!"
                                            , Toast.LENGTH_LONG).show();
                                } else if (jsonSuccess == -3) {
                                    // shake image since currencies are the same
                                    currUpdateBtn.startAnimation(shake);
                                    Toast.makeText(getActivity(),
                                            "Currencies are the same. Select two different ones!"
                                            , Toast.LENGTH_LONG).show();
                                } else if (jsonSuccess == -4) {
                                    // shake image since quantity to be converted is empty
                                    currUpdateBtn.startAnimation(shake);
                                    Toast.makeText(getActivity(),
                                            "Quantity to be converted is empty, please enter a value!"
                                            , Toast.LENGTH_LONG).show();
                                } else {
                                    // shake image since currency could not be added!
                                    currUpdateBtn.startAnimation(shake);
                                }
                                // Hands control to the update handler, which updates the add
                                // button and result and then closes the dialog.
                                handler.sendEmptyMessage(0);
                            }
                        });
                    }
                }.start();

                // Unlike the add handler, this one sets the add button's visibility from the
                // latest status, so a failed update hides the add button again.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (!currDoneAddBoolean) {
                            currDoneAdd.setVisibility(View.GONE);
                        } else {
                            currDoneAdd.setVisibility(View.VISIBLE);
                        }
                        // The slide-in animation plays whether the button was just shown or
                        // hidden.
                        currDoneAdd.startAnimation(slideFromRight);
                        currResult.setText(finalResult);
                        pDiag.dismiss();
                    }
                };
            }
        });

        return v;
    }

    /**
     * Status codes: 0 means success, -1 means the request failed or the response could not be
     * parsed as JSON, -2 means an empty object or an unreadable value, -3 means the same currency
     * was picked twice, and -4 means the quantity is not a number. currDoneAddBoolean is set true
     * only on the path that returns 0, and that flag decides whether the add button is shown.
     */
    protected int getCurrencyFromYQL() {
        // check first if the quantity is a number
        if (CurrencyConverter.isDouble(quantityVal)) {
            // check if the currency have the same value to avoid two of the same currencies
            if (from == to) {
                // Picking the same position in both spinners, for example from = to = 5, returns
                // -3 before any request is made.
                currDoneAddBoolean = false;
                return -3;
            }

            try {
                // combine the two selected currencies into the pair used by the API query
                String currPair;
                // Joins the two codes with an underscore, so "USD" and "EUR" give "USD_EUR" as the
                // pair in the query.
                currPair = currencyValues[from] + "_" + currencyValues[to];

                // The query carries the pair, the compact=ultra option and an API key read from
                // Firebase Remote Config under the name utils.getCurrApiKey() returns.
                try {
                    // General API Call
                    String url = String.format(
                            "https://api.currconv.com/api/v7/convert?q=%s&compact=ultra&apiKey=%s",
                            currPair, mFirebaseRemoteConfig.getString(utils.getCurrApiKey()));
                    // fetch the API response through the utilities getJson() function
                    String resultFromYQL = utils.getJson(url);
                    // A body that is not valid JSON throws JSONException here, which the outer
                    // catch turns into -1.
                    JSONObject object = new JSONObject(resultFromYQL);
                    // an empty response means the pair is not supported
                    if (object.length() == 0) {
                        // An empty JSON object means the service returned no rate for this pair.
                        finalResult = "Not Supported";
                        currDoneAddBoolean = false;
                        return -2;
                    } else {
                        // get the rate from the json string attained from internet
                        for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                            // Each key's value is taken as a rate and multiplied by the quantity;
                            // with quantity 10 and rate 0.9, "9.0" is passed to
                            // displayCurrencyNoSign with the device locale. If there are several
                            // keys, the last one wins.
                            String key = iter.next();
                            try {
                                Object value = object.get(key);
                                finalResult = CurrencyConverter.displayCurrencyNoSign(
                                        "" + Double.parseDouble(currQnt.getText().toString()) * Double.parseDouble(value.toString()), getResources().getConfiguration().locale);
                            } catch (JSONException e) {
                                // A key whose value cannot be read gives "Not Supported" and
                                // status -2.
                                finalResult = "Not Supported";
                                currDoneAddBoolean = false;
                                // Something went wrong!
                                return -2;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    currDoneAddBoolean = false;
                    return -1;
                } catch (IOException e) {
                    e.printStackTrace();
                    currDoneAddBoolean = false;
                    return -1;
                }
            } catch (JSONException e) {
                currDoneAddBoolean = false;
                e.printStackTrace();
                return -1;
            }
            // Reached only after a non-empty response whose values were all read, so only this
            // path enables the add button.
            currDoneAddBoolean = true;
            return 0;
        } else {
            // Text that CurrencyConverter.isDouble rejects, such as "" or "abc", returns -4
            // without touching finalResult.
            currDoneAddBoolean = false;
            return -4;
        }
    }

    // HTTP getJson
    public String getJson(String url) {
        // Reads the whole response body line by line into one string without line breaks; if the
        // URL is malformed or an I/O error occurs, it clears currDoneAddBoolean and appends
        // "{success:false}" instead.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            URL url1 = new URL(url);
            // This sets a JVM-wide system property, so keep-alive is turned off for every
            // HttpURLConnection in the process, not only this one.
            System.setProperty("http.keepAlive", "false");
            HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
            BufferedInputStream stream = new BufferedInputStream(urlConnection.getInputStream());

            BufferedReader r = new BufferedReader(new InputStreamReader(stream));

            String json;
            while ((json = r.readLine()) != null) {
                stringBuilder.append(json);
            }
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            currDoneAddBoolean = false;
            stringBuilder.append("{success:false}");
        } catch (IOException e) {
            currDoneAddBoolean = false;
            stringBuilder.append("{success:false}");
        }
        return stringBuilder.toString();
    }

    // Custom ArrayAdapter with Flags and Currency Values
    public class SpinAdapt extends ArrayAdapter<String> {

        /**
         * The rowLayout goes to ArrayAdapter, but getCustomView inflates custom_spinner_layout
         * itself for every row.
         */
        public SpinAdapt(Context context, int rowLayout, String[] objects) {
            super(context, rowLayout, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // The dropdown list and the closed spinner use the same row, so both show flag, name
            // and code.
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View row = getActivity().getLayoutInflater().inflate(R.layout.custom_spinner_layout, parent, false);

            TextView currencyName = (TextView) row.findViewById(R.id.currency_name);
            currencyName.setTypeface(tfSan);
            currencyName.setText(currencyNames[position]);
            TextView currencyValue = (TextView) row.findViewById(R.id.currency_value);
            currencyValue.setTypeface(tfSan);
            currencyValue.setText(currencyValues[position]);
            ImageView iconImage = (ImageView) row.findViewById(R.id.imageFlag);
            // The flag is looked up as a drawable named by the lowercase code, so "EUR" looks for
            // "eur"; a result of 0 means none exists and the empty drawable is used.
            int resID = getResources().getIdentifier(currencyValues[position].toLowerCase(), "drawable", getActivity().getPackageName());
            if (resID != 0) {
                iconImage.setImageResource(resID);
            } else {
                iconImage.setImageResource(R.drawable.empty);
            }
            return row;
        }
    }

    /**
     * Routes a spinner selection to a field: ide 1 writes from, ide 2 writes to, and any other
     * value is ignored.
     */
    private class spinOne implements AdapterView.OnItemSelectedListener {

        int ide;

        spinOne(int ide) {
            this.ide = ide;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {

            if (ide == 1) {
                from = pos;
            } else {
                if (ide == 2) {
                    to = pos;
                }
            }
        }

        /**
         * Leaves from and to unchanged, so the last selected index stays in use.
         */
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Implemented by the host activity and called after a new currency row has been written to the
     * database.
     */
    public interface OnCurrencyAddActionListener {
        void onCurrencyAddedReturn();
    }

    /**
     * Binds mCallback to the host, and rethrows a ClassCastException naming the activity if the
     * host does not implement OnCurrencyAddActionListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnCurrencyAddActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCurrencyAddActionListener");
        }
    }
}
