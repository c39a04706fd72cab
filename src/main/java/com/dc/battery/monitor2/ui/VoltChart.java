/*
 * Stacks a VoltCurve over a VoltChartBg, both filling the chart, and passes each setting to the
 * view that uses it. The abscissa count goes to both, so grid and curve divide the time axis
 * alike.
 */
package com.dc.battery.monitor2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dc.battery.monitor2.bean.VoltPoint;

import java.util.List;

/**
 * The voltage history chart: a VoltCurve drawn over the grid of a VoltChartBg, the curve starting
 * where the grid's labels end.
 */
public class VoltChart extends FrameLayout {

    private final VoltChartBg bg;
    private final VoltCurve curve;

    public VoltChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bg = new VoltChartBg(context);
        curve = new VoltCurve(context);
        addView(bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the background so the curve draws on top of the grid.
        addView(curve, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // When the curve's listener fires, the width of the grid's widest left label becomes the
        // curve's left space, so the curve begins past the labels.
        curve.setVoltCurveListener(() -> curve.setLeftSpace(bg.getLeftTextMaxWidth()));
    }

    public void setAbscissaNum(int num) {
        bg.setAbscissaNum(num);
        curve.setAbscissaNum(num);
    }

    public void setPointCount(int count) {
        curve.setPointCount(count);
    }

    public void setPoints(List<VoltPoint> points, long startTime, long timeSpan) {
        curve.setCurveData(points, startTime, timeSpan);
    }
}
