/*
 * Shows one remote quotes page in a WebView built in code, or an HTML notice instead when no Wi-Fi
 * or mobile network is active. onCreateView turns on the options menu and returns the view that
 * drawUI builds, and drawUI asks checkNetworkConnection which content to load. The menu either
 * finishes the host activity or reloads, and a reload from the notice rebuilds the whole view so
 * drawUI can choose the page again.
 */
package com.alsabex.stockfutures.futures;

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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alsabex.stockfutures.R;

public class BloomFragment extends Fragment {





    /**
     * Replaced by every drawUI call, so the reload item acts on the view this fragment last
     * returned.
     */
    WebView mWebView;





    private String data;



    public BloomFragment() {

        // Required empty public constructor
    }







    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);


        return drawUI();
    }





    private WebView drawUI(){

        // Never shown; it only supplies the activity context that the WebView is created with.
        View rootView = new View(getActivity());

        mWebView = new WebView(rootView.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript


        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // A plain WebViewClient makes links the page follows load inside this view instead of
        // being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);



        // An alpha of 1 out of 255 leaves the background almost fully transparent.
        mWebView.setBackgroundColor(Color.argb(1,0,0,0));



        data = "<HTML><HEAD></HEAD><BODY><CENTER><FONT SIZE = 5><BR><BR><BR><font color='#2E67D1'>Seems like there is no internet connection available.<BR> <br><font color='#2E67D1'>Please refresh the application when internet connection is back up.<BR><br> <font color=green>Thank you !</center></body></html>";



        // Only an active Wi-Fi or mobile network counts as online; every other case shows the
        // notice.
        if(checkNetworkConnection()==true){


            mWebView.loadUrl("http://quotes.example/feed/0314bloom.php");


        }

        else{


            // With a null base URL the notice is local HTML, so the view's URL is not http or
            // https, which the reload item relies on.
            mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);



        }



        return mWebView;
    }




    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {


        inflater = getActivity().getMenuInflater();

        // Each page in the pager inflates this same menu; the state pager adapter hides the menus
        // of pages that are not current.
        inflater.inflate(R.menu.mainmenu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        // Every item id, matched or not, ends by returning true, which marks the selection as
        // handled.
        switch (item.getItemId()) {



            case R.id.iexit:
                getActivity().finish();
                break;


            case R.id.icontext:



                // When the view holds a non-network URL, such as the notice, and the network is
                // up, detach and attach run onCreateView again so drawUI loads the page; in every
                // other case reload repeats the last load, the notice included.
                Toast.makeText(getActivity(), "Reloading data!", Toast.LENGTH_LONG).show();

                // The notice shown offline gives way to the page once the network is back.
                if (!URLUtil.isNetworkUrl(mWebView.getUrl()) && checkNetworkConnection())
                    getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();
                else
                    mWebView.reload();


                break;


            default:


        }

        return true;
    }




    /**
     * Returns true only when the active network is Wi-Fi or mobile; a missing connectivity
     * service, no active network, or any other network type gives false. It calls getActivity, so
     * the fragment must be attached.
     */
    public boolean checkNetworkConnection(){

        boolean wifiAvailable=false;

        boolean mobileAvailable=false;


        ConnectivityManager conxManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if(conxManager != null){


            NetworkInfo activeNetwork = conxManager.getActiveNetworkInfo();

            if(activeNetwork!=null){

                if(activeNetwork.getType()==ConnectivityManager.TYPE_WIFI){

                    wifiAvailable=true;

                }


                if(activeNetwork.getType()==ConnectivityManager.TYPE_MOBILE){


                    mobileAvailable=true;


                }

            }


            if(wifiAvailable ==true){

                return true;

            }



            if(mobileAvailable==true){



                return true;

            }



        }
        return false;
    }
}
