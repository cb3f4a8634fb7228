/*
 * Fetches one day's earnings calendar as JSON over HTTP and shows it as a searchable list.
 * onCreateView inflates the layout, wires the search box to the adapter's filter, seeds a
 * font-size preference and starts the request through populateArrayWithData. The response handler
 * turns each JSON row into an EarningsObject appended to earningsList, then builds a
 * RecyclerViewAdapter over that same list and attaches it with the layout manager made in
 * onCreateView. The reload menu item empties the list and repeats the request, and the exit item
 * finishes the host activity. The empty label noDataTV is switched by search results, parse
 * failures and request errors.
 */
package com.alsabex.calendar.earnings;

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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarningsListFragment extends Fragment {
    View view;
    SharedPreferences NewsFeedSelectPref;
    Date cDate = new Date();
    /**
     * Formatted once, when the fragment is constructed, as a four-digit year, two-digit month and
     * two-digit day in the device time zone. A reload requests this same day even if the date has
     * changed since. Locale.US keeps the digits ASCII, as the request needs.
     */
    String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cDate);
    private Handler handler;
    private boolean issue = false;
    private SearchView searchView;
    private TextView noDataTV;
    private CustomDialog pDialog;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerViewAdapter;
    private int increment = 0;
    public int TOTAL_LIST_ITEMS = 150;
    public int NUM_ITEMS_PAGE = 20;
    private boolean flipPage = true;
    private TextView title;
    private Button btn_next, btn_prev;
    /**
     * The adapter is given this list by reference, so clearing or appending here changes what it
     * shows once it is notified or rebuilt.
     */
    private ArrayList<EarningsObject> earningsList = new ArrayList<>();
    /** One request queue for the process; its threads serve every later load. */
    private static RequestQueue queue;
    private Animation elevate_from_bottom, animSlideLeft, animRotate;
    private int pageCount;
    /**
     * Created in onCreateView and only attached to the list in the response handler, before the
     * adapter is made.
     */
    private LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.earnings_list_fragment, container,
                false);
        searchView = view.findViewById(R.id.mSearch);
        noDataTV = view.findViewById(R.id.empty_earnings);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to the SearchView's default handling;
                // filtering happens per keystroke below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // The adapter exists only after a successful response, so typing before then just
                // shows the empty label.
                if(recyclerViewAdapter != null) {
                    noDataTV.setVisibility(View.GONE);
                    // The count is read once the filter has published its rows.
                    recyclerViewAdapter.getFilter().filter(s, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            if(recyclerViewAdapter.getItemCount() == 0){
                                noDataTV.setVisibility(View.VISIBLE);
                            }
                            else {
                                noDataTV.setVisibility(View.GONE);
                            }
                        }
                    });

                }
                else {
                    noDataTV.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });

        elevate_from_bottom = AnimationUtils.loadAnimation(getActivity(),
                R.anim.elevate_from_bottom);
        animSlideLeft = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_from_left);
        animRotate = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_around_center_point);

        // The default font size is written only when the key is absent, so
        // a size the user chose is never overwritten here.
        SharedPreferences mainPageSpinPref = getActivity()
                .getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE);// define preference settings
        if (!mainPageSpinPref.contains("sf_newsfontsize")) {
            SharedPreferences.Editor editor = mainPageSpinPref.edit();
            editor.putInt("sf_newsfontsize", 20);
            editor.commit();
        }

        // The request is sent before the layout manager below is created. This is fine because
        // Volley delivers the response later on the main thread, after this method has returned.
        // A view made again (the section shown again) starts from an empty list.
        earningsList.clear();
        populateArrayWithData();
        handler = new Handler();

        linearLayoutManager = new LinearLayoutManager(view.getContext());

        return view;
    }

    private void populateArrayWithData() {

        // The date query parameter carries currentDate unchanged, so every load and reload asks
        // for the same day.
        final String url = String.format("https://api.nasdaq.com/api/calendar/earnings?date=%s", currentDate);
        // Built from the application context, so the static queue refers to no activity and
        // outlives this fragment.
        if (queue == null) queue = Volley.newRequestQueue(view.getContext().getApplicationContext());
        queue.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // isNull is true for an absent key as well as a JSON null; either way nothing
                    // is parsed, no adapter is made and the empty label keeps its current state.
                    if(!response.isNull("data")) {
                        JSONObject data = response.getJSONObject("data");// get the data object
                        // A missing rows key throws and lands in the catch. An empty array skips
                        // the loop, leaves the label as it was and still builds an adapter over an
                        // empty list.
                        JSONArray rows = data.getJSONArray("rows");
                        for(int i = 0; i < rows.length(); i++) {
                            noDataTV.setVisibility(View.GONE);
                            // A row missing any of these keys throws JSONException. This ends the
                            // whole loop and shows the empty label, but rows already added stay in
                            // earningsList.
                            String symbol = rows.getJSONObject(i).getString("symbol");
                            String companyName = rows.getJSONObject(i).getString("name");
                            String time = rows.getJSONObject(i).getString("time");
                            String fiscal = rows.getJSONObject(i).getString("fiscalQuarterEnding");
                            String epsForecast = rows.getJSONObject(i).getString("epsForecast");
                            String marketCap = rows.getJSONObject(i).getString("marketCap");
                            String noOfEsts = rows.getJSONObject(i).getString("noOfEsts");

                            String eps = "";
                            String epsLabel = "";

                            // A reported EPS wins; otherwise last year's value is shown with its
                            // own label. A row with neither key throws from getString.
                            if(rows.getJSONObject(i).has("eps")) {
                                eps = rows.getJSONObject(i).getString("eps");
                                epsLabel = "EPS";
                            }
                            else {
                                eps = rows.getJSONObject(i).getString("lastYearEPS");
                                epsLabel = "L/Y EPS:";
                            }

                            // The "NA" placeholder cannot be parsed as a number, so the adapter
                            // colours it black as in line.
                            String surprise = rows.getJSONObject(i).has("surprise") ? rows.getJSONObject(i).getString("surprise") : "NA";

                            EarningsObject earnings = new EarningsObject();
                            // Html.fromHtml decodes entities and drops tags, e.g. "A&amp;B"
                            // becomes "A&B"; newlines, non-breaking spaces and object-replacement
                            // characters then become plain spaces before trimming.
                            earnings.setSymbol(Html.fromHtml(symbol).toString().replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());
                            earnings.setCompanyName(Html.fromHtml(companyName).toString().replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());
                            earnings.setEps(eps);
                            earnings.setEpsForecast(epsForecast);
                            earnings.setMarketCap(marketCap);
                            earnings.setFiscal(fiscal);
                            earnings.setTime(time);
                            earnings.setSurprise(surprise);
                            earnings.setNoOfEsts(noOfEsts);
                            earnings.setEpsLabel(epsLabel);

                            earningsList.add(earnings);

                        }

                        recyclerView = (RecyclerView) view.findViewById(R.id.earnings_list);
                        // Must come before the adapter is constructed: the adapter adds its scroll
                        // listener only if a LinearLayoutManager is already attached.
                        recyclerView.setLayoutManager(linearLayoutManager);

                        // Each successful response makes a fresh adapter that shows the whole
                        // list, so any search text typed earlier is no longer applied.
                        recyclerViewAdapter = new RecyclerViewAdapter(view.getContext(), earningsList, recyclerView);
                        recyclerView.setAdapter(recyclerViewAdapter);

                    }
                } catch (JSONException e) {
                    noDataTV.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged and the empty label is shown.
                Log.d("Error.Response", error.toString());
                noDataTV.setVisibility(View.VISIBLE);
            }
        }));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu resource supplies the exit and reload ids matched in onOptionsItemSelected.
        getActivity().getMenuInflater().inflate(R.menu.newsmenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.newsexit:

                // Finishing the host activity also removes this fragment.
                getActivity().finish();

                return true;

            case R.id.newsreload:

                // Clearing avoids duplicate rows. The shown adapter shares this list, so it is told.
                earningsList.clear();
                if (recyclerViewAdapter != null) recyclerViewAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "Reloading data!", Toast.LENGTH_LONG).show();
                // The new response appends to the emptied list and replaces the adapter.
                populateArrayWithData();

                return true;

            default:
                break;

        }
        // Any item, including ones matched by no case, is reported as handled.
        return true;
    }
}
