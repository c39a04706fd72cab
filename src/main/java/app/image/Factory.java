package app.image;

import androidx.annotation.NonNull;

/**
 * A simple factory interface to enable custom object creation.
 */
public interface Factory<T> {
    /**
     * Must never return null.
     */
    @NonNull
    T create();
}
