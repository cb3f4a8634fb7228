/*
 * Robolectric tests of the Calendar section. Each test opens the section through AppDriver, waits
 * for the week's list, then presses day buttons or picks a date and reads back the header, the
 * highlighted button and the list. Expected events come from stubs/server/data/events.csv, keyed
 * by weekday, so the zone and locale a test sets decide which day an event falls on. restoreZone
 * puts both defaults back after each test.
 */
package com.alsabex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.stockfutures.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CalendarTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: SUNDAY (1) is index 0 and SATURDAY (7) is index
     * 6.
     */
    static final int[] DAY_BUTTONS = {R.id.btnCalSun, R.id.btnCalMon, R.id.btnCalTue, R.id.btnCalWed, R.id.btnCalThur,
            R.id.btnCalFri, R.id.btnCalSat};
    /**
     * Captured when the test object is built, before any test changes the defaults, so restoreZone
     * can put them back.
     */
    final TimeZone zone = TimeZone.getDefault();
    final Locale locale = Locale.getDefault();
    AppDriver app;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    void openCalendar() {
        app = new AppDriver();
        app.section("Calendar");
        AppDriver.waitUntil("week loaded", () -> list().getAdapter() != null);
    }

    ListView list() {
        return app.view(android.R.id.list);
    }

    /** The list as the user reads it: "@time" for a header, the event name for an entry. */
    List<String> shown() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Item item = (Item) list().getAdapter().getItem(i);
            out.add(item.isSection() ? "@" + ((SectionItem) item).getTitle() : ((EntryItem) item).event);
        }
        return out;
    }

    /** Event names of the stand-in's table for a weekday (Calendar.DAY_OF_WEEK), in its order. */
    static List<String> tableEvents(int dayOfWeek) throws Exception {
        List<String> names = new ArrayList<>();
        // Turns Calendar's Sunday-first numbering into the table's Monday-first one: MONDAY (2)
        // gives 1, SATURDAY (7) gives 6 and SUNDAY (1) gives 7.
        int weekday = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/events.csv"))) {
            // A plain comma split: column 0 is the weekday and column 2 the event name, so a name
            // containing a comma would be cut short.
            String[] f = line.split(",");
            if (f[0].equals(String.valueOf(weekday))) names.add(f[2]);
        }
        return names;
    }

    static List<String> entries(List<String> shown) {
        List<String> out = new ArrayList<>(shown);
        // Drops the time headers, leaving only event names to compare with the table.
        out.removeIf(s -> s.startsWith("@"));
        return out;
    }

    @Test
    public void opensOnTodayWithItsEventsAndItsButtonHighlighted() throws Exception {
        openCalendar();
        Calendar today = Calendar.getInstance();
        String header = new SimpleDateFormat("EEEE, MMMM d yyyy ", Locale.getDefault()).format(today.getTime());
        assertEquals(header, ((Button) app.view(R.id.cal_header)).getText().toString());
        Button todayButton = app.view(DAY_BUTTONS[today.get(Calendar.DAY_OF_WEEK) - 1]);
        assertEquals(R.drawable.green_gradient, shadowOf(todayButton.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, todayButton.getCurrentTextColor());
        // Today's entries must equal the table's rows for today's weekday, in the same order, with
        // the headers left out.
        assertEquals(tableEvents(today.get(Calendar.DAY_OF_WEEK)), entries(shown()));
    }

    @Test
    public void dayButtonsShowThatDaysEventsUnderSharedTimeHeadersAndMoveTheHighlight() {
        openCalendar();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        app.view(R.id.btnCalThur).performClick();
        // Events that share a time sit under one header, so both 13:30:00 events follow a single
        // header.
        assertEquals(List.of("@02:00:00", "Industrial Production (YoY)", "@03:00:00", "BoJ Interest Rate Decision",
                "@12:00:00", "BoE Interest Rate Decision", "@13:30:00", "Initial Jobless Claims",
                "Gross Domestic Product Annualized"), shown());
        app.view(R.id.btnCalMon).performClick();
        assertEquals(List.of("@09:00:00", "Manufacturing PMI", "@14:45:00", "S&P Global Manufacturing PMI",
                "@15:00:00", "ISM Manufacturing PMI", "@23:50:00", "Tankan Large Manufacturers Index"), shown());
        EntryItem pmi = (EntryItem) list().getAdapter().getItem(1);
        assertEquals("germany", pmi.country);
        assertEquals("2", pmi.importance);
        assertEquals("43.0", pmi.forecast);
        Button monday = app.view(R.id.btnCalMon);
        assertEquals(R.drawable.green_gradient, shadowOf(monday.getBackground()).getCreatedFromResId());
        // Skipped on a Monday, when today's button is the selected one. On other days, today keeps
        // a lighter gradient and black text.
        if (today != Calendar.MONDAY) {
            Button todayButton = app.view(DAY_BUTTONS[today - 1]);
            assertEquals(R.drawable.light_green_gradient, shadowOf(todayButton.getBackground()).getCreatedFromResId());
            assertEquals(Color.BLACK, todayButton.getCurrentTextColor());
        }
        app.view(R.id.btnCalSun).performClick();
        // Sunday shows neither headers nor entries.
        assertTrue(shown().isEmpty());
    }

    @Test
    public void whereWeeksStartOnMondayADayButtonStaysInTheLoadedWeek() {
        // The UK locale starts weeks on Monday. Tapping Monday must stay within the week already
        // loaded and not jump to the next one.
        Locale.setDefault(Locale.UK);
        openCalendar();
        app.view(R.id.btnCalMon).performClick();
        Calendar monday = Calendar.getInstance();
        // Moves back to this week's Monday. On a Wednesday (4), for example, it adds 2 - 4 = -2
        // days.
        monday.add(Calendar.DATE, Calendar.MONDAY - monday.get(Calendar.DAY_OF_WEEK));
        String header = new SimpleDateFormat("EEEE, MMMM d yyyy ", Locale.UK).format(monday.getTime());
        assertEquals(header, ((Button) app.view(R.id.cal_header)).getText().toString());
        assertEquals("Manufacturing PMI", entries(shown()).get(0));
    }

    @Test
    public void eachCountrysRowsShowItsOwnFlag() {
        openCalendar();
        app.view(R.id.btnCalTue).performClick();
        AppDriver.pass(100);
        List<String> flags = new ArrayList<>();
        // Checks only the rows that are laid out: child i maps to adapter position
        // getFirstVisiblePosition() + i, and headers are skipped.
        for (int i = 0; i < list().getChildCount(); i++) {
            Item item = (Item) list().getAdapter().getItem(list().getFirstVisiblePosition() + i);
            if (item.isSection()) continue;
            ImageView flag = list().getChildAt(i).findViewById(R.id.list_item_entry_drawable);
            flags.add(((EntryItem) item).country + " " + app.activity.getResources()
                    .getResourceEntryName(shadowOf(flag.getDrawable()).getCreatedFromResId()));
        }
        // Uses containsAll rather than equality, since the visible rows depend on the screen
        // height.
        assertTrue(flags.toString(), flags.containsAll(List.of("united states usd", "canada cad")));
    }

    @Test
    public void timesAreShiftedFromUtcToTheDeviceZone() {
        // At GMT+02:00 each UTC time moves two hours later: 09:00:00 becomes 11:00:00 and 14:45:00
        // becomes 16:45:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        openCalendar();
        app.view(R.id.btnCalMon).performClick();
        assertEquals("@11:00:00", shown().get(0));
        assertEquals("@16:45:00", shown().get(2));
        // Monday's 23:50:00 event becomes 01:50:00, which moves it off Monday and to the top of
        // Tuesday's list.
        assertTrue("past midnight here", !shown().contains("Tankan Large Manufacturers Index"));
        app.view(R.id.btnCalTue).performClick();
        assertEquals(List.of("@01:50:00", "Tankan Large Manufacturers Index", "@03:30:00"), shown().subList(0, 3));
    }

    @Test
    public void pickingADateInAnotherWeekLoadsThatWeekAndShowsThePickedDay() {
        openCalendar();
        app.view(R.id.cal_header).performClick();
        AppDriver.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // The picker starts on today's day of the month, taken from the arguments it is opened
        // with.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        Calendar picked = Calendar.getInstance();
        // At least 21 days ahead and then forward to a Wednesday, so the picked date is always
        // outside the loaded week.
        picked.add(Calendar.DATE, 21);
        while (picked.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) picked.add(Calendar.DATE, 1);
        picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the picked week has loaded, which shows as the Fed decision appearing among
        // the entries.
        AppDriver.waitUntil("picked week", () -> entries(shown()).contains("Fed Interest Rate Decision"));
        String header = new SimpleDateFormat("EEEE, MMMM d yyyy ", Locale.getDefault()).format(picked.getTime());
        assertEquals(header, ((Button) app.view(R.id.cal_header)).getText().toString());
        assertEquals(R.drawable.green_gradient, shadowOf(app.view(R.id.btnCalWed).getBackground()).getCreatedFromResId());
        EntryItem fed = (EntryItem) list().getAdapter().getItem(shown().indexOf("Fed Interest Rate Decision"));
        assertEquals("future events have no actual yet", "---", fed.actual);
    }

    @Test
    public void aDayOfTheWeekBeforeAPickedNewYearKeepsItsYear() {
        openCalendar();
        app.view(R.id.cal_header).performClick();
        AppDriver.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 1 January 2027 is a Friday, so its week's Monday is 28 December 2026, in the year
        // before.
        picker.updateDate(2027, Calendar.JANUARY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("picked week", () -> entries(shown()).contains("Retail Sales (YoY)"));
        app.view(R.id.btnCalMon).performClick();
        String header = new SimpleDateFormat("EEEE, MMMM d yyyy ", Locale.getDefault())
                .format(new GregorianCalendar(2026, Calendar.DECEMBER, 28).getTime());
        assertEquals(header, ((Button) app.view(R.id.cal_header)).getText().toString());
        app.view(R.id.cal_header).performClick();
        AppDriver.idle();
        // The picker opened after pressing Monday starts in 2026, so the shown day keeps its own
        // year and does not take the picked date's 2027.
        assertEquals(2026, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
    }
}
