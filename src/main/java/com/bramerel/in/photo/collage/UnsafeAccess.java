/*
 * Obtains sun.misc.Unsafe reflectively once, at class load, and offers atomic int helpers and
 * field-offset lookup on top of it. UNSAFE is null when the reflection fails, and each helper then
 * throws NullPointerException. Callers should therefore check isUnsafeAvailable first, which also
 * honours the rx.unsafe-disable system property.
 */
package com.bramerel.in.photo.collage;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

@UsesUnsafe
public final class UnsafeAccess {
    public UnsafeAccess() {
        throw new IllegalStateException("No instances!");
    }

    public static final boolean UNSAFE_DISABLED = System.getProperty("rx.unsafe-disable") != null;

    public static final Unsafe UNSAFE;

    static {
        Unsafe u = null;
        // Any failure, such as a missing field or a refused access, is swallowed and leaves UNSAFE
        // null.
        try {
            Field getUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            getUnsafe.setAccessible(true);
            u = (Unsafe) getUnsafe.get(null);
        } catch (Throwable ignore) {
        }

        UNSAFE = u;
    }

    public static boolean isUnsafeAvailable() {
        return UNSAFE != null && !UNSAFE_DISABLED;
    }

    public static int getAndSetInt(Object object, long offset, int value) {
        // Retry loop: read the current value, try to swap it, and repeat if another thread changed
        // it in between. The value seen just before the winning swap is returned.
        for (; ; ) {
            int existing = UNSAFE.getIntVolatile(object, offset);
            if (UNSAFE.compareAndSwapInt(object, offset, existing, value)) {
                return existing;
            }
        }
    }

    public static int getAndIncrementInt(Object object, long offset) {
        for (; ; ) {
            int existing = UNSAFE.getIntVolatile(object, offset);
            // int arithmetic wraps, so incrementing Integer.MAX_VALUE stores Integer.MIN_VALUE.
            int nextValue = existing + 1;
            if (UNSAFE.compareAndSwapInt(object, offset, existing, nextValue)) {
                return existing;
            }
        }
    }

    public static int getAndAddInt(Object object, long offset, int deltaValue) {
        for (; ; ) {
            int existing = UNSAFE.getIntVolatile(object, offset);
            int nextValue = existing + deltaValue;
            if (UNSAFE.compareAndSwapInt(object, offset, existing, nextValue)) {
                return existing;
            }
        }
    }

    public static boolean compareAndSwapInt(Object object, long offset, int expected, int next) {
        return UNSAFE.compareAndSwapInt(object, offset, expected, next);
    }

    public static long fieldOffset(Class<?> clazz, String field) {
        try {
            return UNSAFE.objectFieldOffset(clazz.getDeclaredField(field));
        } catch (NoSuchFieldException e) {
            // NoSuchFieldException is rethrown as an unchecked InternalError carrying it as the
            // cause, so callers need no try block.
            InternalError ie = new InternalError();
            ie.initCause(e);
            throw ie;
        }
    }
}
