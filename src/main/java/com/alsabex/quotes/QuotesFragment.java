/*
 * Shows a stock-quote portfolio as a list, backed by a local store (QuotesDataDAO) and refreshed
 * with JSON from QuoteFunctions.getQuotes. onCreateView starts GetAllQuotesTask, which reads the
 * saved symbols, fetches current figures, writes them back and binds a new QuoteAdapter. The
 * options menu adds symbols through a dialog and AddItemsTask, enters edit mode, reloads, or
 * finishes the activity. The static editMode flag is shared with the adapter and decides whether a
 * row's button deletes that quote or asks the host activity to show its news. Tapping a row goes
 * through GetQuoteDetail to the host's OnQuotesActionListener.
 */
package com.alsabex.quotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.alsabex.stockfutures.R;
import com.alsabex.utilities.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotesFragment extends ListFragment {
	
	/**
	 * Raw dialog input, kept in a static field because AddItemsTask takes no arguments and reads
	 * it on its background thread.
	 */
	public static String value = "";
	
	/**
	 * Both callbacks are the host activity itself, cast in onAttach.
	 */
	OnNewsClickActionListener mCallback;
	OnQuotesActionListener quoteCallback;
	
	/**
	 * Assigned only in GetAllQuotesTask.doInBackground; AddItemsTask opens this same instance, so
	 * a load must have run before any add.
	 */
	private QuotesDataDAO ds;
	/**
	 * Each task's onPreExecute replaces this dialog, and its onPostExecute dismisses whichever
	 * dialog was created last.
	 */
	private CustomDialog pDialog;
	Typeface tfSan;
	TextView emptyList;
	ArrayList<QuotesData> mainListData = new ArrayList<QuotesData>();
	private QuoteAdapter qadapter;
	
	public String quoteName;
	
	private Button doneEdit;
	
	/**
	 * Static so QuoteAdapter reads it when binding and clicking; reset in onCreateView so a
	 * recreated view starts outside edit mode.
	 */
	public static boolean editMode = false;
	private Animation animSlideLeft, elevate_from_bottom;
	/**
	 * True from the moment GetAllQuotesTask shows its dialog until that dialog is dismissed.
	 */
	boolean disableNews = false;
		
	public interface OnNewsClickActionListener {
		public void OnNewsClick(String quote);
	}
	
	public interface OnQuotesActionListener {
		public void onQuotesDetail(String quote);
	}
	
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    setHasOptionsMenu(true);
	    editMode = false;
	    View v = inflater.inflate(R.layout.listplaceholder, container, false);
	    
	    // The font is loaded for each new view and used for the empty-list text and the Done
	    // button.
	    tfSan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PT_Sans-Web-Regular.ttf");	    
	    mylist.clear();
	    doneEdit = (Button) v.findViewById(R.id.doneEdit);
	    
	    emptyList = (TextView) v.findViewById(R.id.empty);
	    emptyList.setTypeface(tfSan);
	    
	    elevate_from_bottom = AnimationUtils.loadAnimation(getActivity(),  R.anim.elevate_from_bottom);
	    animSlideLeft = AnimationUtils.loadAnimation(getActivity(),  R.anim.slide_from_left);
	    
	    // The first load also assigns ds, which AddItemsTask needs later.
	    new GetAllQuotesTask().execute();
	    
	    return v;
	}
	
/**
 * Asks for comma-separated symbols. Empty input only shows a toast; anything else starts
 * AddItemsTask. Input made only of spaces passes this check, e.g. " " is not empty here but
 * becomes "" once AddItemsTask strips spaces.
 */
@SuppressWarnings("deprecation")
public void getQuote() {
	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	alert.setTitle("Add Quotes to Portfolio");
	alert.setMessage("Enter quote(s) for example: AAPL. For multiple quotes use commas: AAPL,BAC,MSFT");

	// Set an EditText view to get user input 
	final EditText input = new EditText(getActivity());
	alert.setView(input);

	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int whichButton) {			
			// Stored before the task starts, since the task reads the static field rather than a
			// parameter.
			value = input.getText().toString();
			if (!value.equals("")) {
				new AddItemsTask().execute();
			} else {
				Toast.makeText(getActivity(), "There was no quote provided, please enter a valid quote!", Toast.LENGTH_LONG).show();
			} 
			
			}
	});

	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int whichButton) {}
	});

	alert.show();
}
	
