package com.efs.sdk.net.a.a;

/**
 * Rethrows a throwable as the given type when it is one.
 */
public final class d {

    public static <X extends Throwable> void a(Throwable throwable, Class<X> type) throws X {
        if (type.isInstance(throwable)) {
            throw type.cast(throwable);
        }
    }
}
