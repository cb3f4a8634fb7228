/*
 * Shows a dialog of detailed quote fields parsed from an XML response. quoteDetail delegates to
 * showQuoteDetail, which parses the text with QuoteFunctions.XMLfromString, takes the first
 * "quote" element and reads its child tags with QuoteFunctions.getValue into a name line and two
 * side-by-side columns. It then adds a chart image that DownloadImageTask fills in asynchronously,
 * followed by a close button. showQuoteDetail stores its context in the static mContext, which
 * checkNetworkConnection also uses, so that method needs showQuoteDetail to have run first.
 */
package com.alsabex.quotes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.utilities.DownloadImageTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QuoteDetails {
  /**
   * Shared static state, holding the context from the most recent showQuoteDetail call.
   */
  static Context mContext;
  
  public static void quoteDetail(Context context, String symbol, String responseXML) {
    showQuoteDetail(context,symbol,responseXML);
  }
  

  public static void showQuoteDetail(Context context,final String symbol,String responseXML) {
    mContext = context;
    
    // Converts 20dp into pixels for the screen's density; for example, a density of 2.0 gives 40
    // px for each text row.
    int textHeights = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
        .getDisplayMetrics());
    
    // The dialog is created before parsing but is shown only once the response has yielded a quote
    // element.
    final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Holo_Dialog);
    
    LinearLayout dialogLayout = new LinearLayout(mContext);
    LinearLayout columnsLayout = new LinearLayout(mContext);
    LinearLayout leftColumn = new LinearLayout(mContext);
    LinearLayout rightColumn = new LinearLayout(mContext);
    
    dialogLayout.setOrientation(LinearLayout.VERTICAL);
    columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
    leftColumn.setOrientation(LinearLayout.VERTICAL);
    rightColumn.setOrientation(LinearLayout.VERTICAL);
    
    Document doc =   QuoteFunctions.XMLfromString(responseXML);
    // An empty or malformed response gives no document.
    NodeList nlResultset = doc == null ? null : doc.getElementsByTagName("quote");
    QuotesData qd = new QuotesData();
    // With no quote element this is null.
    Element e = nlResultset == null ? null : (Element) nlResultset.item(0);
    
    // Without a quote element, or with the symbol "NOVALUE", a toast is shown and no dialog is
    // built.
    if (e == null || symbol.equals("NOVALUE") == true) {
      Toast.makeText(mContext, "There was an issue displaying the data! Please try again later... ", Toast.LENGTH_SHORT)
      .show();
      return;
    }
    else {
      qd.setQuote(QuoteFunctions.getValue(e, "symbol"));
    }
    
    dialog.setTitle("Detailed Quote Info: "+symbol);
    
		
    TextView lastData  = new TextView(mContext);
    TextView name      = new TextView(mContext);
    TextView change    = new TextView(mContext);
    TextView percChg   = new TextView(mContext);
    TextView high      = new TextView(mContext);
    TextView low       = new TextView(mContext);
    TextView volume    = new TextView(mContext);
    TextView mcap      = new TextView(mContext);
    TextView open      = new TextView(mContext);
    TextView prevClose = new TextView(mContext);
    TextView lastTime  = new TextView(mContext);
    
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT ,LinearLayout.LayoutParams.FILL_PARENT);

    LinearLayout.LayoutParams chart_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    
    params.setMargins(0, 15, 0, 0);
    
    name.setText("Stock Name: "+QuoteFunctions.getValue(e, "Name"));
    name.setHeight(textHeights);
    name.setPadding(3,0,4,0);
    name.setTextColor(Color.WHITE);
    dialogLayout.addView(name);
    
    //Set rows
    dialogLayout.addView(columnsLayout);
    // The left column is added first, so it sits to the left of the right column in the horizontal
    // layout.
    columnsLayout.addView(leftColumn);
    columnsLayout.addView(rightColumn);
    
    // getValue gives "" for a missing tag, so the length check below keeps substring from running
    // on an empty string.
    String perc = QuoteFunctions.getValue(e, "PercentChange");
    String symbolSign =  "N/A";
    if (perc != null && perc.length() > 0) {
      symbolSign = perc.substring(0,1); // get the first character.
    }	
    // A value of "-1.2%" takes the red branch, and so does a missing value, which leaves "N/A" in
    // place.
    if (symbolSign.equals("+")==true) {
      lastData.setTextColor(Color.GREEN);
      percChg.setTextColor(Color.GREEN);
      percChg.setText("Perc: "+QuoteFunctions.getValue(e, "PercentChange"));
    }
    else {
      lastData.setTextColor(Color.RED);
      percChg.setTextColor(Color.RED);
      percChg.setText("Perc: "+QuoteFunctions.getValue(e, "PercentChange"));
    }

    // Its colour was already chosen above from the sign of the percent change.
    lastData.setText("Last Data: "+QuoteFunctions.getValue(e, "LastTradePriceOnly"));
    lastData.setHeight(textHeights);
    lastData.setPadding(3,5,15,0);
    leftColumn.addView(lastData);
    
    percChg.setHeight(textHeights);
    percChg.setPadding(3,5,15,0);
    leftColumn.addView(percChg);
    
    change.setText("Change: "+QuoteFunctions.getValue(e, "Change"));
    change.setHeight(textHeights);
    change.setPadding(3,5,15,0);
    change.setTextColor(Color.parseColor("#ADECFF")); //pale blue
    leftColumn.addView(change);
    
    high.setText("High: "+QuoteFunctions.getValue(e, "DaysHigh"));
    high.setHeight(textHeights);
    high.setPadding(3,5,15,0);
    high.setTextColor(Color.WHITE);
    leftColumn.addView(high);

    low.setText("Low: "+QuoteFunctions.getValue(e, "DaysLow"));
    low.setHeight(textHeights);
    low.setPadding(3,5,15,0);
    low.setTextColor(Color.WHITE);
    leftColumn.addView(low);

    volume.setText("Volume: "+QuoteFunctions.getValue(e, "Volume"));
    volume.setHeight(textHeights);
    // The right column puts 15 px of padding on its left side, while the left column puts it on
    // its right, which leaves a gap between them.
    volume.setPadding(15,3,3,0);
    volume.setTextColor(Color.WHITE);
    rightColumn.addView(volume);

    // "M" is appended as-is, whatever unit the value arrives in.
    mcap.setText("MCap: "+QuoteFunctions.getValue(e, "MarketCapitalization")+"M");
    mcap.setHeight(textHeights);
    mcap.setPadding(15,3,3,0);
    mcap.setTextColor(Color.WHITE);
    rightColumn.addView(mcap);

    open.setText("Open: "+QuoteFunctions.getValue(e, "Open"));
    open.setHeight(textHeights);
    open.setPadding(15,3,3,0);
    open.setTextColor(Color.WHITE);
    rightColumn.addView(open);

    prevClose.setText("Prev Close: "+QuoteFunctions.getValue(e, "PreviousClose"));
    prevClose.setHeight(textHeights);
    prevClose.setPadding(15,3,3,0);
    prevClose.setTextColor(Color.WHITE);
    rightColumn.addView(prevClose);

    lastTime.setText("Time: "+QuoteFunctions.getValue(e, "LastTradeTime"));
    lastTime.setHeight(textHeights);
    lastTime.setPadding(15,3,3,0);
    lastTime.setTextColor(Color.WHITE);
    rightColumn.addView(lastTime);
    
    //Add chart
    ImageView chartImg = new ImageView(mContext);
    // The download runs in the background, so the dialog is shown at once and the image appears
    // when it arrives; the symbol goes into the chart request as a query parameter.
    new DownloadImageTask(chartImg).execute("https://www.google.com/finance/getchart?q="+symbol+"&p=12H&i=240");
    chartImg.setScaleType(ImageView.ScaleType.FIT_XY);
    chartImg.setLayoutParams(chart_params);
    chartImg.setPadding(0, 10, 0, 5);
    dialogLayout.addView(chartImg);
    
    //Set closing button
    Button dialogButton = new Button(mContext);
    // The anonymous listener can reach the dialog only because it is declared final.
    dialogButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialogButton.setText("Close");
    dialogButton.setBackgroundColor(Color.DKGRAY);
    dialogButton.setTextColor(Color.WHITE);
    dialogLayout.addView(dialogButton);
    
    leftColumn.setGravity(Gravity.CENTER);
    rightColumn.setGravity(Gravity.CENTER);
    dialogLayout.setGravity(Gravity.CENTER);
    dialog.setContentView(dialogLayout);
    dialog.show();
    // Applied after show(), once the dialog window exists, to stretch it to the full screen width
    // with a height that wraps its content.
    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
  }
  
  
  /**
   * Returns true when either Wi-Fi or mobile data is connected or connecting, using the static
   * mContext.
   */
  public static boolean checkNetworkConnection() {
    ConnectivityManager connMgr = 
        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      // A device without Wi-Fi or without a mobile radio has no info for it.
      if ((wifiInfo != null && wifiInfo.isConnectedOrConnecting())
          || (mobileInfo != null && mobileInfo.isConnectedOrConnecting())) {
        return true;
      } else {
        return false;
      }
    
  }


  
}
