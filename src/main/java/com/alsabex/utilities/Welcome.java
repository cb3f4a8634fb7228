/*
 * Shows a full-screen, six-page tutorial dialog the first time each app version is launched, or
 * whenever the caller forces it. show() checks a per-version flag in the default shared
 * preferences, builds the dialog and sets the first page; Next steps countNext through the
 * parallel text and image arrays, and on the last page hides itself and widens Skip into a Close
 * button. Only tapping Skip (or Close) stores the flag, so dismissing with Back leaves the
 * tutorial to reappear.
 */
package com.alsabex.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.stockfutures.R;

public class Welcome {
  
    /**
     * Joined with the version code to form the preference key, so a new version code shows the
     * tutorial again.
     */
    private String WELCOME_PREFIX = "welcome_";
    /**
     * Index of the page on screen, shared by both arrays; valid values are 0 to 5.
     */
    private int countNext = 0;
    private Activity mActivity;
    /**
     * When true the tutorial is shown even if this version's flag is already set.
     */
    boolean showFromContact = false;
    /**
     * Parallel to tutText: entry i of each is shown together as page i.
     */
    final int[] imageRes = { R.drawable.tut1, R.drawable.tut2, R.drawable.tut3, R.drawable.tut4, R.drawable.tut5, R.drawable.tut6};
    
    final String[] tutText = {"<b><font size='14px' color='#08C9FF'>This Tutorial will show you how to perform some actions around the app.</b></font>",
    		
                                    "<b><font size='14px' color='#08C9FF'>To add new quotes, tap the device menu button</font>",
                                    
                                    "<b><font size='14px' color='#08C9FF'>You can add a single quote or multiple quotes by separating them with a comma.</font>",
                                    
                                    "<b><font size='14px' color='#08C9FF'>Tap on quotes for more details or on the news icon</font>",
                                    
                                    "<b><font size='14px' color='#08C9FF'>Select news feeds from the Settings menu item.</font>",
                                    
                                    "<b><font size='14px' color='#08C9FF'>To read more tap on the news. To flip pages tap Prev/Next</font>"};
    
    Dialog dialog;
    TextView text;
    Button btnNext;
    Button skip;
    ImageView tutorialImg;
    private Typeface tfOswald;
    
    public Welcome(Activity mActivity, boolean showFromContact) {
        this.mActivity=mActivity;
        this.showFromContact=showFromContact;
    }
    
    /**
     * Returns null when the package name is not found, after printing the stack trace.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }
    
  public void show() {
        
        PackageInfo versionInfo = getPackageInfo();

        // For example a versionCode of 12 gives the key "welcome_12".
        final String welcomeScreenShownPref = WELCOME_PREFIX + versionInfo.versionCode;
        
        // Check if 'welcome' screen has been shown in the past
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        boolean welcomeScreenShown = prefs.getBoolean(welcomeScreenShownPref, false);
        
        if (!welcomeScreenShown || showFromContact) {
            tfOswald = Typeface.createFromAsset(mActivity.getAssets(),"fonts/Oswald-Regular.ttf");
            dialog=new Dialog(mActivity);
            // The no-title feature must be requested before setContentView, which Android enforces
            // for dialogs.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.welcome_screen);
        	dialog.setTitle("Welcome to Stock Futures PRO!");
            dialog.setCancelable(true);
        
           // Copies the window's current attributes so only width and height are overridden to
           // fill the screen.
           WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
           lp.copyFrom(dialog.getWindow().getAttributes());
           lp.width = WindowManager.LayoutParams.MATCH_PARENT;
           lp.height = WindowManager.LayoutParams.MATCH_PARENT;
           dialog.getWindow().setAttributes(lp);
            
            text=((TextView) dialog.findViewById(R.id.tutorialText));
            text.setText(Html.fromHtml(tutText[0]));
            text.setTypeface(tfOswald);
            
            
            tutorialImg=((ImageView) dialog.findViewById(R.id.tutorial1));
            
            // Page 0 is set here; Next only ever moves forward from it.
            Drawable draw = mActivity.getResources().getDrawable(imageRes[0]);
            tutorialImg.setImageDrawable(draw);
            
            skip = ((Button) dialog.findViewById(R.id.skipTutBtn));
            skip.setTypeface(tfOswald);
            skip.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                            // Writing the flag here is what stops the tutorial on later launches
                            // of this version.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(welcomeScreenShownPref, true);
                            editor.commit();
                            dialog.dismiss();
                    }
            });
            
            btnNext = ((Button) dialog.findViewById(R.id.nextTutBtn));
            btnNext.setTypeface(tfOswald);
            btnNext.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                            // Starting from 0, the fifth tap moves to page 5 and then also runs
                            // the last-page block below in the same click; further taps skip this
                            // block.
                            if (countNext<5) {
                                countNext+=1;
                                
                                text.setText(Html.fromHtml(tutText[countNext]));
                                // The old image is cleared before the next one is loaded and set.
                                tutorialImg.setImageDrawable(null);
                                Drawable draw = v.getResources().getDrawable(imageRes[countNext]);
                                tutorialImg.setImageDrawable(draw);
                            }
                            
                            // Last page: Next is hidden and Skip grows to the full screen width
                            // with a 700 ms horizontal scale from half to full size, relabelled
                            // CLOSE but keeping its listener, so tapping it also stores the flag.
                            if (countNext==5) {
                            	DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
                                int screenWidth = metrics.widthPixels;
                                int screenHeight = metrics.heightPixels;
                             
                                v.setVisibility(View.GONE);
                                int animDuration=700;
                            	TranslateAnimation transSkip = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,-0.6f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f ); 
                            	ScaleAnimation scaleAnim = new ScaleAnimation(
                            	  0.50f,  // Start X
                            	  1.00f, // End X
                            	  1.0f,   // Start Y
                            	  1.0f);  // End Y

                            	scaleAnim.setDuration(animDuration);
                            	// Fill-after keeps the button at its final scale once the
                            	// animation ends.
                            	scaleAnim.setFillAfter(true);
                            	skip.setWidth(screenWidth);
                            	skip.startAnimation(scaleAnim);
                            	skip.setText("CLOSE");
                            }
                    }
            });
            dialog.show();
        }
  }
}
