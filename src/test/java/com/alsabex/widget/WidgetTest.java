package com.alsabex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alsabex.main.AppDriver;
import com.alsabex.main.AppTestRunner;
import com.alsabex.main.MainActivity;
import com.alsabex.stockfutures.R;
import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(AppTestRunner.class)
public class WidgetTest {
    Application context;
    ShadowAppWidgetManager home;
    int[] widgets;

    @Before
    public void placeTwoWidgets() {
        context = RuntimeEnvironment.getApplication();
        home = shadowOf(AppWidgetManager.getInstance(context));
        widgets = home.createWidgets(StockFuturesWidget.class, R.layout.stock_futures_widget_min, 2);
        waitForFutures();
    }

    TextView text(int widget, int id) {
        return home.getViewFor(widgets[widget]).findViewById(id);
    }

    void waitForFutures() {
        AppDriver.waitUntil("futures on both widgets", () -> text(0, R.id.dowQuote).getText().toString().equals("43712.50")
                && text(1, R.id.dowQuote).getText().toString().equals("43712.50"));
    }

    void clear() {
        for (int w = 0; w < widgets.length; w++) text(w, R.id.dowQuote).setText("");
    }

    @Test
    public void showsFuturesWithPercentSignsColoursAndArrowsBySign() {
        assertEquals("-0.27%", text(0, R.id.dowPerc).getText().toString());
        assertEquals(Color.RED, text(0, R.id.dowPerc).getCurrentTextColor());
        assertEquals("-120.50", text(0, R.id.dowChange).getText().toString());
        assertEquals("6051.25", text(0, R.id.spQuote).getText().toString());
        assertEquals(Color.GREEN, text(0, R.id.spChange).getCurrentTextColor());
        assertEquals("0.00%", text(0, R.id.rusPerc).getText().toString());
        assertEquals(Color.WHITE, text(0, R.id.rusChange).getCurrentTextColor());
        assertEquals("-1.18%", text(1, R.id.oilPerc).getText().toString());
        assertNotNull("down arrow", text(0, R.id.dowFutLabel).getCompoundDrawables()[0]);
        assertNotNull("up arrow", text(0, R.id.nasdaqFutLabel).getCompoundDrawables()[0]);
        assertNull("no arrow at zero", text(0, R.id.rusFutLabel).getCompoundDrawables()[0]);
    }

    @Test
    public void refreshUpdatesEveryWidgetAndTheTitleOpensTheApp() {
        View widget = home.getViewFor(widgets[0]);
        widget.findViewById(R.id.launchAppFromWidget).performClick();
        Intent launch = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        clear();
        widget.findViewById(R.id.refreshWidget).performClick();
        Intent refresh = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, refresh.getAction());
        waitForFutures();
    }

    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void updatesShareTheirNetworkThreads() {
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) {
            clear();
            new StockFuturesWidget().onUpdate(context, AppWidgetManager.getInstance(context), widgets);
            waitForFutures();
        }
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void clickServiceCountsTheClickAndRefreshesEveryWidget() {
        clear();
        Robolectric.buildIntentService(ClickIntentService.class, new Intent(ClickIntentService.ACTION_CLICK)).create().handleIntent();
        assertEquals(1, context.getSharedPreferences("sp", 0).getInt("clicks", 0));
        waitForFutures();
    }
}
