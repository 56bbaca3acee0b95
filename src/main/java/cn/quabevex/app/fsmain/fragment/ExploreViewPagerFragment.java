/*
 * Shows one explore page whose content depends on a type set before the view is created: 0 lists
 * the most recent posts in one column, 1 recommended users and 2 hot topics, both in two-column
 * staggered grids. For each type an init method fetches through mFsApi only while its cached field
 * is still null, showing the progress bar meanwhile. onComplete parses the JSON reply with
 * fastjson and then binds an adapter. When the field is already filled, the adapter is bound
 * straight from it. setType must be called before onViewCreated, since the switch reads mType
 * there.
 */
package cn.quabevex.app.fsmain.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.quabevex.app.R;
import cn.quabevex.app.base.BaseFragment;
import cn.quabevex.app.entity.StatusList;
import cn.quabevex.app.entity.Topic;
import cn.quabevex.app.entity.Trend;
import cn.quabevex.app.entity.UserArrayList;
import cn.quabevex.app.utils.Util;
import cn.quabevex.app.widget.FSItemDecoration;
import cn.quabevex.app.widget.GridItemDecoration;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.List;

/**
 * 发现界面的每个ViewPager的内容
 */
public class ExploreViewPagerFragment extends BaseFragment {
    /**
     * Set by setType; a value outside 0 to 2 falls to the default branch and leaves the list
     * without an adapter.
     */
    private int mType;
    private FrameLayout mVPContentView;
    /**
     * Parsed replies are cached per type. A non-null value means the fetch has already succeeded,
     * so a recreated view reuses it without a new request.
     */
    private StatusList mStatusList;
    private ProgressBar mProgressBar;
    private UserArrayList mUserArrayList;
    private List<Trend> mTrends;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mVPContentView = (FrameLayout) inflater.inflate(R.layout.fragment_explore_vp, container, false);

        return mVPContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up on every view creation, because the progress bar and list belong to the new
        // view even when the data is cached.
        mProgressBar = (ProgressBar) mVPContentView.findViewById(R.id.explore_pb);
        final RecyclerView recyclerView = (RecyclerView) mVPContentView.findViewById(R.id.explore_recycler_view);
        switch (mType) {
            case 0:
                initMostRecentWeiboView(recyclerView);
                break;
            case 1:
                initRecommendedUserView(recyclerView);
                break;
            case 2:
                initHotTopicView(recyclerView);
                break;
            default:
                break;
        }
    }

    private void initRecommendedUserView(final RecyclerView recyclerView) {
        if (mUserArrayList == null) {
            // Visible only while the request runs; both callbacks set it back to GONE.
            mProgressBar.setVisibility(View.VISIBLE);
            mFsApi.hotUserRecommend(new RequestListener() {
                @Override
                public void onComplete(String result) {
                    // The field is filled before the adapter is built, because
                    // setRecommendedUserAdapter reads the field rather than taking the parsed list
                    // as a parameter.
                    mUserArrayList = parseUserData(result);
                    setRecommendedUserAdapter(recyclerView);
                    // 最后再改回ProgressBar的visibility
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    e.printStackTrace();
                    processWeiboError(e);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            setRecommendedUserAdapter(recyclerView);
        }
    }

    private void setRecommendedUserAdapter(RecyclerView recyclerView) {
        RecommendedUserAdapter adapter = new RecommendedUserAdapter(getContext(), mUserArrayList);
        recyclerView.setAdapter(adapter);
        // Two columns, laid out top to bottom. The spacing decoration is 8 dp converted to pixels
        // for the current screen.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridItemDecoration(Util.dpToPx(getContext(), 8)));
    }

    private void initHotTopicView(final RecyclerView recyclerView) {
        if (mTrends == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mFsApi.dailyHotTopic(new RequestListener() {
                @Override
                public void onComplete(String result) {
                    Topic topic = parseTopicData(result);
                    // The trends value is a string holding more JSON, and only its array part is
                    // parsed: from the first "[" through the first "]" inclusive, so for
                    // {"a":[x,y]} the parsed text is [x,y].
                    String trendsJsonOrigin = topic.getTrends();
                    mTrends = parseTrendsData(trendsJsonOrigin.substring(trendsJsonOrigin.indexOf("["), trendsJsonOrigin.indexOf("]") + 1));
                    setHotTopicAdapter(recyclerView);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    e.printStackTrace();
                    processWeiboError(e);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            setHotTopicAdapter(recyclerView);
        }
    }

    private void setHotTopicAdapter(RecyclerView recyclerView) {
        HotTopicAdapter adapter = new HotTopicAdapter(getContext(), mTrends);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }

    private void initMostRecentWeiboView(final RecyclerView recyclerView) {
        if (mStatusList == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            // 加载界面默认是“最新微博”这一项，所以先获取最新微博数据，其他两个界面的数据获取放到初始化对应的界面中
            mFsApi.mostRecentWeibo(new RequestListener() {
                @Override
                public void onComplete(String result) {
                    mStatusList = parseNewWeiboData(result);
                    setMostRecentAdapter(recyclerView);
                    // 最后再改回ProgressBar的visibility
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    e.printStackTrace();
                    processWeiboError(e);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            setMostRecentAdapter(recyclerView);
        }
    }

    private void setMostRecentAdapter(RecyclerView recyclerView) {
        MostRecentWeiboAdapter mostRecentWeiboAdapter = new MostRecentWeiboAdapter(getContext(), mStatusList);
        recyclerView.setAdapter(mostRecentWeiboAdapter);
        // FSItemDecoration用于设置Item之间的间距
        recyclerView.addItemDecoration(new FSItemDecoration(Util.dpToPx(getContext(), 8)));
        // A single-column vertical list, unlike the two-column grids of the other two types.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * 解析用户数据
     *
     * @param result JSON格式的用户数据
     */
    protected UserArrayList parseUserData(String result) {
        // The raw reply goes to writeToFile under its own name before fastjson maps it onto
        // UserArrayList; the other two parse methods follow the same pattern with their own names.
        writeToFile(result, "recommendedUser");
        return JSON.parseObject(result, UserArrayList.class);
    }

    /**
     * 解析微博数据
     *
     * @param result JSON格式的微博数据
     */
    protected StatusList parseNewWeiboData(String result) {
        writeToFile(result, "mostRecentWeibo");
        return JSON.parseObject(result, StatusList.class);
    }

    /**
     * 解析话题数据
     *
     * @param result JSON格式的话题数据
     */
    protected Topic parseTopicData(String result) {
        writeToFile(result, "hotTopic");
        return JSON.parseObject(result, Topic.class);
    }

    /**
     * 解析话题趋势数据
     *
     * @param result JSON格式的话题趋势数组
     */
    private List<Trend> parseTrendsData(String result) {
        // Takes the text of a JSON array, not an object, and returns one Trend per element.
        return JSON.parseArray(result, Trend.class);
    }

    /**
     * Must be called before the view is created; ExploreFragment sets it right after constructing
     * each page.
     */
    public void setType(int type) {
        this.mType = type;
    }
}
