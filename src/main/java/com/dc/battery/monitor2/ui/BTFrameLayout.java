/*
 * Scales this frame uniformly to fit its given size. The scale is the smaller inner side,
 * converted to dp, divided by 230; e.g. 690 px at density 3 is 230 dp, which gives scale 1. The
 * children keep their aspect ratio whatever the screen size.
 */
package com.dc.battery.monitor2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BTFrameLayout extends FrameLayout {

    public BTFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public BTFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int minSize = Math.min(w - getPaddingStart() - getPaddingEnd(), h - getPaddingTop() - getPaddingBottom());

        float scale = minSize * 2f /460/ getResources().getDisplayMetrics().density;
        setScaleX(scale);
        setScaleY(scale);
    }
}
