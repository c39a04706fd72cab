package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * An interface for image decoding and region decoding.
 */
public interface RegionDecoder {

    /**
     * Sets the decoder up for the given image and returns the dimensions of the bitmap.
     *
     * @return The dimensions of the bitmap.
     */
    @NonNull
    Point decodeSize(Context context, @NonNull Uri uri);

    /**
     * Decode a region of the bitmap at the given sample size.
     *
     * @return The decoded bitmap region.
     */
    @NonNull
    Bitmap decodeRegion(@NonNull Rect sRect, int sampleSize);

    /**
     * @return true if bitmap decoder has been initialised, false otherwise.
     */
    boolean isReady();

    /**
     * Clean up the bitmap decoder.
     */
    void recycle();
}
