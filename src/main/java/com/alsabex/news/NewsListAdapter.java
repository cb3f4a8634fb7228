/*
 * Binds a list of NewsObject items to news_row views for a list widget and reuses rows through a
 * ViewHolder cached in each view's tag. getView sets the texts, fonts and font size, then shows or
 * hides the description and the two buttons from the item's isExpand flag. The buttons open the
 * item's link in a viewer or share it through a send chooser. Clicks act on the adapter's list
 * through the position captured at bind time, so the list must not shrink while rows are shown.
 */
package com.alsabex.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.stockfutures.R;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<NewsObject> newsList;
	private LayoutInflater layoutInflate;
    private Typeface typeFace;
    private Typeface tfRoboto;
	private Context context;
	public static boolean updateMode = false;
    SharedPreferences mainPageSpinPref;
	
	
	/**
	 * Keeps the given list itself rather than a copy, so changes to it show after
	 * notifyDataSetChanged. Both typefaces are loaded once here instead of on every bind.
	 */
	public NewsListAdapter(Context aContext, ArrayList<NewsObject> results){
		this.newsList = results;
		layoutInflate = LayoutInflater.from(aContext);
		context = aContext;
		typeFace = Typeface.createFromAsset(aContext.getAssets(), "fonts/PT_Sans-Web-Regular.ttf");
		tfRoboto = Typeface.createFromAsset(aContext.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        mainPageSpinPref = context.getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE);

	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null){
			convertView = layoutInflate.inflate(R.layout.news_row, null);
			
			holder = new ViewHolder();
			
			holder.newsTitleText = (TextView) convertView.findViewById(R.id.newsTitleText);
            // Font size is read only when a row is first inflated; recycled rows keep the size
            // they were given then. If "sf_newsfontsize" is missing, the size is 0.
            holder.newsTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,  mainPageSpinPref.getInt("sf_newsfontsize", 0));
			holder.newsDescText = (TextView) convertView.findViewById(R.id.newsDescText);
            holder.newsDescText.setTextSize(TypedValue.COMPLEX_UNIT_SP,  mainPageSpinPref.getInt("sf_newsfontsize", 0));

			holder.newsDateText = (TextView) convertView.findViewById(R.id.newsDateText);
			holder.newsSourceText = (TextView) convertView.findViewById(R.id.newsSourceText);
			holder.gotoImg = (Button) convertView.findViewById(R.id.gotoImg);
			holder.mailImg = (Button) convertView.findViewById(R.id.mailImg);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
			
		}
		
		
		// Title, date, source and description must be non-null, or toString throws while binding.
		holder.newsTitleText.setText(newsList.get(position).getTitle().toString());
		holder.newsDateText.setText(newsList.get(position).getDate().toString().toUpperCase());
		holder.newsSourceText.setText(newsList.get(position).getSource().toString().toUpperCase());
		holder.newsDescText.setText(newsList.get(position).getDescription().toString());

		holder.newsTitleText.setTypeface(typeFace);
		holder.newsDescText.setTypeface(typeFace);
		holder.newsDateText.setTypeface(tfRoboto);
		holder.newsSourceText.setTypeface(tfRoboto);
		// The text views are made non-focusable so that the row itself can still take item clicks.
		// Only the two buttons stay clickable.
		holder.newsTitleText.setFocusable(false);
		holder.newsDescText.setFocusable(false);
		holder.newsDateText.setFocusable(false);
		holder.newsSourceText.setFocusable(false);
		holder.gotoImg.setFocusable(false);
		holder.mailImg.setFocusable(false);
		holder.newsTitleText.setClickable(false);
		holder.newsDescText.setClickable(false);
		holder.newsDateText.setClickable(false);
		holder.newsSourceText.setClickable(false);
		holder.gotoImg.setClickable(true);
		holder.mailImg.setClickable(true);
		
		// Listeners are reattached on each bind because a recycled view still holds the previous
		// item's listener. The final position captured here ties each click to the current item.
		holder.mailImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL holds one empty address, so the user picks the recipient in the mail
				// app. Html.fromHtml turns the assembled markup into styled text for the body.
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
				i.putExtra(Intent.EXTRA_SUBJECT, "I just saw this on Stock Futures for Android");
				i.setType("plain/text");
				i.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(newsList.get(position).getDescription()
								+ "<br><br> Click link below to read the article: <br>"
								+ newsList.get(position).getLink().toString()
								+ "<br><br> To download Stock Futures for your device go to:"
								+ "<br><a href='http://app-maker.example/'>Stock Futures</a>"));
				context.startActivity(Intent.createChooser(i,
						"Send your email in:"));
				
			}
		});
		
		holder.gotoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any failure is caught and shown as a toast, such as a null link or no app that
				// can view the URI.
				try{
				Uri uri = Uri.parse(newsList.get(position).getLink().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
				}catch(Exception e){
					Toast.makeText(context,	"There was an issue opening this webpage.", Toast.LENGTH_LONG).show();
				}
			}
		});	
		
		// Visibility must be set in both branches, since a recycled view keeps whatever state its
		// last item left.
		if (newsList.get(position).isExpand()){
			holder.newsDescText.setVisibility(TextView.VISIBLE);
			holder.gotoImg.setVisibility(View.VISIBLE);
			holder.mailImg.setVisibility(View.VISIBLE);
		}else {
			holder.newsDescText.setVisibility(TextView.GONE);
			holder.gotoImg.setVisibility(View.GONE);
			holder.mailImg.setVisibility(View.GONE);
		}
		
		holder.position = position;
		return convertView;
		
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Needs v's tag to be a ViewHolder, as set in getView; any other view fails the cast.
		ViewHolder holder = (ViewHolder)v.getTag();
		
		holder.newsDescText.setVisibility(TextView.VISIBLE);
		notifyDataSetChanged();
		
	}
	
	
	/**
	 * Caches a row's child views so binding skips findViewById. The position field records which
	 * item the row last showed.
	 */
	static class ViewHolder{
		int position;
		
		TextView newsTitleText;
		TextView newsDescText;
		TextView newsDateText;
		TextView newsSourceText;
		Button gotoImg;
		Button mailImg;
		
		
	}
	
}
