/*
 * Serves a caller-supplied list of fragments to a ViewPager, returning the stored instance for
 * each position instead of creating a new one.
 */
package com.elsavia.xiaoya.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elsavia.xiaoya.ui.fragment.FirstFragmentParent;

import java.util.ArrayList;

/**
 * 新闻页（fragment_first）的分页：国家、城市、视频
 */
public class FirstViewAdapter extends FragmentPagerAdapter {

    private ArrayList<FirstFragmentParent> list;

    /**
     * The list is kept by reference, so its order defines page order and later edits to it change
     * what getItem returns.
     */
    public FirstViewAdapter(FragmentManager fm, ArrayList<FirstFragmentParent> list) {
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
