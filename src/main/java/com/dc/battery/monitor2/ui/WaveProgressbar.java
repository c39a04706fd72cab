/*
 * Animates a liquid-fill gauge in which two wave layers, drifting in opposite directions, are
 * drawn over a background into an offscreen bitmap, with the water line set by the current level.
 * setProgress records where the level starts and how far it must move, then starts an endlessly
 * repeating WaveAnimation. Each frame moves currentProgress toward targetProgress / maxProgress
 * and shifts waveOffset, and onDraw rebuilds both paths from these fields. onSizeChanged must
 * create the bitmap before the first draw.
 */
package com.dc.battery.monitor2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

import com.dc.battery.monitor2.tracker.R;

import app.battery.util.DensityUtil;
import app.battery.util.LogHelper;

/**
 * 波浪效果
 */
public class WaveProgressbar extends View implements Animation.AnimationListener {
    /**
     * currentProgress is a fraction from 0 to 1, while targetProgress is in units from 0 to
     * maxProgress; comparisons scale the first by maxProgress and round both.
     */
    private float currentProgress;//当前进度百分比
    private float targetProgress;//目标进度
    private float maxProgress;//设置最大进度
    private float animationDelta;
    private float startProgress;

    private float waveWidth;//波浪长度
    private float waveHeight;//波浪振幅

    private int viewWidth;//整个view的宽度
    private int viewHeight;//整个view的高度
    private int waveCount;//整个view中包含的波浪个数(包含半个)
    private float waveOffset;//波浪平移的距离

    private Paint frontPaint;//画前面波浪的画笔
    private Paint backWavePaint;//画后面波浪的画笔
    private Paint backgroundPaint;//画波浪背景的画笔
    private Path wavePath;//波浪轨迹
    private WaveAmplitudeProvider amplitudeProvider;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private WaveAnimation animation;

    public interface WaveAmplitudeProvider {
        float amplitudeAt(float progress, float heightAmplitude);
    }

    public WaveProgressbar(Context context) {
        this(context, null);
    }

