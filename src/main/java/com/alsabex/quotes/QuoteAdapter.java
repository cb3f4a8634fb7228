/*
 * Binds each saved quote into a row of the quotes layout, showing symbol, price, percent change
 * and change amount. Rows are green with an up arrow when the change string starts with "+", and
 * red with a down arrow otherwise. Each row's delete button carries its list position as a tag,
 * and onClick uses that tag to delete the symbol through QuotesDataDAO, remove it from the list
 * and refresh the view. The button shows only while the static QuotesFragment.editMode flag is
 * set; that flag is read on every bind, so a toggle appears only once rows are bound again.
 */
package com.alsabex.quotes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.stockfutures.R;

import java.util.ArrayList;

public class QuoteAdapter extends ArrayAdapter<QuotesData> implements View.OnClickListener{

    /**
     * The same list handed to the superclass, so removing from it in onClick changes what the
     * adapter shows.
     */
    private ArrayList<QuotesData> items;
    /**
     * Replaced with a fresh DAO on every delete click.
     */
    private  QuotesDataDAO ds;

    public QuoteAdapter(Context context, int textViewResourceId, ArrayList<QuotesData> items) {
            super(context, textViewResourceId, items);
            this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows reuse convertView; only a missing view is inflated.
            if (v == null) {
                LayoutInflater vi = 
                    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.quotes, null);
            }
            QuotesData o = items.get(position);
            if (o != null) {
                    TextView tt = (TextView) v.findViewById(R.id.item_title);
                    TextView bt = (TextView) v.findViewById(R.id.item_subtitle);
                    TextView ct = (TextView) v.findViewById(R.id.item_change_amount);
                    TextView pt = (TextView) v.findViewById(R.id.item_change);
                    ImageView it = (ImageView) v.findViewById(R.id.img_quote_up_down);
                    String perc = o.getChange();
					 // Stays "N/A" when there is no change value, which falls to the red branch
					 // below.
					 String symbolSign =  "N/A";
					if (perc != null) {
						symbolSign = perc.substring(0,1); // get the first character.
					}

                    if (tt != null) {
                          tt.setText(o.getQuote());                            
                    }
                    if(bt != null){
                         bt.setText("Price: "+o.getLastdata());
                    }
					if(pt != null) {
						pt.setText("(" + o.getChange() + ")");
						ct.setText(o.getChangeAmount());
					}
					// Only a leading "+" counts as a rise: "+1.25%" is green, while "-0.40%" and
					// "0.00%" are both red.
					if (symbolSign.equals("+")==true) {
						pt.setTextColor(Color.GREEN);
						ct.setTextColor(Color.GREEN);
						it.setBackgroundResource(R.drawable.arrow_up);
					}
					else {
						pt.setTextColor(Color.RED);
						ct.setTextColor(Color.RED);
						it.setBackgroundResource(R.drawable.arrow_down);
					}
            }
			Button deleteButton = (Button) v.findViewById(R.id.quoteDelete);
			// A focusable button inside a list row would take focus away from the row and block
			// its item clicks.
			deleteButton.setFocusableInTouchMode(false);
			deleteButton.setFocusable(false);
			deleteButton.setOnClickListener(this);
			
			if (QuotesFragment.editMode) {
				deleteButton.setVisibility(Button.VISIBLE);
			}
			else {
				deleteButton.setVisibility(Button.GONE);
			}
			
			// Set again on every bind because recycled views move between positions; a stale tag
			// would delete the wrong row.
			deleteButton.setTag(position);
			
            return v;
    }
	@Override
	public void onClick(View v) {
		
		ds = new QuotesDataDAO(getContext());
		ds.open();
		// The symbol must be read before the removal below, since afterwards the same index points
		// at the next item.
		String symbol = items.get(Integer.parseInt(v.getTag().toString())).getQuote();
		ds.deleteQuotesData(symbol);
		
		ds.close();
		items.remove(Integer.parseInt(v.getTag().toString()));
		
		// Redraws the rows so the list matches the shortened data.
		notifyDataSetChanged();
		
	}
	

}