/**
 * Only rows currently attached to the ListView are changed here, because getChildCount counts
 * visible children. Other rows get the delete look when getView rebinds them under editMode. The
 * casts expect each row to be a LinearLayout whose first child is a RelativeLayout holding the
 * button at index 5, so reordering R.layout.quotes breaks them.
 */
public void editQuotes() {		
		ListView listView = getListView();
		int listCount = listView.getChildCount();
			for (int i=0; i<listCount;i++) {
					LinearLayout layoutToView = (LinearLayout)listView.getChildAt(i);
					RelativeLayout rLayout = (RelativeLayout)layoutToView.getChildAt(0);
					Button quoteDelete = (Button) rLayout.getChildAt(5);
					quoteDelete.setVisibility(View.VISIBLE);					
			}
			
			editMode = true;
			doneEdit.setTypeface(tfSan);
			doneEdit.setVisibility(View.VISIBLE);
			doneEdit.startAnimation(animSlideLeft);
			// The Done button leaves edit mode through clearDelete.
			doneEdit.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
					clearDelete();
				}
			});
			
			// Rebinding every row makes getView apply the delete background to all of them,
			// including off-screen ones.
			if (qadapter != null) {
				qadapter.notifyDataSetChanged();
			}		
}
	
/**
 * Leaves edit mode. The empty check uses the visible child count, so the empty message appears
 * once every row has been deleted.
 */
