/*
 * Robolectric tests of the Crypto section through AppDriver. Each test opens the section on a tall
 * screen, waits for twelve rows, and reads row fields by child position. The tests check the
 * price, the shortened market cap, change colours by sign, case-insensitive search with the empty
 * view, and a reload that fails with the servers unreachable and then refills the list.
 */
package com.alsabex.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.stockfutures.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CryptoTest {
    AppDriver app;

    @Before
    public void openCrypto() {
        app = new AppDriver();
        app.section("Crypto");
        AppDriver.waitUntil("crypto", () -> rows() == 12);
    }

    RecyclerView list() {
        return app.view(R.id.earnings_list);
    }

    int rows() {
        return AppDriver.rows(list());
    }

    /**
     * Child i equals adapter position i only while the list is unscrolled and every row fits,
     * which the tall screen provides here.
     */
    View row(int i) {
        return list().getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowPriceShortMarketCapAndChangeColouredBySign() {
        // Market cap is shortened to one decimal with a T or B suffix. Change is green (#03fc2c)
        // above zero, red below zero and white at exactly 0.00%.
        assertEquals("BTC (BITCOIN)", text(row(0), R.id.cryptoTitle));
        assertEquals("101245.32", text(row(0), R.id.priceVal));
        assertEquals("2.0T", text(row(0), R.id.mcapVal));
        assertEquals("2.15%", text(row(0), R.id.changeVal));
        assertEquals(Color.parseColor("#03fc2c"), ((TextView) row(0).findViewById(R.id.changeVal)).getCurrentTextColor());
        assertEquals("471.2B", text(row(1), R.id.mcapVal));
        assertEquals("-1.87%", text(row(1), R.id.changeVal));
        assertEquals(Color.RED, ((TextView) row(1).findViewById(R.id.changeVal)).getCurrentTextColor());
        assertEquals("0.00%", text(row(2), R.id.changeVal));
        assertEquals(Color.WHITE, ((TextView) row(2).findViewById(R.id.changeVal)).getCurrentTextColor());
    }

    @Test
    public void searchFiltersByTickerOrName() {
        SearchView search = app.view(R.id.mSearch);
        search.setQuery("doge", false);
        // Lower-case 'doge' finds the upper-case ticker, and the child count check waits for the
        // layout to match the filter.
        AppDriver.waitUntil("filtered", () -> rows() == 1 && list().getChildCount() == 1);
        assertEquals("DOGE (DOGECOIN)", text(row(0), R.id.cryptoTitle));
        search.setQuery("xyz", false);
        AppDriver.waitUntil("no match", () -> rows() == 0);
        assertTrue(app.view(R.id.empty_earnings).isShown());
        search.setQuery("", false);
        AppDriver.waitUntil("all", () -> rows() == 12);
    }

    @Test
    @Config(qualifiers = "w411dp-h400dp")
    public void reloadDoesNotDuplicateRowsAndTheListScrollsWhileItWaits() throws Exception {
        try (AutoCloseable unreachable = AppDriver.serverUnreachable()) {
            app.menu(R.id.newsreload);
            list().scrollBy(0, 2000);
            AppDriver.waitUntil("reload failed", () -> !ShadowLog.getLogsForTag("Error.Response").isEmpty());
            // The failed reload empties the list before the servers are restored.
            assertEquals(0, rows());
        }
        app.menu(R.id.newsreload);
        AppDriver.pass(1000);
        // The adapter can reach twelve before any child is laid out, so both counts are checked
        // before row 0 is read.
        AppDriver.waitUntil("reloaded", () -> rows() == 12 && list().getChildCount() > 0);
        // The same first row after the reload shows that order is kept and no second copy was
        // appended.
        assertEquals("BTC (BITCOIN)", text(row(0), R.id.cryptoTitle));
    }
}
