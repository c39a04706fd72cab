/*
 * A frame layout holding two percentage labels that the user drags sideways along a track of ten
 * equal slots. A ViewDragHelper takes the touch stream from onInterceptTouchEvent and
 * onTouchEvent. Its callback keeps the first label left of the second, blocks vertical movement,
 * and on release snaps the label to the slot under its centre, animating through computeScroll.
 * The chosen slots are stored as 1 to 10 in value1Position and value2Position and shown as 10% to
 * 100%. They are reapplied on every layout and reported to an optional DragLayoutListener.
 */
package com.dc.battery.monitor2.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.dc.battery.monitor2.tracker.R;

import app.battery.util.LogHelper;

public class DragHelperDemo extends FrameLayout {

    public DragHelperDemo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        alarmValue1View = findViewById(R.id.tv_alarm_value1);
        alarmValue2View = findViewById(R.id.tv_alarm_value2);
    }

    /**
     * Created in a field initializer, which runs before the constructor body; the callback reads
     * the label fields only during touches, after onFinishInflate has set them.
     */
    ViewDragHelper dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == alarmValue1View) {
                if (left < 0)
                    return 0;
                else if (left > alarmValue2View.getLeft() - child.getMeasuredWidth())
                    return alarmValue2View.getLeft() - child.getMeasuredWidth();
            } else if (child == alarmValue2View) {
                if (left < alarmValue1View.getLeft() + alarmValue1View.getMeasuredWidth()) {
                    return alarmValue1View.getLeft() + alarmValue1View.getMeasuredWidth();
                } else if (left > getWidth() - child.getMeasuredWidth())
                    return getWidth() - child.getMeasuredWidth();
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top keeps drags horizontal.
            return child.getTop();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            LogHelper.log(0, "DragHelperDemo", "total width: " + getWidth());
            // snap to the nearest of ten slots
            int slot = 10 * (releasedChild.getLeft() + releasedChild.getMeasuredWidth() / 2) / getWidth();
            // The slot comes from the label's centre. With width 1000 and a label 80 wide at left
            // 230, the centre is 270 and the slot 2. The label settles at left 200 + 10 = 210 and
            // reads 30%. Clamping keeps a label's centre inside the layout, so its slot stays 0 to
            // 9.
            dragHelper.settleCapturedViewAt(getWidth() / 10 * slot + (getWidth() / 10 - releasedChild.getMeasuredWidth()) / 2, releasedChild.getTop());
            if (releasedChild == alarmValue1View) {
                // Stored one-based so onLayout can place the label again; the listener is called
                // once the settle has begun, not when it ends.
                value1Position = slot + 1;
                alarmValue1View.setText(10 * (slot + 1) + "%");
                if (dragListener != null) {
                    dragListener.onFirstBarSettled();
                }
            } else if (releasedChild == alarmValue2View) {
                value2Position = slot + 1;
                alarmValue2View.setText(10 * (slot + 1) + "%");
                if (dragListener != null) {
                    dragListener.onSecondBarSettled();
                }
            }
            invalidate();
        }
    });

    private TextView alarmValue1View;
    private TextView alarmValue2View;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the helper take over the gesture once it detects a drag on a child.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move.
        return true;
    }
    /**
     * Starting slots, one-based: 20% and 70%.
     */
    private int value1Position = 2;
    private int value2Position = 7;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each label is centred in its slot: with slot width 100 and a label 80 wide at position
        // 2, left is 10 + 100 = 110 and right 190. Only left and right change; top and bottom stay
        // as the frame layout set them.
        int slotWidth = (r - l - getPaddingLeft() - getPaddingRight()) / 10;
        // Overrides the frame layout's placement, so a relayout returns the labels to their stored
        // positions, the slots they were last released on.
        alarmValue1View.setLeft((slotWidth - alarmValue1View.getMeasuredWidth()) / 2 + (value1Position - 1) * slotWidth);
        alarmValue1View.setRight((slotWidth - alarmValue1View.getMeasuredWidth()) / 2 + (value1Position - 1) * slotWidth + alarmValue1View.getMeasuredWidth());
        alarmValue2View.setLeft((slotWidth - alarmValue2View.getMeasuredWidth()) / 2 + (value2Position - 1) * slotWidth);
        alarmValue2View.setRight((slotWidth - alarmValue2View.getMeasuredWidth()) / 2 + (value2Position - 1) * slotWidth + alarmValue2View.getMeasuredWidth());
        alarmValue1View.setText(value1Position * 10 + "%");
        alarmValue2View.setText(value2Position * 10 + "%");
    }

    /**
     * Notified when the first or second label is released and starts settling.
     */
    public interface DragLayoutListener {
        void onFirstBarSettled();

        void onSecondBarSettled();
    }

    private DragLayoutListener dragListener;

    public void setDragLayoutListener(DragLayoutListener listener) {
        this.dragListener = listener;
    }
}
