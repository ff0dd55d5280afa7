/*
 * Supplies the pages and their titles for the lead detail tab pager, with the page count and the
 * titles given by the caller.
 */
package com.android.call.history.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.call.history.fragments.LMSCallListFragment;
import com.android.call.history.fragments.LMSItemListFragment;

/**
 * Lead detail tabs: the lead's calls (page 0) and its items (page 1). Both fragments read the lead
 * number from preferences, so they take no arguments.
 */
public class AdapterTabsPagerDetails extends FragmentStatePagerAdapter {

    public String[] tabs;
    public int count;

    public AdapterTabsPagerDetails(FragmentManager fm, String[] tabs, int count) {
        // The fragments use setUserVisibleHint, so the pager keeps calling it.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.tabs = tabs;
        // count decides how many pages exist, so tabs must hold at least count titles or
        // getPageTitle fails with an index error.
        this.count = count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new LMSCallListFragment();
        }
        // Every position other than 0 gets the item list, so a count above 2 repeats that page.
        return new LMSItemListFragment();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
