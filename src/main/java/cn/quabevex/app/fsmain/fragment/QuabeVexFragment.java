/*
 * Runs the home screen's two swipeable timelines: page one is a pull-to-refresh list of friends'
 * posts, page two a swipe-refresh RecyclerView of the world timeline. The friends timeline loads
 * when the view is created; the world one is set up on the first page change. Each timeline has an
 * init path that fetches from id "0" and creates its adapter, and a load path that refreshes or
 * appends via addData, falling back to init while the adapter is null. A flag per timeline drops
 * overlapping requests, and the host activity must be a MainActivity for the title switch.
 */
package cn.quabevex.app.fsmain.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.quabevex.app.R;
import cn.quabevex.app.base.BaseFragment;
import cn.quabevex.app.entity.Status;
import cn.quabevex.app.entity.StatusList;
import cn.quabevex.app.fsmain.QuabeVexListAdapter;
import cn.quabevex.app.fsmain.QuabeVexPagerAdapter;
import cn.quabevex.app.fsmain.MainActivity;
import cn.quabevex.app.fsmain.WorldListAdapter;
import cn.quabevex.app.utils.LogUtil;
import cn.quabevex.app.utils.Util;
import cn.quabevex.app.widget.FSPullToRefreshListView;
import cn.quabevex.app.widget.FSViewPager;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pager listener, friends-list loading listener and swipe-refresh listener. Of the
 * pager callbacks, only onPageSelected does any work.
 */