public void clearDelete() {
		
		ListView lv = getListView();
		int listCount = lv.getChildCount();
		
		editMode = false;
		doneEdit.startAnimation(elevate_from_bottom);
		
		if (listCount == 0) {
			emptyList.setVisibility(View.VISIBLE);
			emptyList.setText("There are no quotes added at the moment. Please use 'Add Quote' item from the menu!");
		}
		
		// The button is hidden after 400 ms so the animation just started can run before the view
		// becomes GONE. Rows are rebound at the same point to restore the news icon.
		doneEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				doneEdit.setVisibility(View.GONE);
				
				if (qadapter != null) {
					qadapter.notifyDataSetChanged();
				}			
			
			}
		}, 400);
		
}
	
	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
	    getActivity().getMenuInflater().inflate(R.menu.quotesmenu, menu);	    
	}
	
	/**
	 * Returns true for every item, including IDs not matched below.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {		
	    switch(item.getItemId()) {	    
	    case R.id.addquote:
	    	getQuote();
	    	break;
	    case R.id.editquote:
	    	editQuotes();
	    	break;
	    case R.id.refreshquotes:
	    	Toast.makeText(getActivity(), "Reloading data!", Toast.LENGTH_SHORT).show();
	    	new GetAllQuotesTask().execute();
	        break;
	    case R.id.iexit:	    	
	    	getActivity().finish();
	        break;
	    }
	    return true;
	}
	
	@Override
	public void onResume() {	
    super.onResume();
    // The cast expects the host to be an AppCompatActivity.
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
           if (actionBar != null) {
               actionBar.setTitle("Portfolio");
           }
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			mCallback = (OnNewsClickActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnNewsClickActionListener");
		}
		
		try {
			quoteCallback = (OnQuotesActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnQuotesActionListener");
		}
	}

private void launchQuoteDetail(String quoteInfo) {
	quoteCallback.onQuotesDetail(quoteInfo);
}
	
	/**
	 * Fetches the entered symbols and sorts each returned one as invalid, already stored, or new.
	 * Only new ones are saved, the outcome is reported with a toast, and the list is reloaded
	 * every time.
	 */
	class AddItemsTask extends AsyncTask<String, String, Integer> {
		String invalidQuotes = "";
		String existQuotes = "";
		protected void onPreExecute() {
			pDialog = new CustomDialog(getActivity());
			pDialog.setTitle("Loading...");
			pDialog.setIcon(R.drawable.ic_quotes);
			pDialog.setMessage("Loading Data. Please Wait...");
            pDialog.show();
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected Integer doInBackground(String... sUrl) {
			// For example "AAPL, BAC" becomes "AAPL,BAC" before the request.
			value = value.replaceAll(" ","");
			JSONArray response = QuoteFunctions.getQuotes(value);
			ds.open();
			if (response.length() > 0) {
				try {
					for (int i = 0; i < response.length(); i++) {
						JSONObject jsonquote = (JSONObject) response.get(i);
						String currentQuote = jsonquote.get(
								"symbol").toString();
						String currentValidate = jsonquote.get(
								"shortName").toString();
						// A symbol is rejected only when both shortName and regularMarketPrice are
						// empty; a symbol with a name but no price is still stored.
						if (currentValidate.equals("") && jsonquote.get("regularMarketPrice").toString().equals(""))  {
							invalidQuotes = invalidQuotes + "[" + currentQuote + "]";
						} else {
							// The returned marker is compared with "DUP" to skip symbols already
							// in the store.
							String add = ds.checkQuoteData(currentQuote);
							Double changePercent = 0.00;
							try {
								// The cast fails with ClassCastException when the JSON value is
								// not a Double, such as an Integer.
								changePercent = (Double) jsonquote.get("regularMarketChangePercent");
							} catch (ClassCastException e) {
								// Used when the percent is not a Double. An integer value is
								// taken as it is, so 2 becomes 2.0. Anything unparseable falls
								// back to 0.00.
								try {
									int changeInt = Integer.parseInt(jsonquote.get("regularMarketChangePercent").toString());
									changePercent = (double) changeInt;
								} catch (Exception el) {
									changePercent = 0.00;
								}
							}
							if (add == "DUP") {
								existQuotes = existQuotes + "[" + currentQuote + "]";
							} else {
								// Price, change and percent are stored as strings, with "%" added
								// to the percent; e.g. a percent of 1.5 is stored as
								// handleDoubleString("1.5") followed by "%".
								ds.createQuotesData(currentQuote, QuoteFunctions.handleDoubleString(jsonquote.get("regularMarketPrice").toString()), QuoteFunctions.handleDoubleString(jsonquote.get("regularMarketChange").toString()), QuoteFunctions.handleDoubleString(changePercent.toString()) + "%");
							}
						}
					}
				} catch (JSONException e) {
					// A JSONException ends the loop, but quotes saved before it stay saved and the
					// result is still 0.
					e.printStackTrace();
				}
			} else {
				// An empty response returns -2, which onPostExecute reports as a connectivity
				// problem.
				ds.close();
				return -2;
			}
			ds.close();			
			return 0;
		}
		
		/**
		 * Only one toast is shown: invalid symbols take precedence over duplicates, and duplicates
		 * over the -2 case.
		 */
		protected void onPostExecute(Integer result) {		
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (!invalidQuotes.equals("")) {
				Toast.makeText(getActivity(), "You have entered these invalid quotes: " + invalidQuotes + ". Please retry again.", Toast.LENGTH_LONG).show();
			} else if (!existQuotes.equals("")) {
				Toast.makeText(getActivity(), "Quote(s): " + existQuotes + " already exists! They have not been added.", Toast.LENGTH_LONG).show();
			} else if (result == -2) {
				Toast.makeText(getActivity(), "We apologize but it seems that there was a connectivity issue while adding quotes. Please retry.", Toast.LENGTH_LONG).show();
			} 
			new GetAllQuotesTask().execute();
		}
	}
	
	/**
	 * Binds QuotesData rows. Each row's button carries its position as a tag, so this one listener
	 * serves every row.
	 */
	public class QuoteAdapter extends ArrayAdapter<QuotesData> implements View.OnClickListener {
        /**
         * Separate from the fragment's ds; a new instance is created for each delete.
         */
        private QuotesDataDAO ds;
        private ArrayList<QuotesData> items;
        private Typeface tfOswald;
        
        public QuoteAdapter(Context context, int textViewResourceId, ArrayList<QuotesData> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                tfOswald = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        }

        @SuppressWarnings("deprecation")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                double changeAm = 0.0;
                                // A recycled row view is reused, and one is inflated only when
                                // none is supplied.
                                if (v == null) {
                        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.quotes, null);
                }
                QuotesData model = items.get(position);
                if (model != null) {
                	TextView tt = (TextView) v.findViewById(R.id.item_title);
                	tt.setTypeface(tfOswald);
                	TextView bt = (TextView) v.findViewById(R.id.item_subtitle);
                	bt.setTypeface(tfOswald);
                	TextView amt = (TextView) v.findViewById(R.id.item_change_amount);
                	amt.setTypeface(tfOswald);
                	TextView btc = (TextView) v.findViewById(R.id.item_change);
                	btc.setTypeface(tfOswald);
                	TextView desc = (TextView) v.findViewById(R.id.item_desc);
                	desc.setTypeface(tfOswald);
                	ImageView img = (ImageView) v.findViewById(R.id.img_quote_up_down);                
                    // changeAm decides the colour. A null or unparseable amount counts as 0 and is
                    // shown green with an up arrow because the test is >= 0; "-0.35" gives red and
                    // a down arrow.
                    if (model.getChangeAmount() != null) {
                    	try {
                    		changeAm = Double.parseDouble(model.getChangeAmount());
                    	} catch (NumberFormatException e) {
                    		changeAm = 0.00;
                    	}                    	
                    }
                    if (tt != null) {
                          tt.setText(model.getQuote());
                    }
                    
                    if (desc != null) {
                    	  desc.setText(model.getName());
                    }
                    
                    if(bt != null){
                          bt.setText(model.getLastdata());
                    }
                    
                    if (btc != null) {
                          btc.setText("(" + model.getChange() + ")");
                          // The amount text is set only when the change view exists.
                          amt.setText(model.getChangeAmount());
                    }                    
                    if (changeAm >= 0) {
                    	btc.setTextColor(Color.GREEN);
                    	amt.setTextColor(Color.GREEN);
                    	img.setBackgroundResource(R.drawable.arrow_up);
                    } else {
                    	btc.setTextColor(Color.RED);
                    	amt.setTextColor(Color.RED);
                    	img.setBackgroundResource(R.drawable.arrow_down);
                    }
                    
                }
                Button quoteDelete = (Button) v.findViewById(R.id.quoteDelete);
                // Keeping the button unfocusable lets taps elsewhere on the row still reach the
                // ListView's item click listener.
                quoteDelete.setFocusableInTouchMode(false);
                quoteDelete.setFocusable(false);
                quoteDelete.setOnClickListener(this);
                // The background is set on every bind, so recycled rows follow the current
                // editMode.
                if (editMode) {
                	quoteDelete.setBackgroundResource(R.drawable.delete);	
                } else {
                	quoteDelete.setBackgroundResource(R.drawable.ic_news);
                }
                
                // The tag is an Integer; onClick reads it back through toString and parseInt.
                quoteDelete.setTag(position);
                
                return v;
}

        // Row button: opens news normally, deletes the quote in edit mode
        @Override
        public void onClick(View v) {						
        	if (!editMode) {
        		mCallback.OnNewsClick(items.get(Integer.parseInt(v.getTag().toString())).getQuote());
        	} else {							
        		// The symbol is deleted from the store first, then the row at that position is
        		// removed from the list.
        		ds = new QuotesDataDAO(getContext());
        		ds.open();
        		ds.deleteQuotesData(items.get(Integer.parseInt(v.getTag().toString())).getQuote());
        		ds.close();
        		// remove(int) removes by index. items is the list given to the ArrayAdapter
        		// constructor, so the adapter shrinks too. Rebinding then gives each remaining
        		// button its new position tag.
        		items.remove(Integer.parseInt(v.getTag().toString()));
        		notifyDataSetChanged();
        	}
        }
        
	}	
	
	/**
	 * Does no background work: it shows the progress dialog, keeps the string passed in, then
	 * dismisses the dialog and calls launchQuoteDetail on the UI thread.
	 */
	class GetQuoteDetail extends AsyncTask<String, String, Integer> {		
		ArrayList<QuotesData> ListData = new ArrayList<QuotesData>();
		String quote;
		String xml;
		
		protected void onPreExecute() {
			pDialog = new CustomDialog(getActivity());
			pDialog.setTitle("Loading...");
			pDialog.setIcon(R.drawable.ic_quotes);
			pDialog.setMessage("Loading Data. Please Wait...");
            pDialog.show();
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected Integer doInBackground(String... sUrl) {
			quote = sUrl[0];
			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			launchQuoteDetail(quote);
			
		}
	}
	
	/**
	 * Reloads the portfolio: reads the stored quotes, fetches fresh figures for them, saves those
	 * figures and rebuilds the adapter. It returns -1 when nothing is stored and -2 when the fetch
	 * is empty.
	 */
	class GetAllQuotesTask extends AsyncTask<String, String, Integer> implements DialogInterface.OnCancelListener {		
		ArrayList<QuotesData> ListData = new ArrayList<QuotesData>();
		
		protected void onPreExecute() {
			pDialog = new CustomDialog(getActivity());
			pDialog.setTitle("Loading...");
			pDialog.setIcon(R.drawable.ic_quotes);
			pDialog.setMessage("Loading Data. Please Wait...");
            pDialog.show();
            disableNews = true;
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected Integer doInBackground(String... sUrl) {			
			// A new DAO is created on each run and stored in the shared field.
			ds = new QuotesDataDAO(getActivity());
			ds.open();
			ArrayList<QuotesData> MainListData = ds.getAllQuotesDatas();
			// The request is built from the stored list and is sent before the empty check below.
			JSONArray response = QuoteFunctions.getQuotes(QuoteFunctions.stringifyQuotes(MainListData));
			if (MainListData.isEmpty()) {				
				ds.close();
				return -1;
			} else { 
				// Each returned object becomes a QuotesData that is both shown and written back
				// through updateAllQuotesDatas. The list follows the response order.
				if (response.length() > 0) {
					try {						  
						  for (int i = 0; i < response.length(); i++) {
							  JSONObject jsonobj = (JSONObject) response.get(i);
							
								  QuotesData ld = new QuotesData();
								  ld.setQuote(jsonobj.get("symbol").toString());								  
								  ld.setName(jsonobj.get("shortName").toString());
								  ld.setLastdata(QuoteFunctions.handleDoubleString(jsonobj.get("regularMarketPrice").toString()));
								  try {
									  // A Double percent is formatted and gets "%". An
									  // integer-like value is used as is, so 2 becomes "2%".
									  // Anything else becomes "N/A".
									  ld.setChange(QuoteFunctions.handleDoubleString(((Double) jsonobj.get("regularMarketChangePercent")).toString()) + "%");
								  } catch (ClassCastException e) {
									  try {
										  Integer.parseInt(jsonobj.get("regularMarketChangePercent").toString());
										  ld.setChange(jsonobj.get("regularMarketChangePercent") + "%");
									  } catch (Exception el) {
										  ld.setChange("N/A");
									  }
								  }
								  ld.setChangeAmount(QuoteFunctions.handleDoubleString(jsonobj.get("regularMarketChange").toString()));
								  ListData.add(ld);
								  ds.updateAllQuotesDatas(ld);												  
						  }
					  }catch(JSONException e){
					      e.printStackTrace();
					  }						
					} else if (MainListData.size() != 0) {
						ListData.addAll(MainListData);
						ds.close(); 							
						return -2;
					}
				}			
			ds.close();
			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			// disableNews is cleared only when the dialog is still showing at this point.
			if (pDialog.isShowing()) {
				disableNews = false;
				pDialog.dismiss();
			}
			
			if (result == 0 || result == -2) {
				ListView lv = getListView();  
		        lv.setTextFilterEnabled(true);
		        
		        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        	
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {						
		            	// The row object's toString text is passed on as the quote string.
		            	String item =  getListView().getItemAtPosition(position).toString();
		            	new GetQuoteDetail().execute(item);			        	  
		            }
		    	});
		        // A new adapter is built on each successful load and replaces the earlier one, so
		        // qadapter refers to the latest list.
		        qadapter = new QuoteAdapter(getActivity(),  R.layout.quotes, ListData);
		        setListAdapter(qadapter);
		        if (qadapter != null) {
		        	qadapter.notifyDataSetChanged();
		        }
		        emptyList.setVisibility(View.GONE);
			}
			else if (result == -1) {			
				emptyList.setVisibility(View.VISIBLE);
				emptyList.setText("There are no quotes added at the moment. Please use 'Add Quote' item from the menu!");
			}
		}
		
		@Override
		public void onCancel(DialogInterface arg0) {
			cancel(true);
		}
	}
}
