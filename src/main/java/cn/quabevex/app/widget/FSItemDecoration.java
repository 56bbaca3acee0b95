/*
 * Adds the divider height as space below every RecyclerView item and above the first one, so the
 * list's top edge gets the same gap as the space between rows.
 */
package cn.quabevex.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Describe: 列表的分割线.
 */
public class FSItemDecoration extends RecyclerView.ItemDecoration {
    private int mDividerHeight;

    public FSItemDecoration(int dividerHeight) {
        mDividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the item at layout position 0 gets top space, so each gap between rows is a single
        // divider height.
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() == 0) {
            outRect.top = mDividerHeight;
        }
        outRect.bottom = mDividerHeight;
    }
}
