/*
 * Feeds a list of fragments to a view pager, one page per entry, with a null list counting as zero
 * pages.
 */
package com.misavan.jiebuy.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return (fragments == null ? 0 : fragments.size());
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, so a null list (count 0) never reaches
        // this call.
        return fragments.get(position);
    }

}
