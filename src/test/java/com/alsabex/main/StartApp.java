/*
 * Runs the app end to end: it sets up sample data through the same screens a user would touch,
 * then walks every section in SECTIONS. For each section it prints the visible texts and web page
 * addresses and saves a picture. Each setup step waits for the screen it needs before acting, so
 * their order matters: portfolio quotes first, then the news feed choice, then one currency pair.
 */
package com.alsabex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.alsabex.stockfutures.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the app in Robolectric, closes the tutorial, adds a few
 * portfolio symbols and a currency pair as a user would, then opens every section, prints the texts
 * it shows and writes a picture of it to target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    /**
     * Sets the order of the capture loop; each name is also the file name of its picture.
     */
    static final String[] SECTIONS = {"Futures", "Markets", "Portfolio", "News", "Analysts", "Calendar",
            "Earnings", "Crypto", "Currency", "Settings", "Contact", "Subscribe"};

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        ((Button) tutorial.findViewById(R.id.skipTutBtn)).performClick();
        // The screens.dir system property can change the output directory.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        app.section("Portfolio");
        AppDriver.waitUntil("portfolio loaded", () -> app.view(R.id.empty).isShown());
        app.addQuotes("AAPL, MSFT, TSLA, XOM");
        app.waitForText("TSLA");
        app.section("News");
        // The news feed chooser counts as open once the latest dialog is any dialog other than the
        // tutorial.
        AppDriver.waitUntil("feed chooser", () -> ShadowDialog.getLatestDialog() != tutorial);
        app.chooseFeeds(0, 1, 3);
        app.section("Currency");
        AppDriver.waitUntil("empty currency list", () -> app.view(R.id.addCurrOneTime).isShown());
        app.view(R.id.addCurrOneTime).performClick();
        AppDriver.idle();
        app.convert(134, 39, "100");
        AppDriver.waitUntil("converted", () -> app.view(R.id.currDoneAdd).isShown());
        app.view(R.id.currDoneAdd).performClick();
        // The list view may not exist yet, so it is null-checked before isShown and the child
        // count are read.
        AppDriver.waitUntil("pair added", () -> app.view(R.id.currency_list) != null && app.view(R.id.currency_list).isShown()
                && ((ListView) app.view(R.id.currency_list)).getChildCount() == 1);
        for (String section : SECTIONS) {
            app.section(section);
            // The real sleeps give background loads wall-clock time, and each idle call after a
            // sleep handles what those loads posted before the texts are read.
            Thread.sleep(1500);
            AppDriver.idle();
            Thread.sleep(500);
            AppDriver.idle();
            System.out.println("== " + section);
            for (String text : app.texts()) System.out.println("   " + text.replace('\n', ' '));
            for (WebView page : app.pages()) System.out.println("   [page] " + shadowOf(page).getLastLoadedUrl());
            app.screenshot(new File(dir, section + ".png"));
        }
    }
}
