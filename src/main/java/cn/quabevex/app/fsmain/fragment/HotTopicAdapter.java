/*
 * Binds each trend at a position into a row inflated from the hot-topic item layout, using
 * HotTopicViewHolder's cached text views. The list is stored by reference, so its current size is
 * the item count.
 */
package cn.quabevex.app.fsmain.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.quabevex.app.R;
import cn.quabevex.app.entity.Trend;

import java.util.List;

/**
 * One row per trend: the topic name and how often it was discussed.
 */
public class HotTopicAdapter extends RecyclerView.Adapter<HotTopicViewHolder> {
    private List<Trend> mTrends;
    private LayoutInflater mInflater;

    public HotTopicAdapter(Context context, List<Trend> trends) {
        mTrends = trends;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public HotTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotTopicViewHolder(mInflater.inflate(R.layout.explore_hot_topic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HotTopicViewHolder holder, int position) {
        Trend trend = mTrends.get(position);
        // The name is wrapped in # marks and the amount gets a discussion suffix: name X with
        // amount 12 shows "#X#" and "12条讨论".
        holder.topicName.setText("#" + trend.getName() + "#");
        holder.topicAmount.setText(trend.getAmount() + "条讨论");
    }

    @Override
    public int getItemCount() {
        return mTrends.size();
    }

}
