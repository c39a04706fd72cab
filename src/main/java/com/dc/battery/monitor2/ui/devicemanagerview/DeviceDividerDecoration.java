/*
 * Paints a gray divider, 2 pixels tall, under each visible row of a RecyclerView except the last,
 * starting 20 dp in from the left padding. No space is reserved for it, so each line lies along
 * the top edge of the next row.
 */
package com.dc.battery.monitor2.ui.devicemanagerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dc.battery.monitor2.tracker.R;

import app.battery.util.DensityUtil;

class DeviceDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;
    private Context context;

    DeviceDividerDecoration(Context context) {
        this.context = context;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(context.getResources().getColor(R.color.gray_divide));
    }

    /**
     * Offsets are left as default, so rows keep no gap and the line is drawn from each child's
     * bottom edge.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int childCount = parent.getChildCount();
        // The divider is inset 20 dp after the left padding and runs to the right padding.
        int left = parent.getPaddingLeft() + DensityUtil.dp2px(context, 20.0F);
        int right = parent.getWidth() - parent.getPaddingRight();

        // Stopping one short of childCount skips the last visible child; five visible rows give
        // four lines.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(left, child.getBottom(), right, child.getBottom() + 2, dividerPaint);
        }
    }
}
