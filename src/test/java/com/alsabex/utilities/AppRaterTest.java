package com.alsabex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class AppRaterTest {
    static final long DAY = 24 * 60 * 60 * 1000L;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RateMyAppSF", 0);
    }

    /** Launches the app after this many launches since the first one, that many days ago. */
    static AppDriver launchAfter(long launches, double days) {
        prefs().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - (long) (days * DAY)).commit();
        ShadowAlertDialog.reset();
        return new AppDriver();
    }

    static void press(int button) {
        prompt().getButton(button).performClick();
        AppDriver.idle();
    }

    static AlertDialog prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void promptsOnlyFromTheSeventhLaunchAfterTwoDays() {
        launchAfter(5, 10);
        assertNull("sixth launch", prompt());
        launchAfter(6, 1.9);
        assertNull("seventh launch, day one", prompt());
        launchAfter(6, 2.1);
        assertNotNull(prompt());
        assertTrue(shadowOf(prompt()).getMessage().toString().startsWith("If you enjoy using Stock Futures"));
    }

    @Test
    public void rateUsOpensTheStoreAndEndsThePrompts() {
        AppDriver app = launchAfter(6, 3);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.alsabex.stockfutures", store.getDataString());
        assertTrue(prefs().getBoolean("dontshowagain", false));
        launchAfter(20, 30);
        assertNull(prompt());
    }

    @Test
    public void noThanksEndsThePromptsAndRemindMeLaterDoesNot() {
        launchAfter(6, 3);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prefs().getBoolean("dontshowagain", false));
        launchAfter(7, 3);
        assertNotNull("reminded again", prompt());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("dontshowagain", false));
        launchAfter(8, 3);
        assertNull(prompt());
    }
}
