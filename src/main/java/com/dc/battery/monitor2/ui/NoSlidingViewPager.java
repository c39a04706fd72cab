/*
 * Makes a ViewPager whose swiping can be switched off with setCanScroll(false). Both touch methods
 * then return false, so the pager neither intercepts nor consumes drags, and touches still reach
 * the page content. Scrolling is allowed by default, and only the touch handling checks the flag.
 */
package com.dc.battery.monitor2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoSlidingViewPager extends ViewPager {
    private boolean scrollEnabled = true;
    public NoSlidingViewPager(Context context) {
        super(context);
    }

    public NoSlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);//允许滑动
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);//允许滑动
    }

    public void setCanScroll(boolean enabled) {
        scrollEnabled = enabled;
    }
}
