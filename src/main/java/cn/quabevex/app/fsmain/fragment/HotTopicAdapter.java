package cn.quabevex.app.fsmain.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Both constructor arguments are ignored, and zero items are reported, so RecyclerView never asks
 * this adapter for holders.
 */
public class HotTopicAdapter extends RecyclerView.Adapter<HotTopicViewHolder> {

    public HotTopicAdapter(Context context, Object object) {
    }

    @Override
    public HotTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(HotTopicViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

}
