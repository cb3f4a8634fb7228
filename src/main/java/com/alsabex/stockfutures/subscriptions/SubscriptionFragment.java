/*
 * Lists subscription plans from Google Play Billing and lets the user buy one. onCreateView binds
 * a SubscriptionAdapter to the shared subscriptions list and builds a BillingClient whose purchase
 * listener acknowledges new purchases and hides the ad view. It then connects the client. Once
 * connected, a cached subscription purchase is shown in the header; otherwise details for three
 * plan ids become rows with a per-month price and discount, and tapping a row launches its billing
 * flow. onAttach requires the host activity to implement OnPurchaseActionListener.
 */
package com.alsabex.stockfutures.subscriptions;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.alsabex.main.MainActivity;
import com.alsabex.stockfutures.R;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubscriptionFragment extends Fragment {

        SubscriptionAdapter adapter;
        /**
         * This list is also the adapter's backing list. Rows are appended here in the SKU details
         * callback and the adapter is notified afterwards, so adapter position i holds the i-th
         * appended plan.
         */
        ArrayList<SubscriptionObj> subscriptions = new ArrayList<SubscriptionObj>();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
        Activity mActivity;
        BillingClient mBillingClient;

        /**
         * The pattern "#.##" with US symbols gives at most two decimals and a '.' separator on any
         * device locale, and drops trailing zeros. For example, 1.665833 becomes "1.67" and 2.50
         * becomes "2.5".
         */
        DecimalFormat format = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    // Container Activity must implement this interface
        public interface OnPurchaseActionListener {
            public void OnPurchaseSubscription();
        }
        OnPurchaseActionListener mCallback;



    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.subscription, container, false);
        setHasOptionsMenu(true);


        final ListView subscriptionList = (ListView) view.findViewById(R.id.subscriptionList);
        // The list is cleared before the adapter is built, so a recreated view does not keep rows
        // from an earlier query and append duplicates.
        subscriptions.clear();
        adapter = new SubscriptionAdapter(getActivity(),subscriptions);
        subscriptionList.setAdapter(adapter);
        mActivity = getActivity();
        final TextView subscriptionHeader = (TextView) view.findViewById(R.id.subscriptionHeader2);

        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                // handlePurchase runs for every purchase before the state check,
                                // so an unacknowledged PURCHASED purchase is acknowledged. Any
                                // other state, such as pending, skips the header and ad changes.
                                handlePurchase(purchase);
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }
                                subscriptionHeader.setText(Html.fromHtml( "Thank you for subscribing and supporting our application!!!"));
                                // This empties the plan rows in the shared list and sets the
                                // static MainActivity.isSubscribed flag. The ad view is found from
                                // the window's root view rather than from this fragment's view.
                                subscriptions.clear();
                                View rootView = mActivity.getWindow().getDecorView().getRootView();
                                MainActivity.isSubscribed = true;
                                View adView = (View) rootView.findViewById(R.id.adView);
                                adView.setVisibility(View.GONE);
                            }
                        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // A cancelled flow clears the subscribed flag. Other error codes leave
                            // it unchanged.
                            System.out.println("User Cancelled!");
                            MainActivity.isSubscribed = false;

                        }

                    }
                }).enablePendingPurchases().build();




        // The listener is assigned before startConnection, so it is already set when a purchase
        // update reaches handlePurchase. It writes the thank-you header whatever response code
        // comes back.
        acknowledgePurchaseResponseListener  = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        subscriptionHeader.setText(Html.fromHtml( "Thank you for subscribing and supporting our application!!!"));
                    }
                };

        mBillingClient.startConnection(new BillingClientStateListener() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                            // The BillingClient is ready. You can query purchases here.
                            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                            // queryPurchases returns the cached subscription purchases at once.
                            // The history callback then chooses the screen from its own response
                            // code together with that cached list.
                            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS , (billingResult1, purchaseHistoryRecordList) -> {

                                Log.d("billingprocess","purchasesResult.getPurchasesList():"+purchasesResult.getPurchasesList());



                                // An active subscription is shown only when the history response
                                // is OK and the cached list is non-empty. Otherwise the plan list
                                // is loaded instead.
                                if(billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchasesResult.getPurchasesList().isEmpty()){

                                    // Only the first cached purchase is shown. Its purchase time
                                    // in milliseconds becomes a Date, which is printed in the
                                    // header using Date's own toString form.
                                    Purchase purchase = (Purchase) purchasesResult.getPurchasesList().get(0);

                                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z");

                                    Date date = new Date(purchase.getPurchaseTime() );

                                    subscriptionHeader.setText(Html.fromHtml("You already have an active subscription. !!! <br><br><font color='#91DAFF'>Order Number: "+ purchase.getOrderId() +" </font><br><br><font color='#FFFFFF'>Active Since: "+date+" <br><br></font><font color='#51FC73'>Thank you for using Stock Futures!!!</font> "));
                                } else {

                                    subscriptionHeader.setText(Html.fromHtml( "Please support us to offset data, development and hosting costs. Thank you!!! <br><br><font color='#91DAFF'>Subscribing will remove all ADS. 100% AD-FREE across all devices <br><font color='#91DAFF'>Much faster experience <br><font color='#91DAFF'>More features to come </font><br>"));
                                    List<String> skuList = new ArrayList<> ();
                                    skuList.add("month_subscription");
                                    skuList.add("six_month_subscription");
                                    skuList.add("yearly_subscription");

                                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);


                                    mBillingClient.querySkuDetailsAsync(params.build(),

                                            new SkuDetailsResponseListener() {
                                                @Override
                                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                                 List<SkuDetails> skuDetailsList) {
                                                    // Process the result.
                                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                                                        // Each returned SKU becomes one row, in list order.
                                                        // By default a row uses the description as its title
                                                        // text, the formatted price as its price text and
                                                        // the raw period as its duration, until the switch
                                                        // below rewrites them.
                                                        for (Object skuDetailsObject : skuDetailsList) {
                                                            SkuDetails skuDetails = (SkuDetails)skuDetailsObject;
                                                            String sku = skuDetails.getSku();
                                                            String price = skuDetails.getDescription();
                                                            String status = skuDetails.getPrice();
                                                            String waNumber = skuDetails.getSubscriptionPeriod();

                                                            try {
                                                                // The dollar sign is stripped before parsing, so
                                                                // "$19.99" gives 19.99. A price with another
                                                                // currency symbol or a grouping comma throws; the
                                                                // catch logs it and the row keeps its default texts.
                                                                // A period outside the four cases below also keeps
                                                                // those defaults.
                                                                double normalPrice = Double.parseDouble(skuDetails.getPrice().replace("$",""));

                                                                    // Each case reads status, which still holds the
                                                                    // formatted price, into the billing line before it
                                                                    // replaces status with the discount, so that order
                                                                    // must stay. The discount compares the yearly cost
                                                                    // (price times periods per year) with 23.88.
                                                                    switch (skuDetails.getSubscriptionPeriod()) {
                                                                    case "P1M":
                                                                        // The monthly case prints normalPrice without the
                                                                        // format, so Double's own string form is used, and
                                                                        // the discount is fixed at 0%.
                                                                        price = "1 month plan for "+ normalPrice+"/month";
                                                                        waNumber = status+" billed every month";
                                                                        status = "DISCOUNT 0%";
                                                                        break;
                                                                    case "P3M":
                                                                            // For example, at $5.49 the monthly price is
                                                                            // 5.49*4/12 = 1.83, giving "1.83/month". The
                                                                            // discount is (1 - 21.96/23.88)*100 = 8.04, giving
                                                                            // "DISCOUNT 8.04%".
                                                                            price = "3 months plan for "+ format.format(normalPrice*4/12d)+"/month";
                                                                        waNumber = status+" billed every 3 months";
                                                                        status = "DISCOUNT " + format.format((1-(normalPrice*4)/23.88d)*100)+"%";
                                                                        break;
                                                                    case "P6M":
                                                                        // For example, at $10.99 the monthly price is
                                                                        // 10.99*2/12 = 1.8317, shown as "1.83/month". The
                                                                        // discount is (1 - 21.98/23.88)*100, shown as
                                                                        // "DISCOUNT 7.96%".
                                                                        price = "6 months plan for "+ format.format(normalPrice*2/12d)+"/month";
                                                                        waNumber = status+" billed every 6 months";
                                                                        status = "DISCOUNT " + format.format((1-(normalPrice*2)/23.88d)*100)+"%";
                                                                        break;
                                                                    case "P1Y":
                                                                        // For example, at $19.99 the monthly price is
                                                                        // 19.99/12, shown as "1.67/month". The discount is
                                                                        // (1 - 19.99/23.88)*100, shown as "DISCOUNT 16.29%".
                                                                        price = "1 year plan for "+ format.format(normalPrice/12d)+"/month";
                                                                        waNumber = status+" billed every year";
                                                                        status = "DISCOUNT " +format.format((1-normalPrice/23.88d)*100)+"%";
                                                                        break;
                                                                }
                                                            }catch (Exception e) {
                                                                Log.e("Billing List", "onBillingSetupFinished:"+e);
                                                            }


                                                            String type = skuDetails.getType();


                                                            // The plan line goes to the title, the discount text
                                                            // to the price field, the billing line to the
                                                            // duration, and the fixed label SUBSCRIBE to the
                                                            // status view.
                                                            SubscriptionObj subItem = new SubscriptionObj();
                                                            subItem.setDuration(waNumber);
                                                            subItem.setTitle(price);
                                                            subItem.setPrice(status);
                                                            subItem.setStatus("SUBSCRIBE");
                                                            subscriptions.add(subItem);

                                                    }




                                                        // The click listener is registered only after an OK
                                                        // details response. A tapped position indexes
                                                        // skuDetailsList directly; this matches because each
                                                        // SKU was appended to subscriptions in the same
                                                        // order.
                                                        subscriptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                            @Override
                                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                                    int position, long id) {
                                                                SubscriptionObj selectedObj = (SubscriptionObj) subscriptionList.getItemAtPosition(position);
                                                                Log.i(selectedObj.getDuration().toString(),"Subscribe Click");
                                                                SkuDetails skuDetails = skuDetailsList.get(position);

                                                                BillingFlowParams billingFlowParams = BillingFlowParams
                                                                        .newBuilder()
                                                                        .setSkuDetails(skuDetails)
                                                                        .build();
                                                                // This opens the Play purchase screen for the tapped
                                                                // SKU. The purchase outcome arrives later in
                                                                // onPurchasesUpdated, not in this returned code.
                                                                int responseCode = mBillingClient.launchBillingFlow(mActivity, billingFlowParams)
                                                                        .getResponseCode();

                                                            }
                                                        });
                                                        // Rows were added to the adapter's backing list
                                                        // directly, so the list view redraws only after this
                                                        // notification.
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChanged();
                                                        }

                                                    }

                                                }
                                            });
                                }

                            });
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        System.out.println("RECONNECT");
                    }
                });


        return view;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

            try {
                // If the host activity does not implement OnPurchaseActionListener, the cast fails
                // at attach time and is rethrown with a message naming the activity.
                mCallback = (OnPurchaseActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnPurchaseActionListener");
            }

    }

    @Override
    public void onResume() {
        super.onResume();



    }


        @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // The activity's main menu is inflated into this fragment's menu, and the icontext item is
        // then removed from it.
        this.getActivity().getMenuInflater().inflate(R.menu.mainmenu, menu);
            menu.removeItem(R.id.icontext);
        }
              
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.iexit) {
            getActivity().finish();
        }


         // Every item is reported as handled, including items other than iexit.
         return true;
    }

    
    
    /**
     * Only a purchase that is PURCHASED and not yet acknowledged is sent for acknowledgement by
     * its token. When Play replies, the listener set in onCreateView updates the header, so
     * mBillingClient and that listener must both be set before this runs.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }
}
