/*
 * Holds the look of a page indicator as plain fields filled through setters. A field stays 0 until
 * its setter runs.
 */
package app.indicator;

/**
 * Look of a page indicator, as read from the IndicatorView attributes by IndicatorAttrParser.
 */
public class IndicatorConfig {
    private int checkedColor;
    private int normalColor;
    private int orientation;
    private int style;
    private int slideMode;
    private float normalSliderWidth;
    private float checkedSliderWidth;

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    /**
     * Sets both widths in one call. The normal, unselected width comes first and the checked width
     * second.
     */
    public void setSliderSize(float normalSliderWidth, float checkedSliderWidth) {
        this.normalSliderWidth = normalSliderWidth;
        this.checkedSliderWidth = checkedSliderWidth;
    }
}
