/*
 * Turns a ListView into a list with pull-down refresh and a load trigger at the bottom. A header
 * inflated in the constructor is hidden by a negative top padding. Touch handling records where a
 * downward drag starts while the first row is showing, turns the drag into header padding and
 * moves a four-value state forward. On release it either animates the header into its refreshing
 * position and calls the listener with 0, or slides the header back. The listener gets 1 when
 * scrolling stops with the footer in view, and finishLoad returns everything to idle.
 */
package cn.quabevex.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quabevex.app.R;

public class FSPullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * The cycle runs IDLE, then PULL_TO_REFRESH on the first pulling move, then RELEASE_TO_LOAD
     * once the header is fully shown, then REFRESHING after release in that state, and back to
     * IDLE through finishLoad.
     */
    private enum State {STATE_PULL_TO_REFRESH, STATE_RELEASE_TO_LOAD, STATE_REFRESHING, STATE_IDLE}
    private State mCurrentState = State.STATE_IDLE;
    private View mHeaderView;
    private View mFooterView;
    private TextView mRefreshText;
    private ImageView mRefreshArrow;
    private ProgressBar mRefreshProgress;
    private int mHeaderHeight;
    private int mStartY;
    private int mDeltaY;
    /**
     * Kept current by onScroll; a pull is only recognised while this is 0.
     */
    private int mFirstVisibleItem;
    private OnRefreshListener mRefreshListener;
    /**
     * Header top padding after the latest move; smoothScrollToDest animates from this value but
     * does not update it.
     */
    private int mHeaderTopPadding;

    public FSPullToRefreshListView(Context context) {
        this(context, null);
    }

    public FSPullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FSPullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_view_header, null);
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_footer_view, null);

        // Unspecified measure specs give the header's natural height before any layout pass; that
        // height is then used to hide the header fully.
        mHeaderView.measure(0, 0);
        mHeaderHeight = mHeaderView.getMeasuredHeight();

        mRefreshText = (TextView) mHeaderView.findViewById(R.id.refresh_text);
        mRefreshArrow = (ImageView) mHeaderView.findViewById(R.id.refresh_arrow);
        mRefreshProgress = (ProgressBar) mHeaderView.findViewById(R.id.refresh_progress);

        // Hide the header above the list until the user pulls it down
        mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);

        // The list listens to its own scrolling so it can track the first visible row and notice
        // when the bottom is reached.
        setOnScrollListener(this);

        addHeaderView(mHeaderView);
        addFooterView(mFooterView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mFirstVisibleItem == 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = (int) ev.getY();
                    break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mCurrentState == State.STATE_RELEASE_TO_LOAD) {
                    // Leaves just the refreshing area showing. With a header of 150, a pull of 180
                    // (padding 30) and an area of 100, the offset is 80 and the padding settles at
                    // -50.
                    int scrollOffset = mDeltaY - getResources().getDimensionPixelOffset(R.dimen.header_refreshing_area_height);
                    smoothScrollToDest(scrollOffset);

                    mRefreshText.setText(getResources().getText(R.string.loading));

                    mRefreshArrow.clearAnimation();
                    mRefreshArrow.setVisibility(GONE);
                    mRefreshProgress.setVisibility(VISIBLE);

                    mCurrentState = State.STATE_REFRESHING;

                    if (null != mRefreshListener) {
                        mRefreshListener.onLoadingContent(0);
                    }
                } else if (mCurrentState == State.STATE_PULL_TO_REFRESH) {
                    // Animating by the whole pull distance brings the padding back to
                    // -mHeaderHeight, which hides the header again.
                    smoothScrollToDest(mDeltaY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag pulls the header; an upward one scrolls the list as usual.
                if (mFirstVisibleItem == 0 && mCurrentState != State.STATE_REFRESHING && ev.getY() > mStartY) {
                    int currentY = (int) ev.getY();
                    // Dividing by three makes the header follow a third of the finger's travel, so
                    // a 300 px drag reveals 100 px.
                    mDeltaY = (currentY - mStartY) / 3;
                    mHeaderTopPadding = -mHeaderHeight + mDeltaY;
                    mHeaderView.setPadding(0, mHeaderTopPadding, 0, 0);

                    changeRefreshState();

                    // Consuming the move stops the list itself from scrolling while the header is
                    // being pulled.
                    return true;
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    private void changeRefreshState() {
        if (mCurrentState == State.STATE_IDLE) {
            mCurrentState = State.STATE_PULL_TO_REFRESH;
        }

        // Switches between the two pulling states only when the padding crosses 0, so further
        // moves on the same side do not restart the arrow animation.
        if (mHeaderTopPadding < 0 && mCurrentState == State.STATE_RELEASE_TO_LOAD) {
            mRefreshText.setText(getResources().getText(R.string.pull_to_refresh));

            rotateArrow(mRefreshArrow, false);

            mCurrentState = State.STATE_PULL_TO_REFRESH;
        } else if (mHeaderTopPadding >= 0 && mCurrentState == State.STATE_PULL_TO_REFRESH) {
            mRefreshText.setText(getResources().getText(R.string.release_to_load));

            rotateArrow(mRefreshArrow, true);

            mCurrentState = State.STATE_RELEASE_TO_LOAD;
        }
    }

    /**
     * After 200 ms, restores the arrow and text and hides the header; this is the only path out of
     * REFRESHING.
     */
    public void finishLoad() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentState = State.STATE_IDLE;

                mRefreshArrow.setVisibility(VISIBLE);
                mRefreshProgress.setVisibility(GONE);

                mRefreshText.setText(getResources().getText(R.string.pull_to_refresh));

                mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
                requestLayout();
            }
        }, 200);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    private void rotateArrow(ImageView arrow, boolean isPullToRefresh) {
        // Turns the arrow to -180 degrees when the release state is entered and back to 0 when it
        // is left; fill-after keeps the final angle showing.
        RotateAnimation rotateAnimation = new RotateAnimation(isPullToRefresh ? 0.0f : -180.0f,
                isPullToRefresh ? -180.0f : 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);

        arrow.startAnimation(rotateAnimation);
    }

    private void smoothScrollToDest(final int scrollOffset) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                mHeaderView.setPadding(0, (int) (mHeaderTopPadding - scrollOffset * v), 0, 0);
            }
        });
        animator.start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ListView's adapter also counts the header and footer, so this fires once scrolling stops
        // with the footer as the last visible row.
        if (getLastVisiblePosition() + 1 == getAdapter().getCount() && scrollState == SCROLL_STATE_IDLE
                && null != mRefreshListener) {
            mRefreshListener.onLoadingContent(1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
    }

    public interface OnRefreshListener {
        void onLoadingContent(int loadType);
    }
}
