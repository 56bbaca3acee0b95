package cn.quabevex.app.fsmain.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.quabevex.app.R;

/**
 * Looks up the topic name and amount views once per holder.
 */
class HotTopicViewHolder extends RecyclerView.ViewHolder {
    TextView topicName;
    TextView topicAmount;

    public HotTopicViewHolder(View itemView) {
        super(itemView);
        topicName = (TextView) itemView.findViewById(R.id.hot_topic_name);
        topicAmount = (TextView) itemView.findViewById(R.id.hot_topic_amount);
    }
}
