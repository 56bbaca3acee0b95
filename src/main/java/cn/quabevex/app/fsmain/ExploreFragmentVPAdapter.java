/*
 * Serves a fixed list of prebuilt explore fragments to a ViewPager, one per page. Each page's
 * title comes from the same index of the title array.
 */
package cn.quabevex.app.fsmain;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.quabevex.app.fsmain.fragment.ExploreViewPagerFragment;

import java.util.ArrayList;

/**
 * 发现界面ViewPager的Adapter，页面标题取自 titles
 */
public class ExploreFragmentVPAdapter extends FragmentPagerAdapter {
    private String[] mTitles;
    private ArrayList<ExploreViewPagerFragment> mFragments;

    public ExploreFragmentVPAdapter(FragmentManager fm, String[] titles, ArrayList<ExploreViewPagerFragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as the fragment list, or this throws for the
        // extra pages.
        return mTitles[position];
    }
}
