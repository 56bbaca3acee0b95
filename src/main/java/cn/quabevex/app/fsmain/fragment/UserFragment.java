/*
 * Shows the signed-in user's own posts and handles sign-out. Once the view exists, it asks for
 * page 1 of the user timeline and writes the raw answer out under the name userTimeline. It then
 * parses that answer into a StatusList and shows it through a MostRecentWeiboAdapter. The logout
 * button asks the API to log out; only on success does it clear the stored token, open
 * LoginActivity and finish every activity. Failures in either request go to processWeiboError.
 */
package cn.quabevex.app.fsmain.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quabevex.app.R;
import cn.quabevex.app.base.BaseActivity;
import cn.quabevex.app.base.BaseFragment;
import cn.quabevex.app.entity.StatusList;
import cn.quabevex.app.fsmain.LoginActivity;
import cn.quabevex.app.weiboapi.AccessTokenKeeper;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * “我”界面：当前用户自己的微博，以及退出登录
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mUserTimelineRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the logout button uses this listener, so onClick does not check which view was
        // clicked.
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        mUserTimelineRecyclerView = (RecyclerView) view.findViewById(R.id.user_time_line_list);
        mUserTimelineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFsApi.userTimeline(1, new RequestListener() {
            @Override
            public void onComplete(String result) {
                // The answer is written before parsing, so the raw text is kept even when parsing
                // throws.
                writeToFile(result, "userTimeline");
                StatusList statusList = JSON.parseObject(result, StatusList.class);
                // Each answer replaces any earlier adapter with a fresh one that holds this
                // answer's posts.
                mUserTimelineRecyclerView.setAdapter(new MostRecentWeiboAdapter(getContext(), statusList));
            }

            @Override
            public void onWeiboException(WeiboException e) {
                processWeiboError(e);
            }
        });
    }

    /**
     * 退出登录：注销 Token，清除本地保存的 Token，回到登录界面并关闭其他界面
     */
    @Override
    public void onClick(View v) {
        mFsApi.logout(new RequestListener() {
            @Override
            public void onComplete(String result) {
                // The token is cleared only in the success callback, so a failed logout keeps the
                // local token.
                AccessTokenKeeper.clear(getContext());
                // LoginActivity is started before finishAllActivities runs. SignInTest checks both
                // that it starts and that the main screen finishes.
                startActivity(new Intent(getContext(), LoginActivity.class));
                ((BaseActivity) getActivity()).finishAllActivities();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                processWeiboError(e);
            }
        });
    }
}
