/*
 * Scales a ConstraintLayout uniformly so its content fits the space it is given. On each size
 * change it logs the inner size and sets both scale factors to the smaller of width and height
 * divided by 678 px; e.g. a 339 px short side gives 0.5. The content keeps its aspect ratio and is
 * assumed to have been laid out for 678 px.
 */
package com.dc.battery.monitor2.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.battery.util.LogHelper;

public class MyConstrainLayout extends ConstraintLayout {
    public MyConstrainLayout(Context context) {
        super(context);
    }

    public MyConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyConstrainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingStart() - getPaddingEnd();
        int height = h - getPaddingTop() - getPaddingBottom();

        LogHelper.log(0, "MyConstrainLayout", "width: " + width + " height: " + height);

        float scale = Math.min(width, height)/678f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
