package com.alsabex.stockfutures;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Shows the remote stock futures page in a WebView, or a local notice when no Wi-Fi or mobile
 * network is active.
 */
public class CurrentMarketsFragment extends Fragment {

	WebView mWebView;
	private String data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		View v = drawUI();
		return v;
	}

	private WebView drawUI()
	{

		// Only supplies a Context for the widgets below; it is never added to the layout.
		View v = new View(getActivity());

		TextView tv = new TextView(v.getContext());
		tv.setText("Current");

		// A view made again replaces the WebView of the last one, which is released here.
		if (mWebView != null) mWebView.destroy();
		mWebView = new WebView(v.getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of opening a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setVerticalScrollBarEnabled(false); 
		mWebView.setHorizontalScrollBarEnabled(false); 

		// Alpha 1 out of 255 leaves the background almost fully transparent.
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

		// Loaded only when checkNetworkConnection returns false.
		data = "<HTML><HEAD></HEAD><BODY><CENTER><FONT SIZE = 5><BR><BR><BR>" +
				"<font color='#2E67D1'>" +
				"Seems like there is no internet connection available." +
				"<BR> " +
				"<br>" +
				"<font color='#2E67D1'>" +
				"Please refresh the application when internet connection is back up." +
				"<BR><br> " +
				"<font color=green>" +
				"Thank you !</center></body></html>";

		//If the application is connected to the internet
		if(checkNetworkConnection() == true)
		{
			// displays the stock futures page
			mWebView.loadUrl("http://examplemaker.example/stockfutures/0314real.php");
		}
		else
		{
			// Let the user know that there is no internet connection available
			mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		}
		return mWebView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.mainmenu, menu);
		super.onCreateOptionsMenu(menu, menuInflater);  
	}

	@Override
	/** Clean up the WebView */
	public void onDestroy()
	{
		// mWebView is assigned only in drawUI, so this relies on onCreateView having run.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.icontext: 	// Stock Futures Text Feeds
		{
			Toast.makeText(getActivity(), "Reloading data!", Toast.LENGTH_LONG).show();
			// The notice shown offline gives way to the page once the network is back.
			if (!URLUtil.isNetworkUrl(mWebView.getUrl()) && checkNetworkConnection())
				getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();
			else
				mWebView.reload();

			break;
		}
		case R.id.iexit: 		// Exit application
			getActivity().finish();
			break;
		}
		return true;
	}

	/** Returns true if we have a connection, false if not */
	public boolean checkNetworkConnection() 
	{
		// Only an active Wi-Fi or mobile network counts; a null manager, no active network or any
		// other network type gives false.
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isMobile = false;
		boolean isWifi = false;

		if (cm != null)
		{
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) 
			{
				isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
				isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
				if (isWifi) 
				{
					return true;
				}
				else if (isMobile) 
				{
					return true;
				}
			}
		}
		return false;
	}
}
