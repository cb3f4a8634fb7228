/*
 * Checks that the Settings screen stores each choice in its shared preferences file at once and
 * shows it again on the next visit. This covers the theme and first-page spinners, the news text
 * size seek bar and the news feed chooser. prefs opens a named preferences file on the
 * application, which keeps its contents across the activities a test creates.
 */
package com.alsabex.stockfutures;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SettingsTest {
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void spinnersKeepTheirChoiceAcrossVisits() {
        AppDriver app = new AppDriver();
        app.section("Settings");
        ((Spinner) app.view(R.id.cnbcTheme)).setSelection(3);
        ((Spinner) app.view(R.id.firstPageSetting)).setSelection(1);
        // Spinner selection listeners are notified through a posted message, so the idle call lets
        // them write before the preferences are read.
        AppDriver.idle();
        assertEquals(3, prefs("cnbcThemePref").getInt("cnbcthemes", -1));
        assertEquals(1, prefs("mainPageSpinPref").getInt("firstpagepref", -1));
        // The activity is destroyed and a new one is built, so the selections seen next can only
        // come from preferences.
        app.controller.pause().stop().destroy();

        AppDriver again = new AppDriver();
        again.section("Settings");
        assertEquals("Blue", ((Spinner) again.view(R.id.cnbcTheme)).getSelectedItem());
        assertEquals("Bloomberg first", ((Spinner) again.view(R.id.firstPageSetting)).getSelectedItem());
    }

    @Test
    public void newsTextSizeSeekBarShowsAndStoresProgressPlus15() {
        AppDriver app = new AppDriver();
        app.section("Settings");
        SeekBar seek = app.view(R.id.textSizeSeek);
        TextView sample = app.view(R.id.fontSizeTF);
        float density = app.activity.getResources().getDisplayMetrics().scaledDensity;
        // Progress 5 is the default and shows 20 sp; the stored size is the progress plus 15, so
        // progress 12 stores and shows 27 sp.
        assertEquals("default 20 sp", 5, seek.getProgress());
        assertEquals(20 * density, sample.getTextSize(), 0.01);
        seek.setProgress(12);
        assertEquals(27, prefs("mainPageSpinPref").getInt("sf_newsfontsize", 0));
        assertEquals(27 * density, sample.getTextSize(), 0.01);
    }

    @Test
    public void feedChooserStoresEachFeedUnderItsIndex() {
        AppDriver app = new AppDriver();
        app.section("Settings");
        app.view(R.id.newsListBtn).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        List<CheckBox> boxes = new ArrayList<>();
        // findAll collects every CheckBox under the dialog's decor view; a box's index is the
        // number in its news key.
        AppDriver.findAll(chooser.getWindow().getDecorView(), CheckBox.class, boxes);
        assertEquals("Top Stories", boxes.get(0).getText().toString());
        assertEquals(6, boxes.size());
        boxes.get(3).setChecked(true);
        assertEquals(1, prefs("NewsFeedSelectPref").getInt("news3", 0));
        // Unchecking stores 0 instead of removing the key; the -1 default would reveal a removal.
        boxes.get(3).setChecked(false);
        assertEquals(0, prefs("NewsFeedSelectPref").getInt("news3", -1));
        boxes.get(5).setChecked(true);

        // Reopening the chooser reads the stored flags back: box 5 checked and box 3 unchecked.
        app.view(R.id.newsListBtn).performClick();
        List<CheckBox> again = new ArrayList<>();
        AppDriver.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class, again);
        assertEquals(true, again.get(5).isChecked());
        assertEquals(false, again.get(3).isChecked());
    }
}
