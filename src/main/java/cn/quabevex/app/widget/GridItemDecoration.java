/*
 * Spaces a RecyclerView grid by giving every cell the divider height above it and half of it on
 * each side, so neighbours end up one divider apart. Only the final item also gets space below it.
 */
package cn.quabevex.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Describe: 网格列表的分割线.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int mDividerHeight;

    public GridItemDecoration(int dividerHeight) {
        mDividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = mDividerHeight;
        outRect.left = mDividerHeight / 2;
        outRect.right = mDividerHeight / 2;

        int childPosition = parent.getChildLayoutPosition(view);
        // Only the item at the last adapter position gets bottom space; the other items in the
        // final row do not.
        if (childPosition + 1 == parent.getAdapter().getItemCount()) {
            outRect.bottom = mDividerHeight;
        }
    }
}
