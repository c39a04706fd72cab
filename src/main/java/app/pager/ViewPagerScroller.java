/*
 * Swaps a ViewPager2's internal layout manager for a ScrollDurationManger built from the old
 * manager and the given duration. It then uses reflection to repoint ViewPager2's private fields
 * and helpers at the new manager, so they all refer to the same one.
 */
package app.pager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.provider.ScrollDurationManger;

import java.lang.reflect.Field;

public class ViewPagerScroller {
    /**
     * Apply scroll duration.
     *
     * @param viewPager            viewpager2
     * @param scrollDurationMillis the scroll duration in millis
     */
    public static void applyScrollDuration(ViewPager2 viewPager,
                                           int scrollDurationMillis) {
        try {
            // The cast assumes ViewPager2's first child is its RecyclerView; a ClassCastException
            // is not among the caught exceptions.
            RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            LinearLayoutManager oldLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            // Without a layout manager there is nothing to wrap, so only the over-scroll mode has
            // changed.
            if (null == oldLayoutManager) {
                return;
            }
            ScrollDurationManger scrollDurationLayoutManger =
                    new ScrollDurationManger(viewPager, scrollDurationMillis, oldLayoutManager);

            recyclerView.setLayoutManager(scrollDurationLayoutManger);
            // relink the old layout manager and ViewPager2's internal helpers to the new layout manager
            Field recyclerViewField =
                    RecyclerView.LayoutManager.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            // setLayoutManager detaches the old manager from the RecyclerView; restoring its
            // mRecyclerView field keeps the old manager, which the new one was given, linked to
            // the view.
            recyclerViewField.set(oldLayoutManager, recyclerView);
            Field pagerLayoutManagerField =
                    ViewPager2.class.getDeclaredField("mLayoutManager");
            pagerLayoutManagerField.setAccessible(true);
            // ViewPager2's own mLayoutManager field would otherwise still point at the old
            // manager.
            pagerLayoutManagerField.set(viewPager, scrollDurationLayoutManger);
            Field mPageTransformerAdapterField =
                    ViewPager2.class.getDeclaredField("mPageTransformerAdapter");
            mPageTransformerAdapterField.setAccessible(true);
            Object mPageTransformerAdapter =
                    mPageTransformerAdapterField.get(viewPager);
            // Either helper can be absent, in which case its link is skipped.
            if (null != mPageTransformerAdapter) {
                Class<?> mPageTransformerAdapterClass = mPageTransformerAdapter.getClass();
                Field mLayoutManagerField = mPageTransformerAdapterClass
                        .getDeclaredField("mLayoutManager");
                mLayoutManagerField.setAccessible(true);
                mLayoutManagerField.set(mPageTransformerAdapter, scrollDurationLayoutManger);
            }
            Field mScrollEventAdapterField = ViewPager2.class.getDeclaredField("mScrollEventAdapter");
            mScrollEventAdapterField.setAccessible(true);
            Object mScrollEventAdapter =
                    mScrollEventAdapterField.get(viewPager);
            if (null != mScrollEventAdapter) {
                Class<?> mScrollEventAdapterClass = mScrollEventAdapter.getClass();
                Field mLayoutManagerField =
                        mScrollEventAdapterClass.getDeclaredField("mLayoutManager");
                mLayoutManagerField.setAccessible(true);
                mLayoutManagerField.set(mScrollEventAdapter, scrollDurationLayoutManger);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
