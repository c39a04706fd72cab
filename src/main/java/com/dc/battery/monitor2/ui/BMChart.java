/*
 * Draws a voltage-over-time chart with a grid labeled 0–6 s across and 0–18 V up, and a smoothed
 * curve through points given to setLineData. onSizeChanged stores the plot size and builds the
 * fill gradient. xForValue and yForValue turn seconds and volts into pixels on the same spacing
 * that drawXAxis and drawYAxis use for the grid, so the curve lines up with the grid lines. The
 * point list is written by setLineData on any thread and read while drawing, and both sides lock
 * on the list itself.
 */
package com.dc.battery.monitor2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dc.battery.monitor2.tracker.R;

import app.battery.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class BMChart extends View {

    /**
     * Bottom and top margins both equal the label text size, set in init, so labels fit above and
     * below the plot.
     */
    private float bottomSpace;
    /**
     * Width of the longest y label, which reserves a column for the y labels left of the grid.
     */
    private float leftSpace;
    private float topSpace;

    private int lineColor;
    private float lineWidth;
    private int textColor;
    private float textSize;
    private float curveWidth;

    private String[] xLabels;
    private String[] yLabels;

    private Paint gridPaint;
    private Paint labelPaint;
    private Paint curvePaint;
    private Paint fillPaint;

    /**
     * Plot height and width are the view size minus its padding, set in onSizeChanged; every
     * coordinate method divides these up.
     */
    private float plotHeight;
    private float plotWidth;
    private float leftPadding;
    private float bottomPadding;

    /**
     * Area the fill gradient spans, in view coordinates with padding added, built in
     * onSizeChanged.
     */
    private RectF gradientRect;

    private Context context;
    /**
     * Locked on by setLineData while it replaces the contents and by drawCurve while the path is
     * built, so a half-replaced list is never read.
     */
    private final List<PointF> points = new ArrayList<>();
    private Path curvePath = new Path();
    private Path clipPath = new Path();

    public BMChart(Context context) {
        this(context, null);
    }

    public BMChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BMChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes missing from the layout fall back to the defaults here; the array is recycled
        // only after every value is read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BMChart);
        lineColor = array.getColor(R.styleable.BMChart_lineColor, Color.parseColor("#66AFAFB0"));
        textColor = array.getColor(R.styleable.BMChart_textColor, Color.parseColor("#556A73"));
        lineWidth = array.getDimension(R.styleable.BMChart_lineWidth, 1);
        curveWidth = array.getDimension(R.styleable.BMChart_curveWidth, 2);
        textSize = array.getDimension(R.styleable.BMChart_textSpSize, DensityUtil.spToPx(context,10));
        array.recycle();

        // init runs after the attributes are read because the paints it creates take these colors
        // and sizes.
        init(context);
    }

    private void drawCurve(Canvas canvas){
        curvePath.reset();
        // Holds the same lock as setLineData so the list cannot change while buildCurvePath
        // iterates it.
        synchronized (points) {
            buildCurvePath(curvePath);
        }
        canvas.drawPath(curvePath, curvePaint);
    }

    private void drawXAxis(Canvas canvas){
        // Spacing between the 7 time labels; e.g. a 630 px plot with 30 px reserved on the left
        // gives (630-30)/6 = 100 px per second.
        float xSpace = (plotWidth - leftSpace - leftPadding) / (xLabels.length-1);
        for(int i=0 ; i<xLabels.length ; i++){
            // Labels are center-aligned, so the first is shifted right and the last left by half
            // their width to keep them inside the plot.
            if (i == 0){
                canvas.drawText(xLabels[i], leftPadding+ leftSpace +i*xSpace + labelPaint.measureText(xLabels[i])/2, plotHeight, labelPaint);
            }else if (i == xLabels.length-1){
                canvas.drawText(xLabels[i], leftPadding+ leftSpace +i*xSpace -labelPaint.measureText(xLabels[i])/2, plotHeight, labelPaint);
            }else{
                canvas.drawText(xLabels[i], leftPadding+ leftSpace +i*xSpace, plotHeight, labelPaint);
            }
            // Each label also gets a vertical grid line from the top margin down to the x axis.
            canvas.drawLine(leftPadding+ leftSpace +i*xSpace, topSpace, leftPadding+ leftSpace +i*xSpace, plotHeight - bottomSpace - bottomPadding, gridPaint);
        }
    }

    private void drawYAxis(Canvas canvas){
        // Height of one 3 V step: the plot height minus the top and bottom margins and padding,
        // split into 6 steps.
        float ySpace =  (plotHeight - topSpace - bottomSpace - bottomPadding)/(yLabels.length-1);
        for(int i=0 ; i<yLabels.length ; i++){
            // The 0 V label sits with its baseline on the x axis; the others drop half a text
            // height so they sit roughly centered on their grid line.
            if(i == 0){
                canvas.drawText(yLabels[i], leftSpace/2, plotHeight-bottomSpace -bottomPadding - i*ySpace, labelPaint);
            }else{
                canvas.drawText(yLabels[i], leftSpace/2, plotHeight-bottomSpace/2 -bottomPadding - i*ySpace, labelPaint);
            }
            canvas.drawLine(leftPadding + leftSpace, plotHeight - bottomSpace - bottomPadding - i*ySpace, plotWidth, plotHeight - bottomSpace - bottomPadding - i*ySpace, gridPaint);
        }

    }

    /**
     * Maps seconds to x and clamps to the plot; e.g. 2.5 s with a 100 px step lands 250 px right
     * of the y axis, and anything past 6 s is pinned to the right edge.
     */
    private float xForValue(float value){
        float xSpace = (plotWidth - leftSpace - leftPadding) / (xLabels.length - 1);
        if (value <= 0){
            return leftPadding + leftSpace;
        }
        if (value > 0 && value <= 6){
            return leftPadding+ leftSpace +value*xSpace;
        }
        return plotWidth;
    }

    /**
     * Maps volts to y and clamps to the plot; each label step covers 3 V, so 9 V is 9/3 = 3 steps
     * above the x axis, and anything above 18 V is pinned to the top margin.
     */
    private float yForValue(float value){
        float ySpace =  (plotHeight - topSpace - bottomSpace - bottomPadding)/(yLabels.length-1);
        if (value <= 0){
            return plotHeight-bottomSpace -bottomPadding;
        }
        if (value > 0 && value <= 18){
            return plotHeight-bottomSpace -bottomPadding - (value/3f)*ySpace;
        }
        return topSpace;
    }

    /**
     * Needs at least two points: with n points it adds n-1 cubic segments, and with zero or one
     * point the path stays empty and nothing is drawn.
     */
    private void buildCurvePath(Path path) {
        path.reset();

        for (int i = 0; i < points.size() - 1; i++) {
            PointF p1 = points.get(i);
            PointF p2 = points.get(i + 1);

            // 如果是第一个点，移动到该位置
            if (path.isEmpty()) {
                path.moveTo(xForValue(p1.x), yForValue(p1.y));
            }

            // 计算中点
            float midX = (p1.x + p2.x) / 2;

            // 在 p1 和 p2 之间绘制平滑的曲线，确保曲线能够通过 p1 和 p2
            path.cubicTo(
                    xForValue(midX), yForValue(p1.y),  // 控制点 1
                    xForValue(midX), yForValue(p2.y),  // 控制点 2
                    xForValue(p2.x), yForValue(p2.y)   // 终点
            );
        }
    }

    /**
     * Order matters: the labels and labelPaint must exist before getLeftSpace measures them, and
     * the margins come from labelPaint's text size.
     */
    private void init(Context context){
        this.context = context;
        xLabels = new String[]{"0s", "1s", "2s", "3s", "4s", "5s", "6s"};
        yLabels = new String[]{"0.0v", "3.0v", "6.0v", "9.0v", "12.0v", "15.0v", "18.0v"};

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(lineColor);
        gridPaint.setStrokeWidth(lineWidth);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(textColor);

        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(curveWidth);
        curvePaint.setColor(context.getResources().getColor(R.color.bt_line_color));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        leftSpace = getLeftSpace();
        topSpace = bottomSpace = labelPaint.getTextSize();
        leftPadding = bottomPadding = DensityUtil.dpToPx(context, 5);
    }

    /**
     * Picks the y label with the most characters and returns its measured width; if two labels
     * have the same length, the first one is used.
     */
    private float getLeftSpace(){
        if (xLabels == null || xLabels.length == 0){
            return 0;
        } else {
            int maxIndex = 0;
            float max = 0;
            for (int i = 0 ; i<yLabels.length ; i++){
                if (yLabels[i].length() > max){
                    max = yLabels[i].length();
                    maxIndex = i;
                }
            }
            return labelPaint.measureText(yLabels[maxIndex]);
        }
    }

    /**
     * Fewer than two colors removes any gradient. Otherwise the stops are evenly spaced and the
     * last is forced to 1; e.g. 6 colors give 0, 1/6, 2/6, 3/6, 4/6, 1, so the final gap is twice
     * as wide as the others.
     */
    private void setGradientColors(int[] colors){
        if (colors == null || colors.length <= 1){
            // 清除 Shader
            if (fillPaint.getShader() != null){
                fillPaint.setShader(null);
            }
        } else {
            float[] positions = new float[colors.length];
            float averageDistance = 1f / colors.length;
            // With exactly two colors the loop is skipped and the stops are simply the two ends.
            if (colors.length > 2){
                float nextPosition = 0f;
                for (int i = 0 ; i<colors.length ; i++){
                    if (i == colors.length-1){
                        positions[i] = 1f;
                    }else{
                        positions[i] = nextPosition;
                    }
                    nextPosition += averageDistance;
                }
            }else{
                positions[0] = 0f;
                positions[1] = 1f;
            }
            // The gradient runs from the bottom of gradientRect to its top and clamps beyond it;
            // gradientRect must already be set, which onSizeChanged does before calling here.
            fillPaint.setShader(new LinearGradient(gradientRect.left, gradientRect.bottom,
                    gradientRect.left, gradientRect.top, colors, positions, Shader.TileMode.CLAMP));
        }
    }

    public int getPointCount(){
        return points.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grid and labels are drawn first so the curve is painted on top of them.
        super.onDraw(canvas);
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawCurve(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        plotHeight = h - getPaddingTop() - getPaddingBottom();
        plotWidth = w - getPaddingLeft() - getPaddingRight();

        // The rectangle covers the plot area to the right of the y labels and above the x axis,
        // shifted by the view padding.
        gradientRect = new RectF(leftSpace + leftPadding + getPaddingLeft(), topSpace + getPaddingTop(), plotWidth + getPaddingLeft(),
                plotHeight - bottomPadding - bottomSpace + getPaddingTop());

        // Six color resources are given to setGradientColors, which spreads them from the bottom
        // of the plot to the top.
        int[] colors = new int[6];
        colors[0] = context.getResources().getColor(R.color.bt_curve_bg1);
        colors[1] = context.getResources().getColor(R.color.bt_curve_bg2);
        colors[2] = context.getResources().getColor(R.color.bt_curve_bg3);
        colors[3] = context.getResources().getColor(R.color.bt_curve_bg4);
        colors[4] = context.getResources().getColor(R.color.bt_curve_bg5);
        colors[5] = context.getResources().getColor(R.color.bt_curve_bg6);
        setGradientColors(colors);
    }

    /**
     * Copies the incoming list, so later changes to the caller's list do not affect the chart.
     * postInvalidate allows calls from any thread; the copy is locked against the curve being built
     * from it.
     */
    public void setLineData(List<PointF> points){
        synchronized (this.points) {
            this.points.clear();
            this.points.addAll(points);
        }
        postInvalidate();
    }
}
