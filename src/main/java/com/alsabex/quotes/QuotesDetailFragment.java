/*
 * Shows a detail screen for one quote symbol passed in the fragment arguments. onCreateView reads
 * the symbol and chart source, fetches a JSON quote through QuoteFunctions, fills the price,
 * change, range, volume and ratio fields, and colours the change values red or green by sign. The
 * range buttons route through HandleButtonClick to HandleGraphic, which builds a chart image URL
 * for the chosen span and source, downloads it into imageChart and moves the selected background
 * from the previous button to the new one. previousView is the state shared by those clicks, and
 * the back button pops the fragment back stack.
 */
package com.alsabex.quotes;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import com.alsabex.utilities.CurrencyConverter;
import com.alsabex.utilities.CustomDialog;
import com.alsabex.utilities.DownloadImageTask;
import com.alsabex.utilities.OtherUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotesDetailFragment extends Fragment {


    /**
     * Set in onAttach from the host activity; the host must implement the listener or attaching
     * throws.
     */
    OnQuotesDetailActionListener mCallback;
    private Typeface tfSan, tfOswald;
    private CustomDialog pDiag;
    View view;
    TextView detRate;
    TextView detBid;
    TextView detAsk;
    TextView detDate;
    ImageView imageChart;
    String fromCurr;
    String toCurr;
    String getRatePrice = "---";
    String bidPrice = "---";
    String date = "---";
    String time = "---";
    /**
     * Symbol upper-cased from the arguments, or "N/A" when no arguments were given; HandleGraphic
     * lower-cases it for one provider.
     */
    String quoteName;
    /**
     * Id of the range button whose chart is shown and highlighted; 0 means none yet, which lets
     * HandleGraphic skip restoring a background on the first chart load.
     */
    int previousView = 0;
    /**
     * Chart provider key from the arguments: "yahoo" and "google" pick those URL builders, and any
     * other value falls through to the stooq URL. Stays null when no arguments were given.
     */
    String graphSource;
    boolean issue = false;
    String xml;
    OtherUtils utils = new OtherUtils();
    private Handler handler;
    private Animation animRotate, animShake;


    /**
     * Host callback contract; onAttach requires the hosting activity to implement it.
     */
    public interface OnQuotesDetailActionListener{
        public void OnQuotesDetailRemoved();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //То все ок, и мы можем присвоить аттачнувшуюся activity как наш колбэк-обработчик
        try {
            mCallback = (OnQuotesDetailActionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the host's description in the message, so attaching this fragment to a
            // host without the listener fails at once.
            throw new ClassCastException(activity.toString() + " must implement OnQuotesDetailRemoved");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the returned view is added by the
        // fragment framework.
        view = inflater.inflate(R.layout.quote_detail, container, false);
        animRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_around_center_point);
        animShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        ButtonPlus v5d = (ButtonPlus) view.findViewById(R.id.v5d);
        ButtonPlus v3m = (ButtonPlus) view.findViewById(R.id.v3m);
        ButtonPlus v1y = (ButtonPlus) view.findViewById(R.id.v1y);
        ButtonPlus v2y = (ButtonPlus) view.findViewById(R.id.v2y);
        ButtonPlus v5y = (ButtonPlus) view.findViewById(R.id.v5y);
        Button backButton = (Button) view.findViewById(R.id.backButtonDetail);

        // The five range buttons and the back button all share HandleButtonClick, which dispatches
        // on the view id; v1d is wired further down, and only when quote data was returned.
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

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               HandleButtonClick(v);
            }
        });

        // Every range starts with the unselected background; HandleGraphic later swaps in the
        // selected one for the active range.
        v5d.setBackgroundResource(R.drawable.blue_back);
        v3m.setBackgroundResource(R.drawable.blue_back);
        v1y.setBackgroundResource(R.drawable.blue_back);
        v2y.setBackgroundResource(R.drawable.blue_back);
        v5y.setBackgroundResource(R.drawable.blue_back);

        detRate = (TextView) view.findViewById(R.id.detRate);
        detDate = (TextView) view.findViewById(R.id.detDate);
        detAsk = (TextView) view.findViewById(R.id.detAsk);
        detBid = (TextView) view.findViewById(R.id.detBid);
        imageChart = (ImageView) view.findViewById(R.id.imageChart);
        tfSan = Typeface.createFromAsset(getActivity().getAssets(),"fonts/PT_Sans-Web-Regular.ttf");
        tfOswald = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Regular.ttf");


        if(getArguments() != null) {
            // Upper-casing here means the header and the quote lookup both get, for example, "ABC"
            // even when "abc" was passed.
            quoteName = getArguments().getString("quoteName").toUpperCase();
            graphSource = getArguments().getString("graphSource");
            xml = getArguments().getString("xml");
        }else quoteName = "N/A";



        TextView qdQuote = (TextView) view.findViewById(R.id.qdQuote);
        TextView qdQuoteName = (TextView) view.findViewById(R.id.qdQuoteName);
        TextView qdLast = (TextView) view.findViewById(R.id.qdLastData);
        TextView qdPerc = (TextView) view.findViewById(R.id.qdPerc);
        TextView qdChange = (TextView) view.findViewById(R.id.qdChange);
        TextView qdHigh = (TextView) view.findViewById(R.id.qdHigh);
        TextView qdLow = (TextView) view.findViewById(R.id.qdLow);
        TextView qdVolume = (TextView) view.findViewById(R.id.qdVolume);
        TextView qdOpen = (TextView) view.findViewById(R.id.qdOpen);
        TextView qdPE = (TextView) view.findViewById(R.id.qdPE);
        TextView qdForwardPE = (TextView) view.findViewById(R.id.qdForwardPE);
        TextView qdBookValue = (TextView) view.findViewById(R.id.bookValue);

        qdQuote.setText(quoteName);

        // Looked up before the view is returned; a null result skips all field filling and the
        // default chart, and shows a toast instead.
        JSONObject response = QuoteFunctions.getQuoteDetailInfo(quoteName);

        if(response != null){
            JSONObject jObj = null, jObj2;
            try {
                jObj2 = response.getJSONObject("quoteResponse");
                JSONArray jArr = jObj2.getJSONArray("result");
                // Only the first entry of quoteResponse.result is used; a missing key or an empty
                // array throws here and leaves jObj null.
                jObj = jArr.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Fields are only filled when the first result could be read
            if (jObj != null) {
                // One try covers every field, so the first missing or non-numeric key ends the
                // filling: if forwardPE is absent, book value and trailing P/E keep their layout
                // text while the earlier fields are already set.
                try {
                    String qdChangeVal = CurrencyConverter.displayFormatDecimal(jObj.getDouble("regularMarketChange"));
                    String qdPercText = CurrencyConverter.displayFormatDecimal(jObj.getDouble("regularMarketChangePercent")) + "%";

                    String leadSym = "N/A";
                    // The sign comes from the first character of the formatted change: "-0.42"
                    // gives "-" and turns last, percent and change red; anything else, including
                    // zero, shows green. If formatting returned null, leadSym stays "N/A", which
                    // also means green.
                    if(qdChangeVal != null) leadSym = qdChangeVal.substring(0,1);

                    if(leadSym.equals("-")){
                        qdLast.setTextColor(Color.RED);
                        qdPerc.setTextColor(Color.RED);
                        qdChange.setTextColor(Color.RED);
                    }else{
                        qdLast.setTextColor(Color.GREEN);
                        qdPerc.setTextColor(Color.GREEN);
                        qdChange.setTextColor(Color.GREEN);
                    }

                    qdPerc.setText(qdPercText);
                    qdChange.setText(CurrencyConverter.displayFormatDecimal(jObj.getDouble("regularMarketChange")));
                    qdQuoteName.setText(jObj.getString("displayName"));
                    qdLast.setText(CurrencyConverter.displayFormatDecimal(jObj.getDouble("regularMarketPrice")));
                    qdHigh.setText(CurrencyConverter.displayFormatDecimal(jObj.getDouble("regularMarketDayHigh")));
                    qdLow.setText(CurrencyConverter.displayFormatDecimal(jObj.getDouble("regularMarketDayLow")));
                    // Volume is shown as the raw long, with no decimal formatting.
                    qdVolume.setText("" + jObj.getLong("regularMarketVolume"));
                    qdOpen.setText(CurrencyConverter.displayFormatDecimal(jObj.getDouble("regularMarketOpen")));
                    qdForwardPE.setText(CurrencyConverter.displayFormatDecimal(jObj.getDouble("forwardPE")));
                    qdBookValue.setText(CurrencyConverter.displayFormatDecimal(jObj.getDouble("bookValue")));
                    qdPE.setText(CurrencyConverter.displayFormatDecimal(jObj.getDouble("trailingPE")));

                } catch (JSONException e) {}
            }

            // Looked up again by id inside HandleGraphic, so this local only serves wiring and the
            // first load.
            Button v1d = (Button) view.findViewById(R.id.v1d);
            v1d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HandleButtonClick(v);
                }
            });


            // Loads the one-day chart as the default and highlights v1d; previousView is still 0,
            // so no other button is restored.
            HandleGraphic("v1d", v1d);
        }else
            Toast.makeText(getActivity(),"There was an issue loading detail data. Please contact support!",Toast.LENGTH_LONG).show();

        return view;

    }


    /**
     * Maps a clicked view id to its range key for HandleGraphic; the back button pops this
     * fragment off the back stack instead, and other ids are ignored.
     */
    public void HandleButtonClick(View v){

        switch (v.getId()){

            case R.id.v1d:
                HandleGraphic("v1d", v);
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

            case R.id.backButtonDetail:
                getFragmentManager().popBackStack();
                break;
        }

    }


    /**
     * Each range branch runs only when the clicked button differs from previousView, so clicking
     * the already selected range neither downloads again nor changes backgrounds. A branch picks
     * the URL by graphSource, starts a DownloadImageTask that targets imageChart, marks its own
     * button selected and resets the previously selected one. Trace: starting on v1d, a click on
     * v3m loads the three-month chart and restores v1d; a second click on v3m matches previousView
     * and does nothing.
     */
    public void HandleGraphic(String buttonId, View v){

        // Lower-case copy used only by the stooq URL, which also appends ".us"; the other two
        // providers take the upper-case symbol.
        String qName = quoteName.toLowerCase();

        if(buttonId.equals("v1d")&&previousView != v.getId()) {

            if(graphSource.equals("yahoo")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://chart.finance.yahoo.com/z?s=" + quoteName + "&t=1d&q=k&l=on&z=100&p=m50,m200");
            }else if(graphSource.equals("google")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://finance.google.com/finance/getchart?q=" + quoteName + "&p=12H&i=240");
            }else{
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://stooq.com/c/?s=" + qName + ".us&c=1d&t=c&a=lg");
            }

            Button v1d = (Button) view.findViewById(R.id.v1d);
            v1d.setBackgroundResource(R.drawable.blue_back_selected);


            // Zero only before the first chart load; afterwards it holds the id of the last range
            // button, whose background is reset here.
            if (previousView != 0) {
                Button restoreButton = (Button) view.findViewById(previousView);
                restoreButton.setBackgroundResource(R.drawable.blue_back);
            }

        }else if(buttonId.equals("v5d")&&previousView != v.getId()){

            if(graphSource.equals("yahoo")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://chart.finance.yahoo.com/z?s=" + quoteName + "&t=5d&q=k&z=l&l=on&z=100&p=m50,m200");
            }else if (graphSource.equals("google")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://finance.google.com/finance/getchart?q=" + quoteName +"&p=1M&i=19");
            }else{
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://stooq.com/c/?s=" + qName + ".us&c=5d&t=l&a=lg");
            }

            Button v5d = (Button) view.findViewById(R.id.v5d);
            v5d.setBackgroundResource(R.drawable.blue_back_selected);

            if(previousView != 0)
            {
                Button restoreButton = (Button) view.findViewById(previousView);
                restoreButton.setBackgroundResource(R.drawable.blue_back);
            }

        }else if(buttonId.equals("v3m")&&previousView != v.getId()){

            if(graphSource.equals("yahoo")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://chart.finance.yahoo.com/z?s=" + quoteName + "&t=3m&q=k&z=l&l=on&z=100&p=m50,m200");
            }else if (graphSource.equals("google")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://finance.google.com/finance/getchart?q=" + quoteName +"&p=3M&i=440");
            }else{
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://stooq.com/c/?s=" + qName + ".us&c=3m&t=l&a=lg");
            }

            Button v3m = (Button) view.findViewById(R.id.v3m);
            v3m.setBackgroundResource(R.drawable.blue_back_selected);

            if(previousView != 0)
            {
                Button restoreButton = (Button) view.findViewById(previousView);
                restoreButton.setBackgroundResource(R.drawable.blue_back);
            }

        }else if(buttonId.equals("v1y")&&previousView != v.getId()){

            if(graphSource.equals("yahoo")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://chart.finance.yahoo.com/z?s=" + quoteName + "&t=1y&q=k&z=l&l=on&z=100&p=m50,m200");
            }else if (graphSource.equals("google")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://finance.google.com/finance/getchart?q=" + quoteName +"&p=1Y&i=3600");
            }else{
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://stooq.com/c/?s=" + qName + ".us&c=1y&t=l&a=lg");
            }

            Button v1y = (Button) view.findViewById(R.id.v1y);
            v1y.setBackgroundResource(R.drawable.blue_back_selected);

            if(previousView != 0)
            {
                Button restoreButton = (Button) view.findViewById(previousView);
                restoreButton.setBackgroundResource(R.drawable.blue_back);
            }

        }else if(buttonId.equals("v2y")&&previousView != v.getId()){

            if(graphSource.equals("yahoo")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://chart.finance.yahoo.com/z?s=" + quoteName + "&t=2y&q=k&z=l&l=on&z=100&p=m50,m200");
            }else if (graphSource.equals("google")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://finance.google.com/finance/getchart?q=" + quoteName +"&p=2Y&i=3600");
            }else{
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://stooq.com/c/?s=" + qName + ".us&c=2y&t=l&a=lg");
            }

            Button v2y = (Button) view.findViewById(R.id.v2y);
            v2y.setBackgroundResource(R.drawable.blue_back_selected);

            if(previousView != 0)
            {
                Button restoreButton = (Button) view.findViewById(previousView);
                restoreButton.setBackgroundResource(R.drawable.blue_back);
            }

        }else if(buttonId.equals("v5y")&&previousView != v.getId()){

            if(graphSource.equals("yahoo")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://chart.finance.yahoo.com/z?s=" + quoteName + "&t=5y&q=k&z=l&l=on&z=100&p=m50,m200");
            }else if (graphSource.equals("google")) {
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://finance.google.com/finance/getchart?q=" + quoteName +"&p=5Y&i=5200");
            }else{
                DownloadImageTask mIconDl = new DownloadImageTask(imageChart);
                mIconDl.execute("https://stooq.com/c/?s=" + qName + ".us&c=5y&t=l&a=lg");
            }

            Button v5y = (Button) view.findViewById(R.id.v5y);
            v5y.setBackgroundResource(R.drawable.blue_back_selected);

            if(previousView != 0)
            {
                Button restoreButton = (Button) view.findViewById(previousView);
                restoreButton.setBackgroundResource(R.drawable.blue_back);
            }

        }

        // Recorded after every call, even when no branch ran, so it names the latest range
        // clicked.
        previousView = v.getId();

    }

    /**
     * Only defers to the superclass; no layout or chart state is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Inner Runnable holding a from and a to name; the fields are volatile, so a thread running it
     * sees the values written by the constructor.
     */
    public class DetailRunnable implements Runnable {

        private volatile String nameFrom;
        private volatile String nameTo;


        public DetailRunnable(String nFrom, String nTo){
            this.nameFrom = nFrom;
            this.nameTo = nTo;
        }

        /**
         * The body is empty, so running this task changes no state.
         */
        @Override
        public void run() {

        }
    }

}
