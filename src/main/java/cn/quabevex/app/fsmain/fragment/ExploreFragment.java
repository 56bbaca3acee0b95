/*
 * Builds the explore screen: it inflates its layout, then fills the custom pager with three
 * ExploreViewPagerFragment pages typed 0, 1 and 2, titled from a string array resource.
 * onCreateView must run before onViewCreated, because initViewPager looks the pager up in the
 * stored root view.
 */
package cn.quabevex.app.fsmain.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.quabevex.app.R;
import cn.quabevex.app.base.BaseFragment;
import cn.quabevex.app.fsmain.ExploreFragmentVPAdapter;
import cn.quabevex.app.widget.FSViewPager;

import java.util.ArrayList;

/**
 * 发现界面，包含导航栏和自定义的ViewPager以及ViewPage里的内容
 */
public class ExploreFragment extends BaseFragment {
    private FrameLayout mContentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root comes back as it is and is kept for the
        // pager lookup.
        mContentView = (FrameLayout) View.inflate(getContext(), R.layout.fragment_explore, null);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewPager();
    }

    private void initViewPager() {
        FSViewPager viewPager = (FSViewPager) mContentView.findViewById(R.id.vp_explore);

        String[] fragmentTitles = getContext().getResources().getStringArray(R.array.explore_titles);
        ArrayList<ExploreViewPagerFragment> fragments = new ArrayList<>();
        // Three pages, one for each type the page fragment's switch handles. The titles come
        // separately from explore_titles and go to the adapter alongside the pages.
        for (int i = 0; i < 3; i++) {
            ExploreViewPagerFragment fragment = new ExploreViewPagerFragment();
            fragment.setType(i);
            fragments.add(fragment);
        }

        // 嵌套在Fragment中，所以使用getChildFragmentManager()
        ExploreFragmentVPAdapter adapter = new ExploreFragmentVPAdapter(getChildFragmentManager(), fragmentTitles, fragments);
        viewPager.setAdapter(adapter);
    }
}
