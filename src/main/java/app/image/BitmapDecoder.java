package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * A simple interface for decoding bitmaps.
 */
public interface BitmapDecoder {

    /**
     * Decodes the image at the given URI.
     *
     * @param context The Android context. Avoid storing a reference.
     * @param uri     URI of the image file to be loaded.
     * @return         The decoded bitmap.
     */
    @NonNull
    Bitmap decode(Context context, @NonNull Uri uri);
}
