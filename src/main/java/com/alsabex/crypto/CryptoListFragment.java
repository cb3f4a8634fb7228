/*
 * Loads cryptocurrency entries from a remote JSON service with Volley and shows them in a
 * RecyclerView with a search box and a reload menu item. onCreateView wires the search listener,
 * seeds a font-size preference, empties cryptoList and starts the request. The response callback
 * parses each entry into a CryptoObject, appends it to cryptoList, then builds a new
 * RecyclerViewAdapter over that same list. Typing in the SearchView runs the adapter's filter. The
 * empty-state TextView is toggled by filter results, parse failures and network errors. The reload
 * item clears the shared list and repeats the request.
 */
package com.alsabex.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsabex.stockfutures.R;
import com.alsabex.utilities.CurrencyConverter;
import com.alsabex.utilities.CustomDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CryptoListFragment extends Fragment {
    SharedPreferences NewsFeedSelectPref;
    Date cDate = new Date();
    /**
     * Formatted once, when the fragment instance is built, with the default locale, and kept
     * across later recreations of its view.
     */
    String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);
    private TextView title;
    private CustomDialog pDialog;
    private Handler handler;
    private int pageCount;
    private Button btn_prev, btn_next;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    private boolean issue = false;
    private int increment = 0;
    public int TOTAL_LIST_ITEMS = 150;
    public int NUM_ITEMS_PAGE = 20;
    private boolean flipPage = true;
    View view;
    private SearchView searchView;
    private TextView noDataTV;

    /**
     * Passed by reference to each adapter built in the response callback, so clearing or appending
     * here changes that adapter's unfiltered list.
     */
    private ArrayList<CryptoObject> cryptoList = new ArrayList<CryptoObject>();
    /** One request queue for the process; its threads serve every later load. */
    private static RequestQueue queue;

    private Animation elevate_from_bottom;
    private Animation animSlideLeft;
    private Animation animRotate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.earnings_list_fragment, container, false);
        searchView = (SearchView) view.findViewById(R.id.mSearch);
        noDataTV = (TextView) view.findViewById(R.id.empty_earnings);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens only on text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Before the first successful response there is no adapter to filter, so any query
                // just shows the empty message.
                if (recyclerViewAdapter == null){
                    noDataTV.setVisibility(View.VISIBLE);
                }else {
                    noDataTV.setVisibility(View.GONE);
                    // The adapter's Filter swaps the list it displays and refreshes the view; the
                    // count is read once it has done so.
                    recyclerViewAdapter.getFilter().filter(s, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // A query with no matching ticker or name, such as "zzz" against a
                            // list without it, leaves zero rows and shows the empty message.
                            if (recyclerViewAdapter.getItemCount()==0){
                                noDataTV.setVisibility(View.VISIBLE);
                            }else{
                                noDataTV.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                return false;
            }



        });


        elevate_from_bottom = AnimationUtils.loadAnimation(getActivity(),
                R.anim.elevate_from_bottom);
        animSlideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_left);
        animRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_around_center_point);

        // Get the SharedPreferences
        SharedPreferences sharedPref = getActivity().getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE);
        // Writes the default of 20 only when the key is absent, so a size already stored is kept;
        // commit writes synchronously.
        if (!sharedPref.contains("sf_newsfontsize")) {
            SharedPreferences.Editor prefEditor = sharedPref.edit();
            prefEditor.putInt("sf_newsfontsize",20);
            prefEditor.commit();
        }

        // Volley delivers the response on the main thread after onCreateView returns, so
        // linearLayoutManager is assigned before the callback uses it.
        // A view made again (the section shown again) starts from an empty list.
        cryptoList.clear();
        populateArrayWithData();


        handler = new Handler();

        linearLayoutManager = new LinearLayoutManager(view.getContext());


        return view;
    }

    /**
     * Appends every returned entry to cryptoList and never clears it. A caller that wants a
     * fresh list must clear it first.
     */
    private void populateArrayWithData(){

        // Built lazily from the application context, so the static queue holds no reference to
        // this fragment's activity.
        if (queue == null) queue = Volley.newRequestQueue(view.getContext().getApplicationContext());
    // GET with no body; both callbacks run on the main thread, so they may touch views directly.
    JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "http://www.quotes-host.example/quotes/service/cryptoservice.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)  {
                try {
                    // A missing or JSON-null "data" key leaves the list, the adapter and the empty
                    // message as they were.
                    if(!response.isNull("data")){
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // Hidden inside the loop, so an empty array leaves the empty message
                            // as it was, though an adapter over the empty list is still set.
                            noDataTV.setVisibility(View.GONE);
                            String symb = data.getJSONObject(i).getString("symbol");
                            String slg = data.getJSONObject(i).getString("slug");

                            // Any missing key throws JSONException. Entries added before it stay
                            // in cryptoList, but the catch skips building the adapter. For
                            // example, if the third entry lacks "metrics", two entries are kept
                            // and none is shown.
                            JSONObject metObj = data.getJSONObject(i).getJSONObject("metrics");
                            JSONObject mDataObj = metObj.getJSONObject("market_data");
                            JSONObject capObj = metObj.getJSONObject("marketcap");
                            String prc = mDataObj.getString("price_usd");
                            String chg = mDataObj.getString("percent_change_usd_last_24_hours");
                            String cap = capObj.getString("current_marketcap_usd");
                            cap = CurrencyConverter.truncateNumber(cap);

                            CryptoObject crypt = new CryptoObject();

                            // fromHtml turns markup and entities into text. Newline, no-break
                            // space and object-replacement characters then become spaces before
                            // trimming, so "BTC&nbsp;" yields "BTC".
                            crypt.setTicker(Html.fromHtml(symb).toString().replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());
                            crypt.setCompanyName(Html.fromHtml(slg).toString().replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());
                            crypt.setMarketCap(cap);
                            // Price and change are stored as the raw strings from the service; the
                            // adapter formats them when a row is bound.
                            crypt.setPrice(prc);
                            crypt.setChange24(chg);
                            cryptoList.add(crypt);
                        }


                        // A new adapter is made on each successful response and replaces any
                        // earlier one, so a query typed earlier is not reapplied to the new rows.
                        recyclerView = (RecyclerView) view.findViewById(R.id.earnings_list);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerViewAdapter = new RecyclerViewAdapter(view.getContext(),cryptoList, recyclerView);

                        recyclerView.setAdapter(recyclerViewAdapter);



                    }

                } catch (JSONException e) {
                    // Shown even when earlier entries were already appended to cryptoList.
                    noDataTV.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged and the empty message is shown.
                Log.d("Error.Response", error.toString());
                noDataTV.setVisibility(View.VISIBLE);
            }
        }
    );
    queue.add(jsonRequest);
    }








/**
 * Inflates through the activity's MenuInflater rather than the one passed in;
 * setHasOptionsMenu(true) in onCreateView is what makes this get called.
 */
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.newsmenu, menu);
        }



@Override
public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including unmatched ids.
        switch (item.getItemId()) {
        case R.id.newsexit:
                getActivity().finish();
                break;
                    case R.id.newsreload:
        // Clearing empties the current adapter's unfiltered list in place, and notifying drops
        // rows backed by it at once. The new response then appends to the same list and installs a
        // fresh adapter.
        cryptoList.clear();
        if (recyclerViewAdapter != null) recyclerViewAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), "Reloading data!",
                Toast.LENGTH_LONG).show();
        populateArrayWithData();

        break;
default:
        break;
        }


        return true;
        }

}
