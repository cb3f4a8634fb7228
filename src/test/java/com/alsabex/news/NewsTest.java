/*
 * Checks the News section against the feeds and text size stored in preferences: which feeds load,
 * how rows expand, paging as the list scrolls, reloading, and the intents a row starts. Tests
 * either open News with no feeds chosen and pick them in the chooser, or write the choice into
 * preferences first through openNews. list and rows look the list up again on every call instead
 * of keeping it across section switches. rows counts adapter items, which includes rows not yet
 * drawn.
 */
package com.alsabex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.stockfutures.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class NewsTest {
    AppDriver app;

    ListView list() {
        return app.view(R.id.news_list);
    }

    int rows() {
        return list().getAdapter().getCount();
    }

    /** Opens News with these feeds already chosen in Settings. */
    void openNews(int... feeds) {
        // Each index becomes a key news<index> set to 1; commit writes synchronously, so the
        // values are in place before the driver below creates the activity.
        for (int feed : feeds) {
            RuntimeEnvironment.getApplication().getSharedPreferences("NewsFeedSelectPref", Context.MODE_PRIVATE)
                    .edit().putInt("news" + feed, 1).commit();
        }
        app = new AppDriver();
        app.section("News");
        AppDriver.waitUntil("news", () -> list().getAdapter().getCount() > 0);
    }

    @Test
    public void withNoFeedChosenTheChooserOpensAndItsFeedsLoad() {
        app = new AppDriver();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        app.section("News");
        // The chooser counts as open once the latest dialog is no longer the tutorial shown at
        // launch.
        AppDriver.waitUntil("feed chooser", () -> ShadowDialog.getLatestDialog() != tutorial);
        assertEquals(0, rows());
        app.chooseFeeds(1);
        AppDriver.waitUntil("rows", () -> rows() > 0);
        // Feed 1 alone yields six rows, all with the same source.
        assertEquals(6, rows());
        for (int i = 0; i < rows(); i++) assertEquals("Markets", ((NewsObject) list().getAdapter().getItem(i)).getSource());
        assertTrue(app.shows("Dow futures point to a lower open"));
        assertTrue(app.shows("MARKETS"));
    }

    @Test
    public void rowsExpandAndCollapseInTheStoredTextSize() {
        // With 25 sp stored, the title's pixel size should be 25 times scaledDensity, for example
        // 75 px at a scaled density of 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE)
                .edit().putInt("sf_newsfontsize", 25).commit();
        openNews(2);
        View row = list().getChildAt(0);
        TextView title = row.findViewById(R.id.newsTitleText);
        assertEquals("Retail sales rise more than expected", title.getText().toString());
        assertEquals(25 * app.activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
        assertFalse(row.findViewById(R.id.newsDescText).isShown());

        shadowOf(list()).performItemClick(0);
        AppDriver.idle();
        // The row is fetched again after the click, because the list may have redrawn it.
        row = list().getChildAt(0);
        assertTrue(row.findViewById(R.id.newsDescText).isShown());
        assertTrue(row.findViewById(R.id.gotoImg).isShown());
        assertTrue(row.findViewById(R.id.mailImg).isShown());
        shadowOf(list()).performItemClick(0);
        AppDriver.idle();
        assertFalse(list().getChildAt(0).findViewById(R.id.newsDescText).isShown());
    }

    @Test
    public void scrollingToTheEndAddsPagesOfTenUntilAllAreShown() {
        // Six feeds give 27 items in all: 10 at first, 20 after the tenth row is selected, then 27
        // because the last page holds only seven. Selecting the final row after that must add
        // nothing.
        openNews(0, 1, 2, 3, 4, 5);
        assertEquals(10, rows());
        list().setSelection(9);
        AppDriver.waitUntil("second page", () -> rows() == 20);
        list().setSelection(19);
        AppDriver.waitUntil("last page", () -> rows() == 27);
        list().setSelection(26);
        AppDriver.idle();
        assertEquals(27, rows());
    }

    @Test
    public void menuReloadAndSwipeLoadTheFirstPageAgain() throws Exception {
        openNews(0, 1, 2, 3, 4, 5);
        // A second page is loaded first, so the reload is seen to drop back to the first ten rows.
        list().setSelection(9);
        AppDriver.waitUntil("second page", () -> rows() == 20);
        list().setSelection(0);
        app.menu(R.id.newsreload);
        AppDriver.waitUntil("reloaded", () -> rows() == 10);

        list().setSelection(9);
        AppDriver.waitUntil("second page", () -> rows() == 20);
        list().setSelection(0);
        SwipeRefreshLayout swipe = app.view(R.id.swipe_news);
        // The refresh listener is read from the layout's private field and called directly, as a
        // swipe would call it; the wait also requires the refresh indicator to be off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.waitUntil("swipe reloaded", () -> rows() == 10 && !swipe.isRefreshing());
    }

    @Test
    public void shownAgainItListsTheFeedsNowChosenInTheSizeNowChosen() {
        // Feed 4 alone gives three rows.
        openNews(4);
        assertEquals(3, rows());
        app.section("Settings");
        app.view(R.id.newsListBtn).performClick();
        app.chooseFeeds(4, 5);
        ((SeekBar) app.view(R.id.textSizeSeek)).setProgress(15);
        app.section("News");
        // The rows are counted only once the latest dialog is no longer showing.
        AppDriver.waitUntil("the other feed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, rows());
        for (int i = 0; i < rows(); i++) assertEquals("Currencies", ((NewsObject) list().getAdapter().getItem(i)).getSource());
        float size = 30 * app.activity.getResources().getDisplayMetrics().scaledDensity;
        // Only the drawn children hold title views, so the size is checked on those.
        for (int i = 0; i < list().getChildCount(); i++) {
            assertEquals(size, ((TextView) list().getChildAt(i).findViewById(R.id.newsTitleText)).getTextSize(), 0.01);
        }
    }

    @Test
    public void aQuotesNewsKeepsItsOwnRowsApartFromTheNewsSection() {
        openNews(0, 1, 2, 3, 4, 5);
        app.section("Portfolio");
        app.addQuotes("MSFT");
        AppDriver.waitUntil("quote row", () -> app.shows("MSFT"));
        // Outside edit mode this row button opens the symbol's own news, which has two rows here.
        app.view(R.id.quoteDelete).performClick();
        AppDriver.waitUntil("quote news", () -> rows() == 2);
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.idle();
        app.section("News");
        AppDriver.waitUntil("news loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        // After going back, the News section must show its own first page of ten rather than the
        // quote's two rows, and row 3 must still expand normally.
        assertEquals(10, rows());
        shadowOf(list()).performItemClick(3);
        AppDriver.idle();
        assertTrue(list().getChildAt(3).findViewById(R.id.newsDescText).isShown());
    }

    @Test
    public void openStartsTheLinkAndMailSharesIt() {
        openNews(3);
        shadowOf(list()).performItemClick(0);
        AppDriver.idle();
        NewsObject item = (NewsObject) list().getAdapter().getItem(0);
        list().getChildAt(0).findViewById(R.id.gotoImg).performClick();
        // getNextStartedActivity returns and removes the oldest started intent, so the next call
        // yields the mail chooser.
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(item.getLink(), open.getDataString());

        list().getChildAt(0).findViewById(R.id.mailImg).performClick();
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(item.getLink()));
        assertNotSame(open, chooser);
    }
}
