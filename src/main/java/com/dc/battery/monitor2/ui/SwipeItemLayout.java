/*
 * Lays a row's menu just right of its content and reveals it by scrolling the whole row left, with
 * the scroll clamped between 0 (closed) and the menu width (fully open). The nested touch listener
 * is added to a RecyclerView. On each down it picks the row under the finger. It claims the
 * gesture once a move passes the touch slop and is more horizontal than vertical, then drags the
 * row and snaps it open or shut on release. It remembers the one row it opened, so a touch
 * elsewhere closes that row first.
 */
package com.dc.battery.monitor2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List row: the first child is the content, the second a menu laid out right of it, shown by
 * swiping the row left. OnSwipeItemTouchListener does the swiping inside a RecyclerView.
 */
public class SwipeItemLayout extends FrameLayout {

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = getChildAt(0);
        View menu = getChildAt(1);
        // FrameLayout places both children at the left, so the menu is moved to begin at the
        // content's right edge and stays off-screen until scrolled in; for example, content 1080
        // wide and menu 240 wide puts the menu at 1080..1320, keeping its own top and bottom.
        menu.layout(content.getRight(), menu.getTop(), content.getRight() + menu.getMeasuredWidth(), menu.getBottom());
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row comes back closed.
        super.onDetachedFromWindow();
        scrollTo(0, 0);
    }

    private void scrollMenu(int x) {
        // Clamps the scroll to the menu width: with a 240-wide menu, 300 becomes 240 and -50
        // becomes 0, so Integer.MAX_VALUE opens the menu fully.
        scrollTo(Math.max(0, Math.min(x, getChildAt(1).getWidth())), 0);
    }

    /**
     * Swipes the row under a horizontal drag; on release the menu opens when more than half shown.
     * A touch on another row first closes the open one.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private SwipeItemLayout item;
        private SwipeItemLayout opened;
        private float downX;
        private float downY;
        private int downScroll;
        private boolean swiping;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // A child that is not a SwipeItemLayout leaves item null, and the move branch then
                // never starts a swipe.
                item = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                downX = e.getX();
                downY = e.getY();
                // The current offset is kept so that dragging a row that is already open continues
                // from where it stands rather than jumping back to 0.
                downScroll = item == null ? 0 : item.getScrollX();
                swiping = false;
                if (opened != null && opened != item) {
                    opened.scrollMenu(0);
                    opened = null;
                    // Intercepting the down keeps this touch from reaching the row's children;
                    // with swiping false, onTouchEvent ignores the rest of the gesture, so that
                    // touch only closes the other row.
                    return true;
                }
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && item != null && !swiping) {
                float dx = Math.abs(e.getX() - downX);
                // With a slop of 8, a move of dx 12 and dy 5 starts a swipe, but dx 12 and dy 20
                // does not and leaves the gesture to vertical scrolling; while not swiping, each
                // further move is tested again.
                swiping = dx > touchSlop && dx > Math.abs(e.getY() - downY);
                // Stops ancestors of the RecyclerView from taking over the horizontal drag once it
                // has been claimed.
                if (swiping) rv.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return swiping;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!swiping) return;
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Dragging left grows the scroll: downScroll 0, downX 500 and a current x of 400
                // give 100.
                item.scrollMenu(downScroll + (int) (downX - e.getX()));
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Opens only past half the menu width: with a 240-wide menu, 121 opens, but 120
                // closes because the test is strictly greater.
                boolean open = item.getScrollX() > item.getChildAt(1).getWidth() / 2;
                item.scrollMenu(open ? Integer.MAX_VALUE : 0);
                // A row released shut is forgotten, so the next down does not try to close it
                // again.
                opened = open ? item : null;
                swiping = false;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
