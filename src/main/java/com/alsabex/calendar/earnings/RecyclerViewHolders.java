/*
 * Holds the text views of one earnings_row item, looked up once, so the adapter can write its
 * package-private fields directly in onBindViewHolder. The holder registers as the row's click
 * listener, but onClick does nothing, so taps have no effect.
 */
package com.alsabex.calendar.earnings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsabex.stockfutures.R;

public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView epsText;
    TextView consText;
    TextView fiscalQtrText;
    TextView surpriseText;
    TextView timeText;
    TextView earningTitle;
    TextView epsLabel;


    public RecyclerViewHolders(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        epsText = (TextView)itemView.findViewById(R.id.epsVal);
        consText = (TextView)itemView.findViewById(R.id.consVal);
        surpriseText = (TextView)itemView.findViewById(R.id.surpriseVal);
        // Bound to the earningDate view, but the adapter fills it with the row's time string.
        timeText = (TextView)itemView.findViewById(R.id.earningDate);
        earningTitle = (TextView)itemView.findViewById(R.id.earningsTitle);
        fiscalQtrText = (TextView)itemView.findViewById(R.id.fiscalVal);
        epsLabel = (TextView)itemView.findViewById(R.id.epsLbl);
    }

    @Override
    public void onClick(View view) {
    }
}
