package com.alsabex.calendar.earnings;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Holder of a list entry that is still loading (a null item).
 */
public class ProgressViewHolder extends RecyclerViewHolders {
    public ProgressBar progressBar;

    public ProgressViewHolder(View v) {
        super(v);
        progressBar = new ProgressBar(v.getContext());
    }
}
