/*
 * Builds one Subscribe_PlaceholderFragment per tab, taking the tab count and titles from the
 * shared AppConstants.mFragmentTitleList. It also keeps the fragment it created most recently,
 * which callers read through getPlaceholderFragment.
 */
package com.daldaro.one.daily.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.fragment.Subscribe_PlaceholderFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private String TAG = getClass().getSimpleName();
    private Subscribe_PlaceholderFragment placeholderFragment;

    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that position,
        // so the stored fragment is the last one created, not necessarily the one on screen.
        Subscribe_PlaceholderFragment fragment = Subscribe_PlaceholderFragment.newInstance(position);
        setPlaceholderFragment(fragment);
        return fragment;
    }

    private void setPlaceholderFragment(Subscribe_PlaceholderFragment placeholderFragment) {
        this.placeholderFragment = placeholderFragment;
    }

    public Subscribe_PlaceholderFragment getPlaceholderFragment() {
        return placeholderFragment;
    }

    @Override
    public int getCount() {
        return AppConstants.mFragmentTitleList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppConstants.mFragmentTitleList.get(position);
    }

}
