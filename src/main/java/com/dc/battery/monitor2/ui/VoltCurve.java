/*
 * Plots voltage samples as a line over a time axis and, in history mode, lets a horizontal drag
 * pick the nearest sample and show its time and voltage. A sample's index becomes an x offset
 * through pointStep, and its voltage becomes a y through voltageToY. Both depend on the size
 * resolved in onMeasure, which then calls the listener, so curve data belongs after onLayoutReady.
 * setCurveData builds the Path once, and onDraw paints the time labels, then the path, then the
 * selection. setAbscissaNum(25) is the only way into history mode.
 */
package com.dc.battery.monitor2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dc.battery.monitor2.bean.VoltPoint;
import com.dc.battery.monitor2.tracker.R;

import app.battery.util.DensityUtil;
import app.battery.util.LogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class VoltCurve extends View {
    /**
     * 视图宽度
     */
    private int viewWidth;
    /**
     * 视图高度
     */
    private int viewHeight;
    /**
     * 默认控件宽度
     */
    private int defaultWidth;
    /**
     * 默认控件高度
     */
    private int defaultHeight;
    /**
     * 曲线画笔
     */
    private Paint curvePaint;
    /**
     * 横坐标画笔
     */
    private Paint textPaint;
    /**
     * 轴画笔
     */
    private Paint axisPaint;
    private SimpleDateFormat timeFormat;
    private Paint labelPaint;

    /**
     * 上间距
     */
    private float topOffset;
    /**
     * 下间距
     */
    private float bottomOffset;
    /**
     * 左间距
     */
    private float leftSpace;
    /**
     * 内边距
     */
    private float padding;
    /**
     * 横坐标时间文字
     */
    private String[] timeLabels;
    /**
     * 时间点间隔
     */
    private float xStep;
    /**
     * 电压点间隔
     */
    private float pointStep;
    /**
     * 曲线路径
     */
    private Path curvePath;
    private long startTime;
    private int abscissaNum;
    private VoltCurveListener listener;
    /**
     * Set only by setAbscissaNum(25) and never cleared; it controls both touch selection and the
     * drawing of the selection.
     */
    private boolean historyMode;
    private boolean hasSelection;
    private float selectedX;
    private float selectedVoltage;
    private String selectedTime;
    private List<VoltPoint> points;
    /**
     * The number of x steps the plot width is split into: index 0 maps to the plot's left edge and
     * index pointCount maps to the right edge.
     */
    private int pointCount;

    public VoltCurve(Context context) {
        this(context, null);
    }

    public VoltCurve(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoltCurve(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public interface VoltCurveListener {
        void onLayoutReady();
    }

    private void selectPoint(float x) {
        if (points != null && points.size() > 0) {
            float realX = x - leftSpace - padding;
            // The touch is accepted only between the first and last point's x. index * pointStep is
            // the x offset.
            if (realX > 0 && realX >= points.get(0).index * pointStep && realX <= points.get(points.size() - 1).index * pointStep) {
                hasSelection = true;
                // The x offset is rounded to the nearest point index; for example, realX 103 with
                // pointStep 2 gives index 52.
                int index = (int) (realX / pointStep + 0.5f);
                //折半查找
                int low = 0;
                int high = this.points.size() - 1;
                VoltPoint result = null;
                // The loop stops on an exact index match, or when the range narrows to a single
                // element, which is then taken as the nearest. For indexes 0, 2, 4 and a target
                // index of 3, middle 1 holds 2, so low becomes 2, which equals high, and the
                // sample with index 4 is chosen. With a single sample, high equals low from the
                // start, so the loop never runs and result stays null.
                while (high > low) {
                    int middle = (high + low) >>> 1;
                    // points must be sorted by index for the halving to work.
                    if (index == this.points.get(middle).index) {
                        result = this.points.get(middle);
                        break;
                    } else if (index < this.points.get(middle).index) {
                        high = middle - 1;
                    } else if (index > this.points.get(middle).index) {
                        low = middle + 1;
                    }

                    if (high == low) {
                        result = this.points.get(high);
                        break;
                    }
                }
                if (result != null) {
                    selectedX = result.index * pointStep;
                    selectedVoltage = result.voltage;
                    selectedTime = timeFormat.format(result.time);
                    postInvalidate();
                }
            }

        }
    }

    /**
     * 绘制选中线以及文字
     *
     * @param canvas 画布
     */
    private void drawSelection(Canvas canvas) {
        if (!TextUtils.isEmpty(selectedTime)) {
            //绘制一条选中线,长度为曲线长度
            canvas.drawLine(leftSpace + padding + selectedX, topOffset + padding, leftSpace + padding + selectedX, viewHeight - bottomOffset - padding, axisPaint);
            //居中绘制
            labelPaint.setTextAlign(Paint.Align.CENTER);
            float drawX;
            //x坐标超出左侧或右侧时调整
            if (selectedX < labelPaint.measureText(selectedTime) / 2) {
                drawX = leftSpace + padding + labelPaint.measureText(selectedTime) / 2;
            } else if (viewWidth - leftSpace - padding - selectedX < labelPaint.measureText(selectedTime) / 2) {
                drawX = viewWidth - labelPaint.measureText(selectedTime) / 2;
            } else {
                drawX = leftSpace + padding + selectedX;
            }
            //绘制时间
            canvas.drawText(selectedTime, drawX, topOffset, labelPaint);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            float drawVolt;
            // The voltage text starts 20px right of the line. If it would not fit before the right
            // edge, it is drawn so that it ends 20px left of the line instead. It is placed
            // vertically at the middle of the plot.
            if (viewWidth - leftSpace - padding - selectedX - 20 < labelPaint.measureText(String.valueOf(selectedVoltage) + "v")) {
                drawVolt = leftSpace + padding + selectedX - 20 - labelPaint.measureText(String.valueOf(selectedVoltage) + "v");
            } else {
                drawVolt = leftSpace + padding + selectedX + 20;
            }
            //绘制电压值
            canvas.drawText(selectedVoltage + "v", drawVolt, topOffset + padding + (viewHeight - topOffset - bottomOffset - padding * 2) / 2, labelPaint);
        }
    }

    /**
     * 绘制横坐标文字
     *
     * @param canvas 画布
     */
    private void drawTimeLabels(Canvas canvas) {
        for (int i = 0; i < timeLabels.length; i++) {
            // textPaint is centre-aligned, so the first label is shifted right by half its width
            // to start at the plot edge, and the last is shifted left to end at its tick; labels
            // in between are centred i * xStep from the left edge.
            if (i == 0) {//第一个坐标文字居右绘制
                canvas.drawText(timeLabels[i], leftSpace + padding + i * xStep + textPaint.measureText(timeLabels[i]) / 2, viewHeight, textPaint);
            } else if (i == (timeLabels.length - 1)) {
                canvas.drawText(timeLabels[i], leftSpace + padding + i * xStep - textPaint.measureText(timeLabels[i]) / 2, viewHeight, textPaint);
            } else {
                canvas.drawText(timeLabels[i], leftSpace + padding + i * xStep, viewHeight, textPaint);
            }

        }
    }

    /**
     * 坐标转换,将电压值转换为y坐标
     *
     * @param voltage 电压值
     * @return 转换的y坐标
     */
    private float voltageToY(float voltage) {
        // Maps a voltage onto four equal bands of the plot height H, matching the 9/11/12/13/16
        // grid: 9–11 covers one band at 2 volts per band, 11–12 and 12–13 one volt each, and 13–16
        // three volts. Voltages below 9 clamp to the bottom line and 16 or more to the top line.
        // For example, with H 400, 10v sits 50 above the bottom and 12.5v sits 100 × 2.5 = 250
        // above it.
        if (voltage < 9) {
            return viewHeight - bottomOffset - padding;
        } else if (voltage < 11) {
            return viewHeight - bottomOffset - padding - (viewHeight - topOffset - bottomOffset - padding * 2) / 4 * (voltage - 9) / 2;
        } else if (voltage < 12) {
            return viewHeight - bottomOffset - padding - (viewHeight - topOffset - bottomOffset - padding * 2) / 4 * (voltage - 11 + 1);
        } else if (voltage < 13) {
            return viewHeight - bottomOffset - padding - (viewHeight - topOffset - bottomOffset - padding * 2) / 4 * (voltage - 12 + 2);
        } else if (voltage < 16) {
            return viewHeight - bottomOffset - padding - (viewHeight - topOffset - bottomOffset - padding * 2) / 4 * ((voltage - 13) / 3 + 3);
        } else {
            return topOffset + padding;
        }
    }

    /**
     * 初始化画笔,视图默认大小,视图偏移大小
     *
     * @param context 上下文
     */
    private void initPaints(Context context) {
        abscissaNum = 6;
        pointCount = 300;
        float textSize = DensityUtil.spToPx(context, 10);
        defaultHeight = DensityUtil.dpToPx(context, 200);
        defaultWidth = DensityUtil.dpToPx(context, 300);
        //初始化曲线画笔
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setColor(context.getResources().getColor(R.color.bt_line_color));
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(5);
        //初始化曲线下方label画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);

        //初始化坐标轴画笔(选中线)
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(context.getResources().getColor(R.color.bt_line_color));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(3);
        //初始化坐标轴label画笔(选中文字)
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(context.getResources().getColor(R.color.bt_line_color));
        labelPaint.setTextSize(DensityUtil.spToPx(context, 12));
        //初始化曲线路径
        curvePath = new Path();
        //时间初始化
        startTime = ((System.currentTimeMillis() + 500) / 1000) * 1000;
        timeFormat = (SimpleDateFormat) DateFormat.getInstance();
        //时间格式
        timeFormat.applyPattern("HH:mm");
        timeLabels = new String[abscissaNum];
        //初始化坐标点标签
        for (int i = 0; i < timeLabels.length; i++) {
            timeLabels[i] = timeFormat.format((startTime + 60 * 1000 * i));
        }
        //设置顶部偏移
        topOffset = bottomOffset = textPaint.getTextSize();
        //设置左侧offset
        leftSpace = textPaint.measureText("18.0v");
        padding = DensityUtil.dpToPx(context, 3);
    }

    /**
     * 获取测量宽,高测量
     *
     * @param defaultSize 默认
     * @param measureSpec 测量
     * @return result size
     */
    private int measureSize(int defaultSize, int measureSpec) {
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
     * 绘制曲线数据
     *
     * @param voltList 电压List
     */
    public void setCurveData(List<VoltPoint> voltList, long startTime, long timeSpan) {
        this.points = voltList;
        curvePath.reset();
        //绘制曲线点
        if (voltList != null) {
            // Samples are joined by straight segments in list order, each at x = index * pointStep
            // from the plot edge and y = voltageToY of its voltage.
            for (int i = 0; i < voltList.size(); i++) {
                if (i == 0) {
                    // pointStep is computed in onMeasure, so data set before the first measure builds
                    // the path with all x values at the left margin, and the path is not rebuilt
                    // on later size changes.
                    curvePath.moveTo(voltList.get(i).index * pointStep + leftSpace + padding, voltageToY(voltList.get(i).voltage));
                } else {
                    curvePath.lineTo(voltList.get(i).index * pointStep + leftSpace + padding, voltageToY(voltList.get(i).voltage));
                }
            }
        }
        // A startTime of zero or less leaves the labels as they were. Otherwise label i becomes
        // startTime + timeSpan * i formatted as HH:mm, for every label, including all 25 in
        // history mode.
        if (startTime > 0) {
            //格式化
            SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
            format.applyPattern("HH:mm");
            //初始化坐标点标签
            for (int i = 0; i < timeLabels.length; i++) {
                timeLabels[i] = format.format((startTime + timeSpan * i));
            }
            this.startTime = startTime;
        }
        //刷新无选择
        hasSelection = false;
        //重绘
        postInvalidate();
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeLabels(canvas);
        if (!curvePath.isEmpty()) {
            canvas.drawPath(curvePath, curvePaint);
        }
        // The selection is drawn last so it lies over the curve, and only until setCurveData
        // clears hasSelection.
        if (historyMode && hasSelection) {
            drawSelection(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = measureSize(defaultHeight, heightMeasureSpec);
        viewWidth = measureSize(defaultWidth, widthMeasureSpec);
        //初始化横坐标间隔
        xStep = (viewWidth - leftSpace - padding) / (timeLabels.length - 1);

        // With a 900px width, leftSpace 40 and padding 9, the plot spans 851px, so pointStep is
        // 851 / 300 ≈ 2.84px per index while xStep over 6 labels is 851 / 5 = 170.2.
        pointStep = (viewWidth - leftSpace - padding) / pointCount;

        //通知宽度和高度准备好
        if (viewWidth != 0 && viewHeight != 0 && listener != null) {
            // This runs on every measure pass with a nonzero size, so the listener can fire more
            // than once.
            listener.onLayoutReady();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (!historyMode) {
            return super.onTouchEvent(event);
        } else {
            float x = event.getX();
            switch (event.getAction()) {
                // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
                // view; a selection is made only on moves, not on the first touch or on release.
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    selectPoint(x);
                    LogHelper.log(0, "VoltCurve", "onTouchEvent: " + x);
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * 设置横轴点的数量
     */
    public void setAbscissaNum(int numPoints) {
        // Only 25 changes behaviour: it turns on history mode, replaces the labels with 0 to 24
        // and recolours the curve. Other values are stored without resizing timeLabels. xStep is
        // derived from timeLabels.length in onMeasure, and postInvalidate does not remeasure, so
        // the new spacing applies from the next measure pass.
        this.abscissaNum = numPoints;
        if (abscissaNum == 25) {
            historyMode = true;
            timeLabels = new String[25];
            curvePaint.setColor(getContext().getResources().getColor(R.color.history_curve_color));
            for (int i = 0; i < abscissaNum; i++) {
                timeLabels[i] = String.valueOf(i);
            }
        }
        postInvalidate();
    }

    /**
     * 设置横坐标前面预留空间的宽度
     */
    public void setLeftSpace(float leftSpace) {
        // Labels and the selection move at once, but the path keeps the x values it was built with
        // until setCurveData runs again.
        this.leftSpace = leftSpace;
        postInvalidate();
    }

    public void setPointCount(int count) {
        // pointCount is read only in onMeasure, so the new step applies from the next measure pass
        // and only to paths built after it.
        this.pointCount = count;
        postInvalidate();
    }

    /**
     * 设置开始的日期(历史记录)
     *
     * @param startTime 开始时间
     */
    public void setStartTime(long startTime) {
        // Rewrites every label, including the hour labels of history mode, as times one minute
        // apart starting from startTime.
        this.startTime = startTime;
        //初始化横坐标时间文字
        for (int i = 0; i < timeLabels.length; i++) {
            timeLabels[i] = timeFormat.format((this.startTime + 60 * 1000 * i));
        }
        postInvalidate();
    }

    public void setVoltCurveListener(VoltCurveListener listener) {
        this.listener = listener;
    }
}
