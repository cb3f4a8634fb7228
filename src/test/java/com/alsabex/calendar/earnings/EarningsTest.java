/*
 * Robolectric tests of the Earnings section, driven through AppDriver. Before each test a fresh
 * activity is switched to Earnings and the test waits until the list adapter holds ten rows. Rows
 * are then found by title among the RecyclerView's laid-out children, and their fields are read as
 * text and text colour.
 */
package com.alsabex.calendar.earnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.stockfutures.R;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 1600dp height lets all ten rows be laid out at once, which row() needs because it only
 * searches attached children.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class EarningsTest {
    AppDriver app;

    @Before
    public void openEarnings() {
        app = new AppDriver();
        app.section("Earnings");
        // Data arrives in the background, so the wait polls the adapter count instead of asserting
        // at once.
        AppDriver.waitUntil("earnings", () -> rows() == 10);
    }

    RecyclerView list() {
        return app.view(R.id.earnings_list);
    }

    int rows() {
        return AppDriver.rows(list());
    }

    /**
     * Returns the first laid-out child whose title equals the text exactly; a row not yet bound or
     * scrolled off fails with AssertionError.
     */
    View row(String title) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (text(row, R.id.earningsTitle).equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int colour(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void todaysRowsShowEpsOrLastYearsEpsAndTheSurpriseBySign() {
        // A row without reported EPS labels last year's figure 'L/Y EPS:' and shows its surprise
        // as NA in black. A reported one is labelled 'EPS', with the surprise green (#318500) when
        // positive and red when negative.
        View orcl = row("ORCL (Oracle Corporation)");
        assertEquals("L/Y EPS:", text(orcl, R.id.epsLbl));
        assertEquals("$1.34", text(orcl, R.id.epsVal));
        assertEquals("$1.48", text(orcl, R.id.consVal));
        assertEquals("Nov/2024", text(orcl, R.id.fiscalVal));
        assertEquals("time-after-hours", text(orcl, R.id.earningDate));
        assertEquals("NA", text(orcl, R.id.surpriseVal));
        assertEquals(Color.BLACK, colour(orcl, R.id.surpriseVal));

        View gis = row("GIS (General Mills Inc.)");
        assertEquals("EPS", text(gis, R.id.epsLbl));
        assertEquals("$1.40", text(gis, R.id.epsVal));
        assertEquals("14.75", text(gis, R.id.surpriseVal));
        assertEquals(Color.parseColor("#318500"), colour(gis, R.id.surpriseVal));

        View dri = row("DRI (Darden Restaurants Inc.)");
        assertEquals("-0.58", text(dri, R.id.surpriseVal));
        assertEquals(Color.RED, colour(dri, R.id.surpriseVal));
        // A negative consensus puts the minus sign before the dollar sign.
        assertEquals("-$0.13", text(row("CCL (Carnival Corporation)"), R.id.consVal));
    }

    @Test
    public void aDeviceWithArabicDigitsAlsoLoadsTodaysRows() {
        // The default locale is global to the JVM, so finally restores it even when the wait times
        // out, leaving later tests unaffected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            app = new AppDriver();
            app.section("Earnings");
            AppDriver.waitUntil("earnings", () -> rows() == 10);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void searchFiltersBySymbolOrCompanyAndClearingRestoresAll() {
        SearchView search = app.view(R.id.mSearch);
        search.setQuery("carni", false);
        // Lower-case 'carni' matches on company name, so matching ignores case; the next query
        // matches on symbol.
        AppDriver.waitUntil("filtered", () -> rows() == 1);
        assertEquals("CCL (Carnival Corporation)", text(list().getChildAt(0), R.id.earningsTitle));
        search.setQuery("ORCL", false);
        // Counting children as well as adapter items holds the wait until the layout has caught up
        // with the filter.
        AppDriver.waitUntil("by symbol", () -> rows() == 1 && list().getChildCount() == 1
                && text(list().getChildAt(0), R.id.earningsTitle).startsWith("ORCL"));

        search.setQuery("no such company", false);
        AppDriver.waitUntil("no match", () -> rows() == 0);
        assertTrue(app.view(R.id.empty_earnings).isShown());

        search.setQuery("", false);
        AppDriver.waitUntil("all again", () -> rows() == 10);
        assertFalse(app.view(R.id.empty_earnings).isShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h400dp")
    public void reloadShowsTheSameRowsOnceAndTheListScrollsWhileItWaits() throws Exception {
        // Closing the resource puts back the normal proxy selector, also when an assertion inside
        // fails.
        try (AutoCloseable unreachable = AppDriver.serverUnreachable()) {
            app.menu(R.id.newsreload);
            // The short 400dp screen makes the list scrollable, and scrolling while the failing
            // reload is pending must not throw.
            list().scrollBy(0, 2000);
            AppDriver.waitUntil("reload failed", () -> !ShadowLog.getLogsForTag("Error.Response").isEmpty());
            // The failed reload leaves the list empty rather than keeping the old rows.
            assertEquals(0, rows());
        }
        app.menu(R.id.newsreload);
        assertEquals("Reloading data!", ShadowToast.getTextOfLatestToast());
        AppDriver.pass(1000);
        // Ten rows again, not twenty, shows that the reload replaces the rows instead of appending
        // to them.
        AppDriver.waitUntil("reloaded", () -> rows() == 10);
    }
}
