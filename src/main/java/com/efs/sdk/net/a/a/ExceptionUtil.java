package com.efs.sdk.net.a.a;

/**
 * Rethrows a throwable as the given type when it is one.
 */
public final class ExceptionUtil {

    public static <X extends Throwable> void propagateIfInstanceOf(Throwable throwable, Class<X> type) throws X {
        // Returns normally when throwable is null or of another type.
        if (type.isInstance(throwable)) {
            throw type.cast(throwable);
        }
    }
}
