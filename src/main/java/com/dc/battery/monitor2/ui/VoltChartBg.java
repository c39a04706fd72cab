/*
 * Draws a fixed grid behind a voltage curve: evenly spaced vertical lines for the time points and
 * one horizontal line per voltage label, each label written at the left of its line. The
 * constructors set up paints, default size and margins once. onMeasure resolves viewWidth and
 * viewHeight, and onDraw draws against them through drawAxes. Labels are drawn top-down starting
 * from the last array entry, so the array runs from the lowest to the highest voltage.
 */
package com.dc.battery.monitor2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dc.battery.monitor2.tracker.R;

import app.battery.util.DensityUtil;

/**
 * Description:电压值变化曲线背景
 */
public class VoltChartBg extends View {

    private Paint linePaint;
    private int viewWidth;
    private int viewHeight;
    /**
     * 视图默认宽
     */
    private int defaultWidth;
    /**
     * 视图默认高
     */
    private int defaultHeight;
    /**
     * textPaint画笔:用来绘制曲线背景label
     */
    private Paint textPaint;
    /**
     * 顶部偏移(由于曲线在view中也是要留出padding,曲线默认高度是曲线View的高度,可能导致曲线的顶部被裁了部分,所以在这里加个偏移量
     */
    private float topOffset;
    /**
     * 底部偏移(由于曲线在view中也是要留出padding,曲线默认高度是曲线View的高度,可能导致曲线的底部被裁了部分,所以在这里加个偏移量
     */
    private float bottomOffset;
    /**
     * 左边偏移(给曲线留出左侧字体显示空间的偏移)
     */
    private float leftOffset;

    private float padding;

    /**
     * 纵坐标值
     */
    private String[] ordinateLabels = {"9.0v", "11.0v", "12.0v", "13.0v", "16.0v"};
    /**
     * 横坐标(默认6个点)
     */
    private int abscissaNum;

    public VoltChartBg(Context context) {
        this(context, null);
    }

    public VoltChartBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoltChartBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * 绘制坐标轴(横纵轴)
     */
    private void drawAxes(Canvas canvas) {
        //默认横坐标有6个点
        for (int i = 0; i < abscissaNum; i++) {
            // Each vertical line sits at leftOffset + padding plus i equal steps of the remaining
            // width, split into abscissaNum - 1 gaps. For example, width 300, leftOffset 20,
            // padding 3 and 6 points give steps of 277 / 5 = 55.4, so the lines fall at x 23, 78.4
            // and so on up to 300, the right edge.
            canvas.drawLine(leftOffset + padding + i * (viewWidth - leftOffset - padding) / (abscissaNum - 1), topOffset + padding, leftOffset + padding + i * (viewWidth - leftOffset - padding) / (abscissaNum - 1), viewHeight - bottomOffset - padding, linePaint);
        }
        //纵坐标
        for (int i = 0; i < ordinateLabels.length; i++) {
            canvas.drawLine(leftOffset + padding, (topOffset + padding) + i * (viewHeight - topOffset - bottomOffset - padding * 2) / (ordinateLabels.length - 1), viewWidth, (topOffset + padding) + i * (viewHeight - topOffset - bottomOffset - padding * 2) / (ordinateLabels.length - 1), linePaint);
            // The index length - 1 - i puts the last label on the top line, so the default 16.0v
            // sits at the top and 9.0v at the bottom of four equal bands; each text is centred at
            // leftOffset / 2 with its baseline on its line.
            canvas.drawText(ordinateLabels[ordinateLabels.length - 1 - i], leftOffset / 2, (topOffset + padding) + i * (viewHeight - topOffset - bottomOffset - padding * 2) / (ordinateLabels.length - 1), textPaint);
        }
    }

    /**
     * 初始化画笔,视图默认大小,视图偏移大小
     */
    private void initPaints(Context context) {
        // Both loops in drawAxes divide by a count minus one, so each axis needs at least two
        // entries.
        abscissaNum = 6;
        int textColor = context.getResources().getColor(R.color.gray_text);
        float textSize = DensityUtil.spToPx(context, 10);
        //初始化线条画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(textColor);
        linePaint.setStrokeWidth(1);
        //初始化字体画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        //初始化视图默认高宽
        defaultWidth = DensityUtil.dpToPx(context, 300);
        defaultHeight = DensityUtil.dpToPx(context, 200);
        //初始化视图偏移大小
        topOffset = bottomOffset = textPaint.getTextSize();
        // This must run after textPaint is configured, because it measures with that paint;
        // leftOffset is measured only from the labels present at construction.
        leftOffset = getLeftTextMaxWidth();
        //初始化padding
        padding = DensityUtil.dpToPx(context, 3);
    }

    /**
     * 获取测量宽,高测量
     */
    private int measureSize(int defaultSize, int measureSpec) {
        // Resolves one dimension: EXACTLY takes the given size, AT_MOST takes the smaller of the
        // default and the limit (default 900 with a limit of 600 gives 600), and UNSPECIFIED keeps
        // the default.
        int resultSize = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //表示精确大小
            resultSize = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            //表示大小有限制，多半是wrap_content情况
            resultSize = Math.min(resultSize, specSize);
        }
        return resultSize;
    }

    /**
     * 获取左侧的textPaint绘制字符的最大宽度
     *
     * @return 左侧的textPaint绘制字符的最大宽度
     */
    public float getLeftTextMaxWidth() {
        // Picks the label with the most characters, keeping the earlier one on a tie, and returns
        // that label's pixel width; the pixel widths of the other labels are never compared.
        int index = 0;
        float max = 0;
        for (int i = 0; i < ordinateLabels.length; i++) {
            if (ordinateLabels[i].length() > max) {
                max = ordinateLabels[i].length();
                index = i;
            }
        }
        return textPaint.measureText(ordinateLabels[index]);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制坐标轴
        drawAxes(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = measureSize(defaultHeight, heightMeasureSpec);
        viewWidth = measureSize(defaultWidth, widthMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 设置横轴点的数量
     */
    public void setAbscissaNum(int abscissaNum) {
        this.abscissaNum = abscissaNum;
    }

    /**
     * 设置纵坐标值
     *
     * @param ordinateLabels 纵坐标值
     */
    public void setOrdinateValues(String[] ordinateLabels) {
        this.ordinateLabels = ordinateLabels;
        postInvalidate();
    }
}
