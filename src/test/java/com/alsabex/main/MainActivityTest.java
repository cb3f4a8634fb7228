/*
 * Drives the launched app through its navigation sections and checks what each one leaves on
 * screen, using the shared driver to pick sections, find views and wait. Two tests walk the
 * sections in a fixed order on one activity. The exit test builds a fresh activity for each
 * section, because exiting finishes the first one. The tutorial test launches twice to check state
 * kept in shared preferences between launches.
 */
package com.alsabex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alsabex.stockfutures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void everySectionOpensItsScreenBelowTheActionBarWithTheAdPlaceholder() {
        AppDriver app = new AppDriver();
        assertTrue("futures tabs first", app.view(R.id.pager).isShown());
        // Each pair is a section title and the view id that proves its screen is up; 0 marks the
        // one section that is checked by its web page count instead. Futures comes last, so
        // returning to the tab pager from another section is also covered.
        Object[][] sections = {{"Markets", 0}, {"Portfolio", android.R.id.list}, {"News", R.id.swipe_news},
                {"Analysts", R.id.prev}, {"Calendar", R.id.cal_header}, {"Earnings", R.id.mSearch},
                {"Crypto", R.id.earnings_list}, {"Currency", R.id.currency_list}, {"Settings", R.id.cnbcTheme},
                {"Contact", R.id.contactMe}, {"Subscribe", R.id.subscriptionList}, {"Futures", R.id.pager}};
        for (Object[] section : sections) {
            app.section((String) section[0]);
            int id = (Integer) section[1];
            if (id == 0) {
                assertEquals(section[0] + " shows its page", 1, app.pages().size());
            } else {
                assertTrue(section[0] + " shows its screen", app.view(id).isShown());
            }
            // The title is checked on every pass, so the action bar must be renamed on each
            // switch, not only on the first visit.
            assertEquals(section[0], app.activity.getSupportActionBar().getTitle().toString());
            assertTrue(app.view(R.id.adView).isShown());
        }
    }

    @Test
    public void listsShownAgainHoldTheirRowsOnce() {
        AppDriver app = new AppDriver();
        // Each entry gives the section, its list view id and the exact row count expected;
        // Earnings and Crypto share one list id.
        Object[][] sections = {{"Earnings", R.id.earnings_list, 10}, {"Crypto", R.id.earnings_list, 12},
                {"Subscribe", R.id.subscriptionList, 3}};
        // Each section is visited twice, so a list that adds its rows again when shown again fails
        // the count on the second visit.
        for (int visit = 0; visit < 2; visit++) {
            for (Object[] section : sections) {
                app.section((String) section[0]);
                AppDriver.waitUntil(section[0] + " rows", () -> AppDriver.rows(app.view((Integer) section[1])) > 0);
                // After the first rows appear the driver lets a further second pass, so rows that
                // load late or twice are in the list before it is counted.
                AppDriver.pass(1000);
                assertEquals(section[0] + " visit " + visit, section[2], AppDriver.rows(app.view((Integer) section[1])));
            }
        }
    }

    @Test
    public void contactAndSubscribeOfferExitInTheirMenu() {
        for (String section : new String[] {"Contact", "Subscribe"}) {
            // A new driver is built for each section, because exiting finishes the activity and it
            // can't be reused.
            AppDriver app = new AppDriver();
            app.section(section);
            app.menu(R.id.iexit);
            assertTrue(section, app.activity.isFinishing());
        }
    }

    @Test
    public void tutorialShowsOncePerVersionAndEachLaunchIsCounted() {
        AppDriver first = new AppDriver();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertNotNull(tutorial);
        assertTrue(tutorial.isShowing());
        assertTrue(((TextView) tutorial.findViewById(R.id.tutorialText)).getText().toString().contains("Tutorial"));
        ((Button) tutorial.findViewById(R.id.skipTutBtn)).performClick();
        first.controller.pause().stop().destroy();

        // The second launch reuses the application and its preferences; the latest dialog is still
        // the skipped one, which shows that no new tutorial was opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.idle();
        assertSame("no tutorial on the second launch", tutorial, ShadowDialog.getLatestDialog());
        Context context = RuntimeEnvironment.getApplication();
        // Each launch adds one to this counter, so two launches give 2.
        assertEquals(2, context.getSharedPreferences("RateMyAppSF", 0).getLong("launch_count", 0));
    }
}
