/*
 * Binds analyst rating records to list rows, reusing each row's child views through a ViewHolder
 * kept in the row's tag. getView fills the texts, colours the call label by the kind of call, and
 * shows the detail text and the two buttons only when the record's expand flag is set. The
 * fragment toggles that flag and asks for a redraw. The button listeners are rebound on every bind
 * and read the record from the static list when clicked.
 */
package com.alsabex.analyst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.stockfutures.R;

import java.util.ArrayList;

public class AnalystListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Static, so every instance shares one list: each constructor call replaces it, and the count,
     * items, rows and click listeners of all instances then read the newest list. The fragment
     * builds a new adapter for each page, so this ends up holding the page on screen.
     */
    private static ArrayList<AnalystObject> analystList;
    
	private LayoutInflater layoutInflate;
    private Typeface typeFace;
    private Typeface tfRoboto;    
    public static boolean updateMode;
    private Context context;
    SharedPreferences mainPageSpinPref; 

    public AnalystListAdapter(Context c, ArrayList<AnalystObject> results) {
    	analystList = results;
    	layoutInflate = LayoutInflater.from(c);
        context = c;
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/PT_Sans-Web-Regular.ttf");
        tfRoboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    	// Same preference file the fragment seeds with a font size of 20; the 0 read in getView is only the
    	// fallback when the key is absent.
    	mainPageSpinPref =  c.getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE);
    }
    
    @Override
    public int getCount() {
        // Counts the shared static list, so the result follows the adapter built last, not
        // necessarily this instance's argument.
        return analystList.size();
    }

    @Override
    public Object getItem(int position) {
        return analystList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its children
        // looked up once; recycled rows get their holder back from the tag.
        if (convertView == null) {
            convertView = layoutInflate.inflate(R.layout.analyst_row, null);
            holder = new ViewHolder();

            holder.company = (TextView) convertView.findViewById(R.id.company);
            holder.analystName = (TextView) convertView
                    .findViewById(R.id.analystName);
            holder.analystRatingText = (TextView) convertView
                    .findViewById(R.id.analystRating);
            holder.analystCallText = (TextView) convertView
                    .findViewById(R.id.analystCall);
            holder.analystMoreText = (TextView) convertView
                    .findViewById(R.id.analystMore);
            // Applied only when a row is first inflated, so recycled rows keep the size read then
            // and a later preference change reaches only new rows.
            holder.analystMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mainPageSpinPref.getInt("sf_newsfontsize", 0));
            holder.analystDateText = (TextView) convertView
                    .findViewById(R.id.analystDate);
            holder.gotoImg = (Button) convertView.findViewById(R.id.gotoImg);
            holder.mailImg = (Button) convertView.findViewById(R.id.mailImg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every text is overwritten on each bind because a recycled row still shows the previous
        // record.
        holder.company.setText(analystList.get(position).getCompany().toString());
        holder.analystName.setText(analystList.get(position).getAnalystName().toString());
        holder.analystCallText.setText(analystList.get(position).getSymbol().toString() + " - " + analystList.get(position).getAnalystCall().toString());
        holder.analystRatingText.setText(analystList.get(position).getAnalystRating().toString());
        holder.analystDateText.setText(analystList.get(position).getDate().toString().toUpperCase());
        // Reads as company, call, analyst and target; e.g. Acme, Upgrade, Analyst A and Buy give
        // "Acme Upgrade by Analyst A to Buy".
        holder.analystMoreText.setText(


                analystList.get(position).getCompany().toString()
                + " "
                + analystList.get(position).getAnalystCall().toString()
                + " by "
                + analystList.get(position).getAnalystName()
                + " to "
                + analystList.get(position).getTo().toString()
                
                
                            );
        
        // green for positive calls, red for negative ones, grey otherwise
        String callType = analystList.get(position).getAnalystCall().toString().toLowerCase();

        // Matching uses the lower-cased call, so "Downgrade" and "DOWNGRADE" both go red; any
        // unlisted call, including an empty one, falls to grey. Every branch sets a colour, so a
        // recycled row never keeps the old one.
        switch ( callType ) {
        case "upgrade":
           holder.analystCallText.setBackgroundColor(Color.parseColor("#19730D"));
            break;
        case "cut estimates":
        	holder.analystCallText.setBackgroundColor(Color.parseColor("#B50202"));
            break;
        case "boost price target":
        	holder.analystCallText.setBackgroundColor(Color.parseColor("#19730D"));
            break;
            
        case "lower price target":
        	holder.analystCallText.setBackgroundColor(Color.parseColor("#B50202"));
            break;      
        case "downgrade":
        	holder.analystCallText.setBackgroundColor(Color.parseColor("#B50202"));
            break;  

        default:
        	holder.analystCallText.setBackgroundColor(Color.parseColor("#4C4F54"));        	
            break;
    }

        holder.analystMoreText.setTypeface(typeFace);
        holder.analystDateText.setTypeface(tfRoboto);

        // Focusable children in a ListView row stop the row from receiving item clicks, and the
        // fragment's expand toggle depends on those clicks; the buttons stay clickable so their
        // own listeners still fire.
        holder.analystMoreText.setFocusable(false);
        holder.analystDateText.setFocusable(false);
        holder.gotoImg.setFocusable(false);
        holder.mailImg.setFocusable(false);
        holder.analystMoreText.setClickable(false);
        holder.analystDateText.setClickable(false);
        holder.gotoImg.setClickable(true);
        holder.mailImg.setClickable(true);
        
        // Set again on each bind because the listener captures this call's position; a recycled
        // row would otherwise act on the record it showed before.
        holder.mailImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                //address need to come from a string array
                email.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { "" });

                // the new Subject
                email.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "I just saw this on Stock Futures for Android");

                // the mail body
                email.setType("text/plain");

                // Uri.encode escapes the link so characters such as & or spaces cannot break the
                // sId query value.
                email.putExtra(android.content.Intent.EXTRA_TEXT, Html
                        .fromHtml("<br> Click link below to read the article on Ratings Portal: <br>"
                                + "http://www.ratings-portal.example/analytics/stocks/stock?sId="
                                + Uri.encode(analystList.get(position).getLink().toString())
                                + "&ref=sf"
                                + "<br><br> To download Stock Futures for your device go to:<br>"
                                + "<a href='http://app-vendor.example/'>Stock Futures</a>"


                        ));

                context.startActivity(Intent.createChooser(email,
                        "Send your email in:"));
			}
		});
        
        holder.gotoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any exception from building or starting the view intent, such as no app able to
				// open it, becomes a toast instead of escaping the click.
				try {
				
	                Intent openGraph = new Intent(
	                        Intent.ACTION_VIEW,
	                        Uri.parse("http://www.ratings-portal.example/analytics/stocks/stock?sId="
	                                + Uri.encode(analystList.get(position).getLink().toString())
	                                + "&ref=sf"
	                                ));
	
	                context.startActivity(openGraph);									
				} catch (Exception e) {
                    Toast.makeText(context,
                            "There was an issue opening this webpage.",
                            Toast.LENGTH_LONG).show();
				}

			}
		}) ;       
        
        
        

        // Both branches set all three views, so a recycled row always matches the current record's
        // expand flag.
        if (analystList.get(position).isExpand()) {
        	holder.analystMoreText.setVisibility(View.VISIBLE);
            holder.gotoImg.setVisibility(View.VISIBLE);
            holder.mailImg.setVisibility(View.VISIBLE);
        } else {
        	holder.analystMoreText.setVisibility(View.GONE);
            holder.gotoImg.setVisibility(View.GONE);
            holder.mailImg.setVisibility(View.GONE);
        }

        holder.position = position;
        return convertView;
    }
    
    /**
     * Holds a row's child views so rebinding skips findViewById; stored as the row view's tag.
     */
    static class ViewHolder {
    	 Button mailImg;
         TextView company;
         TextView analystName;
         TextView analystRatingText;
         TextView analystCallText;
         TextView analystMoreText;
         TextView analystDateText;
        
         Button gotoImg;
        int position;
    }


	@Override
	public void onClick(View v) {
		// Needs v to carry a ViewHolder in its tag, as row views get in getView.
		ViewHolder vh = (ViewHolder)v.getTag(); 
		vh.analystMoreText.setVisibility(View.VISIBLE);		
		notifyDataSetChanged();
		
	}  

}
