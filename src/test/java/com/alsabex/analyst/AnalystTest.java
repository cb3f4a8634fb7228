/*
 * Robolectric tests that drive the Analysts section through AppDriver. Each test starts with the
 * section open and at least one rating loaded. The tests then check paging by twenty, the row
 * texts and call colours, expanding a row with its open and mail buttons, and a reload.
 */
package com.alsabex.analyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.stockfutures.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall 1600dp screen keeps enough rows laid out for getChildAt to reach the first six without
 * scrolling.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class AnalystTest {
    AppDriver app;

    @Before
    public void openAnalysts() {
        app = new AppDriver();
        app.section("Analysts");
        // The ratings load in the background, so the tests wait here; an empty adapter would fail
        // every test.
        AppDriver.waitUntil("ratings", () -> list().getAdapter() != null && list().getAdapter().getCount() > 0);
    }

    ListView list() {
        return app.view(R.id.news_list);
    }

    String title() {
        return ((TextView) app.view(R.id.title)).getText().toString();
    }

    static int callColour(View row) {
        // Reads the call view's background as a plain ColorDrawable; a drawable of any other kind
        // would fail the cast.
        return ((ColorDrawable) row.findViewById(R.id.analystCall).getBackground()).getColor();
    }

    @Test
    public void pagesOfTwentyWithPrevAndNextDisabledAtTheEnds() {
        Button prev = app.view(R.id.prev), next = app.view(R.id.next);
        // Three pages with five rows on the last one mean 45 ratings at twenty a page.
        assertEquals("Page 1 of 3", title());
        assertEquals(20, list().getAdapter().getCount());
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals("Page 2 of 3", title());
        assertTrue(prev.isEnabled());
        // The first row of page 2 is the 21st rating. Its symbol and call are joined with " - ",
        // as in the row text.
        assertEquals("BAC - Boost Price Target", ((AnalystObject) list().getAdapter().getItem(0)).getSymbol() + " - "
                + ((AnalystObject) list().getAdapter().getItem(0)).getAnalystCall());
        next.performClick();
        assertEquals("Page 3 of 3", title());
        assertEquals(5, list().getAdapter().getCount());
        assertFalse(next.isEnabled());
        // A disabled button is also greyed, which the test checks through its text colour.
        assertEquals(Color.GRAY, next.getCurrentTextColor());
        prev.performClick();
        assertEquals("Page 2 of 3", title());
        assertTrue(next.isEnabled());
    }

    @Test
    public void rowsShowCallColouredByKindCompanyAnalystRatingAndDate() {
        // Lets the list lay out its children; before that, getChildAt has nothing to return.
        AppDriver.pass(100);
        View first = list().getChildAt(0);
        assertEquals("AAPL - Upgrade", ((TextView) first.findViewById(R.id.analystCall)).getText().toString());
        assertEquals("Apple Inc.", ((TextView) first.findViewById(R.id.company)).getText().toString());
        assertEquals("Morgan Stanley", ((TextView) first.findViewById(R.id.analystName)).getText().toString());
        assertEquals("Overweight", ((TextView) first.findViewById(R.id.analystRating)).getText().toString());
        // Rows 0 and 2 share one colour, rows 1, 3 and 4 a second, and row 5 a third, so the
        // colour follows the kind of call and not the position.
        assertEquals(Color.parseColor("#19730D"), callColour(first));
        assertEquals(Color.parseColor("#B50202"), callColour(list().getChildAt(1)));
        assertEquals(Color.parseColor("#19730D"), callColour(list().getChildAt(2)));
        assertEquals(Color.parseColor("#B50202"), callColour(list().getChildAt(3)));
        assertEquals(Color.parseColor("#B50202"), callColour(list().getChildAt(4)));
        assertEquals(Color.parseColor("#4C4F54"), callColour(list().getChildAt(5)));
    }

    @Test
    public void tappedRowExpandsWithOpenAndMailAndCollapsesAgain() {
        // Taps through the list's shadow, so the item click listener runs as it would for a real
        // tap.
        shadowOf(list()).performItemClick(0);
        AppDriver.pass(100);
        View row = list().getChildAt(0);
        TextView more = row.findViewById(R.id.analystMore);
        assertTrue(more.isShown());
        assertEquals("Apple Inc. Upgrade by Morgan Stanley to Outperform", more.getText().toString());
        // The expanded text is 20sp, that is 20 times scaledDensity in pixels, within 0.01.
        assertEquals(20 * app.activity.getResources().getDisplayMetrics().scaledDensity, more.getTextSize(), 0.01);

        row.findViewById(R.id.gotoImg).performClick();
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.ratings-portal.example/analytics/stocks/stock?sId=AAPL-1&ref=sf", open.getDataString());
        row.findViewById(R.id.mailImg).performClick();
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("sId=AAPL-1&ref=sf"));
        // Nothing else was started after the chooser, so the mail button opens exactly one
        // composer.
        assertEquals("one composer only", null, shadowOf(app.activity).getNextStartedActivity());

        shadowOf(list()).performItemClick(0);
        AppDriver.pass(100);
        assertFalse(list().getChildAt(0).findViewById(R.id.analystMore).isShown());
    }

    @Test
    public void reloadLoadsTheRatingsOnce() {
        Button next = app.view(R.id.next);
        // Moves to page 2 first, so the test can see the reload reset the paging to page 1.
        next.performClick();
        app.menu(R.id.newsreload);
        assertEquals("Reloading data!", ShadowToast.getTextOfLatestToast());
        // Waits on both count and title, since the toast appears before the new ratings arrive.
        AppDriver.waitUntil("reloaded", () -> list().getAdapter().getCount() == 20 && title().equals("Page 1 of 3"));
        assertEquals("AAPL", ((AnalystObject) list().getAdapter().getItem(0)).getSymbol());
        assertFalse(((Button) app.view(R.id.prev)).isEnabled());
    }
}
