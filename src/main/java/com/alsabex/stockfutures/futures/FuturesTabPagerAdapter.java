/*
 * Builds the three pages of the futures tabs and their titles, ordered by the "firstpagepref" int
 * in the "mainPageSpinPref" preferences. A value of 1 puts the Bloomberg page first and CNBC
 * second; any other value, including a missing key, reverses the two. The commodities page is
 * always third. The constructor reads the preference once to fix the titles, while getItem reads
 * it again each time it makes a page.
 */
package com.alsabex.stockfutures.futures;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FuturesTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept so getItem can open the same preferences later.
     */
    private Context context;

    /**
     * Fixed in the constructor; indexed directly by getPageTitle.
     */
    private String tabTitles[];



    public FuturesTabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;




        SharedPreferences sharedPreferences = context.getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE);

        int pagepref=0;

        pagepref=sharedPreferences.getInt("firstpagepref",0);

        if(pagepref==1){


            tabTitles = new String[] { "Bloomberg", "CNBC","Commodities"};


        } else{



            tabTitles = new String[] { "CNBC", "Bloomberg","Commodities"};


        }

    }



    @Override
    public Fragment getItem(int position) {



        SharedPreferences sharedPreferences = context.getSharedPreferences("mainPageSpinPref", Context.MODE_PRIVATE);

        int pagepref=0;


        Fragment fragment=null;

        // The state adapter calls getItem only when it has no saved page for a position, so each
        // call returns a new fragment.
        if (position == 0) {

            pagepref=sharedPreferences.getInt("firstpagepref",0);

            if(pagepref==1){



                fragment =new BloomFragment();



            }
            else{


                fragment =new CnbcFragment();



            }


        } else if (position == 1) {


            pagepref=sharedPreferences.getInt("firstpagepref",0);

            if(pagepref==1){


                fragment =new CnbcFragment();



            }
            else{

                fragment =new BloomFragment();



            }

        }

        else if (position == 2) {

            fragment = new MetalsFragment();

        }



        else {


                // A position past 2 falls back to a CNBC page, since only 0 to 2 have their own
                // case.
                fragment = new CnbcFragment();


        }

        return fragment;

    }



    @Override
    public String getPageTitle(int position) {

        // Valid for positions 0 to 2, the range that getCount gives.
        return tabTitles[position];
    }



    @Override
    public int getCount() {
        return 3;
    }



}
