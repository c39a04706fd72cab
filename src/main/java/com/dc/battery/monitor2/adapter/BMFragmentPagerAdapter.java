package com.dc.battery.monitor2.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Serves a fixed list of fragments; the count is 0 and no item is returned while the list is
 * null.
 */
public class BMFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    protected BMFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments == null ? null : fragments.get(i);
    }

}
