// Stand-in for BannerViewPager (com.zhpan.bannerview.BannerViewPager), which no registry here
// serves: a swipeable row of pages in an androidx ViewPager2, with a dot indicator over it.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * Pages stop at the first and last item and never turn by themselves, whereas BannerViewPager by
 * default loops and autoplays.
 */
public class BannerViewPager<T> extends FrameLayout {
    private final ViewPager2 pager;
    private final Dots dots;
    private BaseBannerAdapter<T> adapter;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new Dots(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                dots.invalidate();
            }
        });
    }

    /** Ties the banner to a lifecycle. Pages here turn only by swiping, so there is nothing to pause. */
    public BannerViewPager<T> registerLifecycleObserver(Lifecycle lifecycle) {
        return this;
    }

    /** Sets the adapter that makes the pages. */
    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    /** Sets the indicator's margins in px; it sits at the bottom centre. */
    public BannerViewPager<T> setIndicatorMargin(int left, int top, int right, int bottom) {
        ((LayoutParams) dots.getLayoutParams()).setMargins(left, top, right, bottom);
        dots.requestLayout();
        return this;
    }

    /** Builds the banner: shows the adapter's pages. */
    public void create() {
        pager.setAdapter(adapter);
    }

    /** Shows these items, one page each, from the first. */
    public void refreshData(List<T> list) {
        adapter.data.clear();
        adapter.data.addAll(list);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        dots.requestLayout();
    }

    /** One dot per page, the current one darker; hidden with fewer than two pages. */
    private class Dots extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius = 4 * getResources().getDisplayMetrics().density;

        Dots(Context context) {
            super(context);
        }

        private int count() {
            return adapter == null || adapter.data.size() < 2 ? 0 : adapter.data.size();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension((int) (count() * radius * 4), (int) (radius * 2));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < count(); i++) {
                paint.setColor(i == pager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
                canvas.drawCircle(radius * (4 * i + 2), radius, radius, paint);
            }
        }
    }
}
