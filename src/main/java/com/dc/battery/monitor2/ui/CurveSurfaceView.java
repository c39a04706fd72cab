/*
 * Draws a voltage trace straight onto a SurfaceView instead of through onDraw. drawPoints stores
 * the samples and start time, then, if the surface is ready, clears it, writes six HH:mm labels
 * one minute apart along the bottom, and joins the samples with straight lines. The x position
 * comes from each sample's index, with 300 samples spanning the plot width, and y comes from a
 * piecewise voltage scale. surfaceCreated and surfaceDestroyed toggle surfaceReady, and
 * surfaceChanged sets height and scale and then redraws the stored data, so points passed before
 * the surface exists are drawn once it appears.
 */
package com.dc.battery.monitor2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dc.battery.monitor2.bean.VoltPoint;
import com.dc.battery.monitor2.tracker.R;

import app.battery.util.DensityUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class CurveSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private SurfaceHolder holder;       // Surface绘制的管理类，通过Callback回调监听Surface的三个生命周期函数
    private int defaultWidth;
    private int defaultHeight;
    private boolean surfaceReady;
    private Path curvePath;
    private Paint linePaint, textPaint;
    private String[] timeLabels;
    /**
     * labelWidth is the width of the widest y text, "18.0v", and reserves the left margin the
     * trace starts from.
     */
    private float labelWidth, padding;
    /**
     * Pixels between time labels; indexScale is pixels per sample index. Both are set in
     * surfaceChanged.
     */
    private float xStep;
    private float indexScale;
    private float topSpace, bottomSpace;
    /**
     * Number of sample indices spread across the plot width.
     */
    private int sampleCount;
    /**
     * Surface height, used as the label baseline and the bottom reference for voltageToY.
     */
    private int height;

    private List<VoltPoint> points;
    private long startTime;

    public CurveSurfaceView(Context context, AttributeSet attrs){
        super(context, attrs);
        holder = getHolder();

        // 初始化SurfaceHolder的回调函数
        holder.addCallback(this);
        init(context);
    }

    /**
     * The first and last labels are offset by half their width because the paint centers text, so
     * they stay inside the surface.
     */
    private void drawTimeLabels(Canvas canvas){
        for (int i=0 ; i< timeLabels.length ; i++){
            if (i == 0){
                canvas.drawText(timeLabels[i], labelWidth + padding +i*xStep + textPaint.measureText(timeLabels[i])/2, height, textPaint);
            }else if (i == timeLabels.length - 1){
                canvas.drawText(timeLabels[i], labelWidth + padding +i*xStep - textPaint.measureText(timeLabels[i])/2, height, textPaint);
            }else{
                canvas.drawText(timeLabels[i], labelWidth + padding +i*xStep, height, textPaint);
            }
        }
    }

    /**
     * The plot height is split into four equal bands: 9–11 V, 11–12 V, 12–13 V and 13–16 V. For
     * example, 12.5 V lies 2.5 bands up. Values below 9 V sit on the bottom line and values from
     * 16 V up sit on the top line, so the bands meet without jumps.
     */
    private float voltageToY(float voltage){
        if (voltage<9){
            return height - bottomSpace - padding;
        }else if (voltage<11){
            return (height - bottomSpace - padding) - (height - topSpace - bottomSpace - 2*padding)/4 * ((voltage-9f)/2);
        }else if (voltage<12){
            return (height - bottomSpace - padding) - (height - topSpace - bottomSpace - 2*padding)/4 * (1 + voltage-11f);
        }else if (voltage<13){
            return (height - bottomSpace - padding) - (height - topSpace - bottomSpace - 2*padding)/4 * (2 + voltage-12f);
        }else if (voltage<16){
            return (height - bottomSpace - padding) - (height - topSpace - bottomSpace - 2*padding)/4 * (3 + (voltage-13f)/3);
        }else {
            return topSpace + padding;
        }
    }

    private void init(Context context){
        sampleCount = 300;
        defaultWidth = DensityUtil.dpToPx(context, 300);
        defaultHeight = DensityUtil.dpToPx(context, 200);
        // 创建画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(context.getResources().getColor(R.color.bt_line_color));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.spToPx(context, 10));
        textPaint.setColor(Color.WHITE);

        curvePath = new Path();

        timeLabels = new String[6];
        topSpace = bottomSpace = textPaint.getTextSize();
        // Measured once so the left margin matches the widest voltage text.
        labelWidth = textPaint.measureText("18.0v");
        padding = DensityUtil.dpToPx(context, 3);

        startTime = (System.currentTimeMillis() + 500)*1000/1000;
    }

    /**
     * Synchronized so surfaceChanged and outside callers cannot draw at the same time. The data is
     * stored even while the surface is not ready, so surfaceChanged can redraw it later.
     */
    public synchronized void drawPoints(List<VoltPoint> points, long startTime){
        this.startTime = startTime;
        this.points = points;
        if (!surfaceReady){
            return;
        }

        Canvas canvas = null;

        try {
            // 获取SurfaceHolder中的Canvas对象
            canvas = holder.lockCanvas();

            // 清空背景
            canvas.drawARGB(255, 0, 0, 0);

            // Labels are written only for a positive start time. Label i is startTime plus i
            // minutes, so six labels cover five minutes.
            if (startTime > 0){
                SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getInstance();
                simpleDateFormat.applyPattern("HH:mm");
                for (int i=0 ; i<timeLabels.length ; i++){
                    timeLabels[i] = simpleDateFormat.format(startTime + i*60*1000);
                }
                drawTimeLabels(canvas);
            }

            curvePath.reset();

            if (points == null || points.size() == 0){
                // Returning here still runs the finally block, which posts the cleared background
                // and any labels.
                return;
            }

            // 绘制波形
            for (int i=0 ; i<points.size() ; i++){
                if (i == 0){
                    // An index is scaled to x relative to the left margin, so index 300 reaches
                    // the right edge of the surface.
                    curvePath.moveTo(points.get(i).index * indexScale + labelWidth + padding, voltageToY(points.get(i).voltage));
                }else{
                    curvePath.lineTo(points.get(i).index * indexScale + labelWidth + padding, voltageToY(points.get(i).voltage));
                }
            }

            canvas.drawPath(curvePath, linePaint);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 不管发生了什么，一定要把Canvas unlock
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public List<VoltPoint> getPoints(){
        return points;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取宽和高的测量模式和大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 处理 AT_MOST 模式
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, defaultHeight); // 默认宽高
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, heightSize); // 宽度默认
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, defaultHeight); // 高度默认
        }
    }

    @Override
    public void run() {
        Canvas canvas = holder.lockCanvas();
        canvas.drawARGB(100, 100, 100, 100);
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stores the new size and recomputes the label and sample spacing before redrawing,
        // because drawPoints reads these values.
        this.height = height;
        xStep = (width - labelWidth - padding)/(timeLabels.length-1);
        indexScale = (width - labelWidth - padding)/sampleCount;
        drawPoints(getPoints(), getStartTime());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
