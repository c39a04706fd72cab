package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Generates a new instance of an object to be passed where necessary using reflection. Requires the
 * target class to be public and to have a public empty constructor, or a public constructor taking
 * a {@link Bitmap.Config} when a config is given.
 */
public class ReflectiveFactory<T> implements Factory<T> {
    @NonNull
    private final Class<? extends T> clazz;

    private final Bitmap.Config config;

    public ReflectiveFactory(@NonNull Class<? extends T> clazz) {
        this(clazz, null);
    }

    public ReflectiveFactory(@NonNull Class<? extends T> clazz, Bitmap.Config config) {
        this.clazz = clazz;
        this.config = config;
    }

    @Override
    @NonNull
    public T create() {
        try {
            // Without a config the public no-arg constructor is used; with one, the public
            // constructor taking a Bitmap.Config.
            if (config == null) {
                return clazz.newInstance();
            } else {
                return clazz.getConstructor(Bitmap.Config.class).newInstance(config);
            }
        } catch (Throwable e) {
            // rethrow the original exception unchecked
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to E is unchecked and erased, so the throwable is thrown as it is, even a checked
     * one. The method never returns. The RuntimeException return type only lets callers write
     * "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
