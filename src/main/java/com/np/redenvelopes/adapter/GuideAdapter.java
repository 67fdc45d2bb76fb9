/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter. A page position
 * indexes straight into the list, so the page count is the list size and a position outside it
 * throws.
 */
package com.np.redenvelopes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页、图片预览的ViewPager适配器
 */
public class GuideAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public GuideAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
