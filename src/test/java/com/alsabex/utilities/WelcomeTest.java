package com.alsabex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.stockfutures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class WelcomeTest {
    @Test
    public void nextWalksSixPagesThenCloseStoresTheSeenFlagForThisVersion() {
        AppDriver app = new AppDriver();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        TextView text = tutorial.findViewById(R.id.tutorialText);
        ImageView image = tutorial.findViewById(R.id.tutorial1);
        Button next = tutorial.findViewById(R.id.nextTutBtn);
        Button skip = tutorial.findViewById(R.id.skipTutBtn);
        int[] images = {R.drawable.tut1, R.drawable.tut2, R.drawable.tut3, R.drawable.tut4, R.drawable.tut5, R.drawable.tut6};
        for (int page = 0; page < 5; page++) {
            assertEquals(images[page], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
        }
        assertEquals("To read more tap on the news. To flip pages tap Prev/Next", text.getText().toString());
        assertEquals(R.drawable.tut6, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals("CLOSE", skip.getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app.activity).getBoolean("welcome_48", false));
        skip.performClick();
        assertFalse(tutorial.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity).getBoolean("welcome_48", false));
    }
}
