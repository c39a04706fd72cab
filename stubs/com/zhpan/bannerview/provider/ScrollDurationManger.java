// Stand-in for BannerViewPager (com.zhpan.bannerview.provider.ScrollDurationManger): a ViewPager2
// layout manager whose smooth page turns take a set time.
package com.zhpan.bannerview.provider;

import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class ScrollDurationManger extends LinearLayoutManager {
    private final int duration;

    /** Lays out like {@code oldManager}, in the pager's orientation. */
    public ScrollDurationManger(ViewPager2 viewPager, int duration, LinearLayoutManager oldManager) {
        super(viewPager.getContext(), viewPager.getOrientation(), oldManager.getReverseLayout());
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return duration;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
