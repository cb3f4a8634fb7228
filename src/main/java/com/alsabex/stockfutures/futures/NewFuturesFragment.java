/*
 * Hosts the futures tabs: a ViewPager fed by FuturesTabPagerAdapter through the child fragment
 * manager, with a TabLayout bound to it. Every new view removes the child pages first and turns
 * off the pager's saved state, so the tab order follows the current preference.
 */
package com.alsabex.stockfutures.futures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alsabex.stockfutures.R;
import com.google.android.material.tabs.TabLayout;

public class NewFuturesFragment extends Fragment {

    FuturesTabPagerAdapter futuresTabPagerAdapter;
    ViewPager viewPager;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.tab_view_layout, container, false);


        return view;


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        // The child fragment manager makes the tab pages children of this fragment instead of the
        // activity.
        futuresTabPagerAdapter = new      FuturesTabPagerAdapter(getContext(), getChildFragmentManager());


        viewPager = view.findViewById(R.id.pager);
        // A view made anew opens its tabs as Settings now give them, not the pages of the last view.
        viewPager.setSaveEnabled(false);
        // commitNow removes each old page at once, before setAdapter below makes the adapter build
        // its pages.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            getChildFragmentManager().beginTransaction().remove(page).commitNow();
        }
        viewPager.setAdapter(futuresTabPagerAdapter);




        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        // Tab labels come from the adapter's getPageTitle, so they follow the same preference as
        // the pages.
        tabLayout.setupWithViewPager(viewPager);



    }

}
