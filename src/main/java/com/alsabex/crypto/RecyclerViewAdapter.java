/*
 * Binds CryptoObject rows into a RecyclerView and filters them by a search query. It keeps two
 * list references: itemList, the full list from the caller, and itemListFiltered, which
 * getItemCount and binding read. Both start as the same list, and only publishResults repoints
 * itemListFiltered. The constructor also attaches a scroll listener that asks an optional
 * OnLoadMoreListener for more rows near the end, guarded by a loading flag that setLoad or
 * setLoaded clears. getCryptoChange picks the colour of the 24-hour change text.
 */
package com.alsabex.crypto;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsabex.stockfutures.R;
import com.alsabex.utilities.CurrencyConverter;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> implements Filterable {
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    /**
     * Near-end distance in rows. With 30 rows and the last visible row at position 20, 30 <= 20 +
     * 10 holds and the load fires.
     */
    private int visibleThreshold = 10;
    private int lastVisibleItem,totalItemCount;
    /**
     * Holds the caller's list itself, so later changes the caller makes to it show through here.
     */
    private List<CryptoObject> itemList;
    private List<CryptoObject> itemListFiltered;

    protected Context context;


    public RecyclerViewAdapter(Context context,ArrayList<CryptoObject> itemList, RecyclerView recyclerView) {
        this.itemList = itemList;
        this.itemListFiltered = itemList;
        this.context = context;

        // Only a LinearLayoutManager gives findLastVisibleItemPosition. With any other manager, or
        // none set before this constructor runs, no scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so later scrolls fire nothing
                        // until setLoad or setLoaded resets it.
                        loading = true;
                    }
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 is a normal row and type 0 is a null entry, of the rows shown.
        return itemListFiltered.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolders vh = null;
        // Both types inflate the same row layout; type 0 wraps it in ProgressViewHolder, which
        // onBindViewHolder tells apart by instanceof.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crypto_row, parent, false);
            vh = new RecyclerViewHolders(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crypto_row, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }



    @Override
    public void onBindViewHolder(RecyclerViewHolders viewHolder, final int position) {
        if (!(viewHolder instanceof ProgressViewHolder)) {
            // Reads from itemListFiltered, so positions refer to the rows currently shown, not to
            // the full list.
            viewHolder.priceText.setText(CurrencyConverter.displayFormatDecimal(itemListFiltered.get(position).getPrice()));
            viewHolder.marketCapText.setText(itemListFiltered.get(position).getMarketCap());
            viewHolder.change24Text.setText(CurrencyConverter.displayFormatDecimal(itemListFiltered.get(position).getChange24())+"%");
            viewHolder.change24Text.setTextColor(getCryptoChange(itemListFiltered.get(position).getChange24()).getColor());
            // The title joins the ticker and the upper-cased name, so ticker "BTC" with name
            // "bitcoin" shows "BTC (BITCOIN)".
            viewHolder.cryptoTitleText.setText(itemListFiltered.get(position).getTicker()+" ("+itemListFiltered.get(position).getCompanyName().toUpperCase()+")");

        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }




    }

    /**
     * Clears the loading flag so the next near-end scroll can ask for more rows again; setLoaded
     * does the same.
     */
    public void setLoad() {
        this.loading = false;
    }

    @Override
    public int getItemCount() {
        return itemListFiltered.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;

    }

    @Override
    public Filter getFilter() {
        return new Filter(){
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full list by reference. Otherwise the match is a
                // case-insensitive substring test on ticker or company name. This runs on a worker
                // thread, so the shown list changes only in publishResults.
                List<CryptoObject> shown;
                if (charString.isEmpty()) {
                    shown = itemList;
                } else {
                    ArrayList<CryptoObject> filteredList = new ArrayList<>();
                    for (CryptoObject obj : itemList) {

                        // Ticker and company name must be non-null, or this throws; a null
                        // loading entry is skipped.
                        if (obj != null && (obj.getTicker().toLowerCase().contains(charString.toLowerCase())|| obj.getCompanyName().toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(obj);
                        }

                    }

                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because both branches of performFiltering store an ArrayList,
                // given the constructor takes an ArrayList.
                itemListFiltered = (ArrayList<CryptoObject>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoaded() {
        loading = false;
    }

    /**
     * Negative values give red, positive ones a bright green, and exactly zero or an unparseable
     * string white; for example "-2.5" is red and "n/a" is white.
     */
    public CryptoCallObject getCryptoChange(String netChg){
        double chgVal = 0;
        CryptoCallObject cyCall = new CryptoCallObject();
        try{
            chgVal = Double.parseDouble(netChg);
            if (chgVal <0.00){
                cyCall.setColor(Color.RED);
            }else if(chgVal > 0.00){
                cyCall.setColor(Color.parseColor("#03fc2c"));
            }else if(chgVal == 0.00){
                cyCall.setColor(Color.WHITE);
            }

        } catch(NumberFormatException e){
            cyCall.setColor(Color.WHITE);
        }

        return cyCall;

    }

    //Convert the number of type String to contain minus sign
    public String convertNegative(String numb){
        String convertedNumb = numb;
        // Parentheses mark a negative, so "(1.25)" becomes "-1.25". Only an opening parenthesis
        // triggers this; a string without one is returned unchanged.
        if(numb.contains("(")){
            convertedNumb =String.format("%s%s", "-", numb.replace("(", "").replace(")", ""));
        }


        return convertedNumb;
    }
}
