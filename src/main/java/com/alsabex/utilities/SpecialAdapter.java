/*
 * List adapter over string maps that shades rows in two alternating colors and shows each row's
 * delete button only while the quotes screen's static edit flag is set.
 */
package com.alsabex.utilities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.alsabex.quotes.QuotesFragment;
import com.alsabex.stockfutures.R;

import java.util.HashMap;
import java.util.List;

public class SpecialAdapter extends SimpleAdapter implements View.OnClickListener {

	private int[] colors = {805306419, 805322880 };
    QuotesFragment quotesFragment = new QuotesFragment();
	public SpecialAdapter(Context context,
			List<HashMap<String, String>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);

	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        
				Button btnDelete = (Button) view.findViewById(R.id.quoteDelete);
				// Keeping the button unfocusable lets clicks on the rest of the row still reach
				// the list's item click handling.
				btnDelete.setFocusableInTouchMode(false);
				btnDelete.setFocusable(false);
				if (QuotesFragment.editMode == true)
					btnDelete.setVisibility(View.VISIBLE);
				else
					btnDelete.setVisibility(View.GONE);

				btnDelete.setTag(position);

        // Rows alternate colors by position, so position 3 gives 3 % 2 = 1, the second color.
        int colorPos = position % colors.length;
        view.setBackgroundColor(colors[colorPos]);
				btnDelete.setOnClickListener(this);

        return view;
    }

	@Override
	public void onClick(View v) {
	}


}