public class QuabeVexFragment extends BaseFragment implements ViewPager.OnPageChangeListener, FSPullToRefreshListView.OnRefreshListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "QuabeVexFragment";
    /**
     * One-based page numbers; subtract one to index mPages, where index 0 is the friends list and
     * index 1 the world list.
     */
    private static final int PAGE_ONE = 1;
    private static final int PAGE_TWO = 2;
    /**
     * 0代表朋友说界面的微博时间线
     */
    public static final int FRIENDS_SAY_TIME_LINE = 0;
    /**
     * 1代表世界界面的微博时间线
     */
    public static final int WORLD_TIME_LINE = 1;

    /**
     * 0代表刷新界面的微博
     */
    public static final int LOAD_TYPE_REFRESH = 0;
    /**
     * 1代表加载更多界面的微博
     */
    public static final int LOAD_TYPE_MORE = 1;

    private List<View> mPages;
    /**
     * Null until the first friends load succeeds; loadQuabeVexTimeline treats null as the signal
     * to fall back to the first load.
     */
    private QuabeVexListAdapter mQuabeVexListAdapter;
    /**
     * Same rule for the world timeline, tested by loadWorldTimelineData.
     */
    private WorldListAdapter mWorldListAdapter;
    /**
     * The last index reported by onPageSelected, matching FRIENDS_SAY_TIME_LINE or
     * WORLD_TIME_LINE; it starts at 0, the friends page.
     */
    private int mCurrentListViewIndex;
    private FSPullToRefreshListView mQuabeVexListView;
    private RecyclerView mWorldTimelineRecyclerView;
    private SwipeRefreshLayout mRVRefreshLayout;
    /**
     * One flag for each timeline. While a page is loading, another request from the same page is
     * dropped rather than queued; the other page loads on its own.
     */
    private boolean mIsLoading;
    private boolean mIsWorldLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_friends_say, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPages = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and kept in this order, because the PAGE_ONE and PAGE_TWO
        // lookups depend on these positions.
        mPages.add(inflater.inflate(R.layout.layout_friends_say_list, null));
        mPages.add(inflater.inflate(R.layout.layout_world_list, null));

        FSViewPager viewPager = (FSViewPager) view.findViewById(R.id.fs_tab_view_pager);
        viewPager.setScrollEnabled(true);
        viewPager.setAdapter(new QuabeVexPagerAdapter(mPages));
        // 由本Fragment监听页面切换，以便对应地切换标题中RadioButton的状态
        viewPager.setOnPageChangeListener(this);

        // Must follow the mPages setup, because the friends list is found inside the first page
        // view.
        initQuabeVexTimeLine();
    }

    private void initQuabeVexTimeLine() {
        FrameLayout rootView = (FrameLayout) getView();
        if (rootView != null) {
            // The progress bar lives in the fragment's root view and is used by the first load of
            // both timelines.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.pb);
            progressBar.setVisibility(View.VISIBLE);
            mQuabeVexListView = (FSPullToRefreshListView) mPages.get(PAGE_ONE - 1).findViewById(R.id.friends_say_list);
            // overscroll设置为never，当contentView小于一屏幕的时候不会有弹性显示。
            mQuabeVexListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mQuabeVexListView.setOnRefreshListener(this);
            // The first load passes LOAD_TYPE_MORE with start id "0", the same start id a refresh
            // uses.
            initFSTimeLineData(LOAD_TYPE_MORE, progressBar);
        }
    }

    /**
     * 初始化朋友说时间线，从第一条开始获取数据并设置Adapter。
     *
     * @param loadType 见LoadType
     */
    private void initFSTimeLineData(final int loadType, final ProgressBar progressBar) {
        if (!mIsLoading) { // 当没有正在加载Timeline的时候才开始加载
            mIsLoading = true;
            // The first friends request always starts at id "0"; loadType is passed through
            // unchanged.
            mFsApi.quabeVexTimeline("0", loadType, new RequestListener() {
                @Override
                public void onComplete(String info) {
                    LogUtil.d(QuabeVexFragment.this, "retrieve userTimeline from server success");
                    // Each completed init builds a fresh adapter, so earlier data is replaced
                    // rather than merged.
                    StatusList statusList = parseData(info);
                    mQuabeVexListAdapter = new QuabeVexListAdapter(getContext(), statusList);
                    mQuabeVexListView.setAdapter(mQuabeVexListAdapter);
                    // INVISIBLE可以保证progressBar所占的空间还在
                    progressBar.setVisibility(View.INVISIBLE);
                    mIsLoading = false;
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    e.printStackTrace();
                    processWeiboError(e);
                    progressBar.setVisibility(View.INVISIBLE);
                    mIsLoading = false;
                }
            });
        }
    }

    /**
     * 加载朋友说时间线，该时间线分为加载更多和刷新两种情况，该方法会根据loadType
     * 相应地初始化参数。注意{@link #mIsLoading}标志位。
     *
     * @param loadType 见LoadType
     */
    private void loadQuabeVexTimeline(final int loadType) throws ParseException {
        // Until initFSTimeLineData has set the adapter (its load runs or failed), the first load is
        // asked for again instead.
        if (mQuabeVexListAdapter == null) {
            // Ends the list's own loading indicator at once; the retried first load hides the root
            // progress bar when it finishes.
            mQuabeVexListView.finishLoad();
            initFSTimeLineData(LOAD_TYPE_MORE, (ProgressBar) getView().findViewById(R.id.pb));
            return;
        }
        List<Status> statuses = mQuabeVexListAdapter.getDataSet();
        // A refresh, or loading more into an empty list, starts from "0". Loading more uses the id
        // of the last status held; with 20 loaded, that is the id at index 19.
        String startWeiboId = "0";
        if (loadType == LOAD_TYPE_MORE && !statuses.isEmpty()) {
            // 要获取上拉加载的微博ID，需要取当前已有的最后一条微博的ID
            startWeiboId = statuses.get(statuses.size() - 1).getId();
        }

        // Checked only after the start id is computed, so a dropped call does nothing beyond
        // reading the adapter's data.
        if (!mIsLoading) { // 当没有正在加载Timeline的时候才开始加载
            mIsLoading = true;
            mFsApi.quabeVexTimeline(startWeiboId, loadType, new RequestListener() {
                @Override
                public void onComplete(String info) {
                    LogUtil.d(QuabeVexFragment.this, "retrieve userTimeline from server success");
                    StatusList statusList = parseData(info);
                    // addData receives loadType, so the same parsed reply is handled as a refresh
                    // or as more, depending on it. notifyDataSetChanged then redraws the list.
                    mQuabeVexListAdapter.addData(statusList, loadType);
                    mQuabeVexListAdapter.notifyDataSetChanged();
                    // finishLoad runs on both success and failure, so the list leaves its loading
                    // state either way.
                    mQuabeVexListView.finishLoad();
                    // A toast confirms success only for these follow-up loads, not for the first
                    // load.
                    Util.showToast(getContext(), R.string.load_success, Toast.LENGTH_SHORT);
                    mIsLoading = false;
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    mQuabeVexListView.finishLoad();
                    processWeiboError(e);
                    e.printStackTrace();
                    mIsLoading = false;
                }
            });
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int listViewIndex) {
        // The world page is built on the first page selection, whatever its index. Later
        // selections only switch the title and record the index.
        if (mWorldTimelineRecyclerView == null) {
            initWorldTimeline();
        }
        switchRadioGroup(listViewIndex);
        mCurrentListViewIndex = listViewIndex;
    }

    private void initWorldTimeline() {
        // Does nothing if getView is null; the world list then stays unset, so the next page
        // selection tries again.
        FrameLayout rootView = (FrameLayout) getView();
        if (rootView != null) {
            // The recycler and its refresh layout both come from the second page view, which was
            // inflated before the pager was set up.
            mWorldTimelineRecyclerView = (RecyclerView) mPages.get(PAGE_TWO - 1).findViewById(R.id.world_time_line_list);
            // overscroll设置为never，当contentView小于一屏幕的时候不会有弹性显示。
            mWorldTimelineRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mWorldTimelineRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            mRVRefreshLayout = (SwipeRefreshLayout) mPages.get(PAGE_TWO - 1).findViewById(R.id.rv_refresh_layout);
            // This fragment handles the swipe gesture in onRefresh, which reloads the world
            // timeline as a refresh.
            mRVRefreshLayout.setOnRefreshListener(this);
            // 调整刷新图标的颜色
            mRVRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.fs_brand_color));

            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
            progressBar.setVisibility(View.VISIBLE);

            // Like the friends timeline, the first world load asks for more from id "0".
            initWorldTimelineData(LOAD_TYPE_MORE, progressBar);
        }
    }

    /**
     * 初始化世界时间线</br>
     * 获取数据后设置Adapter，并在滑动到底部时加载更多
     *
     * @param loadType 0下拉刷新或加载最新数据;1上拉加载更多
     */
    private void initWorldTimelineData(final int loadType, final ProgressBar progressBar) {
        if (!mIsWorldLoading) { // 当没有正在加载Timeline的时候才开始加载
            mIsWorldLoading = true;
            mFsApi.worldTimeline("0", loadType, new RequestListener() {
                @Override
                public void onComplete(String info) {
                    mIsWorldLoading = false;
                    LogUtil.d(QuabeVexFragment.this, "retrieve WorldTimeline from server success");
                    StatusList statusList = parseData(info);
                    mWorldListAdapter = new WorldListAdapter(getContext(), statusList);
                    mWorldTimelineRecyclerView.setAdapter(mWorldListAdapter);
                    // Kept final because the scroll listener below reads its last visible
                    // position.
                    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    mWorldTimelineRecyclerView.setLayoutManager(linearLayoutManager);

                    mWorldTimelineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Loads more only when scrolling stops with the final item visible:
                            // with 20 items the last position is 19, and 19 + 1 equals the item
                            // count of 20.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                                    ((linearLayoutManager.findLastVisibleItemPosition() + 1) == mWorldListAdapter.getItemCount())) {
                                loadWorldTimelineData(LOAD_TYPE_MORE);
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }
                    });
                    // GONE here, unlike the INVISIBLE used for the friends timeline, so the bar
                    // stops taking space.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    mIsWorldLoading = false;
                    processWeiboError(e);
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 加载世界时间线</br>
     *
     * @param loadType 0下拉刷新从微博上取最新数据并刷新界面,</br>
     *                 1上拉加载更多微博数据
     */
    private void loadWorldTimelineData(final int loadType) {
        // Until initWorldTimelineData has set the adapter, a refresh asks for the first load again.
        if (mWorldListAdapter == null) {
            // Stops the spinner started by the gesture, since this branch hands over to the first
            // load, which hides the root progress bar when it ends.
            mRVRefreshLayout.setRefreshing(false);
            initWorldTimelineData(LOAD_TYPE_MORE, (ProgressBar) getView().findViewById(R.id.pb));
            return;
        }
        List<Status> statuses = mWorldListAdapter.getDataSet();
        String startWeiboId = "0";
        // A refresh, or loading more into an empty list, starts from "0"; otherwise it starts from
        // the last held status id, as in the friends timeline.
        if (loadType == LOAD_TYPE_MORE && !statuses.isEmpty()) {
            // 要获取上拉加载的微博ID，需要取当前已有的最后一条微博的ID
            startWeiboId = statuses.get(statuses.size() - 1).getId();
        }

        if (!mIsWorldLoading) {
            mIsWorldLoading = true;
            mFsApi.worldTimeline(startWeiboId, loadType, new RequestListener() {
                @Override
                public void onComplete(String info) {
                    LogUtil.d(QuabeVexFragment.this, "retrieve WorldTimeline from server success");
                    StatusList statusList = parseData(info);
                    mWorldListAdapter.addData(statusList, loadType);
                    mWorldListAdapter.notifyDataSetChanged();
                    // The refresh spinner is stopped on success and on failure, including after a
                    // load-more started by scrolling.
                    mRVRefreshLayout.setRefreshing(false);
                    Util.showToast(getContext(), R.string.load_success, Toast.LENGTH_SHORT);
                    mIsWorldLoading = false;
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    mRVRefreshLayout.setRefreshing(false);
                    processWeiboError(e);
                    e.printStackTrace();
                    mIsWorldLoading = false;
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void switchRadioGroup(int listViewIndex) {
        ((MainActivity) getActivity()).switchTitleRadioGroup(listViewIndex);
    }

    @Override
    public void onLoadingContent(int loadType) {
        // loadQuabeVexTimeline declares ParseException. Here it is only printed, so the list is
        // not told to finish loading.
        try {
            loadQuabeVexTimeline(loadType);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe-refresh layout exists only on the world page, so this reloads only the world
        // timeline, as a refresh.
        loadWorldTimelineData(LOAD_TYPE_REFRESH);
    }

    protected StatusList parseData(String info) {
        // The raw reply goes to writeToFile under the name "info" before fastjson maps it onto
        // StatusList; all four timeline load paths parse through here.
        writeToFile(info, "info");
        return JSON.parseObject(info, StatusList.class);
    }

    /**
     * 根据当前在{@link #mCurrentListViewIndex}视图，实现跳转到本视图顶端
     */
    public void jumpToTop() {
        switch (mCurrentListViewIndex) {
            case FRIENDS_SAY_TIME_LINE:
                // The friends list is set to position 1, while the world list scrolls to position
                // 0; an index matching neither constant does nothing.
                mQuabeVexListView.setSelection(1);
                break;
            case WORLD_TIME_LINE:
                mWorldTimelineRecyclerView.scrollToPosition(0);
                break;
            default:
                break;
        }
    }
}
