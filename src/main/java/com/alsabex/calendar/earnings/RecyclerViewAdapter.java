/*
 * Binds earnings rows to list items and narrows them by a search string. itemList is the full list
 * shared with the fragment; itemListFiltered holds the rows shown, starting as that same list and
 * replaced by each filter result. The constructor adds a scroll listener that calls an optional
 * load-more callback near the end, guarded by a loading flag that setLoad or setLoaded clears.
 * Binding turns bracketed numbers into negative ones and colours the surprise value by its sign
 * through getEarningsCall.
 */
package com.alsabex.calendar.earnings;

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

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> implements Filterable {
    private List<EarningsObject> itemList;
    /**
     * Every position, count and view type is read from this list, never from itemList.
     */
    private List<EarningsObject> itemListFiltered;
    protected Context context;


    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    /**
     * visibleThreshold is how many rows before the end count as near the end.
     */
    private int visibleThreshold = 10, lastVisibleItem, totalItemCount;

    public RecyclerViewAdapter(Context context, ArrayList<EarningsObject> earningsList, RecyclerView recyclerView) {
        this.itemList = earningsList;
        this.itemListFiltered = earningsList;
        this.context = context;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // With 30 items and last visible position 20, 30 <= 20 + 10 triggers.
                            // loading is then set even with no listener, so the check stays off
                            // until setLoad or setLoaded clears it.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }

                                loading = true;
                            }
                        }
                    });
        }
    }



    @Override
    public int getItemViewType(int position) {
        // A null entry of the rows shown yields view type 0, which gets a ProgressViewHolder.
        return itemListFiltered.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerViewHolders vh;
        // Both view types inflate earnings_row; type 0 only wraps it in a ProgressViewHolder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.earnings_row, parent, false);
            vh = new RecyclerViewHolders(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.earnings_row, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {

        if(!(holder instanceof ProgressViewHolder)) {
            holder.epsText.setText(convertNegative(itemListFiltered.get(position).getEps()));
            holder.consText.setText(convertNegative(itemListFiltered.get(position).getEpsForecast()));
            holder.fiscalQtrText.setText(itemListFiltered.get(position).getFiscal());
            holder.surpriseText.setText(itemListFiltered.get(position).getSurprise());
            // The value is lowercased before parsing, e.g. "NA" becomes "na", fails to parse and
            // gets black, while "-2.5" gets red.
            holder.surpriseText.setTextColor(getEarningsCall(itemListFiltered.get(position).getSurprise().toLowerCase()).getColor());
            holder.timeText.setText(itemListFiltered.get(position).getTime());
            // Shown as the symbol followed by the company name in brackets.
            holder.earningTitle.setText(itemListFiltered.get(position).getSymbol() + " (" + itemListFiltered.get(position).getCompanyName() + ")");
            holder.epsLabel.setText(convertNegative(itemListFiltered.get(position).getEpsLabel()));
        }
        else {
            ((ProgressViewHolder) holder).progressBar
                    .setIndeterminate(true);
        }
    }

    public void setLoad() {
        loading = false;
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
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full list. This runs on a worker thread, so the
                // shown list changes only in publishResults.
                List<EarningsObject> shown;
                // The empty query keeps null entries in the shown list; a non-empty query skips
                // them.
                if (charString.isEmpty()) {
                    shown = itemList;
                } else {
                    List<EarningsObject> filteredList = new ArrayList<>();
                    for (EarningsObject item : itemList) {

                        // match on symbol or company name, ignoring case
                        if (item != null && (item.getSymbol().toLowerCase().contains(charString.toLowerCase()) || item.getCompanyName().toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(item);
                        }
                    }

                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With an empty query this is itemList itself again, so later changes to the
                // shared list show up here.
                itemListFiltered = (ArrayList<EarningsObject>) results.values;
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
     * A negative surprise gives red MISSED, a positive one green BEAT, zero black IN LINE; text
     * that does not parse also gives black IN LINE.
     */
    public EarningsCallObject getEarningsCall(String surprise) {
        EarningsCallObject earningsCall = new EarningsCallObject();

        try {
            double s = Double.parseDouble(surprise);
            if(s < 0) {
                earningsCall.setColor(Color.RED);
                earningsCall.setLabel("MISSED");
            }
            else if(s > 0) {
                earningsCall.setColor(Color.parseColor("#318500"));
                earningsCall.setLabel("BEAT");
            }
            else if(s == 0) {
                earningsCall.setColor(Color.BLACK);
                earningsCall.setLabel("IN LINE");
            }
        }
        catch(NumberFormatException ne) {
            earningsCall.setColor(Color.BLACK);
            earningsCall.setLabel("IN LINE");
        }

        return earningsCall;

    }

    /**
     * Values in brackets become negative, e.g. "(0.25)" gives "-0.25"; text without "(" is
     * returned unchanged.
     */
    public String convertNegative(String inputText) {
        if(inputText.contains("(")) {
            inputText = inputText.replace("(", "");
            inputText = inputText.replace(")", "");
            inputText = String.format("%s%s", "-", inputText);
        }

        return inputText;
    }
}
