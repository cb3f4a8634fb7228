/*
 * Shows a paged, expandable list of news items fetched from a remote aggregator, either for the
 * feeds the user has ticked in preferences or, when a quote name is passed in the arguments, for
 * that quote's feeds. onCreateView binds the list to an adapter over newsObjArrInAdapt and starts
 * GetAllNews, whose background step calls populateArrayWithData to build a JSON array of
 * source/url pairs, POST it through post, sendData and read, and parse the reply into newsObjArr.
 * onPostExecute then computes the page count and copies pages into the adapter list through
 * loadList, adding one page each time the list is scrolled to its end. When no feed is selected, a
 * checkbox dialog stores choices in preferences and reloads on dismiss.
 */
package com.alsabex.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alsabex.stockfutures.R;
import com.alsabex.utilities.CustomDialog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment {
	/**
	 * Set from the host activity in onAttach; attaching to an activity that does not implement the
	 * interface throws.
	 */
	OnNewsClickReturnActionListener mCallback;
	private String quoteName;
	Button doneCurrBtn;
	private Animation elevate_from_bottom;
	private Animation animSlideLeft;
	private Animation animRotate;
	private CustomDialog pDialog;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Set by populateArrayWithData on the background thread when the fetch or parse fails, then
	 * read and cleared in onPostExecute so the failure toast appears once per failed load.
	 */
	private boolean issue=false;
	/**
	 * increment is the number of pages currently shown, starting at 1; pageCount is recomputed
	 * after every load.
	 */
	private int pageCount, increment = 1;
	/**
	 * Only an initial value; onPostExecute overwrites it with the number of fetched items.
	 */
	public int TOTAL_LIST_ITEMS = 150;
	public int NUM_ITEMS_PAGE = 10;
	/**
	 * newsObjArr holds every parsed item, while newsObjArrInAdapt backs the adapter and holds only
	 * the visible prefix that loadList copies over.
	 */
	private ArrayList<NewsObject> newsObjArr = new ArrayList<NewsObject>();
	private ArrayList<NewsObject> newsObjArrInAdapt = new ArrayList<NewsObject>();
	NewsListAdapter caAdapt;
	ListView listView;
	private Handler handler;
	private boolean flipPage = true;
	View view;
	SharedPreferences NewsFeedSelectPref;
	/**
	 * Request body of the last load; an empty array after a load is what triggers the feed
	 * selection dialog.
	 */
	JSONArray filteredNewsList = new JSONArray();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		view = inflater.inflate(R.layout.news_list_fragment, container, false);
		elevate_from_bottom = AnimationUtils.loadAnimation(getActivity(),
				R.anim.elevate_from_bottom);
		animSlideLeft = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_from_left);
		animRotate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_around_center_point);
		SharedPreferences defaultSharedPref = getActivity().getSharedPreferences(
	            "mainPageSpinPref", Context.MODE_PRIVATE);
		
		// Seeds a default news font size of 20 only when none is stored, so an existing user
		// choice is kept.
		if(!defaultSharedPref.contains("sf_newsfontsize")) {
			Editor ed = defaultSharedPref.edit();
			int fontSize = 20;
			ed.putInt("sf_newsfontsize", fontSize);
			ed.commit();
		} 
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_news);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.black_reload,
				R.color.blue_reload, R.color.orange_reload, R.color.red_reload);

		listView = (ListView) view.findViewById(R.id.news_list);
		caAdapt = new NewsListAdapter(getActivity(),
				newsObjArrInAdapt);
		listView.setAdapter(caAdapt);
		// Arguments switch to quote mode: the upper-cased name is appended to each quote feed URL
		// and used in the action bar title, while an empty name selects the user's feed list.
		if(getArguments()!=null) {
			quoteName=getArguments().getString("quoteName").toUpperCase();
		} else
			quoteName="";
		// A view made anew starts paging at the first page.
		increment = 1;
		// Passing true makes onPreExecute show the blocking loading dialog instead of the swipe
		// spinner.
		new GetAllNews(true).execute();
		
		return view;
	}
	
	/**
	 * Runs on the background thread and rebuilds filteredNewsList and newsObjArr from scratch on
	 * each call. Every reply element must carry title, date, desc, link and source; a missing key
	 * throws JSONException, which stops parsing with the items read so far kept and sets issue.
	 */
	private void populateArrayWithData() {
		try {
			filteredNewsList = new JSONArray();
			newsObjArr.clear();
			if (quoteName.equals("")) {

				NewsFeedSelectPref = getActivity().getSharedPreferences(
						"NewsFeedSelectPref", Context.MODE_PRIVATE);
				String[] urls = getResources().getStringArray(
						R.array.newsFeedUrl);
				String[] urlsArr = getResources().getStringArray(
						R.array.newsFeed);
				// urls and urlsArr are parallel arrays, and preference key "news"+k equal to 1
				// marks feed k as selected; for example, if only news0 and news2 are 1, just
				// entries 0 and 2 are sent.
				for (int k = 0; k < urls.length; k++) {
					if (NewsFeedSelectPref.getInt("news" + k, 0) == 1) {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("source", urlsArr[k]);
						jsonObj.put("url", urls[k]);
						filteredNewsList.put(jsonObj);
					}
				}

			} else {
				String[] urls = getResources().getStringArray(
						R.array.quoteFeedsUrl);
				// In quote mode every quote feed is sent with an empty source, each URL suffixed
				// by the quote name, for example URL plus "ABC" for a quote passed as "abc".
				for (int k = 0; k < urls.length; k++) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("source", "");
					jsonObj.put("url", urls[k] + quoteName);
					filteredNewsList.put(jsonObj);
				}

			}
			// The reply must be a JSON array; post blocks this background thread until the whole
			// body has been read.
			final String jsonNews = post(
					"http://feeds.example/service/rssAggrV2.php",
					filteredNewsList);
			JSONArray jsonArrObj = new JSONArray(jsonNews);

			for (int i = 0; i < jsonArrObj.length(); i++) {

				String title = jsonArrObj.getJSONObject(i).getString(
						"title");
				String date = jsonArrObj.getJSONObject(i).getString("date");
				String desc = jsonArrObj.getJSONObject(i)
						.getString("desc");
				String link = jsonArrObj.getJSONObject(i)
						.getString("link");
				String source = jsonArrObj.getJSONObject(i).getString(
						"source");

				NewsObject newsObj = new NewsObject();
				// Html.fromHtml strips markup and decodes entities; newlines, non-breaking spaces
				// and object replacement characters are then turned into spaces before trimming,
				// so the text reads as one line.
				newsObj.setTitle(Html.fromHtml(title)
						.toString().replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC',' ').trim());
				newsObj.setDate(date);
				newsObj.setDescription(Html.fromHtml(desc).toString().replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC',' ')
						.trim());
				newsObj.setLink(link);
				newsObj.setSource(source);

				newsObjArr.add(newsObj);

			}
		} catch (JSONException je) {
			je.printStackTrace();
			issue = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			issue = true;
		} catch (IOException e) {
			e.printStackTrace();
			issue = true;
		} catch (NullPointerException nl) {
			nl.printStackTrace();
		}
	}

	/**
	 * Reveals a row's description and its two buttons by fixed child positions: the third child of
	 * the first RelativeLayout is the description, and the second RelativeLayout holds the link
	 * and report buttons. The row layout must keep that order or the casts fail.
	 */
	private void expandRow(View child, int position) {
		LinearLayout lay = (LinearLayout) child;
		RelativeLayout rl = (RelativeLayout) lay.getChildAt(0);
		TextView desc = (TextView) rl.getChildAt(2);
		RelativeLayout rel = (RelativeLayout) lay.getChildAt(1);
		Button linkBtn = (Button) rel.getChildAt(0);
		Button reportBtn = (Button) rel.getChildAt(1);
		desc.setVisibility(View.VISIBLE);
		linkBtn.setVisibility(View.VISIBLE);
		reportBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * init separates the first load, which shows a modal dialog, from refreshes, which show the
	 * swipe spinner and reset paging.
	 */
	class GetAllNews extends AsyncTask<String, String, Integer> {
		private boolean init=true;
		private GetAllNews(boolean init) {
			this.init=init;
			
		}
		
		@Override
		protected void onPreExecute() {
			if (init) {
				pDialog = new CustomDialog(getActivity());
				pDialog.setTitle("Loading...");
				pDialog.setIcon(R.drawable.ic_news);
				pDialog.setMessage("Loading Data. Please Wait...");
				pDialog.show();
				pDialog.setCancelable(false);
				pDialog.setCanceledOnTouchOutside(false);
			} else {
				// Resetting here means that after any refresh only the first page is shown again.
				increment=1;
				mSwipeRefreshLayout.setRefreshing(true);

			}

		}

		@Override
		protected Integer doInBackground(String... params) {
			populateArrayWithData();
			
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// pDialog is created only by an init task, so a refresh task checks the earlier dialog
			// and dismisses it if it is still showing.
			if (pDialog.isShowing())
				pDialog.dismiss();
			mSwipeRefreshLayout.setRefreshing(false);
			
			// No feeds selected: let the user pick some, then reload on dismiss
			if(filteredNewsList.length()<=0) {
				if(getActivity()!=null) {
					// SAVE only dismisses the dialog, because each checkbox writes its own
					// preference as soon as it is toggled.
					final Dialog dialog= new Dialog(getActivity());
					dialog.setTitle("Select News Feeds...");
					LinearLayout mainLay=new LinearLayout(getActivity());
					LinearLayout lay=new LinearLayout(getActivity());
					ScrollView scroll=new ScrollView(getActivity());
					scroll.addView(lay);
					mainLay.setOrientation(LinearLayout.VERTICAL);
					lay.setOrientation(LinearLayout.VERTICAL);
					
					
					Button doneBtn = new Button(getActivity());
					doneBtn.setText("SAVE");
					doneBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checklist, 0, 0, 0);
					doneBtn.setBackgroundDrawable(getActivity().getResources()
							.getDrawable(R.drawable.blackgradient));
					doneBtn.setTextColor(Color.WHITE);
					doneBtn.setTextSize(24);
					
					mainLay.addView(doneBtn);
					mainLay.addView(scroll);
					
					dialog.setContentView(mainLay);
					dialog.show();
					doneBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					String[] arr=getResources().getStringArray(R.array.newsFeed);
					NewsFeedSelectPref = getActivity().getSharedPreferences(
							"NewsFeedSelectPref", Context.MODE_PRIVATE);
					for(int i=0; i < arr.length;i++) {
						CheckBox newsBox=new CheckBox(getActivity());
						int z= NewsFeedSelectPref.getInt("news"+ i, 0);
						// The tag holds the feed index so the shared listener can write key
						// "news"+index.
						newsBox.setTag(i);
						newsBox.setText(arr[i]);
						if( z == 1)
							newsBox.setChecked(true);
						else
							newsBox.setChecked(false);
						newsBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								Editor ed=NewsFeedSelectPref.edit();
								if(isChecked)
								 {
									ed.putInt("news"+buttonView.getTag(), 1);
									ed.commit();
								 }
								else
								 {
									ed.putInt("news"+buttonView.getTag(), 0);
									ed.commit();
								 }
								
							}
						});
						
						// Any dismissal, whether by SAVE or by back, starts a refresh that
						// re-reads the saved selection.
						dialog.setOnDismissListener(new OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								new GetAllNews(false).execute();
								
							}
						});
						
						lay.addView(newsBox);
						
						
					}
					
				}
			}
			// doInBackground always returns 0, so this block runs after every load, failed ones
			// included.
			if (result == 0) {
				if (issue) {
					Toast.makeText(getActivity(),
							"Latest data could not be retrieved!" + " " + "Request timed out!" + " " + "Please try again!", Toast.LENGTH_LONG)
							.show();
					issue = false;
				}
				// Ceiling division: 23 items at 10 per page gives 2 + 1 = 3 pages, and 0 items
				// gives 0.
				TOTAL_LIST_ITEMS=newsObjArr.size();
				pageCount = TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE
						+ ((TOTAL_LIST_ITEMS % NUM_ITEMS_PAGE == 0) ? 0 : 1);
				// Shows pages 1 through increment, which is 1 after onCreateView or a refresh.
				loadList(increment);

				// The listeners are set again after each load, replacing those from the previous
				// one.
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						NewsObject selectedObj = (NewsObject) listView
								.getItemAtPosition(position);

						// Toggles the item's expand flag and notifies the adapter so the rows are
						// drawn again with the new state.
						if (selectedObj.isExpand())
							selectedObj.setExpand(false);
						else {
							selectedObj.setExpand(true);

						}
						caAdapt.notifyDataSetChanged();

					}
				});

				// Load the next page once the last row is fully visible
				listView.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScroll(AbsListView arg0,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (listView != null) {
							if (listView.getAdapter() != null) {
								if (listView
										.getChildAt(listView
												.getChildCount() - 1) != null) {
									// Both the last adapter position must be visible and the last
									// child's bottom must lie within the list's height. With 20
									// items shown and position 19 fully visible, increment becomes
									// 3 and loadList(3) shows up to 30 items.
									if ((listView.getLastVisiblePosition() == listView
											.getAdapter().getCount() - 1)
											&& (listView
													.getChildAt(listView
															.getChildCount() - 1)
													.getBottom() <= listView
													.getHeight())) {
										increment++;
										loadList(increment);

									}

								}
							}
						}

					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}
				});
				mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetAllNews(false).execute();
					}
				});
			}
		}
	}

	// Shows the first number * NUM_ITEMS_PAGE items
	private void loadList(int number) {
		// The page's first index must be below the item count: with 23 items, number 3 gives 20 <
		// 23 and shows all 23, while number 4 gives 30 and leaves the list unchanged. With zero
		// items even number 1 fails, so the adapter keeps its previous items.
		if (((number - 1) * NUM_ITEMS_PAGE) < newsObjArr.size()) {
			newsObjArrInAdapt.clear();
			flipPage = false;
			for (int i = 0; i < number * NUM_ITEMS_PAGE
					&& i < newsObjArr.size(); i++) {
				newsObjArrInAdapt.add(newsObjArr.get(i));
			}
			caAdapt.notifyDataSetChanged();
			flipPage = true;
		}

	}
	
	/**
	 * Sends arr's string form as the JSON body and returns the whole response. The keepAlive
	 * property turns off connection reuse for the whole process, and a non-success status makes
	 * getInputStream throw IOException.
	 */
	public String post(String url, Object arr) throws IOException {
		System.setProperty("http.keepAlive", "false");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		sendData(conn, arr);
		return read(conn.getInputStream());
	}

	
	/**
	 * Joins lines without separators, so line breaks in the reply are dropped.
	 */
	private String read(InputStream in) throws IOException {
		BufferedReader read = null;
		try {
			read = new BufferedReader(new InputStreamReader(in));
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = read.readLine()) != null)
				sb.append(line);
			// The explicit close covers the normal path, and closeQuietly in finally still closes
			// the reader when readLine throws.
			read.close();
			return sb.toString();
		} finally {
			closeQuietly(read);
		}
	}
	
	protected void sendData(HttpURLConnection conn, Object data) throws IOException {
		
		DataOutputStream wr = null;
		try {
			wr = new DataOutputStream(conn.getOutputStream ());
		    wr.writeBytes (data.toString());
		    wr.flush();
		    wr.close();
		} finally {
			closeQuietly(wr);
		}
	}
	
	/**
	 * Accepts null for a stream that was never opened and swallows close failures, so cleanup
	 * never hides the result or the original exception.
	 */
	protected void closeQuietly(Closeable c) {
	      if (c!=null) {
	         try {
	            c.close();
	         }
	         catch (IOException ex) {

	         }
	      }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuInflater mi = getActivity().getMenuInflater();
		mi.inflate(R.menu.newsmenu, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, unknown ones included.
		switch (item.getItemId()) {
		case R.id.newsexit:
			getActivity().finish();
			break;
		case R.id.newsreload:
			new GetAllNews(false).execute();
			break;
		}
		return true;
	}

	public interface OnNewsClickReturnActionListener {
		public void OnNewsClickReturn();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnNewsClickReturnActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnNewsClickReturnActionListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Assumes the host is an AppCompatActivity; the title names the quote in quote mode.
		ActionBar mAction = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		if (mAction != null) {
			if (!quoteName.equals(""))
				mAction.setTitle(quoteName + " News");
			else
				mAction.setTitle("News");

		}
	}

}
