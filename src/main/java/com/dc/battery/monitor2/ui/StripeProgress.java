/*
 * Draws a horizontal gauge. A formatted value label and a downward triangular pointer ride above a
 * rounded, vertically shaded bar, the filled part of that bar carries slanted stripes, and below
 * it is a band with two tick marks and a caption. initAttributes seeds defaults, then overrides
 * them from XML through the same update* methods the public setters call; those methods only store
 * a value and optionally invalidate. onMeasure computes the shared layout values (label height,
 * pointer height, gap) that every draw method and createProgressGradient read, so drawing depends
 * on a measure having happened. The fill animates through a Handler that raises drawProgress
 * toward targetProgress in steps of 3 every 25 ms, and the label, pointer and fill colors are
 * chosen by the current Level.
 */
package com.dc.battery.monitor2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dc.battery.monitor2.tracker.R;

/**
 * Bar view that draws, top to bottom, a value label, a downward triangular cursor, a rounded
 * progress bar with slanted stripes, and a marked "standard area" band. Colors for label, cursor
 * and bar are chosen by the current Level.
 */
public class StripeProgress extends View implements Handler.Callback {
    /**
     * Severity selector: getTextColor, getCursorColor and getProgressColors map it to one of three
     * color sets, and setLevel(int) maps the XML integers 0, 1 and 2 onto it.
     */
    public enum Level {
        NORMAL, WARNING, SERIOUS
    }

    private int cornerRadius;
    private int borderWidth;
    private int borderNormalColor;
    private int borderWarningColor;
    private int borderSeriousColor;
    private int progressBarHeight;
    private int progressBgColorUp;
    private int progressBgColorDown;
    /**
     * Height of the pointer triangle, cursorWidth times sin(60°), set in onMeasure; a 24 px
     * pointer gives about 20.8 px. It is also one of the vertical offsets that place the bar below
     * the pointer.
     */
    private float slantOffset;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint progressPaint;

    /**
     * Four colors per level: entries 0 and 1 are the top and bottom of the fill gradient, entries
     * 2 and 3 the top and bottom of the stripe gradient.
     */
    private int[] normalColors;
    private int[] warningColors;
    private int[] seriousColors;
    private int[] colorDivOffset;//0: gap length, 1: stripe length
    private Paint tickPaint;

    private int textNormalColor;
    private int textWarningColor;
    private int textSeriousColor;
    private Paint textPaint;
    /**
     * Width of "M" in the value paint, used as the label's line height; it is measured in
     * onMeasure.
     */
    private float textHeight;
    /**
     * Pattern passed to String.format with showValue; if formatting throws, the raw pattern is
     * drawn instead.
     */
    private String unitStrFormat;
    private float showValue;

    private int cursorWidth;
    private int cursorNormalColor;
    private int cursorWarningColor;
    private int cursorSeriousColor;
    private Paint cursorPaint;


    private int standardAreaHeight;
    private int standardAreaColor;
    private String standardAreaText;
    private int standardAreaTextSize;
    private Paint standardAreaPaint;
    /**
     * Vertical space between label, pointer and bar, set to 3 dp in onMeasure.
     */
    private float gapSize;

    /**
     * Percentage 0..100 the fill should reach; drawProgress is what is painted now and differs
     * from this only while the animation runs.
     */
    private int targetProgress;
    private int drawProgress;
    private Level level;
    /**
     * Delivers the animation ticks to handleMessage on the looper of the thread that built the
     * view.
     */
    private Handler handler;

    public StripeProgress(Context context) {
        super(context);
        // targetProgress still holds its default 0 here, so the fill starts empty until
        // initAttributes or a setter changes it.
        drawProgress = targetProgress;
        handler = new Handler(this);
        initAttributes(null);
    }