    public WaveProgressbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
    }

    /**
     * 获取波浪线的Path(前面)
     *
     * @return 波浪线的path
     */
    private Path getWavePath() {
        // The provider is called with the progress fraction and the default height. If it answers
        // 0 while the level is below full, waveHeight is used; otherwise the answer of a second,
        // identical call is used, so an answer of 0 at full progress gives a flat surface.
        float heightAmplitude = waveHeight;
        if (amplitudeProvider != null) {
            heightAmplitude = amplitudeProvider.amplitudeAt(currentProgress, heightAmplitude);
            heightAmplitude = heightAmplitude == 0 && currentProgress < 1 ? waveHeight : amplitudeProvider.amplitudeAt(currentProgress, waveHeight);
        }
        wavePath.reset();
        // The outline starts at the right edge on the water line, goes down to both bottom
        // corners, back up to the water line at -waveOffset, then waves rightward until close()
        // returns to the start. Each loop step adds one period of 2 × waveWidth: a trough of depth
        // heightAmplitude (y grows downward) followed by a crest.
        wavePath.moveTo(viewWidth, (1f - currentProgress) * viewHeight);
        //上一段贝塞尔的结束点为下一个的开始点
        wavePath.lineTo(viewWidth, viewHeight);
        wavePath.lineTo(0, viewHeight);
        wavePath.lineTo(-waveOffset, (1.0f - currentProgress) * viewHeight);
        // The waves span 4 × waveCount × waveWidth, while waveOffset is at most 2 × waveCount ×
        // waveWidth, which is at least the view width, so the wave end never falls inside the
        // view. For example, width 420 and waveWidth 300 give 1200px of wave and at most 600px of
        // offset.
        for (int i = 0; i < waveCount * 2; i++) {
            wavePath.rQuadTo((waveWidth / 2.0f), heightAmplitude, (waveWidth), 0);
            wavePath.rQuadTo((waveWidth / 2.0f), -heightAmplitude, (waveWidth), 0);
        }
        wavePath.close();
        return wavePath;
    }

    /**
     * 获取波浪线的Path(后面)
     *
     * @return 波浪线的path
     */
    private Path getSecondWavePath() {
        float heightAmplitude = waveHeight;
        if (amplitudeProvider != null) {
            heightAmplitude = amplitudeProvider.amplitudeAt(currentProgress, heightAmplitude);
            heightAmplitude = heightAmplitude == 0 && currentProgress < 1 ? waveHeight : amplitudeProvider.amplitudeAt(currentProgress, waveHeight);
        }
        wavePath.reset();
        // Mirrors getWavePath from the left side, drawing waves leftward from viewWidth +
        // waveOffset, so a growing offset moves this layer the opposite way to the front wave.
        wavePath.moveTo(0, (1f - currentProgress) * viewHeight);
        //上一段贝塞尔的结束点为下一个的开始点
        wavePath.lineTo(0, viewHeight);
        wavePath.lineTo(viewWidth, viewHeight);
        wavePath.lineTo(viewWidth + waveOffset, (1.0f - currentProgress) * viewHeight);
        for (int i = 0; i < waveCount * 2; i++) {
            wavePath.rQuadTo(-(waveWidth / 2.0f), heightAmplitude, -(waveWidth), 0);
            wavePath.rQuadTo(-(waveWidth / 2.0f), -heightAmplitude, -(waveWidth), 0);
        }
        wavePath.close();
        return wavePath;
    }

    /**
     * 初始化自定义属性
     *
     * @param context 上下文
     * @param attrs   视图属性值
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WaveProgressbar);
        //前波浪颜色(初始化读取正常模式)
        int firstColor = attributes.getColor(R.styleable.WaveProgressbar_wave_color, getResources().getColor(R.color.first_wave_color1));
        //后波浪颜色(初始化读取正常模式)
        int secondColor = attributes.getColor(R.styleable.WaveProgressbar_wave_color_second, getResources().getColor(R.color.second_wave_color1));
        //波浪背景色
        int backgroundColor = attributes.getColor(R.styleable.WaveProgressbar_wave_bg_color, Color.BLACK);
        waveWidth = attributes.getDimension(R.styleable.WaveProgressbar_wave_width, DensityUtil.dpToPx(context, 100));
        waveHeight = attributes.getDimension(R.styleable.WaveProgressbar_wave_height, DensityUtil.dpToPx(context, 20));
        maxProgress = attributes.getInt(R.styleable.WaveProgressbar_wave_max_progress, 100);
        // The attribute only sets the target; currentProgress still starts at 0, and nothing moves
        // until setProgress starts the animation.
        targetProgress = attributes.getInt(R.styleable.WaveProgressbar_wave_progress, 0);
        attributes.recycle();
        //初始化其他参数
        currentProgress = 0.0f;
        waveOffset = 0.0f;
        animation = new WaveAnimation();
        animation.setAnimationListener(this);

        //初始化波浪曲线
        wavePath = new Path();
        //前波浪画笔
        frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontPaint.setColor(firstColor);
        // The front wave is composited with SRC_IN and the back wave with SRC_ATOP, so both draw
        // only where the bitmap already has pixels; onDraw fills the background rect first to
        // provide them.
        frontPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //初始化覆盖的波浪画笔
        backWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backWavePaint.setColor(secondColor);
        backWavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        //初始化波浪背景画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
    }

    /**
     * 获取测量宽,高测量
     *
     * @param defaultSize 默认大小
     * @param measureSpec 测量模式
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int resultSize = defaultSize;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            //表示精确大小
            resultSize = specSize;
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            //表示大小有限制，多半是wrap_content情况
            resultSize = Math.min(resultSize, specSize);
        }
        return resultSize;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // This stops once the rounded progress reaches the rounded target and the target is full.
        // Otherwise the animation is restarted to keep the wave moving.
        if (Math.round(currentProgress * maxProgress) == Math.round(targetProgress)) {
            if (targetProgress == maxProgress) {
                clearAnimation();
            } else {
                this.animation.setDuration(2000);
                setAnimation(this.animation);
            }

        }
    }

    private class WaveAnimation extends Animation {

        WaveAnimation() {

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // For example, maxProgress 100, target 60 and current 0 give a delta of 0.6. Halfway
            // through the cycle current is 0.3 (30 < 60); at the end it is 0.6, after which
            // neither branch changes it.
            if (Math.round(currentProgress * maxProgress) < Math.round(targetProgress)) {
                // Progress moves linearly from startProgress by animationDelta over one cycle
                // while the rounded progress is still short of or past the rounded target.
                currentProgress = startProgress + animationDelta * interpolatedTime;
            } else if (Math.round(currentProgress * maxProgress) > Math.round(targetProgress)) {
                currentProgress = startProgress - animationDelta * interpolatedTime;
            }
            // At interpolatedTime 1 the offset is waveCount whole periods of 2 × waveWidth, so the
            // pattern matches the one at 0 and each repeat continues without a jump.
            waveOffset = interpolatedTime * waveCount * waveWidth * 2;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置波浪背景色
        bitmapCanvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        //绘制波浪
        bitmapCanvas.drawPath(getWavePath(), frontPaint);
        // Both path builders reuse wavePath, so the front path must be drawn before
        // getSecondWavePath resets it.
        bitmapCanvas.drawPath(getSecondWavePath(), backWavePaint);
        //将离屏位图绘制到视图画布上
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //初始化width,height
        viewHeight = measureSize(DensityUtil.dpToPx(getContext(), 140), heightMeasureSpec);
        viewWidth = measureSize(DensityUtil.dpToPx(getContext(), 140), widthMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
        // Half the number of waveWidth lengths needed to cover the width, rounded up; 420 / 300 /
        // 2 = 0.7 gives 1.
        waveCount = (int) Math.ceil(viewWidth / waveWidth / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is sized from viewWidth and viewHeight set in onMeasure, not from w and h;
        // Bitmap.createBitmap rejects a zero width or height.
        super.onSizeChanged(w, h, oldw, oldh);
        //创建一个叠加层
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        //创建画布
        bitmapCanvas = new Canvas(bitmap);
        LogHelper.log(0, "WaveProgressbar", w + "-" + h + "-" + oldw + "-" + oldh);
    }

    public void setAmplitudeProvider(WaveAmplitudeProvider amplitudeProvider) {
        this.amplitudeProvider = amplitudeProvider;
    }

    /**
     * 进度直接设置(数值直接设置 0-maxProgress)
     *
     * @param progress 直接设置进度(内部自动换算为百分比)
     */
    public void setProgress(float progress) {
        targetProgress = progress;
        //记录动画起始进度
        startProgress = currentProgress;
        // For example, current 0.3 with progress 80 of 100 gives a delta of |0.3 − 0.8| = 0.5,
        // covered in one 2000ms linear cycle starting from the current level.
        animationDelta = Math.abs(startProgress - progress / maxProgress);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        startAnimation(animation);

    }

    /**
     * 设置波浪颜色
     *
     * @param isNormal 是否正常,false表示异常,会改变波浪颜色
     */
    public void setWaveColor(boolean isNormal) {
        LogHelper.log(0, "WaveProgressbar", "变颜色------" + isNormal);
        if (isNormal) {
            frontPaint.setColor(getResources().getColor(R.color.first_wave_color1));
            backWavePaint.setColor(getResources().getColor(R.color.second_wave_color1));
        } else {
            LogHelper.log(0, "WaveProgressbar", "变红------");
            frontPaint.setColor(getResources().getColor(R.color.second_wave_color2));
            backWavePaint.setColor(getResources().getColor(R.color.first_wave_color2));
        }
        postInvalidate();
    }
}
