/*
 * Immutable, serializable value for one indicator position: its scale, center and index.
 */
package app.model;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class IndicatorPoint implements Serializable {
    private final float scale;
    private final float centerX;
    private final float centerY;
    private final int index;

    public IndicatorPoint(float scale, @NonNull PointF center, int index) {
        this.scale = scale;
        // The coordinates are copied, so later changes to the passed PointF leave this record
        // unchanged.
        this.centerX = center.x;
        this.centerY = center.y;
        this.index = index;
    }

    @NonNull
    public PointF getCenter() {
        // Returns a new PointF on every call, so callers may change it freely.
        return new PointF(centerX, centerY);
    }

    public int getIndex() {
        return index;
    }

    public float getScale() {
        return scale;
    }
}
