/*
 * Robolectric tests of the Subscribe section. Before each test the app starts, the Subscribe tab
 * opens and the test waits for the three plans from the billing client. The tests check the
 * header, the plan rows, and how a purchase sets MainActivity.isSubscribed, changes the header and
 * hides the ad banner.
 */
package com.alsabex.stockfutures.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.main.MainActivity;
import com.alsabex.stockfutures.R;
import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SubscriptionTest {
    AppDriver app;

    @Before
    public void openSubscribe() {
        app = new AppDriver();
        app.section("Subscribe");
        // The plans arrive asynchronously, so the main thread is idled until all three are in the
        // adapter.
        AppDriver.waitUntil("plans", () -> list().getAdapter().getCount() == 3);
    }

    @After
    public void unsubscribe() {
        // isSubscribed is static and outlives the activity; resetting it stops one test's purchase
        // from hiding the ad in the next test.
        MainActivity.isSubscribed = false;
    }

    ListView list() {
        return app.view(R.id.subscriptionList);
    }

    String header() {
        return ((TextView) app.view(R.id.subscriptionHeader2)).getText().toString();
    }

    String plan(int i) {
        SubscriptionObj p = (SubscriptionObj) list().getAdapter().getItem(i);
        return p.getTitle() + " | " + p.getPrice() + " | " + p.getDuration() + " | " + p.getStatus();
    }

    @Test
    public void listsTheCataloguePlansWithMonthlyPriceDiscountAndBilling() {
        assertTrue(header().startsWith("Please support us to offset data, development and hosting costs."));
        // Discounts compare with monthly billing: 6 × 1.99 = 11.94, and 1 − 8.99 / 11.94 gives
        // 24.71%; 12 × 1.99 = 23.88, and 1 − 14.99 / 23.88 gives 37.23%. Monthly prices 8.99 / 6
        // and 14.99 / 12 round to 1.5 and 1.25.
        assertEquals("1 month plan for 1.99/month | DISCOUNT 0% | $1.99 billed every month | SUBSCRIBE", plan(0));
        assertEquals("6 months plan for 1.5/month | DISCOUNT 24.71% | $8.99 billed every 6 months | SUBSCRIBE", plan(1));
        assertEquals("1 year plan for 1.25/month | DISCOUNT 37.23% | $14.99 billed every year | SUBSCRIBE", plan(2));
    }

    @Test
    public void subscribingEndsUnpaidSoTheAdStays() {
        // Tapping the yearly plan starts a purchase that ends without payment, so the flag, the ad
        // and the appeal header all stay.
        shadowOf(list()).performItemClick(2);
        AppDriver.idle();
        assertFalse(MainActivity.isSubscribed);
        assertTrue(app.view(R.id.adView).isShown());
        assertTrue(header().startsWith("Please support us"));
    }

    @Test
    public void aReportedPurchaseThanksTheUserAndHidesTheAd() throws Exception {
        SubscriptionFragment fragment = null;
        // Takes the SubscriptionFragment from the fragment manager so the purchase can reach its
        // billing client.
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubscriptionFragment) fragment = (SubscriptionFragment) f;
        }
        // Reports a purchase with this order id to the fragment's billing client, which must thank
        // the user, set the flag and hide the ad.
        TestStore.reportPurchase(fragment.mBillingClient, "GPA.1234");
        AppDriver.idle();
        assertEquals("Thank you for subscribing and supporting our application!!!", header());
        assertTrue(MainActivity.isSubscribed);
        assertFalse(app.view(R.id.adView).isShown());
    }
}
