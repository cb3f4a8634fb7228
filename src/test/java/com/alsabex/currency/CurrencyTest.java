/*
 * Robolectric tests of the Currency section. Pairs are written into the database through
 * CurrencyDataDAO before the activity starts, so the list opens with them, and stored() reads the
 * table back to check what edits persisted. The tests cover the converter, driven by spinner
 * positions, plus refresh-all and per-row update, edit-mode deletion and the pair detail screen,
 * with the servers unreachable in some steps. Spinner positions index the currency_value array,
 * and the assertions show 134 as USD and 39 as EUR. One test changes the default time zone, and it
 * is put back after every test.
 */
package com.alsabex.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.stockfutures.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CurrencyTest {
    /**
     * Captured when the test instance is built, before the test body runs, so restoreZone can undo
     * a zone change made inside the test.
     */
    final TimeZone zone = TimeZone.getDefault();
    AppDriver app;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Opens the Currency section with these pairs (from, to, quantity) already saved. */
    void openCurrency(Object... pairs) {
        CurrencyDataDAO dao = new CurrencyDataDAO(RuntimeEnvironment.getApplication());
        dao.open();
        // Arguments come in triples of String, String, Double. A quantity given as an int fails
        // the Double cast, and an argument count not divisible by three runs past the array and
        // throws. For example, ("USD", "EUR", 100.0) makes one row.
        for (int i = 0; i < pairs.length; i += 3) dao.createCurrData((String) pairs[i], (String) pairs[i + 1], (Double) pairs[i + 2]);
        dao.close();
        app = new AppDriver();
        app.section("Currency");
        // Four triples mean four children; no arguments mean the wait needs an adapter and zero
        // children.
        AppDriver.waitUntil("currency list", () -> list().getAdapter() != null && list().getChildCount() == pairs.length / 3);
    }

    ListView list() {
        return app.view(R.id.currency_list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Formats each stored pair as 'from>to quantity'. The expectations show the codes come back
     * lower-case, so USD and EUR with 100.0 read 'usd>eur 100.0'.
     */
    List<String> stored() {
        CurrencyDataDAO dao = new CurrencyDataDAO(app.activity);
        dao.open();
        List<String> out = new ArrayList<>();
        for (CurrencyObject c : dao.getAllcurrencyDatas()) out.add(c.getFromCurr() + ">" + c.getToCurr() + " " + c.getFromQnt());
        dao.close();
        return out;
    }

    static int background(View v) {
        // The cast requires a plain colour background; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void emptyListPromptsAndAddOpensTheConverterAtItsDefaults() {
        openCurrency();
        assertTrue(app.view(R.id.empty_curr).isShown());
        assertTrue(app.view(R.id.addCurrOneTime).isShown());
        app.view(R.id.addCurrOneTime).performClick();
        AppDriver.idle();
        Spinner from = app.view(R.id.spinner1);
        Spinner to = app.view(R.id.spinner2);
        // The defaults are checked twice: through the currency_value codes at the selected
        // positions, and through the name, code and flag shown in the spinner's selected row.
        assertEquals("USD", app.activity.getResources().getStringArray(R.array.currency_value)[from.getSelectedItemPosition()]);
        assertEquals("EUR", app.activity.getResources().getStringArray(R.array.currency_value)[to.getSelectedItemPosition()]);
        View shown = from.getSelectedView();
        assertEquals("US Dollar", text(shown, R.id.currency_name));
        assertEquals("USD", text(shown, R.id.currency_value));
        assertEquals(R.drawable.usd, shadowOf(((ImageView) shown.findViewById(R.id.imageFlag)).getDrawable()).getCreatedFromResId());
        // Add stays hidden until a conversion has succeeded.
        assertFalse(app.view(R.id.currDoneAdd).isShown());

        app.view(R.id.backBtn).performClick();
        AppDriver.idle();
        // After going back, Add in the menu must reopen the converter, not just the empty-list
        // button.
        app.menu(R.id.addcurr);
        assertTrue(app.view(R.id.spinner1).isShown());
    }

    @Test
    public void converterConvertsAQuantityAndAddsThePairToTheList() {
        openCurrency();
        app.view(R.id.addCurrOneTime).performClick();
        AppDriver.idle();
        // 250 USD to EUR gives 237.75. The saved pair keeps the from quantity, 250.0, not the
        // result.
        app.convert(134, 39, "250");
        AppDriver.waitUntil("converted", () -> app.view(R.id.currDoneAdd).isShown());
        assertEquals("237.75", ((TextView) app.view(R.id.currResult)).getText().toString());
        app.view(R.id.currDoneAdd).performClick();
        AppDriver.waitUntil("back to the list", () -> list() != null && list().isShown() && list().getChildCount() == 1);
        View row = list().getChildAt(0);
        assertEquals("250.00", text(row, R.id.currency_list_from_qnt));
        assertEquals("USD", text(row, R.id.currency_list_from_name));
        assertEquals("237.75", text(row, R.id.currency_list_to_qnt));
        assertEquals("EUR", text(row, R.id.currency_list_to_name));
        assertFalse(app.view(R.id.empty_curr).isShown());
        assertEquals(List.of("usd>eur 250.0"), stored());
    }

    @Test
    public void converterRefusesTheSameCurrencyAnEmptyQuantityAndAnUnsupportedOne() {
        openCurrency();
        app.view(R.id.addCurrOneTime).performClick();
        AppDriver.idle();
        app.convert(39, 39, "10");
        AppDriver.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Currencies are the same. Select two different ones!", ShadowToast.getTextOfLatestToast());

        // Clearing the last toast makes each wait need a new one; otherwise the previous message
        // would satisfy it at once.
        ShadowToast.reset();
        app.convert(134, 39, "");
        AppDriver.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Quantity to be converted is empty, please enter a value!", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // VES is found by its code instead of a fixed position. Converting to it shows 'Not
        // Supported' and keeps Add hidden.
        int ves = Arrays.asList(app.activity.getResources().getStringArray(R.array.currency_value)).indexOf("VES");
        app.convert(134, ves, "10");
        AppDriver.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Currency could not be added!"));
        assertEquals("Not Supported", ((TextView) app.view(R.id.currResult)).getText().toString());
        assertFalse(app.view(R.id.currDoneAdd).isShown());
    }

    @Test
    public void unreachableRatesAreReportedInTheListAndHideTheConvertersAdd() throws Exception {
        openCurrency("USD", "EUR", 100.0);
        try (AutoCloseable unreachable = AppDriver.serverUnreachable()) {
            ShadowToast.reset();
            app.menu(R.id.refreshallcurr);
            // With the servers unreachable, refreshing all pairs reports the failure in a toast.
            AppDriver.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("There was an issue getting latest quotes due to high demand. Please retry.",
                    ShadowToast.getTextOfLatestToast());
        }
        // Once the servers are reachable again, a conversion succeeds and shows Add.
        app.menu(R.id.addcurr);
        AppDriver.idle();
        app.convert(134, 39, "250");
        AppDriver.waitUntil("converted", () -> app.view(R.id.currDoneAdd).isShown());
        try (AutoCloseable unreachable = AppDriver.serverUnreachable()) {
            app.convert(134, 39, "300");
            // A failed lookup hides Add even though the conversion before it succeeded.
            AppDriver.waitUntil("lookup failed", () -> !app.view(R.id.currDoneAdd).isShown());
        }
    }

    @Test
    public void listConvertsEachPairAtItsOwnRateAndRefreshesAllOrOneRow() {
        openCurrency("USD", "EUR", 100.0, "GBP", "JPY", 10.0, "GBP", "JPY", 250.0, "CHF", "CAD", 1250.5);
        // Each row uses its own pair and quantity. The two GBP to JPY rows, 10 and 250, show
        // 1,950.57 and 48,764.26, about 25 times as much. Results group thousands with commas and
        // keep two decimals.
        assertEquals("95.10", text(list().getChildAt(0), R.id.currency_list_to_qnt));
        assertEquals("1,950.57", text(list().getChildAt(1), R.id.currency_list_to_qnt));
        assertEquals("48,764.26", text(list().getChildAt(2), R.id.currency_list_to_qnt));
        assertEquals("1,995.18", text(list().getChildAt(3), R.id.currency_list_to_qnt));

        // Zeroing the computed amounts of items 0 and 1 and rebinding makes the later refresh
        // visible as a change back.
        for (int i = 0; i < 2; i++) ((CurrencyObject) list().getAdapter().getItem(i)).setToQnt(0);
        ((CurrencyListFragment.CurrencyAdapter) list().getAdapter()).notifyDataSetChanged();
        AppDriver.pass(100);
        assertEquals("0.00", text(list().getChildAt(1), R.id.currency_list_to_qnt));
        app.menu(R.id.refreshallcurr);
        // Both zeroed rows must return to their first values, so refresh-all recomputes more than
        // one row.
        AppDriver.waitUntil("all refreshed", () -> text(list().getChildAt(1), R.id.currency_list_to_qnt).equals("1,950.57")
                && text(list().getChildAt(0), R.id.currency_list_to_qnt).equals("95.10"));

        ((CurrencyObject) list().getAdapter().getItem(1)).setToQnt(0);
        ((CurrencyListFragment.CurrencyAdapter) list().getAdapter()).notifyDataSetChanged();
        AppDriver.pass(100);
        assertEquals("0.00", text(list().getChildAt(1), R.id.currency_list_to_qnt));
        // The row's own update button must be showing, and tapping it restores that row's amount.
        View update = list().getChildAt(1).findViewById(R.id.currencyUpdate);
        assertTrue(update.isShown());
        update.performClick();
        AppDriver.waitUntil("row updated", () -> text(list().getChildAt(1), R.id.currency_list_to_qnt).equals("1,950.57"));
    }

    @Test
    public void editModeDeletesThePairWithItsQuantityAndDoneShowsThePromptWhenEmpty() {
        // The two pairs differ only in quantity, so deleting the second must remove the 250.0
        // entry and keep the 100.0 one in the database.
        openCurrency("USD", "EUR", 100.0, "USD", "EUR", 250.0);
        app.menu(R.id.editcurr);
        assertTrue(app.view(R.id.doneCurrBtn).isShown());
        View second = list().getChildAt(1);
        assertEquals("250.00", text(second, R.id.currency_list_from_qnt));
        second.findViewById(R.id.deleteCurrBtn).performClick();
        AppDriver.idle();
        assertEquals(List.of("usd>eur 100.0"), stored());
        assertEquals(1, list().getChildCount());

        // Deleting the last pair and tapping Done brings back the empty prompt and its Add button,
        // with nothing left stored.
        list().getChildAt(0).findViewById(R.id.deleteCurrBtn).performClick();
        AppDriver.idle();
        app.view(R.id.doneCurrBtn).performClick();
        // The 500ms pass lets delayed work after Done run before visibility is checked.
        AppDriver.pass(500);
        assertFalse(app.view(R.id.doneCurrBtn).isShown());
        assertTrue(app.view(R.id.empty_curr).isShown());
        assertTrue(app.view(R.id.addCurrOneTime).isShown());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void tappedPairOpensItsDetailWithRateTimeFlagsChartsUpdateAndBack() {
        // A zone where it is now 15 o'clock, so that the time must be on the 24-hour clock.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00",
                Math.floorMod(15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24))));
        openCurrency("USD", "EUR", 100.0);
        shadowOf(list()).performItemClick(0);
        // view() falls back to findViewById, which returns null until the detail screen exists, so
        // the wait checks for null first.
        AppDriver.waitUntil("rate", () -> app.view(R.id.detRate) != null && ((TextView) app.view(R.id.detRate)).getText().toString().equals("0.951"));
        assertEquals("USD", ((TextView) app.view(R.id.fromCurrText)).getText().toString());
        assertEquals("EUR", ((TextView) app.view(R.id.toCurrText)).getText().toString());
        assertEquals("0.951", ((TextView) app.view(R.id.detAsk)).getText().toString());
        assertEquals("0.951", ((TextView) app.view(R.id.detBid)).getText().toString());
        // Characters 10 to 13 must read ' 15:', so the hour follows a ten-character date part and
        // uses the 24-hour form.
        assertEquals(" 15:", ((TextView) app.view(R.id.detDate)).getText().toString().substring(10, 14));
        assertEquals(R.drawable.usd, shadowOf(((ImageView) app.view(R.id.iconFlagFrom)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.eur, shadowOf(((ImageView) app.view(R.id.iconFlagTo)).getDrawable()).getCreatedFromResId());

        ImageView chart = app.view(R.id.imageChart);
        AppDriver.waitUntil("1D chart", () -> chart.getDrawable() != null);
        // The selected chart range button gets background #119134, and the others #355E8C.
        assertEquals(Color.parseColor("#119134"), background(app.view(R.id.v1d)));
        // Clearing the image makes the next wait prove that the 5Y tap loaded a chart, rather than
        // passing on the leftover 1D one.
        chart.setImageDrawable(null);
        app.view(R.id.v5y).performClick();
        AppDriver.waitUntil("5Y chart", () -> chart.getDrawable() != null);
        assertEquals(Color.parseColor("#119134"), background(app.view(R.id.v5y)));
        assertEquals(Color.parseColor("#355E8C"), background(app.view(R.id.v1d)));

        ((TextView) app.view(R.id.detRate)).setText("---");
        app.view(R.id.currUpdateBtnDetail).performClick();
        // The rate was overwritten with '---', so this wait passes only after the update button
        // has fetched the rate and set it again.
        AppDriver.waitUntil("fetched again", () -> ((TextView) app.view(R.id.detRate)).getText().toString().equals("0.951"));

        app.view(R.id.backButtonDetail).performClick();
        AppDriver.idle();
        assertTrue(list().isShown());
    }
}
