/*
 * Robolectric tests of the Futures section's three-tab pager and of the Markets page, driven
 * through AppDriver. Each test writes shared preferences or changes the network state before
 * building the driver, because the sections read both when they first load. The checks read the
 * tab titles from the pager's adapter, the URL each tab's WebView last loaded, and the reload
 * counter and toasts that the menu items produce. Tests that leave the network off or change
 * preferences affect only the driver they build afterwards.
 */
package com.alsabex.stockfutures.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.stockfutures.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FuturesTest {
    /**
     * Uses commit, which writes synchronously, so the value is stored before the next AppDriver
     * starts the activity and the section reads it.
     */
    static void prefs(String file, String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /** The URLs the tab pages have loaded. */
    static String urls(AppDriver app) {
        // Each visible page's URL is followed by a space, so startsWith or contains can match one
        // whole URL rather than a prefix of a longer one.
        StringBuilder b = new StringBuilder();
        for (WebView page : app.pages()) b.append(shadowOf(page).getLastLoadedUrl()).append(' ');
        return b.toString();
    }

    /**
     * Titles are joined with spaces and trimmed, so the three tabs read as one string such as
     * "CNBC Bloomberg Commodities".
     */
    static String titles(ViewPager pager) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) b.append(pager.getAdapter().getPageTitle(i)).append(' ');
        return b.toString().trim();
    }

    @Test
    public void tabsShowTheChosenThemesPageFirstAndReloadOrExitFromTheMenu() {
        // CNBC theme 2 makes the CNBC tab load sforange.php, as the list in
        // eachCnbcThemeHasItsPage also shows.
        prefs("cnbcThemePref", "cnbcthemes", 2);
        AppDriver app = new AppDriver();
        assertEquals("CNBC Bloomberg Commodities", titles(app.view(R.id.pager)));
        WebView cnbc = app.pages().get(0);
        assertEquals("http://www.quotes.example/feed/sforange.php", shadowOf(cnbc).getLastLoadedUrl());

        // The icontext item both shows the toast and reloads the shown page once, which the reload
        // counter checks.
        app.menu(R.id.icontext);
        assertEquals("Reloading data!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(cnbc).getReloadInvocations());

        ((ViewPager) app.view(R.id.pager)).setCurrentItem(2);
        AppDriver.idle();
        assertTrue(urls(app).contains("http://quotes.example/feed/0314comod.php"));
        app.menu(R.id.iexit);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void mainTabSettingPutsBloombergFirst() {
        // A firstpagepref of 1 swaps the first two tabs, moving Bloomberg ahead of CNBC in both
        // the titles and the loaded URLs.
        prefs("mainPageSpinPref", "firstpagepref", 1);
        AppDriver app = new AppDriver();
        assertEquals("Bloomberg CNBC Commodities", titles(app.view(R.id.pager)));
        assertTrue(urls(app).startsWith("http://quotes.example/feed/0314bloom.php "));
    }

    /** The URL of the page that the pager shows now. */
    static String shownUrl(ViewPager pager) {
        // Asks the adapter for the fragment at the current position, so the URL comes from the
        // page actually shown rather than from any visible WebView.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        List<WebView> web = new ArrayList<>();
        AppDriver.findAll(page.getView(), WebView.class, web);
        return shadowOf(web.get(0)).getLastLoadedUrl();
    }

    @Test
    public void tabsShownAgainFollowTheSettingsAndKeepEachTitleOverItsPage() {
        AppDriver app = new AppDriver();
        // The spinners change the settings while Futures is hidden; showing Futures again
        // recreates its view, so it must read the new settings.
        app.section("Settings");
        ((Spinner) app.view(R.id.firstPageSetting)).setSelection(1);
        ((Spinner) app.view(R.id.cnbcTheme)).setSelection(2);
        AppDriver.idle();
        app.section("Futures");
        ViewPager pager = app.view(R.id.pager);
        assertEquals("Bloomberg CNBC Commodities", titles(pager));
        String[] pages = {"http://quotes.example/feed/0314bloom.php", "http://www.quotes.example/feed/sforange.php",
                "http://quotes.example/feed/0314comod.php"};
        // Visiting 0, 1, 2 and then back through 1 and 0 checks that each title stays paired with
        // its own page after pages are recreated on the way back.
        for (int tab : new int[] {0, 1, 2, 1, 0}) {
            pager.setCurrentItem(tab, false);
            AppDriver.idle();
            assertEquals(pages[tab], shownUrl(pager));
        }
    }

    @Test
    public void eachCnbcThemeHasItsPage() {
        // Theme 4 loads cnbc160.php, the same page as theme 0.
        String[] pages = {"cnbc160.php", "home.php", "sforange.php", "sfblue.php", "cnbc160.php"};
        for (int theme = 0; theme < pages.length; theme++) {
            prefs("cnbcThemePref", "cnbcthemes", theme);
            AppDriver app = new AppDriver();
            assertEquals("http://www.quotes.example/feed/" + pages[theme], shadowOf(app.pages().get(0)).getLastLoadedUrl());
            // Tears down each activity before the next theme's driver starts.
            app.controller.pause().stop().destroy();
        }
    }

    /** The offline notice, loaded so that its '#' colours stay part of the page. */
    static boolean showsNotice(WebView page) {
        // The null check comes first: a page that only loaded a URL has no loadDataWithBaseURL
        // record to read.
        return shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("no internet connection");
    }

    @Test
    public void withoutNetworkEveryTabAndTheMarketsPageShowTheOfflineNotice() {
        // Going offline before the driver is built means the first load of every tab already sees
        // no network.
        AppDriver.offline();
        AppDriver app = new AppDriver();
        ViewPager pager = app.view(R.id.pager);
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            AppDriver.idle();
            for (WebView page : app.pages()) {
                assertTrue(showsNotice(page));
            }
        }
        app.section("Markets");
        assertTrue(showsNotice(app.pages().get(0)));
    }

    @Test
    public void refreshOnceTheNetworkIsBackLoadsThePagesInsteadOfTheNotice() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so that it can be put back after going offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        AppDriver.offline();
        AppDriver app = new AppDriver();
        ViewPager pager = app.view(R.id.pager);
        String[] pages = {"http://www.quotes.example/feed/cnbc160.php", "http://quotes.example/feed/0314bloom.php",
                "http://quotes.example/feed/0314comod.php"};
        // The network returns only after the tabs loaded the notice, so each tab's menu reload
        // must switch from the notice to its real URL.
        shadowOf(cm).setActiveNetworkInfo(network);
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab, false);
            AppDriver.idle();
            app.menu(R.id.icontext);
            AppDriver.idle();
            assertEquals(pages[tab], shownUrl(pager));
        }
        // Markets is first created while offline, so its first load shows the notice; the reload
        // after restoring the network must load its page.
        AppDriver.offline();
        app.section("Markets");
        assertTrue(showsNotice(app.pages().get(0)));
        shadowOf(cm).setActiveNetworkInfo(network);
        app.menu(R.id.icontext);
        AppDriver.idle();
        assertEquals("http://examplemaker.example/stockfutures/0314real.php", shadowOf(app.pages().get(0)).getLastLoadedUrl());
    }

    @Test
    public void marketsPageLoadsAndReloadsFromTheMenu() {
        AppDriver app = new AppDriver();
        app.section("Markets");
        WebView page = app.pages().get(0);
        assertEquals("http://examplemaker.example/stockfutures/0314real.php", shadowOf(page).getLastLoadedUrl());
        app.menu(R.id.icontext);
        // One tap on the reload item gives exactly one reload of the Markets page.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        app.menu(R.id.iexit);
        assertTrue(app.activity.isFinishing());
    }
}
