package cn.quabevex.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.quabevex.app.R;

/**
 * Describe: 自定义ViewPager，可以设置是否可以向左右滑动，默认(true)可以.
 */
public class FSViewPager extends  ViewPager {
    private boolean mIsScrollEnabled = true;

    public FSViewPager(Context context) {
        this(context, null);
    }

    public FSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FSViewPager);

        // If the scrollable attribute is absent, swiping stays enabled.
        mIsScrollEnabled = ta.getBoolean(R.styleable.FSViewPager_scrollable, true);

        ta.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, a swipe over the pages never starts a drag here either.
        return mIsScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, super is never called, so touches cause no drag.
        return mIsScrollEnabled && super.onTouchEvent(ev);
    }

    public void setScrollEnabled(boolean isEnabled) {
        mIsScrollEnabled = isEnabled;
    }
}
