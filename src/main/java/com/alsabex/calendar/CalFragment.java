/*
 * Shows a week of calendar events one day at a time, with the events grouped under time headers in
 * a list. onCreateView sets up seven day buttons and starts GetAllCalData for the week that holds
 * today. Each load fills calObjArr from CSVReader, with the rows shifted to the device's time
 * zone. sendDataToAdapter then copies the selected day's rows into items for CalAdapter. The day
 * buttons only refilter the week already loaded, while a picked date reloads the week that
 * contains it. currentCal, dayText and the global_* fields are shared state that most methods read
 * and rewrite.
 */
package com.alsabex.calendar;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.alsabex.stockfutures.R;
import com.alsabex.utilities.CustomDialog;
import com.alsabex.utilities.DateUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalFragment extends ListFragment {

	public CalFragment() { }

	/**
	 * Indexed by DAY_OF_WEEK - 1, since Calendar.SUNDAY is 1; for example Calendar.TUESDAY (3)
	 * gives "Tuesday" at index 2.
	 */
	private String[] strDays = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	/**
	 * dayText is the selected day's full English name; its first three letters filter rows and it
	 * names the button to highlight. prevDayText names the button currently highlighted, so
	 * HandleDayGraphics can reset it.
	 */
	private String dayText, monthString, thisWeek, prevDayText;
	/**
	 * The date handed to the date picker as its starting value; the month is zero-based, as in
	 * Calendar.
	 */
	private int global_month, global_year;
	private int global_day;
	/**
	 * Moved in place by prepareFileToParse and by the day buttons, so after a load it points
	 * inside the loaded Sunday-to-Saturday week.
	 */
	private Calendar currentCal;
	private Button backButtonDetail, btnCalMon, btnCalTue, btnCalWed, btnCalThur, btnCalFri, btnCalSat, btnCalSun;
	private Button calHeaderBtn;
	/**
	 * Backing list given to the adapter; holds SectionItem headers and EntryItem rows in display
	 * order.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	final int DATE_DIALOG_ID = 999;
	/**
	 * Rows of the loaded week, already in device time, kept so that the day buttons can refilter
	 * without loading again.
	 */
	private ArrayList<CalObject> calObjArr = new ArrayList<CalObject>();
	/**
	 * Time string of the last header added, used to group consecutive rows under one header.
	 */
	private String tempTime = "";
	private CustomDialog pDialog;
	private Typeface tfOswald;
	private CalAdapter adapter;
	/**
	 * These formats use the device's default time zone, which the shift in loadCalData relies on.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
	SimpleDateFormat formatParsedDate = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat formatParsedDateWithTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.cal_list_activity, container, false);        
		currentCal = Calendar.getInstance();

		tfOswald = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");
		calHeaderBtn = (Button) rootView.findViewById(R.id.cal_header);

		btnCalMon = (Button) rootView.findViewById(R.id.btnCalMon);
		btnCalTue = (Button) rootView.findViewById(R.id.btnCalTue);
		btnCalWed = (Button) rootView.findViewById(R.id.btnCalWed);
		btnCalThur = (Button) rootView.findViewById(R.id.btnCalThur);
		btnCalFri = (Button) rootView.findViewById(R.id.btnCalFri);
		btnCalSat = (Button) rootView.findViewById(R.id.btnCalSat);
		btnCalSun = (Button) rootView.findViewById(R.id.btnCalSun);

		calHeaderBtn.setTypeface(tfOswald);
		btnCalMon.setTypeface(tfOswald);
		btnCalTue.setTypeface(tfOswald);
		btnCalWed.setTypeface(tfOswald);
		btnCalThur.setTypeface(tfOswald);
		btnCalFri.setTypeface(tfOswald);
		btnCalSat.setTypeface(tfOswald);
		btnCalSun.setTypeface(tfOswald);

		// All seven buttons share HandleButtonClick, which tells them apart by view id.
		btnCalMon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleButtonClick(v);
			}
		});

		btnCalTue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleButtonClick(v); }
		});

		btnCalWed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleButtonClick(v); }
		});
		btnCalThur.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleButtonClick(v); }
		});
		btnCalFri.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleButtonClick(v); }
		});
		btnCalSat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleButtonClick(v); }
		});
		btnCalSun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HandleButtonClick(v); }
		});

		// Order matters: setCurrentDateOnView reads today before prepareFileToParse moves
		// currentCal back to Sunday, so the header and highlighted button show today while
		// thisWeek holds the week's first date as yyyyMMdd. thisWeek must be set before the task
		// starts, because doInBackground reads it when no date is given.
		setCurrentDateOnView();		
		thisWeek = prepareFileToParse();
		new GetAllCalData(false, "").execute();
		
		return rootView;
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handled the same way, whatever the request or result code; data must
		// carry int extras year, month and day, which are passed to sendDate.
		sendDate(data.getExtras().getInt("year"), data.getExtras().getInt("month"), data.getExtras().getInt("day"));
	}
    
	/**
	 * Get the Calendar Data
	 */
    private void loadCalData(String date)
    {
    	// Replaces calObjArr with the rows CSVReader returns for the week starting on date. Each
    	// row's date and time move from the feed's clock to the device's. Runs from
    	// doInBackground.
    	CSVReader reader = new CSVReader();  
        ArrayList<CalObject> calData;
        
        calObjArr.clear();        
        long now = System.currentTimeMillis();
    	calData = reader.getCalData(date);
    	
    	for(CalObject temp : calData)
    	{	
        	CalObject thisResult = temp;
    		
			TimeZone tz = TimeZone.getDefault();
			int offsetFromUTC = tz.getOffset(now);
			// UTC's offset is zero, so timeDiff is minus the device's offset at the current
			// instant, and subtracting it adds that offset. At UTC+2 offsetFromUTC is 7,200,000 ms
			// and timeDiff is -7,200,000, so a feed time of 23:30:00 becomes 01:30:00 on the next
			// day.
			int timeDiff = (TimeZone.getTimeZone("UTC").getOffset(now)) - offsetFromUTC;
			
			try {
				// parse(String) reads from the start and stops after the seconds, so the appended
				// year is not used. A row whose date or time fails to parse is left out of
				// calObjArr by the empty catch.
				Date tempDate = formatParsedDateWithTime.parse(temp.getDate() + " " + temp.getTime() + " " + global_year);
				long dateLong = tempDate.getTime();    
				dateLong = dateLong - timeDiff;
				// The local date may differ from the feed's, for an event near midnight.
				thisResult.setDate(formatParsedDate.format(dateLong));
				thisResult.setTime(simpleDateFormat.format(dateLong));
				calObjArr.add(thisResult);
			} catch (ParseException e) {
			}
    	}
    	
    	// The header button opens the date picker only after a load has run this method.
    	calHeaderBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDatePickerDialog(v);
			}
		});
    }
    
	/**
	 * Starts the picker at the current global_* date. It makes this fragment the picker's target
	 * with request code 1234.
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		Bundle b = new Bundle();
		b.putInt("year", global_year);
		b.putInt("month", global_month);
		b.putInt("day", global_day);
		newFragment.setArguments(b);
		newFragment.setTargetFragment(this, 1234);
		newFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "datePicker");
	}
    
    /**
     * Sends the data to the adapter
     */
    private void sendDataToAdapter()
    {
    	// On the first load adapter is still null, so nothing is cleared; onPostExecute creates it
    	// afterwards on the already filled items.
    	if (adapter != null)
    		adapter.clear();
    	// A new list starts its first time group with a header.
    	tempTime = "";
    	
    	if (calObjArr != null){

        	// split list into sections
    	    for(CalObject thisResult : calObjArr){
    	    	Date time = null;
    	    	Calendar now = Calendar.getInstance();
    	    	
    			try {
        			// A time that fails to parse leaves time null, and the row is then shown under
        			// a "--:--" header.
        			time = simpleDateFormat.parse(thisResult.getTime());
    			} catch (ParseException e) {
    			}

    	    	String dayOfWeek = "";
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    			// Day names are formatted in English so that they match the first three letters of
    			// strDays whatever the device locale; for example, "Wednesday" is matched by
    			// "Wed".
    			SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
    			try {
    				// A date that fails to parse leaves dayOfWeek empty, so that row matches no
    				// day and is skipped.
    				Date date = sdf.parse(thisResult.getDate());
    				dayOfWeek = dayFormat.format(date);
    			} catch (ParseException e) {				
    				e.printStackTrace();
    			}
    			
    			//filter out any unwanted days. Add remainder to list
    			if (dayOfWeek.equals(dayText.substring(0, 3))){

    				String tempTimeString;
            		if (time != null) {
            			now.setTime(time);
    	            	tempTimeString = simpleDateFormat.format(now.getTime());	          
            		}
            		else
            			tempTimeString = "--:--";
            		
            		// A header is added only when the time differs from the previous row's, so
            		// consecutive events at one time share a header and grouping follows calObjArr
            		// order.
            		if (!tempTime.equals(tempTimeString))
            			items.add(new SectionItem(tempTimeString, thisResult.getTimeZone(), thisResult.getDate()));
            		
            		// Updated for every kept row, so a row whose time matches the row before it
            		// gets no new header.
            		tempTime = tempTimeString;
                	items.add(new EntryItem(thisResult.getCountry(), thisResult.getEvent(), thisResult.getImportance(), thisResult.getActual(), thisResult.getForecast(), thisResult.getPrev()));
    			}
    		}
    		
    		// Only refreshes an adapter that already exists; on the first load onPostExecute sets
    		// it up instead.
    		if (adapter != null)
    			adapter.notifyDataSetChanged();
    	}
    }
	
	/**
	 * Fills the day, month, year and names from currentCal. prevDayText is set to the same day, so
	 * HandleDayGraphics highlights that button and no other button is reset.
	 */
	public void setCurrentDateOnView() {
		int posDay = 0;
		
		posDay = currentCal.get(Calendar.DAY_OF_WEEK) - 1;
		dayText = strDays[posDay];
		global_year = currentCal.get(Calendar.YEAR);
		global_month = currentCal.get(Calendar.MONTH);
		global_day = currentCal.get(Calendar.DAY_OF_MONTH);
		monthString = getMonthForInt(global_month);
		prevDayText = dayText;
		
		SetHeader();
		HandleDayGraphics(dayText);
	}
	
    public String prepareFileToParse() {
		int difference = 0;
		
		// Moves currentCal in place to the Sunday of its week. For Wednesday, DAY_OF_WEEK is 4 and
		// difference is -3. The result is returned as yyyyMMdd. Its weeks start on Sunday, whatever
		// the device's locale, so the day buttons stay within the loaded week.
		currentCal.setFirstDayOfWeek(Calendar.SUNDAY);
		difference = (currentCal.get(Calendar.DAY_OF_WEEK) - 1) * -1;
		currentCal.add(Calendar.DAY_OF_WEEK, difference);
		
		return formatParsedDate.format(currentCal.getTime());
    }
    
    /**
     * The header reads as the day name, a comma, the month name, the day of the month and the
     * year, with a trailing space.
     */
    private void SetHeader() {
		int posDay = 0;
		
		// Recomputes day, month and year from currentCal.
		global_day = currentCal.get(Calendar.DAY_OF_MONTH);
		global_year = currentCal.get(Calendar.YEAR);
		posDay = currentCal.get(Calendar.DAY_OF_WEEK) - 1;
		dayText = strDays[posDay];
		global_month = currentCal.get(Calendar.MONTH);
		monthString = getMonthForInt(global_month);
		calHeaderBtn.setText(dayText + ", " + monthString + " " + global_day + " " + global_year + " ");
    }
    
	/**
	 * Month names come from the default locale, while day names come from strDays in English. m of
	 * 0 gives the first month; any value outside 0 to 11 gives "invalid".
	 */
	private String getMonthForInt(int m) {
	    String month = "invalid";
	    DateFormatSymbols dfs = new DateFormatSymbols();
	    String[] months = dfs.getMonths();
	    if (m >= 0 && m <= 11 ) {
	        month = months[m];
	    }
	    return month;
	}
	
	/**
	 * Fires off the chain of events to sort the list based on the selected day
	 */
	public void HandleButtonClick(View v) {
		// DAY_OF_WEEK is resolved within currentCal's week, which prepareFileToParse starts on
		// Sunday. Each button therefore moves to that day of the loaded week, and
		// sendDataToAdapter refilters calObjArr without loading again. For example, from Sunday,
		// Calendar.FRIDAY moves currentCal five days forward.
		switch(v.getId()) {
			case R.id.btnCalMon:
				//Change the date
			    currentCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			 
				//Set Headers
			    SetHeader();
			 
				//Change Button graphics
				HandleDayGraphics("Monday");
				
				//Change the actual data
				sendDataToAdapter();
				break;
			case R.id.btnCalTue:
 
				//Change the date
			    currentCal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			 
				//Set Headers
			    SetHeader();
			 
				//Change Button graphics
				HandleDayGraphics("Tuesday");
				
				//Change the actual data
				sendDataToAdapter();
				break;
			case R.id.btnCalWed:

				//Change the date
			    currentCal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			 
				//Set Headers
			    SetHeader();
			 
				//Change Button graphics
				HandleDayGraphics("Wednesday");
				
				// change event data
				sendDataToAdapter();
				break;
				
			case R.id.btnCalThur:
				//Change the date
			    currentCal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			 
				//Set Headers
			    SetHeader();
			 
				//Change Button graphics
				HandleDayGraphics("Thursday");
				
				//Change the actual data
				sendDataToAdapter();
				break;
			case R.id.btnCalFri:
				//Change the date
			    currentCal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			 
				//Set Headers
			    SetHeader();
			 
				//Change Button graphics
				HandleDayGraphics("Friday");
				
				//Change the actual data
				sendDataToAdapter();
				break;
			case R.id.btnCalSat:
				//Change the date
			    currentCal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			 
				//Set Headers
			    SetHeader();
			 
				//Change Button graphics
				HandleDayGraphics("Saturday");
				
				//Change the actual data
				sendDataToAdapter();
				break;
			case R.id.btnCalSun:
 
				//Change the date
			    currentCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			 
				//Set Headers
			    SetHeader();
			 
				//Change Button graphics
				HandleDayGraphics("Sunday");
				
				//Change the actual data
				sendDataToAdapter();
				break;
			}
		}
	
	/**
	 * Restyles the button named by prevDayText as unselected before styling thisDay as selected,
	 * so when both name the same day that button ends up selected. A name that matches no day
	 * leaves that side unchanged.
	 */
	private void HandleDayGraphics(String thisDay) {
		if (prevDayText.equals("Monday")) {
			btnCalMon.setBackgroundResource(R.drawable.light_green_gradient);
			btnCalMon.setTextColor(Color.BLACK);
		} else if (prevDayText.equals("Tuesday")) {
			btnCalTue.setBackgroundResource(R.drawable.light_green_gradient);
			btnCalTue.setTextColor(Color.BLACK);
		} else if (prevDayText.equals("Wednesday")) {
			btnCalWed.setBackgroundResource(R.drawable.light_green_gradient);
			btnCalWed.setTextColor(Color.BLACK);
		} else if (prevDayText.equals("Thursday")) {
			btnCalThur.setBackgroundResource(R.drawable.light_green_gradient);
			btnCalThur.setTextColor(Color.BLACK);
		} else if (prevDayText.equals("Friday")) {
			btnCalFri.setBackgroundResource(R.drawable.light_green_gradient);
			btnCalFri.setTextColor(Color.BLACK);
		} else if (prevDayText.equals("Saturday")) {
			btnCalSat.setBackgroundResource(R.drawable.light_green_gradient);
			btnCalSat.setTextColor(Color.BLACK);
		} else if (prevDayText.equals("Sunday")) {
			btnCalSun.setBackgroundResource(R.drawable.light_green_gradient);
			btnCalSun.setTextColor(Color.BLACK);
		}
		
		if (thisDay.equals("Monday")) {
			btnCalMon.setBackgroundResource(R.drawable.green_gradient);
			btnCalMon.setTextColor(Color.WHITE);
		} else if (thisDay.equals("Tuesday")) {
			btnCalTue.setBackgroundResource(R.drawable.green_gradient);
			btnCalTue.setTextColor(Color.WHITE);
		} else if (thisDay.equals("Wednesday")) {
			btnCalWed.setBackgroundResource(R.drawable.green_gradient);
			btnCalWed.setTextColor(Color.WHITE);
		} else if (thisDay.equals("Thursday")) {
			btnCalThur.setBackgroundResource(R.drawable.green_gradient);
			btnCalThur.setTextColor(Color.WHITE);
		} else if (thisDay.equals("Friday")) {
			btnCalFri.setBackgroundResource(R.drawable.green_gradient);
			btnCalFri.setTextColor(Color.WHITE);
		} else if (thisDay.equals("Saturday")) {
			btnCalSat.setBackgroundResource(R.drawable.green_gradient);
			btnCalSat.setTextColor(Color.WHITE);
		} else if (thisDay.equals("Sunday")) {
			btnCalSun.setBackgroundResource(R.drawable.green_gradient);
			btnCalSun.setTextColor(Color.WHITE);
		}
		
		// Recorded so that the next call knows which button to reset.
		prevDayText = thisDay;
	}
	
	/**
	 * Creates the menu items
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Uses the activity's menu inflater rather than the one passed in.
		getActivity().getMenuInflater().inflate(R.menu.calendar_menu, menu);
	}
	
	/**
	 * Handles item selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only iexit has an action, and it closes the hosting activity; every item, handled or
		// not, is reported as consumed.
		switch (item.getItemId()) {
			case R.id.iexit:
				getActivity().finish();
				break;
		}
		return true;
	}
	
	/**
	 * adapter must already exist, which holds only after the first load. cal itself becomes
	 * currentCal, so prepareFileToParse later moves the caller's object to Sunday.
	 */
	protected void notifyDatePickerListener(Calendar cal) { 
		adapter.clear();
		int posDay = 0;
		currentCal = cal;
		posDay = currentCal.get(Calendar.DAY_OF_WEEK) - 1;
		dayText = strDays[posDay];
		monthString = getMonthForInt(global_month);
		
		SetHeader();
		HandleDayGraphics(dayText);
		
		// Runs after SetHeader, so the header keeps the chosen day while currentCal moves to the
		// start of its week for the reload.
		String dateToCheck = prepareFileToParse();
		
		new GetAllCalData(true, dateToCheck).execute();
	}
	
	/**
	 * adapter must already exist, as in notifyDatePickerListener. The picked date is stored,
	 * turned into currentCal, shown, and then its week is loaded again.
	 */
	public void sendDate(int year, int month, int day) {
		adapter.clear();
		global_day = day;
		global_month = month;
		global_year = year;

		int posDay = 0;
		currentCal = DateUtils.calendarFor(year, month, day);
		posDay = currentCal.get(Calendar.DAY_OF_WEEK) - 1;
		dayText = strDays[posDay];
		monthString = getMonthForInt(global_month);
		
		SetHeader();
		HandleDayGraphics(dayText);
		
		String dateToCheck = prepareFileToParse();
		
		new GetAllCalData(true, dateToCheck).execute();
	}
	
	 /**
	  * onPreExecute shows pDialog on the UI thread, and doInBackground runs loadCalData off it.
	  * onPostExecute then dismisses the dialog and refills the list from calObjArr.
	  */
	 class GetAllCalData extends AsyncTask<String, String, Integer> {		
	    	
		 /**
		  * When true, the given date is loaded and the existing adapter is reused. When false,
		  * thisWeek is loaded and the adapter is created afterwards.
		  */
		 private boolean setNewDate = false;
		 private String date = "";
		 
		 public GetAllCalData(boolean newDate, String date) { 
			 setNewDate = newDate;
			 this.date = date;
		 }
		 
			/**
			 * Display the progress dialog to the user
			 */
			@Override
			protected void onPreExecute() {
				pDialog = new CustomDialog(getActivity());
				pDialog.setTitle("Loading...");
				pDialog.setIcon(R.drawable.ic_calendar);
				pDialog.setMessage("Loading Data. Please Wait...");
				pDialog.show();
			}

			/**
			 * Request the data
			 */
			@Override
			protected Integer doInBackground(String... string) {						
				if (setNewDate)
					loadCalData(date); 
				else
					loadCalData(thisWeek);
				
				// onPostExecute treats 0 as success and shows a retry toast for any other value.
				return 0;
			}
			
			/**
			 * Update the UI
			 */
			@Override
			protected void onPostExecute(Integer result) {
				if (pDialog.isShowing())
					pDialog.dismiss();

				if (result == 0) {
					sendDataToAdapter();
					
					// Only the first load builds the adapter on items. Later loads reuse it, and
					// sendDataToAdapter has already notified it of the change.
					if (!setNewDate) {
						adapter = new CalAdapter(getActivity(), items);
						setListAdapter(adapter);
					}
				} 
				else
					Toast.makeText(getActivity(), "There was an issue getting latest calendar data. Please retry.", Toast.LENGTH_LONG).show();
			}
	 }
	 
}
