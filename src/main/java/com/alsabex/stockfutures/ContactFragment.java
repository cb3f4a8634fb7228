/*
 * Builds the contact screen from the contact layout. It shows a styled message, buttons that hand
 * off to other apps through intents (an email chooser and three web links), and buttons that open
 * the tutorial and license dialogs. onCreateView wires every listener once per view, and those
 * listeners run later using mActivity, which is set there. The fragment also joins the options
 * menu, dropping the reload entry and closing the activity on exit.
 */
package com.alsabex.stockfutures;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsabex.utilities.SimpleEula;
import com.alsabex.utilities.Welcome;

public class ContactFragment  extends Fragment {

	private Typeface tfOswald;
	/**
	 * Captured in onCreateView so the tutorial and license listeners can hand it to the dialogs
	 * they open.
	 */
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.contact, container, false);
		// Needed so onCreateOptionsMenu and onOptionsItemSelected below are called for this
		// fragment.
		setHasOptionsMenu(true);
		mActivity = getActivity();

		// Loaded from assets on every view creation and applied only to the message text.
		tfOswald = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Regular.ttf");

		final LinearLayout myLinLayout = (LinearLayout)v.findViewById(R.id.myContact);

		TextView contactMe = (TextView) v.findViewById(R.id.contactMe);
		// Html.fromHtml turns the br and font tags into line breaks and colored spans inside the
		// TextView.
		contactMe.setText(Html.fromHtml("Please don't hesitate to contact us with any displaying issues, requests and " +
				"feedback. <br> <font color='#91DAFF'>Please like us on Facebook and follow us on Twitter using the " +
				"buttons below!<br></font> "
				+ "<font color='#51FC73'>Thank you!!!</font> "
				));
		contactMe.setTypeface(tfOswald);

		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.relLayContact);

		Button btnSendEmail = (Button) v.findViewById(R.id.sendEmail);
		btnSendEmail.setText("");
		// setWidth and setHeight take pixels, so these buttons are 55 pixels square on any screen
		// density.
		btnSendEmail.setWidth(55);//55
		btnSendEmail.setHeight(55);//55

		Button btnOpenWeb = (Button) v.findViewById(R.id.openWeb);
		btnOpenWeb.setText("");
		btnOpenWeb.setWidth(55);//55
		btnOpenWeb.setHeight(55);//55

		// Built once and reused on every click, with recipient, subject and body prefilled; the
		// chooser lets the user pick which installed app sends it.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@examplemaker.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Stock Futures Application Inquiry");
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Enter feedback or issues here...");

		btnSendEmail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
			}});

		btnOpenWeb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each link button makes a fresh ACTION_VIEW intent on click, so the system opens
				// the address in whatever app handles it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.examplemaker.example/#!/contacts"));
				startActivity(i);
			}});

		Button btnFacebook = (Button) v.findViewById(R.id.facebook);
		btnFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://www.facebook.com/pages/ExampleMaker/100000000000000"));
				startActivity(i);
			}});

		Button btnTwitter = (Button) v.findViewById(R.id.twitter);
		btnTwitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://twitter.com/examplemaker"));
				startActivity(i);
			}});

		Button btnViewTutorial = (Button) v.findViewById(R.id.btnTutorial);
		btnViewTutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Welcome(mActivity, true).show();
			}});

		/** Displays End User License Agreement when button is clicked */
		Button btnViewEula = (Button) v.findViewById(R.id.btnEula);
		btnViewEula.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new SimpleEula(mActivity).showContactEula();
			}});

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The activity's inflater is used instead of the one passed in. The icontext entry is then
		// removed because CurrentMarketsFragment uses it to reload, and this page has nothing to
		// reload.
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.mainmenu, menu);
		menu.removeItem(R.id.icontext);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.iexit) {		// Exit application
			getActivity().finish();
		}
		// Returning true for any item marks it handled, so items other than exit are consumed with
		// no effect.
		return true;
	}
}
