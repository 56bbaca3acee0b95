/*
 * Pages through a fixed list of ready-made views, and each page's view serves as its own key.
 */
package cn.quabevex.app.fsmain;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组 View 作为页面的 PagerAdapter
 */
public class QuabeVexPagerAdapter extends PagerAdapter {
    private List<? extends View> mPages;

    public QuabeVexPagerAdapter(List<? extends View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Comparing by identity works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mPages.get(position));
        return mPages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view by position, not by the passed key; here the two are the same view.
        container.removeView(mPages.get(position));
    }
}