    public StripeProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        drawProgress = targetProgress;
        handler = new Handler(this);
        initAttributes(attrs);
    }

    public StripeProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawProgress = targetProgress;
        handler = new Handler(this);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attributeSet) {
        // The whole view is drawn into a software layer, so its clipPath calls are rendered in
        // software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Initialize default property values
        cornerRadius = dpToPx(12);
        borderWidth = dpToPx(1);
        borderNormalColor = 0xFF000000;
        borderWarningColor = 0xFFFF6D00;
        borderSeriousColor = 0xFFFF001F;
        progressBarHeight = dpToPx(22);
        progressBgColorUp = 0xFF251B18;
        progressBgColorDown = 0xFF494848;
        normalColors = new int[]{0xFF39B14A, 0xFF71CC3F, 0x33FFFFFF, 0xFF39E24A};
        warningColors = new int[]{0xFFEC6300, 0xFFFBB03B, 0x33FFFFFF, 0xFFF7931E};
        seriousColors = new int[]{0xFFFF0000, 0xFFFF0000, 0x33FFFFFF, 0xFFE94C41};
        colorDivOffset = new int[]{dpToPx(12), dpToPx(8)};
        int textSize = spToPx(12);
        textNormalColor = 0xFF8FFF66;
        textWarningColor = 0xFFFF6C00;
        textSeriousColor = 0xFFFF4949;
        // With the default pattern a value of 3.7 is shown as "3.70v".
        unitStrFormat = "%.2fv";
        cursorWidth = dpToPx(12);
        cursorNormalColor = 0xFF8FFF66;
        cursorWarningColor = 0xFFFF6C00;
        cursorSeriousColor = 0xFFFF4949;
        level = Level.NORMAL;
        standardAreaHeight = dpToPx(16);
        standardAreaColor = 0xFFFFFFFF;
        standardAreaText = "xxxxx";
        standardAreaTextSize = spToPx(12);
        standardAreaStart = 60;
        standardAreaEnd = 80;


        // Read custom attributes
        if (attributeSet != null) {
            // Each attribute falls back to the default assigned just above, so attributes missing
            // from the XML keep those values.
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.StripeProgress);
            // updateProgress sets targetProgress and drawProgress together, so a progress given in
            // XML shows at once without animating.
            updateProgress(typedArray.getInteger(R.styleable.StripeProgress_progress, 0), false);
            updateShowValue(typedArray.getFloat(R.styleable.StripeProgress_showValue, showValue), false);
            setLevel(typedArray.getInt(R.styleable.StripeProgress_showLevel, 0));
            updateCornerRadius(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_cornerRadius, cornerRadius), false);
            updateBorderWidth(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_progressBorderWidth, borderWidth), false);
            updateBorderNormalColor(typedArray.getColor(R.styleable.StripeProgress_progressBorderNormalColor, borderNormalColor), false);
            updateBorderWarningColor(typedArray.getColor(R.styleable.StripeProgress_progressBorderWarningColor, borderWarningColor), false);
            updateBorderSeriousColor(typedArray.getColor(R.styleable.StripeProgress_progressBorderSeriousColor, borderSeriousColor), false);
            updateProgressBarHeight(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_progressBarHeight, progressBarHeight), false);
            updateProgressBgColorUp(typedArray.getColor(R.styleable.StripeProgress_progressBgColorUp, progressBgColorUp), false);
            updateProgressBgColorDown(typedArray.getColor(R.styleable.StripeProgress_progressBgColorDown, progressBgColorDown), false);
            updateNormalColors(new int[]{typedArray.getColor(R.styleable.StripeProgress_progressNormalColor1, normalColors[0]),
                    typedArray.getColor(R.styleable.StripeProgress_progressNormalColor2, normalColors[1]),
                    typedArray.getColor(R.styleable.StripeProgress_progressNormalColor3, normalColors[2]),
                    typedArray.getColor(R.styleable.StripeProgress_progressNormalColor4, normalColors[3])}, false);
            updateWarningColors(new int[]{typedArray.getColor(R.styleable.StripeProgress_progressWarningColor1, warningColors[0]),
                    typedArray.getColor(R.styleable.StripeProgress_progressWarningColor2, warningColors[1]),
                    typedArray.getColor(R.styleable.StripeProgress_progressWarningColor3, warningColors[2]),
                    typedArray.getColor(R.styleable.StripeProgress_progressWarningColor4, warningColors[3])}, false);
            updateSeriousColors(new int[]{typedArray.getColor(R.styleable.StripeProgress_progressSeriousColor1, seriousColors[0]),
                    typedArray.getColor(R.styleable.StripeProgress_progressSeriousColor2, seriousColors[1]),
                    typedArray.getColor(R.styleable.StripeProgress_progressSeriousColor3, seriousColors[2]),
                    typedArray.getColor(R.styleable.StripeProgress_progressSeriousColor4, seriousColors[3])}, false);
            updateColorDivOffset(new int[]{typedArray.getDimensionPixelSize(R.styleable.StripeProgress_colorDivOffset1, colorDivOffset[0]),
                    typedArray.getDimensionPixelSize(R.styleable.StripeProgress_colorDivOffset2, colorDivOffset[1])}, false);
            // The size is kept in a local because textPaint is not created yet; it is applied when
            // the paint is built below.
            textSize = typedArray.getDimensionPixelSize(R.styleable.StripeProgress_textSize, textSize);
            updateTextNormalColor(typedArray.getColor(R.styleable.StripeProgress_textNormalColor, textNormalColor), false);
            updateTextWarningColor(typedArray.getColor(R.styleable.StripeProgress_textWarningColor, textWarningColor), false);
            updateTextSeriousColor(typedArray.getColor(R.styleable.StripeProgress_textSeriousColor, textSeriousColor), false);
            // getString returns null for an absent attribute, and updateUnitStrFormat then keeps
            // the default pattern; updateStandardAreaText behaves the same way.
            updateUnitStrFormat(typedArray.getString(R.styleable.StripeProgress_unitStrFormat), false);
            updateCursorWidth(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_cursorWidth, cursorWidth), false);
            updateCursorNormalColor(typedArray.getColor(R.styleable.StripeProgress_cursorNormalColor, cursorNormalColor), false);
            updateCursorWarningColor(typedArray.getColor(R.styleable.StripeProgress_cursorWarningColor, cursorWarningColor), false);
            updateCursorSeriousColor(typedArray.getColor(R.styleable.StripeProgress_cursorSeriousColor, cursorSeriousColor), false);
            updateStandardAreaHeight(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_standardAreaHeight, standardAreaHeight), false);
            updateStandardAreaColor(typedArray.getColor(R.styleable.StripeProgress_standardAreaColor, standardAreaColor), false);
            updateStandardAreaText(typedArray.getString(R.styleable.StripeProgress_standardAreaText), false);
            updateStandardAreaTextSize(typedArray.getDimensionPixelSize(R.styleable.StripeProgress_standardAreaTextSize, standardAreaTextSize), false);
            updateStandardAreaStart(typedArray.getInteger(R.styleable.StripeProgress_standardAreaStart, standardAreaStart), false);
            updateStandardAreaEnd(typedArray.getInteger(R.styleable.StripeProgress_standardAreaEnd, standardAreaEnd), false);
            typedArray.recycle();
        }

        // The paints are built after the attributes are read, so the standard-area color and text
        // size from XML reach standardAreaPaint here; later changes go through
        // setStandardAreaColor and setStandardAreaTextSize, which also update the paint.
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);

        standardAreaPaint = new Paint();
        standardAreaPaint.setAntiAlias(true);
        standardAreaPaint.setColor(standardAreaColor);
        standardAreaPaint.setTextSize(standardAreaTextSize);
        standardAreaPaint.setStrokeWidth(2);
    }

    private int standardAreaStart;
    private int standardAreaEnd;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient coordinates depend on textHeight, slantOffset, gapSize and
        // progressBarHeight, which onMeasure fills in before this runs, so the background shader
        // is rebuilt once the size is known.
        backgroundPaint .setShader(createProgressGradient(progressBgColorUp, progressBgColorDown));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // These layout values are set here rather than at construction and are read by every draw
        // method; until the first measure they hold 0.
        gapSize = dpToPx(3);
        textHeight = textPaint.measureText("M");
        slantOffset = (float) Math.sin(Math.PI / 3f) * cursorWidth;
        // For a wrap or unspecified height the view requests the sum of padding, label, gap,
        // pointer, gap, bar and standard band. For an exact height it keeps the height the parent
        // measured and gives the bar whatever remains.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                setMeasuredDimension(widthSize,
                        (int) (getPaddingTop() + getPaddingBottom() + textHeight + gapSize + slantOffset + gapSize + progressBarHeight + standardAreaHeight));
                break;
            case MeasureSpec.EXACTLY:
                // Example: 200 px exact height, no padding, label 20, gaps 6 each, pointer 21 and
                // band 32 leave 200 - 20 - 6 - 21 - 6 - 32 = 115 px for the bar.
                progressBarHeight = (int) (heightSize - getPaddingTop() - getPaddingBottom() - textHeight - gapSize - slantOffset- gapSize - standardAreaHeight);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background must be drawn before the fill and stripes, which paint over it; the label
        // and pointer sit above the bar and do not overlap it.
        drawValueText(canvas);
        drawCursor(canvas);


        drawBackground(canvas);
        drawProgressFill(canvas);
        drawStandardArea(canvas);
    }


    /**
     * Track length: the width inside the padding minus one pointer width, leaving half a pointer
     * at each end so the pointer stays in view at 0 % and 100 %. Example: 300 px wide, no padding,
     * 24 px pointer gives 276 px, and 50 % lands at x = 12 + 138 = 150.
     */
    private float showAreaLen() {
        return getWidth() - getPaddingStart() - getPaddingEnd() - cursorWidth;
    }

    private void drawStandardArea(Canvas canvas) {
        // A band height of zero or less hides the ticks and caption.
        if (standardAreaHeight <= 0) {
            return;
        }
        // The width of "M" stands in for the caption's height when it is centred vertically in the
        // band.
        float fontWidth = standardAreaPaint.measureText("M");
        float showAreaLen = showAreaLen();
        float lineStart = getPaddingStart() + cursorWidth / 2f;
        float areaTop = getHeight() - getPaddingBottom() - standardAreaHeight;
        // The tick marks run down a quarter of the band height from its top.
        float tickBottom = areaTop + standardAreaHeight / 4f;
        // Tick positions are percentages of the same track the pointer uses; with the defaults 60
        // and 80 on a 276 px track starting at x = 12, they fall at 177.6 and 232.8.
        float x1 = lineStart + showAreaLen * (standardAreaStart / 100f);
        canvas.drawLine(x1, areaTop, x1, tickBottom, standardAreaPaint);
        float x2 = lineStart + showAreaLen * (standardAreaEnd / 100f);
        canvas.drawLine(x2, areaTop, x2, tickBottom, standardAreaPaint);

        // The caption is centred horizontally on the midpoint between the two ticks.
        float textStart = x1 + (x2 - x1) / 2f - standardAreaPaint.measureText(standardAreaText) / 2f;
        float textY = areaTop + standardAreaHeight / 2f + fontWidth / 2;
        canvas.drawText(standardAreaText, textStart, textY, standardAreaPaint);
    }

    @SuppressLint("DefaultLocale")
    private void drawValueText(Canvas canvas) {
        textPaint.setColor(getTextColor());
        String textStr;
        try {
            // Any exception from formatting, such as a bad pattern or an argument mismatch, falls
            // back to drawing the pattern itself.
            textStr = String.format(unitStrFormat, showValue);
        } catch (Exception e) {
            textStr = unitStrFormat;
        }
        float width = textPaint.measureText(textStr);
        // The label is centred on the pointer tip and then pushed back inside the view. Example:
        // on a 200 px view, a 40 px label over x = 190 would start at 170 and end at 210, so it is
        // moved to start at 160.
        float start = getPaddingStart() + cursorWidth / 2f + showAreaLen() * (drawProgress / 100f) - width / 2f;
        float y = getPaddingTop() + textHeight;
        if (start < 0) {
            start = 0f;
        }
        if (start + width > getWidth()) {
            start = getWidth() - width;
        }
        canvas.drawText(textStr, start, y, textPaint);
    }

    private void drawCursor(Canvas canvas) {
        cursorPaint.setColor(getCursorColor());
        // This is the x of the pointer tip, the same x the label is centred on.
        float cursorRight = getPaddingStart() + cursorWidth / 2f + showAreaLen() * (drawProgress / 100f);
        // The tip is the bottom vertex; the base lies slantOffset higher, so the triangle points
        // down at the bar.
        float cursorBottom = getPaddingTop() + textHeight + slantOffset + gapSize;
        Path path = new Path();
        path.moveTo(cursorRight, cursorBottom);
        path.lineTo(cursorRight - cursorWidth / 2f, cursorBottom - slantOffset);
        path.lineTo(cursorRight + cursorWidth / 2f, cursorBottom - slantOffset);
        path.close();
        canvas.drawPath(path, cursorPaint);
    }

    private void drawProgressFill(Canvas canvas) {
        // drawProgress is clamped into 0..100 before use; at 0 nothing is filled and only the
        // background shows.
        if (drawProgress > 100) {
            drawProgress = 100;
        }

        if (drawProgress < 0) {
            drawProgress = 0;
        }

        if (drawProgress <= 0) {
            return;
        }

        int[] progressColors = getProgressColors();

        Path path = new Path();
        float width = showAreaLen() * (drawProgress / 100f);
        float startPoint = getPaddingStart() + cursorWidth / 2;
        float topStart = getPaddingTop() + textHeight + slantOffset + gapSize * 2;
        float bottomHeight = getHeight()  - getPaddingBottom() - standardAreaHeight;

        // The fill is a rounded rect spanning drawProgress percent of the track, running from
        // below the pointer down to the top of the standard band.
        RectF rectF = new RectF(startPoint, topStart, startPoint + width, bottomHeight);
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CCW);
        canvas.save();
        // Clipping to the full background shape keeps a short fill inside the background's rounded
        // ends; the canvas state saved just before is restored at the end of the method.
        canvas.clipPath(getBackgroundPath(), Region.Op.INTERSECT);
        // The shader is rebuilt on each draw because the level, and with it the color set, can
        // change between frames.
        progressPaint.setShader(createProgressGradient(progressColors[0], progressColors[1]));
        canvas.drawPath(path, progressPaint);

        // The second clip confines the stripes to the filled part.
        canvas.clipPath(path, Region.Op.INTERSECT);
        Path tickPath = new Path();
        int tickTop = (int) topStart;
        int tickBottom = getHeight() - getPaddingBottom();

        // Each stripe leans across one bar height, so starting one slant width left of the padding
        // lets the first stripe's slanted top reach the bar's left end.
        int slantWidth = progressBarHeight;
        int tickStartBase = (getPaddingStart() + slantWidth) * -1;
        int i = 0;
        int offsetIndex;
        tickPaint.setShader(createProgressGradient(progressColors[2], progressColors[3]));
        // Steps alternate: on even i the position skips a gap of colorDivOffset[0]; on odd i a
        // stripe of width colorDivOffset[1] is drawn there and the position moves past it. Example
        // with gap 24, stripe 16 and start -44: i=0 moves to -20, i=1 draws at -20 and moves to
        // -4, i=2 moves to 20, i=3 draws at 20, giving one stripe every 40 px.
        while (tickStartBase <= getWidth() - getPaddingEnd()) {
            offsetIndex = i %2;
            if (offsetIndex == 1) {
                tickPath.reset();
                tickPath.set(createStripePath(tickStartBase, tickTop, tickBottom, colorDivOffset[offsetIndex], slantWidth));
                canvas.drawPath(tickPath, tickPaint);
            }
            i++;
            tickStartBase = tickStartBase + colorDivOffset[offsetIndex];
        }
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        Path backgroundPath = getBackgroundPath();
        canvas.drawPath(backgroundPath, backgroundPaint);
    }

    /**
     * A rounded rect of the whole track, between the pointer half-widths and from below the
     * pointer to the top of the standard band. It is used both to paint the background and as the
     * fill's clip.
     */
    private Path getBackgroundPath() {
        Path backgroundPath = new Path();
        backgroundPath.addRoundRect(new RectF(getPaddingStart() + cursorWidth / 2, getPaddingTop() + textHeight + slantOffset + gapSize * 2, getWidth() - getPaddingEnd() - cursorWidth / 2, getHeight() - getPaddingBottom()- standardAreaHeight), cornerRadius, cornerRadius, Path.Direction.CCW);
        return backgroundPath;
    }


    private int spToPx(float spValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel.
        return (int) (spValue * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private int getTextColor() {
        switch (level) {
            case SERIOUS:
                return textSeriousColor;
            case WARNING:
                return textWarningColor;
            case NORMAL:
            default:
                return textNormalColor;
        }
    }

    private int getCursorColor() {
        switch (level) {
            case SERIOUS:
                return cursorSeriousColor;
            case WARNING:
                return cursorWarningColor;
            case NORMAL:
            default:
                return cursorNormalColor;
        }
    }



    /**
     * Picks the border color for the current level, with the normal color as the fallback.
     */
    private int getProgressBorderColor() {
        int borderColor;
        switch (level) {
            case SERIOUS:
                borderColor = borderSeriousColor;
                break;
            case WARNING:
                borderColor = borderWarningColor;
                break;
            case NORMAL:
            default:
                borderColor = borderNormalColor;
                break;
        }
        return borderColor;
    }


    /**
     * Returns the stored array itself, not a copy; its entries are indexed as described on the
     * color fields.
     */
    private int[] getProgressColors() {
        int[] progressColors;
        switch (level) {
            case SERIOUS:
                progressColors = seriousColors;
                break;
            case WARNING:
                progressColors = warningColors;
                break;
            case NORMAL:
            default:
                progressColors = normalColors;
                break;
        }
        return progressColors;
    }

    /**
     * The public setters delegate to the matching update* method with invalidation turned on.
     */
    @SuppressWarnings("unused")
    public void setProgressBorderNormalColor(int progressBorderNormalColor) {
        updateBorderNormalColor(progressBorderNormalColor, true);
    }


    @SuppressWarnings("unused")
    public void setProgressBorderSeriousColor(int progressBorderSeriousColor) {
        updateBorderSeriousColor(progressBorderSeriousColor, true);
    }

    @SuppressWarnings("unused")
    public void setProgressBorderWarningColor(int progressBorderWarningColor) {
        updateBorderWarningColor(progressBorderWarningColor, true);
    }

    @SuppressWarnings("unused")
    public void setProgressNormalColors(int[] progressNormalColors) {
        updateNormalColors(progressNormalColors, true);
    }

    @SuppressWarnings("unused")
    public void setProgressSeriousColors(int[] progressSeriousColors) {
        updateSeriousColors(progressSeriousColors, true);
    }

    @SuppressWarnings("unused")
    public void setProgressWarningColors(int[] progressWarningColors) {
        updateWarningColors(progressWarningColors, true);
    }


    @SuppressWarnings("unused")
    public void setShowValue(float showValue) {
        updateShowValue(showValue, true);
    }


    @SuppressWarnings("unused")
    public void setCursorNormalColor(int cursorNormalColor) {
        updateCursorNormalColor(cursorNormalColor, true);
    }

    @SuppressWarnings("unused")
    public void setCursorSeriousColor(int cursorSeriousColor) {
        updateCursorSeriousColor(cursorSeriousColor, true);
    }


    @SuppressWarnings("unused")
    public void setCursorWarningColor(int cursorWarningColor) {
        updateCursorWarningColor(cursorWarningColor, true);
    }

    @SuppressWarnings("unused")
    public void setCursorWidth(int cursorWidth) {
        updateCursorWidth(cursorWidth, true);
    }

    @SuppressWarnings("unused")
    public void setProgress(int progress) {
        updateProgress(progress, true);
    }


    @SuppressWarnings("unused")
    public void setTextNormalColor(int textNormalColor) {
        updateTextNormalColor(textNormalColor, true);
    }

    @SuppressWarnings("unused")
    public void setTextSeriousColor(int textSeriousColor) {
        updateTextSeriousColor(textSeriousColor, true);
    }

    @SuppressWarnings("unused")
    public void setTextWarningColor(int textWarningColor) {
        updateTextWarningColor(textWarningColor, true);
    }

    @SuppressWarnings("unused")
    public void setUnitStrFormat(String unitStrFormat) {
        updateUnitStrFormat(unitStrFormat, true);
    }

    /**
     * When the height is exact, onMeasure recomputes progressBarHeight at the next measure and
     * replaces this value.
     */
    public void setProgressBarHeight(final int progressBarHeight) {
        updateProgressBarHeight(progressBarHeight, true);
    }

    public void setColorDivOffset(int[] colorDivOffset) {
        // Anything other than a two-element array is ignored here; updateColorDivOffset itself
        // stores whatever array it is given.
        if (colorDivOffset == null || colorDivOffset.length != 2) {
            return;
        }
        updateColorDivOffset(colorDivOffset, true);
    }

    public void setProgressBgColorUp(int progressBgColorUp) {
        updateProgressBgColorUp(progressBgColorUp, true);
        // The background shader bakes in its colors, so it is rebuilt here rather than waiting for
        // the next size change.
        backgroundPaint.setShader(createProgressGradient(this.progressBgColorUp, progressBgColorDown));
    }

    public void setProgressBgColorDown(int progressBgColorDown) {
        updateProgressBgColorDown(progressBgColorDown, true);
        backgroundPaint.setShader(createProgressGradient(progressBgColorUp, this.progressBgColorDown));
    }

    public void setCornerRadius(int cornerRadius) {
        updateCornerRadius(cornerRadius, true);
    }

    public void setProgressBorderWidth(int progressBorderWidth) {
        updateBorderWidth(progressBorderWidth, true);
    }

    public void setStandardAreaColor(int standardAreaColor) {
        // standardAreaPaint is configured only in initAttributes, so the paint is updated here
        // directly; updateStandardAreaColor on its own just stores the value.
        standardAreaPaint.setColor(standardAreaColor);
        updateStandardAreaColor(standardAreaColor, true);
    }

    public void setStandardAreaText(String standardAreaText) {
        updateStandardAreaText(standardAreaText, true);
    }

    public void setStandardAreaTextSize(int standardAreaTextSize) {
        standardAreaPaint.setTextSize(standardAreaTextSize);
        updateStandardAreaTextSize(standardAreaTextSize, true);
    }

    public void setStandardAreaHeight(int standardAreaHeight) {
        updateStandardAreaHeight(standardAreaHeight, true);
    }

    public void setStandardAreaStart(int standardAreaStart) {
        updateStandardAreaStart(standardAreaStart, true);
    }

    public void setStandardAreaEnd(int standardAreaEnd) {
        updateStandardAreaEnd(standardAreaEnd, true);
    }

    /**
     * Clamps progress to 0..100 and sets the target, the displayed value and the level in one
     * call. With isFirstDraw the fill restarts at 0 and climbs to the target through the Handler;
     * otherwise it jumps straight there and redraws.
     */
    public void updateProgressAndLevel(int progress, float showValue, Level level, boolean isFirstDraw) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        this.targetProgress = progress;
        this.showValue = showValue;
        this.level = level;
        if (isFirstDraw) {
            drawProgress = 0;
            // animate from zero up to the target
            advanceAnimation();
        } else {
            drawProgress = progress;
            invalidate();
        }
    }

    public int getTargetProgress() {
        return this.targetProgress;
    }

    /**
     * Sets the target and the painted progress together, so no animation runs; isInvalidate false
     * lets initAttributes store values before the first draw.
     */
    public void updateProgress(int progress, boolean isInvalidate) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        this.targetProgress = progress;
        this.drawProgress = progress;
        if (isInvalidate) {
            invalidate();
        }
    }

    /**
     * One animation step: raise drawProgress by 3, capped at the target, and schedule the next
     * tick 25 ms later; once the target is reached it only redraws. From 0 to 50 the synchronous
     * first call gives 3, then 16 ticks (400 ms) bring it to 6, 9 … 48 and finally 50, and one
     * more tick only redraws.
     */
    private void advanceAnimation() {
        // Dropping pending ticks keeps a single tick chain running when updateProgressAndLevel
        // restarts the animation.
        handler.removeMessages(1);
        if (drawProgress < targetProgress) {
            drawProgress = drawProgress + 3;
            if (drawProgress > targetProgress) {
                drawProgress = targetProgress;
            }
            handler.sendEmptyMessageDelayed(1, 25L);
        } else {
            invalidate();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1 is an animation tick; after the step, invalidate redraws with the new
        // drawProgress.
        if (msg.what == 1) {
            advanceAnimation();
            invalidate();
        }
        return false;
    }

    private int dpToPx(float dp) {
        // Example: 12 dp at density 2.625 is 31.5, plus 0.5 gives 32.0, cast to 32.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Arrays must hold exactly four colors; anything else is ignored and the previous set stays.
     * The array is stored by reference, so later changes by the caller appear on the next draw.
     */
    public void updateSeriousColors(int[] seriousColors, boolean isInvalidate) {
        if (seriousColors == null || seriousColors.length != 4) {
            return;
        }
        this.seriousColors = seriousColors;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateWarningColors(int[] warningColors, boolean isInvalidate) {
        if (warningColors == null || warningColors.length != 4) {
            return;
        }
        this.warningColors = warningColors;
        if (isInvalidate) {
            invalidate();
        }
    }

    /**
     * Maps the XML integer onto Level; any value other than 1 or 2 means NORMAL. This overload
     * does not redraw because it is called only during initialisation.
     */
    private void setLevel(int level) {
        switch (level) {
            case 1:
                this.level = Level.WARNING;
                break;
            case 2:
                this.level = Level.SERIOUS;
                break;
            case 0:
            default:
                this.level = Level.NORMAL;
                break;
        }
    }

    /**
     * Unlike the int overload, this one redraws at once.
     */
    public void setLevel(Level level) {
        this.level = level;
        invalidate();
    }

    public void updateShowValue(float showValue, boolean isInvalidate) {
        this.showValue = showValue;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateStandardAreaColor(int standardAreaColor, boolean isInvalidate) {
        this.standardAreaColor = standardAreaColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateStandardAreaEnd(int standardAreaEnd, boolean isInvalidate) {
        this.standardAreaEnd = standardAreaEnd;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateStandardAreaHeight(int standardAreaHeight, boolean isInvalidate) {
        this.standardAreaHeight = standardAreaHeight;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateStandardAreaStart(int standardAreaStart, boolean isInvalidate) {
        this.standardAreaStart = standardAreaStart;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateStandardAreaText(String standardAreaText, boolean isInvalidate) {
        // A null argument keeps the current caption, so an absent XML attribute leaves the default
        // in place.
        this.standardAreaText = standardAreaText == null ? this.standardAreaText : standardAreaText;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateStandardAreaTextSize(int standardAreaTextSize, boolean isInvalidate) {
        this.standardAreaTextSize = standardAreaTextSize;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateTextNormalColor(int textNormalColor, boolean isInvalidate) {
        this.textNormalColor = textNormalColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateTextSeriousColor(int textSeriousColor, boolean isInvalidate) {
        this.textSeriousColor = textSeriousColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateTextWarningColor(int textWarningColor, boolean isInvalidate) {
        this.textWarningColor = textWarningColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateUnitStrFormat(String unitStrFormat, boolean isInvalidate) {
        this.unitStrFormat = unitStrFormat == null ? this.unitStrFormat : unitStrFormat;
        if (isInvalidate) {
            invalidate();
        }
    }

    /**
     * This only stores the height; shaders built earlier keep their old gradient span until
     * onSizeChanged or a background color setter rebuilds them.
     */
    public void updateProgressBarHeight(int progressBarHeight, boolean isInvalidate) {
        this.progressBarHeight = progressBarHeight;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateColorDivOffset(int[] colorDivOffset, boolean isInvalidate) {
        this.colorDivOffset = colorDivOffset;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateProgressBgColorUp(int progressBgColorUp, boolean isInvalidate) {
        this.progressBgColorUp = progressBgColorUp;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateProgressBgColorDown(int progressBgColorDown, boolean isInvalidate) {
        this.progressBgColorDown = progressBgColorDown;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateCornerRadius(int cornerRadius, boolean isInvalidate) {
        this.cornerRadius = cornerRadius;
        if (isInvalidate) {
            invalidate();
        }
    }

    /**
     * The pointer width also moves the track ends, the gradient start and, at the next measure,
     * the pointer height.
     */
    public void updateCursorWidth(int cursorWidth, boolean isInvalidate) {
        this.cursorWidth = cursorWidth;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateBorderWidth(int borderWidth, boolean isInvalidate) {
        this.borderWidth = borderWidth;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateBorderSeriousColor(int borderSeriousColor, boolean isInvalidate) {
        this.borderSeriousColor = borderSeriousColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateBorderWarningColor(int borderWarningColor, boolean isInvalidate) {
        this.borderWarningColor = borderWarningColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateCursorSeriousColor(int cursorSeriousColor, boolean isInvalidate) {
        this.cursorSeriousColor = cursorSeriousColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateCursorWarningColor(int cursorWarningColor, boolean isInvalidate) {
        this.cursorWarningColor = cursorWarningColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateCursorNormalColor(int cursorNormalColor, boolean isInvalidate) {
        this.cursorNormalColor = cursorNormalColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    public void updateBorderNormalColor(int borderNormalColor, boolean isInvalidate) {
        this.borderNormalColor = borderNormalColor;
        if (isInvalidate) {
            invalidate();
        }
    }

    /**
     * Vertical gradient from the bar's top down one bar height; the x coordinate is the same at
     * both ends, so color varies only with y, and REPEAT starts the colors over below that span.
     */
    private Shader createProgressGradient(int topStartColor, int bottomEndColor) {
        float startPoint = getPaddingStart() + cursorWidth / 2f;
        float topStart = getPaddingTop() + textHeight + slantOffset + gapSize * 2;
        float bottomStart = topStart + progressBarHeight;
        return new LinearGradient(startPoint, topStart, startPoint, bottomStart, topStartColor, bottomEndColor, Shader.TileMode.REPEAT);
    }

    public void updateNormalColors(int[] normalColors, boolean isInvalidate) {
        if (normalColors == null || normalColors.length != 4) {
            return;
        }
        this.normalColors = normalColors;
        if (isInvalidate) {
            invalidate();
        }
    }

    /**
     * Builds a slanted parallelogram: a bottom edge widthInit long at endY, a climb to startY
     * shifted right by sectionHeight times a fixed factor, then a top edge back left by widthInit.
     * The contour is left open, and filling it closes it back to the first point.
     */
    private Path createStripePath(int startX, int startY, int endY, int widthInit, int sectionHeight) {
        Path path = new Path();
        path.moveTo(startX, endY);
        startX = startX + widthInit;
        path.lineTo(startX, endY);
        // The (int) cast truncates the horizontal shift to whole pixels.
        startX = startX + (int) (sectionHeight * Math.atan(0.6632251157578452));
        path.lineTo(startX, startY);
        startX = startX - widthInit;
        path.lineTo(startX, startY);
        return path;
    }
}
