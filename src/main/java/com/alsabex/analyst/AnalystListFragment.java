/*
 * Fetches analyst ratings as JSON on a background task, turns each entry into an AnalystObject,
 * and shows them twenty per page in a list. The task's post-execute step, on the UI thread,
 * computes the page count, wires the list and the next and previous buttons, and loads the current
 * page. Each page change builds a fresh adapter over a new list that holds the same record
 * objects. The page index in increment and the flipPage guard are shared by loadList, CheckEnable
 * and the button listeners, and the reload menu item clears the records, resets to the first page
 * and runs the task again.
 */
package com.alsabex.analyst;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alsabex.stockfutures.R;
import com.alsabex.utilities.CustomDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalystListFragment extends Fragment {
	SharedPreferences NewsFeedSelectPref;
	/**
	 * Set by the background fetch when downloading or parsing fails; onPostExecute shows a toast
	 * once and resets it.
	 */
	private boolean issue = false;
	private CustomDialog pDialog;	
    Typeface tfSan;
	Typeface tfOswald;

    private TextView title;
      
    private Animation animRotate;
    private Animation animSlideLeft;
    private Animation elevate_from_bottom;       
    
    AnalystListAdapter caAdapt;
    
	private Handler handler;
	
	/**
	 * Zero-based index of the page shown; next and previous move it by one, and CheckEnable reads
	 * it to decide which button works.
	 */
	private int increment = 0;
	
	/**
	 * Starts at 150 but is overwritten with the number of fetched records before any paging reads
	 * it.
	 */
	public int TOTAL_LIST_ITEMS = 150;
    public int NUM_ITEMS_PAGE = 20;
    private int pageCount;
    
    private Button btn_next;
    private Button btn_prev;
    
    View view;
    ListView listView;
    Button doneCurrBtn;
    
    /**
     * Holds every fetched record; filled on the background thread, read on the UI thread after the
     * task, and emptied only by the reload item, so a fetch appends to whatever is already here.
     */
    private ArrayList<AnalystObject> analystObjArr = new ArrayList<AnalystObject>();
    
	/**
	 * False while loadList swaps the adapter; both paging listeners ignore clicks while it is
	 * false.
	 */
	private boolean flipPage = true;
	 
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
	    Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		view = inflater.inflate(R.layout.analyst_list_fragment, container, false);

		title = (TextView)view.findViewById(R.id.title);
		
	    	tfSan=Typeface.createFromAsset(getActivity().getAssets(),"fonts/PT_Sans-Web-Regular.ttf");
	    	tfOswald=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Regular.ttf");
		
		elevate_from_bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.elevate_from_bottom);
		
		animSlideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_left);
    	animRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_around_center_point);
    	
    	// Seeded before the task starts, so every adapter built after the fetch finds the key
    	// already present.
    	SharedPreferences mainPageSpinPref =  getActivity().getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE);
    	
		//check if the pref exists
		if (!mainPageSpinPref.contains("sf_newsfontsize")) { //create it
			SharedPreferences.Editor editor = mainPageSpinPref.edit();
			editor.putInt("sf_newsfontsize", 20);
            editor.commit();
		}     	    	
    	
		// Its results are applied in onPostExecute on the UI thread, after view has been assigned
		// below.
		new GetAllAnalysts().execute();

		return view;
	}

	    	
	    /**
	     * The download runs in doInBackground and all view work in onPostExecute; the Integer
	     * result is the only thing passed between them.
	     */
	    class GetAllAnalysts extends AsyncTask<String, String, Integer> {
	      /**
	       * Before starting background thread Show Progress Dialog
	       * */
	      @Override
	      protected void onPreExecute() {
	        pDialog = new CustomDialog(getActivity());	        
	        pDialog.setTitle("Loading...");
	        pDialog.setIcon(R.drawable.ic_analyst);
	        pDialog.setMessage("Loading Data. Please Wait...");	        
	    	pDialog.show();
	        // Non-cancelable so the dialog stays until onPostExecute dismisses it.
	        pDialog.setCancelable(false);
	        pDialog.setCanceledOnTouchOutside(false);
	        
	      }

	      /**
	       * getting All from url
	       * */
	      protected Integer doInBackground(String... args) {
	    		// Errors are not thrown out of here; populateArrayWithData records them in issue.
	    		populateArrayWithData();
	    	
	        return 0;
	      }

	      /**
	       * After completing background task Dismiss the progress dialog
	       * **/
	      protected void onPostExecute(Integer s) {
	    	  
	    	  
	        // dismiss the dialog after getting all data
	        if (pDialog.isShowing()) {
	          pDialog.dismiss();
	        }
	        // Always true, since doInBackground returns 0; failure is signalled through issue
	        // instead.
	        if (s == 0) {
			 
				if( issue ) {
			        	Toast.makeText(getActivity(), "Latest data could not be retrieved! Request timed out! Please try again!", Toast.LENGTH_LONG).show();
			        	issue = false;
			    }  
			    
			       
				//now we have data	
				
				listView = (ListView) view.findViewById(R.id.news_list);

				TOTAL_LIST_ITEMS = analystObjArr.size();
				// Ceiling division: with 45 records, 45 % 20 = 5 sets val to 1 and 45 / 20 + 1
				// gives 3 pages; with 40 the remainder is 0 and the count is 2. No records give 0
				// pages.
				int val = TOTAL_LIST_ITEMS % NUM_ITEMS_PAGE;
					  
			    val = val==0?0:1;  
			    pageCount = TOTAL_LIST_ITEMS/NUM_ITEMS_PAGE + val;    
			    
				// loadList replaces this full-list adapter right away, which also points the
				// adapter's static list at the current page only.
				caAdapt = new AnalystListAdapter(getActivity(),analystObjArr);
				btn_prev = (Button) view.findViewById(R.id.prev);
		        btn_next = (Button) view.findViewById(R.id.next);					
				
				// increment is 0 on the first run and is reset to 0 before a reload starts the
				// task, so the first page loads.
				loadList(increment);					
	        
				// getItemAtPosition returns the record from the page adapter, the same object
				// stored in analystObjArr, so a toggled expand state survives page changes.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {




					@Override
	                public void onItemClick(AdapterView<?> arg0, View arg1,
	                        int arg2, long arg3) {
	                    // container row / data
	                    AnalystObject selectedObj = (AnalystObject) listView
	                            .getItemAtPosition(arg2);
	                    
	                  if (selectedObj.isExpand()) {
	                  	selectedObj.setExpand(false);
	                  } else {
	                  	selectedObj.setExpand(true);
	                  }   
	                  caAdapt.notifyDataSetChanged();
	                }
				});
	        
	          
	            // With no records the buttons are hidden and the title loadList set is replaced;
	            // CheckEnable is skipped because pageCount is 0.
	            if (analystObjArr.size() <= 0) {
	            	btn_prev.setVisibility(View.GONE);
	                btn_next.setVisibility(View.GONE);					

	    			title.setText("No analyst ratings found!");	        	
	            } else {
	            	btn_prev.setVisibility(View.VISIBLE);
	                btn_next.setVisibility(View.VISIBLE);					
	    			title.setText("Page 1 of " + pageCount);
	                CheckEnable();	            
	            }
	    		// setOnClickListener replaces any listener from an earlier run. Paging stays in
	    		// range because CheckEnable disables next on the last page and previous on the
	    		// first.
	    		btn_next.setOnClickListener(new View.OnClickListener() {
	
	    			@Override
	    			public void onClick(View v) {
	    				if( flipPage ) {
	    					increment++;
	    					
	    					loadList(increment);
	    					
	    					CheckEnable();
	    				}
	    			}
	    		});
	    		
	
	    		btn_prev.setOnClickListener(new View.OnClickListener() {
	
	    			@Override
	    			public void onClick(View v) {
	    				if( flipPage ) {
		    				increment--;
		    				
		    				loadList(increment);
		    				
		    				CheckEnable();
	    				}
	    			}
	    		});
				
	        }
	      }

	    }	
	
    /**
     * Runs on the background thread. Each element of results needs all ten string keys, since
     * getString throws JSONException on a missing one; entries parsed before such an error stay in
     * analystObjArr. A missing or null results key adds nothing and does not set issue.
     */
    private void populateArrayWithData() {

        try {

            try {
                String strJson = getJson("http://www.ratings-portal.example/JSON/JSONstockFutures.php");
                                
                JSONObject jsonResponse = new JSONObject(strJson);
                if( !jsonResponse.isNull("results") ) {
	                final JSONArray jsonA = jsonResponse.getJSONArray("results");
	               
					for (int i = 0; i < jsonA.length(); i++) {
						
	                	
						String symbol = jsonA.getJSONObject(i).getString(
								"symbol");
						String company = jsonA.getJSONObject(i).getString(
								"company");
						String targetFrom = jsonA.getJSONObject(i).getString(
								"target_from");
						String targetTo = jsonA.getJSONObject(i).getString(
								"target_to");				
						String link = jsonA.getJSONObject(i).getString(
								"link");	
						
						String analystName = jsonA.getJSONObject(i).getString(
								"analystName");
						String analystRating = jsonA.getJSONObject(i).getString(
								"analystRating");	
						String analystCall = jsonA.getJSONObject(i).getString(
								"analystCall");	
						
						String toGoing = jsonA.getJSONObject(i).getString(
								"to");	
						String dateGoing = jsonA.getJSONObject(i).getString(
								"date");	
				
						AnalystObject analystObj = new AnalystObject();
	
						// Html.fromHtml decodes markup and entities, then newlines, non-breaking
						// spaces and object replacement characters become spaces before trimming;
						// e.g. "Acme&nbsp;Corp" ends as "Acme Corp". Only symbol, company and
						// analyst name are cleaned this way.
						analystObj.setSymbol(Html.fromHtml(symbol).toString().replace(
								'\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());
	
						analystObj.setCompany(Html.fromHtml(company).toString().replace(
								'\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());

						analystObj.setAnalystCall(analystCall);

						analystObj.setAnalystRating(analystRating);

						analystObj.setDate(dateGoing);
						analystObj.setAnalystName(Html.fromHtml(analystName).toString().replace(
								'\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());
						analystObj.setLink(link);
						analystObj.setTo(toGoing);
						
						analystObjArr.add(analystObj);

					}
                }
            } catch (IOException e) {
                e.printStackTrace();
                issue = true;
            }
        } catch (JSONException e) {
            // Network and parse errors both end with issue set, which onPostExecute turns into a
            // toast.
            e.printStackTrace();
            issue = true;
        }
    }	    
	          

	

	private void expandRow(View convertView, int position) {
		LinearLayout parentV = (LinearLayout) convertView;

		RelativeLayout titleV = (RelativeLayout) parentV.getChildAt(0);

		TextView moreV = (TextView) titleV.getChildAt(2);

		RelativeLayout iconV = (RelativeLayout) parentV.getChildAt(1);

		Button gotoV = (Button) iconV.getChildAt(0);

		Button mailV = (Button) iconV.getChildAt(1);

		moreV.setVisibility(View.VISIBLE);
		gotoV.setVisibility(View.VISIBLE);
		mailV.setVisibility(View.VISIBLE);

	}
	
	
	/**
	 * Copies up to NUM_ITEMS_PAGE records from index number * NUM_ITEMS_PAGE into a new list and
	 * gives the ListView a new adapter over it. With 45 records and number 2, start is 40 and
	 * indexes 40 to 44 are added before the size check breaks the loop. The copy holds references,
	 * so a record changed here is changed in analystObjArr too.
	 */
	private void loadList(int number){
		//disable flipping pages until this one is loaded
		flipPage = false;
		
        ArrayList<AnalystObject> sort = new ArrayList<AnalystObject>();
        title.setText("Page " + (number+1) +" of "+pageCount);
        int start = number * NUM_ITEMS_PAGE;
        for(int i=start;i<(start)+NUM_ITEMS_PAGE;i++)
        {
            if(i<analystObjArr.size())
            {
            	sort.add(analystObjArr.get(i));
            }
            else
            {
                break;
            }

        }
    	          
        caAdapt = new AnalystListAdapter(getActivity(),sort);
        listView.setAdapter(caAdapt); 
        
        flipPage = true;
        
        
        // A single page gets no "Page 1 of 1" title.
        if(pageCount==1)
        {   
        	title.setVisibility(View.GONE);
            
            
        }
	}        

    /**
     * Sets button states from increment. The last-page test comes first, so a single page hides
     * both buttons; with three pages, increment 2 disables next, 0 disables previous, and 1
     * enables both.
     */
    private void CheckEnable()
    {
    	if(increment+1 == pageCount)
    	{
    		btn_next.setEnabled(false);
    		btn_next.setTextColor(Color.GRAY);
    		btn_prev.setEnabled(true);
    		btn_prev.setTextColor(Color.WHITE);
            if(pageCount == 1)
            {
                btn_prev.setEnabled(false);
                btn_prev.setVisibility(View.GONE);
                btn_next.setEnabled(false);
                btn_next.setVisibility(View.GONE);
            }	        
    	}
    	else if(increment == 0)
	    {
	        btn_prev.setEnabled(false);
	        btn_prev.setTextColor(Color.GRAY);
	        btn_next.setEnabled(true);
	        btn_next.setTextColor(Color.WHITE);
	    }
	    else
	    { 
	        btn_prev.setTextColor(Color.WHITE);	  
	        btn_next.setTextColor(Color.WHITE);
	        btn_prev.setEnabled(true);
	        btn_next.setEnabled(true);
	    }
    }
  	
  
	//////////
	//BEGIN: HTTP stuff
	public String getJson(String theUrl) throws ClientProtocolException, IOException {
    // Reads the whole body line by line and joins the lines with no separator, which keeps JSON
    // intact because line breaks there are only whitespace. Blocks the calling thread; it is
    // called from doInBackground.
    StringBuilder sb = new StringBuilder();

    /**
     * Build and send the HTTP request 
    */
    
    URL myURL = new URL(theUrl);
    
    // A system property, so keep-alive is turned off for the whole process, not only this request.
    System.setProperty("http.keepAlive", "false");
    HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
    try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            //get the data

            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
            // InputStreamReader with no charset decodes using the platform default.
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
        
            String line;
            while ((line = r.readLine()) != null) {
                    sb.append(line);
            }
    } finally {
            // Runs even when reading throws, and the exception still reaches
            // populateArrayWithData.
            conn.disconnect();
    }


    return sb.toString();

}
	//END: HTTP stuff
	//////////  	
	
	//since we have a menu in this fragment, lets add some of these
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
	    this.getActivity().getMenuInflater().inflate(R.menu.newsmenu, menu);
	}  
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    // Exit finishes the host activity. Reload empties the records first, since the fetch
	    // appends to analystObjArr.
	    switch (item.getItemId()) {
	        case R.id.newsexit:
	        	//current activity
	        	getActivity().finish();
	        break;	        
	        case R.id.newsreload:
	        	//reload
	
	    		analystObjArr.clear();
	    		// the reloaded list opens on its first page, as the title after loading says
	    		increment = 0;
	        	Toast.makeText(getActivity(), "Reloading data!", Toast.LENGTH_LONG).show();	        	
	    		new GetAllAnalysts().execute();
	    		

	        break;
	    }

	    // Returns true for every item, including unmatched ones, so each selection counts as
	    // handled here.
	    return true;
	} 	
  
   
	
	
	
}
