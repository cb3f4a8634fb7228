/*
 * Holds the four text views of one crypto row, looked up once by id so binding does not repeat
 * findViewById. It registers itself as the row's click listener, and its onClick leaves the row
 * unchanged.
 */
package com.alsabex.crypto;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsabex.stockfutures.R;

public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView cryptoTitleText;
        TextView priceText;
        TextView marketCapText;
        TextView change24Text;


    public RecyclerViewHolders(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        cryptoTitleText = (TextView)itemView.findViewById(R.id.cryptoTitle);
        priceText = (TextView)itemView.findViewById(R.id.priceVal);
        marketCapText = (TextView)itemView.findViewById(R.id.mcapVal);
        change24Text = (TextView)itemView.findViewById(R.id.changeVal);

    }

    @Override
    public void onClick(View view) {



    }

}
