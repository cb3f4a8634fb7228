/*
 * Exercises the Portfolio section: adding symbols, the messages for bad input, offline refresh
 * from stored rows, deletion in edit mode, the detail screen and a row's news. Each test starts
 * from an empty portfolio that has finished loading. It compares what the list draws with what
 * QuotesDataDAO holds in the database. Rows are found by their title text, not their position, and
 * waits poll until the adapter and the drawn list agree.
 */
package com.alsabex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.stockfutures.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PortfolioTest {
    AppDriver app;

    @Before
    public void openPortfolio() {
        app = new AppDriver();
        app.section("Portfolio");
        AppDriver.waitUntil("portfolio loaded", () -> app.view(R.id.empty).isShown());
    }

    ListView list() {
        return app.view(android.R.id.list);
    }

    void waitForRows(int count) {
        // Both counts must match: the adapter may already hold the rows while the list has not
        // drawn them yet, and the row lookups below read drawn children.
        AppDriver.waitUntil(count + " rows", () -> list().getAdapter() != null && list().getAdapter().getCount() == count
                && list().getChildCount() == count);
    }

    View row(String symbol) {
        // Scans the drawn rows one by one by title; a missing symbol fails the test with its name
        // instead of returning null.
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_title)).getText().toString().equals(symbol)) return row;
        }
        throw new AssertionError("no row " + symbol);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    List<String> stored() {
        // Opens its own DAO on the activity for each read and closes it afterwards, returning the
        // symbols in the order getAllQuotesDatas gives them.
        QuotesDataDAO dao = new QuotesDataDAO(app.activity);
        dao.open();
        List<String> symbols = new ArrayList<>();
        for (QuotesData q : dao.getAllQuotesDatas()) symbols.add(q.getQuote());
        dao.close();
        return symbols;
    }

    @Test
    public void emptyPortfolioAsksForQuotes() {
        assertTrue(((TextView) app.view(R.id.empty)).getText().toString().contains("There are no quotes added"));
    }

    @Test
    public void addsOneOrSeveralSymbolsAndListsThemWithPriceChangeAndColour() {
        // Lower-case input is stored and shown in upper case, and a comma-separated entry adds
        // each symbol.
        app.addQuotes("aapl");
        waitForRows(1);
        app.addQuotes("MSFT, TSLA");
        waitForRows(3);
        assertEquals(List.of("AAPL", "MSFT", "TSLA"), stored());
        assertFalse(app.view(R.id.empty).isShown());

        View aapl = row("AAPL");
        assertEquals("Apple Inc.", text(aapl, R.id.item_desc));
        assertEquals("229.87", text(aapl, R.id.item_subtitle));
        // A rising quote shows change 2.32 and (1.02%) in green with the up arrow.
        assertEquals("2.32", text(aapl, R.id.item_change_amount));
        assertEquals("(1.02%)", text(aapl, R.id.item_change));
        assertEquals(Color.GREEN, ((TextView) aapl.findViewById(R.id.item_change)).getCurrentTextColor());
        assertEquals(R.drawable.arrow_up, shadowOf(((ImageView) aapl.findViewById(R.id.img_quote_up_down)).getBackground()).getCreatedFromResId());

        View msft = row("MSFT");
        // A falling quote shows a negative change and percent in red with the down arrow.
        assertEquals("-2.75", text(msft, R.id.item_change_amount));
        assertEquals("(-0.66%)", text(msft, R.id.item_change));
        assertEquals(Color.RED, ((TextView) msft.findViewById(R.id.item_change_amount)).getCurrentTextColor());
        assertEquals(R.drawable.arrow_down, shadowOf(((ImageView) msft.findViewById(R.id.img_quote_up_down)).getBackground()).getCreatedFromResId());
    }

    @Test
    public void addingTellsInvalidBeforeDuplicateBeforeConnectivityAndEmptyInput() throws Exception {
        app.addQuotes("AAPL");
        waitForRows(1);
        // With one existing symbol and one unknown symbol, only the invalid one is reported, so
        // validity is checked before duplicates.
        app.addQuotes("AAPL, ZZZZ");
        AppDriver.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have entered these invalid quotes: [ZZZZ]. Please retry again.", ShadowToast.getTextOfLatestToast());

        // reset clears the last toast, so each wait below sees only the new message.
        ShadowToast.reset();
        app.addQuotes("aapl");
        AppDriver.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Quote(s): [AAPL] already exists! They have not been added.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The server can't be reached inside this block; closing the block restores access before
        // the toast is checked.
        try (AutoCloseable offline = AppDriver.serverUnreachable()) {
            app.addQuotes("MSFT");
            AppDriver.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("connectivity issue"));

        ShadowToast.reset();
        // Empty input is reported at once, with no wait, and the list then reloads with the one
        // stored row.
        app.addQuotes("");
        assertEquals("There was no quote provided, please enter a valid quote!", ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil("list reloaded", () -> list().getChildCount() == 1);
        assertEquals(List.of("AAPL"), stored());
    }

    @Test
    public void refreshShowsTheStoredRowsWhenTheServerCannotBeReached() throws Exception {
        QuotesFragment portfolio = (QuotesFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Seeds the database directly: the static value is set first, then the task's background
        // step runs on the test thread.
        QuotesFragment.value = "AAPL,MSFT";
        portfolio.new AddItemsTask().doInBackground();
        try (AutoCloseable offline = AppDriver.serverUnreachable()) {
            // A refresh while offline must still list both stored rows with their stored price and
            // change values.
            app.menu(R.id.refreshquotes);
            waitForRows(2);
        }
        View aapl = row("AAPL");
        assertEquals("229.87", text(aapl, R.id.item_subtitle));
        assertEquals("2.32", text(aapl, R.id.item_change_amount));
        assertEquals("(1.02%)", text(aapl, R.id.item_change));
        assertEquals(Color.RED, ((TextView) row("MSFT").findViewById(R.id.item_change)).getCurrentTextColor());

        // Once the server is reachable again, a second refresh brings in the full company names.
        app.menu(R.id.refreshquotes);
        AppDriver.waitUntil("fresh names", () -> text(row("MSFT"), R.id.item_desc).equals("Microsoft Corporation"));
    }

    @Test
    public void editModeDeletesRowsFromListAndDatabaseAndDoneLeavesIt() {
        app.addQuotes("AAPL, MSFT");
        waitForRows(2);
        app.menu(R.id.editquote);
        // Edit mode shows the Done control and gives each row's button the delete drawable;
        // outside edit mode that same button opens news.
        assertTrue(app.view(R.id.doneEdit).isShown());
        Button delete = row("AAPL").findViewById(R.id.quoteDelete);
        assertEquals(R.drawable.delete, shadowOf(delete.getBackground()).getCreatedFromResId());
        delete.performClick();
        waitForRows(1);
        // A delete removes the row from the list and from the database.
        assertEquals(List.of("MSFT"), stored());

        row("MSFT").findViewById(R.id.quoteDelete).performClick();
        waitForRows(0);
        app.view(R.id.doneEdit).performClick();
        // pass lets the exit from edit mode settle, after which the static editMode flag is false.
        AppDriver.pass(500);
        assertFalse(QuotesFragment.editMode);
        assertFalse(app.view(R.id.doneEdit).isShown());
        assertTrue(app.view(R.id.empty).isShown());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void tappedRowOpensItsDetailWithValuesChartsAndBack() {
        app.addQuotes("MSFT");
        waitForRows(1);
        shadowOf(list()).performItemClick(0);
        AppDriver.waitUntil("detail", () -> app.view(R.id.qdQuote) != null && app.view(R.id.qdQuote).isShown());
        assertEquals("MSFT", ((TextView) app.view(R.id.qdQuote)).getText().toString());
        assertEquals("Microsoft Corporation", ((TextView) app.view(R.id.qdQuoteName)).getText().toString());
        assertEquals("415.26", ((TextView) app.view(R.id.qdLastData)).getText().toString());
        assertEquals("-2.75", ((TextView) app.view(R.id.qdChange)).getText().toString());
        assertEquals("-0.66%", ((TextView) app.view(R.id.qdPerc)).getText().toString());
        // 0xffff0000 is opaque red, the same value as Color.RED, as expected for a falling quote.
        assertEquals(0xffff0000, ((TextView) app.view(R.id.qdPerc)).getCurrentTextColor());
        assertEquals("419.33", ((TextView) app.view(R.id.qdHigh)).getText().toString());
        assertEquals("413.85", ((TextView) app.view(R.id.qdLow)).getText().toString());
        assertEquals("19822410", ((TextView) app.view(R.id.qdVolume)).getText().toString());
        assertEquals("417.50", ((TextView) app.view(R.id.qdOpen)).getText().toString());
        assertEquals("31.45", ((TextView) app.view(R.id.qdForwardPE)).getText().toString());
        // The message marks this field as the trailing P/E, which differs from the forward P/E
        // above.
        assertEquals("trailing P/E", "34.91", ((TextView) app.view(R.id.qdPE)).getText().toString());

        ImageView chart = app.view(R.id.imageChart);
        AppDriver.waitUntil("1D chart", () -> chart.getDrawable() != null);
        assertEquals(R.drawable.blue_back_selected, shadowOf(app.view(R.id.v1d).getBackground()).getCreatedFromResId());
        // Clearing the image lets the wait below detect the one-year chart as a fresh load; the
        // selected background then moves from the day tab to the year tab.
        chart.setImageDrawable(null);
        app.view(R.id.v1y).performClick();
        AppDriver.waitUntil("1Y chart", () -> chart.getDrawable() != null);
        assertEquals(R.drawable.blue_back_selected, shadowOf(app.view(R.id.v1y).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.blue_back, shadowOf(app.view(R.id.v1d).getBackground()).getCreatedFromResId());

        app.view(R.id.backButtonDetail).performClick();
        AppDriver.idle();
        assertTrue(list().isShown());
        // After going back, the detail views are gone from the activity, so the lookup returns
        // null.
        assertNull("detail closed", app.activity.findViewById(R.id.qdQuote));
    }

    @Test
    public void newsButtonOfARowOpensThatSymbolsNews() {
        app.addQuotes("AAPL");
        waitForRows(1);
        // Outside edit mode this button opens news for that symbol only, with the symbol followed
        // by News as the title.
        row("AAPL").findViewById(R.id.quoteDelete).performClick();
        AppDriver.waitUntil("quote news", () -> app.shows("Apple shares rise on strong iPhone demand"));
        assertEquals("AAPL News", app.activity.getSupportActionBar().getTitle().toString());
        assertTrue(app.shows("Apple expands services business"));
        assertFalse(app.shows("Microsoft cloud revenue beats estimates"));
        assertNotNull(app.view(R.id.news_list));

        // Going back from the symbol's news returns to the list and restores the Portfolio title.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
        assertTrue(list().isShown());
        assertEquals("Portfolio", app.activity.getSupportActionBar().getTitle().toString());
    }
}
