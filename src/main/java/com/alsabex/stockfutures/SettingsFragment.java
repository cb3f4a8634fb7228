/*
 * Builds the settings screen and keeps every choice in SharedPreferences. The theme spinner index
 * goes in cnbcThemePref, the main-tab spinner index and news font size in mainPageSpinPref, and
 * one on/off flag per news feed in NewsFeedSelectPref. Each control is first set from its stored
 * value, and only then is its listener attached, so restoring a value does not write it back.
 * Every change is committed at once by its listener, with no separate save step. News feeds are
 * picked in a dialog built afresh on each button press, with one checkbox per entry of the
 * newsFeed string array.
 */
package com.alsabex.stockfutures;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {

	/**
	 * Reassigned each time the news dialog opens, and read by that dialog's checkbox listeners
	 * when they write the flags.
	 */
	private SharedPreferences NewsFeedSelectPref;
	/**
	 * Holds both the main tab selection and the news font size, under separate keys.
	 */
	SharedPreferences mainPageSpinPref;
	TextView fontSizeTF;

	Typeface tfOswald;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.settings, container, false);

		tfOswald = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");

		setHasOptionsMenu(true);

		//CNBC Themes
		TextView settingsTxt = (TextView) v.findViewById(R.id.settingsTxt);
		settingsTxt.setText(Html.fromHtml("<br>Select CNBC Themes:"));
		settingsTxt.setTypeface(tfOswald);

		Spinner spin = (Spinner) v.findViewById(R.id.cnbcTheme);
		
		// The stored theme index restores the spinner, and 0 is used when nothing is saved.
		SharedPreferences secondSpinPref = getActivity().getSharedPreferences("cnbcThemePref", Context.MODE_PRIVATE);
		spin.setSelection(secondSpinPref.getInt("cnbcthemes", 0 ));
		
		//Set News Feed
		TextView newsfeedTxt = (TextView) v.findViewById(R.id.setNewsFeed);
		newsfeedTxt.setText(Html.fromHtml("<br>Select News Feeds:"));
		newsfeedTxt.setTypeface(tfOswald);

		//Set First Page Text
		TextView firstPageTxt = (TextView) v.findViewById(R.id.setFirstPage);
		firstPageTxt.setText(Html.fromHtml("<br>Set Main Tab Content:"));
		firstPageTxt.setTypeface(tfOswald);

		//First page Spinner
		Spinner fPSpin = (Spinner) v.findViewById(R.id.firstPageSetting);

		mainPageSpinPref = v.getContext().getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE);

		// Restores the main tab choice, or the first item when nothing is stored.
		fPSpin.setSelection(mainPageSpinPref.getInt("firstpagepref", 0));

		//Set News Text Size
		TextView mainPageTxt = (TextView) v.findViewById(R.id.setTextSize);
		mainPageTxt.setText(Html.fromHtml("<br>Set News Text Size:"));
		mainPageTxt.setTypeface(tfOswald);

		//News Text Size Seek Bar
		SeekBar textSizeSeek = (SeekBar) v.findViewById(R.id.textSizeSeek);

		// TextView that shows the selected news text size
		fontSizeTF = (TextView) v.findViewById(R.id.fontSizeTF);
		fontSizeTF.setTypeface(tfOswald);

		// Seeds a size of 20 on first use so the reads below always find a stored value; with 20
		// the bar starts at progress 5.
		if (!mainPageSpinPref.contains("sf_newsfontsize"))
		{
			Editor sharedPrefsEditor = mainPageSpinPref.edit();
			sharedPrefsEditor.putInt("sf_newsfontsize", 20);
			sharedPrefsEditor.commit();
		}

		fontSizeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, mainPageSpinPref.getInt("sf_newsfontsize", 0));	// News Feed
		// The bar's progress is the size minus 15, so 15 sp is the smallest size it can give; a
		// stored 24, for example, puts the thumb at 9.
		textSizeSeek.setProgress(mainPageSpinPref.getInt("sf_newsfontsize", 0) - 15);

		//***********************************************************
		// LISTENER FOR NEWS TEXT SIZE SEEK BAR	**** LISTENER ****
		//***********************************************************
		textSizeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Kept so onStopTrackingTouch can apply the last size set by onProgressChanged; it starts
			// at the stored size.
			int fontSize = mainPageSpinPref.getInt("sf_newsfontsize", 20);

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				Editor sharedPrefsEditor = mainPageSpinPref.edit();
				// Every move, whether made by the user or not, rewrites the stored size at once;
				// progress 7 saves and shows 22 sp.
				fontSize = progress + 15;
				sharedPrefsEditor.putInt("sf_newsfontsize", fontSize);
				sharedPrefsEditor.commit();

				fontSizeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			}

			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				// Reapplies on release the last size that onProgressChanged already set and
				// stored.
				fontSizeTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			}
		});		

		//********************************************************
		// LISTENER FOR THEME SPINNER		**** LISTENER ****
		//********************************************************
		spin.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				SharedPreferences themesPref = getActivity().getSharedPreferences("cnbcThemePref", Context.MODE_PRIVATE);
				Editor spinEditor = themesPref.edit();


				// Both branches store the position, so the index is written whether or not a value
				// existed before; positions follow the spinner's item order.
				if (themesPref.contains("cnbcthemes"))//cnbcThemePref
				{
					spinEditor.putInt("cnbcthemes", position);
					spinEditor.commit();
				}
				else
				{
					spinEditor.putInt("cnbcthemes", position);
					spinEditor.commit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//********************************************************
		// LISTENER FOR NEWS BUTTON		**** LISTENER ****
		//********************************************************
		Button newsListBtn = (Button) v.findViewById(R.id.newsListBtn);
		newsListBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new dialog and a new set of checkboxes are built on each press, so the boxes
				// show the flags as stored at that moment.
				final Dialog dialog = new Dialog(getActivity());

				dialog.setTitle("Select News Feeds...");


				LinearLayout news_layout = new LinearLayout(getActivity());	//This hold the save button
				LinearLayout checkbox_layout = new LinearLayout(getActivity());	//This holds all the checkboxes

				ScrollView news_sv = new ScrollView(getActivity());
				news_sv.addView(checkbox_layout);


				news_layout.setOrientation(LinearLayout.VERTICAL);
				checkbox_layout.setOrientation(LinearLayout.VERTICAL);

				Button saveNews = new Button(getActivity());

				saveNews.setText("SAVE");
				saveNews.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checklist, 0, 0, 0);
				saveNews.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.blackgradient));
				saveNews.setTextColor(Color.WHITE);
				saveNews.setTextSize(24);

				// Index 0 places the button above the scrolling checkbox list.
				news_layout.addView(saveNews,0);
				news_layout.addView(news_sv,1);

				dialog.setContentView(news_layout);
				dialog.show();

				saveNews.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Only dismisses the dialog: each checkbox change is committed as it
						// happens, so closing it by any means keeps the choices.
						dialog.dismiss();
					}
				});

				//get news feed names
				Resources resources = getResources();
				String[] newsfeednames = resources.getStringArray(R.array.newsFeed);

				NewsFeedSelectPref = getActivity().getSharedPreferences("NewsFeedSelectPref", Context.MODE_PRIVATE);

				for (int i=0; i < newsfeednames.length; i++ )
				{
					CheckBox cb = new CheckBox(getActivity());

					// Flags are keyed news0, news1 and so on by position in the newsFeed array; 1
					// means checked, and any other value or a missing key leaves the box
					// unchecked.
					int checkStatus = NewsFeedSelectPref.getInt("news" + String.valueOf(i), 0);

					// The tag carries the index so the listener can rebuild the key; tag 3, for
					// example, gives news3.
					cb.setTag(i);
					cb.setText(newsfeednames[i]);

					if(checkStatus == 1)
					{
						cb.setChecked(true);
					}
					else
					{
						cb.setChecked(false);
					}

					//********************************************************
					// LISTENER FOR NEWS FEED CHECK BOX	**** LISTENER ****
					//********************************************************
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) 
						{
							Editor editor = NewsFeedSelectPref.edit();

							if(isChecked)
							{
								editor.putInt("news" + buttonView.getTag(), 1);
								editor.commit();
							}
							else
							{
								editor.putInt("news" + buttonView.getTag(), 0);
								editor.commit();
							}
						}
					});

					// Boxes are added after dialog.show() and still appear, because the layout is
					// already the dialog's content.
					checkbox_layout.addView(cb,i);
				}
			}
		});

		//********************************************************
		// LISTENER FOR FIRST PAGE SPINNER		**** LISTENER ****
		//********************************************************
		fPSpin.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				SharedPreferences spinPref = getActivity().getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE);
				Editor spinEditor = spinPref.edit();

				// As with the theme spinner, both branches store the position under firstpagepref.
				if (spinPref.contains("firstpagepref"))
				{
					spinEditor.putInt("firstpagepref", position);
					spinEditor.commit();
				}
				else
				{
					spinEditor.putInt("firstpagepref", position);
					spinEditor.commit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.mainmenu, menu);
		// Removes icontext, the reload entry that CurrentMarketsFragment handles, because this
		// screen has nothing to reload.
		menu.removeItem(R.id.icontext);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.iexit) {		// Exit application
			getActivity().finish();
		}
		// Every item is reported as handled, but only exit does anything.
		return true;
	}
}
