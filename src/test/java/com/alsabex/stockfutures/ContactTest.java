/*
 * Checks the Contact section: each contact button must start the right intent, and the tutorial
 * and agreement buttons must open their dialogs. tap clicks a button and returns the next intent
 * the activity started, so each call sees only the intent its own click produced.
 */
package com.alsabex.stockfutures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ContactTest {

    /**
     * Returns null if the click started nothing, which then fails the assertions made on the
     * result.
     */
    Intent tap(AppDriver app, int button) {
        app.view(button).performClick();
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void mailWebFacebookAndTwitterStartTheirIntents() {
        AppDriver app = new AppDriver();
        app.section("Contact");
        // Mail goes through a chooser that wraps a send intent; the send intent's first recipient
        // is the contact address.
        Intent chooser = tap(app, R.id.sendEmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@examplemaker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("http://www.examplemaker.example/#!/contacts", tap(app, R.id.openWeb).getDataString());
        assertEquals("https://www.facebook.com/pages/ExampleMaker/100000000000000", tap(app, R.id.facebook).getDataString());
        // The web and social buttons each start a view intent whose data is a fixed address.
        Intent twitter = tap(app, R.id.twitter);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/examplemaker", twitter.getDataString());
    }

    @Test
    public void tutorialOpensEvenWhenSeenAndEulaShowsTheAgreement() {
        // The welcome flag is set to true before launch. The button's dialog is told apart from
        // any earlier one by comparing it with the latest dialog taken before the click.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("welcome_48", true).commit();
        AppDriver app = new AppDriver();
        Dialog before = ShadowDialog.getLatestDialog();
        app.section("Contact");
        app.view(R.id.btnTutorial).performClick();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial != before && tutorial.isShowing());
        assertTrue(tutorial.findViewById(R.id.tutorialText).isShown());
        tutorial.dismiss();

        app.view(R.id.btnEula).performClick();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("End User License Agreement", shadowOf(eula).getTitle().toString());
        assertEquals(app.activity.getString(R.string.eula), shadowOf(eula).getMessage().toString());
        // Pressing the positive button and then idling must close the agreement dialog.
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(eula.isShowing());
    }
}
