package com.alsabex.main;

import android.os.Bundle;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alsabex.analyst.AnalystListFragment;
import com.alsabex.calendar.CalFragment;
import com.alsabex.calendar.earnings.EarningsListFragment;
import com.alsabex.crypto.CryptoListFragment;
import com.alsabex.currency.CurrencyDetailsFragment;
import com.alsabex.currency.CurrencyFragment;
import com.alsabex.currency.CurrencyListFragment;
import com.alsabex.news.NewsListFragment;
import com.alsabex.quotes.QuotesDetailFragment;
import com.alsabex.quotes.QuotesFragment;
import com.alsabex.stockfutures.ContactFragment;
import com.alsabex.stockfutures.CurrentMarketsFragment;
import com.alsabex.stockfutures.R;
import com.alsabex.stockfutures.SettingsFragment;
import com.alsabex.stockfutures.futures.NewFuturesFragment;
import com.alsabex.stockfutures.subscriptions.SubscriptionFragment;
import com.alsabex.utilities.AppRater;
import com.alsabex.utilities.Welcome;
import com.google.android.material.tabs.TabLayout;

/**
 * The app's only screen: a tab for each section above the section's screen, and the ad banner
 * below it. Each section's fragment stays alive while another is shown, as in a tab host. Screens
 * opened from a section (details, a quote's news, the converter) go on the back stack, so their
 * back buttons return to it.
 */
public class MainActivity extends AppCompatActivity implements QuotesFragment.OnNewsClickActionListener,
        QuotesFragment.OnQuotesActionListener, QuotesDetailFragment.OnQuotesDetailActionListener,
        CurrencyFragment.OnCurrencyAddActionListener, CurrencyListFragment.OnCurrencyActionListener,
        CurrencyDetailsFragment.OnCurrencyDetailActionListener, NewsListFragment.OnNewsClickReturnActionListener,
        SubscriptionFragment.OnPurchaseActionListener {

    public static boolean isSubscribed = false;

    /** Chart service of the detail screens. */
    private static final String GRAPH_SOURCE = "google";

    private static final String[] SECTIONS = {"Futures", "Markets", "Portfolio", "News", "Analysts", "Calendar",
            "Earnings", "Crypto", "Currency", "Settings", "Contact", "Subscribe"};
    private static final int CURRENCY = 8;

    private final Fragment[] sections = new Fragment[SECTIONS.length];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The quote detail and the converter fetch their data on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        setContentView(R.layout.activity_main);

        TabLayout sections = findViewById(R.id.sections);
        for (String name : SECTIONS) {
            sections.addTab(sections.newTab().setText(name));
        }
        sections.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }
        });
        if (savedInstanceState == null) {
            showSection(0);
        }
        // Back from a screen opened above a section gives the section its title again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                getSupportActionBar().setTitle(SECTIONS[current]);
            }
        });

        new Welcome(this, false).show();
        AppRater.app_launched(this);
    }

    /**
     * Creates a section's screen the first time it is shown; after that it is hidden and shown again, its view made
     * anew so that it reads its settings and loads its data as when first opened.
     */
    private void showSection(int position) {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction();
        if (current >= 0 && current != position) {
            transaction.hide(sections[current]);
        }
        if (sections[position] == null) {
            sections[position] = newSection(position);
            transaction.add(R.id.content, sections[position]);
        } else {
            transaction.show(sections[position]).detach(sections[position]).attach(sections[position]);
        }
        transaction.commit();
        current = position;
        getSupportActionBar().setTitle(SECTIONS[position]);
    }

    private Fragment newSection(int position) {
        switch (position) {
            case 1: return new CurrentMarketsFragment();
            case 2: return new QuotesFragment();
            case 3: return new NewsListFragment();
            case 4: return new AnalystListFragment();
            case 5: return new CalFragment();
            case 6: return new EarningsListFragment();
            case 7: return new CryptoListFragment();
            case CURRENCY: return new CurrencyListFragment();
            case 9: return new SettingsFragment();
            case 10: return new ContactFragment();
            case 11: return new SubscriptionFragment();
            default: return new NewFuturesFragment();
        }
    }

    /** Opens a screen above the current section; back returns to it. */
    private void open(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().hide(sections[current]).add(R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void OnNewsClick(String quote) {
        Bundle args = new Bundle();
        args.putString("quoteName", quote);
        open(new NewsListFragment(), args);
    }

    @Override
    public void onQuotesDetail(String quote) {
        Bundle args = new Bundle();
        args.putString("quoteName", quote);
        args.putString("graphSource", GRAPH_SOURCE);
        open(new QuotesDetailFragment(), args);
    }

    @Override
    public void onCurrencyAdded() {
        open(new CurrencyFragment(), new Bundle());
    }

    @Override
    public void onCurrencyDetail(String nameFrom, String nameTo) {
        Bundle args = new Bundle();
        args.putString("fromCurr", nameFrom);
        args.putString("toCurr", nameTo);
        args.putString("graphSource", GRAPH_SOURCE);
        open(new CurrencyDetailsFragment(), args);
    }

    /** The converter stored a pair: back to the currency list, which reloads. */
    @Override
    public void onCurrencyAddedReturn() {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate();
        manager.beginTransaction().detach(sections[CURRENCY]).attach(sections[CURRENCY]).commit();
    }

    @Override
    public void OnQuotesDetailRemoved() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCurrencyDetailRemoved() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void OnNewsClickReturn() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void OnPurchaseSubscription() {
        getSupportFragmentManager().popBackStack();
    }
}
