/*
 * Reads IndicatorView XML attributes into an IndicatorConfig, using fixed defaults for any
 * attribute that is absent; the slider radius becomes a square slider size of twice the radius.
 */
package app.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.BannerUtils;

import com.zhpan.indicator.R;

public class IndicatorAttrParser {

    public static void applyAttributes(
            @NonNull Context context, @Nullable AttributeSet attrs, final IndicatorConfig config) {
        // Without attributes, the config keeps whatever values it already holds.
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        int slideMode = a.getInt(R.styleable.IndicatorView_vpi_slide_mode, 0);
        int style = a.getInt(R.styleable.IndicatorView_vpi_style, 0);
        int checkedColor =
                a.getColor(
                        R.styleable.IndicatorView_vpi_slider_checked_color, Color.parseColor("#6C6D72"));
        int normalColor =
                a.getColor(
                        R.styleable.IndicatorView_vpi_slider_normal_color, Color.parseColor("#8C18171C"));
        int orientation = a.getInt(R.styleable.IndicatorView_vpi_orientation, 0);
        float radius =
                a.getDimension(R.styleable.IndicatorView_vpi_slider_radius, BannerUtils.dpToPx(8.0f));
        config.setCheckedColor(checkedColor);
        config.setNormalColor(normalColor);
        config.setOrientation(orientation);
        config.setStyle(style);
        config.setSlideMode(slideMode);
        // Example: the 8 dp default at density 2.0 is 16 px, which gives a 32 by 32 slider.
        config.setSliderSize(2 * radius, 2 * radius);
        // Recycled only after every value is read, because the TypedArray cannot be used
        // afterwards.
        a.recycle();
    }
}
