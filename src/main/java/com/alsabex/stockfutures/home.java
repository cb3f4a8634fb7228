/*
 * Shows a bare activity whose whole content is one TextView reading Home, built in code without a
 * layout file.
 */
package com.alsabex.stockfutures;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

	/**
	 * Activity that shows a "Home" TextView.
	 */
	public class home extends Activity {
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        TextView tv = new TextView(this);
	        tv.setText("Home");
	        setContentView(tv);
	    }
	}
