/*
 * Renders each SubscriptionObj in the list as one sub_row view, copying its price, status,
 * duration and title strings into the row's four text views. ArrayAdapter reads the list passed
 * in, so a caller adds rows to that same list and then notifies the adapter.
 */
package com.alsabex.stockfutures.subscriptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alsabex.stockfutures.R;

import java.util.ArrayList;

public class SubscriptionAdapter extends ArrayAdapter<SubscriptionObj> {
    private Context context;
    private ArrayList<SubscriptionObj> subscriptionObjs;
    private LayoutInflater inflater;
    public SubscriptionAdapter(Context ctx, ArrayList<SubscriptionObj> objects) {
        super(ctx, 0, objects);
        this.context = ctx;
        this.subscriptionObjs = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SubscriptionObj subscriptionObj = getItem(position);

        // A recycled row is reused as it is. Only a null convertView is inflated, with
        // attachToRoot false because the ListView attaches the row itself.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sub_row, parent, false);
        }
        TextView txtPrice = convertView.findViewById(R.id.priceTV);
        TextView txtStatus = convertView.findViewById(R.id.statusTV);
        TextView txtDuration = convertView.findViewById(R.id.durationTV);
        TextView txtTitle = convertView.findViewById(R.id.titleTV);

        txtPrice.setText(subscriptionObj.getPrice());
        txtStatus.setText(subscriptionObj.getStatus());
        txtDuration.setText(subscriptionObj.getDuration());
        txtTitle.setText(subscriptionObj.getTitle());



        return convertView;

    }
}
