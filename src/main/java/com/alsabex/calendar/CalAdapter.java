/*
 * Renders a list that mixes section headers and calendar entries, each kind inflated from its own
 * row layout. The constructor loads the Oswald font once and keeps the inflater and the item list,
 * which getView reads by position. For an entry row, getView fills four text fields, turns the
 * importance string into a star rating, and picks a flag image. The flag is chosen in two steps:
 * the lower-cased country name maps to an index, and the index maps to a currency-code drawable
 * name. A new view is inflated for every non-null item, so convertView is not reused.
 */
package com.alsabex.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alsabex.stockfutures.R;

import java.util.ArrayList;
import java.util.Locale;

public class CalAdapter extends ArrayAdapter<Item> {

	private Context context;
	/**
	 * The same list given to the superclass; getView reads rows from it by position.
	 */
	private ArrayList<Item> items;
	private LayoutInflater vi;
	/**
	 * Created from the font asset once per adapter and shared by every entry row's text views.
	 */
	private Typeface tfOswald;
	public CalAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		
		this.context = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tfOswald = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
	}
  
  
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
                  // v starts as the recycled view, but every non-null item replaces it with a
                  // freshly inflated row.
                  View v = convertView;
                 
                  Item i = items.get(position);
                 
                 
                  if (i != null) {
                         
                          // The casts rely on isSection matching the class. Items that report true
                          // must be SectionItem and all others EntryItem, or a ClassCastException
                          // is thrown.
                          if (i.isSection()) {
                                  SectionItem si = (SectionItem)i;
                                  v = vi.inflate(R.layout.cal_row_header, null);
                                 
                                 v.setOnClickListener(null);
                                 v.setOnLongClickListener(null);
                                 v.setLongClickable(false);
                                 
                                 final TextView sectionView = (TextView) v.findViewById(R.id.cal_header_text);
                                 sectionView.setText(si.getTitle());
                          } else {
                           // Each of the four text views is set only if the layout provides it.
                           // The rating bar and the flag image are used without that check, so the
                           // layout must contain both.
                           EntryItem ei = (EntryItem)i;
                           v = vi.inflate(R.layout.cal_row, null);
                            final TextView eventText = (TextView)v.findViewById(R.id.listCalEvent);
                            eventText.setTypeface(tfOswald);
                            final TextView actualText = (TextView)v.findViewById(R.id.listCalActual);
                            actualText.setTypeface(tfOswald);
                            final TextView forecastText = (TextView)v.findViewById(R.id.listCalFore);
                            forecastText.setTypeface(tfOswald);
                            final TextView prevText = (TextView)v.findViewById(R.id.listCalPrev);
                            prevText.setTypeface(tfOswald);
                            RatingBar calImportance = (RatingBar) v.findViewById(R.id.calRating);
                           
                           if (eventText != null) {
                            eventText.setText(ei.event);
                           }
                           if (prevText != null) {
                                   prevText.setText(ei.prev);
                           }
                           if (actualText != null) {
                                   actualText.setText(ei.actual);
                           }
                           if (forecastText != null) {
                             forecastText.setText(ei.forecast);
                           }
                          
                           //Set rating
                           if(ei.importance.equals("1")){
                           calImportance.setRating(1.0f);
                           }else if(ei.importance.equals("2")){
                            calImportance.setRating(2.0f);
                           }else if(ei.importance.equals("3")){
                            calImportance.setRating(3.0f);
                           }else{
                            calImportance.setRating(0.0f);
                           }

                           //flag
						   ImageView imageSpot = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
                          
                           //Get the value from arraylist
                           String countryName = ei.country.toLowerCase(Locale.ENGLISH);

                             // -1 marks a name not listed below, and it falls to the default flag
                             // case. Matching is exact after lower-casing, so a name spelled any
                             // other way also stays at -1.
                             int country = -1;
                             switch (countryName) {
                                 case "australia":
                                     country = 0;
                                     break;
                                 case "canada":
                                     country = 1;
                                     break;
                                 case "spain":
                                     country = 2;
                                     break;
                                 case "united states":
                                     country = 3;
                                     break;
                                 case "united kingdom":
                                     country = 4;
                                     break;
                                 case "european monetary union":
                                     country = 5;
                                     break;
                                 case "new zealand":
                                     country = 6;
                                     break;
                                 case "france":
                                     country = 7;
                                     break;
                                 case "germany":
                                     country = 8;
                                     break;
                                 case "japan":
                                     country = 9;
                                     break;
                                 case "italy":
                                     country = 10;
                                     break;
                                 case "greece":
                                     country = 11;
                                     break;
                                 case "china":
                                     country = 12;
                             }

                             // Every path through the next switch assigns flag, including the
                             // default, so this starting value is always replaced. Indexes 2, 5,
                             // 7, 8, 10 and 11 all share eur. For example, Germany becomes
                             // germany, then index 8, then the eur drawable.
                             String flag = "eur";
                             switch(country){
                                 case 0:
                                     flag = "aud";
                                     break;
                                 case 1:
                                     flag = "cad";
                                     break;
                                 case 2:
                                     flag = "eur";
                                     break;
                                 case 3:
                                     flag = "usd";
                                     break;
                                 case 4:
                                     flag = "gbp";
                                     break;
                                 case 5:
                                     flag = "eur";
                                     break;
                                 case 6:
                                     flag = "nzd";
                                     break;
                                 case 7:
                                     flag = "eur";
                                     break;
                                 case 8:
                                     flag = "eur";
                                     break;
                                 case 9:
                                     flag = "jpy";
                                     break;
                                 case 10:
                                     flag = "eur";
                                     break;
                                 case 11:
                                     flag = "eur";
                                     break;
                                 case 12:
                                     flag = "cny";
                                     break;
                                 // An unlisted country gets an empty name, which matches no
                                 // drawable.
                                 default:
                                     flag = "";
                                     break;
                             }

                             // getIdentifier returns 0 when no drawable has that name. This makes
                             // the lookup a check that a flag such as aud or cny exists, with the
                             // empty drawable used when it does not.
                             int drawable = context.getResources().getIdentifier(flag, "drawable", getContext().getPackageName());

                             if(drawable != 0){
                                 imageSpot.setImageResource(drawable);
                             }else{
                                 //if no flag exists
                                 imageSpot.setImageResource(R.drawable.empty);
                             }
                          
                          }
                  }
                  // For a null item this is the untouched convertView, which may itself be null.
                  return v;
          }
         
}
