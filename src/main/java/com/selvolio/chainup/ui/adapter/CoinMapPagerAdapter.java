/*
 * Serves a fixed list of fragments as ViewPager pages, each titled from a parallel list of strings
 * at the same index. The title list therefore needs at least as many entries as the fragment list.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class CoinMapPagerAdapter extends FragmentStatePagerAdapter {

    List<Fragment> fragments;
    List<String> titleLists;


    public CoinMapPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titleLists) {
        super(fm);
        this.fragments = fragments;
        this.titleLists = titleLists;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list yields zero pages instead of an exception.
        return fragments == null ? 0 : fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titleLists.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The base behaviour reports every page as unchanged, so replacing fragments in the list
        // does not recreate pages already shown.
        return super.getItemPosition(object);
    }
}
