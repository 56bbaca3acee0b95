package cn.quabevex.app.fsmain.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Wraps the item view only; it caches no child views.
 */
class HotTopicViewHolder extends RecyclerView.ViewHolder {
    public HotTopicViewHolder(View itemView) {
        super(itemView);
    }
}
